/*
 * Drives the game's home menu, where the player picks a server region and game mode, sees status
 * badges and starts or rejoins a match. A static table gives each region an address and a Tracker.
 * onResume re-probes stale Trackers, and updateServerStatus keeps each one's lowest reported value
 * and refreshes the list on the UI thread. onViewCreated fills the two spinners from saved state
 * and wires every button to onClick, which branches on the clicked view into connect calls,
 * activity requests or external links. The fragment registers itself as a game listener in
 * onResume and removes itself in onPause, so callbacks such as onResult and onSwap only arrive
 * while it is in the foreground.
 */
package app.ui2;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.AndroidRuntimeException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;

import app.core.MultiTypeArrayAdapter;
import app.dialog.DialogHelper;
import app.game.AvatarUtils;
import app.game.Attack;
import app.game.EventSchedule;
import app.game.GameMode;
import app.game.GameOptions;
import app.game.GameWorld;
import app.game.Region;
import app.game.ServerConnection;
import app.game.StateListener;
import app.game.ResultListener;
import app.listeners.ActionClickListener;
import app.network.ProbeCallback;
import app.tasks.TaskDispatcher;
import app.ui.ItemAdapter;
import app.util.GameUtils;
import app.widget.ClanModeSelectListener;
import settings.SettingsCallback;
import settings.Tracker;

import software.torrozo.nebulous.R;

/**
 * Serves as the click handler for most buttons and as the game's state and result listener. Every
 * callback reads the host activity through the inherited activity field, so callbacks that can
 * arrive after detachment check it for null first.
 */
public class HomeFragment extends ThemedFragment implements View.OnClickListener, StateListener, ResultListener, SettingsCallback
{
    public ImageButton connectButton;
    public ImageButton findGroupButton;
    public ImageButton singlePlayerButton;
    public Spinner serverSpinner;
    public Spinner gameModeSpinner;
    public ItemAdapter modesAdapter;
    public ImageButton infoButton;
    public ImageButton reconnectButton;
    public ImageButton tacoButton;
    public ImageButton discordButton;
    public ImageButton accountButton;
    public RelativeLayout mailLayout;
    public RelativeLayout menuBlobLayout;
    public ImageButton mailButton;
    public ImageButton shopButton;
    public Button freePlasmaButton;
    public Button tourneyButton;
    public Button arenaButton;
    public ImageButton facebookButton;
    public ImageButton modMenuButton;
    public ImageView plasmaLeftView;
    public ImageView plasmaRightView;
    public ImageView saleIapView;
    public ImageView saleOffersView;
    public ImageView saleInGameView;
    public ImageView newTacoView;
    public ImageView newMailView;
    public ImageView newDiscordView;
    public CheckBox mayhemCheckBox;
    public MultiTypeArrayAdapter serverAdapter;
    public RelativeLayout introLayout;
    public LinearLayout modesLayout;
    /**
     * Announcement link set by onResult; the announcement button is shown only while it is
     * non-null and non-empty, and onClick opens it under the same test.
     */
    public String announcementUrl = null;
    /**
     * Set to true by onResume when the saved state asks for the intro layout in place of the mode
     * list.
     */
    public boolean announcementPending = false;
    public ImageButton announcementButton;
    public ImageView santaHatView;

    /**
     * Shared by every instance: region to address string, filled once in the static block and read
     * by onResume's probes and by every connect call in onClick.
     */
    public static final HashMap serverIps = new HashMap();
    /**
     * One Tracker per region key of serverIps; the same objects feed the server spinner and are
     * locked by onResume and updateServerStatus.
     */
    public static final HashMap serverEntries = new HashMap();

    // Alternates between 0 and 1 on each nextRequestId() call
    public static int toggle = new Random(System.nanoTime()).nextInt(2);
    static {
        // Eleven regions get an address here; a region missing from this map would get no Tracker
        // and would pass null to the probe and connect calls.
        serverIps.put(Region.US_EAST, "203.0.113.1");
        serverIps.put(Region.US_WEST, "203.0.113.2");
        serverIps.put(Region.EU, "203.0.113.3");
        serverIps.put(Region.EAST_ASIA, "203.0.113.4");
        serverIps.put(Region.SOUTH_AMERICA, "203.0.113.5");
        serverIps.put(Region.SOUTH_ASIA, "203.0.113.6");
        serverIps.put(Region.AUSTRALIA, "203.0.113.7");
        serverIps.put(Region.JAPAN, "203.0.113.8");
        serverIps.put(Region.MIDDLE_EAST, "203.0.113.9");
        serverIps.put(Region.SOUTH_AFRICA, "203.0.113.10");
        serverIps.put(Region.INDIA, "203.0.113.11");

        // Runs after the address map is complete, so serverEntries ends up with exactly the same
        // key set as serverIps.
        for (Object region : serverIps.keySet())
            serverEntries.put(region, new Tracker((Region) region));
    }
    /**
     * Returns values that alternate between 27900 and 27901, with the starting one chosen at
     * random when the class loads.
     */
    public static int nextRequestId()
    {
        // Example: with toggle at 1 this returns 27901 and sets toggle to 0, so the next call
        // returns 27900.
        int requestId = 27900 + toggle;
        // The modulo keeps toggle in the range 0 to 1 no matter how many calls are made.
        toggle = (toggle + 1) % 2;
        return requestId;
    }
    /**
     * Configures and registers one animation object for menuBlobLayout, passing the given callback
     * through to it. Must be called on the main thread, and throws if the configured values fall
     * outside the limits checked below.
     */
    public final void startSpringAnimation(k0.f_2 onMove)
    {
        // The values below are written straight into the fields of the shown object; the checks
        // later in this method rely on them.
        k0.i_2 springForce = new k0.i_2();
        springForce.b = 0.5f;
        springForce.c = false;
        // Math.sqrt(100) yields 10.0 for field a.
        springForce.a = Math.sqrt(100);
        springForce.c = false;

        // The animation object takes menuBlobLayout as its view and the caller's callback, so each
        // call in onResume builds a separate object.
        k0.h_2 springAnim = new k0.h_2(menuBlobLayout, onMove);
        // Fields g and h are the bounds that the exception messages below call max and min: 2.0
        // and 0.5.
        springAnim.g = 2.0f;
        springAnim.h = 0.5f;
        springAnim.b = 0.5f;
        springAnim.c = true;
        springAnim.m = springForce;
        springAnim.a = 0.5f;
        // The float cast narrows field i of the attached object before it is compared with the
        // bounds.
        double finalPosition = (float) springAnim.m.i;
        // The two checks reject a value outside the closed range from h to g; a value equal to
        // either bound passes.
        if (finalPosition > springAnim.g) {
            throw new UnsupportedOperationException("Final position of the spring cannot be greater than the max value.");
        }
        if (finalPosition < (double) springAnim.h) {
            throw new UnsupportedOperationException("Final position of the spring cannot be less than the min value.");
        }

        // Example: if field j held 1.0, this gives 0.75, field d becomes 0.75 and field e becomes
        // 62.5 × 0.75 = 46.875.
        float j = 0.75f * springAnim.j;
        springForce.d = Math.abs((double) j);
        springForce.e = 62.5 * springForce.d;

        // Called from any other thread, this throws before anything is registered.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new AndroidRuntimeException("Animations may only be started on the main thread");
        }

