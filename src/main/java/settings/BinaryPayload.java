/*
 * Mutable holder pairing a raw byte array with text that starts empty.
 */
package settings;

public final class BinaryPayload {
   public byte[] data;
   public String text = "";
}
