/*
 * Normalizes room settings by mode. It first adjusts the player requirement, capacity and map
 * size, then builds an allowed power-up mask, merges it with the caller's enabled set, and stores
 * the results together with clamped flags.
 */
package app.game;

import app.game.PowerUpCarrier.PowerUp;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class RoomConfig {

	/**
	 * All counters start at zero, and the constructor doesn't touch them.
	 */
	public final AtomicInteger tickCounter = new AtomicInteger(0);
	public final AtomicInteger joinCounter = new AtomicInteger(0);
	public final AtomicInteger dropCounter = new AtomicInteger(0);
	public final AtomicInteger killCounter = new AtomicInteger(0);
	public final AtomicInteger endJitterTotal = new AtomicInteger(0);
	public int playerCount;
	public String name;
	public byte[] payload;
	public final int capacity;
	public final WorldSize mapSize;
	public final boolean privateRoom;
	public final boolean[] enabledPowerUps;
	public final boolean ranked;
	public final GameMode mode;
	public final Visibility options;
	public final int limit;
	public short flags;
	public Difficulty difficulty;

	protected RoomConfig(int minRequired, int playerCount, int capacity, WorldSize mapSize, boolean privateRoom, boolean[] enabledPowerUps, boolean ranked, GameMode mode, Visibility options, String name, byte[] payload, short flags, Difficulty difficulty, boolean cloneMode, boolean huge, boolean teh) {
		// CAMPAIGN forces a SMALL map and a requirement of 14, and BATTLE_ROYALE takes the mode's
		// team size and zero capacity; other modes only cap the requirement at teamSizeFor.
		switch (mode) {
		case CAMPAIGN:
			mapSize = WorldSize.SMALL;
			minRequired = 14;
			break;
		case BATTLE_ROYALE:
			minRequired = GameLoop.teamSizeFor(mode, mapSize);
			capacity = 0;
			break;
		default:
			if(minRequired > GameLoop.teamSizeFor(mode, mapSize)) minRequired = GameLoop.teamSizeFor(mode, mapSize);
			break;
		}
		// Doubling comes after the cap, so X15 can exceed teamSizeFor: a mode limit of 10 becomes 20.
		if(mode == GameMode.X15) minRequired *= 2;
		// Capacity never exceeds the adjusted requirement, so with X15, capacity 30 and a cap of
		// 10, the requirement becomes 20 and capacity is cut to 20.
		if (capacity > minRequired) {
			capacity = minRequired;
		}
		PowerUp[] availablePowerUps = PowerUp.VALUES;
		// Masks have one slot fewer than PowerUp.VALUES, so the last PowerUp constant has no slot.
		boolean[] allowedPowerUps = new boolean[availablePowerUps.length - 1];
		switch (mode) {
		case FFA_CLASSIC:
			allowedPowerUps[PowerUp.FREEZE.ordinal()] = true;
			allowedPowerUps[PowerUp.POISON.ordinal()] = true;
			allowedPowerUps[PowerUp.BOMB.ordinal()] = true;
			allowedPowerUps[PowerUp.SHOCK.ordinal()] = true;
			break;
		default:
			Arrays.fill(allowedPowerUps, true);
			break;
		}
		allowedPowerUps[PowerUp.UNUSED_1.ordinal()] = false;
		allowedPowerUps[PowerUp.UNUSED_2.ordinal()] = false;
		// teh disables RECOMBINE whatever the mode.
		if (mode == GameMode.FFA_ULTRA || mode == GameMode.X12 || teh) {
			allowedPowerUps[PowerUp.RECOMBINE.ordinal()] = false;
		}
		if (mode == GameMode.X8) {
			allowedPowerUps[PowerUp.TP.ordinal()] = false;
		}
		// A null selection picks mode defaults: five power-ups for X9, and for other modes
		// everything except BLIND, ATTRACTOR and CLONE.
		if (enabledPowerUps == null) {
			enabledPowerUps = new boolean[availablePowerUps.length - 1];
			switch (mode) {
			case X9:
				enabledPowerUps[PowerUp.SHIELD.ordinal()] = true;
				enabledPowerUps[PowerUp.FREEZE.ordinal()] = true;
				enabledPowerUps[PowerUp.SPEED.ordinal()] = true;
				enabledPowerUps[PowerUp.RECOMBINE.ordinal()] = true;
				enabledPowerUps[PowerUp.HEAL.ordinal()] = true;
				break;
			default:
				Arrays.fill(enabledPowerUps, true);
				enabledPowerUps[PowerUp.BLIND.ordinal()] = false;
				enabledPowerUps[PowerUp.ATTRACTOR.ordinal()] = false;
				enabledPowerUps[PowerUp.CLONE.ordinal()] = false;
				break;
			}
		}
		// A shorter caller array is padded with true, so the missing power-ups start enabled. An
		// array that is long enough is kept as the caller's own object, masked in place and
		// stored.
		if (enabledPowerUps.length < availablePowerUps.length - 1) {
			boolean[] arrayCopy = new boolean[availablePowerUps.length - 1];
			Arrays.fill(arrayCopy, true);
			System.arraycopy(enabledPowerUps, 0, arrayCopy, 0, enabledPowerUps.length);
			enabledPowerUps = arrayCopy;
		}
		// enf counts what survives the mask; in FFA_CLASSIC with only SPEED enabled it ends at 0,
		// so the fallback enables FREEZE, POISON, BOMB and SHOCK.
		int enf = 0;
		for (int i = 0; i < enabledPowerUps.length; i++) {
			if (!allowedPowerUps[i]) {
				enabledPowerUps[i] = false;
			}
			if (enabledPowerUps[i]) {
				enf++;
			}
		}
		// nothing left enabled: fall back to every allowed power-up
		if (enf == 0) {
			System.arraycopy(allowedPowerUps, 0, enabledPowerUps, 0, enabledPowerUps.length);
		}
		this.playerCount = playerCount;
		this.name = name;
		this.payload = payload;
		this.capacity = capacity;
		this.mapSize = mapSize;
		this.privateRoom = privateRoom;
		this.enabledPowerUps = enabledPowerUps;
		this.ranked = ranked;
		this.mode = mode;
		this.options = options;
		// limit stores the adjusted requirement, not the caller's minRequired.
		this.limit = minRequired;
		// cloneMode and huge are used only in this call.
		this.flags = GameLoop.clampRoundTime(mode, flags, cloneMode, huge);
		this.difficulty = difficulty;
	}
}
