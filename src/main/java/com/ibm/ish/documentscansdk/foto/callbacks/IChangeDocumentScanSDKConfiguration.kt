package com.ibm.ish.documentscansdk.foto.callbacks

/**
 * An interface which defines callbacks used to notify listening objects if the LiveScanMode is changed.
 */
interface IChangeDocumentScanSDKConfiguration {
    /**
     * Carries no value, so listeners must look up the new mode themselves.
     */
    fun onChangeLivescanMode()
}
