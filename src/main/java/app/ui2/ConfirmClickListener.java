package app.ui2;

import android.content.DialogInterface;

/**
 * DialogInterface.OnClickListener that signs out and refreshes the owning fragment.
 * {@code enabled} is passed on to signOut().
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final AccountFragment owner;
    public final boolean         enabled;

    public ConfirmClickListener(AccountFragment owner, boolean enabled) {
        this.owner   = owner;
        this.enabled = enabled;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog can be clicked after the fragment has lost its activity; the click then does
        // nothing.
        if (owner.activity != null) {
            // The loading state is set before the sign-out request goes out, and the views are
            // refreshed right after.
            owner.activity.setLoading(true);
            owner.activity.networkClient.signOut(enabled);
            owner.refreshViews();
        }
    }
}
