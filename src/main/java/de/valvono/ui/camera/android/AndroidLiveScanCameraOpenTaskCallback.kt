/*
 * Receives the result of AndroidLiveScanCameraOpenTask, which is null when opening failed.
 */
package de.valvono.ui.camera.android

import android.hardware.Camera

interface AndroidLiveScanCameraOpenTaskCallback {

    fun onCameraOpened(camera: Camera?)
}
