/*
 * Runs 8 kHz mono 16-bit voice capture and playback on two background threads started and stopped
 * by setState. The recording thread measures each microphone frame's mean power against a running
 * ambient level and passes loud stretches to the GameClient. The playback thread drains chunks
 * from enqueue, unpacks them with GzipCodec and writes them to an AudioTrack in batches.
 */
package app.model;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import app.voice.ChannelType;
import app.voice.GzipCodec;
import app.voice.ListeningState;
import app.game.GameClient;

import logging.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;

public class AudioPipeline {

	/**
	 * Minimum sizes for 8000 Hz mono 16-bit playback and recording, computed once at class load;
	 * they size the buffers below.
	 */
	private static final int minPlayBufferSize = android.media.AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
	private static final int minRecordBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
	
	
	private ListeningState mode = ListeningState.OFF;

	private final GzipCodec codec = new GzipCodec();
	
	private float ambientLevel = 1;
	private Thread recordThread = null;
	private boolean recording = false;
	private Thread playThread = null;
	private boolean playing = false;
	/**
	 * Shared between enqueue callers and the playback thread, and cleared on start and stop so
	 * stale audio is not played.
	 */
	private Queue<AudioChunk> chunkQueue = new ConcurrentLinkedQueue<AudioChunk>();
	
	
	private final GameClient listener;
	private ChannelType profile = ChannelType.GAME;
	
	/**
	 * Reads the bytes as little-endian 16-bit samples and averages the squared values over
	 * shorts.length; for example samples 100 and -300 give (10000+90000)/2 = 50000.
	 */
	private float meanPower(byte[] buffer, int len) {
		short[] shorts = new short[buffer.length/2];
		ByteBuffer.wrap(buffer, 0, len).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts);

