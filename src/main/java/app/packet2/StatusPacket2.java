/*
 * Consumes a short, a byte and a boolean, then an optional int, keeping only the frame tick.
 */
package app.packet2;

import java.io.ByteArrayInputStream;

public final class StatusPacket2 extends BasePacket {
  @Override
  public final boolean read(Frame frame) {
    try {
      this.tick = frame.tick;
      PacketReader in = new PacketReader(new ByteArrayInputStream(frame.data));
      in.readShort();
      in.readByte();
      in.readBoolean();
      // Without this guard, a payload ending after the boolean would throw EOFException.
      if (in.available() > 0)
        in.readInt(); 
      return true;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }
  
  public StatusPacket2() {
    super((byte)17);
  }

  // Rethrows checked stream exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }
}
