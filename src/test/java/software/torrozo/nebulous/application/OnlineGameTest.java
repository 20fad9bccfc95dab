package software.torrozo.nebulous.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import app.game.Avatar;
import app.game.ConnectMode;
import app.game.Difficulty;
import app.game.EjectType;
import app.game.GameClient;
import app.game.GameEventListener;
import app.game.GameMode;
import app.game.GameWorld;
import app.game.Halo;
import app.game.Hat;
import app.game.ItemEffect;
import app.game.LocalizedText;
import app.game.ParticleType;
import app.game.PresenceStatus;
import app.game.ServerListing;
import app.game.ServerCapacity;
import app.game.Theme;
import app.game.WorldSize;
import app.model.GameScreen;
import app.util.DisplayUtils;
import app.voice.VoiceListener;
import game.Player;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import server.StandInAccountServer;
import server.StandInServer;
import software.torrozo.nebulous.R;
import software.torrozo.nebuluous_engine.lobbies.LobbyType;

/**
 * Online play against the stand-in game server, which the test starts on this machine on the
 * ports the client picks from (HomeFragment's 27900 and 27901; `game.server` points the client at
 * 127.0.0.1). The test thread stands in for the renderer's GL thread: each frame it ticks the
 * client world, as GameRenderer.onDrawFrame does. A second player is the program's own
 * GameClient, called as the screens call it.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineGameTest {
    private StandInServer server;
    private StandInAccountServer accounts;
    private MainActivity activity;
    /** A second device's app, where a test runs one. */
    private MainActivity second;
    private GameClient other;

    /** The game stand-in (its players' clans and teams from that account service), then the app. */
    private void start(String accountServer) throws Exception {
        server = new StandInServer(accountServer, 27900, 27901);
        activity = launch(accountServer);
    }

    private static MainActivity launch(String accountServer) {
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class, RuntimeEnvironment.getApplication()
                .getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        start.get().getPreferences(Context.MODE_PRIVATE).edit().putString("accountServerUrl", accountServer).commit();
        MainActivity launched = start.setup().get();
        ShadowLooper.idleMainLooper();
        return launched;
    }

    /** A port nothing listens on (where no account service is wanted) or for the account stand-in. */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }

    @After
    public void stop() {
        activity.gameClient.disconnect(false);
        if (second != null)
            second.gameClient.disconnect(false);
        if (other != null)
            other.dispose();
        server.close();
        if (accounts != null)
            accounts.stop();
    }

    private void frame() throws InterruptedException {
        if (second == null || second == activity)
            GameFrames.frame(activity);
        else
            GameFrames.frame(activity, second);
    }

    private void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 480 && !condition.getAsBoolean(); i++)
            frame();
        assertTrue("waited for " + what + " (" + activity.currentScreen + ", " + activity.gameClient.getConnectionState() + ")",
                condition.getAsBoolean());
    }

    private void click(int id) throws InterruptedException {
        await(activity.getResources().getResourceEntryName(id) + " shown and enabled", () -> shown(id) && activity.findViewById(id).isEnabled());
        assertTrue(activity.findViewById(id).performClick());
        frame();
    }

    /**
     * A home screen button that connects, after its content warning: the open Warning with no
     * message (its text is in its view). Not the latest dialog: an answer that comes late (the
     * sign-in's account warning, an account service error) shows its dialog after it.
     */
    private void connect(int button) throws InterruptedException {
        click(button);
        AlertDialog warning = null;
        for (Dialog shown : ShadowDialog.getShownDialogs())
            if (shown.isShowing() && shown instanceof AlertDialog && activity.getString(R.string.Warning).equals(String.valueOf(shadowOf(shown).getTitle()))
                    && String.valueOf(shadowOf((AlertDialog) shown).getMessage()).isEmpty())
                warning = (AlertDialog) shown;
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frame();
    }

    /** Another player, looking for groups as the home screen's Find Group connects. */
    private GameClient otherPlayer(String ticket) throws InterruptedException {
        Object nobody = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { GameEventListener.class, VoiceListener.class },
                (proxy, method, args) -> method.getReturnType().isPrimitive() && method.getReturnType() != void.class
                        ? java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(method.getReturnType(), 1), 0) : null);
        other = new GameClient((GameEventListener) nobody, (VoiceListener) nobody, false);
        // As the activity does on resume: the client's frames run before it connects.
        other.startScheduler();
        frame();
        other.connect("127.0.0.1", 27901, GameMode.FFA, ConnectMode.FIND_GROUP, 10, -1, ticket, PresenceStatus.ONLINE, "", false,
                "Alice", Theme.DEFAULT, ItemEffect.NONE, new byte[0], Avatar.DEFAULT, Avatar.DEFAULT, 0.0F, EjectType.NONE, 0, 0,
                (byte) 0, (byte) 0, 0, "", "", Hat.none, 0, 0, Halo.NONE, 0, ParticleType.NONE, new byte[0], false);
        await("the other player connected", () -> other.getConnectionState() == GameClient.ConnectionState.CONNECTED_LOBBIES);
        return other;
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        activity.gameView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Connect on the home screen puts the player into a game of the stand-in's that plays. */
    @Test
    public void connectFromTheHomeScreenAndPlay() throws Exception {
        start("http://127.0.0.1:" + freePort());
        activity.settings.blobConfig.hat = Hat.all[2];
        activity.settings.blobConfig.blobColor = (byte) 0x1C;
        connect(R.id.bConnect);
        await("the game", () -> activity.currentScreen == GameScreen.IN_GAME && playing());
        GameWorld world = activity.gameClient.getCurrentGame();
        Player self = world.getLocalPlayer();
        // the look it connected with
        assertEquals(Hat.all[2], self.hat);
        assertEquals(DisplayUtils.decodeRgb332((byte) 0x1C), self.color);
        await("the room's bots", () -> world.players[1].playing);

        // The stick drags towards the arena's middle (the blob may spawn at an edge): the blob
        // heads there in the stand-in's room, and the world follows.
        float startX = self.centerX, toMiddle = startX < world.arenaSize / 2 ? 1 : -1;
        touch(MotionEvent.ACTION_DOWN, activity.gameView.getWidth() / 2f, activity.gameView.getHeight() / 2f);
        touch(MotionEvent.ACTION_MOVE, activity.gameNotifier.centerX + 200 * toMiddle, activity.gameNotifier.centerY);
        await("the blob to move", () -> (self.centerX - startX) * toMiddle > 10);
    }

    /**
     * Two accounts (signed in with the account stand-in): bob writes on his friend chat screen,
     * alice's client gets it; her answer shows on bob's screen beside his own line.
     */
    @Test
    public void aFriendChatMessageReachesTheFriendAndTheAnswerComesBack() throws Exception {
        startWithAccounts();
        signIn("alice@example.com");
        String alicesTicket = activity.settings.loginTicket;
        click(R.id.bSignOut);
        signInAndGoHome("bob@example.com");
        connect(R.id.bFindGroup);
        await("the lobby browser", () -> activity.currentScreen == GameScreen.LOBBY_BROWSER_MENU);

        BlockingQueue<String> atAlice = new LinkedBlockingQueue<>();
        otherPlayer(alicesTicket).friendChatListeners.add((accountId, name, message) -> atAlice.add(accountId + " " + message));
        // As a row of the friends list opens the chat with a friend.
        activity.viewedAccountId = 1000;
        activity.changeState(GameScreen.FRIEND_CHAT, NavigationAction.ADD);
        frame();
        ((EditText) activity.findViewById(R.id.etMessageToSend)).setText("hi alice");
        click(R.id.ibSend);
        assertEquals("1001 hi alice", atAlice.poll(5, TimeUnit.SECONDS));

        other.sendFriendChat(1001, "hi bob");
        ListView lines = activity.findViewById(R.id.lvChat);
        await("alice's answer", () -> lines.getAdapter().getCount() == 2);
        assertTrue(lines.getAdapter().getItem(0).toString().endsWith(": hi alice"));
        assertEquals("[1000]: hi bob", lines.getAdapter().getItem(1).toString());
    }

    /**
     * Signed in, in an online game, the chat screen's tabs show their channel's lines; its group
     * buttons create a group chat, join another player's and leave it at the stand-in game server;
     * its help button opens the moderators list.
     */
    @Test
    public void theGameChatTabsShowTheirChannelAndItsGroupButtonsReachTheServer() throws Exception {
        startWithAccounts();
        signInAndGoHome("bob@example.com");
        connect(R.id.bConnect);
        await("the game", () -> activity.currentScreen == GameScreen.IN_GAME && playing());

        View chat = activity.chatFragment.getView();
        ListView lines = chat.findViewById(R.id.lvChat);
        click(R.id.ibMessages);
        chat.findViewById(R.id.bGroup).performClick();
        chat.findViewById(R.id.bCreate).performClick();
        await("bob's group", () -> activity.gameClient.groupId != -1);
        String bobs = String.valueOf(activity.gameClient.groupId);
        await("its id on the group tab", () -> shows(lines, bobs));
        chat.findViewById(R.id.bGame).performClick();
        assertFalse(shows(lines, bobs));
        chat.findViewById(R.id.bAll).performClick();
        assertTrue(shows(lines, bobs));

        otherPlayer("").createGroupChat();
        await("alice's group", () -> other.groupId != -1);
        chat.findViewById(R.id.bGroup).performClick();
        chat.findViewById(R.id.bJoin).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText(String.valueOf(other.groupId));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("bob in alice's group", () -> activity.gameClient.groupId == other.groupId);

        chat.findViewById(R.id.bLeave).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("bob out of the group", () -> activity.gameClient.groupId == -1);
        assertFalse(activity.chatFragment.isVisible());

        click(R.id.ibMessages);
        chat.findViewById(R.id.ibHelp).performClick();
        await("the moderators", () -> activity.currentScreen == GameScreen.MODERATORS);
    }

    /**
     * Two devices signed in, each in an online game: alice creates a group on her chat screen, bob
     * joins it by its id on his, and the line alice sends to the group shows with her name in each
     * app's chat list (one list for both apps in this one process).
     */
    @Test
    public void aGroupChatLineSentByOneMemberShowsOnTheOthers() throws Exception {
        String accountServer = startWithAccounts();
        MainActivity alice = activity;
        signInAndGoHome("alice@example.com");
        activity.settings.playerAlias = "Alice";
        connect(R.id.bConnect);
        await("alice's game", () -> activity.currentScreen == GameScreen.IN_GAME && playing());
        View chat = activity.chatFragment.getView();
        click(R.id.ibMessages);
        chat.findViewById(R.id.bGroup).performClick();
        chat.findViewById(R.id.bCreate).performClick();
        await("alice's group", () -> alice.gameClient.groupId != -1);

        activity = second = launch(accountServer);
        signInAndGoHome("bob@example.com");
        connect(R.id.bConnect);
        await("bob's game", () -> activity.currentScreen == GameScreen.IN_GAME && playing());
        click(R.id.ibMessages);
        activity.chatFragment.getView().findViewById(R.id.bGroup).performClick();
        activity.chatFragment.getView().findViewById(R.id.bJoin).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText(String.valueOf(alice.gameClient.groupId));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("bob in alice's group", () -> second.gameClient.groupId == alice.gameClient.groupId);

        // alice writes on her All tab, its mode button turned to Group
        activity = alice;
        chat.findViewById(R.id.bAll).performClick();
        click(R.id.bChatMode);
        assertEquals(activity.getString(R.string.Group), ((android.widget.TextView) chat.findViewById(R.id.bChatMode)).getText().toString());
        ((EditText) chat.findViewById(R.id.etMessageToSend)).setText("kelp at the north wall");
        await("send enabled", () -> chat.findViewById(R.id.ibSend).isShown() && chat.findViewById(R.id.ibSend).isEnabled());
        click(R.id.ibSend);
        ListView lines = second.chatFragment.getView().findViewById(R.id.lvChat);
        await("the line in both apps", () -> count(lines, "Alice[1000]: kelp at the north wall") == 2);
    }

    /**
     * Two devices: bob sets up a chat lobby in the lobby browser; alice, signed in with name
     * colours, taps its row and writes there. Her line shows in the lobby's chat with her name in
     * her colours (one chat list for both apps in this one process).
     */
    @Test
    public void aLobbyChatLineShowsTheSendersNameColours() throws Exception {
        String accountServer = startWithAccounts();
        MainActivity bob = activity;
        signInAndGoHome("bob@example.com");
        connect(R.id.bFindGroup);
        await("bob's lobby browser", () -> activity.currentScreen == GameScreen.LOBBY_BROWSER_MENU);
        click(R.id.bChat);
        click(R.id.bCreate);
        await("the chat setup", () -> shown(R.id.sMaxPeople));
        ((EditText) activity.findViewById(R.id.etName)).setText("Kelp Chat");
        click(R.id.bCreate);
        await("bob in his lobby", () -> activity.currentScreen == GameScreen.IN_LOBBY);

        activity = second = launch(accountServer);
        signInAndGoHome("alice@example.com");
        activity.settings.playerAlias = "Alice";
        activity.settings.playerAliasColors = new byte[] { 96, -116, -116, -116, -116 };
        connect(R.id.bFindGroup);
        await("alice's lobby browser", () -> activity.currentScreen == GameScreen.LOBBY_BROWSER_MENU);
        click(R.id.bChat);
        ListView lobbies = activity.findViewById(R.id.lvLobbies);
        await("bob's lobby listed", () -> lobbies.getAdapter().getCount() == 1);
        assertTrue(lobbies.getAdapter().getView(0, null, lobbies).performClick());
        await("alice in bob's lobby", () -> activity.currentScreen == GameScreen.IN_LOBBY);
        ((EditText) activity.findViewById(R.id.etMessageToSend)).setText("kelp at the north wall");
        click(R.id.ibSend);

        ListView lines = bob.lobbyFragment.getView().findViewById(R.id.lvChat);
        await("the line in both apps", () -> count(lines, "Alice: kelp at the north wall") == 2);
        for (int i = 0; i < lines.getAdapter().getCount(); i++) {
            Spanned line = (Spanned) lines.getAdapter().getItem(i);
            if (!line.toString().equals("Alice: kelp at the north wall"))
                continue;
            ForegroundColorSpan[] first = line.getSpans(0, 1, ForegroundColorSpan.class), last = line.getSpans(4, 5, ForegroundColorSpan.class);
            assertTrue("her name's first and last letters coloured", first.length == 1 && last.length == 1);
            assertEquals(DisplayUtils.decodeRgb332((byte) 96), first[0].getForegroundColor());
            assertEquals(DisplayUtils.decodeRgb332((byte) -116), last[0].getForegroundColor());
        }
    }

    /** Starts the app with the account stand-in on a free port beside the game stand-in; its address. */
    private String startWithAccounts() throws Exception {
        int port = freePort();
        accounts = new StandInAccountServer(port);
        accounts.start();
        start("http://127.0.0.1:" + port);
        return "http://127.0.0.1:" + port;
    }

    /**
     * Two devices signed in: bob waits in the lobby browser; alice, in an online game, opens his
     * profile and invites him. Bob accepts the invitation he is shown and plays in alice's game;
     * alice is told.
     */
    @Test
    public void anInvitationSentFromAProfileAcceptedPutsTheInviteeIntoTheGame() throws Exception {
        String accountServer = startWithAccounts();
        MainActivity alice = activity;
        activity = second = launch(accountServer);
        signInAndGoHome("bob@example.com");
        connect(R.id.bFindGroup);
        await("the lobby browser", () -> activity.currentScreen == GameScreen.LOBBY_BROWSER_MENU);

        activity = alice;
        signInAndGoHome("alice@example.com");
        activity.settings.playerAlias = "Alice";
        connect(R.id.bConnect);
        await("alice's game", () -> activity.currentScreen == GameScreen.IN_GAME && playing());
        activity.viewedAccountId = 1000;
        activity.changeState(GameScreen.PLAYER_MENU, NavigationAction.ADD);
        await("bob's profile", () -> activity.findViewById(R.id.ibInvite) != null && activity.findViewById(R.id.ibInvite).isShown());
        click(R.id.ibInvite);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("sent", () -> dialog(activity.getString(R.string.Invitation_Sent)) != null);

        activity = second;
        await("bob's invitation", () -> dialog(activity.getString(R.string.Game_Invitation)) != null);
        AlertDialog invitation = dialog(activity.getString(R.string.Game_Invitation));
        assertTrue(String.valueOf(shadowOf(invitation).getMessage()).endsWith(activity.getString(R.string.Account_ID) + " 1001"));
        invitation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("bob in alice's game", () -> alice() != null);
        activity = alice;
        await("alice told", () -> dialog(activity.getString(R.string.Invitation_accepted_)) != null);

        // Alice's recent players (game menu) list accounts by their ids, bob under his name in the
        // game; his row opens his profile.
        activity.onBackPressed();
        await("alice's game menu", () -> activity.currentScreen == GameScreen.GAME_MENU);
        click(R.id.ibRecentPlayers);
        ListView list = activity.findViewById(R.id.lvRecentPlayers);
        int bob = -1;
        for (int i = 0; i < list.getCount(); i++) {
            LocalizedText row = (LocalizedText) list.getItemAtPosition(i);
            assertTrue("an account's row: " + row.key, row.key == 1000 || row.key == 1001);
            bob = row.key == 1000 ? i : bob;
        }
        assertEquals(second.settings.playerAlias, ((LocalizedText) list.getItemAtPosition(bob)).displayLabel);
        assertTrue(list.getChildAt(bob).performClick());
        await("bob's profile", () -> activity.currentScreen == GameScreen.PLAYER_MENU && activity.viewedAccountId == 1000);

        // Her players tab lists bob in the game; his row opens his account's profile.
        PlayerListFragment.currentTab = PlayerListFragment.PlayerListTab.PLAYERS;
        activity.changeState(GameScreen.PLAYERS_MENU, NavigationAction.ADD);
        await("the players tab", () -> activity.currentScreen == GameScreen.PLAYERS_MENU && shown(R.id.lvList));
        ListView players = activity.findViewById(R.id.lvList);
        int row = -1;
        for (int i = 0; i < players.getCount(); i++)
            if (second.settings.playerAlias.equals(((ServerListing) players.getItemAtPosition(i)).getName(null).toString()))
                row = i;
        assertTrue("bob's row", row >= 0);
        assertTrue(players.performItemClick(players.getChildAt(row), row, players.getItemIdAtPosition(row)));
        await("bob's profile from the players tab", () -> activity.currentScreen == GameScreen.PLAYER_MENU && activity.viewedAccountId == 1000);
    }

    /**
     * Two devices signed in: alice asks bob to be her friend and plays in a public game; bob,
     * looking for groups, accepts on his friend list. Her row shows her game (not hidden) and
     * offers invite, join and spectate; its spectate puts bob in her game as a spectator.
     */
    @Test
    public void aFriendInAGameIsOfferedOnTheFriendListAndWatchedFromIt() throws Exception {
        String accountServer = startWithAccounts();
        MainActivity bob = activity;
        signIn("bob@example.com");
        activity = second = launch(accountServer);
        signIn("alice@example.com");
        click(R.id.bRequestFriend);
        AlertDialog ask = dialog(activity.getString(R.string.Specify_Account_ID));
        ((EditText) shadowOf(ask).getView()).setText("1000");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("asked", () -> dialog(activity.getString(R.string.Invitation_Sent)) != null);
        activity.onBackPressed();
        await("alice's home screen", () -> activity.currentScreen == GameScreen.HOME_MENU);
        activity.settings.playerAlias = "Alice";
        connect(R.id.bConnect);
        await("alice's game", () -> activity.currentScreen == GameScreen.IN_GAME && playing());

        activity = bob;
        activity.onBackPressed();
        await("bob's home screen", () -> activity.currentScreen == GameScreen.HOME_MENU);
        connect(R.id.bFindGroup);
        await("the lobby browser", () -> activity.currentScreen == GameScreen.LOBBY_BROWSER_MENU);
        // The players menu opens on its friends tab, as the game menu opens it with a friend
        // request pending (the tab is static: another test's may linger in this JVM, and a tap on
        // Friends as it loads would clear the list and repeat the request, which AccountApi drops).
        PlayerListFragment.currentTab = PlayerListFragment.PlayerListTab.FRIENDS;
        activity.changeState(GameScreen.PLAYERS_MENU, NavigationAction.ADD);
        click(R.id.ibAccept);
        await("friends", () -> dialog(activity.getString(R.string.Friend_Added_)) != null);
        // (Accepting reloaded the list; a reload within 100 ms of it is dropped, AccountApi.sendRequest.)
        Thread.sleep(110);
        click(R.id.bRefresh);
        await("alice's game offered", () -> shown(R.id.ibSpectate) && shown(R.id.ibJoin) && shown(R.id.ibInvite));
        assertTrue(((android.widget.TextView) activity.findViewById(R.id.tvStatus)).getText().toString()
                .endsWith("(" + activity.getString(R.string.Public) + ")"));

        click(R.id.ibSpectate);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("watching alice", () -> activity.currentScreen == GameScreen.GAME_MENU && alice() != null);
        assertFalse(activity.gameClient.getCurrentGame().spawned);
    }

    /**
     * In an online game when the stand-in stops, the player loses the connection and is back on
     * the home screen; the stand-in starts again and another device's game goes on there; the
     * home screen's Reconnect puts the player back into that game, watching it; one Play puts her
     * in it, though older updates of the game were still queued when her join result came.
     */
    @Test
    public void reconnectPutsThePlayerBackIntoTheGameThatWentOn() throws Exception {
        start("http://127.0.0.1:" + freePort());
        MainActivity cora = activity;
        connect(R.id.bConnect);
        await("the game", () -> activity.currentScreen == GameScreen.IN_GAME && playing());
        server.close();
        await("the connection lost", () -> activity.currentScreen == GameScreen.HOME_MENU);

        server = new StandInServer("http://127.0.0.1:" + freePort(), 27900, 27901);
        activity = second = launch("http://127.0.0.1:" + freePort());
        activity.settings.playerAlias = "Alice";
        connect(R.id.bConnect);
        await("alice's game", () -> activity.currentScreen == GameScreen.IN_GAME && playing());

        activity = cora;
        click(R.id.ibReconnect);
        await("back in alice's game", () -> activity.currentScreen == GameScreen.GAME_MENU && alice() != null);
        assertEquals(GameClient.ConnectionState.CONNECTED_GAME, activity.gameClient.getConnectionState());
        // (A join within a second of entering is refused with "please wait", GameClient.joinGame.)
        Thread.sleep(1000);
        click(R.id.bPlay);
        // her world takes no frame till Alice's shows her blob: her join result comes with older updates still queued
        for (int i = 0; i < 480 && Arrays.stream(second.gameClient.getCurrentGame().players)
                .noneMatch(p -> p.cellCount > 0 && cora.settings.playerAlias.equals(p.name)); i++)
            GameFrames.frame(second);
        await("playing there", () -> activity.currentScreen == GameScreen.IN_GAME && playing()
                && activity.gameClient.getCurrentGame().spawned && activity.gameClient.getCurrentGame().getLocalPlayer().cellCount > 0);
        assertEquals(GameClient.ConnectionState.JOINED_GAME, activity.gameClient.getConnectionState());
    }

    private boolean shown(int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /** The last dialog shown, on either device, with that title or message; or null. */
    private static AlertDialog dialog(String text) {
        AlertDialog found = null;
        for (Dialog shown : ShadowDialog.getShownDialogs())
            if (shown instanceof AlertDialog && (text.equals(String.valueOf(shadowOf(shown).getTitle()))
                    || text.equals(String.valueOf(shadowOf((AlertDialog) shown).getMessage()))))
                found = (AlertDialog) shown;
        return found;
    }

    private static int count(ListView lines, String text) {
        int n = 0;
        for (int i = 0; i < lines.getAdapter().getCount(); i++)
            if (lines.getAdapter().getItem(i).toString().equals(text))
                n++;
        return n;
    }

    private static boolean shows(ListView lines, String text) {
        for (int i = 0; i < lines.getAdapter().getCount(); i++)
            if (lines.getAdapter().getItem(i).toString().contains(text))
                return true;
        return false;
    }

    private void signIn(String email) throws Exception {
        if (activity.currentScreen != GameScreen.ACCOUNT_MENU)
            click(R.id.ibAccount);
        assertTrue(((ViewGroup) activity.findViewById(R.id.gPlusSignIn)).getChildAt(0).performClick());
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email));
        await("signed in as " + email, () -> activity.findViewById(R.id.bSignOut).isShown());
        Thread.sleep(110);
    }

    /** Signs in on the account screen, then back to the home screen. */
    private void signInAndGoHome(String email) throws Exception {
        signIn(email);
        activity.onBackPressed();
        await("the home screen", () -> activity.currentScreen == GameScreen.HOME_MENU);
    }

    /**
     * A private game another player created shows in the lobby browser's private games; its row's
     * spectate button lets the player watch it, and Play on the game menu joins it.
     */
    @Test
    public void aPrivateGameAnotherPlayerCreatedIsListedWatchedAndJoined() throws Exception {
        start("http://127.0.0.1:" + freePort());
        connect(R.id.bFindGroup);
        await("the lobby browser", () -> activity.currentScreen == GameScreen.LOBBY_BROWSER_MENU);
        click(R.id.bPrivateGames);

        // Alice sets up a private game as the private game setup screen sends it; she plays in it.
        otherPlayer("").createLobby("alices game", false, 4, 2, "Alice", Theme.DEFAULT, new byte[0], GameMode.FFA, Difficulty.EASY,
                LobbyType.PRIVATE_GAME, "", WorldSize.TINY, 15.65F, (short) 100, (short) 300, false, 0, null, arena.GameMode.INVALID,
                ServerCapacity.X8, true, true, false, false, false, true);
        await("alice in her game", () -> other.getConnectionState() == GameClient.ConnectionState.JOINED_GAME);

        ListView games = activity.findViewById(R.id.lvLobbies);
        click(R.id.bPrivateGames);
        await("the private game listed", () -> games.getAdapter().getCount() == 1);
        View row = games.getAdapter().getView(0, null, games);
        assertEquals("alices game", ((android.widget.TextView) row.findViewById(R.id.tvLobbyName)).getText().toString());
        // her, of the four she set
        assertEquals("1/4", ((android.widget.TextView) row.findViewById(R.id.tvLobbyPlayerCount)).getText().toString());

        row.findViewById(R.id.ibSpectate).performClick();
        await("watching alice", () -> activity.currentScreen == GameScreen.GAME_MENU && alice() != null);
        GameWorld world = activity.gameClient.getCurrentGame();
        assertFalse(world.spawned);
        assertEquals("alices game", world.name);

        // (A join within a second of entering is refused with "please wait", GameClient.joinGame.)
        Thread.sleep(1000);
        click(R.id.bPlay);
        await("playing", () -> activity.currentScreen == GameScreen.IN_GAME && playing());
        assertTrue(alice().playing);
    }

    /**
     * Alice sets up a private game for two on its setup screen, the least players left as the
     * screen sets it (its default cut to the two: a bot fills the other slot); a second device
     * taps its row in the private games and plays in it beside her, the bot giving up its slot; a
     * third device that taps the full game's row is told "Game Full".
     */
    @Test
    public void aPrivateGameWithTheDefaultLeastPlayersTakesASecondPlayer() throws Exception {
        String accountServer = startWithAccounts();
        signInAndGoHome("alice@example.com");
        activity.settings.playerAlias = "Alice";
        connect(R.id.bFindGroup);
        await("the lobby browser", () -> activity.currentScreen == GameScreen.LOBBY_BROWSER_MENU);
        click(R.id.bPrivateGames);
        click(R.id.bCreate);
        await("the setup screen", () -> shown(R.id.sMaxPlayerCount));
        ((android.widget.Spinner) activity.findViewById(R.id.sMaxPlayerCount)).setSelection(2 - 2);
        ((EditText) activity.findViewById(R.id.etName)).setText("Kelp Cup");
        await("two at most", () -> activity.settings.maxPlayersPriv == 2 && activity.settings.minPlayersPriv == 2);
        click(R.id.bStart);
        await("alice in her game", () -> "Kelp Cup".equals(activity.gameClient.getCurrentGame().name) && playing());

        activity = second = launch(accountServer);
        connect(R.id.bFindGroup);
        await("the lobby browser", () -> activity.currentScreen == GameScreen.LOBBY_BROWSER_MENU);
        click(R.id.bPrivateGames);
        ListView games = activity.findViewById(R.id.lvLobbies);
        await("kelp cup listed", () -> games.getAdapter().getCount() == 1);
        View row = games.getAdapter().getView(0, null, games);
        assertEquals("1/2", ((android.widget.TextView) row.findViewById(R.id.tvLobbyPlayerCount)).getText().toString());
        assertTrue(row.performClick());
        await("playing in kelp cup", () -> "Kelp Cup".equals(activity.gameClient.getCurrentGame().name) && playing() && alice() != null);

        activity = launch(accountServer);
        connect(R.id.bFindGroup);
        await("the lobby browser", () -> activity.currentScreen == GameScreen.LOBBY_BROWSER_MENU);
        click(R.id.bPrivateGames);
        ListView full = activity.findViewById(R.id.lvLobbies);
        await("kelp cup listed", () -> full.getAdapter().getCount() == 1);
        assertTrue(full.getAdapter().getView(0, null, full).performClick());
        await("the toast Game Full", () -> ShadowToast.showedToast(activity.getString(R.string.Game_Full)));
    }

    /** The world shows the local player's blob (the room's join result applied). */
    private boolean playing() {
        return activity.settings.playerAlias.equals(activity.gameClient.getCurrentGame().getLocalPlayer().name);
    }

    private Player alice() {
        for (Player player : activity.gameClient.getCurrentGame().players)
            if (player.playing && "Alice".equals(player.name))
                return player;
        return null;
    }
}
