/*
 * Assembles the message list query from an IMessagesQueryParameters instance. toSql nests three
 * levels. The inner level selects Message rows with the BPB bits, shaped by buildFilterClause and
 * buildOrderByClause. Next comes an optional INNER JOIN from buildAdditionalInfoJoins that keeps
 * messages matching every expression. Last, after buildLimitClause, Attachment and AdditionalInfo
 * with its values are LEFT JOINed. Each expression passes through buildExpressionSubquery, which
 * combines buildValueConditions with buildFormatTypeFilter. The filter, order and limit builders
 * are package-visible so FollowOnMessagesQuery can reuse them.
 */
package ish.de.ibm.com.bluepostboxsdk.messages.sql;

import ish.de.ibm.com.bluepostboxsdk.client.query.IMessagesQueryParameters;
import ish.de.ibm.com.bluepostboxsdk.client.query.SortTerm;
import ish.de.ibm.com.bluepostboxsdk.client.query.TimeInterval;
import ish.de.ibm.com.bluepostboxsdk.client.query.advanced.AdditionalInfoExpressionValueType;
import ish.de.ibm.com.bluepostboxsdk.client.query.advanced.IAdditionalInfoExpression;
import ish.de.ibm.com.bluepostboxsdk.client.query.advanced.IAdditionalInfoExpressionValue;
import ish.de.ibm.com.bluepostboxsdk.client.query.advanced.QueryOperatorType;
import ish.de.ibm.com.bluepostboxsdk.d.columns.AdditionalInfoColumns;
import ish.de.ibm.com.bluepostboxsdk.d.columns.AdditionalInfoValueColumns;
import ish.de.ibm.com.bluepostboxsdk.d.columns.AttachmentColumns;
import ish.de.ibm.com.bluepostboxsdk.database2.AdditionalInfoContract;
import ish.de.ibm.com.bluepostboxsdk.database2.MessageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoFormatType;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.DBUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Build a select SQL statement to retrieve messages and related attachments/additional info
 * from database.
 */
public class MessageQueryBuilder implements AdditionalInfoContract,MessageContract ,SqlStatement{
        /**
         * Read by every builder. When it is null, the filter, order, limit, time and join builders
         * all return empty strings, so toSql yields an unfiltered, unpaged query.
         */
        private IMessagesQueryParameters parameters;

        public MessageQueryBuilder(IMessagesQueryParameters parameters) {
                this.parameters = parameters;
        }

