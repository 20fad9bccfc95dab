package util;

import android.os.Build;

/**
 * The platform's API level, read once, for the version checks of the decoder and caption classes.
 */
public final class BuildInfo
{
	public static final int SDK_INT = Build.VERSION.SDK_INT;

	private BuildInfo()
	{
	}
}
