/*
 * Builds each LiveScanCamera as an AndroidLiveScanCamera that places its preview inside the given
 * view group.
 */
package de.valvono.ui.camera

import android.content.Context
import android.view.ViewGroup

import de.valvono.ui.camera.android.AndroidLiveScanCamera

object LiveScanCameraFactory {

    fun createLiveScanCamera(context: Context, previewViewGroup: ViewGroup): LiveScanCamera {
        return AndroidLiveScanCamera(context, previewViewGroup)
    }
}
