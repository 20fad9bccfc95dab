/*
 * A packet of type START_GAME_INTERNAL with no fields or decode logic of its own.
 */
package net.ixvevel;

public class StartGameInternalPacket extends Packet {

	public StartGameInternalPacket() {
		super(PacketType.START_GAME_INTERNAL);
	}
}
