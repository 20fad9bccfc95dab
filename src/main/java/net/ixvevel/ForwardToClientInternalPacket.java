/*
 * Holds a payload and its size for forwarding. decode reads nothing and returns false, and
 * toString formats payload together with payloadSize.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import app.game.TimeUtil;

public class ForwardToClientInternalPacket extends Packet {

	public int payloadSize;
	public byte[] payload;
	
	public ForwardToClientInternalPacket() {
		super(PacketType.FWD_TO_CLIENT_INTERNAL);
	}

	public String toString() {
		return TimeUtil.formatBytes(payload, payloadSize);
	}
	
	@Override
	public boolean decode(RawPacket p) {
		return false;
	}

}
