/*
 * Shows a player's or clan's statistics screen: an XP level bar plus about forty counters,
 * filtered by a row of game-mode buttons. Android calls onCreateView first, which binds every
 * view; onViewCreated then wires the click listener and builds buttonList; onResume resets the
 * highlight to All, registers with activity.pendingEvents and loads the all-modes view. selectMode
 * picks the data source. In single play it reads activity.settings.statsByMode directly. Otherwise
 * it shows zeros and asks activity.account for the figures, passing this fragment as the
 * GameListener. Every path ends in displayStats, which is the only method that writes the
 * counters; most other GameListener callbacks are empty.
 */
package app.screens;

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
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.model.PurchaseRecord;
import app.model.GameListener;

import app.util.DisplayUtils;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.application.BaseGameFragment;
import software.torrozo.nebulous.widgets.CustomTypefaceSpan;

import app.game.Theme;
import app.game.Avatar;
import app.game.MatchStats;
import app.game.EjectType;
import app.game.Rank;
import app.game.Pet;
import app.game.PlayMode;
import app.game.PlayerRecord;
import app.game.XpCurve;
import app.game.GameMode;
import app.game.Hat;
import app.game.ParticleType;
import app.game.Halo;
import app.model.OwnerType;

public class StatisticsFragment extends BaseGameFragment implements View.OnClickListener, GameListener {
    public static final String TAG = StatisticsFragment.class.getName();

    /**
     * This screen reacts only to onReset and onSettingsUpdate; the other GameListener callbacks,
     * this one included, do nothing.
     */
    @Override
    public void onDataReceived(String label, byte[] data, Rank teamRank, int scoreLimit) {
    }

    @Override
    public void onGameStateUpdate(String ip, byte[] roomId, String regionId, String gameModeId, byte[] gameRules, Theme[] gameTheme, int itemBits, int votesMask, long expireTime, Rank minRank, long paidUntil, int winningTeam, boolean isPrivate, Rank maxRank, int yellowScore, String modeName, int arena, int maxPayout, String roomName, byte[] notes, Date scheduledFor, Rank matchedRank, int roomNumber) {

    }

    TextView statusText;
    TextView maxXpChainText;
    TextView dotsText;
    TextView blobEatText;
    TextView blobLostText;
    TextView massGainedText;
    TextView massEjectedText;
    TextView timesEjectedText;
    TextView timesSplitText;
    TextView bigBlobText;
    TextView highScoreText;
    TextView averageScoreText;
    TextView restartsText;
    TextView longLifeText;
    TextView gamesWonText;
    TextView bhCollisionsText;
    TextView smbhCollisionsText;
    TextView smbhAbsorbedText;
    TextView tbhCollisionsText;
    TextView teleportsText;
    TextView powerupsText;
    TextView trickCountText;
    TextView pumpkinsText;
    TextView leavesText;
    TextView plasmaText;
    TextView presentsText;
    TextView flakesText;
    TextView beadsText;
    TextView eggsText;
    Button doneButton;
    TextView dropsText;
    Button allButton;
    TextView nebulasText;
    Button ffaButton;
    TextView candiesText;
    Button ffaUltraButton;
    TextView sunsText;
    Button zaButton;
    TextView moonsText;
    Button ffaClassicButton;
    TextView notesText;
    Button teamsButton;
    TextView arenasWonText;
    Button teamsTimeButton;
    TextView cwsWonText;
    Button tdmButton;
    TextView matchesWonText;
    Button survivalButton;
    TextView challengesWonText;
    Button soccerButton;
    TextView accoladesText;
    Button ffaTimeButton;
    LinearLayout coinsLayout;
    Button ctfButton;
    Button dominationButton;
    Button paintButton;
    Button trickModeButton;
    Button split16xButton;
    Button campaignButton;
    Button crazySplitButton;
    Button royaleDuoButton;
    Button battleRoyaleButton;
    ProgressBar xpProgressBar;
    TextView xpText;
    /**
     * Mode buttons whose background is reset to unselected on every click and resume; doneButton
     * is deliberately left out so it keeps its own look. It starts empty so onClick and onResume
     * can loop over it safely, and onViewCreated replaces it.
     */
    private List<Button> buttonList = new ArrayList<>();

    @Override
    public void onReset() {
        // Resets can arrive while the fragment is detached from its activity; displayStats needs
        // activity for playerType and resources.
        if (activity == null)
            return;

        // A freshly constructed MatchStats is displayed, so every counter and the XP bar show the
        // values of an empty record and the status line is hidden.
        MatchStats matchStats = new MatchStats();
        displayStats(matchStats, null);
    }

