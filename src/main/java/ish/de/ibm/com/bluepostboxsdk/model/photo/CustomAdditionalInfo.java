/*
 * A block of custom additional info of one numeric info type, stored as a list of key items that
 * each carry a list of values. It can be built from ready-made items or from a plain key/value
 * map, which setKeyValueItems turns into items. getKeyValueItems converts back to a map using only
 * each item's first value. The encryption flag is copied into items when they are built from a
 * map, so it has to be set before the map is applied.
 */
package ish.de.ibm.com.bluepostboxsdk.model.photo;

import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoFormatType;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoImportance;
import ish.de.ibm.com.bluepostboxsdk.model.document.CustomAdditionalInfoValue;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomAdditionalInfo implements Serializable
{
	private int id;
	private int infoType;
	private List<PhotoCustomAdditionalInfoItem> photoCustomAdditionalInfoItems;
	private boolean shouldBeStoredEncrypted;

	// -----------------------------------------------------------------------------

	public CustomAdditionalInfo(int infoType, List<PhotoCustomAdditionalInfoItem> photoCustomAdditionalInfoItems)
	{
		// This path leaves shouldBeStoredEncrypted false and keeps the caller's list as given.
		super();
		this.infoType = infoType;
		this.photoCustomAdditionalInfoItems = photoCustomAdditionalInfoItems;
	}

	public CustomAdditionalInfo(int intInfoType, Map<String, String> keyValueItems, boolean shouldBeStoredEncrypted)
	{
		super();
		this.infoType = intInfoType;
		// Assigned before setKeyValueItems because that method copies the flag into every item it
		// builds; reversing the two steps would build unencrypted items.
		this.shouldBeStoredEncrypted = shouldBeStoredEncrypted;
		setKeyValueItems(keyValueItems);
	}

	// -----------------------------------------------------------------------------

	public String geFirstValueForItemByKey(String key)
	{
		// Returns the first value of the first item whose key matches, and null when no key
		// matches.
		for (PhotoCustomAdditionalInfoItem item : getPhotoCustomAdditionalInfoItems())
		{
			if (item.getKey().equals(key))
			{
				return item.getValues().get(0).getValue();
			}
		}

		return null;
	}

	// -----------------------------------------------------------------------------

	public int getId()
	{
		return id;
	}

	public int getInfoType()
	{
		return infoType;
	}

	public Map<String, String> getKeyValueItems()
	{
		Map<String, String> keyValueItems = null;

		// Returns null, not an empty map, when there are no items.
		if (!CollectionUtils.isNullOrEmpty(photoCustomAdditionalInfoItems))
		{
			keyValueItems = new HashMap<>();

			for (PhotoCustomAdditionalInfoItem item : photoCustomAdditionalInfoItems)
			{
				// Items without values are skipped. If two items share a key, the later one
				// overwrites the earlier in the map.
				if (!CollectionUtils.isNullOrEmpty(item.getValues()))
				{
					// key - value
					keyValueItems.put(item.getKey(), item.getValues().get(0).getValue());
				}
			}
		}

		return keyValueItems;
	}

	public List<PhotoCustomAdditionalInfoItem> getPhotoCustomAdditionalInfoItems()
	{
		return photoCustomAdditionalInfoItems;
	}

	// -----------------------------------------------------------------------------

	public void setId(int id)
	{
		this.id = id;
	}

	public void setInfoType(int infoType)
	{
		this.infoType = infoType;
	}

	public void setKeyValueItems(Map<String, String> keyValueItems)
	{
		// Each entry becomes one item with a single STRING value, the current encryption flag, not
		// editable, DEFAULT importance and sort order 0. For example, {"city":"Bonn"} becomes one
		// item with key "city" and value "Bonn", and getKeyValueItems gives the same map back. A
		// null or empty map clears the list to null.
		if (!CollectionUtils.isNullOrEmpty(keyValueItems))
		{
			photoCustomAdditionalInfoItems = new ArrayList<>();

			for (Map.Entry<String, String> entry : keyValueItems.entrySet())
			{
				String key = entry.getKey();

				CustomAdditionalInfoValue value = new CustomAdditionalInfoValue();
				value.setValue(entry.getValue());
				value.setFormatType(AdditionalInfoFormatType.STRING);
				PhotoCustomAdditionalInfoItem photoItem = new PhotoCustomAdditionalInfoItem(key, Collections.singletonList(value), shouldBeStoredEncrypted, false, AdditionalInfoImportance.DEFAULT, 0);
				photoCustomAdditionalInfoItems.add(photoItem);
			}
		}
		else
		{
			photoCustomAdditionalInfoItems = null;
		}
	}

	public void setPhotoCustomAdditionalInfoItems(List<PhotoCustomAdditionalInfoItem> photoCustomAdditionalInfoItems)
	{
		this.photoCustomAdditionalInfoItems = photoCustomAdditionalInfoItems;
	}

	/**
	 * Changing the flag affects only items built later by setKeyValueItems, not items already in
	 * the list.
	 */
	public void setShouldBeStoredEncrypted(boolean shouldBeStoredEncrypted)
	{
		this.shouldBeStoredEncrypted = shouldBeStoredEncrypted;
	}

	// -----------------------------------------------------------------------------

	public boolean shouldBeStoredEncrypted()
	{
		return shouldBeStoredEncrypted;
	}

	// -----------------------------------------------------------------------------
}
