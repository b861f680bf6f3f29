package kr.co.solveza.ionepass.lib;

/* 
 * R 은 res/ 아래의 모든 리소스의 식별자(Resource Identifier)를 맺어놓은 클래스로, 
 * 안드로이드 애플리케이션 개발 시 리소스와의 원활한 사용을 위해 사용하는 특수한 클래스입니다. 
 * 모든 식별자는 32비트 정수로 되어있으며, int 타입입니다.
 */
public final class R {
    private R() {
    }

    public static final class anim {
        public static final int close = 2130968600;
        public static final int none = 2130968609;
        public static final int open = 2130968610;

        private anim() {
        }
    }

    public static final class attr {
        public static final int aspectRatio = 2130772025;
        public static final int aspectRatioEnabled = 2130772026;
        public static final int correctStateColor = 2130772268;
        public static final int dotAnimationDuration = 2130772310;
        public static final int dotCount = 2130772311;
        public static final int dotNormalSize = 2130772312;
        public static final int dotSelectedSize = 2130772313;
        public static final int normalStateColor = 2130772727;
        public static final int pathEndAnimationDuration = 2130772755;
        public static final int pathWidth = 2130772757;
        public static final int wrongStateColor = 2130773085;

        private attr() {
        }
    }

    public static final class color {
        public static final int background = 2131099677;
        public static final int black = 2131099683;
        public static final int colorAccent = 2131099704;
        public static final int colorPrimary = 2131099705;
        public static final int colorPrimaryDark = 2131099706;
        public static final int dark_sky_blue = 2131099755;
        public static final int edittext_text = 2131099798;
        public static final int hint_grey = 2131099805;
        public static final int line_grey = 2131099807;
        public static final int menu_bg = 2131100223;
        public static final int pomegranate = 2131100278;
        public static final int white = 2131100310;

        private color() {
        }
    }

    public static final class dimen {
        public static final int pattern_lock_dot_selected_size = 2131165788;
        public static final int pattern_lock_dot_size = 2131165789;
        public static final int pattern_lock_path_width = 2131165790;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int auth_btn1_bg = 2131230805;
        public static final int auth_btn1_bg_diable = 2131230806;
        public static final int auth_btn2_bg = 2131230807;
        public static final int auth_select_title = 2131230808;
        public static final int button_finger_disable = 2131230828;
        public static final int button_finger_off = 2131230829;
        public static final int button_finger_on = 2131230830;
        public static final int button_pattern_disable = 2131230831;
        public static final int button_pattern_off = 2131230832;
        public static final int button_pattern_on = 2131230833;
        public static final int button_pin_disable = 2131230834;
        public static final int button_pin_off = 2131230835;
        public static final int button_pin_on = 2131230836;
        public static final int button_swotp_off = 2131230837;
        public static final int common_icon_back_black = 2131230909;
        public static final int fingerprint_auth_title = 2131230915;
        public static final int fingerprint_img = 2131230918;
        public static final int fingerprint_reg_title = 2131230919;
        public static final int ic_launcher_background = 2131230925;
        public static final int ionepass_btn_finger = 2131230935;
        public static final int ionepass_btn_pattern = 2131230936;
        public static final int ionepass_btn_pin = 2131230937;
        public static final int ionepass_dialog_bg = 2131230938;
        public static final int ionepass_submit_btn_bg = 2131230939;
        public static final int pattern_auth_title = 2131230982;
        public static final int pattern_reg_title = 2131230983;
        public static final int pin_auth_title = 2131230984;
        public static final int pin_reg_title = 2131230985;
        public static final int type1_input_0 = 2131230990;
        public static final int type1_input_1 = 2131230991;
        public static final int type1_input_2 = 2131230992;
        public static final int type1_input_3 = 2131230993;
        public static final int type1_input_4 = 2131230994;
        public static final int type1_input_5 = 2131230995;
        public static final int type1_input_6 = 2131230996;
        public static final int type1_input_7 = 2131230997;
        public static final int type1_input_8 = 2131230998;
        public static final int type1_input_9 = 2131230999;
        public static final int type1_input_back = 2131231000;
        public static final int type1_input_close = 2131231001;
        public static final int type1_input_del_all = 2131231002;
        public static final int type1_input_enter = 2131231003;
        public static final int type1_select_off = 2131231004;
        public static final int type1_select_on = 2131231005;
        public static final int type2_input_0 = 2131231006;
        public static final int type2_input_1 = 2131231007;
        public static final int type2_input_2 = 2131231008;
        public static final int type2_input_3 = 2131231009;
        public static final int type2_input_4 = 2131231010;
        public static final int type2_input_5 = 2131231011;
        public static final int type2_input_6 = 2131231012;
        public static final int type2_input_7 = 2131231013;
        public static final int type2_input_8 = 2131231014;
        public static final int type2_input_9 = 2131231015;
        public static final int type2_input_back = 2131231016;
        public static final int type2_input_close = 2131231017;
        public static final int type2_input_del_all = 2131231018;
        public static final int type2_input_enter = 2131231019;
        public static final int type2_select_off = 2131231020;
        public static final int type2_select_on = 2131231021;
        public static final int type3_input_0 = 2131231022;
        public static final int type3_input_1 = 2131231023;
        public static final int type3_input_2 = 2131231024;
        public static final int type3_input_3 = 2131231025;
        public static final int type3_input_4 = 2131231026;
        public static final int type3_input_5 = 2131231027;
        public static final int type3_input_6 = 2131231028;
        public static final int type3_input_7 = 2131231029;
        public static final int type3_input_8 = 2131231030;
        public static final int type3_input_9 = 2131231031;
        public static final int type3_input_back = 2131231032;
        public static final int type3_input_close = 2131231033;
        public static final int type3_input_del_all = 2131231034;
        public static final int type3_input_enter = 2131231035;
        public static final int type3_input_reset = 2131231036;
        public static final int type3_select_off = 2131231037;
        public static final int type3_select_on = 2131231038;
        public static final int type4_input_0 = 2131231039;
        public static final int type4_input_1 = 2131231040;
        public static final int type4_input_2 = 2131231041;
        public static final int type4_input_3 = 2131231042;
        public static final int type4_input_4 = 2131231043;
        public static final int type4_input_5 = 2131231044;
        public static final int type4_input_6 = 2131231045;
        public static final int type4_input_7 = 2131231046;
        public static final int type4_input_8 = 2131231047;
        public static final int type4_input_9 = 2131231048;
        public static final int type4_input_back = 2131231049;
        public static final int type4_input_close = 2131231050;
        public static final int type4_input_del_all = 2131231051;
        public static final int type4_input_enter = 2131231052;
        public static final int type4_input_reset = 2131231053;
        public static final int type4_select_off = 2131231054;
        public static final int type4_select_on = 2131231055;

