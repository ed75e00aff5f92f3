/*
 * Shows the captured photo, runs document-corner detection on it, lets the user adjust the
 * detected quadrilateral, then crops and binarizes on the next button and hands both bitmaps to
 * the host activity. Setup in onCreateView and onActivityCreated runs only when the fragment is
 * not returning from the back stack. onDestroyView sets that flag, so a returning fragment reuses
 * its earlier view, overlay and click handler. Detection and cropping finish in
 * DetectDocumentManager callbacks, each guarded by isAdded() and each closing its own loading
 * dialog. A hint animation dialog appears when preferences and config allow it, and again from the
 * help menu.
 */
package com.ibm.ish.documentscansdk.foto.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ibm.ish.documentscansdk.AccessibilityHelpers;
import com.ibm.ish.documentscansdk.R;
import com.ibm.ish.documentscansdk.animations.AnimationDialog;
import com.ibm.ish.documentscansdk.animations.AnimationHandler;
import com.ibm.ish.documentscansdk.documentsdkconfig.DocumentScanSDKConfig;
import com.ibm.ish.documentscansdk.documentsdkconfig.DocumentScanSDKStrings;
import com.ibm.ish.documentscansdk.foto.callbacks.IDetectDocumentFragmentCallback;
import com.ibm.ish.documentscansdk.foto.core.DetectDocumentManager;
import com.ibm.ish.documentscansdk.foto.core.MemoryCache;
import com.ibm.ish.documentscansdk.foto.core.detection.DrawingManager;
import com.ibm.ish.documentscansdk.foto.core.helpers.PictureHelper;
import com.ibm.ish.documentscansdk.foto.views.DetectDocumentFragmentViews;
import com.ibm.ish.documentscansdk.utils.FotoDialog;
import com.ibm.ish.documentscansdk.utils.SharePrefUtils;
import com.ibm.ish.documentscansdk.utils.ToolbarUtils;

import java.util.Objects;

public class DetectDocumentFragment extends Fragment {

    public static final String TAG = DetectDocumentFragment.class.getName();
    private DetectDocumentFragmentViews views;
    private View rootView;
    /**
     * Set false in onCreate and true in onDestroyView. When true, onCreateView returns the stored
     * rootView and onActivityCreated skips image preparation, detection and button wiring.
     */
    private boolean isRestoredFromBackstack = false;
    /**
     * Bitmap built from the original photo bytes and display rotation. Detection runs on it and
     * the DrawingManager overlay draws over it. It stays null when no photo is cached.
     */
    private Bitmap capturedFotoAsBmp;

    private DrawingManager drawingManager;

    /**
     * Help menu item, disabled while its hint dialog is open and re-enabled by either dialog
     * button.
     */
    private MenuItem animationMenuItem;

    private View animDialogLayout;
    private Button positiveBtn;
    private Button negativeBtn;

    private IDetectDocumentFragmentCallback detectDocumentFragmentCallback;

