/*
 * Base for providers that stand in for other apps: onCreate reports success, and insert, delete,
 * update and getType return null or zero, so query, which subclasses supply, is the only call that
 * does anything.
 */
package com.lansabex.flutter.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/** Another app's content provider as the start and the tests play it: it answers queries only (subclasses), other calls change nothing. */
public abstract class HostProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
