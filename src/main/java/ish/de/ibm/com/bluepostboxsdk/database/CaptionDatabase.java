/*
 * Singleton helper that stores a caption and an additional info value, each tied to an additional
 * info id, through the caption and additional info value DAOs. Both save methods first insert a
 * bare row, then write the text in a second update keyed by the new row id.
 */
package ish.de.ibm.com.bluepostboxsdk.database;

import ish.de.ibm.com.bluepostboxsdk.database.additionalinfovalue.AdditionalInfoValueDao;
import ish.de.ibm.com.bluepostboxsdk.database.caption.CaptionDao;
import ish.de.ibm.com.bluepostboxsdk.database2.DatabaseController;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoFormatType;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfoValue;
import ish.de.ibm.com.bluepostboxsdk.model.document.Caption;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

class CaptionDatabase extends DatabaseController {

    public synchronized static CaptionDatabase getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Null or empty text is skipped, so no caption row is created. Otherwise the caption is a
     * default one of type Normal with language de.
     */
    void saveCaption(String captionText, int additionalInfoId) {
        if (StrUtils.isNullOrEmpty(captionText)) {
            return;
        }

        Caption newCaption = new Caption();
        newCaption.setAdditionalInfoID(additionalInfoId);
        newCaption.setType(Caption.CAPTION_TYPE.Normal.toString());
        newCaption.setisDefault(true);
        newCaption.setLanguage("de");

        // The text is written only when insert returns a positive id; otherwise nothing more
        // happens.
        int i = (int) CaptionDao.getInstance().insert(newCaption);
        if (i > 0) {
            CaptionDao.getInstance().updateCaption(i, captionText);
        }
    }

    void saveAdditionalInfo(String data, AdditionalInfoFormatType type, int additionalInfoId) {
        AdditionalInfoValue additionalInfoValue = new AdditionalInfoValue();
        additionalInfoValue.setAdditionalInfoID(additionalInfoId);
        additionalInfoValue.setFormatType(type);

        // Unlike saveCaption, data is not checked for null or empty, so a value row is inserted
        // for any input before the plain value is set on it.
        int i = (int) AdditionalInfoValueDao.getInstance(false, false).insert(additionalInfoValue);
        if (i > 0) {
            AdditionalInfoValueDao.getInstance(false, false).updatePlainValue(i, data);
        }
    }


    @Override
    protected String getTableName() {
        return null;
    }

    private static class Holder {
        private static final CaptionDatabase INSTANCE = new CaptionDatabase();
    }

}
