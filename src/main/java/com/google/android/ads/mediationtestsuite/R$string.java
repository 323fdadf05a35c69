/*
 * Holds one compile-time int constant for each string resource name, so Java code can pass a
 * name-checked integer to Android calls that take a string resource ID instead of writing the raw
 * number. No method reads or writes state here. Every field is public, static and final, and the
 * class cannot be instantiated, so the constants are its whole contract. Because each initializer
 * is a constant expression, javac copies the value into every class that reads it, and a changed
 * value here reaches those classes only when they are recompiled. The IDs must agree with the
 * compiled resource table packaged with the app, or a lookup returns a different string or throws
 * Resources.NotFoundException.
 */
package com.google.android.ads.mediationtestsuite;

/**
 * Final, and its constructor is private, so it serves only as a namespace for the constants below:
 * nothing can subclass it, and no code outside the class can instantiate it.
 */
public final class R$string {
    /**
     * Each value follows the usual Android resource ID layout: the top byte is the package, the
     * next byte is the resource type, and the low 16 bits are the entry. For example, 2131755009
     * is 0x7F100001, which gives package 0x7F, type 0x10 and entry 1. Every field in this class
     * lies between 0x7F100001 and 0x7F10014D, so they all share the 0x7F10 prefix and only the
     * entry part differs.
     */
    public static final int abc_action_bar_home_description = 2131755009;
    public static final int abc_action_bar_up_description = 2131755010;
    public static final int abc_action_menu_overflow_description = 2131755011;
    public static final int abc_action_mode_done = 2131755012;
    public static final int abc_activity_chooser_view_see_all = 2131755013;
    public static final int abc_activitychooserview_choose_application = 2131755014;
    public static final int abc_capital_off = 2131755015;
    public static final int abc_capital_on = 2131755016;
    public static final int abc_menu_alt_shortcut_label = 2131755017;
    public static final int abc_menu_ctrl_shortcut_label = 2131755018;
    public static final int abc_menu_delete_shortcut_label = 2131755019;
    public static final int abc_menu_enter_shortcut_label = 2131755020;
    public static final int abc_menu_function_shortcut_label = 2131755021;
    public static final int abc_menu_meta_shortcut_label = 2131755022;
    public static final int abc_menu_shift_shortcut_label = 2131755023;
    public static final int abc_menu_space_shortcut_label = 2131755024;
    public static final int abc_menu_sym_shortcut_label = 2131755025;
    public static final int abc_prepend_shortcut_label = 2131755026;
    public static final int abc_search_hint = 2131755027;
    public static final int abc_searchview_description_clear = 2131755028;
    public static final int abc_searchview_description_query = 2131755029;
    public static final int abc_searchview_description_search = 2131755030;
    public static final int abc_searchview_description_submit = 2131755031;
    public static final int abc_searchview_description_voice = 2131755032;
    public static final int abc_shareactionprovider_share_with = 2131755033;
    public static final int abc_shareactionprovider_share_with_application = 2131755034;
    public static final int abc_toolbar_collapse_description = 2131755035;
    /**
     * Values rise in the alphabetical order of the names but are not contiguous. Here 2131755035
     * is followed by 2131755040, a step of five, so a field's ID cannot be computed from its
     * position in this list. Callers must read the field rather than store the number or do
     * arithmetic on it.
     */
    public static final int appbar_scrolling_view_behavior = 2131755040;
    public static final int common_google_play_services_unknown_issue = 2131755074;
    /**
     * From this line through gmts_yield_partner_not_tested_message, the gmts_ entries form one
     * unbroken run of 112 IDs, 2131755098 through 2131755209. Each line adds exactly one, which
     * can be checked as 2131755209 minus 2131755098 plus 1 equals 112.
     */
    public static final int gmts_ad_format_load_success_title = 2131755098;
    public static final int gmts_ad_load = 2131755099;
    public static final int gmts_ad_load_in_progress_title = 2131755100;
    public static final int gmts_ad_source_custom_event_title_format = 2131755101;
    public static final int gmts_ad_unit_details_title = 2131755102;
    public static final int gmts_ad_unit_format_label_format = 2131755103;
    public static final int gmts_ad_unit_id = 2131755104;
    public static final int gmts_ad_units = 2131755105;
    public static final int gmts_adapter = 2131755106;
    public static final int gmts_adapter_initialization_status = 2131755107;
    public static final int gmts_button_agree = 2131755108;
    public static final int gmts_button_cancel = 2131755109;
    public static final int gmts_button_load_ad = 2131755110;
    public static final int gmts_button_load_ads = 2131755111;
    public static final int gmts_button_ok = 2131755112;
    public static final int gmts_button_show_ad = 2131755113;
    public static final int gmts_button_try_again = 2131755114;
    public static final int gmts_compatible_with_format_ads = 2131755115;
    public static final int gmts_custom_event = 2131755116;
    public static final int gmts_disclaimer_confirmation = 2131755117;
    public static final int gmts_disclaimer_link_text = 2131755118;
    public static final int gmts_disclaimer_text = 2131755119;
    public static final int gmts_disclaimer_title = 2131755120;
    public static final int gmts_error_internal_error = 2131755121;
    public static final int gmts_error_invalid_request = 2131755122;
    public static final int gmts_error_missing_components_message = 2131755123;
    public static final int gmts_error_missing_components_title = 2131755124;
    public static final int gmts_error_network_error = 2131755125;
    public static final int gmts_error_no_fill_message = 2131755126;
    public static final int gmts_error_no_fill_title = 2131755127;
    public static final int gmts_error_unsupported_ad_load_format = 2131755128;
    public static final int gmts_error_yield_partner_no_fill_message = 2131755129;
    public static final int gmts_error_yield_partner_no_fill_title = 2131755130;
    public static final int gmts_failing_ad_units = 2131755131;
    public static final int gmts_format = 2131755132;
    public static final int gmts_format_banner = 2131755133;
    public static final int gmts_format_banner_interstitial = 2131755134;
    public static final int gmts_format_interstitial = 2131755135;
    public static final int gmts_format_native = 2131755136;
    public static final int gmts_format_rewarded = 2131755137;
    public static final int gmts_found = 2131755138;
    public static final int gmts_info_label = 2131755139;
    public static final int gmts_link_text_learn_more = 2131755140;
    public static final int gmts_loading_ads_message = 2131755141;
    public static final int gmts_loading_ads_title = 2131755142;
    public static final int gmts_log_text_app_id_missing = 2131755143;
    public static final int gmts_log_text_device_not_registered = 2131755144;
    public static final int gmts_manifest = 2131755145;
    public static final int gmts_mapped_ad_unit_details_title = 2131755146;
    public static final int gmts_mapped_ad_units = 2131755147;
    public static final int gmts_native_advertiser = 2131755148;
    public static final int gmts_native_body = 2131755149;
    public static final int gmts_native_contains_video_false = 2131755150;
    public static final int gmts_native_contains_video_true = 2131755151;
    public static final int gmts_native_cta = 2131755152;
    public static final int gmts_native_headline = 2131755153;
    public static final int gmts_native_icon = 2131755154;
    public static final int gmts_native_image = 2131755155;
    public static final int gmts_native_price = 2131755156;
    public static final int gmts_native_star_rating = 2131755157;
    public static final int gmts_native_store = 2131755158;
    public static final int gmts_no_ad_units_found = 2131755159;
    public static final int gmts_no_yield_groups_found = 2131755160;
    public static final int gmts_no_yield_partners_found = 2131755161;
    public static final int gmts_not_found = 2131755162;
    public static final int gmts_not_tested_label = 2131755163;
    public static final int gmts_not_tested_message = 2131755164;
    public static final int gmts_not_tested_title = 2131755165;
    public static final int gmts_num_ads_selected = 2131755166;
    public static final int gmts_open_bidding_load_error_inititialization_format = 2131755167;
    public static final int gmts_open_bidding_load_error_test_device_format = 2131755168;
    public static final int gmts_open_bidding_partner = 2131755169;
    public static final int gmts_open_bidding_partner_format = 2131755170;
    public static final int gmts_open_bidding_partners = 2131755171;
    public static final int gmts_parameter_label = 2131755172;
    public static final int gmts_placeholder_search_ad_source = 2131755173;
    public static final int gmts_placeholder_search_ad_units = 2131755174;
    public static final int gmts_placeholder_search_yield_groups = 2131755175;
    public static final int gmts_placeholder_search_yield_partner = 2131755176;
    public static final int gmts_register_device_button = 2131755177;
    public static final int gmts_register_device_detail = 2131755178;
    public static final int gmts_register_device_dismiss = 2131755179;
    public static final int gmts_register_device_title = 2131755180;
    public static final int gmts_retrieved_assets = 2131755181;
    public static final int gmts_sdk = 2131755182;
    public static final int gmts_search_title = 2131755183;
    public static final int gmts_section_ad_load = 2131755184;
    public static final int gmts_section_ad_source_configuration = 2131755185;
    public static final int gmts_section_ad_unit_info = 2131755186;
    public static final int gmts_section_configuration_errors = 2131755187;
    public static final int gmts_section_implementation = 2131755188;
    public static final int gmts_section_mapped_ad_unit_info = 2131755189;
    public static final int gmts_section_missing_components = 2131755190;
    public static final int gmts_section_open_bidding_ad_sources = 2131755191;
    public static final int gmts_section_open_bidding_yield_partners = 2131755192;
    public static final int gmts_section_waterfall_ad_sources = 2131755193;
    public static final int gmts_section_waterfall_ad_yield_partners = 2131755194;
    public static final int gmts_section_working = 2131755195;
    public static final int gmts_section_yield_group_info = 2131755196;
    public static final int gmts_section_yield_partner_configuration = 2131755197;
    public static final int gmts_status_not_ready = 2131755198;
    public static final int gmts_status_ready = 2131755199;
    public static final int gmts_subtitle_open_bidding_ad_source = 2131755200;
    public static final int gmts_subtitle_waterfall_ad_source = 2131755201;
    public static final int gmts_used_by = 2131755202;
    public static final int gmts_version_string_format = 2131755203;
    public static final int gmts_working_ad_units = 2131755204;
    public static final int gmts_yield_groupID = 2131755205;
    public static final int gmts_yield_group_details_title = 2131755206;
    public static final int gmts_yield_group_format_label_format = 2131755207;
    public static final int gmts_yield_groups = 2131755208;
    public static final int gmts_yield_partner_not_tested_message = 2131755209;
    /**
     * The run above ends at 2131755209, and numbering then jumps to 2131755213. There is another
     * skip of one between the next two mtrl_ lines, from 2131755264 to 2131755266, so a gap can
     * appear even between neighbouring names with the same prefix.
     */
    public static final int item_view_role_description = 2131755213;
    public static final int mtrl_badge_numberless_content_description = 2131755264;
    public static final int mtrl_exceed_max_badge_number_content_description = 2131755266;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131755267;
    /**
     * The seven offline_ entries take consecutive IDs, 2131755301 through 2131755307. As elsewhere
     * in this class, alphabetical order of names and numeric order of values still match.
     */
    public static final int offline_notification_text = 2131755301;
    public static final int offline_notification_title = 2131755302;
    public static final int offline_opt_in_confirm = 2131755303;
    public static final int offline_opt_in_confirmation = 2131755304;
    public static final int offline_opt_in_decline = 2131755305;
    public static final int offline_opt_in_message = 2131755306;
    public static final int offline_opt_in_title = 2131755307;
    /**
     * The seven fields starting here take consecutive IDs, 2131755325 through 2131755331. A gap of
     * one follows before search_menu_title at 2131755333.
     */
    public static final int s1 = 2131755325;
    public static final int s2 = 2131755326;
    public static final int s3 = 2131755327;
    public static final int s4 = 2131755328;
    public static final int s5 = 2131755329;
    public static final int s6 = 2131755330;
    public static final int s7 = 2131755331;
    public static final int search_menu_title = 2131755333;
    /**
     * This is the last and highest ID, 2131755341 or 0x7F10014D. Its entry part, 0x14D or 333, is
     * the largest entry number among these fields and sits well inside the 16-bit entry range.
     */
    public static final int status_bar_notification_info_overflow = 2131755341;

    /**
     * Private, so no code outside this class can create an instance. The class has no instance
     * fields, and this empty constructor does nothing.
     */
    private R$string() {
    }
}
