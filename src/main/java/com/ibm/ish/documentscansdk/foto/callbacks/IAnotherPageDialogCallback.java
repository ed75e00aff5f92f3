package com.ibm.ish.documentscansdk.foto.callbacks;

/**
 * Interface that handles ensures operations after "Add one more page" dialog.
 */

public interface IAnotherPageDialogCallback {

    /**
     * Action to be executed when the "Add one more page" option is pressed.
     */
    void onTakeAnotherFotoAction();

    /**
     * Action to be executed when the done button is pressed.
     */
    void onDoneBtnAction();
}
