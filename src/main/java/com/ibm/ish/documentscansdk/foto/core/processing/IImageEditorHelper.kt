/*
 * Declares the two image processing steps that run on a captured photo.
 */
package com.ibm.ish.documentscansdk.foto.core.processing

interface IImageEditorHelper{
    fun quantizeImage()
    fun binarizeImage()
}
