package software.torrozo.nebulous.application;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageButton;

import arena.ArenaFilter;
import arena.ArenaInfo;
import arena.ArenaState;
import arena.MatchListener;
import board.BoardEntry;
import board.BoardInfo;
import board.MessageListener;
import events.EventEntry;
import events.EventInfo;
import events.EventType;
import game.AccountInfo;
import app.game.Avatar;
import game.Badge;
import game.Effect;
import game.EjectSkin;
import app.game.GameCallbacks;
import app.game.GameEventListener;
import app.game.Halo;
import app.game.Hat;
import app.game.InviteListener;
import app.game.Listener;
import app.game.Matcher;
import app.game.PacketListener;
import app.game.Pet;
import app.game.PurchaseSource;
import app.game.ScoreListener;
import app.game.ServerListener;
import game.Skin;
import game.Tint;
import game.Wallet;
import app.game.WinCondition;
import group.GroupAction;
import group.GroupListener;
import group.GroupResult;
import group.GroupRole;
import group.GroupStats;
import app.model.Member;
import app.model.AccountApi;
import model.ChatHub;
import app.model.ChatManager;
import model.DialogHost;
import app.model.GameListener;
import app.model.IntPair;
import model.ListEntry;
import app.model.RewardEntry;
import app.net.BluetoothClient;
import app.net.BluetoothServer;
import app.net.ConnectionListener;
import app.net.RelayServer;
import store.StoreItem;
import app.voice.VoiceListener;
import world.Player;
import world.WorldEvent;
import world.WorldObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements many listener interfaces so one activity can be registered with each source. The
 * callbacks below have empty bodies, so their events are received and dropped.
 */
public class MainActivity extends Activity implements View.OnClickListener, View.OnTouchListener, SensorEventListener,
        GameCallbacks, GameEventListener, GameListener, Matcher, ServerListener, GroupListener, PacketListener,
        ChatHub.ChatListener, MatchListener, DialogHost.DismissListener, Listener, ConnectionListener, ScoreListener,
        MessageListener, InviteListener, VoiceListener, View.OnLongClickListener {
    private ImageButton menuButton;
    /**
     * Java runs field initializers in textual order, so this gets the activity before the later
     * fields are assigned. It must not reach those fields from its constructor, or it will see
     * null.
     */
    public final ChatManager audio = new ChatManager(this);
    /**
     * Concurrent queues let one thread add items while another drains them without locking. poll
     * returns null once a queue is empty.
     */
    private final ConcurrentLinkedQueue<RewardEntry> pendingMessages = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<WinCondition> dailyQuestQueue = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<IntPair> birthdayRewardQueue = new ConcurrentLinkedQueue<>();
    /**
     * Starts at zero, so the first incrementAndGet returns 1.
     */
    private final AtomicInteger requestCounter2 = new AtomicInteger();
    public boolean musicEnabled = true;

    /**
     * Built during field initialization, before onCreate, so the activity it receives has no views
     * yet.
     */
    public final AccountApi account = new AccountApi(this, appState);
    /**
     * These three start as null. Readers must handle null until one is assigned.
     */
    public BluetoothServer activeFragment = null;
    public BluetoothClient activeDialog = null;
    public RelayServer activeMenu = null;
    public boolean inGame = false;

    /**
     * Stays null until a lock is created, so release code must check for null first.
     */
    private WifiManager.WifiLock wifiLock = null;

    public boolean isBusy = false;

    public List<PurchaseSource> playerList = new ArrayList<>();

    /**
     * Set when the activity object is constructed, not when data first arrives.
     */
    public Date lastUpdate = new Date();

    @Override
    public void onCountsUpdated(int current, int total, boolean changed) {}

    @Override
    public void onCodeReceived(int code) {}

    @Override
    public void onMembersReceived(List<Member> members, int status) {}

    @Override
    public void onStoreItemUpdated(int id, StoreItem item) {}

    @Override
    public void onProfileReceived(String name, byte[] nameData, String title, String tag, byte[] tagData,
            Badge[] badges, int level, int experience, long currency, Tint nameTint, long premiumCurrency, int rank,
            boolean flag, Tint titleTint, int groupRank, String groupName, int wins, int losses, String status,
            byte[] statusData, Date joinDate, Tint tagTint, int extra) {}

    @Override
    public void onWorldObjectUpdated(int id, WorldObject worldObject) {}

    @Override
    public void onPlayerAppearance(Player player, String name, Badge badge, Avatar avatar, byte[] skinData, Skin skin,
            Skin secondarySkin, float scale, EjectSkin ejectSkin, int level, int color, byte alpha, int outline,
            String title, Halo halo, int haloColor, Hat hat, byte hatVariant, String tag, int tagColor, Pet pet,
            int petLevel, byte[] petData) {}

    @Override
    public void onGroupStats(GroupStats stats, int members, int capacity, int score, int rank) {}

    /**
     * Always false, so any caller that gates on this never sees a locked state.
     */
    public boolean isLocked() {
        return false;
    }

    @Override
    public void onEventEntries(EventInfo info, int page, List<EventEntry> entries) {}

    /**
     * SensorEventListener requires this method. Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public void onGroupResult(GroupAction action, GroupRole role, GroupResult result, int code) {}

    @Override
    public void onWorldEvent(WorldEvent event) {}

    @Override
    public void onArenaUpdate(int mode, List<Integer> ids, List<Player> players, boolean ranked, ArenaState state,
            boolean started, boolean finished) {}

    @Override
    public void onEventMessage(EventType type, String message, int value) {}

    @Override
    public void onArenaList(List<ArenaInfo> arenas, int page, ArenaFilter filter, boolean more) {}

    @Override
    public void onListEntries(List<ListEntry> entries) {}

    @Override
    public void onBoardData(List<BoardEntry> entries, BoardInfo info, int page, int total, List<Integer> ids,
            int count, List<Integer> values) {}

    @Override
    public void onInventoryReceived(AccountInfo info, Wallet wallet, Set<Skin> skins, String name, String token,
            byte[] data, int level, long currency, int rank, long premiumCurrency, boolean verified,
            Set<EjectSkin> ejectSkins, boolean premium, Set<Integer> ownedIds, Map<Byte, Effect> effects,
            Set<Halo> halos, Set<Pet> pets, Set<Hat> hats, Set<Integer> unlockedIds, boolean flag,
            Set<Integer> claimedIds, int value, boolean enabled) {}
}
