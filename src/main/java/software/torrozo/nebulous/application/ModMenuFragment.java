/*
 * Shows the watched accounts of one selectable group in a list, with tabs to switch groups,
 * sorting, text filtering, copying IDs to the clipboard, adding IDs by dialog and a free-text
 * notes field. Group contents live in activity.settings.watches, and refreshAccounts fetches
 * details for the current group through activity.account, caches them in the WatcheeAdapter and
 * forwards them to activity.gameClient. While resumed the fragment is registered in
 * gameClient.listeners, so onSnapshot pushes status updates into the adapter on the UI thread.
 * Views are found in onCreateView, wired in onViewCreated, and onResume/onPause save notes and
 * register or unregister the listener.
 */
package software.torrozo.nebulous.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.model.AccountApi;

import ui.adapter.WatcheeAdapter;

import app.game.Flavor;
import app.game.Region;
import app.game.ServerListing;
import app.game.SnapshotListener;
import app.game.Visibility;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import software.torrozo.nebulous.R;

import app.dialog.DialogHelper;

public class ModMenuFragment extends BaseGameFragment implements View.OnClickListener, SnapshotListener {

    public final static String TAG = ModMenuFragment.class.getName();

    private Button[] tabButtons;

    Button doneButton;
    Button copyButton;
    Button addButton;
    CheckBox notesCheckBox;
    Button sortButton;
    Button refreshButton;

    EditText notesEdit;
    TextView statusView;
    TextView pageCountView;
    EditText accountIdEdit;

    ListView accountList;

    WatcheeAdapter accountAdapter;
    /**
     * Last list delivered by the account callback; it is replaced wholesale on each refresh, never
     * edited in place.
     */
    private ArrayList<ServerListing> accounts = new ArrayList<>();

    /**
     * Position in WatcheeAdapter.SortOrder.values(); the sort button advances it and wraps it back
     * to 0.
     */
    private int sortIndex = 0;

