/*
 * Plain mutable holder of four values, all starting at zero or false.
 */
package app.packet2;

public final class Flags {
  public byte kind = 0;
  
  public byte tier = 0;
  
  public int count = 0;
  
  public boolean active = false;
}
