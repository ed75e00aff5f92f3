package ish.de.ibm.com.bluepostboxsdk.model.akte;

import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.Comparator;

/**
 * The Class Person.
 */
public class Person{

	/**
	 * Role codes matched exactly and case-sensitively by the two role checks below.
	 */
	private static final String PERSON_OWNER_OF_INSURANCE = "VN";
	private static final String PERSON_ADDITIONAL_INSURED = "VP";
	/**
	 * Same rule as MedicalArea: index ascending first. Equal indexes fall back to a
	 * case-insensitive name order only when both names are non-empty. Example: index 1 "b" vs
	 * index 1 "A" gives positive; index 1 vs index 3 gives negative whatever the names are.
	 */
	public static final Comparator<Person> INDEX_AND_NAME_COMPARATOR = new Comparator<Person>() {

		@Override
		public int compare(Person lhs, Person rhs) {
			int comp = Integer.valueOf(lhs.getIndex()).compareTo(
					Integer.valueOf(rhs.getIndex()));
			if (comp == 0 && (!StrUtils.isNullOrEmpty(lhs.getName()))
					&& !StrUtils.isNullOrEmpty(rhs.getName())) {
				comp = lhs.getName().compareToIgnoreCase(rhs.getName());
			}
			return comp;
		}
	};
	private int index;
	private boolean isEnabled;
	private String name;
	private String personID;
	private boolean registeredUser;
	private String role;

	/**
	 * Gets the index.
	 *
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the personID
	 */
	public String getPersonID() {
		return personID;
	}

	/**
	 * @return the role
	 */
	public String getRole() {
		return role;
	}

	/**
	 * @return the isEnabled
	 */
	public boolean isEnabled() {
		return isEnabled;
	}

	/**
	 * @return true if this person is the additionally insured person, false
	 *         otherwise.
	 */
	public boolean isPersonAdditionalInsured() {

		// A null or empty role yields false; any other value must equal the code exactly.
		if(!StrUtils.isNullOrEmpty(role) && role.equals(PERSON_ADDITIONAL_INSURED)){
			return true;
		}
		return false;
	}

	/**
	 * @return true if this person is the owner of insurance, false otherwise.
	 */
	public boolean isPersonOwnerOfInsurance() {
		// Same exact, case-sensitive match; null or empty role is false.
		if(!StrUtils.isNullOrEmpty(role) && role.equals(PERSON_OWNER_OF_INSURANCE)){
			return true;
		}
		return false;
	}

	/**
	 * @return true if this persons is a registered user
	 */
	public boolean isRegisteredUser() {
		return registeredUser;
	}

	/**
	 * @param isEnabled
	 *            the isEnabled to set
	 */
	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	/**
	 * Sets the index.
	 *
	 * @param index
	 *            the new index
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param personID
	 *            the personID to set
	 */
	public void setPersonID(String personID) {
		this.personID = personID;
	}

	/**
	 * @param registeredUser
	 *            the registeredUser to set
	 */
	public void setRegisteredUser(boolean registeredUser) {
		this.registeredUser = registeredUser;
	}

	/**
	 * @param role
	 *            the role to set
	 */
	public void setRole(String role) {
		this.role = role;
	}

}
