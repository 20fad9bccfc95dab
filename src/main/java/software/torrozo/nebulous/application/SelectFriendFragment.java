/*
 * Lets the user pick one of their friends from a paged list, 100 per page over at most twenty
 * pages (index 0 to 19), fetched through the web API and optionally filtered by a search string
 * entered in a dialog. While resumed, the fragment listens for player status updates. Each loaded
 * page is stored and shown, then handed to the client so live statuses come back through
 * onPlayersUpdated and are applied on the UI thread. A tap on a friend sets the mail recipient or
 * registers the friend for a tourney, as the static purpose field says, and then returns to the
 * previous screen.
 */
package software.torrozo.nebulous.application;

import app.ui2.BaseFragment;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.adapters.FriendArrayAdapter;
import software.torrozo.nebulous.models.WebApi;
import software.torrozo.nebuluous_engine.AccountStatusListener;
import software.torrozo.nebuluous_engine.GameDesignator;
import software.torrozo.nebuluous_engine.GameType;
import software.torrozo.nebuluous_engine.PlayerAccount;
import software.torrozo.nebuluous_engine.Region;
import software.torrozo.nebuluous_engine.tourneys.TourneyAction;

public class SelectFriendFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AccountStatusListener {

    public static final String TAG = SelectFriendFragment.class.getName();

    /**
     * Picks what onItemClick does with the chosen friend: make them the mail recipient, or
     * register them for the tourney in settings.
     */
    public enum Purpose {
        WRITE_MAIL, TEAM_TOURNEY
    }

    /**
     * Static and shared by every instance; it must be set before the fragment is shown, and it
     * keeps its last value for the next use.
     */
    public static Purpose purpose = Purpose.WRITE_MAIL;

    ListView friendListView;
    Button doneButton;
    Button refreshButton;
    ImageButton searchButton, prevPageButton, nextPageButton;
    TextView statusText;

    FriendArrayAdapter friendAdapter;

