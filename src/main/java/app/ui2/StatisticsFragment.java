/*
 * Shows a statistics screen: a level bar with XP text and one text view per SessionStats counter,
 * filtered by game mode through a row of buttons. I0 inflates the layout, binds every view and
 * styles two button labels; S0 wires click handlers and builds buttonList; O0 reselects the
 * all-modes button, registers the fragment on activity.observers and loads combined stats; N0
 * unregisters it. loadStats reads local per-mode stats directly when activity.game.accountId is 0,
 * and otherwise asks activity.networkClient for player or clan stats, which return through
 * onStatsReceived. The local path, the network reply and onReset all draw through showStats, which
 * derives the level from xp and writes every counter.
 */
package app.ui2;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import app.account.AccountSettings;
import app.dialog.StatsHelper;
import app.enums.LevelFormatter;
import app.game.ColorStyle;
import app.game.GameMode;
import app.game.GuildRank;
import app.game.SessionStats;
import app.dialog.DialogHelper;
import app.text.TypefaceSpan;
import app.util.GameUtils;
import settings.PlayerStatsListener;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

/**
 * Acts as the single click listener for all of its buttons and as the PlayerStatsListener that
 * network replies are sent to. Of the callbacks here, only onStatsReceived and onReset change what
 * is shown.
 */
public class StatisticsFragment extends ThemedFragment implements View.OnClickListener, PlayerStatsListener
{

    //ui
    public ProgressBar xpBar;
    /**
     * Each TextView below shows one SessionStats counter and is rewritten on every showStats call;
     * xpText and xpBar together show progress through the current level.
     */
    public TextView xpText;
    public TextView statusText;
    public TextView dotsText;
    public TextView highScoreText;
    public TextView maxXpChainText;
    public TextView averageScoreText;
    public TextView bigBlobText;
    public TextView blobEatText;
    public TextView blobLostText;
    public TextView massGainedText;
    public TextView massEjectedText;
    public TextView timesEjectedText;
    public TextView restartsText;
    public TextView timesSplitText;
    public TextView longLifeText;
    public TextView gamesWonText;
    public TextView bhCollisionsText;
    public TextView smbhCollisionsText;
    public TextView smbhAbsorbedText;
    public TextView tbhCollisionsText;
    public TextView teleportsText;
    public TextView powerupsText;
    public TextView pumpkinsText;
    public TextView leavesText;
    public TextView trickCountText;
    public TextView plasmaText;
    public TextView flakesText;
    public TextView presentsText;
    public TextView beadsText;
    public TextView eggsText;
    public TextView dropsText;
    public TextView nebulasText;
    public TextView sunsText;
    public TextView moonsText;
    public TextView notesText;
    public TextView candiesText;
    /**
     * Mode filter buttons: onClick maps each one to a GameMode for loadStats, while doneButton
     * only navigates back and never reloads stats.
     */
    public Button crazySplitButton;
    public Button megaSplitButton;
    public Button royaleDuoButton;
    public Button campaignButton;
    public Button campaign2Button;
    public Button soccerButton;
    public Button allButton;
    public Button zaButton;
    public Button ffaButton;
    public Button tmsButton;
    public Button tmsTimeButton;
    public Button tdmButton;
    public Button ctfButton;
    public Button domButton;
    public Button paintButton;
    public Button ffauButton;
    public Button doneButton;
    public Button ffacButton;
    public Button survivalButton;
    public Button trickModeButton;
    public Button split16xButton;
    public Button ffaTimeButton;
    public Button battleRoyaleButton;
    public TextView arenasWonText;
    public TextView cwsWonText;
    public TextView matchesWonText;
    public TextView challengesWonText;
    public TextView accoladesText;
    public LinearLayout coinsLayout;

    /**
     * Buttons whose background toggles between selected and unselected. It starts as an empty
     * list, so iterating it before S0 rebuilds it does nothing rather than throwing.
     */
    public ArrayList<Button> buttonList = new ArrayList<>();

