package com.rentebex.torrenttracker.common;

/**
 * Class to store constants
 */
public interface Constants {
    /**
     * Intent extra keys; Top100SearchIntent puts the list URL under SEARCH_URL.
     */
    public static final String QUERY = "query";
    public static final String SEARCH_URL = "url";
}
