/*
 * Parses a group chat membership update. The update holds a group id, a user id and a status,
 * followed by the affected member's id and name only when the status is JOINED or LEFT.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import chat.ChatSender;
import java.io.ByteArrayInputStream;
import java.io.IOException;

public class GroupChatStatusPacket extends Packet
{
	public long groupId;
	public int userId;
	public ChatSender statusType;
	public int memberId;
	public String memberName;
	public GroupChatStatusPacket() { super(PacketType.GROUP_CHAT_STATUS); }

	@Override
	public boolean decode(RawPacket data) throws IOException
	{
		PacketInputStream input = new PacketInputStream(new ByteArrayInputStream(data.data));
		this.groupId = input.readLong();
		this.userId = input.readInt();
		this.statusType = ChatSender.fromByte(input.readByte());
		switch (this.statusType)
		{
			case JOINED:
			case LEFT:
			{
				this.memberId = input.readInt();
				this.memberName = input.readUTF();
				break;
			}
			// Other statuses carry no member fields, so memberId and memberName keep their earlier
			// values.
			default:
				break;
		}
		return true;
	}
}
