package com.fenvolin.lib.gtpush;

public final class R {
	private R() {}

	public static final class color {
		public static final int emui_color_gray_1=0x7f0600a0;
		public static final int emui_color_gray_10=0x7f0600a1;
		public static final int emui_color_gray_7=0x7f0600a2;
		public static final int upsdk_blue_text_007dff=0x7f060184;
		public static final int upsdk_category_button_select_pressed=0x7f060185;
		public static final int upsdk_color_gray_1=0x7f060186;
		public static final int upsdk_color_gray_10=0x7f060187;
		public static final int upsdk_color_gray_7=0x7f060188;
		public static final int upsdk_white=0x7f060189;
		
		private color() {}
	}

	public static final class dimen {
		public static final int emui_master_body_2=0x7f0700ca;
		public static final int emui_master_subtitle=0x7f0700cb;
		public static final int margin_l=0x7f07012b;
		public static final int margin_m=0x7f07012c;
		public static final int margin_xs=0x7f07012d;
		public static final int upsdk_margin_l=0x7f070234;
		public static final int upsdk_margin_m=0x7f070235;
		public static final int upsdk_margin_xs=0x7f070236;
		public static final int upsdk_master_body_2=0x7f070237;
		public static final int upsdk_master_subtitle=0x7f070238;
		
		private dimen() {}
	}

	public static final class drawable {
		public static final int push_pure_close=0x7f0801bc;
		public static final int stat_sys_third_app_notify=0x7f0801d3;
		public static final int upsdk_btn_emphasis_normal_layer=0x7f08025b;
		public static final int upsdk_cancel_bg=0x7f08025c;
		public static final int upsdk_cancel_normal=0x7f08025d;
		public static final int upsdk_cancel_pressed_bg=0x7f08025e;
		public static final int upsdk_third_download_bg=0x7f08025f;
		public static final int upsdk_update_all_button=0x7f080260;
		
		private drawable() {}
	}

	public static final class id {
		public static final int action=0x7f0a0066;
		public static final int allsize_textview=0x7f0a008c;
		public static final int appsize_textview=0x7f0a008f;
		public static final int cancel_bg=0x7f0a00f6;
		public static final int cancel_imageview=0x7f0a00f9;
		public static final int content_layout=0x7f0a0147;
		public static final int content_textview=0x7f0a014a;
		public static final int divider=0x7f0a017e;
		public static final int download_info_progress=0x7f0a0184;
		public static final int enable_service_text=0x7f0a01a6;
		public static final int hms_message_text=0x7f0a01fc;
		public static final int hms_progress_bar=0x7f0a01fd;
		public static final int hms_progress_text=0x7f0a01fe;
		public static final int icon=0x7f0a020b;
		public static final int line1=0x7f0a02ad;
		public static final int name_layout=0x7f0a033d;
		public static final int name_textview=0x7f0a033e;
		public static final int push_big_bigtext_defaultView=0x7f0a03c8;
		public static final int push_big_bigview_defaultView=0x7f0a03c9;
		public static final int push_big_defaultView=0x7f0a03ca;
		public static final int push_big_notification=0x7f0a03cb;
		public static final int push_big_notification_content=0x7f0a03cc;
		public static final int push_big_notification_date=0x7f0a03cd;
		public static final int push_big_notification_icon=0x7f0a03ce;
		public static final int push_big_notification_icon2=0x7f0a03cf;
		public static final int push_big_notification_title=0x7f0a03d0;
		public static final int push_big_pic_default_Content=0x7f0a03d1;
		public static final int push_big_text_notification_area=0x7f0a03d2;
		public static final int push_pure_bigview_banner=0x7f0a03d3;
		public static final int push_pure_bigview_expanded=0x7f0a03d4;
		public static final int push_pure_close=0x7f0a03d5;
		public static final int right_btn=0x7f0a03ff;
		public static final int scroll_layout=0x7f0a0425;
		public static final int size_layout=0x7f0a0449;
		public static final int status_bar_latest_event_content=0x7f0a0479;
		public static final int text=0x7f0a04bf;
		public static final int third_app_dl_progress_text=0x7f0a04e4;
		public static final int third_app_dl_progressbar=0x7f0a04e5;
		public static final int third_app_warn_text=0x7f0a04e6;
		public static final int title=0x7f0a04eb;
		public static final int version_layout=0x7f0a059e;
		public static final int version_textview=0x7f0a059f;
		
		private id() {}
	}

