package com.nq.glwallpaperservice;

/**
 * Wrapper class for the resources
 */
public final class R {
    private R() {
    }

    public static final class string {

        private string() {
        }

        public static final int wallpaper_name = 2131755294;
    }

    public static final class drawable {

        private drawable() {
        }

        public final static int rounded_corner = 2131165661;
    }

    public static final class xml {

        private xml() {
        }

        public static final int videowallpaper = 2131951633;

        public static final int bubble = 2131951616;
    }

}
