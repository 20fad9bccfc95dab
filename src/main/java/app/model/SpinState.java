/*
 * Phases of a spin cycle: idle, spin-up, spinning, waiting, spin-down.
 */
package app.model;

public enum SpinState {
    IDLE,
    SPIN_UP,
    SPIN,
    SPIN_WAIT,
    SPIN_DOWN
}
