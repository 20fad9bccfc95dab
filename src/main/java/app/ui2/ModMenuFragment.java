/*
 * Moderator screen that lists the accounts of one selected watch list. It has 35 tab buttons to
 * pick the list, a notes field, and buttons to copy, refresh, add and clear aliases. onResume
 * restores the notes from gameState, registers for mod updates and requests account info for the
 * selected group; onPause saves the notes back and unregisters. Account data comes back through
 * fillArrays, which posts a ViewUpdater to the UI thread. The selected tab lives in the static
 * WatcheeAdapter.selectedGroup, so every instance shares it and it outlives this fragment.
 */
package app.ui2;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Objects;

import app.game.BufferFiller;
import app.game.Record;
import app.game.Region;
import app.game.Temperament;
import app.dialog.StatsHelper;
import app.dispatch.TaskDispatcher;
import k.AccountIdTextWatcher;
import app.ui.DialogActionListener;
import app.ui.SwitchClickListener;
import app.ui.WatcheeAdapter;
import settings.AccountApi;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import t1.ClickListenerFactory;

public class ModMenuFragment extends ThemedFragment implements View.OnClickListener, BufferFiller {
    public static final int MOD_TAB = 0;
    public int currentPage = 0;

    public ListView friendList;
    public TextView statusText;
    public TextView pageCountText;
    public Button doneButton;
    public Button copyButton;
    public Button sortButton;
    public Button refreshButton;
    public Button clearAliasesButton;
    public Button addButton;
    public EditText notesEdit;
    public CheckBox notesCheckBox;
    public EditText accountIdEdit;
    public ArrayList<Integer> accountIds = new ArrayList<>();
    public WatcheeAdapter accountAdapter;
    /**
     * Tab buttons in layout order; updateTabs compares each array index with
     * WatcheeAdapter.selectedGroup.
     */
    public Button[] tabButtons;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View retView = inflater.inflate(R.layout.fragment_mod_menu, container, false);
        friendList = retView.findViewById(R.id.lvFriends);
        statusText = retView.findViewById(R.id.tvStatus);
        pageCountText = retView.findViewById(R.id.tvPageCount);
        doneButton = retView.findViewById(R.id.bDone);
        copyButton = retView.findViewById(R.id.bCopy);
        clearAliasesButton = retView.findViewById(R.id.bClearAliases);
        refreshButton = retView.findViewById(R.id.bRefresh);
        notesEdit = retView.findViewById(R.id.etNotes);
        notesCheckBox = retView.findViewById(R.id.cbNotes);
        sortButton = retView.findViewById(R.id.bSort);
        addButton = retView.findViewById(R.id.bAdd);
        accountIdEdit = retView.findViewById(R.id.etAccountID);

        // Order matters: bTab1 sits at index 0 and so stands for group 0, and bTab35 stands for
        // group 34.
        this.tabButtons = new Button[]{
                retView.findViewById(R.id.bTab1), retView.findViewById(R.id.bTab2),
                retView.findViewById(R.id.bTab3), retView.findViewById(R.id.bTab4),
                retView.findViewById(R.id.bTab5), retView.findViewById(R.id.bTab6),
                retView.findViewById(R.id.bTab7), retView.findViewById(R.id.bTab8),
                retView.findViewById(R.id.bTab9), retView.findViewById(R.id.bTab10),
                retView.findViewById(R.id.bTab11), retView.findViewById(R.id.bTab12),
                retView.findViewById(R.id.bTab13), retView.findViewById(R.id.bTab14),
                retView.findViewById(R.id.bTab15), retView.findViewById(R.id.bTab16),
                retView.findViewById(R.id.bTab17), retView.findViewById(R.id.bTab18),
                retView.findViewById(R.id.bTab19), retView.findViewById(R.id.bTab20),
                retView.findViewById(R.id.bTab21), retView.findViewById(R.id.bTab22),
                retView.findViewById(R.id.bTab23), retView.findViewById(R.id.bTab24),
                retView.findViewById(R.id.bTab25), retView.findViewById(R.id.bTab26),
                retView.findViewById(R.id.bTab27), retView.findViewById(R.id.bTab28),
                retView.findViewById(R.id.bTab29), retView.findViewById(R.id.bTab30),
                retView.findViewById(R.id.bTab31), retView.findViewById(R.id.bTab32),
                retView.findViewById(R.id.bTab33), retView.findViewById(R.id.bTab34),
                retView.findViewById(R.id.bTab35)};
        return retView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The notes are saved on every pause, so text typed here stays in gameState when the
        // fragment is rebuilt.
        activity.gameState.modNotes = notesEdit.getText().toString();
        // Unregistering stops fillArrays from being called while the screen is not shown.
        activity.game.modListeners.remove(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The notes are restored before registering for updates, and the notes field is visible
        // only while the notes checkbox is checked.
        notesEdit.setText(activity.gameState.modNotes);
        activity.game.modListeners.add(this);
        statusText.setVisibility(View.VISIBLE);
        notesEdit.setVisibility(notesCheckBox.isChecked() ? View.VISIBLE : View.GONE);
        // Every resume fetches account info again, so coming back to this screen reloads the data
        // for the selected group.
        loadAccountInfo();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        doneButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        clearAliasesButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        // The checkbox, sort and text listeners are shared handler classes chosen by code; 7, 10
        // and 9 pick the behaviour for this fragment.
        notesCheckBox.setOnCheckedChangeListener(new ToggleCheckListener(7, this));
        sortButton.setOnClickListener(new ClickListenerFactory(10, this));
        addButton.setOnClickListener(this);
        accountIdEdit.addTextChangedListener(new AccountIdTextWatcher(9, this));
        accountAdapter = new WatcheeAdapter(this.activity);
        friendList.setAdapter(accountAdapter);

        // Each tab gets its own listener that carries its index i.
        for (int i = 0; i < tabButtons.length; i++)
            tabButtons[i].setOnClickListener(new SwitchClickListener(this, i, 1));

        // This highlights the tab for the current group on first display.
        updateTabs();
    }

