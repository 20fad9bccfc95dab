/*
 * Shows one player's profile screen. onViewCreated reads the selected account id from the
 * activity, points each button at the single onClick handler, hides badges and actions, and asks
 * the network client for account info and stats. When onStatsLoaded is called with the results, it
 * fills the names, level, badges, clan controls and block button, and keeps the AccountSettings in
 * playerData for later clan actions. Clicks do one of three things: act at once (clipboard, notes,
 * unblocking); open a dialog whose listener carries a numeric action code; or set a static field
 * or activity field and then call sendRequest with a request code. The fragment is registered as a
 * stats listener only between onResume and onPause, and places its two halves side by side in
 * landscape.
 */
package app.ui2;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import app.enums.LevelFormatter;
import app.game.Avatar;
import app.game.BufferFiller;
import app.game.ElementType;
import app.game.GuildRank;
import app.game.TimeUtil;
import app.game.Record;
import app.game.Region;
import app.game.SessionStats;
import app.game.Temperament;
import app.ui.DialogActionListener;
import app.ui.DialogClickListener;
import app.util.GameUtils;
import app.dialog.DialogHelper;
import app.account.AccountSettings;
import settings.ListCategory;
import settings.PlayerSettings;
import settings.PlayerStatsListener;
import settings.ViewHelpers;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import tasks.UiRunnable;

public class PlayerFragment extends ThemedFragment implements View.OnClickListener, PlayerStatsListener, BufferFiller {
    public static final int DEFAULT_MODE = 0;

    /**
     * Account id of the viewed player, copied from activity.selectedAccountId in onViewCreated. -1
     * hides the actions that need a concrete account, and the local account's own id hides the
     * ones aimed at another player.
     */
    public int playerId;
    /**
     * Coloured version of the loaded player name, built in onStatsLoaded. The give-plasma message
     * concatenates it into a String, which keeps only its plain text.
     */
    public CharSequence playerDisplayName;
    /**
     * Taken from activity.selectedAccountName. When non-empty it is shown in the playerName view
     * and preferred over the header text when copying a name.
     */
    public CharSequence playerNote;
    /**
     * Loaded stats for the viewed player, null until onStatsLoaded runs. Promote and demote read
     * its clanRole; their buttons become visible only after it is assigned.
     */
    public AccountSettings playerData = null;
    /**
     * Read only by the community button to choose AvatarFragment.defaultCategory, checked in the
     * order FFA, team, duel.
     */
    public boolean challengeFfaSelected = false;
    public boolean challengeTeamSelected = false;
    public boolean challengeDuelSelected = false;
    public LinearLayout mainLayout;
    public LinearLayout topLayout;
    public LinearLayout bottomLayout;

    /**
     * Holds the per-player note; its text is saved only when setNoteButton is clicked.
     */
    public EditText noteField;

    public TextView playerName;
    public TextView clanName;
    public ImageView clanRoleLeftIcon;
    public ImageView clanRoleRightIcon;

    public TextView accountId;
    public TextView accountName;
    public TextView accountLevel;
    public TextView modLabel;
    public TextView youtubeLabel;
    public TextView bannedLabel;
    public TextView chatBannedLabel;
    public TextView arenaBannedLabel;
    public TextView blockedLabel;

    public TextView friendLabel;
    public TextView friendRequestSentLabel;
    public TextView friendRequestReceivedLabel;

    public TextView vetLabel;
    public TextView legendLabel;
    public TextView heroLabel;
    public TextView championLabel;
    public TextView statusLabel;

    public TextView supporterLabel;
    public TextView conquerorLabel;
    public TextView trickyLabel;
    public TextView masterTamerLabel;
    public TextView tycoonLabel;

    public TextView viewCountLabel;
    public TextView profileLabel;
    public ImageView profileImage;

    public Button requestFriendButton;
    public Button removeFriendButton;
    public Button blockButton;
    public Button clanInviteButton;
    public Button teamInviteButton;
    public Button copyNameButton;
    public Button copyIdButton;
    public Button doneButton;
    public ImageButton challengeButton;
    public ImageButton inviteButton;
    public ImageButton renameButton;
    public Button setNoteButton;
    public Button communityButton;
    public Button youtubeChannelButton;
    public Button givePlasmaButton;
    public ImageButton mailButton;
    public Button reportButton;
    public Button clanButton;
    public Button arenaHistoryButton;
    public Button statsButton;
    public Button achievementsButton;

    /**
     * These three clan buttons are hidden in onViewCreated and shown only by onStatsLoaded, after
     * playerData has been set.
     */
    public Button promoteButton;
    public Button demoteButton;
    public Button removeMemberButton;

