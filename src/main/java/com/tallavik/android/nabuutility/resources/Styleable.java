/*
 * Constant arrays used in place of generated R.styleable fields.
 */
package com.tallavik.android.nabuutility.resources;

/**
 * Styleable attribute arrays and their indexes kept as fixed ints instead of R fields. The attr
 * ids are pinned in res/values/attrs_parallax.xml; each index is the attr's place in the array.
 */
public final class Styleable {

	/**
	 * The order must match the index constants below. Attribute values come back in array order,
	 * so ParallaxScroll_alpha_factor = 1 reads the second id.
	 */
	public static final int[] ParallaxScroll = {
			0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
	};
	public static final int ParallaxScroll_parallax_factor = 0;
	public static final int ParallaxScroll_alpha_factor = 1;
	public static final int ParallaxScroll_inner_parallax_factor = 2;
	public static final int ParallaxScroll_parallax_views_num = 3;
}
