/*
 * Starts the document scanner and stores each captured picture, then hands a result back to the
 * caller through setResult. onCreate reads the intent extras, sets the photo mode and a limit of
 * 50 photos, and works out how many photos already exist. In in-memory mode that count comes from
 * the store; otherwise it comes from the unsent submission and its photo count. Only then does it
 * call scan. The scanner calls savePicture on this activity, which saves either through the photo
 * API or to the in-memory store and finishes with the resulting ids or error.
 */
package com.galvotro.gesundheitsappsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ibm.ish.documentscansdk.DocumentScanSDK;
import com.ibm.ish.documentscansdk.documentsdkconfig.DocumentScanSDKConfig;
import com.ibm.ish.documentscansdk.error.DocumentScanSDKError;
import com.ibm.ish.documentscansdk.foto.models.PhotoResult;
import com.ibm.ish.documentscansdk.foto.modes.PhotoMode;
import com.ibm.ish.documentscansdk.foto.savePicture.IPictureSavedCallback;
import com.ibm.ish.documentscansdk.foto.savePicture.ISavePictureCallback;
import com.ibm.ish.documentscansdk.utils.SharePrefUtils;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.client.photo.CountCallback;
import ish.de.ibm.com.bluepostboxsdk.client.photo.SubmissionCallback;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Folder;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SupportingDocument;

import java.util.List;

public class ScanDocumentActivity extends Activity implements ISavePictureCallback {

    /**
     * Chosen by the "requestCode" extra: 1 saves photos into a submission through the photo API, 2
     * keeps them only in the in-memory store.
     */
    static final int REQUEST_CODE_SCAN_DOCUMENT = 1;
    static final int REQUEST_CODE_SCAN_DOCUMENT_VOLATILE = 2;

    private int requestCode;
    /**
     * -1 means there is no unsent submission yet; the first successful save then supplies the real
     * id.
     */
    private int submissionId;
    /**
     * -1, the default when the extra is missing, means no supporting document was given; it is
     * filled from the save response.
     */
    private int supportingDocumentId;
    /**
     * Set in onRestart and cleared in onResume.
     */
    private boolean isActivityRestarting;

    public enum ColorMode {
        MONOCHROME, COLOR
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is looked up by name in the application's package at runtime, not through a
        // compile-time resource id.
        setContentView(getApplication().getResources().getIdentifier("activity_wrapper", "layout", getApplication().getPackageName()));

        // Defaults to -1 when the extra is missing; that matches neither request code, so
        // savePicture then only sets RESULT_CANCELED.
        requestCode = getIntent().getIntExtra("requestCode", -1);
        supportingDocumentId = getIntent().getIntExtra("supportingDocumentId", -1);

        // Monochrome unless the caller passes a colorMode; MONOCHROME maps to BLACK_AND_WHITE and
        // COLOR to ENHANCE_COLOR_DOC.
        ColorMode colorMode = ColorMode.MONOCHROME;
        if(getIntent().hasExtra("colorMode")) {
            colorMode = (ColorMode) getIntent().getSerializableExtra("colorMode");
        }
        DocumentScanSDKConfig.setPhotoMode(colorMode == ColorMode.MONOCHROME ?
                PhotoMode.BLACK_AND_WHITE : PhotoMode.ENHANCE_COLOR_DOC);

