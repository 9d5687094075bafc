/*
 * Requests external storage read and write access through PermissionX. The request runs inside a
 * holder activity that GameCore launches, and the result goes to an optional callback as granted
 * or rejected.
 */
package com.belrozo.game.plugin.rom.utils;

import android.Manifest;

import com.belrozo.game.core.GameCore;
import com.belrozo.game.plugin.rom.apis.OnPermissionCallback;
import com.permissionx.guolindev.PermissionX;

public class SystemPermissionUtils {

    /**
     * Asks for read and write external storage. shutdownPermission(activity) runs both when the result
     * arrives and when the request throws. A null callback is allowed.
     */
    public static void checkStoragePermission(OnPermissionCallback callback) {
        // The activity handed to the lambda is both the one PermissionX is initialised with and
        // the one passed back to shutdownPermission.
        GameCore.GLOBAL.obtainHolderActivity().launchPermission(GameCore.GLOBAL.obtainActivity(), activity -> {
            try {
                PermissionX.init(activity)
                        .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .request((allGranted, grantedList, deniedList) -> {
                            // The holder is shut down before the callback runs, so callback code
                            // starts after the request activity has been asked to close.
                            GameCore.GLOBAL.obtainHolderActivity().shutdownPermission(activity);
                            if (callback != null) {
                                // Any denied permission, even just one of the two, counts as a
                                // rejection.
                                if (allGranted) {
                                    callback.onGranted();
                                } else {
                                    callback.onRejected();
                                }
                            }
                        });
            } catch (Exception e) {
                GameCore.GLOBAL.obtainHolderActivity().shutdownPermission(activity);
                if (callback != null) {
                    callback.onRejected();
                }
            }
        });
    }
}
