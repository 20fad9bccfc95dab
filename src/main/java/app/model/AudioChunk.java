/*
 * Wraps one byte array of received audio for the playback queue.
 */
package app.model;

class AudioChunk{
	public AudioChunk(byte[] data, int len) {
		this.data = data;
	}
	
	public final byte[] data;
}
