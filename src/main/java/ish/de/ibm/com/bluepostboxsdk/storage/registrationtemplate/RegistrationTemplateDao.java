/*
 * Stores registration templates in the RegistrationTemplate table through one shared instance, and
 * can insert a template followed by its registration fields.
 */
package ish.de.ibm.com.bluepostboxsdk.storage.registrationtemplate;

import ish.de.ibm.com.bluepostboxsdk.storage.field.RegistrationFieldDao;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationField;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationTemplate;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.GenericDao;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;

import java.util.List;

public class RegistrationTemplateDao extends GenericDao<RegistrationTemplate> {

    private RegistrationTemplateDao() {
        super(new RegistrationTemplateMapper());
    }

    /**
     * The instance is created once, when SingletonHolder is first initialized on the first call.
     */
    public static RegistrationTemplateDao getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * Each insert runs on its own, outside any transaction.
     */
    public void saveWithFields(RegistrationTemplate template) {
        // The constructor is private, so this is the same object as this.
        long templateID = getInstance().insertSingle(template);
        List<RegistrationField> fields = template.getRegistrationFields();
        // Save all related RegistrationFields
        if (templateID > 0 && !CollectionUtils.isNullOrEmpty(fields)) {
            for (RegistrationField field : fields) {
                // The long row ID is narrowed to int to fit the field setter.
                field.setRegistrationTemplateID((int) templateID);
            }
            RegistrationFieldDao.getInstance().insertAll(fields);
        }
    }


    private static class SingletonHolder {
        private static final RegistrationTemplateDao INSTANCE = new RegistrationTemplateDao();
    }


    @Override
    protected String getTableName() {
        return "RegistrationTemplate";
    }
}
