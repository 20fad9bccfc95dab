/*
 * Lists the invitees of the player's clan, one page of 100 at a time. onCreateView finds the views
 * and onViewCreated wires the buttons and the adapter, then loads page 0. Each load shows a
 * loading status and sends GetClanInvitees with the clan name, a start index of pageIndex times
 * 100 and a count of 100. The reply goes to a ResponseCallback that holds this fragment. The
 * previous and next buttons move pageIndex and reload.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import app.core.MultiTypeArrayAdapter;
import settings.AccountApi;
import settings.ClanInvitesListener;
import settings.ClanPresenter;
import software.torrozo.nebulous.R;

/**
 * Fragment listing the clan's invitees, page by page.
 */
public class ClanInvitesFragment extends ThemedFragment implements View.OnClickListener, ClanInvitesListener, ClanPresenter {
    /**
     * Zero-based page number; the request's start index is derived from it.
     */
    public int pageIndex;
    public Button bDone;
    public ImageButton ibPrev, ibNext;
    public MultiTypeArrayAdapter invitesAdapter;
    public TextView tvStatus;
    public ListView lvClanInvites;

    public ClanInvitesFragment() {
        this.pageIndex = 0;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is not attached here; the fragment host adds the returned root to the
        // container.
        View rootView = inflater.inflate(R.layout.fragment_clan_invites, container, false);
        this.bDone = rootView.findViewById(R.id.bDone);
        this.ibPrev = rootView.findViewById(R.id.ibPrev);
        this.ibNext = rootView.findViewById(R.id.ibNext);
        this.lvClanInvites = rootView.findViewById(R.id.lvClanInvites);
        this.tvStatus = rootView.findViewById(R.id.tvStatus);
        return rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        this.bDone.setOnClickListener(this);
        this.ibPrev.setOnClickListener(this);
        this.ibNext.setOnClickListener(this);
        // The fragment is passed to the adapter as its presenter.
        this.invitesAdapter = new MultiTypeArrayAdapter(this.activity, this);
        this.lvClanInvites.setAdapter(this.invitesAdapter);
        // The list starts on page 0, so there is no earlier page.
        this.ibPrev.setEnabled(false);
        loadInvites();
    }

    public final void loadInvites() {
        // Skipped while detached, because the request needs the activity's client and state.
        if (this.activity == null) {
            return;
        }
        this.tvStatus.setText(getString(R.string.Loading___));
        AccountApi api = this.activity.networkClient;
        String clanName = this.activity.gameState.clanName;
        // For example, page 2 asks for entries starting at index 200.
        int startIndex = this.pageIndex * 100;
        HashMap map = new HashMap<>();
        map.put("ClanName", clanName);
        map.put("StartIndex", startIndex);
        map.put("Count", 100);
        api.sendRequest("GetClanInvitees", map, 1, new ResponseCallback(27, this));
    }

    @Override
    public final void onClick(View source) {
        if (source == this.bDone) {
            this.activity.onBackPressed();
        } else if (source == this.ibPrev) {
            this.pageIndex--;
            // Going from page 1 to 0 disables the previous button, and the clamp keeps the index
            // from going negative.
            if (this.pageIndex <= 0) {
                this.pageIndex = 0;
                this.ibPrev.setEnabled(false);
            }
            loadInvites();
        } else if (source == this.ibNext) {
            this.pageIndex++;
            // Any page after the first has a previous page.
            this.ibPrev.setEnabled(true);
            loadInvites();
        }
    }
}
