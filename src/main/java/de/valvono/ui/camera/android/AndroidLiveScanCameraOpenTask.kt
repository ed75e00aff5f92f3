/*
 * Opens the default camera with Camera.open on a background thread and passes the result, or null
 * on failure, to its callback in onPostExecute. When opening fails, the error is logged and a
 * toast shows the camera-unavailable string.
 */
package de.valvono.ui.camera.android

import android.hardware.Camera
import android.os.AsyncTask

import de.valvono.utils.DSAssetHelper
import de.valvono.utils.DSLogUtils
import de.valvono.utils.DSToastHelper
import de.teltanix.projects.customer.insiders.smartcapture.sdk.R

class AndroidLiveScanCameraOpenTask : AsyncTask<Void, Void, Camera>() {

    private val LOG = DSLogUtils.getLogger(AndroidLiveScanCameraOpenTask::class.java)
    private val unavailableCameraToastDuration = 3
    /**
     * Must be set before execute, since the opened camera is delivered only through this callback.
     */
    var callback: AndroidLiveScanCameraOpenTaskCallback? = null

    override fun doInBackground(vararg params: Void): Camera? {
        var camera: Camera? = null
        try {
            // Camera.open with no argument opens the first back-facing camera and returns null
            // when there is none.
            camera = Camera.open()
        } catch (e: RuntimeException) {
            LOG.error("Opening camera failed with message: " + e.message)
            DSToastHelper.showToast(DSAssetHelper.getString(R.string.live_scan_camera_unavailable), unavailableCameraToastDuration)
        }

        return camera
    }

    override fun onPostExecute(camera: Camera?) {
        super.onPostExecute(camera)
        callback?.onCameraOpened(camera)
    }
}
