package net.ixvevel;

import app.packet2.RawPacket;
import java.util.ArrayList;
import java.util.List;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

/**
 * The answer to creating, joining or leaving a group chat: the group id, the members' names and
 * the message id.
 */
public class GroupChatResultPacket extends Packet {
    public int groupId;
    public List<String> members = new ArrayList<>();
    public long messageId;

    public GroupChatResultPacket() {
        super(PacketType.GROUP_CHAT_RESULT);
    }

    @Override
    public boolean decode(RawPacket raw) throws IOException {
        requestId = raw.requestId;
        DataInputStream in = new PacketInputStream(new ByteArrayInputStream(raw.data));
        groupId = in.readInt();
        members.clear();
        for (int n = in.readUnsignedByte(); n > 0; n--)
            members.add(in.readUTF());
        messageId = in.readLong();
        return true;
    }
}
