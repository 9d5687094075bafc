/*
 * Checks shortcut permission by querying a launcher's favorites provider for rows whose title
 * equals this app's label, then reading that row's shortcutPermission code. The first row whose
 * title matches decides the result. A missing resolver, a null cursor, a missing column or any
 * query exception all report false. getAppName supplies the label from PackageManager.
 */
package com.belrozo.game.plugin.rom.shortcut;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.belrozo.game.core.GameCore;

public class VIVOShortcutCompat implements ShortcutOperator {

    private static final String TAG = "VIVOShortcutCompat";

    @Override
    public boolean checkShortcutPermission(Context context) {
        GameCore.LOGGER.debug(TAG, "checkOnVIVO");

        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            GameCore.LOGGER.debug(TAG, "contentResolver is null");
            return false;
        }

        Cursor cursor = null;
        try {
            Uri uri = Uri.parse("content://com.bbk.launcher2.settings/favorites");
            cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor == null) {
                GameCore.LOGGER.debug(TAG, "cursor is null (Uri : " + uri.toString() + ")");
                return false;
            }

            while (cursor.moveToNext()) {
                String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                GameCore.LOGGER.debug(TAG, "title by query is " + title);
                if (TextUtils.isEmpty(title)) {
                    continue;
                }

                // getAppName runs again for every row; if it returns null or the empty string, no
                // non-empty title can match, and the loop ends with false.
                if (!title.equals(getAppName(context))) {
                    continue;
                }

                // getColumnIndexOrThrow throws IllegalArgumentException when the column is absent,
                // which the catch turns into false.
                int shortcutPermission = cursor.getInt(cursor.getColumnIndexOrThrow("shortcutPermission"));
                GameCore.LOGGER.debug(TAG, "permission value is " + shortcutPermission);
                // Only code 16 grants; 1, 17, 18 and any other value deny. For example, a row
                // titled with the app label and shortcutPermission 16 returns true, while the same
                // row with 18 returns false.
                if (shortcutPermission == 1) {
                    return false;
                }

                if (shortcutPermission == 17 || shortcutPermission == 18) {
                    return false;
                }

                if (shortcutPermission == 16) {
                    return true;
                }
                return false;
            }
        } catch (Exception e) {
            GameCore.LOGGER.error(TAG, e.getMessage());
        } finally {
            // Closing in finally keeps the early returns inside the loop from leaking the cursor.
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Returns the application label, or null when no PackageInfo comes back, or the empty string
     * when the package is not found.
     */
    private static String getAppName(Context context) {
        String appName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            return packageInfo == null ? null : packageInfo.applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appName;
    }
}
