/*
 * Encodes and decodes packet 27, a player-state record of fixed fields followed by optional
 * trailing sections. encode writes the header and every field in one order, and read walks the
 * same order, keeping only a few values in public fields and skipping the rest. After the leading
 * fields, each section is guarded by a remaining-bytes check, so shorter payloads are accepted.
 * read can also push mode and stance into GameWorld, depending on the mode byte and on whether the
 * trailing tier byte is present.
 */
package app.packet2;

import app.arena.ArenaMode;
import app.game.Difficulty;
import app.game.Effect;
import app.game.ElementType;
import app.game.GameMode;
import app.game.GameWorld;
import app.game.MathUtil;
import java.io.ByteArrayInputStream;

public final class PlayerStatePacket extends BasePacket {
  public byte type3;
  public byte level;
  public boolean enabled;
  public boolean[] flags;
  
  /**
   * Any exception, including a NullPointerException from a null enum argument or a null
   * aliasColorIds, makes encode return null instead of bytes.
   */
  public static byte[] encode(PacketWriter out, int tick, String displayName, boolean popupAll, int colorCode, int brand, String accessoryCode, ElementType elementType, byte[] aliasColorIds, GameMode modeType, byte aliasCount, Difficulty level, Effect effectSlot, short position, short cooldownSeconds, boolean fixedPosition, int effectTier, boolean[] aliasHidden, ArenaMode arenaMode, byte performanceScore, boolean breaksArmor, boolean armorPenetration, int armorLevels, boolean equalizeStats, boolean infiniteLives, boolean friendlyFire, boolean superTeamLeader) {
    try {
      BasePacket.writeHeader((byte)27, tick, out);
      out.writeBoolean(popupAll);
      out.writeByte(colorCode);
      out.writeByte(brand);
      out.writeByte(modeType.id);
      out.writeByte(aliasCount);
      out.writeByte(effectSlot.code);
      out.writeByte(level.id);
      out.writeUTF(displayName);
      out.writeUTF(accessoryCode);
      out.writeFloat(15.65F);
      out.writeShort(position);
      out.writeShort(cooldownSeconds);
      out.writeBoolean(fixedPosition);
      out.writeByte(aliasColorIds.length);
      out.write(aliasColorIds, 0, aliasColorIds.length);
      // A null aliasHidden is sent as length -1 with no booleans, which read turns back into a
      // null flags array.
      out.writeByte((aliasHidden != null) ? aliasHidden.length : -1);
      if (aliasHidden != null)
        for (int i = 0, n = aliasHidden.length; i < n; i++)
          out.writeBoolean(aliasHidden[i]); 
      out.writeByte(arenaMode.id);
      out.writeByte(performanceScore);
      out.writeBoolean(breaksArmor);
      out.writeBoolean(armorPenetration);
      out.writeByte(elementType.code);
      out.writeInt(armorLevels);
      out.writeBoolean(equalizeStats);
      out.writeByte(effectTier);
      out.writeBoolean(infiniteLives);
      out.writeBoolean(friendlyFire);
      out.writeBoolean(superTeamLeader);
    } catch (Exception e) {
      return null;
    } 
    return out.toByteArray();
  }

  @Override
  public final boolean read(Frame frame) {
    try {
      this.tick = frame.tick;
      PacketReader in = new PacketReader(new ByteArrayInputStream(frame.data));
      in.readBoolean();
      in.readByte();
      in.readByte();
      // type3 receives the byte encode writes from modeType.id, and level receives the one written
      // from aliasCount.
      this.type3 = in.readByte();
      this.level = in.readByte();
      byte typeByte = in.readByte();
      if (typeByte >= 0 && typeByte < 10) {
        Effect currentEffect = Effect.BY_CODE[typeByte];
      }
      in.readByte();
      in.readUTF();
      in.readUTF();
      in.readFloat();
      in.readShort();
      in.readShort();
      // enabled receives the byte encode writes from fixedPosition.
      this.enabled = in.readBoolean();
      this.flags = null;
      // The remaining fields are optional; shorter payloads simply end early.
      if (in.available() > 0) {
        int n;
        byte[] flags = new byte[n = in.readByte()];
        // Lengths above 16 are rejected after allocation; a negative length throws when the array
        // is created.
        if (n > 16)
          throw new RuntimeException("INVALID ALIAS COLORS LENGTH!"); 
        in.readFully(flags, 0, n);
      } 
      if (in.available() > 0) {
        int i;
        // A negative length, as written for a null aliasHidden, leaves flags null; a length of
        // zero gives an empty array.
        if ((i = in.readByte()) >= 0) {
          this.flags = new boolean[i];
          for (int i1 = 0; i1 < this.flags.length; i1++)
            this.flags[i1] = in.readBoolean(); 
        } 
      } 
      if (in.available() > 0) {
        ArenaMode arenaMode = ArenaMode.fromId(in.readByte());
      
      }
      if (in.available() > 0) {
        int i = in.readByte();
      
      }
      if (in.available() > 0) {
        in.readBoolean();
        in.readBoolean();
      
      }
      if (in.available() > 0) {
        ElementType elementType = ElementType.fromCode(in.readByte());
      
      }
      if (in.available() > 0) {
        int i = in.readInt();
      
      }
      if (in.available() > 0) {
        in.readBoolean();
      
      }
      byte t = this.type3;
      GameMode modeType = GameMode.FFA;
      // Modes 21 and 40 force enabled true and level 1 before the stance step below, so a stance
      // set for them uses level 1 and enabled true.
      if (t == 21 || t == 40) {
        this.enabled = true;
        this.level = 1;
        GameWorld.setMode((byte)1, modeType = GameMode.fromId(t));
      } 
      // setStance runs only when the payload ends before the tier byte; when the byte is present
      // it is consumed and no stance is set.
      if (in.available() > 0) {
        in.readByte();
      } else {
        GameWorld.setStance(MathUtil.clampStance(this.level), this.enabled);
      } 
      if (in.available() > 0)
        in.readBoolean(); 
      if (in.available() > 0)
        in.readBoolean(); 
      if (in.available() > 0) {
        in.readBoolean();
      
      }
      return true;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }
  
  public PlayerStatePacket() {
    super((byte)27);
  }

  // Rethrows checked stream exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }
}
