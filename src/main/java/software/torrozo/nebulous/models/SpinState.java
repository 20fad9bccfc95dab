/*
 * Five states, IDLE at 0 through SPIN_DOWN at 4; no transitions encoded.
 */
package software.torrozo.nebulous.models;

public enum SpinState {
    IDLE,
    SPIN_UP,
    SPIN,
    SPIN_WAIT,
    SPIN_DOWN
}
