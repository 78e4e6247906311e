package com.welsavo.dimension;

public final class R {

    public static final class anim {
        public static int flade_scale_animation = 2130771996;
        public static int transit_left = 2130772013;
        public static int transit_right = 2130772014;
        public static int transit_up = 2130772015;
        public static int transit_up_chat = 2130772016;

        private anim() {
        }
    }

    public static final class bool {
        public static int home_show_header_balance = 2130968578;
        public static int ui_light_system_bars = 2130968580;

        private bool() {
        }
    }

    public static final class color {
        public static int appbar = 2131034141;
        public static int black = 2131034146;
        public static int collapsedColor = 2131034161;
        public static int colorTheme = 2131034162;
        public static int colorThemeLight = 2131034163;
        public static int expandedColor = 2131034208;
        public static int home_blue = 2131034213;
        public static int home_blue_light = 2131034214;
        public static int home_border = 2131034215;
        public static int home_canvas = 2131034216;
        public static int home_gold = 2131034217;
        public static int home_gold_light = 2131034218;
        public static int home_ink = 2131034219;
        public static int home_muted = 2131034220;
        public static int home_navigation = 2131034221;
        public static int home_surface = 2131034222;
        public static int home_wallet_end = 2131034223;
        public static int home_wallet_line = 2131034224;
        public static int home_wallet_secondary = 2131034225;
        public static int home_wallet_start = 2131034226;
        public static int layout_background = 2131034227;
        public static int mastergyi_icon_background = 2131034663;
        public static int sign_up_progress = 2131034899;
        public static int test = 2131034906;
        public static int text_default = 2131034907;
        public static int ui_border = 2131034910;
        public static int ui_button_text = 2131034911;
        public static int ui_button_tint = 2131034912;
        public static int ui_canvas = 2131034913;
        public static int ui_danger = 2131034914;
        public static int ui_danger_soft = 2131034915;
        public static int ui_disabled = 2131034916;
        public static int ui_disabled_text = 2131034917;
        public static int ui_gold = 2131034918;
        public static int ui_gold_soft = 2131034919;
        public static int ui_ink = 2131034920;
        public static int ui_muted = 2131034921;
        public static int ui_on_dark_muted = 2131034922;
        public static int ui_on_primary = 2131034923;
        public static int ui_primary = 2131034924;
        public static int ui_primary_pressed = 2131034925;
        public static int ui_ripple = 2131034926;
        public static int ui_selected_fill = 2131034927;
        public static int ui_success = 2131034928;
        public static int ui_success_soft = 2131034929;
        public static int ui_surface = 2131034930;
        public static int white = 2131034931;

        private color() {
        }
    }

