package software.torrozo.nebulous.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.hardware.SensorEventListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;
import net.ixvevel.ByteStream;
import software.torrozo.nebuluous_engine.networking.JoinResult;

import app.action.XpSetPacket;
import arena.MatchListener;
import app.net.BluetoothClient;
import app.net.ConnectionListener;
import connection.GameServerClient;
import fleet.FleetListener;
import app.game.ChallengeAnswer;
import app.game.ChatScope;
import app.game.GameCallbacks;
import game.GameClient;
import app.game.GameEventListener;
import app.game.GameRoom;
import app.game.GameWorld;
import app.game.InviteListener;
import app.game.InviteStatus;
import app.game.Listener;
import app.game.Matcher;
import game.PacketListener;
import app.game.PlayMode;
import game.Player;
import app.game.Rank;
import app.game.ScoreListener;
import app.game.ServerCapacity;
import app.game.ServerListener;
import app.game.Theme;
import app.game.TimeUtil;
import app.game.WorldSize;
import messaging.MessageListener;
import app.model.AccountApi;
import app.model.GameListener;
import app.model.GameScreen;
import model.Popup;
import app.model.SettingsManager;
import software.torrozo.nebulous.R;
import app.dialog.DialogHelper;
import app.util.DisplayUtils;
import app.voice.VoiceListener;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * One activity receives the callbacks of the game client, connections, invitations, chat and
 * settings. Most handlers change views, so they expect to run on the UI thread.
 */
public class MainActivity extends Activity implements View.OnClickListener, View.OnTouchListener, SensorEventListener, GameCallbacks, GameEventListener, GameListener, Matcher, ServerListener, FleetListener, PacketListener, SettingsManager.VersionUpgradeListener, MatchListener, Popup.DismissListener, Listener, ConnectionListener, ScoreListener, MessageListener, InviteListener, VoiceListener, View.OnLongClickListener {

    public final SettingsManager settings = new SettingsManager(this);
    public final GameClient gameClient = new GameClient(this, this, false);
    public final AccountApi account = new AccountApi(this, appState);
    public BluetoothClient lobbyConnection = null;
    public GameServerClient serverConnection = null;
    public int lastGameId = -1;
    public long bannedUntil = -1;
    public int accountId = -1;
    public boolean adShown;
    public boolean autoJoin;
    public GameChatFragment chatFragment;
    public Spinner regionSpinner;
    public RelativeLayout mainLayout;
    public ImageView chatSystemIcon;
    public boolean hasUpdate;
    public Set<Integer> friendIds;
    public Set<String> friendNames;
    public Set<String> clanNames;
    GameRoom activeGame;
    private ImageButton homeButton, actionButton2, actionButton3, dialogButton;
    private LinearLayout bottomBar;

    private ImageView chatGroupIcon, avatarView;
    private int inviterAccountId;
    private String inviterName;
    /**
     * Parallel to the spinner adapter's entries, index for index: -1 for NONE, -2 for BIGGEST,
     * then one team id per listed player.
     */
    private List<Integer> selectedIds;

    private ArrayAdapter<CharSequence> adapter;
    private final BroadcastReceiver networkReceiver;
    private boolean aprilFoolsShown;
    private boolean cleanupDone;
    private HashSet<String> blockedNames;

    /**
     * The two answer handlers differ only in the answer sent. Both hide actionButton3 once
     * answered. Their signatures match DialogInterface.OnClickListener.
     */
    private void acceptInvitation(DialogInterface dialogInterface, int i) {
        gameClient.sendChallengeRequest(ChallengeAnswer.ACCEPT, accountId, false,
                ServerCapacity.X8, false, false);

        actionButton3.setVisibility(View.GONE);
    }

    private void declineInvitation(DialogInterface dialogInterface, int i) {
        gameClient.sendChallengeRequest(ChallengeAnswer.DECLINE, accountId, false,
                ServerCapacity.X8, false, false);

        actionButton3.setVisibility(View.GONE);
    }

