package com.belrenor.sdk;

public final class R {
    private R() {
    }

    /**
     * {@code color} 色值资源.
     */
    public static final class color {
        private color() {
        }

        public static final int sdm_color_40000000 = 2131100355;

        public static final int sdm_color_73000000 = 2131100356;

        public static final int sdm_color_99000000 = 2131100357;

        public static final int sdm_color_999999 = 2131100358;

        public static final int sdm_color_cccccc = 2131100359;

        public static final int sdm_color_confirm_dialog_continue = 2131100360;

        public static final int sdm_color_confirm_dialog_line = 2131100361;

        public static final int sdm_color_cta_text = 2131100362;

        public static final int sdm_color_d9ffffff = 2131100363;

        public static final int sdm_color_ff000000 = 2131100364;

        public static final int sdm_color_red_packet_glod = 2131100365;

        public static final int sdm_color_red_packet_glod2 = 2131100366;

        public static final int sdm_color_reload_button = 2131100367;

        public static final int sdm_color_spread = 2131100368;

        public static final int sdm_confirm_dialog_0244e5 = 2131100369;

        public static final int sdm_confirm_dialog_cccccc = 2131100370;

        public static final int sdm_confirm_dialog_d8d8d8 = 2131100371;

        public static final int sdm_confirm_dialog_d9000000 = 2131100372;

        public static final int sdm_dailog_background_color = 2131100373;

        public static final int sdm_splash_background_color = 2131100374;

        public static final int sdm_splash_cta_color_single = 2131100375;
    }

    /**
     * {@code dimen} 尺寸资源.
     */
    public static final class dimen {
        private dimen() {
        }

        public static final int sdm_confirm_dialog_btn_height = 2131166085;

        public static final int sdm_confirm_dialog_margin = 2131166086;

        public static final int sdm_confirm_dialog_text_size_large = 2131166087;

        public static final int sdm_confirm_dialog_text_size_normal = 2131166088;

        public static final int sdm_myoffer_ad_choice_margin_bottom = 2131166089;

        public static final int sdm_myoffer_ad_choice_margin_right = 2131166090;

        public static final int sdm_myoffer_ad_choice_margin_right_media_view = 2131166091;

        public static final int sdm_myoffer_banner_ad_logo_height = 2131166092;

        public static final int sdm_myoffer_banner_ad_logo_height_l = 2131166093;

        public static final int sdm_myoffer_banner_ad_logo_height_s = 2131166094;

        public static final int sdm_myoffer_banner_ad_logo_height_xs = 2131166095;

        public static final int sdm_myoffer_banner_ad_logo_width = 2131166096;

        public static final int sdm_myoffer_banner_ad_logo_width_l = 2131166097;

        public static final int sdm_myoffer_banner_ad_logo_width_s = 2131166098;

        public static final int sdm_myoffer_banner_ad_logo_width_xs = 2131166099;

        public static final int sdm_myoffer_half_screen_button_size = 2131166100;

        public static final int sdm_myoffer_half_screen_desc_size_landscape = 2131166101;

        public static final int sdm_myoffer_half_screen_desc_size_portrait = 2131166102;

        public static final int sdm_myoffer_half_screen_feedback_button_padding_left_right = 2131166103;

        public static final int sdm_myoffer_half_screen_feedback_button_padding_top_bottom = 2131166104;

        public static final int sdm_myoffer_half_screen_icon_size = 2131166105;

        public static final int sdm_myoffer_half_screen_title_size_landscape = 2131166106;

        public static final int sdm_myoffer_half_screen_title_size_portrait = 2131166107;

        public static final int sdm_myoffer_landscape_banner_cta_max_width = 2131166108;

        public static final int sdm_myoffer_landscape_banner_cta_padding_horizontal = 2131166109;

        public static final int sdm_myoffer_normal_ad_logo_height = 2131166110;

        public static final int sdm_myoffer_normal_ad_logo_width = 2131166111;

        public static final int sdm_myoffer_panel_text_size_large = 2131166112;

        public static final int sdm_myoffer_panel_text_size_middle = 2131166113;

        public static final int sdm_myoffer_panel_text_size_small = 2131166114;

        public static final int sdm_myoffer_splash_cta_height = 2131166115;

        public static final int sdm_myoffer_splash_cta_padding_horizontal = 2131166116;

        public static final int sdm_myoffer_splash_cta_padding_horizontal_v2 = 2131166117;

        public static final int sdm_myoffer_splash_cta_text_size = 2131166118;

        public static final int sdm_myoffer_spread_max_distance_large = 2131166119;

        public static final int sdm_myoffer_spread_max_distance_normal = 2131166120;

        public static final int sdm_myoffer_template_margin_bottom = 2131166121;

        public static final int sdm_myoffer_template_margin_white = 2131166122;
    }

    /**
     * {@code drawable} drawable 资源.
     */
    public static final class drawable {
        private drawable() {
        }

        public static final int sdm_browser_close_icon = 2131232160;

        public static final int sdm_browser_left_icon = 2131232161;

        public static final int sdm_browser_refresh_icon = 2131232162;

        public static final int sdm_browser_right_icon = 2131232163;

        public static final int sdm_browser_unleft_icon = 2131232164;

        public static final int sdm_browser_unright_icon = 2131232165;

        public static final int sdm_confirm_dialog_btn_cta = 2131232166;

        public static final int sdm_core_blue_corner_button_bg = 2131232167;

        public static final int sdm_core_icon_close = 2131232168;

        public static final int sdm_core_loading = 2131232169;

        public static final int sdm_core_warn_icon = 2131232170;

        public static final int sdm_myoffer_ad_logo = 2131232171;

        public static final int sdm_myoffer_ad_logo_default = 2131232172;

        public static final int sdm_myoffer_arrow_down_v2 = 2131232173;

        public static final int sdm_myoffer_arrow_up = 2131232174;

        public static final int sdm_myoffer_banner_close = 2131232175;

        public static final int sdm_myoffer_base_close_icon = 2131232176;

        public static final int sdm_myoffer_base_skip_icon = 2131232177;

        public static final int sdm_myoffer_bg_ambience_border = 2131232178;

        public static final int sdm_myoffer_bg_banner = 2131232179;

        public static final int sdm_myoffer_bg_banner_ad_choice = 2131232180;

        public static final int sdm_myoffer_bg_banner_native = 2131232181;

        public static final int sdm_myoffer_bg_bottom_banner = 2131232182;

        public static final int sdm_myoffer_bg_btn_cta_banner = 2131232183;

        public static final int sdm_myoffer_bg_btn_cta_banner_radius_24 = 2131232184;

        public static final int sdm_myoffer_bg_btn_player_action_36 = 2131232185;

        public static final int sdm_myoffer_bg_button_radius_12 = 2131232186;

        public static final int sdm_myoffer_bg_button_round_border_white = 2131232187;

        public static final int sdm_myoffer_bg_circle_white = 2131232188;

        public static final int sdm_myoffer_bg_feedback_button = 2131232189;

        public static final int sdm_myoffer_bg_feedback_dialog = 2131232190;

        public static final int sdm_myoffer_bg_feedback_submit = 2131232191;

