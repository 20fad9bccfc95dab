/*
 * Six ordered constants; CONTROL_MODES holds one values() array for ordinal lookups.
 */
package software.torrozo.nebulous.control;

public enum ControlMode {
    NORMAL,
    RELATIVE,
    DRAG_TOWARD,
    DRAG_AWAY,
    TOUCH_AND_GO,
    TILT;

    public static final ControlMode[] CONTROL_MODES = ControlMode.values();

}
