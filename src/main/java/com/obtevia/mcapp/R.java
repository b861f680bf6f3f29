package com.obtevia.mcapp;

public final class R {
  private R() {}

  public static final class anim {
    private anim() {}

    public static final int pop_child = 0x7f040b00;

    public static final int pop_parent = 0x7f040b01;
  }

  public static final class array {
    private array() {}

    public static final int co_ab180_airbridge_custom_domains = 0x7f030002;
  }

  public static final class bool {
    private bool() {}

    public static final int com_braze_enable_location_collection = 0x7f050002;

    public static final int com_braze_firebase_cloud_messaging_registration_enabled = 0x7f050003;

    public static final int com_braze_handle_push_deep_links_automatically = 0x7f050004;

    public static final int com_braze_push_deep_link_back_stack_activity_enabled = 0x7f050005;
  }

  public static final class color {
    private color() {}

    public static final int black = 0x7f060023;

    public static final int button_push_line = 0x7f060030;

    public static final int ic_launcher_background = 0x7f06009e;

    public static final int purple_200 = 0x7f06027f;

    public static final int purple_500 = 0x7f060280;

    public static final int purple_700 = 0x7f060281;

    public static final int teal_200 = 0x7f06028f;

    public static final int teal_700 = 0x7f060290;

    public static final int white = 0x7f060296;
  }

  public static final class drawable {
    private drawable() {}

    public static final int bg_dialog_fragment_permission = 0x7f08005b;

    public static final int bg_dialog_fragment_permission_button_confirm = 0x7f08005c;

    public static final int bg_dialog_fragment_push = 0x7f08005d;

    public static final int bg_dialog_fragment_push_button_cancel = 0x7f08005e;

    public static final int bg_dialog_fragment_push_button_confirm = 0x7f08005f;

    public static final int bg_splash = 0x7f080060;

    public static final int bg_splash_default = 0x7f080061;

    public static final int bg_splash_icon = 0x7f080062;

    public static final int bg_toast = 0x7f080063;

    public static final int com_braze_push_large_notification_icon = 0x7f0800a8;

    public static final int com_braze_push_small_notification_icon = 0x7f0800a9;

    public static final int ic_baseline_close_24 = 0x7f0800ca;

    public static final int icon_noti = 0x7f0800d5;

    public static final int icon_noti_lollipop = 0x7f0800d6;

    public static final int netplayerlogo = 0x7f0800f9;
  }

  public static final class id {
    private id() {}

    public static final int btn_permission_confirm = 0x7f0a0073;

    public static final int btn_push_cancel = 0x7f0a0074;

    public static final int btn_push_confirm = 0x7f0a0075;

    public static final int dialog_quit = 0x7f0a011c;

    public static final int dialog_web = 0x7f0a011d;

    public static final int itWebView = 0x7f0a0182;

    public static final int iv_permission_info = 0x7f0a0189;

    public static final int iv_push_info = 0x7f0a018a;

    public static final int iv_splash = 0x7f0a018b;

    public static final int ll_push_buttons = 0x7f0a0199;

    public static final int playerlogo = 0x7f0a01ff;

    public static final int text1 = 0x7f0a0272;

    public static final int btn_setting_auto_login_off = 0x7f0a0b00;

    public static final int btn_setting_auto_login_on = 0x7f0a0b01;

    public static final int btn_setting_back = 0x7f0a0b02;

    public static final int btn_setting_login = 0x7f0a0b03;

    public static final int btn_setting_logout = 0x7f0a0b04;

    public static final int btn_setting_permissions_off_camera = 0x7f0a0b05;

    public static final int btn_setting_permissions_off_overlay = 0x7f0a0b06;

    public static final int btn_setting_permissions_on = 0x7f0a0b07;

    public static final int btn_setting_permissions_on_camera = 0x7f0a0b08;

    public static final int btn_setting_permissions_on_overlay = 0x7f0a0b09;

    public static final int btn_setting_push_off = 0x7f0a0b0a;

    public static final int btn_setting_push_on = 0x7f0a0b0b;

    public static final int btn_setting_sns_off = 0x7f0a0b0c;

    public static final int btn_setting_sns_on = 0x7f0a0b0d;

    public static final int btn_update = 0x7f0a0b0e;

    public static final int setting_sns_box = 0x7f0a0b0f;

    public static final int setting_state_auto_login_off = 0x7f0a0b10;

    public static final int setting_state_auto_login_on = 0x7f0a0b11;

