/*
 * A packet of type JOINED_GAME_INTERNAL with no fields or decode logic of its own.
 */
package net.ixvevel;

public class JoinedGameInternalPacket extends Packet {

	public JoinedGameInternalPacket() {
		super(PacketType.JOINED_GAME_INTERNAL);
	}

}
