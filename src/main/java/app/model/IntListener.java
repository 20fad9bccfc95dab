/*
 * Callback that receives a single int value and returns nothing.
 */
package app.model;

public interface IntListener {
    void onValue(int value);
}
