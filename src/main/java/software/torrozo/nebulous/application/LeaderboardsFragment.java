/*
 * Shows a leaderboard screen that can switch between seven board types: high scores, player XP,
 * clan XP, clan wars, arenas, team arenas and tourneys. Button and spinner handlers change one
 * filter at a time: region, timeframe, rank scope, game mode, arena size, team size, season and
 * page offset. Each filter change also updates the button highlights and which controls are shown.
 * `refreshBoard` then turns the current filter state into one request to `activity.account` and
 * shows a loading placeholder meanwhile. The `DataListener` callbacks (`onPlayers`,
 * `onPlayersByName`, `onClans`, `onClanMembers`, `onMails`, `onFriends`, `onBlocks`) clear the
 * table and rebuild it from the returned entries. The `select*` methods only change state and
 * reset the offset, so a caller must follow them with `refreshBoard`, as `onClick`, `onResume` and
 * the listeners do.
 */
package software.torrozo.nebulous.application;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import app.game.GameMode;
import app.game.GameWorld;
import app.game.PlayMode;
import app.game.Region;
import app.game.Visibility;
import app.game.XpCurve;

import app.model.DataListener;
import app.model.GameScreen;

import app.dialog.DialogHelper;
import app.util.DisplayUtils;

import software.torrozo.nebuluous_engine.clanwars.ClanWarSize;

import app.leaderboard.ArenaEntry;
import app.leaderboard.ArenaEntry2;
import app.leaderboard.ClanWarEntry;
import app.scores.HighScoreEntry;
import app.scores.HighScoreEntry2;
import software.torrozo.nebuluous_engine.scorekeeper.TimeFrame;
import app.leaderboard.TourneyEntry;
import app.leaderboard.XpEntry;

import software.torrozo.nebuluous_engine.team_arenas.TeamArenaSize;

import ui.adapter.GameModeSpinnerAdapter;

import software.torrozo.nebulous.R;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Fragment for Leaderboards
 */
public class LeaderboardsFragment extends BaseGameFragment implements OnClickListener, DataListener {
    public final static String TAG = LeaderboardsFragment.class.getName();

    /**
     * Index into the season spinner; 0 is the first entry, and the last entry is the current
     * season. It is sent with clan war, arena and team arena requests. `onMails` and the arena
     * request also branch on its value.
     */
    private int seasonIndex = 0;

    /**
     * Tourney sub-mode flag passed to the tourney request. `selectTourneyMode` sets it to true
     * from the 2v2 button and false from the 1v1 button.
     */
    private boolean tourneyMode = false;

    /**
     * The board currently on screen. It picks the request in `refreshBoard` and the control layout
     * in `selectBoardType`.
     */
    private enum BoardType {
        HIGHSCORE,
        PLAYER_XP,
        CLAN_XP,
        CLANWAR,
        ARENA,
        TEAM_ARENA,
        TOURNEY
    }

    /**
     * TOP asks for the leaderboard from the first rank; MY passes the account id so results centre
     * on the player or clan, and rows matching them are drawn in yellow.
     */
    private enum RankScope {
        TOP,
        MY
    }

    /**
     * Step used by next/prev paging and the row count sent with most requests. `refreshBoard` and
     * `selectRankScope` set it; only TEAM_ARENA with MY scope makes it 1.
     */
    private int pageSize = 10;

    /**
     * Starts as HIGHSCORE, but `onResume` always reselects it from the current game's flags.
     */
    private BoardType boardType = BoardType.HIGHSCORE;

    /**
     * When true, requests ask for all regions instead of only `region`; `region` is still kept so
     * a later regional pick can replace it.
     */
    private boolean globalSelected = false;
    private Region region = Region.US_EAST;
    private TimeFrame timeframe = TimeFrame.ALLTIME;
    private RankScope rankScope = RankScope.TOP;
    private GameMode gameMode = GameMode.FFA;
    private arena.GameMode arenaMode = arena.GameMode.ONE_V_ONE;
    private TeamArenaSize teamArenaMode = TeamArenaSize.TWO_V_TWO;
    private ClanWarSize teamSizeMode = ClanWarSize.DUO;

    /**
     * Zero-based rank offset of the first row requested; every `select*` method resets it to 0.
     * Paging in `onClick` moves it by `pageSize` and never above 100.
     */
    private int scrollOffset;

    /**
     * Weekly prize amounts by rank: element i is the prize for rank i+1. `buildPrizeList` prints
     * one line per element.
     */
    private final static int PLAYER_XP_PRIZES[] = new int[]{25000, 20000, 15000, 12500, 10000, 9000, 8000, 7000, 6000, 5000};
    /**
     * Same layout as `PLAYER_XP_PRIZES`; used for every board type other than PLAYER_XP, which in
     * practice means CLAN_XP since only the two XP boards show the prizes button.
     */
    private final static int CLAN_PRIZES[] = new int[]{100000, 50000, 25000, 12500, 10000, 9000, 8000, 7000, 6000, 5000};

    /**
     * Button references assigned in `onCreateView`. Some are shared between boards: 1v1 and 2v2
     * also toggle the tourney mode, and FFA is either an arena mode or a game mode.
     */
    Button highScoreButton, playerXpButton, clanXpButton, clanWarButton, arenaButton, teamArenaButton, tourneyButton, globalButton, usWestButton, usEastButton, southAmericaButton, europeButton, southAsiaButton, eastAsiaButton, australiaButton, japanButton, middleEastButton, southAfricaButton, dailyButton, weeklyButton, allTimeButton, topRanksButton, myRanksButton, oneVsOneButton, oneVsOneUltraButton, oneVsOnePureButton, twoVsTwoButton, threeVsThreeButton, ffaButton, duoButton, tinyButton, smallButton, normalButton, doneButton,
            prizesButton;

    ImageButton nextButton,
            prevButton;

    TableLayout scoresTable;
    LinearLayout seasonLayout, gameModesLayout;

    CheckBox mayhemCheckBox, privateCheckBox;

    /**
     * Groups used to reset highlight or visibility in one loop before a single member is marked
     * selected.
     */
    List<Button> boardTypeButtons, regionButtons, timeframeButtons, scopeButtons, arenaModeButtons, teamSizeButtons;

    /**
     * Backs the game mode spinner. `selectBoardType` refills it with a different set of modes per
     * board, so spinner positions are only meaningful for the current contents.
     */
    private GameModeSpinnerAdapter gameModeAdapter;

    /**
     * Reacts to a user choice in the game mode spinner by storing the mode and reloading the
     * board.
     */
    private OnItemSelectedListener gameModeListener = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
            // Callbacks may arrive after the fragment has lost its activity; without this guard
            // the adapter lookup and refresh would use a null activity.
            if (activity == null)
                return;

            GameMode newMode = gameModeAdapter.getItem(i);
            selectGameMode(newMode);
            refreshBoard();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Builds the prize dialog title from three localized strings joined by spaces: the weekly
     * word, then Player XP or Clan XP depending on the board, then the prizes word.
     */
    private String buildPrizeTitle(BoardType boardType) {

        StringBuilder builder = new StringBuilder();

        builder.append(getString(R.string.WEEKLY)).append(" ");
        builder.append(getString(boardType == BoardType.PLAYER_XP ? R.string.Player_XP : R.string.Clan_XP)).append(" ");
        builder.append(getString(R.string.PRIZES));

        return builder.toString();
    }

    /**
     * Builds one line per prize rank, "rank. amount currency". The amount uses the locale's
     * integer grouping, so 25000 appears as 25,000 in a US locale. For the clan board the currency
     * label is prefixed with the clan word.
     */
    private String buildPrizeList(BoardType boardType) {
        int[] PRIZES = boardType == BoardType.PLAYER_XP ? PLAYER_XP_PRIZES : CLAN_PRIZES;
        String brights = boardType == BoardType.PLAYER_XP ? getString(R.string.Plasma) : getString(R.string.Clan) + " " + getString(R.string.Plasma);

        String prizeList = "";
        for (int i = 0; i < PRIZES.length; i++) {
            // Repeated string concatenation is fine here because the table has only ten entries.
            prizeList += (i + 1) + ". " + NumberFormat.getIntegerInstance().format(PRIZES[i]) + " " + brights + "\n";
        }
        return prizeList;
    }

