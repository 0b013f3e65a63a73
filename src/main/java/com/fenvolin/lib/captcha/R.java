package com.fenvolin.lib.captcha;

public final class R {

    private R() {
    }

    public static final class color {
        public static final int ac_colorAccent_white = 2131099677;
        public static final int ac_colorPrimaryDark_white = 2131099678;
        public static final int ac_colorPrimary_white = 2131099679;
        public static final int ac_red = 2131099699;
        public static final int ac_toolbar_colorAccent = 2131099709;
        public static final int ac_toolbar_colorPrimary = 2131099710;
        public static final int ac_toolbar_colorPrimaryDark = 2131099711;
        public static final int ac_transparent = 2131099712;
        public static final int ac_wd_color_101 = 2131099713;
        public static final int ac_wd_color_102 = 2131099714;
        public static final int ac_wd_color_201 = 2131099716;
        public static final int ac_wd_color_202 = 2131099717;
        public static final int ac_wd_color_203 = 2131099718;
        public static final int ac_wd_color_302 = 2131099719;
        public static final int ac_wd_color_304 = 2131099720;
        public static final int ac_wd_color_form = 2131099721;
        public static final int ac_wd_font_color_ac_white60 = 2131099722;
        public static final int ac_white = 2131099727;
        public static final int add_picture_bg_color = 2131099730;
        public static final int app_pop_line_color = 2131099738;
        public static final int black = 2131099758;
        public static final int contents_text = 2131099831;
        public static final int dark = 2131099836;
        public static final int green = 2131099899;
        public static final int half_ac_transparent_bg = 2131099900;
        public static final int main_page_mask = 2131100147;
        public static final int nocolor = 2131100238;
        public static final int possible_result_points = 2131100305;
        public static final int result_points = 2131100323;
        public static final int result_view = 2131100324;
        public static final int viewfinder_frame = 2131100424;
        public static final int viewfinder_laser = 2131100425;
        public static final int viewfinder_mask = 2131100426;
        public static final int wd_background_color_gray = 2131100495;
        public static final int wd_color_102 = 2131100497;
        public static final int wd_color_103 = 2131100498;
        public static final int wd_color_202 = 2131100499;
        public static final int wd_color_204 = 2131100500;
        public static final int wd_color_205 = 2131100501;
        public static final int wd_color_301 = 2131100502;
        public static final int wd_color_303 = 2131100503;
        public static final int wd_color_305 = 2131100504;
        public static final int wd_color_306 = 2131100505;
        public static final int wd_color_307 = 2131100506;
        public static final int wd_color_tele = 2131100507;
        public static final int wd_font_btn_color_ac_red = 2131100518;
        public static final int wd_font_color_ac_red = 2131100519;
        public static final int wd_font_color_black = 2131100520;
        public static final int wd_font_color_black222222 = 2131100521;
        public static final int wd_font_color_black30 = 2131100522;
        public static final int wd_font_color_black54 = 2131100523;
        public static final int wd_font_color_black737373 = 2131100524;
        public static final int wd_font_color_black80 = 2131100525;
        public static final int wd_font_color_black87 = 2131100526;
        public static final int wd_font_color_black90 = 2131100527;
        public static final int wd_font_color_disable = 2131100528;
        public static final int wd_font_color_gray = 2131100529;
        public static final int wd_green_color = 2131100530;
        public static final int wd_main_bg_color = 2131100531;
        public static final int wd_order_ac_red = 2131100532;
        public static final int wd_order_state2_black = 2131100533;
        public static final int wd_pop_text_color = 2131100534;
        public static final int wd_rim_color_ac_red = 2131100535;
        public static final int wd_rim_color_gray = 2131100536;
        public static final int wd_stats_bg_color1 = 2131100537;
        public static final int wd_stats_font_color1 = 2131100538;
        public static final int wd_stats_font_color3 = 2131100539;
        public static final int wd_stats_font_color4 = 2131100540;
        public static final int wd_stats_line_color1 = 2131100541;
        public static final int wd_qualator_notes_color1 = 2131100542;

        private color() {
        }
    }

    public static final class id {
        public static final int webview = 2131370377;

        private id() {
        }
    }

    public static final class layout {
        public static final int layout_web_verify = 2131558676;

        private layout() {
        }
    }
}
