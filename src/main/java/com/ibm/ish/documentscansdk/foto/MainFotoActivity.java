/*
 * Runs the photo capture flow in one activity by swapping fragments in a single frame, from taking
 * a picture to detecting the document to checking its quality. Each fragment calls back into this
 * activity, which then shows the next screen. onPictureTaken stores the photo in MemoryCache
 * before the detection fragment is shown, and onDocumentBinarized passes the blur and no-text
 * flags to the quality screen as fragment arguments. The take-picture screen is the root of the
 * back stack, and a retake starts a fresh instance of this activity. Screenshot blocking, the font
 * scale cap and the password check on resume apply to all these screens.
 */
package com.ibm.ish.documentscansdk.foto;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ibm.ish.documentscansdk.DocumentScanSDK;
import com.ibm.ish.documentscansdk.IPasswordRequiredChecked;
import com.ibm.ish.documentscansdk.R;
import com.ibm.ish.documentscansdk.documentsdkconfig.DocumentScanSDKConfig;
import com.ibm.ish.documentscansdk.foto.callbacks.IDetectDocumentFragmentCallback;
import com.ibm.ish.documentscansdk.foto.callbacks.IPictureCheckQualityFragmentCallback;
import com.ibm.ish.documentscansdk.foto.callbacks.ITakePictureFragmentCallback;
import com.ibm.ish.documentscansdk.foto.core.MemoryCache;
import com.ibm.ish.documentscansdk.foto.core.camera.CapturedPhoto;
import com.ibm.ish.documentscansdk.foto.fragments.DetectDocumentFragment;
import com.ibm.ish.documentscansdk.foto.fragments.pictureCheckQualityFragment.PictureCheckQualityFragment;
import com.ibm.ish.documentscansdk.foto.fragments.takePictureFragment.TakePictureFragment;
import com.ibm.ish.documentscansdk.utils.FotoDialog;
import com.ibm.ish.documentscansdk.utils.ViewUtils;

/**
 * Main foto activity
 */
public class MainFotoActivity extends AppCompatActivity implements ITakePictureFragmentCallback, IDetectDocumentFragmentCallback, IPictureCheckQualityFragmentCallback {

    public static String TAG = MainFotoActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE is set before the content view when the config disallows screenshots, so the
        // window cannot be captured and is hidden in the recent apps list.
        if (!DocumentScanSDKConfig.isScreenshotsAllowed())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.foto_activity_layout);

        // Runs only on first creation; after recreation the fragment manager restores the current
        // fragment itself, and adding another would stack a duplicate.
        if (savedInstanceState == null) {

            // Start Transaction to load Camera Take Picture Fragment
            Fragment fragment = new TakePictureFragment();
            // This replace is not added to the back stack, so the take-picture screen is the root
            // and pressing back on it leaves the activity.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.foto_activity_frame, fragment, TakePictureFragment.TAG)
                    .commitAllowingStateLoss();

        }

        ViewUtils.setFontScaleLimit(getResources());
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Resources are accessed before the override configuration is applied on API 21-25
                getResources();
            }
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change can bring a new font scale, so the cap is applied again.
        ViewUtils.setFontScaleLimit(getResources());
    }

    /**
     * {@link ITakePictureFragmentCallback#onPictureTaken(CapturedPhoto)}
     */
    @Override
    public void onPictureTaken(CapturedPhoto capturedPhoto) {

        // Save Captured Photo in Memory Cache
        MemoryCache.setCapturedPhoto(capturedPhoto);

        // Start Detect Documents Transaction

        Fragment fragment = new DetectDocumentFragment();
        // The photo is already in MemoryCache when this runs. Adding the fragment to the back
        // stack under its tag means back returns to the take-picture screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.foto_activity_frame, fragment, DetectDocumentFragment.TAG).addToBackStack(DetectDocumentFragment.TAG).commitAllowingStateLoss();

    }

    /**
     * {@link IDetectDocumentFragmentCallback#onDocumentBinarized(boolean, boolean)}
     */
    @Override
    public void onDocumentBinarized(final boolean isBlurred, final boolean hasNoText) {
        // Start Detect Quality Image Transaction
        Fragment fragment = new PictureCheckQualityFragment();
        // The flags go in as arguments, which the fragment manager keeps when the fragment is
        // recreated, so the receiving fragment must read these exact keys.
        final Bundle args = new Bundle();
        args.putBoolean("IS_BLURRED", isBlurred);
        args.putBoolean("HAS_NO_TEXT", hasNoText);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.foto_activity_frame, fragment, PictureCheckQualityFragment.TAG).addToBackStack(PictureCheckQualityFragment.TAG).commitAllowingStateLoss();
        // Runs the commit at once instead of on a later main-thread pass, so the quality fragment
        // is attached before this callback returns.
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * {@link IPictureCheckQualityFragmentCallback#reloadTakePictureScreen()}
     */
    @Override
    public void reloadTakePictureScreen() {
        // Finishing and starting a new instance drops the whole back stack; the new onCreate gets
        // a null savedInstanceState and shows a fresh take-picture screen.
        finish();
        Intent intent = new Intent(this, MainFotoActivity.class);
        startActivity(intent);
    }

    /**
     * {@link ITakePictureFragmentCallback#getSubmissionPhotosCount()}
     */
    @Override
    public void getSubmissionPhotosCount() {
        // A maximum of -1 turns all dialogs off. The checks use exact equality: with warnings at 5
        // and 8 and a maximum of 10, a count of 5 or 8 shows a warning dialog, a count of 10 shows
        // the error dialog, and any other count shows nothing. If a warning threshold equals the
        // maximum, the warning is shown instead of the error.
        if (DocumentScanSDKConfig.getMaxPhotosPerSubmission() != -1) {
            if (DocumentScanSDKConfig.getCurrentNoOfPhotosInSubmission() == DocumentScanSDKConfig.getFirstPhotosPerSubmissionWarning())
                FotoDialog.showWarningDialog(DocumentScanSDKConfig.getFirstPhotosPerSubmissionWarning(), DocumentScanSDKConfig.getMaxPhotosPerSubmission(), this);
            else if (DocumentScanSDKConfig.getCurrentNoOfPhotosInSubmission() == DocumentScanSDKConfig.getSecondPhotosPerSubmissionWarning())
                FotoDialog.showWarningDialog(DocumentScanSDKConfig.getSecondPhotosPerSubmissionWarning(), DocumentScanSDKConfig.getMaxPhotosPerSubmission(), this);
            else if (DocumentScanSDKConfig.getCurrentNoOfPhotosInSubmission() == DocumentScanSDKConfig.getMaxPhotosPerSubmission())
                FotoDialog.showErrorDialog(DocumentScanSDKConfig.getMaxPhotosPerSubmission(), this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, including a return from the background, and skipped when no
        // password handler is registered.
        IPasswordRequiredChecked passwordRequiredChecked = DocumentScanSDK.getInstance().getPasswordRequiredChecked();
        if (passwordRequiredChecked != null) {
            passwordRequiredChecked.passwordRequiredChecked(this);
        }
    }
}