    @Override
    public void fillArrays(int[] pA, byte[] ids, byte[] mL, boolean[] tmp, Region[] nA, Temperament[] gI, short[] names) {
        MainActivity a = this.activity;
        if (a == null)
            return;

        a.runOnUiThread(new ViewUpdater(this, pA, ids, mL, tmp, nA, gI, names, 1));
    }

    /**
     * Redraws the list from what the adapter already holds, then posts GetAccountInfoForMod with
     * the selected group's ids under the key "aids". The reply goes to a ResponseCallback with
     * code 1, wrapped in a TaskDispatcher. watchLists must have an entry at selectedGroup, or get
     * throws IndexOutOfBoundsException.
     */
    public void loadAccountInfo() {
        accountAdapter.notifyDataSetChanged();
        MainActivity d = this.activity;
        AccountApi api = d.networkClient;
        ArrayList watchLists = d.gameState.watchLists;
        Iterable group = (Iterable) watchLists.get(WatcheeAdapter.selectedGroup);
        ResponseCallback cb = new ResponseCallback(1, this);
        api.postRequest("GetAccountInfoForMod", AccountApi.singleEntry(group, "aids"), 1, new TaskDispatcher(6, cb));
    }

    /**
     * Gives the selected background to the one tab whose index equals selectedGroup and the
     * unselected one to every other tab. It then shows the adapter's row count over a fixed 256,
     * for example 12/256.
     */
    public void updateTabs() {
        for (int i = 0; i < tabButtons.length; i++) {
            View v = tabButtons[i];
            boolean selected = i == WatcheeAdapter.selectedGroup;
            int res = selected ? R.drawable.menu_background_selected : R.drawable.menu_background_unselected;
            v.setBackgroundResource(res);
        }

        this.pageCountText.setText(this.accountAdapter.getCount() + "/256");
    }

    @Override
    public void onClick(View v) {
        Record record;
        if (v == this.doneButton)
            this.activity.onBackPressed();
        else if (v == this.copyButton) {
            StringBuilder builder = new StringBuilder();

            // Writes one line per row from record.count, with newlines only between rows: ids 101
            // and 102 give "101\n102" with no trailing newline, and an empty list copies an empty
            // string.
            for (int item = 0; item < this.accountAdapter.getCount(); ++item) {
                record = this.accountAdapter.getItem(item);
                // A null row stops the copy with NullPointerException before anything reaches the
                // clipboard.
                Objects.requireNonNull(record);
                builder.append(record.count);
                if (item != this.accountAdapter.getCount() - 1)
                    builder.append("\n");
            }

            ClipboardManager clipboard = (ClipboardManager) this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(this.getString(R.string.Account_ID), builder.toString()));
            this.activity.showMessage(0, this.getString(R.string.Copied_to_clipboard_));
        } else if (v == this.clearAliasesButton)
            new AlertDialog.Builder(this.activity).setIcon(17301543).setTitle(this.getString(R.string.Are_You_Sure_)).setMessage("delete aliases?").setPositiveButton(this.getString(R.string.OK), new com.facebook.login.g_2(10, this)).setNegativeButton(this.getString(R.string.CANCEL), null).show();
        else if (v == this.addButton) {
            // The limit counts the watch lists in gameState: at 100 or more an error dialog is
            // shown and no input dialog opens.
            if (this.activity.gameState.watchLists.size() >= 100) {
                StatsHelper.showDialog(this.activity, this.getString(R.string.ERROR), "Max is 100.", this.getString(R.string.OK), null);
                return;
            }

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.activity);
            dialogBuilder.setTitle(this.getString(R.string.Specify_Account_ID));
            // The same EditText goes to DialogActionListener, which reads it when OK is pressed,
            // and to showDialogWithInput.
            final EditText input = new EditText(this.activity);
            input.setInputType(131072);
            dialogBuilder.setView(input);
            dialogBuilder.setPositiveButton(this.getString(R.string.OK), new DialogActionListener(this, 20, input));
            dialogBuilder.setNegativeButton(this.getString(R.string.CANCEL), null);
            StatsHelper.showDialogWithInput(dialogBuilder, input);
        } else if (v == this.refreshButton)
            this.loadAccountInfo();
    }
}
