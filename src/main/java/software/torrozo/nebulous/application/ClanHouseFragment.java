/*
 * Shows the clan house screen, where each map-size room can be bought with clan plasma or entered
 * once owned, and where leader or diamond ranks can edit the house game settings. onResume draws
 * the room slots, registers for house config pushes and asks the account service for prices and
 * owned rooms. The replies arrive in onItemListLoaded and onVectors, which update the shared
 * RoomSlot array and redraw it. Server config pushes go through onClanHouseConfig to
 * applySettings, which keeps the config field in sync. Spinner changes compare against that field
 * to decide whether Save is enabled.
 */
package software.torrozo.nebulous.application;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import app.model.AccountApi;
import app.util.DisplayUtils;

import app.game.ClanHouseListener;
import app.game.GameConfig;
import app.game.GameMode;
import app.game.MapSize;
import app.game.Rank;
import app.game.RecordEntry;
import app.game.ServerCapacity;

import ui.adapter.GameModeSpinnerAdapter;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import software.torrozo.nebulous.R;

public class ClanHouseFragment extends AccountHeaderFragment implements View.OnClickListener, AccountApi.CoinPurchasesCallback, AccountApi.ResultCallback, AdapterView.OnItemSelectedListener, AccountApi.ClanHouseCallback, ClanHouseListener {

    public static final String CLASS_TAG = ClanHouseFragment.class.getName();

    /**
     * Holds the views and state of one room row. A price of -1 means no price has been loaded yet,
     * which keeps the buy button disabled until onItemListLoaded supplies a price.
     */
    private class RoomSlot {

        final MapSize room;
        Button buyButton = null;
        TextView priceText = null;
        ImageView priceIcon = null;
        ImageView houseLeftIcon = null;
        ImageView houseRightIcon = null;
        boolean owned = false;
        public int price = -1;

        RoomSlot(int index) {
            room = MapSize.VALUES[index];
        }
    }

    /**
     * Holds one slot per map size, indexed by MapSize ordinal. onCreateView fills indexes 0 to 7,
     * and refreshRoomSlots dereferences every entry, so the array must be fully filled before the
     * first refresh.
     */
    private RoomSlot[] roomSlots = new RoomSlot[MapSize.VALUES.length];

    private Button closeButton;

    private Spinner gameModeSpinner;
    private Spinner splitSpinner;
    private Spinner wallsSpinner;
    private Button saveButton;

    /**
     * Holds the settings last applied from the server. onItemSelected compares each spinner
     * against it to decide whether there is anything to save.
     */
    private GameConfig config = new GameConfig();

    private View loadingView;

    private GameModeSpinnerAdapter gameModeAdapter;

    /**
     * The button starts disabled so it cannot be used before refreshRoomSlots knows whether the
     * room is owned or has a price.
     */
    private void setupRoomSlot(int iRoom, View root) {
        final RoomSlot roomSlot = new RoomSlot(iRoom);

        roomSlot.buyButton = root.findViewById(R.id.bBuyRoom);
        roomSlot.priceText = root.findViewById(R.id.tvPrice);
        roomSlot.priceIcon = root.findViewById(R.id.ivPrice);
        roomSlot.houseLeftIcon = root.findViewById(R.id.ivHouseL);
        roomSlot.houseRightIcon = root.findViewById(R.id.ivHouseR);

        roomSlot.buyButton.setOnClickListener(v -> purchaseRoom(roomSlot, iRoom, v));
        roomSlot.buyButton.setEnabled(false);

        roomSlots[iRoom] = roomSlot;
    }

