/*
 * Holds the attached view between onAttach and onDetach so subclasses can reach it through
 * mvpView, which is null once detached.
 */
package com.ibm.ish.documentscansdk.mvpbase

open class BasePresenter<V: MvpView> : MvpPresenter<V>
{
    private var mMvpView: V? = null

    override fun onAttach(mvpView: V) {
        mMvpView = mvpView
    }

    override fun onDetach() {
        mMvpView = null
    }

    val isViewAttached: Boolean
        get() = mMvpView != null

    val mvpView: V?
        get() = mMvpView

    /**
     * Throws MvpViewNotAttachedException when no view is attached, for calls that need one.
     */
    fun checkViewAttached() {
        if (!isViewAttached) throw MvpViewNotAttachedException()
    }

    class MvpViewNotAttachedException
        : RuntimeException("Please call Presenter.onAttach(MvpView) before" + " requesting data to the Presenter")

    companion object {
        private val TAG = BasePresenter::class.java.simpleName
    }
}
