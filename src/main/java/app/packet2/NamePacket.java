/*
 * Consumes a frame of two strings followed by up to three optional sections, storing only the
 * frame tick.
 */
package app.packet2;

import app.game.ElementType;
import java.io.ByteArrayInputStream;

public final class NamePacket extends BasePacket {
  @Override
  public final boolean read(Frame frame) {
    try {
      this.tick = frame.tick;
      PacketReader in = new PacketReader(new ByteArrayInputStream(frame.data));
      in.readUTF();
      in.readUTF();
      // Each optional section is read only while bytes remain, so a payload may end after any
      // complete section.
      if (in.available() > 0) {
        int n;
        byte[] flags = new byte[n = in.readByte()];
        // The length is checked after allocation: 17 to 127 throw this error, while a negative
        // byte throws when the array is created.
        if (n > 16)
          throw new RuntimeException("INVALID ALIAS COLORS LENGTH!"); 
        in.readFully(flags, 0, n);
      } 
      if (in.available() > 0) {
        ElementType elementType = ElementType.fromCode(in.readByte());
      
      }
      if (in.available() > 0)
        in.readInt(); 
      return true;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }
  
  public NamePacket() {
    super((byte)29);
  }

  // Rethrows checked stream exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }
}
