package app.game;

import app.enums.LevelFormatter;
import java.util.Map;

public final class Emblem {
	/** Default emblem */
	public static final Emblem NONE = new Emblem((byte) -1, -1, 0);
	
	/**
	 * Each entry holds id n with level -2. fromId, withAmount and withScaledAmount copy their
	 * level from here, so changing a BY_ID level affects later lookups.
	 */
	public static final Emblem[] BY_ID = new Emblem[84]; static {
		for (int n = 0; n < BY_ID.length; n++) {
			BY_ID[n] = new Emblem((byte) n, -2, 0);
		}
	}
	
	/** The cached short value */
	public short cachedShort = (short) (-2);
	
	/** The identifier of this emblem */
	public final byte id;
	
	/** The level of this emblem */
	public int level;
	
	/** The amount of this emblem */
	public long amount;
	
	/**
	 * Initialises this emblem with the given id and level
	 *
	 * @param id ID of this emblem
	 * @param level Level of this emblem
	 * @param amount Amount of this emblem
	 */
	public Emblem(byte id, int level, long amount) {
		this.id = id;
		this.level = level;
		this.amount = amount;
	}
	
	/**
	 * Returns whether the specified emblem is allowed by `emblems`
	 *
	 * @param emblemId ID of the emblem to be checked
	 * @param emblems The available emblems
	 * @param gameMode The current game mode
	 *
	 * @return Whether emblem is allowed with the given parameters
	 */
	public static boolean isAllowed(byte emblemId, Map emblems, GameMode gameMode) {
		boolean result = false;
		// FFA_CLASSIC rejects every emblem, including -1.
		if (gameMode == GameMode.FFA_CLASSIC) {
			result = false;
		} else {
			// emblemId autoboxes to Byte, so the map's keys must be Byte for containsKey to match.
			result = (emblemId == -1) ? true : emblems.containsKey(emblemId);
		}
		return result;
	}
	
	/**
	 * Returns the emblem for the given emblem ID.
	 *
	 * @param emblemId ID of the emblem to be checked
	 * @param emblems The available emblems
	 *
	 * @return The emblem for the given emblem ID
	 */
	public static Emblem fromId(byte emblemId, Map emblems) {
		Emblem result;
		// -1 always gives NONE, even if the map holds an entry for it.
		if ((result = (Emblem) emblems.get(emblemId)) == null || emblemId == -1) {
			result = NONE;
		} else {
			// The emblem stored in the map is modified in place. Any id other than -1 found in the
			// map must lie in 0..83, or the BY_ID index fails.
			result.level = BY_ID[emblemId].level;
		}
		return result;
	}
	
	/**
	 * Returns an emblem with the given index
	 *
	 * @param emblemId ID of the emblem to be checked
	 *
	 * @return An emblem with the given index
	 */
	public static Emblem byIndex(int emblemId) {
		// Out-of-range ids fall back to NONE rather than throwing.
		return (emblemId < 0 || emblemId >= BY_ID.length) ? NONE : BY_ID[emblemId];
	}
	
	/**
	 * Returns an emblem with the given index and amount
	 *
	 * @param emblemId ID of the emblem to be checked
	 * @param amount Amount of the emblem
	 *
	 * @return An emblem with the given index and amount
	 */
	public static Emblem withAmount(int emblemId, long amount) {
		// Each call builds a new instance, so its amount never touches the shared BY_ID entry.
		return (emblemId < 0 || emblemId >= BY_ID.length) ? NONE : new Emblem((byte) emblemId, BY_ID[emblemId].level, amount);
	}
	
	/**
	 * Returns an emblem with the given index and scaled amount
	 *
	 * @param emblemId ID of the emblem to be checked
	 * @param scaledAmount Encoded amount of the emblem
	 *
	 * @return An emblem with the given index and scaled amount
	 */
	public static Emblem withScaledAmount(int emblemId, short scaledAmount) {
		return (emblemId < 0 || emblemId >= BY_ID.length) ? NONE : new Emblem((byte) emblemId, BY_ID[emblemId].level, LevelFormatter.decodeAmount(scaledAmount));
	}
	
	/**
	 * Returns true if the given object is an instance of Emblem and has the same id
	 *
	 * @param obj Object to be compared
	 *
	 * @return True if the given object is an instance of Emblem and has the same id
	 */
	@Override
	public final boolean equals(Object obj) {
		return (obj instanceof Emblem) && id == ((Emblem) obj).id;
	}
	
	/**
	 * Returns the encoded form of this emblem's amount, computed once and cached
	 *
	 * @return The encoded form of this emblem's amount
	 */
	public final short getShort() {
		// -2 marks "not yet computed". If encodeAmount itself yields -2, the value is recomputed
		// on every call, and once cached, later changes to amount are not reflected.
		if (cachedShort == (short) (-2)) {
			cachedShort = (short) LevelFormatter.encodeAmount(amount);
		}
		return cachedShort;
	}
	
	/** Returns the category index for this emblem */
	public final int getCategory() {
		// Unlisted ids use id % 68, so 20 gives 20 and 68 gives 0. Ids 12 and 32 map to -1
		// explicitly.
		int result = -1;
		switch (id) {
			case -1:
				result = 0;
				break;
			case 0:
				result = 1;
				break;
			case 1:
				result = 0;
				break;
			case 2:
				result = 8;
				break;
			case 3:
				result = 7;
				break;
			case 4:
				result = 9;
				break;
			case 5:
				result = 11;
				break;
			case 6:
				result = 2;
				break;
			case 7:
				result = 13;
				break;
			case 8:
				result = 6;
				break;
			case 9:
				result = 10;
				break;
			case 10:
				result = 3;
				break;
			case 11:
				result = 4;
				break;
			case 12:
				result = -1;
				break;
			case 13:
				result = 14;
				break;
			case 14:
				result = 5;
				break;
			case 29:
				result = 28;
				break;
			case 31:
				result = 34;
				break;
			case 32:
				result = -1;
				break;
			case 41:
				result = 1;
				break;
			case 42:
				result = 40;
				break;
			case 43:
				result = 40;
				break;
			case 44:
				result = 40;
				break;
			case 45:
				result = 40;
				break;
			case 53:
				result = 32;
				break;
			case 55:
				result = 1;
				break;
			case 62:
				result = 67;
				break;
			case 63:
				result = 64;
				break;
			case 65:
				result = 67;
				break;
			case 66:
				result = 26;
				break;
			case 69:
				result = 9;
				break;
			case 70:
				result = 68;
				break;
			case 71:
				result = 68;
				break;
			case 72:
				result = 29;
				break;
			case 73:
				result = 48;
				break;
			case 74:
				result = 69;
				break;
			case 75:
				result = 70;
				break;
			case 76:
				result = 16;
				break;
			case 77:
				result = 35;
				break;
			case 78:
				result = 17;
				break;
			case 79:
				result = 53;
				break;
			case 80:
				result = 70;
				break;
			case 81:
				result = 70;
				break;
			case 82:
				result = 66;
				break;
			case 83:
				result = 48;
				break;
			default:
				result = id % 68;
				break;
		}
		return result;
	}
}
