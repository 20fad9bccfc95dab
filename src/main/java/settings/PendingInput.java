/*
 * Mutable holder whose text starts empty and whose index and timestamp start at -1.
 */
package settings;

public final class PendingInput {
   public CharSequence text = "";
   public int index = -1;
   public long timestamp = -1L;
}
