/*
 * Decodes a slot byte followed by two bytes and two ints into public fields; the frame tick is not
 * copied.
 */
package app.packet2;

import app.game.Effect;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class CountersPacket extends BasePacket {
  public Effect species;
  
  public int first;
  
  public int second;
  
  public int third;
  
  public int fourth;
  
  @Override
  public final boolean read(Frame frame) {
    try {
      DataInputStream in = new PacketReader(new ByteArrayInputStream(frame.data));
      byte speciesByte = in.readByte();
      // Out-of-range slots fall back to 0, so only BY_SLOT indexes 0 to 6 are read; for example 9
      // or -1 becomes slot 0.
      if (speciesByte < 0 || speciesByte > 6)
        speciesByte = 0; 
      this.species = Effect.BY_SLOT[speciesByte];
      // readByte sign-extends, so a byte of 0xFF stores -1 here and in second.
      this.first = in.readByte();
      this.second = in.readByte();
      this.third = in.readInt();
      this.fourth = in.readInt();
      return true;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }
  
  public CountersPacket() {
    super((byte)50);
  }

  // Rethrows checked stream exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }
}
