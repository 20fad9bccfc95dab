/*
 * Acts on a dialog choice about a Record from the friend list, picked by the action code. Code 0
 * joins the record's game with a session, code 1 joins with defaults, and code 2 removes the
 * friend. Any other code sends packet 95 to the game server. Both the removal and the packet use
 * the record's count field as the account id.
 */
package app.ui;

import app.game.Record;
import app.game.ServerConnection;

import android.content.DialogInterface;

import app.packet2.PacketWriter;
import app.packet2.BasePacket;
import app.packet2.PacketBuffer;

import java.util.logging.Level;

import software.torrozo.nebulous.application.MainActivity;

/**
 * Dialog click listener acting on a record of a {@link FriendListAdapter}.
 */
public final class InvitationClickListener implements android.content.DialogInterface.OnClickListener {
    /**
     * Supplies the activity, its game connection and its network client, and holds the list the
     * record is removed from.
     */
    public final FriendListAdapter owner;
    public final Record invite;
    // selects which action onClick performs
    public final int action;

    public InvitationClickListener(final FriendListAdapter owner, final Record invite, final int action) {
        this.action = action;
        this.owner = owner;
        this.invite = invite;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        switch (this.action) {
            case 0: {
                this.owner.activity.game.joinWithSession(this.invite);
                return;
            }
            case 1: {
                this.owner.activity.game.joinWithDefault(this.invite);
                return;
            }
            case 2: {
                final FriendListAdapter adapter = this.owner;
                final MainActivity activity = adapter.activity;
                final Record record = this.invite;
                // The contact is dropped from chat, then from the server's friend list with false,
                // and only then from the adapter.
                activity.chatManager.removeContact(record.count);
                activity.networkClient.removeFriend(record.count, false);
                adapter.remove(record);
                adapter.notifyDataSetChanged();
                return;
            }
            default: {
                final FriendListAdapter adapter = this.owner;
                final Record record = this.invite;
                final ServerConnection game = adapter.activity.game;
                final int accountId = record.count;
                // Seq, ack and the write happen while holding the game object's monitor, keeping
                // them consistent with other code that locks the same object.
                synchronized(game) {
                    final PacketWriter writer = new PacketWriter();
                    final PacketBuffer transport = game.transport;
                    final int seq = game.getSeq();
                    final int ack = game.getAck();
                    byte[] bytes = null;
                    boolean written = false;
                    try {
                        // Layout: header with type 95 and seq, boolean false, byte 1, the account
                        // id as an int, and ack as a trailing int.
                        BasePacket.writeHeader((byte) 95, seq, writer);
                        writer.writeBoolean(false);
                        writer.writeByte(1);
                        writer.writeInt(accountId);
                        writer.writeInt(ack);
                        written = true;
                    }
                    catch(Exception e) {
                        final Level level = Level.SEVERE;
                        e.toString();
                    }
                    // Bytes come from the writer only when every write completed.
                    if (written) {
                        bytes = writer.toByteArray();
                    }

                    transport.writeBytes(bytes);
                }

                return;
            }
        }
    }
}