        /**
         * Maps the expression's value type to the stored formatType codes that are searched and
         * renders them as formatType IN (...). STRING accepts the widest set. FLOAT and INTEGER
         * accept STRING, INTEGER, AMOUNT and FLOAT. BOOLEAN and DATE accept STRING plus their own
         * format.
         */
        private String buildFormatTypeFilter(AdditionalInfoExpressionValueType valueType) {

                List<Integer> formatTypes = new ArrayList<Integer>();
                switch (valueType){

                        case FLOAT:
                        case INTEGER:
                                formatTypes.add(
                                        AdditionalInfoFormatType.STRING.getValue()
                                        );
                                formatTypes.add(AdditionalInfoFormatType.INTEGER.getValue());
                                formatTypes.add(AdditionalInfoFormatType.AMOUNT.getValue());
                                formatTypes.add(AdditionalInfoFormatType.FLOAT.getValue());
                                break;
                        case STRING:
                                formatTypes.add(
                                        AdditionalInfoFormatType.STRING.getValue()
                                );
                                formatTypes.add(AdditionalInfoFormatType.INTEGER.getValue());
                                formatTypes.add(AdditionalInfoFormatType.DATE.getValue());
                                formatTypes.add(AdditionalInfoFormatType.AMOUNT.getValue());
                                formatTypes.add(AdditionalInfoFormatType.BOOLEAN.getValue());
                                formatTypes.add(AdditionalInfoFormatType.MULTI_LINE.getValue());
                                formatTypes.add(AdditionalInfoFormatType.FLOAT.getValue());
                                break;
                        case BOOLEAN:
                                formatTypes.add(
                                        AdditionalInfoFormatType.STRING.getValue()
                                );
                                formatTypes.add(AdditionalInfoFormatType.BOOLEAN.getValue());
                                break;
                        case DATE:
                                formatTypes.add(
                                        AdditionalInfoFormatType.STRING.getValue()
                                );
                                formatTypes.add(AdditionalInfoFormatType.DATE.getValue());
                                break;

                }

                // A value type that no case covers leaves the list empty, and the method returns
                // null instead of an IN clause.
                return !CollectionUtils.isNullOrEmpty(formatTypes)?StrUtils.getString("formatType", " IN (",
                        StrUtils.getCommaSeparatedValues(formatTypes), ")"):null;

        }
        /**
         * Renders one comparison against the AdditionalInfoValue value column, with the operator
         * from toSqlOperator. Numeric types cast the column, so an INTEGER value 10 with
         * GREATER_THAN gives cast(value as INTEGER) > '10'. A type without a case returns null,
         * which buildValueConditions skips.
         */
        private String buildValueCondition(AdditionalInfoExpressionValueType type,IAdditionalInfoExpressionValue expressionValue){
                String predicate  = toSqlOperator(expressionValue.getOperatorType());

                String expressionSubQueryValue = expressionValue.getValue();
                String condition = null;

                switch (type){

                        case FLOAT:
                                // quoted literal; the cast's numeric affinity still compares it as a number
                                if(expressionSubQueryValue != null){
                                        expressionSubQueryValue = DBUtils.sqlEscapeString(expressionSubQueryValue);
                                }
                                condition = StrUtils.getString(" cast(", "value", " as REAL)",predicate,expressionSubQueryValue);
                                break;
                        case INTEGER:
                                // quoted literal; the cast's numeric affinity still compares it as a number
                                if(expressionSubQueryValue != null){
                                        expressionSubQueryValue = DBUtils.sqlEscapeString(expressionSubQueryValue);
                                }
                                condition = StrUtils.getString(" cast(","value", " as INTEGER)",predicate,expressionSubQueryValue);
                                break;
                        case STRING:
                        case BOOLEAN:
                                // CONTAINS_IGNORE_CASE wraps the value in % before escaping, so
                                // abc becomes value LIKE '%abc%', which matches any value
                                // containing abc.
                                if(expressionValue.getOperatorType().equals(QueryOperatorType.CONTAINS_IGNORE_CASE)){
                                	expressionSubQueryValue = StrUtils.getString("%", expressionSubQueryValue, "%");
                                }
                                expressionSubQueryValue = DBUtils.sqlEscapeString(expressionSubQueryValue);
                                condition = StrUtils.getString("value", predicate,expressionSubQueryValue);
                                break;
                        case DATE:
                                // DATE values are compared without a cast, as plain escaped
                                // literals, so the ordering operators follow the column's text
                                // comparison.
                                expressionSubQueryValue = DBUtils.sqlEscapeString(expressionSubQueryValue);
                                condition = StrUtils.getString("value", predicate,  expressionSubQueryValue);
                                break;

                }
                return condition;

        }
        /**
         * Builds one derived table per expression. It takes AdditionalInfo rows whose key matches
         * the escaped key, with encrypted = 0 and every BPB bit set. These are inner-joined on
         * additionalInfoID to AdditionalInfoValue rows that meet the value conditions and the
         * format filter. The exposed tempID, contextRootID, contextID and providerID are what
         * buildAdditionalInfoJoins aliases and joins on.
         */
        private String buildExpressionSubquery(IAdditionalInfoExpression expression) {

                // Returns null, which buildAdditionalInfoJoins skips, when the expression, its
                // value holder, its key or its value list is missing or empty.
                if(expression==null || expression.getExpressionValues()==null || StrUtils.isNullOrEmpty(expression.getKey())|| CollectionUtils.isNullOrEmpty(expression.getExpressionValues().getValues())){

                        return null;
                }

                String conditions = buildValueConditions(expression);
                String formatTypeFilter = buildFormatTypeFilter(expression.getExpressionValues().getValueType());
                // Also returns null when no value produced a condition, so an expression never
                // adds a join without a filter on its values.
                if(StrUtils.isNullOrEmpty(conditions)){
                        return null;
                }
                // A non-empty format filter is prefixed with AND so it can directly follow the
                // parenthesized conditions.
                String completeFilter = !StrUtils.isNullOrEmpty(formatTypeFilter)?StrUtils.getString(" AND " , formatTypeFilter):formatTypeFilter;


                StringBuilder builder = new StringBuilder();

                        builder.append("((select _id as tempID,");
                        builder.append("contextRootID");
                        builder.append(",");
                        builder.append("contextID");
                        builder.append(",");
                        builder.append("providerID");
                        builder.append(" from ");
                        builder.append("AdditionalInfo");
                        builder.append(" WHERE ");
                        builder.append("key");
                        builder.append(" LIKE ");
                        // The key is compared with LIKE, so % and _ inside it act as wildcards
                        // rather than literal characters.
                        builder.append(DBUtils.sqlEscapeString(expression.getKey()));
                        builder.append(" AND ");
                        builder.append("encrypted");
                        builder.append(" = 0");
                        builder.append(" AND (");
                        builder.append("viewSelector");
                        builder.append(" & ");
                        builder.append(ViewSelector.BPB.getValue());
                        builder.append(") = ");
                        builder.append(ViewSelector.BPB.getValue());
                        builder.append(")");
                        builder.append(" INNER JOIN ( SELECT * FROM ");
                        builder.append("AdditionalInfoValue");
                        builder.append(" WHERE ");
                        // The AND/OR chain is parenthesized so the format filter applies to every
                        // alternative, not only to the last condition.
                        builder.append("(").append(conditions).append(")");
                        builder.append(completeFilter);
                        builder.append(")cav ");
                        builder.append(" ON tempID=cav.additionalInfoID)");


                return builder.toString();
        }

