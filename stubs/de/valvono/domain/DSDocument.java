// Stand-in for the capture SDK's document (de.valvono): a folder of page images under the user's storage folder.
package de.valvono.domain;

import java.io.File;

public class DSDocument {
    private final int id;
    private final File folder;

    public DSDocument(int id, File folder) {
        this.id = id;
        this.folder = folder;
    }

    public int getId() {
        return id;
    }

    public File getFolder() {
        return folder;
    }
}
