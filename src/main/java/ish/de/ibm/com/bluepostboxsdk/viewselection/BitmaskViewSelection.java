/*
 * Selects nodes whose viewSelector contains every bit of the selector value, by telling
 * ViewSelectionCriteria the match is not exact.
 */
package ish.de.ibm.com.bluepostboxsdk.viewselection;

import java.util.List;

public class BitmaskViewSelection extends ViewSelectionCriteria {

    public BitmaskViewSelection(List<Integer> nodeIds, int selectorValue) {
        super(nodeIds, selectorValue);
    }

    @Override
    boolean isExactMatch() {
        return false;
    }
}
