package app.state;

/** What a unit, lane or shot is doing: idle, aiming, active, inactive, or permanently on. */
public enum ActionState {
    IDLE, AIMING, ACTIVE, INACTIVE, PERMANENT
}
