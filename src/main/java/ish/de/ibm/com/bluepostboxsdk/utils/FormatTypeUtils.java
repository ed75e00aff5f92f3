/*
 * Validates additional-info values against their format type, and formats amounts with a currency
 * placed according to the device country.
 */
package ish.de.ibm.com.bluepostboxsdk.utils;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoFormatType;

import java.util.Locale;

public class FormatTypeUtils {

    /**
     * Only DATE is checked; it needs a non-empty yyyy-MM-dd string that DateUtils can parse. Other
     * types pass unchecked, and a null type throws NullPointerException at the switch.
     */
    static void checkFormatType(final String value, final AdditionalInfoFormatType type) throws BluePostBoxError {
        switch (type) {
            case DATE:
                if (StrUtils.isNullOrEmpty(value) || DateUtils.stringToDate(value, "yyyy-MM-dd") == null) {
                    throw BluePostBoxError.illegalDateFormatException();
                }
                break;
        }
    }


    /**
     * Gets the formatted amount and the currency - it handles the case where the amount
     * is null or empty string
     */
    public static String getFormattedAmount(final String amount, final String currency){

        String returnString = amount;

        Locale deviceLocale = LanguageUtils.getDeviceLocale();
        String deviceCountry = deviceLocale.getCountry();

        // In this case the amount comes back unchanged, possibly null or empty.
        if(StrUtils.isNullOrEmpty(amount) || StrUtils.isNullOrEmpty(currency)){
            return returnString;
        }

        String formatted = NumberUtils.getFormattedAmount(amount, deviceLocale);

        if(StrUtils.isNullOrEmpty(formatted)){
            return "";
        }

        // For formatted text 1,234.50 and currency USD, a US device yields USD 1,234.50 and any
        // other country yields 1,234.50 USD.
        if (deviceCountry.equals(Locale.US.getCountry())) {
            // currency goes before
            returnString = currency + " " + formatted;
        } else {
            returnString = formatted + " " + currency;
        }

        return returnString;

    }
}
