/*
 * Maps view and tag identifier names to int values that callers look up by field name. Fields with
 * a hex literal all share the upper 16 bits 0x7f09 and are fixed at compile time. Twenty-four
 * fields are declared without a value and take theirs from the matching R.id field in the static
 * block when the class is initialized. Readers therefore meet two kinds of field: literal ones,
 * whose numbers the compiler copies into the reading class, and assigned ones, read from this
 * class at run time.
 */
package app.resources;

import com.lanvarix.android.R;

/**
 * Final and method-free. Each field is an int handle, and the class keeps no other state.
 */
public final class IdRes {
    /**
     * Literal fields such as this one are constant variables, so they may be used as switch case
     * labels or annotation values. Any class that reads them keeps the compiled-in number until
     * that class is rebuilt.
     */
    public static final int action_bar = 0x7f090009;
    public static final int action_bar_activity_content = 0x7f09000a;
    public static final int action_bar_container = 0x7f09000b;
    public static final int action_bar_root = 0x7f09000c;
    public static final int action_bar_spinner = 0x7f09000d;
    public static final int action_bar_subtitle = 0x7f09000e;
    public static final int action_bar_title = 0x7f09000f;
    public static final int action_container = 0x7f090010;
    public static final int action_context_bar = 0x7f090011;
    public static final int action_divider = 0x7f090012;
    public static final int action_image = 0x7f090013;
    public static final int action_menu_divider = 0x7f090014;
    public static final int action_menu_presenter = 0x7f090015;
    public static final int action_mode_bar = 0x7f090016;
    public static final int action_mode_bar_stub = 0x7f090017;
    public static final int action_mode_close_button = 0x7f090018;
    public static final int action_text = 0x7f090019;
    public static final int actions = 0x7f09001b;
    public static final int activity_chooser_view_content = 0x7f09001c;
    public static final int add = 0x7f09001f;
    public static final int alertTitle = 0x7f090025;
    /**
     * arrow has no initializer. It lies between alertTitle at 0x7f090025 and async at 0x7f090031,
     * but its value is whatever R.id.arrow holds when the static block runs. Nothing about it can
     * be inferred from those neighbours.
     */
    public static final int arrow;
    public static final int async = 0x7f090031;
    public static final int auto = 0x7f090032;
    public static final int blocking = 0x7f090044;
    public static final int bottom = 0x7f090045;
    public static final int buttonPanel = 0x7f090056;
    public static final int center = 0x7f090061;
    public static final int checkbox = 0x7f090065;
    public static final int chronometer = 0x7f090066;
    public static final int container = 0x7f090084;
    public static final int content = 0x7f090085;
    public static final int contentPanel = 0x7f090086;
    public static final int coordinator = 0x7f09008a;
    public static final int custom = 0x7f09008e;
    public static final int customPanel = 0x7f09008f;
    public static final int decor_content_parent = 0x7f090099;
    public static final int default_activity_button = 0x7f09009a;
    public static final int design_bottom_sheet = 0x7f09009d;
    public static final int design_menu_item_action_area = 0x7f09009e;
    public static final int design_menu_item_action_area_stub = 0x7f09009f;
    public static final int design_menu_item_text = 0x7f0900a0;
    public static final int design_navigation_view = 0x7f0900a1;
    /**
     * Like arrow, a blank final filled in by the static block. Reading it forces this class to
     * initialize, and it cannot be used as a case label.
     */
    public static final int divider;
    public static final int edit_query = 0x7f0900ad;
    public static final int end = 0x7f0900b8;
    public static final int expand_activities_button = 0x7f0900be;
    public static final int expanded_menu = 0x7f0900bf;
    public static final int fill = 0x7f0900ce;
    public static final int filled = 0x7f0900d1;
    public static final int fixed = 0x7f0900d3;
    public static final int forever = 0x7f0900e1;
    public static final int frame_container = 0x7f0900e3;
    public static final int ghost_view = 0x7f0900eb;
    public static final int glide_custom_view_target_tag = 0x7f0900ec;
    public static final int group_divider = 0x7f0900ed;
    public static final int home = 0x7f0900ee;
    public static final int icon = 0x7f0900f2;
    public static final int icon_group = 0x7f0900f3;
    public static final int image = 0x7f0900f5;
    public static final int info = 0x7f0900fe;
    public static final int italic = 0x7f090107;
    public static final int item_touch_helper_previous_elevation = 0x7f090108;
    public static final int labeled = 0x7f090109;
    public static final int largeLabel = 0x7f09010a;
    public static final int left = 0x7f09010e;
    public static final int left_images = 0x7f090110;
    public static final int line1 = 0x7f090119;
    public static final int line3 = 0x7f09011a;
    public static final int listMode = 0x7f09011b;
    public static final int list_item = 0x7f09011d;
    /**
     * list_status through loading_more_panel form a run of five blank finals. Each needs exactly
     * one assignment in the static block, or the class will not compile.
     */
    public static final int list_status;
    public static final int list_status_panel;
    public static final int load_text;
    public static final int loading;
    public static final int loading_more_panel;
    public static final int masked = 0x7f09012d;
    public static final int message = 0x7f090130;
    public static final int mini = 0x7f090134;
    public static final int mtrl_child_content_container = 0x7f09013b;
    public static final int mtrl_internal_children_alpha_tag = 0x7f09013c;
    public static final int multiply = 0x7f09013d;
    public static final int navigation_header_container = 0x7f090140;
    /**
     * no_more_panel and no_more_text are also set from R.id at initialization. Adding a new blank
     * final anywhere here means adding its assignment in the static block as well.
     */
    public static final int no_more_panel;
    public static final int no_more_text;
    public static final int none = 0x7f090149;
    public static final int normal = 0x7f09014a;
    public static final int notification_background = 0x7f09014b;
    public static final int notification_main_column = 0x7f09014c;
    public static final int notification_main_column_container = 0x7f09014d;
    public static final int outline = 0x7f09015a;
    public static final int parallax = 0x7f09015d;
    public static final int parentPanel = 0x7f09015e;
    public static final int parent_matrix = 0x7f09015f;
    public static final int pin = 0x7f090162;
    public static final int progress_circular = 0x7f09016d;
    public static final int progress_horizontal = 0x7f09016e;
    public static final int radio = 0x7f090176;
    /**
     * Named exactly as the R.id field it is copied from, and the static block reads that exact
     * name. Renaming only one side breaks compilation.
     */
    public static final int recylcler_view;
    public static final int refresh_view;
    public static final int right = 0x7f090196;
    public static final int right_icon = 0x7f090198;
    public static final int right_side = 0x7f090199;
    public static final int right_text = 0x7f09019a;
    public static final int save_image_matrix = 0x7f09019f;
    public static final int save_non_transition_alpha = 0x7f0901a0;
    public static final int save_scale_type = 0x7f0901a1;
    public static final int screen = 0x7f0901a2;
    public static final int scrollIndicatorDown = 0x7f0901a4;
    public static final int scrollIndicatorUp = 0x7f0901a5;
    public static final int scrollView = 0x7f0901a6;
    public static final int scrollable = 0x7f0901a8;
    public static final int search_badge = 0x7f0901a9;
    public static final int search_bar = 0x7f0901aa;
    public static final int search_button = 0x7f0901ad;
    public static final int search_close_btn = 0x7f0901ae;
    public static final int search_edit_frame = 0x7f0901af;
    public static final int search_go_btn = 0x7f0901b0;
    public static final int search_mag_icon = 0x7f0901b1;
    public static final int search_plate = 0x7f0901b2;
    public static final int search_src_text = 0x7f0901b3;
    public static final int search_voice_btn = 0x7f0901b4;
    public static final int select_dialog_listview = 0x7f0901b6;
    public static final int selected = 0x7f0901b7;
    public static final int shortcut = 0x7f0901cb;
    public static final int sliding_tab;
    public static final int sliding_tab_container;
    public static final int smallLabel = 0x7f0901d6;
    public static final int snackbar_action = 0x7f0901d7;
    public static final int snackbar_text = 0x7f0901d8;
    public static final int spacer = 0x7f0901dc;
    public static final int split_action_bar = 0x7f0901dd;
    public static final int src_atop = 0x7f0901de;
    public static final int src_in = 0x7f0901df;
    public static final int src_over = 0x7f0901e0;
    public static final int start = 0x7f0901e4;
    public static final int stretch = 0x7f0901e7;
    public static final int submenuarrow = 0x7f0901ea;
    public static final int submit_area = 0x7f0901ec;
    public static final int tabMode = 0x7f0901ef;
    /**
     * tab_default_theme and, further down, tag_layout_id are blank finals inside a run of literal
     * fields. Code that switches over these ids can name tag_holder or tag_item_id in a case
     * label, but not these two.
     */
    public static final int tab_default_theme;
    public static final int tag_holder = 0x7f0901f7;
    public static final int tag_item_id = 0x7f0901f8;
    public static final int tag_layout_id;
    public static final int tag_transition_group = 0x7f0901fa;
    public static final int tag_unhandled_key_event_manager = 0x7f0901fb;
    public static final int tag_unhandled_key_listeners = 0x7f0901fc;
    public static final int text = 0x7f090200;
    public static final int text2 = 0x7f090201;
    public static final int textSpacerNoButtons = 0x7f090202;
    public static final int textSpacerNoTitle = 0x7f090203;
    public static final int text_input_password_toggle = 0x7f090205;
    public static final int textinput_counter = 0x7f090206;
    public static final int textinput_error = 0x7f090207;
    public static final int textinput_helper_text = 0x7f090208;
    public static final int time = 0x7f09020a;
    /**
     * tip and tip_panel fall between time at 0x7f09020a and title at 0x7f09020e. Because they are
     * assigned fields, their values are read from this class at run time and are not copied into
     * callers.
     */
    public static final int tip;
    public static final int tip_panel;
    public static final int title = 0x7f09020e;
    public static final int titleDividerNoCustom = 0x7f09020f;
    public static final int title_template = 0x7f090212;
    /**
     * All five toolbar fields are blank finals set in the static block, so none of them is a
     * compile-time constant. The literal top at 0x7f090218, right after them, is one.
     */
    public static final int toolbar;
    public static final int toolbar_container;
    public static final int toolbar_line;
    public static final int toolbar_margin;
    public static final int toolbar_title;
    public static final int top = 0x7f090218;
    public static final int topPanel = 0x7f090219;
    public static final int touch_outside = 0x7f090226;
    public static final int transition_current_scene = 0x7f090227;
    public static final int transition_layout_save = 0x7f090228;
    public static final int transition_position = 0x7f090229;
    public static final int transition_scene_layoutid_cache = 0x7f09022a;
    public static final int transition_transform = 0x7f09022b;
    public static final int uniform = 0x7f090237;
    public static final int unlabeled = 0x7f090238;
    public static final int up = 0x7f090239;
    public static final int view_offset_helper = 0x7f090246;
    public static final int view_pager;
    public static final int visible = 0x7f090249;
    public static final int wrap_content = 0x7f090261;
    /**
     * xrefresh_view is the last blank final in the table. The literals that follow it run without
     * a gap from 0x7f090264 to 0x7f09026d.
     */
    public static final int xrefresh_view;
    public static final int xrefreshview_footer_click_textview = 0x7f090264;
    public static final int xrefreshview_footer_content = 0x7f090265;
    public static final int xrefreshview_footer_hint_textview = 0x7f090266;
    public static final int xrefreshview_footer_progressbar = 0x7f090267;
    public static final int xrefreshview_header_arrow = 0x7f090268;
    public static final int xrefreshview_header_hint_textview = 0x7f090269;
    public static final int xrefreshview_header_ok = 0x7f09026a;
    public static final int xrefreshview_header_progressbar = 0x7f09026b;
    public static final int xrefreshview_header_text = 0x7f09026c;
    public static final int xrefreshview_header_time = 0x7f09026d;

