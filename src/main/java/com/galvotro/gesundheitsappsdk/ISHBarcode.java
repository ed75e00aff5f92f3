/*
 * Holds a document's barcode data as a plain object. The item id and the two codes are copied from
 * the SDK barcode at construction, while the invoice fields stay null until ISHDocument fills them
 * from the document's metadata.
 */
package com.galvotro.gesundheitsappsdk;

import ish.de.ibm.com.bluepostboxsdk.model.photo.Barcode;

/**
 * POJO object of a barcode.
 */
class ISHBarcode {

    /**
     * A fixed tag naming the object's type; no method in this class reads or changes it.
     */
    private String objectType = "ISHBarcode";
    private String itemId;
    private String eaCode;
    private String epCode;
    private String invoiceNumber;
    private String invoiceDate;
    private String invoiceAmount;
    private String invoiceCurrency;

    ISHBarcode(Barcode barcode) {
        this.itemId = barcode.getItemID();
        this.eaCode = barcode.getEaCode();
        this.epCode = barcode.getEpCode();
    }

    String getEaCode() {
        return eaCode;
    }

    String getEpCode() {
        return epCode;
    }

    void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    void setInvoiceDate(String invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    void setInvoiceAmount(String invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    void setInvoiceCurrency(String invoiceCurrency) {
        this.invoiceCurrency = invoiceCurrency;
    }
}
