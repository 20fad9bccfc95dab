/*
 * Receives the outcome of AccountApi.coinPurchase, through ServerMessageHandler, as an int, a
 * string and a flag.
 */
package settings;

public interface ResponseHandler2
{
    void onResponse(int n, String s, boolean b);
}
