/*
 * Declares the review-screen presenter actions: attach with a parent callback, then save, retry
 * and rotate the captured page.
 */
package com.ibm.ish.documentscansdk.foto.fragments.pictureCheckQualityFragment

import com.ibm.ish.documentscansdk.foto.callbacks.IPictureCheckQualityFragmentCallback
import com.ibm.ish.documentscansdk.mvpbase.MvpPresenter

interface IPictureCheckQualityPresenter<V : IPictureCheckQualityView> : MvpPresenter<V> {
    fun onAttachPictureCheckQualityView(mvpView: V, callbackToParentActivity : IPictureCheckQualityFragmentCallback)
    fun onSaveButtonClick()
    fun onRetryButtonClick()
    fun onRotateButtonClick(pageWidth:Int, pageHeight:Int)
}
