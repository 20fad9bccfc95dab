/*
 * Clan war notification packet; its decode reads nothing and returns true.
 */
package net.ixvevel;

import app.packet2.RawPacket;

public class ClanWarNotificationPacket extends Packet {

	public ClanWarNotificationPacket() {
		super(PacketType.CLAN_WAR_NOTIFICATION);
	}

	@Override
	public boolean decode(RawPacket packet) {
		return true;
	}

}
