package com.symerix.utils.indexlist;

import java.util.Locale;

/**
 * Matching used by the section indexers of the index bar.
 */
public class StringMatcher {

    /**
     * True when value starts with keyword, ignoring case.
     */
    public static boolean match(String value, String keyword) {
        if (value == null || keyword == null)
            return false;
        return value.toUpperCase(Locale.ROOT).startsWith(keyword.toUpperCase(Locale.ROOT));
    }
}