        public static final int sdm_myoffer_bg_feedback_submit_normal = 2131232192;

        public static final int sdm_myoffer_bg_feedback_submit_pressed = 2131232193;

        public static final int sdm_myoffer_bg_feedback_textview = 2131232194;

        public static final int sdm_myoffer_bg_feedback_textview_color = 2131232195;

        public static final int sdm_myoffer_bg_feedback_textview_cta_color = 2131232196;

        public static final int sdm_myoffer_bg_feedback_textview_normal = 2131232197;

        public static final int sdm_myoffer_bg_feedback_textview_pressed = 2131232198;

        public static final int sdm_myoffer_bg_red_radius_4 = 2131232199;

        public static final int sdm_myoffer_bg_shake_border_thumb = 2131232200;

        public static final int sdm_myoffer_bg_shake_native_border_thumb = 2131232201;

        public static final int sdm_myoffer_bg_shake_thumb_hint = 2131232202;

        public static final int sdm_myoffer_bg_single_pic_splash_shake = 2131232203;

        public static final int sdm_myoffer_bg_splash_bottom = 2131232204;

        public static final int sdm_myoffer_bg_splash_card_bottom = 2131232205;

        public static final int sdm_myoffer_bg_splash_card_cta = 2131232206;

        public static final int sdm_myoffer_bg_splash_card_top = 2131232207;

        public static final int sdm_myoffer_bg_white_radius_14 = 2131232208;

        public static final int sdm_myoffer_close_icon = 2131232209;

        public static final int sdm_myoffer_dash_white_line = 2131232210;

        public static final int sdm_myoffer_feedback_dialog_close = 2131232211;

        public static final int sdm_myoffer_feedback_icon = 2131232212;

        public static final int sdm_myoffer_finger_white_v1 = 2131232213;

        public static final int sdm_myoffer_g2c_fullori_bg = 2131232214;

        public static final int sdm_myoffer_g2c_fullori_corner_bg = 2131232215;

        public static final int sdm_myoffer_g2c_fullori_finger = 2131232216;

        public static final int sdm_myoffer_g2c_gesture_arrow = 2131232217;

        public static final int sdm_myoffer_g2c_gesture_bg = 2131232218;

        public static final int sdm_myoffer_g2c_gift_chop = 2131232219;

        public static final int sdm_myoffer_g2c_jump_confirm_bg = 2131232220;

        public static final int sdm_myoffer_g2c_jump_confirm_cta_bg = 2131232221;

        public static final int sdm_myoffer_g2c_lucky_bag_arrow = 2131232222;

        public static final int sdm_myoffer_g2c_lucky_bag_mask = 2131232223;

        public static final int sdm_myoffer_g2c_question_dialog_bg = 2131232224;

        public static final int sdm_myoffer_g2c_question_dialog_cta_bg = 2131232225;

        public static final int sdm_myoffer_g2c_seek_bar_bg = 2131232226;

        public static final int sdm_myoffer_g2c_slide_finger = 2131232227;

        public static final int sdm_myoffer_g2c_white_line = 2131232228;

        public static final int sdm_myoffer_g2c_white_line_2 = 2131232229;

        public static final int sdm_myoffer_g2c_white_point = 2131232230;

        public static final int sdm_myoffer_half_screen_bg_feedback_normal = 2131232231;

        public static final int sdm_myoffer_half_screen_bg_feedback_pressed = 2131232232;

        public static final int sdm_myoffer_icon_close_with_border = 2131232233;

        public static final int sdm_myoffer_icon_red_packet = 2131232234;

        public static final int sdm_myoffer_invalid_button_shape = 2131232235;

        public static final int sdm_myoffer_invalid_button_shape_radius_24 = 2131232236;

        public static final int sdm_myoffer_left_white_arrow = 2131232237;

        public static final int sdm_myoffer_letter_bottom = 2131232238;

        public static final int sdm_myoffer_loading = 2131232239;

        public static final int sdm_myoffer_mask_half_shadow_bg = 2131232240;

        public static final int sdm_myoffer_native_bg_desc = 2131232241;

        public static final int sdm_myoffer_open_icon_gold = 2131232242;

        public static final int sdm_myoffer_panel_textview_2 = 2131232243;

        public static final int sdm_myoffer_panel_textview_banner = 2131232244;

        public static final int sdm_myoffer_player_fail = 2131232245;

        public static final int sdm_myoffer_player_replay = 2131232246;

        public static final int sdm_myoffer_player_resume = 2131232247;

        public static final int sdm_myoffer_red_packet_bottom_half = 2131232248;

        public static final int sdm_myoffer_red_packet_cta_button = 2131232249;

        public static final int sdm_myoffer_red_packet_ec_bottom = 2131232250;

        public static final int sdm_myoffer_red_packet_ec_icon = 2131232251;

        public static final int sdm_myoffer_red_packet_frame1 = 2131232252;

        public static final int sdm_myoffer_red_packet_frame2 = 2131232253;

        public static final int sdm_myoffer_red_packet_frame3 = 2131232254;

        public static final int sdm_myoffer_red_packet_frame4 = 2131232255;

        public static final int sdm_myoffer_red_packet_frame5 = 2131232256;

        public static final int sdm_myoffer_red_packet_frame6 = 2131232257;

        public static final int sdm_myoffer_red_packet_receive_page_top = 2131232258;

        public static final int sdm_myoffer_reward_icon = 2131232259;

        public static final int sdm_myoffer_right_arrow = 2131232260;

        public static final int sdm_myoffer_rp_second_endcard_bg = 2131232261;

        public static final int sdm_myoffer_second_endcard_bg = 2131232262;

        public static final int sdm_myoffer_seek_bar_icon = 2131232263;

        public static final int sdm_myoffer_shake_icon = 2131232264;

        public static final int sdm_myoffer_skip_icon = 2131232265;

        public static final int sdm_myoffer_slide_up_arrow_1 = 2131232266;

        public static final int sdm_myoffer_slide_up_arrow_2 = 2131232267;

        public static final int sdm_myoffer_slide_up_arrow_3 = 2131232268;

        public static final int sdm_myoffer_splash_ad_label_bg = 2131232269;

        public static final int sdm_myoffer_splash_bg_info = 2131232270;

        public static final int sdm_myoffer_splash_bg_rectangle_btn_cta_asseblem = 2131232271;

        public static final int sdm_myoffer_splash_bg_rectangle_btn_cta_asseblem_minor = 2131232272;

        public static final int sdm_myoffer_splash_bg_rectangle_btn_cta_asseblem_minor_white = 2131232273;

        public static final int sdm_myoffer_splash_bg_rectangle_btn_cta_close_minor = 2131232274;

        public static final int sdm_myoffer_splash_bg_rectangle_btn_cta_close_minor_active = 2131232275;

        public static final int sdm_myoffer_splash_bg_shake_hint_text = 2131232276;

        public static final int sdm_myoffer_splash_bg_skip = 2131232277;

        public static final int sdm_myoffer_splash_star = 2131232278;

        public static final int sdm_myoffer_splash_star_gray = 2131232279;

        public static final int sdm_myoffer_video_mute_icon = 2131232280;

