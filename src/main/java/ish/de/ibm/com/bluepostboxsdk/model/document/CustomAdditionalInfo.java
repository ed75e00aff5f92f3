/*
 * Holds one additional-info entry for an item: a key, a list of typed values, flags for encrypted
 * storage and editability, an importance level and an index. The constructor sets every field
 * except id, which stays 0 until setId is called. There are no Gson annotations here, and the
 * class takes part in Java serialization through Serializable.
 */
package ish.de.ibm.com.bluepostboxsdk.model.document;

import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoImportance;

import java.io.Serializable;
import java.util.List;

/**
 * Model to hold the additional info details for a specific item
 */

public class CustomAdditionalInfo implements Serializable {

    /**
     * identifier of the additional info
     */
    private int id;

    private String key;
    /**
     * The constructor and setValues store the caller's list reference without copying it. Changes
     * the caller makes to that list later show up in this object.
     */
    private List<CustomAdditionalInfoValue> values;
    /**
     * It is read through shouldBeStoredEncrypted(), not through a get or is accessor.
     */
    private boolean shouldBeStoredEncrypted;

    /**
     * flag indicating whether the values of this key can be edited
     */
    private boolean editable;

    private AdditionalInfoImportance importance;
    private int index;

    /**
     * No id parameter is taken, so a new instance reports id 0 until setId is called.
     */
    public CustomAdditionalInfo(String key, List<CustomAdditionalInfoValue> values, boolean
            shouldBeStoredEncrypted, boolean editable, AdditionalInfoImportance importance, int
                                        index) {
        this.key = key;
        this.values = values;
        this.shouldBeStoredEncrypted = shouldBeStoredEncrypted;
        this.editable = editable;
        this.importance = importance;
        this.index = index;
    }

    public int getId() {
        return id;
    }

    public AdditionalInfoImportance getImportance() {
        return importance;
    }

    public int getIndex() {
        return index;
    }

    public String getKey() {
        return key;
    }

    public List<CustomAdditionalInfoValue> getValues() {
        return values;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImportance(AdditionalInfoImportance importance) {
        this.importance = importance;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setShouldBeStoredEncrypted(boolean shouldBeStoredEncrypted) {
        this.shouldBeStoredEncrypted = shouldBeStoredEncrypted;
    }

    /**
     * This replaces the stored reference outright. A null argument leaves getValues returning
     * null.
     */
    public void setValues(List<CustomAdditionalInfoValue> values) {
        this.values = values;
    }

    public boolean shouldBeStoredEncrypted() {
        return shouldBeStoredEncrypted;
    }
}
