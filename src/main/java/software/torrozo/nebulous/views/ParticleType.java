/*
 * Twenty-nine particle kinds with no fields or methods; ordinals follow declaration order, with
 * NORMAL at 0 and NORMAL2 last at 28.
 */
package software.torrozo.nebulous.views;

public enum ParticleType {
    NORMAL,
    BAT,
    LEAF,
    LINE,
    ACHIEVE_ARENA,
    ACHIEVE_CW,
    SNOWFLAKE1,
    SNOWFLAKE2,
    SNOWFLAKE3,
    PRESENT1,
    PRESENT2,
    PRESENT3,
    COIN,
    BEAD,
    EGG1,
    EGG2,
    EGG3,
    EGG4,
    EGG5,
    EGG6,
    SPRING_LEAF,
    NEBULA,
    CANDY,
    SUN,
    MOON,
    NOTE1,
    NOTE2,
    NOTE3,
    NORMAL2
}
