/*
 * Performs the confirmed action for one record after Yes in a dialog opened by
 * ActionClickListener. Action 0 writes an invite packet with the record id. Action 1 removes the
 * record from the selected group's stored list and from the adapter. Action 2 joins through
 * joinWithSession, and any other value joins through joinWithDefault.
 */
package app.ui;

import app.game.Record;

import app.game.ServerConnection;

import android.content.DialogInterface;

import app.packet2.BasePacket;

import app.packet2.PacketBuffer;

import app.packet2.PacketWriter;

import java.util.List;
import java.util.logging.Level;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
   public final int action;
   public final WatcheeAdapter owner;
   public final Record item;

   @Override
   public void onClick(DialogInterface dialog, int which) {
      switch(this.action) {
      case 0:
         WatcheeAdapter sender = this.owner;
         Record invited = this.item;
         ServerConnection game = sender.activity.game;
         int recordId = invited.count;
         // Locking the connection keeps the seq and ack reads and the write together, so another
         // sender cannot take the same sequence number in between.
         synchronized(game) {
            PacketWriter writer = new PacketWriter();
            PacketBuffer transport = game.transport;
            int seq = game.getSeq();
            int ack = game.getAck();
            byte[] packet;
            // packet 95 carrying the record id; null is sent when writing fails
            build: {
               try {
                  BasePacket.writeHeader((byte) 95, seq, writer);
                  writer.writeBoolean(false);
                  writer.writeByte(1);
                  writer.writeInt(recordId);
                  // The current ack value follows the record id in the packet body.
                  writer.writeInt(ack);
               } catch (Exception e) {
                  Level level = Level.SEVERE;
                  e.toString();
                  packet = null;
                  break build;
               }

               packet = writer.toByteArray();
            }

            transport.writeBytes(packet);
         }
         break;
      case 1:
         WatcheeAdapter adapter = this.owner;
         List list = (List) adapter.activity.gameState.groupLists.get(WatcheeAdapter.selectedGroup);
         Record removed = this.item;
         // The id is boxed on purpose: this makes List.remove(Object) remove the matching id. With
         // a plain int, List.remove(int) would remove whatever element sits at that index.
         list.remove(Integer.valueOf(removed.count));
         // The record leaves both the stored group list and the adapter's rows.
         // notifyDataSetChanged then redraws the list.
         adapter.removeItem(removed);
         adapter.notifyDataSetChanged();
         break;
      case 2:
         this.owner.activity.game.joinWithSession(this.item);
         break;
      default:
         this.owner.activity.game.joinWithDefault(this.item);
      }

   }

   public ConfirmClickListener(WatcheeAdapter owner, Record item, int action) {
      this.action = action;
      this.owner = owner;
      this.item = item;
   }
}
