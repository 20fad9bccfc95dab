/*
 * Runs the Yes/OK step of the clan-member confirmations raised by ClanMemberListener. Code 0 opens
 * a numeric account-ID prompt that continues in DialogClickListener4 code 4. Code 1 spectates
 * through joinWithSession and code 2 joins through joinWithDefault. Any other code builds a
 * type-95 packet that carries the member's count and sends it on the connection's transport while
 * holding the connection's lock.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import app.dialog.StatsHelper;
import app.game.Record;
import app.game.ServerConnection;
import app.packet2.BasePacket;
import app.packet2.PacketTransport;
import app.packet2.PacketWriter;

import java.util.logging.Level;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class DialogActionListener2 implements DialogInterface.OnClickListener {
    /**
     * Set by ClanMemberListener: 0 make leader, 1 spectate, 2 join, 3 invite; only 0–2 are matched
     * explicitly.
     */
    public final int action;
    public final ClanMemberAdapter adapter;
    public final Record member;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i2) {
        int i3 = action;
        Record record = member;
        ClanMemberAdapter clanMemberAdapter = adapter;
        switch (i3) {
            case 0 -> {
                clanMemberAdapter.getClass();
                MainActivity mainActivity = clanMemberAdapter.activity;
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                builder.setTitle(mainActivity.getString(R.string.Specify_Account_ID));
                EditText editText = new EditText(mainActivity);
                // Input type 2 is InputType.TYPE_CLASS_NUMBER, since an account ID is numeric.
                editText.setInputType(2);
                builder.setView(editText);
                builder.setPositiveButton(mainActivity.getString(R.string.OK), new DialogClickListener4(clanMemberAdapter, editText, record, 4));
                builder.setNegativeButton(mainActivity.getString(R.string.CANCEL), null);
                StatsHelper.showDialogWithInput(builder, editText);
            }
            case 1 -> clanMemberAdapter.activity.game.joinWithSession(record);
            case 2 -> clanMemberAdapter.activity.game.joinWithDefault(record);
            default -> {
                ServerConnection serverConnection = clanMemberAdapter.activity.game;
                int i4 = record.count;
                byte[] bytes = null;
                // Locking the connection keeps the seq and ack reads and the send together,
                // relative to other code that synchronizes on the same ServerConnection.
                synchronized (serverConnection) {
                    PacketWriter packetWriter = new PacketWriter();
                    PacketTransport transport = serverConnection.transport;
                    int seq = serverConnection.getSeq();
                    int ack = serverConnection.getAck();
                    // on a write failure a null packet is still handed to the transport
                    build: {
                        try {
                            // Packet body layout in write order: header for type 95 with the
                            // sequence number, boolean false, byte 1, the member's count as an
                            // int, then the ack as an int.
                            BasePacket.makeSTPacket((byte) 95, seq, packetWriter);
                            packetWriter.writeBoolean(false);
                            packetWriter.writeByte(1);
                            packetWriter.writeInt(i4);
                            packetWriter.writeInt(ack);
                        } catch (Exception e2) {
                            Level level = Level.SEVERE;
                            e2.toString();
                            break build;
                        }
                        // bytes is assigned only when every write above succeeded.
                        bytes = packetWriter.toByteArray();
                    }
                    transport.writeBytes(bytes);
                }
            }
        }
    }

    public DialogActionListener2(ClanMemberAdapter clanMemberAdapter, Record record, int i2) {
        this.action = i2;
        this.adapter = clanMemberAdapter;
        this.member = record;
    }
}
