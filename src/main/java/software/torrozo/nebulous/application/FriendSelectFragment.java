/*
 * Lists the player's friends 100 at a time, with optional name or ID search, so the player can
 * pick one for mail, a team tourney or a duo partner. loadPage asks the account service for a
 * page, and onPageLoaded fills the adapter with the results. confirmSelection then asks the game
 * client for those friends' statuses, which return through onSnapshot and are applied to the
 * adapter on the UI thread. A tap on a friend acts according to the static mode, which callers set
 * before opening the screen. The screen then closes.
 */
package software.torrozo.nebulous.application;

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

import ui.adapter.FriendListAdapter;

import java.util.ArrayList;

import software.torrozo.nebulous.R;

import app.game.Flavor;
import app.game.Region;
import app.game.ServerListing;
import app.game.SnapshotListener;
import app.game.Visibility;

import software.torrozo.nebuluous_engine.tourneys.TourneyAction;

public class FriendSelectFragment extends BaseGameFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SnapshotListener {
    public static final String TAG = FriendSelectFragment.class.getName();

    /**
     * Selects what a tap on a friend does. Because the field is static, its value carries over to
     * every later instance until it is set again.
     */
    public enum SelectMode {WRITE_MAIL, TEAM_TOURNEY, DUO_PARTNER};
    public static SelectMode mode = SelectMode.WRITE_MAIL;

    ListView friendList;
    Button doneButton, refreshButton;
    ImageButton searchButton, prevButton, nextButton;
    TextView statusText;

    FriendListAdapter adapter;

    /**
     * Zero-based page index, kept between 0 and 19 by the Prev and Next checks, which gives at
     * most 2000 friends at 100 per page.
     */
    private int page = 0;
    /**
     * The friends on the current page, which are sent for a status lookup each time the page loads
     * or Refresh is tapped.
     */
    private ArrayList<ServerListing> friends = new ArrayList<>();
    private String searchText = "";

    /**
     * With an empty page nothing is requested, so Refresh does nothing until a page has loaded.
     */
    private void confirmSelection() {
        if (friends.size() > 0)
            activity.gameClient.requestAccountStatus(friends);
    }

    @Override
    public void onSnapshot(int[] serverIds, ServerListing.RoomType[] types, Visibility[] visibilities, boolean[] padding, Region[] locations, Flavor[] flavors, short[] playerCounts) {
        if (activity == null)
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity == null)
                    return;
                adapter.applyStatuses(serverIds, types, visibilities, padding, locations, flavors, playerCounts);
            }
        });
    }

    /**
     * Keeps its own copy of the results for later status requests. The count from the service is
     * ignored.
     */
    private void onPageLoaded(ArrayList<ServerListing> results, int ignored) {
        if (activity == null)
            return;
        friends = new ArrayList<>(results);
        adapter.clear();
        adapter.addAll(results);
        adapter.notifyDataSetChanged();
        statusText.setVisibility(View.GONE);
        confirmSelection();
    }

    /**
     * The search button turns green while a filter is active. The list is cleared right away, so
     * the old rows vanish while the request is in flight. The offset is page times 100, so page 3
     * asks for entries 300 to 399.
     */
    private void loadPage() {
        searchButton.setBackgroundResource(searchText.length() != 0 ?
                R.drawable.button_menu_green : R.drawable.button_menu);
        prevButton.setEnabled(page > 0);
        nextButton.setEnabled(page < 19);
        adapter.clear();
        adapter.notifyDataSetChanged();
        FriendSelectFragment friendSelectFragment = this;
        activity.account.requestFriends(page * 100,
                100,
                searchText,
                false,
                false,
                (friends, count) -> friendSelectFragment.onPageLoaded(friends, count));
    }

    @Override
    public void onClick(View v) {
        if (v == doneButton)
            activity.onBackPressed();
        else if (v == refreshButton) {
            confirmSelection();
        }
        else if (v == prevButton && page > 0) {
            page--;
            loadPage();
        }
        else if (v == nextButton && page < 19) {
            page++;
            loadPage();
        }
        else if (v == searchButton) {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);

            alert.setTitle(getString(R.string.Player_Name) + " / " + getString(R.string.Account_ID));
            final EditText input = new EditText(activity);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            input.setText(searchText);
            // Search text is capped at 16 characters.
            InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(16) };
            input.setFilters(filters);
            input.setSelection(0, input.getText().toString().length());
            alert.setView(input);
            alert.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (activity == null)
                        return;
                    // A new search always starts again from the first page.
                    searchText = input.getText().toString();
                    page = 0;
                    loadPage();
                }
            });
            alert.setNegativeButton(getString(R.string.CANCEL), null);

            AlertDialog dlg = alert.create();
            // Not focusable while showing, so the activity's system UI visibility can be copied over first
            dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            dlg.show();
            dlg.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
            // The focus flag is cleared only after the system UI flags are copied, so the input
            // can then take focus and the forced keyboard can appear.
            dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_select_friend, container, false);

        friendList = v.findViewById(R.id.lvFriends);
        statusText = v.findViewById(R.id.tvStatus);
        doneButton = (Button) v.findViewById(R.id.bDone);
        refreshButton = (Button) v.findViewById(R.id.bRefresh);
        searchButton = v.findViewById(R.id.ibSearch);
        prevButton = v.findViewById(R.id.ibPrev);
        nextButton = v.findViewById(R.id.ibNext);

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
        ServerListing selectedFriend = adapter.getItem(pos);

        if (mode == SelectMode.WRITE_MAIL) {
            activity.errorMessage2 = selectedFriend.getName(activity.settings.getFriendlyNames());
            activity.lastErrorCode = selectedFriend.serverId;
        }
        else if (mode == SelectMode.DUO_PARTNER) {
            activity.gameClient.setDuoPartnerId(selectedFriend.serverId);
        }
        else if (mode == SelectMode.TEAM_TOURNEY) {
            // Registers for the team tourney using the current mayhem setting, with the friend's
            // server id as the partner, and logs a zero-cost spend.
            activity.gameClient.sendTourneyAction(TourneyAction.REGISTER, activity.settings.mayhem, true, selectedFriend.serverId);
            activity.appState.logSpend("TOURNAMENT_REGISTRATION",0);
        }

        activity.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        activity.gameClient.snapshotListeners.remove(this);
    }

    @Override
    public void onResume() {
        // Shows the status text while the page reloads. onPageLoaded hides it once the results
        // arrive.
        super.onResume();
        activity.gameClient.snapshotListeners.add(this);

        statusText.setVisibility(View.VISIBLE);
        loadPage();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        doneButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        friendList.setOnItemClickListener(this);
        searchButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // The adapter is created here, before onResume calls loadPage, which clears and fills it.
        adapter = new FriendListAdapter(activity, FriendListAdapter.Mode.SELECTING);
        friendList.setAdapter(adapter);
    }
}
