/*
 * Lists fifteen special object types; selectableTypes holds twelve of them, leaving out HEART,
 * BIGDOT and COIN, in an order that differs from the ordinals, so a position in it is not an
 * ordinal.
 */
package software.torrozo.nebuluous_engine;

public enum SpecialObjectType {
    PUMPKIN,
    SNOWFLAKE,
    HEART,
    LEAF,
    BIGDOT,
    COIN,
    PRESENT,
    BEAD,
    EGG,
    RAINDROP,
    NEBULA,
    CANDY,
    SUN,
    MOON,
    NOTE;


    public static final SpecialObjectType[] types = SpecialObjectType.values();
    public static final SpecialObjectType[] selectableTypes = new SpecialObjectType[] {PUMPKIN, LEAF, PRESENT, SNOWFLAKE, BEAD, EGG, RAINDROP, NEBULA, CANDY, SUN, MOON, NOTE };

}
