/*
 * Lists three connection modes; the static block calls values() and discards the result.
 */
package app.game;

public enum ConnectMode 
{
	PLAY, 
	FIND_GROUP, 
	RECONNECT;

    static {
        ConnectMode.values();
    }
}
