/*
 * Holds caption colours, edge type and typeface in a form usable across Android versions, built
 * directly or from the platform's accessibility CaptionStyle. fromCaptionStyle chooses by SDK
 * level: on API 21 and up it copies only the attributes the user has set and takes the rest from
 * DEFAULT, while older levels copy each field as-is with a transparent window colour.
 */
package captions;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.accessibility.CaptioningManager.CaptionStyle;

import util.BuildInfo;

public final class CaptionStyleCompat
{
	/**
	 * Fallback style: white text on black, transparent window, edge type 0 with a white edge, and
	 * no typeface.
	 */
	public static final CaptionStyleCompat DEFAULT = new CaptionStyleCompat(Color.WHITE, Color.BLACK, Color.TRANSPARENT,
			0, Color.WHITE, null);

	public final int backgroundColor;
	public final int edgeColor;
	public final int edgeType;
	public final int foregroundColor;
	public final int windowColor;
	public final Typeface typeface;

	public CaptionStyleCompat(int foregroundColor, int backgroundColor, int windowColor, int edgeType, int edgeColor,
							  Typeface typeface)
	{
		this.foregroundColor = foregroundColor;
		this.backgroundColor = backgroundColor;
		this.windowColor = windowColor;
		this.edgeType = edgeType;
		this.edgeColor = edgeColor;
		this.typeface = typeface;
	}

	@TargetApi(19)
	public static CaptionStyleCompat fromCaptionStyle(CaptionStyle captionStyle)
	{
		return BuildInfo.SDK_INT >= 21 ? fromApi21Style(captionStyle) : fromLegacyStyle(captionStyle);
	}

	@TargetApi(19)
	private static CaptionStyleCompat fromLegacyStyle(CaptionStyle captionStyle)
	{
		// The pre-21 CaptionStyle has no window colour, so it is fixed at transparent here.
		return new CaptionStyleCompat(captionStyle.foregroundColor, captionStyle.backgroundColor, Color.TRANSPARENT,
				captionStyle.edgeType, captionStyle.edgeColor, captionStyle.getTypeface());
	}

	@TargetApi(21)
	private static CaptionStyleCompat fromApi21Style(CaptionStyle captionStyle) {
		// If only a foreground colour is set, the result uses it with a black background, a
		// transparent window and a white edge.
		return new CaptionStyleCompat(
				captionStyle.hasForegroundColor() ? captionStyle.foregroundColor : DEFAULT.foregroundColor,
				captionStyle.hasBackgroundColor() ? captionStyle.backgroundColor : DEFAULT.backgroundColor,
				captionStyle.hasWindowColor() ? captionStyle.windowColor : DEFAULT.windowColor,
				captionStyle.hasEdgeType() ? captionStyle.edgeType : DEFAULT.edgeType,
				captionStyle.hasEdgeColor() ? captionStyle.edgeColor : DEFAULT.edgeColor,
				captionStyle.getTypeface());
	}
}
