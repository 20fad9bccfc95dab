package app.game;

/**
 * Three latency grades; fromInt maps 0, 1 and 2 to GREEN, YELLOW and RED, and any other value to
 * RED.
 */
public enum LatencyLevel 
{
	GREEN, 
	YELLOW, 
	RED;
	
	public static final LatencyLevel[] VALUES = values();
	
	public static LatencyLevel fromInt(int value)
	{
		if (value >= 0 && value < VALUES.length)
		{
			return VALUES[value];
		}
		else
		{
			return RED;
		}
	}
}
