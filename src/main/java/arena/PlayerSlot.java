/*
 * Links a match slot index to a player state and the Endpoint whose endpointId identifies the
 * player.
 */
package arena;

import net.ixvevel.Endpoint;

public class PlayerSlot
{
	public int index;
	public PlayerState state;
	public Endpoint account;
}
