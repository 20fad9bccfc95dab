/*
 * Declares the sale types, and fromIndex returns NONE for any index outside 0 to 3 instead of
 * throwing.
 */
package software.torrozo.nebuluous_engine;

public enum SaleType {
    NONE,
    OFFERS,
    IAP,
    INGAME;

    public static SaleType[] types = SaleType.values();


    public static SaleType fromIndex(int index) {
        SaleType t;
        try {
            t = types[index];
        } catch (Exception ex) {
            t = NONE;
        }

        return t;
    }
}
