/*
 * Completion callback with one method that takes no arguments.
 */
package settings;

public interface SimpleCallback
{
    void onDone2();
}
