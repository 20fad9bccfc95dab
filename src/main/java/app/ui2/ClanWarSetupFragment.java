/*
 * Lets the player choose a clan war game mode, size, mayhem flag and hidden flag, then writes a
 * type 49 packet to the game connection. onCreateView binds the widgets. onViewCreated seeds the
 * spinners and mayhem box from the shared activity.gameState and attaches listeners that write
 * changes back to it. onClick reads that state back when Start is pressed, while the hidden box is
 * read directly at click time. Both buttons close the screen through onBackPressed.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import app.game.GameMode;
import app.game.ServerConnection;
import app.game.ViewListener;
import app.packet2.BasePacket;
import app.packet2.PacketBuffer;
import app.packet2.PacketWriter;
import software.torrozo.nebuluous_engine.clanwars.ClanWarMode;
import clanwar.CWSize;
import settings.PlayerSettings;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public class ClanWarSetupFragment extends ThemedFragment implements View.OnClickListener {
    public static final int DEFAULT_INDEX = 0;
    public Spinner gameModeSpinner;
    public Spinner gameSizeSpinner;
    public Button startButton;
    public Button cancelButton;
    public CheckBox mayhemCheckBox;
    public CheckBox hiddenCheckBox;


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clan_war_setup,container, false);
        gameModeSpinner = view.findViewById(R.id.sGameModes);
        gameSizeSpinner = view.findViewById(R.id.sGameSize);
        cancelButton = view.findViewById(R.id.bCancel);
        startButton = view.findViewById(R.id.bStart);
        mayhemCheckBox = view.findViewById(R.id.cbMayhem);
        hiddenCheckBox = view.findViewById(R.id.cbHidden);
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // The items of the adapter supplied by the layout are copied so they can be shown with the
        // spinner_item layout. Their order is kept, which the position mapping below relies on.
        List<CharSequence> items = new ArrayList<>();
        for (int i = 0; i < gameModeSpinner.getAdapter().getCount(); i++) {
            items.add((CharSequence) gameModeSpinner.getAdapter().getItem(i));
        }
        gameModeSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item, items));
        // Mode code 1 selects position 1, code 5 selects position 2, code 10 selects position 3,
        // and any other code falls back to position 0.
        switch(activity.gameState.cwMode.code) {
            case 1:
                gameModeSpinner.setSelection(1);
                break;
            case 5:
                gameModeSpinner.setSelection(2);
                break;
            case 10:
                gameModeSpinner.setSelection(3);
                break;
            default:
                gameModeSpinner.setSelection(0);
                break;
        }
        gameModeSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 0));

        // Size codes 0 to 2 select positions 1 to 3, and code 3 selects position 0. Any other code
        // leaves the spinner on its current item.
        switch(activity.gameState.cwSize.code) {
            case 0:
                gameSizeSpinner.setSelection(1);
                break;
            case 1:
                gameSizeSpinner.setSelection(2);
                break;
            case 2:
                gameSizeSpinner.setSelection(3);
                break;
            case 3:
                gameSizeSpinner.setSelection(0);
                break;
        }
        gameSizeSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 1));

        // The box starts from the shared mayhem flag, and ToggleCheckListener kind 2 writes each
        // change back to activity.gameState.mayhem.
        mayhemCheckBox.setChecked(activity.gameState.mayhem);
        mayhemCheckBox.setOnCheckedChangeListener(new ToggleCheckListener(2, this));

        this.startButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        if (view == this.startButton) {
            MainActivity activity = this.activity;
            ServerConnection connection = activity.game;
            PlayerSettings mainSettings = activity.gameState;
            ClanWarMode cwMode = mainSettings.cwMode;
            CWSize cwSize = mainSettings.cwSize;
            boolean mayhem = mainSettings.mayhem;
            boolean hidden = hiddenCheckBox.isChecked();
            // The idle check, the time read and the packet write all happen while holding the
            // connection's lock. This keeps lastNotifyTime and the send consistent with any other
            // code that locks the connection.
            synchronized (connection) {
                connection.checkIdleTimeout();
                long currentTime = connection.currentTime;
                // Presses less than 1000 ms apart are refused: each view listener gets status 14
                // and nothing is sent. Example: lastNotifyTime 4500 and currentTime 5000 differ by
                // 500, so the press is refused; at 5500 the send goes ahead. The cast expects
                // every listener to be a MainActivity.
                if (currentTime - connection.lastNotifyTime < 1000L) {
                    Iterator<ViewListener> iterator = connection.viewListeners.iterator();
                    while (iterator.hasNext()) {
                        ((MainActivity) iterator.next()).postStatusUpdate((byte) 14, -1, 0L);
                    }
                } else {
                    connection.lastNotifyTime = currentTime;
                    // pendingFlag records whether the connection was ACTIVE at the moment of
                    // sending.
                    connection.pendingFlag = connection.connectionState == GameMode.ACTIVE;
                    connection.ready = false;
                    byte[] payload = null;
                    boolean written = false;
                    PacketWriter packetBuilder = new PacketWriter();
                    PacketBuffer buffer = connection.transport;
                    // The sequence and ack numbers are read before building. seq goes into the
                    // header, and ack is written as the last int.
                    int seq = connection.getSeq();
                    int ack = connection.getAck();

                    try {
                        BasePacket.writeHeader((byte) 49, seq, packetBuilder);
                        // The fields carry no tags, so their order and widths define the format.
                        // After the header come byte 1, mode code, size code, int -1, mayhem,
                        // hidden, int -1 and ack.
                        packetBuilder.writeByte(1);
                        packetBuilder.writeByte(cwMode.code);
                        packetBuilder.writeByte(cwSize.code);
                        packetBuilder.writeInt(-1);
                        packetBuilder.writeBoolean(mayhem);
                        packetBuilder.writeBoolean(hidden);
                        packetBuilder.writeInt(-1);
                        packetBuilder.writeInt(ack);
                        written = true;
                    } catch (Exception exception) {
                        Level level = Level.SEVERE;
                        String msg = exception.toString();
                    }
                    // a failed write sends no payload
                    if (written) {
                        payload = packetBuilder.toByteArray();
                    }

                    buffer.writeBytes(payload);
                }
            }
            // The screen closes after Start whether the packet was sent or the press was refused.
            this.activity.onBackPressed();
        }

        if (view == this.cancelButton) {
            this.activity.onBackPressed();
        }
    }
}
