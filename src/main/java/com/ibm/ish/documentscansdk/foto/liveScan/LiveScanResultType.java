/*
 * Classifies a detection result into one live-scan state and maps each state to a localized hint.
 * The checks in from run in a fixed order of priority: rotation, perspective, zoom, found with
 * four corners, too dark, then NoResult. Because of that order, a found document still reports
 * BadRotation if the rotate flag is set.
 */
package com.ibm.ish.documentscansdk.foto.liveScan;

import android.content.Context;

import com.ibm.ish.documentscansdk.documentsdkconfig.DocumentScanSDKStrings;
import com.ibm.ish.documentscansdk.foto.core.MemoryCache;
import com.ibm.ish.documentscansdk.foto.fragments.takePictureFragment.TakePictureFragment;
import com.ibm.ish.documentscansdk.utils.LoggingUtil;
import com.ibm.ppsdk.ish.DetectDocumentResult;

public enum LiveScanResultType
{
    BadRotation, BadPerspective, BadDistance, BadLighting, BadLightingFlashOff, NoResult, DontMove, Okay;

    public String getHint(Context context) {
        // NoResult has no case of its own and falls to the default no-document hint.
        switch (this) {
            case BadRotation:
                return DocumentScanSDKStrings.getFotoTakePictureLivescanHintRotation(context);
            case BadPerspective:
                return DocumentScanSDKStrings.getFotoTakePictureLivescanHintPerspective(context);
            case BadDistance:
                return DocumentScanSDKStrings.getFotoTakePictureLivescanHintDistance(context);
            case BadLighting:
                return DocumentScanSDKStrings.getFotoTakePictureLivescanHintLighting(context);
            case BadLightingFlashOff:
                return DocumentScanSDKStrings.getFotoTakePictureLivescanHintLightingFlashOff(context);
            case DontMove:
                return DocumentScanSDKStrings.getFotoTakePictureLivescanHintDontMove(context);
            case Okay:
                return DocumentScanSDKStrings.getFotoTakePictureLivescanHintOkay(context);
            default:
                return DocumentScanSDKStrings.getFotoTakePictureLivescanHintNoDocument(context);
        }
    }

    public static LiveScanResultType from(DetectDocumentResult detectDocumentResult, double displacement)
    {
        LiveScanResultType resultType;

        if (detectDocumentResult.get_rotatePageOrDevice())
        {
            LoggingUtil.debug(TakePictureFragment.TAG,".onPreviewFrame() Please rotate the device!");
            resultType = LiveScanResultType.BadRotation;
        } else if (detectDocumentResult.get_tooMuchPerspective())
        {
            LoggingUtil.debug(TakePictureFragment.TAG,".onPreviewFrame() Please correct the perspective!");
            resultType = LiveScanResultType.BadPerspective;
        } else if (detectDocumentResult.get_zoomIn())
        {
            LoggingUtil.debug(TakePictureFragment.TAG,".onPreviewFrame() Get closer to the page!");
            resultType = LiveScanResultType.BadDistance;
        } else if (detectDocumentResult.get_documentFound() && detectDocumentResult.get_corners().toArray().length == 4)
        {
            LoggingUtil.debug(TakePictureFragment.TAG,".onPreviewFrame() Don't move the device!");
            // Average corner movement since the previous frame; for example, 12.5 gives Okay,
            // while 20 or more gives DontMove.
            if (displacement < 20) {
                resultType = LiveScanResultType.Okay;
            } else {
                resultType = LiveScanResultType.DontMove;
            }
        } else if (detectDocumentResult.get_imageTooDark())
        {
            LoggingUtil.debug(TakePictureFragment.TAG,".onPreviewFrame() Too dark!");
            // When the cached flash mode equals 2, the flash-off lighting hint is chosen; any
            // other mode gives BadLighting.
            if (MemoryCache.getFlashMode() == 2) {
                resultType = LiveScanResultType.BadLightingFlashOff;
            } else {
                resultType = LiveScanResultType.BadLighting;
            }
        } else
            resultType = LiveScanResultType.NoResult;

        return resultType;
    }
}
