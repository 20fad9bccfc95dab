/*
 * Encodes a score, a multiplier and, for newer protocols, a bonus. The 882 threshold gates the
 * trailing 24-bit bonus both in the size given to Packet and in write.
 */
package app.action;

import net.ixvevel.PacketWriter;

import java.io.IOException;

public class XpGained2 extends Packet {
	public int score;
	public float multiplier;
	public int bonus;
	
	public XpGained2(int score, float multiplier, int bonus, int bigVersion) {
		// The size grows by 3 only when bigVersion reaches 882; write checks protocolVersion
		// instead, so the two must be given the same version for the count to cover the bonus.
		super(OpCode.XP_GAINED_2, 5+(bigVersion >= 882 ? 3 : 0));
		this.score = score;
		this.multiplier = multiplier;
		this.bonus = bonus;
	}

	@Override
	public void write(PacketWriter writer, float fpsMult, short protocolVersion) throws IOException {
		writer.writeByte(this.opCode.ordinal());
		writer.writeInt24(this.score);
		// The multiplier is shifted down by one before scaling into the 0–1 bounds, so 1.5 is
		// written as 0.5.
		writer.writeScaledShort(this.multiplier-1, 0, 1);
		if(protocolVersion >= 882) writer.writeInt24(this.bonus);
	}

	@Override
	public boolean isValid(int width, int height) {
		return true;
	}

}