        /**
         * Maps the three comparison operators to SQL. Every other operator type, including
         * CONTAINS_IGNORE_CASE, falls through to LIKE.
         */
        private String toSqlOperator(QueryOperatorType type) {
                String key = " LIKE ";
                switch (type) {
                case GREATER_THAN:
                        key = " > ";
                        break;
                case LOWER_THAN:
                        key = " < ";
                        break;
                case EQUALS:
                        key = " = ";
                        break;
                default:
                        break;
                }
                return key;
        }
        /**
         * Joins the value conditions in list order, writing each value's own logical operator in
         * front of its condition. The first value's operator is therefore never used: values A
         * (AND) and B (OR) give condA OR condB. Empty conditions are skipped, and the method
         * returns null when none remain.
         */
        private String buildValueConditions(IAdditionalInfoExpression expression) {
                StringBuilder builder = null;
                String value = null;
                for (IAdditionalInfoExpressionValue o : expression.getExpressionValues().getValues()) {
                // join the value conditions with their logical operators
                        String condition = null;
                        condition = buildValueCondition(expression.getExpressionValues().getValueType(),o);
                        if(StrUtils.isNullOrEmpty(condition)){
                                continue;
                        }
                        if (builder == null) {
                                builder = new StringBuilder();

                        } else {
                                builder.append(" ");
                                builder.append(o.getLogicalOperatorType().toString());
                                builder.append(" ");
                        }
                        builder.append(condition);
                }
                if (builder != null) {
                        value = builder.toString();
                }
                return value;
        }

