/*
 * Clears the owning RecordTask's playing flag when the audio track reaches its marker, under the
 * task's lock so the change is seen consistently by threads sharing that lock.
 */
package settings;

import android.media.AudioTrack;

import recording.RecordTask;

public final class PlaybackListener implements AudioTrack.OnPlaybackPositionUpdateListener
{
    public final RecordTask owner;

    public PlaybackListener(RecordTask playbackOwner) {
        this.owner = playbackOwner;
    }

    @Override
    public final void onMarkerReached(AudioTrack audioTrack) {
        synchronized (this.owner.lock) {
            this.owner.playing = false;
        }
    }

    /**
     * Periodic position updates are ignored.
     */
    @Override
    public final void onPeriodicNotification(final AudioTrack audioTrack)
    {
    }
}
