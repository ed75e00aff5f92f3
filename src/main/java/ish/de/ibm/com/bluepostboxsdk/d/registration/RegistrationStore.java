/*
 * Keeps Registration rows through one shared GenericDao that maps them with RegistrationConverter.
 * The finders wrap a query object in queryFirst; insertAll writes each registration, then its
 * templates, linking them to the new row id.
 */
package ish.de.ibm.com.bluepostboxsdk.d.registration;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.GenericDao;
import ish.de.ibm.com.bluepostboxsdk.storage.registration.query.RegistrationByIdQuery;
import ish.de.ibm.com.bluepostboxsdk.storage.registration.query.RegistrationByProviderQuery;
import ish.de.ibm.com.bluepostboxsdk.storage.registrationtemplate.RegistrationTemplateDao;
import ish.de.ibm.com.bluepostboxsdk.model.Registration;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationTemplate;

import java.util.List;

public class RegistrationStore extends GenericDao<Registration> {

    /**
     * Holder idiom: INSTANCE is built once, on the first getInstance call.
     */
    private static class Holder {
        private static final RegistrationStore INSTANCE = new RegistrationStore();
    }

    public static RegistrationStore getInstance() {
        return Holder.INSTANCE;
    }


    private RegistrationStore() {
        super(new RegistrationConverter());
    }

    @Override
    protected String getTableName() {
        return "Registration";
    }

    public Registration findById(int id) {
        return queryFirst(new RegistrationByIdQuery(id));
    }

    public Registration findByProviderAndNumber(String providerID, int registrationNumber) {
        return  queryFirst(new RegistrationByProviderQuery(providerID, registrationNumber));
    }

    /**
     * Saves each registration and then its step-one and step-two templates with their fields, in
     * list order; a null template slot is skipped.
     */
    public void insertAll(List<Registration> registrations) {
        for(Registration r:registrations){
            // getInstance returns this same singleton, as the private constructor is only called
            // by Holder. Templates are saved only when the returned id is above zero.
            long id = RegistrationStore.getInstance().insertSingle(r);
            if(id>0){
                RegistrationTemplate stepOneTemplate= r.getRegistrationTemplateStepOne();
                RegistrationTemplate stepTwoTemplate= r.getRegistrationTemplateStepTwo();
                if(stepOneTemplate!=null){
                    // The step string is set from the slot the template came from, overwriting its
                    // old value, so RegistrationDao later reattaches it to the same slot.
                    stepOneTemplate.setRegistrationTemplateStep(RegistrationTemplate.REGISTRATION_TEMPLATE_STEP.One.toString());
                    // Links the template to the row just inserted through its returned id.
                    stepOneTemplate.setRegistrationID(id);
                    RegistrationTemplateDao.getInstance().saveWithFields(stepOneTemplate);
                }
                if(stepTwoTemplate!=null){
                    stepTwoTemplate.setRegistrationTemplateStep(RegistrationTemplate.REGISTRATION_TEMPLATE_STEP.Two.toString());
                    stepTwoTemplate.setRegistrationID(id);
                    RegistrationTemplateDao.getInstance().saveWithFields(stepTwoTemplate);
                }
            }
        }
    }
}
