/*
 * Long-pressing a friend row whose record is still REQUESTED builds a confirmation about accepting
 * all friend invitations. Its Yes button runs RoleResetClickListener with the same row views this
 * listener captured. Rows in any other state are not handled here.
 */
package app.ui;

import app.game.RequestState;
import app.game.Record;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog.DialogHelper;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class InviteLongClickListener implements View.OnLongClickListener {
    public final Record entry;
    public final TextView nameView, clanView;
    public final ImageButton modButton, tuberButton, supporterButton, serverButton, adminButton, clearButton;
    public final ImageView iconView, badgeView;
    public final FriendListAdapter owner;

    public InviteLongClickListener(FriendListAdapter owner, Record entry, TextView nameView, TextView clanView, ImageButton modButton, ImageButton tuberButton, ImageButton supporterButton, ImageButton serverButton, ImageButton adminButton, ImageButton clearButton, ImageView iconView, ImageView badgeView) {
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
    public final boolean onLongClick(View arg0) {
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
        Record fRec = this.entry;
        // Returning false for rows that are not REQUESTED leaves the long press unconsumed, so
        // Android can pass it on to other handling, such as a following click.
        boolean handled = false;
        if (fRec.relationship == RequestState.REQUESTED) {
            MainActivity act = fla.activity;
            DialogHelper.u(act, R.string.No, new AlertDialog.Builder(act).setIcon(android.R.drawable.ic_dialog_alert).setTitle(act.getString(R.string.Are_You_Sure_)).setMessage(act.getString(R.string.ACCEPT_ALL_FRIEND_INVITATIONS_)).setPositiveButton(act.getString(R.string.Yes), new RoleResetClickListener(fla, fRec, nView, cView, mButton, tubeButton, suppButton, srvButton, admButton, clrButton, icView, bgView)), null);
            handled = true;
        }
        return handled;
    }
}
