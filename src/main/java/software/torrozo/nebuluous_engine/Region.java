/*
 * Lists server regions and turns a stored name back into one.
 */
package software.torrozo.nebuluous_engine;

public enum Region {
    US_EAST,
    US_WEST,
    EU,
    EAST_ASIA,
    SOUTH_ASIA,
    SOUTH_AMERICA,
    AUSTRALIA,
    DEBUG,
    DEBUG_GLOBAL;

    public static final Region[] regions = Region.values();

    public static  Region parse(String region) {
        Region r;

        // valueOf needs the exact constant name; any failure lands in the catch, where BRAZIL and
        // EUROPE are mapped and every other name becomes DEBUG.
        try {
            r = Region.valueOf(region);
        } catch (Exception ex) {
            // older region names
            r = (region.equals("BRAZIL") ? SOUTH_AMERICA : region.equals("EUROPE") ? EU : DEBUG); }

        return r;
    }
}
