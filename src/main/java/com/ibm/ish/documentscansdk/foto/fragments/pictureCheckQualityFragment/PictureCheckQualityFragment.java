/*
 * Shows a captured picture so the user can accept it, retake it or rotate it, and passes each
 * action to a presenter. The presenter calls back into this view to display the image, show
 * loading, report errors and offer adding another page. Two flags from the fragment arguments,
 * HAS_NO_TEXT and IS_BLURRED, decide which explanatory dialog opens when the view is built and
 * whether a notification item appears in the toolbar menu. The presenter is attached to this view
 * in onCreateView and detached in onDestroyView, so its callbacks belong between those two points.
 */
package com.ibm.ish.documentscansdk.foto.fragments.pictureCheckQualityFragment;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ibm.ish.documentscansdk.DocumentScanSDK;
import com.ibm.ish.documentscansdk.R;
import com.ibm.ish.documentscansdk.animations.AnimationDialog;
import com.ibm.ish.documentscansdk.documentsdkconfig.DocumentScanSDKConfig;
import com.ibm.ish.documentscansdk.documentsdkconfig.DocumentScanSDKStrings;
import com.ibm.ish.documentscansdk.error.DocumentScanSDKError;
import com.ibm.ish.documentscansdk.foto.callbacks.IAnotherPageDialogCallback;
import com.ibm.ish.documentscansdk.foto.callbacks.IPictureCheckQualityFragmentCallback;
import com.ibm.ish.documentscansdk.foto.views.PictureCheckQualityFragmentViews;
import com.ibm.ish.documentscansdk.utils.FotoDialog;
import com.ibm.ish.documentscansdk.utils.SharePrefUtils;
import com.ibm.ish.documentscansdk.utils.ToolbarUtils;

import java.util.Objects;

/**
 * This view is responsible for the checking of the picture quality
 */
