/*
 * Holds a numeric key along with a label, a description, empty-by-default media byte arrays and a
 * theme, and resolves a display string for the key. resolve returns the translation map's entry
 * for the key when the map and entry exist, and otherwise returns the fallback name, which stays
 * null until setFallbackName is called.
 */
package app.game;

import java.util.Map;

public class LocalizedText
{
	public String displayLabel;
	private String fallbackName;
	public final int key;
	public String description;
	public byte[] iconData = new byte[0];
	public byte[] thumbData = new byte[0];
	public byte[] trailerData = new byte[0];
	public Theme kind;

	public LocalizedText(int key)
	{
		this.key = key;
	}

	public String resolve(Map<Integer, String> translations)
	{
		if (translations != null)
		{
			String localized = translations.get(Integer.valueOf(key));

			if (localized != null)
			{
				return localized;
			}
		}

		return fallbackName;
	}

	public void setFallbackName(String name)
	{
		fallbackName = name;
	}
}
