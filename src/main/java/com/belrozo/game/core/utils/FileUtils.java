/*
 * Names the subfolders of the app's files directory; SDCardUtils reads each DirEnum's dir as the
 * folder name.
 */
package com.belrozo.game.core.utils;

public final class FileUtils {

    private FileUtils() {
    }

    /** App folders handed out by SDCardUtils. */
    public enum DirEnum {
        IMAGE_FILE("Image");

        final String dir;

        DirEnum(String dir) {
            this.dir = dir;
        }
    }
}
