/*
 * Callback that receives a byte buffer tagged with a string id.
 */
package app.game;

public interface DataListener {

    void onData(String id, byte[] buf);
}