    private ProgressDialog loadingDetection;
    private ProgressDialog nextBtnLoading;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the callback for next-button results to be delivered; otherwise
        // the field stays null.
        if (context instanceof IDetectDocumentFragmentCallback) {
            detectDocumentFragmentCallback = (IDetectDocumentFragmentCallback) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRestoredFromBackstack = false;

        // The options menu, which holds only the help entry, exists only when hints are enabled.
        if (DocumentScanSDKConfig.enableHints()) {
            setHasOptionsMenu(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reusing rootView keeps the DrawingManager overlay added during the first detection,
        // because detection is not rerun on return.
        if (!isRestoredFromBackstack) {
            rootView = inflater.inflate(R.layout.foto_detect_document_fragment, container, false);
            setupItems();
            setupActionBar();
        }
        return rootView;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.help_menu_document_scan_sdk, menu);

        MenuItem helpItem = menu.findItem(R.id.help_link_document_sdk);
        helpItem.setVisible(true);
        helpItem.setTitle(DocumentScanSDKStrings.getFotoAllItemsActionsStateHelp(getContext()));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (isAdded()) {
            if (!isRestoredFromBackstack) {
                // Order matters: the bitmap must be prepared before detection, which checks
                // capturedFotoAsBmp. Both rely on views created in onCreateView.
                prepareImageForDetection();
                startDocumentDetection();
                setNextBtnClickAction();
            }
            // Checked on every activity creation, including a return from the back stack.
            showAnimDialogForTheFirstTime();
        }

    }

    /**
     * PRIVATE METHODS
     */

    private void setupItems() {
        views = new DetectDocumentFragmentViews(rootView, getContext());
    }

    private void setupActionBar() {
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) Objects.requireNonNull(getActivity())).setSupportActionBar(toolbar);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            ToolbarUtils.setToolbarBackAction(getActivity(), toolbar, actionBar);
            getActivity().setTitle(DocumentScanSDKStrings.getFotoDetectDocumentHeaderTitle(getContext()));
            actionBar.setTitle(DocumentScanSDKStrings.getFotoDetectDocumentHeaderTitle(getContext()));
        }
    }

    private void prepareImageForDetection() {
        // With no captured photo, capturedFotoAsBmp stays null and startDocumentDetection only
        // closes its loading dialog.
        if (MemoryCache.getCapturedPhoto() != null) {

            capturedFotoAsBmp = PictureHelper.getInstance().getTransformedBitmap(getActivity(), MemoryCache.getCapturedPhoto().getOriginalPhotoData(), MemoryCache.getCapturedPhoto().getDisplayRotation());
            views.getCapturedImageView().setImageBitmap(capturedFotoAsBmp);
        }
    }

    private void startDocumentDetection() {
        loadingDetection = FotoDialog.showLoading(getActivity(), DocumentScanSDKStrings.getLoading(getContext()));

        if (capturedFotoAsBmp != null) {
            // The corners arrive asynchronously. The isAdded() check drops a result that comes
            // after the fragment has been detached.
            DetectDocumentManager.startDocumentDetection(capturedFotoAsBmp, corners -> {
                if (isAdded()) {
                    drawingManager = new DrawingManager(getActivity(), capturedFotoAsBmp, corners, views.getCapturedImageView(), PictureHelper.getInstance().getSampleSize(), MemoryCache.getCapturedPhoto().getDisplayRotation(), views.getArrowLayout());
                    // Next starts disabled when detection fell back to the default rectangle. The
                    // listener below enables it once the user moves the rectangle away from that
                    // default.
                    setNextBtnEnable(!drawingManager.isDefaultRectangle());
                    setNoLongerDefaultRectangleListener();
                    // Adding the overlay to the frame view puts the adjustable corners on top of
                    // the captured image.
                    views.getFrameView().addView(drawingManager);
                    if (loadingDetection != null) {
                        loadingDetection.dismiss();
                    }
                }
            });
        } else {
            if (loadingDetection != null) {
                loadingDetection.dismiss();
            }
        }
    }

    /**
     * Disabled state is shown at half opacity, 0.5, and enabled at full opacity, 1.
     */
    private void setNextBtnEnable(boolean isEnabled) {
        views.getNextBtn().setEnabled(isEnabled);
        if (isEnabled) {
            views.getNextBtn().setAlpha(1);
        } else {
            views.getNextBtn().setAlpha(0.5f);
        }
    }

    private void setNoLongerDefaultRectangleListener() {
        // Enabling is one-way: nothing here disables the button again after the user edits the
        // rectangle.
        drawingManager.setNoLongerDefaultListener(() -> setNextBtnEnable(true));
    }

    private void setNextBtnClickAction() {

        // Built once and shared by every click. It forwards the binarized and cropped bitmaps to
        // the host, then closes the click's loading dialog.
        DetectDocumentManager.ICropAndBinarizeDocumentCallback callback = (binarizedBitmap, croppedBitmap) -> {
            if (isAdded()) {
                detectDocumentFragmentCallback.onDocumentBinarized(binarizedBitmap, croppedBitmap);
                if (nextBtnLoading != null) {
                    nextBtnLoading.dismiss();
                }
            }
        };

        views.getNextBtn().setOnClickListener(v -> {
            // Each click opens a new loading dialog and stores it in the field, so only the latest
            // one is closed by the callback or onDestroyView.
            nextBtnLoading = FotoDialog.showLoading(getActivity(), DocumentScanSDKStrings.getLoading(getContext()));
            if (MemoryCache.getCapturedPhoto() != null) {
                // The DrawingManager supplies the user-adjusted corners for cropping.
                DetectDocumentManager.startDocumentCroppingAndBinarization(getContext(), drawingManager, callback);
            } else {
                // Without a captured photo there is nothing to crop, so the dialog is closed at
                // once.
                if (nextBtnLoading != null) {
                    nextBtnLoading.dismiss();
                }
            }
        });
    }


    private void showAnimDialogForTheFirstTime() {
        // Both the stored preference and the SDK hint switch must allow the dialog.
        if (SharePrefUtils.getInstance(getContext()).shouldShowAnimationDetectDocument() && DocumentScanSDKConfig.enableHints()) {
            initAnim();
            buildAnimDialog();
        }
    }

    private void initAnim() {
        // Inflated without a parent because the layout becomes the dialog's content.
        animDialogLayout = Objects.requireNonNull(getActivity()).getLayoutInflater().inflate(R.layout.foto_animation_dialog, null);
        positiveBtn = animDialogLayout.findViewById(R.id.positive_btn);
        negativeBtn = animDialogLayout.findViewById(R.id.negative_btn);

        String mainText = DocumentScanSDKStrings.getFotoAnimDetectDocumentDescription1(getActivity());
        String positiveText = DocumentScanSDKStrings.getFotoAnimDetectDocumentDescription2(getActivity());
        String negativeText = DocumentScanSDKStrings.getFotoAnimDetectDocumentDescription3(getActivity());
        // The three strings become the animation's main, positive-button and negative-button
        // texts.
        AnimationHandler.initAnim(getActivity(), animDialogLayout, "animationDetectDocument.json", mainText, positiveText, negativeText, null, null, null);
    }

    private void buildAnimDialog() {
        AlertDialog dialog = AnimationDialog.showDialog(getActivity(), animDialogLayout, positiveBtn, negativeBtn);
        // With a screen reader on, the dialog gets the screen title so it is announced with
        // context.
        if (AccessibilityHelpers.INSTANCE.isScreenReaderOn(getContext())) {
            dialog.setTitle(DocumentScanSDKStrings.getFotoDetectDocumentHeaderTitle(getContext()));
        }
        dialog.show();
        // Window parameters are applied after show(), once the dialog has a window.
        AnimationDialog.setDialogWindowParam(dialog, getActivity());

        // Positive stores true and negative stores false for the preference that
        // showAnimDialogForTheFirstTime reads. Both buttons also re-enable the help item.
        positiveBtn.setOnClickListener(v -> {
            if (animationMenuItem != null) {
                animationMenuItem.setEnabled(true);
            }
            dialog.dismiss();
            SharePrefUtils.getInstance(getContext()).setShowAnimationDetectDocument(true);
        });

        negativeBtn.setOnClickListener(v -> {
            if (animationMenuItem != null) {
                animationMenuItem.setEnabled(true);
            }
            dialog.dismiss();
            SharePrefUtils.getInstance(getContext()).setShowAnimationDetectDocument(false);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item disables itself so repeated taps cannot stack dialogs; either dialog button
        // re-enables it.
        if (item.getItemId() == R.id.help_link_document_sdk) {
            animationMenuItem = item;

            item.setEnabled(false);
            initAnim();
            buildAnimDialog();

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Loading dialogs are attached to the activity, so they are closed here rather than left
        // showing over a destroyed view.
        if (loadingDetection != null) {
            loadingDetection.dismiss();
        }
        if (nextBtnLoading != null) {
            nextBtnLoading.dismiss();
        }

        // Marks the next onCreateView as a return from the back stack, so the kept rootView is
        // reused instead of being inflated again.
        isRestoredFromBackstack = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