    @Override
    public void onUpdate() {
    }

    /**
     * Fills every view from one MatchStats; accountInfo is shown as the status line when non-null
     * and hides it when null. The XP shown is matchStats.totalDamage, which selectMode overwrites
     * with the account XP in single play.
     */
    private void displayStats(MatchStats matchStats, String accountInfo) {
        int level;

        // Clan and player accounts level up along different XP curves
        if (activity.playerType == OwnerType.CLAN)
            level = XpCurve.levelFor(matchStats.totalDamage);
        else
            level = XpCurve.levelForSlow(matchStats.totalDamage);
        // Lower XP bound of the current level, taken from the same curve that chose the level so
        // that the two values agree.
        long levelXp;
        if (activity.playerType == OwnerType.CLAN)
            levelXp = XpCurve.xpForLevel(level);
        else
            levelXp = XpCurve.xpForLevelSlow(level);
        // Upper XP bound: the XP needed to reach the next level.
        long nextLevelXp;
        if (activity.playerType == OwnerType.CLAN)
            nextLevelXp = XpCurve.xpForLevel(level + 1);
        else
            nextLevelXp = XpCurve.xpForLevelSlow(level + 1);

        // Fraction of the way through the current level. Example: levelXp 1000, nextLevelXp 2000,
        // totalDamage 1500 gives (1500-1000)/(2000-1000) = 0.5, so the bar is set to 50 and the
        // text reads "1,500 / 2,000 (50%)".
        float progress1 = (float) (matchStats.totalDamage - levelXp) / (float) (nextLevelXp - levelXp);
        // The bar receives the fraction as a whole percentage, truncated by the int cast, so 0.499
        // becomes 49.
        xpProgressBar.setProgress((int) (progress1 * 100));
        // Integer NumberFormat adds locale grouping separators and rounds the float percentage to
        // a whole number, so this text can show one more than the truncated bar value.
        xpText.setText(activity.getResources().getString(R.string.Level) + " " + level + "\n" + NumberFormat.getIntegerInstance().format(matchStats.totalDamage) + " / " + NumberFormat.getIntegerInstance().format(nextLevelXp) + " (" + NumberFormat.getIntegerInstance().format(progress1 * 100) + "%)");

        // Each counter below is written as locale-formatted whole numbers with grouping; the ""
        // prefix only turns the result into a CharSequence for setText.
        maxXpChainText.setText("" + NumberFormat.getIntegerInstance().format(matchStats.peakDamage));
        averageScoreText.setText("" + NumberFormat.getIntegerInstance().format(matchStats.meanScore));

        bigBlobText.setText("" + NumberFormat.getIntegerInstance().format(matchStats.maxCombo));
        blobEatText.setText("" + NumberFormat.getIntegerInstance().format(matchStats.totalJumps));
        blobLostText.setText("" + NumberFormat.getIntegerInstance().format(matchStats.totalBlocks));
        dotsText.setText("" + NumberFormat.getIntegerInstance().format(matchStats.totalDistance));
        gamesWonText.setText("" + NumberFormat.getIntegerInstance().format(matchStats.firstBloods));
        // The one duration counter goes through DisplayUtils.formatHms instead of the number
        // formatter.
        longLifeText.setText("" + DisplayUtils.formatHms(matchStats.longestSpan));
        highScoreText.setText("" + NumberFormat.getIntegerInstance().format(matchStats.maxStreak));
        massGainedText.setText("" + NumberFormat.getIntegerInstance().format(matchStats.totalEnergy));
        massEjectedText.setText("" + NumberFormat.getIntegerInstance().format(matchStats.totalTime));
        timesEjectedText.setText("" + NumberFormat.getIntegerInstance().format(matchStats.ringsCaptured));
        timesSplitText.setText("" + NumberFormat.getIntegerInstance().format(matchStats.goalsScored));
        restartsText.setText("" + NumberFormat.getIntegerInstance().format(matchStats.sampleCount));

        // Second block of counters; each TextView is paired with the MatchStats field on the same
        // line, and that pairing is what the user sees.
        bhCollisionsText.setText("" + NumberFormat.getIntegerInstance().format(matchStats.gems));
        smbhCollisionsText.setText("" + NumberFormat.getIntegerInstance().format(matchStats.orbs));
        smbhAbsorbedText.setText("" + NumberFormat.getIntegerInstance().format(matchStats.flagsCaptured));
        tbhCollisionsText.setText("" + NumberFormat.getIntegerInstance().format(matchStats.coins));
        teleportsText.setText("" + NumberFormat.getIntegerInstance().format(matchStats.tokens));
        powerupsText.setText("" + NumberFormat.getIntegerInstance().format(matchStats.medals));
        trickCountText.setText("" + NumberFormat.getIntegerInstance().format(matchStats.badges));
        pumpkinsText.setText("" + NumberFormat.getIntegerInstance().format(matchStats.totalKills));
        leavesText.setText("" + NumberFormat.getIntegerInstance().format(matchStats.totalDeaths));
        presentsText.setText("" + NumberFormat.getIntegerInstance().format(matchStats.totalAssists));
        flakesText.setText("" + NumberFormat.getIntegerInstance().format(matchStats.totalBounces));
        beadsText.setText("" + NumberFormat.getIntegerInstance().format(matchStats.totalPickups));
        eggsText.setText("" + NumberFormat.getIntegerInstance().format(matchStats.totalBoosts));
        dropsText.setText("" + NumberFormat.getIntegerInstance().format(matchStats.totalShields));
        nebulasText.setText("" + NumberFormat.getIntegerInstance().format(matchStats.totalWarps));
        candiesText.setText("" + NumberFormat.getIntegerInstance().format(matchStats.totalBombs));
        sunsText.setText("" + NumberFormat.getIntegerInstance().format(matchStats.totalShots));
        moonsText.setText("" + NumberFormat.getIntegerInstance().format(matchStats.totalHits));
        notesText.setText("" + NumberFormat.getIntegerInstance().format(matchStats.totalMisses));
        plasmaText.setText("" + NumberFormat.getIntegerInstance().format(matchStats.totalRespawns));
        arenasWonText.setText("" + NumberFormat.getIntegerInstance().format(matchStats.doubleKills));
        cwsWonText.setText("" + NumberFormat.getIntegerInstance().format(matchStats.tripleKills));
        matchesWonText.setText("" + NumberFormat.getIntegerInstance().format(matchStats.aces));
        challengesWonText.setText("" + NumberFormat.getIntegerInstance().format(matchStats.wins));
        accoladesText.setText("" + NumberFormat.getIntegerInstance().format(matchStats.stars));

        // Only onSettingsUpdate supplies accountInfo (the clan name); onReset and selectMode pass
        // null, which collapses the status line with GONE so it takes no space.
        if (accountInfo != null) {
            statusText.setText(accountInfo);
            statusText.setVisibility(View.VISIBLE);
        } else
            statusText.setVisibility(View.GONE);
    }

