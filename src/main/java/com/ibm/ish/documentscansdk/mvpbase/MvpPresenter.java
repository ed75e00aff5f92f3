package com.ibm.ish.documentscansdk.mvpbase;

/**
 * Interface that defines the Presenter component of MVP.
 *
 * @param <V> the type of the view
 */
public interface MvpPresenter<V extends MvpView> {

    /**
     * Method used for attaching the view to the presenter
     * @param view - MvpView implementation
     */
    void onAttach(V view);

    /**
     * Method used for detaching the view from presenter
     */
    void onDetach();
}