    private void joinSelectedGame() {
        // The lobby connection is preferred over the server connection. With neither present, no
        // game is started.
        ByteStream c = lobbyConnection == null ? serverConnection : lobbyConnection;
        if (c == null)
            return;

        gameClient.startSingleGame(settings.gameMode, c, 32, getString(R.string.SINGLE_PLAYER)
                        + "\n" + DisplayUtils.getModeDescription(settings.gameMode, false, getResources()),
                WorldSize.LARGE, 1, settings.singlePlayerOption, 0, settings.playerName, settings.nameTheme, settings.skin,
                settings.getPlayerData(), settings.loadout.primaryAccessory, settings.loadout.secondaryAccessory, settings.loadout.scale,
                settings.loadout.effect, getSkinId(), getSkinColor(),
                settings.getPet(1).index, settings.getPetLevel(), settings.getPetName(1),
                settings.loadout.ejectSkin, getPetSkin(1), settings.serverCapacity,
                settings.loadout.avatar, false, settings.getPet(2).index, settings.getPetName(2),
                getPetSkin(2), getBadgeId(), settings.loadout.particle,
                settings.displayMode, settings.controlMode, false);
    }

    private void showConnectionLost() {
        Toast.makeText(this, getString(R.string.Connection_Lost), Toast.LENGTH_SHORT).show();
    }

    private boolean onPlayerSpinnerTouch(View view, MotionEvent motionEvent) {

        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

            // Rebuilt on each press so the list matches the current players when the spinner
            // opens. selectedIds and the adapter must be filled in the same order, or a picked row
            // maps to the wrong team.
            selectedIds.clear();
            selectedIds.add(-1);
            selectedIds.add(-2);

            List<CharSequence> teamList = new ArrayList<>();
            for (Player player : gameClient.getCurrentGame().players) {
                if (player.visible) {
                    // With names off, the label is the 1-based team number; team id 0 shows as
                    // "1".
                    teamList.add(settings.namesEnabled ? DisplayUtils.getFontStyledText(player.label,
                            player.avatarBytes, player.theme, this) : (player.teamId + 1) + "");
                    selectedIds.add((int) player.teamId);
                }
            }

            adapter.clear();
            adapter.add(getString(R.string.NONE));
            adapter.add(getString(R.string.BIGGEST));
            adapter.addAll(teamList);
            adapter.notifyDataSetChanged();

        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // The click is forwarded on release. Returning false still lets the spinner handle the
            // touch and open.
            view.performClick();
        }

