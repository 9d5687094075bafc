package com.norrovex.game.entry;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int bg_launcher = 2131165289;

        public static final int bg_launcher_logo = 2131165290;

        public static final int ic_launcher = 2131165368;

        public static final int splash = 2131165679;
    }

    public static final class id {
        private id() {
        }

        public static final int iv_effect = 2131231057;
    }

    public static final class layout {
        private layout() {
        }

        public static final int layout_splash = 2131427764;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static final int ic_launcher = 2131558400;

        public static final int ic_launcher_round = 2131558401;
    }

    public static final class string {
        private string() {
        }

        public static final int starry_app_name = 2131755226;
    }

    public static final class style {
        private style() {
        }

        public static final int ActivityTheme = 2131820544;

        public static final int AppTheme = 2131820554;
    }
}
