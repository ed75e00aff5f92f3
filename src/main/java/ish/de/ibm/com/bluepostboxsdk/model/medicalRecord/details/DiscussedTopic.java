/*
 * Converts a discussed topic into stored nodes and AdditionalInfo entries for the medical record.
 * When the topic has no id, transformMRToAdditionalInfoAndNodes creates a new node with title and
 * link entries and records the node's ID in id. Later calls load the stored entries by that id and
 * update them in place, adding a link entry if none is found. The result pairs the non-null
 * entries with the newly created nodes, so the node list is empty when an existing topic is
 * updated.
 */
package ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.details;

import android.util.Pair;

import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.AdditionalInfoDao;
import ish.de.ibm.com.bluepostboxsdk.database.node.NodeDatabase;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoFormatType;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoImportance;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfoValue;
import ish.de.ibm.com.bluepostboxsdk.model.document.Caption;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.ITransformMedicalRecord;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecordSupportModel;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Entry with a title and an optional detail link. Each discussed topic is
 * stored in its own node (node type 33), nested within the node dedicated for
 * discussed topics; its title and link are stored as AdditionalInfo entries
 * with the keys nodeName and DetailEntryLink.
 */

public class DiscussedTopic implements ITransformMedicalRecord, Serializable {

	/**
	 * Pairs a caption with a link value; the value is stored in a URL-format entry.
	 */
	public static class ExternalLink implements Serializable {

		private String caption;
		private String value;

		ExternalLink() {
			// package-private default constructor.
		}

		public ExternalLink(final String caption, final String value) {
			this();
			this.caption = caption;
			this.value = value;
		}

		public String getCaption() {
			return this.caption;
		}

		public String getValue() {
			return this.value;
		}

		/**
		 * Valid only when neither the caption nor the value is null or empty according to
		 * StrUtils.isNullOrEmpty.
		 */
		public boolean isLinkValid() {
			return !StrUtils.isNullOrEmpty(caption) && !StrUtils.isNullOrEmpty(value);
		}

		public void setCaption(final String caption) {
			this.caption = caption;
		}

		public void setValue(final String value) {
			this.value = value;
		}
	}

	/**
	 * Holds the ID of the topic's own node; null means the topic has not been transformed yet.
	 */
	private String id;
	private String title;

	private ExternalLink externalLink;

	private boolean editable;

	/**
	 * The transform method takes its index from its parameter, not from this field.
	 */
	private Integer index;

	/**
	 * Starts with an empty link, because transformMRToAdditionalInfoAndNodes reads externalLink
	 * without a null check and needs it to stay non-null.
	 */
	public DiscussedTopic() {
		externalLink = new ExternalLink();
	}

	public ExternalLink getExternalLink() {
		return this.externalLink;
	}

	public String getId() {
		return this.id;
	}

	public Integer getIndex() {
		return this.index;
	}

	public String getTitle() {
		return this.title;
	}

	public boolean isEditable() {
		return this.editable;
	}

	public void setEditable(final boolean editable) {
		this.editable = editable;
	}

	public void setExternalLink(final ExternalLink externalLink) {
		this.externalLink = externalLink;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public void setIndex(final Integer index) {
		this.index = index;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	@Override
	public Pair<List<AdditionalInfo>, List<Node>> transformMRToAdditionalInfoAndNodes(final Node rootNode, final int index) {
		final List<AdditionalInfo> additionalInfos = new ArrayList<>();
		final List<Node> nodes = new ArrayList<>();

		AdditionalInfo nodeTitleAdditionalInfo = null;
		AdditionalInfo externalLinkAdditionalInfo = null;

		// Null link fields become empty strings on this object, so no stored link value or caption
		// is null.
		if (externalLink.getValue() == null) {
			externalLink.setValue("");
		}
		if (externalLink.getCaption() == null) {
			externalLink.setCaption("");
		}

		if (this.id == null) {
			// Title and link entries follow the node's index. For example, index 3 gives the node
			// index 3, the title 4 and the link 5.
			final int indexForNode = index + 1;
			final Node node = MedicalRecordSupportModel.createNodeForMedicalRecordNodeDiscussedTopic(rootNode, index);
			nodeTitleAdditionalInfo = MedicalRecordSupportModel.createDTAdditionalInfo(node, "nodeName", this.getTitle(),
					null, AdditionalInfoFormatType.STRING, AdditionalInfoImportance.NORMAL, indexForNode);
			externalLinkAdditionalInfo = MedicalRecordSupportModel.createDTAdditionalInfo(node, "DetailEntryLink",
					this.externalLink.getValue(), MedicalRecordSupportModel.createNormalCaption(this.externalLink.getCaption()),
					AdditionalInfoFormatType.URL, AdditionalInfoImportance.LOW, indexForNode + 1);
			nodes.add(node);
			// Storing the node ID makes the next call update these entries instead of creating
			// another node.
			this.setId(node.getNodeID());

		} else {

			// Entries found by the topic's node ID are sorted by role. nodeName gets the new title
			// in its first value, and any other entry whose first value has URL format is taken as
			// the link.
			for (final AdditionalInfo additionalInfo : AdditionalInfoDao.getInstance().findByLookup(this.id)) {
				if ("nodeName".equals(additionalInfo.getKey())) {
					final AdditionalInfoValue valueContainer = CollectionUtils.first(additionalInfo.getValues());
					if (valueContainer != null) {
						valueContainer.setValue(this.title);
					}
					nodeTitleAdditionalInfo = additionalInfo;
				} else {
					final AdditionalInfoValue valueContainer = CollectionUtils.first(additionalInfo.getValues());
					if (valueContainer != null && valueContainer.getFormatType() == AdditionalInfoFormatType.URL) {
						Caption caption = null;
						List<Caption> captions = additionalInfo.getCaptions();
						valueContainer.setValue(this.getExternalLink().getValue());
						// The captions list must not be null. If no caption matches the app
						// language, the link value is still updated but the caption text is not.
						Iterator<Caption> iterator = captions.iterator();
						while (iterator.hasNext()) {
							final Caption analyzedCaption = iterator.next();
							// only the caption in the app language is updated
							if (BpbConfig.getAppLanguage().equals(analyzedCaption.getLanguage())) {
								caption = analyzedCaption;
								break;
							}
						}
						if (caption != null) {
							caption.setCaption(this.getExternalLink().getCaption());
						}
						externalLinkAdditionalInfo = additionalInfo;
					}
				}
			}

			// If no link entry was found but a title entry was, a link entry is created on the
			// title's node. It uses the plain index, not the offset used for new topics.
			if (externalLinkAdditionalInfo == null && this.getExternalLink() != null && nodeTitleAdditionalInfo != null) {
				final Node node = NodeDatabase.getInstance().findNodeByDocumentId(nodeTitleAdditionalInfo.getContextID());
				externalLinkAdditionalInfo = MedicalRecordSupportModel.createDTAdditionalInfo(node, "DetailEntryLink",
						this.getExternalLink().getValue(), MedicalRecordSupportModel.createNormalCaption(this.getExternalLink().getCaption()),
						AdditionalInfoFormatType.URL, AdditionalInfoImportance.LOW, index);
			}

		}

		additionalInfos.add(nodeTitleAdditionalInfo);
		additionalInfos.add(externalLinkAdditionalInfo);

		// Removes every null, so a topic whose stored entries match neither role returns an empty
		// entry list.
		additionalInfos.removeAll(Collections.singletonList(null));
		return new Pair<>(additionalInfos, nodes);
	}
}
