/*
 * Shows the clan audit log in a single ListView that switches between a history tab and a
 * contributions tab by swapping between two adapters. onViewCreated builds both adapters, wires
 * the buttons, applies the tab state and starts the first load. loadAudit sends the account ID
 * filter and the event text filter to the server, with the response routed through a
 * FragmentCallback built with this fragment. The filter button opens a numeric dialog whose input
 * goes to DialogActionListener, and the button turns green while an account filter is set.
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
import android.widget.TextView;

import java.util.HashMap;

import app.dialog.DialogHelper;
import settings.AccountApi;
import settings.AuditListener;
import software.torrozo.nebulous.R;
import app.ui.DialogActionListener;
import app.ui.ItemAdapter;

public class ClanHistoryFragment extends ThemedFragment implements View.OnClickListener, AuditListener {
    public static final int UNSET_ID = 0;
    public ListView historyList;
    public Button doneButton, filterButton, refreshButton, historyTabButton, contributionsTabButton;
    public ItemAdapter historyAdapter;
    public ItemAdapter contributionsAdapter;
    /**
     * Picks which adapter updateTabs puts in the list; the history tab is shown first.
     */
    public boolean historyTabSelected = true;
    /**
     * A value of -1 means no account filter; it is sent unchanged as aidFilter.
     */
    public int filterAccountId = -1;
    public EditText eventFilterEdit;
    public TextView statusText;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clan_history, container, false);

        doneButton = (Button) view.findViewById(R.id.bDone);
        filterButton = (Button) view.findViewById(R.id.bFilter);
        refreshButton = (Button) view.findViewById(R.id.bRefresh);
        historyList = (ListView) view.findViewById(R.id.lvClanHistory);
        statusText = (TextView) view.findViewById(R.id.tvStatus);
        eventFilterEdit = (EditText) view.findViewById(R.id.etEventFilter);
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        doneButton.setOnClickListener(this);

        filterButton.setText("ID " + getString(R.string.FILTER));
        filterButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        // Both adapters are created once and kept, so switching tabs just swaps which one the list
        // shows, with no new request.
        historyAdapter = new ItemAdapter(5, activity);
        contributionsAdapter = new ItemAdapter(3, activity);
        historyList.setAdapter(historyAdapter);

        // The tab buttons must be bound before updateTabs below, which sets their backgrounds.
        historyTabButton = (Button) view.findViewById(R.id.bClanHistory);
        historyTabButton.setOnClickListener(this);
        contributionsTabButton = (Button) view.findViewById(R.id.bClanContributions);
        contributionsTabButton.setOnClickListener(this);
        updateTabs();
        // Loads the audit as soon as the view exists, using the default filters.
        loadAudit();
    }

    public final void loadAudit() {
        statusText.setText(getString(R.string.Loading___));
        AccountApi api = activity.accountApi;
        int accountId = this.filterAccountId;
        // The event filter text is read at each load, so edits take effect only on Refresh; an
        // empty field is sent as an empty string.
        String eventFilter = eventFilterEdit.getText().toString();
        HashMap<String, Object> params = new HashMap<>();
        params.put("aidFilter", accountId);
        params.put("eventFilter", eventFilter);
        api.sendRequest("GetClanAudit", params, 1, new FragmentCallback(23, this));
    }

    public final void updateTabs() {
        if (historyTabSelected) {
            historyList.setAdapter(historyAdapter);
            contributionsTabButton.setBackgroundResource(R.drawable.menu_background_unselected);
            historyTabButton.setBackgroundResource(R.drawable.menu_background_selected);
        } else {
            historyList.setAdapter(contributionsAdapter);
            contributionsTabButton.setBackgroundResource(R.drawable.menu_background_selected);
            historyTabButton.setBackgroundResource(R.drawable.menu_background_unselected);
        }

        // Green marks an active account filter, i.e. any value other than -1.
        filterButton.setBackgroundResource(filterAccountId != -1 ? R.drawable.button_menu_green : R.drawable.button_menu);
    }

    @Override
    public final void onClick(View v) {
        if (v == doneButton)
            activity.onBackPressed();
        else if (v == historyTabButton) {
            historyTabSelected = true;
            updateTabs();
        } else if (v == contributionsTabButton) {
            historyTabSelected = false;
            updateTabs();
        } else if (v == refreshButton)
            loadAudit();
        else if (v == filterButton)
            showClanFilter();
    }

    private void showClanFilter() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.Specify_Account_ID));
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Prefills the current ID and selects all of it so typing replaces it; with no filter the
        // field starts empty.
        if (filterAccountId != -1) {
            input.setText("" + filterAccountId);
            input.setSelection(0, input.getText().toString().length());
        }

        builder.setView(input);
        // OK hands this fragment, the code 14 and the input field to DialogActionListener, and
        // Cancel only dismisses.
        builder.setPositiveButton(getString(R.string.OK), new DialogActionListener(this, 14, input));
        builder.setNegativeButton(getString(R.string.CANCEL), null);
        DialogHelper.showDialogWithInput(builder, input);
    }
}
