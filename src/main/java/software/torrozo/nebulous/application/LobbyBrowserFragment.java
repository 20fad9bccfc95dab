/*
 * Runs the lobby-browser screen, where one list view shows private games, chat lobbies, friends,
 * clan invites, requests or members, clan wars, or solo or team arenas, depending on
 * activity.gameType and the static arenaMode. Clicks go through onClick, which changes gameType or
 * pageIndex and then calls refreshMenuState to pick the adapter and controls, and refreshLobbies
 * to send the server request for the current page. Server callbacks are posted to the UI thread
 * with runOnUiThread, where they fill the adapters and hide the loading text. Listeners are
 * registered in onResume and removed in onPause, which also stops both timers. onViewCreated must
 * build the adapters before refreshMenuState or refreshLobbies touch them.
 */
package software.torrozo.nebulous.application;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import software.torrozo.nebulous.R;

import ui.adapter.ArenaAdapter;
import ui.adapter.ClanInvitationAdapter2;
import ui.adapter.ClanMemberAdapter;
import ui.adapter.ClanRequestAdapter;
import ui.adapter.ClanWarAdapter;
import ui.adapter.FriendListAdapter;
import ui.adapter.LobbyListAdapter;
import ui.adapter.TeamArenaAdapter;

import app.game.Avatar;
import app.game.Matcher;
import app.game.EjectType;
import app.game.Flavor;
import app.game.GameLoop;
import app.game.GameWorld;
import app.game.Halo;
import app.game.Hat;
import app.game.MatchStats;
import app.game.ParticleType;
import app.game.Pet;
import app.game.PlayerRecord;
import app.game.PresenceStatus;
import app.game.Rank;
import app.game.Region;
import app.game.ServerListing;
import app.game.SnapshotListener;
import app.game.Theme;
import app.game.TimeUtil;
import app.game.Visibility;
import app.model.GameListener;
import app.model.GameScreen;
import app.model.ProfileCategory;
import app.model.ProfileImageType;
import app.model.PurchaseRecord;
import app.util.DisplayUtils;
import arena.JoinResult;
import arena.Match;
import arena.MatchListener;
import arena.PlayerInfo;
import arena.PlayerState;
import logging.Logger;
import app.control.ActionGate;
import software.torrozo.nebuluous_engine.clanwars.ClanWarStatus;
import software.torrozo.nebuluous_engine.clanwars.ClanWarSize;
import software.torrozo.nebuluous_engine.clanwars.ClanWarMode;
import clan.ClanMember;
import software.torrozo.nebuluous_engine.clanwars.ClanWarControlEvent;
import clanwar.ClanWarListener;
import software.torrozo.nebuluous_engine.lobbies.LobbyType;
import lobby.LobbyEntry;
import lobby.GroupLobbyListener;
import teamarena.TeamArenaListener;
import software.torrozo.nebuluous_engine.team_arenas.TeamArenaSize;
import software.torrozo.nebuluous_engine.team_arenas.ArenaTeam;
import teamarena.PlayerEntry;
import teamarena.TeamEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

/**
 * Implements many listener interfaces so that one instance can be added to every listener
 * collection in onResume. Many of these callbacks are empty because this screen ignores those
 * events.
 */
