package ish.de.ibm.com.bluepostboxsdk.model.akte;

import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.Comparator;

/**
 * The Class MedicalArea.
 */
public class MedicalArea {

	/**
	 * Orders by index ascending; Integer.compareTo avoids the overflow that subtracting two ints
	 * could cause. If the indexes are equal, names are compared ignoring case, but only when both
	 * names are non-empty. Otherwise the two items count as equal, so the result is 0.
	 */
	public static final Comparator<MedicalArea> INDEX_AND_NAME_COMPARATOR = new Comparator<MedicalArea>() {

		@Override
		public int compare(MedicalArea lhs, MedicalArea rhs) {
			int comp = Integer.valueOf(lhs.getIndex()).compareTo(
					Integer.valueOf(rhs.getIndex()));
			if (comp == 0 && (!StrUtils.isNullOrEmpty(lhs.getName()))
					&& !StrUtils.isNullOrEmpty(rhs.getName())) {
				comp = lhs.getName().compareToIgnoreCase(rhs.getName());
			}
			return comp;
		}
	};
	private boolean enabled;
	private int index;
	private String medicalAreaID;
	private String name;

	/**
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @return the medicalAreaID
	 */
	public String getMedicalAreaID() {
		return medicalAreaID;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @param enabled
	 *            the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @param index
	 *            the index to set
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * @param medicalAreaID
	 *            the medicalAreaID to set
	 */
	public void setMedicalAreaID(String medicalAreaID) {
		this.medicalAreaID = medicalAreaID;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

}