        public static final int sdm_myoffer_video_mute_icon_s = 2131232281;

        public static final int sdm_myoffer_video_mute_v2 = 2131232282;

        public static final int sdm_myoffer_video_no_mute_v2 = 2131232283;

        public static final int sdm_myoffer_webview_bg_reload_button = 2131232284;

        public static final int sdm_myoffer_webview_reload_icon = 2131232285;

        public static final int sdm_player_view_placeholder_icon = 2131232286;

        public static final int sdm_reward_tips_icon = 2131232287;

        public static final int sdm_reward_tips_icon_check = 2131232288;
    }

    /**
     * {@code id} ID 资源.
     */
    public static final class id {
        private id() {
        }

        public static final int sdm_base_media_ad_close = 2131298807;

        public static final int sdm_base_media_view_content = 2131298808;

        public static final int sdm_confirm_dialog_center_line = 2131298809;

        public static final int sdm_confirm_dialog_center_line2 = 2131298810;

        public static final int sdm_confirm_dialog_container = 2131298811;

        public static final int sdm_confirm_dialog_desc = 2131298812;

        public static final int sdm_confirm_dialog_download_now = 2131298813;

        public static final int sdm_confirm_dialog_give_up = 2131298814;

        public static final int sdm_confirm_dialog_icon = 2131298815;

        public static final int sdm_confirm_dialog_permission_manage = 2131298816;

        public static final int sdm_confirm_dialog_privacy_agreement = 2131298817;

        public static final int sdm_confirm_dialog_publisher_name = 2131298818;

        public static final int sdm_confirm_dialog_title = 2131298819;

        public static final int sdm_confirm_dialog_version_name = 2131298820;

        public static final int sdm_iv_left = 2131298821;

        public static final int sdm_iv_left_01 = 2131298822;

        public static final int sdm_iv_left_02 = 2131298823;

        public static final int sdm_iv_left_03 = 2131298824;

        public static final int sdm_iv_left_04 = 2131298825;

        public static final int sdm_iv_left_bottom = 2131298826;

        public static final int sdm_iv_left_top = 2131298827;

        public static final int sdm_iv_right_01 = 2131298828;

        public static final int sdm_iv_right_02 = 2131298829;

        public static final int sdm_iv_right_03 = 2131298830;

        public static final int sdm_iv_right_bottom = 2131298831;

        public static final int sdm_iv_right_top = 2131298832;

        public static final int sdm_ll_title_desc = 2131298833;

        public static final int sdm_myoffer_ad_lable = 2131298834;

        public static final int sdm_myoffer_ad_local_logo = 2131298835;

        public static final int sdm_myoffer_ad_logo = 2131298836;

        public static final int sdm_myoffer_ad_logo_container = 2131298837;

        public static final int sdm_myoffer_banner_ad_desc = 2131298838;

        public static final int sdm_myoffer_banner_ad_from = 2131298839;

        public static final int sdm_myoffer_banner_ad_install_btn = 2131298840;

        public static final int sdm_myoffer_banner_ad_install_btn_container = 2131298841;

        public static final int sdm_myoffer_banner_ad_logo_container = 2131298842;

        public static final int sdm_myoffer_banner_ad_title = 2131298843;

        public static final int sdm_myoffer_banner_center_line = 2131298844;

        public static final int sdm_myoffer_banner_center_line2 = 2131298845;

        public static final int sdm_myoffer_banner_close = 2131298846;

        public static final int sdm_myoffer_banner_desc = 2131298847;

        public static final int sdm_myoffer_banner_icon = 2131298848;

        public static final int sdm_myoffer_banner_icon_container = 2131298849;

        public static final int sdm_myoffer_banner_root = 2131298850;

        public static final int sdm_myoffer_banner_self_ad_logo = 2131298851;

        public static final int sdm_myoffer_banner_self_ad_logo_label = 2131298852;

        public static final int sdm_myoffer_banner_template_view = 2131298853;

        public static final int sdm_myoffer_banner_view_for_anim_player_id = 2131298854;

        public static final int sdm_myoffer_banner_view_id = 2131298855;

        public static final int sdm_myoffer_banner_web = 2131298856;

        public static final int sdm_myoffer_btn_close_ch_id = 2131298857;

        public static final int sdm_myoffer_btn_close_header_view_id = 2131298858;

        public static final int sdm_myoffer_btn_close_id = 2131298859;

        public static final int sdm_myoffer_btn_countdown_close_id = 2131298860;

        public static final int sdm_myoffer_btn_mute_id = 2131298861;

        public static final int sdm_myoffer_button_group = 2131298862;

        public static final int sdm_myoffer_center_line = 2131298863;

        public static final int sdm_myoffer_center_line1 = 2131298864;

        public static final int sdm_myoffer_center_line2 = 2131298865;

        public static final int sdm_myoffer_center_line3 = 2131298866;

        public static final int sdm_myoffer_confirm_continue = 2131298867;

        public static final int sdm_myoffer_confirm_give_up = 2131298868;

        public static final int sdm_myoffer_confirm_line_1 = 2131298869;

        public static final int sdm_myoffer_confirm_line_2 = 2131298870;

        public static final int sdm_myoffer_confirm_msg = 2131298871;

        public static final int sdm_myoffer_count_down_view_id = 2131298872;

        public static final int sdm_myoffer_cta_button_major = 2131298873;

        public static final int sdm_myoffer_cta_button_minor = 2131298874;

        public static final int sdm_myoffer_disclaimer = 2131298875;

        public static final int sdm_myoffer_end_card_id = 2131298876;

        public static final int sdm_myoffer_feedback_container = 2131298877;

        public static final int sdm_myoffer_feedback_et = 2131298878;

        public static final int sdm_myoffer_feedback_iv_close = 2131298879;

        public static final int sdm_myoffer_feedback_ll_abnormal = 2131298880;

        public static final int sdm_myoffer_feedback_ll_id = 2131298881;

        public static final int sdm_myoffer_feedback_ll_nobg_id = 2131298882;

        public static final int sdm_myoffer_feedback_ll_report_ad_1 = 2131298883;

        public static final int sdm_myoffer_feedback_ll_report_ad_2 = 2131298884;

        public static final int sdm_myoffer_feedback_privacy_web_container = 2131298885;

        public static final int sdm_myoffer_feedback_tv_1 = 2131298886;

        public static final int sdm_myoffer_feedback_tv_2 = 2131298887;

        public static final int sdm_myoffer_feedback_tv_3 = 2131298888;

        public static final int sdm_myoffer_feedback_tv_4 = 2131298889;

        public static final int sdm_myoffer_feedback_tv_5 = 2131298890;

        public static final int sdm_myoffer_feedback_tv_6 = 2131298891;

        public static final int sdm_myoffer_feedback_tv_7 = 2131298892;

        public static final int sdm_myoffer_feedback_tv_8 = 2131298893;

        public static final int sdm_myoffer_feedback_tv_9 = 2131298894;

        public static final int sdm_myoffer_feedback_tv_abnormal = 2131298895;

        public static final int sdm_myoffer_feedback_tv_commit = 2131298896;

        public static final int sdm_myoffer_feedback_tv_other_suggestion = 2131298897;

