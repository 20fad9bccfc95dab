/*
 * Shows another player's profile and the actions a viewer can take on it: friendship and blocking,
 * challenges, clan membership changes, plasma gifts, private notes and friendly names.
 * onViewCreated reads the target account id from the activity, resets the views to a loading state
 * and sends two requests. requestStatsById, given this fragment as its listener, feeds
 * onSettingsUpdate, which fills the name, level and clan controls. requestPlayerProfile calls back
 * updateProfile, which fills the badges, profile text and friendship controls. While resumed the
 * fragment is registered as a snapshot listener, and onSnapshot drives the online-status line.
 * Clan actions disable their buttons and re-request stats, so the next onSettingsUpdate re-enables
 * whichever buttons are still visible.
 */
package software.torrozo.nebulous.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import app.model.GameListener;
import app.model.GameScreen;
import app.model.OwnerType;
import app.model.PurchaseRecord;
import app.model.ShopCategory;

import app.game.Avatar;
import software.torrozo.nebuluous_engine.ChallengeType;
import app.game.EjectType;
import app.game.Flavor;
import app.game.Halo;
import app.game.Hat;
import app.game.InviteStatus;
import app.game.MatchStats;
import app.game.ParticleType;
import app.game.Pet;
import app.game.PlayerRecord;
import app.game.Rank;
import app.game.Region;
import app.game.ServerCapacity;
import app.game.ServerListing;
import app.game.SnapshotListener;
import app.game.Theme;
import app.game.TimeUtil;
import app.game.Visibility;
import app.game.XpCurve;

import app.screens.ArenaHistoryFragment;

import app.dialog.DialogHelper;
import app.util.DisplayUtils;

import logging.Logger;

import software.torrozo.nebulous.R;

/**
 * Acts as the click listener for the buttons wired in onViewCreated, as a GameListener for the
 * stats reply and other game callbacks, and as a SnapshotListener for server status snapshots.
 */
public class PlayerProfileFragment extends BaseGameFragment implements View.OnClickListener, GameListener, SnapshotListener {

    public static final String TAG = PlayerProfileFragment.class.getName();

    /**
     * Account being viewed, copied from activity.viewedAccountId in onViewCreated and passed to
     * every request and action below. A value of -1 hides the challenge, invite, rename, note,
     * plasma, mail and block controls.
     */
    private int accountId;
    /**
     * Taken from activity.errorMessage in onViewCreated. When non-empty it is shown as the
     * player-name line, and COPY NAME puts it on the clipboard instead of the displayed account
     * name.
     */
    private CharSequence nickname;
    /**
     * Colored stored name built in onSettingsUpdate. It is null until the first stats reply, and
     * it is the fallback shown whenever no friendly name is set for the account.
     */
    private CharSequence displayName;

    /**
     * Player record from the latest onSettingsUpdate. The promote and demote handlers read its
     * rank, which is safe only because those buttons stay hidden until an onSettingsUpdate with
     * stats has stored it.
     */
    private PlayerRecord accountInfo = null;

    /**
     * Set from updateProfile. The community button is shown when any of the three is true. Its
     * click picks a shop category from the first true flag, checked in the order X, Y, A.
     */
    private boolean avatarXAvailable = false;
    private boolean avatarYAvailable = false;
    private boolean avatarAAvailable = false;

    /**
     * View references filled by onCreateView; the rest of the class reads them only after that has
     * run.
     */
    TextView accountNameText;
    TextView playerNameText;
    TextView clanNameText;
    ImageView clanRoleLeftImage;
    ImageView clanRoleRightImage;
    TextView statusText;
    TextView accountLevelText;
    TextView accountIdText;
    TextView modText;
    TextView youtubeText;
    TextView vetText;
    TextView legendText;
    TextView heroText;
    TextView championText;
    TextView supporterText;
    TextView conquerorText;
    TextView trickyText;
    TextView masterTamerText;
    TextView viewCountText;
    TextView bannedText;
    TextView chatBannedText;
    TextView arenaBannedText;
    TextView blockedText;
    TextView friendText;

    TextView friendRequestSentText;
    TextView friendRequestReceivedText;

    TextView profileText;
    ImageView profileImage;
    EditText noteEdit;

    Button requestFriendButton;
    Button blockButton;
    ImageButton challengeButton;
    ImageButton inviteButton;
    ImageButton renameButton;
    Button setNoteButton;

    Button communityButton;
    Button youtubeButton;
    Button givePlasmaButton;
    ImageButton mailButton;
    Button reportButton;

    Button clanInviteButton;
    Button teamInviteButton;
    Button promoteButton;
    Button demoteButton;
    Button removeMemberButton;

    Button removeFriendButton;

    Button copyNameButton;
    Button copyIdButton;

    Button doneButton;

    Button clanButton;
    Button arenaHistoryButton;

    Button statsButton;
    Button achievementsButton;

    LinearLayout mainLayout;
    LinearLayout topLayout;
    LinearLayout bottomLayout;

