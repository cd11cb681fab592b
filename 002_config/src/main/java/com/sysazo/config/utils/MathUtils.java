/*
 * Rounds current/total as a percentage to the nearest whole number: 2 of 3 gives 67.
 */
package com.sysazo.config.utils;

public class MathUtils {

    public static int getPercentage(int current, int total) {
        return (int) Math.round(((double) current / total) * 100);
    }

    public static int getPercentage(long current, long total) {
        return (int) Math.round(((double) current / total) * 100);
    }

}
