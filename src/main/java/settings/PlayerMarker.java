/*
 * Declares no members and only marks the types that implement it.
 */
package settings;

public interface PlayerMarker
{
}
