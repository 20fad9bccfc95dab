/*
 * Callback that receives a GameConfig in a single call.
 */
package app.game;

public interface ConfigListener {

    void onConfig(GameConfig config);
}
