/*
 * Shows online or local leaderboards in a table and lets the player filter them by tab, time
 * frame, top or own ranks, region, season, game mode and match size. Each filter setter stores its
 * value, goes back to the first page, restyles its button group and then calls refresh(false),
 * which fetches and draws a page only when no batch of changes is in progress. updateDepth is the
 * shared batching counter: setMainTab, onClick and the first refresh raise it around several
 * setters so that only one request goes out at the end. refresh sends one network request chosen
 * by mainTab, with a handler object built with this fragment, or it reads local single-player
 * scores and draws them through showScores directly. onResume forces a refresh, and the first one
 * also sets the season header and picks starting filters from the game's battle engine.
 */
package app.ui2;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import app.arena.ArenaMode;
import clanwar.CWSize;
import app.dialog.DialogHelper;
import app.game.BattleEngine;
import app.game.GameOptions;
import app.game.Region;
import app.ranking.RankingEntry;
import app.ranking.SinglePlayerScore;
import app.ranking.TimeFrame;
import software.torrozo.nebuluous_engine.team_arenas.TeamArenaSize;
import app.ui.ActionClickListener2;
import app.ui.OptionAdapter;
import app.util.ColorFormatter;
import settings.EmptyMarker;
import settings.NetworkClient;
import settings.RankingTableFiller;
import settings.ScoreResponseHandler;
import settings.ViewHelpers;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public class LeaderboardsFragment extends ThemedFragment implements View.OnClickListener, EmptyMarker {
    /**
     * Null until setTourneyTeams first runs. setTourneyTeams skips an unchanged value only once
     * this is non-null, and setMainTab falls back to the battle engine's teamsOnly while it is
     * null.
     */
    public Boolean tourneyTeams = null;
    /**
     * Rows per page, used by onClick to step startIndex. refresh resets it to 10 before each
     * request, and its team-arena branch may then set it to 1.
     */
    public int pageSize = 10;
    /**
     * Zero-based offset of the first row requested. It starts at -1 and every setter resets it to
     * 0. showScores numbers rows from startIndex + 1, so offset 20 shows ranks 21 onward.
     */
    public int startIndex = -1;
    /**
     * Selected main tab, 1 to 7, as onClick maps the buttons: 1 high score, 2 player XP, 3 clan
     * XP, 4 clan war, 5 arena, 6 team arena, 7 tourney. Starting at 0 means the first setMainTab
     * call with any of those values never hits its unchanged-value return.
     */
    public int mainTab = 0;
    /**
     * Null until setRegion runs. When true, the requests send "ALL" instead of region.
     */
    public Boolean allRegions = null;
    public Region region = null;
    public TimeFrame timeFrame = null;
    /**
     * 1 for top ranks and 2 for own ranks, as onClick sets them. At 2 the requests send the
     * player's account id instead of -1.
     */
    public int subTab = 0;
    public GameOptions gameMode = null;
    public ArenaMode arenaMode = null;
    public TeamArenaSize teamArenaSize = null;
    public CWSize clanWarSize = null;
    /**
     * Season number sent with the clan war, arena and team arena requests. The first refresh sets
     * it to one less than the month count, which is the index of the Current spinner entry.
     */
    public int season = 0;
    public TableLayout scoresTable;
    public TextView seasonStartText;
    public Button highScoreButton;
    public Button playerXpButton;
    public Button clanXpButton;
    public Button clanWarButton;
    public Button arenaButton;
    public Button teamArenaButton;
    public Button tourneyButton;
    public Button dailyButton;
    public Button weeklyButton;
    public Button allTimeButton;
    public Button topRanksButton;
    public Button myRanksButton;
    public Button doneButton;
    public ImageButton nextButton;
    public ImageButton prevButton;
    public Spinner seasonSpinner;
    public CheckBox mayhemCheckBox;
    public CheckBox privateCheckBox;
    public Spinner gameModesSpinner;
    public Button prizesButton;
    public Spinner serverSpinner;
    public OptionAdapter gameModeAdapter;
    public Button tourney1v1Button;
    public Button tourney2v2Button;
    public LinearLayout clanWarSizeLayout;
    public Button button2v2;
    public Button button3v3;
    public Button button5v5;
    public Button button8v8;
    public LinearLayout arenaModeLayout;
    public Button button1v1;
    public Button button1v1Ultra;
    public Button buttonFfa;
    public LinearLayout teamArenaSizeLayout;
    public Button teamButton2v2;
    public Button teamButton3v3;
    public LinearLayout tourneySizeLayout;
    public Button button1v1Pure;
    public LinearLayout seasonLayout;
    public LinearLayout serverLayout;
    public LinearLayout gameModesLayout;

    /**
     * Button groups kept so that a setter can reset a whole group to the unselected background
     * before marking one, and so that onViewCreated can attach this fragment as click listener to
     * each button.
     */
    public ArrayList<Button> mainTabButtons;
    public ArrayList<Button> rankButtons;
    public ArrayList<Button> timeFrameButtons;
    public ArrayList<Button> arenaModeButtons;
    public ArrayList<Button> teamArenaSizeButtons;
    public ArrayList<Button> clanWarSizeButtons;
    public ArrayList<Button> tourneySizeButtons;

    // nesting depth of batched setting changes; refresh only runs at zero or when forced
    public int updateDepth = 0;
    /**
     * Set by the first refresh, so the season header and the initial filters are computed once per
     * fragment instance.
     */
    public boolean headerLoaded = false;

    /**
     * Inflates the layout, looks up every view, groups the buttons and fills the season and server
     * spinners. Filters are left unset here; the first refresh picks them.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leaderboards, container, false);
        scoresTable = view.findViewById(R.id.tlScores);

        seasonStartText = view.findViewById(R.id.tvSeasonStart);
        highScoreButton = view.findViewById(R.id.bHigh_Score);
        playerXpButton = view.findViewById(R.id.bPlayer_XP);
        clanXpButton = view.findViewById(R.id.bClan_XP);
        clanWarButton = view.findViewById(R.id.bClan_War);
        arenaButton = view.findViewById(R.id.bArena);
        teamArenaButton = view.findViewById(R.id.bTeamArena);
        tourneyButton = view.findViewById(R.id.bTourney);
        mainTabButtons = new ArrayList<>();
        mainTabButtons.add(highScoreButton);
        mainTabButtons.add(playerXpButton);
        mainTabButtons.add(clanXpButton);
        mainTabButtons.add(clanWarButton);
        mainTabButtons.add(arenaButton);
        mainTabButtons.add(teamArenaButton);
        mainTabButtons.add(tourneyButton);

        seasonLayout = view.findViewById(R.id.llSeason);
        seasonSpinner = view.findViewById(R.id.sSeason);
        gameModesSpinner = view.findViewById(R.id.sGameModes);
        serverSpinner = view.findViewById(R.id.sServer);
        serverLayout = view.findViewById(R.id.llServer);
        gameModesLayout = view.findViewById(R.id.llGameModes);
        mayhemCheckBox = view.findViewById(R.id.cbMayhem);
        privateCheckBox = view.findViewById(R.id.cbPrivate);
        prizesButton = view.findViewById(R.id.bPrizes);

        dailyButton = view.findViewById(R.id.bDAILY);
        weeklyButton = view.findViewById(R.id.bWEEKLY);
        allTimeButton = view.findViewById(R.id.bALL);
        timeFrameButtons = new ArrayList<>();
        timeFrameButtons.add(dailyButton);
        timeFrameButtons.add(weeklyButton);
        timeFrameButtons.add(allTimeButton);

        topRanksButton = view.findViewById(R.id.bTop_Ranks);
        myRanksButton = view.findViewById(R.id.bMy_Ranks);
        rankButtons = new ArrayList<>();
        rankButtons.add(topRanksButton);
        rankButtons.add(myRanksButton);

        clanWarSizeLayout = view.findViewById(R.id.llClanWarSize);
        button2v2 = view.findViewById(R.id.b2v2);
        button3v3 = view.findViewById(R.id.b3v3);
        button5v5 = view.findViewById(R.id.b5v5);
        button8v8 = view.findViewById(R.id.b8v8);
        clanWarSizeButtons = new ArrayList<>();
        clanWarSizeButtons.add(button2v2);
        clanWarSizeButtons.add(button3v3);
        clanWarSizeButtons.add(button5v5);
        clanWarSizeButtons.add(button8v8);

        arenaModeLayout = view.findViewById(R.id.llArenaMode);
        button1v1 = view.findViewById(R.id.b1v1);
        button1v1Ultra = view.findViewById(R.id.b1v1Ultra);
        button1v1Pure = view.findViewById(R.id.b1v1Pure);
        buttonFfa = view.findViewById(R.id.bFFA);
        arenaModeButtons = new ArrayList<>();
        arenaModeButtons.add(button1v1);
        arenaModeButtons.add(button1v1Ultra);
        arenaModeButtons.add(button1v1Pure);
        arenaModeButtons.add(buttonFfa);

        teamArenaSizeLayout = view.findViewById(R.id.llTeamArenaSize);
        teamButton2v2 = view.findViewById(R.id.bTeam2v2);
        teamButton3v3 = view.findViewById(R.id.bTeam3v3);
        teamArenaSizeButtons = new ArrayList<>();
        teamArenaSizeButtons.add(teamButton2v2);
        teamArenaSizeButtons.add(teamButton3v3);

        tourneySizeLayout = view.findViewById(R.id.llTourneySize);
        tourney1v1Button = view.findViewById(R.id.bTourney1v1);
        tourney2v2Button = view.findViewById(R.id.bTourney2v2);
        tourneySizeButtons = new ArrayList<>();
        tourneySizeButtons.add(tourney1v1Button);
        tourneySizeButtons.add(tourney2v2Button);

        doneButton = view.findViewById(R.id.bDone);
        nextButton = view.findViewById(R.id.ibNext);
        prevButton = view.findViewById(R.id.ibPrev);

        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Checkbox states are copied from the battle engine before their listeners are attached,
        // so setting them here does not call those listeners.
        mayhemCheckBox.setChecked((activity.game.battleEngine.mayhem));
        mayhemCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(this, 0));
        privateCheckBox.setChecked((activity.game.battleEngine.privateMatch == 1));
        privateCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(this, 1));

        // One season entry per month counted by getMonthsSince2015. The last is labeled Current
        // and the rest are "Season" plus a 1-based number. With a count of 4 the list is Season 1,
        // Season 2, Season 3, Current, and the last entry is selected.
        int mainTabCount = ColorFormatter.getMonthsSince2015();
        String[] seasonsStr = new String[mainTabCount];
        for (int i = 0; i < mainTabCount; i++)
            if (i == mainTabCount - 1)
                seasonsStr[i] = requireContext().getString(R.string.Current);
            else
                seasonsStr[i] = requireContext().getString(R.string.Season) + " " + (i + 1);

        ArrayAdapter<String> seasonsAdapter = new ArrayAdapter<>(activity, R.layout.season_spinner_item, seasonsStr);
        seasonSpinner.setAdapter(seasonsAdapter);
        seasonSpinner.setSelection(seasonsAdapter.getCount() - 1);

        gameModeAdapter = new OptionAdapter(11, activity);
        gameModesSpinner.setAdapter(gameModeAdapter);

        // Builds a new server list with Global in front of the items the spinner already had, so
        // each region moves down one position. The default region with id 0 is selected at
        // position 1, and position 0 is the Global entry.
        ArrayList<String> list = new ArrayList<>();
        list.add(getString(R.string.Global));
        for (int i = 0; i < serverSpinner.getAdapter().getCount(); i++)
            list.add((String) serverSpinner.getAdapter().getItem(i));
        ArrayAdapter<String> pageSpinnerAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, list);
        serverSpinner.setAdapter(pageSpinnerAdapter);
        serverSpinner.setSelection(activity.gameState.defaultRegion.id + 1);
        serverSpinner.setOnItemSelectedListener(new SpinnerListener(this, 0));

        return view;
    }

    /**
     * Replaces the table with a header row and one row per entry. It returns without drawing when
     * the fragment has no activity, and an empty list leaves the table empty, which also clears
     * the Loading placeholder.
     */
    public final void showScores(ArrayList<RankingEntry> scores) {
        if (activity == null)
            return;

        scoresTable.removeAllViews();
        if (scores.size() == 0)
            return;

        // Header cells are yellow. The Alias column appears only when gameState.showAlias is set,
        // and the data rows check the same flag so that the columns stay aligned.
        TableRow row = new TableRow(activity);
        TextView col = new TextView(activity);
        col.setText(getString(R.string._Rank_));
        col.setTextColor(0xFFFFFF00);
        col.setGravity(Gravity.CENTER);
        row.addView(col);

        if (activity.gameState.showAlias) {
            col = new TextView(activity);
            col.setText(getString(R.string._Alias_));
            col.setTextColor(0xFFFFFF00);
            col.setGravity(Gravity.CENTER);
            row.addView(col);
        }
        col = new TextView(activity);
        col.setText(getString(R.string._Score_));
        col.setTextColor(0xFFFFFF00);
        col.setGravity(Gravity.CENTER);
        row.addView(col);
        scoresTable.addView(row);

        // Ranks count from startIndex + 1: with startIndex 10 and ten entries, the rows read 11 to
        // 20.
        int entryIndex = 1;
        for (final RankingEntry entry : scores) {
            row = new TableRow(activity);
            col = new TextView(activity);
            col.setText(String.valueOf(startIndex + entryIndex));
            col.setTextColor(0xFFFFFFFF);
            col.setGravity(Gravity.CENTER);
            col.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            row.addView(col);

            if (activity.gameState.showAlias) {
                col = new TextView(activity);
                col.setText(entry.alias);
                col.setTextColor(0xFFFFFFFF);
                col.setGravity(Gravity.CENTER);
                col.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                row.addView(col);
            }

            col = new TextView(activity);
            col.setText(String.valueOf(entry.score));
            col.setTextColor(0xFFFFFFFF);
            col.setGravity(Gravity.CENTER);
            col.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            row.addView(col);

            // Rows become clickable only when the network client's account id is in the game's
            // moderator ids. A tap passes the single entry to ActionClickListener2, and a long
            // press gets the whole list.
            if (activity.game.moderatorIds.contains(activity.networkClient.getAccountId())) {
                row.setClickable(true);
                row.setOnClickListener(new ActionClickListener2(this, 17, entry));
                row.setOnLongClickListener(new CopyIdsLongClickListener(this, scores, 0));
            }
            scoresTable.addView(row);
            ++entryIndex;
        }

    }


    /**
     * Forced, so a resume always sends a fresh request whatever updateDepth holds.
     */
    @Override
    public final void onResume() {
        super.onResume();
        refresh(true);
    }

    /**
     * Shows a loading placeholder and requests one page for the current filters. Without force it
     * does nothing while updateDepth is non-zero. That is how setters called inside a batch avoid
     * sending one request each; the owner of the batch calls it once at the end.
     */
    public final void refresh(boolean force) {
        if (updateDepth != 0 && !force)
            return;

        // First run only. Depth is raised so every setter below returns from its own
        // refresh(false) at once, and the request for the chosen filters is sent after this block.
        if (!headerLoaded) {
            headerLoaded = true;
            ++updateDepth;

            // The next season starts at 00:00 UTC on the first day of next month. Setting the time
            // zone after setTime keeps the instant and recomputes the fields in UTC, so 15 March
            // 10:00 UTC gives 1 April 00:00 UTC. The result is then shown in the device's time
            // zone with a long date and a short time.
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            c.setTimeZone(TimeZone.getTimeZone("UTC"));
            c.add(Calendar.MONTH, 1);
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            Date nextSeasonDate = c.getTime();
            DateFormat sdf = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
            sdf.setTimeZone(TimeZone.getDefault());
            seasonStartText.setText(getString(R.string.The_next_season_begins) + " " + sdf.format(nextSeasonDate));

            // The current season is one less than the month count, matching the spinner's last
            // entry, Current.
            int currSeason = ColorFormatter.getMonthsSince2015() - 1;
            if (season != currSeason) {
                season = currSeason;
                ++updateDepth;
                refresh(false);
                --updateDepth;
            }

            // Every tab other than high score needs the server, so those tab buttons are hidden
            // while game.online is 0.
            playerXpButton.setVisibility(activity.game.online != 0 ? View.VISIBLE : View.GONE);
            clanXpButton.setVisibility(activity.game.online != 0 ? View.VISIBLE : View.GONE);
            clanWarButton.setVisibility(activity.game.online != 0 ? View.VISIBLE : View.GONE);
            arenaButton.setVisibility(activity.game.online != 0 ? View.VISIBLE : View.GONE);
            teamArenaButton.setVisibility(activity.game.online != 0 ? View.VISIBLE : View.GONE);
            tourneyButton.setVisibility(activity.game.online != 0 ? View.VISIBLE : View.GONE);

            // Own ranks start out offered only when clanWarInfo is set; setMainTab recomputes this
            // for each tab.
            myRanksButton.setVisibility(activity.gameState.clanWarInfo != null ? View.VISIBLE : View.GONE);

            {
                // The starting tab follows the battle engine's mode: solo mode opens tab 5, team
                // mode 6, tourney mode 7, clan war mode 4, and anything else opens high score, tab
                // 1. The setters after it apply the default region (not all regions), top ranks,
                // and the default arena, team-arena, tourney, game-mode and clan-war choices.
                BattleEngine battleEngine = activity.game.battleEngine;
                if (battleEngine.soloMode)
                    setMainTab(5);
                else if (battleEngine.teamMode)
                    setMainTab(6);
                else if (battleEngine.tourneyMode)
                    setMainTab(7);
                else if (battleEngine.clanWarMode)
                    setMainTab(4);
                else
                    setMainTab(1);
                setRegion(activity.gameState.defaultRegion, false);
                setSubTab(1);
                setArenaMode(activity.gameState.defaultArenaMode);
                setTeamArenaSize(activity.gameState.defaultTeamArenaSize);
                setTourneyTeams(battleEngine.teamsOnly);
                setGameMode(battleEngine.gameMode);
                setClanWarSize(battleEngine.currentSkillState);
            }
            --updateDepth;
        }
        // Clears every pending level. This includes the one onClick raises before a forced
        // refresh and does not lower itself.
        updateDepth = 0;

        // Placeholder while the request is pending: a Loading row and ten blank rows using the
        // data rows' 10dip text, as many rows as a default page.
        scoresTable.removeAllViews();
        TableRow row = new TableRow(activity);
        TextView col = new TextView(activity);
        col.setText(getString(R.string.Loading___));
        col.setTextColor(0xFFFFFFFF);
        col.setGravity(Gravity.CENTER);
        row.addView(col);
        scoresTable.addView(row);

        for (int i = 0; i < 10; i++) {
            row = new TableRow(activity);
            col = new TextView(activity);
            col.setText(" ");
            col.setTextColor(0xFFFFFFFF);
            col.setGravity(Gravity.CENTER);
            col.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            row.addView(col);
            scoresTable.addView(row);
        }

        // Every request starts from a page of 10; only the branch that sends
        // GetTeamArenaLeaderboards narrows it.
        pageSize = 10;

        // The switch is on the value j1_2.f returns for mainTab, so the case labels are not
        // mainTab values themselves.
        switch (androidx.fragment.app.j1_2.f(mainTab)) {
            case 1:
                // Player XP page. AccountID is -1 for top ranks and the player's own id when
                // subTab is 2. The time frame is sent by its apiName.
                NetworkClient networkClient = activity.networkClient;
                int accountId = subTab == 2 ? networkClient.getAccountId() : -1;
                TimeFrame timeFrame = this.timeFrame;
                int startIndex = this.startIndex;
                int count = pageSize;
                HashMap<Object, Object> params = ViewHelpers.newHashMap(networkClient);
                params.put("AccountID", accountId);
                params.put("TimeFrame", timeFrame.apiName);
                params.put("StartIndex", startIndex);
                params.put("Count", count);
                networkClient.postRequest("GetXPLeaderBoard", params, 1, new RankingTableFiller(this, 0));
                break;
            // Clan XP page, using the same account-id rule.
            case 2:
                networkClient = activity.networkClient;
                accountId = subTab == 2 ? networkClient.getAccountId() : -1;
                timeFrame = this.timeFrame;
                startIndex = this.startIndex;
                count = pageSize;
                params = new HashMap<>();
                params.put("TimeFrame", timeFrame);
                params.put("StartIndex", startIndex);
                params.put("AccountID", accountId);
                params.put("Count", count);
                networkClient.postRequest("GetClanXPLeaderBoard", params, 1, new ScoreResponseHandler(networkClient, this, 1));
                break;
            // High scores. Online, the request filters by region or "ALL", by game mode or "ALL"
            // when none is set, and by the live checkbox states. Offline, the local single-player
            // scores for the same mode, mayhem flag and page are turned into ranking entries and
            // drawn at once.
            case 0:
                MainActivity activity1 = activity;
                if (activity1.game.online != 0) {
                    boolean allRegions = this.allRegions;
                    Region region = this.region;
                    GameOptions gameOptions = this.gameMode;
                    boolean mayhem = mayhemCheckBox.isChecked();
                    boolean privateMatch = privateCheckBox.isChecked();
                    TimeFrame timeFrame2 = this.timeFrame;
                    int startIndex2 = this.startIndex;
                    int count2 = pageSize;
                    networkClient = activity1.networkClient;
                    HashMap<Object, Object> params2 = ViewHelpers.newHashMap(networkClient);
                    params2.put("Region", allRegions ? "ALL" : region);
                    params2.put("GameMode", gameOptions == null ? "ALL" : gameOptions);
                    params2.put("Mayhem", mayhem);
                    params2.put("Private", privateMatch);
                    params2.put("TimeFrame", timeFrame2.apiName);
                    params2.put("StartIndex", startIndex2);
                    params2.put("Count", count2);
                    networkClient.postRequest("GetHighScores", params2, 1, new ScoreResponseHandler(networkClient, this, 0));
                    break;
                } else {
                    try {
                        ArrayList<SinglePlayerScore> scores = activity1.closeables.getSinglePlayerHighScores(activity1, this.gameMode, mayhemCheckBox.isChecked(), this.startIndex, this.pageSize);
                        ArrayList<RankingEntry> ranks = new ArrayList<>();
                        for (SinglePlayerScore score: scores)
                            ranks.add(new RankingEntry(score.alias, score.score));
                        showScores(ranks);
                        break;
                    } catch (Exception err) {
                        DialogHelper.showDialog(activity, "Error", "Failed to retrieve single player high scores", "OK", null);
                    }
                }
                break;
            // Clan war page. It adds clan war size and season to the region, mode and mayhem
            // filters; the game mode falls back to "ALL" as in the high score request.
            case 3:
                networkClient = activity.networkClient;
                accountId = subTab == 2 ? networkClient.getAccountId() : -1;
                boolean allRegions = this.allRegions;
                Region region = this.region;
                GameOptions gameOptions1 = this.gameMode;
                boolean mayhem1 = mayhemCheckBox.isChecked();
                CWSize clanwarSize = this.clanWarSize;
                int season = this.season;
                int startIndex1 = this.startIndex;
                int count1 = pageSize;
                HashMap<Object, Object> params1 = ViewHelpers.newHashMap(networkClient);
                params1.put("AccountID", accountId);
                params1.put("Region", allRegions ? "ALL" : region);
                params1.put("GameMode", gameOptions1 == null ? "ALL" : gameOptions1);
                params1.put("Mayhem", mayhem1);
                params1.put("ClanWarSize", clanwarSize);
                params1.put("StartIndex", startIndex1);
                params1.put("Count", count1);
                params1.put("Season", season);
                networkClient.postRequest("GetClanWarLeaderBoards", params1, 1, new RankingTableFiller(this, 1));
                break;
            case 4:
                networkClient = activity.networkClient;
                accountId = subTab == 2 ? networkClient.getAccountId() : -1;
                allRegions = this.allRegions;
                region = this.region;
                ArenaMode arenaMode = this.arenaMode;
                boolean mayhem2 = mayhemCheckBox.isChecked();
                season = this.season;
                startIndex = this.startIndex;
                count = pageSize;
                // these seasons are served by the MMR leaderboard
                boolean useMMr = season >= 2 && season <= 13 || season >= 23;
                params = ViewHelpers.newHashMap(networkClient);
                params.put("AccountID", accountId);
                params.put("Region", allRegions ? "ALL" : region);
                params.put("Mayhem", mayhem2);
                params.put("ArenaMode", arenaMode);
                params.put("StartIndex", startIndex);
                params.put("Count", count);
                params.put("Season", season);
                // Season 5 or 25 goes to GetMmrLeaderboards and season 1 or 15 to
                // GetArenaLeaderboards; both receive the same parameters.
                networkClient.postRequest(useMMr ? "GetMmrLeaderboards" : "GetArenaLeaderboards", params, 1, new RankingTableFiller(this, 2));
                break;
            // Team arena page. Own ranks use a one-row page, so next and previous move one rank at
            // a time.
            case 5:
                this.pageSize = subTab == 1 ? 10 : 1;

                networkClient = activity.networkClient;
                accountId = subTab == 2 ? networkClient.getAccountId() : -1;
                allRegions = this.allRegions;
                Object namedRegion = this.region;
                TeamArenaSize teamArenaSize = this.teamArenaSize;
                boolean mayhem3 = mayhemCheckBox.isChecked();
                season = this.season;
                startIndex = this.startIndex;
                params = ViewHelpers.newHashMap(networkClient);
                params.put("AccountID", accountId);
                params.put("Region", allRegions ? "ALL" : namedRegion);
                params.put("Mayhem", mayhem3);
                params.put("TeamArenaSize", teamArenaSize);
                params.put("StartIndex", startIndex);
                params.put("Count", 10);
                params.put("Season", season);
                networkClient.postRequest("GetTeamArenaLeaderboards", params, 1, new RankingTableFiller(this, 3));
                break;
            // Tourney page. Teams comes from tourneyTeams (true after the 2v2 button, false after
            // 1v1), and the time frame is sent as the TimeFrame value itself.
            case 6:
                networkClient = activity.networkClient;
                accountId = subTab == 2 ? networkClient.getAccountId() : -1;
                allRegions = this.allRegions;
                region = this.region;
                startIndex = this.startIndex;
                count = pageSize;
                boolean tourneyMayhem = mayhemCheckBox.isChecked();

                boolean teams = tourneyTeams;
                timeFrame = this.timeFrame;
                params1 = ViewHelpers.newHashMap(networkClient);
                params1.put("Region", allRegions ? "ALL" : region);
                params1.put("Mayhem", tourneyMayhem);
                params1.put("Teams", teams);
                params1.put("TimeFrame", timeFrame);
                params1.put("StartIndex", startIndex);
                params1.put("AccountID", accountId);
                params1.put("Count", count);
                networkClient.postRequest("GetTourneyLB", params1, 1, new RankingTableFiller(this, 4));
                break;
            default:
                break;
        }
    }

    /**
     * Attaches this fragment as click listener to every grouped button and to the paging, Done and
     * Prizes buttons. Previous starts disabled because paging begins at the first page. The
     * game-mode spinner gets the shared gameModeListener, so that syncGameModeSpinner can detach
     * and reattach that same instance.
     */
    @Override
    public final void onViewCreated(View v, Bundle savedInstanceState) {
        for (Button button : mainTabButtons)
            button.setOnClickListener(this);

        for (Button button : timeFrameButtons)
            button.setOnClickListener(this);

        for (Button button : rankButtons)
            button.setOnClickListener(this);

        for (Button button : clanWarSizeButtons)
            button.setOnClickListener(this);

        for (Button button : arenaModeButtons)
            button.setOnClickListener(this);

        for (Button button : teamArenaSizeButtons)
            button.setOnClickListener(this);

        for (Button button : tourneySizeButtons)
            button.setOnClickListener(this);


        gameModesSpinner.setOnItemSelectedListener(gameModeListener);
        seasonSpinner.setOnItemSelectedListener(new SpinnerListener(this, 2));
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        prizesButton.setOnClickListener(this);
        prevButton.setEnabled(false);
    }

    /**
     * An unchanged value returns at once. Otherwise the setter stores the value, goes back to the
     * first page, marks the matching button and calls refresh(false), which sends only when no
     * outer batch holds updateDepth up. The other filter setters follow the same steps.
     */
    public final void setArenaMode(ArenaMode arenaModeArg) {
        if (arenaMode == arenaModeArg)
            return;
        arenaMode = arenaModeArg;
        ++updateDepth;
        startIndex = 0;
        for (Button button : arenaModeButtons)
            button.setBackgroundResource(R.drawable.menu_background_unselected);
        // Arena mode id 1 marks FFA, 2 the 1v1 button, 3 1v1 Ultra and 4 1v1 Pure; any other id
        // leaves the whole group unselected.
        switch (arenaMode.id) {
            case 1:
                buttonFfa.setBackgroundResource(R.drawable.menu_background_selected);
                break;
            case 2:
                button1v1.setBackgroundResource(R.drawable.menu_background_selected);
                break;
            case 3:
                button1v1Ultra.setBackgroundResource(R.drawable.menu_background_selected);
                break;
            case 4:
                button1v1Pure.setBackgroundResource(R.drawable.menu_background_selected);
                break;
        }
        --updateDepth;
        refresh(false);
    }

    public final void setClanWarSize(CWSize clanWarSizeArg) {
        if (clanWarSize == clanWarSizeArg)
            return;
        clanWarSize = clanWarSizeArg;
        ++updateDepth;
        startIndex = 0;
        for (Button button : clanWarSizeButtons)
            button.setBackgroundResource(R.drawable.menu_background_unselected);
        // Clan war size id 0 marks 3v3, 1 marks 5v5, 2 marks 8v8 and 3 marks 2v2.
        switch (clanWarSize.id) {
            case 1:
                button5v5.setBackgroundResource(R.drawable.menu_background_selected);
                break;
            case 2:
                button8v8.setBackgroundResource(R.drawable.menu_background_selected);
                break;
            case 0:
                button3v3.setBackgroundResource(R.drawable.menu_background_selected);
                break;
            case 3:
                button2v2.setBackgroundResource(R.drawable.menu_background_selected);
                break;
        }
        --updateDepth;
        refresh(false);
    }

    /**
     * Returns true only when the mode changed and the spinner was synced to it. setMainTab takes
     * false to mean it must sync the spinner itself.
     */
    public final boolean setGameMode(GameOptions gameModeArg) {
        if (gameMode == gameModeArg)
            return false;
        gameMode = gameModeArg;
        ++updateDepth;
        startIndex = 0;
        syncGameModeSpinner();
        --updateDepth;
        refresh(false);
        return true;
    }

    /**
     * Hides all option rows, then shows the ones this tab uses, refills the game-mode list for
     * tabs 1 and 4, and sets the time frame: daily for tab 1, all time otherwise. All of this runs
     * with updateDepth raised, so the nested setters send nothing. The single refresh(false) at
     * the end sends the request unless an outer batch, such as onClick, still holds the depth.
     */
    public final void setMainTab(int tab) {
        if (mainTab == tab)
            return;
        mainTab = tab;
        ++updateDepth;
        setTimeFrame(mainTab == 1 ? TimeFrame.DAILY : TimeFrame.ALL_TIME);

        startIndex = 0;
        for (Button button : mainTabButtons)
            button.setBackgroundResource(R.drawable.menu_background_unselected);
        // Every optional row starts hidden, and each case below turns on only its own rows.
        gameModesLayout.setVisibility(View.GONE);
        seasonStartText.setVisibility(View.GONE);
        seasonLayout.setVisibility(View.GONE);
        clanWarSizeLayout.setVisibility(View.GONE);
        arenaModeLayout.setVisibility(View.GONE);
        teamArenaSizeLayout.setVisibility(View.GONE);
        tourneySizeLayout.setVisibility(View.GONE);

        switch (mainTab) {
            case 0:
                throw null;

            // High score tab: the server row and time frames appear only when online, there are no
            // rank buttons, and the game-mode list holds freeForAllModes, teamModes, specialModes,
            // BATTLE_ROYALE and xModes in that order.
            case 1:
                highScoreButton.setBackgroundResource(R.drawable.menu_background_selected);
                serverLayout.setVisibility(activity.game.online != 0 ? View.VISIBLE : View.GONE);
                for (Button button : timeFrameButtons)
                    button.setVisibility(activity.game.online != 0 ? View.VISIBLE : View.GONE);

                for (Button button : rankButtons)
                    button.setVisibility(View.GONE);
                gameModesLayout.setVisibility(View.VISIBLE);

                gameModeAdapter.clear();
                gameModeAdapter.addAll(GameOptions.freeForAllModes);
                gameModeAdapter.addAll(GameOptions.teamModes);
                gameModeAdapter.addAll(GameOptions.specialModes);
                gameModeAdapter.add(GameOptions.BATTLE_ROYALE);
                gameModeAdapter.addAll(GameOptions.xModes);
                gameModeAdapter.notifyDataSetChanged();

                mayhemCheckBox.setVisibility(View.VISIBLE);
                privateCheckBox.setVisibility(View.VISIBLE);
                prizesButton.setVisibility(View.GONE);
                break;
            // Player XP tab: all time frames and rank buttons and the prizes button; own ranks
            // depend on clanWarInfo.
            case 2:
                playerXpButton.setBackgroundResource(R.drawable.menu_background_selected);
                serverLayout.setVisibility(View.GONE);
                for (Button button : timeFrameButtons)
                    button.setVisibility(View.VISIBLE);

                for (Button button : rankButtons)
                    button.setVisibility(View.VISIBLE);
                myRanksButton.setVisibility(activity.gameState.clanWarInfo != null ? View.VISIBLE : View.GONE);

                mayhemCheckBox.setVisibility(View.GONE);
                privateCheckBox.setVisibility(View.GONE);
                prizesButton.setVisibility(View.VISIBLE);
                break;
            // Clan XP tab: like player XP, but own ranks depend on clanWarPending.
            case 3:
                clanXpButton.setBackgroundResource(R.drawable.menu_background_selected);
                serverLayout.setVisibility(View.GONE);
                for (Button button : timeFrameButtons)
                    button.setVisibility(View.VISIBLE);

                for (Button button : rankButtons)
                    button.setVisibility(View.VISIBLE);
                myRanksButton.setVisibility(activity.gameState.clanWarPending != null ? View.VISIBLE : View.GONE);

                mayhemCheckBox.setVisibility(View.GONE);
                privateCheckBox.setVisibility(View.GONE);
                prizesButton.setVisibility(View.VISIBLE);
                break;
            // Clan war tab: six game modes, the size row, the season row and the header.
            // setClanWarSize is passed the current size, so it returns without work once a size is
            // set.
            case 4:
                clanWarButton.setBackgroundResource(R.drawable.menu_background_selected);
                serverLayout.setVisibility(View.VISIBLE);
                for (Button button : timeFrameButtons)
                    button.setVisibility(View.GONE);

                for (Button button : rankButtons)
                    button.setVisibility(View.VISIBLE);
                myRanksButton.setVisibility(activity.gameState.clanWarPending != null ? View.VISIBLE : View.GONE);

                gameModesLayout.setVisibility(View.VISIBLE);

                gameModeAdapter.clear();
                gameModeAdapter.add(GameOptions.FFA_TIME);
                gameModeAdapter.add(GameOptions.FFA_ULTRA);
                gameModeAdapter.add(GameOptions.SURVIVAL);
                gameModeAdapter.add(GameOptions.SOCCER);
                gameModeAdapter.add(GameOptions.CTF);
                gameModeAdapter.add(GameOptions.DOMINATION);
                gameModeAdapter.notifyDataSetChanged();

                clanWarSizeLayout.setVisibility(View.VISIBLE);
                seasonStartText.setVisibility(View.VISIBLE);
                seasonLayout.setVisibility(View.VISIBLE);

                mayhemCheckBox.setVisibility(View.VISIBLE);
                privateCheckBox.setVisibility(View.GONE);
                setClanWarSize(clanWarSize);
                prizesButton.setVisibility(View.GONE);
                break;
            // Arena tab: its four mode buttons plus the season row. Team arena (6) and tourney (7)
            // have the same shape, each with its own size row.
            case 5:
                arenaButton.setBackgroundResource(R.drawable.menu_background_selected);
                serverLayout.setVisibility(View.VISIBLE);
                for (Button button : timeFrameButtons)
                    button.setVisibility(View.GONE);

                for (Button button : rankButtons)
                    button.setVisibility(View.VISIBLE);
                myRanksButton.setVisibility(activity.gameState.clanWarInfo != null ? View.VISIBLE : View.GONE);

                button1v1.setVisibility(View.VISIBLE);
                button1v1Ultra.setVisibility(View.VISIBLE);
                button1v1Pure.setVisibility(View.VISIBLE);
                buttonFfa.setVisibility(View.VISIBLE);
                arenaModeLayout.setVisibility(View.VISIBLE);

                seasonStartText.setVisibility(View.VISIBLE);
                seasonLayout.setVisibility(View.VISIBLE);
                mayhemCheckBox.setVisibility(View.VISIBLE);
                privateCheckBox.setVisibility(View.GONE);
                prizesButton.setVisibility(View.GONE);
                break;
            case 6:
                teamArenaButton.setBackgroundResource(R.drawable.menu_background_selected);
                serverLayout.setVisibility(View.VISIBLE);
                for (Button button : timeFrameButtons)
                    button.setVisibility(View.GONE);

                for (Button button : rankButtons)
                    button.setVisibility(View.VISIBLE);
                myRanksButton.setVisibility(activity.gameState.clanWarInfo != null ? View.VISIBLE : View.GONE);
                teamArenaSizeLayout.setVisibility(View.VISIBLE);
                seasonStartText.setVisibility(View.VISIBLE);
                seasonLayout.setVisibility(View.VISIBLE);
                mayhemCheckBox.setVisibility(View.VISIBLE);
                privateCheckBox.setVisibility(View.GONE);
                prizesButton.setVisibility(View.GONE);
                break;
            case 7:
                tourneyButton.setBackgroundResource(R.drawable.menu_background_selected);
                serverLayout.setVisibility(View.VISIBLE);
                for (Button button : timeFrameButtons)
                    button.setVisibility(View.VISIBLE);

                for (Button button : rankButtons)
                    button.setVisibility(View.VISIBLE);
                myRanksButton.setVisibility(activity.gameState.clanWarInfo != null ? View.VISIBLE : View.GONE);

                tourneySizeLayout.setVisibility(View.VISIBLE);
                button1v1.setVisibility(View.VISIBLE);
                teamButton2v2.setVisibility(View.VISIBLE);

                mayhemCheckBox.setVisibility(View.VISIBLE);
                privateCheckBox.setVisibility(View.GONE);
                prizesButton.setVisibility(View.GONE);
                break;
        }

        // If this tab hides own ranks, fall back to top ranks so that a hidden choice is never
        // active.
        if (myRanksButton.getVisibility() == View.GONE)
            setSubTab(1);
        // Each tab then gets a default for its own option: arena mode and team-arena size come
        // from gameState, and the tourney choice is kept if already set, otherwise taken from
        // teamsOnly.
        if (mainTab == 5)
            setArenaMode(activity.gameState.defaultArenaMode);
        else if (mainTab == 6)
            setTeamArenaSize(activity.gameState.defaultTeamArenaSize);
        else if (mainTab == 7)
            setTourneyTeams((tourneyTeams != null) ? tourneyTeams : activity.game.battleEngine.teamsOnly);
        else {
            // The other tabs keep the current game mode if the refilled list has it, else try the
            // battle engine's mode, else the first entry. For example, switching to tab 4 with a
            // mode not in the clan war list picks the engine's mode if it is listed there,
            // otherwise FFA_TIME, the first one added.
            GameOptions defaultGameMode = activity.game.battleEngine.gameMode;
            // when the game mode did not change, setGameMode did not sync the spinner
            boolean unchanged = gameModeAdapter.indexOfEntry(gameMode) != -1 ? !setGameMode(gameMode)
                : gameModeAdapter.indexOfEntry(defaultGameMode) != -1 ? !setGameMode(defaultGameMode)
                : gameModeAdapter.getCount() > 0 ? !setGameMode(gameModeAdapter.getEntryAt(0)) : true;
            if (unchanged)
                syncGameModeSpinner();
        }
        --updateDepth;
        refresh(false);
    }

    /**
     * Depth is raised first so whichever setter runs does not fetch on its own, and a forced
     * refresh at the end sends one request for the new state. The view is compared against each
     * button in turn, and only one can match.
     */
    @Override
    public final void onClick(View view) {
        ++updateDepth;
        if (view == highScoreButton)
            setMainTab(1);
        if (view == playerXpButton)
            setMainTab(2);
        if (view == clanXpButton)
            setMainTab(3);
        if (view == clanWarButton)
            setMainTab(4);
        if (view == arenaButton)
            setMainTab(5);
        if (view == teamArenaButton)
            setMainTab(6);
        if (view == tourneyButton)
            setMainTab(7);
        if (view == dailyButton)
            setTimeFrame(TimeFrame.DAILY);
        if (view == weeklyButton)
            setTimeFrame(TimeFrame.WEEKLY);
        if (view == allTimeButton)
            setTimeFrame(TimeFrame.ALL_TIME);
        if (view == topRanksButton)
            setSubTab(1);
        if (view == myRanksButton)
            setSubTab(2);
        if (view == button2v2)
            setClanWarSize(CWSize.TWO_V_TWO);
        if (view == button3v3)
            setClanWarSize(CWSize.THREE_V_THREE);
        if (view == button5v5)
            setClanWarSize(CWSize.FIVE_V_FIVE);
        if (view == button8v8)
            setClanWarSize(CWSize.EIGHT_V_EIGHT);
        if (view == button1v1)
            setArenaMode(ArenaMode.ONE_V_ONE);
        if (view == button1v1Pure)
            setArenaMode(ArenaMode.ONE_V_ONE_PURE);
        if (view == button1v1Ultra)
            setArenaMode(ArenaMode.ONE_V_ONE_ULTRA);
        if (view == buttonFfa)
            setArenaMode(ArenaMode.FFA);
        if (view == teamButton2v2)
            setTeamArenaSize(TeamArenaSize.TWO_V_TWO);
        if (view == teamButton3v3)
            setTeamArenaSize(TeamArenaSize.THREE_V_THREE);
        if (view == tourney1v1Button)
            setTourneyTeams(Boolean.FALSE);
        if (view == tourney2v2Button)
            setTourneyTeams(Boolean.TRUE);

        // Next steps one page forward unless that would pass offset 100. With pageSize 10, offset
        // 80 becomes 90, while from 95 the step to 105 is refused.
        if (view == nextButton) {
            prevButton.setVisibility(View.VISIBLE);

            int limit = 100;
            int index = startIndex + pageSize;
            if (index <= limit)
                startIndex = index;
        }
        // Previous steps back only when a whole page lies before the current offset, so the offset
        // never goes below 0.
        if (view == prevButton) {
            nextButton.setVisibility(View.VISIBLE);
            if (startIndex >= pageSize)
                startIndex = startIndex - pageSize;
        }

        if (view == doneButton)
            activity.onBackPressed();
        if (view == prizesButton) {
            // Shows the weekly prize list for player XP on tab 2 and for clan XP otherwise. Each
            // line is numbered and formats the amount with the locale's digit grouping, for
            // example "1. 50,000" followed by the currency name in English.
            String title = getString(R.string.WEEKLY) + " " + getString(mainTab == 2 ? R.string.Player_XP : R.string.Clan_XP) + " " + getString(R.string.PRIZES);

            int[] prizes = mainTab == 2 ? playerPrizeAmounts : clanPrizeAmounts;
            String currency = mainTab == 2 ? getString(R.string.Plasma) : getString(R.string.Clan) + " " + getString(R.string.Plasma);
            StringBuilder prizesMessage = new StringBuilder();
            for (int i = 0; i < prizes.length; i++) {
                prizesMessage.append(i + 1).append(". ");
                prizesMessage.append(NumberFormat.getIntegerInstance().format(prizes[i])).append(" ").append(currency).append("\n");
            }
            String message = prizesMessage.toString();
            DialogHelper.showDialog(activity, title, message, getString(R.string.OK), null);
        }

        // Paging stays enabled only within offset 100, and for own ranks only on tab 6. At offset
        // 0 with pageSize 10 only next is enabled; at offset 90, next is disabled because 90 + 10
        // is not below 100.
        prevButton.setEnabled(startIndex > 0 && (subTab != 2 || mainTab == 6));
        nextButton.setEnabled(startIndex + pageSize < 100 && (subTab != 2 || mainTab == 6));
        // Forced, because depth was raised at the start of onClick and refresh(false) would return
        // without sending anything. Done and Prizes send nothing and lower it again.
        if (view != doneButton && view != prizesButton)
            refresh(true);
        else
            --updateDepth;
    }

    /**
     * Top ranks use pages of 10. Own ranks also use 10, except on tab 6, where a page is a single
     * row.
     */
    public final void setSubTab(int subTabArg) {
        if (subTab == subTabArg)
            return;
        subTab = subTabArg;
        ++updateDepth;

        startIndex = 0;
        for (Button button : rankButtons)
            button.setBackgroundResource(R.drawable.menu_background_unselected);

        switch (subTab) {
            case 0:
                throw null;
            case 1:
                pageSize = 10;
                topRanksButton.setBackgroundResource(R.drawable.menu_background_selected);
                break;
            case 2:
                pageSize = mainTab == 6 ? 1 : 10;
                myRanksButton.setBackgroundResource(R.drawable.menu_background_selected);
                break;
        }
        --updateDepth;
        refresh(false);
    }

    /**
     * Region is compared by reference. The first call always applies because allRegions starts
     * null. No buttons are restyled here.
     */
    public final void setRegion(Region region, boolean allRegions) {
        if (this.region == region && this.allRegions != null && this.allRegions == allRegions)

            return;
        this.region = region;
        this.allRegions = allRegions;
        ++updateDepth;
        startIndex = 0;
        --updateDepth;
        refresh(false);
    }

    /**
     * Team-arena size id 0 marks 2v2 and 1 marks 3v3, with the same steps as setArenaMode.
     */
    public final void setTeamArenaSize(TeamArenaSize teamArenaSizeArg) {
        if (teamArenaSize == teamArenaSizeArg)
            return;
        teamArenaSize = teamArenaSizeArg;
        ++updateDepth;
        startIndex = 0;
        for (Button button : teamArenaSizeButtons)
            button.setBackgroundResource(R.drawable.menu_background_unselected);
        switch (teamArenaSize.id) {
            case 0:
                teamButton2v2.setBackgroundResource(R.drawable.menu_background_selected);
                break;
            case 1:
                teamButton3v3.setBackgroundResource(R.drawable.menu_background_selected);
                break;
        }
        --updateDepth;
        refresh(false);
    }

    /**
     * Time frame id 0 marks daily, 1 weekly and 2 all time. setMainTab calls this with its depth
     * raised, so the time-frame change and the tab change share one request.
     */
    public final void setTimeFrame(TimeFrame timeFrameArg) {
        if (timeFrame == timeFrameArg)
            return;
        timeFrame = timeFrameArg;
        ++updateDepth;
        startIndex = 0;
        for (Button button : timeFrameButtons)
            button.setBackgroundResource(R.drawable.menu_background_unselected);

        switch (timeFrame.id) {
            case 0:
                dailyButton.setBackgroundResource(R.drawable.menu_background_selected);
                break;
            case 1:
                weeklyButton.setBackgroundResource(R.drawable.menu_background_selected);
                break;
            case 2:
                allTimeButton.setBackgroundResource(R.drawable.menu_background_selected);
                break;
        }
        --updateDepth;
        refresh(false);
    }

    /**
     * While tourneyTeams is unset the argument always applies. True marks the 2v2 button and false
     * marks the 1v1 button.
     */
    public final void setTourneyTeams(Boolean teamsArg) {
        if (tourneyTeams != null && tourneyTeams == teamsArg)
            return;
        tourneyTeams = teamsArg;
        ++updateDepth;
        startIndex = 0;
        for (Button button : tourneySizeButtons)
            button.setBackgroundResource(R.drawable.menu_background_unselected);
        if (teamsArg) {
            tourney2v2Button.setBackgroundResource(R.drawable.menu_background_selected);
        } else {
            tourney1v1Button.setBackgroundResource(R.drawable.menu_background_selected);
        }
        --updateDepth;
        refresh(false);
    }

    /**
     * Prize amounts by rank, ten ranks each: index i is rank i + 1, and the prizes dialog lists
     * them in this order.
     */
    public static final int[] playerPrizeAmounts = { 50000, 40000, 30000, 20000, 10000, 9000, 8000, 7000, 6000, 5000 };
    public static final int[] clanPrizeAmounts = { 100000, 50000, 40000, 30000, 20000, 10000, 10000, 10000, 10000, 10000 };

    /**
     * Points the spinner at gameMode's position, or at the first entry when the mode is not in the
     * list; an empty list leaves the selection alone. The listener is removed before the selection
     * is set and restored afterwards.
     */
    public final void syncGameModeSpinner() {
        gameModesSpinner.setOnItemSelectedListener(null);
        int selected = gameModeAdapter.indexOfEntry(gameMode);
        if (selected >= 0 && selected < gameModeAdapter.getCount())
            gameModesSpinner.setSelection(selected);
        else if (gameModeAdapter.getCount() > 0)
            gameModesSpinner.setSelection(0);
        gameModesSpinner.setOnItemSelectedListener(gameModeListener);
    }

    /**
     * One listener instance, created with the fragment and shared by onViewCreated and
     * syncGameModeSpinner.
     */
    public final SpinnerListener gameModeListener = new SpinnerListener(this, 1);
}