        // The flag f is set before the range checks, so a second call on the same object passes
        // over the block.
        if (!springAnim.f && !springAnim.f) {
            springAnim.f = true;
            // Field c was set to true above, so the starting value stays at the 0.5 written into b
            // and is not read through field e.
            if (!springAnim.c) {
                springAnim.b = springAnim.e.e(springAnim.d);
            }
            // Trace: f = 0.5, and 0.5 > 2.0 and 0.5 < 0.5 are both false, so no exception is
            // thrown.
            float f = springAnim.b;
            if (f > springAnim.g || f < springAnim.h) {
                throw new IllegalArgumentException("Starting value need to be in between min value and max value");
            }

            // One shared object is kept per thread through a ThreadLocal and created on first use
            // on this thread.
            ThreadLocal threadLocal = k0.e.g;
            if (threadLocal.get() == null) {
                threadLocal.set(new k0.e());
            }
            k0.e h = (k0.e) threadLocal.get();
            // The object's d field is created lazily and its h method is called only when list b
            // is empty before this add, that is, for the first entry.
            if (h.b.size() == 0) {
                if (h.d == null) {
                    h.d = new k0.d_2(h.c);
                }
                h.d.h();
            }
            // The contains check keeps the same animation object from being added twice.
            if (!h.b.contains(springAnim)) {
                h.b.add(springAnim);
            }
        }
    }

    /**
     * Inflates the home layout and caches every control in a field; listeners and adapters are
     * attached later in onViewCreated, after these fields are set.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        serverSpinner = view.findViewById(R.id.sServers);
        gameModeSpinner = view.findViewById(R.id.sGameModes);
        connectButton = view.findViewById(R.id.bConnect);
        findGroupButton = view.findViewById(R.id.bFindGroup);
        singlePlayerButton = view.findViewById(R.id.bSinglePlayer);

        infoButton = view.findViewById(R.id.ibInfo);
        reconnectButton = view.findViewById(R.id.ibReconnect);
        tacoButton = view.findViewById(R.id.ibTaco);
        discordButton = view.findViewById(R.id.ibDiscord);
        RelativeLayout rlShop = view.findViewById(R.id.rlShop);
        mailLayout = view.findViewById(R.id.rlMail);
        menuBlobLayout = view.findViewById(R.id.rlMenuBlob);
        shopButton = view.findViewById(R.id.ibShop);
        freePlasmaButton = view.findViewById(R.id.bFreePlasma);
        tourneyButton = view.findViewById(R.id.bTourney);
        arenaButton = view.findViewById(R.id.bArena);
        accountButton = view.findViewById(R.id.ibAccount);
        mailButton = view.findViewById(R.id.ibMail);
        facebookButton = view.findViewById(R.id.ibFB);
        mayhemCheckBox = view.findViewById(R.id.cbMayhem);
        saleIapView = view.findViewById(R.id.ivSaleIAP);
        saleOffersView = view.findViewById(R.id.ivSaleOffers);
        saleInGameView = view.findViewById(R.id.ivSaleInGame);
        newTacoView= view.findViewById(R.id.ivNewTaco);
        newMailView = view.findViewById(R.id.ivNewMail);
        newDiscordView = view.findViewById(R.id.ivNewDiscord);
        plasmaLeftView = view.findViewById(R.id.ivPlasmaL);
        plasmaRightView = view.findViewById(R.id.ivPlasmaR);
        modMenuButton = view.findViewById(R.id.ibModMenu);
        modesLayout = view.findViewById(R.id.llModes);
        introLayout = view.findViewById(R.id.rlIntro);
        santaHatView = view.findViewById(R.id.ivSantaHat);
        announcementButton = view.findViewById(R.id.ibAnnouncement);
        // Applies the current configuration once, so the layout is adjusted the same way as on a
        // later configuration change.
        onConfigurationChanged(getResources().getConfiguration());

        return view;
    }
    /**
     * Pairs with the add in onResume, so game events stop reaching this fragment while it is not
     * in the foreground.
     */
    @Override
    public final void onPause()
    {
        super.onPause();
        activity.game.gameListeners.remove(this);
    }
    /**
     * Re-probes stale servers, resets the controls and badges, starts the sale, skin and mail
     * requests, and decides between the event notice, the intro layout and the mode list.
     */
    @Override
    public final void onResume()
    {
        super.onResume();

        // Held in a local variable because the probe callbacks below need the same connection
        // object.
        ServerConnection game = activity.game;

        // Read once so every Tracker is compared with the same moment.
        long currentTime = System.currentTimeMillis();
        Iterator iterator = serverEntries.values().iterator();

        // Entries older than five minutes are reset and probed again
        while (iterator.hasNext())
        {
            Tracker tracker = (Tracker) iterator.next();
            // Example: a tracker last improved 360000 ms ago exceeds the 300000 ms limit, so its
            // best value goes back to Integer.MAX_VALUE.
            if (currentTime - tracker.lastTime > 300000L)
                synchronized (tracker)
                {
                    // Done under the tracker's lock because updateServerStatus changes the same
                    // fields from probe callbacks under that lock.
                    tracker.bestValue = Integer.MAX_VALUE;
                }
            // Probes a tracker that was just reset and any tracker that has never had a value,
            // since both still hold Integer.MAX_VALUE.
            if (tracker.getBestValue() == Integer.MAX_VALUE)
                game.sendUdpProbe((String) serverIps.get(tracker.source), nextRequestId(),
                        new ProbeCallback(this, tracker, game, 6));
        }
        // The hat is shown only while AvatarUtils.sequence is zero or above; the same test
        // controls the plasma images below.
        santaHatView.setVisibility(AvatarUtils.sequence >= 0 ? View.VISIBLE : View.GONE);
        activity.releaseWakeLockIfHeld();
        activity.showPoorConnectionWarning();
        activity.gameView.setBgStartTime(System.currentTimeMillis());
        serverSpinner.setEnabled(true);
        gameModeSpinner.setEnabled(true);
        connectButton.setEnabled(true);
        findGroupButton.setEnabled(true);
        singlePlayerButton.setEnabled(true);
        infoButton.setEnabled(true);
        reconnectButton.setEnabled(true);
        tacoButton.setEnabled(true);
        discordButton.setEnabled(true);
        accountButton.setEnabled(true);
        mailButton.setEnabled(true);
        shopButton.setEnabled(true);
        freePlasmaButton.setEnabled(true);
        tourneyButton.setEnabled(true);
        arenaButton.setEnabled(true);
        facebookButton.setEnabled(true);
        modMenuButton.setEnabled(true);
        // The mod menu button appears only when the current account id is contained in the game's
        // recentIds collection.
        modMenuButton.setVisibility(activity.game.recentIds.contains(activity.networkClient.getAccountId()) ? View.VISIBLE : View.GONE);

        activity.needsRefresh = false;
        // Registers for game callbacks; onPause removes the fragment again, so each resume adds it
        // once.
        activity.game.gameListeners.add(this);
        // All badges start hidden; onResult shows them again when the sale information callback
        // arrives.
        newTacoView.setVisibility(View.GONE);
        newDiscordView.setVisibility(View.GONE);
        saleOffersView.setVisibility(View.GONE);
        saleIapView.setVisibility(View.GONE);
        saleInGameView.setVisibility(View.GONE);
        newMailView.setVisibility(View.GONE);

        // GameUtils.rollSeededValue supplies the image resources for the two plasma views, with
        // arguments 0 and 1.
        if (AvatarUtils.sequence >= 0)
        {
            plasmaLeftView.setImageResource(GameUtils.rollSeededValue(0));
            plasmaRightView.setImageResource(GameUtils.rollSeededValue(1));
        }

        // The activity keeps a reference to this fragment, which replaces any earlier instance on
        // each resume.
        activity.registerFirebaseToken();
        activity.homeFragment = this;
        // Sale information request; the callback is given the activity, and the badges hidden
        // above are left for onResult to show.
        activity.networkClient.callApi("GetSaleInfo", null, 1, new ResponseCallback(21, activity));
        // The skin URL request passes its result to a dispatcher, which holds the next dispatcher,
        // which holds a listener bound to this fragment.
        TaskDispatcher skinTask = new TaskDispatcher(activity, 11, new PlanChangeListener(this));
        activity.networkClient.callApi("GetSkinURLBase", null, 1, new TaskDispatcher(activity.networkClient, 28, skinTask));

        // The mail area and its alerts request require both a login ticket and names to be
        // enabled; otherwise the area stays hidden and no request is sent.
        if (activity.gameState.loginTicket != null && activity.gameState.namesEnabled)
        {
            mailLayout.setVisibility(View.VISIBLE);
            activity.networkClient.callApi("GetMailAlerts", null, 1, new ResponseCallback(25, this));
        }
        else
        {
            mailLayout.setVisibility(View.GONE);
        }

        // The event notice is shown once per event period
        Date eventStart = EventSchedule.worldCupStart;
        Date eventEnd = EventSchedule.worldCupEnd;
        // The current time is compared against a fixed event window taken from EventSchedule.
        Date now = new Date();
        boolean showWorldCupEvent;
        // Both bounds are exclusive: a time exactly at the start or the end counts as outside the
        // window.
        if (now.after(eventStart) && now.before(eventEnd))
        {
            // Inside the window the notice is shown only if the pending flag is still set, and
            // clearing the flag keeps it from showing on later resumes.
            if (activity.gameState.worldCupNoticePending)
            {
                activity.gameState.worldCupNoticePending = false;
                showWorldCupEvent = true;
            }
            else
            {
                showWorldCupEvent = false;
            }
        }
        else
        {
            // Outside the window the flag is set again, so the notice will be shown once during
            // the next window.
            activity.gameState.worldCupNoticePending = true;
            showWorldCupEvent = false;
        }
        // The dialog gets a title, description and OK label, and null in place of a click handler.
        if (showWorldCupEvent)
            DialogHelper.showDialog(activity, getString(R.string.WORLD_CUP_EVENT___), getString(R.string.world_cup_event_description), getString(R.string.OK), null);

        // The flag is cleared right away, so the intro replaces the mode list on only one resume.
        if (activity.gameState.needsMigration)
        {
            activity.gameState.needsMigration = false;
            // Recorded in a field so other code in the fragment can tell the intro was shown.
            announcementPending = true;
            modesLayout.setVisibility(View.GONE);
            introLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            modesLayout.setVisibility(View.VISIBLE);
            introLayout.setVisibility(View.GONE);
        }
        // Two animation objects are started, one with each of the two static callback values.
        startSpringAnimation(k0.h_2.o);
        startSpringAnimation(k0.h_2.p);

        // Called last, after the controls and layouts are set up for this resume.
        activity.hideChatFragment();
    }
    /**
     * Fills the server and mode spinners from the saved game state, fixes the mayhem checkbox
     * state and attaches all click handlers.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        // AvatarUtils.init runs before anything else here and again on every view creation.
        AvatarUtils.init();
        serverAdapter = new MultiTypeArrayAdapter(activity);
        ArrayList list = new ArrayList();
        Region[] regions = Region.VALUES;

        // Walks the first 13 entries of Region.VALUES, so that array must hold at least 13 regions
        // or this loop throws.
        for (int i = 0; i < 13; i++)
        {
            Region region = regions[i];
            // Only regions with id below 11 go into the list, which matches the eleven regions
            // registered in the static block.
            if (region.id < 11)
                list.add((Tracker) serverEntries.get(region));
        }
        // The spinner rows are the Tracker objects themselves, so updates from updateServerStatus
        // appear when the list is refreshed.
        serverAdapter.addAll(list);
        serverSpinner.setAdapter(serverAdapter);
        // The saved region's id is used directly as the spinner position, so the adapter order has
        // to match region ids.
        serverSpinner.setSelection(activity.gameState.region.id);
        serverSpinner.setOnItemSelectedListener(new ClanModeSelectListener(3, this));
        // Mode list order: the featured modes, then one null entry, then the saved mode if it is
        // not already in the list.
        modesAdapter = new ItemAdapter(11, activity);
        modesAdapter.addAll(GameOptions.featuredModes);
        // The null entry is added unconditionally after the featured modes, so the adapter can
        // hold null.
        modesAdapter.add(null);
        // addIfAbsent keeps the saved mode from appearing twice when it is already among the
        // featured modes.
        modesAdapter.addIfAbsent(activity.gameState.gameMode);
        gameModeSpinner.setAdapter(modesAdapter);
        // The selection is found by lookup rather than position, because where the saved mode sits
        // depends on whether it was featured.
        gameModeSpinner.setSelection(modesAdapter.indexOfEntry(activity.gameState.gameMode));
        //noinspection ClickableViewAccessibility
        gameModeSpinner.setOnTouchListener(new TouchListener(1, this));

        // Both campaign modes force mayhem on in the saved state before the checkbox reads it.
        if (activity.gameState.gameMode == GameOptions.CAMPAIGN || activity.gameState.gameMode == GameOptions.CAMPAIGN_2)
            activity.gameState.mayhem = true;

        // The checkbox can be changed only when the mode is not a campaign mode and the game is
        // either connected or already started.
        mayhemCheckBox.setEnabled(activity.gameState.gameMode != GameOptions.CAMPAIGN
                && activity.gameState.gameMode != GameOptions.CAMPAIGN_2
                && (activity.game.connectionState == GameMode.CONNECTED
                || activity.game.gameStarted));
        // Set before the listener is attached, so this initial setChecked does not trigger the
        // change handler.
        mayhemCheckBox.setChecked(activity.gameState.mayhem);
        // Listener code 0 is for this checkbox; the dialogs in onClick use codes 1 and 2 for their
        // own checkboxes.
        mayhemCheckBox.setOnCheckedChangeListener(new CheckChangeListener(this, 0));
        // The reconnect button shows only when the game's currentIndex is neither -1 nor 0.
        reconnectButton.setVisibility(activity.game.currentIndex != -1 && activity.game.currentIndex != 0 ? View.VISIBLE : View.GONE);
        // Uses the same non-empty test as onResult, so an announcement received before the view
        // was rebuilt still shows its button.
        announcementButton.setVisibility(announcementUrl != null && announcementUrl.length() > 0 ? View.VISIBLE : View.GONE);
        connectButton.setOnClickListener(this);
        findGroupButton.setOnClickListener(this);
        singlePlayerButton.setOnClickListener(this);
        reconnectButton.setOnClickListener(this);
        tacoButton.setOnClickListener(this);
        discordButton.setOnClickListener(this);
        accountButton.setOnClickListener(this);
        mailButton.setOnClickListener(this);
        shopButton.setOnClickListener(this);
        freePlasmaButton.setOnClickListener(this);
        tourneyButton.setOnClickListener(this);
        arenaButton.setOnClickListener(this);
        modMenuButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        announcementButton.setOnClickListener(this);
        // The info button is the only control handled by a separate listener instead of onClick.
        infoButton.setOnClickListener(new ActionClickListener(9, this));
        // With both arguments false highlightButtons changes nothing, since it only applies the
        // gold look when a flag is true.
        highlightButtons(false, false);
    }
    /**
     * Receives the sale codes, the new-content flags and the announcement link, and sets the
     * badges and announcement button to match.
     */
    @Override
    public final void onResult(List saleInfoResult, Date patchNotesResult, boolean newTaco, boolean newDiscord,
                         String announcement)
    {
        // A callback that arrives after the fragment has lost its activity is dropped.
        if (activity == null)
            return;

        // Each element is cast to Byte, so a list of another element type throws
        // ClassCastException; codes other than 1, 2 and 3 show nothing.
        for (Object item : saleInfoResult)
            switch ((Byte) item)
            {
                case 1:
                    saleOffersView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    saleIapView.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    saleInGameView.setVisibility(View.VISIBLE);
            }

        // The two new-content badges follow the flags both ways, while sale badges are only ever
        // switched on here.
        newTacoView.setVisibility(newTaco ? View.VISIBLE : View.GONE);
        newDiscordView.setVisibility(newDiscord ? View.VISIBLE : View.GONE);
        // Stored so that onClick and onViewCreated apply the same non-empty test to the link.
        announcementUrl = announcement;
        announcementButton.setVisibility(announcementUrl != null && announcementUrl.length() > 0 ? View.VISIBLE : View.GONE);
    }
    @Override
    public final void onClose()
    {
    }
    /**
     * Hands the first mode to a task that runs on the UI thread; runOnUiThread runs it at once
     * when already on that thread.
     */
    @Override
    public final void onSwap(GameMode gameMode, GameMode gameMode_1)
    {
        if (activity == null)
            return;

        // Task code 6 selects what MainThreadTask does with this fragment and the mode.
        activity.runOnUiThread(new MainThreadTask(this, 6, gameMode));
    }
    /**
     * These listener callbacks need no action on the home screen and are left empty.
     */
    @Override
    public final void onPacket(GameMode gameMode)
    {
    }
    @Override
    public final void onTick(int i)
    {
    }
    @Override
    public final void onModeChanged(int i)
    {
    }
    @Override
    public final void onStart2()
    {
    }
    /**
     * Branches on the identity of the clicked view, checking one button at a time; a view that
     * matches none of them does nothing.
     */
    @Override
    public final void onClick(View view)
    {
        // The account button sends request 12, the same code the free plasma button sends when
        // there is no login ticket.
        if (view != accountButton)
        {
            if (view != mailButton)
            {
                if (view != shopButton)
                {
                    if (view != facebookButton)
                    {
                        if (view != freePlasmaButton)
                        {
                            if (view != tourneyButton)
                            {
                                if (view != arenaButton)
                                {
                                    if (view != connectButton)
                                    {
                                        if (view != findGroupButton)
                                        {
                                            if (view != singlePlayerButton)
                                            {
                                                if (view != reconnectButton)
                                                {
                                                    if (view != announcementButton)
                                                    {
                                                        if (view != tacoButton)
                                                        {
                                                            if (view != discordButton)
                                                            {
                                                                // Request 65 is sent only for the mod menu button,
                                                                // which onResume shows only for accounts found in
                                                                // recentIds.
                                                                if (view == modMenuButton)
                                                                    activity.sendRequest((byte) 65, (byte) 0);
                                                            }
                                                            else
                                                            {
                                                                try
                                                                {
                                                                    // Opens a fixed invite link through a VIEW intent.
                                                                    Uri uri = Uri.parse("https://discord.gg/exampleinvite");
                                                                    openIntent(new Intent("android.intent.action.VIEW", uri));
                                                                }
                                                                catch (ActivityNotFoundException e)
                                                                {
                                                                    // When no app can handle the link the exception is
                                                                    // caught and the click has no visible effect; the
                                                                    // other link branches behave the same way.
                                                                    Level level = Level.SEVERE;
                                                                    e.getMessage();
                                                                }
                                                            }
                                                        }
                                                        else
                                                        {
                                                            try
                                                            {
                                                                Uri uri = Uri.parse("https://www.youtube.com/playlist?list=EXAMPLE_PLAYLIST_ID");
                                                                openIntent(new Intent("android.intent.action.VIEW", uri));
                                                            }
                                                            catch (ActivityNotFoundException e)
                                                            {
                                                                Level level = Level.SEVERE;
                                                                e.getMessage();
                                                            }
                                                        }
                                                    }
                                                    else if (announcementUrl != null && announcementUrl.length() > 0)
                                                    {
                                                        try
                                                        {
                                                            // The null and empty check above runs before
                                                            // parsing, so Uri.parse never receives an empty
                                                            // announcement.
                                                            Uri uri = Uri.parse(announcementUrl);
                                                            openIntent(new Intent("android.intent.action.VIEW", uri));
                                                        }
                                                        catch (ActivityNotFoundException e)
                                                        {
                                                            Level level = Level.SEVERE;
                                                            e.getMessage();
                                                        }
                                                    }
                                                }
                                                else
                                                {
                                                    // Reconnect reuses the current session's category,
                                                    // maxPp, label and contact with GameMode.RECONNECT
                                                    // and the game's currentIndex.
                                                    Attack gameState2 = activity.game.currentSession;
                                                    // Unlike the other connect calls, this one passes
                                                    // the fixed value 27900 rather than nextRequestId(),
                                                    // and current cosmetics, pets and boost times are
                                                    // sent along with it.
                                                    activity.game.connect((String) serverIps.get(activity.gameState.region),
                                                            27900, gameState2.category,
                                                            GameMode.RECONNECT, gameState2.maxPp, activity.game.currentIndex,
                                                            activity.gameState.loginTicket, activity.gameState.desiredStatus,
                                                            gameState2.label, gameState2.contact,
                                                            activity.gameState.playerAlias,
                                                            activity.gameState.playerAliasFont,
                                                            activity.gameState.playerAliasAnimation,
                                                            activity.gameState.getPlayerAliasColors(),
                                                            activity.gameState.blobConfig.skin,
                                                            activity.gameState.blobConfig.pendingSkin,
                                                            activity.gameState.blobConfig.zoom,
                                                            activity.gameState.blobConfig.ejectSkin,
                                                            activity.getSpeedBoostTime(), activity.getShieldBoostTime(),
                                                            activity.gameState.getPet(1).source,
                                                            activity.gameState.getPet(2).source,
                                                            activity.gameState.getBlobColor(),
                                                            activity.gameState.getPetName(1),
                                                            activity.gameState.getPetName(2),
                                                            activity.gameState.blobConfig.hat,
                                                            activity.getBoostTime(1), activity.getBoostTime(2),
                                                            activity.gameState.blobConfig.halo, activity.getPlasmaBoostTime(),
                                                            activity.gameState.blobConfig.particle,
                                                            activity.gameState.levelColors);
                                                }
                                            }
                                            else
                                            {
                                                // Single player sends request 13 to the activity and
                                                // makes no connect call here.
                                                activity.sendRequest((byte) 13, (byte) 0);
                                            }
                                        }
                                        else
                                        {
                                            // Find group clears the lobby refresh flag, while the
                                            // tourney button sets it and arena clears it as well.
                                            LobbyBrowserFragment.pendingRefresh = false;
                                            // The warning dialog is skipped only after the player
                                            // has ticked the checkbox in an earlier warning.
                                            if (activity.gameState.dontShowFindingGroupsWarning)
                                            {
                                                activity.game.connect((String) serverIps.get(activity.gameState.region),
                                                        nextRequestId(), activity.gameState.gameMode,
                                                        GameMode.PUBLIC,
                                                        GameWorld.resolveSlots(GameWorld.getModeCode(activity.gameState.gameMode),
                                                                activity.gameState.gameMode),
                                                        -1, activity.gameState.loginTicket,
                                                        activity.gameState.desiredStatus, getClientInfo(),
                                                        activity.gameState.mayhem,
                                                        activity.gameState.playerAlias,
                                                        activity.gameState.playerAliasFont,
                                                        activity.gameState.playerAliasAnimation,
                                                        activity.gameState.getPlayerAliasColors(),
                                                        activity.gameState.blobConfig.skin,
                                                        activity.gameState.blobConfig.pendingSkin,
                                                        activity.gameState.blobConfig.zoom,
                                                        activity.gameState.blobConfig.ejectSkin,
                                                        activity.getSpeedBoostTime(), activity.getShieldBoostTime(),
                                                        activity.gameState.getPet(1).source,
                                                        activity.gameState.getPet(2).source,
                                                        activity.gameState.getBlobColor(),
                                                        activity.gameState.getPetName(1),
                                                        activity.gameState.getPetName(2),
                                                        activity.gameState.blobConfig.hat,
                                                        activity.getBoostTime(1), activity.getBoostTime(2),
                                                        activity.gameState.blobConfig.halo,
                                                        activity.getPlasmaBoostTime(),
                                                        activity.gameState.blobConfig.particle,
                                                        activity.gameState.levelColors);
                                            }
                                            else
                                            {
                                                // OK runs listener code 1 and Cancel only closes the
                                                // dialog, so nothing is connected until OK is
                                                // pressed.
                                                AlertDialog.Builder builder = new AlertDialog.Builder(activity) //
                                                        .setIcon(android.R.drawable.ic_dialog_alert) //
                                                        .setTitle(getString(R.string.Warning)) //
                                                        .setPositiveButton(getString(R.string.OK), new DialogButtonListener3(this, 1)) //
                                                        .setNegativeButton(getString(R.string.CANCEL), null);
                                                LinearLayout layout = new LinearLayout(activity);
                                                layout.setOrientation(LinearLayout.VERTICAL);
                                                TextView messageView = new TextView(activity);
                                                messageView.setTextColor(t.e.b(activity, R.color.text_white));
                                                messageView.setText(getString(R.string.Content_rating_of_the_app_may_change_when_finding_groups_));
                                                CheckBox checkBox = new CheckBox(activity);
                                                checkBox.setText(getString(R.string.Dont_show_again));
                                                checkBox.setChecked(false);
                                                // Checkbox code 2 belongs to the find-group warning;
                                                // the plain connect warning uses code 1.
                                                checkBox.setOnCheckedChangeListener(new CheckChangeListener(this, 2));
                                                layout.addView(messageView);
                                                layout.addView(checkBox);
                                                builder.setView(layout);
                                                builder.create().show();
                                            }
                                        }
                                    }
                                    else
                                    {
                                        // Both timestamps are reset to Long.MIN_VALUE before the
                                        // connection attempt or the warning dialog.
                                        activity.lastDrawNanos.set(Long.MIN_VALUE);
                                        activity.lastTickNanos.set(Long.MIN_VALUE);
                                        // The connect button tests the same saved flag as find
                                        // group, so ticking the checkbox in either warning skips
                                        // both.
                                        if (activity.gameState.dontShowFindingGroupsWarning)
                                        {
                                            activity.game.connect((String) serverIps.get(activity.gameState.region),
                                                    nextRequestId(), activity.gameState.gameMode,
                                                    GameMode.DIRECT,
                                                    GameWorld.resolveSlots(GameWorld.getModeCode(activity.gameState.gameMode),
                                                            activity.gameState.gameMode),
                                                    -1, activity.gameState.loginTicket,
                                                    activity.gameState.desiredStatus, getClientInfo(),
                                                    activity.gameState.mayhem,
                                                    activity.gameState.playerAlias,
                                                    activity.gameState.playerAliasFont,
                                                    activity.gameState.playerAliasAnimation,
                                                    activity.gameState.getPlayerAliasColors(),
                                                    activity.gameState.blobConfig.skin,
                                                    activity.gameState.blobConfig.pendingSkin,
                                                    activity.gameState.blobConfig.zoom,
                                                    activity.gameState.blobConfig.ejectSkin,
                                                    activity.getSpeedBoostTime(), activity.getShieldBoostTime(),
                                                    activity.gameState.getPet(1).source,
                                                    activity.gameState.getPet(2).source,
                                                    activity.gameState.getBlobColor(),
                                                    activity.gameState.getPetName(1),
                                                    activity.gameState.getPetName(2),
                                                    activity.gameState.blobConfig.hat,
                                                    activity.getBoostTime(1), activity.getBoostTime(2),
                                                    activity.gameState.blobConfig.halo,
                                                    activity.getPlasmaBoostTime(),
                                                    activity.gameState.blobConfig.particle,
                                                    activity.gameState.levelColors);
                                        }
                                        else
                                        {
                                            // Same dialog layout as the find-group warning, with
                                            // OK listener code 0 and a different message.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(activity) //
                                                    .setIcon(android.R.drawable.ic_dialog_alert) //
                                                    .setTitle(getString(R.string.Warning)) //
                                                    .setPositiveButton(getString(R.string.OK), new DialogButtonListener3(this, 0)) //
                                                    .setNegativeButton(getString(R.string.CANCEL), null);
                                            LinearLayout layout = new LinearLayout(activity);
                                            layout.setOrientation(LinearLayout.VERTICAL);
                                            TextView messageView = new TextView(activity);
                                            messageView.setTextColor(t.e.b(activity, R.color.text_white));
                                            messageView.setText(getString(R.string.Content_rating_of_the_app_may_change_when_playing_multiplayer));
                                            CheckBox checkBox = new CheckBox(activity);
                                            checkBox.setText(getString(R.string.Dont_show_again));
                                            checkBox.setChecked(false);
                                            // Checkbox listener code 1 is used for this dialog.
                                            checkBox.setOnCheckedChangeListener(new CheckChangeListener(this, 1));
                                            layout.addView(messageView);
                                            layout.addView(checkBox);
                                            builder.setView(layout);
                                            builder.create().show();
                                        }
                                    }
                                }
                                else
                                {
                                    // Arena records a pending ARENA mode and sets the lobby's
                                    // arena mode to 1 before connecting as a public game.
                                    activity.pendingGameMode = GameMode.ARENA;
                                    LobbyBrowserFragment.pendingRefresh = false;
                                    // LobbyBrowserFragment's static fields are set here and read
                                    // by that class.
                                    LobbyBrowserFragment.arenaMode = 1;
                                    activity.game.connect((String) serverIps.get(activity.gameState.region),
                                            nextRequestId(), activity.gameState.gameMode,
                                            GameMode.PUBLIC,
                                            GameWorld.resolveSlots(GameWorld.getModeCode(activity.gameState.gameMode),
                                                    activity.gameState.gameMode),
                                            -1, activity.gameState.loginTicket,
                                            activity.gameState.desiredStatus, getClientInfo(), activity.gameState.mayhem,
                                            activity.gameState.playerAlias,
                                            activity.gameState.playerAliasFont,
                                            activity.gameState.playerAliasAnimation,
                                            activity.gameState.getPlayerAliasColors(),
                                            activity.gameState.blobConfig.skin,
                                            activity.gameState.blobConfig.pendingSkin,
                                            activity.gameState.blobConfig.zoom,
                                            activity.gameState.blobConfig.ejectSkin,
                                            activity.getSpeedBoostTime(), activity.getShieldBoostTime(),
                                            activity.gameState.getPet(1).source, activity.gameState.getPet(2).source,
                                            activity.gameState.getBlobColor(),
                                            activity.gameState.getPetName(1), activity.gameState.getPetName(2),
                                            activity.gameState.blobConfig.hat,
                                            activity.getBoostTime(1), activity.getBoostTime(2),
                                            activity.gameState.blobConfig.halo, activity.getPlasmaBoostTime(),
                                            activity.gameState.blobConfig.particle,
                                            activity.gameState.levelColors);
                                }
                            }
                            else
                            {
                                // Tourney connects like arena but sets the lobby refresh flag to
                                // true and leaves the arena fields alone.
                                LobbyBrowserFragment.pendingRefresh = true;
                                // Slot count comes from GameWorld.resolveSlots on the mode's code,
                                // and getClientInfo supplies a text description; -1 is passed in
                                // the place where reconnect passes currentIndex.
                                activity.game.connect((String) serverIps.get(activity.gameState.region),
                                        nextRequestId(), activity.gameState.gameMode,
                                        GameMode.PUBLIC,
                                        GameWorld.resolveSlots(GameWorld.getModeCode(activity.gameState.gameMode),
                                                activity.gameState.gameMode),
                                        -1, activity.gameState.loginTicket,
                                        activity.gameState.desiredStatus, getClientInfo(), activity.gameState.mayhem,
                                        activity.gameState.playerAlias,
                                        activity.gameState.playerAliasFont,
                                        activity.gameState.playerAliasAnimation,
                                        activity.gameState.getPlayerAliasColors(),
                                        activity.gameState.blobConfig.skin,
                                        activity.gameState.blobConfig.pendingSkin,
                                        activity.gameState.blobConfig.zoom,
                                        activity.gameState.blobConfig.ejectSkin,
                                        activity.getSpeedBoostTime(), activity.getShieldBoostTime(),
                                        activity.gameState.getPet(1).source, activity.gameState.getPet(2).source,
                                        activity.gameState.getBlobColor(),
                                        activity.gameState.getPetName(1), activity.gameState.getPetName(2),
                                        activity.gameState.blobConfig.hat,
                                        activity.getBoostTime(1), activity.getBoostTime(2),
                                        activity.gameState.blobConfig.halo, activity.getPlasmaBoostTime(),
                                        activity.gameState.blobConfig.particle,
                                        activity.gameState.levelColors);
                            }
                        }
                        else if (activity.gameState.loginTicket == null)
                        {
                            // Without a login ticket the free plasma button sends request 12, the
                            // same as the account button.
                            activity.sendRequest((byte) 12, (byte) 0);
                        }
                        else
                        {
                            // With a login ticket it sends request 41 instead.
                            activity.sendRequest((byte) 41, (byte) 0);
                        }
                    }
                    else
                    {
                        try
                        {
                            // Starts from the web address; the two app links below replace it only
                            // when the installed app is enabled.
                            String url = "https://www.facebook.com/ExampleApp/posts";
                            PackageManager packageManager = activity.getPackageManager();
                            try
                            {
                                // Any exception from these lookups or from reading enabled is
                                // ignored and the web address is kept.
                                long versionCode = GameUtils.getFacebookVersionCode(packageManager);
                                ApplicationInfo applicationInfo = GameUtils.getFacebookAppInfo(packageManager);
                                // A disabled app keeps the web address even when a version code
                                // was read.
                                if (applicationInfo.enabled)
                                {
                                    // Version codes at or above 3002850 get the first link form,
                                    // lower ones the page link.
                                    if (versionCode >= 3002850L)
                                    {
                                        url = "fb://facewebmodal/f?href=https://www.facebook.com/ExampleApp/posts";
                                    }
                                    else
                                    {
                                        url = "fb://page/ExampleApp";
                                    }
                                }
                            }
                            catch (Exception ignored)
                            {
                            }

                            // Opening the chosen link has its own catch, so the outer catch adds
                            // no extra case here.
                            try
                            {
                                Uri uri = Uri.parse(url);
                                openIntent(new Intent("android.intent.action.VIEW", uri));
                            }
                            catch (ActivityNotFoundException e3)
                            {
                                Level level = Level.SEVERE;
                                e3.getMessage();
                            }
                        }
                        catch (ActivityNotFoundException e)
                        {
                            Level level = Level.SEVERE;
                            e.getMessage();
                        }
                    }
                }
                else
                {
                    // The shop button sends request 26.
                    activity.sendRequest((byte) 26, (byte) 0);
                }
            }
            else
            {
                // The mail button sends request 50.
                activity.sendRequest((byte) 50, (byte) 0);
            }
        }
        else
        {
            // The account button sends request 12.
            activity.sendRequest((byte) 12, (byte) 0);
        }
    }

    /**
     * Builds a two-line description of the selected mode for the connect calls, or returns
     * "Unknown" if building it throws.
     */
    public final String getClientInfo()
    {
        try
        {
            // The first line is the player-mode name for byte 2 and the second is the full name of
            // the saved game mode, joined by a newline.
            return GameUtils.getPlayerModeName((byte) 2, getResources()) + "\n"
                    + GameUtils.getModeFullName(activity.gameState.gameMode, getResources());
        }
        catch (Exception e)
        {
            // Any exception, including a missing resource, falls back to this fixed text, so the
            // connect calls always get a string.
            return "Unknown";
        }
    }
    /**
     * Gives either button the gold background and blue text when its flag is true; a false flag
     * leaves that button unchanged instead of resetting it.
     */
    public final void highlightButtons(boolean tourneyHighlighted, boolean arenaHighlighted)
    {
        if (tourneyHighlighted)
        {
            tourneyButton.setBackgroundResource(R.drawable.button_menu_gold);
            tourneyButton.setTextColor(t.e.b(activity, R.color.Blue));
        }
        if (arenaHighlighted)
        {
            arenaButton.setBackgroundResource(R.drawable.button_menu_gold);
            arenaButton.setTextColor(t.e.b(activity, R.color.Blue));
        }
    }


    // Keeps the lowest value seen for the entry and refreshes on the UI thread when it improves
    public final void updateServerStatus(Tracker entry, int updatedPing)
    {
        // The compare and update happen under the tracker's lock, the same lock onResume takes
        // when it resets a stale value.
        boolean didSwap = false;
        synchronized(entry)
        {
            // Example: bestValue is Integer.MAX_VALUE and 80 arrives, so it becomes 80; a later
            // 120 leaves it at 80 and triggers no refresh.
            if (entry.bestValue > updatedPing)
            {
                entry.bestValue = updatedPing;
                entry.lastTime = System.currentTimeMillis();
                didSwap = true;
            }
        }
        // Only an improvement updates lastTime, so the five-minute age in onResume is measured
        // from the last improvement.
        if (!didSwap)
            return;

        // A result that arrives after detachment still updates the tracker but posts no refresh.
        if (activity == null)
            return;

        // The refresh is posted to the UI thread with task code 23 and this fragment.
        activity.runOnUiThread(new androidx.activity.b_2(23, this));
    }
}
