/*
 * Stand-in for the Reyun tracking SDK (com.reyun.tracking), which cannot be had: the one constant
 * the project sets. Own code, written from its callers.
 */
package com.reyun.tracking.common;

public class ReYunConst {
    public static boolean DebugMode = false;
}
