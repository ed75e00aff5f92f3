// Stand-in for the capture SDK's model of the document in creation (de.valvono).
package de.valvono.ui;

import de.valvono.domain.DSDocument;
import de.valvono.provider.document.DSDocumentProvider;
import de.valvono.provider.document.DSDocumentProviderBuilder;

public class DocumentFragmentModel {

    private final DSDocumentProvider documentProvider = new DSDocumentProviderBuilder().createProvider();
    private DSDocument currentDocument;

    /** Loads the document in creation. */
    public void init() {
        currentDocument = documentProvider.documentWithId(documentProvider.getCurrentDocumentId());
    }

    public DSDocument getCurrentDocument() {
        return currentDocument;
    }

    public DSDocumentProvider getDocumentProvider() {
        return documentProvider;
    }

    public int numberOfPages() {
        return documentProvider.pageListForDocumentWithId(currentDocument.getId()).size();
    }

    public void saveDocument() {
        documentProvider.completeCurrentDocument();
    }

    public void deleteDocument() {
        documentProvider.deleteDocument(currentDocument.getId());
    }

    /** Only the document in creation can be changed. */
    public boolean documentIsReadOnly() {
        return currentDocument.getId() != documentProvider.getCurrentDocumentId();
    }
}
