/*
 * Declares three player modes, SINGLE, NOT_PLAYING and MULTI, with no fields or methods.
 */
package software.torrozo.nebuluous_engine;

public enum PlayerMode {
    SINGLE,
    NOT_PLAYING,
    MULTI;
}
