/*
 * Handles a dialog button on ArenaSetupFragment. Kind 0 resends the arena room setting from the
 * player's stored arena mode, mayhem mode and rating limit, and any other kind sends request code
 * 27. Both read the fragment's activity at click time and do nothing when it is null.
 */
package app.ui2;

import android.content.DialogInterface;

import arena.ArenaMayhemMode;
import arena.RegionSettings;
import settings.PlayerSettings;
import software.torrozo.nebulous.application.MainActivity;

public final class DialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ArenaSetupFragment fragment;

    public DialogListener(ArenaSetupFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                ArenaSetupFragment fragment = this.fragment;
                int value = ArenaSetupFragment.DEFAULT_INDEX;
                MainActivity activity = fragment.activity;
                if (activity != null) {
                    // The values are taken from activity.gameState at click time, so edits made on
                    // the setup screen before the click are included. The second argument to
                    // sendRoomSetting is always false on this path.
                    RegionSettings arenaMode2 = activity.gameState.arenaMode;
                    ArenaMayhemMode arenaMayhemMode2 = activity.gameState.arenaMayhemMode;
                    PlayerSettings mainSettings = activity.gameState;
                    int arenaRatingLimit2 = mainSettings.arenaRatingLimit;
                    activity.game.sendRoomSetting(arenaMode2, false, arenaMayhemMode2, arenaRatingLimit2);
                }
                return;
            }

            default: {
                ArenaSetupFragment fragment = this.fragment;
                int value = ArenaSetupFragment.DEFAULT_INDEX;
                MainActivity activity = fragment.activity;
                if (activity != null) {
                    activity.sendRequest((byte) 27, (byte) 0);
                }
                return;
            }
        }
    }
}
