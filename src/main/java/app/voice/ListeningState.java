package app.voice;

public enum ListeningState
{
	OFF, // turned off
	LISTENING, // micro off but speaker on
	ON; // micro on and speakers on
	
	private static final ListeningState[] ALL = ListeningState.values();
	public static ListeningState fromByte(byte b)
	{
		// Decodes by ordinal; negative or unknown bytes fall back to OFF.
		return (b >= 0 && b < ListeningState.ALL.length ? ListeningState.ALL[b] : ListeningState.OFF);
	}
}
