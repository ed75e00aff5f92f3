/*
 * Converts dates between strings, Date objects and epoch milliseconds using the SimpleDateFormat
 * patterns declared at the top. Each call makes its own formatter, so no formatter instance is
 * shared. Unless a method sets UTC, parsing and formatting use the device's default zone and
 * locale. Failed parses are logged as warnings and give null, or 0 where the result is a long.
 */
package ish.de.ibm.com.bluepostboxsdk.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    public static final String DAY_MONTH_YEAR_FORMAT = "dd.MM.yyyy";
    public static final String ISO8601_UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    public static final String LOCAL_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String ISO8601_LOCAL_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String DATE_FORMAT_ISO8601 = "yyyy-MM-dd";
    public static final String SUBMISSION_DOCUMENTS_DATE_ISO8601 = "yyyy-MM-dd'T'HH:mmZ";
    public static final String CALLBACK_REQUEST_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";

    private static final String TAG = DateUtils.class.getSimpleName();

    public static int compareStringDates(String date1, String date2) {
        return compareStringDates(date1, date2, ISO8601_LOCAL_FORMAT);
    }

    public static int compareStringDates(String date1, String date2, String format) {
        Date date1Date = stringToDate(date1, format);
        Date date2Date = stringToDate(date2, format);
        // If the first date fails to parse, the result is -1 whatever the second date is. If only
        // the second fails, compareTo receives null and throws NullPointerException.
        return date1Date == null ? -1 : date1Date.compareTo(date2Date);
    }

    public static String convertISO8601ToLocalDateString(String inputDate) {

        DateFormat iso8601 = new SimpleDateFormat(ISO8601_UTC_FORMAT);
        SimpleDateFormat localDateFormat = new SimpleDateFormat(LOCAL_DATE_TIME_FORMAT);
        // The 'Z' in ISO8601_UTC_FORMAT is a quoted literal, not a zone, so UTC has to be set here. The
        // output uses the device zone, so with the device at UTC+2 a 10:00 input gives 12:00.
        iso8601.setTimeZone(TimeZone.getTimeZone("UTC"));

        return formatStringDate(inputDate, iso8601, localDateFormat);
    }

    /**
     * Uses the device's default zone and locale.
     */
    public static String dateToString(Date d, String format) {
        DateFormat df = new SimpleDateFormat(format);

        return df.format(d);
    }

    public static String formatStringDate(String inputDate, String fromFormat, String toFormat) {
        DateFormat fromDateFormat = new SimpleDateFormat(fromFormat);
        DateFormat dateFormat = new SimpleDateFormat(toFormat);

        return formatStringDate(inputDate, fromDateFormat, dateFormat);
    }

    /**
     * Both formats use the given locale, which matters for patterns with month or day names.
     */
    public static String formatStringDate(String inputDate, String fromFormat, String toFormat, Locale locale) {
        DateFormat fromDateFormat = new SimpleDateFormat(fromFormat, locale);
        DateFormat dateFormat = new SimpleDateFormat(toFormat, locale);

        return formatStringDate(inputDate, fromDateFormat, dateFormat);
    }

    /**
     * Returns null when parsing fails; the ParseException is logged and not rethrown.
     */
    private static String formatStringDate(String inputDate, DateFormat fromDateFormat, DateFormat outDateFormat) {
        String outDate = null;

        try {
            outDate = outDateFormat.format(fromDateFormat.parse(inputDate));
        } catch (ParseException e) {
            LoggingUtil.warn(TAG, e.getMessage(), e);
        }

        return outDate;
    }

    /**
     * The year in the device's default time zone.
     */
    public static int getCurrentYear() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR);
    }

    /**
     * Reads the input in the device zone and writes UTC with a literal Z, so 12:00:00 local time
     * at UTC+2 becomes 10:00:00Z.
     */
    public static String getISO8601ForString(String inputDate) {
        DateFormat fromDateFormat = new SimpleDateFormat(LOCAL_DATE_TIME_FORMAT);
        DateFormat iso8601 = new SimpleDateFormat(ISO8601_UTC_FORMAT);
        iso8601.setTimeZone(TimeZone.getTimeZone("UTC"));

        return formatStringDate(inputDate, fromDateFormat, iso8601);
    }

    /**
     * Formats an epoch value in UTC regardless of the device zone.
     */
    public static String getISO8601StringFromMilliseconds(long mSeconds) {
        Date date = new Date(mSeconds);
        DateFormat iso8601 = new SimpleDateFormat(ISO8601_UTC_FORMAT);
        iso8601.setTimeZone(TimeZone.getTimeZone("UTC"));

        return iso8601.format(date);
    }

    /**
     * Local wall-clock time in LOCAL_DATE_TIME_FORMAT.
     */
    public static String getNowDateAsString() {
        Calendar calendar = Calendar.getInstance();
        Date currentTime = calendar.getTime();
        return dateToString(currentTime, DateUtils.LOCAL_DATE_TIME_FORMAT);
    }

    /**
     * Text in ISO8601_LOCAL_FORMAT is read as UTC. DateFormat.parse ignores trailing text, so a trailing
     * "Z" is accepted. A failure returns 0, the same value as the epoch itself.
     */
    public static long getTimeFromISO8601(String inputDate) {
        DateFormat dateFormat = new SimpleDateFormat(ISO8601_LOCAL_FORMAT);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        long output = 0;
        try {
            output = dateFormat.parse(inputDate).getTime();
        } catch (ParseException e) {
            LoggingUtil.warn(TAG, e.getMessage(), e);
        }
        return output;
    }

    public static boolean isDateFormat2Valid(String inputDate) {
        // Checks shape only, with one- or two-digit day and month and a four-digit year. There is
        // no range check, so 99.99.0000 passes. matches() needs the whole string to fit, and null
        // input throws.
        return inputDate.matches("([0-9]{1,2})\\.([0-9]{1,2})\\.([0-9]{4})");
    }

    public static String millisToLocalDateString(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);

        return dateToString(calendar.getTime(), LOCAL_DATE_TIME_FORMAT);
    }

    public static Date stringToDate(String dateInput, String dateFormat) {
        Date date = null;
        // SimpleDateFormat is lenient by default, so day 32 of month 1 rolls over to day 1 of
        // month 2 instead of failing.
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);

        try {
            date = format.parse(dateInput);
        } catch (ParseException e) {
            LoggingUtil.warn(TAG, e.getMessage());
        }

        return date;
    }

    /**
     * Parses a yyyy-MM-dd string as midnight in the device zone. An unparseable string gives 0.
     */
    public static long stringToMillis(String stringDate) {
        Date date = stringToDate(stringDate, DateUtils.DATE_FORMAT_ISO8601);

        return date != null ? date.getTime() : 0;
    }
}
