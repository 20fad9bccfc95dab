package recording;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.logging.Level;

import logging.Logger;
import settings.AudioEngine;
import settings.PlaybackListener;
import settings.RawPayload;

/**
 * Plays the voice chunks that arrive in the engine's pendingAudio queue while the engine's
 * recording flag is set. Each chunk is gzip data; an empty chunk stands for silence and flushes
 * what is buffered.
 */
public final class RecordTask implements Runnable {
    public final AudioEngine engine;
    public final Object lock = new Object();
    /**
     * Set by a write and cleared by PlaybackListener when the track reaches the marker.
     */
    public boolean playing = false;
    private final byte[] buffer = new byte[(int) (34444 + 3.5f * AudioEngine.minTrackBuffer)];
    private int offset = 0;

    public RecordTask(AudioEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        AudioTrack track = null;
        try {
            track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, AudioEngine.minTrackBuffer, AudioTrack.MODE_STREAM);
            track.setPlaybackPositionUpdateListener(new PlaybackListener(this));
            track.play();
            while (engine.recording) {
                RawPayload chunk;
                while ((chunk = (RawPayload) engine.pendingAudio.poll()) != null) {
                    byte[] fragment = chunk.data.length == 0 ? new byte[AudioEngine.minTrackBuffer] : engine.bufferLock.unpack(chunk.data);
                    if (fragment == null) continue;
                    int len = Math.min(fragment.length, buffer.length - offset);
                    System.arraycopy(fragment, 0, buffer, offset, len);
                    offset += len;
                    synchronized (lock) {
                        // write while the track still plays, once enough is buffered, or on silence
                        if (playing || offset >= 3.5f * AudioEngine.minTrackBuffer || chunk.data.length == 0) {
                            // the marker counts frames: two bytes each for mono 16-bit
                            track.setNotificationMarkerPosition(track.getNotificationMarkerPosition() + offset / 2);
                            track.write(buffer, 0, offset);
                            playing = true;
                            offset = 0;
                        }
                    }
                }
                Thread.sleep(1);
            }
        } catch (InterruptedException ignored) {
        } catch (Exception ex) {
            Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        } finally {
            if (track != null) {
                if (track.getState() == AudioTrack.STATE_INITIALIZED) {
                    track.stop();
                }
                track.release();
            }
        }
    }
}