    /**
     * Clears the table and shows a placeholder, then asks for the board selected by `boardType`
     * with the current filters. Results come back later through a `DataListener` callback on this
     * fragment. The exception is single-player high scores, which are read directly and rendered
     * at once. MY scope sends the player's account id; TOP sends -1.
     */
    private void refreshBoard() {
        scoresTable.removeAllViews();
        TableRow row = new TableRow(activity);
        TextView titleView = new TextView(activity);
        titleView.setText(getString(R.string.Loading___));
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        row.addView(titleView);
        scoresTable.addView(row);

        // Ten blank rows follow the loading row, so the table keeps roughly one page of height
        // until a callback replaces them.
        for (int i = 0; i < 10; i++) {
            row = new TableRow(activity);
            TextView dummy = new TextView(activity);
            dummy.setText(" ");
            dummy.setTextColor(Color.WHITE);
            dummy.setGravity(Gravity.CENTER);
            dummy.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            row.addView(dummy);
            scoresTable.addView(row);
        }

        // Resets the step size before the switch, so the value set by `selectRankScope` for
        // TEAM_ARENA is recomputed below rather than carried over.
        pageSize = 10;
        switch (boardType) {
            case HIGHSCORE:
                // Outside single-player mode the request is asynchronous and answered through this
                // listener. In single-player mode scores come from `billingManager` on this
                // thread.
                if (activity.gameClient.getPlayMode() != PlayMode.SINGLE)
                    activity.account.requestHighScores(globalSelected, region, gameMode, mayhemCheckBox.isChecked(), privateCheckBox.isChecked(), timeframe, scrollOffset, pageSize, this);
                else {
                    try {
                        // Any exception from the local read shows an error dialog, and the table
                        // then keeps its loading placeholder.
                        List<HighScoreEntry> scores = activity.billingManager.getHighScores(activity, gameMode, mayhemCheckBox.isChecked(), scrollOffset, pageSize);
                        List<HighScoreEntry2> newList = new ArrayList<>();
                        for (HighScoreEntry entry : scores) {
                            // Local entries have no account, so each is converted with id -1
                            // before being passed to the same renderer as online results.
                            newList.add(new HighScoreEntry2(entry.displayName, entry.score, -1));
                        }
                        onPlayers(newList);
                    } catch (Exception e) {
                        DialogHelper.show(activity, "Error", "Failed to retrieve single player high scores", "OK");
                    }
                }
                break;
            case PLAYER_XP:
                // The player XP and clan XP boards take no region or game mode, only scope,
                // timeframe and paging.
                activity.account.requestPlayerXpLeaderboard((rankScope == RankScope.MY) ? activity.account.getAccountId() : -1, timeframe, scrollOffset, pageSize, this);
                break;
            case CLAN_XP:
                activity.account.requestClanXpLeaderboard((rankScope == RankScope.MY) ? activity.account.getAccountId() : -1, timeframe, scrollOffset, pageSize, this);
                break;
            case CLANWAR:
                activity.account.requestClanWarLeaderboards((rankScope == RankScope.MY) ? activity.account.getAccountId() : -1, globalSelected, region, gameMode, mayhemCheckBox.isChecked(), teamSizeMode, seasonIndex, scrollOffset, pageSize, this);
                break;
            case TEAM_ARENA:
                // A MY-scope team arena board pages one rank at a time. For example, pressing next
                // from offset 4 moves to 5 instead of 14.
                if (rankScope == RankScope.TOP)
                    pageSize = 10;
                else
                    pageSize = 1;
                activity.account.requestArenaLeaderboard((rankScope == RankScope.MY) ? activity.account.getAccountId() : -1, globalSelected, region, teamArenaMode, mayhemCheckBox.isChecked(), seasonIndex, scrollOffset, 10, this);
                break;
            case ARENA:
                // The final flag is true for season indexes 2 to 13 and from 23 up. It is the
                // exact complement of the condition `onMails` uses to pick its score columns, so
                // the two must change together.
                activity.account.requestArenaLeaderboards((rankScope == RankScope.MY) ? activity.account.getAccountId() : -1, globalSelected, region, arenaMode, mayhemCheckBox.isChecked(), seasonIndex, scrollOffset, pageSize, this, (seasonIndex >= 2 && seasonIndex <= 13) || seasonIndex >= 23);
                break;
            case TOURNEY:
                // The tourney request carries `tourneyMode` and `timeframe` instead of a season,
                // because this board shows timeframe buttons rather than the season spinner.
                activity.account.requestTourneyLeaderboard((rankScope == RankScope.MY) ? activity.account.getAccountId() : -1, globalSelected, region, scrollOffset, pageSize, mayhemCheckBox.isChecked(), tourneyMode, timeframe, this);
                break;
        }

    }

    /**
     * Stores the arena mode and highlights its button after clearing all six arena and team
     * buttons. A mode with no matching case leaves every button unhighlighted.
     */
    private void selectArenaMode(arena.GameMode newMode) {
        arenaMode = newMode;
        scrollOffset = 0;

        for (Button btn : arenaModeButtons)
            btn.setBackgroundResource(R.drawable.menu_background_unselected);

        switch (newMode) {
            case ONE_V_ONE:
                oneVsOneButton.setBackgroundResource(R.drawable.menu_background_selected);
                break;
            case ONE_V_ONE_U:
                oneVsOneUltraButton.setBackgroundResource(R.drawable.menu_background_selected);
                break;
            case ONE_V_ONE_P:
                oneVsOnePureButton.setBackgroundResource(R.drawable.menu_background_selected);
                break;
            case FFA:
                ffaButton.setBackgroundResource(R.drawable.menu_background_selected);
                break;
        }
    }

    /**
     * Stores the clan war team size and highlights its button. Highlighting does not change
     * visibility, which `selectGameMode` controls for these buttons.
     */
    private void selectTeamSize(ClanWarSize newMode) {
        teamSizeMode = newMode;
        scrollOffset = 0;

        for (Button btn : teamSizeButtons)
            btn.setBackgroundResource(R.drawable.menu_background_unselected);

        switch (newMode) {
            case DUO:
                duoButton.setBackgroundResource(R.drawable.menu_background_selected);
                break;
            case TINY:
                tinyButton.setBackgroundResource(R.drawable.menu_background_selected);
                break;
            case SMALL:
                smallButton.setBackgroundResource(R.drawable.menu_background_selected);
                break;
            case NORMAL:
                normalButton.setBackgroundResource(R.drawable.menu_background_selected);
                break;
        }
    }