        return false;
    }

    private void showConnectionLostMessage() {
        Toast.makeText(this, getString(R.string.Connection_Lost), Toast.LENGTH_SHORT).show();
    }

    private void showServerError(String errorMessage, String details) {

        // Server messages are matched to localized text by exact text or by prefix, and the first
        // match wins. Prefix cases replace only the prefix, so trailing details such as a team
        // name or level are kept. Unmatched messages are shown as received. errorMessage must not
        // be null, since equals is called on it.
        if (errorMessage.equals("No such user found."))
            errorMessage = getString(R.string.No_such_user_found_);
        else if (errorMessage.equals("No open public clans exist."))
            errorMessage = getString(R.string.No_open_public_clans_exist_);
        else if (errorMessage.equals("You aren't invited to that clan."))
            errorMessage = getString(R.string.You_aren_t_invited_to_that_clan_);
        else if (errorMessage.equals("No such clan exists."))
            errorMessage = getString(R.string.No_such_clan_exists_);
        else if (errorMessage.equals("That clan is full."))
            errorMessage = getString(R.string.That_clan_is_full_);
        else if (errorMessage.equals("Other user is not a member of your clan."))
            errorMessage = getString(R.string.Other_user_is_not_a_member_of_your_clan_);
        else if (errorMessage.equals("You can't be your own friend."))
            errorMessage = getString(R.string._You_can_t_be_your_own_friend_);
        else if (errorMessage.equals("A clan with that name already exists."))
            errorMessage = getString(R.string.A_clan_with_that_name_already_exists_);
        else if (errorMessage.equals("Cannot apply new XP boost until current boost expires."))
            errorMessage = getString(R.string.Cannot_apply_new_XP_boost_until_current_boost_expires_);
        else if (errorMessage.equals("This purchase has already been redeemed."))
            errorMessage = getString(R.string.This_purchase_has_already_been_redeemed_);
        else if (errorMessage.equals("You can't remove yourself. Leave clan instead."))
            errorMessage = getString(R.string.You_cannot_remove_yourself__Leave_clan_instead_);
        else if (errorMessage.startsWith("Name Taken"))
            errorMessage = getString(R.string.Name_Taken_);
        else if (errorMessage.equals("You aren't in a clan."))
            errorMessage = getString(R.string.Not_in_a_clan_);
        else if (errorMessage.equals("Not currently supported."))
            errorMessage = getString(R.string.Temporarily_Disabled_);
        else if (errorMessage.equals("Name is invalid."))
            errorMessage = getString(R.string.Name_Invalid_);
        else if (errorMessage.equals("Only leader can answer requests."))
            errorMessage = getString(R.string.Only_leader_can_answer_requests_);
        else if (errorMessage.equals("Sent request (not invited)."))
            errorMessage = getString(R.string.Sent_request_not_invited_);
        else if (errorMessage.startsWith("That player does not meet the minimum level requirement to join this clan:"))
            errorMessage = errorMessage.replace("That player does not meet the minimum level requirement to join this clan:",
                    getString(R.string.Player_does_not_meet_the_minimum_level_requirement_to_join_the_clan_));
        else if (errorMessage.startsWith("You don't own the team:"))
            errorMessage = errorMessage.replace("You don't own the team:", getString(R.string.You_dont_own_the_team_));
        else if (errorMessage.equals("User has already been invited."))
            errorMessage = getString(R.string.User_has_already_been_invited_);
        else if (errorMessage.startsWith("Maximum players allowed on the team:"))
            errorMessage = errorMessage.replace("Maximum players allowed on the team:", getString(R.string.Maximum_players_allowed_on_the_team_));
        else if (errorMessage.equals("Name is already in use."))
            errorMessage = getString(R.string.Name_is_already_in_use_);
        else if (errorMessage.equals("User is not in the team."))
            errorMessage = getString(R.string.User_is_not_in_the_team_);
        else if (errorMessage.startsWith("You are not invited to team:"))
            errorMessage = errorMessage.replace("You are not invited to team:", getString(R.string.You_are_not_invited_to_team_));
        else if (errorMessage.startsWith("Team does not exist:"))
            errorMessage = errorMessage.replace("Team does not exist:", getString(R.string.Team_does_not_exist_));
        else if (errorMessage.equals("Please wait a minute before sending another report."))
            errorMessage = getString(R.string.Please_wait_a_minute_before_sending_another_report_);
        else if (errorMessage.equals("Only leader or diamond can send clan mail."))
            errorMessage = getString(R.string.error_1);
        else if (errorMessage.equals("Can't cancel this skin yet."))
            errorMessage = getString(R.string.Cannot_cancel_this_skin_yet_);
        else if (errorMessage.startsWith("Player does not meet the minimum level requirement to join the clan:"))
            errorMessage = errorMessage.replace("Player does not meet the minimum level requirement to join the clan:",
                    getString(R.string.Player_does_not_meet_the_minimum_level_requirement_to_join_the_clan_));
        else if (errorMessage.startsWith("This item requires"))
            errorMessage = errorMessage.replace("This item requires", getString(R.string.This_item_requires)).replace("plasma", getString(R.string.Plasma));
        else if (errorMessage.equals("Not enough plasma"))
            errorMessage = errorMessage.replace("Not enough plasma", getString(R.string.not_enough_plasma));

        // Non-empty details get a dialog that can copy them to the clipboard; null or empty
        // details get a plain message.
        if (details != null && !details.isEmpty()) {
            DialogHelper.showErrorDetails(this, getString(R.string.ERROR), errorMessage,
                    getString(R.string.OK), details, getString(R.string.copy_details),
                    getString(R.string.copied_error_details_to_clipboard));
        } else {
            DialogHelper.showMessage(this, getString(R.string.ERROR), errorMessage, getString(R.string.OK));
        }
    }

    private void showChatIndicator(int accountId) {
        // The indicator is shown only while the main layout is visible, the chat is closed and the
        // sender is not in the blocked account ids.
        if (mainLayout.getVisibility() == View.VISIBLE && !chatFragment.isVisible() && !settings.blockedAIDs.contains(accountId))
            avatarView.setVisibility(View.VISIBLE);
    }


    /**
     * Only CONNECTED_GAME is handled; every other state is ignored here.
     */
    private void onConnectionStateChanged(GameClient.ConnectionState state) {
        switch (state) {
            case CONNECTED_GAME:
                actionButton2.setVisibility(View.GONE);
                homeButton.setVisibility(View.GONE);
                chatFragment.onConnectedUi();
                changeState(GameScreen.GAME_MENU, NavigationAction.ADD);
                break;
        }
    }

    private void applyGameSettings(XpSetPacket packet, GameWorld gameWorld) {
        settings.xpMultiplier = packet.level;
        // The expiry is derived from the packet's bonus and the world's tick length, so the same
        // bonus gives a different expiry in worlds with a different tick time.
        settings.xpMultiplierExpirationMS = TimeUtil.toExpiration(packet.bonus, gameWorld.tickTimeMs);
    }

    private void showFriendIndicator(int accountId) {
        if (mainLayout.getVisibility() == View.VISIBLE && !chatFragment.isVisible() && !settings.blockedAIDs.contains(accountId))
            chatGroupIcon.setVisibility(View.VISIBLE);
    }

    private void showIdleWarning(int warningLevel) {
        // A negative level means the idle warning is over and clears the status text.
        if (warningLevel < 0) {
            setStatusText(null);
        } else {
            setStatusText(getString(R.string.IDLE) + " - " + warningLevel);
            // The blocking dialog appears only when the level equals 5 exactly. Other non-negative
            // levels only update the status text.
            if (warningLevel == 5) {
                AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.Warning)).setMessage(getString(R.string.IDLE))
                        .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming the dialog restarts the match timer and clears the
                                // idle status.
                                gameClient.resetMatchTimer();
                                setStatusText(null);
                            }
                        }).create();

                // The window is made unfocusable before show() so that opening the dialog does not
                // reset the activity's system UI flags. The activity's flags are then copied onto
                // the dialog's decor. Focus is restored afterwards so the OK button can still take
                // input. Keep this order: clearing the flag before show() or skipping the copy
                // brings the system bars back.
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                dialog.show();
                dialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }
    }

    /**
     * Clears adShown and zeroes the shared active counter every time. Game state is cleared only
     * in single play, and only once cleanupDone is set.
     */
    private void resetInviteState() {
        adShown = false;
        GameWorld.activeCounter.set(0);
        if (gameClient.getPlayMode() == PlayMode.SINGLE && cleanupDone) {
            clearGameState();
        }
    }

    private void handleInviteResponse(InviteStatus inviteStatus, int accountId, String nickname) {
        // With names off, new and expiring invitations are dropped silently. Then every status is
        // dropped when invites are off or the sender is blocked.
        if (((inviteStatus == InviteStatus.REQUESTING) || (inviteStatus == InviteStatus.EXPIRED)) && !settings.namesEnabled)
            return;

        if (!settings.invitesEnabled || settings.blockedAIDs.contains(accountId))
            return;

        switch (inviteStatus) {
            case REQUESTING:
                // The inviter is stored so the invitation can be shown later. In the lobby it is
                // shown at once; elsewhere only the dialog button is revealed.
                inviterAccountId = accountId;
                inviterName = nickname;

                if (gameClient.getConnectionState().isInLobby())
                    showGameInvitation();
                else
                    dialogButton.setVisibility(View.VISIBLE);

                break;
            case SENT:
                DialogHelper.showMessage(this, getString(R.string.Information), getString(R.string.Invitation_Sent), getString(R.string.OK));
                break;
            case ACCEPTED:
                DialogHelper.showMessage(this, getString(R.string.Information), getString(R.string.Invitation_accepted_), getString(R.string.OK));
                break;
            case REJECTED:
                DialogHelper.showMessage(this, getString(R.string.Information), getString(R.string.Invitation_declined_), getString(R.string.OK));
                break;
            case EXPIRED:
                // An expiry carrying this account's own id is reported to the user. Any other
                // expiry just withdraws the pending invitation button.
                if (accountId == account.getAccountId())
                    DialogHelper.showMessage(this, getString(R.string.Information), getString(R.string.Invitation_expired_), getString(R.string.OK));
                else
                    dialogButton.setVisibility(View.GONE);
                break;
            case INVITE_PENDING_FOR_SENDER:
            case INVITE_PENDING_FOR_TARGET:
                DialogHelper.showMessage(this, getString(R.string.ERROR), getString(R.string.Wait_for_the_current_invitation_to_expire_), getString(R.string.OK));
                break;
            case NOT_FOUND:
                DialogHelper.showMessage(this, getString(R.string.ERROR), getString(R.string.Not_found_), getString(R.string.OK));
                break;
            case INCOMPATIBLE_VERSION:
                DialogHelper.showMessage(this, getString(R.string.ERROR), getString(R.string.Incompatible_versions_), getString(R.string.OK));
                break;
            case ERROR:
                // Unexpected statuses are reported as an unknown invitation error; statuses not
                // listed do nothing.
                DialogHelper.showMessage(this, getString(R.string.ERROR), getString(R.string.Game_Invitation) + " " + getString(R.string.Unknown), getString(R.string.OK));
                break;
        }
    }

    /**
     * The meaning of duration and param depends on the code: a time for bans and mutes, a queue
     * position for queue updates, an account id for SUCCESS. Codes not listed show the unknown
     * text.
     */
    private void handleErrorCode(JoinResult code, long duration, int param) {
        switch (code) {
            case NAME_INVALID:
                showToast(getString(R.string.Name_Invalid_), Toast.LENGTH_SHORT);
                break;
            case NAME_TAKEN:
                showToast(getString(R.string.Name_Taken_), Toast.LENGTH_SHORT);
                break;
            case UPDATE_AVAILABLE:
                showUpdateAvailable();
                break;
            case DIED_THIS_ROUND:
                showToast(getString(R.string.You_must_wait_until_the_end_of_the_round_), Toast.LENGTH_SHORT);
                break;
            case GAME_NOT_FOUND:
                showToast(getString(R.string.Not_found_), Toast.LENGTH_SHORT);
                break;
            case FRIEND_NOT_FOUND:
                showToast(getString(R.string.Not_found_), Toast.LENGTH_SHORT);
                break;
            case FULL:
                showToast(getString(R.string.Game_Full), Toast.LENGTH_SHORT);
                break;
            case CLAN_WAR_NOT_FOUND:
                showToast(getString(R.string.Clan_War) + " " + getString(R.string.Not_found_), Toast.LENGTH_SHORT);
                break;
            case CLAN_NOT_FOUND:
                showToast(getString(R.string.Clan) + " " + getString(R.string.Not_found_), Toast.LENGTH_SHORT);
                break;
            case GROUP_NOT_FOUND:
                showToast(getString(R.string.Group) + " " + getString(R.string.Not_found_), Toast.LENGTH_SHORT);
                break;
            case ACCOUNT_NOT_FOUND:
                showToast(getString(R.string.Account_ID) + " " + getString(R.string.Not_found_), Toast.LENGTH_SHORT);
                break;
            case LACK_PERMISSION:
                showToast(getString(R.string.Insufficient_Permission), Toast.LENGTH_SHORT);
                break;
            case REQUEST_TIMED_OUT:
                showToast(getString(R.string.Request_Timed_Out), Toast.LENGTH_SHORT);
                break;
            case YOU_ARE_SPECTATING:
                showToast(getString(R.string.You_Are_Spectating_), Toast.LENGTH_SHORT);
                break;
            case PLEASE_WAIT:
                showToast(getString(R.string.Please_Wait___), Toast.LENGTH_SHORT);
                break;
            case IS_ARENA:
                showToast(getString(R.string.Cannot_Join_Arena_), Toast.LENGTH_SHORT);
                break;
            case ACCOUNT_IN_USE:
                showToast(getString(R.string.Account_In_Use_), Toast.LENGTH_SHORT);
                break;
            case INVALID_TOKEN:
                showToast(getString(R.string.INVALID_TOKEN), Toast.LENGTH_LONG);
                break;
            case BANNED:
                // Caps the locally stored ban end at one hour from now, even when the server sends
                // a later time. For example, with a duration two days ahead, bannedUntil becomes
                // now + 3,600,000 ms. A smaller duration is kept as it is.
                bannedUntil = Math.min(duration, System.currentTimeMillis() + 3600 * 1000);
                // falls through to show the ban message
            case COMP_BANNED:
            case CHAT_BANNED:

                // For all three ban codes, duration is read as an absolute epoch-millisecond time,
                // not a length. Zero or negative shows the plain banned text instead of a date.
                // Only BANNED writes bannedUntil.
                if (duration > 0) {
                    DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
                    showToast(getString(R.string.banned_until) + ": " + df.format(new Date(duration)), Toast.LENGTH_LONG);
                } else {
                    showToast(getString(R.string.BANNED), Toast.LENGTH_LONG);
                }
                break;
            case KICKED:
                showToast(getString(R.string.Kicked_From_Game_), Toast.LENGTH_LONG);
                break;
            case MUTED:
                // As with bans, duration is formatted as an epoch-millisecond instant.
                DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
                showToast(getString(R.string.muted_until) + " " + df.format(new Date(duration)), Toast.LENGTH_LONG);
                break;
            case FRIEND_ALREADY_TEAMED:
                showToast(getString(R.string.This_player_selected_a_different_teammate_), Toast.LENGTH_SHORT);
                break;
            case NOT_SIGNED_IN:
                showToast(getString(R.string.Not_signed_in_), Toast.LENGTH_SHORT);
                break;
            case TOURNAMENTS_DISABLED:
                showToast(getString(R.string.Tournaments_Temporarily_Disabled), Toast.LENGTH_SHORT);
                break;
            case QUEUE_POSITION_UPDATE:
                // Here duration carries the queue position, not a time; 0 is shown as the playing
                // text. The update is posted as a clan-scope chat line from the server label, with
                // id 0 and an empty avatar byte array.
                chatFragment.onPlayerState(0, -1, getString(R.string.SERVER),
                        Theme.DEFAULT, new byte[0], Rank.INVALID, ChatScope.CLAN, getString(R.string.Position_in_queue) + ": "
                                + (duration == 0 ? getString(R.string.PLAYING) : duration));
                // The system chat icon is only raised when the main layout is showing and the chat
                // is closed; otherwise the line is already visible in the chat.
                if (mainLayout.getVisibility() == View.VISIBLE && !chatFragment.isVisible())
                    chatSystemIcon.setVisibility(View.VISIBLE);
                break;
            case SUCCESS:
                // In multiplayer as a non-spectator, param -1 while signed in sends the group name
                // change and ends the case. In that path the region spinner is not hidden.
                if (gameClient.getPlayMode() != PlayMode.SINGLE && !gameClient.isSpectator && param == -1 && account.getAccountId() != -1) {
                    gameClient.sendGroupNameChange(settings.loginTicket);
                    break;
                }

                // Otherwise the region spinner is hidden when the success is for this account, or
                // in single play.
                if (param == account.getAccountId() || gameClient.getPlayMode() == PlayMode.SINGLE)
                    regionSpinner.setVisibility(View.GONE);
                break;
            case INCOMPATIBLE_VERSION:
                showToast(getString(R.string.Incompatible_versions_), Toast.LENGTH_SHORT);
                break;
            default:
                showToast(getString(R.string.Unknown), Toast.LENGTH_SHORT);
                break;
        }
    }
}
