/*
 * Fixed ids for header and footer padding and for indicator radius and padding dimensions; as
 * compile-time constants, their values are inlined into callers.
 */
package com.app.resources;

/**
 * Dimension resource ids.
 */
public final class DimenIds {
	
	public static final int header_footer_left_right_padding = 2131165257;
	public static final int header_footer_top_bottom_padding = 2131165258;
	public static final int indicator_corner_radius = 2131165259;
	public static final int indicator_internal_padding = 2131165260;
	public static final int indicator_right_padding = 2131165261;
	}
