/*
 * Turns an SDK folder into a plain object holding its id as a decimal string (for example, 42
 * becomes "42") and one ISHDocument per supporting document that has at least one photo or a
 * barcode. The includeThumbnail flag is passed on to each document.
 */
package com.galvotro.gesundheitsappsdk;

import ish.de.ibm.com.bluepostboxsdk.model.photo.Folder;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SupportingDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * POJO object of a folder.
 */
class ISHFolder {
    private String objectType = "ISHFolder";

    private String correlationId;

    private List<ISHDocument> documents = new ArrayList<>();

    ISHFolder(Folder folder, boolean includeThumbnail) {
        this.correlationId = Integer.toString(folder.getId());

        List<SupportingDocument> supportingDocuments = folder.getSupportingDocuments();

        for (SupportingDocument supportingDocument : supportingDocuments) {
            // A document with a null or empty photo list and no barcode is skipped, so
            // getDocuments can return fewer entries than the SDK list.
            if ((supportingDocument.getPhotos() != null && supportingDocument.getPhotos().size() > 0) || supportingDocument.getBarcode() != null) {
                this.documents.add(new ISHDocument(supportingDocument, includeThumbnail));
            }
        }
    }

    List<ISHDocument> getDocuments() {
        return this.documents;
    }
}
