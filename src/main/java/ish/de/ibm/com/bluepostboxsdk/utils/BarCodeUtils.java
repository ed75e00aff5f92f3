/*
 * Parses barcode strings by fixed character positions and compares a photographed barcode with an
 * invoice callback barcode. The first two characters give the type (eA or eP) and the third
 * character gives the version. Every reader branches on that pair and cuts fixed substrings,
 * returning an empty string for pairs it does not handle. barcodesMatch accepts one photo version
 * per callback version and, for some pairs, also requires the reference or invoice-number
 * substrings to be equal.
 */
package ish.de.ibm.com.bluepostboxsdk.utils;

import ish.de.ibm.com.bluepostboxsdk.model.photo.BarcodeType;

public class BarCodeUtils {

    /**
     * Accepted pairs are eA1 with photo version 2, eA2 with 3, eA3 with 4, eP2 with 1, eP3 with 2
     * and eP4 with 3. The photo's type prefix is never checked directly.
     */
    public static boolean barcodesMatch(String photoBarcode, String invoiceCallBackBarcode) {
        if (BarCodeUtils.getBarcodeType(invoiceCallBackBarcode) == BarcodeType.EA) {
            switch (BarCodeUtils.getBarcodeVersion(invoiceCallBackBarcode)) {
                case 1:
                    if (BarCodeUtils.getBarcodeVersion(photoBarcode) != 2) {
                        return false;
                    }
                    break;
                case 2:
                    // Example: for callback "eA2…" the reference is characters 6–9. A photo "eP3…"
                    // gives characters 3–6, so the two match when those four characters agree. A
                    // photo "eA3…" gives "" and never matches.
                    if (BarCodeUtils.getBarcodeVersion(photoBarcode) != 3 || !BarCodeUtils.barcodesMatchByRef(photoBarcode, invoiceCallBackBarcode)) {
                        return false;
                    }
                    break;
                case 3:
                    if (BarCodeUtils.getBarcodeVersion(photoBarcode) != 4 || !BarCodeUtils.barcodesMatchByInvoiceNumber(photoBarcode, invoiceCallBackBarcode)) {
                        return false;
                    }
                    break;
                default:
                    return false;
            }
        } else if (BarCodeUtils.getBarcodeType(invoiceCallBackBarcode) == BarcodeType.EP) {
            switch (BarCodeUtils.getBarcodeVersion(invoiceCallBackBarcode)) {
                case 2:
                    if (BarCodeUtils.getBarcodeVersion(photoBarcode) != 1) {
                        return false;
                    }
                    break;
                case 3:
                    if (BarCodeUtils.getBarcodeVersion(photoBarcode) != 2 || !BarCodeUtils.barcodesMatchByRef(photoBarcode, invoiceCallBackBarcode)) {
                        return false;
                    }
                    break;
                case 4:
                    if (BarCodeUtils.getBarcodeVersion(photoBarcode) != 3 || !BarCodeUtils.barcodesMatchByInvoiceNumber(photoBarcode, invoiceCallBackBarcode)) {
                        return false;
                    }
                    break;
                default:
                    return false;
            }
        } else {
            // Barcodes that are null or carry an unknown prefix never match.
            return false;
        }

        return true;
    }

    /**
     * If neither barcode is a handled type and version, both sides read "" and compare equal. The
     * version checks in barcodesMatch are what rule those cases out.
     */
    private static boolean barcodesMatchByInvoiceNumber(String barcode1, String barcode2) {
        return readInvoiceNumberFromBarcode(barcode1).equals(readInvoiceNumberFromBarcode(barcode2));
    }

    private static boolean barcodesMatchByRef(String barcode1, String barcode2) {
        return BarCodeUtils.readRefFromBarcode(barcode1).equals(BarCodeUtils.readRefFromBarcode(barcode2));
    }

    public static BarcodeType getBarcodeType(String barcode) {
        if (barcode != null) {
            if (barcode.startsWith("eA")) {
                return BarcodeType.EA;
            } else if (barcode.startsWith("eP")) {
                return BarcodeType.EP;
            }
        }

        return BarcodeType.UNKNOWN;
    }

    /**
     * Reads the third character as the version. A string shorter than three characters yields 0
     * instead of throwing.
     */
    public static Integer getBarcodeVersion(String barcode) {

        Integer version;
        try {
            version = NumberUtils.getIntFromString(String.valueOf(barcode.charAt(2)));
        } catch (StringIndexOutOfBoundsException ex) {
            version = 0;
        }

        return version;
    }

