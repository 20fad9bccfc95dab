/*
 * Decodes a spectate change as a state byte followed by an optional target id. A payload of only
 * one byte leaves targetId at 0.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class SpectateChangePacket extends Packet {
	
	public byte spectateState;
	public int targetId;
	
	public SpectateChangePacket() {
		super(PacketType.SPECTATE_CHANGE);
	}

	@Override
	public boolean decode(RawPacket p) throws IOException {
		requestId = p.requestId;
		DataInputStream s = new PacketInputStream(new ByteArrayInputStream(p.data));
		spectateState = s.readByte();
		if(s.available() > 0)
			targetId = s.readInt();
		else targetId = 0;
		return true;
	}

}