    /**
     * Re-applies the pane arrangement for the new orientation, using the same rules as at
     * creation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientationLayout(newConfig);
    }

    /**
     * Inflates fragment_player and caches each view the fragment touches. No listeners or content
     * are set here; onViewCreated, which runs after this returns, does that.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player, container, false);

        accountNameText = (TextView) view.findViewById(R.id.tvAccountName);
        playerNameText = (TextView) view.findViewById(R.id.tvPlayerName);
        clanNameText = (TextView) view.findViewById(R.id.tvClanName);
        clanRoleLeftImage = (ImageView) view.findViewById(R.id.ivClanRoleL);
        clanRoleRightImage = (ImageView) view.findViewById(R.id.ivClanRoleR);

        statusText = (TextView) view.findViewById(R.id.tvStatus);
        accountLevelText = (TextView) view.findViewById(R.id.tvAccountLevel);
        accountIdText = (TextView) view.findViewById(R.id.tvAccountID);
        modText = (TextView) view.findViewById(R.id.tvMod);
        youtubeText = (TextView) view.findViewById(R.id.tvYT);
        vetText = (TextView) view.findViewById(R.id.tvVET);
        legendText = (TextView) view.findViewById(R.id.tvLegend);
        heroText = (TextView) view.findViewById(R.id.tvHero);
        championText = (TextView) view.findViewById(R.id.tvChampion);
        supporterText = (TextView) view.findViewById(R.id.tvSupporter);
        conquerorText = (TextView) view.findViewById(R.id.tvConqueror);
        trickyText = (TextView) view.findViewById(R.id.tvTricky);
        masterTamerText = (TextView) view.findViewById(R.id.tvMasterTamer);
        viewCountText = (TextView) view.findViewById(R.id.tvViewCount);
        bannedText = (TextView) view.findViewById(R.id.tvBanned);
        chatBannedText = (TextView) view.findViewById(R.id.tvChatBanned);
        arenaBannedText = (TextView) view.findViewById(R.id.tvArenaBanned);
        blockedText = (TextView) view.findViewById(R.id.tvBlocked);
        friendText = (TextView) view.findViewById(R.id.tvFriend);
        friendRequestSentText = (TextView) view.findViewById(R.id.tvFriendRequestSent);
        friendRequestReceivedText = (TextView) view.findViewById(R.id.tvFriendRequestReceived);
        profileText = (TextView) view.findViewById(R.id.tvProfile);

        profileImage = (ImageView) view.findViewById(R.id.ivProfile);
        noteEdit = (EditText) view.findViewById(R.id.etNote);

        requestFriendButton = (Button) view.findViewById(R.id.bRequestFriend);
        removeFriendButton = (Button) view.findViewById(R.id.bRemoveFriend);
        blockButton = (Button) view.findViewById(R.id.bBlock);

        challengeButton = (ImageButton) view.findViewById(R.id.ibChallenge);
        inviteButton = (ImageButton) view.findViewById(R.id.ibInvite);
        renameButton = (ImageButton) view.findViewById(R.id.ibRename);
        setNoteButton = (Button) view.findViewById(R.id.bSetNote);

        communityButton = (Button) view.findViewById(R.id.bCommunity);
        youtubeButton = (Button) view.findViewById(R.id.bYTChannel);
        givePlasmaButton = (Button) view.findViewById(R.id.bGivePlasma);
        mailButton = (ImageButton) view.findViewById(R.id.ibMail);
        reportButton = (Button) view.findViewById(R.id.bReport);

        clanInviteButton = (Button) view.findViewById(R.id.bClanInvite);
        teamInviteButton = (Button) view.findViewById(R.id.bTeamInvite);
        promoteButton = (Button) view.findViewById(R.id.bPromote);
        demoteButton = (Button) view.findViewById(R.id.bDemote);
        removeMemberButton = (Button) view.findViewById(R.id.bRemoveMember);

        copyNameButton = (Button) view.findViewById(R.id.bCopyName);
        copyIdButton = (Button) view.findViewById(R.id.bCopyID);
        doneButton = (Button) view.findViewById(R.id.bDone);

        clanButton = (Button) view.findViewById(R.id.bClan);
        arenaHistoryButton = (Button) view.findViewById(R.id.bArenaHistory);

        statsButton = (Button) view.findViewById(R.id.bStats);
        achievementsButton = (Button) view.findViewById(R.id.bAchievements);

        mainLayout = (LinearLayout) view.findViewById(R.id.llMain);
        topLayout = (LinearLayout) view.findViewById(R.id.llTop);
        bottomLayout = (LinearLayout) view.findViewById(R.id.llBottom);

        return view;
    }

    @Override
    public void onPause() {
        // Stops snapshot delivery while the screen is paused, so onSnapshot does no view work in
        // the background.
        super.onPause();
        activity.gameClient.snapshotListeners.remove(this);
        // Friendly names are written to the activity's private preferences here, because the
        // rename dialog's setFriendlyName call is given no editor and so does not save them
        // itself.
        activity.settings.saveFriendlyNames(activity.getPreferences(Activity.MODE_PRIVATE).edit());
    }

    @Override
    public void onResume() {
        super.onResume();
        // onSettingsUpdate checks this owner type to choose between the clan and player XP curves,
        // so it must be PLAYER before the stats reply is handled.
        activity.playerType = OwnerType.PLAYER;
        activity.gameClient.snapshotListeners.add(this);

        // When the client is offline no status is requested, and the status line stays hidden
        // until a snapshot arrives.
        if (activity.gameClient.isConnected()) {
            List<ServerListing> list = new ArrayList<>();
            // The request carries a single listing built from the viewed account, so the answering
            // snapshot is expected to describe only this player.
            list.add(new ServerListing(accountId));
            activity.gameClient.requestAccountStatus(list);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // accountId has to be set first, because every visibility check and request below reads
        // it.
        this.accountId = activity.viewedAccountId;
        // A nickname passed in by the caller through the activity; it stays fixed for the life of
        // this view.
        nickname = activity.errorMessage;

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
        youtubeButton.setOnClickListener(this);
        givePlasmaButton.setOnClickListener(this);
        mailButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        clanInviteButton.setOnClickListener(this);
        teamInviteButton.setOnClickListener(this);
        promoteButton.setOnClickListener(this);
        demoteButton.setOnClickListener(this);
        removeMemberButton.setOnClickListener(this);

        // Placeholder state until the replies arrive. The identity lines read Loading, and most
        // badges, friend buttons and clan controls are hidden until onSettingsUpdate or
        // updateProfile reveals what applies.
        accountNameText.setText(getString(R.string.Loading___));
        accountLevelText.setText(getString(R.string.Loading___));
        accountIdText.setText(getString(R.string.Loading___));
        statusText.setVisibility(View.GONE);
        modText.setVisibility(View.GONE);
        youtubeText.setVisibility(View.GONE);
        vetText.setVisibility(View.GONE);
        legendText.setVisibility(View.GONE);
        heroText.setVisibility(View.GONE);
        championText.setVisibility(View.GONE);
        supporterText.setVisibility(View.GONE);
        conquerorText.setVisibility(View.GONE);
        bannedText.setVisibility(View.GONE);
        chatBannedText.setVisibility(View.GONE);
        arenaBannedText.setVisibility(View.GONE);
        // Blocked status comes from local settings, so it can be shown at once without waiting for
        // the server.
        blockedText.setVisibility(activity.settings.blockedAIDs.contains(accountId) ? View.VISIBLE : View.GONE);
        friendText.setVisibility(View.GONE);

        friendRequestReceivedText.setVisibility(View.GONE);
        friendRequestSentText.setVisibility(View.GONE);

        requestFriendButton.setVisibility(View.GONE);
        removeFriendButton.setVisibility(View.GONE);

        profileText.setMovementMethod(new ScrollingMovementMethod());
        // Challenge, invite, note, plasma and mail each require a login ticket, a real account id
        // rather than -1, and a target other than the viewer's own account. Rename checks only the
        // last two conditions.
        challengeButton.setVisibility(activity.settings.loginTicket != null && accountId != -1 && accountId != activity.account.getAccountId() ? View.VISIBLE : View.GONE);
        inviteButton.setVisibility(activity.settings.loginTicket != null && accountId != -1 && accountId != activity.account.getAccountId() ? View.VISIBLE : View.GONE);
        renameButton.setVisibility(accountId != -1 && accountId != activity.account.getAccountId() ? View.VISIBLE : View.GONE);
        // A green background marks that a friendly name is already stored for this account.
        // saveFriendlyName recomputes it after each edit.
        renameButton.setBackgroundResource(activity.settings.getFriendlyNames().containsKey(accountId) ? R.drawable.button_menu_green : R.drawable.button_menu);
        setNoteButton.setVisibility(activity.settings.loginTicket != null && accountId != -1 && accountId != activity.account.getAccountId() ? View.VISIBLE : View.GONE);
        givePlasmaButton.setVisibility(activity.settings.loginTicket != null && accountId != -1 && accountId != activity.account.getAccountId() ? View.VISIBLE : View.GONE);
        mailButton.setVisibility(activity.settings.loginTicket != null && accountId != -1 && accountId != activity.account.getAccountId() ? View.VISIBLE : View.GONE);

        youtubeButton.setText(getString(R.string.Tuber) + " " + getString(R.string.Channel));
        // The Community label is drawn in the multicolor palette; the button itself stays hidden
        // until updateProfile reports an available avatar.
        communityButton.setText(DisplayUtils.getColoredText(getString(R.string.Community), DisplayUtils.colorPalette, false));

        communityButton.setVisibility(View.GONE);
        youtubeButton.setVisibility(View.GONE);

        clanButton.setVisibility(View.GONE);
        arenaHistoryButton.setVisibility(View.GONE);

        clanInviteButton.setVisibility(View.GONE);
        playerNameText.setVisibility(View.GONE);
        clanNameText.setVisibility(View.GONE);
        clanRoleLeftImage.setVisibility(View.GONE);
        clanRoleRightImage.setVisibility(View.GONE);
        promoteButton.setVisibility(View.GONE);
        demoteButton.setVisibility(View.GONE);
        removeMemberButton.setVisibility(View.GONE);

        // Prefills the viewer's saved private note for this account. The 32-character filter
        // limits typing only, and the note is saved only when setNoteButton is pressed.
        noteEdit.setText(activity.settings.getNote(accountId));
        noteEdit.setFocusable(true);
        noteEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        noteEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});

        // The stats request passes this fragment as the GameListener whose onSettingsUpdate fills
        // the identity and clan lines. The profile request calls updateProfile. The image is
        // INVISIBLE rather than GONE, so it keeps its layout space until a bitmap arrives.
        activity.account.requestStatsById(null, accountId, this);
        profileImage.setVisibility(View.INVISIBLE);
        activity.account.requestPlayerProfile(accountId, this::updateProfile);

        // Applies the layout for the orientation current at creation; later changes come through
        // onConfigurationChanged.
        updateOrientationLayout(getResources().getConfiguration());
    }

    /**
     * Yes handler of the remove-friend dialog. The same button also cancels a sent request or
     * rejects a received one. It drops the account's audio channel, sends the removal and hides
     * every friendship label locally. The button stays disabled, so this screen cannot send the
     * removal twice.
     */
    private void onRemoveFriendConfirmed(DialogInterface outerDialog, int which) {
        // Dialog and checkbox callbacks can run after the fragment has lost its activity, so these
        // handlers return early when activity is null.
        if (activity == null)
            return;

        activity.audio.removeChannel(accountId);
        activity.account.removeFriend(accountId, false);
        removeFriendButton.setEnabled(false);

        friendText.setVisibility(View.GONE);
        friendRequestReceivedText.setVisibility(View.GONE);
        friendRequestSentText.setVisibility(View.GONE);
    }

