/*
 * A photo-package name for the document-package CustomAdditionalInfo item, passing every
 * constructor argument straight through.
 */
package ish.de.ibm.com.bluepostboxsdk.model.photo;

import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoImportance;
import ish.de.ibm.com.bluepostboxsdk.model.document.CustomAdditionalInfoValue;

import java.util.List;

/**
 * The superclass is written in full because this package has its own CustomAdditionalInfo, which
 * would otherwise shadow the document class.
 */
public class PhotoCustomAdditionalInfoItem extends ish.de.ibm.com.bluepostboxsdk.model.document.CustomAdditionalInfo
{
	public PhotoCustomAdditionalInfoItem(String key, List<CustomAdditionalInfoValue> values, boolean isEncrypted, boolean isEditable, AdditionalInfoImportance additionalInfoImportance, int sortOrder)
	{
		super(key, values, isEncrypted, isEditable, additionalInfoImportance, sortOrder);
	}
}
