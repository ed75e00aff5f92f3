/*
 * Empty subclass that only inherits the static checks in `ParameterChecks`.
 */
package ish.de.ibm.com.bluepostboxsdk.bridge.validation;

public class BasicChecks extends ParameterChecks {

}