    @Override
    public View I0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching to container; every findViewById below searches this tree,
        // and the same tree is returned at the end.
        final View view = inflater.inflate(R.layout.fragment_statistics, container, false);

        //ui
        doneButton = view.findViewById(R.id.bDone);
        allButton = view.findViewById(R.id.bAll);
        ffaButton = view.findViewById(R.id.bFFA);
        ffauButton = view.findViewById(R.id.bFFAU);
        ffacButton = view.findViewById(R.id.bFFAC);
        zaButton = view.findViewById(R.id.bZA);
        tmsButton = view.findViewById(R.id.bTMS);
        tmsTimeButton = view.findViewById(R.id.bTMS_TIME);
        tdmButton = view.findViewById(R.id.bTDM);
        survivalButton = view.findViewById(R.id.bSurvival);
        soccerButton = view.findViewById(R.id.bSoccer);
        ffaTimeButton = view.findViewById(R.id.bFFA_TIME);
        ctfButton = view.findViewById(R.id.bCTF);
        domButton = view.findViewById(R.id.bDOM);
        paintButton = view.findViewById(R.id.bPaint);
        trickModeButton = view.findViewById(R.id.bTrickMode);
        split16xButton = view.findViewById(R.id.bSplit16x);
        campaignButton = view.findViewById(R.id.bCampaign);
        campaign2Button = view.findViewById(R.id.bCampaign_2);
        crazySplitButton = view.findViewById(R.id.bCrazySplit);
        royaleDuoButton = view.findViewById(R.id.bRoyaleDuo);
        battleRoyaleButton = view.findViewById(R.id.bBattleRoyale);
        megaSplitButton = view.findViewById(R.id.bMegaSplit);
        xpBar = view.findViewById(R.id.pbXP);
        xpText = view.findViewById(R.id.tvXP);
        statusText = view.findViewById(R.id.tvStatus);
        dotsText = view.findViewById(R.id.tvDots);
        maxXpChainText = view.findViewById(R.id.tvMaxXPChain);
        blobEatText = view.findViewById(R.id.tvBlobEat);
        blobLostText = view.findViewById(R.id.tvBlobLost);
        massGainedText = view.findViewById(R.id.tvMassGained);
        massEjectedText = view.findViewById(R.id.tvMassEjected);
        timesEjectedText = view.findViewById(R.id.tvTimesEjected);
        timesSplitText = view.findViewById(R.id.tvTimesSplit);
        bigBlobText = view.findViewById(R.id.tvBigBlob);
        highScoreText = view.findViewById(R.id.tvHighScore);
        averageScoreText = view.findViewById(R.id.tvAverageScore);
        restartsText = view.findViewById(R.id.tvRestarts);
        longLifeText = view.findViewById(R.id.tvLongLife);
        gamesWonText = view.findViewById(R.id.tvGamesWon);
        bhCollisionsText = view.findViewById(R.id.tvBHCollisions);
        smbhCollisionsText = view.findViewById(R.id.tvSMBHCollisions);
        smbhAbsorbedText = view.findViewById(R.id.tvSMBHAbsorbed);
        tbhCollisionsText = view.findViewById(R.id.tvTBHCollisions);
        teleportsText = view.findViewById(R.id.tvTeleports);
        powerupsText = view.findViewById(R.id.tvPowerups);
        trickCountText = view.findViewById(R.id.tvTrickCount);
        pumpkinsText = view.findViewById(R.id.tvPumpkins);
        leavesText = view.findViewById(R.id.tvLeaves);
        plasmaText = view.findViewById(R.id.tvPlasma);
        presentsText = view.findViewById(R.id.tvPresents);
        flakesText = view.findViewById(R.id.tvFlakes);
        beadsText = view.findViewById(R.id.tvBeads);
        eggsText = view.findViewById(R.id.tvEggs);
        dropsText = view.findViewById(R.id.tvDrops);
        nebulasText = view.findViewById(R.id.tvNebulas);
        candiesText = view.findViewById(R.id.tvCandies);
        sunsText = view.findViewById(R.id.tvSuns);
        moonsText = view.findViewById(R.id.tvMoons);
        notesText = view.findViewById(R.id.tvNotes);
        arenasWonText = view.findViewById(R.id.tvArenasWon);
        cwsWonText = view.findViewById(R.id.tvCWsWon);
        matchesWonText = view.findViewById(R.id.tvMatchesWon);
        challengesWonText = view.findViewById(R.id.tvChallengesWon);
        accoladesText = view.findViewById(R.id.tvAccolades);
        coinsLayout = view.findViewById(R.id.llCoins);

