/*
 * Connect outcomes; ALL holds values() so decoders can index by ordinal.
 */
package net.ixvevel;

public enum ConnectStatusCode {

    SUCCESS,
    GAME_NOT_FOUND,
    UNKNOWN,
    ACCOUNT_ALREADY_SIGNED_IN;

    public static final ConnectStatusCode[]
            ALL = values();

}
