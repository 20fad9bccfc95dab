/*
 * Pages through the clan's members, 100 per request, in a list. onResume and the arrow buttons
 * request the page at offset page times 100 for the clan name in the settings, and
 * onIndexedListLoaded replaces the list contents and the page label. The arrow handlers keep page
 * between 0 and 10, and updateNavButtons enables each arrow to match those same bounds.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import ui.adapter.ClanMemberAdapter2;

import java.util.ArrayList;

import app.model.AccountApi;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.BaseGameFragment;

import app.game.ServerListing;

public class MemberPermissionsFragment extends BaseGameFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, AdapterView.OnItemClickListener, AccountApi.ClanMemberPageCallback {

    Button doneButton;
    ListView permissionList;
    TextView pageCount;
    ImageButton prevButton, nextButton;

    ClanMemberAdapter2 adapter;

    /**
     * A zero-based page index. The request offset is page * 100, so page 3 asks for members
     * starting at 300.
     */
    int page = 0;

    /**
     * Uses the same bounds as the checks in onClick: back is enabled above page 0, and forward
     * below page 10.
     */
    private void updateNavButtons() {
        prevButton.setEnabled(page > 0);
        nextButton.setEnabled(page < 10);
    }


    @Override
    public void onIndexedListLoaded(ArrayList<ServerListing> members, int totalMembers) {
        // The label shows page + 1 over a fixed 10. The new rows replace the old ones rather than
        // being appended.
        pageCount.setText((page + 1) + "/" + 10);
        adapter.clear();
        adapter.addAll(members);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        if (v == doneButton)
            activity.onBackPressed();

        if (v == nextButton) {
            if (page < 10) {
                page++;
                // Requests 100 members from the new offset with an empty string as the fourth
                // argument. The arrows are updated right away instead of waiting for the reply.
                activity.account.requestClanMembers(activity.settings.clanName, page * 100, 100, "", this);
                updateNavButtons();
            }
        }

        if (v == prevButton) {
            if (page > 0) {
                page--;
                activity.account.requestClanMembers(activity.settings.clanName, page * 100, 100, "", this);
                updateNavButtons();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_member_permissions, container, false);
        doneButton = rootView.findViewById(R.id.bDone);
        permissionList = rootView.findViewById(R.id.lvList);
        pageCount = rootView.findViewById(R.id.tvPageCount);
        prevButton = rootView.findViewById(R.id.ibPrev);
        nextButton = rootView.findViewById(R.id.ibNext);

        // The page label stays blank until the first page arrives.
        pageCount.setText("");
        updateNavButtons();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests the current page again on each resume, so returning to the screen keeps the
        // page the user was on.
        activity.account.requestClanMembers(activity.settings.clanName, page * 100, 100, "", this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new ClanMemberAdapter2(activity);
        permissionList.setAdapter(adapter);

        doneButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    /**
     * Neither callback does anything on this screen.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

}
