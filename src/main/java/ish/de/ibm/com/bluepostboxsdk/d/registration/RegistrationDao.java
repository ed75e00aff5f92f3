/*
 * Reads registrations together with their templates and registration fields by running raw SQL
 * joins on the shared database and folding the flat result rows back into object graphs. Each
 * joined row carries one registration, one template and one field, so the readers look
 * registrations and templates up by id in maps, reuse them, and add each row's field to its
 * template. Templates are attached as step one or step two by their step string. Each public
 * method opens the database, walks the cursor once and closes it in a finally block.
 */
package ish.de.ibm.com.bluepostboxsdk.d.registration;

import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.database2.DatabaseController;
import ish.de.ibm.com.bluepostboxsdk.database2.RegistrationContract;
import ish.de.ibm.com.bluepostboxsdk.storage.registration.query.RegistrationQueries.RegistrationFieldsByLanguageQuery;
import ish.de.ibm.com.bluepostboxsdk.storage.registration.query.RegistrationQueries.RegistrationFieldsQuery;
import ish.de.ibm.com.bluepostboxsdk.storage.registration.query.RegistrationQueries.RegistrationTemplatesQuery;
import ish.de.ibm.com.bluepostboxsdk.storage.field.RegistrationFieldMapper;
import ish.de.ibm.com.bluepostboxsdk.storage.registrationtemplate.RegistrationTemplateMapper;
import ish.de.ibm.com.bluepostboxsdk.model.Registration;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends DatabaseController for openDatabase and the database field used by every reader below;
 * it is not a GenericDao, so rows are mapped by hand here.
 */
public class RegistrationDao extends DatabaseController implements RegistrationContract {

    /**
     * Holder idiom: INSTANCE is created once, on the first getInstance call, with no explicit
     * locking.
     */
    private static class Holder {
        private static final RegistrationDao INSTANCE = new RegistrationDao();
    }

    public static RegistrationDao getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    protected String getTableName() {
        return "Registration";
    }

    public static final String TAG = RegistrationDao.class.getSimpleName();

    private RegistrationDao() {
        // Left blank, singleton use only
    }

