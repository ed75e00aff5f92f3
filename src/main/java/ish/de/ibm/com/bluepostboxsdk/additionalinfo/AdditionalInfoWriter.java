/*
 * Reads and writes additional-info records on top of the inherited DAO methods. Many public
 * lookups and deletes fix the key, context type and view selector themselves, so callers pass only
 * ids. A custom info is validated and resolved to its message. It is then either inserted whole,
 * or the existing entry's encryption flag is synced and all its values are replaced, and the
 * stored record is read back afterwards. Removing a view from nodes turns the nodes into context
 * definitions, deletes the rows bound exactly to that view, then runs a decrement query over the
 * same definitions.
 */
package ish.de.ibm.com.bluepostboxsdk.additionalinfo;

import android.database.SQLException;

import ish.de.ibm.com.bluepostboxsdk.query.additionalinfo.ExactViewSelectorCondition;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.queries.DecrementViewSelectorQuery;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.queries.ValueJoinQuery;
import ish.de.ibm.com.bluepostboxsdk.database.additionalinfovalue.AdditionalInfoValueDao;
import ish.de.ibm.com.bluepostboxsdk.d.message.MessageRepository;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoImportance;
import ish.de.ibm.com.bluepostboxsdk.model.common.definitions.AdditionalInfoDefinition;
import ish.de.ibm.com.bluepostboxsdk.model.common.definitions.AdditionalInfosDefinitions;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfoSupportModel;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfoValue;
import ish.de.ibm.com.bluepostboxsdk.model.document.CustomAdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.CustomAdditionalInfoValue;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.model.photo.InfoType;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SubmissionSupportModel;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdditionalInfoWriter extends AdditionalInfoDao {

    /**
     * Construction goes only through newInstance, which returns a new object on every call; the
     * writer keeps no fields of its own.
     */
    private AdditionalInfoWriter() {}

    public static AdditionalInfoWriter newInstance() {
        return new AdditionalInfoWriter();
    }

    private AdditionalInfo findInfo(
            String messageId,
            int component,
            String key,
            AdditionalInfoImportance importance) {

        // Looks up by message, component and key within the medical-record view, narrowed by the
        // given importance.
        return this.findByImportance(
            messageId,
            component,
            key,
            ViewSelector.MEDICALRECORD,
            importance);
    }

    private void validate(CustomAdditionalInfo customAdditionalInfo) {
        // Throws before any lookup or write when the info is null, its key is null or empty, or
        // its value list is null or empty, so saveCustomInfo never reaches storage with a keyless
        // or valueless entry.
        if (customAdditionalInfo == null
                || StrUtils.isNullOrEmpty(customAdditionalInfo.getKey())
                || CollectionUtils.isNullOrEmpty(customAdditionalInfo.getValues())) {
            throw BluePostBoxError.illegalArgumentException("CustomAdditionalInfo is invalid!");
        }
    }

    private void saveInfoType(String messageId, String key, int infoType) {
        // The record is built for the item named by key on the given message and inserted
        // directly; no existing row is looked up first.
        AdditionalInfo additionalInfo = SubmissionSupportModel.createInfoTypeForItem(key, messageId, infoType);
        this.insert(additionalInfo);
    }

    private int deleteInfosOfNodes(List<Node> nodes, int view) {
        // Returns 0 without querying for a null or empty list; otherwise it deletes the rows
        // matching the nodes' definitions for exactly this view and returns deleteWhere's count.
        if(CollectionUtils.isNullOrEmpty(nodes)) {
            return 0;
        }

        AdditionalInfosDefinitions definitions = this.createDefinitions(nodes);
        ExactViewSelectorCondition condition = new ExactViewSelectorCondition(definitions, null, view);
        return deleteWhere(condition);
    }

    private void removeNodes(List<Node> nodes, int view) {
        // The definitions are rebuilt from the same nodes, so the decrement covers the same node
        // set as the preceding delete.
        execute(new DecrementViewSelectorQuery(createDefinitions(nodes), view));
    }

    /**
     * Builds one definition per node, using the root node (or else the parent node) as context root.
     */
    public AdditionalInfosDefinitions createDefinitions(List<Node> nodes) {
        // Nodes must not be null because the list is iterated directly; an empty list yields an
        // empty definitions object.
        AdditionalInfosDefinitions additionalInfosDefinitions = new AdditionalInfosDefinitions();
        for (Node node : nodes) {
            AdditionalInfoDefinition additionalInfoDefinition = new AdditionalInfoDefinition(node.getNodeID(), node.getNodeType());
            // Example: a node with root R and parent P gets R as context root; with only parent P
            // it gets P; with neither, no context root is set and the definition holds just the
            // node id and type.
            if (!StrUtils.isNullOrEmpty(node.getRootNodeID())) {
                additionalInfoDefinition.setContextRootID(node.getRootNodeID());
                additionalInfoDefinition.setContextRootType(node.getRootNodeType());
            } else if (!StrUtils.isNullOrEmpty(node.getParentNodeID())) {
                additionalInfoDefinition.setContextRootID(node.getParentNodeID());
                additionalInfoDefinition.setContextRootType(node.getParentNodeType());
            }
            additionalInfosDefinitions.addNewDefinition(additionalInfoDefinition);
        }

        return additionalInfosDefinitions;
    }

    public AdditionalInfo saveCustomInfo(int messageId, CustomAdditionalInfo customAdditionalInfo) {
        // Throws for an invalid info or an unknown message id before any additional-info row is
        // touched.
        validate(customAdditionalInfo);
        Message message = MessageRepository.getInstance().findById(messageId);
        if(message == null) {
            throw BluePostBoxError.itemNotFoundError(String.valueOf(messageId));
        }

        // The existing entry is matched by the message's own id and the info key, not by the int
        // id passed in.
        AdditionalInfo ainfo = AdditionalInfoDao.getInstance().findByContextAndKey(message.getMessageID(), customAdditionalInfo.getKey());
        if (ainfo == null) {
            // A missing entry is inserted whole, converted together with its values, through a
            // fresh writer instance.
            newInstance().insert(AdditionalInfoSupportModel.convertFromCustomAdditionalInfo(customAdditionalInfo, message));
        } else {
            // The flag is updated first because both value-DAO lookups below choose their instance
            // from ainfo.isEncrypted(), so the new values go through the DAO for the new flag.
            if (ainfo.isEncrypted() != customAdditionalInfo.shouldBeStoredEncrypted()) {
                ainfo.setEncrypted(customAdditionalInfo.shouldBeStoredEncrypted());
                AdditionalInfoDao.getInstance().updateEntity(ainfo);
            }
            List<AdditionalInfoValue> valuesList = new ArrayList<>();
            // All previous values of the entry are deleted before saving, so it ends up holding
            // only the submitted values, one converted value per input, duplicates included.
            AdditionalInfoValueDao.getInstance(ainfo.isEncrypted(), false).deleteByParentId(ainfo.getId());
            for (CustomAdditionalInfoValue customInfoValue : customAdditionalInfo.getValues()) {
                AdditionalInfoValue infoValue = AdditionalInfoSupportModel.convertFromCustomAdditionalInfoValue(customInfoValue);
                // Each converted value is linked to the existing entry's id before the batch save.
                infoValue.setAdditionalInfoID(ainfo.getId());
                valuesList.add(infoValue);
            }
            AdditionalInfoValueDao.getInstance(ainfo.isEncrypted(), false).saveAll(valuesList);
        }
        // The record is read again by message id and key, so the caller gets what was stored
        // rather than the input object.
        return findOneByKey(message.getMessageID(), 8, customAdditionalInfo.getKey());
    }

    public AdditionalInfo findInfoTypeInfo(String contextRootId, int contextRootType, String contextId) {
        return this
                .findByParamsWithSelector(
                        contextRootId, contextRootType, contextId, 1, "InfoType", ViewSelector.PHOTO);
    }

    public AdditionalInfo findNodeNameInfo(String contextRootId, int contextRootType, String contextId, int contextType) {
        // Unlike the other photo lookups here, the context type comes from the caller and the
        // alternate finder is used, with key nodeName.
        return this
                .findByParamsAlt(
                        contextRootId, contextRootType, contextId, contextType, "nodeName", ViewSelector.PHOTO);
    }

    public String getPersonId(String messageId, int component) {
        // Only the first value the collection yields is returned; the result is null when the info
        // is missing, has no values, or that first value is null.
        AdditionalInfo personId = findInfo(
            messageId, component, "personID", AdditionalInfoImportance.LOW);
        if (personId != null && !CollectionUtils.isNullOrEmpty(personId.getValues())) {
            AdditionalInfoValue associatedValue = personId.getValues().iterator().next();
            if (associatedValue != null) {
                return associatedValue.getValue();
            }
        }
        return null;
    }

    public void deletePhotoInfosOfSubmission(String contextID) {
        AdditionalInfoDao.getInstance().deleteByContextRoot(contextID, 3, ViewSelector.PHOTO);
    }

    public void addBarcode(String barcodeType, String key, String value) throws SQLException {
        // The model is built from barcode type, key and value alone, with no message or context
        // id, and is inserted unchanged.
        AdditionalInfo additionalInfo = SubmissionSupportModel.createNewBarcodeModel(barcodeType, key, value);
        this.insert(additionalInfo);
    }

    public void deleteItemInfosWithValues(String id, String code, List<String> values) {
        // The single code becomes a one-key list, and values is passed along to narrow the delete.
        List<String> keys = Collections.singletonList(code);
        AdditionalInfoDao.getInstance().deleteByContextIdsAndKeys(id, 3, keys, 1, ViewSelector.PHOTO, values);
    }

    public void deleteItemInfos(String id, List<String> elements) {
        // elements is passed as the context ids to delete under id, with context type 1 and the
        // photo view.
        AdditionalInfoDao.getInstance().deleteByContextIds(id, 3, elements, 1, ViewSelector.PHOTO);
    }

    public void removeViewFromNodes(List<Node> nodes, int view) {
        // The decrement query runs after the delete over the same nodes and view, so it no longer
        // sees the rows the delete removed. With an empty list the delete is skipped but the
        // decrement still runs.
        deleteInfosOfNodes(nodes, view);
        removeNodes(nodes, view);
    }

    public boolean existsEpBarcode(String contextId, String value) {
        // The plain value is encrypted with the signing key before the query, so the join compares
        // against the encrypted form; any count above zero counts as a match.
        String encryptedValue = CryptoManager.getInstance().encryptStringWithSigningKey(value);
        int size = countRows(
                new ValueJoinQuery(
                        "eP", encryptedValue, contextId, 3, ViewSelector.PHOTO));

        return size > 0;
    }

    public AdditionalInfo findEaInfo(String contextRootId, int contextRootType, String contextId) {
        return this
                .findByParamsWithSelector(
                        contextRootId, contextRootType, contextId, 1, "eA", ViewSelector.PHOTO);
    }

    public List<String> getMedicalAreaIds(String messageId, int component) {
        // Collects every non-null value of the medical-area info; returns an empty list, never
        // null, when the info or its values are missing.
        List<String> retVal = new ArrayList<>();
        AdditionalInfo medicalAreaId = findInfo(
                messageId, component, "medicalAreaID", AdditionalInfoImportance.LOW);

        if (medicalAreaId != null && medicalAreaId.getValues() != null) {
            for (AdditionalInfoValue additionalInfoValue : medicalAreaId.getValues()) {
                if (additionalInfoValue != null) {
                    retVal.add(additionalInfoValue.getValue());
                }
            }
        }
        return retVal;
    }

    public void addBarcodeType(String messageId, String value) {
        // Stores value as the item key with the barcode info type; addPhotoType does the same with
        // the photo type.
        this.saveInfoType(messageId, value, InfoType.Barcode.getIntValue());
    }

    public AdditionalInfo findEpInfo(String contextRootId, int contextRootType, String contextId) {
        // Same lookup as findEaInfo but with key eP, the key existsEpBarcode counts against.
        return this
            .findByParamsWithSelector(
                contextRootId,
                contextRootType,
                contextId,
                1,
                "eP",
                ViewSelector.PHOTO);
    }

    public void addPhotoType(String messageId, String value) {
        this.saveInfoType(messageId, value, InfoType.Photo.getIntValue());
    }

}
