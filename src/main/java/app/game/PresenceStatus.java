package app.game;

/** A user's selectable presence status with its wire code and label. */
public final class PresenceStatus {
	public static final PresenceStatus ONLINE        = new PresenceStatus((byte) 0, "ONLINE");
	public static final PresenceStatus APPEAR_OFFLINE = new PresenceStatus((byte) 1, "APPEAR_OFFLINE");
	public static final PresenceStatus HIDDEN        = new PresenceStatus((byte) 2, "HIDDEN");

	/**
	 * The fourth entry, code 3 labelled DND, has no named constant and is reachable only through
	 * VALUES or fromLabel.
	 */
	public static final PresenceStatus[] VALUES = new PresenceStatus[]{ ONLINE, APPEAR_OFFLINE, HIDDEN, new PresenceStatus((byte) 3, "DND") };

	public final byte code;
	public final String label;
	public PresenceStatus(byte code, String label) {
		this.code = code;
		this.label = label;
	}

	@Override
	public final String toString() {
		return label;
	}

	/**
	 * Exact, case-sensitive match. Unknown or null labels return null.
	 */
	public static PresenceStatus fromLabel(String label) {
		for (PresenceStatus s : VALUES) {
			if (s.label.equals(label)) return s;
		}
		return null;
	}

	/** The status with that code; unknown codes give null, like fromLabel. */
	public static PresenceStatus fromByte(byte code) {
		return code >= 0 && code < VALUES.length ? VALUES[code] : null;
	}
}
