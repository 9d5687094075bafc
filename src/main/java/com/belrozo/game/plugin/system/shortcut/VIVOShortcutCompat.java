/*
 * Finds this app's entry in a launcher favorites table by matching each row's title against the
 * app label. It then maps that row's shortcutPermission code to yes or no. getAppName supplies the
 * label from PackageManager. Querying, scanning and closing the cursor all happen in
 * checkShortcutPermission, and any missing resolver, cursor, column or match gives false.
 */
package com.belrozo.game.plugin.system.shortcut;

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
        ContentResolver cr = context.getContentResolver();
        if (cr == null) {
            GameCore.LOGGER.debug(TAG, "contentResolver is null");
            return false;
        }

        Cursor cursor = null;
        try {
            // Fetches every column of every row, because the rows are filtered in Java by title
            // rather than by a selection.
            Uri uri = Uri.parse("content://com.bbk.launcher2.settings/favorites");
            cursor = cr.query(uri, null, null, null, null);
            if (null == cursor) {
                GameCore.LOGGER.debug(TAG, "cursor is null (Uri : " + "content://com.bbk.launcher2.settings/favorites)");
                return false;
            }
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow makes a missing title or shortcutPermission column throw,
                // and the catch turns that into false.
                String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                GameCore.LOGGER.debug(TAG, "title by query is " + title);
                if (TextUtils.isEmpty(title)) {
                    continue;
                }
                // getAppName runs once per non-empty row. If it returns "" or null, no title can
                // match: empty titles were already skipped, and equals(null) is false, so the scan
                // ends in false.
                if (!title.equals(getAppName(context))) {
                    continue;
                }
                int shortCutPermission = cursor.getInt(cursor.getColumnIndexOrThrow("shortcutPermission"));
                GameCore.LOGGER.debug(TAG, "permission value is " + shortCutPermission);
                // Only code 16 grants permission. Codes 0, 1, 17, 18 and any other value return
                // false. The first row whose title equals the label decides, even if later rows
                // have the same title.
                switch (shortCutPermission) {
                    case 0:
                        return false;
                    case 16:
                        return true;
                    case 1:
                    case 17:
                    case 18:
                        return false;
                    default:
                        return false;
                }
            }
            // Reached when the cursor is empty or no row's title matches the label.
            return false;
        } catch (Exception e) {
            GameCore.LOGGER.error(TAG, e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the application label as loaded by PackageManager, or "" when the package lookup
     * throws NameNotFoundException.
     */
    private static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            return packageInfo == null ? null : packageInfo.applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException unused) {
            return "";
        }
    }

}
