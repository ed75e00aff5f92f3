package ish.de.ibm.com.bluepostboxsdk.bridge.validation;

import ish.de.ibm.com.bluepostboxsdk.additionalinfo.AdditionalInfoWriter;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.utils.BarCodeUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

/**
 * Class to check barcode related values
 * <p/>
 */
public class BarcodeChecks extends ParameterChecks {

    /**
     * Check the given barcode value
     * <p/>
     *
     * @param first  to check
     * @param second different to check
     * @throws BluePostBoxError if the barcode is unknown or does not match
     */
    public static void checkBarcode(String first, String second) {

        // first, is the barcode valid?
        if (!BarCodeUtils.isKnownEaVersion(first))
            throw BluePostBoxError.barcodeUnknownException();

        // second, does it match / is it the same?
        if (!StrUtils.isNullOrEmpty(second) &&
                !BarCodeUtils.barcodesMatch(first, second))
            throw BluePostBoxError.barcodeMismatchException();
    }

    /**
     * Check the given barcode value
     * <p/>
     *
     * @param scanKey to get the older scans
     * @param eaBcode barcode to match against, may be empty
     * @param firstEp to check
     * @throws BluePostBoxError if a check fails
     */
    public static void checkEpBarcode(String scanKey, String eaBcode, String firstEp) {

        // first, is the barcode a valid ep one?
        if (!BarCodeUtils.isKnownEpVersion(firstEp))
            throw BluePostBoxError.barcodeUnknownException();

        // ep length correct?
        if (!BarCodeUtils.isEpLengthCorrect(firstEp))
            throw BluePostBoxError.barcodeEpLengthIncorrectException();

        // page number correct?
        if (!BarCodeUtils.isEpPageNumberAllowed(firstEp))
            throw BluePostBoxError.barcodePageNoNotAllowedException();

        // barcode not already scanned?
        if (isAlreadyScanned(scanKey, firstEp))
            throw BluePostBoxError.barcodeAlreadyScannedException();

        // check for mismatch if a second barcode has been delivered
        if (!StrUtils.isNullOrEmpty(eaBcode) &&
                !BarCodeUtils.barcodesMatch(firstEp, eaBcode))
            throw BluePostBoxError.barcodeMismatchException();
    }


    /**
     * Looks up a stored entry using the scan key and the barcode as context; a hit means the
     * barcode was already scanned. checkEpBarcode calls it only after the format, length and page
     * checks, so only well-formed ep barcodes reach this lookup.
     */
    private static boolean isAlreadyScanned(String scanKey, String barcode) {
        // Every call runs a store lookup, and its result is returned directly.
        return AdditionalInfoWriter.newInstance().existsEpBarcode(scanKey, barcode);
    }

}