    @Override
    public void onTextMessage(String msg, boolean important, String from) {
    }

    @Override
    public void onFlagChanged(String flag, boolean b) {
    }

    @Override
    public void onIntChanged(String key, int value) {
    }


    @Override
    public void onPurchases(List<PurchaseRecord> purchases) {
    }

    @Override
    public void onBooleanChanged(boolean cgnTouched) {
    }

    @Override
    public void onSettingsUpdate(
            MatchStats statistics,
            PlayerRecord battleStats,
            Set<Avatar> skinList,
            String clanName,
            String leaderboardName,
            byte[] chatColor,
            int chatColorCount,
            long premiumExpiry,
            int profileFlag,
            long purchasedPoints,
            boolean blogViewed,
            Set<EjectType> gunList,
            boolean hideChat,
            Set<Integer> badgeList,
            Map<Byte, Pet> accessories,
            Set<Hat> decorations,
            Set<ParticleType> ribbonList,
            Set<Halo> itemList,
            Set<Integer> talentList,
            boolean nftRental,
            Set<Integer> medallist,
            int ninja,
            boolean coinBank) {
        // Updates that arrive after detachment or that carry no statistics are dropped; of all the
        // arguments, only statistics and clanName are used.
        if (activity == null || statistics == null)
            return;

        // Shows the received statistics with clanName as the status line; when remote stats are
        // requested, this is the callback here that puts them on screen.
        displayStats(statistics, clanName);
    }