        if(requestCode == REQUEST_CODE_SCAN_DOCUMENT_VOLATILE) {
            DocumentScanSDKConfig.setMaxPhotosPerSubmission(50);
            // For example, with 3 photos already in the store the scanner starts with a count of
            // 3.
            scan(InMemoryPhotoStore.getInstance().countPhotos());
        } else {
            DocumentScanSDKConfig.setMaxPhotosPerSubmission(50);
            // A null body means no unsent submission, so scanning starts at 0 with submissionId
            // -1. Otherwise the submission's photo count is fetched first. A failure of either
            // call cancels and finishes without scanning.
            BluePostBoxSDK.getInstance().photoAPI().getUnsentSubmission(new SubmissionCallback() {
                @Override
                public void onSuccess(Response<Submission> response) {
                    Submission submission = response.getBody();
                    if(submission == null) {
                        submissionId = -1;
                        scan(0);
                    } else {
                        submissionId = submission.getId();
                        BluePostBoxSDK.getInstance().photoAPI().getSubmissionPhotosCount(submission.getId(), new CountCallback() {
                            @Override
                            public void onSuccess(Response<Integer> countResponse) {
                                int count = countResponse.getBody();
                                scan(count);
                            }

                            @Override
                            public void onFailure(BluePostBoxError error) {
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        });

                    }
                }

                @Override
                public void onFailure(BluePostBoxError error) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }
    }

    /**
     * Turns on shake detection in the scanner preferences, then starts the scanner with this
     * activity as both the host and the save callback.
     */
    private void scan(int count) {
        SharePrefUtils pref = SharePrefUtils.getInstance(this);
        pref.setShakeDetectionMode(true);
        DocumentScanSDK.getInstance().scanPhoto(this, this, count, null);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isActivityRestarting = true;
    }

    /**
     * onRestart runs only when the activity returns after being stopped, so the first onResume
     * after that finishes it. Coming back from any screen that covered it therefore closes this
     * wrapper.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(isActivityRestarting) {
            isActivityRestarting = false;
            finish();
        }
    }

    @Override
    public void savePicture(PhotoResult photoResult, final IPictureSavedCallback pictureSavedCallback) {
        // Each captured picture first reports user activity to the JavaScript side; this throws
        // IllegalStateException if the notifier was never initialized.
        UserActivityNotifier.getInstance().onUserActivity();
        if(requestCode == REQUEST_CODE_SCAN_DOCUMENT) {
            // The current ids are passed even when they are still -1, and the attachment type
            // follows the photo mode of the picture.
            BluePostBoxSDK.getInstance().photoAPI().savePhoto(submissionId, supportingDocumentId, photoResult.getPhoto(), getAttachmentType(photoResult), new SubmissionCallback() {
                @Override
                public void onSuccess(Response<Submission> response) {
                    if (response.getBody() != null && response.getBody().getFolders() != null && response.getBody().getFolders().size() > 0) {

                        List<Folder> folders = response.getBody().getFolders();
                        // If both ids are -1, a new submission was created, so its id and the
                        // first document of its first folder are taken. If only the document id is
                        // -1, the last document of the last folder is taken; with 2 folders and 3
                        // documents in the last one, that is document index 2 of folder index 1. A
                        // given document id is kept.
                        if (submissionId == -1 && supportingDocumentId == -1) {
                            submissionId = response.getBody().getId();
                            supportingDocumentId = folders.get(0).getSupportingDocuments().get(0).getId();
                        } else if (supportingDocumentId == -1) {
                            int foldesCount = response.getBody().getFolders().size();
                            int docCount = response.getBody().getFolders().get(foldesCount - 1).getSupportingDocuments().size();
                            supportingDocumentId = response.getBody().getFolders().get(foldesCount - 1).getSupportingDocuments().get(docCount - 1).getId();
                        }
                        pictureSavedCallback.onSuccess();
                        Intent returnIntent = new Intent();
                        // The document id is returned so the caller can pass it back for the next
                        // scan.
                        returnIntent.putExtra("supportingDocumentId", supportingDocumentId);
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                }

                @Override
                public void onFailure(BluePostBoxError error) {
                    // The error is passed to the scanner as a DocumentScanSDKError and to the
                    // caller as "errorCode" and "errorMessage" extras.
                    pictureSavedCallback.onFailure(new DocumentScanSDKError(error.getErrorCode(), error.getMessage()));
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("errorCode", error.getErrorCode());
                    returnIntent.putExtra("errorMessage", error.getMessage());
                    setResult(Activity.RESULT_CANCELED, returnIntent);
                    finish();
                }
            });

        } else if(requestCode == REQUEST_CODE_SCAN_DOCUMENT_VOLATILE) {
            // In-memory mode stores only the raw bytes and returns RESULT_OK without extras.
            InMemoryPhotoStore.getInstance().addPhoto(photoResult.getPhoto());
            pictureSavedCallback.onSuccess();
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
    }

    /**
     * BLACK_AND_WHITE gives a binarized stream; every other photo mode gives a color stream.
     */
    private Attachment.AttachmentType getAttachmentType(PhotoResult photoResult) {
        if(photoResult.getPhotoConfiguration() == PhotoMode.BLACK_AND_WHITE ) {
            return Attachment.AttachmentType.BINARIZED_STREAM;
        } else {
            return Attachment.AttachmentType.COLOR_STREAM;
        }
    }
}
