package com.jalnelix.android.lib.wdaccount.core;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131886262;
        public static final int wdaccount_network_not_avaliable = 2131886898;
        public static final int wdaccount_wx_not_install = 2131886899;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int umcsdk_check_image = 2131231304;
        public static final int umcsdk_exception_bg = 2131231305;
        public static final int umcsdk_exception_icon = 2131231306;
        public static final int umcsdk_get_smscode_btn_bg = 2131231307;
        public static final int umcsdk_load_complete_w = 2131231308;
        public static final int umcsdk_load_dot_white = 2131231309;
        public static final int umcsdk_login_btn_bg = 2131231310;
        public static final int umcsdk_login_btn_normal = 2131231311;
        public static final int umcsdk_login_btn_press = 2131231312;
        public static final int umcsdk_login_btn_unable = 2131231313;
        public static final int umcsdk_mobile_logo = 2131231314;
        public static final int umcsdk_return_bg = 2131231315;
        public static final int umcsdk_shape_input = 2131231316;
        public static final int umcsdk_sms_normal = 2131231317;
        public static final int umcsdk_sms_press = 2131231318;
        public static final int umcsdk_sms_unable = 2131231319;
        public static final int umcsdk_toast_bg = 2131231320;
        public static final int umcsdk_uncheck_image = 2131231321;
    }

    public static final class anim {
        private anim() {
        }

        public static final int umcsdk_anim_loading = 2130772050;
    }
}