        private drawable() {
        }
    }

    public static final class font {
        public static final int gmarketsans_light = 2131296256;
        public static final int gmarketsans_medium = 2131296257;
        public static final int nanumsquareb = 2131296258;
        public static final int nanumsquareeb = 2131296259;
        public static final int nanumsquarel = 2131296260;
        public static final int nanumsquarer = 2131296261;
        public static final int notosanscjkkr_light = 2131296262;
        public static final int notosanscjkkr_medium = 2131296263;
        public static final int scdream2 = 2131296264;

        private font() {
        }
    }

    public static final class id {
        public static final int auth_change = 2131361881;
        public static final int bg_background = 2131361891;
        public static final int body_font1 = 2131361893;
        public static final int body_font2 = 2131361894;
        public static final int btn_cancel = 2131361905;
        public static final int btn_ok = 2131361906;
        public static final int close = 2131361937;
        public static final int fingerprint_cancel_btn = 2131362113;
        public static final int fingerprint_icon = 2131362116;
        public static final int fingerprint_reauth = 2131362117;
        public static final int headerBgColor = 2131362136;
        public static final int height_bias = 2131362138;
        public static final int ik_button1 = 2131362150;
        public static final int ik_button10 = 2131362151;
        public static final int ik_button11 = 2131362152;
        public static final int ik_button12 = 2131362153;
        public static final int ik_button2 = 2131362154;
        public static final int ik_button3 = 2131362155;
        public static final int ik_button4 = 2131362156;
        public static final int ik_button5 = 2131362157;
        public static final int ik_button6 = 2131362158;
        public static final int ik_button7 = 2131362159;
        public static final int ik_button8 = 2131362160;
        public static final int ik_button9 = 2131362161;
        public static final int ik_delete = 2131362162;
        public static final int ik_deleteall = 2131362163;
        public static final int ik_enter = 2131362164;
        public static final int ik_reset = 2131362165;
        public static final int input_1 = 2131362170;
        public static final int input_2 = 2131362171;
        public static final int input_3 = 2131362172;
        public static final int input_4 = 2131362173;
        public static final int input_5 = 2131362174;
        public static final int input_6 = 2131362175;
        public static final int lock_layout = 2131362202;
        public static final int main_layout = 2131362203;
        public static final int message = 2131362227;
        public static final int passcode_cancel_btn = 2131362291;
        public static final int passcode_edit1 = 2131362292;
        public static final int passcode_edit2 = 2131362293;
        public static final int passcode_reg_btn = 2131362294;
        public static final int pattern_cancel_btn1 = 2131362298;
        public static final int pattern_lock_view = 2131362299;
        public static final int scrollView = 2131362331;
        public static final int setting_fingerprint = 2131362346;
        public static final int setting_fingerprint_img = 2131362347;
        public static final int setting_fingerprint_text = 2131362348;
        public static final int setting_motp = 2131362349;
        public static final int setting_motp_img = 2131362350;
        public static final int setting_motp_text = 2131362351;
        public static final int setting_passcode = 2131362352;
        public static final int setting_passcode_img = 2131362353;
        public static final int setting_passcode_text = 2131362354;
        public static final int setting_patten = 2131362355;
        public static final int setting_patten_img = 2131362356;
        public static final int setting_patten_text = 2131362357;
        public static final int square = 2131362380;
        public static final int subtitle = 2131362396;
        public static final int timer = 2131362437;
        public static final int title = 2131362438;
        public static final int titleImage = 2131362440;
        public static final int width_bias = 2131362474;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_asm_selector = 2131558586;
        public static final int activity_client_main = 2131558428;
        public static final int activity_sixnumkey_type1 = 2131558430;
        public static final int activity_sixnumkey_type2 = 2131558431;
        public static final int activity_sixnumkey_type3 = 2131558432;
        public static final int activity_sixnumkey_type4 = 2131558433;
        public static final int activity_verification = 2131558435;
        public static final int dialog_auth_default = 2131558491;
        public static final int dialog_auth_select_device = 2131558492;
        public static final int view_auth_lock = 2131558578;
        public static final int view_finger_print_auth = 2131558579;
        public static final int view_finger_print_reg = 2131558580;
        public static final int view_passcode_auth = 2131558581;
        public static final int view_passcode_reg = 2131558582;
        public static final int view_pattern_auth = 2131558583;
        public static final int view_pattern_reg = 2131558584;

