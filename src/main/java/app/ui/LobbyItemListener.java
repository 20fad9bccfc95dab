/*
 * Handles taps on a lobby row. Action 0, the warn button, confirms flagging the lobby and passes
 * it to DialogActionListener with code 3. Action 1, the spectate button, sends a join request
 * carrying only the lobby name. Any other action, a tap on the row, first checks the player name
 * with the hosting LobbyBrowserFragment. It then stores the lobby name as the connection's
 * lastMessageText and sends either sendWhisperName (spectate mode) or sendFile with the player's
 * alias, font and colors.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.view.View;

import app.game.Effect;
import app.game.ServerConnection;
import app.lobby.LobbyInfo;
import app.ui2.LobbyBrowserFragment;
import app.util.GameUtils;

import settings.PlayerSettings;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class LobbyItemListener implements View.OnClickListener {
    public final int action;
    public final LobbyListAdapter adapter;
    public final LobbyInfo lobby;

    @Override
    public final void onClick(View view) {
        // Codes come from LobbyListAdapter.getView: 0 warn button, 1 spectate button, 2 whole row.
        switch (action) {
            case 0 -> {
                LobbyListAdapter adapter = this.adapter;
                adapter.getClass();
                MainActivity activity = adapter.activity;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(activity.getResources().getString(R.string.Are_You_Sure_));
                StringBuilder sb2 = new StringBuilder();
                sb2.append(activity.getResources().getString(R.string.Flag_lobby_as_inappropriate));
                LobbyInfo lobbyInfo = lobby;
                // Only Yes acts; No closes the dialog without flagging.
                builder.setMessage(sb2.append(": ").append(lobbyInfo.name).toString()).setPositiveButton(activity.getResources().getString(R.string.Yes), new DialogActionListener(adapter, 3, lobbyInfo)).setNegativeButton(activity.getResources().getString(R.string.No), null).show();
            }
            case 1 -> {
                ServerConnection game = adapter.activity.game;
                String lobbyName = lobby.name;
                // sendJoinRequest is called while holding the connection's lock, so it does not
                // interleave with other synchronized users of the same ServerConnection.
                synchronized (game) {
                    // Everything except the lobby name is passed as fixed values.
                    game.sendJoinRequest(lobbyName, -1, null, -1, 0, -1);
                }
            }
            default -> {
                LobbyListAdapter adapter2 = this.adapter;
                // listHost must really be a LobbyBrowserFragment, otherwise the cast throws
                // ClassCastException. If validateName fails, nothing is sent.
                if (((LobbyBrowserFragment) adapter2.listHost).validateName()) {
                    MainActivity activity2 = adapter2.activity;
                    LobbyInfo lobbyInfo2 = lobby;
                    // The lobby name is stored on the connection before either request goes out.
                    activity2.game.lastMessageText = lobbyInfo2.name;
                    // The activity's lobby mode, not the adapter's viewMode, decides whether the
                    // tap spectates or joins.
                    if (activity2.lobbyMode == Effect.SPECTATE) {
                        activity2.game.sendWhisperName(lobbyInfo2.name);
                    } else {
                        PlayerSettings playerSettings = activity2.gameState;
                        Resources resources = activity2.getResources();
                        GameUtils.getModeNameIfVisible(lobbyInfo2.gameMode, false, resources);
                        activity2.game.sendFile(lobbyInfo2.name, playerSettings.playerAlias, playerSettings.playerAliasFont, playerSettings.getPlayerAliasColors());
                    }
                }
            }
        }
    }

    public LobbyItemListener(LobbyListAdapter lobbyListAdapter, LobbyInfo lobbyInfo, int i2) {
        this.action = i2;
        this.adapter = lobbyListAdapter;
        this.lobby = lobbyInfo;
    }
}
