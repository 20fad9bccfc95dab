/*
 * Shows a game lobby: its name, the players in it, and the chat inherited from ChatFragment2 on
 * the lobby voice channel. While resumed it is registered on the game client as a lobby listener
 * and as the chat handler, and onPause undoes both. Lobby updates are posted to the UI thread,
 * where updatePlayers rebuilds the player list and, during a countdown, posts a joining message.
 * Tapping a player opens the player menu only for signed-in players.
 */
package software.torrozo.nebulous.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import lobby.GroupLobbyListener;

import lobby.LobbyEntry;

import ui.adapter.PlayerListAdapter;

import java.util.List;
import java.util.Timer;

import software.torrozo.nebulous.R;

import app.game.Theme;
import app.game.ChatScope;
import app.game.Rank;
import app.game.ServerListing;

import app.model.GameScreen;

import app.util.DisplayUtils;

import app.voice.ChannelType;

public class LobbyFragment extends ChatFragment2 implements GroupLobbyListener
{
    public static final String TAG = LobbyFragment.class.getName();

    TextView lobbyNameText;
    ListView playersList;
    Button doneButton;

    PlayerListAdapter playerAdapter;
    private String lobbyName = "Lobby";
    private Timer refreshTimer;

    public LobbyFragment()
    {
    }

    /**
     * When Android recreates the fragment it uses the no-argument constructor, so the lobby name
     * then falls back to "Lobby".
     */
    @SuppressLint("ValidFragment")
    public LobbyFragment(String lobbyName)
    {
        this.lobbyName = lobbyName;
    }

    /**
     * Rebuilds the adapter from parallel lists indexed like names, so every other list must hold
     * at least names.size() entries.
     */
    private void updatePlayers(List<String> names, List<byte[]> fancyNames, List<Theme> themes, List<Integer> serverIds, List<Boolean> players, float countdown)
    {
        if (activity == null)
            return;

        playerAdapter.clear();

        for (int i = 0; i < names.size(); i++)
        {
            ServerListing playerName = new ServerListing();
            playerName.setName(DisplayUtils.getFontStyledText(names.get(i), fancyNames.get(i), themes.get(i), activity));
            playerName.serverId = serverIds.get(i);
            playerName.muted = players.get(i);

            playerAdapter.add(playerName);
        }

        playerAdapter.notifyDataSetChanged();

        // The countdown is rounded up for the message, so 2.3 seconds reads "3". It is passed to
        // onPlayerState as a line from the SERVER name, once for each update that still has time
        // left.
        if (countdown > 0)
            onPlayerState(0, -1, getString(R.string.SERVER), Theme.DEFAULT, new byte[0], Rank.INVALID, ChatScope.CLAN, getString(R.string.Joining_game_in_) + (int) Math.ceil(countdown) + "...");
    }

    @Override
    public void onLobbyList(List<LobbyEntry> listEntries)
    {

    }

    /**
     * A serverId of -2 marks a bot and any other negative value a player who is not signed in;
     * both only show a toast. A value of 0 or more is an account id. That id, an empty
     * pendingTitle and the player's displayed name are stored on the activity before the player
     * menu is pushed.
     */
    private void onPlayerClicked(AdapterView<?> parent, View view, int position, long id)
    {
        if (activity == null)
            return;

        ServerListing name = playerAdapter.getItem(position);

        int serverId = name.serverId;
        if (serverId == -2)
            Toast.makeText(activity, getString(R.string.This_player_is_a_bot), Toast.LENGTH_SHORT).show();
        else if (serverId <= -1)
            Toast.makeText(activity, getString(R.string.This_player_is_not_signed_in), Toast.LENGTH_SHORT).show();
        else
        {
            activity.viewedAccountId = serverId;
            activity.pendingTitle = "";
            activity.errorMessage = name.getName(null);
            activity.changeState(GameScreen.PLAYER_MENU, NavigationAction.ADD);
        }
    }

    /**
     * Cancels and clears refreshTimer if one is set; onPause calls it.
     */
    private void cancelSendEnable()
    {
        if (refreshTimer != null)
        {
            refreshTimer.cancel();
            refreshTimer = null;
        }

    }

    @Override
    public void onLobbyUpdate(List<String> names, List<Theme> themes, List<Integer> serverIds, float countdown, List<byte[]> fancyNameArray,
                                 List<Boolean> mutesList)
    {
        // The list work touches views, so it is posted with runOnUiThread. The activity is
        // captured first, and a detached fragment drops the update.
        final Activity activity = this.activity;
        if (activity == null)
            return;

        activity.runOnUiThread(() -> updatePlayers(names, fancyNameArray, themes, serverIds, mutesList, countdown));
    }

    @Override
    public ChannelType getCurrentChannel()
    {
        return ChannelType.LOBBY;
    }

    @Override
    public void onClick(View view)
    {
        // The inherited click handling runs first; this override only adds the done button.
        super.onClick(view);

        if (view == doneButton)
        {
            activity.onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_lobby, container, false);

        super.bindViews(view);

        hideWhenHidden = false;

        lobbyNameText = view.findViewById(R.id.tvLobbyName);
        playersList = view.findViewById(R.id.lvPlayers);
        doneButton = view.findViewById(R.id.bDone);

        return view;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Undoes both registrations made in onResume, so lobby and chat events stop reaching this
        // screen while it is paused.
        activity.gameClient.lobbyListeners.remove(this);
        activity.gameClient.setChatHandler(null);

        cancelSendEnable();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        activity.gameClient.lobbyListeners.add(this);
        activity.gameClient.setChatHandler(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        doneButton.setOnClickListener(this);

        lobbyNameText.setText(lobbyName);

        // The adapter is created here, before onResume registers for lobby updates, so
        // updatePlayers always finds it in place.
        playerAdapter = new PlayerListAdapter(activity, false, false);
        playersList.setAdapter(playerAdapter);
        playersList.setOnItemClickListener((parent, view1, position, id) -> {
            onPlayerClicked(parent, view1, position, id);
        });
    }
}
