package com.sms.linkup.utils;

public class TimeUtils {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * Time since createdAt (epoch milliseconds), for example "1小时前". Under a minute, or a time
     * ahead of now, is "刚刚".
     */
    public static String formatTimeAgo(long createdAt) {
        long elapsed = System.currentTimeMillis() - createdAt;
        if (elapsed < MINUTE) {
            return "刚刚";
        } else if (elapsed < HOUR) {
            return elapsed / MINUTE + "分钟前";
        } else if (elapsed < DAY) {
            return elapsed / HOUR + "小时前";
        }
        return elapsed / DAY + "天前";
    }
}
