/*
 * Drives the screen where a captured page is checked before saving. On attach it shows the
 * processed bitmap, starts compressing the processed image and disables rotation when the config
 * forbids it. Saving waits for that compression: imageCompressed and saveRequested let a tap that
 * arrives early run once the compression callback fires. A save hands the MemoryCache photo result
 * to ISavePictureCallback and, on success, counts the page, offers another page and clears the
 * cache. Rotation turns the cached photo result by 90 degrees and redraws it at the given page
 * size.
 */
package com.ibm.ish.documentscansdk.foto.fragments.pictureCheckQualityFragment

import com.ibm.ish.documentscansdk.documentsdkconfig.DocumentScanSDKConfig
import com.ibm.ish.documentscansdk.error.DocumentScanSDKError
import com.ibm.ish.documentscansdk.foto.callbacks.IPictureCheckQualityFragmentCallback
import com.ibm.ish.documentscansdk.foto.core.DetectDocumentManager
import com.ibm.ish.documentscansdk.foto.core.MemoryCache
import com.ibm.ish.documentscansdk.foto.modes.PhotoFormat
import com.ibm.ish.documentscansdk.foto.modes.PhotoMode
import com.ibm.ish.documentscansdk.foto.savePicture.IPictureSavedCallback
import com.ibm.ish.documentscansdk.foto.savePicture.ISavePictureCallback
import com.ibm.ish.documentscansdk.mvpbase.BasePresenter
import com.ibm.ish.documentscansdk.utils.PhotoUtils
import com.ibm.ish.imageprocessingsdk.ImageProcessing

class PictureCheckQualityPresenter<V : IPictureCheckQualityView>(private val iSavePictureCallback: ISavePictureCallback) : BasePresenter<V>(), IPictureCheckQualityPresenter<V> {
    /**
     * Set in onAttachPictureCheckQualityView; retry dereferences it with !!, so attach must happen
     * first.
     */
    private var callbackToParentActivity: IPictureCheckQualityFragmentCallback? = null
    /**
     * Becomes true only in the compression callback and is never reset, so compression runs once
     * per presenter.
     */
    private var imageCompressed: Boolean = false
    private var saveRequested: Boolean = false
    override fun onAttachPictureCheckQualityView(
        mvpView: V,
        callbackToParentActivity: IPictureCheckQualityFragmentCallback
    ) {
        super.onAttach(mvpView)
        this.callbackToParentActivity = callbackToParentActivity
        showImageCapture()
        disableRotateButtonIfNeeded()
    }
    override fun onSaveButtonClick() {
        // A tap made before compression finishes is kept, and the compression callback saves then.
        saveRequested = !imageCompressed
        if(imageCompressed){
            mvpView!!.showLoading()
            // Callbacks act only while the view is attached; otherwise the loading indicator,
            // counter and cache are left untouched.
            iSavePictureCallback.savePicture(MemoryCache.getPhotoResult(), object : IPictureSavedCallback {
                override fun onSuccess(){
                    if(isViewAttached){
                        updateCurrentNoOfPhotosInSubmission()
                        mvpView!!.hideLoading()
                        mvpView!!.showDialogAddAnotherPageToDocument()

                        // Cleared after the count and dialog, so the cached result is no longer
                        // available once another page is offered.
                        MemoryCache.clear()

                    }
                }

                override fun onFailure(error: DocumentScanSDKError) {
                    if(isViewAttached){
                        mvpView!!.hideLoading()
                        mvpView!!.showDocumentScanSDKError(error)

                    }
                }
            })
        }
    }

    override fun onRetryButtonClick(){
        callbackToParentActivity!!.reloadTakePictureScreen()
    }

    /**
     * Each tap adds 90 degrees, so four taps bring the photo back to where it started; the page
     * size only sizes the displayed bitmap.
     */
    override fun onRotateButtonClick(pageWidth:Int, pageHeight:Int){
        val isPdf = MemoryCache.getPhotoResult().photoFormat == PhotoFormat.PDF
        val imageProcess = ImageProcessing()
        val rotatedPhoto = imageProcess.rotateImage(MemoryCache.getPhotoResult().photo,90, isPdf)
        val photoResult = MemoryCache.getPhotoResult()
        photoResult.photo = rotatedPhoto
        // The same cached object is modified and stored back, so later saves use the rotated
        // photo.
        MemoryCache.setPhotoResult(photoResult)
        updateUI(pageWidth, pageHeight)
    }

    private fun showImageCapture() {
        if(MemoryCache.getCapturedPhoto() != null){
            // Black and white mode shows binarizedPhoto, every other mode indexedPhoto, matching
            // where ImageEditorHelper stores each result.
            if(DocumentScanSDKConfig.getPhotoMode() == PhotoMode.BLACK_AND_WHITE){
                mvpView!!.displayImage(MemoryCache.getCapturedPhoto().binarizedPhoto)
            }else {
                mvpView!!.displayImage(MemoryCache.getCapturedPhoto().indexedPhoto)
            }

        }
        // Compression starts even when no captured photo is cached.
        compressPhoto()
    }

    private fun compressPhoto(){
        DetectDocumentManager.compressProcessedImage(object : DetectDocumentManager.ICompressProcessedImageCallback {
            override fun onImageCompressed(){
                imageCompressed = true
                // Replays an early save tap; with imageCompressed now true, onSaveButtonClick
                // takes the saving branch and clears saveRequested.
                if (saveRequested && isViewAttached) onSaveButtonClick()
            }
        })
    }
    private fun updateUI(pageWidth:Int, pageHeight:Int){
        // Only PDF and PNG formats are redrawn; any other format keeps the previously shown image.
        if(MemoryCache.getPhotoResult().photoFormat == PhotoFormat.PDF){
            mvpView!!.displayImage( PhotoUtils.getBitmapForPDF(MemoryCache.getPhotoResult().photo, pageWidth, pageHeight))
        }else if(MemoryCache.getPhotoResult().photoFormat == PhotoFormat.PNG){
            mvpView!!.displayImage( PhotoUtils.getBitmapForImage(MemoryCache.getPhotoResult().photo, pageWidth, pageHeight))
        }
    }

    private fun updateCurrentNoOfPhotosInSubmission(){
        DocumentScanSDKConfig.setCurrentNoOfPhotosInSubmission(DocumentScanSDKConfig.getCurrentNoOfPhotosInSubmission() + 1)
    }

    private fun disableRotateButtonIfNeeded() {
        // Checked once on attach; the button is never enabled again here.
        if(!DocumentScanSDKConfig.enableRotateFoto()) {
            mvpView!!.disableRotateButton()
        }
    }
}
