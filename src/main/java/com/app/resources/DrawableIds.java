/*
 * Fixed ids for a flip image, five girl_refresh images and three indicator images, inlined into
 * callers as compile-time constants.
 */
package com.app.resources;

/**
 * Drawable resource ids.
 */
public final class DrawableIds {
	
	public static final int default_ptr_flip = 2130837617;
	/**
	 * These five ids run consecutively, 2130837648 to 2130837652.
	 */
	public static final int girl_refresh_00 = 2130837648;
	public static final int girl_refresh_01 = 2130837649;
	public static final int girl_refresh_02 = 2130837650;
	public static final int girl_refresh_03 = 2130837651;
	public static final int girl_refresh_04 = 2130837652;
	public static final int indicator_arrow = 2130837683;
	public static final int indicator_bg_bottom = 2130837684;
	public static final int indicator_bg_top = 2130837685;
	}
