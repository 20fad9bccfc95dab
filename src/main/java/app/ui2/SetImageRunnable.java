/*
 * Sets the given bitmap on the given image view when run, so it can be posted to the UI thread;
 * every mode makes the same setImageBitmap call.
 */
package app.ui2;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class SetImageRunnable implements Runnable {

	public final int mode;
	public final ImageView imageView;
	public final Bitmap bitmap;

	@Override
	public final void run() {

		switch (mode) {

		case 0:
			imageView.setImageBitmap(bitmap);
			break;

		default:
			imageView.setImageBitmap(bitmap);
			break;

		}
	}

	/**
	 * The argument order (mode, bitmap, view) differs from the field order.
	 */
	public SetImageRunnable(int mode, Bitmap bitmap, ImageView imageView) {
		this.mode = mode;
		this.imageView = imageView;
		this.bitmap = bitmap;
	}
}
