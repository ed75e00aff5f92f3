/*
 * Criteria rendered as SQL text: full queries for reads, where clauses otherwise.
 */
package ish.de.ibm.com.bluepostboxsdk.storage.contract;

import ish.de.ibm.com.bluepostboxsdk.storage.base.Criteria;

public interface SqlStatement extends Criteria {
        String toSql();
}
