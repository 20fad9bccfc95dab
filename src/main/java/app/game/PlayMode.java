/*
 * Names three play states, with no fields or methods.
 */
package app.game;

public enum PlayMode {
   SINGLE,
   NOT_PLAYING,
   MULTI;
}
