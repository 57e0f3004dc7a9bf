/*
 * Gives the current Unix time in whole seconds, truncated from milliseconds, as a long or as a
 * string.
 */
package com.velvonex.core.utils;

public class TimeUtil {

    public static long unixTime() {
        return System.currentTimeMillis() / 1000;
    }

    public static String unixTimeString() {
        return String.valueOf(unixTime());
    }
}