    /**
     * Scans ListCategory.quattuordenary.items in list order and returns the first avatar whose
     * accountId matches, or null when none does. Used both to decide whether the channel button
     * appears and again when it is clicked.
     */
    public static Avatar findStreamer(int accountId) {
        for (Avatar avatar : (ArrayList<Avatar>) ListCategory.quattuordenary.items)
            if (avatar.accountId == accountId)
                return avatar;

        return null;
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching because the fragment framework adds the returned view to the
        // container itself. The lookups below only cache views; listeners, texts and visibility
        // are set up in onViewCreated.
        View view = inflater.inflate(R.layout.fragment_player, container, false);

        accountName = view.findViewById(R.id.tvAccountName);
        playerName = view.findViewById(R.id.tvPlayerName);
        clanName = view.findViewById(R.id.tvClanName);
        clanRoleLeftIcon = view.findViewById(R.id.ivClanRoleL);
        clanRoleRightIcon = view.findViewById(R.id.ivClanRoleR);
        statusLabel = view.findViewById(R.id.tvStatus);
        accountLevel = view.findViewById(R.id.tvAccountLevel);
        accountId = view.findViewById(R.id.tvAccountID);
        modLabel = view.findViewById(R.id.tvMod);
        youtubeLabel = view.findViewById(R.id.tvYT);
        vetLabel = view.findViewById(R.id.tvVET);
        legendLabel = view.findViewById(R.id.tvLegend);
        heroLabel = view.findViewById(R.id.tvHero);
        championLabel = view.findViewById(R.id.tvChampion);
        supporterLabel = view.findViewById(R.id.tvSupporter);
        conquerorLabel = view.findViewById(R.id.tvConqueror);
        trickyLabel = view.findViewById(R.id.tvTricky);
        masterTamerLabel = view.findViewById(R.id.tvMasterTamer);
        tycoonLabel = view.findViewById(R.id.tvTycoon);
        viewCountLabel = view.findViewById(R.id.tvViewCount);

        bannedLabel = view.findViewById(R.id.tvBanned);
        chatBannedLabel = view.findViewById(R.id.tvChatBanned);
        arenaBannedLabel = view.findViewById(R.id.tvArenaBanned);
        blockedLabel = view.findViewById(R.id.tvBlocked);

        friendLabel = view.findViewById(R.id.tvFriend);
        friendRequestSentLabel = view.findViewById(R.id.tvFriendRequestSent);
        friendRequestReceivedLabel = view.findViewById(R.id.tvFriendRequestReceived);

        profileLabel = view.findViewById(R.id.tvProfile);
        profileImage = view.findViewById(R.id.ivProfile);
        noteField = view.findViewById(R.id.etNote);

        requestFriendButton = view.findViewById(R.id.bRequestFriend);
        removeFriendButton = view.findViewById(R.id.bRemoveFriend);
        blockButton = view.findViewById(R.id.bBlock);
        challengeButton = view.findViewById(R.id.ibChallenge);
        inviteButton = view.findViewById(R.id.ibInvite);
        renameButton = view.findViewById(R.id.ibRename);
        setNoteButton = view.findViewById(R.id.bSetNote);
        communityButton = view.findViewById(R.id.bCommunity);
        youtubeChannelButton = view.findViewById(R.id.bYTChannel);
        givePlasmaButton = view.findViewById(R.id.bGivePlasma);
        mailButton = view.findViewById(R.id.ibMail);
        reportButton = view.findViewById(R.id.bReport);
        clanInviteButton = view.findViewById(R.id.bClanInvite);
        teamInviteButton = view.findViewById(R.id.bTeamInvite);

        promoteButton = view.findViewById(R.id.bPromote);
        demoteButton = view.findViewById(R.id.bDemote);
        removeMemberButton = view.findViewById(R.id.bRemoveMember);

        copyNameButton = view.findViewById(R.id.bCopyName);
        copyIdButton = view.findViewById(R.id.bCopyID);
        doneButton = view.findViewById(R.id.bDone);
        clanButton = view.findViewById(R.id.bClan);
        arenaHistoryButton = view.findViewById(R.id.bArenaHistory);
        statsButton = view.findViewById(R.id.bStats);
        achievementsButton = view.findViewById(R.id.bAchievements);

        // These three layouts are resized by updateLayoutOrientation, so that method can only run
        // once they have been looked up here.
        mainLayout = view.findViewById(R.id.llMain);
        topLayout = view.findViewById(R.id.llTop);
        bottomLayout = view.findViewById(R.id.llBottom);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Both values come from the activity's current selection, so the activity has to set them
        // before this fragment's view is created.
        playerId = activity.selectedAccountId;
        playerNote = activity.selectedAccountName;

        // Every button routes to onClick, which tells them apart by comparing the view reference.
        statsButton.setOnClickListener(this);
        achievementsButton.setOnClickListener(this);
        clanButton.setOnClickListener(this);
        arenaHistoryButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        copyNameButton.setOnClickListener(this);
        copyIdButton.setOnClickListener(this);

        requestFriendButton.setOnClickListener(this);
        removeFriendButton.setOnClickListener(this);
        blockButton.setOnClickListener(this);
        challengeButton.setOnClickListener(this);
        inviteButton.setOnClickListener(this);
        renameButton.setOnClickListener(this);
        setNoteButton.setOnClickListener(this);
        communityButton.setOnClickListener(this);
        youtubeChannelButton.setOnClickListener(this);
        givePlasmaButton.setOnClickListener(this);
        mailButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        clanInviteButton.setOnClickListener(this);
        teamInviteButton.setOnClickListener(this);
        promoteButton.setOnClickListener(this);
        demoteButton.setOnClickListener(this);
        removeMemberButton.setOnClickListener(this);

        // Placeholders stay until onStatsLoaded replaces them.
        accountName.setText(getString(R.string.Loading___));
        accountLevel.setText(getString(R.string.Loading___));
        accountId.setText(getString(R.string.Loading___));

        statusLabel.setVisibility(View.GONE);
        modLabel.setVisibility(View.GONE);
        youtubeLabel.setVisibility(View.GONE);

        vetLabel.setVisibility(View.GONE);
        legendLabel.setVisibility(View.GONE);
        heroLabel.setVisibility(View.GONE);
        championLabel.setVisibility(View.GONE);

        supporterLabel.setVisibility(View.GONE);
        conquerorLabel.setVisibility(View.GONE);
        trickyLabel.setVisibility(View.GONE);
        masterTamerLabel.setVisibility(View.GONE);
        tycoonLabel.setVisibility(View.GONE);

        bannedLabel.setVisibility(View.GONE);
        chatBannedLabel.setVisibility(View.GONE);
        arenaBannedLabel.setVisibility(View.GONE);
        // The blocked label can be decided locally from gameState.blockedAccountIds, so it is set
        // now rather than after loading.
        blockedLabel.setVisibility(activity.gameState.blockedAccountIds.contains(playerId) ? View.VISIBLE : View.GONE);

        friendLabel.setVisibility(View.GONE);
        friendRequestReceivedLabel.setVisibility(View.GONE);
        friendRequestSentLabel.setVisibility(View.GONE);

        requestFriendButton.setVisibility(View.GONE);
        removeFriendButton.setVisibility(View.GONE);

        // Lets the profile text scroll inside its own view when it is longer than the view.
        profileLabel.setMovementMethod(new ScrollingMovementMethod());

        // Challenge, invite, note, plasma and mail each require a login ticket, a real id (not -1)
        // and an id other than the local account's. Example: viewing your own profile while logged
        // in hides all five.
        challengeButton.setVisibility((activity.gameState.loginTicket != null && playerId != -1 && playerId != activity.networkClient.getLocalAccountId()) ? View.VISIBLE : View.GONE);

        inviteButton.setVisibility((activity.gameState.loginTicket != null && playerId != -1 && playerId != activity.networkClient.getLocalAccountId()) ? View.VISIBLE : View.GONE);

        // Renaming is local, so it skips the login-ticket check but still excludes -1 and the
        // local account.
        renameButton.setVisibility((playerId != -1 && playerId != activity.networkClient.getLocalAccountId()) ? View.VISIBLE : View.GONE);

        // A green background marks a player who already has an entry in gameState.friendlyNames.
        renameButton.setBackgroundResource(activity.gameState.friendlyNames.containsKey(playerId) ? R.drawable.button_menu_green : R.drawable.button_menu);

        setNoteButton.setVisibility((activity.gameState.loginTicket != null && playerId != -1 && playerId != activity.networkClient.getLocalAccountId()) ? View.VISIBLE : View.GONE);

        givePlasmaButton.setVisibility((activity.gameState.loginTicket != null && playerId != -1 && playerId != activity.networkClient.getLocalAccountId()) ? View.VISIBLE : View.GONE);

        mailButton.setVisibility((activity.gameState.loginTicket != null && playerId != -1 && playerId != activity.networkClient.getLocalAccountId()) ? View.VISIBLE : View.GONE);

        youtubeChannelButton.setText(getString(R.string.Tuber) + " " + getString(R.string.Channel));
        communityButton.setText(GameUtils.createColoredSpannable(getString(R.string.Community), false, GameUtils.paletteBytes));

        communityButton.setVisibility(View.GONE);
        youtubeChannelButton.setVisibility(View.GONE);

        // Clan controls stay hidden until onStatsLoaded knows the viewed player's clan and can
        // compare it with the local clan and role.
        clanButton.setVisibility(View.GONE);
        arenaHistoryButton.setVisibility(View.GONE);
        clanInviteButton.setVisibility(View.GONE);
        playerName.setVisibility(View.GONE);

        clanName.setVisibility(View.GONE);
        clanRoleLeftIcon.setVisibility(View.GONE);
        clanRoleRightIcon.setVisibility(View.GONE);
        promoteButton.setVisibility(View.GONE);
        demoteButton.setVisibility(View.GONE);
        removeMemberButton.setVisibility(View.GONE);

        // Notes are stored per account id in gameState.notes; a missing entry shows as empty text.
        String note = (String) activity.gameState.notes.get(playerId);
        noteField.setText(note == null ? "" : note);
        noteField.setFocusable(true);
        noteField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // Limits the note field to 32 characters.
        noteField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});

        // Two requests start here: account info answered to this fragment, and stats answered
        // through a PlayerViewBinder that wraps it. INVISIBLE keeps the image's space in the
        // layout while it has nothing to show, unlike GONE.
        activity.networkClient.requestAccountInfo(null, playerId, this);
        profileImage.setVisibility(View.INVISIBLE);
        activity.networkClient.requestStats(playerId, new PlayerViewBinder(this));

        // Applies the current orientation once; later changes arrive through
        // onConfigurationChanged.
        updateLayoutOrientation(getResources().getConfiguration());
    }

    /**
     * Receives batch arrays and forwards only accountIds, xps, temperaments and premiums, posted
     * to the UI thread in a UiRunnable with mode 1. regions, temperaments2 and totalScores are not
     * passed on. The null check skips the work once the fragment has no activity.
     */
    @Override
    public void fillArrays(int[] accountIds, byte[] xps, byte[] temperaments, boolean[] premiums, Region[] regions,
                           Temperament[] temperaments2, short[] totalScores) {
        if (activity == null)
            return;

        activity.runOnUiThread(new UiRunnable(this, accountIds, xps, temperaments, premiums, 1));
    }

    /**
     * Fills the screen from loaded stats. It returns early when detached, stores accountSettings
     * in playerData, derives the level line, sets names and badges, then decides the clan and
     * block controls. Most of the parameters are not read here.
     */
    @Override
    public void onStatsLoaded(SessionStats sessionStats, AccountSettings accountSettings, Set supporterAccountNames, String clanName, String playerName, byte[] playerColors, boolean loggedIn, Set newBlockedAccounts,
            boolean clanChallengesAllowed, HashSet ownedCosmetics, HashMap clanMemberIdToName, Set newMemberIds, Set oldMemberIds, Set newClanMemberIds, HashSet validAccountIds, boolean enableTeamChallenges, HashSet purchaseDetails, boolean isMuted) {
        if (activity == null)
            return;

        this.playerData = accountSettings;
        String clanName1 = playerData.clanName;
        byte[] clanColors1 = playerData.clanColors;
        GuildRank clanRole1 = playerData.clanRole;
        // sessionStats.totalTime is the quantity fed to the XP level functions below.
        long totalXp = sessionStats.totalTime;
        int level = LevelFormatter.levelFromXp(totalXp);
        // level mode 2 uses the alternate XP thresholds
        long currentXpThreshold = (activity.levelMode == 2) ? LevelFormatter.xpThresholdAlt(level) : LevelFormatter.xpThreshold(level);
        long nextXpThreshold = (activity.levelMode == 2) ? LevelFormatter.xpThresholdAlt(level + 1) : LevelFormatter.xpThreshold(level + 1);
        // Fraction of the way from this level's threshold to the next. Example: thresholds 1000
        // and 2000 with totalXp 1500 give (1500 - 1000) / (2000 - 1000) = 0.5.
        float levelProgress = (float) (totalXp - currentXpThreshold) / (nextXpThreshold - currentXpThreshold);
        playerDisplayName = GameUtils.createColoredSpannable(playerName, false, playerColors);

        // activity.coloredName is built from the viewed player's clan name and colours and lives
        // on the activity. The clan button checks below read it back rather than clanName1.
        activity.coloredName = GameUtils.createColoredName(clanName1, clanColors1, activity.supporterNames.contains(clanName1), activity.devNames.contains(clanName1));

        // The header asks gameState.getFriendlyName for this id, passing the coloured name as its
        // second argument, so a locally set friendly name can take the place of the real name.
        accountName.setText(activity.gameState.getFriendlyName(playerId, playerDisplayName));

        // The level is computed again from totalXp instead of reusing level. The integer formatter
        // rounds the percentage, so progress 0.5 at level 7 gives "Level 7 (50%)".
        String progressStr = getString(R.string.Level) + " " + LevelFormatter.levelFromXp(totalXp) + " (" + NumberFormat.getIntegerInstance().format(levelProgress * 100) + "%)";
        accountLevel.setText(progressStr);
        accountLevel.setTextColor(GameUtils.decodePaletteColor(TimeUtil.emptyBytes[0]));

        // The id line reads activity.selectedAccountId, which onViewCreated also copied into
        // playerId.
        ViewHelpers.appendIntToText(new StringBuilder().append(getString(R.string.Account_ID)).append(" "), activity.selectedAccountId, accountId);

        // ============================================
        // UPDATE BADGES/LABELS
        // ============================================
        modLabel.setVisibility(activity.game.moderatorIds.contains(playerId) ? View.VISIBLE : View.GONE);
        // The channel button also needs an entry in the streamer list, so the findStreamer lookup
        // in onClick normally finds the same avatar.
        youtubeLabel.setVisibility(activity.tuberIds.contains(playerId) ? View.VISIBLE : View.GONE);
        youtubeChannelButton.setVisibility(activity.tuberIds.contains(playerId) && (findStreamer(playerId) != null) ? View.VISIBLE : View.GONE);

        // The extra name line shows the name taken from the activity's selection, not the loaded
        // name, and is hidden when that is null or empty.
        if (playerNote != null && playerNote.length() > 0) {
            this.playerName.setVisibility(View.VISIBLE);
            this.playerName.setText(playerNote);
        } else {
            this.playerName.setVisibility(View.GONE);
        }

        // Arena history becomes visible only after stats load; its click still checks the login
        // ticket.
        arenaHistoryButton.setVisibility(View.VISIBLE);
        // Hands the loaded name, colours and clan to activity.game for this id.
        activity.game.setPlayerInfo(playerId, null, null, playerName, playerColors, clanName1, clanColors1, null);

        if (clanName1 != null && clanName1.length() > 0) {
            this.clanName.setVisibility(View.VISIBLE);
            this.clanName.setText(GameUtils.createColoredName(clanName1, clanColors1, activity.supporterNames.contains(clanName1), activity.devNames.contains(clanName1)));
            // Star icons for the viewed player's clan role are set from clanRole1.
            GameUtils.setStarImages(clanRole1, clanRoleLeftIcon, clanRoleRightIcon);
        } else {
            this.clanName.setVisibility(View.GONE);
        }

        // An empty coloredName hides the clan button.
        clanButton.setVisibility((activity.coloredName.length() == 0) ? View.GONE : View.VISIBLE);
        // Clan invite is offered when the viewed player's clan name differs from the local clan
        // name, and only if the local role is leader, diamond, admin or elder.
        clanInviteButton.setVisibility((!activity.coloredName.equals(activity.gameState.clanName) && (activity.gameState.clanRole == GuildRank.leader || activity.gameState.clanRole == GuildRank.diamond || activity.gameState.clanRole == GuildRank.admin || activity.gameState.clanRole == GuildRank.elder)) ? View.VISIBLE : View.GONE);
        // Removal needs the same clan and a local role of leader, diamond or admin, so an elder
        // can invite but cannot remove.
        removeMemberButton.setVisibility((activity.coloredName.toString().equals(activity.gameState.clanName) && (activity.gameState.clanRole == GuildRank.leader || activity.gameState.clanRole == GuildRank.diamond || activity.gameState.clanRole == GuildRank.admin)) ? View.VISIBLE : View.GONE);
        // Promote and demote both need the same clan and a local role whose getPower is strictly
        // higher than the viewed player's. Equal powers hide both buttons.
        promoteButton.setVisibility((activity.coloredName.toString().equals(activity.gameState.clanName) && activity.gameState.clanRole.getPower() > clanRole1.getPower()) ? View.VISIBLE : View.GONE);
        demoteButton.setVisibility((activity.coloredName.toString().equals(activity.gameState.clanName) && activity.gameState.clanRole.getPower() > clanRole1.getPower()) ? View.VISIBLE : View.GONE);

        // Promote and demote clicks disable all three clan buttons; whenever this method runs
        // again, the ones still shown are enabled again.
        if (removeMemberButton.getVisibility() == View.VISIBLE)
            removeMemberButton.setEnabled(true);

        if (promoteButton.getVisibility() == View.VISIBLE)
            promoteButton.setEnabled(true);

        if (demoteButton.getVisibility() == View.VISIBLE)
            demoteButton.setEnabled(true);

        // Blocking needs a concrete id but, unlike challenge, no login ticket. Its text follows
        // whether the id is in the current blocked set.
        blockButton.setVisibility((playerId == -1) ? View.GONE : View.VISIBLE);
        blockButton.setText(getString(activity.gameState.blockedAccountIds.contains(playerId) ? R.string.UNBLOCK : R.string.BLOCK));

        teamInviteButton.setVisibility((activity.gameState.loginTicket == null) ? View.GONE : View.VISIBLE);
    }

    /**
     * In landscape the two halves sit side by side, each with zero width and weight 1, so they
     * split the width equally. Otherwise they stack with zero height and weight 1, splitting the
     * height. Each branch shares one new LayoutParams object between both halves.
     */
    public final void updateLayoutOrientation(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mainLayout.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams paramsHorizontal = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f
            );

            topLayout.setLayoutParams(paramsHorizontal);
            bottomLayout.setLayoutParams(paramsHorizontal);
        } else {
            mainLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams paramsVertical = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f
            );

            topLayout.setLayoutParams(paramsVertical);
            bottomLayout.setLayoutParams(paramsVertical);
        }
    }


    /**
     * Dispatches by comparing the clicked view with each cached button. At most one branch runs,
     * and a view matching none does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view == doneButton) {
            activity.onBackPressed();
        } else if (view == copyNameButton) {
            // Prefers the selection name. If that is null or empty, the header text (which may be
            // a friendly name) is copied instead, as plain text.
            CharSequence nameToCopy = (playerNote == null || playerNote.length() == 0) ? accountName.getText().toString() : playerNote;
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(getString(R.string.COPY_NAME), nameToCopy);
            clipboard.setPrimaryClip(clip);
            activity.showMessage(Toast.LENGTH_SHORT, getString(R.string.Copied_to_clipboard_));
        } else if (view == copyIdButton) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // The id is copied as decimal text, e.g. 12345 becomes "12345".
            ClipData clip = ClipData.newPlainText(getString(R.string.COPY_ID), "" + playerId);
            clipboard.setPrimaryClip(clip);
            activity.showMessage(Toast.LENGTH_SHORT, getString(R.string.Copied_to_clipboard_));
        } else if (view == requestFriendButton) {
            // Friend requests need a login ticket; without one the user is asked to sign in and
            // nothing is sent.
            if (activity.gameState.loginTicket == null) {
                activity.showSignInPrompt();
                return;
            }

            activity.networkClient.sendFriendRequest(playerId);
            // Nothing in this class enables the button again, so from here a request can be sent
            // at most once per view. Sending also clears the blocked label, in line with the block
            // dialog's note that a friend request unblocks.
            requestFriendButton.setEnabled(false);
            blockedLabel.setVisibility(View.GONE);

            // If the player had already sent a request to us, the screen now shows them as a
            // friend; otherwise it shows the request as sent.
            if (friendRequestReceivedLabel.getVisibility() == View.VISIBLE) {
                friendRequestReceivedLabel.setVisibility(View.GONE);
                friendLabel.setVisibility(View.VISIBLE);
            } else {
                friendRequestSentLabel.setVisibility(View.VISIBLE);
            }
        } else if (view == removeFriendButton) {
            // Removal happens only through AccountDialogClickListener code 0 after the user
            // confirms; No just closes the dialog.
            AlertDialog.Builder ad = new AlertDialog.Builder(activity);
            ad.setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Are_You_Sure_))
                    .setMessage(TextUtils.concat(getString(R.string.Remove_Friend) + ": ", accountName.getText()))
                    .setPositiveButton(getString(R.string.Yes), new AccountDialogClickListener(this, 0))
                    .setNegativeButton(getString(R.string.No), null).show();
        } else if (view == blockButton) {
            // Unblocking is immediate and updates the button and label here. Blocking goes through
            // a confirmation whose listener, code 3, does the work.
            if (activity.gameState.blockedAccountIds.contains(playerId)) {
                activity.gameState.unblockAccount(playerId, activity);
                blockButton.setText(getString(R.string.BLOCK));
                blockedLabel.setVisibility(View.GONE);
            } else {
                AlertDialog.Builder ad = new AlertDialog.Builder(activity);
                ad.setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Are_You_Sure_))
                        .setMessage(getString(R.string.BLOCK) + ": " + accountName.getText().toString() + ". " + getString(R.string.Note__You_can_unblock_someone_by_sending_them_a_friend_request_))
                        .setPositiveButton(getString(R.string.Yes), new AccountDialogClickListener(this, 3))
                        .setNegativeButton(getString(R.string.No), null).show();
            }
        } else if (view == challengeButton) {
            // Builds the challenge options dialog in code. Its boxes are a mayhem toggle, four
            // split choices, then the FFA and 1v1 choices, stacked vertically in that order.
            final CheckBox ffaCheckbox = new CheckBox(activity);
            ffaCheckbox.setText(getString(R.string.FFA_ULTRA));
            ffaCheckbox.setTextColor(t.e.b(activity, R.color.text_white));
            ffaCheckbox.setChecked(false);

            final CheckBox duelCheckbox = new CheckBox(activity);
            duelCheckbox.setText(getString(R.string._1v1_Pure));
            duelCheckbox.setTextColor(t.e.b(activity, R.color.text_white));
            duelCheckbox.setChecked(false);

            final CheckBox mayhemCheckbox = new CheckBox(activity);
            mayhemCheckbox.setText(getString(R.string.MAYHEM_MODE));
            mayhemCheckbox.setTextColor(t.e.b(activity, R.color.Orange));
            // Mayhem starts from gameState.mayhem and reports changes through ToggleCheckListener
            // with code 8.
            mayhemCheckbox.setChecked(activity.gameState.mayhem);
            mayhemCheckbox.setOnCheckedChangeListener(new ToggleCheckListener(8, this));

            // All four split boxes are created before any listener is attached, so each listener
            // can be handed the other three.
            final CheckBox x8checkbox = new CheckBox(activity);
            final CheckBox x16checkbox = new CheckBox(activity);
            final CheckBox x32checkbox = new CheckBox(activity);
            final CheckBox x64checkbox = new CheckBox(activity);

            x8checkbox.setText(getString(R.string.SPLIT_) + " X8");
            x8checkbox.setTextColor(t.e.b(activity, R.color.text_white));
            // Each split box starts checked when gameState.splitPreference equals its index, 0 for
            // X8 up to 3 for X64. Its listener gets the same index.
            x8checkbox.setChecked(activity.gameState.splitPreference == 0);
            x8checkbox.setOnCheckedChangeListener(new SplitPreferenceListener(this, x16checkbox, x32checkbox, x64checkbox, 0));

            x16checkbox.setText(getString(R.string.SPLIT_) + " X16");
            x16checkbox.setTextColor(t.e.b(activity, R.color.text_white));
            x16checkbox.setChecked(activity.gameState.splitPreference == 1);
            x16checkbox.setOnCheckedChangeListener(new SplitPreferenceListener(this, x8checkbox, x32checkbox, x64checkbox, 1));

            x32checkbox.setText(getString(R.string.SPLIT_) + " X32");
            x32checkbox.setTextColor(t.e.b(activity, R.color.text_white));
            x32checkbox.setChecked(activity.gameState.splitPreference == 2);
            x32checkbox.setOnCheckedChangeListener(new SplitPreferenceListener(this, x8checkbox, x16checkbox, x64checkbox, 2));

            x64checkbox.setText(getString(R.string.SPLIT_) + " X64");
            x64checkbox.setTextColor(t.e.b(activity, R.color.text_white));
            x64checkbox.setChecked(activity.gameState.splitPreference == 3);
            x64checkbox.setOnCheckedChangeListener(new SplitPreferenceListener(this, x8checkbox, x16checkbox, x32checkbox, 3));

            // FFA and 1v1 each get a listener holding the other box, with indices 0 and 1.
            ffaCheckbox.setOnCheckedChangeListener(new CheckBoxUncheckListener(duelCheckbox, 0));
            duelCheckbox.setOnCheckedChangeListener(new CheckBoxUncheckListener(ffaCheckbox, 1));

            // OK passes both mode boxes to DialogClickListener with code 9; Cancel sends nothing.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.CHALLENGE_OPTIONS))
                    .setPositiveButton(getString(R.string.OK), new DialogClickListener(this, ffaCheckbox, duelCheckbox, 9))
                    .setNegativeButton(getString(R.string.CANCEL), null);

            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.addView(mayhemCheckbox);
            linearLayout.addView(x8checkbox);
            linearLayout.addView(x16checkbox);
            linearLayout.addView(x32checkbox);
            linearLayout.addView(x64checkbox);
            linearLayout.addView(ffaCheckbox);
            linearLayout.addView(duelCheckbox);
            alertDialog.setView(linearLayout);
            alertDialog.create().show();
        } else if (view == inviteButton) {
            AlertDialog.Builder ad = new AlertDialog.Builder(activity);
            ad.setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Are_You_Sure_))
                    .setMessage(getString(R.string.INVITE) + ": " + accountName.getText())
                    .setPositiveButton(getString(R.string.Yes), new AccountDialogClickListener(this, 1))
                    .setNegativeButton(getString(R.string.No), null).show();
        } else if (view == renameButton) {
            // Edits the local friendly name for this player; PlayerModerationDialogListener code 0
            // receives the input box.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.Rename));
            builder.setMessage(getString(R.string.Set_friendly_name_) + " " + getString(R.string.Leave_blank_for_none_));

            final EditText input = new EditText(activity);
            input.setInputType(InputType.TYPE_CLASS_TEXT);

            // An existing friendly name is filled in and fully selected, so typing replaces it.
            // The null argument means no name comes back when none is set, leaving the box empty.
            CharSequence currentFriendlyName = activity.gameState.getFriendlyName(playerId, null);
            if (currentFriendlyName != null) {
                input.setText(currentFriendlyName);
                if (currentFriendlyName.length() > 0)
                    input.setSelection(0, currentFriendlyName.length());
            }

            builder.setView(input);
            builder.setPositiveButton(getString(R.string.SAVE), new PlayerModerationDialogListener(this, input, 0));
            builder.setNegativeButton(getString(R.string.CANCEL), null);

            // The input is passed on only when it holds an existing name; otherwise null is
            // passed.
            DialogHelper.showDialogWithInput(builder, (currentFriendlyName == null || currentFriendlyName.length() <= 0) ? null : input);
        } else if (view == setNoteButton) {
            // Saves the note locally. Empty text removes the entry for this id; any other text is
            // stored, replacing an older note. The whole settings object is then written through a
            // private preferences editor.
            PlayerSettings playerSettings = activity.gameState;
            String note = noteField.getText().toString();
            SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
            if (note.length() == 0) {
                playerSettings.notes.remove(playerId);
            } else {
                playerSettings.notes.put(playerId, note);
            }
            playerSettings.savePreferences(editor);
            DialogHelper.showDialog(activity, getString(R.string.Information), getString(R.string.Saved_), getString(R.string.OK), null);
        } else if (view == givePlasmaButton) {
            // Asks for an amount on a numeric keyboard. PlayerModerationDialogListener code 1
            // receives the input; the message lists the target name, the id and a cost of 100
            // plasma.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.GIVE_PLASMA));

            String message = getString(R.string.GIVE_PLASMA) + " " + getString(R.string.To) + "\n"
                    + playerDisplayName + "\n"
                    + playerId + "\n"
                    + getString(R.string.Cost_) + " 100 " + getString(R.string.Plasma) + "\n"
                    + getString(R.string.Specify_amount_);
            builder.setMessage(message);

            final EditText input = new EditText(activity);
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            builder.setView(input);
            builder.setPositiveButton(getString(R.string.OK), new PlayerModerationDialogListener(this, input, 1));
            builder.setNegativeButton(getString(R.string.CANCEL), null);

            DialogHelper.showDialogWithInput(builder, input);
        } else if (view == mailButton) {
            // Recipient id and name are stored on the activity before request 51 is sent.
            activity.mailRecipientId = playerId;
            activity.mailRecipientName = accountName.getText().toString();
            activity.sendRequest((byte) 51, (byte) 0);
        } else if (view == reportButton) {
            // Reporting needs a login ticket, like friend requests.
            if (activity.gameState.loginTicket == null) {
                activity.showSignInPrompt();
                return;
            }
            activity.sendRequest((byte) 36, (byte) 0);
        } else if (view == clanInviteButton) {
            // Sends one invite, disables the button and asks for fresh account info. This class
            // does not enable the button again.
            activity.networkClient.sendClanInvite(playerId);
            clanInviteButton.setEnabled(false);
            activity.networkClient.requestAccountInfo(null, playerId, this);
        } else if (view == teamInviteButton) {
            // The static mode is assigned before the request, the same order used for the arena
            // history and community branches.
            SelectTeamFragment.mode = 2;
            activity.sendRequest((byte) 33, (byte) 0);
        } else if (view == removeMemberButton) {
            // BAN (code 2) and REMOVE (code 3) read the same reason field; Cancel does nothing.
            AlertDialog.Builder kickDialog = new AlertDialog.Builder(activity);
            kickDialog.setTitle(activity.getString(R.string.Are_You_Sure_));
            final EditText input = new EditText(activity);
            input.setInputType(InputType.TYPE_CLASS_TEXT);

            TextView text = new TextView(activity);
            StringBuilder sb = new StringBuilder();
            ViewHelpers.appendResourceName(activity, R.string.Remove_Clan_Member, sb, ": ");
            sb.append(accountName.getText()).append("\n").append(activity.getString(R.string.Specify_Reason_));
            text.setText(sb.toString());

            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.addView(text);
            linearLayout.addView(input);
            kickDialog.setView(linearLayout);

            kickDialog.setPositiveButton(activity.getString(R.string.BAN), new PlayerModerationDialogListener(this, input, 2))
                    .setNeutralButton(activity.getString(R.string.REMOVE), new PlayerModerationDialogListener(this, input, 3))
                    .setNegativeButton(activity.getString(R.string.CANCEL), null);

            kickDialog.show();
        } else if (view == promoteButton) {
            // nextRole holds the viewed player's current role from playerData, which is set before
            // this button can be visible. Diamond and leader go through a confirmation,
            // AccountDialogClickListener code 2, whose text warns of a new leader. Any other role
            // is sent directly as nextRole.promote().
            GuildRank nextRole = playerData.clanRole;
            if (nextRole != GuildRank.diamond && nextRole != GuildRank.leader) {
                activity.networkClient.promoteMember(playerId, nextRole.promote());
                // All three clan buttons stay disabled until onStatsLoaded runs again and enables
                // the visible ones.
                promoteButton.setEnabled(false);
                demoteButton.setEnabled(false);
                removeMemberButton.setEnabled(false);
                activity.networkClient.requestAccountInfo(null, playerId, this);
            } else {
                String message = getString(R.string.Promote_Clan_Member) + ": " + accountName.getText() + " " + getString(R.string.You_are_about_to_make_a_new_leader_);
                new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.Are_You_Sure_))
                        .setMessage(message)
                        .setPositiveButton(getString(R.string.Yes), new AccountDialogClickListener(this, 2))
                        .setNegativeButton(getString(R.string.No), null).show();
            }
        } else if (view == demoteButton) {
            // Demotion has no confirmation. It sends nextRole.demote() for the current role, then
            // locks the clan buttons and refreshes the same way as promotion.
            GuildRank nextRole = playerData.clanRole;
            activity.networkClient.demoteMember(playerId, nextRole.demote());
            promoteButton.setEnabled(false);
            demoteButton.setEnabled(false);
            removeMemberButton.setEnabled(false);
            activity.networkClient.requestAccountInfo(null, playerId, this);
        } else if (view == achievementsButton) {
            activity.sendRequest((byte) 18, (byte) 0);
        } else if (view == statsButton) {
            activity.sendRequest((byte) 17, (byte) 0);
        } else if (view == clanButton) {
            activity.sendRequest((byte) 23, (byte) 0);
        } else if (view == arenaHistoryButton) {
            // Arena history needs a login ticket. The player id is placed in
            // ArenaHistoryFragment.accountId before request 47.
            if (activity.gameState.loginTicket == null) {
                activity.showSignInPrompt();
                return;
            }
            ArenaHistoryFragment.accountId = playerId;
            activity.sendRequest((byte) 47, (byte) 0);
        } else if (view == communityButton) {
            // The first set flag picks the category; with none set, AvatarFragment.defaultCategory
            // keeps its current value. The search is then preset to the player id as text.
            if (challengeFfaSelected)
                AvatarFragment.defaultCategory = ListCategory.septendenary;
            else if (challengeTeamSelected)
                AvatarFragment.defaultCategory = ListCategory.octodenary;
            else if (challengeDuelSelected)
                AvatarFragment.defaultCategory = ListCategory.vigenary;

            AvatarFragment.pendingSearch = "" + playerId;
            activity.sendRequest((byte) 16, (byte) 0);
        } else if (view == youtubeChannelButton) {
            // Looks up the streamer again, since the list may have changed after onStatsLoaded;
            // with no match the click does nothing. OK hands the streamer to DialogActionListener
            // code 21.
            Avatar streamer = findStreamer(playerId);
            if (streamer != null) {
                AlertDialog.Builder adb = new AlertDialog.Builder(activity);
                adb.setTitle(streamer.channelName);
                adb.setMessage(getString(R.string.youtube_prompt));
                adb.setPositiveButton(getText(R.string.OK), new DialogActionListener(this, 21, streamer));
                adb.setNegativeButton(getString(R.string.CANCEL), null);
                adb.show();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The superclass handles the change first, then the two halves are rearranged for the new
        // orientation.
        super.onConfigurationChanged(newConfig);
        updateLayoutOrientation(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting levelMode to 1 on each resume selects the standard thresholds in onStatsLoaded.
        activity.levelMode = 1;

        // Registration here is undone in onPause, so this fragment receives stats events only
        // while resumed.
        activity.game.statsListeners.add(this);

        // Records for this one player are requested only when the game reports its stats as ready.
        if (activity.game.isStatsReady()) {
            ArrayList<Record> records = new ArrayList<>();
            records.add(new Record(playerId));
            activity.game.requestRecords(records);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Friendly names set with the rename dialog are written to the activity's private
        // preferences whenever the screen pauses.
        activity.game.statsListeners.remove(this);
        activity.gameState.saveFriendlyNames(activity.getPreferences(Context.MODE_PRIVATE).edit());
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onAccountDetails(int r, int g, int b, int temperament, int xp, int venDamage, int venColorPref, long create, long lastVisitTime, String mil, String clanName, String nextClanName, String nextClanColors, Date lastCreationTime, GuildRank bombParticles, GuildRank nextClanColors2, GuildRank isArena, boolean formatTofatbottom, boolean isPast, byte[] viewer, byte[] colors, byte[] elements, ElementType[] hasFocus) {

    }

    @Override
    public void onPurchasesChanged(ArrayList totalDigs, boolean newPurchase) {

    }

    @Override
    public void onConnectionChanged(boolean foodQueue) {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onCoinsChanged(int missions) {

    }

    @Override
    public void onMessage(int particleCount, String newAssignments) {

    }

    @Override
    public void onNameChanged(String name) {

    }

    @Override
    public void onChatReceived(String total, String names, boolean diamondQuality) {

    }
}