    private void onBlockConfirmed(DialogInterface outerDialog, int which) {
        if (activity == null)
            return;

        // The block is stored under the name as currently displayed, which is the friendly name
        // when one is set, not necessarily the account's stored name.
        activity.settings.blockUser(accountId, accountNameText.getText().toString(), activity, false);
        blockButton.setText(getString(R.string.UNBLOCK));
        blockedText.setVisibility(View.VISIBLE);
        // The friend label is hidden so the screen no longer shows a blocked player as a friend.
        friendText.setVisibility(View.GONE);
    }

    private void onMayhemModeChanged(CompoundButton buttonView, boolean isChecked) {
        if (activity == null)
            return;

        // The choice is written straight into settings, so it carries over to later challenge
        // dialogs even if this one is cancelled.
        activity.settings.mayhem = isChecked;
    }

    /**
     * The three split boxes act like radio buttons. Checking X8 stores X8 and unchecks the other
     * two, whose listeners then run with isChecked false and return without doing anything, so
     * there is no loop. Unchecking the ticked box leaves splitPreference as it was. For example,
     * X16 stays stored even with no box ticked.
     */
    private void onSplitX8Changed(CheckBox cbX16, CheckBox cbX32, CompoundButton buttonView, boolean isChecked) {
        if (activity == null)
            return;

        if (isChecked) {
            activity.settings.splitPreference = ServerCapacity.X8;
            cbX16.setChecked(false);
            cbX32.setChecked(false);
        }
    }

    /**
     * Same rule for X16: the preference changes only on a check, and the other two boxes are
     * cleared.
     */
    private void onSplitX16Changed(CheckBox cbX8, CheckBox cbX32, CompoundButton buttonView, boolean isChecked) {
        if (activity == null)
            return;

        if (isChecked) {
            cbX8.setChecked(false);
            activity.settings.splitPreference = ServerCapacity.X16;
            cbX32.setChecked(false);
        }
    }

    /**
     * Same rule for X32.
     */
    private void onSplitX32Changed(CheckBox cbX8, CheckBox cbX16, CompoundButton buttonView, boolean isChecked) {
        if (activity == null)
            return;

        if (isChecked) {
            cbX8.setChecked(false);
            cbX16.setChecked(false);
            activity.settings.splitPreference = ServerCapacity.X32;
        }
    }

    /**
     * FFA Ultra and 1v1 Pure exclude each other. Checking one clears the other, whose listener
     * then sees false and stops. Neither choice is stored in settings, so both start unchecked in
     * each new dialog.
     */
    private static void onFfaUltraChanged(CheckBox cb1v1, CompoundButton buttonView, boolean isChecked) {
        if (isChecked)
            cb1v1.setChecked(false);
    }

    private static void onPure1v1Changed(CheckBox cbUltra, CompoundButton buttonView, boolean isChecked) {
        if (isChecked)
            cbUltra.setChecked(false);
    }

    /**
     * OK handler of the challenge dialog. It combines the stored mayhem and split choices with the
     * two per-dialog boxes read at this moment. activity.accountId is set to the target before the
     * challenge is sent.
     */
    private void sendChallenge(CheckBox cbUltra, CheckBox cb1v1, DialogInterface outerDialog, int which) {
        if (activity == null)
            return;

        activity.accountId = accountId;
        activity.gameClient.sendChallenge(ChallengeType.CHALLENGE, accountId, activity.settings.mayhem, activity.settings.splitPreference, cbUltra.isChecked(), cb1v1.isChecked());
    }

    private void sendClanInvite(DialogInterface outerDialog, int which) {
        if (activity == null)
            return;

        // Sent only after the invite confirmation dialog, with status REQUESTING for the viewed
        // account.
        activity.gameClient.respondToInvite(InviteStatus.REQUESTING, accountId);
    }

    /**
     * OK handler of the rename dialog. It saves the text, redraws the account line with
     * displayName as the fallback, and recolors the rename button to reflect whether a name is now
     * stored.
     */
    private void saveFriendlyName(EditText nameEdit, DialogInterface outerDialog, int which) {
        if (activity == null)
            return;

        activity.settings.setFriendlyName(accountId, nameEdit.getText().toString());
        accountNameText.setText(activity.settings.getFriendlyNameOr(accountId, displayName));
        renameButton.setBackgroundResource(activity.settings.getFriendlyNames().containsKey(accountId) ? R.drawable.button_menu_green : R.drawable.button_menu);
    }

    /**
     * Second step of a plasma gift. confirmedAmount is the number parsed in the first dialog, and
     * amount is the one retyped here. Entering 50 and then 50 buys GIVE_PLASMA for 50. Entering 50
     * and then 5 shows the mismatch error ending in (50/5), and nothing is bought.
     */
    private void confirmGivePlasma(EditText amountEdit1, int confirmedAmount, DialogInterface outerDialog, int which) {
        if (activity == null)
            return;

        try {
            // A blank or non-numeric entry throws NumberFormatException, and its message is shown
            // by the catch below.
            int amount = Integer.valueOf(amountEdit1.getText().toString());

            if (confirmedAmount != amount) {
                DialogHelper.show(activity, getString(R.string.ERROR), getString(R.string.Amounts_did_not_match_) + " (" + confirmedAmount + "/" + amount + ")", getString(R.string.OK));
                return;
            }

            activity.purchaseItem("GIVE_PLASMA", accountId, amount, null);
        } catch (Exception e) {
            DialogHelper.show(activity, getString(R.string.ERROR), e.getMessage(), getString(R.string.OK));
        }
    }

