/*
 * Selects nodes whose viewSelector equals the selector value, by telling ViewSelectionCriteria the
 * match is exact.
 */
package ish.de.ibm.com.bluepostboxsdk.viewselection;

import java.util.List;

public class ExactViewSelection extends ViewSelectionCriteria {

    public ExactViewSelection(List<Integer> nodeIds, int selectorValue) {
        super(nodeIds, selectorValue);
    }

    @Override
    boolean isExactMatch() {
        return true;
    }
}
