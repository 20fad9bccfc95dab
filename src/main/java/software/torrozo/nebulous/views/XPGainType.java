package software.torrozo.nebulous.views;

/**
 * XP is ordinal 0, XP_DOUBLE 1, XP_TRIPLE 2, XP_QUADRUPLE 3, in declared order.
 */
public enum XPGainType {
    XP,
    XP_DOUBLE,
    XP_TRIPLE,
    XP_QUADRUPLE;
}
