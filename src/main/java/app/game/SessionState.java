/*
 * Holds one session's configuration and its in-game counters, and moves them over the wire. write
 * emits the fields in a fixed sequence and the PacketReader constructor reads them back in that
 * same sequence, so the two must always change together. reinitialize reuses an existing instance:
 * it overwrites the configuration and zeroes the counters. The copy constructor makes an
 * independent snapshot. The fields from lastUpdate through healCount travel only through
 * reinitialize and copying, never through the stream.
 */
package app.game;

import app.packet2.PacketReader;
import app.packet2.PacketWriter;
import java.io.IOException;
import java.util.HashSet;

public final class SessionState {
	public GameMode owner;
	public boolean enabled;
	/**
	 * The field is boxed, so it can hold null, but write unboxes it through writeByte; it must be
	 * set before writing.
	 */
	public Byte kindCode;
	public String title;
	public ElementType element;
	/**
	 * Every constructor and reinitialize make their own array here, so this instance never shares
	 * its payload array with the caller.
	 */
	public byte[] payload;

	public long elapsedTicks = 0L;
	public int slot = -1;
	public int level = 0;
	public int strength = 0, agility = 0, intellect = 0, wisdom = 0, luck = 0, armor = 0, resist = 0;
	public int speedBonus = 0, critBonus = 0, dodgeBonus = 0, healthMax = 0, manaMax = 0;
	public int attackPower = 0, magicPower = 0, hitRate = 0, evadeRate = 0, moveRange = 0;
	public int sprintRange = 0, jumpPower = 0, maxDamage = 0;
	public int pointsA = 0, pointsB = 0, pointsC = 0, pointsE = 0, pointsD = 0;
	public int pointsF = 0, pointsG = 0, pointsH = 0, pointsI = 0, pointsJ = 0;
	public long startTime = 0L, endTime = 0L;
	public boolean rankC = false, paused = false, locked = false, hidden = false, muted = false, ready = false;
	/**
	 * reinitialize sets these to -1, the three-argument constructor leaves them at the default 0,
	 * and the reader constructor takes whatever byte arrives.
	 */
	public byte rankA, rankB;
	public boolean boss = false;
	/**
	 * Sets the config fields from the arguments and resets all in-game state in place.
	 */
	public final void reinitialize(int slot, GameMode owner, byte kindCode, String title, ElementType element, byte[] payload, boolean enabled) {
		this.slot = slot;
		this.owner = owner;
		this.enabled = enabled;
		this.kindCode = kindCode;
		this.title = title;
		this.element = element;
		this.payload = java.util.Arrays.copyOf(payload, payload.length);

		elapsedTicks = 0L;
		level = 0; strength = 0; agility = 0; intellect = 0; wisdom = 0; luck = 0; armor = 0; resist = 0;
		speedBonus = 0; critBonus = 0; dodgeBonus = 0; healthMax = 0; manaMax = 0; attackPower = 0; magicPower = 0;
		hitRate = 0; evadeRate = 0; moveRange = 0; sprintRange = 0; jumpPower = 0; maxDamage = 0;
		pointsA = 0; pointsB = 0; pointsC = 0; pointsD = 0; pointsE = 0; pointsF = 0; pointsG = 0; pointsH = 0; pointsI = 0; pointsJ = 0;
		startTime = 0L; endTime = 0L;
		rankC = false; paused = false; locked = false; hidden = false; muted = false; ready = false;
		rankA = -1; rankB = -1; boss = false;
		members.clear();
		lastUpdate = 0L; hitCount = 0; bonusTime = 0L; cooldownEnd = 0L; attackCount = 0; defenseCount = 0; healCount = 0;
	}

