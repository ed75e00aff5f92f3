/*
 * Shows a barcode camera preview, hands the text of each detected barcode to the host activity,
 * and shows on screen which of the two codes, ea and ep, have been scanned. The host activity must
 * implement IScanBarcodeFragmentCallback. It receives each detected text list, and after
 * handleEaScan or handleEpScan it gets a save request. The views holder built in onViewCreated is
 * shared by every later method, so it must exist before onActivityCreated sets the first status
 * and before onResume registers the detection listener. A help dialog with an animation opens on
 * launch when a shared preference allows it, and also from the help menu item.
 */
package com.ibm.ish.documentscansdk.barcode;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ibm.ish.documentscansdk.AccessibilityHelpers;
import com.ibm.ish.documentscansdk.R;
import com.ibm.ish.documentscansdk.animations.AnimationDialog;
import com.ibm.ish.documentscansdk.animations.AnimationHandler;
import com.ibm.ish.documentscansdk.barcode.callbacks.IScanBarcodeFragmentCallback;
import com.ibm.ish.documentscansdk.barcode.utils.BarcodeCameraPreview;
import com.ibm.ish.documentscansdk.barcode.views.ScanBarcodeFragmentViews;
import com.ibm.ish.documentscansdk.documentsdkconfig.DocumentScanSDKStrings;
import com.ibm.ish.documentscansdk.utils.SharePrefUtils;
import com.ibm.ish.documentscansdk.utils.ToolbarUtils;
import com.ibm.ppsdk.ish.Barcode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ScanBarcodeFragment extends Fragment implements BarcodeCameraPreview.BarcodesDetectedListener {
    /**
     * Holds the fully qualified class name, not the simple name.
     */
    public static String TAG = ScanBarcodeFragment.class.getName();

    /**
     * Stays null until the help item is first selected, so a dialog opened on launch has no item
     * to re-enable.
     */
    private MenuItem animationMenuItem;
    private ScanBarcodeFragmentViews views;
    private IScanBarcodeFragmentCallback callback;
    /**
     * The button handlers dismiss whatever dialog this field holds when they are clicked.
     */
    private AlertDialog animationDialog;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The callback is set only when the host implements the interface; onBarcodesDetected and
        // the scan handlers call it without a null check, so a host that doesn't implement it is a
        // precondition breach.
        if (context instanceof IScanBarcodeFragmentCallback) {
            this.callback = (IScanBarcodeFragmentCallback) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the help item never appears.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onViewCreated, so views exists; with both values null the status shows
        // the prompt to scan both codes.
        if (getActivity() != null && isAdded()) {
            updateStatusText(null, null);
        }
        // This sits outside the guard because buildAnimDialog repeats the isAdded and activity
        // check itself.
        showAnimDialogForTheFirstTime();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View root = inflater.inflate(R.layout.foto_scan_barcode, container, false);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // views must be built first, since setupActionBar reads the toolbar from it.
        setupItems(view);
        setupActionBar();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered here and cleared in onPause, so detections are delivered to
        // the fragment only between resume and pause.
        views.getCameraPreview().setBarcodeDetectionListener(this);
        views.getCameraPreview().setVisibility(View.VISIBLE);
        // Rotation is re-read on every resume, so a rotation that happened while paused reaches
        // the preview; requireNonNull throws if there is no activity.
        views.getCameraPreview().setDisplayRotation(Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay().getRotation());
    }

    @Override
    public void onPause() {
        super.onPause();
        views.getCameraPreview().setBarcodeDetectionListener(null);
        views.getCameraPreview().setVisibility(View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.help_menu_document_scan_sdk, menu);
        menu.findItem(R.id.help_link_document_sdk).setVisible(true);
        // The visible title comes from DocumentScanSDKStrings rather than from the menu resource.
        menu.findItem(R.id.help_link_document_sdk).setTitle(DocumentScanSDKStrings.getFotoAllItemsActionsStateHelp(getContext()));

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        if (item.getItemId() == R.id.help_link_document_sdk) {
            // The item is kept so a dialog button can re-enable it; disabling it stops a second
            // tap from opening another dialog while this one is open.
            this.animationMenuItem = item;
            item.setEnabled(false);
            buildAnimDialog();
        }
        // The help selection is not reported as consumed; the superclass result is returned for
        // every item.
        return super.onOptionsItemSelected(item);

    }


    @Override
    public void onBarcodesDetected(List<Barcode> barcodes) {
        // Only each barcode's text is passed on, in the order received; an empty detection list is
        // forwarded as an empty list.
        List<String> barcodesString = new ArrayList<>(barcodes.size());
        for (Barcode barcode : barcodes) {
            barcodesString.add(barcode.get_text());
        }
        callback.decodeBarcodes(barcodesString);
    }

    private void setupItems(@NonNull View root) {
        views = new ScanBarcodeFragmentViews(root, getContext());
    }

    private void setupActionBar() {
        ((AppCompatActivity) Objects.requireNonNull(getActivity())).setSupportActionBar(views.getToolbar());
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ToolbarUtils.setToolbarBackAction(getActivity(), views.getToolbar(), actionBar);
        // getSupportActionBar can return null, so the title is set only when a bar exists.
        if (actionBar != null) {
            actionBar.setTitle(DocumentScanSDKStrings.getFotoScanBarcodeToolbarTitle(getContext()));
        }
    }

    /**
     * ep is passed through so the status reflects both codes: a null ep gives the ea-only message,
     * and both non-null give the combined one. saveBarcodeIfNeeded is called after every scan.
     */
    void handleEaScan(String ea, String ep) {
        showCheckMarkForLimitedTime();
        views.getImageEaScanned().setVisibility(View.VISIBLE);
        views.getImageEaMissing().setVisibility(View.GONE);
        views.getTextEa().setAlpha(1.f);
        updateStatusText(ea, ep);
        callback.saveBarcodeIfNeeded();
    }

    /**
     * Mirrors handleEaScan for ep, with the same status choice from both values and the same save
     * request.
     */
    void handleEpScan(String ea, String ep) {
        showCheckMarkForLimitedTime();
        views.getImageEpScanned().setVisibility(View.VISIBLE);
        views.getImageEpMissing().setVisibility(View.GONE);
        views.getTextEp().setAlpha(1.f);
        updateStatusText(ea, ep);
        callback.saveBarcodeIfNeeded();
    }

    private void showCheckMarkForLimitedTime() {
        views.getImageBarcodeDetected().setVisibility(View.VISIBLE);
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread.
        Handler handler = new Handler();
        // Each scan posts its own hide after 1000 ms; for example, scans at 0 and 500 ms hide the
        // mark at 1000 ms and again at 1500 ms.
        handler.postDelayed(() -> {
            if (views != null && views.getImageBarcodeDetected() != null) {
                views.getImageBarcodeDetected().setVisibility(View.GONE);
            }
        }, 1000);
    }

    void restartScanProcess() {
        TypedValue endAlpha = new TypedValue();
        // This reads a float dimension resource, resolving references, to use as the dimmed label
        // alpha; getFloat needs the resource to be a float type.
        getResources().getValue(R.dimen.scan_barcode_image_normal_54_apha, endAlpha, true);
        // Each reset also sets the status back to the scan-both prompt, so the same text is set
        // twice.
        resetEpScan(endAlpha);
        resetEaScan(endAlpha);

    }

    private void resetEpScan(TypedValue endAlpha) {
        views.getImageEpScanned().setVisibility(View.GONE);
        views.getImageEpMissing().setVisibility(View.VISIBLE);
        views.getTextEp().setAlpha(endAlpha.getFloat());
        updateStatusText(null, null);
    }

    private void resetEaScan(TypedValue endAlpha) {
        views.getImageEaScanned().setVisibility(View.GONE);
        views.getImageEaMissing().setVisibility(View.VISIBLE);
        views.getTextEa().setAlpha(endAlpha.getFloat());
        updateStatusText(null, null);
    }

    /**
     * One of four messages is chosen only by which values are non-null: both, ea only, ep only, or
     * neither.
     */
    private void updateStatusText(String ea, String ep) {
        if (ea != null && ep != null) {
            views.getTextStatus().setText(DocumentScanSDKStrings.getFotoScanBarcodeStatusEaAndEpScanned(getContext()));
        } else if (ea != null) {
            views.getTextStatus().setText(DocumentScanSDKStrings.getFotoScanBarcodeStatusEaScanned(getContext()));
        } else if (ep != null) {
            views.getTextStatus().setText(DocumentScanSDKStrings.getFotoScanBarcodeStatusEpScanned(getContext()));
        } else {
            views.getTextStatus().setText(DocumentScanSDKStrings.getFotoScanBarcodeStatusScanBouth(getContext()));
        }
        // The accessibility focus event is sent after every status change so screen readers move
        // to the new text.
        views.getTextStatus().sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
    }

    private void showAnimDialogForTheFirstTime() {
        // The dialog buttons write this preference: cancel stores true and continue stores false.
        if (SharePrefUtils.getInstance(getContext()).shouldShowAnimationScanBarcode()) {
            buildAnimDialog();
        }
    }

    private void buildAnimDialog() {
        // Both the launch path and the menu path call this, and without an attached activity no
        // dialog is built.
        if (isAdded() && getActivity() != null) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.foto_animation_dialog, null);
            // The view with id positive_btn is wired as cancel and negative_btn as continue.
            Button buttonCancel = view.findViewById(R.id.positive_btn);
            Button buttonContinue = view.findViewById(R.id.negative_btn);
            this.animationDialog = AnimationDialog.showDialog(getActivity(), view, buttonCancel, buttonContinue);
            // The dialog gets a title only when a screen reader is on.
            if (AccessibilityHelpers.INSTANCE.isScreenReaderOn(Objects.requireNonNull(getContext()))) {
                animationDialog.setTitle(DocumentScanSDKStrings.getFotoScanBarcodeHeaderTitle(getContext()));
            }
            animationDialog.show();
            AnimationDialog.setDialogWindowParam(animationDialog, getActivity());

            // Both handlers re-enable the help item if it was opened from the menu, then dismiss
            // the dialog and store the preference; they differ only in the value stored.
            buttonCancel.setOnClickListener(v -> {
                if (animationMenuItem != null) {
                    animationMenuItem.setEnabled(true);
                }
                this.animationDialog.dismiss();
                SharePrefUtils.getInstance(getContext()).setShowAnimationScanBarcode(true);
            });
            buttonContinue.setOnClickListener(v -> {
                if (animationMenuItem != null) {
                    animationMenuItem.setEnabled(true);
                }
                this.animationDialog.dismiss();
                SharePrefUtils.getInstance(getContext()).setShowAnimationScanBarcode(false);
            });

            initAnim(view);
        }
    }

    private void initAnim(View view) {
        // Six description strings are resolved with the activity as context and passed with the
        // animation asset name to AnimationHandler.
        String description1 = DocumentScanSDKStrings.getFotoAnimScanBarcodeDescription1(getActivity());
        String description2 = DocumentScanSDKStrings.getFotoAnimScanBarcodeDescription2(getActivity());
        String description3 = DocumentScanSDKStrings.getFotoAnimScanBarcodeDescription3(getActivity());
        String description4 = DocumentScanSDKStrings.getFotoAnimScanBarcodeDescription4(getActivity());
        String description5 = DocumentScanSDKStrings.getFotoAnimScanBarcodeDescription5(getActivity());
        String description6 = DocumentScanSDKStrings.getFotoAnimScanBarcodeDescription6(getActivity());
        AnimationHandler.initAnim(getActivity(), view, "animationScanBarcode.json", description1, description2, description3, description4, description5, description6);
    }

}
