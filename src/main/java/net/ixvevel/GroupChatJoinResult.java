/*
 * Parses the reply to a group chat join. The reply holds a group id, a status byte and an int,
 * plus a member list that is present only when the status is JOIN_SUCCESS.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import chat.ChatMessageInfo;
import chat.ChatRecipient;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GroupChatJoinResult extends Packet
{
	public long groupId;
	public ChatMessageInfo joinStatus;
	public int requestId2;
	/**
	 * Never assigned for any status other than JOIN_SUCCESS, so on a new instance it stays null.
	 */
	public List<ChatRecipient> members;
	public GroupChatJoinResult() { super(PacketType.GROUP_CHAT_RESULT); }

	@Override
	public boolean decode(RawPacket data) throws IOException
	{
		PacketInputStream input = new PacketInputStream(new ByteArrayInputStream(data.data));
		this.groupId = input.readLong();
		this.joinStatus = ChatMessageInfo.fromByte(input.readByte());
		this.requestId2 = input.readInt();
		switch (this.joinStatus)
		{
			case JOIN_SUCCESS:
			{
				// Member list is only sent on a successful join
				byte count;
				// The count is signed, so a byte of 0x80 or more gives a negative value, for which
				// new ArrayList throws IllegalArgumentException.
				count = input.readByte();
				this.members = new ArrayList<>(count);
				for (int i = 0; i < count; i++)
				{
					ChatRecipient recipient = new ChatRecipient();
					recipient.id = input.readInt();
					recipient.name = input.readUTF();
					this.members.add(recipient);
				}
				break;
			}
			default:
				break;
		}
		return true;
	}
}