    public static final class dimen {
        public static int fab_margin = 2131099792;
        public static int ui_auth_hero_height = 2131100452;
        public static int ui_auth_logo_size = 2131100453;
        public static int ui_auth_top_padding = 2131100454;
        public static int ui_card_padding = 2131100455;
        public static int ui_card_radius = 2131100456;
        public static int ui_control_height = 2131100457;
        public static int ui_control_radius = 2131100458;
        public static int ui_gap = 2131100459;
        public static int ui_page_padding = 2131100460;
        public static int ui_section_gap = 2131100461;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int baseline_account_circle_24 = 2131165306;
        public static int baseline_check_circle_24 = 2131165307;
        public static int baseline_content_copy_24 = 2131165308;
        public static int baseline_credit_card_24 = 2131165309;
        public static int baseline_currency_exchange_24 = 2131165310;
        public static int baseline_do_disturb_24 = 2131165311;
        public static int baseline_format_list_bulleted_24 = 2131165312;
        public static int bg_back = 2131165313;
        public static int bg_bottom_nav_bar = 2131165314;
        public static int bg_button = 2131165315;
        public static int bg_buy_now = 2131165316;
        public static int bg_calendar_head = 2131165317;
        public static int bg_circle_theme = 2131165318;
        public static int bg_coin = 2131165319;
        public static int bg_contact_badge = 2131165320;
        public static int bg_day = 2131165321;
        public static int bg_day_container = 2131165322;
        public static int bg_green = 2131165323;
        public static int bg_home_blue = 2131165324;
        public static int bg_home_gold = 2131165325;
        public static int bg_home_surface = 2131165326;
        public static int bg_home_wallet = 2131165327;
        public static int bg_hot_num = 2131165328;
        public static int bg_input_white = 2131165329;
        public static int bg_layout_screenshot = 2131165330;
        public static int bg_login = 2131165331;
        public static int bg_login_input = 2131165332;
        public static int bg_main = 2131165333;
        public static int bg_menu_btn_normal = 2131165334;
        public static int bg_new = 2131165335;
        public static int bg_purchase_menu = 2131165336;
        public static int bg_red = 2131165337;
        public static int bg_search = 2131165338;
        public static int bg_search_input = 2131165339;
        public static int bg_selected_green = 2131165340;
        public static int bg_signup_info_complete = 2131165341;
        public static int bg_signup_info_normal = 2131165342;
        public static int bg_signup_info_onprogress = 2131165343;
        public static int bg_tab_indicator = 2131165344;
        public static int bg_table_cell = 2131165345;
        public static int bg_text_button = 2131165346;
        public static int bg_ui_auth = 2131165347;
        public static int bg_ui_input = 2131165348;
        public static int bg_ui_input_focus = 2131165349;
        public static int bg_ui_input_idle = 2131165350;
        public static int bg_ui_row = 2131165351;
        public static int bg_ui_surface = 2131165352;
        public static int bg_ui_table_cell = 2131165353;
        public static int bg_ui_warning = 2131165354;
        public static int bg_view = 2131165355;
        public static int bg_white_border = 2131165356;
        public static int bottom_item_color = 2131165357;
        public static int contact_telegram = 2131165366;
        public static int contact_viber = 2131165367;
        public static int custom_nav_item_background = 2131165368;
        public static int ic_baseline_check_circle_24 = 2131165375;
        public static int ic_call_theme = 2131165382;
        public static int ic_coin = 2131165385;
        public static int ic_download_chapter = 2131165386;
        public static int ic_home_arrow = 2131165387;
        public static int ic_home_history = 2131165388;
        public static int ic_home_nav = 2131165389;
        public static int ic_home_notice = 2131165390;
        public static int ic_home_settings = 2131165391;
        public static int ic_home_support = 2131165392;
        public static int ic_home_topup = 2131165393;
        public static int ic_home_withdraw = 2131165394;
        public static int ic_launcher_background = 2131165396;
        public static int ic_launcher_foreground = 2131165397;
        public static int ic_menu_sign_out = 2131165401;
        public static int ic_more_black = 2131165402;
        public static int ic_search_white = 2131165408;
        public static int ic_setting_check_update = 2131165409;
        public static int ic_setting_credit = 2131165410;
        public static int ic_setting_delete_account = 2131165411;
        public static int ic_setting_edit_profile = 2131165412;
        public static int ic_setting_like_facebook = 2131165413;
        public static int ic_setting_rate_us = 2131165414;
        public static int ic_setting_reset_password = 2131165415;
        public static int ic_setting_share_app = 2131165416;
        public static int ic_success = 2131165417;
        public static int ic_top_up = 2131165418;
        public static int ic_ui_back = 2131165419;
        public static int ic_visit_to_web = 2131165420;
        public static int ic_wallet_white = 2131165421;
        public static int ic_widthdrawl = 2131165422;
        public static int icon_2d = 2131165423;
        public static int icon_3d = 2131165424;
        public static int icon_ads = 2131165425;
        public static int iv_back_white = 2131165427;
        public static int login_cover = 2131165428;
        public static int mastergyi_avatar = 2131165440;
        public static int mastergyi_logo = 2131165441;
        public static int navbar_contact = 2131165489;
        public static int navbar_contact_active = 2131165490;
        public static int navbar_contact_defafult = 2131165491;
        public static int navbar_home = 2131165492;
        public static int navbar_home_active = 2131165493;
        public static int navbar_home_default = 2131165494;
        public static int navbar_pocket = 2131165495;
        public static int navbar_pocket_active = 2131165496;
        public static int navbar_pocket_default = 2131165497;
        public static int navbar_saved = 2131165498;
        public static int navbar_saved_active = 2131165499;
        public static int navbar_saved_default = 2131165500;
        public static int navbar_search = 2131165501;
        public static int navbar_search_active = 2131165502;
        public static int navbar_search_default = 2131165503;
        public static int navbar_setting = 2131165504;
        public static int navbar_setting_active = 2131165505;
        public static int navbar_setting_default = 2131165506;
        public static int outline_event_available_24 = 2131165521;
        public static int round_account_balance_wallet_24 = 2131165522;
        public static int round_add_box_24 = 2131165523;
        public static int round_add_reaction_24 = 2131165524;
        public static int round_arrow_back_ios_24 = 2131165525;
        public static int round_arrow_forward_ios_24 = 2131165526;
        public static int round_calendar_month_24 = 2131165527;
        public static int round_cancel_24 = 2131165528;
        public static int round_content_copy_24 = 2131165529;
        public static int signup_cover = 2131165530;
        public static int upload_image = 2131165534;

