/*
 * Copies the frame tick and consumes an optional int; an empty payload is accepted.
 */
package app.packet2;

import java.io.ByteArrayInputStream;

public final class OptionalPacket extends BasePacket {
  @Override
  public final boolean read(Frame frame) {
    try {
      this.tick = frame.tick;
      PacketReader in = new PacketReader(new ByteArrayInputStream(frame.data));
      int value = 0;
      // The int is read only when bytes remain, so a zero-length payload does not throw
      // EOFException.
      if (in.available() > 0)
        value = in.readInt(); 
      return true;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }
  
  public OptionalPacket() {
    super((byte)32);
  }

  // Rethrows checked stream exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }
}
