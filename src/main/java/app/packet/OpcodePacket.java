/*
 * Builds a one-byte instruction whose opcode is picked from an int kind: the constructor resolves
 * kind to an Opcode through opcodeFor and stores both, and write emits just that opcode byte,
 * matching the declared size of 1; isValid accepts every kind.
 */
package app.packet;

import app.packet2.PacketWriter;

import java.io.IOException;

public final class OpcodePacket extends Instruction {

	// maps the packet kind to its opcode; unknown kinds use OP_5
	private static Opcode opcodeFor(int kind) {
		// Kinds 1 to 18 map to distinct opcodes; 0, negatives and anything above 18 reach the
		// default, so new OpcodePacket(0) and new OpcodePacket(25) both carry OP_5.
		return switch (kind) {
			case 1 -> Opcode.OP_13;
			case 2 -> Opcode.OP_11;
			case 3 -> Opcode.OP_12;
			case 4 -> Opcode.OP_29;
			case 5 -> Opcode.OP_10;
			case 6 -> Opcode.OP_41;
			case 7 -> Opcode.OP_44;
			case 8 -> Opcode.OP_27;
			case 9 -> Opcode.OP_26;
			case 10 -> Opcode.OP_2;
			case 11 -> Opcode.OP_1;
			case 12 -> Opcode.OP_3;
			case 13 -> Opcode.OP_21;
			case 14 -> Opcode.OP_30;
			case 15 -> Opcode.OP_52;
			case 16 -> Opcode.OP_53;
			case 17 -> Opcode.OP_9;
			case 18 -> Opcode.OP_0;
			default -> Opcode.OP_5;
		};
	}

	/**
	 * kind is kept alongside the resolved opcode and only steers the switch in write.
	 */
	public final int kind;

	public OpcodePacket(int kind) {
		super(opcodeFor(kind), 1);
		this.kind = kind;
	}

	@Override
	public final boolean isValid(int maxSlots, int version) {
		return true;
	}

	@Override
	public final void write(PacketWriter buffer, float heightScale, short version) throws IOException {
		// Every branch writes the same single opcode byte, and unlisted kinds land on default,
		// which falls into case 0, so the output depends on kind only through the opcode chosen in
		// the constructor.
		switch(this.kind) {
			default:
			case 0:
				buffer.writeByte(this.opcode.code);
				break;
			case 1:
				buffer.writeByte(this.opcode.code);
				break;
			case 2:
				buffer.writeByte(this.opcode.code);
				break;
			case 3:
				buffer.writeByte(this.opcode.code);
				break;
			case 4:
				buffer.writeByte(this.opcode.code);
				break;
			case 5:
				buffer.writeByte(this.opcode.code);
				break;
			case 6:
				buffer.writeByte(this.opcode.code);
				break;
			case 7:
				buffer.writeByte(this.opcode.code);
				break;
			case 8:
				buffer.writeByte(this.opcode.code);
				break;
			case 9:
				buffer.writeByte(this.opcode.code);
				break;
			case 10:
				buffer.writeByte(this.opcode.code);
				break;
			case 11:
				buffer.writeByte(this.opcode.code);
				break;
			case 12:
				buffer.writeByte(this.opcode.code);
				break;
			case 13:
				buffer.writeByte(this.opcode.code);
				break;
			case 14:
				buffer.writeByte(this.opcode.code);
				break;
			case 15:
				buffer.writeByte(this.opcode.code);
				break;
			case 16:
				buffer.writeByte(this.opcode.code);
				break;
			case 17:
				buffer.writeByte(this.opcode.code);
				break;
			case 18:
				buffer.writeByte(this.opcode.code);
				break;
		}
	}
}
