/*
 * Review states for an item, running from unused through approval.
 */
package app.model;

public enum ReviewStatus {
	UNUSED,
	IN_REVIEW,
	REFUNDED,
	REJECTED,
	APPROVED
}
