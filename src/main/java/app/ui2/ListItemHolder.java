/*
 * Holds the views and selection state for one list row; the row's Tier comes from Tier.VALUES at
 * the constructor's index.
 */
package app.ui2;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.game.Tier;

public final class ListItemHolder {

	public final Tier item;
	/**
	 * -1 until a position is assigned.
	 */
	public int position = -1;
	public Button nameView = null;
	public TextView statusView = null;
	public ImageView avatarView = null;
	public ImageView removeView = null;
	public ImageView kickView = null;
	public boolean selected = false;

	public ListItemHolder(int index) {
		// An index outside Tier.VALUES throws ArrayIndexOutOfBoundsException.
		item = Tier.VALUES[index];
	}
}
