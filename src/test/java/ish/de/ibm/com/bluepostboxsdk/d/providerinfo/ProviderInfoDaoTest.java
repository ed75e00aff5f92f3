/*
 * Saves provider info for provider p1 several times and checks which save wins, and that the
 * nested registration, its two templates and their fields read back through RegistrationDao. A
 * save with an unchanged checksum leaves the stored info as it was, while a new checksum replaces
 * it. setUp first stores the provider itself with empty language and country lists.
 */
package ish.de.ibm.com.bluepostboxsdk.d.providerinfo;

import static org.junit.Assert.assertEquals;

import ish.de.ibm.com.bluepostboxsdk.BpbTestSdk;
import ish.de.ibm.com.bluepostboxsdk.d.registration.RegistrationDao;
import ish.de.ibm.com.bluepostboxsdk.db.provider.ProviderRepository;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.model.ProviderInfo;
import ish.de.ibm.com.bluepostboxsdk.model.Registration;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationField;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationTemplate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProviderInfoDaoTest {

    @Before
    public void setUp() {
        BpbTestSdk.init();
        Provider provider = new Provider();
        provider.setProviderID("p1");
        provider.setSupportedLanguages(new ArrayList<>());
        provider.setSupportedCountries(new ArrayList<>());
        ProviderRepository.getRepository().saveProvider(provider, false);
    }

    /**
     * Each field's index is its position among the keys, so the keys read back in the order given
     * here.
     */
    private static RegistrationTemplate template(int id, String... keys) {
        RegistrationTemplate template = new RegistrationTemplate();
        template.setTemplateID(id);
        java.util.List<RegistrationField> fields = new ArrayList<>();
        for (int i = 0; i < keys.length; i++) {
            RegistrationField field = new RegistrationField();
            field.setIndex(i);
            field.setKey(keys[i]);
            fields.add(field);
        }
        template.setRegistrationFields(fields);
        return template;
    }

    /**
     * Every info carries the same registration 7, with template 1 holding name and birthday and
     * template 2 holding code, in language de.
     */
    private static ProviderInfo info(String checksum, String description) {
        Registration registration = new Registration();
        registration.setRegistrationID(7);
        registration.setRegistrationTemplateStepOne(template(1, "name", "birthday"));
        registration.setRegistrationTemplateStepTwo(template(2, "code"));
        ProviderInfo info = new ProviderInfo();
        info.setProviderID("p1");
        info.setTemplateLanguage("de");
        info.setChecksum(checksum);
        info.setDescription(description);
        info.setSupportedRegistrations(new ArrayList<>(Collections.singletonList(registration)));
        return info;
    }

    @Test
    public void savesProviderInfoWithRegistrationTemplatesAndFields() {
        ProviderInfoDao dao = ProviderInfoDao.getDaoInstance();
        dao.saveProviderInfo(info(null, "no checksum"));
        // The info without a checksum is replaced by the one with "c1".
        dao.saveProviderInfo(info("c1", "first"));
        // An info with checksum "c1" again is not stored, so the description stays "first".
        dao.saveProviderInfo(info("c1", "same checksum"));
        assertEquals("first", dao.findByProviderIdAndLanguage("p1", "de").getDescription());
        dao.saveProviderInfo(info("c2", "second"));
        // "c2" differs, so it replaces the stored info, which is found both by provider and by
        // provider plus language.
        assertEquals("second", dao.findByProviderId("p1").getDescription());

        Map<Integer, Registration> registrations = RegistrationDao.getInstance().findRegistrations("p1", "de");
        // Four saves of the same registration leave a single entry, so saving replaces the
        // registrations instead of adding to them.
        assertEquals(1, registrations.size());
        Registration registration = registrations.values().iterator().next();
        assertEquals(7, registration.getRegistrationID());
        assertEquals(Arrays.asList("name", "birthday"), keys(registration.getRegistrationTemplateStepOne()));
        assertEquals(Collections.singletonList("code"), keys(registration.getRegistrationTemplateStepTwo()));
        // Looking up the registration by provider and registration id also returns its second-step
        // template, id 2.
        assertEquals(2, RegistrationDao.getInstance().findRegistration("p1", 7).getRegistrationTemplateStepTwo().getTemplateID());
    }

    private static java.util.List<String> keys(RegistrationTemplate template) {
        java.util.List<String> keys = new ArrayList<>();
        for (RegistrationField field : template.getRegistrationFields()) {
            keys.add(field.getKey());
        }
        return keys;
    }
}
