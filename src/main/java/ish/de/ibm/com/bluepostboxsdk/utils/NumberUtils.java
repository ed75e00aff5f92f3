/*
 * Converts strings to numbers without throwing: a parse failure is logged and replaced by a
 * fallback value that differs per method. The BigDecimal parser feeds getFormattedAmount, which
 * turns an amount string into locale-formatted text with two decimals.
 */
package ish.de.ibm.com.bluepostboxsdk.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public final class NumberUtils {

    private static final String TAG = NumberUtils.class.getSimpleName();

    private static BigDecimal getBigDecimalFromString(String numberStr) {
        BigDecimal result = null;
        if (null == numberStr)
        {
            return result;
        }
        try
        {
            result = new BigDecimal(numberStr);
            // Truncates toward zero to two places: "12.349" gives 12.34 and "-1.239" gives -1.23.
            result = result.setScale(2, BigDecimal.ROUND_DOWN);
        }
        catch (NumberFormatException e)
        {
            LoggingUtil.error(TAG, ".getBigDecimalFromString exception " + e.toString());
        }
        return result;
    }

    public static float getFloatFromString(String numberStr)
    {
        // -1 is returned both for null and for text that does not parse.
        float result = -1.0f;
        if(null != numberStr)
        {
            try
            {
                result = Float.parseFloat(numberStr);
            }
            catch (NumberFormatException e)
            {
                LoggingUtil.error(TAG, ".getFloatFromString exception " + e.toString());
            }
        }
        return result;
    }

    public static String getFormattedAmount(String amount, Locale locale) {
        BigDecimal bigDecimalAmount = getBigDecimalFromString(amount);

        if (bigDecimalAmount == null) {
            return "";
        }

        DecimalFormat dF = (DecimalFormat)NumberFormat.getInstance(locale);
        // The pattern fixes the grouping and exactly two decimals, while the locale supplies the
        // symbols: 1234.5 formats as 1,234.50 in Locale.US and 1.234,50 in Locale.GERMANY.
        dF.applyPattern("###,##0.00");

        return dF.format(bigDecimalAmount);
    }

    public static int getIntFromString(String numberStr) {
        // Null and invalid input both yield 0, since parseInt throws NumberFormatException for
        // null.
        int result = 0;
        try {
            result = Integer.parseInt(numberStr);
        } catch (NumberFormatException e) {
            LoggingUtil.error(TAG, ".getIntFromString exception " + e.toString());
        }
        return result;
    }

    public static long getLongFromString(String s) {

        // Null or empty text returns 0 without logging; other invalid text also gives 0 but is
        // logged.
        if (StrUtils.isNullOrEmpty(s)) {
            return 0;
        }

        long result = 0;
        try {
            result = Long.parseLong(s);
        } catch (NumberFormatException e) {
            LoggingUtil.error(TAG,".getLongFromString exception "+e.toString());
        }
        return result;
    }

    public static boolean isInt(String value) {
        boolean result = true;
        try {
            Integer.parseInt(value);
        } catch (NumberFormatException e) {
            result = false;
        }
        return result;
    }
}
