/*
 * Builds a SQL WHERE fragment for one additional-info definition, narrowed by client ID and a
 * view-selector bit mask. toSql wraps the context clause from buildContextClause in parentheses,
 * then appends the clientID equality and the mask test. The constructor sets all fields, and they
 * are only read afterwards.
 */
package ish.de.ibm.com.bluepostboxsdk.query.additionalinfo;

import ish.de.ibm.com.bluepostboxsdk.database2.AdditionalInfoContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.model.common.definitions.AdditionalInfoDefinition;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

/**
 * Queries orientated on the definition of additional infos.
 */
public class AdditionalInfoDefinitionCondition implements AdditionalInfoContract, SqlStatement {

    private AdditionalInfoDefinition definition;
    private String clientId;
    private int viewSelector;

    /**
     * Constructor of this class
     */
    public AdditionalInfoDefinitionCondition(AdditionalInfoDefinition definition, String clientId, int viewSelector) {
        this.definition = definition;
        this.clientId = clientId;
        this.viewSelector = viewSelector;
    }

    /**
     * Produces (contextID = '…' AND [contextRootID = '…' AND ] contextType = n AND contextRootType
     * = m); the root ID test is added only when StrUtils.isNullOrEmpty rejects the definition's
     * root ID, so a blank root ID leaves the root unconstrained.
     */
    private String buildContextClause() {
        String moreContextRoot = "";
        if (!StrUtils.isNullOrEmpty(definition.getContextRootID())) {
            // The piece ends in " AND " so it can sit directly before the contextType test without
            // a separate joiner.
            moreContextRoot = StrUtils.getString(
                    "contextRootID", " = '", escapeLiteral(definition.getContextRootID()), "' AND "
            );
        }
        return StrUtils.getString(
                "(", "contextID", " = '", escapeLiteral(definition.getContextID()), "' AND ",
                moreContextRoot,
                "contextType", " = ", definition.getContextType(), " AND ",
                "contextRootType", " = ", definition.getContextRootType(), ")"
        );
    }

    @Override
    public String toSql() {
        // The mask keeps rows whose viewSelector contains every bit of the given value; a value of
        // 0 gives (viewSelector & 0) = 0, which is true for every row.
        return StrUtils.getString(
                " (", buildContextClause(), ")",
                " AND ",
                "clientID", " = '", escapeLiteral(clientId), "' AND ",
                "(", "viewSelector", " & ", viewSelector, ") = ", viewSelector
        );
    }

    /**
     * Doubles single quotes, e.g. it's becomes it''s; null passes through.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