        public static final int sdm_myoffer_feedback_tv_report_ad = 2131298898;

        public static final int sdm_myoffer_feedback_tv_title = 2131298899;

        public static final int sdm_myoffer_fl_invalid_btn = 2131298900;

        public static final int sdm_myoffer_four_element_container = 2131298901;

        public static final int sdm_myoffer_four_element_container_bg = 2131298902;

        public static final int sdm_myoffer_four_element_container_subinfo = 2131298903;

        public static final int sdm_myoffer_full_screen_top_banner_cta = 2131298904;

        public static final int sdm_myoffer_full_screen_top_banner_desc = 2131298905;

        public static final int sdm_myoffer_full_screen_top_banner_icon = 2131298906;

        public static final int sdm_myoffer_full_screen_top_banner_title = 2131298907;

        public static final int sdm_myoffer_full_screen_view_id = 2131298908;

        public static final int sdm_myoffer_function_manage = 2131298909;

        public static final int sdm_myoffer_g2c_click_text = 2131298910;

        public static final int sdm_myoffer_g2c_ct_cta = 2131298911;

        public static final int sdm_myoffer_g2c_ct_min = 2131298912;

        public static final int sdm_myoffer_g2c_ct_sec = 2131298913;

        public static final int sdm_myoffer_g2c_fullori_bg = 2131298914;

        public static final int sdm_myoffer_g2c_fullori_container = 2131298915;

        public static final int sdm_myoffer_g2c_fullori_finger = 2131298916;

        public static final int sdm_myoffer_g2c_fullori_text = 2131298917;

        public static final int sdm_myoffer_g2c_gift_chop = 2131298918;

        public static final int sdm_myoffer_g2c_gift_group = 2131298919;

        public static final int sdm_myoffer_g2c_hint_text = 2131298920;

        public static final int sdm_myoffer_g2c_item_close_iv = 2131298921;

        public static final int sdm_myoffer_g2c_item_container = 2131298922;

        public static final int sdm_myoffer_g2c_item_finger = 2131298923;

        public static final int sdm_myoffer_g2c_item_g2c_finger = 2131298924;

        public static final int sdm_myoffer_g2c_item_g2c_fingerview = 2131298925;

        public static final int sdm_myoffer_g2c_item_gift_icon = 2131298926;

        public static final int sdm_myoffer_g2c_item_line = 2131298927;

        public static final int sdm_myoffer_g2c_item_lucky_bag_icon = 2131298928;

        public static final int sdm_myoffer_g2c_item_lucky_bag_iv = 2131298929;

        public static final int sdm_myoffer_g2c_item_lucky_bag_mask_iv = 2131298930;

        public static final int sdm_myoffer_g2c_item_point = 2131298931;

        public static final int sdm_myoffer_g2c_item_ribbon = 2131298932;

        public static final int sdm_myoffer_g2c_jump_confirm_ignore = 2131298933;

        public static final int sdm_myoffer_g2c_picvertify = 2131298934;

        public static final int sdm_myoffer_g2c_picvertify_seekbar = 2131298935;

        public static final int sdm_myoffer_g2c_question_answer1 = 2131298936;

        public static final int sdm_myoffer_g2c_question_answer2 = 2131298937;

        public static final int sdm_myoffer_g2c_question_title = 2131298938;

        public static final int sdm_myoffer_g2c_slide_finger = 2131298939;

        public static final int sdm_myoffer_g2c_slide_hint = 2131298940;

        public static final int sdm_myoffer_g2c_white_line = 2131298941;

        public static final int sdm_myoffer_guide2click_container = 2131298942;

        public static final int sdm_myoffer_guide2click_mask = 2131298943;

        public static final int sdm_myoffer_guide_to_click_finger = 2131298944;

        public static final int sdm_myoffer_guide_to_click_hint = 2131298945;

        public static final int sdm_myoffer_half_screen_view_id = 2131298946;

        public static final int sdm_myoffer_header_panel_view_id = 2131298947;

        public static final int sdm_myoffer_img_red_packet_header = 2131298948;

        public static final int sdm_myoffer_include_4_element = 2131298949;

        public static final int sdm_myoffer_include_invalid_button_full_screen = 2131298950;

        public static final int sdm_myoffer_inctask_answer_hint = 2131298951;

        public static final int sdm_myoffer_inctask_answer_right = 2131298952;

        public static final int sdm_myoffer_inctask_answer_wrong = 2131298953;

        public static final int sdm_myoffer_inctask_close_view = 2131298954;

        public static final int sdm_myoffer_inctask_container = 2131298955;

        public static final int sdm_myoffer_inctask_cta = 2131298956;

        public static final int sdm_myoffer_inctask_desc = 2131298957;

        public static final int sdm_myoffer_inctask_icon = 2131298958;

        public static final int sdm_myoffer_inctask_right_hint = 2131298959;

        public static final int sdm_myoffer_inctask_subtitle = 2131298960;

        public static final int sdm_myoffer_inctask_title = 2131298961;

        public static final int sdm_myoffer_invalid_btn = 2131298962;

        public static final int sdm_myoffer_iv_banner_icon = 2131298963;

        public static final int sdm_myoffer_letter_icon = 2131298964;

        public static final int sdm_myoffer_letter_top = 2131298965;

        public static final int sdm_myoffer_ll_ad_mute = 2131298966;

        public static final int sdm_myoffer_ll_jump_confirm_container = 2131298967;

        public static final int sdm_myoffer_ll_red_packet_price = 2131298968;

        public static final int sdm_myoffer_ll_title_desc_container = 2131298969;

        public static final int sdm_myoffer_ll_top_content = 2131298970;

        public static final int sdm_myoffer_loading_id = 2131298971;

        public static final int sdm_myoffer_main_resouce_container = 2131298972;

        public static final int sdm_myoffer_media_ad_bg_blur = 2131298973;

        public static final int sdm_myoffer_media_ad_container = 2131298974;

        public static final int sdm_myoffer_media_ad_cta = 2131298975;

        public static final int sdm_myoffer_media_ad_cta_container = 2131298976;

        public static final int sdm_myoffer_media_ad_icon = 2131298977;

        public static final int sdm_myoffer_media_ad_main_image = 2131298978;

        public static final int sdm_myoffer_media_ad_main_image_container = 2131298979;

        public static final int sdm_myoffer_media_ad_simple_player_view_no_g2c = 2131298980;

        public static final int sdm_myoffer_media_ad_video_player = 2131298981;

        public static final int sdm_myoffer_panel_cta_layout = 2131298982;

        public static final int sdm_myoffer_panel_view_blank = 2131298983;

        public static final int sdm_myoffer_permission_manage = 2131298984;

        public static final int sdm_myoffer_player_view_container_id = 2131298985;

        public static final int sdm_myoffer_player_view_cover_icon_id = 2131298986;

        public static final int sdm_myoffer_player_view_cover_img_id = 2131298987;

        public static final int sdm_myoffer_player_view_fail_id = 2131298988;

        public static final int sdm_myoffer_player_view_id = 2131298989;

        public static final int sdm_myoffer_player_view_progress_bar_id = 2131298990;