        private drawable() {
        }
    }

    public static final class font {
        public static int brush = 2131230720;
        public static int goodmorning = 2131230721;
        public static int poppins_bold = 2131230722;
        public static int poppins_light = 2131230723;
        public static int poppins_medium = 2131230724;
        public static int poppins_regular = 2131230725;
        public static int poppins_semibold = 2131230726;

        private font() {
        }
    }

    public static final class id {
        public static int activity_main = 2131296326;
        public static int app_bar = 2131296337;
        public static int bank_select_info = 2131296345;
        public static int banking_layout = 2131296346;
        public static int bot_nav_view = 2131296353;
        public static int bt_confirm = 2131296360;
        public static int bt_copy = 2131296361;
        public static int bt_hint_confirm = 2131296362;
        public static int bt_login = 2131296363;
        public static int bt_next = 2131296364;
        public static int bt_open = 2131296365;
        public static int bt_request = 2131296366;
        public static int bt_update = 2131296367;
        public static int btn_confirm = 2131296368;
        public static int buy_recycler = 2131296370;
        public static int cardView = 2131296374;
        public static int card_2d = 2131296375;
        public static int card_3d = 2131296376;
        public static int card_ads_container = 2131296377;
        public static int card_buy_lottery = 2131296378;
        public static int card_main = 2131296379;
        public static int card_my_record = 2131296380;
        public static int card_record_calendar = 2131296381;
        public static int card_topup = 2131296382;
        public static int card_wallet_history = 2131296383;
        public static int card_withdraw = 2131296384;
        public static int contact_actions = 2131296407;
        public static int day_container = 2131296422;
        public static int delete = 2131296427;
        public static int divider_1 = 2131296443;
        public static int divider_2 = 2131296444;
        public static int et_account_name = 2131296468;
        public static int et_account_phone = 2131296469;
        public static int et_amount = 2131296470;
        public static int et_bank_trx = 2131296471;
        public static int et_hint = 2131296472;
        public static int et_info = 2131296473;
        public static int et_name = 2131296474;
        public static int et_new_password = 2131296475;
        public static int et_old_password = 2131296476;
        public static int et_password = 2131296477;
        public static int et_phone = 2131296478;
        public static int et_snake = 2131296479;
        public static int et_snake_couple = 2131296480;
        public static int frame_layout = 2131296499;
        public static int home_ads_section = 2131296515;
        public static int home_greeting = 2131296516;
        public static int home_header_actions = 2131296517;
        public static int home_load_state = 2131296518;
        public static int home_notice_container = 2131296519;
        public static int home_retry = 2131296520;
        public static int home_scroll = 2131296521;
        public static int home_status = 2131296522;
        public static int home_support = 2131296523;
        public static int home_top_up = 2131296524;
        public static int home_wallet_history = 2131296525;
        public static int home_withdraw = 2131296526;
        public static int horizontalScrollView2 = 2131296528;
        public static int ibt_backward = 2131296530;
        public static int ibt_forward = 2131296531;
        public static int imageView = 2131296538;
        public static int imageView2 = 2131296539;
        public static int include = 2131296541;
        public static int include2 = 2131296542;
        public static int info_layout = 2131296546;
        public static int input_container = 2131296547;
        public static int iv_ads = 2131296553;
        public static int iv_app = 2131296554;
        public static int iv_avatar = 2131296555;
        public static int iv_back = 2131296556;
        public static int iv_bank = 2131296557;
        public static int iv_banking = 2131296558;
        public static int iv_card = 2131296559;
        public static int iv_close_dialog = 2131296560;
        public static int iv_delete = 2131296561;
        public static int iv_profileAppbar = 2131296562;
        public static int iv_profileImage = 2131296563;
        public static int iv_profileSetting = 2131296564;
        public static int iv_profile_avatar = 2131296565;
        public static int iv_top_up = 2131296566;
        public static int layout_number = 2131296571;
        public static int linearLayout = 2131296579;
        public static int linearLayout2 = 2131296580;
        public static int linearLayout3 = 2131296581;
        public static int linearLayout4 = 2131296582;
        public static int linearLayout5 = 2131296583;
        public static int linearLayout6 = 2131296584;
        public static int logo = 2131296587;
        public static int main = 2131296589;
        public static int my_balance = 2131296649;
        public static int navbar_contact = 2131296650;
        public static int navbar_home = 2131296651;
        public static int navbar_pocket = 2131296652;
        public static int navbar_setting = 2131296653;
        public static int payment_layout = 2131296701;
        public static int pb = 2131296702;
        public static int pb_demand = 2131296703;
        public static int point_container = 2131296707;
        public static int progressBar = 2131296712;
        public static int rb = 2131296718;
        public static int recycler = 2131296720;
        public static int recyclerAd = 2131296721;
        public static int recyclerBack = 2131296722;
        public static int recyclerClock = 2131296723;
        public static int recyclerCouple = 2131296724;
        public static int recyclerLoop = 2131296725;
        public static int recyclerPhrase = 2131296726;
        public static int recyclerRear = 2131296727;
        public static int recyclerTri = 2131296728;
        public static int recyclerView = 2131296729;
        public static int setting_check_update = 2131296764;
        public static int setting_delete_account = 2131296765;
        public static int setting_edit_profile = 2131296766;
        public static int setting_reset_password = 2131296767;
        public static int setting_share_app = 2131296768;
        public static int setting_sign_out = 2131296769;
        public static int shimmer_container = 2131296772;
        public static int textView = 2131296830;
        public static int textView2 = 2131296831;
        public static int textView3 = 2131296832;
        public static int textView4 = 2131296833;
        public static int title_pocket = 2131296846;
        public static int tv = 2131296864;
        public static int tv1 = 2131296865;
        public static int tv_1 = 2131296866;
        public static int tv_2 = 2131296867;
        public static int tv_2d_coe = 2131296868;
        public static int tv_3 = 2131296869;
        public static int tv_3d_coe = 2131296870;
        public static int tv_4 = 2131296871;
        public static int tv_account_name = 2131296872;
        public static int tv_account_phone = 2131296873;
        public static int tv_ad = 2131296874;
        public static int tv_all = 2131296875;
        public static int tv_allowed = 2131296876;
        public static int tv_amount = 2131296877;
        public static int tv_balance = 2131296878;
        public static int tv_bank = 2131296879;
        public static int tv_banking = 2131296880;
        public static int tv_buy_lottery = 2131296881;
        public static int tv_clear = 2131296882;
        public static int tv_close_hour = 2131296883;
        public static int tv_coe = 2131296884;
        public static int tv_contact = 2131296885;
        public static int tv_date = 2131296886;
        public static int tv_date1 = 2131296887;
        public static int tv_date2 = 2131296888;
        public static int tv_day = 2131296889;
        public static int tv_draw_0930 = 2131296890;
        public static int tv_draw_1201 = 2131296891;
        public static int tv_draw_1400 = 2131296892;
        public static int tv_draw_1630 = 2131296893;
        public static int tv_draw_times = 2131296894;
        public static int tv_error = 2131296895;
        public static int tv_first_pick_up = 2131296896;
        public static int tv_forget_password = 2131296897;
        public static int tv_god_num = 2131296898;
        public static int tv_god_num_r = 2131296899;
        public static int tv_guide_top_up = 2131296900;
        public static int tv_guide_withdraw = 2131296901;
        public static int tv_hot_num = 2131296902;
        public static int tv_hot_top = 2131296903;
        public static int tv_hour = 2131296904;
        public static int tv_info = 2131296905;
        public static int tv_login = 2131296906;
        public static int tv_loose = 2131296907;
        public static int tv_lottery_clock = 2131296908;
        public static int tv_lottery_num = 2131296909;
        public static int tv_lottery_number = 2131296910;
        public static int tv_lottery_p0930 = 2131296911;
        public static int tv_lottery_p1 = 2131296912;
        public static int tv_lottery_p1400 = 2131296913;
        public static int tv_lottery_p2 = 2131296914;
        public static int tv_lottery_p3 = 2131296915;
        public static int tv_lottery_p4 = 2131296916;
        public static int tv_lottery_type = 2131296917;
        public static int tv_name = 2131296918;
        public static int tv_no_result = 2131296919;
        public static int tv_notice = 2131296920;
        public static int tv_number = 2131296921;
        public static int tv_phone = 2131296922;
        public static int tv_point = 2131296923;
        public static int tv_power_num = 2131296924;
        public static int tv_power_num_r = 2131296925;
        public static int tv_r = 2131296926;
        public static int tv_register = 2131296927;
        public static int tv_service = 2131296928;
        public static int tv_size = 2131296929;
        public static int tv_snake = 2131296930;
        public static int tv_snake_couple = 2131296931;
        public static int tv_soon = 2131296932;
        public static int tv_status = 2131296933;
        public static int tv_subtitle_ab = 2131296934;
        public static int tv_title = 2131296935;
        public static int tv_title_ab = 2131296936;
        public static int tv_total_amount = 2131296937;
        public static int tv_trx = 2131296938;
        public static int tv_update_info = 2131296939;
        public static int tv_version_name = 2131296940;
        public static int tv_wallet_amount = 2131296941;
        public static int tv_win = 2131296942;
        public static int ui_contact_header = 2131296943;
        public static int ui_toolbar_actions = 2131296944;
        public static int ui_voucher_filters = 2131296945;
        public static int view = 2131296952;
        public static int wallet_icon = 2131296961;
        public static int wallet_shimmer = 2131296962;
        public static int wv = 2131296970;