public class PictureCheckQualityFragment extends Fragment implements View.OnClickListener, IPictureCheckQualityView {
    public static final String TAG = PictureCheckQualityFragment.class.getName();
    private PictureCheckQualityFragmentViews views;
    private IPictureCheckQualityPresenter<IPictureCheckQualityView> pictureCheckQualityPresenter;
    /**
     * Stays null when the hosting activity does not implement the callback interface, and is
     * handed to the presenter as it is.
     */
    private IPictureCheckQualityFragmentCallback iPictureCheckQualityFragmentCallback;
    /**
     * Holds the dialog from the most recent showLoading so that hideLoading can dismiss it; it is
     * null until the first call.
     */
    private ProgressDialog progressDialog;
    /**
     * Both flags default to false and are set only from the arguments, so a fragment created
     * without arguments takes the first-time hint path and shows no notification item.
     */
    private boolean hasNoText;
    private boolean isBlurred;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IPictureCheckQualityFragmentCallback) {
            iPictureCheckQualityFragmentCallback = (IPictureCheckQualityFragmentCallback) context;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter receives the SDK-wide save-picture callback, so the DocumentScanSDK
        // singleton must already be set up when this fragment is created.
        pictureCheckQualityPresenter = new PictureCheckQualityPresenter<>(DocumentScanSDK.getInstance().getSavePictureCallback());
        if (DocumentScanSDKConfig.enableHints()) {
            setHasOptionsMenu(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.foto_check_quality, container, false);
        setupItems(root);
        // Attached after setupItems, so any view method the presenter calls can already reach the
        // views field.
        pictureCheckQualityPresenter.onAttachPictureCheckQualityView(this, iPictureCheckQualityFragmentCallback);
        setupActionBar(root);
        setOnClickListeners();
        // The flags must be read before checkIfDialogNeedsToBeShown below, which branches on them;
        // onViewCreated reads them again with the same result.
        getArgumentsExtra();
        // Requested whatever the hints setting is, because the notification item depends on the
        // flags and not on hints.
        setHasOptionsMenu(true);
        checkIfDialogNeedsToBeShown();
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getArgumentsExtra();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // The help item is made visible only when hints are enabled, and the notification item
        // only when the picture was flagged as having no text or as blurred.
        inflater.inflate(R.menu.help_menu_document_scan_sdk, menu);
        if (DocumentScanSDKConfig.enableHints()) {
            MenuItem item = menu.findItem(R.id.help_link_document_sdk);
            item.setVisible(true).setTitle(DocumentScanSDKStrings.getFotoAllItemsActionsStateHelp(getContext()));
        }
        if (hasNoText || isBlurred) {
            MenuItem item = menu.findItem(R.id.photo_notification_message);
            item.setVisible(true).setTitle(DocumentScanSDKStrings.getFotoNotificationAction(getContext()));
        }
    }

    @Override
    public void showLoading() {
        progressDialog = FotoDialog.showLoading(getActivity(), DocumentScanSDKStrings.getLoading(getContext()));
    }

    @Override
    public void hideLoading() {
        // Guards against calls made before any showLoading, such as onPause on a fresh fragment.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showDialogAddAnotherPageToDocument() {
        // Taking another photo reuses the presenter's retry path, while Done finishes the activity
        // and ends the capture flow.
        FotoDialog.displayDialogAddAnotherPageToDocument(getActivity(), new IAnotherPageDialogCallback() {
            @Override
            public void onTakeAnotherFotoAction() {
                pictureCheckQualityPresenter.onRetryButtonClick();
            }

            @Override
            public void onDoneBtnAction() {
                getActivity().finish();
            }
        });
    }

    @Override
    public void showDocumentScanSDKError(DocumentScanSDKError documentScanSDKError) {
        // Every SDK error ends the screen: the activity finishes once the user dismisses the error
        // dialog.
        showGeneralError(documentScanSDKError).setOnDismissListener(dialogInterface -> getActivity().finish());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == views.getDoneBtn().getId()) {
            // Disabled before saving so a second tap cannot start another save; a tap before the
            // image is compressed is saved once it is.
            views.getDoneBtn().setEnabled(false);
            pictureCheckQualityPresenter.onSaveButtonClick();
        }
        if (view.getId() == views.getRetryBtn().getId()) {
            pictureCheckQualityPresenter.onRetryButtonClick();
        }
        if (view.getId() == views.getRotateBtn().getId()) {
            // Passes the image view's current laid-out width and height, which are both 0 if the
            // view has not been laid out yet.
            pictureCheckQualityPresenter.onRotateButtonClick(views.getImage().getWidth(), views.getImage().getHeight());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.help_link_document_sdk) {
            AnimationDialog.initAnimCheckQuality(getActivity());
        } else if (item.getItemId() == R.id.photo_notification_message) {
            // Opened from the notification item, which is visible only when hasNoText or isBlurred
            // is set.
            checkCharRecognitionDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the loading dialog whenever the fragment leaves the foreground, so the dialog
        // does not stay over the next screen.
        hideLoading();
    }

    @Override
    public void displayImage(Bitmap bitmap) {
        views.getImage().setImageBitmap(bitmap);
    }

    @Override
    public void disableRotateButton() {
        // GONE rather than INVISIBLE, so the button also gives up its space in the layout.
        views.getRotateBtn().setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with onAttachPictureCheckQualityView in onCreateView, which runs again if the
        // view is recreated.
        pictureCheckQualityPresenter.onDetach();
    }

    private void getArgumentsExtra() {
        // getBoolean returns false for a missing key; when there are no arguments at all, both
        // fields keep their current values.
        if (getArguments() != null) {
            hasNoText = getArguments().getBoolean("HAS_NO_TEXT");
            isBlurred = getArguments().getBoolean("IS_BLURRED");
        }
    }

    /**
     * Only one dialog opens, and no-text takes priority over blur. The first-time hint appears
     * only when neither flag is set; for example, with both flags true only the no-text dialog is
     * shown.
     */
    private void checkIfDialogNeedsToBeShown() {
        if (hasNoText) {
            showTextDetectionDialogIfNeeded();
        } else if (isBlurred) {
            showBlurDetectionDialogIfNeeded();
        } else {
            showAnimDialogForTheFirstTime();
        }
    }

    /**
     * Uses the same priority as at view creation but skips the shared-preference check, because
     * the user opened it from the menu.
     */
    private void checkCharRecognitionDialog() {
        if (hasNoText) {
            showNoTextAnimDialog();
        } else {
            showBlurDetectedAnimDialog();
        }
    }

    private void showTextDetectionDialogIfNeeded() {
        // Automatic display depends on the stored preference, whereas the menu route through
        // checkCharRecognitionDialog skips this check.
        if (SharePrefUtils.getInstance(getContext()).shouldShowTextDetectionDialog()) {
            showNoTextAnimDialog();
        }
    }

    private void showBlurDetectionDialogIfNeeded() {
        if (SharePrefUtils.getInstance(getContext()).shouldShowBlurDetectionDialog()) {
            showBlurDetectedAnimDialog();
        }
    }

    private void setupItems(View root) {
        views = new PictureCheckQualityFragmentViews(root);
        views.initItems(getContext());
    }


    private void setOnClickListeners() {
        views.getDoneBtn().setOnClickListener(this);
        views.getRetryBtn().setOnClickListener(this);
        views.getRotateBtn().setOnClickListener(this);
    }


    private void setupActionBar(View root) {
        // requireNonNull throws if the fragment has no activity, and the cast assumes the host is
        // an AppCompatActivity.
        Toolbar myToolbar = root.findViewById(R.id.toolbar);

        ((AppCompatActivity) Objects.requireNonNull(getActivity())).setSupportActionBar(myToolbar);
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();

        // The support action bar can still be null, and in that case neither the back action nor
        // the title is set.
        if (ab != null) {
            ToolbarUtils.setToolbarBackAction(getActivity(), myToolbar, ab);
            ab.setTitle(DocumentScanSDKStrings.getSubmisionFotoCheckQualityHeaderTitle(getContext()));
        }
    }


    private void showNoTextAnimDialog() {
        String dialogMessage = DocumentScanSDKStrings.getFotoNoTextTitle(getActivity());
        String dialogDescription1 = DocumentScanSDKStrings.getFotoNoTextDescription1(getActivity());
        String dialogDescription2 = DocumentScanSDKStrings.getFotoNoTextDescription2(getActivity());

        AnimationDialog.showCharRecognitionDialog(getActivity(), dialogMessage,
                dialogDescription1, dialogDescription2, hasNoText, pictureCheckQualityPresenter);
    }

    private void showBlurDetectedAnimDialog() {
        String dialogMessage = DocumentScanSDKStrings.getFotoBlurDetectedTitle(getActivity());
        String dialogDescription1 = DocumentScanSDKStrings.getFotoBlurDetectedDescription1(getActivity());
        String dialogDescription2 = DocumentScanSDKStrings.getFotoBlurDetectedDescription2(getActivity());

        // Both dialog variants use the same helper with hasNoText and the presenter; only the
        // three strings differ.
        AnimationDialog.showCharRecognitionDialog(getActivity(), dialogMessage,
                dialogDescription1, dialogDescription2, hasNoText, pictureCheckQualityPresenter);
    }

    private void showAnimDialogForTheFirstTime() {
        // Needs both the stored first-time preference and enabled hints, while the help menu item
        // opens the same animation without either check.
        if (SharePrefUtils.getInstance(getContext()).shouldShowAnimationCheckQuality() && DocumentScanSDKConfig.enableHints()) {
            AnimationDialog.initAnimCheckQuality(getActivity());
        }
    }

    private AlertDialog showGeneralError(DocumentScanSDKError documentScanSDKError) {
        // Error code 4011 shows the SDK's localized size-limit string, and every other code shows
        // the message carried by the error itself.
        if (documentScanSDKError.getErrorCode() == 4011) {
            return FotoDialog.showGeneralError(DocumentScanSDKStrings.getSubmissionSizeLimitExceededError(getContext()), getActivity());
        } else {
            return FotoDialog.showGeneralError(documentScanSDKError.getErrorMessage(), getActivity());
        }
    }
}
