/*
 * Maps a wire byte to a channel type by its ordinal, falling back to GAME when the byte is out of
 * range.
 */
package app.voice;

public enum ChannelType
{
	GAME,
	LOBBY,
	CLAN,
	PM,
	GROUP;
	
	private static final ChannelType[] ALL = ChannelType.values();
	public static ChannelType fromByte(byte b)
	{
		return (b >= 0 && b < ChannelType.ALL.length ? ChannelType.ALL[b] : ChannelType.GAME);
	}
}
