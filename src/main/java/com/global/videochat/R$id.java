package com.global.videochat;

/**
 * Each value packs three fields as 0xPPTTEEEE: package 0x7F, resource type 0x0C for ids, and an
 * entry index. For example, 2131492931 is 0x7F0C0043, entry 67. The numbers must match the
 * resource table built with the app. A hand-edited value points at a different view or at none,
 * and then findViewById returns the wrong view or null. The fields are static final int with
 * constant initializers, so javac copies them into every class that reads them. A change here
 * reaches those callers only after they are recompiled.
 */
public final class R$id {
    /**
     * Lines are not in value order, and lookup uses only the number. Moving lines around changes
     * nothing, but changing a value does.
     */
    public static final int LLayoutForAD        = 2131492931;
    public static final int action_bar        = 2131492917;

    /**
     * This is the lowest id in the table: 2131492864 is 0x7F0C0000, entry 0.
     */
    public static final int action_bar_activity_content     = 2131492864;
    public static final int action_bar_container     = 2131492916;

    public static final int action_bar_root     = 2131492912;
    public static final int action_bar_spinner     = 2131492865;
    public static final int action_bar_subtitle     = 2131492899;
    public static final int action_bar_title     = 2131492898;
    public static final int action_context_bar     = 2131492918;
    public static final int action_menu_divider     = 2131492866;
    public static final int action_menu_presenter     = 2131492867;

    public static final int action_mode_bar     = 2131492914;

    public static final int action_mode_bar_stub     = 2131492913;
    public static final int action_mode_close_button     = 2131492900;
    public static final int activity_chooser_view_content     = 2131492901;
    public static final int adjust_height     = 2131492886;
    public static final int adjust_width     = 2131492887;
    public static final int always     = 2131492888;

    public static final int auth_confirm        = 2131492947;
    public static final int auth_confirm1        = 2131492957;
    public static final int auth_receive        = 2131492946;
    public static final int auth_receive1        = 2131492955;

    public static final int beginning     = 2131492883;
    public static final int bottom     = 2131492896;
    /**
     * btn_cancel (0x7F0C0023) and cancel (0x7F0C0062) are separate ids. A view declared with one
     * is not found by the other, and the same holds for btn_ok and ok.
     */
    public static final int btn_cancel        = 2131492935;
    public static final int btn_ok        = 2131492936;
    public static final int button1        = 2131492942;
    public static final int button2        = 2131492950;

    /**
     * At 0x7F0C0062 this is the highest id here, so the table spans entries 0 to 98.
     */
    public static final int cancel        = 2131492962;
    public static final int checkbox     = 2131492909;

    public static final int chk        = 2131492960;

    public static final int collapseActionView     = 2131492889;
    public static final int decor_content_parent     = 2131492915;
    public static final int default_activity_button     = 2131492904;
    public static final int dialog     = 2131492893;
    public static final int disableHome     = 2131492876;
    public static final int dropdown     = 2131492894;
    public static final int edit_query     = 2131492919;

    public static final int emailInputEt        = 2131492954;

    public static final int end     = 2131492884;
    public static final int expand_activities_button     = 2131492902;
    public static final int expanded_menu     = 2131492908;
    public static final int group        = 2131492951;
    public static final int group_01        = 2131492952;
    public static final int group_02        = 2131492953;
    public static final int home     = 2131492868;
    public static final int homeAsUp     = 2131492877;
    public static final int icon     = 2131492906;
    public static final int ifRoom     = 2131492890;

    public static final int image        = 2131492903;

    public static final int input_authNum        = 2131492945;
    public static final int input_authNum1        = 2131492956;

    public static final int listMode     = 2131492873;
    public static final int list_item     = 2131492905;
    public static final int middle     = 2131492885;
    public static final int msgTv1        = 2131492948;

    public static final int never     = 2131492891;
    public static final int none     = 2131492878;
    public static final int normal     = 2131492874;
    public static final int ok        = 2131492961;

    public static final int password01        = 2131492939;

    public static final int password02        = 2131492941;

    /**
     * Name suffixes do not follow id order: phoneNum2 is 0x7F0C004C, phoneNum1 0x7F0C004F and
     * phoneNum3 0x7F0C0050. Ids of related fields cannot be derived from one another by
     * arithmetic.
     */
    public static final int phoneNum1        = 2131492943;

    public static final int phoneNum2        = 2131492940;

    public static final int phoneNum3        = 2131492944;


    public static final int progress_circular     = 2131492869;
    public static final int progress_horizontal     = 2131492870;
    public static final int radio     = 2131492911;
    public static final int search_badge     = 2131492921;
    public static final int search_bar     = 2131492920;
    public static final int search_button     = 2131492922;
    public static final int search_close_btn     = 2131492927;
    public static final int search_edit_frame     = 2131492923;
    public static final int search_go_btn     = 2131492929;
    public static final int search_mag_icon     = 2131492924;
    public static final int search_plate     = 2131492925;
    public static final int search_src_text     = 2131492926;
    public static final int search_voice_btn     = 2131492930;
    public static final int short_cutBtn        = 2131492949;
    public static final int shortcut     = 2131492910;
    public static final int showCustom     = 2131492879;
    public static final int showHome     = 2131492880;
    public static final int showTitle     = 2131492881;

    public static final int split_action_bar     = 2131492871;
    public static final int start        = 2131492932;
    public static final int submit_area     = 2131492928;

    public static final int tabMode     = 2131492875;

    public static final int title        = 2131492907;
    public static final int titleTv        = 2131492937;


    public static final int top     = 2131492897;
    public static final int tvContent        = 2131492933;

    public static final int tvContent2        = 2131492934;


    public static final int txt        = 2131492959;


    public static final int up     = 2131492872;
    public static final int useLogo     = 2131492882;
    public static final int visibleTxtTv01        = 2131492938;

    public static final int webview     = 2131492958;
    public static final int withText     = 2131492892;
    public static final int wrap_content     = 2131492895;
}
