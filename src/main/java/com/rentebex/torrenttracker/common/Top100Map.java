/*
 * Maps each top-list key constant to a fixed page URL and looks up both ways: key to URL, URL back
 * to key, and whether a string is one of those URLs. All state is static and is filled once at
 * class load.
 */
package com.rentebex.torrenttracker.common;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * Helper class for Top100
 */
public class Top100Map {

    public static final String VIDEOS = "video";
    public static final String AUDIO = "audio";
    public static final String APPLICATIONS = "applications";
    public static final String GAMES = "games";

    public static final String MOVIES = "movies";
    public static final String MOVIESHD = "movies_hd";
    public static final String TV_SHOWS = "tv_shows";
    public static final String PC_GAMES = "pc_games";

    public static final Map<String, String> top100UrlMap = Maps.newTreeMap();

    static {
        top100UrlMap.put(VIDEOS, "http://thepiratebay.sx/top/200");
        top100UrlMap.put(AUDIO, "http://thepiratebay.sx/top/100");
        top100UrlMap.put(APPLICATIONS, "http://thepiratebay.sx/top/300");
        top100UrlMap.put(GAMES, "http://thepiratebay.sx/top/400");

        top100UrlMap.put(MOVIES, "http://thepiratebay.sx/top/201");
        top100UrlMap.put(MOVIESHD, "http://thepiratebay.sx/top/207");
        top100UrlMap.put(TV_SHOWS, "http://thepiratebay.sx/top/205");
        top100UrlMap.put(PC_GAMES, "http://thepiratebay.sx/top/401");
    }

    public static String getUrlFromMap(String key) {
        return top100UrlMap.get(key);
    }

    /**
     * Scans by value and returns the key whose URL equals the argument, or null if none matches,
     * so a null argument also yields null.
     */
    public static String getKeyFromMap(String url) {
        for(Map.Entry<String,String> entry : top100UrlMap.entrySet()) {
            if(entry.getValue().equals(url)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * True only on an exact string match with one of the stored URLs; a null query gives false.
     */
    public static boolean isQueryTop100(String query) {
        for(Map.Entry<String,String> entry : top100UrlMap.entrySet()) {
            if(getUrlFromMap(entry.getKey()).equals(query)) {
                return true;
            }
        }
        return false;
    }
}
