/*
 * Shows the blocked accounts and lets the user block another one by account ID. onCreateView binds
 * the views, then onViewCreated wires the two buttons, creates the list adapter and attaches a
 * text watcher to the ID field, so those fields stay null until both have run. O0 reloads the list
 * from the game state's blocked accounts and depends on the adapter already existing. The block
 * button opens a numeric input dialog whose OK button hands that dialog's field to a
 * DialogActionListener.
 */
package app.ui2;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import app.dialog.DialogHelper;
import app.text.AccountIdTextWatcher;
import app.ui.DialogActionListener;
import app.ui.PlayerListAdapter;
import software.torrozo.nebulous.R;

public class BlockedPlayersFragment extends ThemedFragment implements View.OnClickListener {

    public static final int DEFAULT_VALUE = 0;
    public ListView recentPlayersList;
    public PlayerListAdapter recentPlayersAdapter;
    public Button doneButton;
    public Button blockButton;
    public EditText accountIdInput;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_blocks, container, false);
        recentPlayersList = root.findViewById(R.id.lvRecentPlayers);
        blockButton = root.findViewById(R.id.bBlock);
        doneButton = root.findViewById(R.id.bDone);
        accountIdInput = root.findViewById(R.id.etAccountID);

        return root;
    }

    @Override
    public final void O0() {
        U = true;
        // Clearing before adding makes the list mirror blockedAccounts exactly, with nothing left
        // over from an earlier load.
        recentPlayersAdapter.clear();
        recentPlayersAdapter.addAll(activity.gameState.blockedAccounts);
        recentPlayersAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        doneButton.setOnClickListener(this);
        blockButton.setOnClickListener(this);

        recentPlayersAdapter = new PlayerListAdapter(0, activity);
        recentPlayersList.setAdapter(recentPlayersAdapter);

        accountIdInput.addTextChangedListener(new AccountIdTextWatcher(4, this));
    }

    @Override
    public final void onClick(View v) {

        // The done button goes back the same way the system back key does.
        if (v == doneButton) activity.onBackPressed();
        else if (v == blockButton) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(A0(R.string.Specify_Account_ID));
            EditText input = new EditText(activity);
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Prefills the dialog with whatever is currently in the on-screen ID field.
            input.setText(accountIdInput.getText());
            // Selecting the whole prefilled text lets the user overwrite it by typing. An empty
            // field has nothing to select, so the selection is skipped.
            if (accountIdInput.getText().length() > 0)
                input.setSelection(0, accountIdInput.getText().length());
            builder.setView(input);
            // The listener receives the dialog's own EditText, not accountIdInput, so the value
            // typed in the dialog is the one it gets.
            builder.setPositiveButton(A0(R.string.OK), new DialogActionListener(this, 8, input));
            builder.setNegativeButton(A0(R.string.CANCEL), null);
            DialogHelper.showDialogWithInput(builder, input);
        }
    }

}
