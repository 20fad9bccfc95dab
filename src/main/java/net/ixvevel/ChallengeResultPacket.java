/*
 * Decodes a challenge result from a raw packet by reading, in order, a status chosen by its byte
 * index, a UTF token and an int value.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import app.game.ChallengeStatus;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class ChallengeResultPacket extends Packet {

	public ChallengeStatus challengeType;
	public String challengeToken;
	public int challengeValue;
	
	public ChallengeResultPacket() {
		super(PacketType.CHALLENGE_RESULT);
	}
	
	@Override
	public boolean decode(RawPacket p) throws IOException {
		DataInputStream s = new PacketInputStream(new ByteArrayInputStream(p.data));
		byte type = s.readByte();
		// An index of -1, or one equal to VALUES.length, raises IOException here instead of an
		// array index error on the lookup below.
		if (type < 0 || type >= ChallengeStatus.VALUES.length) {
			throw new IOException("Invalid challenge type: " + type);
		}
		challengeType = ChallengeStatus.VALUES[type];
		challengeToken = s.readUTF();
		challengeValue = s.readInt();
		return true;
	}
}