        private id() {
        }
    }

    public static final class integer {
        public static int ui_toolbar_amount_visibility = 2131361860;

        private integer() {
        }
    }

    public static final class layout {
        public static int activity_buy2_dlottery = 2131492892;
        public static int activity_buy3_dlottery = 2131492893;
        public static int activity_buy_now = 2131492894;
        public static int activity_check_update = 2131492895;
        public static int activity_confirm = 2131492896;
        public static int activity_delete_account = 2131492897;
        public static int activity_disable = 2131492898;
        public static int activity_edit_profile = 2131492899;
        public static int activity_forget_password = 2131492900;
        public static int activity_holiday = 2131492901;
        public static int activity_login = 2131492902;
        public static int activity_lottery_buy_error = 2131492903;
        public static int activity_main = 2131492904;
        public static int activity_record_calendar = 2131492905;
        public static int activity_register = 2131492906;
        public static int activity_reset_password = 2131492907;
        public static int activity_thai2_dactivity = 2131492908;
        public static int activity_thai2_dcalendar = 2131492909;
        public static int activity_thai3_dactivity = 2131492910;
        public static int activity_thai3_dcalendar = 2131492911;
        public static int activity_top_up = 2131492912;
        public static int activity_topup_information = 2131492913;
        public static int activity_voucher = 2131492914;
        public static int activity_wallet_history = 2131492915;
        public static int activity_web_view = 2131492916;
        public static int activity_withdraw = 2131492917;
        public static int app_bar = 2131492918;
        public static int app_bar_home = 2131492919;
        public static int dialog_clock_selector = 2131492936;
        public static int dialog_quick_pick_up = 2131492937;
        public static int dialog_quick_pick_up_3d = 2131492938;
        public static int dialog_recovery_hint = 2131492939;
        public static int fragment_contact = 2131492940;
        public static int fragment_explore_main = 2131492941;
        public static int fragment_explore_one = 2131492942;
        public static int fragment_explore_three = 2131492943;
        public static int fragment_explore_two = 2131492944;
        public static int fragment_pocket = 2131492945;
        public static int fragment_setting = 2131492946;
        public static int item_ad_photo = 2131492949;
        public static int item_avatar = 2131492950;
        public static int item_banking_selector = 2131492951;
        public static int item_buy_number = 2131492952;
        public static int item_clock_selector = 2131492953;
        public static int item_contact = 2131492954;
        public static int item_day = 2131492955;
        public static int item_edit_number = 2131492956;
        public static int item_edit_number_pairing = 2131492957;
        public static int item_error_number = 2131492958;
        public static int item_holiday = 2131492959;
        public static int item_number = 2131492960;
        public static int item_pick_up_number = 2131492961;
        public static int item_thai_2d_day = 2131492962;
        public static int item_voucher = 2131492963;
        public static int item_wallet_history = 2131492964;
        public static int loading_view = 2131492965;
        public static int test_layout = 2131493027;
        public static int view_thai_2d_results = 2131493028;

