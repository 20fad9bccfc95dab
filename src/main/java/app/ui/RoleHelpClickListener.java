/*
 * Click handler for the role badge buttons in ChatAdapter rows: it shows a dialog for the role
 * picked by index, using the adapter's context both for the string lookups and as the dialog's
 * context.
 */
package app.ui;

import android.view.View;

import app.dialog.StatsHelper;
import software.torrozo.nebulous.R;

public final class RoleHelpClickListener implements View.OnClickListener {
    public final int index;
    public final ChatAdapter adapter;

    @Override
    public void onClick(View v) {
        // Indexes 0 to 3 pick the moderator, tuber, supporter and server strings; any other value,
        // including the 4 that ChatAdapter passes for admin, falls to the admin case. Each call
        // passes the same role string twice, then the OK label and null.
        switch (index) {
            case 0:
                StatsHelper.showDialog(adapter.getContext(), adapter.getContext().getString(R.string.MODERATORS), adapter.getContext().getString(R.string.MODERATORS), adapter.getContext().getString(R.string.OK), null);
                break;
            case 1:
                StatsHelper.showDialog(adapter.getContext(), adapter.getContext().getString(R.string.Tuber), adapter.getContext().getString(R.string.Tuber), adapter.getContext().getString(R.string.OK), null);
                break;
            case 2:
                StatsHelper.showDialog(adapter.getContext(), adapter.getContext().getString(R.string.SUPPORTER), adapter.getContext().getString(R.string.SUPPORTER), adapter.getContext().getString(R.string.OK), null);
                break;
            case 3:
                StatsHelper.showDialog(adapter.getContext(), adapter.getContext().getString(R.string.SERVER), adapter.getContext().getString(R.string.SERVER), adapter.getContext().getString(R.string.OK), null);
                break;
            default:
                StatsHelper.showDialog(adapter.getContext(), adapter.getContext().getString(R.string.ADMIN), adapter.getContext().getString(R.string.ADMIN), adapter.getContext().getString(R.string.OK), null);
                break;
        }
    }

    public RoleHelpClickListener(ChatAdapter adapter, int index) {
        this.index = index;
        this.adapter = adapter;
    }
}
