/*
 * Callback interface that takes a single integer event code.
 */
package app.game;

public interface Listener {
    void onEvent(int code);
}
