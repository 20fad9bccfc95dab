/*
 * Internal player stats request packet; its decode reads nothing and returns false.
 */
package net.ixvevel;

import app.packet2.RawPacket;

public class PlayerStatsRequestPacket extends Packet {

	public PlayerStatsRequestPacket() {
		super(PacketType.GET_PLAYER_STATS_INTERNAL);
	}

	@Override
	public boolean decode(RawPacket packet) {
		return false;
	}

}
