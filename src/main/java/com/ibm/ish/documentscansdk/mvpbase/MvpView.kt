/*
 * Minimal view contract: every MVP view shows and hides loading.
 */
package com.ibm.ish.documentscansdk.mvpbase

interface MvpView {
    fun showLoading()
    fun hideLoading()
}
