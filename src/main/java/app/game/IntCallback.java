/*
 * Single-method interface, so any lambda that takes one int and returns nothing can implement it.
 */
package app.game;

public interface IntCallback {
   void apply(int num);
}
