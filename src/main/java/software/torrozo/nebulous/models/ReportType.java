/*
 * Seven report categories, ordinals 0 (HARASSMENT) through 6 (CHAT), no members.
 */
package software.torrozo.nebulous.models;

public enum ReportType {
    HARASSMENT,
    THREATS,
    SPAM,
    OTHER,
    INAPPROPRIATE_SKIN,
    MAIL,
    CHAT
}
