/*
 * Internal TTL refresh request packet; its decode reads nothing and returns false.
 */
package net.ixvevel;

import app.packet2.RawPacket;

public class TtlRefreshRequestPacket extends Packet {

	public TtlRefreshRequestPacket() {
		super(PacketType.TTL_REFRESH_REQUEST_INTERNAL);
	}

	@Override
	public boolean decode(RawPacket packet) {
		return false;
	}

}
