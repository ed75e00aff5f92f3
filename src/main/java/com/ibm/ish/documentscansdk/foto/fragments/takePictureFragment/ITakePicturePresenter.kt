/*
 * Presenter contract for the capture screen; it also receives raw camera preview frames as a
 * Camera.PreviewCallback.
 */
package com.ibm.ish.documentscansdk.foto.fragments.takePictureFragment

import android.hardware.Camera
import com.ibm.ish.documentscansdk.mvpbase.MvpPresenter

interface ITakePicturePresenter<V: ITakePictureView> : MvpPresenter<V>, Camera.PreviewCallback {
    fun onOpenCamera(previewPreferredSize : Camera.Size)
    fun onSpinnerLivescanModeItemSelected(position: Int)
    fun isLiveScanEnabled(): Boolean
}
