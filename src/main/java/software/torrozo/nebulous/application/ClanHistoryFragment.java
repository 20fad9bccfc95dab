/*
 * Shows a clan's audit log and its member contributions in one ListView, swapping between two
 * adapters with a pair of tab buttons. onViewCreated wires the buttons, builds both adapters and
 * sends the first request. requestHistory passes the current account-ID filter and the
 * event-filter text to account.getClanAudit, and onAuditLoaded fills both adapters from that one
 * response. filterAccountId is state shared by the request, the filter dialog and the filter
 * button's colour; -1 means no account filter.
 */
package software.torrozo.nebulous.application;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ui.adapter.ClanContributionAdapter;
import ui.adapter.ClanHistoryAdapter;

import java.util.ArrayList;
import java.util.List;

import app.model.AccountApi;
import app.model.ChatMessage;
import app.model.ListEntry;

import software.torrozo.nebulous.R;

public class ClanHistoryFragment extends BaseGameFragment implements View.OnClickListener, AccountApi.AuditListener
{
    public final static String TAG = ClanHistoryFragment.class.getName();

    Button backButton, filterButton, refreshButton;
    ListView clanHistoryList;
    TextView statusText;
    EditText eventFilterEdit;
    Button bClanHistory, bClanContributions;

    private ClanHistoryAdapter historyAdapter;
    private ClanContributionAdapter contributionsAdapter;
    /**
     * Chooses which adapter refreshList attaches: true for the audit log, false for contributions.
     */
    private boolean showHistory = true;
    /**
     * -1 sends no account filter and leaves the filter button in its plain style; any other value
     * is passed to getClanAudit and turns the button green.
     */
    private int filterAccountId = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_clan_history, container, false);

        backButton = view.findViewById(R.id.bDone);
        filterButton = view.findViewById(R.id.bFilter);
        refreshButton = view.findViewById(R.id.bRefresh);
        clanHistoryList = view.findViewById(R.id.lvClanHistory);
        statusText = view.findViewById(R.id.tvStatus);
        eventFilterEdit = view.findViewById(R.id.etEventFilter);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        backButton.setOnClickListener(this);
        filterButton.setText("ID " + getString(R.string.FILTER));
        filterButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);

        // Both adapters must exist before refreshList runs, because it attaches one of them to the
        // list.
        historyAdapter = new ClanHistoryAdapter(activity);
        contributionsAdapter = new ClanContributionAdapter(activity);

        clanHistoryList.setAdapter(historyAdapter);

        bClanHistory = view.findViewById(R.id.bClanHistory);
        bClanHistory.setOnClickListener(this);

        bClanContributions = view.findViewById(R.id.bClanContributions);
        bClanContributions.setOnClickListener(this);

        // refreshList dereferences bClanHistory and bClanContributions, so it must run only after
        // they are looked up above; it sets the tab highlight before any data arrives.
        refreshList();
        requestHistory();
    }

    private void requestHistory()
    {
        // The loading text stays until onAuditLoaded clears it.
        statusText.setText(getString(R.string.Loading___));

        // The event filter is read at request time, so edits take effect on the next refresh or
        // filter change; empty text is passed unchanged.
        activity.account.getClanAudit(this, filterAccountId, eventFilterEdit.getText().toString());
    }

    private void setShowHistory(boolean showHistory)
    {
        this.showHistory = showHistory;
        refreshList();
    }

    /**
     * Swaps the attached adapter and restyles the tabs and filter button; it fetches nothing, so
     * both adapters keep their data across tab switches.
     */
    private void refreshList()
    {
        if (showHistory)
        {
            this.clanHistoryList.setAdapter(historyAdapter);
            bClanContributions.setBackgroundResource(R.drawable.menu_background_unselected);
            bClanHistory.setBackgroundResource(R.drawable.menu_background_selected);
        }
        else
        {
            this.clanHistoryList.setAdapter(contributionsAdapter);
            bClanContributions.setBackgroundResource(R.drawable.menu_background_selected);
            bClanHistory.setBackgroundResource(R.drawable.menu_background_unselected);
        }

        filterButton.setBackgroundResource(filterAccountId != -1 ? R.drawable.button_menu_green : R.drawable.button_menu);
    }

    @Override
    public void onAuditLoaded(ArrayList<ChatMessage> clanHistory, List<ListEntry> clanContributions)
    {
        // The response can arrive after the fragment has detached; with no activity the views are
        // left untouched.
        if (activity == null)
            return;

        this.statusText.setText("");

        // Clearing first makes each response replace the list instead of appending to it.
        this.historyAdapter.clear();
        this.historyAdapter.addAll(clanHistory);
        this.historyAdapter.notifyDataSetChanged();

        this.contributionsAdapter.setContributions(clanContributions);

        // Reattaches the current adapter so the refreshed data shows in whichever tab is selected.
        refreshList();
    }

    @Override
    public void onClick(View v)
    {
        if (v == this.backButton)
            activity.onBackPressed();
        else if (v == bClanHistory)
            setShowHistory(true);
        else if (v == bClanContributions)
            setShowHistory(false);
        else if (v == refreshButton)
            requestHistory();
        else if (v == filterButton)
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle(getString(R.string.Specify_Account_ID));

            final EditText input = new EditText(activity);
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            // An existing filter is prefilled and fully selected, so typing replaces it.
            if (filterAccountId != -1)
            {
                input.setText("" + filterAccountId);
                input.setSelection(0, input.getText().toString().length());
            }

            alert.setView(input);
            alert.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    if (activity == null)
                        return;

                    try
                    {
                        // Integer.valueOf throws on empty input or digits beyond int range, such
                        // as "99999999999"; the catch then clears the filter to -1. Either path
                        // issues a new request.
                        filterAccountId = Integer.valueOf(input.getText().toString());
                        requestHistory();
                    }
                    catch (Exception e)
                    {
                        filterAccountId = -1;
                        requestHistory();
                    }
                }
            });

            alert.setNegativeButton(getString(R.string.CANCEL), null);
            AlertDialog dialog = alert.create();
            // The window stays non-focusable while shown and takes the activity's system-UI
            // visibility flags; only afterwards is the flag cleared so the number field can take
            // input.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            dialog.show();
            dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
}