    /**
     * Stores the game mode, syncs the spinner to it and decides whether clan war team size buttons
     * are shown. If `newMode` is not in the adapter, `getPosition` returns -1 and the spinner is
     * asked for that position.
     */
    private void selectGameMode(GameMode newMode) {
        gameMode = newMode;
        scrollOffset = 0;

        for (Button btn : arenaModeButtons)
            btn.setBackgroundResource(R.drawable.menu_background_unselected);
        // All team size buttons are hidden first; only the clan war branch below shows them again.
        // This overrides the visibility set by `selectBoardType`, which calls this method last.
        for (Button btn : teamSizeButtons)
            btn.setVisibility(View.GONE);

        // The listener is removed while the spinner position is set and reattached afterwards.
        // This keeps this method from being entered again through `gameModeListener`.
        gameModeSpinner.setOnItemSelectedListener(null);
        gameModeSpinner.setSelection(gameModeAdapter.getPosition(newMode));
        gameModeSpinner.setOnItemSelectedListener(gameModeListener);

        // Only the FFA_ULTRA, SURVIVAL and FFA_TIME clan war modes show team size choices; SOCCER,
        // CTF and DOMINATION leave them hidden.
        if (boardType == BoardType.CLANWAR) {
            switch (newMode) {
                case FFA_ULTRA:
                case SURVIVAL:
                case FFA_TIME:
                    duoButton.setVisibility(View.VISIBLE);
                    tinyButton.setVisibility(View.VISIBLE);
                    smallButton.setVisibility(View.VISIBLE);
                    normalButton.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Switches the board and rebuilds which controls are visible for it. It then forces TOP scope
     * when the My Ranks button is hidden, and reapplies the mode selection that fits the new
     * board. It does not fetch data.
     */
    private void selectBoardType(BoardType newType) {
        boardType = newType;
        // High scores open on the daily timeframe; every other board opens on all-time. Either way
        // this also zeroes the page offset.
        selectTimeframe((boardType == BoardType.HIGHSCORE) ? TimeFrame.DAILY : TimeFrame.ALLTIME);
        scrollOffset = 0;
        for (Button btn : boardTypeButtons)
            btn.setBackgroundResource(R.drawable.menu_background_unselected);
        // Season controls are hidden by default; only ARENA, TEAM_ARENA and CLANWAR show them
        // again below.
        seasonStartText.setVisibility(View.GONE);
        seasonLayout.setVisibility(View.GONE);

        switch (newType) {
            case HIGHSCORE:
                highScoreButton.setBackgroundResource(R.drawable.menu_background_selected);
                // In single-player mode region and timeframe filters are hidden, because local
                // scores ignore them in `refreshBoard`.
                for (Button btn : regionButtons)
                    btn.setVisibility(activity.gameClient.getPlayMode() != PlayMode.SINGLE ? View.VISIBLE : View.GONE);
                for (Button btn : timeframeButtons)
                    btn.setVisibility(activity.gameClient.getPlayMode() != PlayMode.SINGLE ? View.VISIBLE : View.GONE);
                for (Button btn : scopeButtons)
                    btn.setVisibility(View.GONE);
                for (Button btn : arenaModeButtons)
                    btn.setVisibility(View.GONE);
                gameModesLayout.setVisibility(View.VISIBLE);
                // The adapter is refilled here, so a spinner position kept from another board may
                // point to a different mode or past the end. The check at the end of this method
                // handles that.
                gameModeAdapter.clear();
                gameModeAdapter.addAll(GameMode.NON_TEAM_MODES);
                gameModeAdapter.addAll(GameMode.TEAM_MODES);
                gameModeAdapter.add(GameMode.BATTLE_ROYALE);
                gameModeAdapter.notifyDataSetChanged();
                for (Button btn : teamSizeButtons)
                    btn.setVisibility(View.GONE);
                mayhemCheckBox.setVisibility(View.VISIBLE);
                privateCheckBox.setVisibility(View.VISIBLE);
                prizesButton.setVisibility(View.GONE);
                break;
            case ARENA:
                arenaButton.setBackgroundResource(R.drawable.menu_background_selected);
                for (Button btn : regionButtons)
                    btn.setVisibility(View.VISIBLE);
                for (Button btn : timeframeButtons)
                    btn.setVisibility(View.GONE);
                for (Button btn : scopeButtons)
                    btn.setVisibility(View.VISIBLE);
                // My Ranks needs an account for player boards (`loginTicket`), while the two clan
                // boards check `clanName` instead.
                myRanksButton.setVisibility(activity.settings.loginTicket != null ? View.VISIBLE : View.GONE);
                for (Button btn : arenaModeButtons)
                    btn.setVisibility(View.GONE);
                gameModesLayout.setVisibility(View.GONE);
                oneVsOneButton.setVisibility(View.VISIBLE);
                oneVsOneUltraButton.setVisibility(View.VISIBLE);
                oneVsOnePureButton.setVisibility(View.VISIBLE);
                ffaButton.setVisibility(View.VISIBLE);
                for (Button btn : teamSizeButtons)
                    btn.setVisibility(View.GONE);
                seasonStartText.setVisibility(View.VISIBLE);
                seasonLayout.setVisibility(View.VISIBLE);
                mayhemCheckBox.setVisibility(View.VISIBLE);
                privateCheckBox.setVisibility(View.GONE);
                prizesButton.setVisibility(View.GONE);
                break;
            case TEAM_ARENA:
                teamArenaButton.setBackgroundResource(R.drawable.menu_background_selected);
                for (Button btn : regionButtons)
                    btn.setVisibility(View.VISIBLE);
                for (Button btn : timeframeButtons)
                    btn.setVisibility(View.GONE);
                for (Button btn : scopeButtons)
                    btn.setVisibility(View.VISIBLE);
                myRanksButton.setVisibility(activity.settings.loginTicket != null ? View.VISIBLE : View.GONE);
                for (Button btn : arenaModeButtons)
                    btn.setVisibility(View.GONE);
                gameModesLayout.setVisibility(View.GONE);
                twoVsTwoButton.setVisibility(View.VISIBLE);
                threeVsThreeButton.setVisibility(View.VISIBLE);
                for (Button btn : teamSizeButtons)
                    btn.setVisibility(View.GONE);
                seasonStartText.setVisibility(View.VISIBLE);
                seasonLayout.setVisibility(View.VISIBLE);
                mayhemCheckBox.setVisibility(View.VISIBLE);
                privateCheckBox.setVisibility(View.GONE);
                prizesButton.setVisibility(View.GONE);
                break;
            case TOURNEY:
                tourneyButton.setBackgroundResource(R.drawable.menu_background_selected);
                for (Button btn : regionButtons)
                    btn.setVisibility(View.VISIBLE);
                for (Button btn : timeframeButtons)
                    btn.setVisibility(View.VISIBLE);
                for (Button btn : scopeButtons)
                    btn.setVisibility(View.VISIBLE);
                myRanksButton.setVisibility(activity.settings.loginTicket != null ? View.VISIBLE : View.GONE);
                for (Button btn : arenaModeButtons)
                    btn.setVisibility(View.GONE);
                gameModesLayout.setVisibility(View.GONE);
                for (Button btn : teamSizeButtons)
                    btn.setVisibility(View.GONE);
                oneVsOneButton.setVisibility(View.VISIBLE);
                twoVsTwoButton.setVisibility(View.VISIBLE);
                mayhemCheckBox.setVisibility(View.VISIBLE);
                privateCheckBox.setVisibility(View.GONE);
                prizesButton.setVisibility(View.GONE);
                break;
            case CLANWAR:
                clanWarButton.setBackgroundResource(R.drawable.menu_background_selected);
                for (Button btn : regionButtons)
                    btn.setVisibility(View.VISIBLE);
                for (Button btn : timeframeButtons)
                    btn.setVisibility(View.GONE);
                for (Button btn : scopeButtons)
                    btn.setVisibility(View.VISIBLE);
                // For clan boards the scope button depends on clan membership rather than login,
                // because MY matching in `onBlocks` and `onClans` compares clan names.
                myRanksButton.setVisibility(activity.settings.clanName != null ? View.VISIBLE : View.GONE);
                for (Button btn : arenaModeButtons)
                    btn.setVisibility(View.GONE);
                gameModesLayout.setVisibility(View.VISIBLE);
                gameModeAdapter.clear();
                gameModeAdapter.add(GameMode.FFA_TIME);
                gameModeAdapter.add(GameMode.FFA_ULTRA);
                gameModeAdapter.add(GameMode.SURVIVAL);
                gameModeAdapter.add(GameMode.SOCCER);
                gameModeAdapter.add(GameMode.CTF);
                gameModeAdapter.add(GameMode.DOMINATION);
                gameModeAdapter.notifyDataSetChanged();
                for (Button btn : teamSizeButtons)
                    btn.setVisibility(View.VISIBLE);
                seasonStartText.setVisibility(View.VISIBLE);
                seasonLayout.setVisibility(View.VISIBLE);
                mayhemCheckBox.setVisibility(View.VISIBLE);
                privateCheckBox.setVisibility(View.GONE);
                // Reapplies the stored team size so its highlight shows; the `selectGameMode` call
                // at the end still decides whether these buttons stay visible.
                selectTeamSize(teamSizeMode);
                prizesButton.setVisibility(View.GONE);
                break;
            case CLAN_XP:
                clanXpButton.setBackgroundResource(R.drawable.menu_background_selected);
                for (Button btn : regionButtons)
                    btn.setVisibility(View.GONE);
                for (Button btn : timeframeButtons)
                    btn.setVisibility(View.VISIBLE);
                for (Button btn : scopeButtons)
                    btn.setVisibility(View.VISIBLE);
                myRanksButton.setVisibility(activity.settings.clanName != null ? View.VISIBLE : View.GONE);
                for (Button btn : arenaModeButtons)
                    btn.setVisibility(View.GONE);
                gameModesLayout.setVisibility(View.GONE);
                for (Button btn : teamSizeButtons)
                    btn.setVisibility(View.GONE);
                mayhemCheckBox.setVisibility(View.GONE);
                privateCheckBox.setVisibility(View.GONE);
                prizesButton.setVisibility(View.VISIBLE);
                break;
            case PLAYER_XP:
                playerXpButton.setBackgroundResource(R.drawable.menu_background_selected);
                for (Button btn : regionButtons)
                    btn.setVisibility(View.GONE);
                for (Button btn : timeframeButtons)
                    btn.setVisibility(View.VISIBLE);
                for (Button btn : scopeButtons)
                    btn.setVisibility(View.VISIBLE);
                myRanksButton.setVisibility(activity.settings.loginTicket != null ? View.VISIBLE : View.GONE);
                for (Button btn : arenaModeButtons)
                    btn.setVisibility(View.GONE);
                gameModesLayout.setVisibility(View.GONE);
                for (Button btn : teamSizeButtons)
                    btn.setVisibility(View.GONE);
                mayhemCheckBox.setVisibility(View.GONE);
                privateCheckBox.setVisibility(View.GONE);
                prizesButton.setVisibility(View.VISIBLE);
                break;
        }

        // Runs after visibility is settled, so a board without My Ranks can never stay in MY scope
        // from a previous board.
        if (myRanksButton.getVisibility() == View.GONE)
            selectRankScope(RankScope.TOP);

        // Arena boards restore the saved arena size from settings, and the tourney board keeps its
        // previous mode. The spinner-based boards re-select a game mode, which also applies the
        // team size button rules.
        if (boardType == BoardType.ARENA) {
            selectArenaMode(activity.settings.arenaMode);
        } else if (boardType == BoardType.TEAM_ARENA) {
            selectTeamArenaMode(activity.settings.teamArenaSize);
        } else if (boardType == BoardType.TOURNEY) {
            selectTourneyMode(tourneyMode);
        } else {
            int selectedPosition = gameModeSpinner.getSelectedItemPosition();
            // After the adapter refill the old position may be out of range; for example, position
            // 8 from the high score list is past the six clan war modes. In that case the current
            // game's mode is used instead.
            if (selectedPosition >= 0 && selectedPosition < gameModeAdapter.getCount())
                selectGameMode(gameModeAdapter.getItem(gameModeSpinner.getSelectedItemPosition()));
            else
                selectGameMode(activity.gameClient.getCurrentGame().gameMode);
        }

    }

    /**
     * Besides highlighting, this sets the paging step. Only MY scope on the team arena board uses
     * a step of 1; every other case uses 10.
     */
    private void selectRankScope(RankScope newScope) {
        rankScope = newScope;
        scrollOffset = 0;

        for (Button btn : scopeButtons)
            btn.setBackgroundResource(R.drawable.menu_background_unselected);
        switch (newScope) {
            case TOP:
                pageSize = 10;
                topRanksButton.setBackgroundResource(R.drawable.menu_background_selected);
                break;
            case MY:
                pageSize = (boardType == BoardType.TEAM_ARENA) ? 1 : 10;
                myRanksButton.setBackgroundResource(R.drawable.menu_background_selected);
                break;
        }
    }

    /**
     * Sets the region filter. When `global` is true every region button is highlighted to show all
     * regions are included. Otherwise all are cleared and only the chosen region's button is
     * marked.
     */
    private void selectRegion(Region newReg, boolean global) {
        region = newReg;
        globalSelected = global;
        scrollOffset = 0;

        // `regionButtons` includes the global button, so this one loop also sets or clears its
        // highlight.
        for (Button btn : regionButtons)
            btn.setBackgroundResource(global ? R.drawable.menu_background_selected : R.drawable.menu_background_unselected);
        if (newReg == Region.US_EAST)
            usEastButton.setBackgroundResource(R.drawable.menu_background_selected);
        else if (newReg == Region.US_WEST)
            usWestButton.setBackgroundResource(R.drawable.menu_background_selected);
        else if (newReg == Region.SOUTH_AMERICA)
            southAmericaButton.setBackgroundResource(R.drawable.menu_background_selected);
        else if (newReg == Region.EU)
            europeButton.setBackgroundResource(R.drawable.menu_background_selected);
        else if (newReg == Region.SOUTH_ASIA)
            southAsiaButton.setBackgroundResource(R.drawable.menu_background_selected);
        else if (newReg == Region.EAST_ASIA)
            eastAsiaButton.setBackgroundResource(R.drawable.menu_background_selected);
        else if (newReg == Region.AUSTRALIA)
            australiaButton.setBackgroundResource(R.drawable.menu_background_selected);
        else if (newReg == Region.JAPAN)
            japanButton.setBackgroundResource(R.drawable.menu_background_selected);
        else if (newReg == Region.MIDDLE_EAST)
            middleEastButton.setBackgroundResource(R.drawable.menu_background_selected);
        else if (newReg == Region.SOUTH_AFRICA)
            southAfricaButton.setBackgroundResource(R.drawable.menu_background_selected);
    }

    /**
     * Only stores the index; the caller refreshes the board.
     */
    private void setSeasonIndex(int newIndex) {
        seasonIndex = newIndex;
    }

    TextView seasonStartText;

    /**
     * Shows when the next season starts: midnight UTC on the first day of the next UTC month. It
     * is formatted in the device's time zone, so in a zone behind UTC it can show the evening
     * before the first.
     */
    private void updateSeasonStart() {
        Calendar calNextMonth = Calendar.getInstance();
        calNextMonth.setTime(new java.util.Date());
        // The zone is switched to UTC before the fields are changed, so the month roll and
        // midnight reset below are computed in UTC rather than local time.
        calNextMonth.setTimeZone(TimeZone.getTimeZone("UTC"));
        calNextMonth.add(Calendar.MONTH, 1);

        // From a current time of the 15th, adding a month and then setting day 1 and zeroing the
        // time gives the 1st of the following month at 00:00:00.000.
        calNextMonth.set(Calendar.DAY_OF_MONTH, 1);
        calNextMonth.set(Calendar.HOUR_OF_DAY, 0);
        calNextMonth.set(Calendar.MINUTE, 0);
        calNextMonth.set(Calendar.SECOND, 0);
        calNextMonth.set(Calendar.MILLISECOND, 0);
        Date nextSeason = calNextMonth.getTime();

        // The date uses the long style and the time the short style, both in the default locale.
        DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
        formatter.setTimeZone(TimeZone.getDefault());
        seasonStartText.setText(getString(R.string.The_next_season_begins) + " " + formatter.format(nextSeason));
    }

    /**
     * Stores the team arena size and highlights 2v2 or 3v3 after clearing the whole arena button
     * group.
     */
    private void selectTeamArenaMode(TeamArenaSize newMode) {
        teamArenaMode = newMode;
        scrollOffset = 0;

        for (Button btn : arenaModeButtons)
            btn.setBackgroundResource(R.drawable.menu_background_unselected);
        switch (newMode) {
            case TWO_V_TWO:
                twoVsTwoButton.setBackgroundResource(R.drawable.menu_background_selected);
                break;
            case THREE_V_THREE:
                threeVsThreeButton.setBackgroundResource(R.drawable.menu_background_selected);
                break;
        }
    }

    /**
     * Stores the timeframe and highlights the matching button. Like the other selectors, it resets
     * paging to the first page.
     */
    private void selectTimeframe(TimeFrame newFrame) {
        timeframe = newFrame;
        scrollOffset = 0;

        for (Button btn : timeframeButtons)
            btn.setBackgroundResource(R.drawable.menu_background_unselected);
        switch (newFrame) {
            case DAILY:
                dailyButton.setBackgroundResource(R.drawable.menu_background_selected);
                break;
            case WEEKLY:
                weeklyButton.setBackgroundResource(R.drawable.menu_background_selected);
                break;
            case ALLTIME:
                allTimeButton.setBackgroundResource(R.drawable.menu_background_selected);
                break;
        }
    }

    /**
     * The tourney board reuses the 1v1 and 2v2 buttons as a two-way toggle: true highlights 2v2
     * and false highlights 1v1.
     */
    private void selectTourneyMode(boolean ranked) {
        tourneyMode = ranked;
        scrollOffset = 0;

        for (Button btn : arenaModeButtons)
            btn.setBackgroundResource(R.drawable.menu_background_unselected);
        if (ranked)
            twoVsTwoButton.setBackgroundResource(R.drawable.menu_background_selected);
        else
            oneVsOneButton.setBackgroundResource(R.drawable.menu_background_selected);
    }

    /**
     * Opens the clan screen for the row's clan; the target screen reads the clan name from
     * `activity.pendingTitle`.
     */
    private void openClanFromRow(ClanWarEntry c, View v) {
        activity.pendingTitle = c.name;
        activity.changeState(GameScreen.PLAYER_CLAN, NavigationAction.ADD);
    }

    /**
     * Opens the player screen for the row's account. `errorMessage` is cleared first so the new
     * screen does not show an earlier error.
     */
    private void openPlayerFromHighScore(HighScoreEntry2 c, View v) {
        activity.viewedAccountId = c.id;
        activity.errorMessage = null;
        activity.changeState(GameScreen.PLAYER_MENU, NavigationAction.ADD);
    }

    /**
     * Copies the ids of every entry on the page, not just the one pressed, one per line with a
     * leading newline. It returns true so the long press counts as handled.
     */
    private boolean copyHighScoreIds(List<HighScoreEntry2> scores, View v) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < scores.size(); i++) {
            HighScoreEntry2 c = scores.get(i);
            text.append("\n").append(c.id);
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("IDs", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(activity, getString(R.string.Copied_to_clipboard_), Toast.LENGTH_SHORT).show();
        return true;
    }

    private void openPlayerFromXpRow(XpEntry c, View v) {
        activity.viewedAccountId = c.id;
        activity.errorMessage = null;
        activity.changeState(GameScreen.PLAYER_MENU, NavigationAction.ADD);
    }

    /**
     * Same as `copyHighScoreIds`, but for clan member XP rows.
     */
    private boolean copyXpRowIds(List<XpEntry> scores, View v) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < scores.size(); i++) {
            XpEntry c = scores.get(i);
            text.append("\n").append(c.id);
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("IDs", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(activity, getString(R.string.Copied_to_clipboard_), Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Renders high score entries: a header, then rank, optional alias and score. An empty list
     * leaves the table completely blank, with no header.
     */
    @Override
    public void onPlayers(List<HighScoreEntry2> scores) {
        if (activity == null)
            return;

        scoresTable.removeAllViews();
        // This early return comes after the clear, so an empty result also removes the loading
        // placeholder.
        if (scores.size() == 0)
            return;

        TableRow row = new TableRow(activity);
        TextView titleView = new TextView(activity);
        titleView.setText(getString(R.string._Rank_));
        titleView.setTextColor(Color.YELLOW);
        titleView.setGravity(Gravity.CENTER);
        row.addView(titleView);
        // The name column and its header appear only when names are enabled in settings, so the
        // header and rows always have the same number of columns.
        if (activity.settings.namesEnabled) {
            titleView = new TextView(activity);
            titleView.setText(getString(R.string._Alias_));
            titleView.setTextColor(Color.YELLOW);
            titleView.setGravity(Gravity.CENTER);
            row.addView(titleView);
        }
        titleView = new TextView(activity);
        titleView.setText(getString(R.string._Score_));
        titleView.setTextColor(Color.YELLOW);
        titleView.setGravity(Gravity.CENTER);
        row.addView(titleView);
        scoresTable.addView(row);

        int i = 1;
        for (final HighScoreEntry2 c: scores) {
            row = new TableRow(activity);
            TextView scoreView = new TextView(activity);

            // Rank is computed locally, not read from the entry. With `scrollOffset` 20 the third
            // entry shows 23, so the offset must match the page that was requested.
            scoreView.setText(String.valueOf(scrollOffset + i++));
            scoreView.setTextColor(Color.WHITE);
            scoreView.setGravity(Gravity.CENTER);
            scoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            row.addView(scoreView);

            if (activity.settings.namesEnabled) {
                scoreView = new TextView(activity);
                scoreView.setText(c.name);
                scoreView.setTextColor(Color.WHITE);
                scoreView.setGravity(Gravity.CENTER);
                scoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                row.addView(scoreView);
            }

            scoreView = new TextView(activity);
            scoreView.setText(String.valueOf(c.score));
            scoreView.setTextColor(Color.WHITE);
            scoreView.setGravity(Gravity.CENTER);
            scoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            row.addView(scoreView);

            if (activity.gameClient.ignoredIds.contains(activity.account.getAccountId())) {
                row.setClickable(true);
                row.setOnClickListener(v -> openPlayerFromHighScore(c, v));
                row.setOnLongClickListener(v -> copyHighScoreIds(scores, v));
            }

            scoresTable.addView(row);
        }
    }

    /**
     * Renders `ArenaEntry2` rows as rank, name (cut to 12 characters) and rating with
     * win-draw-loss. In MY scope the row whose name equals `playerName` is drawn in yellow.
     */
    @Override
    public void onPlayersByName(List<ArenaEntry2> scores, String playerName) {
        if (activity == null)
            return;

        scoresTable.removeAllViews();

        TableRow row = new TableRow(activity);
        TextView titleView = new TextView(activity);
        titleView.setText(getString(R.string._Rank_));
        titleView.setTextColor(Color.YELLOW);
        titleView.setGravity(Gravity.CENTER);
        row.addView(titleView);
        if (activity.settings.namesEnabled) {
            titleView = new TextView(activity);
            titleView.setText(" " + getString(R.string.Player_Name) + " ");
            titleView.setTextColor(Color.YELLOW);
            titleView.setGravity(Gravity.CENTER);
            row.addView(titleView);
        }
        titleView = new TextView(activity);
        titleView.setText(" " + getString(R.string.Rating) + " (" + getString(R.string.W_D_L) + ")");
        titleView.setTextColor(Color.YELLOW);
        titleView.setGravity(Gravity.CENTER);
        row.addView(titleView);
        scoresTable.addView(row);

        // -1 means no highlighted row; it stays -1 in TOP scope or when no name is given.
        int myOffset = -1;
        if (rankScope == RankScope.MY && playerName != null) {
            // Index 5 is checked before the linear scan, so if the same name appears at both 2 and
            // 5, row 5 is the one highlighted.
            if (scores.size() > 5 && scores.get(5).name.equals(playerName))
                myOffset = 5;
            else {
                for (int i = 0; i < scores.size(); i++)
                    if (scores.get(i).name.equals(playerName)) {
                        myOffset = i;
                        break;
                    }
            }
        }

        for (int i = 0; i < scores.size(); i++) {
            ArenaEntry2 c = scores.get(i);
            int color = (i == myOffset) ? Color.YELLOW : Color.WHITE;
            row = new TableRow(activity);
            TextView scoreView = new TextView(activity);

            scoreView.setText(String.valueOf(c.rank));
            scoreView.setTextColor(color);
            scoreView.setGravity(Gravity.CENTER);
            scoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            row.addView(scoreView);

            if (activity.settings.namesEnabled) {
                scoreView = new TextView(activity);
                String s = c.name;
                // Names longer than 12 characters are cut, so "ABCDEFGHIJKLMN" shows as
                // "ABCDEFGHIJKL".
                if (s.length() > 12)
                    s = s.substring(0, 12);
                scoreView.setText(s);
                scoreView.setTextColor(color);
                scoreView.setGravity(Gravity.CENTER);
                scoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                row.addView(scoreView);
            }

            scoreView = new TextView(activity);
            // For example, rating 1500 with 7 wins, 1 draw and 2 losses shows "1500 (7-1-2)".
            scoreView.setText(c.rating + " (" + c.wins + "-" + c.draws + "-" + c.losses + ")");
            scoreView.setTextColor(color);
            scoreView.setGravity(Gravity.CENTER);
            scoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            row.addView(scoreView);

            scoresTable.addView(row);
        }
    }

    /**
     * Renders clan XP rows with rank, clan name and XP; all-time XP also shows a level. Each row
     * opens that clan. In MY scope the first row whose name matches the player's clan is
     * highlighted, preferring index 5.
     */
    @Override
    public void onClans(List<XpEntry> entries) {
        if (activity == null)
            return;

        scoresTable.removeAllViews();

        TableRow row = new TableRow(activity);
        TextView titleView = new TextView(activity);
        titleView.setText(getString(R.string._Rank_));
        titleView.setTextColor(Color.YELLOW);
        titleView.setGravity(Gravity.CENTER);
        row.addView(titleView);
        if (activity.settings.namesEnabled) {
            titleView = new TextView(activity);
            titleView.setText(" " + getString(R.string.Clan) + " ");
            titleView.setTextColor(Color.YELLOW);
            titleView.setGravity(Gravity.CENTER);
            row.addView(titleView);
        }
        titleView = new TextView(activity);
        String s = getString(R.string._XP_);
        // The header adds the level label only for all-time, matching the rows below, which append
        // a level under the same condition.
        if (timeframe == TimeFrame.ALLTIME)
            s += " (" + getString(R.string.Level) + ")";
        titleView.setText(s);
        titleView.setTextColor(Color.YELLOW);
        titleView.setGravity(Gravity.CENTER);
        row.addView(titleView);
        scoresTable.addView(row);

        int myOffset = -1;
        // With no clan in settings nothing is highlighted, even in MY scope.
        if (rankScope == RankScope.MY && activity.settings.clanName != null) {
            String clanName = activity.settings.clanName;
            if (entries.size() > 5 && entries.get(5).name.equals(clanName))
                myOffset = 5;
            else {
                for (int i = 0; i < entries.size(); i++)
                    if (entries.get(i).name.equals(clanName)) {
                        myOffset = i;
                        break;
                    }
            }
        }

        for (int i = 0; i < entries.size(); i++) {
            final XpEntry c = entries.get(i);
            int color = (i == myOffset) ? Color.YELLOW : Color.WHITE;
            row = new TableRow(activity);
            TextView scoreView = new TextView(activity);

            scoreView.setText(String.valueOf(c.rank));
            scoreView.setTextColor(color);
            scoreView.setGravity(Gravity.CENTER);
            scoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            row.addView(scoreView);

            if (activity.settings.namesEnabled) {
                scoreView = new TextView(activity);
                scoreView.setText(c.name);
                scoreView.setTextColor(color);
                scoreView.setGravity(Gravity.CENTER);
                scoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                row.addView(scoreView);
            }

            scoreView = new TextView(activity);
            // The level is computed with `XpCurve.levelFor`. The member list in `onClanMembers`
            // uses `levelForSlow`, so clan and member levels come from different functions.
            int level = XpCurve.levelFor(c.xp);
            String scoreStr = NumberFormat.getIntegerInstance().format(c.xp);
            if (timeframe == TimeFrame.ALLTIME)
                scoreStr += " (" + level + ")";
            scoreView.setText(scoreStr);
            scoreView.setTextColor(color);
            scoreView.setGravity(Gravity.CENTER);
            scoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);

            row.addView(scoreView);

            // Make clan clickable
            row.setClickable(true);
            // Opens the clan screen by name through `pendingTitle`, the same way as
            // `openClanFromRow`.
            row.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    activity.pendingTitle = c.name;
                    activity.changeState(GameScreen.PLAYER_CLAN, NavigationAction.ADD);
                }
            });

            scoresTable.addView(row);
        }
    }

    /**
     * Renders member XP rows: rank, alias and XP, with a level for all-time. In MY scope the row
     * whose name matches the player's alias text is highlighted.
     */
    @Override
    public void onClanMembers(List<XpEntry> entries) {
        if (activity == null)
            return;

        scoresTable.removeAllViews();

        TableRow row = new TableRow(activity);
        TextView titleView = new TextView(activity);
        titleView.setText(getString(R.string._Rank_));
        titleView.setTextColor(Color.YELLOW);
        titleView.setGravity(Gravity.CENTER);
        row.addView(titleView);
        if (activity.settings.namesEnabled) {
            titleView = new TextView(activity);
            titleView.setText(getString(R.string._Alias_));
            titleView.setTextColor(Color.YELLOW);
            titleView.setGravity(Gravity.CENTER);
            row.addView(titleView);
        }
        titleView = new TextView(activity);
        String s = getString(R.string._XP_);
        if (timeframe == TimeFrame.ALLTIME)
            s += " (" + getString(R.string.Level) + ")";
        titleView.setText(s);
        titleView.setTextColor(Color.YELLOW);
        titleView.setGravity(Gravity.CENTER);
        row.addView(titleView);
        scoresTable.addView(row);

        int myOffset = -1;
        if (rankScope == RankScope.MY) {
            // `getAliasText` is converted to a String so `equals` compares text; comparing a
            // CharSequence object directly to a String would not match.
            String name = activity.settings.getAliasText().toString();
            if (entries.size() > 5 && entries.get(5).name.toString().equals(name))
                myOffset = 5;
            else {
                for (int i = 0; i < entries.size(); i++)
                    if (entries.get(i).name.toString().equals(name)) {
                        myOffset = i;
                        break;
                    }
            }
        }

        for (int i = 0; i < entries.size(); i++) {
            XpEntry c = entries.get(i);
            int color = (i == myOffset) ? Color.YELLOW : Color.WHITE;

            row = new TableRow(activity);
            TextView scoreView = new TextView(activity);

            scoreView.setText(String.valueOf(c.rank));
            scoreView.setTextColor(color);
            scoreView.setGravity(Gravity.CENTER);
            scoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            row.addView(scoreView);

            if (activity.settings.namesEnabled) {
                scoreView = new TextView(activity);
                scoreView.setText(c.name);
                scoreView.setTextColor(color);
                scoreView.setGravity(Gravity.CENTER);
                scoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                row.addView(scoreView);
            }

            scoreView = new TextView(activity);
            // For example, an all-time entry of 12345 XP shows as "12,345 (L)" in a US locale,
            // where L is the `levelForSlow` result.
            int level = XpCurve.levelForSlow(c.xp);
            String scoreStr = NumberFormat.getIntegerInstance().format(c.xp);
            if (timeframe == TimeFrame.ALLTIME)
                scoreStr += " (" + level + ")";
            scoreView.setText(scoreStr);
            scoreView.setTextColor(color);
            scoreView.setGravity(Gravity.CENTER);
            scoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            row.addView(scoreView);
            if (activity.gameClient.ignoredIds.contains(activity.account.getAccountId())) {
                row.setClickable(true);
                row.setOnClickListener(v -> openPlayerFromXpRow(c, v));
                row.setOnLongClickListener(v -> copyXpRowIds(entries, v));
            }

            scoresTable.addView(row);
        }
    }

    /**
     * Renders `ArenaEntry` rows. Which score column is shown depends on both the arena mode and
     * `seasonIndex`. MY scope highlights by account id rather than name, and every row opens the
     * player screen for its account.
     */
    @Override
    public void onMails(List<ArenaEntry> mails) {
        if (activity == null)
            return;

        scoresTable.removeAllViews();

        TableRow row = new TableRow(activity);
        TextView titleView = new TextView(activity);
        titleView.setText(getString(R.string._Rank_));
        titleView.setTextColor(Color.YELLOW);
        titleView.setGravity(Gravity.CENTER);
        row.addView(titleView);
        if (activity.settings.namesEnabled) {
            titleView = new TextView(activity);
            titleView.setText(" " + getString(R.string.Player_Name) + " ");
            titleView.setTextColor(Color.YELLOW);
            titleView.setGravity(Gravity.CENTER);
            row.addView(titleView);
        }
        titleView = new TextView(activity);
        String title;
        if (arenaMode == arena.GameMode.FFA) {
            // Season indexes 0 and 1 and 14 to 22 show score columns; every other index shows
            // rating. This is the complement of the flag sent with the arena request in
            // `refreshBoard`.
            if (seasonIndex <= 1 || (seasonIndex >= 14 && seasonIndex <= 22))
                title = "  " + getString(R.string.Score) + " (" + getString(R.string.Wins) + ")";
            else
                title = " " + getString(R.string.Rating) + " (" + getString(R.string.W_D_L) + ")";
        } else {
            if (seasonIndex <= 1 || (seasonIndex >= 14 && seasonIndex <= 22))
                title = "  " + getString(R.string.Score) + " (" + getString(R.string.W_D_L) + ")";
            else
                title = " " + getString(R.string.Rating) + " (" + getString(R.string.W_D_L) + ")";
        }
        titleView.setText(title);
        titleView.setTextColor(Color.YELLOW);
        titleView.setGravity(Gravity.CENTER);
        row.addView(titleView);

        scoresTable.addView(row);

        // This variable is `final`, so a temporary `o` is used for the scan and the value is
        // assigned exactly once on each branch.
        final int myOffset;
        if (rankScope == RankScope.MY) {
            // Account ids are compared as numbers with `==`; as elsewhere, index 5 is preferred
            // over an earlier match.
            if (mails.size() > 5 && mails.get(5).accountId == activity.account.getAccountId())
                myOffset = 5;
            else {
                int o = -1;
                for (int i = 0; i < mails.size(); i++)
                    if (mails.get(i).accountId == activity.account.getAccountId()) {
                        o = i;
                        break;
                    }
                myOffset = o;
            }
        } else
            myOffset = -1;

        for (int i = 0; i < mails.size(); i++) {
            final ArenaEntry c = mails.get(i);
            int color = (i == myOffset) ? Color.YELLOW : Color.WHITE;

            row = new TableRow(activity);
            TextView tv = new TextView(activity);

            tv.setText(String.valueOf(c.rank));
            tv.setTextColor(color);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            row.addView(tv);

            if (activity.settings.namesEnabled) {
                tv = new TextView(activity);
                tv.setText(c.name);
                tv.setTextColor(color);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                row.addView(tv);
            }

            // Rows get a click listener without an explicit `setClickable`; Android's
            // `View.setOnClickListener` makes the view clickable itself.
            row.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    activity.viewedAccountId = c.accountId;
                    activity.errorMessage = null;
                    activity.changeState(GameScreen.PLAYER_MENU, NavigationAction.ADD);
                }
            });

