/*
 * Shows the eight clan house rooms for buying or entering, plus game mode, split and wall settings
 * that only leader and diamond ranks can save. onCreateView builds the spinners and room slots. O0
 * then registers for server events, sends a settings packet and asks for room prices and clan
 * house info. Those callbacks, onList and onResponse, fill the shared roomSlots array and redraw
 * it through refreshRooms. Spinner changes only enable Save, and the Save click writes the chosen
 * settings into a packet on the game connection.
 */
package app.ui2;

import software.torrozo.nebuluous_engine.clanwars.ClanWarMode;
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

import com.google.android.gms.internal.ads.l01;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.logging.Level;

import app.dispatch.TaskDispatcher;
import app.enums.LevelFormatter;
import app.game.AutoclickPrice;
import app.game.GameMode;
import app.game.GuildRank;
import app.game.ServerConnection;
import app.game.Titled;
import app.packet2.BasePacket;
import app.packet2.PacketBuffer;
import app.packet2.PacketWriter;
import settings.AccountApi;
import settings.ListCallback;
import settings.ResponseHandler2;
import settings.ServerEventListener;
import app.ui.ItemAdapter;
import app.util.GameUtils;
import software.torrozo.nebulous.R;

public class ClanHouseFragment extends BaseFragment implements View.OnClickListener, ListCallback, ResponseHandler2, AdapterView.OnItemSelectedListener, ServerEventListener, Titled
{
    public static final int DEFAULT_INDEX;
    /**
     * One slot per room, filled by setupRoom from onCreateView; index i holds the slot built from
     * room view idRoom i.
     */
    public final RoomSlot[] roomSlots = new RoomSlot[8];
    public ItemAdapter gameModeAdapter;
    public Button okButton;
    public View loadingView;
    public Spinner gameModeSpinner;
    public Spinner splitSpinner;
    public Spinner wallsSpinner;
    public Button saveButton;
    /**
     * Reference values that onItemSelected compares each spinner against to decide whether Save
     * should become enabled.
     */
    public l01 selectionDefaults = new l01(1);

    static
    {
        DEFAULT_INDEX = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_clan_house, container, false);
        bindViews(view);
        this.okButton = view.findViewById(R.id.bOk);
        this.loadingView = view.findViewById(R.id.bgLoading);
        this.gameModeSpinner = view.findViewById(R.id.sGameModes);
        this.gameModeSpinner.setEnabled(false);
        this.gameModeAdapter = new ItemAdapter(11, activity);
        // Featured modes come first, then a null entry that onItemSelected treats as a request to
        // open the full game mode chooser. The current mode is appended only when not already
        // listed, so indexOfEntry can always find it for the initial selection.
        this.gameModeAdapter.addAll(GameMode.featuredModes);
        this.gameModeAdapter.add(null);
        this.gameModeAdapter.addIfAbsent(activity.gameState.gameMode);
        this.gameModeSpinner.setAdapter(this.gameModeAdapter);
        this.gameModeSpinner.setSelection(this.gameModeAdapter.indexOfEntry(activity.gameState.gameMode));
        this.gameModeSpinner.setOnItemSelectedListener(this);

