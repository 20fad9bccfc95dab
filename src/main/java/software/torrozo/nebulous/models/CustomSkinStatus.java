/*
 * Five status constants, ordinals 0 (UNUSED) through 4 (APPROVED), no members.
 */
package software.torrozo.nebulous.models;

public enum CustomSkinStatus {
    UNUSED,
    IN_REVIEW,
    REFUNDED,
    REJECTED,
    APPROVED;
}
