/*
 * Looks up the toolbar, camera preview, status and barcode text views, and the scanned, missing
 * and detected images, from an inflated layout view. It then sets the two barcode labels from
 * DocumentScanSDKStrings for the given context. Lookup happens once, in the constructor, and each
 * getter afterwards returns the same stored reference, so a caller can update the screen through
 * these getters without finding the views again.
 */
package com.ibm.ish.documentscansdk.barcode.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.ibm.ish.documentscansdk.R;
import com.ibm.ish.documentscansdk.barcode.utils.BarcodeCameraPreview;
import com.ibm.ish.documentscansdk.documentsdkconfig.DocumentScanSDKStrings;

public class ScanBarcodeFragmentViews {

    private Toolbar toolbar;
    private BarcodeCameraPreview cameraPreview;
    private TextView textStatus;
    private TextView textEp;
    private TextView textEa;
    private AppCompatImageView imageEpScanned;
    private AppCompatImageView imageEaScanned;
    private AppCompatImageView imageEpMissing;
    private AppCompatImageView imageEaMissing;
    private AppCompatImageView imageBarcodeDetected;

    /**
     * With a null view nothing is looked up or labelled, and every getter then returns null.
     * initViews must run before translateItems, because the labels are written into textEa and
     * textEp, which initViews assigns.
     */
    public ScanBarcodeFragmentViews(View view, Context context) {
        if (view != null) {
            initViews(view);
            translateItems(context);
        }
    }

    /**
     * Each field holds the result of findViewById on the given root, so an id that does not appear
     * under that view leaves its field null.
     */
    private void initViews(View view) {
        toolbar = view.findViewById(R.id.toolbar);

        cameraPreview = view.findViewById(R.id.scanning_frame);

        textStatus = view.findViewById(R.id.text_status);
        textEp = view.findViewById(R.id.text_ep_barcode);
        textEa = view.findViewById(R.id.text_ea_barcode);
        imageEaScanned = view.findViewById(R.id.image_barcode_ea_scanned);
        imageEaMissing = view.findViewById(R.id.image_barcode_ea_missing);
        imageEpScanned = view.findViewById(R.id.image_barcode_ep_scanned);
        imageEpMissing = view.findViewById(R.id.image_barcode_ep_missing);
        imageBarcodeDetected = view.findViewById(R.id.image_barcode_detected);
    }

    /**
     * The label text comes from DocumentScanSDKStrings through the passed context, not from the
     * layout, so both text views must have been found or setText throws a NullPointerException.
     */
    private void translateItems(Context context) {
        textEa.setText(DocumentScanSDKStrings.getFotoScanBarcodeEaBarcode(context));
        textEp.setText(DocumentScanSDKStrings.getFotoScanBarcodeEpBarcode(context));
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public BarcodeCameraPreview getCameraPreview() {
        return cameraPreview;
    }

    public TextView getTextStatus() {
        return textStatus;
    }

    public TextView getTextEp() {
        return textEp;
    }

    public TextView getTextEa() {
        return textEa;
    }

    public AppCompatImageView getImageEpScanned() {
        return imageEpScanned;
    }

    public AppCompatImageView getImageEaScanned() {
        return imageEaScanned;
    }

    public AppCompatImageView getImageEpMissing() {
        return imageEpMissing;
    }

    public AppCompatImageView getImageEaMissing() {
        return imageEaMissing;
    }

    public AppCompatImageView getImageBarcodeDetected() {
        return imageBarcodeDetected;
    }

}
