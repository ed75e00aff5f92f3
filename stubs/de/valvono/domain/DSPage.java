// Stand-in for the capture SDK's page (de.valvono): three image files of one page in its document's folder.
package de.valvono.domain;

import java.io.File;

public class DSPage {
    private final File folder;
    private final int number;

    public DSPage(File folder, int number) {
        this.folder = folder;
        this.number = number;
    }

    public String getOriginalCapturedImagePath() {
        return file("original").getAbsolutePath();
    }

    public String getImagePath() {
        return file("processed").getAbsolutePath();
    }

    public String getThumbnailImagePath() {
        return file("thumbnail").getAbsolutePath();
    }

    public File file(String kind) {
        return new File(folder, "page_" + number + "_" + kind + ".jpg");
    }
}
