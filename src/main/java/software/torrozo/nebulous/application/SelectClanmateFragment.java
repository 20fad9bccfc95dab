/*
 * Lets the user pick a clan member from a paged list, 100 per page over at most ten pages (index 0
 * to 9), fetched through the web API for the clan named in settings and optionally filtered by a
 * search string. Each time the fragment resumes it registers as a player status listener and
 * reloads the current page. Once a page arrives it is stored and shown, and its accounts are sent
 * to the client to request live statuses, which come back through onPlayersUpdated. Tapping a
 * member acts on it according to the static purpose field and then navigates back.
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
import software.torrozo.nebulous.adapters.ClanMemberArrayAdapter;
import software.torrozo.nebulous.models.WebApi;
import software.torrozo.nebuluous_engine.AccountStatusListener;
import software.torrozo.nebuluous_engine.GameDesignator;
import software.torrozo.nebuluous_engine.GameType;
import software.torrozo.nebuluous_engine.PlayerAccount;
import software.torrozo.nebuluous_engine.Region;
import software.torrozo.nebuluous_engine.clanwars.ClanWarControlEvent;
import software.torrozo.nebuluous_engine.tourneys.TourneyAction;

public class SelectClanmateFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AccountStatusListener {

    public static final String TAG = SelectClanmateFragment.class.getName();

    /**
     * Chooses what onItemClick does with the picked member: send a clan war invite, set the mail
     * recipient, or register the member for the tourney in settings.
     */
    public enum Purpose {
        CLAN_WAR_INVITE, WRITE_MAIL, TEAM_TOURNEY
    }

    /**
     * Static, so every instance shares it and it keeps its value between uses; callers set it
     * before showing the fragment, and it is read only when an item is tapped.
     */
    public static Purpose purpose = Purpose.CLAN_WAR_INVITE;

    ListView clanmateListView;
    Button doneButton;
    Button refreshButton;
    ImageButton searchButton, prevPageButton, nextPageButton;
    TextView statusText;

    ClanMemberArrayAdapter clanmateAdapter;

    /**
     * Zero-based page number; the request offset is pageIndex * 100, and onClick keeps it within 0
     * to 9.
     */
    private int pageIndex = 0;
    /**
     * Holds the most recently loaded page, so the refresh button can ask for statuses again
     * without refetching.
     */
    private ArrayList<PlayerAccount> loadedAccounts = new ArrayList<>();
    /**
     * Empty means no filter; a non-empty value tints the search button green and is sent with
     * every page request.
     */
    private String searchName = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_clanmate, container, false);
        clanmateListView = (ListView) view.findViewById(R.id.lvClanmates);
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
        searchButton.setOnClickListener(this);
        prevPageButton.setOnClickListener(this);
        nextPageButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        clanmateListView.setOnItemClickListener(this);
        // The adapter is created here, so loadClanmates, called from onResume, can clear and fill
        // it.
        clanmateAdapter = new ClanMemberArrayAdapter(mainActivity, ClanMemberArrayAdapter.Mode.SELECTING);
        clanmateListView.setAdapter(clanmateAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed and removed again in onPause, so status updates reach this
        // fragment only in that span.
        mainActivity.client.playerStatusListeners.add(this);
        // Stays visible until a page arrives; the load callback hides it.
        statusText.setVisibility(View.VISIBLE);
        loadClanmates();
    }

    @Override
    public void onPause() {
        super.onPause();
        mainActivity.client.playerStatusListeners.remove(this);
    }

    private void loadClanmates() {
        // Button states follow the page: on page 0 previous is disabled, and on page 9 next is
        // disabled.
        searchButton.setBackgroundResource(searchName.length() != 0 ? R.drawable.button_menu_green : R.drawable.button_menu);
        prevPageButton.setEnabled(pageIndex > 0);
        nextPageButton.setEnabled(pageIndex < 9);

        // The old page is cleared before the request, so it is not shown while the new one loads.
        clanmateAdapter.clear();
        clanmateAdapter.notifyDataSetChanged();

        // Page 3, for example, asks for offset 300 with a count of 100; totalCount from the reply
        // is not used here.
        mainActivity.webApi.requestClanMembers(mainActivity.settings.clanName, pageIndex * 100, 100, searchName, new WebApi.ClanMembersCallback() {
            @Override
            public void onClanMembersLoaded(ArrayList<PlayerAccount> ar, int totalCount) {
                // The reply can come after the fragment has lost its activity; a null mainActivity
                // skips the whole update.
                if (mainActivity != null) {
                    // Kept in its own list, separate from the adapter, for publishAccounts and the
                    // refresh button.
                    loadedAccounts = new ArrayList<>(ar);
                    clanmateAdapter.clear();
                    clanmateAdapter.addAll(ar);
                    clanmateAdapter.notifyDataSetChanged();
                    statusText.setVisibility(View.GONE);
                    publishAccounts();
                }
            }
        });
    }

    /**
     * An empty page, such as a search with no matches, sends no status request.
     */
    private void publishAccounts() {
        if (loadedAccounts.size() > 0)
            mainActivity.client.requestPlayerStatuses(loadedAccounts);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view identity; a press on previous at page 0 or next at page 9 matches no
        // branch and does nothing.
        if (v == doneButton)
            mainActivity.onBackPressed();
        else if (v == refreshButton)
            publishAccounts();
        else if (v == prevPageButton && pageIndex > 0) {
            pageIndex--;
            loadClanmates();
        } else if (v == nextPageButton && pageIndex < 9) {
            pageIndex++;
            loadClanmates();
        } else if (v == searchButton) {
            // Opens a text dialog prefilled with the current search; OK applies it, and Cancel
            // only dismisses it.
            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
            builder.setTitle(mainActivity.getString(R.string.Player_Name) + " / " + getString(R.string.Account_ID));
            final EditText input = new EditText(mainActivity);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            input.setText(searchName);
            // Limits the search to 16 characters.
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            // Selects the whole prefilled text, so typing replaces the old search.
            input.setSelection(0, input.getText().toString().length());
            builder.setView(input);
            builder.setPositiveButton(mainActivity.getString(R.string.OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // pageIndex is reset, so a new search starts at the first page.
                    if (mainActivity != null) {
                        // An empty entry clears the filter and brings back the unfiltered list.
                        searchName = input.getText().toString();
                        pageIndex = 0;
                        loadClanmates();
                    }
                }
            });
            builder.setNegativeButton(mainActivity.getString(R.string.CANCEL), null);
            AlertDialog dialog = builder.create();
            // The window stays not focusable while it is shown, so the activity's system UI
            // visibility can be copied onto it before the flag is cleared and the field can take
            // input.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // Asks for the soft keyboard as soon as the dialog appears.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            dialog.show();

            dialog.getWindow().getDecorView().setSystemUiVisibility(mainActivity.getWindow().getDecorView().getSystemUiVisibility());
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's current page.
        PlayerAccount selected = clanmateAdapter.getItem(position);

        // Each purpose sends or stores the member's id; a purpose that matches no branch only goes
        // back.
        if (purpose == Purpose.CLAN_WAR_INVITE)
            mainActivity.client.sendClanWarControl(ClanWarControlEvent.INVITE, -1, selected.id);
        else if (purpose == Purpose.WRITE_MAIL) {
            // Stored on the activity, where it remains after this fragment is left.
            mainActivity.mailRecipientName = selected.name.toString();
            mainActivity.mailRecipientId = selected.id;
        } else if (purpose == Purpose.TEAM_TOURNEY) {
            mainActivity.client.sendTourneyAction(TourneyAction.REGISTER, mainActivity.settings.tourneyId, true, selected.id);
            // Records a registration event with value 0 on the activity's tracker.
            mainActivity.tracker.record("TOURNAMENT_REGISTRATION", 0);
        }

        // Every tap closes the picker, whatever the purpose.
        mainActivity.onBackPressed();
    }

    /**
     * Called by the client, possibly off the UI thread, so the adapter update is posted to the UI
     * thread.
     */
    @Override
    public void onPlayersUpdated(final int[] ids, final PlayerAccount.Status[] statuses, final GameType[] arena_type, final boolean[] matchmaking, final Region[] region, final GameDesignator[] arena_number,
        final short[] currentClanWar) {
        // Read once into a local, so the null check and the post use the same activity.
        MainActivity activity = mainActivity;
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Checked again because the fragment may lose its activity between posting and
                    // running.
                    if (mainActivity != null)
                        clanmateAdapter.updateStatuses(ids, statuses, arena_type, matchmaking, region, arena_number, currentClanWar);
                }
            });
    }
}
