/*
 * Saves bitmaps to files: creates missing parent directories, picks the format from the extension
 * and writes at quality 100, returning whether the write succeeded.
 */
package com.telvifen.demo;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utils {
    /**
     * Writes the bitmap to path as JPEG when the name ends in .jpg/.jpeg, else as PNG (keeping
     * transparency). Returns false when there is no bitmap or writing fails.
     */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked; a directory that could not be made surfaces as an
            // IOException when the stream opens.
            parent.mkdirs();
        }
        // Lower-cased so that .JPG and .Jpeg also select JPEG.
        String name = path.toLowerCase();
        Bitmap.CompressFormat format = name.endsWith(".jpg") || name.endsWith(".jpeg")
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality of 100 matters only for JPEG, since PNG is lossless.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            Log.e("Utils", "saveBitmap " + path, e);
            return false;
        }
    }
}
