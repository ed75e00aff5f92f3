/*
 * Starts downloads of the photo attachments that a submission holds without a thumbnail, and sends
 * each download's outcome to a separately registered Cordova callback. A single shared instance
 * holds that callback, so registerDownloadAttachmentCallback must be called first for per-download
 * results to reach JavaScript; results that arrive while it is null are only logged.
 * downloadAttachmentsForSubmission walks folders, documents and photos to collect ids, asks the
 * BluePostBox SDK to download each one, then resolves the initiating callback at once, before any
 * download reports back.
 */
package com.galvotro.gesundheitsappsdk;

import android.util.Log;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.client.GeneralInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

public class AttachmentHandler {

    private static final String TAG = AttachmentHandler.class.getSimpleName();
    /**
     * Created by getInstance on its first call; later calls return the same object, so every
     * caller shares the registered callback.
     */
    private static AttachmentHandler INSTANCE = null;

    /**
     * Long-lived callback for per-download results; each registration replaces it, so only the
     * most recently registered callback receives results.
     */
    private CallbackContext callbackContext;

    public static AttachmentHandler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AttachmentHandler();
        }
        return INSTANCE;
    }

    private AttachmentHandler() {
    }

    void registerDownloadAttachmentCallback(CallbackContext downloadAttachmentsCallback) {
        this.callbackContext = downloadAttachmentsCallback;
    }

    /**
     * Each id gets its own download request. With no restorable ids, no request is made and the
     * initiating callback is still resolved with success.
     */
    void downloadAttachmentsForSubmission(ISHSubmission ishSubmission, CallbackContext callbackContext) {
        List<Integer> restorableAttachmentIds = getRestorableAttachmentIds(ishSubmission);

        // each finished download is reported to the registered download callback
        for (Integer attachmentId : restorableAttachmentIds) {
            BluePostBoxSDK.getInstance().downloadAttachment(attachmentId, new GeneralInfoCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    Log.d(TAG, "downloadAttachment: " + response.getBody());
                    // The field is read when the result arrives, not when the download starts, so
                    // a callback registered in between still receives the result.
                    if (AttachmentHandler.this.callbackContext != null) {
                        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, new PluginSuccess().toJson());
                        // Keeping the callback open lets it receive one result per attachment
                        // instead of closing after the first.
                        pluginResult.setKeepCallback(true);
                        AttachmentHandler.this.callbackContext.sendPluginResult(pluginResult);
                    }
                }

                @Override
                public void onFailure(BluePostBoxError error) {
                    // A failed download is logged and reported to the registered callback, if any.
                    Log.e(TAG, "downloadAttachment: " + error.toString());
                    if (AttachmentHandler.this.callbackContext != null) {
                        PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, new PluginError(error).toJson());
                        pluginResult.setKeepCallback(true);
                        AttachmentHandler.this.callbackContext.sendPluginResult(pluginResult);
                    }
                }
            });
        }
        // resolve the callback initiating the download
        callbackContext.success(new PluginSuccess().toJson());
    }


    /**
     * Collects, in folder, document and photo order, the attachment id of every photo whose
     * thumbnail is null, keeping duplicates. A thumbnail is null when ISHPhoto was built with
     * includeThumbnail false or had no bitmap. For example, one folder with two documents of three
     * such photos each yields six ids.
     */
    private List<Integer> getRestorableAttachmentIds(ISHSubmission ishSubmission) {
        List<Integer> restorableAttachmentIds = new ArrayList<>();
        List<ISHFolder> folders = ishSubmission.getFolders();

        for (ISHFolder folder : folders) {
            for (ISHDocument document : folder.getDocuments()) {
                for (ISHPhoto photo : document.getPhotos()) {
                    if (photo.getThumbnail() == null) {
                        restorableAttachmentIds.add(photo.getAttachmentId());
                    }
                }
            }
        }
        return restorableAttachmentIds;
    }

}