    @Override
    public void onClick(View v) {
        // Done leaves the screen straight away and skips the highlight change, since doneButton is
        // not one of the mode buttons.
        if (v == doneButton) {
            activity.onBackPressed();
            return;
        }
        // Clears every mode highlight before marking the clicked one, so only one button looks
        // selected at a time.
        for (Button button : buttonList)
            button.setBackgroundResource(R.drawable.menu_background_unselected);

        // Marks the clicked view as selected when it is a Button; doneButton has already returned
        // above.
        if (v instanceof Button)
            v.setBackgroundResource(R.drawable.menu_background_selected);

        // Maps the clicked button to its GameMode. All passes null, which selectMode uses as the
        // key for combined figures across every mode. A Button that matches none of these only has
        // its highlight changed.
        if (v == allButton)
            selectMode(null);
        else if (v == ctfButton)
            selectMode(GameMode.CTF);
        else if (v == dominationButton)
            selectMode(GameMode.DOMINATION);
        else if (v == paintButton)
            selectMode(GameMode.PAINT);
        else if (v == ffaButton)
            selectMode(GameMode.FFA);
        else if (v == ffaUltraButton)
            selectMode(GameMode.FFA_ULTRA);
        else if (v == zaButton)
            selectMode(GameMode.ZA);
        else if (v == ffaClassicButton)
            selectMode(GameMode.FFA_CLASSIC);
        else if (v == ffaTimeButton)
            selectMode(GameMode.FFA_TIME);
        else if (v == teamsButton)
            selectMode(GameMode.TEAMS);
        else if (v == teamsTimeButton)
            selectMode(GameMode.TEAMS_TIME);
        else if (v == tdmButton)
            selectMode(GameMode.TEAM_DEATHMATCH);
        else if (v == survivalButton)
            selectMode(GameMode.SURVIVAL);
        else if (v == soccerButton)
            selectMode(GameMode.SOCCER);
        else if (v == trickModeButton)
            selectMode(GameMode.X9);
        else if (v == split16xButton)
            selectMode(GameMode.SPLIT_16X);
        else if (v == campaignButton)
            selectMode(GameMode.CAMPAIGN);
        else if (v == crazySplitButton)
            selectMode(GameMode.CRAZY_SPLIT);
        else if (v == royaleDuoButton)
            selectMode(GameMode.ROYALEDUO);
        else if (v == battleRoyaleButton)
            selectMode(GameMode.BATTLE_ROYALE);
    }

