/*
 * Packet type whose read returns false for every frame, reading nothing.
 */
package app.packet2;

public final class EmptyPacket extends BasePacket {
  @Override
  public final boolean read(Frame frame) {
    return false;
  }
  
  public EmptyPacket() {
    super((byte)55);
  }
}
