/*
 * Queries a ROM permission content provider for the row keyed by this app's package name. A
 * currentstate of 0 is treated as permission to show from the background; every other outcome
 * returns false.
 */
package com.belrozo.game.plugin.system.bg;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class VIVOBGShowingCompat implements BGShowingOperator {

    @Override
    public boolean checkAllowBackgroundShowing(Context context) {
        Cursor cursor = null;
        try {
            final Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity");
            final String selection = "pkgname = ?";
            final String[] selectionArgs = new String[]{context.getPackageName()};
            final ContentResolver cr = context.getContentResolver();
            if (cr != null) {
                // Fetches all columns, filtered by pkgname. A null resolver or a null cursor falls
                // through to the false returned after the if.
                cursor = cr.query(uri, null, selection, selectionArgs, null);
                if (cursor != null) {
                    // Defaults to 1, so an empty cursor with no row for the package is read as not
                    // allowed.
                    int result = 1;
                    if (cursor.moveToFirst()) {
                        int colunmIndex = cursor.getColumnIndex("currentstate");
                        result = cursor.getInt(colunmIndex);
                    }
                    // currentstate 0 means allowed
                    if (result == 0) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            // A failed query or column read is printed and reaches the final return false. The
            // finally block closes the cursor on every path, including the early returns inside
            // the try.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }
}