    /**
     * Redraws every slot from its owned and price fields. An owned room becomes a green Enter
     * button. An unowned room shows its price formatted for the locale, such as 1500 shown as
     * "1,500" in US English, or "---" with the button disabled while the price is still -1.
     */
    private void refreshRoomSlots() {
        updateHeaderMode(HeaderMode.CLAN);

        for(RoomSlot r : roomSlots) {
            r.buyButton.setText(DisplayUtils.appendRoomSize(activity, null, r.room));
            if (r.owned) {
                r.houseLeftIcon.setImageResource(R.drawable.home_gold_bought);
                r.houseRightIcon.setImageResource(R.drawable.home_gold_bought);
                r.priceText.setText(getString(R.string.ENTER));
                r.priceIcon.setVisibility(View.GONE);
                r.buyButton.setEnabled(true);
                r.buyButton.setBackgroundResource(R.drawable.button_menu_green);
            } else {
                r.houseLeftIcon.setImageResource(R.drawable.home_gold);
                r.houseRightIcon.setImageResource(R.drawable.home_gold);
                r.priceIcon.setVisibility(View.VISIBLE);
                r.buyButton.setBackgroundResource(R.drawable.button_menu);
                if (r.price >= 0) {
                    r.priceText.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(r.price));
                    r.buyButton.setEnabled(true);
                }
                else {
                    r.priceText.setText("---");
                    r.buyButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * Enters the room directly when it is owned. Otherwise it asks for confirmation, and the
     * dialog message reuses the price text already on screen.
     */
    private void purchaseRoom(final RoomSlot room, final int iRoom, View v) {

        if (room.owned) {
            activity.gameClient.enterRoom(room.room);
        }
        else {
            final AlertDialog.Builder purchaseDialog = new AlertDialog.Builder(activity);
            purchaseDialog.setIcon(android.R.drawable.ic_dialog_alert);
            purchaseDialog.setTitle(getString(R.string.Confirm_Purchase));
            purchaseDialog.setMessage(DisplayUtils.appendRoomSize(activity, DisplayUtils.colorizeText(activity.settings.clanName, activity.settings.clanColors, false, false), room.room) + "\n" + getString(R.string.Cost_) + " " + room.priceText.getText() + " " + getString(R.string.Clan) + " " + getString(R.string.Plasma));
            purchaseDialog.setPositiveButton(getString(R.string.PURCHASE), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {

                    // The dialog can outlive the fragment's attachment, so a null activity makes
                    // this a no-op.
                    if (activity == null)
                        return;
                    // The price is parsed back from the displayed, locale-formatted text, so
                    // "1,500" becomes 1500. If parsing throws, 0 is sent instead.
                    int price = 0;
                    try {
                        price = NumberFormat.getNumberInstance(Locale.getDefault()).parse(room.priceText.getText().toString()).intValue();
                    } catch (Exception ignored) {
                    }

                    // The outcome comes back through onResult, which receives the room index
                    // passed here.
                    activity.purchaseItem("CLAN_HOUSE_ROOM", iRoom, price, ClanHouseFragment.this);
                }
            });

            purchaseDialog.setNegativeButton(getString(R.string.CANCEL), null);
            purchaseDialog.show();
        }
    }

    /**
     * Makes the spinners show the server's config, and only leader or diamond ranks may edit them.
     * The item listeners are removed around each setSelection so these programmatic changes do not
     * reach onItemSelected and enable Save. Save is then disabled because the screen matches the
     * server.
     */
    private void applySettings(final GameConfig config) {
        if (activity == null)
            return;

        this.config = config;

        gameModeSpinner.setOnItemSelectedListener(null);
        gameModeSpinner.setSelection(gameModeAdapter.findPosition(config.mode));
        gameModeSpinner.setEnabled(activity.settings.clanRole == Rank.LEADER || activity.settings.clanRole == Rank.DIAMOND);
        gameModeSpinner.setOnItemSelectedListener(this);

        splitSpinner.setOnItemSelectedListener(null);
        splitSpinner.setSelection(config.skin.ordinal());
        splitSpinner.setEnabled(activity.settings.clanRole == Rank.LEADER || activity.settings.clanRole == Rank.DIAMOND);
        splitSpinner.setOnItemSelectedListener(this);

        wallsSpinner.setOnItemSelectedListener(null);
        wallsSpinner.setSelection(config.count);
        wallsSpinner.setEnabled(activity.settings.clanRole == Rank.LEADER || activity.settings.clanRole == Rank.DIAMOND);
        wallsSpinner.setOnItemSelectedListener(this);

        saveButton.setEnabled(false);
    }

    /**
     * Receives the rooms the clan owns. Null entries are skipped, and each other entry marks the
     * slot at its ordinal as owned. This reply also ends the loading overlay.
     */
    @Override
    public void onVectors(List<MapSize> vectors) {
        for(MapSize ms : vectors) {
            if(ms == null) continue;
            roomSlots[ms.ordinal()].owned = true;
        }

        refreshRoomSlots();

        loadingView.setVisibility(View.GONE);
    }

    /**
     * Only CLAN_HOUSE_ROOM entries are used. Each entry's rank is the room index and its score is
     * the price, so rank 2 with score 500 prices the third room at 500.
     */
    @Override
    public void onItemListLoaded(List<RecordEntry> ownedIds) {
        for(RecordEntry re : ownedIds) {
            if (re.name.equals("CLAN_HOUSE_ROOM"))
                roomSlots[re.rank].price = re.score;
        }

        refreshRoomSlots();
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            activity.onBackPressed();
        } else if (v == saveButton) {
            saveButton.setEnabled(false);
            gameModeSpinner.setEnabled(false);
            splitSpinner.setEnabled(false);
            wallsSpinner.setEnabled(false);

            activity.gameClient.sendClanHouseConfig(new GameConfig(gameModeAdapter.getItem(gameModeSpinner.getSelectedItemPosition()), ServerCapacity.fromByteOrDefault((byte) splitSpinner.getSelectedItemPosition()), wallsSpinner.getSelectedItemPosition()));
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        final View view = inflater.inflate(R.layout.fragment_clan_house, container, false);

        super.bindViews(view);

        closeButton = view.findViewById(R.id.bOk);
        loadingView = view.findViewById(R.id.bgLoading);

        gameModeSpinner = view.findViewById(R.id.sGameModes);
        // The mode spinner stays disabled until applySettings checks the member's rank against the
        // server config.
        gameModeSpinner.setEnabled(false);

        gameModeAdapter = new GameModeSpinnerAdapter(activity);
        gameModeAdapter.addAll(GameMode.freeForAllModes);
        gameModeAdapter.addAll(GameMode.TEAM_MODES);
        gameModeAdapter.addAll(GameMode.specialModes);

        gameModeSpinner.setAdapter(gameModeAdapter);
        gameModeSpinner.setSelection(gameModeAdapter.findPosition(activity.settings.gameMode));

        splitSpinner = view.findViewById(R.id.sSplitPreference);
        List<String> spinnerArray2 = new ArrayList<>();
        spinnerArray2.add("8X");
        spinnerArray2.add("16X");
        spinnerArray2.add("32X");
        ArrayAdapter<String> spinnerAdapter2 = new ArrayAdapter<>(activity, R.layout.spinner_item, spinnerArray2);
        splitSpinner.setAdapter(spinnerAdapter2);
        // The split choices are listed in ServerCapacity order without its first value, so the
        // selection is the ordinal minus one. Saving passes the spinner position back through
        // ServerCapacity.fromByteOrDefault.
        splitSpinner.setSelection(activity.settings.splitPreference.ordinal() - 1);

        wallsSpinner = view.findViewById(R.id.sWalls);
        List<String> wallsList = new ArrayList<>();
        // Offers wall counts 0 to 7, so each spinner position equals its wall count. That is why
        // the count is used directly as the selection.
        for(int ii = 0; ii <= 7; ii++)
            wallsList.add("" + ii);
        ArrayAdapter<String> wallsAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, wallsList);
        wallsSpinner.setAdapter(wallsAdapter);
        wallsSpinner.setSelection(activity.settings.wallCount);

        saveButton = view.findViewById(R.id.bSave);
        saveButton.setEnabled(false);
        // Only leader and diamond ranks see the Save button at all.
        saveButton.setVisibility(activity.settings.clanRole == Rank.LEADER || activity.settings.clanRole == Rank.DIAMOND ? View.VISIBLE : View.GONE);

        setupRoomSlot(0, view.findViewById(R.id.idRoom0));
        setupRoomSlot(1, view.findViewById(R.id.idRoom1));
        setupRoomSlot(2, view.findViewById(R.id.idRoom2));
        setupRoomSlot(3, view.findViewById(R.id.idRoom3));
        setupRoomSlot(4, view.findViewById(R.id.idRoom4));
        setupRoomSlot(5, view.findViewById(R.id.idRoom5));
        setupRoomSlot(6, view.findViewById(R.id.idRoom6));
        setupRoomSlot(7, view.findViewById(R.id.idRoom7));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        closeButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        gameModeSpinner.setOnItemSelectedListener(this);
        splitSpinner.setOnItemSelectedListener(this);
        wallsSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Enables Save when the changed spinner differs from the last applied config. Nothing here
     * disables it again if the user changes the value back.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        if (parent == splitSpinner && ServerCapacity.fromByteOrDefault((byte) splitSpinner.getSelectedItemPosition()) != config.skin)
            saveButton.setEnabled(true);
        if (parent == gameModeSpinner && gameModeAdapter.getItem(gameModeSpinner.getSelectedItemPosition()) != config.mode)
            saveButton.setEnabled(true);
        if (parent == wallsSpinner && wallsSpinner.getSelectedItemPosition() != config.count)
            saveButton.setEnabled(true);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Config pushes stop reaching this fragment while it is paused, and onResume registers it
        // again.
        activity.gameClient.houseListeners.remove(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // This first draw uses whatever state the slots already hold, and new prices and ownership
        // replace it when the requests below answer.
        refreshRoomSlots();

        activity.gameClient.houseListeners.add(this);
        activity.gameClient.clearClanHouseConfig();
        activity.account.requestPurchasePrices(false, this);
        activity.account.requestClanHouseInfo(activity.settings.clanName, this);
    }

    @Override
    public void onClanHouseConfig(GameConfig config) {
        if (activity == null)
            return;

        // Config pushes may arrive off the UI thread, so applying them to the views is posted to
        // it.
        activity.runOnUiThread(() -> applySettings(config));
    }

    /**
     * An index inside the slot range marks that room owned and redraws. Any other index is
     * ignored.
     */
    @Override
    public void onResult(boolean success, String message, int index) {
        if (index >= 0 && index < roomSlots.length)  {
            roomSlots[index].owned = true;
            refreshRoomSlots();
        }
    }
}
