/*
 * Pairs a UserContext category with a string value and travels with a publish from PublishManager
 * to MqttClientManager. The isX predicates each test the category for one enum value. Both fields
 * are mutable through setters, and the class is Serializable.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import java.io.Serializable;

public class PublishContext implements Serializable {
    private UserContext userContext;
    private String contextValue;

    /**
     * Neither argument is validated. A null userContext is stored as is.
     */
    public PublishContext(UserContext userContext, String contextValue) {
        this.userContext = userContext;
        this.contextValue = contextValue;
    }

    public String getContextValue() {
        return contextValue;
    }

    public UserContext getUserContext() {
        return userContext;
    }

    /**
     * Each predicate calls equals on userContext, so a null category throws NullPointerException
     * from any of them.
     */
    public boolean isBpbDataContext() {
        return userContext.equals(UserContext.BpbDataUpload);
    }

    public boolean isCustomMedicalRecordUploadContext() {
        return userContext.equals(UserContext.CustomMedicalRecordContentUpload);
    }

    public boolean isDefaultUserContext() {
        return userContext.equals(UserContext.Default);
    }

    public boolean isDeleteDataContext() {
        return userContext.equals(UserContext.DeleteData);
    }

    public boolean isLateUploadContext() {
        return userContext.equals(UserContext.SubmissionLateUpload);
    }

    public boolean isMigratedContentUploadContext() {
        return userContext.equals(UserContext.MigratedContentUpload);
    }

    public boolean isMigratedStructureUploadContext() {
        return userContext.equals(UserContext.MigratedStructureUpload);
    }

    public boolean isUploadUserContext() {
        return userContext.equals(UserContext.SubmissionUpload);
    }

    public void setContextValue(String contextValue) {
        this.contextValue = contextValue;
    }

    public void setUserContext(UserContext userContext) {
        this.userContext = userContext;
    }

    /**
     * Each value except Default has a matching isX predicate, and isDefaultUserContext covers
     * Default.
     */
    public enum UserContext {
        Default, SubmissionUpload, MigratedStructureUpload, MigratedContentUpload, CustomMedicalRecordContentUpload, BpbDataUpload, DeleteData, SubmissionLateUpload
    }
}
