// Stand-in for the capture SDK's image edit screen (de.valvono); the replacement has no page editing, so it
// only exists as the type the session state keeps.
package de.valvono.ui;

import de.valvono.app.DSBaseFragment;

public class ImageEditFragment extends DSBaseFragment {
}
