/*
 * Fixed ids for pull, release and refreshing labels, each with a from-bottom variant.
 */
package com.app.resources;

/**
 * String resource ids.
 */
public final class StringIds {

    public static final int pull_to_refresh_from_bottom_pull_label = 2131099664;
    public static final int pull_to_refresh_from_bottom_refreshing_label = 2131099665;
    public static final int pull_to_refresh_from_bottom_release_label = 2131099666;
    /**
     * These three ids, 2131099661 to 2131099663, sit numerically below the from-bottom ones even
     * though they are declared after them.
     */
    public static final int pull_to_refresh_pull_label = 2131099661;
    public static final int pull_to_refresh_refreshing_label = 2131099662;
    public static final int pull_to_refresh_release_label = 2131099663;
}
