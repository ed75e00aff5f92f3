package ish.de.ibm.com.bluepostboxsdk.model;

import com.google.gson.annotations.Expose;

/**
 * Base of the stored models: id is the local row id (_id), which never goes into request JSON.
 */
public class BaseIdentity {
    @Expose(serialize = false, deserialize = false)
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
