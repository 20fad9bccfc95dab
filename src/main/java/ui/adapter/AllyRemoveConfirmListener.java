/*
 * Runs when Yes is pressed in the ally removal dialog. It removes the ally from the account by its
 * string form, then removes it from the adapter and refreshes the list.
 */
package ui.adapter;

import android.content.DialogInterface;

class AllyRemoveConfirmListener implements DialogInterface.OnClickListener {
    final AllyRemoveListener listener;

    AllyRemoveConfirmListener(AllyRemoveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener.adapter.activity == null)
            return;
        listener.adapter.activity.account.removeClanAlly(listener.item.toString());
        listener.adapter.remove(listener.item);
        listener.adapter.notifyDataSetChanged();
    }
}
