package app.ui;

import android.view.View;

import settings.PlayerClass;

/**
 * Handles the two clickable parts of a PlayerListAdapter type 0 row. Mode 0, the remove button,
 * drops the player from game state and from the adapter, then refreshes the list. Any other mode
 * stores the player's value as the selected account id, clears the cached data and name, and sends
 * request 20.
 */
public final class PlayerActionListener implements View.OnClickListener {
    public final PlayerClass player;
    public final PlayerListAdapter owner;
    public final int mode;

    public PlayerActionListener(PlayerListAdapter owner, PlayerClass player, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.player = player;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                final PlayerClass ignored = this.player;
                final PlayerListAdapter ownerIgnored = this.owner;
                ownerIgnored.activity.gameState.removePlayer(ignored.value, ownerIgnored.activity);
                // The player is removed from game state first and then from the adapter's own
                // list, so both agree before the redraw.
                ownerIgnored.remove(ignored);
                ownerIgnored.notifyDataSetChanged();
                break;
            default:
                final PlayerClass clan = this.player;
                final PlayerListAdapter ownerClan = this.owner;
                ownerClan.activity.selectedAccountId = clan.value;
                ownerClan.activity.selectedPlayerData = null;
                ownerClan.activity.selectedPlayerName = "";
                ownerClan.activity.sendRequest((byte) 20, (byte) 0);
                break;
        }
    }
}
