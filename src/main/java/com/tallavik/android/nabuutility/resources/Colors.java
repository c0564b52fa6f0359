/*
 * Fixed int constants named after colours, from plain app colours to sign-in button text, page
 * indicator and wallet theme entries. They are static final primitives, so Java inlines them into
 * every class that reads them: a changed value takes effect in a reader only once that reader is
 * compiled again. Entries are listed by name rather than by value, and the values are not a dense
 * range, so a new entry's number cannot be found by counting from its neighbours.
 */
package com.tallavik.android.nabuutility.resources;

public final class Colors {
	
	/**
	 * From here values rise by one in name order, except where noted below.
	 */
	public static final int black = 2131296256;
	public static final int common_action_bar_splitter = 2131296257;
	public static final int common_signin_btn_dark_text_default = 2131296258;
	public static final int common_signin_btn_dark_text_disabled = 2131296259;
	public static final int common_signin_btn_dark_text_focused = 2131296260;
	public static final int common_signin_btn_dark_text_pressed = 2131296261;
	public static final int common_signin_btn_default_background = 2131296262;
	public static final int common_signin_btn_light_text_default = 2131296263;
	public static final int common_signin_btn_light_text_disabled = 2131296264;
	public static final int common_signin_btn_light_text_focused = 2131296265;
	public static final int common_signin_btn_light_text_pressed = 2131296266;
	/**
	 * These two hold 2131296316 and 2131296317, higher than every entry down to white, yet sit
	 * here in name order.
	 */
	public static final int common_signin_btn_text_dark = 2131296316;
	public static final int common_signin_btn_text_light = 2131296317;
	public static final int dark_grey = 2131296267;
	public static final int dark_grey2 = 2131296268;
	public static final int dark_grey3 = 2131296269;
	public static final int darkgreen = 2131296270;
	public static final int default_circle_indicator_fill_color = 2131296271;
	public static final int default_circle_indicator_page_color = 2131296272;
	public static final int default_circle_indicator_stroke_color = 2131296273;
	public static final int default_line_indicator_selected_color = 2131296274;
	public static final int default_line_indicator_unselected_color = 2131296275;
	public static final int default_title_indicator_footer_color = 2131296276;
	public static final int default_title_indicator_selected_color = 2131296277;
	public static final int default_title_indicator_text_color = 2131296278;
	public static final int default_underline_indicator_selected_color = 2131296279;
	public static final int divider = 2131296280;
	public static final int green = 2131296281;
	public static final int green_notification = 2131296282;
	public static final int grey = 2131296283;
	public static final int grey2 = 2131296284;
	public static final int grey3 = 2131296285;
	/**
	 * 2131296286 and 2131296287 are skipped between grey3 and orange, as is 2131296290 between red
	 * and transparent; no constant here uses them.
	 */
	public static final int orange = 2131296288;
	public static final int red = 2131296289;
	public static final int transparent = 2131296291;
	public static final int transparent_black = 2131296292;
	public static final int transparent_green = 2131296293;
	public static final int vpi__background_holo_dark = 2131296294;
	public static final int vpi__background_holo_light = 2131296295;
	public static final int vpi__bright_foreground_disabled_holo_dark = 2131296296;
	public static final int vpi__bright_foreground_disabled_holo_light = 2131296297;
	public static final int vpi__bright_foreground_holo_dark = 2131296298;
	public static final int vpi__bright_foreground_holo_light = 2131296299;
	public static final int vpi__bright_foreground_inverse_holo_dark = 2131296300;
	public static final int vpi__bright_foreground_inverse_holo_light = 2131296301;
	public static final int wallet_bright_foreground_disabled_holo_light = 2131296302;
	public static final int wallet_bright_foreground_holo_dark = 2131296303;
	public static final int wallet_bright_foreground_holo_light = 2131296304;
	public static final int wallet_dim_foreground_disabled_holo_dark = 2131296305;
	public static final int wallet_dim_foreground_holo_dark = 2131296306;
	public static final int wallet_dim_foreground_inverse_disabled_holo_dark = 2131296307;
	public static final int wallet_dim_foreground_inverse_holo_dark = 2131296308;
	public static final int wallet_highlighted_text_holo_dark = 2131296309;
	public static final int wallet_highlighted_text_holo_light = 2131296310;
	public static final int wallet_hint_foreground_holo_dark = 2131296311;
	public static final int wallet_hint_foreground_holo_light = 2131296312;
	public static final int wallet_holo_blue_light = 2131296313;
	public static final int wallet_link_text_light = 2131296314;
	public static final int white = 2131296315;
	/**
	 * These last four follow value order, 2131296318 to 2131296321, not name order, and continue
	 * the sequence after the two sign-in text entries above.
	 */
	public static final int vpi__dark_theme = 2131296318;
	public static final int vpi__light_theme = 2131296319;
	public static final int wallet_primary_text_holo_light = 2131296320;
	public static final int wallet_secondary_text_holo_dark = 2131296321;
}