    /**
     * Only versions 2, 3 and 4 are accepted, with exact lengths 83, 97 and 89; the prefix is not
     * examined here.
     */
    public static boolean isEpLengthCorrect(String barcode) {
        if (getBarcodeVersion(barcode) == 4) {
            return barcode.length() == 89;
        } else if (getBarcodeVersion(barcode) == 3) {
            return barcode.length() == 97;
        } else if (getBarcodeVersion(barcode) == 2) {
            return barcode.length() == 83;
        }

        return false;
    }

    /**
     * Requires "001" at characters 80–82 for version 4 and 84–86 for version 3, or as the last
     * three characters for version 2. The substring calls need at least 83 or 87 characters, which
     * isEpLengthCorrect guarantees.
     */
    public static boolean isEpPageNumberAllowed(String barcode) {
        int versionNumberStartIndex;
        int versionNumberEndIndex;
        if (getBarcodeVersion(barcode) == 4) {
            versionNumberStartIndex = 80;
            versionNumberEndIndex = 83;
        } else if (getBarcodeVersion(barcode) == 3) {
            versionNumberStartIndex = 84;
            versionNumberEndIndex = 87;
        } else if (getBarcodeVersion(barcode) == 2) {
            return barcode.endsWith("001");
        } else {
            return false;
        }

        return barcode.substring(versionNumberStartIndex, versionNumberEndIndex).equals("001");
    }

    /**
     * Null or empty input returns false before the version is read. Otherwise the result is
     * membership in Constants.knownEaVersions.
     */
    public static boolean isKnownEaVersion(String barcode) {
        if (StrUtils.isNullOrEmpty(barcode)) return false;
        return Constants.knownEaVersions.contains(getBarcodeVersion(barcode));
    }

    public static boolean isKnownEpVersion(String barcode) {
        if (StrUtils.isNullOrEmpty(barcode)) return false;
        return Constants.knownEpVersions.contains(getBarcodeVersion(barcode));
    }

    /**
     * In version 3 the id sits four characters later (7–10) than in versions 2 and 4 (3–6). Any
     * other input gives "".
     */
    public static String readClearingCenterIDFromBarcode(String barcode) {
        if (barcode.startsWith("eP") && getBarcodeVersion(barcode) == 4) {
            return barcode.substring(3, 7);
        } else if (barcode.startsWith("eP") && getBarcodeVersion(barcode) == 3) {
            return barcode.substring(7, 11);
        } else if (barcode.startsWith("eP") && getBarcodeVersion(barcode) == 2) {
            return barcode.substring(3, 7);
        }
        return "";
    }

    /**
     * The same four-character shift applies: 27 characters from index 11 in version 3, and from
     * index 7 in versions 2 and 4.
     */
    public static String readInvoiceIDFromBarcode(String barcode) {
        if (barcode.startsWith("eP") && getBarcodeVersion(barcode) == 4) {
            return barcode.substring(7, 34);
        } else if (barcode.startsWith("eP") && getBarcodeVersion(barcode) == 3) {
            return barcode.substring(11, 38);
        } else if (barcode.startsWith("eP") && getBarcodeVersion(barcode) == 2) {
            return barcode.substring(7, 34);
        }
        return "";
    }

    /**
     * Only eP4 (characters 83–88), eP3 (the ten characters 87–96) and eA3 (characters 6–11) yield
     * an invoice number. Any other input gives "".
     */
    public static String readInvoiceNumberFromBarcode(String barcode) {
        int invoiceNumberStartIndex;
        int invoiceNumberEndIndex;
        if (barcode.startsWith("eP") && getBarcodeVersion(barcode) == 4) {
            invoiceNumberStartIndex = 83;
            invoiceNumberEndIndex = 89;
        } else if (barcode.startsWith("eP") && getBarcodeVersion(barcode) == 3) {
            invoiceNumberStartIndex = 87;
            invoiceNumberEndIndex = 97;
        } else if (barcode.startsWith("eA") && getBarcodeVersion(barcode) == 3) {
            invoiceNumberStartIndex = 6;
            invoiceNumberEndIndex = 12;
        } else {
            return "";
        }

        return barcode.substring(invoiceNumberStartIndex, invoiceNumberEndIndex);
    }

    /**
     * eA2 reads characters 6–9 and eP3 reads characters 3–6, which lets barcodesMatch compare
     * across the two types.
     */
    private static String readRefFromBarcode(String barcode) {
        if (barcode.startsWith("eA") && getBarcodeVersion(barcode) == 2) {
            return barcode.substring(6, 10);
        } else if (barcode.startsWith("eP") && getBarcodeVersion(barcode) == 3) {
            return barcode.substring(3, 7);
        }
        return "";
    }
}
