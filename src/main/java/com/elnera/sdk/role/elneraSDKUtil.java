package com.elnera.sdk.role;

/**
 * Keeps the time the player entered the game.
 */
public class elneraSDKUtil {

    private static long lanuchTime = 0;

    /**
     * Records the time of entering the game (now, in ms) and returns it.
     */
    public static long elneRa_getlanuchTime() {
        // Each call overwrites the stored time, so call it only on entering the game.
        lanuchTime = System.currentTimeMillis();
        return lanuchTime;
    }
}
