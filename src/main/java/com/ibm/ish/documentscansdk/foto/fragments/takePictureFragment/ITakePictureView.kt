/*
 * View contract the capture presenter drives: it exposes context and rotation, triggers capture,
 * shows live-scan hints and frame color, and toggles flash and live-scan UI.
 */
package com.ibm.ish.documentscansdk.foto.fragments.takePictureFragment

import android.content.Context
import android.hardware.Camera
import com.ibm.ish.documentscansdk.foto.liveScan.LiveScanResultType
import com.ibm.ish.documentscansdk.mvpbase.MvpView
import java.nio.ByteBuffer

interface ITakePictureView : MvpView {
    /**
     * @return
     *      Android activity context
     */
    val activityContext : Context
    val screenRotation: Int

    fun takePicture()

    fun updateLiveScanHint(resultType: LiveScanResultType)

    fun setBackgroundFrame(frameColor: DocumentFrameColor)

    /**
     * Takes the buffer together with the callback; pair each call with unregisterPreviewCallbacks.
     */
    fun registerPreviewCallbacks(previewCallback: Camera.PreviewCallback, cameraBuffer: ByteBuffer)
    fun unregisterPreviewCallbacks()

    fun setFlashFromCache()
    fun setFlashTorch()

    fun enableLiveScanUI()
    fun disableLiveScanUI()
}
