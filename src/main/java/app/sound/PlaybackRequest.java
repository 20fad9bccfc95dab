package app.sound;

import app.action.Packet;

/**
 * One queued sound: the event and where it happened relative to the listener. SoundPlayer's
 * playback task pans and scales the volume from x, listenerX, size and range.
 */
class PlaybackRequest
{
	final Packet packet;
	final float x;
	final float listenerX;
	final float size;
	final float range;

	PlaybackRequest(Packet packet, float x, float listenerX, float size, float range, float randomizedZoom, float localPlayerId)
	{
		this.packet = packet;
		this.x = x;
		this.listenerX = listenerX;
		this.size = size;
		this.range = range;
	}
}
