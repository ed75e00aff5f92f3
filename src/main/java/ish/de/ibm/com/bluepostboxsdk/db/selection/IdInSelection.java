/*
 * Turns a list of identity objects into an SQL condition that matches rows whose _id equals any of
 * their ids.
 */
package ish.de.ibm.com.bluepostboxsdk.db.selection;

import android.text.TextUtils;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.model.BaseIdentity;

import java.util.ArrayList;
import java.util.List;

public class IdInSelection<T extends BaseIdentity> implements SqlStatement {
    private List<T> identities;

    public IdInSelection(List<T> identities) {
        this.identities = identities;
    }

    private List<Integer> identityIds() {
        List<Integer> ids = new ArrayList<>();
        // Ids keep the list order and any duplicates.
        for (T item : identities) {
            ids.add(item.getId());
        }
        return ids;
    }

    @Override
    public String toSql() {
        // For items with ids 3 and 5 this yields "_id IN (3,5)"; each item's getId result is
        // joined with commas.
        return "_id" + " IN" +
               " (" + TextUtils.join(",", identityIds()) + ")";
    }
}
