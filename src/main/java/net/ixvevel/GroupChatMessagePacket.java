package net.ixvevel;

import app.packet2.RawPacket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

/**
 * A chat line in a group chat. The client sends the group id and the text; the server delivers
 * them with the sender's ids, name and name colours (message), the message id and the text (extra).
 */
public class GroupChatMessagePacket extends Packet {
    public int groupId;
    public int senderId;
    public int accountId;
    public String senderName;
    public byte[] message;
    public long messageId;
    public String extra;

    public GroupChatMessagePacket() {
        super(PacketType.GROUP_CHAT_MESSAGE);
    }

    public static byte[] encode(PacketWriter writer, int requestId, int groupId, String message, int protocolVersion) {
        try {
            writeHeaderWithRequestId(writer, PacketType.GROUP_CHAT_MESSAGE, requestId);
            writer.writeInt(groupId);
            writer.writeUTF(message);
            writer.writeShort(protocolVersion);
        } catch (Exception e) {
            Logger.log(Level.SEVERE, "Exception occurred writing data. " + e.toString(), e);
            return null;
        }
        return writer.toBytes();
    }

    @Override
    public boolean decode(RawPacket raw) throws IOException {
        requestId = raw.requestId;
        DataInputStream in = new PacketInputStream(new ByteArrayInputStream(raw.data));
        groupId = in.readInt();
        senderId = in.readInt();
        accountId = in.readInt();
        senderName = in.readUTF();
        message = new byte[in.readByte()];
        in.readFully(message);
        messageId = in.readLong();
        extra = in.readUTF();
        return true;
    }
}
