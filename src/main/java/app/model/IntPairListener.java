/*
 * Callback receiving two int values in one call.
 */
package app.model;

public interface IntPairListener
{
    void onPair(int value_1, int value_2);
}
