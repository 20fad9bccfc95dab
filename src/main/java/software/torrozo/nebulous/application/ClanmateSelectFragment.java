/*
 * Lets the player pick a clan member from a paged, searchable list and then applies the action
 * held in the static field to that member before navigating back. onResume registers the fragment
 * as a snapshot listener and calls loadClanmates, which asks the account API for one page of up to
 * 100 members. The page callback fills the adapter and passes the page to the game client for
 * status. Statuses come back through onSnapshot, which updates the adapter rows on the UI thread.
 * Paging and a new search go through the same loadClanmates path, and onPause removes the
 * listener.
 */
package software.torrozo.nebulous.application;

import software.torrozo.nebuluous_engine.clanwars.ClanWarControlEvent;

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

import app.game.Flavor;
import app.game.Region;
import app.game.ServerListing;
import app.game.SnapshotListener;
import app.game.Visibility;
import app.model.AccountApi;

import software.torrozo.nebuluous_engine.tourneys.TourneyAction;

import software.torrozo.nebulous.R;

import ui.adapter.ClanMemberAdapter;

public class ClanmateSelectFragment extends BaseGameFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SnapshotListener
{
    public static final String TAG = ClanmateSelectFragment.class.getName();

    public enum ClanmateAction
    {
        CLAN_WAR_INVITE, WRITE_MAIL, TEAM_TOURNEY, DUO_PARTNER
    }

    /**
     * Static, so it is shared by every instance and read only when an item is clicked; a caller
     * sets it before this screen is shown, and nothing here resets it after use.
     */
    public static ClanmateAction action = ClanmateAction.CLAN_WAR_INVITE;

    ListView clanmateList;
    Button doneButton, refreshButton;
    ImageButton searchButton, prevButton, nextButton;
    TextView statusView;
    ClanMemberAdapter adapter;
    /**
     * Zero-based page index kept between 0 and 9, so request offsets run from 0 to 900.
     */
    private int page = 0;
    /**
     * Copy of the last loaded page, replaced on each load, and used by submitSelection for status
     * requests.
     */
    private ArrayList<ServerListing> clanmates = new ArrayList<>();
    /**
     * A non-empty value turns the search button green and is sent with every page request; the
     * dialog sets it and resets paging to page 0.
     */
    private String searchName = "";

    private void loadClanmates()
    {
        searchButton.setBackgroundResource(searchName.length() != 0 ? R.drawable.button_menu_green : R.drawable.button_menu);
        prevButton.setEnabled(page > 0);
        // The page limit is fixed at 9 here; the numentries total from the server is not used to
        // decide whether another page exists.
        nextButton.setEnabled(page < 9);

        // Clearing before the request keeps rows from the previous page or search from showing
        // while the new page loads.
        adapter.clear();
        adapter.notifyDataSetChanged();

        // Pages of 100 entries each
        activity.account.requestClanMembers(activity.settings.clanName, page * 100, 100, searchName, new AccountApi.ClanMemberPageCallback()
        {
            @Override
            public void onIndexedListLoaded(ArrayList<ServerListing> clanmembers, int numentries)
            {
                // The reply can arrive after the fragment has detached, in which case the page is
                // dropped.
                if(activity == null)
                    return;

                clanmates = new ArrayList<>(clanmembers);

                adapter.clear();
                adapter.addAll(clanmembers);
                adapter.notifyDataSetChanged();
                statusView.setVisibility(View.GONE);

                // Status is requested as soon as a page arrives, so rows get their status without
                // the refresh button.
                submitSelection();
            }
        });
    }

    private void submitSelection()
    {
        // An empty page sends no status request.
        if (clanmates.size() > 0)
            activity.gameClient.requestAccountStatus(clanmates);
    }

