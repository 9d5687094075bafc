/*
 * Reads whether vivo allows this app to show on the lock screen by querying vivo's permission
 * provider for the row matching this package.
 */
package com.belrozo.game.plugin.rom.lockscreen;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class VivoLockScreenCompat implements LockScreenOperator {

    /**
     * Reads vivo's permission manager, which keeps a "currentstate" row per package; only a state
     * of 0 means showing on the lock screen is allowed.
     */
    @Override
    public boolean checkLockScreenShowing(Context context) {
        Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/control_locked_screen_action");
        String selection = "pkgname = ?";
        String[] selectionArgs = new String[]{context.getPackageName()};
        ContentResolver contentResolver = context.getContentResolver();
        // try-with-resources closes the cursor on every exit, including the early false.
        try (Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null)) {
            // No provider, no row for this package, or any query error all read as not allowed.
            // Only the first matching row is read.
            if (cursor == null || !cursor.moveToFirst()) {
                return false;
            }
            return cursor.getInt(cursor.getColumnIndex("currentstate")) == 0;
        } catch (Exception e) {
            return false;
        }
    }

}