    /**
     * Collects one or more IDs from free text and adds each to the current group, both in settings
     * and in the adapter, then refetches once.
     */
    private void showAddAccountDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.Specify_Account_ID));

        final EditText input = new EditText(activity);

        // Multi-line input lets a user paste the newline-separated list produced by the copy
        // button.
        input.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (activity == null)
                    return;
                try {
                    String text = input.getText().toString();
                    // Splits on any run of whitespace, so "12 34\n56" yields three tokens; leading
                    // whitespace gives an empty first token, which fails to parse and is only
                    // logged.
                    String[] stuff = text.split("\\s+");
                    for (String thing : stuff) {
                        try {
                            // Each token is parsed on its own, so a bad one such as "abc" throws,
                            // is logged, and the remaining tokens are still added.
                            int accountId = Integer.valueOf(thing);
                            activity.settings.watches.get(accountAdapter.getCurrentGroup()).add(accountId);
                            accountAdapter.add(new ServerListing(accountId));
                        } catch (Exception ex) {
                            Logger.log(Level.SEVERE, ex.getMessage(), ex);
                        }
                    }

                    // Called after the loop so one request covers every ID just added.
                    refreshAccounts();
                } catch (Exception ex) {
                    Logger.log(Level.SEVERE, ex.getMessage(), ex);
                }
            }
        });

        builder.setNegativeButton(getString(R.string.CANCEL), null);

        final AlertDialog dialog = builder.create();
        // The window starts unfocusable, is shown, receives the activity's system UI visibility
        // flags, and only then is made focusable so the keyboard can open.
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Notifies the adapter at once so local additions appear, then requests details for the
     * current group's IDs; the callback replaces accounts, fills the adapter cache, hides the
     * status text, recolors tabs and forwards the list to the game client.
     */
    private void refreshAccounts() {
        accountAdapter.notifyDataSetChanged();
        activity.account.getAccountInfoForMod(activity.settings.watches.get(accountAdapter.getCurrentGroup()), new AccountApi.AccountListCallback() {
            @Override
            public void onAccounts(List<ServerListing> accounts) {
                // The callback can arrive after activity has been cleared, in which case the
                // result is dropped.
                if (activity == null)
                    return;
                ModMenuFragment.this.accounts = new ArrayList<>(accounts);
                accountAdapter.cacheItems(accounts);
                statusView.setVisibility(View.GONE);
                updateTabButtons();
                ModMenuFragment.this.pushAccountsToMain();
            }
        });
    }

    /**
     * An empty result is not forwarded, so the game client keeps whatever it last received.
     */
    private void pushAccountsToMain() {
        if (accounts.size() > 0)
            activity.gameClient.updateAccounts(accounts);
    }

    /**
     * Highlights only the tab whose index equals the adapter's current group; the counter shows
     * the adapter count over a fixed 256, for example "12/256".
     */
    private void updateTabButtons() {
        for (int i = 0; i < tabButtons.length; i++)
            tabButtons[i].setBackgroundResource(i == accountAdapter.getCurrentGroup() ? R.drawable.menu_background_selected : R.drawable.menu_background_unselected);
        pageCountView.setText(accountAdapter.getCount() + "/256");
    }

    @Override
    public void onSnapshot(int[] ids, ServerListing.RoomType[] roomtypes, Visibility[] visibilities, boolean[] showObservers, Region[] regions, Flavor[] flavors, short[] playerCounts) {
        // Snapshots may come from a non-UI thread; the activity is read once into a local so the
        // null check and runOnUiThread use the same reference.
        Activity activity = this.activity;
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because the fragment can lose its activity between posting and
                // running.
                if (ModMenuFragment.this.activity == null)
                    return;
                accountAdapter.updateStatuses(ids, roomtypes, visibilities, showObservers, regions, flavors, playerCounts);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view identity; the sort button, checkbox and tabs have their own listeners
        // and never reach here.
        if (view == doneButton)
            activity.onBackPressed();
        else if (view == copyButton) {
            // Joins the listed IDs with newlines and no trailing newline, so IDs 5, 7 and 9 give
            // "5\n7\n9" and an empty list gives an empty string; the add dialog parses this format
            // back.
            String text = "";
            for (int i = 0; i < accountAdapter.getCount(); i++) {
                ServerListing server = accountAdapter.getItem(i);
                text += server.serverId;
                if (i != accountAdapter.getCount() - 1)
                    text += "\n";
            }

            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(getString(R.string.Account_ID), text);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(activity, getString(R.string.Copied_to_clipboard_), Toast.LENGTH_SHORT).show();
        } else if (view == addButton) {
            // The dialog is refused once settings.watches holds 100 or more entries.
            if (activity.settings.watches.size() >= 100) {
                DialogHelper.showMessage(activity, getString(R.string.ERROR), "Max is 100.", getString(R.string.OK));
                return;
            }
            showAddAccountDialog();
        } else if (view == refreshButton)
            refreshAccounts();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up views here; listeners and the adapter are attached in onViewCreated, which
        // runs afterwards.
        View view = inflater.inflate(R.layout.fragment_mod_menu, container, false);

        accountList = view.findViewById(R.id.lvFriends);
        TextView tvName = view.findViewById(R.id.tvName);

        statusView = view.findViewById(R.id.tvStatus);
        pageCountView = view.findViewById(R.id.tvPageCount);

        doneButton = view.findViewById(R.id.bDone);
        copyButton = view.findViewById(R.id.bCopy);
        refreshButton = view.findViewById(R.id.bRefresh);
        notesEdit = view.findViewById(R.id.etNotes);
        notesCheckBox = view.findViewById(R.id.cbNotes);
        sortButton = view.findViewById(R.id.bSort);
        addButton = view.findViewById(R.id.bAdd);
        accountIdEdit = view.findViewById(R.id.etAccountID);
        // Thirty-five tabs are used. Button i selects group i, so this size must match the layout
        // IDs and the groups in settings.watches.
        tabButtons = new Button[35];
        tabButtons[0] = view.findViewById(R.id.bTab1);
        tabButtons[1] = view.findViewById(R.id.bTab2);
        tabButtons[2] = view.findViewById(R.id.bTab3);
        tabButtons[3] = view.findViewById(R.id.bTab4);
        tabButtons[4] = view.findViewById(R.id.bTab5);
        tabButtons[5] = view.findViewById(R.id.bTab6);
        tabButtons[6] = view.findViewById(R.id.bTab7);
        tabButtons[7] = view.findViewById(R.id.bTab8);
        tabButtons[8] = view.findViewById(R.id.bTab9);
        tabButtons[9] = view.findViewById(R.id.bTab10);
        tabButtons[10] = view.findViewById(R.id.bTab11);
        tabButtons[11] = view.findViewById(R.id.bTab12);
        tabButtons[12] = view.findViewById(R.id.bTab13);
        tabButtons[13] = view.findViewById(R.id.bTab14);
        tabButtons[14] = view.findViewById(R.id.bTab15);
        tabButtons[15] = view.findViewById(R.id.bTab16);
        tabButtons[16] = view.findViewById(R.id.bTab17);
        tabButtons[17] = view.findViewById(R.id.bTab18);
        tabButtons[18] = view.findViewById(R.id.bTab19);
        tabButtons[19] = view.findViewById(R.id.bTab20);
        tabButtons[20] = view.findViewById(R.id.bTab21);
        tabButtons[21] = view.findViewById(R.id.bTab22);
        tabButtons[22] = view.findViewById(R.id.bTab23);
        tabButtons[23] = view.findViewById(R.id.bTab24);
        tabButtons[24] = view.findViewById(R.id.bTab25);
        tabButtons[25] = view.findViewById(R.id.bTab26);
        tabButtons[26] = view.findViewById(R.id.bTab27);
        tabButtons[27] = view.findViewById(R.id.bTab28);
        tabButtons[28] = view.findViewById(R.id.bTab29);
        tabButtons[29] = view.findViewById(R.id.bTab30);
        tabButtons[30] = view.findViewById(R.id.bTab31);
        tabButtons[31] = view.findViewById(R.id.bTab32);
        tabButtons[32] = view.findViewById(R.id.bTab33);
        tabButtons[33] = view.findViewById(R.id.bTab34);
        tabButtons[34] = view.findViewById(R.id.bTab35);

        return view;
    }

    @Override
    public void onPause() {
        // Saves notes and unregisters from snapshots, the reverse of onResume, so no update
        // reaches the adapter while paused.
        super.onPause();
        activity.settings.modNotes = notesEdit.getText().toString();
        activity.gameClient.listeners.remove(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the notes saved in onPause and registers for snapshot updates.
        notesEdit.setText(activity.settings.modNotes);
        activity.gameClient.listeners.add(this);

        // The status text stays visible until the account callback hides it.
        statusView.setVisibility(View.VISIBLE);
        // Syncs visibility with the checkbox, whose listener only reacts to later changes.
        notesEdit.setVisibility(notesCheckBox.isChecked() ? View.VISIBLE : View.GONE);

        // Refetches the current group on every resume, so the list reflects edits made elsewhere.
        refreshAccounts();
    }

    /**
     * Wires listeners and creates the adapter; refreshAccounts, updateTabButtons and onSnapshot
     * all use accountAdapter, so it must exist before onResume.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        doneButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);

        notesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    notesEdit.setVisibility(View.VISIBLE);
                else
                    notesEdit.setVisibility(View.GONE);
            }
        });

        sortButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                // Cycles through every sort order; with three orders the index goes 0, 1, 2, 0.
                sortIndex++;
                if (sortIndex >= WatcheeAdapter.SortOrder.values().length)
                    sortIndex = 0;
                // The label comes from the order the adapter returns, not from sortIndex itself.
                switch (accountAdapter.setSortOrder(sortIndex)) {
                    case DATE:
                        sortButton.setText("Last Played Sort");
                        break;
                    case LEVEL:
                        sortButton.setText("Level Sort");
                        break;
                    case ID:
                        sortButton.setText("ID Sort");
                        break;
                }
            }
        });

        addButton.setOnClickListener(this);

        accountIdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering is purely local: the adapter's filter string changes and the list
                // redraws without a new request.
                accountAdapter.filter = s.toString();
                accountAdapter.notifyDataSetChanged();
            }

        });

        // A new adapter starts on its own default group; updateTabButtons at the end highlights
        // that group.
        accountAdapter = new WatcheeAdapter(activity);
        accountList.setAdapter(accountAdapter);

        for (int i = 0; i < tabButtons.length; i++) {
            // Each tab captures its own index, so tab i always selects group i.
            final int index = i;
            tabButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Switching group recolors the tabs and fetches that group's accounts,
                    // replacing the previous list.
                    accountAdapter.setCurrentGroup(index);
                    updateTabButtons();
                    refreshAccounts();
                }
            });
        }
        updateTabButtons();
    }
}
