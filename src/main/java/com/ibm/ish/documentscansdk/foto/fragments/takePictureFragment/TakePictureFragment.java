/*
 * Runs the camera capture screen. It inflates the layout, registers callbacks on a preview surface
 * and a translucent overlay surface, and opens the camera through CameraManager once the preview
 * surface is created. A presenter is attached in onResume and detached in onPause; it decides
 * whether live scanning runs and calls back into this view to register preview frame callbacks,
 * recolour the document frames, update the hint and set the torch. A capture starts from the
 * button, goes through CameraManager.takePicture, and the returned bytes are wrapped with the
 * display orientation and handed to the host activity. The activeButtons flag and the focus
 * indicator's touch flag block repeated captures and touch focusing until the camera reports back.
 */
package com.ibm.ish.documentscansdk.foto.fragments.takePictureFragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ibm.ish.documentscansdk.R;
import com.ibm.ish.documentscansdk.animations.AnimationDialog;
import com.ibm.ish.documentscansdk.documentsdkconfig.DocumentScanSDKConfig;
import com.ibm.ish.documentscansdk.documentsdkconfig.DocumentScanSDKStrings;
import com.ibm.ish.documentscansdk.foto.adapters.FotoSpinnerAdapter;
import com.ibm.ish.documentscansdk.foto.callbacks.ITakePictureFragmentCallback;
import com.ibm.ish.documentscansdk.foto.core.MemoryCache;
import com.ibm.ish.documentscansdk.foto.core.callbacks.IPictureCallback;
import com.ibm.ish.documentscansdk.foto.core.camera.CameraManager;
import com.ibm.ish.documentscansdk.foto.core.camera.CameraUtils;
import com.ibm.ish.documentscansdk.foto.core.camera.CapturedPhoto;
import com.ibm.ish.documentscansdk.foto.liveScan.LiveScanResultType;
import com.ibm.ish.documentscansdk.foto.models.FotoSpinnerItemModel;
import com.ibm.ish.documentscansdk.foto.views.FotoSpinner;
import com.ibm.ish.documentscansdk.foto.views.TakePictureFragmentViews;
import com.ibm.ish.documentscansdk.foto.views.focus.FocusIndicatorDrawingManager;
import com.ibm.ish.documentscansdk.utils.AppUtils;
import com.ibm.ish.documentscansdk.utils.FotoDialog;
import com.ibm.ish.documentscansdk.utils.SharePrefUtils;
import com.ibm.ish.documentscansdk.utils.SpinnerUtils;
import com.ibm.ish.documentscansdk.utils.ToolbarUtils;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Objects;

public class TakePictureFragment extends Fragment implements SurfaceHolder.Callback, IPictureCallback, ITakePictureView {

