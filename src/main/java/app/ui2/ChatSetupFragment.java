/*
 * Runs the screen for creating a chat room: a name field, a player-count spinner from 2 to 20, a
 * hidden check box and create and cancel buttons. onCreateView looks up the views, and
 * onViewCreated then wires them and fills them from the activity's gameState, so it depends on
 * onCreateView having run. The spinner writes directly into gameState.maxPlayersChat. Create
 * sanitizes and validates the name, then sends a login request in FFA mode to the server
 * connection. The fragment is a game listener only between onResume and onPause, and it forwards
 * swap events to the UI thread.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import app.arena.ArenaMode;
import app.game.Difficulty;
import app.game.Effect;
import app.game.ElementType;
import app.game.GameMode;
import app.game.TimeUtil;
import app.game.ServerConnection;
import app.game.StateListener;
import app.util.GameUtils;
import settings.PlayerSettings;
import software.torrozo.nebulous.R;

public class ChatSetupFragment extends ThemedFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, StateListener
{
    public static final int defaultIndex = 0;
    public EditText nameField;
    public Spinner maxPeopleSpinner;
    public Button createButton, cancelButton;
    public CheckBox hiddenCheckBox;

    @Override
    public final View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflator.inflate(R.layout.fragment_chat_setup, container, false);
        nameField = (EditText) view.findViewById(R.id.etName);
        maxPeopleSpinner = (Spinner) view.findViewById(R.id.sMaxPeople);
        createButton = (Button) view.findViewById(R.id.bCreate);
        cancelButton = (Button) view.findViewById(R.id.bCancel);
        hiddenCheckBox = (CheckBox) view.findViewById(R.id.cbHidden);
        return view;
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        // Paired with the add in onResume, so a paused fragment is never left in the listener
        // list.
        activity.game.gameListeners.remove(this);
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // Both buttons are re-enabled on every resume.
        createButton.setEnabled(true);
        cancelButton.setEnabled(true);
        activity.game.gameListeners.add(this);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        nameField.setText(activity.gameState.chatName);
        createButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        populateSpinner();
    }

    public final void populateSpinner()
    {
        // The listener is detached first so that setSelection below does not call onItemSelected
        // while the adapter is rebuilt, and it is attached again at the end.
        maxPeopleSpinner.setOnItemSelectedListener(null);
        // Only the upper bound is clamped; values above 20 become 20, so the selection index stays
        // within the 19 entries.
        if (activity.gameState.maxPlayersChat > 20)
            activity.gameState.maxPlayersChat = 20;

        List<String> list = new ArrayList<>();
        // Entries are the strings "2" to "20", so index = player count - 2; for example, 8 players
        // selects index 6.
        for (int i = 2; i <= 20; i++)
            list.add("" + i);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.spinner_item, list.toArray(new String[0]));
        adapter.setDropDownViewResource(R.layout.spinner_item);
        maxPeopleSpinner.setAdapter(adapter);
        maxPeopleSpinner.setSelection(activity.gameState.maxPlayersChat - 2);
        maxPeopleSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public final void onClick(View v)
    {
        if (v == createButton)
        {
            boolean isValid = true;

            // Clears any earlier error, then writes the sanitized text back so the name that is
            // checked and the name that is sent are the same string.
            nameField.setError(null);
            nameField.setText(TimeUtil.sanitize(nameField.getText().toString()));

            String name = nameField.getText().toString();

            if (!TimeUtil.isValid(name))
            {
                isValid = false;
                activity.showMessage(0, getString(R.string.Name_Invalid_));
                nameField.setError(getString(R.string.Name_Invalid_));
            }
            else
            {
                // gameState keeps the name only when it passes validation.
                activity.gameState.chatName = name;
            }

            if (!isValid)
                return;

            ServerConnection game = activity.game;
            // Read again from the field, which already holds the sanitized name.
            String chatName = nameField.getText().toString();
            boolean hidden = hiddenCheckBox.isChecked();
            PlayerSettings gameState = activity.gameState;
            int maxPlayers = gameState.maxPlayersChat;
            String alias = gameState.playerAlias;
            ElementType aliasFont = gameState.playerAliasFont;
            byte[] aliasColors = gameState.getPlayerAliasColors();
            Effect effect = activity.currentEffect;
            // gameState is fetched again after prepareMode, so worldSize and the later settings
            // are read after that call.
            GameUtils.prepareMode(GameMode.FFA, true, x0());
            gameState = activity.gameState;
            // worldSize gives the size argument: 0 gives 168, 1 gives 252, 3 gives 504, and any
            // other value, such as 2, gives 330.
            byte worldSize = gameState.worldSize;

            // size value depends on the selected world size setting
            game.sendLogin(
                    chatName,
                    hidden,
                    maxPlayers, 0,
                    alias,
                    aliasFont,
                    aliasColors,
                    GameMode.FFA,
                    Difficulty.EASY,
                    effect,
                    (byte) 2,
                    worldSize != 0 ? worldSize != 1 ? worldSize != 3 ? (short) 330 : (short) 504 : (short) 252 : (short) 168,
                    gameState.gameDuration,
                    gameState.mayhem,
                    gameState.wallCount,
                    null,
                    ArenaMode.defaultMode,
                    (byte) 0,
                    true, true, true, false, true, false);
        }

        // Separate check rather than else: a click on create passes it without effect, because v
        // cannot be both buttons.
        if (v == cancelButton)
            activity.onBackPressed();
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    {
        if (parent == maxPeopleSpinner)
        {
            // Returns when the count is unchanged, which also covers a selection event for the
            // index that populateSpinner has just selected again.
            if (activity.gameState.maxPlayersChat == pos + 2)
                return;

            // Position 0 means 2 players, so pos 5 stores 7.
            activity.gameState.maxPlayersChat = pos + 2;
            populateSpinner();
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent)
    {
    }

    /**
     * Only onSwap below reacts to game events; these callbacks are left empty.
     */
    @Override
    public final void onTick(int gameTimeMs)
    {
    }

    @Override
    public final void onClose()
    {
    }

    @Override
    public final void onPacket(Effect packetId)
    {
    }

    @Override
    public final void onModeChanged(int newMode)
    {
    }

    @Override
    public final void onStart2()
    {
    }

    @Override
    public final void onSwap(Effect packetID, Effect oldEffect)
    {
        // When there is no activity, the swap is dropped.
        if (activity == null)
            return;

        // MainThreadTask with kind 1 carries the packet id to the UI thread.
        activity.runOnUiThread(new MainThreadTask(this, 1, packetID));
    }
}
