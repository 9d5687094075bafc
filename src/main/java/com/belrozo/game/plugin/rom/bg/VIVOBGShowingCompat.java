/*
 * Reads this app's row from a vendor permission provider and reports background showing as allowed
 * only when its currentstate column is 0. A missing resolver, a null cursor, an empty result or
 * any exception all give false.
 */
package com.belrozo.game.plugin.rom.bg;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class VIVOBGShowingCompat implements BGShowingOperator {


    @Override
    public boolean checkAllowBackgroundShowing(Context context) {
        try {
            Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity");
            String selection = "pkgname = ?";
            String[] selectionArgs = new String[]{context.getPackageName()};
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver == null) {
                return false;
            }
            Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
            if (cursor == null) {
                return false;
            }
            // Starts at 1 so that a cursor with no row for this package counts as not allowed.
            int currentstate = 1;
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("currentstate");
                // Any exception while reading the column falls to the catch below, and the method
                // ends with false.
                currentstate = cursor.getInt(index);
            }
            cursor.close();

            if (currentstate == 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