    /**
     * Loads and displays the figures for gameMode, where null means all modes together. In single
     * play the result is immediate. Otherwise the figures arrive later through this fragment's
     * listener callbacks.
     */
    private void selectMode(GameMode gameMode) {
        // In single play the statistics are kept on the device, so they are read from settings
        // with no request.
        if (activity.gameClient.getPlayMode() == PlayMode.SINGLE) {
            // Looks up the stored MatchStats for this mode; the All button's null mode is looked
            // up as a null key.
            MatchStats statistics = activity.settings.statsByMode.get(gameMode);
            // Writes the profile-wide XP into the object returned from statsByMode, so the XP bar
            // and level show profile totals rather than the mode's own value.
            statistics.totalDamage = activity.gameClient.getLocalPlayer().accountStats.xp;
            // null hides the status line; single play has no clan name to show.
            displayStats(statistics, null);
        } else {
            // Shows an all-zero record right away so figures from the previously selected mode are
            // not left on screen while the request is pending; the XP line then gets a loading
            // label in place of the zero text.
            displayStats(new MatchStats(), null);
            xpText.setText(getString(R.string.Loading___) + "\n");

            // Clans are looked up by pendingTitle and players by viewedAccountId, each with the
            // selected mode.
            if (activity.playerType == OwnerType.CLAN)
                activity.account.requestStatsByName(gameMode, activity.pendingTitle.toString(), this);
            else
                activity.account.requestStatsById(gameMode, activity.viewedAccountId, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to
        // container itself.
        View view = inflater.inflate(R.layout.fragment_statistics, container, false);

        // Every view reference is taken from this inflated layout; onViewCreated and displayStats
        // assume these lookups have already run.
        doneButton = view.findViewById(R.id.bDone);
        allButton = view.findViewById(R.id.bAll);
        ffaButton = view.findViewById(R.id.bFFA);
        ffaUltraButton = view.findViewById(R.id.bFFAU);
        ffaClassicButton = view.findViewById(R.id.bFFAC);
        zaButton = view.findViewById(R.id.bZA);
        teamsButton = view.findViewById(R.id.bTMS);
        teamsTimeButton = view.findViewById(R.id.bTMS_TIME);
        tdmButton = view.findViewById(R.id.bTDM);
        survivalButton = view.findViewById(R.id.bSurvival);
        soccerButton = view.findViewById(R.id.bSoccer);
        ffaTimeButton = view.findViewById(R.id.bFFA_TIME);
        ctfButton = view.findViewById(R.id.bCTF);
        dominationButton = view.findViewById(R.id.bDOM);
        paintButton = view.findViewById(R.id.bPaint);
        trickModeButton = view.findViewById(R.id.bTrickMode);
        split16xButton = view.findViewById(R.id.bSplit16x);
        campaignButton = view.findViewById(R.id.bCampaign);
        crazySplitButton = view.findViewById(R.id.bCrazySplit);
        royaleDuoButton = view.findViewById(R.id.bRoyaleDuo);
        battleRoyaleButton = view.findViewById(R.id.bBattleRoyale);
        xpProgressBar = view.findViewById(R.id.pbXP);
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

        // Container for the coin-related rows; onResume hides it in single play.
        coinsLayout = view.findViewById(R.id.llCoins);

        // Styles the first word of the Crazy Split label: the text up to the first space gets a
        // red colour and the theme's custom typeface. For "Crazy Split", the space is at index 5,
        // so the spans cover "Crazy".
        SpannableString content = new SpannableString(crazySplitButton.getText());
        int splitSpace = content.toString().indexOf(" ");
        // With no space in the label, the whole label is styled.
        if (splitSpace < 0)
            splitSpace = content.length();
        content.setSpan(new ForegroundColorSpan(Color.rgb(255, 0, 0)), 0, splitSpace, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Flags 0 applies the span to the range with default behaviour; the typeface comes from
        // the activity, so activity must already be set when the view is created.
        content.setSpan(new CustomTypefaceSpan(DisplayUtils.getTypeface(Theme.dephun2, activity)), 0, splitSpace, 0);
        crazySplitButton.setText(content);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops receiving game events while the screen is not in the foreground; this pairs with
        // the addListener call in onResume.
        activity.pendingEvents.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the screen returns, the selection goes back to All, matching the
        // selectMode(null) call below.
        for (Button button : buttonList) {
            button.setBackgroundResource(R.drawable.menu_background_unselected);
        }

        allButton.setBackgroundResource(R.drawable.menu_background_selected);
        // Coin rows are shown only outside single play.
        coinsLayout.setVisibility(activity.gameClient.getPlayMode() == PlayMode.SINGLE ? View.GONE : View.VISIBLE);

        // Registers before selectMode, so the reply to any stats request made there reaches this
        // fragment.
        activity.pendingEvents.addListener(this);
        selectMode(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initial placeholder shown until onResume loads figures; the trailing newline keeps the
        // two-line height that the loaded text uses.
        xpText.setText(getString(R.string.Loading___) + "\n");
        xpProgressBar.setProgress(0);
        // Battle Royale has no single-play statistics, so its button is hidden in that mode; it
        // stays in buttonList either way.
        battleRoyaleButton.setVisibility(activity.gameClient.getPlayMode() == PlayMode.SINGLE ? View.GONE : View.VISIBLE);

        // One listener, onClick, serves every button and tells them apart by identity.
        doneButton.setOnClickListener(this);
        allButton.setOnClickListener(this);
        ffaButton.setOnClickListener(this);
        ffaUltraButton.setOnClickListener(this);
        zaButton.setOnClickListener(this);
        ffaClassicButton.setOnClickListener(this);
        teamsButton.setOnClickListener(this);
        teamsTimeButton.setOnClickListener(this);
        tdmButton.setOnClickListener(this);
        ffaTimeButton.setOnClickListener(this);
        ctfButton.setOnClickListener(this);
        dominationButton.setOnClickListener(this);
        paintButton.setOnClickListener(this);
        soccerButton.setOnClickListener(this);
        survivalButton.setOnClickListener(this);
        trickModeButton.setOnClickListener(this);
        split16xButton.setOnClickListener(this);
        campaignButton.setOnClickListener(this);
        crazySplitButton.setOnClickListener(this);
        royaleDuoButton.setOnClickListener(this);
        battleRoyaleButton.setOnClickListener(this);

        // Rebuilt on every view creation so the list holds this view's buttons and not those of an
        // earlier, destroyed view.
        buttonList = new ArrayList<>();
        buttonList.add(allButton);
        buttonList.add(ffaButton);
        buttonList.add(ffaUltraButton);
        buttonList.add(zaButton);
        buttonList.add(ffaClassicButton);
        buttonList.add(teamsButton);
        buttonList.add(teamsTimeButton);
        buttonList.add(tdmButton);
        buttonList.add(ffaTimeButton);
        buttonList.add(ctfButton);
        buttonList.add(dominationButton);
        buttonList.add(paintButton);
        buttonList.add(survivalButton);
        buttonList.add(soccerButton);
        buttonList.add(trickModeButton);
        buttonList.add(split16xButton);
        buttonList.add(campaignButton);
        buttonList.add(crazySplitButton);
        buttonList.add(royaleDuoButton);
        buttonList.add(battleRoyaleButton);
    }

}
