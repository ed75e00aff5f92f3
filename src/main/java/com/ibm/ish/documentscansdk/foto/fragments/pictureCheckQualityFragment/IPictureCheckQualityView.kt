package com.ibm.ish.documentscansdk.foto.fragments.pictureCheckQualityFragment

import android.graphics.Bitmap
import com.ibm.ish.documentscansdk.error.DocumentScanSDKError
import com.ibm.ish.documentscansdk.mvpbase.MvpView

/**
 * An interface class, which specifies how the corresponded view object and common error handling
 * will be implemented.
 */
 interface IPictureCheckQualityView : MvpView {
    fun displayImage(bitmap: Bitmap?)
    fun showDialogAddAnotherPageToDocument()
    fun showDocumentScanSDKError(error: DocumentScanSDKError?)
    fun disableRotateButton()
}
