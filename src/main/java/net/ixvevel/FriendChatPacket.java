package net.ixvevel;

import app.packet2.RawPacket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

/**
 * A chat line between friends. The client sends the friend's account id and the text; the server
 * delivers the sender's account id and name, the text, the message id and the recipient's
 * account id (to the recipient, and back to the sender).
 */
public class FriendChatPacket extends Packet {
    public int accountId;
    public String name;
    public String message;
    public long messageId;
    public int recipientId;

    public FriendChatPacket() {
        super(PacketType.FRIEND_CHAT_MESAGE);
    }

    public static byte[] encode(PacketWriter writer, int requestId, int accountId, String message, int protocolVersion) {
        try {
            writeHeaderWithRequestId(writer, PacketType.FRIEND_CHAT_MESAGE, requestId);
            writer.writeInt(accountId);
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
        accountId = in.readInt();
        name = in.readUTF();
        message = in.readUTF();
        messageId = in.readLong();
        recipientId = in.readInt();
        return true;
    }
}