        this.splitSpinner = view.findViewById(R.id.sSplitPreference);
        final ArrayList<String> split = new ArrayList<>();
        split.add("8X");
        split.add("16X");
        split.add("32X");
        split.add("64X");
        this.splitSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item, split));
        // Spinner positions are one less than the stored preference, e.g. a splitPreference of 2
        // selects position 1, "16X".
        this.splitSpinner.setSelection(activity.gameState.splitPreference - 1);
        this.wallsSpinner = view.findViewById(R.id.sWalls);
        final ArrayList<String> walls = new ArrayList<>();
        // The wall labels run 0 through 7, so a spinner position equals the wall count and
        // wallCount can be used directly as the selection.
        for (int i = 0; i <= 7; i++)
            walls.add(i + "");
        this.wallsSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item, walls));
        this.wallsSpinner.setSelection(activity.gameState.wallCount);
        this.saveButton = view.findViewById(R.id.bSave);
        // Save starts disabled and is only enabled by onItemSelected once a spinner differs from
        // selectionDefaults; it is shown only to leader and diamond ranks.
        this.saveButton.setEnabled(false);
        this.saveButton.setVisibility(activity.gameState.clanRank == GuildRank.leader || activity.gameState.clanRank == GuildRank.diamond ? View.VISIBLE : View.GONE);

        setupRoom(view.findViewById(R.id.idRoom0), 0);
        setupRoom(view.findViewById(R.id.idRoom1), 1);
        setupRoom(view.findViewById(R.id.idRoom2), 2);
        setupRoom(view.findViewById(R.id.idRoom3), 3);
        setupRoom(view.findViewById(R.id.idRoom4), 4);
        setupRoom(view.findViewById(R.id.idRoom5), 5);
        setupRoom(view.findViewById(R.id.idRoom6), 6);
        setupRoom(view.findViewById(R.id.idRoom7), 7);

        return view;
    }

    @Override
    public void N0()
    {
        // Removes the registration that O0 adds to the game's chatListeners.
        this.U = true;
        activity.game.chatListeners.remove(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        this.okButton.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
        this.gameModeSpinner.setOnItemSelectedListener(this);
        this.splitSpinner.setOnItemSelectedListener(this);
        this.wallsSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void O0()
    {
        this.U = true;

        // refreshRooms dereferences every slot's views, so all eight setupRoom calls in
        // onCreateView must have run first.
        refreshRooms();

        this.activity.game.chatListeners.add(this);
        ServerConnection connection = this.activity.game;
        connection.prepareRequest();
        PacketWriter writer = new PacketWriter();
        PacketBuffer transport = connection.transport;
        int seq = connection.getSeq();
        int ack = connection.getAck();
        byte[] packetData = null;
        try {
            // Same packet layout as the Save click writes, here with mode byte -1, split byte 0
            // and wall byte 0; seq goes in the header and ack after the split byte.
            BasePacket.writeHeader((byte) 94, seq, writer);
            writer.writeByte(-1);
            writer.writeByte(0);
            writer.writeInt(ack);
            writer.writeByte(0);
            packetData = writer.toByteArray();
        } catch (Exception ex) {
            Level.SEVERE.getClass();
            ex.toString();
        }
        transport.writeBytes(packetData);
        // Prices come back through onList, and the clan house info through an ApiResultCallback
        // built with this fragment.
        this.activity.networkClient.getPurchasePrices(false, this);
        AccountApi api = this.activity.networkClient;
        api.sendApiRequest("GetClanHouseInfo", AccountApi.buildParam(this.activity.gameState.clanName, "clanName"), 1, new ApiResultCallback(18, this));
    }

    /**
     * Wires one room view into a RoomSlot and stores it at roomSlots[slot]; the buy button stays
     * disabled until refreshRooms decides from purchase state and price. Clicks go to a
     * ConfirmPurchaseClickListener that carries both the slot and its index.
     */
    public void setupRoom(View view, int slot)
    {
        RoomSlot roomSlot = new RoomSlot(slot);
        roomSlot.buyButton = view.findViewById(R.id.bBuyRoom);
        roomSlot.priceText = view.findViewById(R.id.tvPrice);
        roomSlot.priceIcon = view.findViewById(R.id.ivPrice);
        roomSlot.houseLeft = view.findViewById(R.id.ivHouseL);
        roomSlot.houseRight = view.findViewById(R.id.ivHouseR);

        roomSlot.buyButton.setOnClickListener(new ConfirmPurchaseClickListener(this, roomSlot, slot));
        roomSlot.buyButton.setEnabled(false);

        roomSlots[slot] = roomSlot;
    }

    /**
     * Redraws all eight rooms from their purchased flag and price: a bought room shows ENTER and
     * stays clickable, while an unbought one shows its price and is disabled if that price is
     * negative.
     */
    public void refreshRooms()
    {
        setScope(ClanWarMode.CLAN);
        for (RoomSlot slot : roomSlots)
        {
            slot.buyButton.setText(GameUtils.buildRoomLabel(activity, null, slot.index));
            if (slot.purchased)
            {
                slot.houseLeft.setImageResource(R.drawable.home_gold_bought);
                slot.houseRight.setImageResource(R.drawable.home_gold_bought);
                slot.priceText.setText(A0(R.string.ENTER));
                slot.priceIcon.setVisibility(View.GONE);
                slot.buyButton.setEnabled(true);
                slot.buyButton.setBackgroundResource(R.drawable.button_menu_green);
            }
            else
            {
                slot.houseLeft.setImageResource(R.drawable.home_gold);
                slot.houseRight.setImageResource(R.drawable.home_gold);
                slot.priceIcon.setVisibility(View.VISIBLE);
                slot.buyButton.setBackgroundResource(R.drawable.button_menu);
                // A negative price shows "---" and disables buying; otherwise the price is grouped
                // by the default locale, e.g. 12500 shows as 12,500 under an English locale.
                if (slot.price < 0)
                {
                    slot.priceText.setText("---");
                    slot.buyButton.setEnabled(false);
                }
                else
                {
                    slot.priceText.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(slot.price));
                    slot.buyButton.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void onList(ArrayList list)
    {
        // Only CLAN_HOUSE_ROOM entries are used, each item's index addressing roomSlots directly,
        // so it must lie in 0 to 7; other items are skipped and the rooms are redrawn once after
        // the loop.
        for (AutoclickPrice item : (ArrayList<AutoclickPrice>) list)
        {
            if (item.name.equals("CLAN_HOUSE_ROOM"))
                roomSlots[item.index].price = item.price;
        }

        refreshRooms();
    }
    @Override
    public void onResponse(int itemID, String itemName, boolean success)
    {
        // An itemID outside 0 to 7 is ignored; a valid one marks that room bought and redraws
        // every room.
        if ((itemID >= 0) && (itemID < this.roomSlots.length))
        {
            roomSlots[itemID].purchased = true;
            refreshRooms();
        }
    }
    @Override
    public void onClick(View view)
    {
        if (view == this.okButton)
            activity.onBackPressed();
        else if (view == this.saveButton) {
            // Save and the three spinners are disabled before sending, so the same choice cannot
            // be sent twice from this screen; this class never enables the spinners again.
            this.saveButton.setEnabled(false);
            this.gameModeSpinner.setEnabled(false);
            this.splitSpinner.setEnabled(false);
            this.wallsSpinner.setEnabled(false);
            ServerConnection connection = activity.game;
            // A null mode, the chooser entry, is written as -1; the split position is passed
            // through LevelFormatter.fromIndex, and the wall position is sent as the count.
            GameMode mode = this.gameModeAdapter.getEntryAt(this.gameModeSpinner.getSelectedItemPosition());
            byte split = LevelFormatter.fromIndex((byte) this.splitSpinner.getSelectedItemPosition());
            int walls = this.wallsSpinner.getSelectedItemPosition();
            connection.prepareRequest();
            PacketWriter writer = new PacketWriter();
            PacketBuffer transport = connection.transport;
            int seq = connection.getSeq();
            int ack = connection.getAck();
            byte[] packetData = null;
            try {
                BasePacket.writeHeader((byte) 94, seq, writer);
                writer.writeByte(mode != null ? (int) mode.id : -1);
                writer.writeByte(split);
                writer.writeInt(ack);
                writer.writeByte(walls);
                packetData = writer.toByteArray();
            } catch (Exception ex) {
                Level.SEVERE.getClass();
                ex.toString();
            }
            transport.writeBytes(packetData);
        }
    }
    @Override
    public void onItemSelected(AdapterView<?> spinner, View view, int position, long id)
    {
        // Each spinner enables Save only when its new value differs from selectionDefaults; no
        // branch disables it again, so switching back to the original value keeps Save enabled.
        if (spinner == this.splitSpinner && LevelFormatter.fromIndex((byte) this.splitSpinner.getSelectedItemPosition()) != this.selectionDefaults.a)
            this.saveButton.setEnabled(true);
        if (spinner == this.gameModeSpinner)
        {
            final GameMode selected = this.gameModeAdapter.getEntryAt(position);
            // Choosing the null entry opens the game mode chooser with a TaskDispatcher bound to
            // this fragment instead of enabling Save.
            if (selected == null)
                activity.showGameModeSelect(new TaskDispatcher(26, this));
            else if (this.gameModeAdapter.getEntryAt(this.gameModeSpinner.getSelectedItemPosition()) != this.selectionDefaults.c)
                this.saveButton.setEnabled(true);
        }
        if (spinner == this.wallsSpinner && this.wallsSpinner.getSelectedItemPosition() != this.selectionDefaults.b)
            this.saveButton.setEnabled(true);
    }
    @Override
    public void onNothingSelected(AdapterView<?> spinner)
    {
    }
}