        public static final int sdm_myoffer_player_view_replay_img_id = 2131298991;

        public static final int sdm_myoffer_player_view_resume_img_id = 2131298992;

        public static final int sdm_myoffer_privacy_agreement = 2131298993;

        public static final int sdm_myoffer_publisher_name = 2131298994;

        public static final int sdm_myoffer_red_packet_ad_bless = 2131298995;

        public static final int sdm_myoffer_red_packet_ad_bless_2 = 2131298996;

        public static final int sdm_myoffer_red_packet_ad_hint_link = 2131298997;

        public static final int sdm_myoffer_red_packet_ad_icon = 2131298998;

        public static final int sdm_myoffer_red_packet_ad_icon_2 = 2131298999;

        public static final int sdm_myoffer_red_packet_ad_title = 2131299000;

        public static final int sdm_myoffer_red_packet_ad_title_2 = 2131299001;

        public static final int sdm_myoffer_red_packet_anim_open_icon = 2131299002;

        public static final int sdm_myoffer_red_packet_cover = 2131299003;

        public static final int sdm_myoffer_red_packet_cta = 2131299004;

        public static final int sdm_myoffer_red_packet_half_bottombg = 2131299005;

        public static final int sdm_myoffer_red_packet_half_topbg = 2131299006;

        public static final int sdm_myoffer_red_packet_open_icon = 2131299007;

        public static final int sdm_myoffer_red_packet_receive_page = 2131299008;

        public static final int sdm_myoffer_rl = 2131299009;

        public static final int sdm_myoffer_rl_root = 2131299010;

        public static final int sdm_myoffer_rl_title = 2131299011;

        public static final int sdm_myoffer_second_ec_ad_desc = 2131299012;

        public static final int sdm_myoffer_second_ec_ad_icon = 2131299013;

        public static final int sdm_myoffer_second_ec_ad_poster = 2131299014;

        public static final int sdm_myoffer_second_ec_ad_title = 2131299015;

        public static final int sdm_myoffer_second_ec_container = 2131299016;

        public static final int sdm_myoffer_second_ec_cta = 2131299017;

        public static final int sdm_myoffer_shake_border_view = 2131299018;

        public static final int sdm_myoffer_shake_hint_text = 2131299019;

        public static final int sdm_myoffer_shake_text_hint_img = 2131299020;

        public static final int sdm_myoffer_shake_text_hint_title = 2131299021;

        public static final int sdm_myoffer_simple_background = 2131299022;

        public static final int sdm_myoffer_simple_main_image = 2131299023;

        public static final int sdm_myoffer_special_cancel_text = 2131299024;

        public static final int sdm_myoffer_special_countdown_text = 2131299025;

        public static final int sdm_myoffer_splash_ad_bottom_bg = 2131299026;

        public static final int sdm_myoffer_splash_ad_bottom_container = 2131299027;

        public static final int sdm_myoffer_splash_ad_bottom_slide_hint = 2131299028;

        public static final int sdm_myoffer_splash_ad_bottom_slide_icon = 2131299029;

        public static final int sdm_myoffer_splash_ad_bottom_slide_title = 2131299030;

        public static final int sdm_myoffer_splash_ad_content_image_area = 2131299031;

        public static final int sdm_myoffer_splash_ad_cta_layout = 2131299032;

        public static final int sdm_myoffer_splash_ad_lable = 2131299033;

        public static final int sdm_myoffer_splash_ad_lable_area = 2131299034;

        public static final int sdm_myoffer_splash_ad_title = 2131299035;

        public static final int sdm_myoffer_splash_ambience_bg = 2131299036;

        public static final int sdm_myoffer_splash_bg = 2131299037;

        public static final int sdm_myoffer_splash_cta_shake = 2131299038;

        public static final int sdm_myoffer_splash_cta_text = 2131299039;

        public static final int sdm_myoffer_splash_desc = 2131299040;

        public static final int sdm_myoffer_splash_endcard_count_down_text = 2131299041;

        public static final int sdm_myoffer_splash_endcard_cta = 2131299042;

        public static final int sdm_myoffer_splash_endcard_desc = 2131299043;

        public static final int sdm_myoffer_splash_endcard_header_container = 2131299044;

        public static final int sdm_myoffer_splash_endcard_icon = 2131299045;

        public static final int sdm_myoffer_splash_endcard_shake_hint_text = 2131299046;

        public static final int sdm_myoffer_splash_endcard_title = 2131299047;

        public static final int sdm_myoffer_splash_endcard_top_bg = 2131299048;

        public static final int sdm_myoffer_splash_icon = 2131299049;

        public static final int sdm_myoffer_splash_root = 2131299050;

        public static final int sdm_myoffer_splash_shake_border_img = 2131299051;

        public static final int sdm_myoffer_splash_shake_hint_text = 2131299052;

        public static final int sdm_myoffer_splash_skip = 2131299053;

        public static final int sdm_myoffer_splash_skip_area = 2131299054;

        public static final int sdm_myoffer_splash_web = 2131299055;

        public static final int sdm_myoffer_template_bg_desc = 2131299056;

        public static final int sdm_myoffer_title_desc = 2131299057;

        public static final int sdm_myoffer_tv_banner_desc = 2131299058;

        public static final int sdm_myoffer_tv_banner_desc2 = 2131299059;

        public static final int sdm_myoffer_tv_banner_title = 2131299060;

        public static final int sdm_myoffer_tv_countdown_text = 2131299061;

        public static final int sdm_myoffer_tv_red_packet_number = 2131299062;

        public static final int sdm_myoffer_tv_reward_tips_icon_id = 2131299063;

        public static final int sdm_myoffer_tv_reward_tips_id = 2131299064;

        public static final int sdm_myoffer_tv_reward_tips_ll_id = 2131299065;

        public static final int sdm_myoffer_version_name = 2131299066;

        public static final int sdm_myoffer_wave_anim_image = 2131299067;

        public static final int sdm_myoffer_wave_anim_image2 = 2131299068;

        public static final int sdm_tv_splash_shake_hint_icon = 2131299069;

        public static final int sdm_tv_splash_shake_hint_text = 2131299070;

        public static final int sdm_tv_splash_shake_view_hint_text = 2131299071;

        public static final int sdm_tv_splash_shake_view_icon = 2131299072;

        public static final int sdm_web_load_fail_refresh = 2131299073;

        public static final int view_main = 2131299755;
    }

    /**
     * {@code layout} 布局资源.
     */
    public static final class layout {
        private layout() {
        }

        public static final int sdm_base_myoffer_media_ad_view = 2131493641;

        public static final int sdm_confirm = 2131493642;

        public static final int sdm_myoffer_banner_ad_layout_300x250 = 2131493643;

        public static final int sdm_myoffer_banner_ad_layout_320x50 = 2131493644;

        public static final int sdm_myoffer_banner_ad_layout_320x90 = 2131493645;

        public static final int sdm_myoffer_banner_ad_layout_728x90 = 2131493646;

        public static final int sdm_myoffer_banner_ad_layout_no_main_res_320x90 = 2131493647;

        public static final int sdm_myoffer_banner_ad_layout_pure_picture = 2131493648;

