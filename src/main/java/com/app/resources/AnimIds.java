/*
 * Fixed ids for four slide animations; compile-time constants like these are inlined into every
 * class that uses them.
 */
package com.app.resources;

/**
 * Animation resource ids.
 */
public final class AnimIds {
	
	public static final int slide_in_from_bottom = 2130968594;
	public static final int slide_in_from_top = 2130968595;
	public static final int slide_out_to_bottom = 2130968596;
	public static final int slide_out_to_top = 2130968597;
	}
