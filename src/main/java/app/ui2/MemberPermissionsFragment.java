/*
 * Shows a paged list of clan members. It fetches one page of up to 100 entries from an offset
 * based on the page number whenever the screen resumes or the user moves to the next or previous
 * page. Results arrive through onIndexedResult, which replaces the list contents and the page
 * label. Views are bound in onCreateView, and the adapter and listeners are set up in
 * onViewCreated; both must run before any result arrives.
 */
package app.ui2;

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

import java.util.ArrayList;

import software.torrozo.nebulous.application.MainActivity;
import app.ui.ItemAdapter;
import settings.IndexedListCallback;

public class MemberPermissionsFragment extends ThemedFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, AdapterView.OnItemClickListener, IndexedListCallback {
    public Button doneButton;
    public ListView memberList;
    public TextView pageCountText;
    public ImageButton prevButton;
    public ImageButton nextButton;
    public ItemAdapter adapter;
    /**
     * Stays between 0 and 10 through the prev and next guards; the request offset is page times
     * 100.
     */
    public int page = 0;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View inflate = inflater.inflate(software.torrozo.nebulous.R.layout.fragment_member_permissions, viewGroup, false);
        this.doneButton = (Button) inflate.findViewById(software.torrozo.nebulous.R.id.bDone);
        this.memberList = (ListView) inflate.findViewById(software.torrozo.nebulous.R.id.lvList);
        this.pageCountText = (TextView) inflate.findViewById(software.torrozo.nebulous.R.id.tvPageCount);
        this.prevButton = (ImageButton) inflate.findViewById(software.torrozo.nebulous.R.id.ibPrev);
        this.nextButton = (ImageButton) inflate.findViewById(software.torrozo.nebulous.R.id.ibNext);
        this.pageCountText.setText("");
        // Sets the button state for page 0 before any data arrives.
        this.updateButtons();
        return inflate;
    }

    public final void updateButtons() {
        this.prevButton.setEnabled(this.page > 0);
        // Next is disabled on page 10, the highest page the click handler allows.
        this.nextButton.setEnabled(this.page < 10);
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
    }

    @Override
    public final void onClick(View view) {
        // There is no return after this check; the later checks cannot match because the view is
        // only one button.
        if (view == this.doneButton) {
            this.activity.onBackPressed();
        }
        if (view == this.nextButton) {
            int page = this.page;
            if (page < 10) {
                page++;
                this.page = page;
                MainActivity mainActivity = this.activity;
                // The offset grows in steps of 100, so page 2 requests from offset 200. This
                // fragment is passed as the result callback.
                mainActivity.networkClient.getClanMembers(mainActivity.gameState.clanName, page * 100, "", this);
                // The buttons are updated right after the page changes, not when the result
                // arrives.
                this.updateButtons();
            }
        }
        if (view == this.prevButton) {
            int page = this.page;
            if (page > 0) {
                page--;
                this.page = page;
                MainActivity mainActivity = this.activity;
                mainActivity.networkClient.getClanMembers(mainActivity.gameState.clanName, page * 100, "", this);
                this.updateButtons();
            }
        }
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
    }

    @Override
    public final void onResume() {
        super.onResume();
        MainActivity mainActivity = this.activity;
        // Fetches the current page again on every resume, so returning to the screen shows fresh
        // data.
        mainActivity.networkClient.getClanMembers(mainActivity.gameState.clanName, this.page * 100, "", this);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter is created here and not in onCreateView; results need it, and they are only
        // requested from onResume onwards.
        this.adapter = new ItemAdapter(8, this.activity);
        this.memberList.setAdapter(this.adapter);
        this.doneButton.setOnClickListener(this);
        this.prevButton.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);
    }

    @Override
    public final void onIndexedResult(ArrayList list, int nVotes) {
        // The label shows the one-based page over the fixed total of 10.
        this.pageCountText.setText((this.page + 1) + "/" + 10);
        this.adapter.clear();
        this.adapter.addAll(list);
        this.adapter.notifyDataSetChanged();
    }
}
