package ish.de.ibm.com.bluepostboxsdk.query.additionalinfo;

import ish.de.ibm.com.bluepostboxsdk.model.common.definitions.AdditionalInfosDefinitions;

/**
 * This class defines a statement to get all Additional Info Defined with the given {@link AdditionalInfoDefinition}s
 * using the given client ID and view selector but the view selector don't have to exactly match the given one.
 * The view selector is handled like a mask. See {@link AdditionalInfosCondition} for more informations.
 */
public class MaskViewSelectorCondition extends AdditionalInfosCondition {

    public MaskViewSelectorCondition( AdditionalInfosDefinitions additionalInfosDefinitions, String clientId, int viewSelector ) {
        super(additionalInfosDefinitions, clientId, viewSelector);
    }

    @Override
    boolean isExactViewSelector() {
        return false;
    }
}
