/*
 * Hosts the barcode scanning fragment and checks the values it reads. The fragment passes raw
 * strings to decodeBarcodes, where the app-supplied decode callback classifies each one as EA or
 * EP. Accepted values are stored in the two fields and reported back to the fragment, while
 * unknown, failing or conflicting values show an error dialog. saveBarcodeIfNeeded hands the
 * stored pair to the save callback only when both are set. It finishes the activity on success,
 * and on failure it shows a mapped message, restarts the fragment and clears both values.
 */
package com.ibm.ish.documentscansdk.barcode;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.ibm.ish.documentscansdk.DocumentScanSDK;
import com.ibm.ish.documentscansdk.IPasswordRequiredChecked;
import com.ibm.ish.documentscansdk.R;
import com.ibm.ish.documentscansdk.barcode.callbacks.IDecodeBarcodeCallback;
import com.ibm.ish.documentscansdk.barcode.callbacks.IScanBarcodeFragmentCallback;
import com.ibm.ish.documentscansdk.barcode.saveBarcodeCallBacks.IBarcodeSavedCallback;
import com.ibm.ish.documentscansdk.barcode.saveBarcodeCallBacks.ISaveBarcodeCallback;
import com.ibm.ish.documentscansdk.barcode.utils.BarcodeTypeSDK;
import com.ibm.ish.documentscansdk.documentsdkconfig.DocumentScanSDKConfig;
import com.ibm.ish.documentscansdk.documentsdkconfig.DocumentScanSDKStrings;
import com.ibm.ish.documentscansdk.error.DocumentScanSDKError;
import com.ibm.ish.documentscansdk.utils.FotoDialog;
import com.ibm.ish.documentscansdk.utils.LoggingUtil;
import com.ibm.ish.documentscansdk.utils.ViewUtils;
import com.ibm.ppsdk.ish.Utils;

import java.util.List;

public class MainScanBarcodeActivity extends AppCompatActivity implements IScanBarcodeFragmentCallback {

    private static String TAG = MainScanBarcodeActivity.class.getSimpleName();
    /**
     * Last accepted EA value. Once set, a different EA value is rejected until a failed save
     * clears it; it is not kept across activity recreation.
     */
    private String eaBarcode;
    /**
     * Last accepted EP value, under the same rules as eaBarcode.
     */
    private String epBarcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Load the native library
        Utils.loadNativeLibrary();

        // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps screen.
        if (!DocumentScanSDKConfig.isScreenshotsAllowed()) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.foto_activity_layout);

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, so adding it again would create a duplicate.
        if (savedInstanceState == null) {
            ScanBarcodeFragment fragment = new ScanBarcodeFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.foto_activity_frame, fragment, ScanBarcodeFragment.TAG)
                    .commit();
        }

        ViewUtils.setFontScaleLimit(getResources());
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Access the resources before the override configuration is applied
            getResources();
        }

        super.applyOverrideConfiguration(overrideConfiguration);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ViewUtils.setFontScaleLimit(getResources());
    }

    @Override
    public void decodeBarcodes(final List<String> barcodeList) {
        // Work is moved to the UI thread because it touches the fragment and shows dialogs.
        runOnUiThread(() -> {
            // Without window focus, for instance while an error dialog is shown, the whole list is
            // dropped.
            if (!hasWindowFocus()) {
                return;
            }

            ScanBarcodeFragment fragment = (ScanBarcodeFragment) getSupportFragmentManager().findFragmentByTag(ScanBarcodeFragment.TAG);
            IDecodeBarcodeCallback decodeBarcodeCallback = DocumentScanSDK.getInstance()
                    .getDecodeBarcodeCallback();
            // Without a registered decode callback, scanned barcodes are ignored.
            if (decodeBarcodeCallback != null) {
                for (String barcode : barcodeList) {
                    BarcodeTypeSDK type;
                    try {
                        // An exception logs a warning, shows the EA/EP-only error and abandons the
                        // rest of the list, because return leaves the lambda.
                        type = decodeBarcodeCallback.onDecode(barcode);
                    } catch (Exception ex) {
                        LoggingUtil.warn(TAG, ex.getMessage());
                        showError(DocumentScanSDKStrings.getFotoScanBarcodeErrorOnlyEaEp(MainScanBarcodeActivity.this));
                        return;
                    }
                    if (type != BarcodeTypeSDK.UNKNOWN) {
                        if (type == BarcodeTypeSDK.EA) {
                            // Re-reading the stored value is accepted and reported again. Example:
                            // with "A" stored, "A" calls handleEaScan again, while "B" shows the
                            // duplicate error and keeps "A". The loop continues either way.
                            if (eaBarcode != null && !eaBarcode.equals(barcode)) {
                                showError(DocumentScanSDKStrings.getFotoScanBarcodeErrorDuplicateScan(MainScanBarcodeActivity.this));
                            } else {
                                eaBarcode = barcode;
                                if (fragment != null) {
                                    // Both values are passed, so the fragment can see whether EP
                                    // is already present; it may still be null.
                                    fragment.handleEaScan(eaBarcode, epBarcode);
                                }
                            }
                        } else if (type == BarcodeTypeSDK.EP) {
                            if (epBarcode != null && !epBarcode.equals(barcode)) {
                                showError(DocumentScanSDKStrings.getFotoScanBarcodeErrorDuplicateScan(MainScanBarcodeActivity.this));
                            } else {
                                epBarcode = barcode;
                                if (fragment != null) {
                                    fragment.handleEpScan(eaBarcode, epBarcode);
                                }
                            }
                        }
                    } else {
                        // UNKNOWN shows the wrong-prefix error, and the loop goes on to the next
                        // barcode. A null type matches no branch and is skipped silently.
                        showError(DocumentScanSDKStrings.getFotoScanBarcodeErrorWrongPrefix(MainScanBarcodeActivity.this));
                    }
                }
            }
        });
    }

    private void showError(String error) {
        FotoDialog.showGeneralError(error, MainScanBarcodeActivity.this);
    }

    @Override
    public void saveBarcodeIfNeeded() {
        ISaveBarcodeCallback saveBarcodeCallback = DocumentScanSDK.getInstance().getSaveBarcodeCallback();
        // Does nothing until both values are set, or when no save callback is registered; the pair
        // stays stored in both cases.
        if (eaBarcode != null && epBarcode != null) {
            if (saveBarcodeCallback != null) {
                saveBarcodeCallback.saveBarcode(eaBarcode, epBarcode, new IBarcodeSavedCallback() {
                    @Override
                    public void onSuccess() {
                        finish();
                    }

                    @Override
                    public void onFailure(DocumentScanSDKError error) {
                        // After the error, the fragment restarts and both values are cleared, so a
                        // fresh pair can be scanned without duplicate errors.
                        showDocumentScanSDKError(error);

                        ScanBarcodeFragment fragment = (ScanBarcodeFragment) getSupportFragmentManager().findFragmentByTag(ScanBarcodeFragment.TAG);
                        if (fragment != null) {
                            fragment.restartScanProcess();
                        }
                        eaBarcode = null;
                        epBarcode = null;
                    }
                });
            }
        }
    }

    private void showDocumentScanSDKError(DocumentScanSDKError error) {
        // Known error codes map to localized messages, with 4002 and 4005 sharing one. Any other
        // code shows the error's own message.
        switch (error.getErrorCode()) {
            case 4006:
                showError(DocumentScanSDKStrings.getFotoScanBarcodeErrorBarcodesMismatch(MainScanBarcodeActivity.this));
                break;
            case 4003:
                showError(DocumentScanSDKStrings.getFotoScanBarcodeErrorAlreadyScanned(MainScanBarcodeActivity.this));
                break;
            case 4002:
            case 4005:
                showError(DocumentScanSDKStrings.getFotoScanBarcodeErrorUnknownBarcode(MainScanBarcodeActivity.this));
                break;
            case 4011:
                showError(DocumentScanSDKStrings.getSubmissionSizeLimitExceededError(MainScanBarcodeActivity.this));
                break;
            case 4004:
                showError(DocumentScanSDKStrings.getFotoScanBarcodeErrorOnlyEaEp(MainScanBarcodeActivity.this));
                break;
            default:
                showError(error.getErrorMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including returns from other activities, and hands this activity
        // to the password check callback when one is registered.
        IPasswordRequiredChecked passwordRequiredChecked = DocumentScanSDK.getInstance().getPasswordRequiredChecked();
        if (passwordRequiredChecked != null) {
            passwordRequiredChecked.passwordRequiredChecked(this);
        }
    }
}