		long totalPower = 0L;
		for (int i=0; i<shorts.length; i++) totalPower += shorts[i]*shorts[i];
		return totalPower/(float)shorts.length;
		
	}
	private void startPlayback() {
		chunkQueue.clear();
		playing = true;
		playThread = new Thread(new Runnable() {
			private final Object lock = new Object();
			private int offset = 0;
			// Holds more than the 3.5-minimum-buffer write threshold; any part of a fragment past
			// its free space is cut off at the copy below.
			private byte[] buffer = new byte[(int) (34444 + 3.5f*minPlayBufferSize)];
			// True while written audio has not yet reached the notification marker;
			// onMarkerReached clears it, and lock guards it because that callback may run on
			// another thread.
			private boolean pending = false;
			@Override
			public void run() {
				android.media.AudioTrack at = null;
				try {
					at = new android.media.AudioTrack(android.media.AudioManager.STREAM_MUSIC, 8000, android.media.AudioFormat.CHANNEL_OUT_MONO, 
							AudioFormat.ENCODING_PCM_16BIT, minPlayBufferSize, AudioTrack.MODE_STREAM);
				
					at.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
						
						@Override
						public void onPeriodicNotification(AudioTrack arg0) {
							
						}
						
						@Override
						public void onMarkerReached(AudioTrack arg0) {
							synchronized (lock) {
								pending = false;
							}
							
						}
					});
					at.play();
					
					while (playing) {
						AudioChunk ch = null;
						while ((ch = chunkQueue.poll())!=null) {
							byte[] fragment = null;
							// an empty chunk stands for silence and forces a flush
							if (ch.data.length==0) 
								fragment = new byte[minPlayBufferSize];
							else
								fragment = codec.unpack(ch.data);	
							
							if (fragment==null) continue;
							int len = Math.min(fragment.length, buffer.length-offset); 
							System.arraycopy(fragment, 0, buffer, offset, len);
							offset+= len;
							synchronized (lock) {
								// write while the track is still playing, once enough is buffered, or on silence
								if (pending || offset>=3.5f*minPlayBufferSize || ch.data.length==0) {
									Logger.log(Level.SEVERE, "playing!!");
									// The marker counts frames, and each 16-bit mono frame is two
									// bytes, so 640 buffered bytes move it 320 frames ahead to the
									// end of this write.
									at.setNotificationMarkerPosition(at.getNotificationMarkerPosition()+offset/2);
									at.write(buffer, 0, offset);
									
									pending = true;
									offset = 0;
								}
							}
	
							
						}
						// Interrupting this thread in stopPlayback ends the loop through
						// InterruptedException.
						Thread.sleep(1);
					
					}
				}catch (InterruptedException ex) {
 				}catch (Exception ex ) {
 					Logger.logException(Level.SEVERE, ex.getMessage(), ex);
				}finally {
					if (at!=null) {
						if (at.getState()==android.media.AudioTrack.STATE_INITIALIZED) {
							at.stop();
						}
						at.release();
					}
				}
			}
		});
		playThread.start();
		
	}
	private void startRecording() {
		recording = true;
		recordThread = new Thread(new Runnable() {

			@Override
			public void run() {
				
				AudioRecord ar = null;
				try {
					ar = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 8000, AudioFormat.CHANNEL_IN_MONO, 
							AudioFormat.ENCODING_PCM_16BIT, minRecordBufferSize);

					// Without an initialized recorder the thread ends here; the finally block
					// still releases it.
					if (ar.getState()!=AudioRecord.STATE_INITIALIZED) return;
					
					byte[] buffer = new byte[minRecordBufferSize];
					
					ar.startRecording();
					long read = 0;
					List<Boolean> prevPowers = new LinkedList<Boolean> ();
					while (recording) {
						int len = ar.read(buffer, 0, buffer.length);
						float power = meanPower(buffer, len);
						

						// send while any of the last 8 frames was louder than twice the ambient level
						prevPowers.add(power<2*ambientLevel);
						if (prevPowers.size()>8) prevPowers.remove(0);

						if (prevPowers.contains(false)) {
							listener.queueVoiceData(buffer);
						}
						// running average of the ambient level, skipping loud frames after warm-up
						if (read<200) read++;
						if (read<10 || power<ambientLevel+1000) { 
							// Running mean weighted by read, which is capped at 200 so new frames
							// keep some influence; on the first frame read is 1, so ambient 1 and
							// power 5001 give (1+5001)/2 = 2501.
							ambientLevel = (ambientLevel*read+power)/(1+ read);
						}
					}
				}catch (Exception ex ) {
 					Logger.logException(Level.SEVERE, ex.getMessage(), ex);
				}finally {
					if (ar!=null) ar.release();
					// Clears the flag only if no newer thread has replaced this one, since
					// stopRecording nulls the field first.
					if (recordThread == Thread.currentThread()) recording = false;
				}
				
			}
			
		});
		recordThread.start();
	}
	private void stopPlayback() {
		
		playing = false;
		chunkQueue.clear();
		if (playThread!=null) {
			playThread.interrupt();
			playThread = null;
		}
		
	}
	private void stopRecording() {
		recording = false;
		if (recordThread!=null) {			
			recordThread.interrupt();
			recordThread = null;
		}
		
	}
	public ListeningState stateFor(ChannelType profile) {
		// Any profile other than the active one reports OFF.
		if (this.profile != profile) return ListeningState.OFF;
		else return mode;
	}
	public  ChannelType getProfile() {
		return this.profile;
	}
	public void enqueue(byte[] data, int length) {
		// Chunks arriving while off or with no playback thread are dropped.
		if (this.mode!=ListeningState.OFF && playing) {
			chunkQueue.add(new AudioChunk(data, length));
		}
	}
	public ListeningState setState(ListeningState mode, ChannelType profile) {
		// The profile is updated even when the mode stays the same.
		this.profile = profile;
		ListeningState old = this.mode;
		if (old==mode) return old;
		this.mode = mode;
		// Only OFF stops threads; LISTENING and ON each start just their own thread if it is not
		// running, leaving the other as it was.
		switch (mode) {
		case OFF: 
			stopRecording();
			stopPlayback();
			break;
		case LISTENING:
			if (!playing) startPlayback();
			break;
		case ON: 
			if (!recording) startRecording();
			break;
		}
		
		return old;
	}
	

	public AudioPipeline(GameClient listener) {
		this.listener = listener;		
	}
	
}
