package com.norrovex.starry_native;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static final int in_activity = 2130772033;

        public static final int out_activity = 2130772037;

        public static final int protocol_shake = 2130772038;
    }

    public static final class attr {
        private attr() {
        }

        public static final int bottom_menu_icon_anim_res = 2130903155;

        public static final int bottom_menu_icon_height = 2130903156;

        public static final int bottom_menu_icon_width = 2130903157;

        public static final int bottom_menu_margin_bottom = 2130903158;

        public static final int bottom_menu_margin_top = 2130903159;

        public static final int bottom_menu_selected_icon = 2130903160;

        public static final int bottom_menu_text = 2130903161;

        public static final int bottom_menu_text_color_selector = 2130903162;

        public static final int bottom_menu_text_size = 2130903163;

        public static final int bottom_menu_unselected_icon = 2130903164;

        public static final int indicator_left_margin = 2130903579;

        public static final int indicator_right_margin = 2130903580;

        public static final int indicator_selector_src = 2130903581;

        public static final int indicator_un_selector_src = 2130903582;

        public static final int seekBarFloat_default_value = 2130904025;

        public static final int seekBarFloat_max = 2130904026;

        public static final int seekBarFloat_min = 2130904027;

        public static final int stroke_color = 2130904092;

        public static final int stroke_width = 2130904093;
    }

    public static final class color {
        private color() {
        }

        public static final int black = 2131034147;

        public static final int colorAccent = 2131034166;

        public static final int colorPrimary = 2131034167;

        public static final int colorPrimaryDark = 2131034168;

        public static final int md_grey_700 = 2131034680;

        public static final int navColor = 2131034732;

        public static final int white = 2131034813;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int FloatingBallSize = 2131099648;

        public static final int MenuContainerSize = 2131099649;

        public static final int MenuItemSize = 2131099650;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int battery_100 = 2131165283;

        public static final int battery_25 = 2131165284;

        public static final int battery_50 = 2131165285;

        public static final int battery_75 = 2131165286;

        public static final int bg_corner_white = 2131165288;

        public static final int bg_window_ball_bubble = 2131165291;

        public static final int bg_window_ball_frame = 2131165292;

        public static final int headset_battery_10 = 2131165335;

        public static final int headset_battery_100 = 2131165336;

        public static final int headset_battery_25 = 2131165337;

        public static final int headset_battery_50 = 2131165338;

        public static final int headset_battery_75 = 2131165339;

        public static final int headset_mask = 2131165340;

        public static final int headset_volume_0 = 2131165341;

        public static final int headset_volume_100 = 2131165342;

        public static final int headset_volume_25 = 2131165343;

        public static final int headset_volume_50 = 2131165344;

        public static final int headset_volume_75 = 2131165345;

        public static final int ic_app_feature_card = 2131165346;

        public static final int ic_app_feature_charge = 2131165347;

        public static final int ic_app_feature_countdown = 2131165348;

        public static final int ic_app_feature_headset = 2131165349;

        public static final int ic_app_feature_magic = 2131165350;

        public static final int ic_app_feature_todo = 2131165351;

        public static final int ic_checked = 2131165357;

        public static final int ic_close = 2131165359;

        public static final int ic_close_grey = 2131165360;

        public static final int ic_crop = 2131165361;

        public static final int ic_headset = 2131165364;

        public static final int ic_pet_fold = 2131165378;

        public static final int ic_pet_lock = 2131165379;

        public static final int ic_pet_unlock = 2131165380;

        public static final int ic_search = 2131165383;

        public static final int ic_shortcut_empty = 2131165384;

        public static final int ic_unchecked = 2131165385;

        public static final int ic_volume = 2131165386;

        public static final int ic_window_menu_back = 2131165388;

        public static final int ic_window_menu_change = 2131165389;

        public static final int ic_window_menu_expand = 2131165390;

        public static final int ic_window_menu_fold = 2131165391;

        public static final int ic_window_menu_settings = 2131165392;

        public static final int ic_window_menu_settings_grey = 2131165393;

        public static final int ic_window_menu_shortcut = 2131165394;

        public static final int icon_close = 2131165396;

        public static final int login_btn = 2131165601;

        public static final int login_btn_bg = 2131165602;

        public static final int login_btn_normal = 2131165603;

        public static final int login_btn_press = 2131165604;

        public static final int login_btn_unable = 2131165605;

        public static final int mytel_app_launcher = 2131165635;

        public static final int oauth_logo = 2131165649;

        public static final int pet_preview_bg = 2131165656;

        public static final int red_dot = 2131165657;

        public static final int seek_bar_dot = 2131165662;

        public static final int seek_bar_style = 2131165663;

        public static final int shape_border_live2d = 2131165666;

        public static final int shape_border_live2d_transparent = 2131165667;

        public static final int shape_corner_313150 = 2131165668;

        public static final int shape_corner_cecece = 2131165669;

        public static final int shape_corner_f3f3f3 = 2131165670;

        public static final int shape_corner_ffffff = 2131165671;

        public static final int shape_ffffff_border_eaeaed = 2131165672;

        public static final int shape_gradient_798dff_9a83ff = 2131165673;

        public static final int shape_gradient_f1ecff_f5ffff = 2131165674;

        public static final int shape_gradient_f1ecff_f5ffff_border_eaeaed = 2131165675;

        public static final int shape_window_tip = 2131165678;

        public static final int window_avatar = 2131165724;

        public static final int window_close = 2131165725;

        public static final int window_msg = 2131165726;

        public static final int window_reply = 2131165727;
    }

    public static final class id {
        private id() {
        }

        public static final int ad_banner_container = 2131230791;

        public static final int avatar_icon = 2131230831;

        public static final int battery_root = 2131230835;

        public static final int bg_app_list = 2131230839;

        public static final int bg_next_button = 2131230840;

        public static final int bg_shortcut_list = 2131230841;

        public static final int btn_apply = 2131230856;

        public static final int btn_battery_preview = 2131230857;

        public static final int btn_close = 2131230858;

        public static final int btn_countdown_preview = 2131230859;

        public static final int btn_menu_back = 2131230860;

        public static final int btn_menu_fold = 2131230861;

        public static final int btn_menu_settings = 2131230862;

        public static final int btn_menu_shortcut = 2131230863;

        public static final int btn_todo_preview = 2131230864;

        public static final int btn_tool = 2131230865;

        public static final int btn_weather_preview = 2131230866;

        public static final int close_button = 2131230901;

        public static final int edt_search = 2131230968;

        public static final int fl_live2d_fold_container = 2131230991;

        public static final int fl_live2d_pet_container = 2131230992;

        public static final int frame_window_interaction = 2131230997;

        public static final int frame_window_shortcut = 2131230998;

        public static final int frame_window_tip = 2131230999;

        public static final int headset_container = 2131231013;

        public static final int iv_app_icon = 2131231047;

        public static final int iv_ball = 2131231048;

        public static final int iv_battery = 2131231049;

        public static final int iv_bitmap = 2131231050;

        public static final int iv_cover = 2131231052;

        public static final int iv_crop = 2131231053;

        public static final int iv_lock = 2131231058;

        public static final int iv_pet_avatar = 2131231059;

        public static final int iv_shortcut_logo = 2131231061;

        public static final int iv_volume = 2131231062;

        public static final int left_linear_layout = 2131231660;

        public static final int live2d_border = 2131231669;

        public static final int llBattery = 2131231670;

        public static final int ll_app_list = 2131231672;

        public static final int ll_progress = 2131231674;

        public static final int ll_settings_frame = 2131231675;

        public static final int ll_shortcut_list = 2131231676;

        public static final int menu_parent = 2131231707;

        public static final int message_button = 2131231710;

        public static final int message_count_text = 2131231711;

        public static final int message_layout = 2131231712;

        public static final int nickname = 2131231762;

        public static final int reply_button = 2131231812;

        public static final int right_linear_layout = 2131231817;

        public static final int riv_bg = 2131231819;

        public static final int rl_headset_info = 2131231821;

        public static final int rl_live2d_crop_frame = 2131231822;

        public static final int rv_app_list = 2131231829;

        public static final int rv_shortcut_list = 2131231830;

        public static final int rv_shortcuts = 2131231831;

        public static final int seek_rotate = 2131231854;

        public static final int seek_size = 2131231855;

        public static final int seek_size_parent = 2131231856;

        public static final int tip_group = 2131231951;

        public static final int title_shortcut = 2131231957;

        public static final int tmp_title = 2131231959;

        public static final int tv_app_list = 2131232004;

        public static final int tv_app_name = 2131232005;

        public static final int tv_battery = 2131232008;

        public static final int tv_headset_name = 2131232011;

        public static final int tv_interaction_content = 2131232012;

        public static final int tv_shortcut_app = 2131232016;

        public static final int tv_shortcut_list = 2131232017;

        public static final int tv_volume = 2131232018;

        public static final int tv_window_tip = 2131232019;

        public static final int vap_view = 2131232031;

        public static final int widget_container = 2131232048;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_battery = 2131427357;

        public static final int activity_shortcut = 2131427364;

        public static final int activity_test = 2131427367;

        public static final int item_app_info = 2131427399;

        public static final int item_shortcut = 2131427400;

        public static final int layout_ad_banner_view = 2131427551;

        public static final int layout_ali_login_view = 2131427552;

        public static final int layout_apps_bottom_sheet = 2131427553;

        public static final int layout_battery = 2131427554;

        public static final int layout_headset = 2131427756;

        public static final int layout_live2d_pet = 2131427757;

        public static final int layout_live2d_settings = 2131427758;

        public static final int layout_live2d_window_ball = 2131427759;

        public static final int layout_magic = 2131427760;

        public static final int layout_window_interaction = 2131427968;

        public static final int layout_window_mask = 2131427969;

        public static final int layout_window_menu = 2131427970;

        public static final int layout_window_shortcut = 2131427971;

        public static final int layout_window_tip = 2131427972;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131755043;

        public static final int custom_slogan = 2131755061;

        public static final int custom_title = 2131755062;

        public static final int custom_toast = 2131755063;

        public static final int switch_msg = 2131755230;

        public static final int underline_tip_preview_text = 2131755292;
    }

    public static final class style {
        private style() {
        }

        public static final int TranslucentFullScreenStyle = 2131821277;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int BannerIndicatorLayout_indicator_left_margin = 0;

        public static final int BannerIndicatorLayout_indicator_right_margin = 1;

        public static final int BannerIndicatorLayout_indicator_selector_src = 2;

        public static final int BannerIndicatorLayout_indicator_un_selector_src = 3;

        public static final int BottomMenuView_bottom_menu_icon_anim_res = 0;

        public static final int BottomMenuView_bottom_menu_icon_height = 1;

        public static final int BottomMenuView_bottom_menu_icon_width = 2;

        public static final int BottomMenuView_bottom_menu_margin_bottom = 3;

        public static final int BottomMenuView_bottom_menu_margin_top = 4;

        public static final int BottomMenuView_bottom_menu_selected_icon = 5;

        public static final int BottomMenuView_bottom_menu_text = 6;

        public static final int BottomMenuView_bottom_menu_text_color_selector = 7;

        public static final int BottomMenuView_bottom_menu_text_size = 8;

        public static final int BottomMenuView_bottom_menu_unselected_icon = 9;

        public static final int[] BannerIndicatorLayout = {2130903579, 2130903580, 2130903581, 2130903582};

        public static final int[] BottomMenuView = {2130903155, 2130903156, 2130903157, 2130903158, 2130903159, 2130903160, 2130903161, 2130903162, 2130903163, 2130903164};

        public static final int SeekBarFloat_seekBarFloat_default_value = 0;

        public static final int SeekBarFloat_seekBarFloat_max = 1;

        public static final int SeekBarFloat_seekBarFloat_min = 2;

        public static final int[] SeekBarFloat = {2130904025, 2130904026, 2130904027};

        public static final int StrokeTextView_stroke_color = 0;

        public static final int StrokeTextView_stroke_width = 1;

        public static final int[] StrokeTextView = {2130904092, 2130904093};
    }
}
