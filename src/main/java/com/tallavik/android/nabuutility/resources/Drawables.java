/*
 * Fixed int constants named after drawables: sign-in button icons and text backgrounds in normal,
 * focused, pressed and disabled states for light and dark themes, action and launcher icons,
 * plus-one icons, attribution images and tab indicator states. Like the other holders here they
 * are compile-time constants that readers inline, so a changed value needs the readers compiled
 * again.
 */
package com.tallavik.android.nabuutility.resources;

public final class Drawables {
	
	public static final int common_full_open_on_phone = 2130837589;
	public static final int common_ic_googleplayservices = 2130837590;
	public static final int common_signin_btn_icon_dark = 2130837591;
	public static final int common_signin_btn_icon_disabled_dark = 2130837592;
	public static final int common_signin_btn_icon_disabled_focus_dark = 2130837593;
	public static final int common_signin_btn_icon_disabled_focus_light = 2130837594;
	public static final int common_signin_btn_icon_disabled_light = 2130837595;
	public static final int common_signin_btn_icon_focus_dark = 2130837596;
	public static final int common_signin_btn_icon_focus_light = 2130837597;
	public static final int common_signin_btn_icon_light = 2130837598;
	public static final int common_signin_btn_icon_normal_dark = 2130837599;
	public static final int common_signin_btn_icon_normal_light = 2130837600;
	public static final int common_signin_btn_icon_pressed_dark = 2130837601;
	public static final int common_signin_btn_icon_pressed_light = 2130837602;
	public static final int common_signin_btn_text_dark = 2130837603;
	public static final int common_signin_btn_text_disabled_dark = 2130837604;
	public static final int common_signin_btn_text_disabled_focus_dark = 2130837605;
	public static final int common_signin_btn_text_disabled_focus_light = 2130837606;
	public static final int common_signin_btn_text_disabled_light = 2130837607;
	public static final int common_signin_btn_text_focus_dark = 2130837608;
	public static final int common_signin_btn_text_focus_light = 2130837609;
	public static final int common_signin_btn_text_light = 2130837610;
	public static final int common_signin_btn_text_normal_dark = 2130837611;
	public static final int common_signin_btn_text_normal_light = 2130837612;
	public static final int common_signin_btn_text_pressed_dark = 2130837613;
	public static final int common_signin_btn_text_pressed_light = 2130837614;
	/**
	 * Values jump here from 2130837614 to 2130837642, and later entries leave further gaps, so the
	 * range is not dense.
	 */
	public static final int ic_action_notify_cancel = 2130837642;
	public static final int ic_action_search = 2130837643;
	public static final int ic_launcher = 2130837645;
	public static final int ic_plusone_medium_off_client = 2130837646;
	public static final int ic_plusone_small_off_client = 2130837647;
	public static final int ic_plusone_standard_off_client = 2130837648;
	public static final int ic_plusone_tall_off_client = 2130837649;
	public static final int ic_stat_notify_dfu = 2130837650;
	public static final int powered_by_google_dark = 2130837694;
	public static final int powered_by_google_light = 2130837695;
	public static final int refresh = 2130837736;
	public static final int vpi__tab_indicator = 2130837798;
	public static final int vpi__tab_selected_focused_holo = 2130837799;
	public static final int vpi__tab_selected_holo = 2130837800;
	public static final int vpi__tab_selected_pressed_holo = 2130837801;
	public static final int vpi__tab_unselected_focused_holo = 2130837802;
	public static final int vpi__tab_unselected_holo = 2130837803;
	public static final int vpi__tab_unselected_pressed_holo = 2130837804;
	/**
	 * The last two are out of order by value: nabu_logo_woring lies below powered_by_google_dark
	 * and close_icon is the lowest value in the class.
	 */
	public static final int nabu_logo_woring = 2130837685;
	public static final int close_icon = 2130837587;
}
