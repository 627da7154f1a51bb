/*
 * Checks each unit of TimeUtils.formatTimeAgo at its boundaries; ago turns an elapsed time into a
 * createdAt.
 */
package com.sms.linkup.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeUtilsTest {
    private static final long MINUTE = 60_000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private static String ago(long millis) {
        return TimeUtils.formatTimeAgo(System.currentTimeMillis() - millis);
    }

    @Test
    public void eachUnitStartsAtItsBoundary() {
        // A future createdAt gives a negative elapsed time and reads "刚刚". The 2000 ms below each
        // boundary allows for the clock moving between the calls.
        assertEquals("刚刚", ago(-HOUR));
        assertEquals("刚刚", ago(MINUTE - 2000));
        assertEquals("1分钟前", ago(MINUTE));
        assertEquals("59分钟前", ago(HOUR - 2000));
        assertEquals("1小时前", ago(HOUR));
        assertEquals("23小时前", ago(DAY - 2000));
        assertEquals("1天前", ago(DAY));
        assertEquals("30天前", ago(30 * DAY));
    }
}
