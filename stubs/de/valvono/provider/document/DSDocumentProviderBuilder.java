// Stand-in for the capture SDK's provider builder (de.valvono).
package de.valvono.provider.document;

public class DSDocumentProviderBuilder {
    public DSDocumentProvider createProvider() {
        return new DSDocumentProvider();
    }
}
