/*
 * Receives a loaded bitmap and posts it to the UI thread through the owning activity as a
 * SetImageRunnable whose first argument is 0 when kind is 0 and 1 otherwise.
 */
package app.ui2;

import android.graphics.Bitmap;
import android.widget.ImageView;

import settings.BitmapCallback;
import software.torrozo.nebulous.application.MainActivity;

public final class BitmapCallback2 implements BitmapCallback
{
	public final int kind;
	public final MainActivity activity;
	public final ImageView imageView;

	public BitmapCallback2(MainActivity paramMainActivity, ImageView paramImageView,int paramInt)
	{
		this.kind = paramInt;
		this.activity = paramMainActivity;
		this.imageView = paramImageView;
	}

	@Override
	public final void onBitmapLoaded(int status, Bitmap bm)
	{
		switch (kind)
		{
			case 0:
				// The status argument is not read; only kind chooses the runnable's mode.
				this.activity.runOnUiThread(new SetImageRunnable(0, bm, this.imageView));
				break;
			default:
				this.activity.runOnUiThread(new SetImageRunnable(1, bm, this.imageView));
				break;
		}
	}
}
