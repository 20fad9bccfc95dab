/*
 * Decodes a fixed record of one byte, three longs and eight ints into a new SessionState, and
 * copies the frame tick.
 */
package app.packet2;

import app.game.GameMode;
import app.game.SessionState;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class StatsPacket extends BasePacket {
  public SessionState monster;

  @Override
  public final boolean read(Frame frame) {
    try {
      this.tick = frame.tick;
      DataInputStream in = new PacketReader(new ByteArrayInputStream(frame.data));
      (this.monster = new SessionState(null, null, new byte[0])).owner = GameMode.fromId(in.readByte());
      // Every field is required, and the longs are 8-byte big-endian values as DataInputStream
      // defines them; a shorter payload throws EOFException and leaves monster partly filled.
      this.monster.startTime = in.readLong();
      this.monster.endTime = in.readLong();
      this.monster.elapsedTicks = in.readLong();
      this.monster.magicPower = in.readInt();
      this.monster.strength = in.readInt();
      this.monster.hitRate = in.readInt();
      this.monster.jumpPower = in.readInt();
      this.monster.maxDamage = in.readInt();
      this.monster.moveRange = in.readInt();
      this.monster.pointsI = in.readInt();
      this.monster.level = in.readInt();
      return true;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }
  
  public StatsPacket() {
    super((byte)105);
  }

  // Rethrows checked stream exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }
}
