/*
 * Null and blank checks for strings; isEmptyNull also counts the literal text "null", in any
 * letter case, as empty.
 */
package com.torbedor.personal.util;

public class StringUtil {

    public static boolean isEmpty(String str) {
        if (str != null && str.trim().length() != 0) {
            return false;
        } else {
            return true;
        }
    }


    public static boolean isEmptyNull(String str) {
        boolean result = isEmpty(str);
        if (!result) {
            result = str.equalsIgnoreCase("null");
        }

        return result;
    }
}
