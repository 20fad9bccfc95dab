/*
 * Lists server listings fetched from the account API and overlays live room status on them. Each
 * onResume registers for snapshots, shows the status text and calls loadMods; the reply goes to
 * showMods, which fills the adapter and, when a login ticket exists, asks the game client for the
 * status of those listings. Status arrives through onSnapshot and reaches the adapter on the UI
 * thread. Tapping a listing opens the player menu for its server id, and snapshot listening stops
 * in onPause.
 */
package app.screens;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.model.GameScreen;
import app.model.OwnerType;

import app.game.Flavor;
import app.game.Region;
import app.game.ServerListing;
import app.game.SnapshotListener;
import app.game.Visibility;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.BaseGameFragment;
import software.torrozo.nebulous.application.NavigationAction;
import ui.adapter.FriendListAdapter;

public class ModSelectFragment extends BaseGameFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SnapshotListener {
    public static final String TAG = ModSelectFragment.class.getName();

    Button doneButton;
    ListView modList;
    TextView statusText;
    FriendListAdapter modAdapter;
    /**
     * Own copy of the last loaded listings, used by applyModSelection for the status request.
     */
    private ArrayList<ServerListing> mods = new ArrayList<>();

    private void loadMods() {
        modAdapter.clear();
        modAdapter.notifyDataSetChanged();

        activity.account.requestMods(this::showMods);
    }

    private void applyModSelection() {
        // The else belongs to the inner if: an empty list does nothing, a list without a login
        // ticket marks every entry offline, and otherwise status is requested.
        if (mods.size() > 0)
            if (activity.settings.loginTicket != null) {
                activity.gameClient.requestAccountStatus(mods);
            } else {
                modAdapter.setAllOffline();
            }
    }

    private void showMods(ArrayList<ServerListing> mods) {
        if (activity == null)
            return;

        // Copied into a new list so later changes to the passed list do not affect the stored one.
        this.mods = new ArrayList<>(mods);
        modAdapter.clear();
        modAdapter.addAll(mods);
        modAdapter.notifyDataSetChanged();

        statusText.setVisibility(View.GONE);

        applyModSelection();
    }

    private void updateModStatus(final int[] roomIds, final ServerListing.RoomType[] modes, final Visibility[] visibilities, final boolean[] gems,
                                 final Region[] regions, final Flavor[] flavors, final short[] flags) {
        // Checked again on the UI thread, since activity may be null by the time the posted task
        // runs.
        if (activity == null)
            return;

        modAdapter.applyStatuses(roomIds, modes, visibilities, gems, regions, flavors, flags);
    }

    @Override
    public void onSnapshot(final int[] roomIds, final ServerListing.RoomType[] modes, final Visibility[] visibilities, final boolean[] gems,
                           final Region[] regions, final Flavor[] flavors, final short[] flags) {
        // Reads the activity field once, so the null check and runOnUiThread use the same
        // reference.
        Activity activity = this.activity;

        if (activity == null)
            return;

        // The adapter is updated only on the UI thread; the final arrays are captured by the
        // lambda.
        activity.runOnUiThread(() -> updateModStatus(roomIds, modes, visibilities, gems, regions, flavors, flags));
    }


    @Override
    public void onClick(View v) {
        if (v == doneButton)
            this.activity.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_select_mod, container, false);

        modList = (ListView) rootView.findViewById(R.id.lvMods);
        statusText = (TextView) rootView.findViewById(R.id.tvStatus);
        doneButton = (Button) rootView.findViewById(R.id.bDone);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ServerListing listing = modAdapter.getItem(position);

        // Positions without a listing are ignored.
        if (listing == null)
            return;

        // Marks the viewed target as a player with the listing's server id and clears any earlier
        // error before navigating.
        activity.playerType = OwnerType.PLAYER;
        activity.viewedAccountId = listing.serverId;
        activity.errorMessage = null;

        activity.changeState(GameScreen.PLAYER_MENU, NavigationAction.ADD);
    }

    @Override
    public void onPause() {
        super.onPause();

        activity.gameClient.snapshotListeners.remove(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Added before loading so status replies for the new list are delivered; removed again in
        // onPause.
        activity.gameClient.snapshotListeners.add(this);
        statusText.setVisibility(View.VISIBLE);
        loadMods();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        doneButton.setOnClickListener(this);
        modList.setOnItemClickListener(this);

        modAdapter = new FriendListAdapter(activity, FriendListAdapter.Mode.SELECTING_MOD);
        modList.setAdapter(modAdapter);
    }
}
