/*
 * Single-method callback that signals an operation finished, carrying no result.
 */
package app.model;

public interface Callback {
    void onComplete();
}
