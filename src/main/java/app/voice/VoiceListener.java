/*
 * Callback for received voice bytes and for listening or channel state changes.
 */
package app.voice;

public interface VoiceListener
{
	public void onVoiceData(byte[] buffer, int length);
	
	public void onStateChange(ListeningState state, ChannelType type);
}
