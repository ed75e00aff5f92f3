/*
 * Holds one keyed piece of extra information together with its ordered values and captions, tied
 * to an owning object through contextID and contextRootID, whose kinds are given by the numeric
 * contextType and contextRootType plus a view selector. The is…Context predicates classify that
 * combination by checking the view selector through ViewSelectorUtils and matching exact type
 * codes. The belongsTo… methods run such a predicate first and only then compare IDs.
 * shouldEncryptUsingStaticIV combines several predicates with specific key names. Fields carrying
 * @SerializedName map to JSON names through Gson, while the @Expose-marked local fields hold
 * client-side state such as maps, a received-data link and an update time.
 */
package ish.de.ibm.com.bluepostboxsdk.model.document;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoImportance;
import ish.de.ibm.com.bluepostboxsdk.model.BaseIdentity;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelectorUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdditionalInfo extends BaseIdentity implements Serializable {

    @SerializedName("changeDate")
    private String changeDate;
    @SerializedName("clientID")
    private String clientID;
    @SerializedName("clientSessionKey")
    private String clientSessionKey;
    @SerializedName("contextID")
    private String contextID;
    @SerializedName("contextRootID")
    private String contextRootID;
    @SerializedName("contextType")
    private int contextType;
    @SerializedName("contextRootType")
    private int contextRootType;
    @SerializedName("editable")
    private boolean editable;
    @SerializedName("encrypted")
    private boolean encrypted;
    @SerializedName("encryptionPublicKeyHash")
    private String encryptionPublicKeyHash;
    @SerializedName("importance")
    private AdditionalInfoImportance importance = AdditionalInfoImportance.DEFAULT;
    @SerializedName("index")
    private int index;
    @SerializedName("key")
    private String key;
    @SerializedName("providerID")
    private String providerID;
    /**
     * The JSON name is "value" but the field holds a list; the initializer leaves it empty rather
     * than null when Gson's no-arg construction finds no such entry.
     */
    @SerializedName("value")
    private List<AdditionalInfoValue> values = new ArrayList<AdditionalInfoValue>();
    @SerializedName("captions")
    private List<Caption> captions = new ArrayList<Caption>();
    @SerializedName("viewSelector")
    private int viewSelector = ViewSelector.NULL.getValue();
	@Expose(deserialize = false, serialize = false)
	private int receivedDataID;
	@Expose(deserialize = false, serialize = false)
    private String extraData;
	@Expose(deserialize = false, serialize = false)
	private Map<Integer, AdditionalInfoValue> valuesMap = new HashMap<Integer, AdditionalInfoValue>();
	@Expose(deserialize = false, serialize = false)
	private Map<Integer, Caption> captionsMap = new HashMap<Integer, Caption>();

	@Expose(serialize = false)
	@SerializedName("placeholderCaptions")
	private List<Caption> placeholderCaptions = new ArrayList<Caption>();
	@Expose(deserialize = false, serialize = false)
	private Map<Integer, Caption> placeholderCaptionsMap = new HashMap<Integer, Caption>();
	@Expose(deserialize = false, serialize = false)
	private long updateTime;
    
    /**
     * Appends to the live list without checking for duplicates; an earlier setValues call decides
     * which list receives the value.
     */
    public void addValue(AdditionalInfoValue value) {
		values.add(value);
	}
    
    /**
     * The list getters return the stored list itself, so callers that change it change this
     * object.
     */
    public List<Caption> getPlaceholderCaptions() {
		return placeholderCaptions;
	}

	public void setPlaceholderCaptions(List<Caption> placeholderCaptions) {
		this.placeholderCaptions = placeholderCaptions;
	}

	public Map<Integer, Caption> getPlaceholderCaptionsMap() {
		return placeholderCaptionsMap;
	}

	public void setPlaceholderCaptionsMap(
			Map<Integer, Caption> placeholderCaptionsMap) {
		this.placeholderCaptionsMap = placeholderCaptionsMap;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

    /**
     * Plain int equality with the stored selector, with no ViewSelectorUtils grouping.
     */
    public boolean belongsToCustomViewSelector(int customViewSelector){
        return this.viewSelector == customViewSelector;
    }

    /**
     * The folder check (photo selector, type 5, root type 3) runs first, and only then is
     * contextRootID compared with folderID.
     */
    public boolean belongsToFolder(String folderID) {
		return isInFolderContext() && contextRootID.equals(folderID);
	}

	/**
	 * Returns true if AI has contextID equal to Message ID or to a MessageID of Message in context root
	 * Otherwise returns false
	 * If AI is not in Message context, returns false.
	 *
	 * @param messageID the message id to compare with
	 * @return true if AI is in Message context and value contextID matches, otherwise false.
	 * @see AdditionalInfo#isInBpbMessageContext()
	 */
	public boolean belongsToMessage(String messageID) {
		if (isInBpbMessageContext()) {
			// Either ID may match: with contextID null and contextRootID "m1",
			// belongsToMessage("m1") is true.
			return (contextID != null && contextID.equals(messageID)) || (contextRootID != null && contextRootID.equals(messageID));
		}
		return false;
	}

	public boolean belongsToRestructureDocument(String documentID) {
		// In the restructure-document context the document is the root, so only contextRootID is
		// compared.
		return isInRestructureDocumentContext() && contextRootID.equals(documentID);
	}

	public boolean belongsToSubmissionItem(String submissionID,
			String submissionItemID) {
		if (isInSubmissionItemContext()) {
			// Both IDs must match: the root must be the submission and the context itself the
			// item.
			return (contextRootID != null && contextRootID.equals(submissionID)) && (contextID != null && contextID.equals(submissionItemID));
		}
		return false;
	}

	public boolean belongsToSubmissionOrSubmissionItem(String submissionOrItemID) {
		if (isInSubmissionContext() || isInSubmissionItemContext()) {
			// Because either ID may match, an item under submission "s1" answers true for "s1" as
			// well as for its own ID.
			return (contextID != null && contextID.equals(submissionOrItemID)) || (contextRootID != null && contextRootID.equals(submissionOrItemID));
		}
		return false;
	}

	public List<Caption> getCaptions() {
		return captions;
	}
	
	public Map<Integer, Caption> getCaptionsMap() {
		return captionsMap;
	}

	public String getChangeDate() {
		return changeDate;
	}

	public String getClientID() {
		return clientID;
	}

	public String getClientSessionKey() {
		return clientSessionKey;
	}

	public String getContextID() {
		return contextID;
	}

	public String getContextRootID() {
		return contextRootID;
	}

	public int getContextRootType() {
		return contextRootType;
	}

	public int getContextType() {
		return contextType;
	}
	
	public String getEncryptionPublicKeyHash() {
		return encryptionPublicKeyHash;
	}
	
	public String getExtraData() {
		return extraData;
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

	public String getMedicalRecordID() {
		// For context type 6 or 40 the record ID is contextID itself; for any other type, such as
		// 31 under root type 6, it is taken from contextRootID.
		if (contextType == 6 || contextType == 40) {
			return contextID;
		}
		return contextRootID;
	}

	public String getProviderID() {
		return providerID;
	}

	public int getReceivedDataID() {
		return receivedDataID;
	}

	public List<AdditionalInfoValue> getValues() {
		return values;
	}

	public Map<Integer, AdditionalInfoValue> getValuesMap() {
		return valuesMap;
	}

	public int getViewSelector() {
		return viewSelector;
	}

    /**
     * A null argument returns false; otherwise values are scanned in order and compared with
     * String.equals, stopping at the first match.
     */
    public boolean hasValue(String value) {
        if (value == null) {
            return false;
        }
        for (AdditionalInfoValue additionalInfoValue : values) {
            if (value.equals(additionalInfoValue.getValue())) {
                return true;
            }
        }
        return false;
    }

    public boolean isAdditionalInfoAtAnyCustomMedicalRecordContext() {
        // True when the object itself has type 40 or sits under a root of type 40, e.g. type 31
        // with root type 40.
        return this.isAdditionalInfoInCustomMedicalRecordContext() || contextRootType == 40;
    }

	public boolean isAdditionalInfoForMedicalArea() {
		// Requires a medical-record view selector and the exact pair of root type 34 with type 35.
		return (ViewSelectorUtils.isMedicalRecordViewSelector(viewSelector) && contextRootType == 34) && contextType == 35;
	}

	public boolean isAdditionalInfoForPerson() {
		// Requires a medical-record view selector and the exact pair of root type 36 with type 37.
		return ViewSelectorUtils.isMedicalRecordViewSelector(viewSelector) && contextRootType == 36 && contextType == 37;
	}

    public boolean isAdditionalInfoInCustomMedicalRecordContext() {
        return contextType == 40;
    }

	public boolean isEditable() {
		return editable;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public boolean isInBpbMessageContext() {
        // Either the object's own type or its root type may be 8, but the selector must also pass
        // the BPB check.
        return (contextType == 8 || contextRootType == 8) && ViewSelectorUtils.isBpbViewSelector(viewSelector);
    }

	public boolean isInFolderContext() {
		return ViewSelectorUtils.isPhotoViewSelector(viewSelector) && contextType == 5 && contextRootType == 3;
	}

	public boolean isInInsurancePolicyContext() {
		return ViewSelectorUtils.isMedicalRecordViewSelector(viewSelector) && contextType == 39 && contextRootType == 38;
	}

	public boolean isInLetterSubmissionItemContext() {
		// Any of type or root type 2 or 5 is enough, provided the selector passes the photo check.
		return (contextType == 2 || contextType == 5 || contextRootType == 2 || contextRootType == 5) && ViewSelectorUtils.isPhotoViewSelector(viewSelector);
	}

	public boolean isInMedicalRecordContext() {
		// A root type of 0, the int default, is required, so an object with type 6 under root type
		// 40 fails here yet passes isInMedicalRecordDetailContext.
		return ViewSelectorUtils.isMedicalRecordViewSelector(viewSelector) && (contextType == 40 || contextType == 6) && contextRootType == 0;
	}

    public boolean isInMedicalRecordDetailContext() {
		// The first branch accepts types 40 and 6 whatever the root type is.
		if (ViewSelectorUtils.isMedicalRecordViewSelector(viewSelector) && (contextType == 40 || contextType == 6)) {
			return true;
		}
		// The second branch covers types 30 to 33 under a root of type 6 or 40.
		return (contextType == 30 || contextType == 31 || contextType == 32 || contextType == 33)
				&& (contextRootType == 6 || contextRootType == 40)
				&& ViewSelectorUtils.isMedicalRecordViewSelector(viewSelector);
	}

	public boolean isInRestructureDocumentContext() {
		return ViewSelectorUtils.isPhotoViewSelector(viewSelector) && contextType == 6 && contextRootType == 3;
	}

	public boolean isInSubmissionAnyContext() {
		// Matches the submission itself (type 3) or anything under a submission root (root type
		// 3).
		return ViewSelectorUtils.isPhotoViewSelector(viewSelector) && (contextType == 3 || contextRootType == 3);
	}

	public boolean isInSubmissionContext() {
		// Only the object's own type counts here; children under a submission root are excluded.
		return ViewSelectorUtils.isPhotoViewSelector(viewSelector) && contextType == 3;
	}

	public boolean isInSubmissionItemContext() {
		// An item is type 1 directly under a root of type 3.
		return ViewSelectorUtils.isPhotoViewSelector(viewSelector) && contextType == 1 && contextRootType == 3;
	}

	public boolean isManuallyUpdated() {
		// Exact, case-sensitive match; a null extraData gives false.
		return "BP_FOLLOW_ON_COMPLETED_MANUALLY".equals(extraData);
	}

	public void setCaptions(List<Caption> captions) {
		this.captions = captions;
	}

	public void setChangeDate(String changeDate) {
		this.changeDate = changeDate;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	public void setClientSessionKey(String clientSessionKey) {
		this.clientSessionKey = clientSessionKey;
	}

	public void setContextID(String contextID) {
		this.contextID = contextID;
	}

	public void setContextRootID(String contextRootID) {
		this.contextRootID = contextRootID;
	}

	public void setContextRootType(int contextRootType) {
		this.contextRootType = contextRootType;
	}

	public void setContextType(int contextType) {
		this.contextType = contextType;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public void setEncryptionPublicKeyHash(String encryptionPublicKeyHash) {
		this.encryptionPublicKeyHash = encryptionPublicKeyHash;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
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

	public void setProviderID(String providerID) {
		this.providerID = providerID;
	}

	public void setReceivedDataID(int receivedDataID) {
		this.receivedDataID = receivedDataID;
	}

	public void setValues(List<AdditionalInfoValue> values) {
		this.values = values;
	}

	public void setValuesMap(Map<Integer, AdditionalInfoValue> valuesMap) {
		this.valuesMap = valuesMap;
	}

	public void setViewSelector(int viewSelector) {
		this.viewSelector = viewSelector;
	}

    /**
     * Returns true if any single context-and-key rule below matches; each flag is computed
     * separately and the results are ORed at the end.
     */
    public boolean shouldEncryptUsingStaticIV(){
		// Key comparisons in these rules are exact and case-sensitive, so "enabled" would not
		// match.
		boolean isMedicalAreaEnabled = this.isAdditionalInfoForMedicalArea() && "Enabled".equals(key);
        boolean isInsurancePolicyEnabled = this.isInInsurancePolicyContext() && "Enabled".equals(key);
		boolean isPersonEnabled = this.isAdditionalInfoForPerson() && "Enabled".equals(key);
        boolean isRegisteredUser = this.isAdditionalInfoForPerson() && "registeredUser".equals(key);
        boolean isInsurancePolicyPersonID = this.isInInsurancePolicyContext() && "personID".equals(key);
		boolean isMedicalRecordMedicalAreaID = this.isInMedicalRecordContext() && "medicalAreaID".equals(key);
		boolean isMedicalRecordPersonID = this.isInMedicalRecordContext() && "personID".equals(key);
		boolean isSubmissionItemEP = this.isInSubmissionItemContext() && "eP".equals(key);
		// Uses contains, so any key holding this text matches, e.g.
		// "BP_FOLLOW_ON_COMPLETED_MANUALLY".
		boolean isFollowOnCompleted = this.isInBpbMessageContext() && key.contains("BP_FOLLOW_ON_COMPLETED_");
		// Case-insensitive substring test, skipped when the configured key is null or empty: with
		// config "fastforward", key "myFastForward" becomes "MYFASTFORWARD", which contains
		// "FASTFORWARD", giving true in a BPB message context.
		boolean isFastForwardKey = this.isInBpbMessageContext()
				&& !StrUtils.isNullOrEmpty(BpbConfig.getFastForwardKeyRecognitionKey())
				&& key.toUpperCase().contains(BpbConfig.getFastForwardKeyRecognitionKey().toUpperCase());

		return isMedicalRecordMedicalAreaID || isMedicalRecordPersonID ||
				isMedicalAreaEnabled || isPersonEnabled || isInsurancePolicyEnabled || isRegisteredUser
				|| isInsurancePolicyPersonID || isSubmissionItemEP || isFollowOnCompleted || isFastForwardKey;
	}
}
