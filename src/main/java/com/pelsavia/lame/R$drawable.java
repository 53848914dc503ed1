/*
 * Maps drawable names to fixed int identifiers, one public static final field per drawable, so
 * code can refer to a drawable by a named constant instead of a bare number. The class has no
 * state beyond these constants and no behaviour: nothing is computed, looked up or checked at run
 * time. Every value begins with 0x7f08, and the values rise strictly from the first field to the
 * last, so no two names share an identifier.
 */
package com.pelsavia.lame;

/**
 * Declared final with a private constructor, so the class is only a holder for its constants; the
 * name R$drawable is used exactly as written wherever it is referenced.
 */
public final class R$drawable {
    /**
     * Each field is a compile-time constant because it is static, final, of type int and set from
     * a literal, so Java copies the number directly into any class that reads it; changing a value
     * here has no effect on already-built callers until they are recompiled.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080045;
    public static final int abc_action_bar_item_background_material = 0x7f080046;
    public static final int abc_btn_borderless_material = 0x7f080047;
    public static final int abc_btn_check_material = 0x7f080048;
    public static final int abc_btn_check_material_anim = 0x7f080049;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08004a;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08004b;
    public static final int abc_btn_colored_material = 0x7f08004c;
    public static final int abc_btn_default_mtrl_shape = 0x7f08004d;
    public static final int abc_btn_radio_material = 0x7f08004e;
    public static final int abc_btn_radio_material_anim = 0x7f08004f;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080050;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080051;
    /**
     * The two switch entries end in 00001 and 00012 yet take the neighbouring values 0x7f080052
     * and 0x7f080053, showing that digits inside a name say nothing about the identifier it maps
     * to.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080052;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080053;
    public static final int abc_cab_background_internal_bg = 0x7f080054;
    public static final int abc_cab_background_top_material = 0x7f080055;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f080056;
    public static final int abc_control_background_material = 0x7f080057;
    public static final int abc_dialog_material_background = 0x7f080058;
    public static final int abc_edit_text_material = 0x7f080059;
    public static final int abc_ic_ab_back_material = 0x7f08005a;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08005b;
    public static final int abc_ic_clear_material = 0x7f08005c;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08005d;
    public static final int abc_ic_go_search_api_material = 0x7f08005e;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f08005f;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080060;
    public static final int abc_ic_menu_overflow_material = 0x7f080061;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080062;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080063;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080064;
    public static final int abc_ic_search_api_material = 0x7f080065;
    public static final int abc_ic_voice_search_api_material = 0x7f080066;
    public static final int abc_item_background_holo_dark = 0x7f080067;
    public static final int abc_item_background_holo_light = 0x7f080068;
    public static final int abc_list_divider_material = 0x7f080069;
    public static final int abc_list_divider_mtrl_alpha = 0x7f08006a;
    public static final int abc_list_focused_holo = 0x7f08006b;
    public static final int abc_list_longpressed_holo = 0x7f08006c;
    public static final int abc_list_pressed_holo_dark = 0x7f08006d;
    public static final int abc_list_pressed_holo_light = 0x7f08006e;
    /**
     * Long names are kept in full; these two differ only in their last word and map to 0x7f08006f
     * and 0x7f080070, so a typo that swaps dark and light still compiles and silently selects the
     * other drawable.
     */
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f08006f;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f080070;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f080071;
    public static final int abc_list_selector_disabled_holo_light = 0x7f080072;
    public static final int abc_list_selector_holo_dark = 0x7f080073;
    public static final int abc_list_selector_holo_light = 0x7f080074;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080075;
    public static final int abc_popup_background_mtrl_mult = 0x7f080076;
    public static final int abc_ratingbar_indicator_material = 0x7f080077;
    public static final int abc_ratingbar_material = 0x7f080078;
    public static final int abc_ratingbar_small_material = 0x7f080079;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f08007a;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f08007b;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f08007c;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f08007d;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f08007e;
    public static final int abc_seekbar_thumb_material = 0x7f08007f;
    public static final int abc_seekbar_tick_mark_material = 0x7f080080;
    public static final int abc_seekbar_track_material = 0x7f080081;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f080082;
    public static final int abc_spinner_textfield_background_material = 0x7f080083;
    public static final int abc_star_black_48dp = 0x7f080084;
    public static final int abc_star_half_black_48dp = 0x7f080085;
    public static final int abc_switch_thumb_material = 0x7f080086;
    public static final int abc_switch_track_mtrl_alpha = 0x7f080087;
    public static final int abc_tab_indicator_material = 0x7f080088;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f080089;
    public static final int abc_text_cursor_material = 0x7f08008a;
    public static final int abc_text_select_handle_left_mtrl = 0x7f08008b;
    public static final int abc_text_select_handle_middle_mtrl = 0x7f08008c;
    public static final int abc_text_select_handle_right_mtrl = 0x7f08008d;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f08008e;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f08008f;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080090;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080091;
    public static final int abc_textfield_search_material = 0x7f080092;
    /**
     * The abc_ block ends here at 0x7f080093, and the next field starts at 0x7f08009a, a gap of
     * six values. Numbers are not contiguous, so code must not step from one identifier to the
     * next or infer a count from a range.
     */
    public static final int abc_vector_test = 0x7f080093;
    /**
     * From this point the prefixes change (avd_, btn_, design_, ic_, material_, mtrl_,
     * notification_, tooltip_), and names still follow alphabetical order with values still
     * increasing, so a new field slotted in by name must receive a value between its neighbours to
     * keep that order.
     */
    public static final int avd_hide_password = 0x7f08009a;
    public static final int avd_show_password = 0x7f08009b;
    /**
     * The jump from 0x7f08009b to 0x7f08015c is the largest gap so far; the values skipped between
     * them belong to no field in this class.
     */
    public static final int btn_checkbox_checked_mtrl = 0x7f08015c;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f08015d;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f08015e;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f08015f;
    public static final int btn_radio_off_mtrl = 0x7f080160;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f080161;
    public static final int btn_radio_on_mtrl = 0x7f080162;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f080163;
    public static final int design_fab_background = 0x7f080188;
    public static final int design_ic_visibility = 0x7f080189;
    public static final int design_ic_visibility_off = 0x7f08018a;
    public static final int design_password_eye = 0x7f08018b;
    public static final int design_snackbar_background = 0x7f08018c;
    /**
     * The four ic_ entries are spread far apart, 0x7f0802dd, 0x7f080328 and then 0x7f080362
     * upward, although their names sit next to each other alphabetically.
     */
    public static final int ic_clock_black_24dp = 0x7f0802dd;
    public static final int ic_keyboard_black_24dp = 0x7f080328;
    public static final int ic_mtrl_checked_circle = 0x7f080362;
    public static final int ic_mtrl_chip_checked_black = 0x7f080363;
    public static final int ic_mtrl_chip_checked_circle = 0x7f080364;
    public static final int ic_mtrl_chip_close_circle = 0x7f080365;
    /**
     * The material_ entries run without gaps from 0x7f080404 to 0x7f08040d, one step per field,
     * ten fields in all.
     */
    public static final int material_cursor_drawable = 0x7f080404;
    public static final int material_ic_calendar_black_24dp = 0x7f080405;
    public static final int material_ic_clear_black_24dp = 0x7f080406;
    public static final int material_ic_edit_black_24dp = 0x7f080407;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f080408;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f080409;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f08040a;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f08040b;
    public static final int material_ic_menu_arrow_down_black_24dp = 0x7f08040c;
    public static final int material_ic_menu_arrow_up_black_24dp = 0x7f08040d;
    public static final int mtrl_dialog_background = 0x7f080419;
    public static final int mtrl_dropdown_arrow = 0x7f08041a;
    public static final int mtrl_ic_arrow_drop_down = 0x7f08041b;
    public static final int mtrl_ic_arrow_drop_up = 0x7f08041c;
    /**
     * Between mtrl_ic_cancel at 0x7f08041d and mtrl_ic_error at 0x7f080421 three values are
     * skipped, and another is skipped before mtrl_navigation_bar_item_background at 0x7f080423.
     */
    public static final int mtrl_ic_cancel = 0x7f08041d;
    public static final int mtrl_ic_error = 0x7f080421;
    public static final int mtrl_navigation_bar_item_background = 0x7f080423;
    public static final int mtrl_popupmenu_background = 0x7f080424;
    public static final int mtrl_tabs_default_indicator = 0x7f080432;
    public static final int navigation_empty_icon = 0x7f080433;
    /**
     * The notification_ group and notify_panel_notification_icon_bg run in one unbroken sequence
     * from 0x7f080435 to 0x7f080440, twelve fields in all.
     */
    public static final int notification_action_background = 0x7f080435;
    public static final int notification_bg = 0x7f080436;
    public static final int notification_bg_low = 0x7f080437;
    public static final int notification_bg_low_normal = 0x7f080438;
    public static final int notification_bg_low_pressed = 0x7f080439;
    public static final int notification_bg_normal = 0x7f08043a;
    public static final int notification_bg_normal_pressed = 0x7f08043b;
    public static final int notification_icon_background = 0x7f08043c;
    public static final int notification_template_icon_bg = 0x7f08043d;
    public static final int notification_template_icon_low_bg = 0x7f08043e;
    public static final int notification_tile_bg = 0x7f08043f;
    public static final int notify_panel_notification_icon_bg = 0x7f080440;
    /**
     * The two tooltip_ fields hold the highest values here, 0x7f080506 and 0x7f080507; a field
     * whose name sorts after them would need a value above 0x7f080507 to keep the rising order.
     */
    public static final int tooltip_frame_dark = 0x7f080506;
    public static final int tooltip_frame_light = 0x7f080507;

    /**
     * The empty private constructor blocks instantiation from outside the class; all access goes
     * through the static fields, so no instance is ever needed.
     */
    private R$drawable() {
    }
}