	public static final class layout {
		public static final int activity_endisable_service=0x7f0d0033;
		public static final int hms_download_progress=0x7f0d0094;
		public static final int hwpush_layout2=0x7f0d0095;
		public static final int push_expandable_big_image_notification=0x7f0d00f2;
		public static final int push_expandable_big_text_notification=0x7f0d00f3;
		public static final int push_pure_pic_notification_f6=0x7f0d00f4;
		public static final int push_pure_pic_notification_f7=0x7f0d00f5;
		public static final int push_pure_pic_notification_f8=0x7f0d00f6;
		public static final int push_pure_pic_notification_f9=0x7f0d00f7;
		public static final int push_pure_pic_notification_f9_275=0x7f0d00f8;
		public static final int push_pure_pic_notification_f9_337=0x7f0d00f9;
		public static final int upsdk_app_dl_progress_dialog=0x7f0d013b;
		public static final int upsdk_ota_update_view=0x7f0d013c;
		
		private layout() {}
	}

	public static final class string {
		public static final int app_name=0x7f1200b6;
		public static final int hms_abort=0x7f120148;
		public static final int hms_abort_message=0x7f120149;
		public static final int hms_bindfaildlg_message=0x7f12014a;
		public static final int hms_bindfaildlg_title=0x7f12014b;
		public static final int hms_cancel=0x7f12014c;
		public static final int hms_check_failure=0x7f12014d;
		public static final int hms_check_no_update=0x7f12014e;
		public static final int hms_checking=0x7f12014f;
		public static final int hms_confirm=0x7f120150;
		public static final int hms_download_failure=0x7f120151;
		public static final int hms_download_no_space=0x7f120152;
		public static final int hms_download_retry=0x7f120153;
		public static final int hms_downloading=0x7f120154;
		public static final int hms_downloading_loading=0x7f120155;
		public static final int hms_downloading_new=0x7f120156;
		public static final int hms_gamebox_name=0x7f120157;
		public static final int hms_install=0x7f120158;
		public static final int hms_install_message=0x7f120159;
		public static final int hms_is_spoof=0x7f12015a;
		public static final int hms_push_channel=0x7f12015b;
		public static final int hms_push_google=0x7f12015c;
		public static final int hms_push_vmall=0x7f12015d;
		public static final int hms_retry=0x7f12015e;
		public static final int hms_spoof_hints=0x7f12015f;
		public static final int hms_update=0x7f120160;
		public static final int hms_update_continue=0x7f120161;
		public static final int hms_update_message=0x7f120162;
		public static final int hms_update_message_new=0x7f120163;
		public static final int hms_update_nettype=0x7f120164;
		public static final int hms_update_title=0x7f120165;
		public static final int push_cat_body=0x7f120274;
		public static final int push_cat_head=0x7f120275;
		public static final int system_default_channel=0x7f1202d1;
		public static final int upsdk_app_dl_installing=0x7f1202fc;
		public static final int upsdk_app_download_info_new=0x7f1202fd;
		public static final int upsdk_app_download_installing=0x7f1202fe;
		public static final int upsdk_app_size=0x7f1202ff;
		public static final int upsdk_app_version=0x7f120300;
		public static final int upsdk_appstore_install=0x7f120301;
		public static final int upsdk_cancel=0x7f120302;
		public static final int upsdk_checking_update_prompt=0x7f120303;
		public static final int upsdk_choice_update=0x7f120304;
		public static final int upsdk_connect_server_fail_prompt_toast=0x7f120305;
		public static final int upsdk_detail=0x7f120306;
		public static final int upsdk_getting_message_fail_prompt_toast=0x7f120307;
		public static final int upsdk_install=0x7f120308;
		public static final int upsdk_mobile_dld_warn=0x7f120309;
		public static final int upsdk_no_available_network_prompt_toast=0x7f12030a;
		public static final int upsdk_ota_app_name=0x7f12030b;
		public static final int upsdk_ota_cancel=0x7f12030c;
		public static final int upsdk_ota_force_cancel_new=0x7f12030d;
		public static final int upsdk_ota_notify_updatebtn=0x7f12030e;
		public static final int upsdk_ota_title=0x7f12030f;
		public static final int upsdk_storage_utils=0x7f120310;
		public static final int upsdk_store_url=0x7f120311;
		public static final int upsdk_third_app_dl_cancel_download_prompt_ex=0x7f120312;
		public static final int upsdk_third_app_dl_install_failed=0x7f120313;
		public static final int upsdk_third_app_dl_sure_cancel_download=0x7f120314;
		public static final int upsdk_update_check_no_new_version=0x7f120315;
		public static final int upsdk_updating=0x7f120316;
		
		private string() {}
	}

	public static final class style {
		public static final int Base_Translucent=0x7f100308;
		public static final int upsdkDlDialog=0x7f100334;
		
		private style() {}
	}
	
}
