/*
 * Lets the player set up and create a chat lobby with a name, a maximum head count from 2 to 20,
 * and a hidden flag. The name and size are kept in activity.settings, so they persist between
 * visits. Create validates the name and passes it, with fixed free-for-all game options, to
 * gameClient.createLobby. While resumed, the fragment is registered as a game listener, and
 * connection status changes lock both buttons during a join and unlock them on disconnect.
 */
package software.torrozo.nebulous.application;

import android.app.Activity;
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
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.game.GameCallbacks;
import app.game.GameClient;
import app.game.Difficulty;
import app.game.GameMode;
import app.game.ServerCapacity;
import app.game.TimeUtil;
import app.game.WorldSize;
import app.game.GameLoop;


import app.util.DisplayUtils;

import software.torrozo.nebulous.R;

public class ChatSetupFragment extends BaseGameFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, GameCallbacks
{
    public static final String TAG = ChatSetupFragment.class.getName();

    EditText nameEdit;
    Spinner maxPeopleSpinner;
    Button createButton, cancelButton;
    CheckBox hiddenCheckBox;

    /**
     * Sanitizes the field in place first, so the text later read by onClick is the cleaned form.
     * An invalid result shows a toast and a field error and returns false without touching
     * settings.
     */
    private boolean validateName()
    {
        nameEdit.setError(null);        //remove current error

        nameEdit.setText(TimeUtil.sanitizeName(nameEdit.getText().toString()));
        String modeName = nameEdit.getText().toString();

        if (!TimeUtil.isValidName(modeName))
        {
            Toast.makeText(activity, getString(R.string.Name_Invalid_), Toast.LENGTH_SHORT).show();
            nameEdit.setError(getString(R.string.Name_Invalid_));
            return false;
        }

        activity.settings.chatName = modeName;
        return true;
    }

    private void populateMaxPeople()
    {
        // Detached while rebuilding so setAdapter and setSelection below do not call
        // onItemSelected back.
        maxPeopleSpinner.setOnItemSelectedListener(null);

        // Only the top is clamped: any stored value above 20 becomes 20.
        if (activity.settings.maxPlayersChat > 20)
            activity.settings.maxPlayersChat = 20;

        List<String> list = new ArrayList<>();
        // Entries "2" to "20", 19 in all, so a count maps to position count - 2; 8 people is
        // position 6.
        for (int i = 2; i <= 20; ++i)
            list.add("" + i);

        ArrayAdapter<String> levelChoices = new ArrayAdapter<>(activity, R.layout.spinner_item, list.toArray(new String[list.size()]));
        levelChoices.setDropDownViewResource(R.layout.spinner_item);
        maxPeopleSpinner.setAdapter(levelChoices);
        maxPeopleSpinner.setSelection(activity.settings.maxPlayersChat - 2);

        maxPeopleSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_chat_setup, container, false);
        nameEdit = (EditText) view.findViewById(R.id.etName);
        maxPeopleSpinner = (Spinner) view.findViewById(R.id.sMaxPeople);
        createButton = (Button) view.findViewById(R.id.bCreate);
        cancelButton = (Button) view.findViewById(R.id.bCancel);
        hiddenCheckBox = (CheckBox) view.findViewById(R.id.cbHidden);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        nameEdit.setText(activity.settings.chatName);
        createButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        populateMaxPeople();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Re-enabled in case an earlier join left them locked. Registering here and removing in
        // onPause limits status callbacks to while the screen is resumed.
        createButton.setEnabled(true);
        cancelButton.setEnabled(true);
        activity.gameClient.gameListeners.add(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        activity.gameClient.gameListeners.remove(this);
    }

    @Override
    public void onClick(View v)
    {
        if (v == createButton)
        {
            // An invalid name stops the create, since validateName has already reported it.
            if (!validateName())
                return;

            // The name is re-read from the field, which validateName has just rewritten with the
            // sanitized text.
            activity.gameClient.createLobby(nameEdit.getText().toString(),
                    hiddenCheckBox.isChecked(),
                    activity.settings.maxPlayersChat,
                    0,
                    activity.settings.playerAlias, activity.settings.playerAliasFont, activity.settings.getPlayerAliasColors(),
                    GameMode.FFA, Difficulty.EASY, activity.gameType,
                    DisplayUtils.getGameModeShortNameOrEmpty(GameMode.FFA, true, getResources()),
                    WorldSize.NORMAL, 15.65f, GameLoop.sporeCountFor(activity.settings.gameSize),
                    activity.settings.roomFlagA, activity.settings.roomFlagB, activity.settings.roomFlagC, null, arena.GameMode.INVALID, ServerCapacity.X8, true, true, true, false, true, false);
        }

        if (v == cancelButton)
            activity.onBackPressed();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        if (parent == maxPeopleSpinner)
        {
            // Position 6 means 8 people. Reselecting the stored value returns early and skips the
            // rebuild.
            if (activity.settings.maxPlayersChat == position + 2)
                return;

            activity.settings.maxPlayersChat = position + 2;

            // Rebuilds the spinner so its selection matches the newly stored value.
            populateMaxPeople();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }

    /**
     * Only connection status affects this screen; the other game events are ignored.
     */
    @Override
    public void onConnected2()
    {

    }

    @Override
    public void onCountdown(final int count)
    {

    }

    @Override
    public void onProgress(final int progress)
    {

    }

    @Override
    public void onStatusChanged(final GameClient.ConnectionState newStatus, final GameClient.ConnectionState oldStatus)
    {
        // The field is copied first so a detach cannot null it between the check and the post. The
        // work is posted to the UI thread because it touches views.
        Activity activity = this.activity;
        if(activity == null)
            return;

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Checked again inside, because the fragment may detach before the posted task
                // runs.
                if(ChatSetupFragment.this.activity == null)
                    return;

                // Any other status leaves the buttons as they are.
                if (newStatus == GameClient.ConnectionState.JOINING_LOBBY || newStatus == GameClient.ConnectionState.JOINING_GAME)
                {
                    createButton.setEnabled(false);
                    cancelButton.setEnabled(false);
                }
                else if (newStatus == GameClient.ConnectionState.DISCONNECTED)
                {
                    createButton.setEnabled(true);
                    cancelButton.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onRoleChanged(final GameClient.ConnectionState newRole)
    {
    }

    @Override
    public void onClosed()
    {
    }
}
