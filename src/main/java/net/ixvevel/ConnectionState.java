/*
 * The three states of a connection, from disconnected to connected.
 */
package net.ixvevel;

public enum ConnectionState {

    DISCONNECTED,
    CONNECTING,
    CONNECTED;

}
