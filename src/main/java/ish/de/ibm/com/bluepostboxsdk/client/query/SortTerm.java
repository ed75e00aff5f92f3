/*
 * Sort fields a message query can ask for, including None.
 */
package ish.de.ibm.com.bluepostboxsdk.client.query;

public enum SortTerm
{
	None, SentDate, ProviderName, DocumentType, Status
}