        private layout() {
        }
    }

    public static final class menu {
        public static int bottom_nav_menu = 2131623936;
        public static int popup = 2131623937;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;

        private mipmap() {
        }
    }

    public static final class string {
        public static int _1 = 2131820544;
        public static int _2 = 2131820545;
        public static int _3 = 2131820546;
        public static int _4 = 2131820547;
        public static int account_delete_information = 2131820575;
        public static int account_name = 2131820576;
        public static int account_phone_no = 2131820577;
        public static int amount = 2131820578;
        public static int app_name = 2131820580;
        public static int buy_now = 2131820588;
        public static int cannot_select_the_passed_date = 2131820596;
        public static int check_update = 2131820600;
        public static int coming_soon = 2131820602;
        public static int confirm = 2131820603;
        public static int confirm_now = 2131820604;
        public static int contact = 2131820605;
        public static int contact_open = 2131820606;
        public static int contact_open_failed = 2131820607;
        public static int contact_open_label = 2131820608;
        public static int daily_08_00_am_to_08_00_pm = 2131820609;
        public static int daily_12_01_pm_to_08_00_pm = 2131820610;
        public static int date = 2131820611;
        public static int delete_account = 2131820612;
        public static int don_t_have_an_account = 2131820613;
        public static int edit = 2131820614;
        public static int enter_account_name = 2131820615;
        public static int enter_account_phone_number = 2131820616;
        public static int enter_current_password = 2131820617;
        public static int enter_last_6_digit_of_bank_transaction_id = 2131820618;
        public static int enter_new_password = 2131820619;
        public static int enter_the_amount = 2131820620;
        public static int enter_the_lottery_number = 2131820621;
        public static int enter_your_password = 2131820622;
        public static int enter_your_phone = 2131820623;
        public static int explore = 2131820626;
        public static int fail = 2131820630;
        public static int faq = 2131820631;
        public static int forget_your_password = 2131820632;
        public static int history = 2131820634;
        public static int home_ad_description = 2131820635;
        public static int home_ads = 2131820636;
        public static int home_amount_unknown = 2131820637;
        public static int home_balance_format = 2131820638;
        public static int home_brand = 2131820639;
        public static int home_choose_service = 2131820640;
        public static int home_intro = 2131820641;
        public static int home_load_error = 2131820642;
        public static int home_loading = 2131820643;
        public static int home_mm_2d = 2131820644;
        public static int home_mm_3d = 2131820645;
        public static int home_play = 2131820646;
        public static int home_play_now = 2131820647;
        public static int home_profile_description = 2131820648;
        public static int home_rate_format = 2131820649;
        public static int home_retry = 2131820650;
        public static int home_services = 2131820651;
        public static int home_support_body = 2131820652;
        public static int home_support_title = 2131820653;
        public static int home_three_digit = 2131820654;
        public static int home_two_digit = 2131820655;
        public static int home_wallet_label = 2131820656;
        public static int home_welcome = 2131820657;
        public static int home_welcome_name = 2131820658;
        public static int hour = 2131820659;
        public static int how_to_top_up = 2131820660;
        public static int how_to_withdraw = 2131820661;
        public static int insufficient_balance = 2131820663;
        public static int log_in = 2131820665;
        public static int log_out = 2131820666;
        public static int lottery_close_for_this_hour = 2131820667;
        public static int lottery_date = 2131820668;
        public static int lottery_holiday_please_select_again = 2131820669;
        public static int lottery_hour = 2131820670;
        public static int lottery_number = 2131820671;
        public static int my_balance = 2131820772;
        public static int my_lottery_history = 2131820773;
        public static int next = 2131820774;
        public static int number = 2131820775;
        public static int password = 2131820776;
        public static int password_reset = 2131820777;
        public static int please_enter_the_amount = 2131820783;
        public static int please_enter_the_correct_lottery_number = 2131820784;
        public static int please_enter_the_lottery_number = 2131820785;
        public static int please_enter_your_name = 2131820786;
        public static int please_select_a_bank = 2131820787;
        public static int please_select_an_avatar_icon = 2131820788;
        public static int please_select_the_correct_date_first = 2131820789;
        public static int please_select_the_correct_day = 2131820790;
        public static int please_select_the_correct_time = 2131820791;
        public static int pocket = 2131820792;
        public static int profile = 2131820793;
        public static int record_calender = 2131820794;
        public static int register = 2131820795;
        public static int reset = 2131820796;
        public static int select_avatar_profile = 2131820801;
        public static int select_banking = 2131820802;
        public static int select_the_date = 2131820803;
        public static int select_the_hour = 2131820804;
        public static int service_contact = 2131820805;
        public static int setting = 2131820806;
        public static int share_app = 2131820807;
        public static int soon = 2131820810;
        public static int status = 2131820811;
        public static int take_lottery = 2131820813;
        public static int thai_2d_0930 = 2131820814;
        public static int thai_2d_1201 = 2131820815;
        public static int thai_2d_1400 = 2131820816;
        public static int thai_2d_1630 = 2131820817;
        public static int thai_2d_calendar_times = 2131820818;
        public static int thai_2d_history = 2131820819;
        public static int thai_2d_play = 2131820820;
        public static int thai_2d_results = 2131820821;
        public static int thai_3d_history = 2131820822;
        public static int thai_3d_play = 2131820823;
        public static int thai_3d_results = 2131820824;
        public static int the_amount_cannot_be_less_than_100 = 2131820825;
        public static int the_amount_cannot_be_less_than_500 = 2131820826;
        public static int the_number_must_be_6_digits = 2131820827;
        public static int top_up = 2131820828;
        public static int top_up_information = 2131820829;
        public static int top_up_withdraw_service_hour = 2131820830;
        public static int type = 2131820831;
        public static int ui_account_intro = 2131820832;
        public static int ui_account_section = 2131820833;
        public static int ui_app_section = 2131820834;
        public static int ui_back = 2131820835;
        public static int ui_choose_payment = 2131820836;
        public static int ui_close = 2131820837;
        public static int ui_copy = 2131820838;
        public static int ui_live_result = 2131820839;
        public static int ui_login_title = 2131820840;
        public static int ui_next = 2131820841;
        public static int ui_payment_details = 2131820842;
        public static int ui_previous_results = 2131820843;
        public static int ui_purchase_details = 2131820844;
        public static int ui_remove = 2131820845;
        public static int ui_signup_intro = 2131820846;
        public static int ui_signup_title = 2131820847;
        public static int ui_support_intro = 2131820848;
        public static int ui_update_intro = 2131820849;
        public static int ui_wallet_intro = 2131820850;
        public static int win = 2131820851;
        public static int win_lottery = 2131820852;
        public static int withdraw = 2131820853;

