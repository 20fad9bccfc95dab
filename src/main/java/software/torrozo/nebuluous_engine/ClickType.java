/*
 * Click modes NORMAL, AUTO and ULTRA, with values cached in VALUES.
 */
package software.torrozo.nebuluous_engine;

public enum ClickType {
    NORMAL, AUTO, ULTRA;
    
    public static ClickType[] VALUES = values();
}