        /**
         * Returns an INNER JOIN that keeps only messages with matching additional info, or an
         * empty string when no expression yields a subquery. The first usable subquery becomes
         * table cai. Each later one is joined on equal contextRootID, contextID and providerID, so
         * all expressions must match the same context and provider.
         */
        private String buildAdditionalInfoJoins() {
                if(parameters == null || CollectionUtils.isNullOrEmpty(parameters.getAdditionalInfoExpressions())){
                        
                        return "";
                }
                StringBuilder subQueryBuilder = new StringBuilder();
                StringBuilder builder = null;
                int i = 1;
                for(IAdditionalInfoExpression infoExpression: parameters.getAdditionalInfoExpressions()){

                        String subQuery = buildExpressionSubquery(infoExpression);
                        if(subQuery == null){
                                continue;
                        }
                        if(builder == null){
                                builder = new StringBuilder();
                                builder.append(subQuery);
                                // The cai alias is written only when the list holds more than one
                                // expression; this size also counts expressions that were skipped.
                                if(parameters.getAdditionalInfoExpressions().size() > 1){
                                        builder.append(" cai");
                                        builder.append(" ");
                                }

                        }else{
                                // The counter starts at 1 and advances only for joined subqueries,
                                // so three usable expressions produce the aliases cai, cai_1 and
                                // cai_2.
                                String innerTableAlias  = " cai_" + i;
                                i++;
                                builder.append(" INNER JOIN ");
                                builder.append(subQuery);

                                builder.append(innerTableAlias);
                                builder.append(" ON ");

                                builder.append("cai");
                                builder.append(".");
                                builder.append("contextRootID");
                                builder.append(" = ");
                                builder.append(innerTableAlias);
                                builder.append(".");
                                builder.append("contextRootID");

                                builder.append(" AND ");
                                builder.append("cai");
                                builder.append(".");
                                builder.append("contextID");
                                builder.append(" = ");
                                builder.append(innerTableAlias);
                                builder.append(".");
                                builder.append("contextID");

                                builder.append(" AND ");
                                builder.append("cai");
                                builder.append(".");
                                builder.append("providerID");
                                builder.append(" = ");
                                builder.append(innerTableAlias);
                                builder.append(".");
                                builder.append("providerID");

                        }
                }
                // The combined table becomes cai_result. It is joined where msgTemp.messageID
                // equals either its contextRootID or its contextID and the providers match. Being
                // an INNER JOIN, it drops messages without matching info and repeats a message
                // once per matching row.
                if(builder != null){
                        subQueryBuilder.append(" INNER JOIN ");
                        subQueryBuilder.append("(");
                        subQueryBuilder.append(builder);
                        subQueryBuilder.append(") cai_result ");

                        subQueryBuilder.append(" on (msgTemp.");
                        subQueryBuilder.append("messageID");
                        subQueryBuilder.append(" = cai_result.");

                        subQueryBuilder.append("contextRootID");
                        subQueryBuilder.append(" OR msgTemp.");
                        subQueryBuilder.append("messageID");
                        subQueryBuilder.append(" = cai_result.");
                        subQueryBuilder.append("contextID");
                        subQueryBuilder.append(")");

                        subQueryBuilder.append(" AND msgTemp.");
                        subQueryBuilder.append("providerID");
                        subQueryBuilder.append(" = cai_result.");
                        subQueryBuilder.append("providerID");
                }

                return subQueryBuilder.toString();
        }