        private string() {
        }
    }

    public static final class style {
        public static int App = 2131886091;
        public static int App_Body = 2131886092;
        public static int App_Button = 2131886093;
        public static int App_Caption = 2131886094;
        public static int App_Heading = 2131886095;
        public static int App_Input = 2131886096;
        public static int App_Menu = 2131886097;
        public static int App_PlatformDialog = 2131886098;
        public static int App_Section = 2131886099;
        public static int Base_Theme_Dimension = 2131886178;
        public static int BottomNavigationViewTextStyle = 2131886377;
        public static int BottomNavigationViewTextStyleInActive = 2131886378;
        public static int Home = 2131886382;
        public static int Home_ActionLabel = 2131886383;
        public static int Home_Body = 2131886384;
        public static int Home_NavigationActive = 2131886385;
        public static int Home_NavigationLabel = 2131886386;
        public static int Home_SectionTitle = 2131886387;
        public static int Home_WalletAction = 2131886388;
        public static int MenuText = 2131886409;
        public static int SheetDialog = 2131886503;
        public static int TabBarLayoutTextStyle = 2131886504;
        public static int Thai2DCalendarResult = 2131886625;
        public static int Thai2DResultCard = 2131886626;
        public static int Thai2DResultNumber = 2131886627;
        public static int Thai2DResultTime = 2131886628;
        public static int Theme_Dimension = 2131886657;
        public static int calendar_head_text = 2131887233;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;

        private xml() {
        }
    }

    private R() {
    }
}
