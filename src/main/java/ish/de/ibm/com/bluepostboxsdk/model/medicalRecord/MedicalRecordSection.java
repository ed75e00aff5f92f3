/*
 * Base for the section kinds in a record's details. It holds a context id, exposed through getId
 * and setId, plus a key and a value. Each subclass names its own type and supplies its own
 * transformation.
 */
package ish.de.ibm.com.bluepostboxsdk.model.medicalRecord;

import java.io.Serializable;

public abstract class MedicalRecordSection implements ITransformMedicalRecord, Serializable {

    // fields

    private String contextId;
    private String key;
    private String value;

    // properties (getters & setters)

    public String getId() {
        return contextId;
    }

    public String getKey() {
        return key;
    }

    public abstract MedicalRecordSectionType getSectionType();

    public String getValue() {
        return value;
    }

    public void setId(String contextId) {
        this.contextId = contextId;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
