/*
 * Stand-in for the Freshchat SDK's DateUtil (the chat service can't be had here).
 */
package com.freshchat.consumer.sdk.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Calendar;

public class DateUtil {

    /**
     * The time of day for today's messages, the date and time for older ones, in the device's
     * locale and 12/24-hour setting.
     */
    public static String formatMessageTime(Context context, long millis) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        Calendar today = Calendar.getInstance();
        int flags = DateUtils.FORMAT_SHOW_TIME;
        if (time.get(Calendar.YEAR) != today.get(Calendar.YEAR)
                || time.get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR)) {
            flags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
        }
        return DateUtils.formatDateTime(context, millis, flags);
    }
}
