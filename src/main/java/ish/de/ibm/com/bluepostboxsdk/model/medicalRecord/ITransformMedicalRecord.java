/*
 * Turns a medical record part into additional-info entries and child nodes under the given node,
 * numbering entries from descriptionIndex.
 */
package ish.de.ibm.com.bluepostboxsdk.model.medicalRecord;

import android.util.Pair;

import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;

import java.util.List;

public interface ITransformMedicalRecord {

    // abstract methods

    Pair<List<AdditionalInfo>, List<Node>> transformMRToAdditionalInfoAndNodes(Node node, int descriptionIndex);
}
