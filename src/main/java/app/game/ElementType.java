/*
 * Turns byte codes into ElementType objects through a fixed table indexed by code. The named
 * constants are placed in that table at their own code, so a lookup by code returns the very same
 * object as the constant and the two can be compared with ==. Codes 0 to 30 each have an entry.
 */
package app.game;

/**
 * Element kind identified by a byte code; codes outside the table map to {@link #NONE}.
 */
public final class ElementType {
	public static final ElementType NONE = new ElementType((byte) 0);

	public static final ElementType STRIKE = new ElementType((byte) 2);
	public static final ElementType GUARD = new ElementType((byte) 10);
	public static final ElementType SPIRIT = new ElementType((byte) 21);

	public static final ElementType SHADOW = new ElementType((byte) 22);
	public static final ElementType VOID = new ElementType((byte) 27);

	/**
	 * The index of each entry equals its code, so fromCode(21) returns SPIRIT itself rather than a
	 * new object with code 21. Moving a constant to another slot, or leaving a gap, would break
	 * that match.
	 */
	public static final ElementType[] VALUES = new ElementType[]{
			NONE,              // 0
			new ElementType((byte) 1),                             // 1
			STRIKE,            // 2
			new ElementType((byte) 3),                             // 3
			new ElementType((byte) 4),                             // 4
			new ElementType((byte) 5),                             // 5
			new ElementType((byte) 6),                             // 6
			new ElementType((byte) 7),                             // 7
			new ElementType((byte) 8),                             // 8
			new ElementType((byte) 9),                             // 9
			GUARD,             // 10
			new ElementType((byte) 11),                            // 11
			new ElementType((byte) 12),                            // 12
			new ElementType((byte) 13),                            // 13
			new ElementType((byte) 14),                            // 14
			new ElementType((byte) 15),                            // 15
			new ElementType((byte) 16),                            // 16
			new ElementType((byte) 17),                            // 17
			new ElementType((byte) 18),                            // 18
			new ElementType((byte) 19),                            // 19
			new ElementType((byte) 20),                            // 20
			SPIRIT,            // 21
			SHADOW,            // 22
			new ElementType((byte) 23),                            // 23
			new ElementType((byte) 24),                            // 24
			new ElementType((byte) 25),                            // 25
			new ElementType((byte) 26),                            // 26
			VOID,              // 27
			new ElementType((byte) 28),                            // 28
			new ElementType((byte) 29),                            // 29
			new ElementType((byte) 30),                            // 30
	};

	public final byte code;

	/**
	 * The constructor is public and equals is not overridden, so an instance built here with code
	 * 2 is not == STRIKE and is not equal to it either.
	 */
	public ElementType(byte code) {
		this.code = code;
	}

	public final byte getCode() {
		return code;
	}

	public static ElementType fromCode(byte code) {
		// The first check rejects negative bytes, and all bytes from 128 up arrive negative:
		// (byte) 200 is -56 and gives NONE. The second check rejects 31 to 127. For example,
		// fromCode(27) returns VOID.
		return code >= 0 && code < VALUES.length ? VALUES[code] : NONE;
	}
}
