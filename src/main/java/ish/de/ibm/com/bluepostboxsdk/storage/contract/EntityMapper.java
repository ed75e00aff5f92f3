/*
 * Joins row reading and value writing for one entity type, as GenericDao requires.
 */
package ish.de.ibm.com.bluepostboxsdk.storage.contract;

public abstract class EntityMapper<T> implements CursorReader<T>, ValuesWriter<T> {

}
