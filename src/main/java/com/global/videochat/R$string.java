package com.global.videochat;

/**
 * Type byte 0x06: entries run from 0x7F060000 (2131099648) to 0x7F06004D (2131099725). One id
 * stands for every translation of a string, and getString picks the text for the current locale at
 * run time. As with the other tables, these constants are copied into calling classes when they
 * compile, so changed values reach callers only after those classes are recompiled.
 */
public final class R$string {

    public static final int abc_action_bar_home_description = 2131099648;
    public static final int abc_action_bar_home_description_format = 2131099649;
    public static final int abc_action_bar_home_subtitle_description_format = 2131099650;
    public static final int abc_action_bar_up_description = 2131099651;
    public static final int abc_action_menu_overflow_description = 2131099652;
    public static final int abc_action_mode_done = 2131099653;
    public static final int abc_activity_chooser_view_see_all = 2131099654;
    public static final int abc_activitychooserview_choose_application = 2131099655;
    public static final int abc_searchview_description_clear = 2131099656;
    public static final int abc_searchview_description_query = 2131099657;
    public static final int abc_searchview_description_search = 2131099658;
    public static final int abc_searchview_description_submit = 2131099659;
    public static final int abc_searchview_description_voice = 2131099660;
    public static final int abc_shareactionprovider_share_with = 2131099661;
    public static final int abc_shareactionprovider_share_with_application = 2131099662;
    public static final int common_android_wear_notification_needs_update_text = 2131099663;
    public static final int common_android_wear_update_text = 2131099664;
    public static final int common_android_wear_update_title = 2131099665;
    public static final int common_google_play_services_api_unavailable_text = 2131099666;
    public static final int common_google_play_services_enable_button = 2131099667;
    public static final int common_google_play_services_enable_text = 2131099668;
    public static final int common_google_play_services_enable_title = 2131099669;
    public static final int common_google_play_services_error_notification_requested_by_msg = 2131099670;
    public static final int common_google_play_services_install_button = 2131099671;
    public static final int common_google_play_services_install_text_phone = 2131099672;
    public static final int common_google_play_services_install_text_tablet = 2131099673;
    public static final int common_google_play_services_install_title = 2131099674;
    public static final int common_google_play_services_invalid_account_text = 2131099675;
    public static final int common_google_play_services_invalid_account_title = 2131099676;
    public static final int common_google_play_services_needs_enabling_title = 2131099677;
    public static final int common_google_play_services_network_error_text = 2131099678;
    public static final int common_google_play_services_network_error_title = 2131099679;
    public static final int common_google_play_services_notification_needs_update_title = 2131099680;
    public static final int common_google_play_services_notification_ticker = 2131099681;
    public static final int common_google_play_services_sign_in_failed_text = 2131099682;
    public static final int common_google_play_services_sign_in_failed_title = 2131099683;
    public static final int common_google_play_services_unknown_issue = 2131099684;
    public static final int common_google_play_services_unsupported_text = 2131099685;
    public static final int common_google_play_services_unsupported_title = 2131099686;
    public static final int common_google_play_services_update_button = 2131099687;
    public static final int common_google_play_services_update_text = 2131099688;
    public static final int common_google_play_services_update_title = 2131099689;
    public static final int common_google_play_services_updating_text = 2131099690;
    public static final int common_google_play_services_updating_title = 2131099691;
    public static final int common_open_on_phone = 2131099692;


    /**
     * The app's own strings start at 0x7F06002D and are numbered in name order after the library
     * block above. Adding a name in the middle of that order would shift every later id when the
     * table is rebuilt.
     */
    public static final int accept = 2131099693;


    public static final int app_name = 2131099694;


    public static final int auth_google_play_services_client_facebook_display_name = 2131099695;


    public static final int auth_google_play_services_client_google_display_name = 2131099696;


    public static final int call_start = 2131099697;


    public static final int com_crashlytics_android_build_id = 2131099698;


    public static final int crash_report_dialog_ok_toast = 2131099699;


    public static final int crash_report_dialog_text = 2131099700;


    public static final int crash_report_dialog_title = 2131099701;


    public static final int crash_report_toast_text = 2131099702;


    public static final int create_calendar_message = 2131099703;


    public static final int create_calendar_title = 2131099704;


    public static final int decline = 2131099705;


    public static final int dialog_cancel = 2131099706;


    public static final int dialog_ok = 2131099707;


    public static final int dialog_randomcall_txt = 2131099708;


    public static final int dialog_randomcall_txt2 = 2131099709;


    public static final int dialog_randomcall_txt3 = 2131099710;


    public static final int dialog_request_call_permission = 2131099711;


    public static final int dialog_start = 2131099712;


    public static final int dialog_title = 2131099713;


    public static final int handa_auth_msg1 = 2131099714;


    /**
     * Sorting is by text, so handa_auth_msg10 (0x7F060043) and msg11 (0x7F060044) sit between msg1
     * (0x7F060042) and msg2 (0x7F060045). The digits in these names are not offsets from msg1.
     */
    public static final int handa_auth_msg10 = 2131099715;


    public static final int handa_auth_msg11 = 2131099716;


    public static final int handa_auth_msg2 = 2131099717;


    public static final int handa_auth_msg3 = 2131099718;


    public static final int handa_auth_msg4 = 2131099719;


    public static final int handa_auth_msg5 = 2131099720;


    public static final int handa_auth_msg6 = 2131099721;


    public static final int handa_auth_msg7 = 2131099722;


    public static final int handa_auth_msg8 = 2131099723;


    public static final int store_picture_message = 2131099724;


    public static final int store_picture_title = 2131099725;
}
