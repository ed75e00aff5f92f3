package ish.de.ibm.com.bluepostboxsdk.database.node;

import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.AdditionalInfoWriter;
import ish.de.ibm.com.bluepostboxsdk.client.query.MedicalRecordQueryParams;
import ish.de.ibm.com.bluepostboxsdk.data.node.query.MedicalRecordQueries.AdditionalInfoCaptionQuery;
import ish.de.ibm.com.bluepostboxsdk.data.node.query.MedicalRecordQueries.CaptionNameQuery;
import ish.de.ibm.com.bluepostboxsdk.data.node.query.MedicalRecordQueries.MedicalRecordSearchQuery;
import ish.de.ibm.com.bluepostboxsdk.data.node.query.MedicalRecordQueries.NameValueQuery;
import ish.de.ibm.com.bluepostboxsdk.data.node.query.MedicalRecordQueries.NodeRoleQuery;
import ish.de.ibm.com.bluepostboxsdk.data.node.query.MedicalRecordQueries.SentStatusQuery;
import ish.de.ibm.com.bluepostboxsdk.data.node.query.MedicalRecordQueries.ValueSearchQuery;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.akte.MedicalArea;
import ish.de.ibm.com.bluepostboxsdk.model.akte.Person;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.model.insurancePolicies.InsurancePolicy;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecord;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecordLite;
import ish.de.ibm.com.bluepostboxsdk.builder.medicalrecord.MedicalRecordBuilder;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

import java.util.ArrayList;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.details.MedicalRecordDetails;

import java.util.List;
import java.util.Map;

/**
 * This class contains all the different Query which can be performed on a MedicalRecord.
 */
public class MedicalRecordRepository extends NodeDatabase {
    /**
     * Tag passed to every LoggingUtil call in this class so log lines can be traced to the
     * repository.
     */
    private static final String logTag = MedicalRecordRepository.class.getSimpleName();

    /**
     * Constructor
     */
    private MedicalRecordRepository() {
        // The constructor is private, so the only instance is the one SingletonHolder creates.
        super();
    }

    /**
     * Lazy initialization with synchronization support
     *
     * @return instance of MedicalRecordRepository
     */
    public static synchronized MedicalRecordRepository getInstance() {
        // The instance is built when SingletonHolder is first touched, and JVM class
        // initialization runs that only once.
        return MedicalRecordRepository.SingletonHolder.INSTANCE;
    }

    /**
     * Returns the MedicalArea corresponding to the given contextID
     *
     * @param contextID for which the MedicalArea is required
     * @return the single MedicalArea, or null if not exactly one was found
     */
    public MedicalArea findMedicalArea(String contextID) {
        MedicalArea resultMedicalArea = null;
        // The lookup is filtered by the current app language as well as the contextID, so a
        // switched language can yield a different or no area.
        Map<String, MedicalArea> medicalAreaMap = getAllMedicalAreas(new CaptionNameQuery(BpbConfig.getAppLanguage(), contextID));
        // A null map, an empty map and a map with two or more entries all end in a null return.
        if (medicalAreaMap != null && medicalAreaMap.size() == 1) {
            // The map holds exactly one entry here, so the first value is the only one.
            resultMedicalArea = medicalAreaMap.values().iterator().next();
        } else {
            LoggingUtil.warn(logTag, "Obtained multiple areas for the contextID: " + contextID);
        }
        return resultMedicalArea;
    }

    /**
     * Returns the MedicalRecord corresponding to the given contextID
     *
     * @param contextID    for which the MedicalRecord is required.
     * @param viewSelector view selector used to load the person and medical area IDs
     * @param nodeSelector view selector used for the query
     * @return the single MedicalRecord, or null if not exactly one was found
     */
    public MedicalRecordLite findMedicalRecord(String contextID, int viewSelector, ViewSelector nodeSelector) {
        MedicalRecordLite mRecord = null;
        MedicalRecordQueryParams params = new MedicalRecordQueryParams(contextID);
        // nodeSelector filters the record query, while the int viewSelector is only used for the
        // ID lookups below.
        params.setViewSelector(nodeSelector);
        Map<String, MedicalRecordLite> recordMap = getMedicalRecordObjects(new MedicalRecordSearchQuery(params));
        if (recordMap != null && recordMap.size() == 1) {
            mRecord = recordMap.values().iterator().next();
            // Person and area IDs are filled from AdditionalInfoWriter lookups keyed by the record
            // ID and viewSelector, after the record is found.
            mRecord.setPersonID(AdditionalInfoWriter.newInstance().getPersonId(mRecord.getMedicalRecordID(), viewSelector));
            mRecord.setMedicalAreaIDs(AdditionalInfoWriter.newInstance().getMedicalAreaIds(mRecord.getMedicalRecordID(), viewSelector));
        } else {
            LoggingUtil.warn(logTag, "Obtained multiple records for the contextID: " + contextID);
        }
        return mRecord;
    }

