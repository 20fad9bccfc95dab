/*
 * Audience levels, narrowing from public down to friends only.
 */
package app.model;

public enum Visibility {
    PUBLIC,
    CLAN_AND_FRIENDS,
    FRIENDS,
}
