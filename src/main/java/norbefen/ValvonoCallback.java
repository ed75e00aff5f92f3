/*
 * Notified when document capture finishes with image paths or is cancelled.
 */
package norbefen;

import org.json.JSONArray;

public interface ValvonoCallback {

    void finishedDocumentCreation(JSONArray imagePaths);
    void canceledDocumentCreation();
}