	/**
	 * The points are written A through J in letter order, even though the declaration lists E
	 * before D; the reader follows the same letter order.
	 */
	public final void write(PacketWriter w) throws IOException {
		w.writeInt(slot);
		w.writeByte(owner.id);
		w.writeBoolean(enabled);
		w.writeByte(kindCode);
		w.writeUTF(title);
		w.writeByte(element.code);
		// The length is sent as one byte and the reader masks it with 0xFF, so lengths 0 to 255
		// round-trip: 200 goes out as the byte -56 and comes back as -56 & 0xFF = 200. The payload
		// must stay within 255 bytes for the reader to stay aligned.
		w.writeByte(payload.length);
		w.write(payload, 0, payload.length);
		w.writeLong(elapsedTicks);
		w.writeInt(level); w.writeInt(strength); w.writeInt(agility); w.writeInt(intellect); w.writeInt(wisdom);
		w.writeInt(luck); w.writeInt(armor); w.writeInt(resist); w.writeInt(speedBonus); w.writeInt(critBonus);
		w.writeInt(dodgeBonus); w.writeInt(healthMax); w.writeInt(manaMax); w.writeInt(attackPower); w.writeInt(magicPower);
		w.writeInt(hitRate); w.writeInt(evadeRate); w.writeInt(moveRange); w.writeInt(sprintRange); w.writeInt(jumpPower);
		w.writeInt(maxDamage);
		w.writeLong(startTime); w.writeLong(endTime);
		w.writeInt(pointsA); w.writeInt(pointsB); w.writeInt(pointsC); w.writeInt(pointsD); w.writeInt(pointsE);
		w.writeInt(pointsF); w.writeInt(pointsG); w.writeInt(pointsH); w.writeInt(pointsI); w.writeInt(pointsJ);
		w.writeBoolean(rankC); w.writeBoolean(paused); w.writeBoolean(locked); w.writeBoolean(hidden); w.writeBoolean(muted); w.writeBoolean(ready);
		w.writeByte(rankA);
		w.writeByte(rankB);
		w.writeBoolean(boss);
		// The count goes out as a short and comes back through readShort, so up to 32767 members
		// round-trip.
		w.writeShort(members.size());
		// The cast means every element must be an ItemType. Iteration order is unspecified, which
		// does no harm because the reader adds the ids into a set.
		for (ItemType it : (HashSet<ItemType>) members) {
			w.writeShort(it.id);
		}
	}

	/**
	 * Reads the layout that write produces. An owner code outside ALL_MODES aborts with
	 * IOException, while kind and element codes are coerced instead of rejected.
	 */
	public SessionState(PacketReader r) throws IOException {
		slot = r.readInt();
		byte ownerCode = r.readByte();
		if (ownerCode < 0 || ownerCode >= GameMode.ALL_MODES.length) {
			throw new IOException("Invalid game mode code: " + ownerCode);
		}
		owner = GameMode.ALL_MODES[ownerCode];
		enabled = r.readBoolean();
		byte kindRaw = r.readByte();
		// Only 0 and 1 are kept: a raw 5 or -3 becomes 1.
		kindCode = (kindRaw < 0 || kindRaw >= 2) ? 1 : kindRaw; // out-of-range codes fall back to 1
		title = r.readUTF();
		// Unknown codes give NONE rather than an error: 40 and -1 both map to NONE.
		element = ElementType.fromCode(r.readByte());
		// The mask undoes the sign of the byte, so the length is between 0 and 255.
		int payloadLen = r.readByte() & 0xFF;
		payload = new byte[payloadLen];
		r.readFully(payload, 0, payloadLen);

		elapsedTicks = r.readLong();
		level = r.readInt(); strength = r.readInt(); agility = r.readInt(); intellect = r.readInt(); wisdom = r.readInt();
		luck = r.readInt(); armor = r.readInt(); resist = r.readInt(); speedBonus = r.readInt(); critBonus = r.readInt();
		dodgeBonus = r.readInt(); healthMax = r.readInt(); manaMax = r.readInt(); attackPower = r.readInt(); magicPower = r.readInt();
		hitRate = r.readInt(); evadeRate = r.readInt(); moveRange = r.readInt(); sprintRange = r.readInt(); jumpPower = r.readInt();
		maxDamage = r.readInt();
		startTime = r.readLong(); endTime = r.readLong();
		pointsA = r.readInt(); pointsB = r.readInt(); pointsC = r.readInt(); pointsD = r.readInt(); pointsE = r.readInt();
		pointsF = r.readInt(); pointsG = r.readInt(); pointsH = r.readInt(); pointsI = r.readInt(); pointsJ = r.readInt();
		rankC = r.readBoolean(); paused = r.readBoolean(); locked = r.readBoolean(); hidden = r.readBoolean(); muted = r.readBoolean(); ready = r.readBoolean();
		rankA = r.readByte();
		rankB = r.readByte();
		boss = r.readBoolean();
		// readShort is signed, so a negative count skips the loop and leaves members empty.
		int n = r.readShort();
		for (int j = 0; j < n; j++) {
			members.add(ItemType.BY_ID.get(r.readShort()));
		}
	}
	/**
	 * Starts with slot -1, an empty title, element NONE, enabled false and every counter at its
	 * field default.
	 */
	public SessionState(GameMode owner, Byte kindCode, byte[] payload) {
		this.owner = owner;
		this.enabled = false;
		this.kindCode = kindCode;
		this.title = "";
		this.element = ElementType.NONE;
		this.payload = java.util.Arrays.copyOf(payload, payload.length);
		this.slot = -1;
	}

