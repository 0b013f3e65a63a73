package com.jalnelix.android.lib.wdaccount.core;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int network_security_config = 2132082696;

        private xml() {
        }
    }

    public static final class style {
        public static final int ActivityDialogStyle = 2131951631;
        public static final int notitle = 2131952613;

        private style() {
        }
    }

    public static final class string {
        public static final int app_name = 2131886306;
        public static final int wdaccount_network_not_avaliable = 2131887619;
        public static final int wdaccount_wx_not_install = 2131887620;

        private string() {
        }
    }

    public static final class drawable {
        public static final int jverify_dialog_bg = 2131231573;
        public static final int umcsdk_check_image = 2131232743;
        public static final int umcsdk_dialog_loading = 2131232744;
        public static final int umcsdk_exception_bg = 2131232745;
        public static final int umcsdk_exception_icon = 2131232746;
        public static final int umcsdk_get_smscode_btn_bg = 2131232747;
        public static final int umcsdk_load_complete_w = 2131232748;
        public static final int umcsdk_load_dot_white = 2131232749;
        public static final int umcsdk_loading = 2131232750;
        public static final int umcsdk_login_btn_bg = 2131232751;
        public static final int umcsdk_login_btn_normal = 2131232752;
        public static final int umcsdk_login_btn_press = 2131232753;
        public static final int umcsdk_login_btn_unable = 2131232754;
        public static final int umcsdk_mobile_logo = 2131232755;
        public static final int umcsdk_return_bg = 2131232756;
        public static final int umcsdk_shape_input = 2131232757;
        public static final int umcsdk_sms_normal = 2131232758;
        public static final int umcsdk_sms_press = 2131232759;
        public static final int umcsdk_sms_unable = 2131232760;
        public static final int umcsdk_toast_bg = 2131232761;
        public static final int umcsdk_uncheck_image = 2131232762;

        private drawable() {
        }
    }

    public static final class anim {
        public static final int umcsdk_anim_loading = 2130772131;

        private anim() {
        }
    }
}
