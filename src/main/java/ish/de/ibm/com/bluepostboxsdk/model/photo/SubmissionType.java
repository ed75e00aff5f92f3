/*
 * Submission kinds, read back by constant name with valueOf.
 */
package ish.de.ibm.com.bluepostboxsdk.model.photo;

public enum SubmissionType {
	Unknown,
	Invoice,
	KeyValuePair,
	InvoiceWithKeyValues,
	Letter,
	ArchivedInvoice
}
