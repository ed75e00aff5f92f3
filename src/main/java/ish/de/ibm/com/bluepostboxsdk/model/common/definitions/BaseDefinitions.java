/*
 * Wraps one growable list of definitions of any type.
 */
package ish.de.ibm.com.bluepostboxsdk.model.common.definitions;

import java.util.ArrayList;
import java.util.List;

public class BaseDefinitions<T> {

	private List<T> definitions;

	public BaseDefinitions() {
		definitions = new ArrayList<T>();
	}

	public BaseDefinitions(T contextType) {
		this();
		definitions.add(contextType);
	}

	/**
	 * Returns this, so calls can be chained. Null and duplicate entries are accepted.
	 */
	public BaseDefinitions<T> addNewDefinition(T contextType) {
		definitions.add(contextType);
		return this;
	}

	/**
	 * Returns the live list, so changes to it change this container.
	 */
	public List<T> getDefinitions() {
		return definitions;
	}

}