	/**
	 * Copies every field. payload and members get new containers, while owner, element, title and
	 * the ItemType elements themselves are shared by reference.
	 */
	public SessionState(SessionState other) {
		this.slot = other.slot;
		this.owner = other.owner;
		this.enabled = other.enabled;
		this.kindCode = other.kindCode;
		this.title = other.title;
		this.element = other.element;
		this.payload = java.util.Arrays.copyOf(other.payload, other.payload.length);
		this.elapsedTicks = other.elapsedTicks;
		this.level = other.level; this.strength = other.strength; this.agility = other.agility; this.intellect = other.intellect;
		this.wisdom = other.wisdom; this.luck = other.luck; this.armor = other.armor; this.resist = other.resist;
		this.speedBonus = other.speedBonus; this.critBonus = other.critBonus; this.dodgeBonus = other.dodgeBonus;
		this.healthMax = other.healthMax; this.manaMax = other.manaMax; this.attackPower = other.attackPower;
		this.magicPower = other.magicPower; this.hitRate = other.hitRate; this.evadeRate = other.evadeRate;
		this.moveRange = other.moveRange; this.sprintRange = other.sprintRange; this.jumpPower = other.jumpPower;
		this.maxDamage = other.maxDamage;
		this.startTime = other.startTime; this.endTime = other.endTime;
		this.rankC = other.rankC; this.paused = other.paused; this.locked = other.locked; this.hidden = other.hidden; this.muted = other.muted; this.ready = other.ready;
		this.pointsA = other.pointsA; this.pointsB = other.pointsB; this.pointsC = other.pointsC; this.pointsD = other.pointsD; this.pointsE = other.pointsE;
		this.pointsF = other.pointsF; this.pointsG = other.pointsG; this.pointsH = other.pointsH; this.pointsI = other.pointsI; this.pointsJ = other.pointsJ;
		this.rankA = other.rankA;
		this.rankB = other.rankB;
		this.boss = other.boss;
		// A fresh set keeps additions or removals on the copy from reaching the original.
		this.members = new HashSet<>(other.members);
		this.lastUpdate = other.lastUpdate;
		this.hitCount = other.hitCount;
		this.bonusTime = other.bonusTime;
		this.cooldownEnd = other.cooldownEnd;
		this.attackCount = other.attackCount;
		this.defenseCount = other.defenseCount;
		this.healCount = other.healCount;
	}

	/**
	 * This is a raw set, but write reads each element as an ItemType and takes its id, so only
	 * ItemType values may be added.
	 */
	public HashSet members = new HashSet<>();
	/**
	 * These fields are not part of the wire format: an instance built from a stream starts them at
	 * 0, reinitialize zeroes them, and the copy constructor carries them over.
	 */
	public long lastUpdate = 0L;
	public int hitCount = 0;
	public long bonusTime = 0L;
	public long cooldownEnd = 0L;
	public int attackCount = 0;
	public int defenseCount = 0;
	public int healCount = 0;
}