        //add special font styles
        SpannableString str = new SpannableString(crazySplitButton.getText());
        int indexOfSpace = str.toString().indexOf(" ");
        if (indexOfSpace < 0)
            indexOfSpace = str.length();
        str.setSpan(new ForegroundColorSpan(Color.rgb(255, 0, 0)), 0, indexOfSpace, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        str.setSpan(new TypefaceSpan(GameUtils.getTypeface(ColorStyle.SHADOW, activity)), 0, indexOfSpace, 0);
        crazySplitButton.setText(str);

        // Same first-word styling for the mega split label, with a different color and the STRIKE
        // typeface. indexOfSpace is found again because this label has its own spacing.
        str = new SpannableString(megaSplitButton.getText());
        indexOfSpace = str.toString().indexOf(" ");
        if (indexOfSpace < 0)
            indexOfSpace = str.length();
        str.setSpan(new ForegroundColorSpan(Color.rgb(255, 200, 50)), 0, indexOfSpace, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        str.setSpan(new TypefaceSpan(GameUtils.getTypeface(ColorStyle.STRIKE, activity)), 0, indexOfSpace, 0);
        megaSplitButton.setText(str);

        return view;
    }

    @Override
    public void N0()
    {
        U = true;
        // Stops network callbacks from reaching this fragment; this undoes the addListener call in
        // O0.
        activity.observers.removeListener(this);
    }

    @Override
    public void O0()
    {
        U = true;

        // Clears every mode highlight and marks allButton, to match the loadStats(null) call
        // below, which shows stats across all modes.
        for (Button button : buttonList)
        {
            button.setBackgroundResource(R.drawable.menu_background_unselected);
        }
        allButton.setBackgroundResource(R.drawable.menu_background_selected);

        // An accountId of 0 is the no-account path that loadStats serves from local state, and the
        // coins row is hidden for it.
        coinsLayout.setVisibility(activity.game.accountId == 0 ? View.GONE : View.VISIBLE);

        activity.observers.addListener(this);

        loadStats(null);
    }

    @Override
    public void onReset()
    {
        // showStats reads activity.statsViewMode, so without an activity there is nothing to draw
        // with.
        if (activity == null)
            return;

        // A fresh SessionStats and a null status reset every counter to the new object's values
        // and hide the status line.
        showStats(null, new SessionStats());
    }

    @Override
    public void S0(final View view, Bundle savedInstanceState)
    {
        // Placeholder until the first showStats replaces it. The trailing newline gives it two
        // lines, as the level text that replaces it has.
        xpText.setText(A0(R.string.Loading___) + "\n");
        xpBar.setProgress(0);

        // Same accountId rule as the coins row: with no account, the battle royale filter is not
        // offered.
        battleRoyaleButton.setVisibility(activity.game.accountId == 0 ? View.GONE : View.VISIBLE);

        // Every button routes to the one onClick, which tells them apart by reference.
        doneButton.setOnClickListener(this);
        allButton.setOnClickListener(this);
        ffaButton.setOnClickListener(this);
        ffauButton.setOnClickListener(this);
        zaButton.setOnClickListener(this);
        ffacButton.setOnClickListener(this);
        tmsButton.setOnClickListener(this);
        tmsTimeButton.setOnClickListener(this);
        tdmButton.setOnClickListener(this);
        ffaTimeButton.setOnClickListener(this);
        ctfButton.setOnClickListener(this);
        domButton.setOnClickListener(this);
        paintButton.setOnClickListener(this);
        soccerButton.setOnClickListener(this);
        survivalButton.setOnClickListener(this);
        trickModeButton.setOnClickListener(this);
        split16xButton.setOnClickListener(this);
        campaignButton.setOnClickListener(this);
        campaign2Button.setOnClickListener(this);
        crazySplitButton.setOnClickListener(this);
        royaleDuoButton.setOnClickListener(this);
        battleRoyaleButton.setOnClickListener(this);
        megaSplitButton.setOnClickListener(this);

        // Rebuilt from a new list, so calling this again does not add duplicates. doneButton is
        // left out, so its background is never toggled.
        buttonList = new ArrayList<>();
        buttonList.add(allButton);
        buttonList.add(ffaButton);
        buttonList.add(ffauButton);
        buttonList.add(zaButton);
        buttonList.add(ffacButton);
        buttonList.add(tmsButton);
        buttonList.add(tmsTimeButton);
        buttonList.add(tdmButton);
        buttonList.add(ffaTimeButton);
        buttonList.add(ctfButton);
        buttonList.add(domButton);
        buttonList.add(paintButton);
        buttonList.add(survivalButton);
        buttonList.add(soccerButton);
        buttonList.add(trickModeButton);
        buttonList.add(split16xButton);
        buttonList.add(campaignButton);
        buttonList.add(campaign2Button);
        buttonList.add(crazySplitButton);
        buttonList.add(royaleDuoButton);
        buttonList.add(battleRoyaleButton);
        buttonList.add(megaSplitButton);
    }

    @Override
    public void onClick(View view)
    {
        // Navigates back without touching highlights or stats.
        if (view == doneButton)
            activity.onBackPressed();
        else
        {
            // Clears all highlights and then highlights the clicked view, so only that button
            // stays marked. Views outside buttonList are still highlighted if they are Buttons.
            for (Button button : buttonList)
            {
                button.setBackgroundResource(R.drawable.menu_background_unselected);
            }

            if (view instanceof Button)
                view.setBackgroundResource(R.drawable.menu_background_selected);

            // null stands for all modes. The local path uses it as a key into statsByMode, and the
            // network path passes it on unchanged.
            if (view == allButton)
                loadStats(null);
            else if (view == ctfButton)
                loadStats(GameMode.CTF);
            else if (view == domButton)
                loadStats(GameMode.DOMINATION);
            else if (view == paintButton)
                loadStats(GameMode.PAINT);
            else if (view == ffaButton)
                loadStats(GameMode.FFA);
            else if (view == ffauButton)
                loadStats(GameMode.FFA_ULTRA);
            else if (view == zaButton)
                loadStats(GameMode.ZA);
            else if (view == ffacButton)
                loadStats(GameMode.FFA_CLASSIC);
            else if (view == ffaTimeButton)
                loadStats(GameMode.FFA_TIME);
            else if (view == tmsButton)
                loadStats(GameMode.TEAMS);
            else if (view == tmsTimeButton)
                loadStats(GameMode.TEAMS_TIME);
            else if (view == tdmButton)
                loadStats(GameMode.TEAM_DEATHMATCH);
            else if (view == survivalButton)
                loadStats(GameMode.SURVIVAL);
            else if (view == soccerButton)
                loadStats(GameMode.SOCCER);
            else if (view == trickModeButton)
                loadStats(GameMode.TRICK_MODE);
            else if (view == split16xButton)
                loadStats(GameMode.SPLIT_16X);
            else if (view == campaignButton)
                loadStats(GameMode.CAMPAIGN);
            else if (view == campaign2Button)
                loadStats(GameMode.CAMPAIGN_2);
            else if (view == crazySplitButton)
                loadStats(GameMode.CRAZY_SPLIT);
            else if (view == royaleDuoButton)
                loadStats(GameMode.ROYALEDUO);
            else if (view == battleRoyaleButton)
                loadStats(GameMode.BATTLE_ROYALE);
            else if (view == megaSplitButton)
                loadStats(GameMode.MEGA_SPLIT);
        }
    }

    /**
     * Shows stats for one GameMode, or across all modes when gameMode is null. With no account it
     * draws at once from activity.gameState; otherwise it clears the screen, starts a request, and
     * leaves drawing to onStatsReceived.
     */
    public void loadStats(GameMode gameMode)
    {
        if (activity.game.accountId == 0)
        {
            // statsByMode holds one record per mode, including the null key for all modes.
            final SessionStats stats = (SessionStats) activity.gameState.statsByMode.get(gameMode);
            // Throws NullPointerException here when the map has no record for this mode, rather
            // than later inside showStats.
            Objects.requireNonNull(stats);
            // Every per-mode record is given the local player's xp, so the level bar shows the
            // same overall level whichever mode is chosen.
            stats.xp = (activity.gameState.localPlayer.stats.xp);
            showStats(null, stats);
        }
        else
        {
            // Clears the previous mode's numbers while the request is pending. xpText is set after
            // showStats because showStats writes the level text into it.
            showStats(null, new SessionStats());
            xpText.setText(A0(R.string.Loading___) + "\n");

            // View mode 2 asks for clan stats by clan name; any other mode asks for one account's
            // stats by statsAccountId. Both pass this fragment as the callback.
            if (activity.statsViewMode == 2)
                activity.networkClient.getClanStats(gameMode, activity.statsClanName.toString(), this);
            else
                activity.networkClient.getPlayerStats(gameMode, activity.statsAccountId, this);
        }
    }

    /**
     * Derives the level and level progress from sessionStats.xp, writes every counter into its
     * view, and shows status in statusText or hides statusText when status is null.
     */
    public void showStats(String status, SessionStats sessionStats)
    {
        final int level;
        // Clan view: negative xp is fixed at level 1. Otherwise xp is divided by 500, passed with
        // 0.25 to StatsHelper.pow, truncated to int, and added to 1. Other views take the level
        // from LevelFormatter.getLevel.
        if (activity.statsViewMode == 2)
        {
            long xp = sessionStats.xp;
            if (xp < 0)
                level = 1;
            else
                level = 1 + (int) StatsHelper.pow(xp / 500.0f, 0.25f);
        }
        else
            level = LevelFormatter.getLevel(sessionStats.xp);

        // xpminus is the xp at which the current level starts and xpplus the xp at which the next
        // one starts, both taken from the clan or player table to match the formula used above.
        final long xpminus;
        if (activity.statsViewMode == 2)
            xpminus = LevelFormatter.getClanXpForLevel(level);
        else
            xpminus = LevelFormatter.getXpForLevel(level);

        final long xpplus;
        if (activity.statsViewMode == 2)
            xpplus = LevelFormatter.getClanXpForLevel(level + 1);
        else
            xpplus = LevelFormatter.getXpForLevel(level + 1);

        // Float division gives the fraction of the level completed. With xpminus 1000, xpplus 3000
        // and xp 1500, this is 500 / 2000 * 100 = 25, so the bar shows 25. If the two thresholds
        // were equal, the division would give infinity or NaN rather than throw.
        float currXP_inLevel = (sessionStats.xp - xpminus);
        float toNext_inLevel = (xpplus - xpminus);
        xpBar.setProgress((int) (currXP_inLevel / toNext_inLevel * 100));

        // Shows total xp against the next level's threshold, not the in-level amount, for example
        // "Level 3" then "1,500 / 3,000 (25%)". The integer formatter rounds, so 25.6 shows as
        // 26%, while the bar above truncates the same value to 25.
        xpText.setText(activity.getResources().getString(R.string.Level) + " " + level + "\n" + NumberFormat.getIntegerInstance().format(sessionStats.xp) + " / " + NumberFormat.getIntegerInstance().format(xpplus) + " (" + NumberFormat.getIntegerInstance().format(currXP_inLevel / toNext_inLevel * 100) + "%)");

        // Each counter goes to DialogHelper.formatToView with its own integer formatter and an
        // empty StringBuilder, aimed at the TextView for that counter.
        DialogHelper.formatToView(NumberFormat.getIntegerInstance(), sessionStats.maxXpChain, new StringBuilder(""), maxXpChainText);
        DialogHelper.formatToView(NumberFormat.getIntegerInstance(), sessionStats.averageScore, new StringBuilder(""), averageScoreText);

        DialogHelper.formatToView(NumberFormat.getIntegerInstance(), sessionStats.biggestBlob, new StringBuilder(""), bigBlobText);
        DialogHelper.formatToView(NumberFormat.getIntegerInstance(), sessionStats.blobsEaten, new StringBuilder(""), blobEatText);
        DialogHelper.formatToView(NumberFormat.getIntegerInstance(), sessionStats.blobsLost, new StringBuilder(""), blobLostText);

        DialogHelper.formatToView(NumberFormat.getIntegerInstance(), sessionStats.dots, new StringBuilder(""), dotsText);

        DialogHelper.formatToView(NumberFormat.getIntegerInstance(), sessionStats.gamesWon, new StringBuilder(""), gamesWonText);
        // Longest life goes through GameUtils.formatDuration instead of the integer formatter used
        // by the other counters.
        longLifeText.setText("" + GameUtils.formatDuration(sessionStats.longestLife));

        DialogHelper.formatToView(NumberFormat.getIntegerInstance(), sessionStats.highScore, new StringBuilder(""), highScoreText);

        DialogHelper.formatToView(NumberFormat.getIntegerInstance(), sessionStats.massGained, new StringBuilder(""), massGainedText);
        DialogHelper.formatToView(NumberFormat.getIntegerInstance(), sessionStats.massEjected, new StringBuilder(""), massEjectedText);

        DialogHelper.formatToView(NumberFormat.getIntegerInstance(), sessionStats.timesEjected, new StringBuilder(""), timesEjectedText);
        DialogHelper.formatToView(NumberFormat.getIntegerInstance(), sessionStats.timesSplit, new StringBuilder(""), timesSplitText);

        DialogHelper.formatToView(NumberFormat.getIntegerInstance(), sessionStats.restarts, new StringBuilder(""), restartsText);

        DialogHelper.formatToView(NumberFormat.getIntegerInstance(), sessionStats.bhCollisions, new StringBuilder(""), bhCollisionsText);
        DialogHelper.formatToView(NumberFormat.getIntegerInstance(), sessionStats.smbhCollisions, new StringBuilder(""), smbhCollisionsText);
        DialogHelper.formatToView(NumberFormat.getIntegerInstance(), sessionStats.smbhAbsorbed, new StringBuilder(""), smbhAbsorbedText);
        DialogHelper.formatToView(NumberFormat.getIntegerInstance(), sessionStats.tbhCollisions, new StringBuilder(""), tbhCollisionsText);
        DialogHelper.formatToView(NumberFormat.getIntegerInstance(), sessionStats.teleports, new StringBuilder(""), teleportsText);

        DialogHelper.formatToView(NumberFormat.getIntegerInstance(), sessionStats.powerups, new StringBuilder(""), powerupsText);
        DialogHelper.formatToView(NumberFormat.getIntegerInstance(), sessionStats.trickCount, new StringBuilder(""), trickCountText);

        DialogHelper.formatToView(NumberFormat.getIntegerInstance(), sessionStats.pumpkins, new StringBuilder(""), pumpkinsText);
        DialogHelper.formatToView(NumberFormat.getIntegerInstance(), sessionStats.leaves, new StringBuilder(""), leavesText);
        DialogHelper.formatToView(NumberFormat.getIntegerInstance(), sessionStats.presents, new StringBuilder(""), presentsText);
        DialogHelper.formatToView(NumberFormat.getIntegerInstance(), sessionStats.flakes, new StringBuilder(""), flakesText);
        DialogHelper.formatToView(NumberFormat.getIntegerInstance(), sessionStats.beads, new StringBuilder(""), beadsText);
        DialogHelper.formatToView(NumberFormat.getIntegerInstance(), sessionStats.eggs, new StringBuilder(""), eggsText);
        DialogHelper.formatToView(NumberFormat.getIntegerInstance(), sessionStats.drops, new StringBuilder(""), dropsText);
        DialogHelper.formatToView(NumberFormat.getIntegerInstance(), sessionStats.nebulas, new StringBuilder(""), nebulasText);
        DialogHelper.formatToView(NumberFormat.getIntegerInstance(), sessionStats.candies, new StringBuilder(""), candiesText);
        DialogHelper.formatToView(NumberFormat.getIntegerInstance(), sessionStats.suns, new StringBuilder(""), sunsText);
        DialogHelper.formatToView(NumberFormat.getIntegerInstance(), sessionStats.moons, new StringBuilder(""), moonsText);
        DialogHelper.formatToView(NumberFormat.getIntegerInstance(), sessionStats.notes, new StringBuilder(""), notesText);

        DialogHelper.formatToView(NumberFormat.getIntegerInstance(), sessionStats.plasma, new StringBuilder(""), plasmaText);

        DialogHelper.formatToView(NumberFormat.getIntegerInstance(), sessionStats.arenasWon, new StringBuilder(""), arenasWonText);
        DialogHelper.formatToView(NumberFormat.getIntegerInstance(), sessionStats.cwsWon, new StringBuilder(""), cwsWonText);
        DialogHelper.formatToView(NumberFormat.getIntegerInstance(), sessionStats.matchesWon, new StringBuilder(""), matchesWonText);
        DialogHelper.formatToView(NumberFormat.getIntegerInstance(), sessionStats.challengesWon, new StringBuilder(""), challengesWonText);
        DialogHelper.formatToView(NumberFormat.getIntegerInstance(), sessionStats.accolades, new StringBuilder(""), accoladesText);

        // When status is non-null it is shown; the network path passes the reply's clanid here.
        if (status != null)
        {
            statusText.setText(status);
            statusText.setVisibility(View.VISIBLE);
        }
        else
            statusText.setVisibility(View.GONE);
    }

    /**
     * This callback and the others below it do nothing in this fragment; only onStatsReceived and
     * onReset update the screen.
     */
    @Override
    public void onStatsListReceived(ArrayList statsData, boolean tournselected)
    {

    }

    @Override
    public void onProfileStatusReceived(String statusCode, String profileStatus, boolean starredchalleneg)
    {
    }

    @Override
    public void onExperienceReceived(int experience)
    {
    }

    @Override
    public void onMembershipStatusReceived(int membershipStatus, String pin)
    {
    }

    @Override
    public void onClanExistsResult(boolean clanexists)
    {
    }

    @Override
    public void onRequestFinished()
    {
    }

    @Override
public void onAccountInfoReceived(int style, int colors, int oldStyle, int oldtrail, int icondata, int trail, int verificationstatus, long birthday, long flags, String referralcode, String account, String email, String phonenumber, Date daysOfStreak, GuildRank verifiedstatus, GuildRank donationStatus, GuildRank developerStatus, boolean settings2, boolean facebookid, byte[] gameid, byte[] guestid, byte[] playerstats, ColorStyle[] experience)
    {

    }

    @Override
    public void onStatusReceived(String status)
    {

    }

    @Override
    public void onStatsReceived(SessionStats stats, AccountSettings accountSettings, Set blockedPlayers, String clanid, String vname, byte[] settings, boolean experience, Set starredArenas, boolean accountStatus, HashSet starredPuzzles, HashMap skipgamehelphints, Set awards, Set subscriptions, Set kills, HashSet patreons, boolean matchWon, HashSet arenaWins, boolean clanMembershipStatus)
    {
        // A reply can come in when activity is null; showStats reads activity, so the reply is
        // dropped.
        if (activity == null)
            return;

        // Only the stats and clanid are used: clanid becomes the status line, or hides it when
        // null, and every other argument is ignored.
        showStats(clanid, stats);
    }
}
