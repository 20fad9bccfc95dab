/*
 * Power-up pickup that moves as an Attachment, carries one PowerUp and can be bound to a player.
 * reset picks a new power-up from per-ordinal enabled flags, clears links and charges, respawns
 * and restores the spawn radius. attach links the carrier to a player through host2 and
 * player.powerUpCarrier and queues a CtfGainedPacket; unlink clears both sides of that link and is
 * run by attachTo, detach (and so attach) and reset. advance ramps cooldown up to 0.6 and zeroes
 * it whenever the base advance reports progress.
 */
package app.game;

import game.Player;

import app.action.CtfGainedPacket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class PowerUpCarrier extends Attachment
{
	public static final float RADIUS_SCALE = GameLoop.baseSize * 0.0035f;
	
	/**
	 * -1 marks a fixed power-up; 0 or more marks an RNG pick and counts calls to
	 * selectNextPowerUp.
	 */
	public long powerUpTicks;
	public PowerUp powerUp;
	public PowerUpCarrier.UnitState state;
	public boolean active2 = true;
	public int charges = 0;
	public boolean paused = false;
	public float cooldown = 0.0f;
	Player target = null;
	public Circle attachment = null;
	public PlayerCell2 linkedEvent = null;
	public Player host2 = null;
	public Body effect = null;
	public int index;
	/** Whether the glow of the carried power-up turns (spin) and revolves (tilt) on its carrier's cells; 0 holds it still. */
	public int spin, tilt;
	
	public enum UnitState
	{
		DEAD, 
		INACTIVE, 
		ACTIVE;
		
		public static final UnitState[] VALUES = values();
		
		public static UnitState fromByte(byte id)
		{
			if (id >= 0 && id < VALUES.length)
			{
				return VALUES[id];
			}
			else
			{
				return DEAD;
			}
		}
	}
	
	public enum PowerUp
	{
		FREEZE, 
		POISON, 
		BOMB, 
		SHOCK, 
		SPEED, 
		SHIELD, 
		RECOMBINE, 
		HEAL, 
		ATTRACTOR, 
		HOOK, 
		BLIND, 
		RNG, 
		TP, 
		SWAP, 
		PUSH, 
		PHASE, 
		UNUSED_1, 
		UNUSED_2, 
		MAGNET, 
		SHROOM, 
		CLONE, 
		RADIATION, 
		MINIMAP, 
		UNKNOWN;
		public static final PowerUp[] VALUES = values();
		
		public static PowerUp fromByte(byte id)
		{
			if (id >= 0 && id < VALUES.length)
			{
				return VALUES[id];
			}
			else
			{
				return UNKNOWN;
			}
		}
	}
	
	public PowerUpCarrier(int index, ColoredCell cell, GameMode mode, Random random, float size)
	{
		this.init(cell, mode, random, size);
		this.index = index;
		targetRadius = Attachment.SPAWN_RADIUS;
	}
	
	/**
	 * enabled is indexed by ordinal for every entry except UNKNOWN, so it needs at least 23
	 * entries; the pick is uniform over the candidates.
	 */
	private void pickPowerUp(Random random, boolean[] enabled)
	{
		List<PowerUp> candidates = new ArrayList<>((PowerUp.VALUES).length);

        for (PowerUp val : PowerUp.VALUES)
		{
			if (val != PowerUp.UNKNOWN && enabled[val.ordinal()])
			{
				candidates.add(val);
			}
		}
		
		// nothing enabled: fall back to every known power-up
		if (candidates.size() == 0)
		{
			candidates.addAll(Arrays.asList(PowerUp.VALUES));
			candidates.remove(PowerUp.UNKNOWN);
		}
		
		powerUp = candidates.get(random.nextInt(candidates.size()));
		if (powerUp == PowerUp.RNG)
		{
			powerUpTicks = 0L;
		}
		else
		{
			powerUpTicks = -1L;
		}
		
		// Only an RNG pick reaches this call, which swaps RNG for a concrete entry chosen through
		// the enabled flags.
		if (powerUpTicks != -1L)
		{
			selectNextPowerUp(enabled);
		}
	}
	
	@Override
	public boolean advance(float delta)
	{
		// Example: cooldown 0.5 plus delta 0.2 gives 0.7, which is clamped to 0.6; at 0.6 the
		// first test fails, so cooldown holds until a successful advance resets it.
		if (cooldown < 0.6f && (cooldown += delta) > 0.6f)
		{
			cooldown = 0.6f;
		}
		
		boolean advanced = super.advanceUntil(delta, 6480.0f);
		
		if (advanced)
		{
			cooldown = 0.0f;
		}
		
		return advanced;
	}
	
	@Override
	public void attachTo(Player player, PlayerCell2 cell)
	{
		unlink();
		super.attachTo(player, cell);
		active2 = true;
	}
	
	@Override
	public void detach(boolean force)
	{
		unlink();
		super.detach(force);
	}
	
	/**
	 * detach(false) runs unlink and the base detach first, so any previous host loses its link
	 * before the new Body and host are set.
	 */
	public void attach(Player player, PlayerCell2 cell)
	{
		detach(false);
		effect = new Body(targetX, targetY, targetRadius, cell);
		host2 = player;
		player.powerUpCarrier = this;
		player.statEvents.add(new CtfGainedPacket());
		active2 = true;
	}
	
	public void reset(Random random, boolean[] enabled)
	{
		pickPowerUp(random, enabled);
		state = UnitState.INACTIVE;
		active2 = true;
		target = null;
		linkedEvent = null;
		charges = 0;
		attachment = null;
		unlink();
		super.respawn(random);
		targetRadius = Attachment.SPAWN_RADIUS;
	}
	
	public void unlink()
	{
		if (host2 != null)
		{
			host2.powerUpCarrier = null;
			host2 = null;
		}
		effect = null;
	}
	
	public void init(float x, float y, PowerUp newPowerUp, PowerUpCarrier.UnitState newState, float delay)
	{
		super.moveTo(x, y);
		powerUp = newPowerUp;
		state = newState;
		setDelay(delay);
	}
	
	/**
	 * Each call adds 1 to powerUpTicks and maps ticks/10 into ordinals 0..22, so UNKNOWN is never
	 * chosen; from ticks 0, the first call gives index 0.
	 */
	void selectNextPowerUp(boolean[] enabled) 
	{
		int index = (int)((powerUpTicks += 1L) / 10L);
		index %= (PowerUp.VALUES.length - 1);

		// skip disabled, RNG and unused entries, giving up after one full cycle
		for (int i = 0; i < (PowerUp.VALUES.length - 1)
				&& (index >= enabled.length || !enabled[index] || PowerUp.VALUES[index] == PowerUp.RNG 
				|| PowerUp.VALUES[index] == PowerUp.UNUSED_1 || PowerUp.VALUES[index] == PowerUp.UNUSED_2); ++i) 
		{
			// Adding 10 moves exactly one slot forward, for example ticks 11 gives index 1.
			index = (int)((powerUpTicks += 10L) / 10L);
			index %= PowerUp.VALUES.length - 1;
		}

		// If the loop ran out while on RNG, one more step of 10 moves past it, and the modulo
		// keeps the result in 0..22.
		index = PowerUp.VALUES[index] == PowerUp.RNG ? (int)((powerUpTicks += 10L) / 10L) : index;
		powerUp = PowerUp.VALUES[index %= PowerUp.VALUES.length - 1];
	}
	
	/**
	 * powerUp and state stay null until reset or init sets them.
	 */
	public PowerUpCarrier() {
		this.targetRadius = Attachment.SPAWN_RADIUS;
	}
}
