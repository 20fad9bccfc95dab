/*
 * A Vehicle with movement, targeting, status and AI fields. respawn resets every one of these
 * fields so the same object can be reused, aimAt records where an aim started, and advanceBy
 * delegates movement to Vehicle.advance with a fixed limit.
 */
package app.game;

import app.state.ActionState;

public final class Unit extends Vehicle
{
	/**
	 * Both defaults are computed once, when the class loads.
	 */
	public static final float DEFAULT_SIZE = MathUtil.safeSqrt(5f);
	public static final float DEFAULT_RANGE = MathUtil.safeSqrt(Player.baseSize);
	public int targetSlot;
	
	public float moveX;
	public float moveY;
	
	public boolean active;
	
	public ActionState phase = ActionState.IDLE;
	
	public int targetIndex;
	
	public boolean stunned;
	public boolean rooted;
	
	public int counterX;
	public int counterY;
	
	public Terrain aiState = Terrain.NONE;
	
	public boolean blocked;
	
	public float bonusX = 0;
	public float bonusY = 0;
	
	public byte mode2;
	
	public final void respawn(int owner)
	{
		// configure receives the owner, zeros for four values, DEFAULT_SIZE twice, DEFAULT_RANGE
		// and 500000f. The rest of this method then clears the Unit's own state.
		configure(owner, 0, 0, 0, 0, DEFAULT_SIZE, DEFAULT_SIZE, DEFAULT_RANGE, 500000f);
		
		moveX = moveY = 0;
		prevX = prevY = 0;
		bonusX = bonusY = 0;
		
		phase = ActionState.IDLE;
		targetIndex = 0;
		targetSlot = -1;
		
		stunned = rooted = false;
		blocked = false;
		
		active = true;
		
		aiState = Terrain.NONE;
		mode2 = 0;
		
		counterX = counterY = 0;
	}
	
	@Override
	public final void aimAt(float targetX, float targetY)
	{
		// prevX and prevY are recorded only when entering AIMING, so repeated aimAt calls keep the
		// first target as the starting point.
		if(phase != ActionState.AIMING)
		{
			prevX = targetX;
			prevY = targetY;
		}
		super.aimAt(targetX, targetY);
		// Set after super.aimAt, so it overrides any radiusRate the parent set.
		radiusRate = 0;
		phase = ActionState.AIMING;
	}
	
	@Override
	public final boolean advanceBy(float delta)
	{
		// The limit passed is 5.625 × 1152 = 6480.
		return super.advance(delta, 5.625f * 1152);
	}
}
