/*
 * States of a network connection; unlike most enums here, it caches no allValues.
 */
package software.torrozo.nebuluous_engine.networking;

public enum ConnectionState
{
    DISCONNECTED, CONNECTING, CONNECTED
}
