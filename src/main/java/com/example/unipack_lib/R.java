package com.example.unipack_lib;

public final class R {
    private R() {}

    public static final class xml {
        public static final int gm_provider_paths = 2131034113;
        private xml() {}
    }

    public static final class style {
        public static final int uni_gm_dialog = 2131362239;
        private style() {}
    }

    public static final class string {
        public static final int app_name = 2131296468;
        public static final int camera_permission_cancel = 2131296774;
        public static final int camera_permission_sure = 2131296775;
        public static final int need_camera_permission = 2131296776;
        public static final int permission_tip = 2131296777;
        public static final int uni_gm_f_close = 2131296778;
        public static final int uni_gm_f_close_cancel = 2131296779;
        public static final int uni_gm_f_close_confirm1 = 2131296780;
        public static final int uni_gm_f_close_confirm2 = 2131296781;
        public static final int uni_gm_f_close_sure = 2131296782;
        private string() {}
    }

    public static final class layout {
        public static final int uni_gm_confirm_dialog = 2130968736;
        public static final int uni_gm_float_view = 2130968737;
        public static final int uni_gm_loading_dialog = 2130968738;
        public static final int uni_gm_web_act = 2130968739;
        private layout() {}
    }

    public static final class id {
        public static final int bottom_layout = 2131492899;
        public static final int cancel_tv = 2131493405;
        public static final int confirm1_tv = 2131493406;
        public static final int confirm2_tv = 2131493407;
        public static final int content_view = 2131493408;
        public static final int full_video = 2131493409;
        public static final int icon_iv = 2131493410;
        public static final int icon_red_iv = 2131493411;
        public static final int loading = 2131493412;
        public static final int r_back = 2131493413;
        public static final int r_close = 2131493414;
        public static final int r_forward = 2131493415;
        public static final int r_refresh = 2131493416;
        public static final int right_navigation_bar = 2131493417;
        public static final int sure_tv = 2131493418;
        public static final int t_back = 2131493419;
        public static final int t_close = 2131493420;
        public static final int t_forward = 2131493421;
        public static final int t_refresh = 2131493422;
        public static final int top_navigation_bar = 2131493423;
        public static final int web = 2131493424;
        private id() {}
    }

    public static final class drawable {
        public static final int uni_gm_c = 2130838039;
        public static final int uni_gm_c_p = 2130838040;
        public static final int uni_gm_c_s = 2130838033;
        public static final int uni_gm_f_alert_dialog_bg = 2130838041;
        public static final int uni_gm_f_baoxiang = 2130838042;
        public static final int uni_gm_f_close = 2130838043;
        public static final int uni_gm_f_expand_bg = 2130838044;
        public static final int uni_gm_f_icon = 2130838045;
        public static final int uni_gm_f_icon_press = 2130838046;
        public static final int uni_gm_f_jingling = 2130838047;
        public static final int uni_gm_f_libao = 2130838048;
        public static final int uni_gm_f_luntan = 2130838049;
        public static final int uni_gm_f_red = 2130838050;
        public static final int uni_gm_f_xiaoxi = 2130838051;
        public static final int uni_gm_f_zhuanshu = 2130838052;
        public static final int uni_gm_l_b = 2130838053;
        public static final int uni_gm_l_b_p = 2130838054;
        public static final int uni_gm_l_b_s = 2130838034;
        public static final int uni_gm_l_q = 2130838055;
        public static final int uni_gm_l_q_p = 2130838056;
        public static final int uni_gm_l_q_s = 2130838035;
        public static final int uni_gm_p_b = 2130838057;
        public static final int uni_gm_p_b_p = 2130838058;
        public static final int uni_gm_p_b_s = 2130838036;
        public static final int uni_gm_p_q = 2130838059;
        public static final int uni_gm_p_q_p = 2130838060;
        public static final int uni_gm_p_q_s = 2130838037;
        public static final int uni_gm_r = 2130838061;
        public static final int uni_gm_r_p = 2130838062;
        public static final int uni_gm_r_s = 2130838038;
        private drawable() {}
    }

    public static final class dimen {
        public static final int uni_gm_avloading_wh = 2131231353;
        public static final int uni_gm_f_confirm_dialog_height = 2131231354;
        public static final int uni_gm_f_confirm_dialog_width = 2131231355;
        public static final int uni_gm_f_expand_item_line_height = 2131231356;
        public static final int uni_gm_f_expand_item_line_width = 2131231357;
        public static final int uni_gm_f_expand_item_margin = 2131231358;
        public static final int uni_gm_top_bar_margin = 2131231359;
        private dimen() {}
    }

    public static final class color {
        public static final int uni_gm_text_color = 2131165409;
        public static final int uni_gm_text_focus_color = 2131165410;
        private color() {}
    }

    public static final class array {
        public static final int uni_gm_img_pick_dlg_items = 2131427330;
        private array() {}
    }
}
