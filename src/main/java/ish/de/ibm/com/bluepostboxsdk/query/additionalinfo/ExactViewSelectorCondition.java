package ish.de.ibm.com.bluepostboxsdk.query.additionalinfo;

import ish.de.ibm.com.bluepostboxsdk.model.common.definitions.AdditionalInfosDefinitions;

/**
 * This class defines a statement to get all Additional Info Defined with the given {@link AdditionalInfoDefinition}s
 * using the given client ID and view selector but the view selector must exactly match the given one.
 */
public class ExactViewSelectorCondition extends AdditionalInfosCondition {

    public ExactViewSelectorCondition( AdditionalInfosDefinitions additionalInfosDefinitions, String clientId, int viewSelector ) {
        super(additionalInfosDefinitions, clientId, viewSelector);
    }

    @Override
    boolean isExactViewSelector() {
        return true;
    }
}