    public static final int setting_state_permissions_off = 0x7f0a0b12;

    public static final int setting_state_permissions_off_camera = 0x7f0a0b13;

    public static final int setting_state_permissions_off_overlay = 0x7f0a0b14;

    public static final int setting_state_permissions_on = 0x7f0a0b15;

    public static final int setting_state_permissions_on_camera = 0x7f0a0b16;

    public static final int setting_state_permissions_on_overlay = 0x7f0a0b17;

    public static final int setting_state_permissions_overlay = 0x7f0a0b18;

    public static final int setting_state_push_off = 0x7f0a0b19;

    public static final int setting_state_push_on = 0x7f0a0b1a;

    public static final int splash = 0x7f0a0b1b;

    public static final int textview_auto_login = 0x7f0a0b1c;

    public static final int textview_auto_login_bg_off = 0x7f0a0b1d;

    public static final int textview_auto_login_bg_on = 0x7f0a0b1e;

    public static final int textview_login_info = 0x7f0a0b1f;

    public static final int textview_permissions_setting = 0x7f0a0b20;

    public static final int textview_permissions_setting_option = 0x7f0a0b21;

    public static final int textview_push_bg_off = 0x7f0a0b22;

    public static final int textview_push_btn_on = 0x7f0a0b23;

    public static final int textview_push_setting = 0x7f0a0b24;

    public static final int textview_setting_title = 0x7f0a0b25;

    public static final int textview_sns_login = 0x7f0a0b26;

    public static final int textview_version_current = 0x7f0a0b27;

    public static final int textview_version_current_value = 0x7f0a0b28;

    public static final int textview_version_info = 0x7f0a0b29;

    public static final int textview_version_is_latest = 0x7f0a0b2a;

    public static final int textview_version_latest = 0x7f0a0b2b;

    public static final int textview_version_latest_value = 0x7f0a0b2c;
  }

  public static final class integer {
    private integer() {}

    public static final int com_braze_default_notification_accent_color = 0x7f0b0005;
  }

  public static final class layout {
    private layout() {}

    public static final int activity_main = 0x7f0d001d;

    public static final int dialog_fragment_permission = 0x7f0d005d;

    public static final int dialog_fragment_push = 0x7f0d005e;

    public static final int dialog_web = 0x7f0d005f;

    public static final int netplayer_logo = 0x7f0d008f;

    public static final int view_toast = 0x7f0d00b9;

    public static final int activity_launch = 0x7f0d0b00;

    public static final int activity_setting = 0x7f0d0b01;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher = 0x7f0f0000;

    public static final int ic_launcher_foreground = 0x7f0f0001;

    public static final int ic_launcher_round = 0x7f0f0002;
  }

  public static final class string {
    private string() {}

    public static final int airbirdge_builder_name = 0x7f12001f;

    public static final int airbridge_token_key = 0x7f120020;

    public static final int app_name = 0x7f120022;

    public static final int app_scheme = 0x7f120023;

    public static final int chooser_intent_title = 0x7f12005b;

    public static final int com_braze_api_key = 0x7f120061;

    public static final int com_braze_custom_endpoint = 0x7f120062;

    public static final int com_braze_default_notification_channel_description = 0x7f120063;

    public static final int com_braze_default_notification_channel_name = 0x7f120064;

    public static final int com_braze_firebase_cloud_messaging_sender_id = 0x7f120065;

    public static final int com_braze_push_deep_link_back_stack_activity_class_name = 0x7f12006d;

    public static final int com_crashlytics_android_build_id = 0x7f12005d;

    public static final int confirm = 0x7f120081;

    public static final int default_web_client_id = 0x7f120085;

    public static final int dialog_alert_draw_overlay_button_cancel = 0x7f12008a;

    public static final int dialog_alert_draw_overlay_button_confirm = 0x7f12008b;

    public static final int dialog_alert_draw_overlay_message = 0x7f12008c;

    public static final int dialog_alert_draw_overlay_title = 0x7f12008d;

    public static final int dialog_alert_network_unstable_button_confirm = 0x7f12008e;

    public static final int dialog_alert_network_unstable_message = 0x7f12008f;

    public static final int dialog_alert_network_unstable_title = 0x7f120090;

    public static final int dialog_alert_permission_denied_button_confirm = 0x7f120091;

    public static final int dialog_alert_permission_denied_message = 0x7f120092;

    public static final int dialog_alert_permission_denied_title = 0x7f120093;

