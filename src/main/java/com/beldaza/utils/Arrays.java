/*
 * Performs a linear membership test using equals. A null or empty array gives false, and a null
 * element throws NullPointerException.
 */
package com.beldaza.utils;

public class Arrays {

    public static boolean contain(Object[] array, Object str) {

        if (null == array || array.length == 0) {
            return false;
        }

        for (Object it : array) {
            if (it.equals(str)) {

                return true;
            }
        }
        return false;
    }



}