        public static final int sdm_myoffer_banner_ad_layout_template = 2131493649;

        public static final int sdm_myoffer_banner_native_ad_layout_300x250 = 2131493650;

        public static final int sdm_myoffer_banner_native_ad_layout_320x50 = 2131493651;

        public static final int sdm_myoffer_banner_native_ad_layout_320x90 = 2131493652;

        public static final int sdm_myoffer_banner_native_ad_layout_728x90 = 2131493653;

        public static final int sdm_myoffer_banner_native_ad_layout_no_main_res_320x90 = 2131493654;

        public static final int sdm_myoffer_close_cta_button_layout = 2131493655;

        public static final int sdm_myoffer_close_header_view = 2131493656;

        public static final int sdm_myoffer_confirm_dialog = 2131493657;

        public static final int sdm_myoffer_cta_button_layout = 2131493658;

        public static final int sdm_myoffer_endcard_improve_red_packet = 2131493659;

        public static final int sdm_myoffer_endcard_improve_rp_second_endcard = 2131493660;

        public static final int sdm_myoffer_endcard_improve_second_endcard = 2131493661;

        public static final int sdm_myoffer_feedback = 2131493662;

        public static final int sdm_myoffer_feedback_button = 2131493663;

        public static final int sdm_myoffer_feedback_land = 2131493664;

        public static final int sdm_myoffer_full_screen = 2131493665;

        public static final int sdm_myoffer_full_screen_top_panel = 2131493666;

        public static final int sdm_myoffer_g2c_inner_count_down_view = 2131493667;

        public static final int sdm_myoffer_g2c_v2_chop_once = 2131493668;

        public static final int sdm_myoffer_g2c_v2_finger_slide_up = 2131493669;

        public static final int sdm_myoffer_g2c_v2_finger_slide_up_s = 2131493670;

        public static final int sdm_myoffer_g2c_v2_full_orientation = 2131493671;

        public static final int sdm_myoffer_g2c_v2_gesture = 2131493672;

        public static final int sdm_myoffer_g2c_v2_gesture_v2 = 2131493673;

        public static final int sdm_myoffer_g2c_v2_hint_text = 2131493674;

        public static final int sdm_myoffer_g2c_v2_jump_confirm = 2131493675;

        public static final int sdm_myoffer_g2c_v2_lucky_bag = 2131493676;

        public static final int sdm_myoffer_g2c_v2_pic_vertify = 2131493677;

        public static final int sdm_myoffer_g2c_v2_puzzle_v2 = 2131493678;

        public static final int sdm_myoffer_g2c_v2_question_dialog = 2131493679;

        public static final int sdm_myoffer_guide_to_click = 2131493680;

        public static final int sdm_myoffer_guide_to_click_v2 = 2131493681;

        public static final int sdm_myoffer_h5_template_half_screen = 2131493682;

        public static final int sdm_myoffer_h5_template_splash = 2131493683;

        public static final int sdm_myoffer_half_screen_empty_info = 2131493684;

        public static final int sdm_myoffer_half_screen_horizontal = 2131493685;

        public static final int sdm_myoffer_half_screen_letter_vertical = 2131493686;

        public static final int sdm_myoffer_half_screen_vertical = 2131493687;

        public static final int sdm_myoffer_include_4_element = 2131493688;

        public static final int sdm_myoffer_include_4_element_banner = 2131493689;

        public static final int sdm_myoffer_include_4_element_with_disclaimer = 2131493690;

        public static final int sdm_myoffer_include_4_element_with_feedback = 2131493691;

        public static final int sdm_myoffer_include_4_element_withbg = 2131493692;

        public static final int sdm_myoffer_include_banner_video_play_fail = 2131493693;

        public static final int sdm_myoffer_include_guide2click_container = 2131493694;

        public static final int sdm_myoffer_include_guide2click_mask = 2131493695;

        public static final int sdm_myoffer_include_invalid_button = 2131493696;

        public static final int sdm_myoffer_include_splash_ad_layout_ad_label = 2131493697;

        public static final int sdm_myoffer_include_splash_ad_layout_skip_area = 2131493698;

        public static final int sdm_myoffer_include_video_play_fail = 2131493699;

        public static final int sdm_myoffer_inctask_count_down_skip = 2131493700;

        public static final int sdm_myoffer_inctask_qa = 2131493701;

        public static final int sdm_myoffer_large_cta_button_layout = 2131493702;

        public static final int sdm_myoffer_letter_full_screen = 2131493703;

        public static final int sdm_myoffer_letter_top_layout = 2131493704;

        public static final int sdm_myoffer_media_ad_view = 2131493705;

        public static final int sdm_myoffer_native_player_view = 2131493706;

        public static final int sdm_myoffer_panel_view_bottom_banner = 2131493707;

        public static final int sdm_myoffer_panel_view_bottom_banner_without_icon = 2131493708;

        public static final int sdm_myoffer_panel_view_empty_info = 2131493709;

        public static final int sdm_myoffer_panel_view_endcard_horizontal_portrait = 2131493710;

        public static final int sdm_myoffer_panel_view_endcard_landscape = 2131493711;

        public static final int sdm_myoffer_panel_view_endcard_landscape_without_icon = 2131493712;

        public static final int sdm_myoffer_panel_view_endcard_portrait_without_icon = 2131493713;

        public static final int sdm_myoffer_panel_view_endcard_vertical_portrait = 2131493714;

        public static final int sdm_myoffer_panel_view_full_screen_empty_info = 2131493715;

        public static final int sdm_myoffer_panel_view_horizontal = 2131493716;

        public static final int sdm_myoffer_panel_view_horizontal_without_icon = 2131493717;

        public static final int sdm_myoffer_panel_view_letter = 2131493718;

        public static final int sdm_myoffer_panel_view_vertical = 2131493719;

        public static final int sdm_myoffer_panel_view_vertical_without_icon = 2131493720;

        public static final int sdm_myoffer_scale_first = 2131493721;

        public static final int sdm_myoffer_scale_second = 2131493722;

        public static final int sdm_myoffer_scale_third = 2131493723;

        public static final int sdm_myoffer_shake_border_thumb = 2131493724;

        public static final int sdm_myoffer_shake_native_border_thumb = 2131493725;

        public static final int sdm_myoffer_shake_text_hint = 2131493726;

        public static final int sdm_myoffer_shake_text_hint_splash = 2131493727;

        public static final int sdm_myoffer_shake_text_hint_splash_bottom = 2131493728;

        public static final int sdm_myoffer_shake_text_hint_white = 2131493729;

        public static final int sdm_myoffer_simple_guide_to_click = 2131493730;

        public static final int sdm_myoffer_simple_guide_to_click_cta = 2131493731;

        public static final int sdm_myoffer_simple_guide_to_click_s = 2131493732;

        public static final int sdm_myoffer_simple_media_ad_view = 2131493733;

        public static final int sdm_myoffer_simple_player_banner_media_ad_view = 2131493734;

        public static final int sdm_myoffer_simple_player_media_ad_view = 2131493735;

        public static final int sdm_myoffer_simple_player_no_g2c_media_ad_view = 2131493736;

        public static final int sdm_myoffer_special_note = 2131493737;