    /**
     * Deletes the topics from NodeDB.
     *
     * @param contextIDs  List for which topics has to be deleted
     * @return list of Node which got deleted
     */
    public List<Node> deleteDiscussedTopics(List<String> contextIDs) {
        LoggingUtil.debug(logTag, ".deleteDiscussedTopics()  entered");

        // Null or empty input returns null, not an empty list.
        List<Node> nodeList = null;
        if (!CollectionUtils.isNullOrEmpty(contextIDs)) {
            nodeList = new ArrayList<>(contextIDs.size());
            for (String contextID : contextIDs) {
                Node node;
                // Nodes are looked up under the MEDICALRECORD view selector only.
                node = NodeDatabase.getInstance().findNode(contextID, ViewSelector.MEDICALRECORD.getValue());
                if (node == null) {
                    LoggingUtil.warn(logTag, "No node found for the contextID: " + contextID);
                    continue;
                }
                // The deleted selector and flag are set before deleteNodeTree, so the tree
                // deletion gets a node that is already flagged.
                node.setDeletedViewSelector(ViewSelector.MEDICALRECORD.getValue());
                node.setDeleted(true);
                NodeDatabase.getInstance().deleteNodeTree(node);
                // The returned nodes are the in-memory objects with the deleted flags set.
                nodeList.add(node);
            }
        }
        return nodeList;
    }

    /**
     * Obtains all the medicalAreas (Medical records) from NodeDB
     * @return Map of MedicalArea
     */
    public Map<String, MedicalArea> getAllMedicalAreas() {
        // With no contextID, every area is returned for the current app language.
        return getAllMedicalAreas(new CaptionNameQuery(BpbConfig.getAppLanguage()));
    }

    /**
     * Queries the NodeDB to obtain the MedicalRecords for the given Filter
     * @param params which contains the filter
     * @return Map of MedicalRecords
     */
    public Map<String, MedicalRecordLite> queryMedicalRecords(MedicalRecordQueryParams params) {
        Map<String, MedicalRecordLite> medicalRecordsMap = getMedicalRecordObjects(new MedicalRecordSearchQuery(params));
        // Records are updated in place, so the returned map carries the person and area IDs.
        for (MedicalRecordLite mRecord : medicalRecordsMap.values()) {
            // Null values in the map are skipped and returned unchanged.
            if (mRecord != null) {
                fillPersonAndAreaIDs(mRecord);
            }
        }
        return medicalRecordsMap;
    }

    /**
     * Loads all the medical records corresponding to the IDs present in the list
     *
     * @param requestIds  for which the MedicalRecords has to be loaded
     * @param viewSelector NodeSelector
     * @return Map of MedicalRecords
     */
    public Map<String, MedicalRecordLite> loadMedicalRecords(List<String> requestIds, ViewSelector viewSelector) {
        // Null or empty input returns null rather than an empty map.
        if (CollectionUtils.isNullOrEmpty(requestIds)) {
            return null;
        }
        MedicalRecordQueryParams params = new MedicalRecordQueryParams(requestIds);
        params.setViewSelector(viewSelector);
        return queryMedicalRecords(params);
    }

    /** Fills the record's person and area IDs in place. */
    private void fillPersonAndAreaIDs(MedicalRecordLite mRecord) {
        // custom records keep their person and area IDs under a different view selector
        int infoSelector;
        if(mRecord.isCustomMedicalRecord()) {
            infoSelector = 40;
        }else{
            infoSelector = 6;
        }
        mRecord.setPersonID(AdditionalInfoWriter.newInstance().getPersonId(mRecord.getMedicalRecordID(), infoSelector));
        mRecord.setMedicalAreaIDs(AdditionalInfoWriter.newInstance().getMedicalAreaIds(mRecord.getMedicalRecordID(), infoSelector));
    }

