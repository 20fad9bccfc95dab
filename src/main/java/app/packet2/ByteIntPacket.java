/*
 * Decodes a frame holding one byte and an optional trailing int into public fields, copying the
 * frame tick.
 */
package app.packet2;

import java.io.ByteArrayInputStream;

public final class ByteIntPacket extends BasePacket {
  public byte code;
  
  public int extra;
  
  @Override
  public final boolean read(Frame frame) {
    try {
      this.tick = frame.tick;
      PacketReader in = new PacketReader(new ByteArrayInputStream(frame.data));
      this.code = in.readByte();
      // When nothing follows the byte, extra is reset to zero, so no value from an earlier read
      // survives.
      if (in.available() > 0) {
        this.extra = in.readInt();
      } else {
        this.extra = 0;
      } 
      return true;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  public ByteIntPacket() {
    super((byte)16);
  }

  // Rethrows checked stream exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }
}