    /**
     * Zero-based page; the request offset is pageIndex * 100, and onClick bounds it to 0 through
     * 19.
     */
    private int pageIndex = 0;
    /**
     * The last page received, kept so the refresh button can re-request statuses without fetching
     * the list again.
     */
    private ArrayList<PlayerAccount> loadedAccounts = new ArrayList<>();
    /**
     * Empty means unfiltered; any other value turns the search button green and goes with every
     * request.
     */
    private String searchName = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_friend, container, false);
        friendListView = (ListView) view.findViewById(R.id.lvFriends);
        statusText = (TextView) view.findViewById(R.id.tvStatus);
        doneButton = (Button) view.findViewById(R.id.bDone);
        refreshButton = (Button) view.findViewById(R.id.bRefresh);
        searchButton = (ImageButton) view.findViewById(R.id.ibSearch);
        prevPageButton = (ImageButton) view.findViewById(R.id.ibPrev);
        nextPageButton = (ImageButton) view.findViewById(R.id.ibNext);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        doneButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        friendListView.setOnItemClickListener(this);
        searchButton.setOnClickListener(this);
        prevPageButton.setOnClickListener(this);
        nextPageButton.setOnClickListener(this);
        // Built here, after the views exist, because loadFriends runs from onResume and fills this
        // adapter.
        friendAdapter = new FriendArrayAdapter(mainActivity, FriendArrayAdapter.Mode.SELECTING);
        friendListView.setAdapter(friendAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so updates arrive only while the fragment is
        // resumed.
        mainActivity.client.playerStatusListeners.add(this);
        // Shown as a loading hint; the load callback hides it.
        statusText.setVisibility(View.VISIBLE);
        loadFriends();
    }

    @Override
    public void onPause() {
        super.onPause();
        mainActivity.client.playerStatusListeners.remove(this);
    }

    private void loadFriends() {
        // Page 0 disables previous and page 19 disables next, matching the limits in onClick.
        searchButton.setBackgroundResource(searchName.length() != 0 ? R.drawable.button_menu_green : R.drawable.button_menu);
        prevPageButton.setEnabled(pageIndex > 0);
        nextPageButton.setEnabled(pageIndex < 19);

        // Emptied first, so the previous page does not stay on screen during the request.
        friendAdapter.clear();
        friendAdapter.notifyDataSetChanged();

        // Page 2, for example, requests offset 200 and a count of 100; totalCount is ignored.
        mainActivity.webApi.requestFriends(pageIndex * 100, 100, searchName, new WebApi.FriendsCallback() {
            @Override
            public void onFriendsLoaded(ArrayList<PlayerAccount> ar, int totalCount) {
                // If the activity is gone by the time the reply arrives, nothing is updated.
                if (mainActivity != null) {
                    // Stored apart from the adapter for publishAccounts and the refresh button.
                    loadedAccounts = new ArrayList<>(ar);
                    friendAdapter.clear();
                    friendAdapter.addAll(ar);
                    friendAdapter.notifyDataSetChanged();
                    statusText.setVisibility(View.GONE);
                    publishAccounts();
                }
            }
        });
    }

    /**
     * No status request is made for an empty page, such as a search with no hits.
     */
    private void publishAccounts() {
        if (loadedAccounts.size() > 0)
            mainActivity.client.requestPlayerStatuses(loadedAccounts);
    }

    @Override
    public void onClick(View v) {
        // Compared by identity; previous at page 0 and next at page 19 fall through every branch.
        if (v == doneButton)
            mainActivity.onBackPressed();
        else if (v == refreshButton)
            publishAccounts();
        else if (v == prevPageButton && pageIndex > 0) {
            pageIndex--;
            loadFriends();
        } else if (v == nextPageButton && pageIndex < 19) {
            pageIndex++;
            loadFriends();
        } else if (v == searchButton) {
            // A dialog prefilled with the current search; only OK changes it.
            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
            builder.setTitle(mainActivity.getString(R.string.Player_Name) + " / " + getString(R.string.Account_ID));
            final EditText input = new EditText(mainActivity);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            input.setText(searchName);
            // The search can be at most 16 characters long.
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            // The prefilled text is fully selected, so new input overwrites it.
            input.setSelection(0, input.getText().toString().length());
            builder.setView(input);
            builder.setPositiveButton(mainActivity.getString(R.string.OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The page is reset, so the search is fetched from the first page.
                    if (mainActivity != null) {
                        // Submitting an empty field removes the filter.
                        searchName = input.getText().toString();
                        pageIndex = 0;
                        loadFriends();
                    }
                }
            });
            builder.setNegativeButton(mainActivity.getString(R.string.CANCEL), null);
            AlertDialog dialog = builder.create();
            // Kept not focusable until shown, so the activity's system UI visibility is copied
            // onto the dialog first; clearing the flag then lets the field receive focus and
            // input.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // Requests the soft keyboard as soon as the dialog opens.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            dialog.show();

            dialog.getWindow().getDecorView().setSystemUiVisibility(mainActivity.getWindow().getDecorView().getSystemUiVisibility());
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position refers to the page currently in the adapter.
        PlayerAccount selected = friendAdapter.getItem(position);

        if (purpose == Purpose.WRITE_MAIL) {
            // Kept on the activity, so it is still there once this fragment is left.
            mainActivity.mailRecipientName = selected.name.toString();
            mainActivity.mailRecipientId = selected.id;
        } else if (purpose == Purpose.TEAM_TOURNEY) {
            mainActivity.client.sendTourneyAction(TourneyAction.REGISTER, mainActivity.settings.tourneyId, true, selected.id);
            // Logs a registration event with value 0 on the activity's tracker.
            mainActivity.tracker.record("TOURNAMENT_REGISTRATION", 0);
        }

        // The picker closes after any tap, whatever the purpose.
        mainActivity.onBackPressed();
    }

    /**
     * May be called off the UI thread by the client, so the adapter change is posted with
     * runOnUiThread.
     */
    @Override
    public void onPlayersUpdated(final int[] ids, final PlayerAccount.Status[] statuses, final GameType[] arena_type, final boolean[] matchmaking, final Region[] region, final GameDesignator[] arena_number,
        final short[] currentClanWar) {
        // A local copy keeps the null check and the post on the same activity.
        MainActivity activity = mainActivity;
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Rechecked because the activity can be detached before the posted update
                    // runs.
                    if (mainActivity != null)
                        friendAdapter.updateStatuses(ids, statuses, arena_type, matchmaking, region, arena_number, currentClanWar);
                }
            });
    }
}
