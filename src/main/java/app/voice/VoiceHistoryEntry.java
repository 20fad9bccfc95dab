/*
 * Records the last time a user's voice was received, for the recent-speaker history.
 */
package app.voice;

public class VoiceHistoryEntry
{
	public final int playerId;
	public long timestamp;
	
	public VoiceHistoryEntry(int playerId)
	{
		this.playerId = playerId;
	}
}
