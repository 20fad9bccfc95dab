/*
 * Declares no methods, so implementing it only tags a type.
 */
package app.game;

public interface Marker {
}