    /**
     * Return a mapping of registration id to registration. The registrations have the templates for step 1 and step 2 added to them, and templates have their registration fields added as well.
     *
     * @param providerID     the provider id
     * @param templateLocale the locale for the template
     * @return Mapping of {@link Integer} to {@link Registration}
     */
    public Map<Integer, Registration> findRegistrations(final String providerID, String templateLocale) {
        // LinkedHashMap keeps registrations in the order their first row appears, so callers
        // iterate them in result order.
        final Map<Integer, Registration> registrationMap = new LinkedHashMap<>();
        // Templates are keyed by t_id across all registrations, so rows of different registrations
        // naming the same t_id reuse one template object.
        final Map<Integer, RegistrationTemplate> templateMap = new LinkedHashMap<>();

        // Query the registration fields for this provider and locale
        String registrationFieldsQuery = new RegistrationFieldsByLanguageQuery(providerID, templateLocale).toSql();
        // Must run before the database field is used below.
        openDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(registrationFieldsQuery, null);
            // With a null cursor or no rows the loop is skipped and an empty map is returned.
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    // r_id is the registration id alias from the joined query; a registration
                    // spans several rows, one per field, and is only mapped from its first row.
                    final int registrationID = cursor.getInt(cursor.getColumnIndexOrThrow("r_id"));
                    Registration registration = registrationMap.get(registrationID);
                    if (registration == null) {
                        RegistrationConverter registrationConverter = new RegistrationConverter();
                        registration = registrationConverter.fromCursor(cursor);
                        registrationMap.put(registrationID, registration);
                    }

                    // Do we have the template in the template map?
                    int templateId = cursor.getInt(cursor.getColumnIndexOrThrow("t_id"));
                    RegistrationTemplate template = templateMap.get(templateId);
                    if (template == null) {
                        // We don't have it, build it from the results
                        RegistrationTemplateMapper templateMapper = new RegistrationTemplateMapper();
                        template = templateMapper.toRegistrationTemplate(cursor);
                        templateMap.put(templateId, template);
                        // A fresh list is set here so the add below works on the template's first
                        // row and every later one.
                        template.setRegistrationFields(new ArrayList<>());
                    }

                    // Extract the registration field and add it to the list
                    RegistrationFieldMapper fieldMapper = new RegistrationFieldMapper();
                    // Each row adds exactly one field, so a template with n fields shows up in n
                    // rows and ends with n fields.
                    template.getRegistrationFields().add(fieldMapper.fromCursor(cursor));

                    // Only the first step One template seen fills the slot; a later one for the
                    // same registration is not attached. Example: rows (r1,t1,f1), (r1,t1,f2),
                    // (r1,t2,f3) with t1 step One and t2 step Two give r1 with t1 holding f1 and
                    // f2 as step one and t2 holding f3 as step two.
                    if ((template.getRegistrationTemplateStep().equals(RegistrationTemplate.REGISTRATION_TEMPLATE_STEP.One.toString())) && (registration.getRegistrationTemplateStepOne() == null)) {
                        registration.setRegistrationTemplateStepOne(template);
                    }
                    if ((template.getRegistrationTemplateStep().equals(RegistrationTemplate.REGISTRATION_TEMPLATE_STEP.Two.toString())) && (registration.getRegistrationTemplateStepTwo() == null)) {
                        registration.setRegistrationTemplateStepTwo(template);
                    }

                } while (cursor.moveToNext());
            }
        } finally {
            // Runs even if mapping throws, so the cursor is not left open.
            if (cursor != null) {
                cursor.close();
            }
        }

        return registrationMap;
    }

    /**
     * Maps each registration id (reg_id) to a template for the given ids; templates are built
     * without their registration fields, and an empty result gives an empty map.
     */
    public Map<Integer, RegistrationTemplate> findTemplatesByRegistrationIds(final List<Integer> registrationIDs) {
        final Map<Integer, RegistrationTemplate> templateMap = new HashMap<>();
        final String templatesForRegistrationIdQuery = new RegistrationTemplatesQuery(registrationIDs).toSql();
        openDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(templatesForRegistrationIdQuery, null);
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    final int registrationId = cursor.getInt(cursor.getColumnIndexOrThrow("reg_id"));
                    final RegistrationTemplateMapper registrationTemplateMapper = new RegistrationTemplateMapper();
                    final RegistrationTemplate registrationTemplate = registrationTemplateMapper.toRegistrationTemplate(cursor);
                    // HashMap.put replaces, so if several rows share a reg_id only the template
                    // read last is kept, e.g. step one then step two leaves step two.
                    templateMap.put(registrationId, registrationTemplate);
                } while (cursor.moveToNext());
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return templateMap;
    }

    /**
     * Find a single registration
     *
     * @param providerID         for the provider
     * @param registrationNumber the registration number
     * @return Registration
     */
    public Registration findRegistration(String providerID, final int registrationNumber) {
        // Stays null when the query returns no rows, which then becomes the method's result.
        Registration registration = null;
        final Map<Integer, RegistrationTemplate> templateMap = new HashMap<>();
        final String queryString = new RegistrationFieldsQuery(providerID, registrationNumber).toSql();
        openDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(queryString, null);
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {


                    // Built from the first row only; later rows are treated as the same
                    // registration and only add templates and fields.
                    if (registration == null) {
                        RegistrationConverter registrationConverter = new RegistrationConverter();
                        registration = registrationConverter.fromCursor(cursor);
                    }

                    // Do we have the template in the template map?
                    int templateId = cursor.getInt(cursor.getColumnIndexOrThrow("t_id"));
                    RegistrationTemplate template = templateMap.get(templateId);
                    if (template == null) {
                        // We don't have it, build it from the results
                        RegistrationTemplateMapper templateMapper = new RegistrationTemplateMapper();
                        template = templateMapper.toRegistrationTemplate(cursor);
                        // As in findRegistrations, templates are reused by t_id and gain one field
                        // per row.
                        templateMap.put(templateId, template);
                        template.setRegistrationFields(new ArrayList<>());
                    }

                    // Extract the registration field and add it to the list
                    RegistrationFieldMapper fieldMapper = new RegistrationFieldMapper();
                    template.getRegistrationFields().add(fieldMapper.fromCursor(cursor));

                    if ((template.getRegistrationTemplateStep().equals(RegistrationTemplate.REGISTRATION_TEMPLATE_STEP.One.toString())) && (registration.getRegistrationTemplateStepOne() == null)) {
                        registration.setRegistrationTemplateStepOne(template);
                    }
                    if ((template.getRegistrationTemplateStep().equals(RegistrationTemplate.REGISTRATION_TEMPLATE_STEP.Two.toString())) && (registration.getRegistrationTemplateStepTwo() == null)) {
                        registration.setRegistrationTemplateStepTwo(template);
                    }

                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Returns null for no match, so callers must check before use.
        return registration;
    }
}
