/*
 * A null or zero-length string counts as empty; whitespace does not.
 */
package com.beldaza;

public class SDKTools {
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
