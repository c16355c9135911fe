/*
 * Treats null, empty and whitespace-only strings alike as empty.
 */
package com.qualerix.rkcontext.utils;

public class StringUtils {
    public static boolean isEmpty(String src) {
        return (src == null || src.trim().length() == 0);
    }
}
