/*
 * Mutable holder for an active flag, an origin point and a dirty flag.
 */
package app.game;

public class Snapshot 
{
	public boolean active;
	public float originX, originY;
	public boolean dirty;
}
