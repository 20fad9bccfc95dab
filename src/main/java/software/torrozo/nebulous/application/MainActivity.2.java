package software.torrozo.nebulous.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.SensorEventListener;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import app.achievements.AchievementStrings;
import goal.GameGoal;
import app.log.AppLogger;
import app.model.AccountApi;
import app.model.AppState;
import app.model.IntPair;
import app.model.MissionResult;
import app.model.RewardEntry;
import app.model.RewardType;
import app.model.SettingsManager;
import app.net.BluetoothClient;
import app.net.BluetoothServer;
import app.net.RelayClient;
import app.net.RelayServer;
import app.dialog.DialogHelper;
import app.util.DisplayUtils;
import app.voice.ChannelType;

import app.game.GameMode;
import game.GameSession;
import app.game.PlayMode;
import app.game.ScoreListener;
import app.game.SplitType;
import software.torrozo.nebulous.R;

public class MainActivity extends Activity
        implements View.OnClickListener, View.OnTouchListener, SensorEventListener, app.game.GameCallbacks, app.game.GameEventListener, app.model.GameListener, app.game.Matcher,
        app.game.ServerListener, app.fleet.FleetListener, game.DrawPacketListener, SettingsManager.VersionUpgradeListener, arena.MatchListener, app.model.AdManager.DismissListener, app.game.Listener, app.net.ConnectionListener, ScoreListener, app.message.MessageListener,
        app.game.InviteListener, app.voice.VoiceListener, View.OnLongClickListener {

    public final SettingsManager chatManager = new SettingsManager(this);
    public final game.GameClient clanManager = new game.GameClient(this, this, false);
    /**
     * These queues are non-blocking concurrent queues; showNotifications drains them in a fixed
     * order, taking at most one item from each per call.
     */
    private final ConcurrentLinkedQueue<app.game.ShopItem> pendingEvents2 = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<RewardEntry> pendingMessages = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<app.invite.Invite> pendingNotifications = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<MissionResult> commandQueue = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<app.game.WinCondition> dailyQuestQueue = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<Integer> levelUpQueue = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<app.action.Trick> pendingChats = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<IntPair> birthdayRewardQueue = new ConcurrentLinkedQueue<>();
    public AppState appState = new AppState();
    public final AccountApi account = new AccountApi(this, appState);
    public BluetoothServer activeFragment = null;
    public BluetoothClient activeDialog = null;
    public RelayServer activeMenu = null;
    public RelayClient activePanel = null;
    public GameSession currentClan = null;
    public int pendingRoomId = -1;
    public int accountId = -1;
    public long dayOfYear;
    private boolean cleanupDone;
    private Calendar calendar;
    private ImageButton hamburger_btn2;
    private ImageButton hamburger_btn3;
    private Toast toast;
    private String lastMessage;
    private ArrayAdapter<CharSequence> adapter;
    /**
     * Holds the pending birthday count; showNotifications swaps it for -1 when it reads it.
     */
    private final AtomicInteger requestCounter2 = new AtomicInteger();
    /**
     * Zero or less hides the reward line and plasma row in the birthday popup.
     */
    private int pendingBirthdayReward = 0;
    public boolean hudVisible;
    public boolean backgroundMode;
    private final Object lock = new Object();
    public boolean isClosing;

    /** Show a stacked notification popup (bonuses, quests, achievements, etc.). */
    private void showNotifications() {
        try {
            // Reads and clears the birthday count in one atomic step, so the birthday popup
            // appears once even if this runs again at once; -1 and 0 both skip it.
            int count = requestCounter2.getAndSet(-1);
            if (count > 0) {
                View view = getLayoutInflater().inflate(R.layout.notification_view, null);
                TextView tvNotificationTitle = view.findViewById(R.id.tvNotificationTitle);
                tvNotificationTitle.setText(getString(R.string.HAPPY_BIRTHDAY_) + " (" + count + " " + getString(R.string.Years) + ")");
                TextView tvNotificationDescription = view.findViewById(R.id.tvNotificationDescription);
                // The "Reward:" line appears only when there is a plasma reward to show.
                tvNotificationDescription.setVisibility(pendingBirthdayReward > 0 ? View.VISIBLE : View.GONE);
                tvNotificationDescription.setText(getString(R.string.Reward) + ": ");

                ImageView ivNotificationIcon = view.findViewById(R.id.ivNotificationIcon);
                ivNotificationIcon.setImageResource(R.drawable.birthday_cake);
                LinearLayout llDescription = view.findViewById(R.id.llDescription);

                // 40dp is converted to pixels for the current screen density, e.g. 40 dp at
                // density 2.0 gives 80 px.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()));

                if (pendingBirthdayReward > 0) {
                    ImageView ivPlasma = new ImageView(this);
                    ivPlasma.setImageResource(R.drawable.plasma);
                    ivPlasma.setLayoutParams(params);
                    llDescription.addView(ivPlasma);

                    TextView tvPlasma = new TextView(this);
                    tvPlasma.setTextColor(getResources().getColor(R.color.text_white));
                    tvPlasma.setText("(" + pendingBirthdayReward + ")");
                    tvPlasma.setGravity(Gravity.CENTER);
                    llDescription.addView(tvPlasma);
                }

                Toast toast = new Toast(this);
                toast.setView(view);
                toast.setGravity(Gravity.TOP, 0, 0);
                Toast.makeText(this, null, Toast.LENGTH_LONG);
                toast.show();
            }

            // Each queue gives up at most one item per call, so several notifications of one kind
            // are shown over successive calls, not all at once.
            Integer level = levelUpQueue.poll();
            if (level != null) {
                // The level-up is recorded before the view is built, so it is recorded even if
                // building the popup later throws.
                appState.recordLevelUp(level, clanManager.getPlayMode());
                View view = getLayoutInflater().inflate(R.layout.notification_view, null);
                TextView tvNotificationTitle = view.findViewById(R.id.tvNotificationTitle);
                tvNotificationTitle.setText(getString(R.string.Level) + " " + level);
                TextView tvNotificationDescription = view.findViewById(R.id.tvNotificationDescription);
                tvNotificationDescription.setText(getString(R.string.Reward) + ": ");

                ImageView ivNotificationIcon = view.findViewById(R.id.ivNotificationIcon);
                ivNotificationIcon.setImageResource(R.drawable.level_reward);
                List<app.game.Avatar> avatarList = new ArrayList<>();

                for (app.game.Avatar avatar : app.game.Avatar.ALL) {
                    // Only avatars whose unlock level exactly equals this level are listed; if
                    // none match, no avatar icons are added.
                    if (avatar.unlockLevel == level)
                        avatarList.add(avatar);
                }

                LinearLayout llDescription = view.findViewById(R.id.llDescription);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()));

                for (app.game.Avatar avatar : avatarList) {
                    ImageView iv = new ImageView(this);
                    // The drawable is looked up by the avatar's toString name, so each avatar name
                    // must match a drawable resource name.
                    iv.setImageResource(getResources().getIdentifier(avatar.toString(), "drawable", getPackageName()));
                    iv.setLayoutParams(params);
                    llDescription.addView(iv);

                    Space space = new Space(this);
                    // A 2dp by 2dp spacer follows each avatar icon.
                    space.setLayoutParams(new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics())));
                    llDescription.addView(space);
                }

                // The plasma reward row appears only in MULTI play mode.
                if (clanManager.getPlayMode() == PlayMode.MULTI) {
                    ImageView ivPlasma = new ImageView(this);
                    ivPlasma.setImageResource(R.drawable.plasma);
                    ivPlasma.setLayoutParams(params);
                    llDescription.addView(ivPlasma);

                    TextView tvPlasma = new TextView(this);
                    tvPlasma.setTextColor(getResources().getColor(R.color.text_white));
                    tvPlasma.setText("(" + app.game.XpCurve.plasmaForLevel(level) + ")");
                    tvPlasma.setGravity(Gravity.CENTER);
                    llDescription.addView(tvPlasma);
                }

                Toast toast = new Toast(this);
                toast.setView(view);
                toast.setGravity(Gravity.TOP, 0, 0);
                Toast.makeText(this, null, Toast.LENGTH_LONG);
                toast.show();
            }

            app.action.Trick trick = pendingChats.poll();
            if (trick != null) {
                SplitType split = SplitType.fromId(trick.typeId);
                View view = getLayoutInflater().inflate(R.layout.trick_view, null);
                TextView tvName = view.findViewById(R.id.tvTrickName);
                tvName.setText(DisplayUtils.getTrickName(split, getResources()));
                TextView tvInfo = view.findViewById(R.id.tvTrickInfo);
                // The cast to int drops the fraction of the score, e.g. 12.9 shows as 12.
                tvInfo.setText(getString(R.string.Score) + ": " + (int) trick.score + "\n" + getString(R.string.XP) + ": " + trick.xp);


                Toast toast = new Toast(this);
                toast.setView(view);
                toast.setGravity(Gravity.TOP, 0, 0);
                Toast.makeText(this, null, Toast.LENGTH_LONG);
                toast.show();
            }

            MissionResult mr = commandQueue.poll();
            if (mr != null) {
                View view = getLayoutInflater().inflate(R.layout.mission_end_view, null);
                TextView tvMissionStatus = view.findViewById(R.id.tvMissionStatus);
                LinearLayout llXPReward = view.findViewById(R.id.llXPReward);
                TextView tvXP = view.findViewById(R.id.tvXP);
                LinearLayout llPlasmaReward = view.findViewById(R.id.llPlasmaReward);
                TextView tvPlasma = view.findViewById(R.id.tvPlasma);
                TextView tvNextMission = view.findViewById(R.id.tvNextMission);
                TextView tvNextObjective = view.findViewById(R.id.tvNextObjective);


                // Mission number 0 hides the status line and both reward rows, leaving only the
                // next mission and its objective.
                if (mr.missionNumber == 0) {
                    tvMissionStatus.setVisibility(View.GONE);
                    llXPReward.setVisibility(View.GONE);
                    llPlasmaReward.setVisibility(View.GONE);
                } else {
                    if (mr.success) {
                        tvMissionStatus.setText(getString(R.string.Mission_d_Complete, mr.missionNumber));
                        tvMissionStatus.setTextColor(getResources().getColor(R.color.LightGreen));
                        // Each reward row appears only when its amount is above zero.
                        llXPReward.setVisibility(mr.xp > 0 ? View.VISIBLE : View.GONE);
                        llPlasmaReward.setVisibility(mr.plasma > 0 ? View.VISIBLE : View.GONE);
                        tvXP.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(mr.xp));
                        tvPlasma.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(mr.plasma));
                    } else {
                        tvMissionStatus.setText(getString(R.string.Mission_d_Failed, mr.missionNumber));
                        tvMissionStatus.setTextColor(getResources().getColor(R.color.Red));
                        llXPReward.setVisibility(View.GONE);
                        llPlasmaReward.setVisibility(View.GONE);
                    }
                }

                // The next mission is cast to int for display, and the same value picks the
                // objective text below.
                tvNextMission.setText(getString(R.string.Next_Mission) + ": " + (int) mr.nextMission);
                tvNextObjective.setText(getString(R.string.Objective) + ": " + DisplayUtils.getObjectiveText(GameGoal.forMission(mr.nextMission), getResources()));

                Toast toast = new Toast(this);
                toast.setView(view);
                toast.setGravity(Gravity.TOP, 0, 0);
                Toast.makeText(this, null, Toast.LENGTH_LONG);
                toast.show();
            }

            app.game.WinCondition winCondition = dailyQuestQueue.poll();
            if (winCondition != null) {
                // The quest is recorded before its popup is built.
                appState.recordQuestComplete(winCondition);

                View view = getLayoutInflater().inflate(R.layout.notification_view, null);
                TextView tvNotificationDescription = view.findViewById(R.id.tvNotificationDescription);
                tvNotificationDescription.setGravity(Gravity.CENTER);
                tvNotificationDescription.setText(app.model.GameModeText.describeGameMode(winCondition, getResources())
                        + "\n" + getString(R.string.XP_) + " " + winCondition.goal);

                TextView tvNotificationTitle = view.findViewById(R.id.tvNotificationTitle);
                tvNotificationTitle.setText(getString(R.string.Daily_Quest_Complete_));

                ImageView ivNotificationIcon = view.findViewById(R.id.ivNotificationIcon);
                ivNotificationIcon.setImageResource(R.drawable.quest_reward);

                Toast toast = new Toast(this);
                toast.setView(view);
                toast.setGravity(Gravity.TOP, 0, 0);
                Toast.makeText(this, null, Toast.LENGTH_LONG);
                toast.show();
            }

            app.game.ShopItem item = pendingEvents2.poll();
            if (item != null) {
                // The achievement is recorded before its popup is built; the title shows its
                // refund as XP.
                appState.recordAchievement(item, clanManager.getPlayMode());

                View view = getLayoutInflater().inflate(R.layout.notification_view, null);
                TextView tvNotificationDescription = view.findViewById(R.id.tvNotificationDescription);
                tvNotificationDescription.setText(AchievementStrings.getDescription(item, getResources()));
                TextView tvNotificationTitle = view.findViewById(R.id.tvNotificationTitle);
                tvNotificationTitle.setText(AchievementStrings.getTitle(item, getResources()) + " : " + item.refund + " XP");
                ImageView ivNotificationIcon = view.findViewById(R.id.ivNotificationIcon);
                ivNotificationIcon.setImageResource(R.drawable.achieve_reward);

                Toast toast = new Toast(this);
                toast.setView(view);
                toast.setGravity(Gravity.TOP, 0, 0);
                Toast.makeText(this, null, Toast.LENGTH_LONG);
                toast.show();
            }

            app.invite.Invite invite = pendingNotifications.poll();
            if (invite != null)
                showNotification(invite);

            RewardEntry entry = pendingMessages.poll();
            if (entry != null) {
                View view = getLayoutInflater().inflate(R.layout.notification_view, null);
                TextView tvNotificationTitle = view.findViewById(R.id.tvNotificationTitle);
                tvNotificationTitle.setText(DisplayUtils.getRewardTitle(entry, getResources(), entry.detail));
                TextView tvNotificationDescription = view.findViewById(R.id.tvNotificationDescription);
                tvNotificationDescription.setVisibility(View.GONE);
                ImageView ivNotificationIcon = view.findViewById(R.id.ivNotificationIcon);

                // Battle royale rewards use their own icon; any other reward uses the gold icon
                // only when quantity is above 1.
                if (entry.detail == GameMode.BATTLE_ROYALE)
                    ivNotificationIcon.setImageResource(R.drawable.chicken_dinner);
                else
                    ivNotificationIcon.setImageResource(entry.quantity > 1 ? R.drawable.plasma_gold_3x : R.drawable.plasma);

                LinearLayout llDescription = view.findViewById(R.id.llDescription);
                TextView tvAmount = new TextView(this);
                // Amount 50 with quantity 3 shows "(50 x3)"; with quantity 1 it shows "(50)".
                String amount = "(" + entry.amount;
                if (entry.quantity > 1)
                    amount += " x" + entry.quantity;
                amount += ")";
                tvAmount.setText(amount);
                tvAmount.setGravity(Gravity.CENTER);

                // Clan war rewards get a gold title and gold amount; all other rewards use white
                // text.
                if (entry.type == RewardType.CLAN_WAR_REWARD) {
                    tvNotificationTitle.setTextColor(getResources().getColor(R.color.Gold));
                    tvAmount.setTextColor(getResources().getColor(R.color.Gold));
                } else {
                    tvNotificationTitle.setTextColor(getResources().getColor(R.color.text_white));
                    tvAmount.setTextColor(getResources().getColor(R.color.text_white));
                }

                llDescription.addView(tvAmount);

                Toast toast = new Toast(this);
                toast.setView(view);
                toast.setGravity(Gravity.TOP, 0, 0);
                Toast.makeText(this, null, Toast.LENGTH_LONG);
                toast.show();
            }

            IntPair reward = birthdayRewardQueue.poll();
            if (reward != null) {
                View view = getLayoutInflater().inflate(R.layout.notification_view, null);
                TextView tvNotificationTitle = view.findViewById(R.id.tvNotificationTitle);
                tvNotificationTitle.setText(getString(R.string.app_name) + " " + getString(R.string.Birthday));
                TextView tvNotificationDescription = view.findViewById(R.id.tvNotificationDescription);
                tvNotificationDescription.setText(getString(R.string.Reward) + ": ");

                ImageView ivNotificationIcon = view.findViewById(R.id.ivNotificationIcon);
                LinearLayout llDescription = view.findViewById(R.id.llDescription);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()));

                // Plasma takes precedence over XP; if both are zero, no reward row is added and
                // the layout's default icon stays.
                if (reward.first > 0) {
                    ivNotificationIcon.setImageResource(R.drawable.cake_plasma);
                    ImageView ivPlasma = new ImageView(this);
                    ivPlasma.setImageResource(R.drawable.plasma);
                    ivPlasma.setLayoutParams(params);
                    llDescription.addView(ivPlasma);

                    TextView tvPlasma = new TextView(this);
                    tvPlasma.setTextColor(getResources().getColor(R.color.text_white));
                    tvPlasma.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(reward.first) + " " + getString(R.string.Plasma));
                    tvPlasma.setGravity(Gravity.CENTER);
                    llDescription.addView(tvPlasma);
                } else if (reward.second > 0) {
                    ivNotificationIcon.setImageResource(R.drawable.cake_xp);
                    ImageView ivXPBooster = new ImageView(this);
                    ivXPBooster.setImageResource(R.drawable.xp3x);
                    ivXPBooster.setLayoutParams(params);
                    llDescription.addView(ivXPBooster);

                    TextView tvXP = new TextView(this);
                    tvXP.setTextColor(getResources().getColor(R.color.text_white));
                    tvXP.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(reward.second) + " " + getString(R.string.XP));
                    tvXP.setGravity(Gravity.CENTER);
                    llDescription.addView(tvXP);

                }

                Toast toast = new Toast(this);
                toast.setView(view);
                toast.setGravity(Gravity.TOP, 0, 0);
                Toast.makeText(this, null, Toast.LENGTH_LONG);
                toast.show();
            }

        } catch (Exception ex) {
            AppLogger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /** Dialog confirmation: stops networking in single-player, then stops voice. */
    private void onGameModeConfirmed(DialogInterface dialog, int which) {
        // Networking is stopped only in SINGLE play mode; voice is stopped in every mode.
        if (clanManager.getPlayMode() == PlayMode.SINGLE)
            stopNetworking();
        stopVoice(true);
    }

    /** Remember the challenger and show the challenge button if challenges are accepted. */
    private void onChallengeeSelected(int challengeeId, String challengeeName) {
        // The challenger is remembered only when names and challenges are enabled and the account
        // is not blocked.
        if (chatManager.namesEnabled && chatManager.challengesEnabled && !chatManager.blockedAIDs.contains(challengeeId)) {
            accountId = challengeeId;
            lastMessage = challengeeName;
            hamburger_btn3.setVisibility(View.VISIBLE);
        }
    }

    /** Display a challenge status notification returned by the server. */
    private void showChallengeStatus(int targetAID, app.game.ChallengeStatus challengeStatus, String challengeeName) {
        // With names disabled, no challenge status is shown at all.
        if (!chatManager.namesEnabled)
            return;
        // With challenges disabled, statuses aimed at this account are ignored.
        if (!chatManager.challengesEnabled && targetAID == account.getAccountId())
            return;
        switch (challengeStatus) {
            case SENT:
                DialogHelper.showAlert(this, challengeeName, getString(R.string.Challenge_Sent), getString(R.string.OK));
                break;
            case DECLINED:
                DialogHelper.showAlert(this, challengeeName, getString(R.string.Challenge_Declined), getString(R.string.OK));
                break;
            case EXPIRED:
                // An expired challenge from another player shows an alert; for this account or -1
                // it only hides the challenge button.
                if (targetAID != account.getAccountId() && targetAID != -1) {
                    DialogHelper.showAlert(this, challengeeName, getString(R.string.Challenge_Expired), getString(R.string.OK));
                } else {
                    hamburger_btn3.setVisibility(View.GONE);
                }
                break;
            case NOT_FOUND:
                DialogHelper.showAlert(this, getString(R.string.ERROR), getString(R.string.This_player_is_not_signed_in), getString(R.string.OK));
                break;
            case CHALLENGE_PENDING_FOR_CHALLENGER:
            case CHALLENGE_PENDING_FOR_CHALLENGEE:
                DialogHelper.showAlert(this, getString(R.string.ERROR), getString(R.string.Wait_for_the_current_challenge_to_expire_), getString(R.string.OK));
                break;
            case INCOMPATIBLE_VERSION:
                DialogHelper.showAlert(this, getString(R.string.ERROR), getString(R.string.Incompatible_versions_), getString(R.string.OK));
                break;
            default:
                break;
        }
    }

    /** Tear down the session when no local or relay connection is active. */
    private void cleanupIfIdle() {
        // Cleanup runs only when all four connection fields are null; otherwise cleanupDone is
        // left unchanged.
        if (activeFragment == null && activeDialog == null && activeMenu == null && activePanel == null) {
            clanManager.resetCurrentGame();
            // currentClan may be null here, so pausing is skipped then.
            if (currentClan != null) {
                currentClan.pause();
            }
            cleanupDone = true;
        }
    }

    /** Make the clan quick-action button visible if allowed. */
    private void updateActionButton(app.game.GameWorld gw) {
        // The button shows only when a clan name is set, names are enabled, none of these view
        // options is on, and no clan war is active.
        if (chatManager.clanName != null && chatManager.namesEnabled && !gw.showMass && !gw.showLabels && !gw.showTimer && !gw.fullScreen && !PlayerListFragment.clanWarActive)
            hamburger_btn2.setVisibility(View.VISIBLE);
    }

    /** Prompt for an account ID for a PM channel; other channels are routed directly. */
    private void promptAccountId(final app.voice.ListeningState listeningState, final ChannelType channelType) {
        if (channelType == ChannelType.PM) {
            AlertDialog.Builder customAmountDialog = new AlertDialog.Builder(this);
            customAmountDialog.setTitle(getString(R.string.Specify_Account_ID));
            final EditText etAmount = new EditText(this);
            etAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The field is filled with the first recent PM id when there is one, otherwise left
            // empty.
            etAmount.setText(ChatFragment2.recentPmIds.size() > 0 ? ChatFragment2.recentPmIds.get(0) + "" : "");
            customAmountDialog.setView(etAmount);
            customAmountDialog.setPositiveButton(getString(R.string.OK),
                    (dialog, which) -> onCustomAmountConfirmed(etAmount, listeningState, channelType, dialog, which));
            customAmountDialog.setNegativeButton(getString(R.string.CANCEL), null);
            final AlertDialog dialog = customAmountDialog.create();
            // The window is non-focusable while it is shown, so it picks up the activity's system
            // UI flags first; the flag is cleared afterwards so the EditText can take focus and
            // input.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            dialog.show();
            dialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            // Channels other than PM need no account, so -1 is sent as the id.
            clanManager.sendVoiceRoute(listeningState, channelType, -1);
        }
    }
}
