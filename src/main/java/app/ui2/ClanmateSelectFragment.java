/*
 * Lists clan members in pages of 100 and acts on the member the user taps, with the action chosen
 * by the static mode field. Each resume registers the fragment as a member listener and calls
 * refreshList, which clears the adapter and asks the network client for a page. The results come
 * back through fillArrays and are posted to the UI thread through ViewUpdater. A search dialog
 * sets the name filter, prev and next move between pages 0 and 9, and tapping a member runs the
 * action for the current mode and then leaves the screen.
 */
package app.ui2;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.dialog.StatsHelper;
import app.game.BufferFiller;
import clan.ClanMember;
import app.game.Effect;
import app.game.Region;
import app.game.Temperament;
import app.ui.ClanMemberAdapter;
import app.ui.DialogActionListener;
import software.torrozo.nebulous.R;

public class ClanmateSelectFragment extends ThemedFragment implements View.OnClickListener, AdapterView.OnItemClickListener, BufferFiller
{
    /**
     * Static, so it is shared by all instances and must be set before a tap; values 1 to 4 each
     * select an action, and any other value only closes the screen.
     */
    public static int mode = 1;
    public ListView clanmateList;
    public ClanMemberAdapter adapter;
    public TextView statusText;
    public Button doneButton, refreshButton;
    public ImageButton searchButton, prevButton, nextButton;
    public int page = 0;
    /**
     * The refresh button sends these names only when the list is not empty.
     */
    public ArrayList<String> selectedNames = new ArrayList<>();
    /**
     * Empty means no filter; a non-empty value turns the search button green in refreshList.
     */
    public String searchName = "";

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_select_clanmate, container, false);

        clanmateList = (ListView) view.findViewById(R.id.lvClanmates);
        statusText = (TextView) view.findViewById(R.id.tvStatus);
        doneButton = (Button) view.findViewById(R.id.bDone);
        refreshButton = (Button) view.findViewById(R.id.bRefresh);
        searchButton = (ImageButton) view.findViewById(R.id.ibSearch);
        prevButton = (ImageButton) view.findViewById(R.id.ibPrev);
        nextButton = (ImageButton) view.findViewById(R.id.ibNext);

        return view;
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        // Matches the add in onResume, so results are not delivered to a paused fragment.
        activity.game.memberListeners.remove(this);
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        activity.game.memberListeners.add(this);
        statusText.setVisibility(View.VISIBLE);
        refreshList();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        searchButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        clanmateList.setOnItemClickListener(this);

        adapter = new ClanMemberAdapter(activity, (byte) 1);
        clanmateList.setAdapter(adapter);
    }

    @Override
    public final void fillArrays(int[] aa, byte[] bb, byte[] cc, boolean[] ee, Region[] ff, Temperament[] gg, short[] dd)
    {
        // When there is no activity, the results are dropped.
        if (activity == null)
            return;

        // The arrays go to ViewUpdater with kind 3, which the activity runs on the UI thread.
        activity.runOnUiThread(new ViewUpdater(this, aa, bb, cc, ee, ff, gg, dd, 3));
    }

    public final void refreshList()
    {
        searchButton.setBackgroundResource(searchName.length() != 0 ? R.drawable.button_menu_green : R.drawable.button_menu);

        // Pages run from 0 to 9, which gives ten pages of 100.
        prevButton.setEnabled(page > 0);
        nextButton.setEnabled(page < 9);

        // Clearing before the request keeps the previous page's rows from showing while the new
        // page loads.
        adapter.clear();
        adapter.notifyDataSetChanged();

        // The offset is page times 100, so page 3 asks for members from 300 onwards;
        // ResponseCallback kind 9 carries the reply back to this fragment.
        activity.networkClient.requestClanMembers(activity.gameState.clanName, page * 100, searchName, new ResponseCallback(9, this));
    }

    @Override
    public final void onClick(View v)
    {
        if (v == doneButton)
            activity.onBackPressed();

        if (v == refreshButton)
        {
            if (selectedNames.size() > 0)
                activity.game.sendPlayerList(selectedNames);
        }

        // These bounds match the button enabling in refreshList, so a stale click cannot move
        // before page 0 or past page 9.
        if (v == prevButton && page > 0)
        {
            page--;
            refreshList();
            return;
        }

        if (v == nextButton && page < 9)
        {
            page++;
            refreshList();
            return;
        }

        if (v == searchButton)
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle(getString(R.string.Player_Name) + " / " + getString(R.string.Account_ID));

            final EditText input = new EditText(activity);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            input.setText(searchName);
            // Input is limited to 16 characters and fully selected, so typing replaces the
            // previous search.
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            input.setSelection(0, input.getText().toString().length());
            alert.setView(input);
            // DialogActionListener kind 22 receives the input field when OK is pressed.
            alert.setPositiveButton(getString(R.string.OK), new DialogActionListener(this, 22, input));
            alert.setNegativeButton(getString(R.string.CANCEL), null);
            StatsHelper.showDialogWithInput(alert, input);
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> arg0, View view, int position, long id)
    {
        ClanMember clanMember = (ClanMember) adapter.getItem(position);

        // Mode 2 only stores the member's display name and id on the activity; modes 1, 3 and 4
        // send a request to the game connection with the member id.
        if (mode == 1)
            activity.game.sendStatus(Effect.U, -1, clanMember.id);
        else if (mode == 2)
        {
            activity.targetName = clanMember.lookupText(activity.gameState.friendlyNames);
            activity.targetId = clanMember.id;
        }
        else if (mode == 3)
        {
            activity.game.sendReady((byte) 1, activity.gameState.mayhem, true, clanMember.id);
        }
        else if (mode == 4)
            activity.game.setMode(clanMember.id);

        // Every tap closes the screen, whatever the mode.
        activity.onBackPressed();
    }
}
