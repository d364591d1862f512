package com.rentebex.torrenttracker.common;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL Generator class
 */
public class URLGenerator {

    /**
     * Generate the URL to use for retrieving data from piratebay.
     * @param query the search query
     * @return the generated query
     */
    public static String getURL(String query){
        // Returns null if UTF-8 encoding fails, and the caller gets no exception.
        String url = null;
        try {
            // The query is form-encoded, so "a b&c" is inserted as "a+b%26c".
            url = "http://thepiratebay.sx/search/" + URLEncoder.encode(query, "UTF-8") + "/0/7/";
        } catch (UnsupportedEncodingException e) {
            Log.e(URLGenerator.class.getSimpleName(),"Failed to build URL");
        }
        return url;
    }
}
