/*
 * Routes a list item click to one of two owners chosen by kind: kind 0 passes the position to an
 * ArenaState's click listener for a Bot's dialog, and any other kind drives a SpinnerDialog's
 * adapter view.
 */
package app.core;

import android.view.View;
import android.widget.AdapterView;

import app.widget.SpinnerDialog;

public final class SelectionItemClickListener implements AdapterView.OnItemClickListener {

    public final Object owner;
    public final Object argument;
    public final int kind;

    public SelectionItemClickListener(final Object owner, final int kind, final Object argument) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

        switch (kind) {
            case 0: {
                final ArenaState host = ((ArenaState) owner);
                host.onClickListener.onClick(((Bot) (argument)).dialog, position);
                // The dialog stays open only when the owner's keepOpen flag is set.
                if (!host.keepOpen)
                    ((Bot) (argument)).dialog.close();
                break;
            }

            default: {
                final SpinnerDialog host = ((SpinnerDialog) owner);

                // Selecting first, then replaying the click through performItemClick only when a
                // listener is set, lets that listener see the choice before the dialog is
                // dismissed.
                host.adapterView.setSelection(position);
                final AdapterView.OnItemClickListener onItemClickListener = host.adapterView.getOnItemClickListener();

                if (onItemClickListener != null)
                    host.adapterView.performItemClick(view, position, host.adapter.getItemId(position));

                host.dismiss();

            }
        }
    }
}
