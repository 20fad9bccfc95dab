/*
 * Holds the timestamp passed at construction as its only field.
 */
package app.game;

class TimedValue
{
	public final long timestamp;

	public TimedValue(int value, long now)
	{
		timestamp = now;
	}
}