    static {
        // Runs once, on the first initialization of IdRes, and reading a literal field does not
        // cause that initialization. It copies each blank final from the R.id field of the same
        // name, twenty-four assignments in all. Each field must be assigned exactly once here, and
        // a name missing from R.id stops the class from compiling.
        arrow = R.id.arrow;
        divider = R.id.divider;
        list_status = R.id.list_status;
        list_status_panel = R.id.list_status_panel;
        load_text = R.id.load_text;
        loading = R.id.loading;
        loading_more_panel = R.id.loading_more_panel;
        no_more_panel = R.id.no_more_panel;
        no_more_text = R.id.no_more_text;
        recylcler_view = R.id.recylcler_view;
        refresh_view = R.id.refresh_view;
        sliding_tab = R.id.sliding_tab;
        sliding_tab_container = R.id.sliding_tab_container;
        tab_default_theme = R.id.tab_default_theme;
        tag_layout_id = R.id.tag_layout_id;
        tip = R.id.tip;
        tip_panel = R.id.tip_panel;
        toolbar = R.id.toolbar;
        toolbar_container = R.id.toolbar_container;
        toolbar_line = R.id.toolbar_line;
        toolbar_margin = R.id.toolbar_margin;
        toolbar_title = R.id.toolbar_title;
        view_pager = R.id.view_pager;
        xrefresh_view = R.id.xrefresh_view;
    }
}
