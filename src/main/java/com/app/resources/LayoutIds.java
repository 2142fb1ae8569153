/*
 * Fixed ids for the horizontal and vertical pull-to-refresh header layouts.
 */
package com.app.resources;

/**
 * Layout resource ids.
 */
public final class LayoutIds {
	
	public static final int pull_to_refresh_header_horizontal = 2130903137;
	public static final int pull_to_refresh_header_vertical = 2130903138;
	}
