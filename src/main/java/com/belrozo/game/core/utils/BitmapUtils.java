/*
 * Bitmap helpers: turning a Drawable into a Bitmap, writing a Bitmap to a file, and shrinking one
 * into JPEG bytes of at most 32 KB by lowering quality and then size.
 */
package com.belrozo.game.core.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.belrozo.game.core.GameCore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapUtils {

    /**
     * 32 KB in bytes (32768), the ceiling for compressBitmapSizeUntil32's output.
     */
    private static final int THUMB_LIMIT = 32 * 1024;

    private BitmapUtils() {
    }

    public static Bitmap drawable2Bitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // Returns the drawable's own bitmap, not a copy.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1 (e.g. a ColorDrawable) and get a 1x1
        // bitmap, which keeps createBitmap from failing on a size of zero or less.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Writes bitmap to file; returns the file's path, or null when it could not be written. */
    public static String saveBitmapToLocal(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || file == null) {
            return null;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked; if the folder could not be made, FileOutputStream
            // throws and null is returned.
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // compress returns false when the bitmap cannot be written in that format; the partly
            // written file stays on disk.
            if (!bitmap.compress(format, quality, out)) {
                return null;
            }
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            GameCore.LOGGER.error("保存图片失败：" + e);
            return null;
        }
    }

    /**
     * JPEG bytes of bitmap no larger than 32 KB (a share thumbnail): quality is lowered first,
     * then the picture is scaled down. The caller passes needRecycle false: bitmap stays as is.
     */
    public static byte[] compressBitmapSizeUntil32(Bitmap bitmap, boolean needRecycle) {
        if (bitmap == null) {
            return null;
        }
        Bitmap current = bitmap;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        while (true) {
            out.reset();
            current.compress(Bitmap.CompressFormat.JPEG, quality, out);
            if (out.size() <= THUMB_LIMIT) {
                break;
            }
            // Quality drops in steps of 10 down to 30 first: 100, 90, 80, 70, 60, 50, 40 and 30
            // are tried before any scaling.
            if (quality > 30) {
                quality -= 10;
                continue;
            }
            // After that, each round shrinks both sides to 80% at quality 30, e.g. 1000x800
            // becomes 800x640, then 640x512.
            int width = Math.max((int) (current.getWidth() * 0.8f), 1);
            int height = Math.max((int) (current.getHeight() * 0.8f), 1);
            // At 1x1 the size can no longer change, so the loop stops and returns the last
            // encoding even if it is over the limit.
            if (width == current.getWidth() && height == current.getHeight()) {
                break;
            }
            Bitmap scaled = Bitmap.createScaledBitmap(current, width, height, true);
            // Intermediate scaled copies are recycled as soon as they are replaced; the input
            // bitmap is never recycled here.
            if (current != bitmap) {
                current.recycle();
            }
            current = scaled;
        }
        if (current != bitmap) {
            current.recycle();
        }
        // The buffer still holds the last encoding, so recycling the scaled copy above does not
        // affect these bytes.
        return out.toByteArray();
    }
}