    // The amount has to be entered a second time before the gift is sent
    private void showGivePlasmaDialog(EditText amountEdit1, DialogInterface outerDialog, int which) {
        if (activity == null)
            return;

        try {
            // The first entry is parsed before the confirmation dialog is built. A blank or
            // non-numeric value jumps to the catch, and the second dialog never opens. The parsed
            // value is captured for that dialog's OK handler.
            final int amount = Integer.valueOf(amountEdit1.getText().toString());

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.GIVE_PLASMA));
            builder.setMessage(getString(R.string.GIVE_PLASMA) + " " + getString(R.string.To) + "\n" + displayName + "\n" + accountId + "\n" + getString(R.string.Cost_) + " 100 " + getString(R.string.Plasma) + "\n" + getString(R.string.Specify_amount_again_to_confirm_));
            final EditText inputText = new EditText(activity);
            inputText.setInputType(InputType.TYPE_CLASS_NUMBER);
            builder.setView(inputText);
            builder.setPositiveButton(getString(R.string.OK), (dialog, which12) -> confirmGivePlasma(inputText, amount, dialog, which12));
            builder.setNegativeButton(getString(R.string.CANCEL), null);

            AlertDialog dialog = builder.create();
            // The window is shown non-focusable. The activity's system UI visibility flags are
            // then copied onto its decor view, and only after that is focus allowed, so the number
            // field can take input. The other text-entry dialogs in this class repeat this
            // sequence.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            dialog.show();
            dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Exception e) {
            DialogHelper.show(activity, getString(R.string.ERROR), e.getMessage(), getString(R.string.OK));
        }
    }

    /**
     * BAN path of the remove-member dialog. It calls removeClanMember with true, where
     * removeMember passes false. Both disable the three clan buttons and re-request stats, and
     * onSettingsUpdate re-enables only those that are still visible.
     */
    private void banMember(DialogInterface outerDialog, int which) {

        if (activity == null)
            return;

        activity.account.removeClanMember(accountId, true);
        promoteButton.setEnabled(false);
        demoteButton.setEnabled(false);
        removeMemberButton.setEnabled(false);
        activity.account.requestStatsById(null, accountId, this);
    }

    /**
     * REMOVE path of the same dialog. It differs from banMember only in the false flag.
     */
    private void removeMember(DialogInterface outerDialog, int which) {

        if (activity == null)
            return;

        activity.account.removeClanMember(accountId, false);
        promoteButton.setEnabled(false);
        demoteButton.setEnabled(false);
        removeMemberButton.setEnabled(false);
        activity.account.requestStatsById(null, accountId, this);
    }

    /**
     * Final step of promoting a DIAMOND or LEADER member. The typed number must equal the viewed
     * accountId. For example, typing 1234 for account 1234 sends accountInfo.rank.promote(), while
     * any other number shows Invalid Account ID.
     */
    private void promoteByAccountId(EditText accountIdEdit, DialogInterface outerDialog, int which) {
        if (activity == null)
            return;

        try {
            int requestedAccountId = Integer.parseInt(accountIdEdit.getText().toString());

            if (requestedAccountId == accountId) {
                activity.account.promoteClanMember(accountId, accountInfo.rank.promote());
                promoteButton.setEnabled(false);
                demoteButton.setEnabled(false);
                removeMemberButton.setEnabled(false);
                activity.account.requestStatsById(null, accountId, this);
            } else {
                DialogHelper.show(activity, getString(R.string.ERROR), getString(R.string.Invalid_Account_ID_), activity.getText(R.string.OK));
            }
        } catch (Exception e) {
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    // Promoting to leader requires typing the member's account id
    private void showAccountIdPrompt(DialogInterface outerDialog, int which) {
        if (activity == null)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.Specify_Account_ID));
        // Digits-only field; promoteByAccountId reads it when OK is pressed.
        EditText inputText = new EditText(activity);
        inputText.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(inputText);
        builder.setPositiveButton(getString(R.string.OK), (dialog, which12) -> promoteByAccountId(inputText, dialog, which12));
        builder.setNegativeButton(getString(R.string.CANCEL), null);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();

        dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    // Tries the YouTube app first, then any app that can view the link
    private void openYoutubeChannel(Avatar avatar, DialogInterface outerDialog, int which) {
        if (activity == null)
            return;

        try {
            // With setPackage the intent can resolve only to that package. If it is missing,
            // startActivity throws ActivityNotFoundException and the second, unrestricted intent
            // lets the system choose a viewer. If none exists, the second exception is swallowed
            // and nothing happens.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.google.android.youtube");
            intent.setData(Uri.parse(avatar.channelUrl));
            startActivity(intent);

        } catch (ActivityNotFoundException anfe) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(avatar.channelUrl));
                startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    private void showProfileImage(Bitmap bitmap) {
        if (activity == null)
            return;

        // Touches views, so it must run on the UI thread; onProfileImageLoaded posts it there.
        profileImage.setImageBitmap(bitmap);
        profileImage.setVisibility(View.VISIBLE);
    }

    /**
     * Image-cache callback. The id is not checked, because this class requests only one bitmap,
     * the profile logo.
     */
    private void onProfileImageLoaded(int id, Bitmap bmp) {

        if (activity == null)
            return;

        activity.runOnUiThread(() -> showProfileImage(bmp));

    }

    /**
     * Callback for requestPlayerProfile. It optionally tints the screen and sets each badge from
     * its flag. It renders the colored profile text, shows the ban labels and logo, stores the
     * avatar flags, and rebuilds the friendship controls from friendStatus.
     */
    private void updateProfile(String data, byte[] dataColors, Theme[] dataThemes, long dataUpdate, boolean banned, boolean chatBanned, boolean arenaBanned,
                               ServerListing.FriendStatus friendStatus, int profileLogo, boolean avatarXAvailable, boolean avatarYAvailable, boolean avatarAAvailable,
                               app.model.Visibility profileVisibility, boolean isRibbonVisible, int ribbonColor, int maxCellsMatch, boolean legend, boolean lootRank10, boolean lootRank9,
                               boolean eventParticipant, boolean fdCored, boolean teamWiped, int hallOfFameEntries, boolean arenaMaster) {

        if (activity == null)
            return;

        // Tint the layout with the player's ribbon color
        if (isRibbonVisible && activity.settings.profileColorsEnabled)
            tintViewTree((ribbonColor & 0xFFFFFF) | DisplayUtils.COLOR_BLACK_TRANSLUCENT, mainLayout);

        String fancyTrophyName;

        // The VET badge shows the VET string followed by the count, colored by getLevelColor. For
        // example, 12 gives the VET string followed by 12. Zero or a negative count hides it.
        if (maxCellsMatch > 0) {
            fancyTrophyName = getString(R.string.VET);
            vetText.setText(fancyTrophyName + " " + maxCellsMatch);
            vetText.setTextColor(DisplayUtils.getLevelColor(maxCellsMatch));
            vetText.setVisibility(View.VISIBLE);
        } else {
            vetText.setVisibility(View.GONE);
        }
        // Each remaining badge maps one flag to one label and is fully re-set on every call, so a
        // later profile reply can hide a badge shown earlier.
        legendText.setVisibility(legend ? View.VISIBLE : View.GONE);
        heroText.setVisibility(lootRank10 ? View.VISIBLE : View.GONE);
        championText.setVisibility(lootRank9 ? View.VISIBLE : View.GONE);
        supporterText.setVisibility(eventParticipant ? View.VISIBLE : View.GONE);
        conquerorText.setVisibility(fdCored ? View.VISIBLE : View.GONE);
        trickyText.setVisibility(teamWiped ? View.VISIBLE : View.GONE);
        masterTamerText.setVisibility(arenaMaster ? View.VISIBLE : View.GONE);
        // Formatted with locale grouping; for example, 12345 appears as 12,345 in an English
        // locale.
        viewCountText.setText(NumberFormat.getIntegerInstance().format(hallOfFameEntries));
        // data is styled with the parallel color and theme arrays; the profile text view scrolls
        // because of the movement method set in onViewCreated.
        profileText.setText(DisplayUtils.buildStyledText(data, dataColors, dataThemes, activity, false));
        bannedText.setVisibility(banned ? View.VISIBLE : View.GONE);
        chatBannedText.setVisibility(chatBanned ? View.VISIBLE : View.GONE);
        arenaBannedText.setVisibility(arenaBanned ? View.VISIBLE : View.GONE);

        // Zero means no logo. A cached bitmap is shown at once. When requestBitmap returns null,
        // the image stays invisible until onProfileImageLoaded delivers one.
        if (profileLogo != 0) {
            Bitmap bmp = activity.imageCache.requestBitmap(profileLogo, this::onProfileImageLoaded);

            if (bmp != null) {
                profileImage.setImageBitmap(bmp);
                profileImage.setVisibility(View.VISIBLE);
            }
        }

        // Every friendship view is hidden before the switch, so a repeated callback does not leave
        // controls from an earlier status on screen.
        friendText.setVisibility(View.GONE);
        friendRequestReceivedText.setVisibility(View.GONE);
        friendRequestSentText.setVisibility(View.GONE);

        requestFriendButton.setVisibility(View.GONE);
        removeFriendButton.setVisibility(View.GONE);

        this.avatarXAvailable = avatarXAvailable;
        this.avatarYAvailable = avatarYAvailable;
        this.avatarAAvailable = avatarAAvailable;
        // These are the same flags onClick reads for the community button, stored here so the
        // click can pick a category.
        communityButton.setVisibility(avatarXAvailable || avatarYAvailable || avatarAAvailable ? View.VISIBLE : View.GONE);

        // MUTUAL shows the friend label and Remove Friend. NONE shows Request Friend. PENDING
        // shows the sent label and reuses the remove button as Cancel Invitation. REQUESTED shows
        // the received label, Accept on the request button and Reject on the remove button. The
        // same two click handlers serve all these meanings.
        switch (friendStatus) {
            case MUTUAL:
                friendText.setVisibility(View.VISIBLE);
                removeFriendButton.setVisibility(View.VISIBLE);
                removeFriendButton.setText(R.string.REMOVE_FRIEND);
                // Text is white unless the tint is active and the ribbon color is light, in which
                // case black is used. This is the same condition that controls the tint above.
                removeFriendButton.setTextColor(getResources().getColor(!isRibbonVisible || !activity.settings.profileColorsEnabled || !DisplayUtils.isLightColor(ribbonColor) ? R.color.text_white : R.color.Black));
                break;
            case NONE:
                requestFriendButton.setVisibility(View.VISIBLE);
                requestFriendButton.setText(R.string.REQUEST_FRIEND);
                requestFriendButton.setTextColor(getResources().getColor(!isRibbonVisible || !activity.settings.profileColorsEnabled || !DisplayUtils.isLightColor(ribbonColor) ? R.color.text_white : R.color.Black));
                break;
            case PENDING:
                friendRequestSentText.setVisibility(View.VISIBLE);
                removeFriendButton.setVisibility(View.VISIBLE);
                removeFriendButton.setText(getString(R.string.Cancel_Invitation));
                removeFriendButton.setTextColor(getResources().getColor(R.color.Red));
                break;
            case REQUESTED:
                friendRequestReceivedText.setVisibility(View.VISIBLE);
                requestFriendButton.setVisibility(View.VISIBLE);
                requestFriendButton.setText(getText(R.string.Accept));
                requestFriendButton.setTextColor(getResources().getColor(R.color.Lime));
                removeFriendButton.setVisibility(View.VISIBLE);
                removeFriendButton.setText(getString(R.string.Reject_Invitation));
                removeFriendButton.setTextColor(getResources().getColor(R.color.Red));
                break;
        }

    }

    /**
     * Linear search of the TUBER shop category for an avatar whose id equals the account id. It
     * returns null when none matches, which keeps the YouTube button hidden and makes its click do
     * nothing.
     */
    private Avatar findYoutubeChannelById(int accountId) {
        for (Avatar avatar : ShopCategory.TUBER.items) {
            if (avatar.id == accountId)
                return avatar;
        }

        return null;
    }

    /**
     * In landscape, the top and bottom panes sit side by side with width 0 and weight 1 each, so
     * they share the width equally. In portrait they stack with height 0 and weight 1, sharing the
     * height. Both panes get the same params object.
     */
    private void updateOrientationLayout(Configuration config) {

        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mainLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            topLayout.setLayoutParams(params);
            bottomLayout.setLayoutParams(params);
        } else {
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
            topLayout.setLayoutParams(params);
            bottomLayout.setLayoutParams(params);
        }
    }

    /**
     * Runs on the UI thread from onSnapshot. The arrays are parallel, so index i describes
     * serverIds[i].
     */
    private void updateOnlineStatus(int[] serverIds, ServerListing.RoomType[] serverRoomTypes, Visibility[] serverVisibilities, boolean[] levelLockeds) {

        if (activity == null)
            return;

        // An empty result means the player is offline
        if (serverIds.length == 0) {
            DisplayUtils.setServerStatusText(statusText, ServerListing.RoomType.OFFLINE, false, Visibility.PRIVATE, false, getResources());
            statusText.setVisibility(View.VISIBLE);
            return;
        }

        // Only the entry matching the viewed account is used. With serverIds {7, 42} and accountId
        // 42, serverRoomTypes[1] sets the text. If no id matches, the line keeps its previous
        // state.
        for (int i = 0; i < serverIds.length; i++) {
            if (serverIds[i] == accountId) {
                DisplayUtils.setServerStatusText(statusText, serverRoomTypes[i], false, serverVisibilities[i], levelLockeds[i], getResources());
                statusText.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    @Override
    public void onSnapshot(int[] serverIds, ServerListing.RoomType[] serverRoomTypes, Visibility[] serverVisibilities, boolean[] levelLockeds, Region[] serverRegions, Flavor[] serverFlavors, short[] currentPlayers) {

        if (activity == null)
            return;

        // The view update is posted with runOnUiThread, so updateOnlineStatus always touches views
        // on the UI thread.
        activity.runOnUiThread(() -> updateOnlineStatus(serverIds, serverRoomTypes, serverVisibilities, levelLockeds));
    }

    @Override
    public void onClick(View v) {
        // Dispatches by comparing the clicked view with the bound button fields; a view that
        // matches none of them is ignored.
        if (v == doneButton)
            activity.onBackPressed();
        else if (v == copyNameButton) {
            // The nickname is copied when present; otherwise the displayed account name, which may
            // be a friendly name, is copied.
            CharSequence text = nickname;
            if (null == text || text.length() == 0)
                text = accountNameText.getText().toString();
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(getString(R.string.COPY_NAME), text);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(activity, getString(R.string.Copied_to_clipboard_), Toast.LENGTH_SHORT).show();
        } else if (v == copyIdButton) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // The id is copied as its decimal text.
            ClipData clip = ClipData.newPlainText(getString(R.string.COPY_ID), "" + accountId);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(activity, getString(R.string.Copied_to_clipboard_), Toast.LENGTH_SHORT).show();
        } else if (v == requestFriendButton) {
            // One button both sends and accepts a request, depending on what updateProfile showed.
            // If the received label is visible, this click accepts and the friend label appears;
            // otherwise the request is marked as sent. The blocked label is hidden at once, and
            // the button stays disabled.
            activity.account.requestFriend(accountId);
            requestFriendButton.setEnabled(false);
            blockedText.setVisibility(View.GONE);

            if (friendRequestReceivedText.getVisibility() == View.VISIBLE) {
                friendRequestReceivedText.setVisibility(View.GONE);
                friendText.setVisibility(View.VISIBLE);
            } else
                friendRequestSentText.setVisibility(View.VISIBLE);
        } else if (v == removeFriendButton) {
            new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Are_You_Sure_)).setMessage(TextUtils.concat(getString(R.string.Remove_Friend) + ": ", accountNameText.getText()))
                    .setPositiveButton(getString(R.string.Yes), (dialog, which) -> onRemoveFriendConfirmed(dialog, which)).setNegativeButton(getString(R.string.No), null).show();
        } else if (v == blockButton) {
            // Unblocking takes effect immediately, while blocking first asks for confirmation and
            // completes in onBlockConfirmed.
            if (activity.settings.blockedAIDs.contains(accountId)) {
                activity.settings.unblockUser(accountId, activity);
                blockButton.setText(getString(R.string.BLOCK));
                blockedText.setVisibility(View.GONE);
            } else {
                new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Are_You_Sure_))
                        .setMessage(getString(R.string.BLOCK) + ": " + accountNameText.getText().toString() + ". " + getString(R.string.Note__You_can_unblock_someone_by_sending_them_a_friend_request_))
                        .setPositiveButton(getString(R.string.Yes), (dialog, which) -> onBlockConfirmed(dialog, which)).setNegativeButton(getString(R.string.No), null).show();
            }
        } else if (v == challengeButton) {
            // Builds the challenge options dialog in code. The mayhem and split boxes start from
            // stored settings and write back as they change. Ultra and 1v1 start unchecked each
            // time, and only sendChallenge reads them when OK is pressed.
            final CheckBox cbUltra = new CheckBox(activity);
            cbUltra.setText(getString(R.string.FFA_ULTRA));
            cbUltra.setTextColor(getResources().getColor(R.color.text_white));
            cbUltra.setChecked(false);

            final CheckBox cb1v1 = new CheckBox(activity);
            cb1v1.setText(getString(R.string._1v1_Pure));
            cb1v1.setTextColor(getResources().getColor(R.color.text_white));
            cb1v1.setChecked(false);

            final CheckBox cbMayhemMode = new CheckBox(activity);
            cbMayhemMode.setText(getString(R.string.MAYHEM_MODE));
            cbMayhemMode.setTextColor(getResources().getColor(R.color.Orange));
            cbMayhemMode.setChecked(activity.settings.mayhem);
            cbMayhemMode.setOnCheckedChangeListener((buttonView, isChecked) -> onMayhemModeChanged(buttonView, isChecked));

            final CheckBox cbX8 = new CheckBox(activity);
            final CheckBox cbX16 = new CheckBox(activity);
            final CheckBox cbX32 = new CheckBox(activity);

            cbX8.setText(getString(R.string.SPLIT_) + " X8");
            cbX8.setTextColor(getResources().getColor(R.color.text_white));
            // Each box's checked state is set before its own listener is attached, so opening the
            // dialog does not rewrite settings.splitPreference.
            cbX8.setChecked(activity.settings.splitPreference == ServerCapacity.X8);

            cbX8.setOnCheckedChangeListener((buttonView, isChecked) -> onSplitX8Changed(cbX16, cbX32, buttonView, isChecked));
            cbX16.setText(getString(R.string.SPLIT_) + " X16");
            cbX16.setTextColor(getResources().getColor(R.color.text_white));
            cbX16.setChecked(activity.settings.splitPreference == ServerCapacity.X16);

            cbX16.setOnCheckedChangeListener((buttonView, isChecked) -> onSplitX16Changed(cbX8, cbX32, buttonView, isChecked));
            cbX32.setText(getString(R.string.SPLIT_) + " X32");
            cbX32.setTextColor(getResources().getColor(R.color.text_white));
            cbX32.setChecked(activity.settings.splitPreference == ServerCapacity.X32);
            cbX32.setOnCheckedChangeListener((buttonView, isChecked) -> onSplitX32Changed(cbX8, cbX16, buttonView, isChecked));

            cbUltra.setOnCheckedChangeListener((buttonView, isChecked) -> onFfaUltraChanged(cb1v1, buttonView, isChecked));
            cb1v1.setOnCheckedChangeListener((buttonView, isChecked) -> onPure1v1Changed(cbUltra, buttonView, isChecked));

            final AlertDialog.Builder builder = new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.CHALLENGE_OPTIONS))
                    .setPositiveButton(getString(R.string.OK), (dialog, which) -> sendChallenge(cbUltra, cb1v1, dialog, which)).setNegativeButton(getString(R.string.CANCEL), null);

            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(cbMayhemMode);
            layout.addView(cbX8);
            layout.addView(cbX16);
            layout.addView(cbX32);
            layout.addView(cbUltra);
            layout.addView(cb1v1);

            builder.setView(layout);
            builder.create().show();
        } else if (v == inviteButton) {
            new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Are_You_Sure_)).setMessage(getString(R.string.INVITE) + ": " + accountNameText.getText())
                    .setPositiveButton(getString(R.string.Yes), (dialog, which) -> sendClanInvite(dialog, which)).setNegativeButton(getString(R.string.No), null).show();
        } else if (v == renameButton) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.Rename));
            builder.setMessage(getString(R.string.Set_friendly_name_) + " " + getString(R.string.Leave_blank_for_none_));
            final EditText nameEdit = new EditText(activity);
            nameEdit.setInputType(InputType.TYPE_CLASS_TEXT);

            // Prefills the current friendly name and selects all of it, so typing replaces it;
            // with no stored name the field starts empty.
            CharSequence currentFriendlyName = activity.settings.getFriendlyNameOr(accountId, null);
            if (null != currentFriendlyName) {
                nameEdit.setText(currentFriendlyName);

                if (currentFriendlyName.length() > 0)
                    nameEdit.setSelection(0, currentFriendlyName.length());
            }

            builder.setView(nameEdit);
            builder.setPositiveButton(getString(R.string.SAVE), (dialog, which) -> saveFriendlyName(nameEdit, dialog, which));
            builder.setNegativeButton(getString(R.string.CANCEL), null);

            AlertDialog dialog = builder.create();
            // The non-focusable sequence is applied only when there is text to select. Clearing
            // the flag afterwards is harmless when it was never set.
            if (null != currentFriendlyName && currentFriendlyName.length() > 0) {
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
            dialog.show();

            dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else if (v == setNoteButton) {
            // Saves at once through a preferences editor and confirms with an information dialog;
            // there is no undo.
            activity.settings.setNote(accountId, noteEdit.getText().toString(), activity.getPreferences(Activity.MODE_PRIVATE).edit());
            DialogHelper.show(activity, getString(R.string.Information), getString(R.string.Saved_), getString(R.string.OK));
        } else if (v == givePlasmaButton) {
            // First plasma dialog, which asks for the amount. Its OK opens showGivePlasmaDialog,
            // which asks for the same amount again before anything is bought.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.GIVE_PLASMA));
            builder.setMessage(getString(R.string.GIVE_PLASMA) + " " + getString(R.string.To) + "\n" + displayName + "\n" + accountId + "\n" + getString(R.string.Cost_) + " 100 " + getString(R.string.Plasma) + "\n" + getString(R.string.Specify_amount_));
            final EditText inputText = new EditText(activity);
            inputText.setInputType(InputType.TYPE_CLASS_NUMBER);
            builder.setView(inputText);
            builder.setPositiveButton(getString(R.string.OK), (dialog, which) -> showGivePlasmaDialog(inputText, dialog, which));
            builder.setNegativeButton(getString(R.string.CANCEL), null);

            AlertDialog dialog = builder.create();
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            dialog.show();
            dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else if (v == mailButton) {
            // The target id and displayed name are handed to the mail screen through activity
            // fields, which must be set before changeState.
            activity.lastErrorCode = accountId;
            activity.errorMessage2 = accountNameText.getText().toString();
            activity.changeState(GameScreen.WRITE_MAIL, NavigationAction.ADD);
        } else if (v == reportButton) {
            activity.changeState(GameScreen.REPORTING, NavigationAction.ADD);
        } else if (v == clanInviteButton) {
            // The button is disabled after sending. The stats re-request refreshes clan
            // visibility, but onSettingsUpdate changes only this button's visibility, not its
            // enabled state.
            activity.account.sendClanInvite(accountId);
            clanInviteButton.setEnabled(false);
            activity.account.requestStatsById(null, accountId, this);
        } else if (v == teamInviteButton) {
            // TeamSelectFragment reads its static mode field, so the mode has to be set before the
            // screen change.
            TeamSelectFragment.mode = TeamSelectFragment.SelectMode.INVITE;
            activity.changeState(GameScreen.SELECTING_ARENA_TEAM, NavigationAction.ADD);
        } else if (v == removeMemberButton) {
            new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Are_You_Sure_)).setMessage(getString(R.string.Remove_Clan_Member))
                    .setPositiveButton(getString(R.string.BAN), (dialog, which) -> banMember(dialog, which))
                    .setNeutralButton(getString(R.string.REMOVE), (dialog, which) -> removeMember(dialog, which))
                    .setNegativeButton(getString(R.string.CANCEL), null).show();
        } else if (v == promoteButton) {
            // A DIAMOND or LEADER target goes through two steps, a warning and then typing the
            // account id, because the alert says this makes a new leader. Any other rank is
            // promoted one step at once, and the buttons wait for the stats refresh.
            Rank newRank = accountInfo.rank;

            if (newRank == Rank.DIAMOND || newRank == Rank.LEADER) {
                String promotionAlert = getString(R.string.Promote_Clan_Member) + ": " + accountNameText.getText() + " " + getString(R.string.You_are_about_to_make_a_new_leader_);
                new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Are_You_Sure_)).setMessage(promotionAlert)
                        .setPositiveButton(getString(R.string.Yes), (dialog, which) -> showAccountIdPrompt(dialog, which)).setNegativeButton(getString(R.string.No), null).show();

            } else {
                newRank = newRank.promote();
                activity.account.promoteClanMember(accountId, newRank);
                promoteButton.setEnabled(false);
                demoteButton.setEnabled(false);
                removeMemberButton.setEnabled(false);
                activity.account.requestStatsById(null, accountId, this);
            }
        } else if (v == demoteButton) {
            // Demotes one step without confirmation. Like promote, it depends on accountInfo from
            // a prior onSettingsUpdate, which is the only place these buttons become visible.
            Rank newRank = accountInfo.rank;
            newRank = newRank.demote();
            activity.account.demoteClanMember(accountId, newRank);
            promoteButton.setEnabled(false);
            demoteButton.setEnabled(false);
            removeMemberButton.setEnabled(false);
            activity.account.requestStatsById(null, accountId, this);
        } else if (v == achievementsButton) {
            activity.changeState(GameScreen.VIEWING_ACHIEVEMENTS, NavigationAction.ADD);
        } else if (v == statsButton) {
            activity.changeState(GameScreen.VIEWING_STATS, NavigationAction.ADD);
        } else if (v == clanButton) {
            activity.changeState(GameScreen.PLAYER_CLAN, NavigationAction.ADD);
        } else if (v == arenaHistoryButton) {
            // ArenaHistoryFragment reads this static field, so the account id is placed there
            // before the screen change.
            ArenaHistoryFragment.seasonFilter = accountId;
            activity.changeState(GameScreen.VIEWING_ARENA_HISTORY, NavigationAction.ADD);
        } else if (v == communityButton) {
            // Picks the first available community category in the order X, Y, A. If none is true
            // the pending category is left as it was, but the button is hidden in that case.
            if (avatarXAvailable)
                SkinCustomizeFragment.pendingSkinCategory = ShopCategory.COMMUNITY_1;
            else if (avatarYAvailable)
                SkinCustomizeFragment.pendingSkinCategory = ShopCategory.COMMUNITY_2;
            else if (avatarAAvailable)
                SkinCustomizeFragment.pendingSkinCategory = ShopCategory.COMMUNITY_4;

            // The account id is passed as text for the avatar screen to search by.
            SkinCustomizeFragment.pendingSearchId = "" + accountId;
            activity.changeState(GameScreen.SELECTING_AVATAR, NavigationAction.ADD);
        } else if (v == youtubeButton) {
            // No dialog is shown when no channel matches, though the button is visible only when
            // one does.
            Avatar channel = findYoutubeChannelById(accountId);

            if (channel != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(channel.channelName);
                builder.setMessage(getString(R.string.youtube_prompt));
                builder.setPositiveButton(getText(R.string.OK), (dialog, which) -> openYoutubeChannel(channel, dialog, which));
                builder.setNegativeButton(getString(R.string.CANCEL), null);
                builder.show();
            }
        }
    }

    /**
     * Game-state updates are not used on this screen.
     */
    @Override
    public void onGameStateUpdate(String gameId, byte[] data, String data2, String data3, byte[] data4, Theme[] themes, int mapOwnerAccountId, int mapCircleCount,
                                  long mapLogoImageId, Rank mapReqRank, long mapMod, int gameMode, boolean gameLevelLock, Rank gameMaxLevel, int botCount, String owner, int clanId, int reqAge, String flags, byte[] teamData, Date date, Rank ownerRank, int adRadiusMax) {
    }

    /**
     * Reply to requestStatsById. pr is stored as accountInfo before the null check. When bi is
     * null, ERROR and dashes are shown; otherwise the name, level, id, badges and clan controls
     * are filled, and the player's name and clan are cached on the game client.
     */
    @Override
    public void onSettingsUpdate(MatchStats bi, PlayerRecord pr, Set<Avatar> allowedAvatars, String visibleTitle, String storedName, byte[] storedNameColors, int profileAccountId, long cachedUntil, int cachedPortalId,
                                 long ban, boolean blockServerTrains, Set<EjectType> ejectTypes, boolean virus, Set<Integer> avatarStore, Map<Byte, Pet> ps, Set<Hat> eatWeed, Set<ParticleType> explodeUpgrades,
                                 Set<Halo> storedProfiles, Set<Integer> hypnotized, boolean trainsIgnored, Set<Integer> ignored, int xp, boolean xpLimit) {

        if (activity == null)
            return;

        accountInfo = pr;

        if (bi == null) {
            accountNameText.setText(getString(R.string.ERROR));
            accountLevelText.setText("---");
            accountLevelText.setTextColor(getResources().getColor(R.color.SkyBlue));
            accountIdText.setText("---");

        } else {
            String clanName = pr.name;
            byte[] clanColors = pr.data;
            Rank rank = pr.rank;

            long score = bi.totalDamage;
            // Progress is the fraction of the way from the current level's XP to the next level's.
            // For example, a score of 1250 between 1000 and 1500 gives 0.5, shown as 50%. The
            // curve is chosen by playerType, which onResume set to PLAYER.
            int curLevel = XpCurve.levelForSlow(score);
            float levelProgress;
            // Clan pages use the clan XP curve, players the slower one
            long curLevelXp = (activity.playerType == OwnerType.CLAN ? XpCurve.xpForLevel(curLevel) : XpCurve.xpForLevelSlow(curLevel));
            long nextLevelXp = (activity.playerType == OwnerType.CLAN ? XpCurve.xpForLevel(curLevel + 1) : XpCurve.xpForLevelSlow(curLevel + 1));
            long diff = nextLevelXp - curLevelXp;
            levelProgress = (score - curLevelXp) / (float) diff;

            // displayName keeps the stored name in its colors. pendingTitle holds the colorized
            // clan name, and the clan-control rules below compare it against the viewer's own
            // clan.
            this.displayName = DisplayUtils.getColoredText(storedName, storedNameColors, false);
            activity.pendingTitle = DisplayUtils.colorizeText(clanName, clanColors, activity.friendNames.contains(clanName), activity.clanNames.contains(clanName));
            // A friendly name set by the viewer takes precedence over the stored name.
            accountNameText.setText(activity.settings.getFriendlyNameOr(this.accountId, this.displayName));
            accountLevelText.setText(getString(R.string.Level) + " " + XpCurve.levelForSlow(score) + " (" + NumberFormat.getIntegerInstance().format(levelProgress * 100) + "%)");
            accountLevelText.setTextColor(DisplayUtils.decodeRgb332(TimeUtil.rgb332Colors[0]));
            // Shows activity.viewedAccountId, the same value onViewCreated copied into accountId.
            accountIdText.setText(getString(R.string.Account_ID) + " " + activity.viewedAccountId);
            // modText shows when the account is in gameClient.ignoredIds. youtubeText shows when
            // it is in activity.selectedIds2, and the channel button additionally needs a matching
            // TUBER avatar.
            modText.setVisibility(activity.gameClient.ignoredIds.contains(accountId) ? View.VISIBLE : View.GONE);
            youtubeText.setVisibility(activity.selectedIds2.contains(accountId) ? View.VISIBLE : View.GONE);
            youtubeButton.setVisibility(activity.selectedIds2.contains(accountId) && findYoutubeChannelById(accountId) != null ? View.VISIBLE : View.GONE);

            // An empty or null nickname hides the player-name line rather than leaving it blank.
            if (null != nickname && nickname.length() > 0) {
                playerNameText.setVisibility(View.VISIBLE);
                playerNameText.setText(nickname);
            } else
                playerNameText.setVisibility(View.GONE);

            arenaHistoryButton.setVisibility(View.VISIBLE);

            // Records the fetched name and clan on the game client, with the other fields passed
            // as null.
            activity.gameClient.cachePlayer(accountId, null, null, storedName, storedNameColors, clanName, clanColors, null);

            if (null != clanName && clanName.length() > 0) {
                clanNameText.setVisibility(View.VISIBLE);
                clanNameText.setText(DisplayUtils.colorizeText(clanName, clanColors, activity.friendNames.contains(clanName), activity.clanNames.contains(clanName)));

                // Star icons reflect the target's clan rank and are set only when a clan name
                // exists.
                DisplayUtils.setStarIcons(rank, clanRoleLeftImage, clanRoleRightImage);
            } else {
                clanNameText.setVisibility(View.GONE);
            }

            // An empty clan name hides the clan button. Comparing pendingTitle's text with
            // settings.clanName decides whether the viewed player is in the viewer's clan. A
            // different clan offers an invite to LEADER, DIAMOND, ADMIN and ELDER viewers. The
            // same clan offers removal to LEADER, DIAMOND and ADMIN viewers, and promote or demote
            // to any viewer whose rank level is above the target's.
            clanButton.setVisibility(activity.pendingTitle.length() == 0 ? View.GONE : View.VISIBLE);

            clanInviteButton.setVisibility(!activity.pendingTitle.toString().equals(activity.settings.clanName) && (activity.settings.clanRole == Rank.LEADER || activity.settings.clanRole == Rank.DIAMOND
                    || activity.settings.clanRole == Rank.ADMIN || activity.settings.clanRole == Rank.ELDER) ? View.VISIBLE : View.GONE);

            removeMemberButton
                    .setVisibility(activity.pendingTitle.toString().equals(activity.settings.clanName) && (activity.settings.clanRole == Rank.LEADER || activity.settings.clanRole == Rank.DIAMOND || activity.settings.clanRole == Rank.ADMIN)
                            ? View.VISIBLE
                            : View.GONE);
            promoteButton.setVisibility(
                    activity.pendingTitle.toString().equals(activity.settings.clanName) && activity.settings.clanRole.level() > rank.level() ? View.VISIBLE : View.GONE);
            demoteButton.setVisibility(
                    activity.pendingTitle.toString().equals(activity.settings.clanName) && activity.settings.clanRole.level() > rank.level() ? View.VISIBLE : View.GONE);

            // Re-enables the clan buttons that earlier actions disabled, but only those still
            // visible under the new rules.
            if (removeMemberButton.getVisibility() == View.VISIBLE)
                removeMemberButton.setEnabled(true);

            if (promoteButton.getVisibility() == View.VISIBLE)
                promoteButton.setEnabled(true);

            if (demoteButton.getVisibility() == View.VISIBLE)
                demoteButton.setEnabled(true);

            // The block button's label is recomputed from local settings on each reply, so it
            // matches any change made on this screen.
            blockButton.setVisibility(accountId == -1 ? View.GONE : View.VISIBLE);
            blockButton.setText(getString(activity.settings.blockedAIDs.contains(accountId) ? R.string.UNBLOCK : R.string.BLOCK));

            // Team invites require a login ticket, like the other online actions.
            teamInviteButton.setVisibility(activity.settings.loginTicket == null ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * This screen ignores the remaining GameListener callbacks.
     */
    @Override
    public void onTextMessage(String from, boolean isClan, String text) {
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public void onDataReceived(String clanName, byte[] clanColors, Rank rank, int value) {
    }

    @Override
    public void onFlagChanged(String name, boolean result) {
    }

    @Override
    public void onIntChanged(String name, int value) {
    }

    @Override
    public void onBooleanChanged(boolean status) {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onPurchases(List<PurchaseRecord> records) {
    }

}
