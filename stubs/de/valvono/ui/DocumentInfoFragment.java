// Stand-in for the capture SDK's review header (de.valvono): the page label and the review's menu.
package de.valvono.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.teltanix.projects.customer.insiders.smartcapture.sdk.R;
import de.valvono.app.DSBaseFragment;

public class DocumentInfoFragment extends DSBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.ds_fragment_document_info, container, false);
    }
}