        public static final int sdm_myoffer_special_note_simple = 2131493738;

        public static final int sdm_myoffer_splash_ad_layout_asseblem_card_horizontal = 2131493739;

        public static final int sdm_myoffer_splash_ad_layout_asseblem_card_vertical = 2131493740;

        public static final int sdm_myoffer_splash_ad_layout_asseblem_vertical_land = 2131493741;

        public static final int sdm_myoffer_splash_ad_layout_asseblem_vertical_port = 2131493742;

        public static final int sdm_myoffer_splash_ad_layout_single_bottom_slide = 2131493743;

        public static final int sdm_myoffer_splash_ad_layout_single_land = 2131493744;

        public static final int sdm_myoffer_splash_ad_layout_single_port = 2131493745;

        public static final int sdm_myoffer_splash_endcard = 2131493746;

        public static final int sdm_myoffer_splash_shake_button = 2131493747;

        public static final int sdm_myoffer_splash_shake_hint_text = 2131493748;

        public static final int sdm_myoffer_template_left_image = 2131493749;

        public static final int sdm_myoffer_template_left_text = 2131493750;

        public static final int sdm_myoffer_template_text_float = 2131493751;

        public static final int sdm_myoffer_template_top_image = 2131493752;

        public static final int sdm_myoffer_template_top_text = 2131493753;

        public static final int sdm_myoffer_thirdparty_full_screen = 2131493754;

        public static final int sdm_myoffer_web_banner_ad_layout = 2131493755;

        public static final int sdm_myoffer_web_splash_ad_layout = 2131493756;

        public static final int sdm_web_load_fail_refresh = 2131493757;
    }

    /**
     * {@code string} string 资源.
     */
    public static final class string {
        private string() {
        }

        public static final int sdm_basead_ad_text = 2131822328;

        public static final int sdm_basead_click_empty = 2131822329;

        public static final int sdm_basead_click_fail = 2131822330;

        public static final int sdm_btn_cancel = 2131822331;

        public static final int sdm_btn_install = 2131822332;

        public static final int sdm_btn_install_tip = 2131822333;

        public static final int sdm_btn_open = 2131822334;

        public static final int sdm_btn_open_tip = 2131822335;

        public static final int sdm_confirm_dialog_application_desc = 2131822336;

        public static final int sdm_confirm_dialog_application_permission = 2131822337;

        public static final int sdm_confirm_dialog_download_now = 2131822338;

        public static final int sdm_confirm_dialog_give_up = 2131822339;

        public static final int sdm_confirm_dialog_install_give_up = 2131822340;

        public static final int sdm_confirm_dialog_privacy_agreement = 2131822341;

        public static final int sdm_confirm_dialog_publisher = 2131822342;

        public static final int sdm_confirm_dialog_version = 2131822343;

        public static final int sdm_cta_download_finished = 2131822344;

        public static final int sdm_cta_download_installed = 2131822345;

        public static final int sdm_cta_download_paused = 2131822346;

        public static final int sdm_cta_downloading = 2131822347;

        public static final int sdm_location_allow = 2131822348;

        public static final int sdm_location_ask_title = 2131822349;

        public static final int sdm_location_deny = 2131822350;

        public static final int sdm_myoffer_anim_reward_exit_confirm_continue = 2131822351;

        public static final int sdm_myoffer_anim_reward_exit_confirm_msg = 2131822352;

        public static final int sdm_myoffer_click_no_response = 2131822353;

        public static final int sdm_myoffer_confirm_msg = 2131822354;

        public static final int sdm_myoffer_continue = 2131822355;

        public static final int sdm_myoffer_count_down_finish_rewarded = 2131822356;

        public static final int sdm_myoffer_count_down_to_rewarded = 2131822357;

        public static final int sdm_myoffer_cta_install_now = 2131822358;

        public static final int sdm_myoffer_cta_learn_more = 2131822359;

        public static final int sdm_myoffer_feedback_abnormal = 2131822360;

        public static final int sdm_myoffer_feedback_black_white_screen = 2131822361;

        public static final int sdm_myoffer_feedback_can_not_close = 2131822362;

        public static final int sdm_myoffer_feedback_fraud_ads = 2131822363;

        public static final int sdm_myoffer_feedback_hint = 2131822364;

        public static final int sdm_myoffer_feedback_induce_click = 2131822365;

        public static final int sdm_myoffer_feedback_not_interesting = 2131822366;

        public static final int sdm_myoffer_feedback_plagiarism = 2131822367;

        public static final int sdm_myoffer_feedback_report = 2131822368;

        public static final int sdm_myoffer_feedback_submit = 2131822369;

        public static final int sdm_myoffer_feedback_suggestion = 2131822370;

        public static final int sdm_myoffer_feedback_text = 2131822371;

        public static final int sdm_myoffer_feedback_video_freeze = 2131822372;

        public static final int sdm_myoffer_feedback_violation_of_laws = 2131822373;

        public static final int sdm_myoffer_feedback_vulgar_porn = 2131822374;

        public static final int sdm_myoffer_g2c_chop_once_subtitle = 2131822375;

        public static final int sdm_myoffer_g2c_chop_once_title = 2131822376;

        public static final int sdm_myoffer_g2c_fuu_ori_hint = 2131822377;

        public static final int sdm_myoffer_g2c_fuu_ori_hint_small = 2131822378;

        public static final int sdm_myoffer_g2c_hint_text = 2131822379;

        public static final int sdm_myoffer_g2c_inner_ct_cta = 2131822380;

        public static final int sdm_myoffer_g2c_inner_ct_hint = 2131822381;

        public static final int sdm_myoffer_g2c_inner_ct_subtitle = 2131822382;

        public static final int sdm_myoffer_g2c_inner_ct_tile_end = 2131822383;

        public static final int sdm_myoffer_g2c_inner_ct_tile_start = 2131822384;

        public static final int sdm_myoffer_g2c_inner_ct_title = 2131822385;

        public static final int sdm_myoffer_g2c_jump_confirm_hint_text1 = 2131822386;

        public static final int sdm_myoffer_g2c_jump_confirm_hint_text2 = 2131822387;

        public static final int sdm_myoffer_g2c_jump_confirm_ignore = 2131822388;

        public static final int sdm_myoffer_g2c_lucky_bag_subtitle = 2131822389;

        public static final int sdm_myoffer_g2c_lucky_bag_title = 2131822390;

        public static final int sdm_myoffer_g2c_puzzle_v2_hint = 2131822391;

        public static final int sdm_myoffer_g2c_puzzle_v2_subtitle = 2131822392;

        public static final int sdm_myoffer_g2c_puzzle_v2_title = 2131822393;

        public static final int sdm_myoffer_g2c_question_dialog_default_answer = 2131822394;

        public static final int sdm_myoffer_g2c_question_dialog_hint = 2131822395;

        public static final int sdm_myoffer_g2c_question_dialog_title = 2131822396;

        public static final int sdm_myoffer_g2c_seek_to_click = 2131822397;

        public static final int sdm_myoffer_g2c_slide_to_click = 2131822398;

        public static final int sdm_myoffer_g2c_slide_to_click2 = 2131822399;