            tv = new TextView(activity);
            if (arenaMode == arena.GameMode.FFA) {
                if (seasonIndex <= 1 || (seasonIndex >= 14 && seasonIndex <= 22))
                    tv.setText(c.wins + "");
                else
                    tv.setText(c.rating + "");
            } else {
                // A score-based season shows wins minus losses minus half the draws, using integer
                // division. For example, 10 wins, 3 draws and 4 losses give 10 - 4 - 1 = 5, shown
                // as "5 (10-3-4)".
                if (seasonIndex <= 1 || (seasonIndex >= 14 && seasonIndex <= 22))
                    tv.setText((c.wins - c.losses - c.draws / 2) + " (" + c.wins + "-" + c.draws + "-" + c.losses + ")");
                else
                    tv.setText(c.rating + " (" + c.wins + "-" + c.draws + "-" + c.losses + ")");
            }
            tv.setTextColor(color);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            row.addView(tv);

            scoresTable.addView(row);
        }
    }

    /**
     * Renders `TourneyEntry` rows as rank, alias and winnings in locale grouping, and each row
     * opens that entry's account. In MY scope the row whose name matches the player's alias text
     * is highlighted.
     */
    @Override
    public void onFriends(List<TourneyEntry> entries) {
        if (activity == null)
            return;

        scoresTable.removeAllViews();

        TableRow row = new TableRow(activity);
        TextView titleView = new TextView(activity);
        titleView.setText(getString(R.string._Rank_));
        titleView.setTextColor(Color.YELLOW);
        titleView.setGravity(Gravity.CENTER);
        row.addView(titleView);
        if (activity.settings.namesEnabled) {
            titleView = new TextView(activity);
            titleView.setText(getString(R.string._Alias_));
            titleView.setTextColor(Color.YELLOW);
            titleView.setGravity(Gravity.CENTER);
            row.addView(titleView);
        }
        titleView = new TextView(activity);
        titleView.setText(getString(R.string.Plasma_Won));
        titleView.setTextColor(Color.YELLOW);
        titleView.setGravity(Gravity.CENTER);
        row.addView(titleView);
        scoresTable.addView(row);

        int myOffset = -1;
        // Matching is by alias text, not account id, even though each entry carries an `accountId`
        // used for the click.
        if (rankScope == RankScope.MY) {
            String name = activity.settings.getAliasText().toString();
            if (entries.size() > 5 && entries.get(5).name.toString().equals(name))
                myOffset = 5;
            else {
                for (int i = 0; i < entries.size(); i++)
                    if (entries.get(i).name.toString().equals(name)) {
                        myOffset = i;
                        break;
                    }
            }
        }

        for (int i = 0; i < entries.size(); i++) {
            final TourneyEntry c = entries.get(i);
            int color = (i == myOffset) ? Color.YELLOW : Color.WHITE;

            row = new TableRow(activity);
            TextView tv = new TextView(activity);

            tv.setText(String.valueOf(c.rank));
            tv.setTextColor(color);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            row.addView(tv);

            if (activity.settings.namesEnabled) {
                tv = new TextView(activity);

                tv.setText(c.name);
                tv.setTextColor(color);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                row.addView(tv);
            }

            tv = new TextView(activity);
            // `winnings` is formatted with grouping, so 1500000 appears as 1,500,000 in a US
            // locale.
            tv.setText(NumberFormat.getIntegerInstance().format(c.winnings));
            tv.setTextColor(color);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            row.addView(tv);

            row.setClickable(true);
            row.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    activity.viewedAccountId = c.accountId;
                    activity.errorMessage = null;
                    activity.changeState(GameScreen.PLAYER_MENU, NavigationAction.ADD);
                }
            });

            scoresTable.addView(row);
        }
    }

    /**
     * The one click handler for every button. The matching branch changes a single piece of state,
     * and the shared tail then updates the paging buttons and reloads. The branches are separate
     * `if`s, but each view matches at most one because every field is a different button.
     */
    @Override
    public void onClick(View view) {
        if (view == highScoreButton)
            selectBoardType(BoardType.HIGHSCORE);
        if (view == playerXpButton)
            selectBoardType(BoardType.PLAYER_XP);
        if (view == clanXpButton)
            selectBoardType(BoardType.CLAN_XP);
        if (view == clanWarButton)
            selectBoardType(BoardType.CLANWAR);
        if (view == arenaButton)
            selectBoardType(BoardType.ARENA);
        if (view == teamArenaButton)
            selectBoardType(BoardType.TEAM_ARENA);
        if (view == tourneyButton)
            selectBoardType(BoardType.TOURNEY);

        // The global button keeps the user's home region from settings as `region` while
        // requesting all regions.
        if (view == globalButton)
            selectRegion(activity.settings.region, true);
        if (view == usEastButton)
            selectRegion(Region.US_EAST, false);
        if (view == usWestButton)
            selectRegion(Region.US_WEST, false);
        if (view == southAmericaButton)
            selectRegion(Region.SOUTH_AMERICA, false);
        if (view == europeButton)
            selectRegion(Region.EU, false);
        if (view == southAsiaButton)
            selectRegion(Region.SOUTH_ASIA, false);
        if (view == eastAsiaButton)
            selectRegion(Region.EAST_ASIA, false);
        if (view == australiaButton)
            selectRegion(Region.AUSTRALIA, false);
        if (view == japanButton)
            selectRegion(Region.JAPAN, false);
        if (view == middleEastButton)
            selectRegion(Region.MIDDLE_EAST, false);
        if (view == southAfricaButton)
            selectRegion(Region.SOUTH_AFRICA, false);

        if (view == dailyButton)
            selectTimeframe(TimeFrame.DAILY);
        if (view == weeklyButton)
            selectTimeframe(TimeFrame.WEEKLY);
        if (view == allTimeButton)
            selectTimeframe(TimeFrame.ALLTIME);

        if (view == topRanksButton)
            selectRankScope(RankScope.TOP);
        if (view == myRanksButton)
            selectRankScope(RankScope.MY);

        // 1v1 and 2v2 mean the tourney toggle on the tourney board and an arena size elsewhere.
        // FFA similarly means an arena mode on the arena board and a game mode otherwise.
        if (view == oneVsOneButton) {
            if (boardType == BoardType.TOURNEY)
                selectTourneyMode(false);
            else
                selectArenaMode(arena.GameMode.ONE_V_ONE);
        }
        if (view == oneVsOnePureButton)
            selectArenaMode(arena.GameMode.ONE_V_ONE_P);
        if (view == oneVsOneUltraButton)
            selectArenaMode(arena.GameMode.ONE_V_ONE_U);
        if (view == ffaButton) {
            if (boardType == BoardType.ARENA)
                selectArenaMode(arena.GameMode.FFA);
            else
                selectGameMode(GameMode.FFA);
        }
        if (view == twoVsTwoButton) {
            if (boardType == BoardType.TOURNEY)
                selectTourneyMode(true);
            else
                selectTeamArenaMode(TeamArenaSize.TWO_V_TWO);
        }
        if (view == threeVsThreeButton)
            selectTeamArenaMode(TeamArenaSize.THREE_V_THREE);
        if (view == duoButton)
            selectTeamSize(ClanWarSize.DUO);
        if (view == tinyButton)
            selectTeamSize(ClanWarSize.TINY);
        if (view == smallButton)
            selectTeamSize(ClanWarSize.SMALL);
        if (view == normalButton)
            selectTeamSize(ClanWarSize.NORMAL);

        // Next shows the previous button, then advances only if the new offset stays at or below
        // 100. From 80 with step 10 it goes to 90; from 100 it does not move.
        if (view == nextButton) {
            prevButton.setVisibility(View.VISIBLE);
            if (scrollOffset + pageSize <= 100)
                scrollOffset += pageSize;
        }
        if (view == prevButton) {
            nextButton.setVisibility(View.VISIBLE);
            // Moves back one step only when a full step fits, so the offset never goes negative.
            // From 5 with step 10 it stays at 5.
            if (scrollOffset >= pageSize)
                scrollOffset -= pageSize;
        }

        if (view == doneButton) {
            // Return to previous fragment
            activity.onBackPressed();
        }

        // The prize dialog is built for the current board; the shared tail below also reloads the
        // board after this click.
        if (view == prizesButton) {
            String title = buildPrizeTitle(boardType);
            String prizeList = buildPrizeList(boardType);
            DialogHelper.show(activity, title, prizeList, getString(R.string.OK));
        }

        // Paging is off in MY scope, except on the team arena board where MY steps one rank at a
        // time.
        if (scrollOffset > 0 && (rankScope != RankScope.MY || boardType == BoardType.TEAM_ARENA))
            prevButton.setEnabled(true);
        else
            prevButton.setEnabled(false);

        // Next is enabled only while another page fits below 100. From offset 90 with step 10, 90
        // + 10 = 100 is not below 100, so next is disabled.
        if (scrollOffset + pageSize < 100 && (rankScope != RankScope.MY || boardType == BoardType.TEAM_ARENA))
            nextButton.setEnabled(true);
        else
            nextButton.setEnabled(false);

        // Every click except Done reloads, including the prizes button and the paging buttons when
        // the offset did not change.
        if (view != doneButton)
            refreshBoard();
    }

    /**
     * `seasonSpinner` lists seasons oldest first, with the current one last. `gameModeSpinner`
     * lists the modes `selectBoardType` loads for the current board.
     */
    Spinner seasonSpinner, gameModeSpinner;

    /**
     * Inflates the layout, looks up every view and builds the button groups. It also sets the
     * checkboxes from the current game and fills the season spinner. Click and spinner listeners
     * are attached later in `onViewCreated`, and the first board is chosen in `onResume`.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The last two arguments ensure LayoutParams are inflated
        // properly.
        View rootView = inflater.inflate(R.layout.fragment_leaderboards, container, false);

        scoresTable = (TableLayout) rootView.findViewById(R.id.tlScores);
        seasonStartText = (TextView) rootView.findViewById(R.id.tvSeasonStart);

        // Type Buttons
        highScoreButton = (Button) rootView.findViewById(R.id.bHigh_Score);
        playerXpButton = (Button) rootView.findViewById(R.id.bPlayer_XP);
        clanXpButton = (Button) rootView.findViewById(R.id.bClan_XP);
        clanWarButton = (Button) rootView.findViewById(R.id.bClan_War);
        arenaButton = (Button) rootView.findViewById(R.id.bArena);
        teamArenaButton = (Button) rootView.findViewById(R.id.bTeamArena);
        tourneyButton = (Button) rootView.findViewById(R.id.bTourney);

        // Order in these lists does not matter; they are only iterated to reset highlight or
        // visibility.
        boardTypeButtons = new ArrayList<>();
        boardTypeButtons.add(highScoreButton);
        boardTypeButtons.add(playerXpButton);
        boardTypeButtons.add(clanXpButton);
        boardTypeButtons.add(clanWarButton);
        boardTypeButtons.add(arenaButton);
        boardTypeButtons.add(teamArenaButton);
        boardTypeButtons.add(tourneyButton);

        // Season Layout
        seasonLayout = (LinearLayout) rootView.findViewById(R.id.llSeason);
        seasonSpinner = (Spinner) rootView.findViewById(R.id.sSeason);
        gameModeSpinner = (Spinner) rootView.findViewById(R.id.sGameModes);
        gameModesLayout = (LinearLayout) rootView.findViewById(R.id.llGameModes);

        // Checkboxes
        mayhemCheckBox = (CheckBox) rootView.findViewById(R.id.cbMayhem);
        privateCheckBox = (CheckBox) rootView.findViewById(R.id.cbPrivate);
        prizesButton = (Button) rootView.findViewById(R.id.bPrizes);

        // Region Buttons
        globalButton = (Button) rootView.findViewById(R.id.bGlobal);
        usWestButton = (Button) rootView.findViewById(R.id.bUS_West);
        usEastButton = (Button) rootView.findViewById(R.id.bUS_East);
        southAmericaButton = (Button) rootView.findViewById(R.id.bSouth_America);
        europeButton = (Button) rootView.findViewById(R.id.bEurope);
        southAsiaButton = (Button) rootView.findViewById(R.id.bSouth_Asia);
        eastAsiaButton = (Button) rootView.findViewById(R.id.bEast_Asia);
        australiaButton = (Button) rootView.findViewById(R.id.bAustralia);
        japanButton = (Button) rootView.findViewById(R.id.bJapan);
        middleEastButton = (Button) rootView.findViewById(R.id.bMiddleEast);
        southAfricaButton = (Button) rootView.findViewById(R.id.bSouthAfrica);

        // The global button is part of the region group, so `selectRegion` and the visibility
        // loops treat it like any region.
        regionButtons = new ArrayList<>();
        regionButtons.add(globalButton);
        regionButtons.add(usWestButton);
        regionButtons.add(usEastButton);
        regionButtons.add(southAmericaButton);
        regionButtons.add(europeButton);
        regionButtons.add(southAsiaButton);
        regionButtons.add(eastAsiaButton);
        regionButtons.add(australiaButton);
        regionButtons.add(japanButton);
        regionButtons.add(middleEastButton);
        regionButtons.add(southAfricaButton);

        // Timeframe Buttons
        dailyButton = (Button) rootView.findViewById(R.id.bDAILY);
        weeklyButton = (Button) rootView.findViewById(R.id.bWEEKLY);
        allTimeButton = (Button) rootView.findViewById(R.id.bALL);

        timeframeButtons = new ArrayList<>();
        timeframeButtons.add(dailyButton);
        timeframeButtons.add(weeklyButton);
        timeframeButtons.add(allTimeButton);

        // Scope Buttons
        topRanksButton = (Button) rootView.findViewById(R.id.bTop_Ranks);
        myRanksButton = (Button) rootView.findViewById(R.id.bMy_Ranks);

        scopeButtons = new ArrayList<>();
        scopeButtons.add(topRanksButton);
        scopeButtons.add(myRanksButton);

        // Arena Buttons
        oneVsOneButton = (Button) rootView.findViewById(R.id.b1v1);
        oneVsOneUltraButton = (Button) rootView.findViewById(R.id.b1v1Ultra);
        oneVsOnePureButton = (Button) rootView.findViewById(R.id.b1v1Pure);
        twoVsTwoButton = (Button) rootView.findViewById(R.id.bt2v2);
        threeVsThreeButton = (Button) rootView.findViewById(R.id.bt3v3);
        ffaButton = (Button) rootView.findViewById(R.id.bFFA);

        // One group holds the arena sizes, team arena sizes and FFA, because arena, team arena and
        // tourney selections share these buttons and clear them all before marking one.
        arenaModeButtons = new ArrayList<>();
        arenaModeButtons.add(oneVsOneButton);
        arenaModeButtons.add(oneVsOneUltraButton);
        arenaModeButtons.add(oneVsOnePureButton);
        arenaModeButtons.add(twoVsTwoButton);
        arenaModeButtons.add(threeVsThreeButton);
        arenaModeButtons.add(ffaButton);

        // Team Size Buttons
        duoButton = (Button) rootView.findViewById(R.id.b2v2);
        tinyButton = (Button) rootView.findViewById(R.id.b3v3);
        smallButton = (Button) rootView.findViewById(R.id.b5v5);
        normalButton = (Button) rootView.findViewById(R.id.b8v8);

        // Each team size button is tied to one `ClanWarSize`: DUO, TINY, SMALL and NORMAL.
        teamSizeButtons = new ArrayList<>();
        teamSizeButtons.add(duoButton);
        teamSizeButtons.add(tinyButton);
        teamSizeButtons.add(smallButton);
        teamSizeButtons.add(normalButton);

        doneButton = (Button) rootView.findViewById(R.id.bDone);
        nextButton = (ImageButton) rootView.findViewById(R.id.ibNext);
        prevButton = (ImageButton) rootView.findViewById(R.id.ibPrev);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        // The initial value is set before the listener is attached, so starting state does not
        // trigger a reload here. Later toggles reload the board and are ignored if the activity is
        // gone.
        mayhemCheckBox.setChecked(activity.gameClient.getCurrentGame().isSolo);
        mayhemCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (activity == null)
                    return;
                refreshBoard();
            }
        });
        // Private starts checked only when the current game's visibility is PRIVATE; as with
        // mayhem, the value is set before the listener is attached.
        privateCheckBox.setChecked(activity.gameClient.getCurrentGame().visibility == Visibility.PRIVATE);
        privateCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (activity == null)
                    return;
                refreshBoard();
            }
        });

        // Set-up Season Spinner
        int seasons = DisplayUtils.getMonthsSinceLaunch();
        // The newest season is the current one. For example, with five months since launch the
        // labels are "Season 1" to "Season 4" and then the current-season label, and `seasonIndex`
        // starts at 4.
        setSeasonIndex(seasons - 1);
        String[] seasonOptions = new String[seasons];
        for (int i = 0; i < seasons; i++)
            if (i == seasons - 1)
                seasonOptions[i] = getResources().getString(R.string.Current);
            else
                seasonOptions[i] = getResources().getString(R.string.Season) + " " + (i + 1);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(activity, R.layout.season_spinner_item, seasonOptions);
        seasonSpinner.setAdapter(spinnerAdapter);
        // Selects the last entry so the spinner matches `seasonIndex` set above.
        seasonSpinner.setSelection(spinnerAdapter.getCount() - 1);

        // Set-up Game Modes Spinner
        gameModeAdapter = new GameModeSpinnerAdapter(activity);
        // The adapter starts empty here and is filled by `selectBoardType`, which `onResume`
        // calls.
        gameModeSpinner.setAdapter(gameModeAdapter);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Sets up the screen each time it becomes visible. It hides every non-high-score board in
        // single-player mode and picks the opening board from the current game. It applies region,
        // scope, mode and team size, and then loads once at the end.
        super.onResume();

        updateSeasonStart();
        // In single-player mode only the high score button stays, matching the local-only path in
        // `refreshBoard`.
        playerXpButton.setVisibility(activity.gameClient.getPlayMode() != PlayMode.SINGLE ? View.VISIBLE : View.GONE);
        clanXpButton.setVisibility(activity.gameClient.getPlayMode() != PlayMode.SINGLE ? View.VISIBLE : View.GONE);
        clanWarButton.setVisibility(activity.gameClient.getPlayMode() != PlayMode.SINGLE ? View.VISIBLE : View.GONE);
        arenaButton.setVisibility(activity.gameClient.getPlayMode() != PlayMode.SINGLE ? View.VISIBLE : View.GONE);
        teamArenaButton.setVisibility(activity.gameClient.getPlayMode() != PlayMode.SINGLE ? View.VISIBLE : View.GONE);
        tourneyButton.setVisibility(activity.gameClient.getPlayMode() != PlayMode.SINGLE ? View.VISIBLE : View.GONE);
        myRanksButton.setVisibility(activity.settings.loginTicket != null ? View.VISIBLE : View.GONE);

        GameWorld gw = activity.gameClient.getCurrentGame();
        // The first true flag among `showMass`, `showLabels`, `fullScreen` and `showTimer`, in
        // that order, picks the opening board; if none is set the board is HIGHSCORE.
        if (gw.showMass)
            selectBoardType(BoardType.CLANWAR);
        else if (gw.showLabels)
            selectBoardType(BoardType.ARENA);
        else if (gw.fullScreen)
            selectBoardType(BoardType.TOURNEY);
        else if (gw.showTimer)
            selectBoardType(BoardType.TEAM_ARENA);
        else
            selectBoardType(BoardType.HIGHSCORE);

        // Region and scope are reset after the board is chosen because `selectBoardType` does not
        // reset them. The opening view is therefore always the home region with top ranks.
        selectRegion(activity.settings.region, false);
        selectRankScope(RankScope.TOP);

        // The mode is applied after the board so it wins over whatever `selectBoardType` chose;
        // the flags follow the same precedence as above, except that `showMass` does not appear
        // here.
        if (gw.showLabels)
            selectArenaMode(activity.settings.arenaMode);
        else if (gw.showTimer)
            selectTeamArenaMode(activity.settings.teamArenaSize);
        else if (gw.fullScreen)
            selectTourneyMode(gw.readyFlag);
        else
            selectGameMode(gw.gameMode);

        // Team size is always taken from the current game, even when the opening board is not the
        // clan war board.
        selectTeamSize(gw.clanWarSize);

        // The only fetch in this method; the `select*` calls above only set state, so running them
        // together costs a single request.
        refreshBoard();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Attaches listeners after the view exists. Every button group routes to `onClick`, and
        // the spinners are handled separately.
        super.onViewCreated(view, savedInstanceState);

        for (Button btn : boardTypeButtons)
            btn.setOnClickListener(this);
        for (Button btn : regionButtons)
            btn.setOnClickListener(this);
        for (Button btn : timeframeButtons)
            btn.setOnClickListener(this);
        for (Button btn : scopeButtons)
            btn.setOnClickListener(this);
        for (Button btn : arenaModeButtons)
            btn.setOnClickListener(this);
        for (Button btn : teamSizeButtons)
            btn.setOnClickListener(this);
        // This is the listener `selectGameMode` removes and restores around its own spinner
        // changes.
        gameModeSpinner.setOnItemSelectedListener(gameModeListener);
        seasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The item id is used as the season index; `ArrayAdapter` returns the position as
                // the id, so id and position are the same here.
                setSeasonIndex((int) id);
                refreshBoard();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        prizesButton.setOnClickListener(this);

        // The offset starts at 0, so the previous button starts disabled; later `onClick` calls
        // recompute it.
        prevButton.setEnabled(false);
    }

    /**
     * Renders `ClanWarEntry` rows as rank, colored clan name cut to 12 characters, and a score
     * with win-draw-loss. Each row opens that clan. In MY scope the first row whose name matches
     * the player's clan is highlighted, preferring index 5.
     */
    @Override
    public void onBlocks(List<ClanWarEntry> entries) {
        if (activity == null)
            return;

        scoresTable.removeAllViews();

        TableRow row = new TableRow(activity);
        TextView titleView = new TextView(activity);
        titleView.setText(getString(R.string._Rank_));
        titleView.setTextColor(Color.YELLOW);
        titleView.setGravity(Gravity.CENTER);
        row.addView(titleView);

        if (activity.settings.namesEnabled) {
            titleView = new TextView(activity);
            titleView.setText(" " + getString(R.string.Clan) + " ");
            titleView.setTextColor(Color.YELLOW);
            titleView.setGravity(Gravity.CENTER);
            row.addView(titleView);
        }

        titleView = new TextView(activity);
        titleView.setText("  " + getString(R.string.Score) + " (" + getString(R.string.W_D_L) + ")");
        titleView.setTextColor(Color.YELLOW);
        titleView.setGravity(Gravity.CENTER);
        row.addView(titleView);
        scoresTable.addView(row);

        // Like `onClans`, nothing is highlighted when the player has no clan.
        int myOffset = -1;
        if (rankScope == RankScope.MY && activity.settings.clanName != null) {
            String clanName = activity.settings.clanName;
            if (entries.size() > 5 && entries.get(5).name.equals(clanName))
                myOffset = 5;
            else {
                for (int i = 0; i < entries.size(); i++)
                    if (entries.get(i).name.equals(clanName)) {
                        myOffset = i;
                        break;
                    }
            }
        }

        for (int i = 0; i < entries.size(); i++) {
            final ClanWarEntry c = entries.get(i);
            int color = (i == myOffset) ? Color.YELLOW : Color.WHITE;

            row = new TableRow(activity);
            TextView scoreView = new TextView(activity);

            scoreView.setText(String.valueOf(c.rank));
            scoreView.setTextColor(color);
            scoreView.setGravity(Gravity.CENTER);
            scoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            row.addView(scoreView);

            if (activity.settings.namesEnabled) {
                scoreView = new TextView(activity);
                String display = c.name;
                if (display.length() > 12)
                    display = display.substring(0, 12);
                // The name is cut before `colorizeText` and before the friend and clan lookups, so
                // the lookups compare the shortened name.
                scoreView.setText(DisplayUtils.colorizeText(display, c.colors, activity.friendNames.contains(display), activity.clanNames.contains(display)));
                scoreView.setTextColor(color);
                scoreView.setGravity(Gravity.CENTER);
                scoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                row.addView(scoreView);
            }

            scoreView = new TextView(activity);
            // The score is wins minus losses minus half the draws, using integer division. For
            // example, 6 wins, 1 draw and 2 losses give 6 - 2 - 0 = 4, shown as "4 (6-1-2)".
            scoreView.setText((c.wins - c.losses - c.draws / 2) + " (" + c.wins + "-" + c.draws + "-" + c.losses + ")");
            scoreView.setTextColor(color);
            scoreView.setGravity(Gravity.CENTER);
            scoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            row.addView(scoreView);

            // Make clan clickable
            row.setClickable(true);
            // The lambda captures the final entry `c`, so each row opens its own clan regardless
            // of the loop index.
            row.setOnClickListener(v -> openClanFromRow(c, v));

            scoresTable.addView(row);
        }
    }
}