    @Override
    public void onSnapshot(final int[] ids, final ServerListing.RoomType[] roomTypes, final Visibility[] visibilities,
                           final boolean[] areNew, final Region[] regions, final Flavor[] flavors, final short[] scores)
    {
        if(activity == null)
            return;

        // Adapter changes are posted to the UI thread, and activity is checked again inside
        // because the fragment can detach between posting and running.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(activity == null)
                    return;

                adapter.refreshStatuses(ids, roomTypes, visibilities, areNew, regions, flavors, scores);
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        if (v == doneButton)
            activity.onBackPressed();
        else if (v == refreshButton)
        {
            // Refresh only re-requests statuses for the members already loaded and does not reload
            // the list.
            submitSelection();
        }
        else if (v == prevButton && page > 0)
        {
            page--;
            loadClanmates();
        }
        else if (v == nextButton && page < 9)
        {
            page++;
            loadClanmates();
        }
        else if (v == searchButton)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.Player_Name) + " / " + getString(R.string.Account_ID));

            final EditText input = new EditText(activity);

            input.setInputType(InputType.TYPE_CLASS_TEXT);
            input.setText(searchName);
            // Search text is limited to 16 characters.
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            // The current search text starts fully selected, so typing replaces it.
            input.setSelection(0, input.getText().toString().length());
            builder.setView(input);

            builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if(activity == null)
                        return;

                    searchName = input.getText().toString();
                    // A new search always starts again from the first page.
                    page = 0;
                    loadClanmates();
                }
            });
            builder.setNegativeButton(getString(R.string.CANCEL), null);

            AlertDialog dialog = builder.create();

            // The window stays non-focusable while it is shown and takes the activity's system UI
            // visibility. Clearing the flag afterwards makes it focusable, so the text field can
            // receive typing with the keyboard forced visible.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            dialog.show();
            dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_select_clanmate, container, false);
        clanmateList = (ListView) view.findViewById(R.id.lvClanmates);
        statusView = (TextView) view.findViewById(R.id.tvStatus);
        doneButton = (Button) view.findViewById(R.id.bDone);
        refreshButton = (Button) view.findViewById(R.id.bRefresh);
        searchButton = (ImageButton)view.findViewById(R.id.ibSearch);
        prevButton = (ImageButton)view.findViewById(R.id.ibPrev);
        nextButton = (ImageButton)view.findViewById(R.id.ibNext);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Whatever the action, the same member's serverId is used, and every branch ends by going
        // back.
        ServerListing clanmate = adapter.getItem(position);

        if(action == ClanmateAction.CLAN_WAR_INVITE)
            activity.gameClient.searchClanWar(ClanWarControlEvent.INVITE, -1, clanmate.serverId);
        else if(action == ClanmateAction.WRITE_MAIL)
        {
            // Mail selection sends nothing; it only stores the member's display name and server id
            // on the activity fields errorMessage2 and lastErrorCode.
            activity.errorMessage2 = clanmate.getName(activity.settings.getFriendlyNames());
            activity.lastErrorCode = clanmate.serverId;
        }
        else if(action == ClanmateAction.TEAM_TOURNEY)
        {
            activity.gameClient.sendTourneyAction(TourneyAction.REGISTER, activity.settings.mayhem, true, clanmate.serverId);
            // The tournament registration entry in appState is set to 0 after the register request
            // is sent.
            activity.appState.put("TOURNAMENT_REGISTRATION", 0);
        }
        else if(action == ClanmateAction.DUO_PARTNER)
            activity.gameClient.setDuoPartnerId(clanmate.serverId);

        activity.onBackPressed();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pairs with the add in onResume, so snapshots stop reaching this fragment while it is
        // paused.
        activity.gameClient.snapshotListeners.remove(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        activity.gameClient.snapshotListeners.add(this);

        // The status text stays visible until the first page reply hides it.
        statusView.setVisibility(View.VISIBLE);
        loadClanmates();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        searchButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);

        clanmateList.setOnItemClickListener(this);
        // The adapter is created here, before onResume, which calls loadClanmates and uses it.
        adapter = new ClanMemberAdapter(activity, ClanMemberAdapter.ViewMode.SELECTING);
        clanmateList.setAdapter(adapter);
    }
    
}