        /**
         * Returns an AND clause keeping sentDate strictly after a cutoff counted back from now, or
         * an empty string for null parameters or TimeInterval.None. Months are counted as 30 days,
         * so LAST3MONTHS subtracts 90 days and LAST6MONTHS subtracts 180.
         */
        private String buildTimeIntervalFilter(){
                if(parameters==null || parameters.getTimeInterval()==TimeInterval.None)
                        return "";
                Calendar calendar = Calendar.getInstance();
                long lessThanDate = 0;
                switch(parameters.getTimeInterval()) {
                        case LAST30DAYS:
                                calendar.add(Calendar.DAY_OF_YEAR, -30);
                                lessThanDate = calendar.getTimeInMillis();
                                break;
                        case LAST6MONTHS:
                                calendar.add(Calendar.DAY_OF_YEAR, -180);
                                lessThanDate = calendar.getTimeInMillis();
                                break;
                        case LAST3MONTHS:
                                calendar.add(Calendar.DAY_OF_YEAR, -90);
                                lessThanDate = calendar.getTimeInMillis();
                                break;
                        // Any other interval leaves the cutoff at 0, so the clause then only
                        // requires a sentDate above 0.
                        default:
                                //do nothing
                        
                }
                // sentDate is cast to INTEGER and compared with epoch milliseconds from
                // getTimeInMillis. LAST30DAYS, for example, yields roughly now minus 2,592,000,000
                // ms.
                String filter=StrUtils.getString(" AND (CAST(msg.", "sentDate", " AS INTEGER) > ", lessThanDate, ")");

                return filter;
        }
        /**
         * The LIMIT applies after the additional-info join but before Attachment and
         * AdditionalInfo are left-joined. AdditionalInfo here means rows with the BPB bits or
         * viewSelector 0. A page of N message rows can therefore return more than N result rows,
         * one per attachment and info-value combination, and messages lacking either still appear
         * with null columns.
         */
        @Override
        public String toSql() {
                String limitClause = buildLimitClause();
                String filter = buildFilterClause();
                String orderBy = buildOrderByClause();

                return "SELECT m.*," + new AttachmentColumns("a").getColumnList()
                        + ",aiResult.* FROM ( SELECT msgTemp.* FROM ((SELECT msg.* FROM Message msg where (msg.viewSelector & "
                        + ViewSelector.BPB.getValue() + ") = " + ViewSelector.BPB.getValue() + filter + orderBy + ") msgTemp "
                        + buildAdditionalInfoJoins() + ")" + limitClause
                        + ") m LEFT JOIN Attachment a on m._id = a.messageID LEFT JOIN  (( SELECT "
                        + new AdditionalInfoColumns("ai").getColumnList() + ","
                        + new AdditionalInfoValueColumns("aiv").getColumnList()
                        + " FROM (( select * from AdditionalInfo WHERE (viewSelector & " + ViewSelector.BPB.getValue() + ") = "
                        + ViewSelector.BPB.getValue()
                        + " OR viewSelector = 0) as ai INNER JOIN AdditionalInfoValue aiv  ON ai._id= aiv.additionalInfoID))) aiResult on (m.messageID = aiResult."
                        + AdditionalInfoColumns.CONTEXT_ROOT_ID + " OR m.messageID = aiResult."
                        + AdditionalInfoColumns.CONTEXT_ID + ") AND m.providerID = aiResult."
                        + AdditionalInfoColumns.PROVIDER_ID;

        }

        /**
         * The clause names columns through the msg alias, so it only fits inside the select
         * aliased msg. DocumentType sorts by messageType and Status by isRead, each ascending,
         * then by sentDate descending; any other term sorts only by sentDate. Status gives ORDER
         * BY msg.isRead,msg.sentDate DESC.
         */
        String buildOrderByClause() {
                String orderBy = "";
                if(parameters!=null && parameters.getSortTerm()!=SortTerm.None){
                        StringBuilder builder = new StringBuilder();
                        String canditateColumn = "";
                        switch(parameters.getSortTerm()) {
                                case DocumentType:
                                        canditateColumn = "messageType";
                                        break;
                                case Status:
                                        canditateColumn = "isRead";
                                        break;
                        }
                        // True when no column was picked; only the date ordering is then written.
                        boolean useSecondarySortCriterion = StrUtils.isNullOrEmpty(canditateColumn);

                        builder.append(" ORDER BY ").append("msg").append(".");

                        if(!useSecondarySortCriterion) {
                                builder.append(canditateColumn).append(",").append("msg").append(".");
                        }
                        builder.append("sentDate").append(" DESC ");
                        orderBy = builder.toString();
                }

                return orderBy;
        }


