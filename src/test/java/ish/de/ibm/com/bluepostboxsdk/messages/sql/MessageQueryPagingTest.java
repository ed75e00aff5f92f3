/*
 * Checks the LIMIT clause built from message paging parameters: default parameters give an empty
 * clause, meaning no paging. A page index of 2 with a page size of 20 gives offset 2 × 20 = 40. It
 * runs as plain JUnit, with no Robolectric runner.
 */
package ish.de.ibm.com.bluepostboxsdk.messages.sql;

import static org.junit.Assert.assertEquals;

import ish.de.ibm.com.bluepostboxsdk.client.query.MessagesQueryParameters;

import org.junit.Test;

public class MessageQueryPagingTest {
    @Test
    public void defaultPageSizeMeansNoPaging() {
        assertEquals("", new MessageQueryBuilder(new MessagesQueryParameters()).buildLimitClause());
    }

    @Test
    public void pageIndexAndSizeGiveLimitAndOffset() {
        MessagesQueryParameters parameters = new MessagesQueryParameters();
        // The setters chain. The page index is zero-based, so index 2 skips pages 0 and 1, that is
        // 40 rows.
        parameters.setPageIndex(2).setPageSize(20);
        assertEquals(" LIMIT 20 OFFSET 40", new MessageQueryBuilder(parameters).buildLimitClause());
    }
}
