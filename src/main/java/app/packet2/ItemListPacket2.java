/*
 * Decodes a selected id and a count-prefixed list of ClanWarItem records, then optionally the
 * invitees of the item whose id matches the selection. Each record packs effect, size, lock, mode
 * and active bits into two bytes. The items list is cleared first, so each read replaces the
 * previous contents. A truncated payload throws out of read.
 */
package app.packet2;

import software.torrozo.nebuluous_engine.clanwars.ClanWarMode;
import clanwar.CWSize;
import clanwar.ClanWarInvitee;
import app.clanwar.ClanWarItem;
import app.game.Effect;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public final class ItemListPacket2 extends BasePacket {
  public final ArrayList items = new ArrayList();

  public int selectedId;

  public ItemListPacket2() {
    super((byte)18);
  }

  @Override
  public final boolean read(Frame frame) {
    try {
      PacketReader in = new PacketReader(new ByteArrayInputStream(frame.data));
      ClanWarItem selectedItem = null;
     
      this.selectedId = in.readInt();
      // count is a signed byte, so a value of 0x80 or above is negative and yields no items.
      byte count = in.readByte();
      this.items.clear();
      for (int i = 0; i < count; i++) {
        ClanWarItem item = new ClanWarItem();
        item.name = in.readUTF();
        // The icon length is a signed byte; a negative value makes the allocation throw.
        item.icon = new byte[in.readByte()];
        in.readFully(item.icon);
        item.id = in.readInt();
        item.tier = in.readByte();
        item.rank = in.readByte();
        int row = in.readByte();
        // Bits 0-2 give the effect, bits 3-4 the size and bit 5 the lock flag; for example row
        // 0x2B gives effect 3, size 1 and locked true.
        byte effectCode = (byte)(row & 0x7);
        byte sizeCode = (byte)((row & 0x18) >>> 3);
        item.locked = (byte)((row & 0x20) >>> 5) == 1;
        // Effect codes 6 and 7 fall back to slot 0.
        item.effect = Effect.BY_SLOT[(effectCode >= 6) ? 0 : effectCode];
        CWSize size = CWSize.NONE;
        try {
          // An index beyond BY_CODE is caught and leaves size as NONE.
          size = CWSize.BY_CODE[sizeCode];
        } catch (Exception e) {}
        item.size = size;
        row = in.readByte();
        byte code = (byte)(row & 0xF);
        item.active = (byte)((row & 0x10) >>> 4) == 1;
        item.mode = ClanWarMode.BY_CODE[(code < ClanWarMode.BY_CODE.length) ? code : 0];
        switch (item.size.code) {
          case 0:
            item.slotCount = 3;
            break;
          case 1:
            item.slotCount = 5;
            break;
          case 2:
            item.slotCount = 8;
            break;
          case 3:
            item.slotCount = 2;
            break;
          default:
            item.slotCount = 0;
            break;
        } 
        item.invitees = new ArrayList();
        // If several items share selectedId, the last one becomes the selected item.
        if (item.id == this.selectedId)
          selectedItem = item; 
        this.items.add(item);
      } 
      // Invitees are only sent for the selected item.
      if (selectedItem != null && in.available() > 0) {
        int inviteeCount = in.readByte();
        for (int j = 0; j < inviteeCount; j++) {
          ClanWarInvitee invitee = new ClanWarInvitee(0);
          invitee.id = in.readInt();
          invitee.name = in.readUTF();
          invitee.accepted = in.readBoolean();
          selectedItem.invitees.add(invitee);
        } 
      } 
      return true;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  // Rethrows checked stream exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }
}
