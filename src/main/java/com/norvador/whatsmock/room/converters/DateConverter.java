package com.norvador.whatsmock.room.converters;

import java.util.Date;

/**
 * Room type converter for Date columns, stored as epoch milliseconds; null maps to SQL NULL and
 * back. The DAO implementations use several names for the same two conversions.
 */
public class DateConverter {

    public static Long fromDate(Date date) {
        return date == null ? null : date.getTime();
    }

    public static Long toTimestamp(Date date) {
        return fromDate(date);
    }

    public static Long dateToTimestamp(Date date) {
        return fromDate(date);
    }

    public static Date toDate(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }

    public static Date fromTimestamp(Long timestamp) {
        return toDate(timestamp);
    }
}
