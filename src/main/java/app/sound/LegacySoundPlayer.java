package app.sound;

import android.media.AudioManager;
import android.media.SoundPool;

/**
 * The sound player below API 21: its pool comes from the old SoundPool constructor.
 */
public class LegacySoundPlayer extends SoundPlayer
{
	@SuppressWarnings("deprecation")
	@Override
	protected SoundPool createSoundPool()
	{
		return new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
	}
}
