/*
 * Packet type whose read accepts every frame without looking at it.
 */
package app.packet2;

public final class AckPacket extends BasePacket {
  public AckPacket() {
    super((byte)19);
  }

  @Override
  public final boolean read(Frame frame) {
    return true;
  }
}