        private layout() {
        }
    }

    public static final class string {
        public static final int activity_reg_btn1 = 2131886107;
        public static final int activity_reg_btn2 = 2131886108;
        public static final int activity_reg_btn3 = 2131886109;
        public static final int activity_reg_btn4 = 2131886110;
        public static final int app_name = 2131886114;
        public static final int auth_btn_cancel = 2131886117;
        public static final int auth_btn_change = 2131886118;
        public static final int auth_btn_ok = 2131886119;
        public static final int auth_btn_re = 2131886120;
        public static final int auth_not_installed = 2131886121;
        public static final int auth_not_supported = 2131886122;
        public static final int desc_license_information1 = 2131886214;
        public static final int desc_license_information2 = 2131886215;
        public static final int desc_license_information3 = 2131886216;
        public static final int desc_license_information4 = 2131886217;
        public static final int dialog_device_change_messsage = 2131886254;
        public static final int dialog_device_change_title = 2131886255;
        public static final int dialog_title = 2131886259;
        public static final int hello_world = 2131886292;
        public static final int lib_name = 2131886299;
        public static final int message_pattern_cleared = 2131886345;
        public static final int message_pattern_detected = 2131886346;
        public static final int message_pattern_dot_added = 2131886347;
        public static final int message_pattern_started = 2131886348;
        public static final int network_error_mgs_default = 2131886386;
        public static final int opensettings_message = 2131886388;
        public static final int select_auth = 2131886397;
        public static final int start = 2131886398;
        public static final int title_activity_fido_client = 2131886400;
        public static final int title_view_auth = 2131886401;
        public static final int title_view_finger_print = 2131886402;
        public static final int title_view_finger_print_msg = 2131886403;
        public static final int title_view_finger_print_reg = 2131886404;
        public static final int title_view_finger_print_reg_msg = 2131886405;
        public static final int title_view_passcode = 2131886406;
        public static final int title_view_passcode_msg = 2131886407;
        public static final int title_view_passcode_reg = 2131886408;
        public static final int title_view_passcode_reg_msg = 2131886409;
        public static final int title_view_patten = 2131886410;
        public static final int title_view_patten_msg = 2131886411;
        public static final int title_view_patten_reg = 2131886412;
        public static final int title_view_patten_reg_msg = 2131886413;

        private string() {
        }
    }

    public static final class style {
        public static final int NoDisplay = 2131952095;
        public static final int fullScreenDialog = 2131952826;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] PatternLockView = {2130772025, 2130772026, 2130772268, 2130772310, 2130772311, 2130772312, 2130772313, 2130772727, 2130772755, 2130772757, 2130773085};
        public static final int PatternLockView_aspectRatio = 0;
        public static final int PatternLockView_aspectRatioEnabled = 1;
        public static final int PatternLockView_correctStateColor = 2;
        public static final int PatternLockView_dotAnimationDuration = 3;
        public static final int PatternLockView_dotCount = 4;
        public static final int PatternLockView_dotNormalSize = 5;
        public static final int PatternLockView_dotSelectedSize = 6;
        public static final int PatternLockView_normalStateColor = 7;
        public static final int PatternLockView_pathEndAnimationDuration = 8;
        public static final int PatternLockView_pathWidth = 9;
        public static final int PatternLockView_wrongStateColor = 10;

        private styleable() {
        }
    }
}
