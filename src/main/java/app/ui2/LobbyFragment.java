/*
 * Lobby screen: a ChatFragment that shows a title, a list of players and a done button, and
 * receives clan updates from the game. It registers itself as a game listener and as the lobby
 * listener in onResume and removes both in onPause, so updates only arrive between those two
 * calls. Each update is handed to the UI thread through GameListJoinRunnable. Player rows are
 * handled by ClanWarClickListener with code 4.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import g8.ClanListener;
import app.ui.PlayerAdapter;
import software.torrozo.nebulous.R;

public class LobbyFragment extends ChatFragment implements ClanListener {
    public static final int LOBBY_TAB = 0;
    public TextView nameView;
    public ListView playerList;
    public Button doneButton;
    public PlayerAdapter lobbyAdapter;
    public final String title;

    public LobbyFragment() {
        title = "Lobby";
    }

    public LobbyFragment(String title) {
        this.title = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View retView = inflater.inflate(R.layout.fragment_lobby, container, false);
        // bindViews from ChatFragment runs before the lobby's own lookups, and paused is reset to
        // false for every newly created view.
        bindViews(retView);
        paused = false;
        nameView = retView.findViewById(R.id.tvLobbyName);
        playerList = retView.findViewById(R.id.lvPlayers);
        doneButton = retView.findViewById(R.id.bDone);
        return retView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // This mirrors onResume; if it were left registered, the fragment would keep receiving
        // clan updates after leaving the screen.
        activity.game.listeners.remove(this);
        activity.game.setLobbyListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.game.listeners.add(this);
        activity.game.setLobbyListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        doneButton.setOnClickListener(this);
        nameView.setText(title);
        // The adapter needs the activity, so it is built here in onViewCreated and not at
        // construction.
        lobbyAdapter = new PlayerAdapter(activity, false, false);
        playerList.setAdapter(lobbyAdapter);
        playerList.setOnItemClickListener(new ClanWarClickListener(this, 4));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v == doneButton)
            activity.onBackPressed();
    }

    @Override
    public void onClanUpdated(float teamScore, ArrayList rank, ArrayList pA, ArrayList tA, ArrayList mL, ArrayList tmp) {
        // Updates can still arrive after the fragment has detached; with no activity there is no
        // UI thread to post to, so the update is dropped.
        if (activity == null)
            return;

        activity.runOnUiThread(new GameListJoinRunnable(this, rank, mL, pA, tA, tmp, teamScore));
    }

    @Override
    public void onList(ArrayList clans) {

    }

    /**
     * Every lobby reports the same fixed channel state, 1.
     */
    @Override
    public byte getVoiceChannelState() {
        return 1;
    }
}
