/*
 * Internal clan war forfeit packet; its decode reads nothing and returns false.
 */
package net.ixvevel;

import app.packet2.RawPacket;

public class ClanWarForfeitPacket extends Packet {
	public ClanWarForfeitPacket() {
		super(PacketType.CLAN_WAR_FORFEIT_INTERNAL);
	}

	@Override
	public boolean decode(RawPacket packet) {
		return false;
	}
}
