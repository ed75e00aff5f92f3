/*
 * Turns an SDK supporting document into a plain object holding its ids, the subject of its status
 * message, an optional barcode and one ISHPhoto per photo. When the document has a barcode, the
 * constructor also copies the invoice number, date, amount and currency from the metadata list
 * into that barcode. Without a barcode, the metadata is never read. The includeThumbnail flag is
 * passed on to every photo.
 */
package com.galvotro.gesundheitsappsdk;

import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfoValue;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Barcode;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Photo;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SupportingDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * POJO object of a document.
 */
class ISHDocument {

    /**
     * These keys are matched exactly, and case-sensitively, by the switch in
     * extractInvoiceMetaData.
     */
    private static final String INVOICE_NUMBER = "invoiceNumber";
    private static final String INVOICE_DATE = "invoiceDate";
    private static final String INVOICE_AMOUNT = "invoiceAmount";

    private String objectType = "ISHDocument";

    private String itemId;
    private int documentId;
    private String statusMessage;
    private ISHBarcode barcode;

    private List<ISHPhoto> photos = new ArrayList<>();

    ISHDocument(SupportingDocument supportingDocument, boolean includeThumbnail) {
        this.itemId = supportingDocument.getItemID();
        this.documentId = supportingDocument.getId();
        if (supportingDocument.getStatusMessage() != null) {
            this.statusMessage = supportingDocument.getStatusMessage().getSubject();
        }
        Barcode barcode = supportingDocument.getBarcode();
        if (barcode != null) {
            this.barcode = new ISHBarcode(barcode);
            // Must run after the barcode is assigned, because extraction writes into this.barcode.
            extractInvoiceMetaData(supportingDocument.getMetainfosList());
        }

        List<Photo> photos = supportingDocument.getPhotos();
        if (photos != null) {
            for (Photo photo : photos) {
                this.photos.add(new ISHPhoto(photo, includeThumbnail));
            }
        }
    }

    ISHBarcode getBarcode() {
        return this.barcode;
    }

    List<ISHPhoto> getPhotos() {
        return this.photos;
    }

    /**
     * Requires this.barcode to be non-null. Only the first value of each entry is used, and a
     * repeated key overwrites the earlier one. For example, an invoiceAmount entry with the values
     * ("12.50", "EUR") and ("9.00", "USD") sets the amount to 12.50 and the currency to EUR.
     */
    private void extractInvoiceMetaData(List<AdditionalInfo> metainfosList) {
        if (metainfosList == null || metainfosList.size() == 0) {
            return;
        }
        for (AdditionalInfo additionalInfo : metainfosList) {

            // An entry with a null key or an empty value list is skipped; entries after it are
            // still read.
            if (additionalInfo.getKey() == null) {
                continue;
            }
            if (additionalInfo.getValues() == null || additionalInfo.getValues().size() == 0) {
                continue;
            }
            AdditionalInfoValue additionalInfoValue = additionalInfo.getValues().get(0);

            // extract additional invoice infos
            switch (additionalInfo.getKey()) {
                case INVOICE_NUMBER:
                    this.barcode.setInvoiceNumber(additionalInfoValue.getValue());
                    break;
                case INVOICE_DATE:
                    this.barcode.setInvoiceDate(additionalInfoValue.getValue());
                    break;
                case INVOICE_AMOUNT:
                    this.barcode.setInvoiceAmount(additionalInfoValue.getValue());
                    // The currency comes only from the amount entry, taken from the unit of the
                    // same value.
                    this.barcode.setInvoiceCurrency(additionalInfoValue.getUnit());
                    break;
                default:
                    // do nothing
            }
        }
    }
}
