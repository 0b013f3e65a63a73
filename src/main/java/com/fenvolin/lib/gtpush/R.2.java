package com.fenvolin.lib.gtpush;

/**
 * 资源ID
 */
public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131886262;

        public static final int push_cat_body = 2131886708;
        public static final int push_cat_head = 2131886709;
        public static final int system_default_channel = 2131886801;

        public static final int hms_abort = 2131886408;
        public static final int hms_abort_message = 2131886409;
        public static final int hms_bindfaildlg_message = 2131886410;
        public static final int hms_bindfaildlg_title = 2131886411;
        public static final int hms_cancel = 2131886412;
        public static final int hms_check_failure = 2131886413;
        public static final int hms_check_no_update = 2131886414;
        public static final int hms_checking = 2131886415;
        public static final int hms_confirm = 2131886416;
        public static final int hms_download_failure = 2131886417;
        public static final int hms_download_no_space = 2131886418;
        public static final int hms_download_retry = 2131886419;
        public static final int hms_downloading = 2131886420;
        public static final int hms_downloading_loading = 2131886421;
        public static final int hms_downloading_new = 2131886422;
        public static final int hms_gamebox_name = 2131886423;
        public static final int hms_install = 2131886424;
        public static final int hms_install_message = 2131886425;
        public static final int hms_is_spoof = 2131886426;
        public static final int hms_push_channel = 2131886427;
        public static final int hms_push_google = 2131886428;
        public static final int hms_push_vmall = 2131886429;
        public static final int hms_retry = 2131886430;
        public static final int hms_spoof_hints = 2131886431;
        public static final int hms_update = 2131886432;
        public static final int hms_update_continue = 2131886433;
        public static final int hms_update_message = 2131886434;
        public static final int hms_update_message_new = 2131886435;
        public static final int hms_update_nettype = 2131886436;
        public static final int hms_update_title = 2131886437;
        public static final int upsdk_app_dl_installing = 2131886844;
        public static final int upsdk_app_download_info_new = 2131886845;
        public static final int upsdk_app_download_installing = 2131886846;
        public static final int upsdk_app_size = 2131886847;
        public static final int upsdk_app_version = 2131886848;
        public static final int upsdk_appstore_install = 2131886849;
        public static final int upsdk_cancel = 2131886850;
        public static final int upsdk_checking_update_prompt = 2131886851;
        public static final int upsdk_choice_update = 2131886852;
        public static final int upsdk_connect_server_fail_prompt_toast = 2131886853;
        public static final int upsdk_detail = 2131886854;
        public static final int upsdk_getting_message_fail_prompt_toast = 2131886855;
        public static final int upsdk_install = 2131886856;
        public static final int upsdk_mobile_dld_warn = 2131886857;
        public static final int upsdk_no_available_network_prompt_toast = 2131886858;
        public static final int upsdk_ota_app_name = 2131886859;
        public static final int upsdk_ota_cancel = 2131886860;
        public static final int upsdk_ota_force_cancel_new = 2131886861;
        public static final int upsdk_ota_notify_updatebtn = 2131886862;
        public static final int upsdk_ota_title = 2131886863;
        public static final int upsdk_storage_utils = 2131886864;
        public static final int upsdk_store_url = 2131886865;
        public static final int upsdk_third_app_dl_cancel_download_prompt_ex = 2131886866;
        public static final int upsdk_third_app_dl_install_failed = 2131886867;
        public static final int upsdk_third_app_dl_sure_cancel_download = 2131886868;
        public static final int upsdk_update_check_no_new_version = 2131886869;
        public static final int upsdk_updating = 2131886870;

    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_endisable_service = 2131558451;
        public static final int hms_download_progress = 2131558548;
        public static final int hwpush_layout2 = 2131558549;
        public static final int push_expandable_big_image_notification = 2131558642;
        public static final int push_expandable_big_text_notification = 2131558643;
        public static final int push_pure_pic_notification_f6 = 2131558644;
        public static final int push_pure_pic_notification_f7 = 2131558645;
        public static final int push_pure_pic_notification_f8 = 2131558646;
        public static final int push_pure_pic_notification_f9 = 2131558647;
        public static final int push_pure_pic_notification_f9_275 = 2131558648;
        public static final int push_pure_pic_notification_f9_337 = 2131558649;
        public static final int upsdk_app_dl_progress_dialog = 2131558715;
        public static final int upsdk_ota_update_view = 2131558716;

    }

    public static final class id {
        private id() {
        }

        public static final int action = 2131361894;
        public static final int icon = 2131362314;
        public static final int line1 = 2131362473;
        public static final int text = 2131363002;
        public static final int title = 2131363046;
        public static final int cancel_bg = 2131362038;
        public static final int cancel_imageview = 2131362041;
        public static final int content_textview = 2131362122;
        public static final int version_textview = 2131363225;

        public static final int push_pure_bigview_banner = 2131362767;
        public static final int push_pure_bigview_expanded = 2131362768;
        public static final int push_big_bigview_defaultView = 2131362757;
        public static final int push_big_notification_title = 2131362764;
        public static final int push_big_notification_date = 2131362761;
        public static final int push_big_notification_icon = 2131362762;
        public static final int push_big_notification_content = 2131362760;
        public static final int push_pure_close = 2131362769;
        public static final int push_big_bigtext_defaultView = 2131362756;
        public static final int push_big_notification = 2131362759;
        public static final int push_big_defaultView = 2131362758;
        public static final int push_big_notification_icon2 = 2131362763;
        public static final int push_big_text_notification_area = 2131362766;
        public static final int push_big_pic_default_Content = 2131362765;


        public static final int enable_service_text = 2131362214;

        public static final int download_info_progress = 2131362180;
        public static final int third_app_dl_progressbar = 2131363040;
        public static final int third_app_dl_progress_text = 2131363039;
        public static final int third_app_warn_text = 2131363041;
        public static final int divider = 2131362174;
        public static final int name_layout = 2131362617;
        public static final int size_layout = 2131362884;
        public static final int version_layout = 2131363224;
        public static final int scroll_layout = 2131362848;
        public static final int status_bar_latest_event_content = 2131362932;
        public static final int allsize_textview = 2131361932;
        public static final int appsize_textview = 2131361935;
        public static final int content_layout = 2131362119;
        public static final int name_textview = 2131362618;
        public static final int right_btn = 2131362811;

        // hms
        public static final int hms_progress_bar = 2131362301;
        public static final int hms_message_text = 2131362300;
        public static final int hms_progress_text = 2131362302;

    }

    public static final class drawable {

        private drawable() {
        }

        public static final int upsdk_update_all_button = 2131231328;
        public static final int upsdk_third_download_bg = 2131231327;
        public static final int upsdk_btn_emphasis_normal_layer = 2131231323;
        public static final int upsdk_cancel_bg = 2131231324;
        public static final int upsdk_cancel_normal = 2131231325;
        public static final int upsdk_cancel_pressed_bg = 2131231326;

        public static final int push_pure_close = 2131231164;

        public static final int stat_sys_third_app_notify = 2131231187;

    }

    public static final class style {
        private style() {
        }

        public static final int upsdkDlDialog = 2131755828;
        public static final int Base_Translucent = 2131755784;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int upsdk_margin_l = 2131165748;
        public static final int upsdk_margin_m = 2131165749;
        public static final int upsdk_margin_xs = 2131165750;
        public static final int upsdk_master_body_2 = 2131165751;
        public static final int upsdk_master_subtitle = 2131165752;
        public static final int margin_l = 2131165483;
        public static final int margin_m = 2131165484;
        public static final int margin_xs = 2131165485;
        public static final int emui_master_body_2 = 2131165386;
        public static final int emui_master_subtitle = 2131165387;

    }

    public static final class color {

        private color() {
        }

        public static final int upsdk_blue_text_007dff = 2131100036;
        public static final int upsdk_category_button_select_pressed = 2131100037;
        // 灰色1
        public static final int upsdk_color_gray_1 = 2131100038;
        public static final int upsdk_color_gray_10 = 2131100039;
        public static final int upsdk_color_gray_7 = 2131100040;
        public static final int upsdk_white = 2131100041;

        public static final int emui_color_gray_1 = 2131099808;
        public static final int emui_color_gray_10 = 2131099809;
        public static final int emui_color_gray_7 = 2131099810;

    }
}
