/*
 * Gives access to the currently held Camera, or null when none is open.
 */
package de.valvono.ui.camera.android

import android.hardware.Camera

interface AndroidLiveScanCameraProvider {

    fun activeCamera(): Camera?
}
