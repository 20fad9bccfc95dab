/*
 * Callback that delivers ids alongside arrays of modes, flags, states, regions, types and counts.
 */
package app.game;

public interface SnapshotListener 
{
	void onSnapshot(int[] ids, ServerListing.RoomType[] modes, Visibility[] flags, boolean[] states, Region[] regions, Flavor[] types, short[] counts);
}
