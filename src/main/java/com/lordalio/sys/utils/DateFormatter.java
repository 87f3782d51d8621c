package com.lordalio.sys.utils;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

/**
 * Date format helper
 */
public class DateFormatter {
    /**
     * One instance per time zone id, reused across calls.
     */
    static Map<String, DateFormatter> cache = new HashMap<>();
    static DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss Z");

    private ZoneId zoneid;
    /**
     * Null or empty means UTC. Otherwise ZoneId.of throws DateTimeException for an unknown id.
     */
    public DateFormatter(String timezone) {
        if ((timezone == null) || (timezone.isEmpty())) {
            zoneid = ZoneId.of("UTC");
        } else {
            zoneid = ZoneId.of(timezone);
        }
    }

    /**
     * Apply formatter to a Date
     * @param date a date in Millisecond
     * @return a date in string format
     */
    private String format(long date) {
        // Example: 0 with "Asia/Tokyo" gives 1970-01-01 09:00:00 +0900.
        Instant instant = Instant.ofEpochMilli(date);
        OffsetDateTime time = OffsetDateTime.ofInstant(instant, zoneid);
        return time.format(formatter); // example 2015-11-25 12:24:00 +0000
    }

    /**
     * Format date from ms to string
     * @param date a time in ms
     * @param timezone using a timezone
     * @return a date in string format
     */
    public static String format(long date, String timezone) {
        DateFormatter formatter;
        // Null and empty input both look up the "UTC" entry.
        if ((timezone == null) || (timezone.isEmpty())) {
            formatter = cache.get("UTC");
        } else {
            formatter = cache.get(timezone);
        }
        if (formatter == null) {
            formatter = new DateFormatter(timezone);
            cache.put(timezone, formatter);
        }
        return formatter.format(date);
    }
}
