/*
 * Checks and requests the floating-window permission on vivo-family devices. The check queries two
 * vendor content providers in order for this package's row, and the first row found decides, with
 * 0 meaning granted. The request tries a list of vendor settings activities in order and starts
 * the first one that launches. Both walk their lists by recursing on an index.
 */
package com.belrozo.game.plugin.rom.floating.rom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class VivoUtils {

    private static final String TAG = "VivoUtils";


    public static boolean vivoPermissionCheck(Context context) {
        List<String[]> providerList = new ArrayList<>();
        // Each entry pairs a provider URI with the name of the column to read, and the two column
        // names differ as written.
        providerList.add(new String[]{"content://com.iqoo.secure.provider.secureprovider/allowfloatwindowapp", "currentlmode"});
        providerList.add(new String[]{"content://com.vivo.permissionmanager.provider.permission/float_window_apps", "currentmode"});

        // The recursion yields 1 when no provider returns a row or reading fails, so only a stored
        // 0 counts as granted.
        return vivoPermissionCheck(context, 0, providerList) == 0;
    }

    private static int vivoPermissionCheck(Context context, int index, List<String[]> providerList) {
        // Past the last provider, 1 is returned, which the caller reads as not granted.
        if (index >= providerList.size()) {
            return 1;
        }
        String[] provider = providerList.get(index);
        Uri uri = Uri.parse(provider[0]);
        String selection = "pkgname = ?";
        String[] selectionArgs = new String[]{context.getPackageName()};
        Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
        try {
            if (cursor != null) {
                cursor.getColumnNames();
                // The first row decides. A provider that answers with no rows hands the check on
                // to the next one.
                if (cursor.moveToFirst()) {
                    // Any exception while reading the row goes to the catch, which returns 1 and
                    // tries no later provider.
                    int property = cursor.getInt(cursor.getColumnIndex(provider[1]));
                    cursor.close();
                    return property;
                }
                cursor.close();
                return vivoPermissionCheck(context, index + 1, providerList);
            }
            // A null cursor also moves on to the next provider.
            return vivoPermissionCheck(context, index + 1, providerList);
        } catch (Exception e) {

            if (cursor != null) {
                cursor.close();
            }
            return 1;
        }
    }

    public static void applyVivoPermission(Context context) {
        String pkgname = context.getPackageName();
        List<String[]> cmps = new ArrayList<>();
        // Candidates are tried from top to bottom. The first three carry this package's name as a
        // packagename extra, and the rest open without it.
        cmps.add(new String[]{"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.FloatWindowManagerActivity", pkgname});
        cmps.add(new String[]{"com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.FloatWindowManager", pkgname});
        cmps.add(new String[]{"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity", pkgname});
        cmps.add(new String[]{"com.iqoo.secure", "com.iqoo.secure.safeguard.PurviewTabActivity"});
        cmps.add(new String[]{"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity"});
        cmps.add(new String[]{"com.iqoo.secure", "com.iqoo.secure.MainGuideActivity"});
        cmps.add(new String[]{"com.iqoo.secure", "com.iqoo.secure.MainActivity"});
        // The boolean result is dropped, so the call ends silently if no candidate starts.
        applyVivoPermission(context, 0, cmps);


    }

    private static boolean applyVivoPermission(Context context, int index, List<String[]> cmps) {
        if (index >= cmps.size()) {
            // Every candidate failed to start.
            return false;
        }
        try {
            String[] pkg = cmps.get(index);
            ComponentName component = new ComponentName(pkg[0], pkg[1]);
            Intent intent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (pkg.length >= 3) {
                intent.putExtra("packagename", pkg[2]);
            }
            intent.setComponent(component);
            // If the component is absent, startActivity throws and the catch tries the next
            // candidate.
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return applyVivoPermission(context, index + 1, cmps);
        }
    }
}
