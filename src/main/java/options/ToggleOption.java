/*
 * Names the two options that can be toggled.
 */
package options;

public enum ToggleOption
{
	TOGGLE_HIDDEN,
	TOGGLE_GUESTS;
}
