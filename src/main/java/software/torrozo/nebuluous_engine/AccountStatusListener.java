package software.torrozo.nebuluous_engine;

import app.game.Flavor;
import app.game.ServerListing;
import app.game.Region;
import app.game.Visibility;

/**
 * Told the status of the accounts the player follows (friends, clanmates): for each account id,
 * what it is doing, who may see it, whether it is online, its region, kind of game and a value.
 */
public interface AccountStatusListener {
    void onAccountStatus(int[] accountIds, ServerListing.RoomType[] activities, Visibility[] visibilities, boolean[] online,
            Region[] regions, Flavor[] flavors, short[] values);
}
