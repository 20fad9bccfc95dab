/*
 * Says whether something belongs to one player or to a clan.
 */
package app.model;

public enum OwnerType {
    PLAYER,
    CLAN
}
