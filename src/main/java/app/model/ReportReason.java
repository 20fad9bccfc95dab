/*
 * Reasons that can be attached to a report, from harassment to chat.
 */
package app.model;

public enum ReportReason {
    HARASSMENT,
    THREATS,
    SPAM,
    OTHER,
    INAPPROPRIATE_SKIN,
    MAIL,
    CHAT
}