        /**
         * Returns conditions on the msg alias, each starting with AND so they extend the
         * view-selector test, in this order: archived flag, provider IDs, message types, read
         * flag, time interval. Null flags and empty lists add nothing. Providers a and b with
         * archived true give AND msg.isArchived = 1 AND msg.providerID IN ('a','b').
         */
        synchronized String buildFilterClause() {
                StringBuilder builder = new StringBuilder();
                if(parameters == null){
                        return "";
                }
                StringBuilder providerIdSelection = new StringBuilder();
                if(CollectionUtils.hasElements(parameters.getProvidersIds())){
                        providerIdSelection.append("(");
                        for(String providerId:parameters.getProvidersIds()){
                                providerIdSelection.append(DBUtils.sqlEscapeString(providerId)).append(",");
                        }
                        // Drops the loop's trailing comma; this list is only built when it has
                        // elements, so there is always a comma to remove.
                        providerIdSelection.deleteCharAt(providerIdSelection.length()-1);
                        providerIdSelection.append(")");
                }
                StringBuilder messageTypeSelection = new StringBuilder();
                if( parameters.getMessageTypes() !=null && CollectionUtils.hasElements(parameters.getMessageTypes().getSelectedTypes())){
                        messageTypeSelection.append("(");
                        for(Integer msgType:parameters.getMessageTypes().getSelectedTypes()){
                                // Message types are appended as raw integers without escaping,
                                // giving a list such as (1,4).
                                messageTypeSelection.append(msgType).append(",");
                        }
                        messageTypeSelection.deleteCharAt(messageTypeSelection.length()-1);
                        messageTypeSelection.append(")");
                }

                // A null archived flag adds no condition; true maps to 1 and false to 0.
                if(parameters.getIsArchived() != null) {
                        int isArchived = parameters.getIsArchived() ? 1 : 0;
                        builder.append(" AND ").append("msg").append(".").append("isArchived")
                                        .append(" = ").append(isArchived);
                }
                if(!StrUtils.isNullOrEmpty(providerIdSelection.toString())) {
                        
                        builder.append(" AND ").append("msg").append(".").append("providerID")
                                        .append(" IN ").append(providerIdSelection.toString());
                }
                if(!StrUtils.isNullOrEmpty(messageTypeSelection.toString())) {
                        
                        // Opens an extra parenthesis that the next check closes under the same
                        // condition, so the pair always stays balanced.
                        builder.append(" AND ").append("(").append("msg").append(".").append("messageType")
                                        .append(" IN ").append(messageTypeSelection.toString());
                }

                if(!StrUtils.isNullOrEmpty(messageTypeSelection.toString())) {
                        builder.append(")");
                }
                // The read flag follows the same rule as the archived flag: null adds nothing,
                // true is 1 and false is 0.
                if(parameters != null && parameters.getIsRead() != null) {
                       
                        int isRead = parameters.getIsRead() ? 1 : 0;
                        builder.append(" AND ").append("msg").append(".").append("isRead").append(" = ")
                                        .append(isRead);
                }
                builder.append(buildTimeIntervalFilter());
                return builder.toString();
        }

        /**
         * A page size of -1 turns paging off. Otherwise the offset is the zero-based page index
         * times the size, so index 2 with size 20 gives LIMIT 20 OFFSET 40.
         */
        String buildLimitClause() {
                StringBuilder builder = new StringBuilder();
                if(parameters!=null && parameters.getPageSize()!=-1){
                       
                        builder.append(" LIMIT ").append(parameters.getPageSize()).append(" OFFSET ").append(parameters.getPageIndex()*parameters.getPageSize());
                }
                return builder.toString();
        }

}