public class LobbyBrowserFragment extends BaseGameFragment implements View.OnClickListener, Matcher, ActionGate, SnapshotListener,
        RadioGroup.OnCheckedChangeListener, ClanWarListener, GroupLobbyListener, MatchListener, GameListener, TeamArenaListener, View.OnLongClickListener
{
    public static final String TAG = LobbyBrowserFragment.class.getName();

    /**
     * Selects which arena list the ARENA tab shows. It is static, so the choice outlives this
     * fragment instance and is read by refreshMenuState, refreshLobbies, the poll task,
     * updateJoinButtons and updateTeamGame.
     */
    public enum ArenaMode { SOLO, TEAM };
    public static ArenaMode arenaMode = ArenaMode.SOLO;

    /**
     * One-shot requests to navigate on the next onResume. Each flag is cleared before the screen
     * change, so it fires once.
     */
    public static boolean openTourneyOnResume = false;
    public static boolean openBattleRoyaleOnResume = false;

    ListView lobbyList;
    TextView loadingText;
    TextView pageCountText;
    TextView friendCountText;
    ImageButton searchButton;
    RadioGroup statusGroup;

    CheckBox showAllBox;
    CheckBox friendRequestsBox;
    CheckBox friendInvitesBox;
    Spinner clanModeSpinner;

    /**
     * One adapter per list kind. refreshMenuState attaches only one of them to lobbyList at a
     * time. All are created in onViewCreated and are null before it runs.
     */
    LobbyListAdapter lobbyAdapter;
    FriendListAdapter friendAdapter;
    ClanMemberAdapter clanMemberAdapter;
    ClanInvitationAdapter2 clanInviteAdapter;
    ClanRequestAdapter clanRequestAdapter;
    ClanWarAdapter clanWarAdapter;
    ArenaAdapter soloArenaAdapter;
    TeamArenaAdapter teamArenaAdapter;

    /**
     * Totals reported by the server, not the size of the current page. friendCountText and the
     * long-press jump to the last page use them.
     */
    private int friendCount;
    private int clanMemberCount;

    Button mainMenuButton;
    Button createButton;
    Button privateGamesButton;
    Button chatButton;
    Button friendsButton;
    Button clanButton;
    Button joinButton;
    Button clanWarButton;
    Button arenaButton;
    Button arenaSoloButton;
    Button arenaTeamButton;
    Button tourneyButton;
    Button battleRoyaleButton;

    // Private games specific
    Button filterButton;

    //Clan specific;
    Button clanHouseButton;

    ImageButton nameColorsButton;

    LinearLayout nameLayout;
    LinearLayout arenaTypeLayout;
    EditText nameEdit;
    ImageButton nextButton;
    ImageButton prevButton;

    /**
     * Zero-based page number, static so it survives view recreation. onCreateView keeps it only
     * for FRIENDS and CLAN_MEMBERS and resets it to 0 for every other mode. clampPageIndex keeps
     * it within 0..maxPage.
     */
    private static int pageIndex = 0;
    /**
     * refreshTimer is a one-shot timer that re-enables the tab buttons. pollTimer repeats list
     * requests every second. Each is replaced and cancelled under its own lock object.
     */
    private Timer refreshTimer;
    private Timer pollTimer;
    private final Object lock = new Object();
    private final Object pollLock = new Object();

    /**
     * Highest allowed pageIndex for the current mode, set by refreshMenuState. Integer.MAX_VALUE
     * means the mode has no upper page limit.
     */
    private int maxPage = 0;
    /**
     * Name or account-id filter for the friend and clan-member requests. An empty string means no
     * filter and shows the plain search button instead of the green one.
     */
    private String searchName = "";

    /**
     * Receives the clan war list and the player's own war id, then rebuilds the list on the UI
     * thread in setClanWarList.
     */
    @Override
    public void onClanWarList(final List<ClanMember> wars, final int playerId)
    {
        if (activity == null)
            return;

        activity.runOnUiThread(() -> setClanWarList(wars, playerId));
    }

    /**
     * Receives the group lobby list for the chat and private-game tabs. setChatList filters it on
     * the UI thread.
     */
    @Override
    public void onLobbyList(final List<LobbyEntry> entries)
    {
        if (activity == null)
            return;

        activity.runOnUiThread(() -> setChatList(entries));
    }

    /**
     * The team data arrives as parallel lists, where index i of each list describes one team. The
     * ids list is passed as setTeamList's withSouls argument, so argument order differs between
     * the two methods.
     */
    @Override
    public void onTeamArenaList(final int playerId, final String playerName, final ArenaTeam.Status arenaState, final int roundsRemaining, final int roundsComplete, final boolean isReady, final List<String> names, final List<TeamArenaSize> teamSizes, final List<Integer> teamIds, final List<Boolean> readyFlags, final List<Integer> rounds)
    {
        if (activity == null)
            return;

        activity.runOnUiThread(() -> setTeamList(arenaState, playerId, playerName, roundsRemaining, roundsComplete, isReady, teamIds, names, teamSizes, readyFlags, rounds));
    }

    /**
     * Delegates to validateName, which also rewrites the name field with its sanitized, styled
     * text and stores the alias when the name is valid.
     */
    @Override
    public boolean validate()
    {
        return validateName();
    }

    /**
     * Moves the clan spinner to position 1. When the position changes, the spinner's item listener
     * maps it to CLAN_INVITES if the player has a clan, then rebuilds the menu and reloads.
     */
    @Override
    public void onUpdate()
    {
        clanModeSpinner.setSelection(1);
    }

    /**
     * Arguments are reordered for updateClanWarStatus: royaleWarId becomes its playerId, matchId
     * becomes rounds, and blobsLost and blobsEaten are swapped in position.
     */
    @Override
    public void onClanWarUpdate(final ClanWarStatus royaleWarMatchState, final int matchId, final int blobsEaten, final int blobsLost, final int royaleWarId)
    {
        if (activity == null)
            return;

        activity.runOnUiThread(() -> updateClanWarStatus(royaleWarId, royaleWarMatchState, blobsLost, matchId, blobsEaten));
    }

    /**
     * Moves the clan spinner to position 0, which setClanModeFromSpinner maps to CLAN_MEMBERS.
     */
    @Override
    public void onDataReceived(final String name, final byte[] data, final Rank internalId, final int id)
    {
        clanModeSpinner.setSelection(0);
    }

    /**
     * Only the player id and state are used. The join result is not shown here.
     */
    @Override
    public void onPlayerUpdate(final int playerId, final PlayerState state, final JoinResult errorMsg)
    {
        if (activity == null)
            return;

        activity.runOnUiThread(() -> onGameStatus(playerId, state));
    }

    /**
     * Always answers false. The posted onFriendUpdate refreshes the friend list only when matchId
     * equals the signed-in account id.
     */
    @Override
    public boolean matches(final int playerId, final int matchId, final String playerName)
    {
        if (activity == null)
            return false;

        activity.runOnUiThread(() -> onFriendUpdate(matchId));

        return false;
    }

    /**
     * The status arrays are parallel, with one index per account. dispatchLobbyData routes them to
     * the friend or clan-member adapter on the UI thread.
     */
    @Override
    public void onSnapshot(int[] ids, ServerListing.RoomType[] types, Visibility[] visibilities, boolean[] flavors, Region[] regions, Flavor[] emotes, short[] indices)
    {
        if (activity == null)
            return;

        activity.runOnUiThread(() -> dispatchLobbyData(ids, types, visibilities, flavors, regions, emotes, indices));
    }

    /**
     * In TEAM mode, Enter and Manage Teams are enabled only when the player is not in a running
     * team arena, meaning the status is INVALID or DONE. Hidden buttons are left alone. The
     * adapter row is updated in both modes.
     */
    private void updateTeamGame(final int playerId, final String playerName, final ArenaTeam.Status arenaState, final int roundsRemaining, final int roundsComplete)
    {
        if (arenaMode == ArenaMode.TEAM)
        {
            if (createButton.getVisibility() == View.VISIBLE)
                createButton.setEnabled(arenaState == ArenaTeam.Status.INVALID || arenaState == ArenaTeam.Status.DONE);

            if (joinButton.getVisibility() == View.VISIBLE)
                joinButton.setEnabled(arenaState == ArenaTeam.Status.INVALID || arenaState == ArenaTeam.Status.DONE);
        }

        teamArenaAdapter.updateTeam(playerId, playerName, arenaState, roundsRemaining, roundsComplete);
    }

    /**
     * Works in two passes: first it resets every tab to unselected and hides every optional
     * control, then the switch shows only what the current gameType uses. Because of that reset,
     * each case lists every control it needs, and a control missing from a case stays hidden.
     */
    private void refreshMenuState()
    {
        // Without a clan the member and request views have nothing to show, so the spinner modes
        // fall back to CLAN_INVITES before the switch runs.
        if (activity.settings.clanName == null && (activity.gameType == LobbyType.CLAN_MEMBERS || activity.gameType == LobbyType.CLAN_REQUESTS))
            activity.gameType = LobbyType.CLAN_INVITES;

        chatButton.setBackgroundResource(R.drawable.menu_background_unselected);
        privateGamesButton.setBackgroundResource(R.drawable.menu_background_unselected);
        friendsButton.setBackgroundResource(R.drawable.menu_background_unselected);
        clanButton.setBackgroundResource(R.drawable.menu_background_unselected);
        clanWarButton.setBackgroundResource(R.drawable.menu_background_unselected);
        arenaButton.setBackgroundResource(R.drawable.menu_background_unselected);
        arenaSoloButton.setBackgroundResource(R.drawable.menu_background_unselected);
        arenaTeamButton.setBackgroundResource(R.drawable.menu_background_unselected);
        tourneyButton.setBackgroundResource(R.drawable.menu_background_unselected);
        battleRoyaleButton.setBackgroundResource(R.drawable.menu_background_unselected);
        arenaTypeLayout.setVisibility(View.GONE);

        // Create starts hidden and disabled. Each case that shows it decides whether it starts
        // enabled.
        createButton.setVisibility(View.GONE);
        createButton.setEnabled(false);
        joinButton.setVisibility(View.GONE);
        prevButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        pageCountText.setVisibility(View.GONE);
        pageCountText.setText("");
        friendCountText.setVisibility(View.GONE);
        friendCountText.setText("");
        searchButton.setVisibility(View.GONE);
        statusGroup.setVisibility(View.GONE);
        nameLayout.setVisibility(View.GONE);

        showAllBox.setVisibility(View.GONE);
        friendRequestsBox.setVisibility(View.GONE);
        friendInvitesBox.setVisibility(View.GONE);
        clanModeSpinner.setVisibility(View.GONE);
        clanHouseButton.setVisibility(View.GONE);

        // The filter button appears only for private games, and it turns green when
        // activity.hasLobbyFilters() reports active filters.
        filterButton.setVisibility((activity.gameType == LobbyType.PRIVATE_GAME) ? View.VISIBLE : View.GONE);
        filterButton.setBackgroundResource(activity.hasLobbyFilters() ? R.drawable.button_menu_green : R.drawable.button_menu);

        switch (activity.gameType)
        {
            case PRIVATE_GAME:
                privateGamesButton.setBackgroundResource(R.drawable.menu_background_selected);
                lobbyList.setAdapter(lobbyAdapter);
                lobbyAdapter.notifyDataSetChanged();

                createButton.setVisibility(View.VISIBLE);
                createButton.setEnabled(true);
                createButton.setText(getString(R.string.CREATE));

                joinButton.setVisibility(View.VISIBLE);
                joinButton.setText(getString(R.string.JOIN));

                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                nameLayout.setVisibility(View.GONE);

                pageCountText.setVisibility(View.VISIBLE);
                // This placeholder text is overwritten by refreshLobbies, which writes the real
                // page number.
                pageCountText.setText("1");
                // Lobby lists have no known page count, so Next is never disabled by maxPage in
                // this mode.
                maxPage = Integer.MAX_VALUE;
                break;

            case CHAT:
                chatButton.setBackgroundResource(R.drawable.menu_background_selected);
                lobbyList.setAdapter(lobbyAdapter);
                lobbyAdapter.notifyDataSetChanged();

                createButton.setVisibility(View.VISIBLE);
                createButton.setEnabled(true);
                createButton.setText(getString(R.string.CREATE));

                joinButton.setVisibility(View.VISIBLE);
                joinButton.setText(getString(R.string.JOIN));

                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                // Only the chat tab shows the name field, because joining or creating a chat lobby
                // uses the player alias checked by validateName.
                nameLayout.setVisibility(View.VISIBLE);

                pageCountText.setVisibility(View.VISIBLE);
                pageCountText.setText("1");
                maxPage = Integer.MAX_VALUE;
                break;

            case FRIENDS:
                friendsButton.setBackgroundResource(R.drawable.menu_background_selected);
                lobbyList.setAdapter(friendAdapter);
                friendAdapter.notifyDataSetChanged();

                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);

                searchButton.setVisibility(View.VISIBLE);
                searchButton.setBackgroundResource(searchName.length() != 0 ? R.drawable.button_menu_green : R.drawable.button_menu);

                pageCountText.setVisibility(View.VISIBLE);
                // Placeholder text. refreshLobbies rewrites it as (pageIndex + 1)/(maxPage + 1);
                // for example pageIndex 3 with maxPage 19 shows "4/20".
                pageCountText.setText("1/10");

                friendCountText.setVisibility(View.VISIBLE);
                // Shows the friend total against the 2000 shown as the limit.
                friendCountText.setText(getString(R.string.Friends) + "\n" + friendCount + "/2000");

                friendRequestsBox.setVisibility(View.VISIBLE);
                friendInvitesBox.setVisibility(View.VISIBLE);

                statusGroup.setVisibility(View.VISIBLE);
                createButton.setVisibility(View.VISIBLE);
                createButton.setEnabled(true);
                createButton.setText(getString(R.string.REFRESH));

                joinButton.setText(R.string.REQUEST_FRIEND);
                joinButton.setVisibility(View.VISIBLE);
                // Pages 0..19 at 100 friends per page cover 2000 entries, which matches the
                // "/2000" in friendCountText.
                maxPage = 19;
                break;

            case CLAN_INVITES:
                clanButton.setBackgroundResource(R.drawable.menu_background_selected);
                lobbyList.setAdapter(clanInviteAdapter);
                clanInviteAdapter.notifyDataSetChanged();

                statusGroup.setVisibility(View.VISIBLE);
                createButton.setVisibility(View.VISIBLE);
                createButton.setEnabled(true);
                createButton.setText(getString(R.string.REFRESH));

                joinButton.setText(R.string.JOIN_CLAN);
                joinButton.setVisibility(View.VISIBLE);
                clanModeSpinner.setVisibility(View.VISIBLE);
                clanModeSpinner.setEnabled(activity.settings.clanName != null);
                // Invites are fetched without an offset in refreshLobbies, so this limit only
                // bounds the page counter and the paging buttons.
                maxPage = 9;
                break;

            case CLAN_REQUESTS:
                clanButton.setBackgroundResource(R.drawable.menu_background_selected);
                lobbyList.setAdapter(clanRequestAdapter);
                clanRequestAdapter.notifyDataSetChanged();

                statusGroup.setVisibility(View.VISIBLE);

                createButton.setVisibility(View.VISIBLE);
                createButton.setEnabled(true);
                createButton.setText(getString(R.string.REFRESH));

                joinButton.setText(R.string.INVITE_MEMBER);
                joinButton.setVisibility(View.VISIBLE);
                clanModeSpinner.setVisibility(View.VISIBLE);
                clanModeSpinner.setEnabled(activity.settings.clanName != null);
                maxPage = 19;
                break;

            case CLAN_MEMBERS:
                clanButton.setBackgroundResource(R.drawable.menu_background_selected);
                lobbyList.setAdapter(clanMemberAdapter);
                clanMemberAdapter.notifyDataSetChanged();

                prevButton.setVisibility(View.VISIBLE);

                nextButton.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.VISIBLE);
                searchButton.setBackgroundResource(searchName.length() != 0 ? R.drawable.button_menu_green : R.drawable.button_menu);

                pageCountText.setVisibility(View.VISIBLE);
                pageCountText.setText("1/10");

                statusGroup.setVisibility(View.VISIBLE);
                createButton.setVisibility(View.VISIBLE);
                createButton.setEnabled(true);
                createButton.setText(getString(R.string.REFRESH));

                joinButton.setText(getString(R.string.INVITE_MEMBER));
                joinButton.setVisibility(View.VISIBLE);
                clanHouseButton.setVisibility(View.VISIBLE);
                clanModeSpinner.setVisibility(View.VISIBLE);
                clanModeSpinner.setEnabled(true);
                // Ten pages of 100 members each, matching the offset of pageIndex * 100 used in
                // refreshLobbies.
                maxPage = 9;
                break;

            case CLAN_WAR:
                clanWarButton.setBackgroundResource(R.drawable.menu_background_selected);
                lobbyList.setAdapter(clanWarAdapter);
                clanWarAdapter.notifyDataSetChanged();

                createButton.setText(getString(R.string.CREATE));
                createButton.setVisibility(View.VISIBLE);
                // The Create button for clan wars starts disabled. updateCreateButtons and
                // updateClanWarStatus enable it once the server reports that the player is in no
                // active war.
                createButton.setEnabled(false);

                joinButton.setVisibility(View.GONE);
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                pageCountText.setVisibility(View.VISIBLE);
                pageCountText.setText("1");
                showAllBox.setVisibility(View.VISIBLE);

                maxPage = Integer.MAX_VALUE;
                break;

            case ARENA:
                arenaButton.setBackgroundResource(R.drawable.menu_background_selected);
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                pageCountText.setVisibility(View.VISIBLE);

                pageCountText.setText("1");
                arenaTypeLayout.setVisibility(View.VISIBLE);
                // Both arena sub-modes keep Enter disabled until a server status arrives.
                // updateJoinButtons handles solo mode and updateTeamGame handles team mode.
                switch (arenaMode)
                {
                    case SOLO:
                        arenaSoloButton.setBackgroundResource(R.drawable.menu_background_selected);
                        lobbyList.setAdapter(soloArenaAdapter);
                        soloArenaAdapter.notifyDataSetChanged();

                        createButton.setText(getString(R.string.ENTER));
                        createButton.setVisibility(View.VISIBLE);
                        createButton.setEnabled(false);

                        joinButton.setVisibility(View.GONE);
                        break;
                    case TEAM:
                        arenaTeamButton.setBackgroundResource(R.drawable.menu_background_selected);
                        lobbyList.setAdapter(teamArenaAdapter);
                        teamArenaAdapter.notifyDataSetChanged();

                        createButton.setText(getString(R.string.ENTER));
                        createButton.setVisibility(View.VISIBLE);
                        createButton.setEnabled(false);

                        joinButton.setVisibility(View.VISIBLE);
                        joinButton.setText(R.string.MANAGE_TEAMS);
                        joinButton.setEnabled(false);
                        break;
                }
                maxPage = Integer.MAX_VALUE;
                break;
        }

        // The clamp runs after maxPage changes. For example, moving by spinner from CLAN_REQUESTS
        // page 15 to CLAN_MEMBERS, where maxPage is 9, clamps pageIndex to 9.
        clampPageIndex();
        // Next is disabled on the last allowed page and Prev on page 0. With maxPage at
        // Integer.MAX_VALUE, Next stays enabled.
        nextButton.setEnabled(pageIndex < maxPage);
        prevButton.setEnabled(pageIndex > 0);
    }

    /**
     * Positive-button handler of showClanIdDialog. Empty or non-numeric input, or a number too
     * large for int, makes Integer.valueOf throw. The exception is logged and no invite is sent.
     */
    private void onAccountIdEntered(final EditText edit, final DialogInterface dialog, final int which)
    {
        if (activity == null)
            return;

        try
        {
            activity.account.sendClanInvite(Integer.valueOf(edit.getText().toString()));
        }
        catch (Exception e)
        {
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Callback passed to requestClanInvites. It replaces the whole list, because invites are not
     * paged.
     */
    private void setClanInvites(final ArrayList invites)
    {
        if (activity == null)
            return;

        clanInviteAdapter.clear();
        clanInviteAdapter.addAll(invites);
        clanInviteAdapter.notifyDataSetChanged();
        loadingText.setVisibility(View.GONE);
    }

    /**
     * Callback passed to requestClanJoinRequests. Like invites, it replaces the list and hides the
     * loading text for any mode.
     */
    private void setClanRequests(final ArrayList requests)
    {
        if (activity == null)
            return;

        clanRequestAdapter.clear();
        clanRequestAdapter.addAll(requests);
        clanRequestAdapter.notifyDataSetChanged();
        loadingText.setVisibility(View.GONE);
    }

    /**
     * Callback for requestClanMembers. It stores the server's total for the long-press jump, then
     * asks for live statuses only when the page has members, so an empty page sends no status
     * request.
     */
    private void setClanMembers(final ArrayList members, final int total)
    {
        if (activity == null)
            return;

        clanMemberCount = total;
        clanMemberAdapter.clear();
        clanMemberAdapter.addAll(members);
        clanMemberAdapter.notifyDataSetChanged();

        if (members.size() > 0)
            activity.gameClient.requestAccountStatus(members);

        loadingText.setVisibility(View.GONE);
    }

    /**
     * Callback for requestFriends. The total updates the count label right away, even if the
     * friends tab is not visible.
     */
    private void setFriends(final ArrayList friends, final int total)
    {
        if (activity == null)
            return;

        friendCount = total;
        friendCountText.setText(getString(R.string.Friends) + "\n" + friendCount + "/2000");
        friendAdapter.clear();
        friendAdapter.addAll(friends);
        friendAdapter.notifyDataSetChanged();

        // Only MUTUAL friends get a status request. Pending one-sided requests are shown but not
        // queried.
        final List<ServerListing> acceptedFriends = new ArrayList<>();
        for (ServerListing rec : (ArrayList<ServerListing>)friends)
        {
            if (rec.friendStatus == ServerListing.FriendStatus.MUTUAL)
                acceptedFriends.add(rec);
        }
        if (acceptedFriends.size() > 0)
            activity.gameClient.requestAccountStatus(acceptedFriends);

        loadingText.setVisibility(View.GONE);
    }

    /**
     * Positive-button handler of showFriendIdDialog. Unparsable or out-of-range text throws inside
     * parseInt, is logged, and sends no friend request.
     */
    private void onFriendIdEntered(final EditText edit, final DialogInterface dialog, final int which)
    {
        if (activity == null)
            return;

        try
        {
            activity.account.requestFriend(Integer.parseInt(edit.getText().toString()));
        }
        catch (Exception e)
        {
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Routes by the current tab only: FRIENDS goes to the friend adapter, and every other mode
     * goes to the clan-member adapter, even if that list is not visible.
     */
    private void dispatchLobbyData(final int[] playerIds, final ServerListing.RoomType[] roomTypes, final Visibility[] visibilities, final boolean[] skins, final Region[] regions, final Flavor[] scales, final short[] shortIds)
    {
        if (activity == null)
            return;

        if (activity.gameType == LobbyType.FRIENDS)
            friendAdapter.applyStatuses(playerIds, roomTypes, visibilities, skins, regions, scales, shortIds);
        else
            clanMemberAdapter.refreshStatuses(playerIds, roomTypes, visibilities, skins, regions, scales, shortIds);
    }

    private void onGameStatus(final int playerId, final PlayerState status)
    {
        if (activity == null)
            return;

        updateJoinButtons(playerId, status);
    }

    /**
     * Rebuilds the solo arena list. The player's own entry goes first, and only while searching,
     * validating, competing or done, followed by the server's entries.
     */
    private void setArenaList(final PlayerState playerState, final int playerId, final boolean isReady, final List values)
    {
        if (activity == null)
            return;

        soloArenaAdapter.clear();

        // Add ourself at the top
        if (playerState == PlayerState.SEARCHING || playerState == PlayerState.VALIDATING || playerState == PlayerState.COMPETEING || playerState == PlayerState.DONE)
            soloArenaAdapter.add(new PlayerInfo(1, 1, playerId, Match.boardSizeOf(activity.settings.arenaMode), activity.settings.arenaMode, DisplayUtils.getSearchStateName(playerState, getResources()) + " " + DisplayUtils.getSoloModeName(activity.settings.arenaMode, getResources()), new byte[] {}, isReady, 0));

        soloArenaAdapter.addAll(values);

        // Runs after the list is rebuilt, so the adapter's updateState applies to the new rows.
        updateJoinButtons(playerId, playerState);
        if (activity.gameType == LobbyType.ARENA)
            loadingText.setVisibility(View.GONE);
    }

    private void onQueueChanged(final int playerId)
    {
        if (activity == null)
            return;

        updateCreateButtons(playerId);
    }

    /**
     * Create is enabled when the player has no war (playerId -1) or their war is COMPLETE, and
     * only when a clan name is set. The adapter is updated even on other tabs.
     */
    private void updateClanWarStatus(final int playerId, final ClanWarStatus state, final int blobsLost, final int rounds, final int blobsEaten)
    {
        if (activity == null)
            return;

        if ((activity.gameType == LobbyType.CLAN_WAR) && (createButton.getVisibility() == View.VISIBLE))
            createButton.setEnabled((playerId == -1 || state == ClanWarStatus.COMPLETE) && activity.settings.clanName != null);

        clanWarAdapter.setCurrentPlayerId(playerId);
        clanWarAdapter.updateWarStatus(blobsLost, state, rounds, blobsEaten);
        clanWarAdapter.notifyDataSetChanged();
    }

    /**
     * Refills the clan war list. It also updates the buttons, because the list carries the
     * player's own war id, where -1 means none.
     */
    private void setClanWarList(final List wars, final int playerId)
    {
        if (activity == null)
            return;

        clanWarAdapter.clear();
        clanWarAdapter.addAll(wars);
        updateCreateButtons(playerId);
        if (activity.gameType == LobbyType.CLAN_WAR)
            loadingText.setVisibility(View.GONE);
    }

    /**
     * Positive-button handler of the search dialog. The text becomes the filter, refreshMenuState
     * recolours the search button, and refreshLobbies reloads the current page with it. Empty text
     * clears the filter.
     */
    private void onNameEntered(final EditText edit, final DialogInterface dialog, final int which)
    {
        if (activity == null)
            return;

        searchName = edit.getText().toString();
        refreshMenuState();
        refreshLobbies();
    }

    /**
     * An empty name puts an error on the field and sends nothing. Otherwise private games are
     * entered by name, and chat lobbies are joined with the player's alias, font and colours plus
     * an empty string argument.
     */
    private void onLobbyNameEntered(final EditText edit, final DialogInterface dialog, final int which)
    {
        if (activity == null)
            return;

        final String lobbyName = edit.getText().toString();
        if (lobbyName.length() == 0)
        {
            edit.setError(getResources().getString(R.string.Must_Specify_Name_));
            return;
        }

        if (activity.gameType == LobbyType.PRIVATE_GAME)
            activity.gameClient.enterGame(lobbyName);
        else
            activity.gameClient.joinLobby(lobbyName, activity.settings.playerAlias, activity.settings.playerAliasFont, "", activity.settings.getPlayerAliasColors());

        dialog.cancel();
    }

    private void onDialogCancel(final DialogInterface dialog, final int which)
    {
        if (activity == null)
            return;

        dialog.cancel();
    }

    /**
     * Sets the static mode on ColorNameFragment before changeState, so the new screen reads the
     * player mode when it opens.
     */
    private void onNameColorChosen(final DialogInterface dialog, final int which)
    {
        if (activity == null)
            return;

        ColorNameFragment.mode = ProfileCategory.PLAYER;
        activity.changeState(GameScreen.COLORING_NAME, NavigationAction.ADD);
    }

    /**
     * Loads the current blob colour, converted to bytes, into ColorCustomizeFragment's static
     * fields before navigating, so the editor starts from the saved colour.
     */
    private void onBlobColorChosen(final DialogInterface dialog, final int which)
    {
        if (activity == null)
            return;

        ColorCustomizeFragment.colorTarget = ProfileImageType.BLOB;
        ColorCustomizeFragment.selectedColor = TimeUtil.colorToBytes(activity.settings.getBlobColor());
        activity.changeState(GameScreen.BLOB_COLOR, NavigationAction.ADD);
    }

    /**
     * Only an update about the signed-in account redraws the friend list. Any other id is ignored.
     */
    private void onFriendUpdate(final int playerId)
    {
        if (activity == null)
            return;

        if (playerId == activity.account.getAccountId())
            friendAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the loading text only on the lobby tabs, because this callback can arrive while
     * another tab is showing.
     */
    private void setChatList(final List entries)
    {
        if (activity == null)
            return;

        if (activity.gameType == LobbyType.PRIVATE_GAME || activity.gameType == LobbyType.CHAT)
            loadingText.setVisibility(View.GONE);

        // Lobbies whose name is in activity.nameSet are collected first and then removed in one
        // step, which avoids changing the list while it is iterated. The caller's list is modified
        // in place.
        final List<LobbyEntry> ignoredEntries = new ArrayList<>();
        for (LobbyEntry lobby : (List<LobbyEntry>) entries)
        {
            if (activity.nameSet.contains(lobby.name))
                ignoredEntries.add(lobby);
        }
        entries.removeAll(ignoredEntries);

        lobbyAdapter.updateLobbies(entries, activity.gameType);
    }

    /**
     * Rebuilds the team arena list: the player's own row first while searching or forming, then
     * one TeamEntry per index.
     */
    private void setTeamList(final ArenaTeam.Status arenaState, final int playerId, final String playerName, final int roundsRemaining, final int roundsComplete, final boolean isReady, final List withSouls, final List names, final List teamSizes, final List isReady2, final List rounds)
    {
        if (activity == null)
            return;

        teamArenaAdapter.clear();

        // Add ourself at the top
        if (arenaState == ArenaTeam.Status.SEARCHING || arenaState == ArenaTeam.Status.FORMING)
            teamArenaAdapter.add(new PlayerEntry(playerId, playerName, arenaState, roundsRemaining, roundsComplete, isReady));

        // The loop length comes from withSouls, so names, teamSizes, isReady2 and rounds must each
        // hold at least that many entries, or get throws IndexOutOfBoundsException.
        for (int i = 0; i < withSouls.size(); i++)
            teamArenaAdapter.add(new TeamEntry((Integer) withSouls.get(i), (String) names.get(i), (TeamArenaSize) teamSizes.get(i), (Boolean) isReady2.get(i), (Integer) rounds.get(i)));

        updateTeamGame(playerId, playerName, arenaState, roundsRemaining, roundsComplete);

        if (activity.gameType == LobbyType.ARENA)
            loadingText.setVisibility(View.GONE);
    }

    private void onStatusUpdate(final int playerId, final String playerName, final ArenaTeam.Status arenaState, final int roundsRemaining, final int roundsComplete)
    {
        if (activity == null)
            return;

        updateTeamGame(playerId, playerName, arenaState, roundsRemaining, roundsComplete);
    }

    /**
     * Stores the checkbox in settings, where refreshLobbies and the poll task read it, then
     * reloads with the new scope. Nothing is saved to preferences here.
     */
    private void onShowAllChanged(final CompoundButton buttonView, final boolean isChecked)
    {
        activity.settings.showAllClanWars = isChecked;
        refreshLobbies();
    }

    /**
     * The flag set here is passed as the fourth argument of requestFriends in refreshLobbies.
     */
    private void onFriendRequestsChanged(final CompoundButton buttonView, final boolean isChecked)
    {
        activity.musicEnabled = isChecked;
        refreshLobbies();
    }

    /**
     * The flag set here is passed as the fifth argument of requestFriends in refreshLobbies.
     */
    private void onFriendInvitesChanged(final CompoundButton buttonView, final boolean isChecked)
    {
        activity.musicEnabled2 = isChecked;
        refreshLobbies();
    }

    /**
     * The sanitized, styled text is written back before the check, so both the test and the stored
     * alias see the sanitized form. This setText also fires the text watcher from onViewCreated,
     * which copies the field into playerAlias and resets the match timer.
     */
    private boolean validateName()
    {
        if (activity == null)
            return false;

        nameEdit.setError(null);
        nameEdit.setText(DisplayUtils.getFontStyledText(TimeUtil.sanitizeName((nameEdit.getText().toString())), activity.settings.getPlayerAliasColors(), activity.settings.playerAliasFont, activity));
        final String name = nameEdit.getText().toString();
        // An invalid name shows a toast with the offending text and marks the field, and the
        // method returns false, which stops create and join.
        if (!TimeUtil.isValidName(name))
        {
            Toast.makeText(activity, getString(R.string.Name_Invalid_) + " (" + name + ")", Toast.LENGTH_SHORT).show();
            nameEdit.setError(getString(R.string.Name_Invalid_));
            return false;
        }

        activity.settings.playerAlias = name;

        return true;
    }

    /**
     * Upper bound first, then lower. For example, Prev on page 0 gives -1, which becomes 0, and
     * Next at maxPage 9 gives 10, which becomes 9.
     */
    private void clampPageIndex()
    {
        if (pageIndex > maxPage)
            pageIndex = maxPage;

        if (pageIndex < 0)
            pageIndex = 0;
    }

    /**
     * Opens a numeric dialog for an account id. The OK button hands the text to
     * onAccountIdEntered, which sends a clan invite.
     */
    private void showClanIdDialog()
    {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(activity);
        myAlertDialog.setTitle(getString(R.string.Specify_Account_ID));

        final EditText edit = new EditText(activity);
        edit.setInputType(InputType.TYPE_CLASS_NUMBER);

        myAlertDialog.setView(edit);
        myAlertDialog.setPositiveButton(getString(R.string.OK), (dialogInterface, i) -> onAccountIdEntered(edit, dialogInterface, i));
        myAlertDialog.setNegativeButton(getString(R.string.CANCEL), null);

        final AlertDialog alertDialog = myAlertDialog.create();
        // The window stays non-focusable while it is shown so that the activity's system UI
        // visibility can be copied onto it. Then the flag is cleared so the field can take focus
        // and input.
        alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.show();
        alertDialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Shows the loading text and sends the request for the active mode and page. The offset is
     * pageIndex times the page size; for example, FRIENDS page 2 asks for entries 200..299, and
     * ARENA page 3 asks for 30..39. Results come back through the callbacks or the listener
     * methods above.
     */
    private void refreshLobbies()
    {
        loadingText.setVisibility(View.VISIBLE);

        if (activity.gameType == LobbyType.FRIENDS)
        {
            pageCountText.setText((pageIndex + 1) + "/" + (maxPage + 1));
            friendAdapter.clear();
            // Tells the friend adapter which window of rows this page covers, using the same
            // offset and size as the request.
            friendAdapter.setSort(pageIndex * 100, 100);
            friendAdapter.notifyDataSetChanged();
            activity.account.requestFriends(pageIndex * 100, 100, searchName, activity.musicEnabled, activity.musicEnabled2, this::setFriends);
        }
        else if (activity.gameType == LobbyType.CLAN_INVITES)
        {
            pageCountText.setText((pageIndex + 1) + "/" + (maxPage + 1));
            clanInviteAdapter.clear();
            clanInviteAdapter.notifyDataSetChanged();
            // Invites and join requests take no offset, so the counter text changes while the
            // request stays the same.
            activity.account.requestClanInvites(this::setClanInvites);
        }
        else if (activity.gameType == LobbyType.CLAN_REQUESTS)
        {
            pageCountText.setText((pageIndex + 1) + "/" + (maxPage + 1));
            clanRequestAdapter.clear();
            clanRequestAdapter.notifyDataSetChanged();
            activity.account.requestClanJoinRequests(this::setClanRequests);
        }
        else if (activity.gameType == LobbyType.CLAN_MEMBERS)
        {
            pageCountText.setText((pageIndex + 1) + "/" + (maxPage + 1));
            clanMemberAdapter.clear();
            clanMemberAdapter.notifyDataSetChanged();
            activity.account.requestClanMembers(activity.settings.clanName, pageIndex * 100, 100, searchName, this::setClanMembers);
        }
        else if (activity.gameType == LobbyType.ARENA)
        {
            soloArenaAdapter.clear();
            soloArenaAdapter.notifyDataSetChanged();
            teamArenaAdapter.clear();
            teamArenaAdapter.notifyDataSetChanged();
            pageCountText.setText("" + (pageIndex + 1));
            if (arenaMode == ArenaMode.SOLO)
                activity.gameClient.requestArenaList(pageIndex * 10, 10);
            else
                activity.gameClient.requestTeamArenaList(pageIndex * 10, 10);
        }
        else if (activity.gameType == LobbyType.CLAN_WAR)
        {
            clanWarAdapter.clear();
            clanWarAdapter.notifyDataSetChanged();
            pageCountText.setText("" + (pageIndex + 1));
            activity.gameClient.requestClanWarList(pageIndex * 10, 10, activity.settings.showAllClanWars);
        }
        else
        {
            pageCountText.setText("" + (pageIndex + 1));
            // Lobby lists page by activity.listCount instead of a fixed size.
            activity.gameClient.requestGroupLobbyList(pageIndex * activity.listCount, activity.listCount, activity.gameType, activity.gameMode, activity.sizeFilter, activity.mayhemFilter, activity.minPlayerCountFilter, activity.maxPlayerCountFilter, activity.splitPreferenceFilter, activity.allowClickFilter, activity.allowMassBoostFilter, activity.gameClient.ignoredIds.contains(activity.account.getAccountId()) && activity.hiddenOnlyFilter, activity.allowRecombineFilter);
        }

        // Every tab button is disabled until scheduleEnableButtons turns them back on 250 ms
        // later, so a second tab click cannot start another request within that window.
        friendsButton.setEnabled(false);
        chatButton.setEnabled(false);
        clanButton.setEnabled(false);
        clanWarButton.setEnabled(false);
        arenaButton.setEnabled(false);
        tourneyButton.setEnabled(false);
        battleRoyaleButton.setEnabled(false);
        privateGamesButton.setEnabled(false);

        arenaSoloButton.setEnabled(false);
        arenaTeamButton.setEnabled(false);

        scheduleEnableButtons();

        // Only clan wars and arenas are polled. Any earlier poll task stops itself on its next
        // tick once gameType leaves these modes.
        if (activity.gameType == LobbyType.CLAN_WAR || activity.gameType == LobbyType.ARENA)
            startPolling();
    }

    /**
     * Same dialog setup as showClanIdDialog, but OK sends a friend request through
     * onFriendIdEntered.
     */
    private void showFriendIdDialog()
    {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(activity);
        myAlertDialog.setTitle(getString(R.string.Specify_Account_ID));

        final EditText edit = new EditText(activity);
        edit.setInputType(InputType.TYPE_CLASS_NUMBER);

        myAlertDialog.setView(edit);
        myAlertDialog.setPositiveButton(getString(R.string.OK), (dialogInterface, i) -> onFriendIdEntered(edit, dialogInterface, i));
        myAlertDialog.setNegativeButton(getString(R.string.CANCEL), null);

        final AlertDialog alertDialog = myAlertDialog.create();
        alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.show();
        alertDialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Maps spinner positions 0, 1 and 2 to members, invites and requests. Without a clan it always
     * picks CLAN_MEMBERS, which refreshMenuState then turns into CLAN_INVITES.
     */
    private void setClanModeFromSpinner(int value)
    {
        if (activity.settings.clanName == null)
            activity.gameType = LobbyType.CLAN_MEMBERS;
        else
        {
            switch (value)
            {
                case 0:
                    activity.gameType = LobbyType.CLAN_MEMBERS;
                    break;
                case 1:
                    activity.gameType = LobbyType.CLAN_INVITES;
                    break;
                case 2:
                    activity.gameType = LobbyType.CLAN_REQUESTS;
                    break;
                default:
                    activity.gameType = LobbyType.CLAN_MEMBERS;
            }
        }
    }

    /**
     * Replaces any running poll timer. The cancelPollTimer call re-enters pollLock, which Java
     * monitors allow. The task first fires after 1 s and then every 1 s.
     */
    private void startPolling()
    {
        synchronized(pollLock)
        {
            cancelPollTimer();

            pollTimer = new Timer();
            pollTimer.scheduleAtFixedRate(new TimerTask()
            {
                // Reads gameType, arenaMode and pageIndex again on every tick, so the request
                // follows the tab and page currently shown. Any other mode cancels the task.
                private void poll()
                {
                    if (activity == null)
                        return;

                    if (activity.gameType == LobbyType.CLAN_WAR)
                        activity.gameClient.requestClanWarList(pageIndex * 10, 10, activity.settings.showAllClanWars);
                    else if (activity.gameType == LobbyType.ARENA)
                    {
                        if (arenaMode == ArenaMode.SOLO)
                            activity.gameClient.requestArenaList(pageIndex * 10, 10);
                        else
                            activity.gameClient.requestTeamArenaList(pageIndex * 10, 10);
                    }
                    else
                        cancel();
                }

                @Override
                public void run()
                {
                    if (activity == null)
                        return;

                    // TimerTask.run executes on the timer's thread, so the request and its view
                    // work are posted to the UI thread.
                    activity.runOnUiThread(this::poll);
                }
            }, 1000L, 1000L);
        }
    }

    /**
     * Cancelling the previous timer first means that only the most recent refresh's 250 ms delay
     * re-enables the buttons.
     */
    private void scheduleEnableButtons()
    {
        synchronized(lock)
        {
            cancelEnableTimer();

            refreshTimer = new Timer();
            refreshTimer.schedule(new TimerTask()
            {
                private void enableButtons()
                {
                    if (activity == null)
                        return;

                    chatButton.setEnabled(true);
                    privateGamesButton.setEnabled(true);
                    friendsButton.setEnabled(true);
                    clanButton.setEnabled(true);
                    clanWarButton.setEnabled(true);
                    arenaButton.setEnabled(true);
                    tourneyButton.setEnabled(true);
                    battleRoyaleButton.setEnabled(true);

                    arenaSoloButton.setEnabled(true);
                    arenaTeamButton.setEnabled(true);
                }

                @Override
                public void run()
                {
                    if (activity == null)
                        return;

                    activity.runOnUiThread(this::enableButtons);
                }
            }, 250L);
        }
    }

    /**
     * Called under lock by scheduleEnableButtons and from onPause. Setting the field to null lets
     * the next schedule start a fresh Timer, because a cancelled Timer cannot be reused.
     */
    private void cancelEnableTimer()
    {
        if (refreshTimer != null)
        {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    private void cancelPollTimer()
    {
        synchronized(pollLock)
        {
            if (pollTimer != null)
            {
                pollTimer.cancel();
                pollTimer = null;
            }
        }
    }

    /**
     * Solo counterpart of updateTeamGame: in SOLO mode the visible Enter and Join buttons are
     * enabled only for INVALID or DONE. The adapter row is updated in every mode.
     */
    private void updateJoinButtons(final int playerId, final PlayerState status)
    {
        if (arenaMode == ArenaMode.SOLO)
        {
            if (createButton.getVisibility() == View.VISIBLE)
                createButton.setEnabled(status == PlayerState.INVALID || status == PlayerState.DONE);

            if (joinButton.getVisibility() == View.VISIBLE)
                joinButton.setEnabled(status == PlayerState.INVALID || status == PlayerState.DONE);
        }

        soloArenaAdapter.updateState(playerId, status);
    }

    /**
     * Only on the clan-war tab: Create and Join are enabled when playerId is -1. Join's state is
     * changed only while both Join and Create are visible.
     */
    private void updateCreateButtons(final int playerId)
    {
        if ((createButton.getVisibility() == View.VISIBLE) && (activity.gameType == LobbyType.CLAN_WAR))
        {
            if ((createButton.getVisibility() == View.VISIBLE))
                createButton.setEnabled((playerId == -1));
        }

        if ((joinButton.getVisibility() == View.VISIBLE) && (activity.gameType == LobbyType.CLAN_WAR))
        {
            if ((createButton.getVisibility() == View.VISIBLE))
                joinButton.setEnabled((playerId == -1));
        }
        clanWarAdapter.setCurrentPlayerId(playerId);
        clanWarAdapter.notifyDataSetChanged();
    }

    /**
     * Only the player id is used. It refreshes the clan-war buttons and the adapter's current-war
     * marker.
     */
    @Override
    public void onClanWarControl(ClanWarControlEvent action, ClanWarMode scope, ClanWarSize rank, int playerId)
    {
        if (activity == null)
            return;

        activity.runOnUiThread(() -> onQueueChanged(playerId));
    }

    @Override
    public void onTeamArenaUpdate(final int playerId, final String playerName, final ArenaTeam.Status arenaState, final int roundsRemaining, final int roundsComplete)
    {
        if (activity == null)
            return;

        activity.runOnUiThread(() -> onStatusUpdate(playerId, playerName, arenaState, roundsRemaining, roundsComplete));
    }

    /**
     * The last flag is passed to setArenaList as isReady for the player's own row.
     */
    @Override
    public void onMatchUpdate(final List<PlayerInfo> newList, final int playerId, final PlayerState state, final boolean useMarker2X)
    {
        if (activity == null)
            return;

        activity.runOnUiThread(() -> setArenaList(state, playerId, useMarker2X, newList));
    }

    /**
     * This screen takes no action for team arena status lists.
     */
    @Override
    public void onTeamArenaStatus(final List<Integer> friendIds, final List<ArenaTeam.Status> arenaStates, final List<Byte> servers)
    {

    }

    @Override
    public void onTextMessage(final String fromName, final boolean allChat, final String text)
    {

    }

    @Override
    public void onGameStateUpdate(final String gameMode, final byte[] testInstant, final String serverName, final String hostAlias, final byte[] hostAliasFont, final Theme[] hostAvatar, final int flavor, final int playerCount, final long spectator, final Rank rank, final long time2, final int elo, final boolean ready, final Rank rank2, final int competition, final String text, final int roundsRemaining, final int roundsComplete, final String playerName, final byte[] nameFont, final Date time, final Rank mckTest, final int maxPlayers)
    {

    }

    @Override
    public void onLobbyUpdate(final List<String> leaderNames, final List<Theme> leaderAvatars, final List<Integer> leaderScores, final float territory, final List<byte[]> totalScores, final List<Boolean> deadPlayers)
    {

    }

    @Override
    public void onFlagChanged(final String flagName, final boolean enabled)
    {

    }

    @Override
    public void onIntChanged(final String intChanged, final int newValue)
    {

    }

    @Override
    public void onClanWarNotification(final GameWorld noticeText)
    {

    }

    @Override
    public void onBooleanChanged(final boolean isEventActive)
    {

    }

    @Override
    public void onReset()
    {

    }

    @Override
    public void onPurchases(final List<PurchaseRecord> purchases)
    {

    }

    @Override
    public void onSettingsUpdate(final MatchStats matchStats, final PlayerRecord playerRecord, final Set<Avatar> avatars, final String firstText, final String secondText, final byte[] data, final int firstInt, final long firstLong, final int secondInt, final long secondLong, final boolean firstFlag, final Set<EjectType> ejectTypes, final boolean secondFlag, final Set<Integer> firstIds, final Map<Byte, Pet> pets, final Set<Hat> hats, final Set<ParticleType> particleTypes, final Set<Halo> halos, final Set<Integer> secondIds, final boolean thirdFlag, final Set<Integer> thirdIds, final int thirdInt, final boolean fourthFlag)
    {

    }

    /**
     * Maps the checked radio id to a presence status. The status is sent only when it differs from
     * the previous one, and settings are saved on every check.
     */
    @Override
    public void onCheckedChanged(final RadioGroup group, final int checkedId)
    {
        if (group == statusGroup)
        {
            final PresenceStatus old = activity.settings.desiredStatus;
            if (checkedId == R.id.rbOnline)
                activity.settings.desiredStatus = PresenceStatus.ONLINE;
            else if (checkedId == R.id.rbHidden)
                activity.settings.desiredStatus = PresenceStatus.HIDDEN;
            else if (checkedId == R.id.rbOffline)
                activity.settings.desiredStatus = PresenceStatus.APPEAR_OFFLINE;

            if (old != activity.settings.desiredStatus)
                activity.gameClient.sendPresence(activity.settings.desiredStatus);

            activity.settings.save(activity.getPreferences(Context.MODE_PRIVATE).edit());
        }
    }

    @Override
    public void onClick(final View view)
    {
        // Every handler that changes pageIndex or gameType calls refreshMenuState before
        // refreshLobbies, so maxPage and the adapter match the mode before the request goes out.
        if (view == nextButton)
        {
            ++pageIndex;
            clampPageIndex();
            refreshMenuState();
            refreshLobbies();
        }
        else if (view == prevButton)
        {
            --pageIndex;
            clampPageIndex();
            refreshMenuState();
            refreshLobbies();
        }
        else if (view == searchButton)
        {
            // The search field is prefilled with the current filter, fully selected, and limited
            // to 16 characters.
            AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(activity);
            myAlertDialog.setTitle(getString(R.string.Player_Name) + " / " + getString(R.string.Account_ID));

            final EditText edit = new EditText(activity);
            edit.setInputType(InputType.TYPE_CLASS_TEXT);
            edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
            edit.setText(searchName);
            edit.setSelection(0, edit.getText().toString().length());

            myAlertDialog.setView(edit);
            myAlertDialog.setPositiveButton(getString(R.string.OK), (dialogInterface, i) -> onNameEntered(edit, dialogInterface, i));
            myAlertDialog.setNegativeButton(getString(R.string.CANCEL), null);

            final AlertDialog alertDialog = myAlertDialog.create();
            alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            alertDialog.show();
            alertDialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // These calls run as soon as the dialog opens and reload with the old filter.
            // onNameEntered reloads again after OK.
            refreshMenuState();
            refreshLobbies();
        }
        else if (view == mainMenuButton)
        {
            activity.onBackPressed();
        }
        else if (view == createButton)
        {
            switch (activity.gameType)
            {
                case PRIVATE_GAME:
                    // Private games and arenas need a login ticket. Without one the sign-in dialog
                    // opens instead of the setup screen.
                    if (activity.settings.loginTicket == null)
                        activity.showSignInDialog();
                    else
                    {
                        activity.changeState(GameScreen.SETTING_UP_PRIV, NavigationAction.IGNORE);
                    }
                    break;
                case CHAT:
                    // Chat lobby creation requires a valid alias. An invalid one stops here after
                    // validateName reports it.
                    if (!validateName())
                        return;

                    activity.changeState(GameScreen.SETTING_UP_CHAT, NavigationAction.IGNORE);
                    break;
                case FRIENDS:
                case CLAN_INVITES:
                case CLAN_REQUESTS:
                case CLAN_MEMBERS:
                    // On list-only tabs Create is labelled Refresh and just reloads the current
                    // page.
                    refreshLobbies();
                    break;

                case CLAN_WAR:
                    activity.changeState(GameScreen.SETTING_UP_CLANWAR, NavigationAction.IGNORE);
                    break;

                case ARENA:
                    if (activity.settings.loginTicket == null)
                        activity.showSignInDialog();
                    else
                    {
                        if (arenaMode == ArenaMode.SOLO)
                        {
                            activity.changeState(GameScreen.SETTING_UP_ARENA, NavigationAction.IGNORE);
                        }
                        else
                        {
                            // The static mode is set before changeState, so the team selection
                            // screen opens in queueing mode.
                            TeamSelectFragment.mode = TeamSelectFragment.SelectMode.QUEUE;
                            activity.changeState(GameScreen.SELECTING_ARENA_TEAM, NavigationAction.IGNORE);
                        }
                    }
                    break;
            }
        }
        else if (view == joinButton)
        {
            // The lobby and friend cases return early, so they skip the refresh below. The
            // clan-invite and arena cases fall through to refreshMenuState and refreshLobbies.
            switch (activity.gameType)
            {
                case PRIVATE_GAME:
                case CHAT:
                {
                    if (!validateName())
                        return;

                    AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(activity);
                    myAlertDialog.setTitle(getString(R.string.Lobby_Name));

                    final EditText edit = new EditText(activity);
                    edit.setInputType(InputType.TYPE_CLASS_TEXT);

                    myAlertDialog.setView(edit);
                    myAlertDialog.setPositiveButton(getResources().getString(R.string.OK), (dialogInterface, i) -> onLobbyNameEntered(edit, dialogInterface, i));
                    myAlertDialog.setNegativeButton(getResources().getString(R.string.CANCEL), (dialogInterface, i) -> onDialogCancel(dialogInterface, i));

                    final AlertDialog alertDialog = myAlertDialog.create();
                    alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    alertDialog.show();
                    alertDialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
                    alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    return;
                }

                case FRIENDS:
                    showFriendIdDialog();
                    return;

                case CLAN_INVITES:
                    activity.showClanIdDialog();
                    break;

                case CLAN_REQUESTS:
                case CLAN_MEMBERS:
                    showClanIdDialog();
                    return;

                case ARENA:
                    if (activity.settings.loginTicket == null)
                        activity.showSignInDialog();
                    else
                        activity.changeState(GameScreen.MANAGING_TEAMS, NavigationAction.ADD);
                    break;
            }

            refreshMenuState();
            refreshLobbies();
        }
        else if (view == privateGamesButton)
        {
            pageIndex = 0;
            activity.gameType = LobbyType.PRIVATE_GAME;
            refreshMenuState();
            refreshLobbies();
        }
        else if (view == chatButton)
        {
            // Without a login ticket, the tab does not change, but the current mode is still
            // rebuilt and reloaded.
            if (activity.settings.loginTicket == null)
                activity.showSignInDialog();
            else
            {
                pageIndex = 0;
                activity.gameType = LobbyType.CHAT;
            }

            refreshMenuState();
            refreshLobbies();
        }
        else if (view == friendsButton)
        {
            if (activity.settings.loginTicket == null)
                activity.showSignInDialog();
            else
            {
                pageIndex = 0;
                activity.gameType = LobbyType.FRIENDS;
            }
            refreshMenuState();
            refreshLobbies();
        }
        else if (view == clanButton)
        {
            if (activity.settings.loginTicket == null)
                activity.showSignInDialog();
            else
            {
                pageIndex = 0;
                // The clan tab has three views, and the spinner's current position decides which
                // one opens.
                setClanModeFromSpinner(clanModeSpinner.getSelectedItemPosition());
            }
            refreshMenuState();
            refreshLobbies();
        }
        else if (view == clanWarButton)
        {
            pageIndex = 0;
            activity.gameType = LobbyType.CLAN_WAR;
            refreshMenuState();
            refreshLobbies();
        }
        else if (view == arenaButton)
        {
            pageIndex = 0;
            activity.gameType = LobbyType.ARENA;
            refreshMenuState();
            refreshLobbies();
        }
        else if (view == arenaSoloButton)
        {
            // Switching arena sub-mode keeps pageIndex, unlike the main tab buttons, which reset
            // it to 0.
            arenaMode = ArenaMode.SOLO;
            activity.gameType = LobbyType.ARENA;
            refreshMenuState();
            refreshLobbies();
        }
        else if (view == arenaTeamButton)
        {
            arenaMode = ArenaMode.TEAM;
            activity.gameType = LobbyType.ARENA;
            refreshMenuState();
            refreshLobbies();
        }
        else if (view == tourneyButton)
        {
            activity.changeState(GameScreen.TOURNEY, NavigationAction.ADD);
        }
        else if (view == battleRoyaleButton)
        {
            activity.changeState(GameScreen.BATTLE_ROYALE, NavigationAction.ADD);
        }
        else if (view == filterButton)
        {
            activity.changeState(GameScreen.GAME_FILTER, NavigationAction.ADD);
        }
        else if (view == clanHouseButton)
        {
            activity.changeState(GameScreen.CLAN_HOUSE, NavigationAction.ADD);
        }
        else if (view == nameColorsButton)
        {
            // Signed-out players are sent to the account menu. Otherwise a chooser opens, where
            // the negative button edits the name colour and the positive button edits the blob
            // colour.
            if (activity.settings.loginTicket == null)
                activity.changeState(GameScreen.ACCOUNT_MENU, NavigationAction.ADD);
            else
            {
                new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Choose_Menu)).setMessage(getString(R.string.Choose_Menu)).setNegativeButton(getString(R.string.NAME_COLOR), (dialogInterface, i) -> onNameColorChosen(dialogInterface, i)).setPositiveButton(getString(R.string.BLOB_COLOR), (dialogInterface, i) -> onBlobColorChosen(dialogInterface, i)).show();
            }
        }
    }

    /**
     * Long press on Next jumps to total / 100; for example, 250 friends gives page 2. On tabs
     * other than friends the clan member total is used, and refreshMenuState clamps the result to
     * maxPage. Long press on Prev goes to page 0. Returning true consumes the press.
     */
    @Override
    public boolean onLongClick(final View view)
    {
        if (view == nextButton)
        {
            pageIndex = (activity.gameType == LobbyType.FRIENDS ? friendCount : clanMemberCount) / 100;
            refreshMenuState();
            refreshLobbies();
            return true;
        }
        else if (view == prevButton)
        {
            pageIndex = 0;
            refreshMenuState();
            refreshLobbies();
            return true;
        }

        return false;
    }

    /**
     * Looks up every view from the layout. Listeners and adapters are attached later in
     * onViewCreated.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_lobby_browser, container, false);

        mainMenuButton = view.findViewById(R.id.bMainMenu);
        createButton = view.findViewById(R.id.bCreate);
        privateGamesButton = view.findViewById(R.id.bPrivateGames);
        chatButton = view.findViewById(R.id.bChat);
        friendsButton = view.findViewById(R.id.bFriends);
        clanButton = view.findViewById(R.id.bClan);
        clanWarButton = view.findViewById(R.id.bClanWar);
        arenaButton = view.findViewById(R.id.bArena);
        joinButton = view.findViewById(R.id.bJoin);
        nameEdit = view.findViewById(R.id.etName);
        nextButton = view.findViewById(R.id.ibNext);
        prevButton = view.findViewById(R.id.ibPrev);
        lobbyList = view.findViewById(R.id.lvLobbies);
        loadingText = view.findViewById(R.id.tvLoading);
        pageCountText = view.findViewById(R.id.tvPageCount);
        friendCountText = view.findViewById(R.id.tvFriendCount);
        searchButton = view.findViewById(R.id.ibSearch);
        statusGroup = view.findViewById(R.id.rgStatus);

        showAllBox = view.findViewById(R.id.cbShowAll);
        friendRequestsBox = view.findViewById(R.id.cbFriendRequests);
        friendInvitesBox = view.findViewById(R.id.cbFriendInvites);
        clanModeSpinner = view.findViewById(R.id.sClanMode);

        arenaSoloButton = view.findViewById(R.id.bArenaSolo);
        arenaTeamButton = view.findViewById(R.id.bArenaTeam);
        tourneyButton = view.findViewById(R.id.bTourney);
        battleRoyaleButton = view.findViewById(R.id.bBattleRoyale);
        filterButton = view.findViewById(R.id.bFilter);
        clanHouseButton = view.findViewById(R.id.bClanHouse);
        nameColorsButton = view.findViewById(R.id.ibNameColors);

        arenaTypeLayout = view.findViewById(R.id.llButtonsArenaType);
        nameLayout = view.findViewById(R.id.llName);
        // Only the friends and clan-members views keep their page across recreation. Every other
        // mode restarts at page 0.
        if (activity.gameType != LobbyType.FRIENDS && activity.gameType != LobbyType.CLAN_MEMBERS)
            pageIndex = 0;

        return view;
    }

    /**
     * Removes this fragment from every listener collection that onResume added it to, so no
     * callbacks reach it while paused, and stops both timers.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        activity.listeners.remove(this);
        activity.gameClient.lobbyListeners.remove(this);
        activity.gameClient.preferenceListeners.remove(this);
        activity.gameClient.snapshotListeners.remove(this);
        activity.gameClient.arenaListeners.remove(this);
        activity.gameClient.teamArenaListeners.remove(this);
        activity.gameClient.clanWarListeners.remove(this);
        activity.pendingEvents.removeListener(this);
        cancelPollTimer();
        cancelEnableTimer();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // When the rate check returns true, the method stops before any listener is registered or
        // any list is requested.
        if (activity.checkRateLimit())
            return;

        // Coming from the lobby connection screen: show the pending event or the rating dialog
        if (activity.currentScreen2 == GameScreen.CONNECTING_LOBBIES)
        {
            // When returning from the lobby connection screen with an active event, the pack menu
            // opens and the method returns before listeners are registered or the list is loaded.
            if (activity.activeEvent != null)
            {
                activity.openPackMenuAtDefault(activity.activeEvent);
                return;
            }
            else if (activity.forceUpdate)
                activity.showRatingDialog();
        }

        friendsButton.setEnabled(true);
        chatButton.setEnabled(true);
        clanButton.setEnabled(true);
        clanWarButton.setEnabled(true);
        arenaButton.setEnabled(true);
        privateGamesButton.setEnabled(true);
        arenaTeamButton.setEnabled(true);

        // These add calls mirror the removals in onPause and must stay paired with them.
        activity.listeners.add(this);
        activity.gameClient.lobbyListeners.add(this);
        activity.gameClient.preferenceListeners.add(this);
        activity.gameClient.snapshotListeners.add(this);
        activity.gameClient.arenaListeners.add(this);
        activity.gameClient.teamArenaListeners.add(this);
        activity.gameClient.clanWarListeners.add(this);
        activity.pendingEvents.addListener(this);

        // Loads the current tab. For CLAN_WAR and ARENA this also starts the one-second poll.
        refreshLobbies();
        if (openTourneyOnResume)
        {
            openTourneyOnResume = false;
            activity.changeState(GameScreen.TOURNEY, NavigationAction.ADD);
        }

        if (openBattleRoyaleOnResume)
        {
            openBattleRoyaleOnResume = false;
            activity.changeState(GameScreen.BATTLE_ROYALE, NavigationAction.ADD);
        }
    }

    /**
     * Runs before onResume, so the adapters built here exist when onResume calls refreshLobbies.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The saved presence is restored before the radio listener is attached at the end of this
        // method, so restoring it does not send a presence update or save settings.
        if (activity.settings.desiredStatus == PresenceStatus.ONLINE)
            statusGroup.check(R.id.rbOnline);
        else if (activity.settings.desiredStatus == PresenceStatus.HIDDEN)
            statusGroup.check(R.id.rbHidden);
        else if (activity.settings.desiredStatus == PresenceStatus.APPEAR_OFFLINE)
            statusGroup.check(R.id.rbOffline);

        lobbyAdapter = new LobbyListAdapter(activity, new ArrayList<>(), this);
        friendAdapter = new FriendListAdapter(activity, FriendListAdapter.Mode.MANAGING);
        clanMemberAdapter = new ClanMemberAdapter(activity, ClanMemberAdapter.ViewMode.MANAGING);
        clanInviteAdapter = new ClanInvitationAdapter2(activity);
        clanRequestAdapter = new ClanRequestAdapter(activity);
        clanWarAdapter = new ClanWarAdapter(activity);
        soloArenaAdapter = new ArenaAdapter(activity);
        teamArenaAdapter = new TeamArenaAdapter(activity);

        nextButton.setOnClickListener(this);
        nextButton.setOnLongClickListener(this);
        prevButton.setOnClickListener(this);
        prevButton.setOnLongClickListener(this);
        searchButton.setOnClickListener(this);
        mainMenuButton.setOnClickListener(this);
        createButton.setOnClickListener(this);
        joinButton.setOnClickListener(this);

        chatButton.setOnClickListener(this);
        friendsButton.setOnClickListener(this);
        clanButton.setOnClickListener(this);
        clanWarButton.setOnClickListener(this);
        arenaButton.setOnClickListener(this);
        privateGamesButton.setOnClickListener(this);
        statusGroup.setOnCheckedChangeListener(this);

        arenaSoloButton.setOnClickListener(this);
        arenaTeamButton.setOnClickListener(this);
        tourneyButton.setOnClickListener(this);
        battleRoyaleButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        clanHouseButton.setOnClickListener(this);
        nameColorsButton.setOnClickListener(this);

        friendsButton.setEnabled(true);
        clanButton.setEnabled(true);
        clanWarButton.setEnabled(true);
        arenaButton.setEnabled(true);

        prevButton.setEnabled(false);
        nextButton.setEnabled(true);

        loadingText.setVisibility(View.VISIBLE);

        nameEdit.setText(DisplayUtils.getFontStyledText(activity.settings.playerAlias, activity.settings.getPlayerAliasColors(), activity.settings.playerAliasFont, activity));
        // Every edit, including the rewrite done by validateName, copies the field into
        // playerAlias and resets the match timer. No validation happens here.
        nameEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(final CharSequence arg0, final int arg1, final int arg2, final int arg3)
            {

            }

            @Override
            public void onTextChanged(final CharSequence arg0, final int arg1, final int arg2, final int arg3)
            {

            }

            @Override
            public void afterTextChanged(final Editable arg0)
            {
                if (activity == null)
                    return;

                activity.settings.playerAlias = nameEdit.getText().toString();
                activity.gameClient.resetMatchTimer();
            }
        });

        showAllBox.setChecked(activity.settings.showAllClanWars);
        showAllBox.setOnCheckedChangeListener(this::onShowAllChanged);

        // Both friend-list flags are reset to true on each view creation, matching the checkboxes
        // checked just below.
        activity.musicEnabled = true;
        friendRequestsBox.setChecked(true);
        friendRequestsBox.setOnCheckedChangeListener(this::onFriendRequestsChanged);

        activity.musicEnabled2 = true;
        friendInvitesBox.setChecked(true);
        friendInvitesBox.setOnCheckedChangeListener(this::onFriendInvitesChanged);

        final List<CharSequence> clanStrings = new ArrayList<>();
        // Copies the spinner's existing entries into a new ArrayAdapter that uses the spinner_item
        // layout, keeping the same order, which setClanModeFromSpinner relies on.
        for (int i = 0; i < clanModeSpinner.getAdapter().getCount(); ++i)
            clanStrings.add((CharSequence) clanModeSpinner.getAdapter().getItem(i));
        final ArrayAdapter<CharSequence> clanAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, clanStrings);
        clanModeSpinner.setAdapter(clanAdapter);
        // Starts on members when the player has a clan and on invites when not. Setting the
        // selection before attaching the listener avoids a reload from this call.
        clanModeSpinner.setSelection((activity.settings.clanName != null ? 0 : 1));
        clanModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id)
            {
                setClanModeFromSpinner(position);
                refreshMenuState();
                refreshLobbies();
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent)
            {

            }
        });

        // Builds the initial control layout for the saved gameType. The list request itself
        // follows in onResume.
        refreshMenuState();
    }
}
