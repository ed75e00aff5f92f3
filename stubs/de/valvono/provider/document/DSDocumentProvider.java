// Stand-in for the capture SDK's document store (de.valvono): each document is a numbered folder under the
// logged-in user's folder in the storage folder that initialize named, each page three JPEG files in it.
package de.valvono.provider.document;

import android.graphics.Bitmap;

import de.valvono.DSInstanceManager;
import de.valvono.DSInstanceManager.DSManager;
import de.valvono.domain.DSDocument;
import de.valvono.domain.DSPage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DSDocumentProvider {

    private final DSManager manager = DSInstanceManager.getDsManager();

    public DSDocument createDocument() {
        int id = 1;
        for (String name : list(manager.getDocumentsDir())) {
            if (name.matches("\\d+")) {
                id = Math.max(id, Integer.parseInt(name) + 1);
            }
        }
        File folder = new File(manager.getDocumentsDir(), String.valueOf(id));
        folder.mkdirs();
        return new DSDocument(id, folder);
    }

    public DSDocument documentWithId(int id) {
        return new DSDocument(id, new File(manager.getDocumentsDir(), String.valueOf(id)));
    }

    public int getCurrentDocumentId() {
        return manager.getCurrentDocumentId();
    }

    public void setCurrentDocumentId(int id) {
        manager.setCurrentDocumentId(id);
    }

    /** Deletes the document in creation, if there is one, with its pages. */
    public void cancelCurrentDocumentCreation() {
        if (manager.getCurrentDocumentId() >= 0) {
            deleteDocument(manager.getCurrentDocumentId());
        }
    }

    /** Completes the document in creation; its files stay. */
    public void completeCurrentDocument() {
        manager.setCurrentDocumentId(-1);
    }

    public void deleteDocument(int id) {
        File folder = documentWithId(id).getFolder();
        for (String name : list(folder)) {
            new File(folder, name).delete();
        }
        folder.delete();
        if (manager.getCurrentDocumentId() == id) {
            manager.setCurrentDocumentId(-1);
        }
    }

    public List<DSPage> pageListForDocumentWithId(int id) {
        List<DSPage> pages = new ArrayList<>();
        File folder = documentWithId(id).getFolder();
        for (int number = 1; new DSPage(folder, number).file("original").exists(); number++) {
            pages.add(new DSPage(folder, number));
        }
        return pages;
    }

    /** Adds a page to the document in creation from its three images. */
    public DSPage addPageToCurrentDocument(Bitmap original, Bitmap processed, Bitmap thumbnail) throws IOException {
        File folder = documentWithId(manager.getCurrentDocumentId()).getFolder();
        DSPage page = new DSPage(folder, pageListForDocumentWithId(manager.getCurrentDocumentId()).size() + 1);
        write(processed, page.file("processed"));
        write(thumbnail, page.file("thumbnail"));
        write(original, page.file("original"));
        return page;
    }

    private static void write(Bitmap bitmap, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("could not write " + file);
            }
        }
    }

    private static String[] list(File folder) {
        String[] names = folder.list();
        return names == null ? new String[0] : names;
    }
}
