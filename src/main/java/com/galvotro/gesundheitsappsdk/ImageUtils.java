/*
 * Answers a request for one photo's image. It looks in the first folder of a submission response
 * for the supporting document with the given item id, then for the photo with the given id. It
 * reports the photo's base64 content, or a matching error, through the Cordova callback. The
 * single instance is created on the first getInstance call.
 */
package com.galvotro.gesundheitsappsdk;

import com.ibm.ish.documentscansdk.utils.StringUtils;

import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Folder;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Photo;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SupportingDocument;

import java.util.Iterator;

import org.apache.cordova.CallbackContext;

public class ImageUtils {

    private static ImageUtils instance;
    public static ImageUtils getInstance(){
        if (instance == null) {
            instance = new ImageUtils();
        }
        return instance;
    }

    private ImageUtils() {
    }

    /**
     * Each branch that finds a matching document reports exactly one outcome and returns: success,
     * missing content, or no matching photo. If no document matches, the not-found error is sent
     * instead.
     */
    public void handleImageRequest(CallbackContext callbackContext, Response<Submission> signResponse, int photoID, String supportingDocumentItemID) {

        // Only the first folder of the submission is searched
        Iterator<Folder> folderIterator = signResponse.getBody().getFolders().iterator();
        if (folderIterator.hasNext()) {
            Folder folder = folderIterator.next();
            for (SupportingDocument doc : folder.getSupportingDocuments()) {
                // The first document whose item id matches ends the search, whatever its photos
                // hold.
                if (doc.getItemID().equals(supportingDocumentItemID)) {
                    if (doc.getPhotos() != null) {
                    for (Photo photo : doc.getPhotos()) {
                        if(photo.getId() == photoID) {

                            Attachment attachment = photo.getAttachment();
                            if(isContentAvailable(attachment)) {
                                // The content is read before its bytes are taken. The bytes are
                                // then base64-encoded and, through the String constructor of
                                // PluginSuccess, sent as {"response": base64}.
                                attachment.readContent();
                                String base64Image = GesundheitsAppSDKUtils.byteToBase64(attachment.getContentAsByte());

                                PluginSuccess response = new PluginSuccess(base64Image);
                                callbackContext.success(response.toJson());
                            } else {
                                GesundheitsAppSDKUtils.handlePluginError(new PluginError(ISHError.PHOTO_CONTENT_NOT_AVAILABLE), callbackContext);
                            }
                            return;
                        }
                    }
                    }
                    // Reached when the matching document has no photo list or none of its photos
                    // has the requested id.
                    GesundheitsAppSDKUtils.handlePluginError(new PluginError(ISHError.IMAGE_RETRIEVAL_GENERAL_FAILURE), callbackContext);
                    return;
                }
            }
            // No supporting document in the first folder has the requested item id.
            GesundheitsAppSDKUtils.handlePluginError(new PluginError(ISHError.DOCUMENT_OR_PHOTO_NOT_FOUND), callbackContext);
        }
    }

    /**
     * Content counts as available whenever the attachment has a non-null, non-empty content path;
     * the path itself is not checked further.
     */
    public boolean isContentAvailable(Attachment attachment) {
        return !StringUtils.isNullOrEmpty(attachment.getContentPath());
    }
}
