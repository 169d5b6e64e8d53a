/*
 * Formats epoch milliseconds as local "yyyy-MM-dd HH:mm"; server times in seconds need ×1000
 * first.
 */
package com.garribex.chat.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    public static String formatDateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
