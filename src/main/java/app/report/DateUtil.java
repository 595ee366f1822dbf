/*
 * Formats epoch times with a SimpleDateFormat pattern in the default time zone; formatTime takes
 * seconds.
 */
package app.report;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static String formatTime(Integer time, String format) {
        // 1000L keeps the product long: 3,000,000 s becomes 3,000,000,000 ms without int overflow.
        return formatMillis(time * 1000L, format);
    }

    public static String formatMillis(Long time, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date resultdate = new Date();
        resultdate.setTime(time);
        return sdf.format(resultdate);
    }
}
