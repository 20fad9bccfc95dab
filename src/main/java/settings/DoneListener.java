/*
 * Callback interface with one method that takes no arguments and returns nothing.
 */
package settings;

public interface DoneListener {
   void onDone();
}
