package app.sound;

import android.media.AudioAttributes;
import android.media.SoundPool;

/**
 * The sound player of API 21 and above: its pool is built with game audio attributes.
 */
public class Session extends SoundPlayer
{
	@Override
	protected SoundPool createSoundPool()
	{
		AudioAttributes attributes = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_GAME)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.build();
		return new SoundPool.Builder().setMaxStreams(8).setAudioAttributes(attributes).build();
	}
}
