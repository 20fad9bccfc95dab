/*
 * Read-only view of an object's activity, dimensions, kind, weight and index.
 */
package app.game;

public interface Placeable
{
	public boolean isActive();
	
	public float getRadius();
	
	public float getHeight();
	
	public short getKind();
	
	public float getWeight();
	
	public int getIndex();
}
