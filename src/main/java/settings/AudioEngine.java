/*
 * Holds the voice audio state for one server connection and switches between idle, recording and
 * playback by starting or interrupting worker threads. setMode is where those threads are created
 * and stopped: mode 1 starts a RecordTask thread, mode 2 a BackgroundTask thread, and mode 0
 * interrupts both and empties pendingAudio. Each worker receives this engine, so the flags, the
 * queue and the GzipCodec instance are shared with it. Buffer sizes are fixed for 8 kHz mono
 * 16-bit PCM.
 */
package settings;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.game.ServerConnection;
import app.voice.GzipCodec;
import recording.RecordTask;
import app.ui2.BackgroundTask;

public final class AudioEngine {
    /**
     * Both minimum buffer sizes are computed once, when the class loads, for 8000 Hz mono 16-bit
     * audio.
     */
    public static final int minTrackBuffer = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
    public static final int minRecordBuffer = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    public final GzipCodec bufferLock = new GzipCodec();
    public final ConcurrentLinkedQueue pendingAudio = new ConcurrentLinkedQueue();
    public byte mode = 0, lastState;
    public float volume = 1;
    public final ServerConnection host;
    public Thread playThread = null, recordThread = null;
    public boolean playing = false, recording = false;

    public AudioEngine(ServerConnection host) {
        this.host = host;
    }

    /**
     * Mean squared sample value of little-endian 16-bit PCM. Example: bytes {0x10,0x00,0xF0,0xFF}
     * decode to 16 and -16; their squares sum to 512, and 512/2 gives 256. audioBytes must cover
     * every whole sample in the array, or get throws BufferUnderflowException. An empty array
     * gives 0/0, which is NaN.
     */
    public static float computeEnergy(int audioBytes, byte[] audio) {
        short[] audioShorts = new short[audio.length / 2];
        ByteBuffer.wrap(audio, 0, audioBytes)
                .order(ByteOrder.LITTLE_ENDIAN)
                .asShortBuffer()
                .get(audioShorts);
        long acc = 0;
        for (short audioShort : audioShorts) {
            acc += (long) audioShort * audioShort;
        }
        return (float) acc / audioShorts.length;
    }

    /**
     * Returns the previous mode. lastState is stored even when the mode does not change.
     */
    public final byte setMode(byte newMode, byte lastState) {
        this.lastState = lastState;

        byte oldMode = mode;

        if (oldMode == newMode) {
            return oldMode;
        }
        mode = newMode;

        switch (newMode) {
            case 0:
                playing = false;

                if (playThread != null) {
                    playThread.interrupt();
                    playThread = null;
                }

                recording = false;
                // The queue is emptied on stop and again before each new recording, so every
                // recording starts with an empty queue.
                pendingAudio.clear();

                if (recordThread != null) {
                    recordThread.interrupt();
                    recordThread = null;
                }
                break;
            case 1:
                // Switching from 2 to 1 leaves the playback thread running; only mode 0 stops
                // either thread.
                if (!recording) {
                    pendingAudio.clear();
                    recording = true;
                    recordThread = new Thread(
                            new RecordTask(this)
                    );
                    recordThread.start();
                }
                break;
            case 2:
                if (!playing) {
                    playing = true;
                    playThread = new Thread(
                            new BackgroundTask(3, this)
                    );
                    playThread.start();
                }
                break;
        }
        return oldMode;
    }
}
