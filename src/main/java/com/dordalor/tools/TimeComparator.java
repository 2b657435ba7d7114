/*
 * Orders books by their updated_at timestamp, newest first, parsing the "yyyy-MM-dd HH:mm:ss"
 * format.
 */
package com.dordalor.tools;

import com.dordalor.gson.BookListJson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Locale;

public class TimeComparator implements Comparator {
    private SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);

    @Override
    public int compare(Object s1, Object s2) {
        Calendar calendar = Calendar.getInstance();
        BookListJson.clsBook b1 = (BookListJson.clsBook) s1;
        BookListJson.clsBook b2 = (BookListJson.clsBook) s2;
        long startTime;
        long endTime;
        try {
            //獲得開始時間長度
            calendar.setTime(SDF.parse(b1.getUpdated_at()));
            startTime = calendar.getTimeInMillis();
            //獲得結束時間長度
            calendar.setTime(SDF.parse(b2.getUpdated_at()));
            endTime = calendar.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
            // If either timestamp cannot be parsed, the pair compares as equal.
            return 0;
        }

        // A later b1 returns -1, so it sorts ahead of the older book.
        if (startTime > endTime) {
            return -1;
        } else if (startTime < endTime)
            return 1;
        return 0;
    }
}