    public static final int dialog_alert_push_button_cancel = 0x7f120094;

    public static final int dialog_alert_push_button_confirm = 0x7f120095;

    public static final int dialog_alert_push_button_setting = 0x7f120096;

    public static final int dialog_alert_push_description_server = 0x7f120097;

    public static final int dialog_alert_push_description_system = 0x7f120098;

    public static final int dialog_alert_push_message_agree = 0x7f120099;

    public static final int dialog_alert_push_message_disagree = 0x7f12009a;

    public static final int dialog_alert_push_title = 0x7f12009b;

    public static final int dialog_alert_rooting_button_confirm = 0x7f12009c;

    public static final int dialog_alert_rooting_message = 0x7f12009d;

    public static final int dialog_alert_rooting_title = 0x7f12009e;

    public static final int dialog_alert_security_settings_button_cancel = 0x7f12009f;

    public static final int dialog_alert_security_settings_button_confirm = 0x7f1200a0;

    public static final int dialog_alert_security_settings_message = 0x7f1200a1;

    public static final int dialog_alert_security_settings_title = 0x7f1200a2;

    public static final int dialog_alert_update_button_cancel_forced = 0x7f1200a3;

    public static final int dialog_alert_update_button_cancel_recommended = 0x7f1200a4;

    public static final int dialog_alert_update_button_confirm = 0x7f1200a5;

    public static final int dialog_alert_update_message = 0x7f1200a6;

    public static final int dialog_alert_update_title = 0x7f1200a7;

    public static final int dialog_alert_webview_chrome_client_button_cancel = 0x7f1200a8;

    public static final int dialog_alert_webview_chrome_client_button_confirm = 0x7f1200a9;

    public static final int dialog_alert_webview_chrome_client_title = 0x7f1200aa;

    public static final int dialog_alert_webview_dialog_button_cancel = 0x7f1200ab;

    public static final int dialog_alert_webview_dialog_button_confirm = 0x7f1200ac;

    public static final int dialog_alert_webview_dialog_title = 0x7f1200ad;

    public static final int dialog_fragment_permission_button_confirm = 0x7f1200b0;

    public static final int dialog_fragment_push_button_cancel = 0x7f1200b1;

    public static final int dialog_fragment_push_button_confirm = 0x7f1200b2;

    public static final int facebook_app_id = 0x7f1200ba;

    public static final int fb_login_protocol_scheme = 0x7f1200be;

    public static final int finish_message = 0x7f1200ca;

    public static final int firebase_database_url = 0x7f1200cb;

    public static final int gcm_defaultSenderId = 0x7f1200cc;

    public static final int google_api_key = 0x7f1200d0;

    public static final int google_app_id = 0x7f1200d1;

    public static final int google_crash_reporting_api_key = 0x7f1200d2;

    public static final int google_storage_bucket = 0x7f1200d3;

    public static final int kakao_app_key = 0x7f1200d8;

    public static final int kakao_scheme = 0x7f1200d9;

    public static final int kakaolink_host = 0x7f1200da;

    public static final int mtracker_sdk_key = 0x7f12010d;

    public static final int network_unstable = 0x7f120133;

    public static final int project_id = 0x7f12013a;

    public static final int alert_permissions_title = 0x7f120b00;

    public static final int alert_permissions_message = 0x7f120b01;

    public static final int cancel = 0x7f120b02;

    public static final int close = 0x7f120b03;

    public static final int setting = 0x7f120b04;

    public static final int os_push_set_alert = 0x7f120b05;

    public static final int setting_push = 0x7f120b06;

    public static final int setting_push_on_ok = 0x7f120b07;

    public static final int setting_push_off_ok = 0x7f120b08;

    public static final int setting_push_ok = 0x7f120b09;

    public static final int setting_push_set_fail = 0x7f120b0a;

    public static final int setting_auto_login_msg = 0x7f120b0b;

    public static final int setting_logout_confirm = 0x7f120b0c;

    public static final int setting_version_is_latest = 0x7f120b0d;

    public static final int setting_version_is_not_latest = 0x7f120b0e;
  }

  public static final class style {
    private style() {}

    public static final int SplashTheme = 0x7f13021f;

    public static final int Theme_Shopntandroid = 0x7f1302fb;

    public static final int MyCustomDialogStyle = 0x7f130b00;
  }

  public static final class xml {
    private xml() {}

    public static final int provider_paths = 0x7f150002;
  }
}
