/*
 * Reads a secure-settings entry through the content resolver and scans each row's value string for
 * this app's package followed by a flag. A flag of ", 1" means granted and ", 0" means denied. A
 * null resolver, a null cursor, no match or any exception all give false.
 */
package com.belrozo.game.plugin.system.shortcut;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.belrozo.game.core.GameCore;

public class OPPOShortcutCompat implements ShortcutOperator {

    private static final String TAG = "OPPOShortcutCompat";

    @Override
    public boolean checkShortcutPermission(Context context) {
        GameCore.LOGGER.debug(TAG, "checkOnOPPO");
        ContentResolver cr = context.getContentResolver();
        if (cr == null) {
            GameCore.LOGGER.debug(TAG, "contentResolver is null");
            return false;
        }

        Uri uri = Uri.parse("content://settings/secure/launcher_shortcut_permission_settings");
        // try-with-resources closes the cursor on every return. An exception from the query or
        // from the column lookup is logged and ends in false.
        try (Cursor cursor = cr.query(uri, null, null, null, null)) {
            if (null == cursor) {
                GameCore.LOGGER.debug(TAG, "cursor is null (Uri : " + "content://settings/secure/launcher_shortcut_permission_settings)");
                return false;
            }
            String packageName = context.getApplicationContext().getPackageName();
            // Rows are scanned in order, and the first value that mentions the package with either
            // flag decides. Empty values are skipped, and running out of rows returns false.
            while (cursor.moveToNext()) {
                String value = cursor.getString(cursor.getColumnIndex("value"));
                GameCore.LOGGER.debug(TAG, "permission value is " + value);
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                // For package a.b, a value containing "a.b, 1" returns true. This check runs
                // before the ", 0" check, so a value holding both entries counts as granted.
                if (value.contains(packageName + ", 1")) {
                    return true;
                }
                if (value.contains(packageName + ", 0")) {
                    return false;
                }
            }
            return false;
        } catch (Exception e) {
            GameCore.LOGGER.error(TAG, e.getMessage());
        }
        return false;
    }
}
