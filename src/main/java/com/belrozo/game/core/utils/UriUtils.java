/*
 * Converts a file path into a form another package can open.
 */
package com.belrozo.game.core.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public final class UriUtils {

    private UriUtils() {
    }

    /**
     * A path another app (packageName) can read: from Android 7 a content:// URI of the app's
     * FileProvider ("applicationId.fileprovider") with read access granted to that app; the path
     * itself before, or when the file is outside the provider's paths.
     */
    public static String getCompatUri(Context context, String packageName, String path) {
        // A null path comes back as null without touching the provider.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || path == null) {
            return path;
        }
        try {
            // getUriForFile throws when the file lies outside the provider's configured paths. The
            // catch turns that failure into the raw path instead of an exception.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return uri.toString();
        } catch (RuntimeException e) {
            return path;
        }
    }
}
