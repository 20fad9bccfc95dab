/*
 * Immutable wrapper around a millisecond value.
 */
package app.game;

public final class Timestamp
{
	public final long millis;
	
	public Timestamp(long millis)
	{
		this.millis = millis;
	}
}
