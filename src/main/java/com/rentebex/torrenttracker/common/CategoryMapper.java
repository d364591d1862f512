/*
 * One static table maps category display names to code strings, filled once at class load;
 * getCategories returns that same mutable map to every caller.
 */
package com.rentebex.torrenttracker.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Map for categories and category codes
 */
public class CategoryMapper {

    private static Map<String, String> categories = new HashMap<String, String>();

    static {
        categories.put("Video", "200");
        categories.put("Audio", "100");
        categories.put("Applications", "300");
        categories.put("Games", "400");
    }

    public static Map<String,String> getCategories() {
        return categories;
    }
}
