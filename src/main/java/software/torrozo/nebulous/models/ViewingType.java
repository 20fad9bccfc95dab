/*
 * Two constants, with PLAYER at ordinal 0 and CLAN at ordinal 1.
 */
package software.torrozo.nebulous.models;

public enum ViewingType {
    PLAYER,
    CLAN;
}
