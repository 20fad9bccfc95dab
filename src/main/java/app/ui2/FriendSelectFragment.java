/*
 * Shows a paged, searchable friend list and acts on the row the user taps. Each page asks the
 * network client for 100 entries starting at pageIndex * 100, and pageIndex stays between 0 and
 * 19. Results come back through fillArrays, which posts a ViewUpdater to the UI thread; O0 adds
 * the fragment to the game's listeners and N0 removes it. The views are bound in I0 and the
 * adapter is built in S0, and refreshList needs both. A tap handles the chosen Record according to
 * the static selectMode, then goes back.
 */
package app.ui2;

import android.app.Activity;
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
import java.util.Objects;

import app.dialog.DialogHelper;
import app.game.BufferFiller;
import app.game.Record;
import app.game.Region;
import app.game.Temperament;
import app.ui.DialogActionListener;
import app.ui.FriendListAdapter;
import software.torrozo.nebulous.R;

public class FriendSelectFragment extends ThemedFragment implements View.OnClickListener, AdapterView.OnItemClickListener, BufferFiller
{
    public TextView statusView;
    public Button refreshButton;
    public ListView friendList;
    public Button doneButton;
    public FriendListAdapter friendAdapter;
    public ImageButton searchButton;
    public ImageButton prevButton;
    public ImageButton nextButton;

    /**
     * Zero-based page number; for example, page 3 requests entries from offset 300. The button
     * enabling and the onClick checks keep it within 0 to 19.
     */
    public int pageIndex = 0;

    /**
     * Passed to refreshPlayers, but only when it is not empty.
     */
    public ArrayList selectedList = new ArrayList<>();
    /**
     * An empty string means no filter; any other value turns the search button green.
     */
    public String searchText = "";

    /**
     * Static, so every instance shares it. onItemClick handles 1, 2 and 3; any other value only
     * goes back.
     */
    public static int selectMode = 1;

    @Override
    public View I0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_select_friend, container, false);

        friendList = v.findViewById(R.id.lvFriends);
        statusView = v.findViewById(R.id.tvStatus);
        doneButton = v.findViewById(R.id.bDone);
        refreshButton = v.findViewById(R.id.bRefresh);
        searchButton = v.findViewById(R.id.ibSearch);
        prevButton = v.findViewById(R.id.ibPrev);
        nextButton = v.findViewById(R.id.ibNext);

        return v;
    }

    @Override
    public void N0()
    {
        U = true;

        // Pairs with the add in O0.
        activity.game.listeners.remove(this);
    }

    @Override
    public void O0()
    {
        U = true;

        activity.game.listeners.add(this);

        statusView.setVisibility(View.VISIBLE);
        refreshList();
    }

    @Override
    public void S0(View view, Bundle savedInstanceState)
    {
        doneButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        friendList.setOnItemClickListener(this);
        searchButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // refreshList and onItemClick both use this adapter, so it must exist before either runs.
        friendAdapter = new FriendListAdapter(activity, 2);

        friendList.setAdapter(friendAdapter);
    }

    @Override
    public void fillArrays(int[] ids, byte[] names, byte[] colors, boolean[] borders, Region[] options, Temperament[] skins, short[] shorts)
    {
        // Reads the field once into a local and checks it for null; when there is no activity, the
        // results are dropped.
        Activity activity1 = activity;
        if (activity1 == null)
            return;
        activity1.runOnUiThread(new ViewUpdater(this, ids, names, colors, borders, options, skins, shorts, 4));
    }

    void refreshList()
    {
        searchButton.setBackgroundResource(searchText.length() != 0 ? R.drawable.button_menu_green : R.drawable.button_menu);
        prevButton.setEnabled(pageIndex > 0);
        // 19 is the last page, matching the bound in onClick.
        nextButton.setEnabled(pageIndex < 19);

        // Clears the old page before the request, so stale rows aren't shown while waiting.
        friendAdapter.clear();
        friendAdapter.notifyDataSetChanged();

        activity.networkClient.getFriends(pageIndex * 100, 100, searchText, false, false, new ResponseCallback(10, this));
    }

    @Override
    public void onClick(View v)
    {
        if (v == doneButton)
        {
            activity.onBackPressed();
            return;
        }

        if (v == refreshButton)
        {
            // Calls refreshPlayers only when at least one entry is in the list.
            if (selectedList.size() > 0)
                activity.game.refreshPlayers(selectedList);
        }
        else if (v == prevButton)
        {
            // Checks the bounds again, even though refreshList already disables the button at the
            // ends.
            if (pageIndex > 0)
            {
                pageIndex -= 1;
                refreshList();
            }
        }
        else if (v == nextButton)
        {
            if (pageIndex < 19)
            {
                pageIndex += 1;
                refreshList();
            }
        }
        else if (v == searchButton)
        {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setTitle(A0(R.string.Player_Name) + " / " + A0(R.string.Account_ID));

            final EditText editText = new EditText(activity);
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setText(searchText);
            // Limits input to 16 characters; the full-text selection below means typing replaces
            // the old query.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            editText.setSelection(0, editText.getText().toString().length());
            dialogBuilder.setView(editText);

            // The OK action gets the EditText; Cancel only dismisses the dialog.
            dialogBuilder.setPositiveButton(A0(R.string.OK), new DialogActionListener(this, 23, editText));
            dialogBuilder.setNegativeButton(A0(R.string.CANCEL), null);

            DialogHelper.showDialogWithInput(dialogBuilder, editText);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Record full = (Record) friendAdapter.getItem(position);
        // Throws NullPointerException if the adapter has no item at this position.
        Objects.requireNonNull(full);

        // Mode 1 stores the name and id on the activity; mode 2 sends an invite with the current
        // world id; mode 3 sends a world invite.
        switch (selectMode)
        {
            case 1:
                activity.selectedName = full.lookupText(activity.gameState.nameStyle);
                activity.selectedId = full.count;
                break;
            case 2:
                activity.game.sendInvite((byte) 1, activity.gameState.worldId, true, full.count);
                break;
            case 3:
                activity.game.sendWorldInvite(full.count);
                break;
        }

        // Every mode, even one that matches no case, ends by going back.
        activity.onBackPressed();
    }
}
