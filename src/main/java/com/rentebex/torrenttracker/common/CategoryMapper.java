package com.rentebex.torrenttracker.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Map for categories and category codes
 */
public class CategoryMapper {

    /**
     * Callers receive this instance itself, so any change made through getCategories is seen
     * everywhere.
     */
    private static Map<String, String> cateogries = new HashMap<String, String>();

    static {
        cateogries.put("Video", "200");
        cateogries.put("Audio", "100");
        cateogries.put("Applications", "300");
        cateogries.put("Games", "400");
    }

    public static Map<String,String> getCategories() {
        return cateogries;
    }
}
