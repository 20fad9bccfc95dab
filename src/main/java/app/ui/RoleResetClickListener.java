/*
 * Dialog button handler that marks pending friend requests as mutual and redraws the friend list.
 * On click it calls acceptFriendRequest with -1, turns every REQUESTED record in the adapter into
 * MUTUAL, rebinds the row views captured at construction with the stored record, and refreshes the
 * adapter. It then asks the network client for the friend list again, with the result delivered to
 * a new FriendListUpdater.
 */
package app.ui;

import app.game.RequestState;
import app.game.Record;

import android.content.DialogInterface;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Objects;

import software.torrozo.nebulous.application.MainActivity;

/**
 * Captures one row's record and views at construction so the click can rebind that row without
 * looking its views up again.
 */
public final class RoleResetClickListener implements DialogInterface.OnClickListener {
    public final FriendListAdapter owner;
    public final Record item;
    public final TextView labelView;
    public final TextView detailView;
    public final ImageButton modButton;
    public final ImageButton tuberButton;
    public final ImageButton supporterButton;
    public final ImageButton serverButton;
    public final ImageButton adminButton;
    public final ImageButton clearButton;
    public final ImageView iconView;
    public final ImageView badgeView;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final Record record = item;
        final TextView nameView = labelView;
        final TextView friendView = detailView;
        final ImageButton supportButton = supporterButton;
        final ImageButton serverBtn = serverButton;
        final ImageButton adminBtn = adminButton;
        final ImageButton muteButton = clearButton;
        final ImageView iconView = this.iconView;
        final ImageView badgesView = badgeView;
        final FriendListAdapter adapter = owner;
        final MainActivity activity = adapter.activity;

        activity.networkClient.acceptFriendRequest(-1);

        // Walks every adapter position, not just the clicked record; the cast expects each item to
        // be a Record, and Objects.requireNonNull throws NullPointerException if a position holds
        // null. Records in any other state are left alone.
        for (int i = 0; i < adapter.getCount(); ++i) {
            Record entry = (Record) adapter.getItem(i);
            Objects.requireNonNull(entry);
            if (entry.requestState == RequestState.REQUESTED)
                entry.requestState = RequestState.MUTUAL;
        }
        // Rebinding comes after the state loop so the row reflects the updated request state;
        // notifyDataSetChanged then redraws the other rows.
        adapter.bindRow(
                record,
                nameView,
                friendView,
                modButton,
                tuberButton,
                supportButton,
                serverBtn,
                adminBtn,
                muteButton,
                iconView,
                badgesView
        );
        adapter.notifyDataSetChanged();

        // The reload reuses the adapter's current sort order and row state and the activity's
        // offset and count, so it requests the same range of the list; the empty string is passed
        // as the text argument.
        activity.networkClient.requestFriendList(
                adapter.sortOrder,
                adapter.rowState,
                "",
                activity.friendListOffset,
                activity.friendListCount,
                new FriendListUpdater(adapter, 1)
        );
    }

    public RoleResetClickListener(
            FriendListAdapter owner,
            Record item,
            TextView labelView,
            TextView detailView,
            ImageButton modButton,
            ImageButton tuberButton,
            ImageButton supporterButton,
            ImageButton serverButton,
            ImageButton adminButton,
            ImageButton clearButton,
            ImageView iconView,
            ImageView badgeView
    ) {
        this.owner = owner;
        this.item = item;
        this.labelView = labelView;
        this.detailView = detailView;
        this.modButton = modButton;
        this.tuberButton = tuberButton;
        this.supporterButton = supporterButton;
        this.serverButton = serverButton;
        this.adminButton = adminButton;
        this.clearButton = clearButton;
        this.iconView = iconView;
        this.badgeView = badgeView;
    }
}
