/*
 * Gives string resources int handles as fields, so callers can name a string by field. Literal
 * fields share the upper 16 bits 0x7f10 and are fixed at compile time. list_empty,
 * list_failed_code, list_no_more and perm_not_granted are blank finals filled from R.string in the
 * static block. title_activity_main takes R.string's value through its own initializer instead.
 */
package app.resources;

import com.lanvarix.android.R;

/**
 * Final and method-free; the only way to use it is to read a field.
 */
public final class StringRes {
    public static final int abc_action_bar_home_description = 0x7f100000;
    public static final int abc_action_bar_up_description = 0x7f100001;
    public static final int abc_action_menu_overflow_description = 0x7f100002;
    public static final int abc_action_mode_done = 0x7f100003;
    public static final int abc_activity_chooser_view_see_all = 0x7f100004;
    public static final int abc_activitychooserview_choose_application = 0x7f100005;
    public static final int abc_capital_off = 0x7f100006;
    public static final int abc_capital_on = 0x7f100007;
    public static final int abc_font_family_body_1_material = 0x7f100008;
    public static final int abc_font_family_body_2_material = 0x7f100009;
    public static final int abc_font_family_button_material = 0x7f10000a;
    public static final int abc_font_family_caption_material = 0x7f10000b;
    public static final int abc_font_family_display_1_material = 0x7f10000c;
    public static final int abc_font_family_display_2_material = 0x7f10000d;
    public static final int abc_font_family_display_3_material = 0x7f10000e;
    public static final int abc_font_family_display_4_material = 0x7f10000f;
    public static final int abc_font_family_headline_material = 0x7f100010;
    public static final int abc_font_family_menu_material = 0x7f100011;
    public static final int abc_font_family_subhead_material = 0x7f100012;
    public static final int abc_font_family_title_material = 0x7f100013;
    public static final int abc_menu_alt_shortcut_label = 0x7f100014;
    public static final int abc_menu_ctrl_shortcut_label = 0x7f100015;
    public static final int abc_menu_delete_shortcut_label = 0x7f100016;
    public static final int abc_menu_enter_shortcut_label = 0x7f100017;
    public static final int abc_menu_function_shortcut_label = 0x7f100018;
    public static final int abc_menu_meta_shortcut_label = 0x7f100019;
    public static final int abc_menu_shift_shortcut_label = 0x7f10001a;
    public static final int abc_menu_space_shortcut_label = 0x7f10001b;
    public static final int abc_menu_sym_shortcut_label = 0x7f10001c;
    public static final int abc_prepend_shortcut_label = 0x7f10001d;
    public static final int abc_search_hint = 0x7f10001e;
    public static final int abc_searchview_description_clear = 0x7f10001f;
    public static final int abc_searchview_description_query = 0x7f100020;
    public static final int abc_searchview_description_search = 0x7f100021;
    public static final int abc_searchview_description_submit = 0x7f100022;
    public static final int abc_searchview_description_voice = 0x7f100023;
    public static final int abc_shareactionprovider_share_with = 0x7f100024;
    public static final int abc_shareactionprovider_share_with_application = 0x7f100025;
    public static final int abc_toolbar_collapse_description = 0x7f100026;
    /**
     * app_name is 0x7f100035, while the run of literals above it ends at 0x7f100026. The values
     * here are therefore not consecutive, and none can be computed from another.
     */
    public static final int app_name = 0x7f100035;
    public static final int appbar_scrolling_view_behavior = 0x7f100037;
    public static final int bottom_sheet_behavior = 0x7f100041;
    public static final int character_counter_content_description = 0x7f10004c;
    public static final int character_counter_pattern = 0x7f10004d;
    public static final int fab_transformation_scrim_behavior = 0x7f100067;
    public static final int fab_transformation_sheet_behavior = 0x7f100068;
    public static final int hide_bottom_view_on_scroll_behavior = 0x7f100079;
    /**
     * This field and the two after it have no initializer and get their values only in the static
     * block. Reading any of them initializes this class, which reading a literal field does not.
     */
    public static final int list_empty;
    public static final int list_failed_code;
    public static final int list_no_more;
    public static final int mtrl_chip_close_icon_content_description = 0x7f1000aa;
    public static final int password_toggle_content_description = 0x7f1000b9;
    public static final int path_password_eye = 0x7f1000ba;
    public static final int path_password_eye_mask_strike_through = 0x7f1000bb;
    public static final int path_password_eye_mask_visible = 0x7f1000bc;
    public static final int path_password_strike_through = 0x7f1000bd;
    /**
     * Set in the static block in the same way, not from a literal, so it cannot be a switch case
     * label.
     */
    public static final int perm_not_granted;
    public static final int search_menu_title = 0x7f1000de;
    public static final int status_bar_notification_info_overflow = 0x7f1000ea;
    /**
     * Initialized inline from R.string.title_activity_main rather than in the static block.
     * Whether this field is a compile-time constant, usable in case labels and copied into
     * readers, depends on whether that R field itself is one.
     */
    public static final int title_activity_main = R.string.title_activity_main;
    public static final int xrefreshview_footer_hint_click = 0x7f100134;
    public static final int xrefreshview_footer_hint_complete = 0x7f100135;
    public static final int xrefreshview_footer_hint_fail = 0x7f100136;
    public static final int xrefreshview_footer_hint_normal = 0x7f100137;
    public static final int xrefreshview_footer_hint_ready = 0x7f100138;
    public static final int xrefreshview_footer_hint_release = 0x7f100139;
    public static final int xrefreshview_header_hint_loaded = 0x7f10013a;
    public static final int xrefreshview_header_hint_loaded_fail = 0x7f10013b;
    public static final int xrefreshview_header_hint_loading = 0x7f10013c;
    public static final int xrefreshview_header_hint_normal = 0x7f10013d;
    public static final int xrefreshview_header_hint_ready = 0x7f10013e;
    public static final int xrefreshview_header_hint_refreshing = 0x7f10013f;
    public static final int xrefreshview_header_last_time = 0x7f100140;
    public static final int xrefreshview_never_refresh = 0x7f100141;
    public static final int xrefreshview_refresh_days_ago = 0x7f100142;
    public static final int xrefreshview_refresh_hours_ago = 0x7f100143;
    public static final int xrefreshview_refresh_justnow = 0x7f100144;
    public static final int xrefreshview_refresh_minutes_ago = 0x7f100145;

    static {
        // Runs once at class initialization and assigns the four blank finals. Each must be
        // assigned exactly once here or the class fails to compile. A name absent from R.string
        // also stops the build.
        list_empty = R.string.list_empty;
        list_failed_code = R.string.list_failed_code;
        list_no_more = R.string.list_no_more;
        perm_not_granted = R.string.perm_not_granted;
    }
}