    public static final String TAG = TakePictureFragment.class.getName();
    /**
     * Created in setupItems during onCreateView, so every method that reads it must run after the
     * view has been inflated.
     */
    private TakePictureFragmentViews views;
    /**
     * Set only when the host activity implements the interface; otherwise it stays null and
     * captured pictures are not forwarded.
     */
    private ITakePictureFragmentCallback takePictureFragmentCallback;
    private CameraManager cameraManager;
    /**
     * Holds the hint dialog that initAnim last created; its isShowing state keeps a second hint
     * dialog or a low battery dialog from opening on top of it.
     */
    private AlertDialog animationDialog;
    /**
     * Created only when touch focusing is enabled in the config, so it stays null otherwise and
     * its uses check for that.
     */
    private FocusIndicatorDrawingManager focusIndicator;
    private ITakePicturePresenter<ITakePictureView> presenter;
    /**
     * Kept so that onDestroyView removes the same overlay callback instance that
     * addDrawSurfaceHolderCallback registered.
     */
    private SurfaceHolder.Callback callback;
    /**
     * True while a capture may start; takePicture clears it, and onAutoFocusFailed and onResume
     * set it back.
     */
    private boolean activeButtons;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ITakePictureFragmentCallback) {
            takePictureFragmentCallback = (ITakePictureFragmentCallback) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new presenter is made for each fragment instance, but it only holds this view between
        // onResume and onPause.
        presenter = new TakePicturePresenter<>();
        // The options menu only carries the help item, so it is requested only when hints are
        // enabled.
        if (DocumentScanSDKConfig.enableHints()) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.foto_take_picture_fragment, container, false);
        // setupItems must come first, because registerTouchListener reads both the views holder
        // and cameraManager that it creates.
        setupItems(view);
        setupActionBar(view);
        registerTouchListener();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both surface callbacks are removed so that a destroyed view no longer receives surface
        // events and cannot reopen the camera.
        views.getSurfaceHolder().removeCallback(this);
        views.getDrawSurfaceHolder().removeCallback(callback);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isAdded()) {
            checkNumberPhotos();
            addCaptureBtnClikListener();
            showAnimDialogForTheFirstTime();
            initSpinners();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter is attached before the steps below, which read isLiveScanEnabled and may
        // reach the presenter through the spinner listener.
        presenter.onAttach(this);

        // Capture is allowed again after returning, whatever state it was left in by an unfinished
        // capture.
        activeButtons = true;
        setSpinnerDefaultItem();
        if (DocumentScanSDKConfig.enableLiveScanning()) {
            // Selection index 0 stands for live scan on and index 1 for off, following the stored
            // preference.
            setLivescanMode();
        }

        // finishAll hid the surface in onPause; making it visible recreates it, so surfaceCreated
        // fires and the camera is opened again.
        views.getSurfaceView().setVisibility(View.VISIBLE);
        if (presenter.isLiveScanEnabled()) {
            enableLiveScanUI();
        } else {
            disableLiveScanUI();
        }
    }

    @Override
    public void onPause() {
        views.getSpinnerLivescanMode().detachFromWindow();
        views.getSpinnerFlashMode().detachFromWindow();
        super.onPause();
        // finishAll runs after super.onPause and detaches the presenter, hides the surfaces and
        // closes the camera.
        finishAll();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.help_menu_document_scan_sdk, menu);
        MenuItem item = menu.findItem(R.id.help_link_document_sdk);
        item.setVisible(true).setTitle(DocumentScanSDKStrings.getFotoAllItemsActionsStateHelp(getContext()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The help item reopens the hint animation dialog, unless one is already showing.
        if (item.getItemId() == R.id.help_link_document_sdk)
            initAnim();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // not used
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera is opened only once the preview surface exists, because CameraManager was
        // built with this holder.
        initCamera();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // not used
    }

    @Override
    public void onShutter() {
        // The shutter callback can arrive after the fragment has been detached, in which case no
        // sound is played.
        if (getActivity() == null) {
            return;
        }

        // TODO: check if this can be a bit more modern in the scope of playing android shutter sounds.
        AudioManager audio = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            audio.playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
    }

    @Override
    public void onPictureTaken(byte[] data) {
        // The picture bytes are paired with the display orientation from CameraUtils;
        // requireNonNull throws if the fragment has no activity at this point.
        CapturedPhoto capturedPhoto = new CapturedPhoto(data, CameraUtils.getInstance().getDisplayOrientation(Objects.requireNonNull(getActivity()), 0));
        if (takePictureFragmentCallback != null) {
            takePictureFragmentCallback.onPictureTaken(capturedPhoto);
        }
    }

    @Override
    public void onPictureReadyToTake() {
        //Picture ready to take, so hide the shake hint
        views.getShakeMessage().setVisibility(View.GONE);
    }

    @Override
    public void onAutoFocusFailed() {
        // The autofocus failed banner is only shown when live scanning is off, and a handler hides
        // it again after 4000 ms.
        views.getShakeMessage().setVisibility(View.GONE);
        if (!DocumentScanSDKConfig.enableLiveScanning()) {
            views.getAutoFocusFailed().setVisibility(View.VISIBLE);
            new Handler().postDelayed(() -> views.getAutoFocusFailed().setVisibility(View.GONE), 4000);
        }
        // Restores the capture and touch focus that takePicture and the touch listener disabled,
        // then passes the preview size to the presenter again as initCamera does.
        activeButtons = true;
        if (focusIndicator != null) {
            focusIndicator.setOnTouchEnabled(true);
        }
        presenter.onOpenCamera(cameraManager.getPreviewSize());
    }

    @Override
    public void takePicture() {
        // Calls are dropped while a capture is in progress; the work is posted to the UI thread so
        // this can be called from any thread.
        if (activeButtons && getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (focusIndicator != null) {
                    focusIndicator.setOnTouchEnabled(false);
                }
                activeButtons = false;
                views.getAutoFocusFailed().setVisibility(View.GONE);
                views.getLiveScanHint().setVisibility(View.GONE);

                boolean isShakeDetectorActive = false;
                // The shake detector path is used only when the preference is on and live scanning
                // is off; the shake hint then stays until onPictureReadyToTake or
                // onAutoFocusFailed hides it.
                if (((SharePrefUtils.getInstance(getContext()).isShakeDetectorEnabled()) && (!DocumentScanSDKConfig.enableLiveScanning()))) {
                    isShakeDetectorActive = true;
                    views.getShakeMessage().setVisibility(View.VISIBLE);
                }
                // The button is disabled for 300 ms to absorb double taps; activeButtons keeps
                // blocking captures after it is enabled again.
                views.getCaptureBtn().setEnabled(false);
                new Handler().postDelayed(()-> views.getCaptureBtn().setEnabled(true), 300);
                cameraManager.takePicture(this, isShakeDetectorActive);
            });
        }
    }

    @Override
    public void updateLiveScanHint(LiveScanResultType typeResult) {
        // isAdded is checked again inside the runnable, because the fragment can be detached
        // between posting and running.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(() -> {
                if (isAdded()) {
                    setLiveScanHintText(typeResult);
                }
            });
        }
    }

    @Override
    public void setFlashTorch() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(() -> {
                if (isAdded()) {
                    cameraManager.setFlashTorch();
                }
            });
        }
    }

    @Override
    public void setBackgroundFrame(DocumentFrameColor color) {
        // Posted to the UI thread because it changes view backgrounds.
        getActivity().runOnUiThread(() -> setDocumentFrameColor(color));
    }

    @Override
    public int getScreenRotation() {
        return Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay().getRotation();
    }

    @Override
    public void setFlashFromCache() {
        cameraManager.setFlashFromCache();
    }

    @Override
    public void hideLoading() {
        // not used
    }

    @Override
    public void showLoading() {
        //not used
    }

    @Override
    public void enableLiveScanUI() {
        views.getDrawSurface().setVisibility(View.VISIBLE);
        views.getLiveScanHint().setVisibility(View.VISIBLE);
    }

    @Override
    public void disableLiveScanUI() {
        views.getDrawSurface().setVisibility(View.GONE);
        views.getLiveScanHint().setVisibility(View.GONE);
        // The frames are reset to neutral so that no live scan colour remains once the overlay is
        // hidden.
        setDocumentFrameColor(DocumentFrameColor.NEUTRAL);
    }

    @Override
    public void registerPreviewCallbacks(Camera.PreviewCallback previewCallback, ByteBuffer byteBuffer) {
        // The handler and buffer are set together, and unregisterPreviewCallbacks clears both with
        // null.
        cameraManager.setPreviewCallbackHandler(previewCallback);
        cameraManager.setPreviewCameraBuffer(byteBuffer);
    }

    @Override
    public void unregisterPreviewCallbacks() {
        cameraManager.setPreviewCallbackHandler(null);
        cameraManager.setPreviewCameraBuffer(null);
    }

    @Override
    public Context getActivityContext() {
        return getContext();
    }

    private void setDocumentFrameColor(DocumentFrameColor color) {
        // Every document frame view gets the same colour, resolved from the colour resource that
        // the enum value holds.
        View[] documentFrames = views.getDocumentFrames();
        for (View documentFrame : documentFrames) {
            documentFrame.setBackgroundColor(ContextCompat.getColor(getContext(), color.getColorValue()));
        }
    }

    private void setLiveScanHintText(LiveScanResultType typeResult) {
        // Accessibility services are asked to focus the hint before its text is replaced.
        views.getLiveScanHint().sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        views.getLiveScanHint().setText(typeResult.getHint(getActivity()));
    }

    private void setupItems(View view) {
        views = new TakePictureFragmentViews(getContext(), view);
        // The fragment itself receives the preview surface events, which is how surfaceCreated
        // opens the camera.
        views.getSurfaceHolder().addCallback(this);
        addDrawSurfaceHolderCallback();

        cameraManager = new CameraManager(getActivity(), views.getSurfaceHolder());
    }

    private void addDrawSurfaceHolderCallback() {
        callback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The overlay surface is made translucent so the preview shows through it, and its
                // holder is stored in views for later drawing.
                holder.setFormat(PixelFormat.TRANSLUCENT);
                views.setDrawSurfaceHolder(holder);
                views.getDrawSurface().postInvalidate();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // not used
            }
        };
        views.getDrawSurfaceHolder().addCallback(callback);
    }

    private void setupActionBar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) Objects.requireNonNull(getActivity())).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            ToolbarUtils.setToolbarBackAction(getActivity(), toolbar, actionBar);
            actionBar.setTitle(DocumentScanSDKStrings.getFotoTakePictureHeaderTitle(getContext()));
        }

    }

    private void initSpinners() {
        initFlashModeSpinner();
        initLivescanModeSpinner();
    }

    private void initFlashModeSpinner() {
        populateSpinner(SpinnerUtils.getSpinnerFlashModes(getContext()), views.getSpinnerFlashMode());

        views.getSpinnerFlashMode().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                onSpinnerFlashModeItemSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // If nothing is selected, the selection falls back to the flash mode held in
                // MemoryCache.
                views.getSpinnerFlashMode().setSelection(MemoryCache.getFlashMode());
            }
        });
    }

    private void initLivescanModeSpinner() {
        // The live scan spinner is shown, filled and given a listener only when live scanning is
        // enabled in the config.
        if (DocumentScanSDKConfig.enableLiveScanning()) {
            views.getSpinnerLivescanMode().setVisibility(View.VISIBLE);
            populateSpinner(SpinnerUtils.getSpinnerLivescanModes(getContext()), views.getSpinnerLivescanMode());

            views.getSpinnerLivescanMode().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    ((FotoSpinnerAdapter) views.getSpinnerLivescanMode().getAdapter()).updateSelectedPos(position);
                    presenter.onSpinnerLivescanModeItemSelected(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    // not used
                }
            });
        }
    }

    private void setLivescanMode() {
        if (SharePrefUtils.getInstance(getActivity()).isLivescanEnabled()) {
            views.getSpinnerLivescanMode().setSelection(0);
        } else {
            views.getSpinnerLivescanMode().setSelection(1);
        }
    }

    private void populateSpinner(List<FotoSpinnerItemModel> items, FotoSpinner view) {
        FotoSpinnerAdapter adapter = new FotoSpinnerAdapter(getActivity(), items);
        view.setAdapter(adapter);
    }

    private void onSpinnerFlashModeItemSelected(int position) {
        ((FotoSpinnerAdapter) views.getSpinnerFlashMode().getAdapter()).updateSelectedPos(position);
        // The position is stored in MemoryCache first and then applied to the camera through
        // setFlashFromCache.
        MemoryCache.setFlashMode(position);
        setFlashFromCache();
        // The low battery dialog opens only when AppUtils reports the flash disabled, position 0
        // or 1 was chosen and the preference flag is set; choosing position 2, for example, never
        // opens it.
        if (AppUtils.isFlashDisabled(getContext())
                && (position == 0 || position == 1)
                && SharePrefUtils.getInstance(getContext()).isLowBatteryDialogShown()
        ) {
            // It is also skipped while the hint dialog is showing, so that the two dialogs do not
            // stack.
            if (animationDialog == null || !animationDialog.isShowing()) {
                lowBatteryDialog();
            }
        }
    }

    private void setSpinnerDefaultItem() {
        if (MemoryCache.getFlashMode() == 1) {
            views.getSpinnerFlashMode().setSelection(1);
        } else {
            views.getSpinnerFlashMode().setSelection(MemoryCache.getFlashMode());
        }
    }

    private void registerTouchListener() {
        // Touch focusing is set up only when the config enables focusing on the touched area;
        // otherwise the layout gets no touch listener.
        if (!DocumentScanSDKConfig.isFocusOnTouchedArea())
            return;

        focusIndicator = new FocusIndicatorDrawingManager(getActivity(), views.getPhotoLayout());

        views.getPhotoLayout().setOnTouchListener((v, event) -> {
            // The layout is disabled for 800 ms after each touch, and the indicator's touch flag
            // stays cleared until onAutoFocusFailed sets it again.
            AppUtils.disableViewForCustomTime(views.getPhotoLayout(), 800);
            if (!focusIndicator.isOnTouchEnabled())
                return false;

            focusIndicator.setOnTouchEnabled(false);

            // Touch coordinates are in layout pixels and are converted to camera area units by
            // buildFocusRectangle.
            int x = (int) event.getX();
            int y = (int) event.getY();

            cameraManager.setFocusOnTouch(buildFocusRectangle(x, y));
            focusIndicator.setHaveTouch(true, new Point(x, y));
            views.getAutoFocusFailed().setVisibility(View.GONE);
            return true;
        });
    }

    /**
     * Example: on a 1000 by 2000 layout, a touch at (500, 1000) gives the square (400, 900, 600,
     * 1100), which maps to (400*2000/1000-1000, 900*2000/2000-1000, ...) = (-200, -100, 200, 100).
     */
    private Rect buildFocusRectangle(float x, float y) {
        //Builds a square around the touched point (x,y) and maps it to the camera focus area coordinates (-1000..1000)
        int left = (int) x;
        int top = (int) y;

        // Half of the side length in pixels, so the square is at most 200 px wide before it is
        // clipped to the layout.
        int centerRectSize = 100;

        // The square is limited to the layout, so a touch within 100 px of an edge still produces
        // coordinates within -1000..1000.
        Rect centerRect = new Rect(
                Math.max(left - centerRectSize, 0),
                Math.max(top - centerRectSize, 0),
                Math.min(left + centerRectSize, views.getPhotoLayout().getWidth()),
                Math.min(top + centerRectSize, views.getPhotoLayout().getHeight()));
        // Multiplying before dividing keeps integer precision; the left and top edges of the
        // layout map to -1000 and the right and bottom edges to 1000.
        return new Rect(
                centerRect.left * 2000 / views.getPhotoLayout().getWidth() - 1000,
                centerRect.top * 2000 / views.getPhotoLayout().getHeight() - 1000,
                centerRect.right * 2000 / views.getPhotoLayout().getWidth() - 1000,
                centerRect.bottom * 2000 / views.getPhotoLayout().getHeight() - 1000
        );
    }

    private void checkNumberPhotos() {
        // Requires the host activity to implement ITakePictureFragmentCallback, since the field is
        // used here without a null check.
        takePictureFragmentCallback.getSubmissionPhotosCount();
    }

    private void lowBatteryDialog() {
        FotoDialog.showLowBatteryDialog(
                DocumentScanSDKStrings.getFotoTakePictureLowBatteryDialogTitle(getContext()),
                DocumentScanSDKStrings.getFotoTakePictureLowBatteryDialogMessage(getContext()),
                DocumentScanSDKStrings.getFotoTakePictureLowBatteryCheckboxLabel(getContext()),
                getActivity()
        );
    }

    private void addCaptureBtnClikListener() {
        views.getCaptureBtn().setOnClickListener(v -> takePicture());
    }

    private void showAnimDialogForTheFirstTime() {
        // The hint dialog opens on start only when the preference asks for it and hints are
        // enabled in the config.
        if (SharePrefUtils.getInstance(getContext()).shouldShowAnimationTakePicture() && DocumentScanSDKConfig.enableHints()) {
            initAnim();
        }
    }

    private void initAnim() {
        // A new dialog is built only when none is showing, and it replaces the stored reference.
        if (animationDialog == null || !animationDialog.isShowing()) {
            View.OnClickListener positiveListener = v -> positiveButtonAnimationAction();
            View.OnClickListener negativeListener = v -> negativeButtonAnimationAction();
            animationDialog = AnimationDialog.initFirstAnimationDialog(getActivity(), positiveListener, negativeListener);
        }
    }

    private void positiveButtonAnimationAction() {
        // The dialog is dismissed first, so the isShowing check below is false and the low battery
        // dialog can follow it.
        animationDialog.dismiss();
        // The positive button stores true and the negative button stores false for this
        // preference, which showAnimDialogForTheFirstTime reads on the next start.
        SharePrefUtils.getInstance(getContext()).setShowAnimationTakePicture(true);
        //If flash is disabled, flash mode is off or auto and the low battery dialog is enabled
        if (
                AppUtils.isFlashDisabled(getContext())
                        && !animationDialog.isShowing()
                        && ((MemoryCache.getFlashMode() == 0) || (MemoryCache.getFlashMode() == 1))
                        && SharePrefUtils.getInstance(getContext()).isLowBatteryDialogShown()
        ) {
            lowBatteryDialog();
        }
    }

    private void negativeButtonAnimationAction() {
        animationDialog.dismiss();
        SharePrefUtils.getInstance(getContext()).setShowAnimationTakePicture(false);
        //If flash is disabled, flash mode is off or auto and the low battery dialog is enabled
        if (
                AppUtils.isFlashDisabled(getContext())
                        && !animationDialog.isShowing()
                        && ((MemoryCache.getFlashMode() == 0) || (MemoryCache.getFlashMode() == 1))
                        && SharePrefUtils.getInstance(getContext()).isLowBatteryDialogShown()
        ) {
            lowBatteryDialog();
        }
    }

    private void initCamera() {
        // If openCamera reports failure, the presenter is not told, and an error dialog is shown
        // instead.
        if (cameraManager.openCamera()) {
            presenter.onOpenCamera(cameraManager.getPreviewSize());
        } else {
            showCameraFailedToOpenDialog();
        }
    }

    private void showCameraFailedToOpenDialog() {
        // A showing hint dialog is dismissed so that it does not stay on top of the error dialog.
        if (animationDialog != null && animationDialog.isShowing()) {
            animationDialog.dismiss();
        }

        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.error_title)
                .setMessage(R.string.camera_failed_to_open_message)
                .setPositiveButton(R.string.foto_ok, (dialog, which) ->
                        dismissAndNavigateBack(dialog)
                )
                .create();
        // The dialog cannot be dismissed by tapping outside; both the OK button and the back key
        // dismiss it and leave the screen.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismissAndNavigateBack(dialog);
            }
            return false;
        });

        alertDialog.show();
    }

    private void dismissAndNavigateBack(DialogInterface dialog) {
        dialog.dismiss();
        // Leaves the capture screen through the activity's back handling, because no camera is
        // available.
        getActivity().onBackPressed();
    }

    private void finishAll() {
        // The presenter is detached first, then the surface is hidden, which destroys it, and the
        // camera is closed last.
        presenter.onDetach();
        views.getSurfaceView().setVisibility(View.GONE);
        disableLiveScanUI();
        cameraManager.closeCamera();
    }
}
