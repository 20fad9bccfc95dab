/*
 * Pet identities with an experience total. BY_ID holds one template per id 0..81 with slot -2, and
 * NONE (id -1, slot -1) is returned for missing or out-of-range ids. Lookups either copy a
 * template's slot onto a pet from the player's map or build a fresh pet from raw or
 * curve-converted xp. getCode derives a level from the xp and caches it until addValue changes the
 * total.
 */
package app.game;

import java.util.Map;

public class Pet {
	
	public static final Pet NONE = new Pet((byte) -1, -1, 0);
	/** The pet a player has before choosing one: none. */
	public static final Pet DEFAULT = NONE;
	/**
	 * Its length of 82 is the bound used by every id range check below.
	 */
	public static final Pet[] BY_ID = new Pet[82];
	
	static {
		for (int i = 0; i < BY_ID.length; i++) Pet.BY_ID[i] = new Pet((byte) i, -2, 0);
	}
		
	/**
	 * Returns NONE when the map has no entry or the id is -1; otherwise the map's own Pet is
	 * modified to take the template's slot.
	 */
	public static Pet find(byte petId, Map<Byte, Pet> pets) {
		Pet pet = pets.get(petId);
		if (pet == null || petId == NONE.id) {
			return Pet.NONE;
		}
		pet.slot = Pet.BY_ID[petId].slot;
		return pet;
	}
	
	public static boolean isAvailable(byte petId, Map<Byte, Pet> pets, GameMode gameMode) {
		// FFA_CLASSIC rejects every pet, NONE included; elsewhere NONE is allowed and other ids
		// need a map entry.
		if (gameMode == GameMode.FFA_CLASSIC) return false;
		if (petId == NONE.id) return true;
		return pets.containsKey(petId);
	}
	
	public static Pet of(int id) {
		if (id >= 0 && id < Pet.BY_ID.length) return Pet.BY_ID[id];
		return NONE;
	}
	
	public static Pet withLong(int id, long xp) {
		if (id >= 0 && id < Pet.BY_ID.length) return new Pet((byte) id, Pet.BY_ID[id].slot, xp);
		return NONE;
	}
	
	public static Pet withShort(int id, short xp) {
		// The short goes through XpCurve.xpForLevelSlow before being stored, while withLong stores
		// xp unchanged.
		if (id >= 0 && id < Pet.BY_ID.length) return new Pet((byte) id, Pet.BY_ID[id].slot, XpCurve.xpForLevelSlow(xp));
		return NONE;
	}

	public final byte id;
	/** The byte a pet is sent as: its id. */
	public final byte code;
	
	public int slot;
	
	private long value;
	
	/**
	 * -2 means not yet computed; getCode fills it on first use.
	 */
	private short cachedCode = -2;
	
	public Pet(byte id, int slot, long value) {
		this.id = id;
		this.code = id;
		this.slot = slot;
		this.value = value;
	}

	public short getCode() {
		if (this.cachedCode == -2) this.cachedCode = (short) XpCurve.levelForSlow(this.value);
		return this.cachedCode;
	}
	
	/**
	 * Mapping fixed by id, independent of the slot field; unlisted ids fall back to id % 68, e.g.
	 * id 20 gives 20 and id 68 gives 0.
	 */
	public int getSlot() {
		switch (this.id) {
			case 0: return 1;
			case 1: return 0;
			case 2: return 8;
			case 3: return 7;
			case 4: return 9;
			case 5: return 11;
			case 6: return 2;
			case 7: return 13;
			case 8: return 6;
			case 9: return 10;
			case 10: return 3;
			case 11: return 4;
			case 12: return -1;
			case 13: return 14;
			case 14: return 5;
			case 29: return 28;
			case 31: return 34;
			case 32: return -1;
			case 41: return 1;
			case 53: return 32;
			case 55: return 1;
			case 62: return 67;
			case 63: return 64;
			case 65: return 67;
			case 66: return 26;
			case 72: return 29;
			case 73: return 48;
			case 74: return 69;
			case 75: return 70;
			case 76: return 16;
			case 77: return 35;
			case 78: return 17;
			case 79: return 53;
			case 80: return 70;
			case 81: return 70;
			case -1: return 0;
			case 40: return 40;
			case 42: return 40;
			case 43: return 40;
			case 44: return 40;
			case 45: return 40;
			case 70: return 68;
			case 71: return 68;
			case 69: return 9;
		}
		return this.id % 68;
	}
	
	public long getValue() {
		return this.value;
	}
	
	public void addValue(int deltaXp) {
		this.value += deltaXp;
		// Resetting the cache makes the next getCode recompute from the new total.
		this.cachedCode = -2;
	}
	
	@Override
	public boolean equals(Object o) {
		// Equality compares id only, so pets differing in xp or slot are still equal.
		return o != null && o instanceof Pet && this.id == ((Pet) o).id;
	}

	@Override
	public String toString() {
		// Identity check: only the shared NONE instance prints misc_none, and another pet with id
		// -1 prints pet_-1.
		if (this == NONE) return "misc_none";
		return "pet_" + this.id;
	}
	
}