    /**
     * Returns the person for the given contextID.
     *
     * @param contextID The person guid
     * @return The person, or null if not exactly one was found
     */
    public Person findPerson(String contextID) {
        Person resultPerson = null;
        // With a contextID the query is narrowed to one person; the no-argument NodeRoleQuery in
        // getAllPersons returns all.
        Map<String, Person> personMap = getAllPersons(new NodeRoleQuery(contextID));
        if (personMap != null && personMap.size() == 1) {
            resultPerson = personMap.values().iterator().next();
        } else {
            LoggingUtil.warn(logTag, "Obtained multiple persons for the contextID: " + contextID);
        }
        return resultPerson;
    }

    /**
     * Parse the additional info for a medical record from the NodeDB.
     *
     * @param nodeID          the context id of the the root node of the medical record.
     * @return A parsed medical record object.
     */
    public MedicalRecord getMedicalRecord(String nodeID) {
        MedicalRecord mr;
        // The additional info node is selected by the record's node ID and the current app
        // language.
        AdditionalInfoCaptionQuery query = new AdditionalInfoCaptionQuery(nodeID, BpbConfig.getAppLanguage());
        List<MedicalRecordDetails> details = getMedicalRecordDetails(query);
        MedicalRecordBuilder parser = new MedicalRecordBuilder(details);
        mr = parser.buildModules();
        // The ID is set from the argument after parsing, so it replaces any ID the parser filled
        // in.
        mr.setMedicalRecordID(nodeID);
        fillPersonAndAreaIDs(mr);
        return mr;
    }

    /**
     * Returns all persons
     * @return Map<String, Person>
     */
    public Map<String, Person> getAllPersons() {
        return getAllPersons(new NodeRoleQuery());
    }

    /**
     * Returns all the medical record IDs
     * @return List<String>
     */
    public List<String> getAllMedicalRecordIds() {
        return getRegisteredUsers(new NameValueQuery());
    }

    /**
     * This method returns the {@link InsurancePolicy} objects corresponding to the given patient.
     *
     * @param patientID - {@link Node} to load the {@link InsurancePolicy}
     * @return Map of {@link InsurancePolicy}
     */
    public Map<String, InsurancePolicy> getInsurancePolicies(String patientID) {
        return getInsurancePolicies(new ValueSearchQuery(patientID, BpbConfig.getAppLanguage()));
    }

    /**
     * Gets all medical area keys assigned to a medical record.
     * @return A list with all medical area keys assigned to a medical record
     */
    public List<String> getMedicalAreaIDs(String contextId) {
        // This uses the fixed selector 40, the same one loadMedicalRecords uses for custom
        // records.
        return AdditionalInfoWriter.newInstance().getMedicalAreaIds(contextId, 40);
    }

    /**
     * Deletes the {@link Node} for the given contextID
     *
     * @param contextID {@link Node} for which it has to be deleted
     * @return the deleted {@link Node}
     */
    public Node deleteNodeById(String contextID) {
        Node node = findNode(contextID, ViewSelector.MEDICALRECORD.getValue());
        if (node == null) {
            // Unlike the lookups above, a missing node throws instead of returning null.
            throw BluePostBoxError.nodeNotFoundError();
        }
        // The node is flagged the same way as in deleteDiscussedTopics before the tree is deleted.
        node.setDeletedViewSelector(ViewSelector.MEDICALRECORD.getValue());
        node.setDeleted(true);
        NodeDatabase.getInstance().deleteNodeTree(node);
        return node;
    }

    /**
     * Returns every custom medical record thats sending status is not sent
     *
     * @return List of Node
     */
    public List<Node> getCustomMedicalRecordsInSending() {
        LoggingUtil.debug(logTag, ".getCustomMedicalRecordsInSending() entered.");

        // The SQL is built from SentStatusQuery and run directly through getNodesFromQuery.
        String sql = new SentStatusQuery().toSql();
        List<Node> result = getNodesFromQuery(sql);

        // The size log needs getNodesFromQuery to return a non-null list.
        LoggingUtil.debug(logTag, ".getCustomMedicalRecordsInSending() returned " + result.size() + " nodes");

        return result;
    }

    /**
     * It is used for defining ways for 'initialize on demand'.
     */
    private static class SingletonHolder {
        /**
         * Holder idiom for initialization on demand, created on the first getInstance call.
         */
        private static final MedicalRecordRepository INSTANCE = new MedicalRecordRepository();
    }


}