        public static final int sdm_myoffer_give_up = 2131822400;

        public static final int sdm_myoffer_inctask_cts_completed = 2131822401;

        public static final int sdm_myoffer_inctask_cts_completed_cta = 2131822402;

        public static final int sdm_myoffer_inctask_cts_cta_text = 2131822403;

        public static final int sdm_myoffer_inctask_cts_hint = 2131822404;

        public static final int sdm_myoffer_inctask_cts_hint2 = 2131822405;

        public static final int sdm_myoffer_inctask_cts_subtitle = 2131822406;

        public static final int sdm_myoffer_inctask_cts_time = 2131822407;

        public static final int sdm_myoffer_inctask_cts_title = 2131822408;

        public static final int sdm_myoffer_inctask_qa_default_wrong = 2131822409;

        public static final int sdm_myoffer_inctask_qa_subtitle = 2131822410;

        public static final int sdm_myoffer_inctask_qa_title = 2131822411;

        public static final int sdm_myoffer_inctask_qa_toast_right = 2131822412;

        public static final int sdm_myoffer_inctask_qa_toast_wrong = 2131822413;

        public static final int sdm_myoffer_intercept_web_file_download = 2131822414;

        public static final int sdm_myoffer_minor_cta_text = 2131822415;

        public static final int sdm_myoffer_next_step = 2131822416;

        public static final int sdm_myoffer_panel_disclaimer = 2131822417;

        public static final int sdm_myoffer_panel_funtion = 2131822418;

        public static final int sdm_myoffer_panel_permission = 2131822419;

        public static final int sdm_myoffer_panel_privacy = 2131822420;

        public static final int sdm_myoffer_panel_version = 2131822421;

        public static final int sdm_myoffer_red_packet_bless_text = 2131822422;

        public static final int sdm_myoffer_red_packet_cta_text = 2131822423;

        public static final int sdm_myoffer_red_packet_currency = 2131822424;

        public static final int sdm_myoffer_red_packet_hint_link4_text = 2131822425;

        public static final int sdm_myoffer_red_packet_hint_linkother_text = 2131822426;

        public static final int sdm_myoffer_red_packet_title_text = 2131822427;

        public static final int sdm_myoffer_reward_exit_confirm_continue = 2131822428;

        public static final int sdm_myoffer_reward_exit_confirm_give_up = 2131822429;

        public static final int sdm_myoffer_reward_exit_confirm_msg = 2131822430;

        public static final int sdm_myoffer_reward_exit_tips_msg = 2131822431;

        public static final int sdm_myoffer_reward_tips = 2131822432;

        public static final int sdm_myoffer_reward_tips_rewarded = 2131822433;

        public static final int sdm_myoffer_rp_second_endcard_title = 2131822434;

        public static final int sdm_myoffer_rp_second_hint_link4_text = 2131822435;

        public static final int sdm_myoffer_rp_second_hint_linkother_text = 2131822436;

        public static final int sdm_myoffer_second_endcard_title = 2131822437;

        public static final int sdm_myoffer_shake_desc = 2131822438;

        public static final int sdm_myoffer_shake_full_title = 2131822439;

        public static final int sdm_myoffer_shake_full_title_download_type = 2131822440;

        public static final int sdm_myoffer_shake_simple_title = 2131822441;

        public static final int sdm_myoffer_shake_simple_title2 = 2131822442;

        public static final int sdm_myoffer_shake_title = 2131822443;

        public static final int sdm_myoffer_slide_hint = 2131822444;

        public static final int sdm_myoffer_special_note_cancel = 2131822445;

        public static final int sdm_myoffer_special_note_delay_click = 2131822446;

        public static final int sdm_myoffer_special_note_delay_click_simple = 2131822447;

        public static final int sdm_myoffer_splash_asseblem_card_cta_text = 2131822448;

        public static final int sdm_myoffer_splash_asseblem_card_title = 2131822449;

        public static final int sdm_myoffer_splash_bottom_hint = 2131822450;

        public static final int sdm_myoffer_splash_bottom_hint2 = 2131822451;

        public static final int sdm_myoffer_splash_skip_text = 2131822452;

        public static final int sdm_myoffer_sub_close_default_skip_text = 2131822453;

        public static final int sdm_myoffer_sub_close_default_text = 2131822454;

        public static final int sdm_myoffer_sub_close_default_title = 2131822455;

        public static final int sdm_myoffer_tap_for_detail = 2131822456;

        public static final int sdm_myoffer_tap_for_detail2 = 2131822457;

        public static final int sdm_myoffer_video_paly_fail_tips = 2131822458;

        public static final int sdm_myoffer_webview_reload = 2131822459;

        public static final int sdm_notification_click_to_install = 2131822460;

        public static final int sdm_notification_click_to_open = 2131822461;

        public static final int sdm_notification_click_to_retry = 2131822462;

        public static final int sdm_notification_continue_to_download = 2131822463;

        public static final int sdm_notification_in_download = 2131822464;

        public static final int sdm_notification_in_download_or_pause = 2131822465;

        public static final int sdm_notification_waiting_for_download = 2131822466;

        public static final int sdm_notification_waiting_for_download_or_pause = 2131822467;

        public static final int sdm_sample_dialog_confirm = 2131822468;

        public static final int sdm_sample_dialog_download_app = 2131822469;

        public static final int sdm_sample_dialog_give_up = 2131822470;

        public static final int sdm_sample_dialog_install_app = 2131822471;

        public static final int sdm_web_download_file_cancel = 2131822472;

        public static final int sdm_web_download_file_confirm = 2131822473;

        public static final int sdm_web_download_file_confirm_title = 2131822474;

        public static final int sdm_web_land_page_dialog_stay = 2131822475;

        public static final int sdm_web_land_page_dialog_title = 2131822476;

        public static final int sdm_web_land_page_dialog_yes = 2131822477;

        public static final int sdm_web_load_fail_hint = 2131822478;

        public static final int sdm_web_load_fail_refresh = 2131822479;
    }

    /**
     * {@code style} 样式资源.
     */
    public static final class style {
        private style() {
        }

        public static final int sdm_myoffer_banner_close_view = 2131886967;

        public static final int sdm_myoffer_banner_privacy_text_style = 2131886968;

        public static final int sdm_myoffer_banner_versionname_text_style = 2131886969;

        public static final int sdm_myoffer_feedback_dialog = 2131886970;

        public static final int sdm_myoffer_feedback_textview_style = 2131886971;

        public static final int sdm_myoffer_feedback_textview_style_land = 2131886972;

        public static final int sdm_myoffer_feedback_title = 2131886973;

        public static final int sdm_myoffer_half_screen = 2131886974;

        public static final int sdm_myoffer_half_screen_fit_by_o = 2131886975;

        public static final int sdm_myoffer_single_line = 2131886976;

        public static final int sdm_myoffer_single_line_nofontpadding = 2131886977;

        public static final int sdm_style_full_screen_translucent_dialog = 2131886978;

        public static final int sdm_system_dialog = 2131886979;
    }

    /**
     * {@code xml} xml 资源.
     */
    public static final class xml {
        private xml() {
        }

        public static final int sdm_file_paths = 2132017163;
    }
}
