/*
 * Turns the time elapsed since a date into one truncated number with a unit letter.
 */
package com.midemex.loaderforinstagram;

import java.util.Date;

public class RelativeTimeStampHelper {

    /**
     * How long before now the date lies, in the largest whole unit: "45s", "5m", "3h", "6d" or
     * "2w".
     */
    public static String shortRelativeTime(Date date) {
        // Each step divides with truncation, so 20 days gives 480 hours, then 20 days, then "2w".
        // A future date gives negative seconds, which fall under 60 and print as, for example,
        // "-5s".
        long seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
        if (seconds < 60) {
            return seconds + "s";
        }
        long minutes = seconds / 60;
        if (minutes < 60) {
            return minutes + "m";
        }
        long hours = minutes / 60;
        if (hours < 24) {
            return hours + "h";
        }
        long days = hours / 24;
        if (days < 7) {
            return days + "d";
        }
        return (days / 7) + "w";
    }
}
