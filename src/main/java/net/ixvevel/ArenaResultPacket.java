/*
 * Packet bound to ARENA_RESULT_INTERNAL whose decode reads nothing and returns false.
 */
package net.ixvevel;

import app.packet2.RawPacket;

public class ArenaResultPacket extends Packet {

	public ArenaResultPacket() {
		super(PacketType.ARENA_RESULT_INTERNAL);
	}

	@Override
	public boolean decode(RawPacket packet) {
		return false;
	}
}
