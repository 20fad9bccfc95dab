/*
 * Circle with a fixed radius that belongs to an owning player. One constructor stores the colour
 * index offset by 100 (3 becomes 103) with no charge or delay. The other stores a charge and spawn
 * delay and sets colour index -1.
 */
package app.game;

import game.Player;

public class Orb extends Circle
{
	public final Player owner;
	public final int colorIndex;
	public float charge;
	public final float spawnDelay;

	public Orb(Player owner_, float x, float y, int colorIndex_) 
	{
		super(x, y, 23.474998f);
		owner = owner_;
		colorIndex = colorIndex_ + 100;
		spawnDelay = 0f;
	}

	public Orb(Player pl, float x, float y, float charge, float spawnDelay) 
	{
		super(x, y, 23.474998f);
		owner = pl;
		colorIndex = -1;
		this.charge = charge;
		this.spawnDelay = spawnDelay;
	}
}
