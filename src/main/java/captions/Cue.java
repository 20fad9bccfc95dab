/*
 * Mutable holder for one caption cue's text or bitmap along with its position, line, size, text
 * size and window colour.
 */
package captions;

import android.graphics.Bitmap;
import android.text.Layout;

public class Cue
{
	public Bitmap bitmap;
	public Layout.Alignment alignment;
	public CharSequence text;
	public boolean windowColorSet;
	public float position;
	public float bitmapHeight;
	public float line;
	public float size;
	public float textSize;
	public int lineAnchor;
	public int lineType;
	public int positionAnchor;
	public int textSizeType;
	public int windowColor;
}
