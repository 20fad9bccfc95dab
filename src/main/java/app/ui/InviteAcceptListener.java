/*
 * Accepts a pending friend request when its button is tapped. It calls addFriend with the record's
 * count, marks the record MUTUAL, and redraws that row through bindRow using the views captured at
 * bind time. It then notifies the adapter and fetches the friend page again with the adapter's
 * current sort order and row state, passing the reply to RefreshListener.
 */
package app.ui;

import app.game.RequestState;
import app.game.Record;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import software.torrozo.nebulous.application.MainActivity;

public final class InviteAcceptListener implements View.OnClickListener {
    public final Record entry;
    public final TextView nameView, clanView;
    public final ImageButton modButton, tuberButton, supporterButton, serverButton, adminButton, clearButton;
    public final ImageView iconView, badgeView;
    public final FriendListAdapter owner;

    public InviteAcceptListener(FriendListAdapter owner, Record entry, TextView nameView, TextView clanView, ImageButton modButton, ImageButton tuberButton, ImageButton supporterButton, ImageButton serverButton, ImageButton adminButton, ImageButton clearButton, ImageView iconView, ImageView badgeView) {
        this.owner = owner;
        this.entry = entry;
        this.nameView = nameView;
        this.clanView = clanView;
        this.modButton = modButton;
        this.tuberButton = tuberButton;
        this.supporterButton = supporterButton;
        this.serverButton = serverButton;
        this.adminButton = adminButton;
        this.clearButton = clearButton;
        this.iconView = iconView;
        this.badgeView = badgeView;
    }

    @Override
    public final void onClick(View view) {
        TextView nView = this.nameView;
        TextView cView = this.clanView;
        ImageButton mButton = this.modButton;
        ImageButton tubeButton = this.tuberButton;
        ImageButton suppButton = this.supporterButton;
        ImageButton srvButton = this.serverButton;
        ImageButton admButton = this.adminButton;
        ImageButton clrButton = this.clearButton;
        ImageView icView = this.iconView;
        ImageView bgView = this.badgeView;
        FriendListAdapter fla = this.owner;
        final MainActivity act = fla.activity;
        act.networkClient.addFriend(this.entry.count);
        // Set before bindRow so the redrawn row already shows the accepted state, without waiting
        // for the fetch below.
        this.entry.relationship = RequestState.MUTUAL;
        fla.bindRow(this.entry, nView, cView, mButton, tubeButton, suppButton, srvButton, admButton, clrButton, icView, bgView);
        fla.notifyDataSetChanged();
        // The fetch uses an empty search string and the activity's current page start and size.
        act.networkClient.getFriends(fla.sortOrder, fla.rowState, "", act.friendListStart, act.friendListCount, new RefreshListener(fla, 0));
    }
}
