/*
 * A projectile body tied to the Army that fired it, built in one of two ways. One form sets a
 * layer, and the other sets speed and lifetime.
 */
package app.game;

public final class Projectile2 extends Body
{
	public final Army shooter;
	public final int layer;
	public float speed;
	public final float lifetime;
	
	public Projectile2(Army shooter, float x, float y, int layer)
	{
		super(x, y);
		this.shooter = shooter;
		// The layer is offset by 100, so layer 3 is stored as 103. Speed stays 0 and lifetime 0 in
		// this form.
		this.layer = 100 + layer;
		this.lifetime = 0;
	}
	
	public Projectile2(Army shooter, float x, float y, float speed, float lifetime)
	{
		super(x, y);
		this.shooter = shooter;
		// A layer of -1 marks the speed and lifetime form.
		this.layer = -1;
		this.speed = speed;
		this.lifetime = lifetime;
	}
}
