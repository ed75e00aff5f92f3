// Stand-in for the capture SDK's review view model (de.valvono): shared by the review screen and its header.
package de.valvono.viewmodel;

import androidx.lifecycle.ViewModel;

import de.valvono.ui.DocumentFragmentModel;

public class DocumentInfoViewModel extends ViewModel {
    public DocumentFragmentModel documentFragmentModel;
}
