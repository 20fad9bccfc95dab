/*
 * Enumerates invite outcomes, and fromOrdinal turns a byte back into a status, falling back to
 * ERROR instead of null for any out-of-range value.
 */
package software.torrozo.nebuluous_engine;

public enum InviteStatus {
    ERROR,
    REQUESTING,
    ACCEPTED,
    REJECTED,
    SENT,
    EXPIRED,
    NOT_FOUND,
    INVITE_PENDING_FOR_SENDER,
    INVITE_PENDING_FOR_TARGET,
    INCOMPATIBLE_VERSION;

    public static final InviteStatus[] statuses = InviteStatus.values();

    public static InviteStatus fromOrdinal(byte ordinal) {
        return ordinal >= 0 && ordinal < statuses.length ? statuses[ordinal] : ERROR;
    }

}
