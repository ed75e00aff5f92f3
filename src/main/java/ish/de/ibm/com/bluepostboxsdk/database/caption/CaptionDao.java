/*
 * Serves the Caption table through one shared instance: rows map via a CaptionMapper, caption text
 * is replaced by row id, and lookups take the first row matching additional-info id, language and
 * type.
 */
package ish.de.ibm.com.bluepostboxsdk.database.caption;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.GenericDao;
import ish.de.ibm.com.bluepostboxsdk.database.caption.query.CaptionLookupQuery;
import ish.de.ibm.com.bluepostboxsdk.database.caption.update.CaptionValues;
import ish.de.ibm.com.bluepostboxsdk.model.document.Caption;

public class CaptionDao extends GenericDao<Caption> {
    private CaptionDao() {
        super(new CaptionMapper());
    }

    public static CaptionDao getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        /**
         * Created on the first getInstance call; class initialization runs this once.
         */
        private static final CaptionDao INSTANCE = new CaptionDao();
    }

    @Override
    protected String getTableName() {
        return "Caption";
    }

    public boolean updateCaption(int id, String caption) {
    	// True only if exactly one row changed.
    	return updateById(id, new CaptionValues(caption)) == 1;
    }

    public Caption findCaption(long additionalInfoID, String language, String type) {
        return queryFirst(new CaptionLookupQuery(additionalInfoID, language, type));
    }
}
