/*
 * Checks each unit switch at its exact boundary. One second below a boundary prints the smaller
 * unit at its largest value, and the boundary itself prints 1 of the next unit.
 */
package com.midemex.loaderforinstagram;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Date;

public class RelativeTimeStampHelperTest {

    private static String ago(long millis) {
        // A few milliseconds pass between this call and the helper's own clock read. Truncation to
        // whole seconds keeps the expected strings stable while that gap stays under a second.
        return RelativeTimeStampHelper.shortRelativeTime(new Date(System.currentTimeMillis() - millis));
    }

    @Test
    public void eachUnitStartsAtItsBoundary() {
        long minute = 60_000;
        long hour = 60 * minute;
        long day = 24 * hour;
        assertEquals("59s", ago(minute - 1000));
        assertEquals("1m", ago(minute));
        assertEquals("59m", ago(hour - 1000));
        assertEquals("1h", ago(hour));
        assertEquals("23h", ago(day - 1000));
        assertEquals("1d", ago(day));
        assertEquals("6d", ago(7 * day - 1000));
        assertEquals("1w", ago(7 * day));
        // 20 days divided by 7 truncates to 2 weeks.
        assertEquals("2w", ago(20 * day));
    }
}
