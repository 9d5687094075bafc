/*
 * Reads a launcher permission entry from the secure settings provider and scans each row's value
 * text for this app's package name followed by a flag. The first row that carries a flag for the
 * package decides the result. A missing resolver, a null cursor, no matching row or any exception
 * all give false.
 */
package com.belrozo.game.plugin.rom.shortcut;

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

        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            GameCore.LOGGER.debug(TAG, "contentResolver is null");
            return false;
        }

        Uri uri = Uri.parse("content://settings/secure/launcher_shortcut_permission_settings");
        // try-with-resources closes the cursor on every exit, including the early returns inside
        // the loop.
        try (Cursor cursor = contentResolver.query(uri, null, null, null, null)) {
            if (cursor == null) {
                GameCore.LOGGER.debug(TAG, "cursor is null (Uri : " + uri.toString() + ")");
                return false;
            }

            String selfPackageName = context.getApplicationContext().getPackageName();
            while (cursor.moveToNext()) {
                String value = cursor.getString(cursor.getColumnIndex("value"));
                GameCore.LOGGER.debug(TAG, "permission value is " + value);
                if (TextUtils.isEmpty(value)) {
                    continue;
                }

                // Example: for package com.example.app, a value containing "com.example.app, 1"
                // grants and one containing "com.example.app, 0" denies, while rows with neither
                // marker are skipped.
                if (value.contains(selfPackageName + ", 1")) {
                    return true;
                }

                if (value.contains(selfPackageName + ", 0")) {
                    return false;
                }
            }
        } catch (Exception e) {
            GameCore.LOGGER.error(TAG, e.getMessage());
        }
        return false;
    }
}
