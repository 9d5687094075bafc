/*
 * Resolves files inside named subfolders of the app's storage. getFile picks the base directory
 * and creates the subfolder on demand.
 */
package com.belrozo.game.core.utils;

import android.app.Application;

import com.belrozo.game.core.GameCore;

import java.io.File;

/**
 * Files in the app's external storage folders (internal storage when there is none).
 */
public final class SDCardUtils {

    private SDCardUtils() {
    }

    /** A file named name in the dir folder of the app's files. */
    public static File getFile(FileUtils.DirEnum dir, String name) {
        Application app = GameCore.GLOBAL.obtainApplication();
        // getExternalFilesDir returns null when external storage is unavailable, which is why
        // internal files are the fallback.
        File base = app.getExternalFilesDir(null);
        return new File(folder(base != null ? base : app.getFilesDir(), dir), name);
    }

    private static File folder(File base, FileUtils.DirEnum dir) {
        File folder = new File(base, dir.dir);
        // Only the parent folder is created here; the file itself is left for the caller to write.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }
}
