package ish.de.ibm.com.bluepostboxsdk.query.additionalinfo;

import ish.de.ibm.com.bluepostboxsdk.database2.AdditionalInfoContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.model.common.definitions.AdditionalInfoDefinition;
import ish.de.ibm.com.bluepostboxsdk.model.common.definitions.AdditionalInfosDefinitions;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

/**
 * This class defines a statement to get all Additional Info Defined with the given {@link AdditionalInfoDefinition}s
 * using the given client ID and view selector.
 * It depends on the extender if the view selector must be an exactly match with the model or not.
 */
public abstract class AdditionalInfosCondition implements AdditionalInfoContract, SqlStatement {

    private AdditionalInfosDefinitions definitions;
    private String clientId;
    private int viewSelector;

    public AdditionalInfosCondition( AdditionalInfosDefinitions additionalInfosDefinitions, String clientId, int viewSelector) {
        this.definitions = additionalInfosDefinitions;
        this.clientId = clientId;
        this.viewSelector = viewSelector;
    }

    /**
     * @return true if the view Selector has to be compared with an equal statement, false otherwise like for masks.
     */
    abstract boolean isExactViewSelector();

    /**
     * @return String, like that: "(contextID = 'testContextID' AND contextType = 1 AND contextRootType = 1)"
     */
    private String buildDefinitionClause( AdditionalInfoDefinition definition ) {
        return StrUtils.getString(
                "(",
                (StrUtils.isNullOrEmpty(definition.getContextID()) ? "" : StrUtils.getString(
                        "contextID", " = '", escapeLiteral(definition.getContextID()), "' AND "
                )),
                (StrUtils.isNullOrEmpty(definition.getContextRootID()) ? "" : StrUtils.getString(
                        "contextRootID", " = '", escapeLiteral(definition.getContextRootID()), "' AND "
                )),
                "contextType", " = ", definition.getContextType(), " AND ", "contextRootType", " = ", definition.getContextRootType(), ")"
        );
    }

    /**
     * @return String, like that: "viewSelector = 10" or "(viewSelector & 10) = 10"
     */
    private String buildViewSelectorClause() {
        return (isExactViewSelector() ? StrUtils.getString("viewSelector", " = ", viewSelector)
                                      : StrUtils.getString("(", "viewSelector", " & ", viewSelector, ") = ", viewSelector)
        );
    }

    /**
     * @return String, like that: "(contextID = 'testContextID' AND contextType = 1 AND contextRootType = 1) OR (...)"
     */
    private String buildDefinitionsClause() {
        StringBuilder sqlWhereClause = new StringBuilder();
        for (AdditionalInfoDefinition definition : definitions.getDefinitions()) {
            if (!StrUtils.isNullOrEmpty(sqlWhereClause.toString())) {
                sqlWhereClause.append(" OR ");
            }
            sqlWhereClause.append(buildDefinitionClause(definition));
        }
        return sqlWhereClause.toString();
    }

    @Override
    public String toSql() {
        return StrUtils.getString(
                " (", buildDefinitionsClause(), ")", buildClientClause(),
                " AND ", buildViewSelectorClause()
        );
    }


    /**
     * @return a String that is filtering after the clientID
     * String, like that: " AND clientID = 'testClientID'"
     */
    public String buildClientClause() {
        if (StrUtils.isNullOrEmpty(clientId)) {
            return "";
        }
        return StrUtils.getString(" AND ", "clientID", " = '", escapeLiteral(clientId), "'");
    }

    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
