package ui.adapter;

import android.content.DialogInterface;

/**
 * Yes action of RemoveClickListener's dialog.
 */
class RemoveConfirmListener implements DialogInterface.OnClickListener {

	final RemoveClickListener outer;

	RemoveConfirmListener(RemoveClickListener outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(@SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int which) {
		if (outer.owner.activity == null)
			return;

		// Removes the id from the saved group and from the adapter's own copy, using the group
		// selected when Yes is pressed.
		outer.owner.activity.settings.watches.get(WatcheeAdapter.currentGroup).remove((Integer) outer.server.serverId);
		outer.owner.remove(outer.server);
		outer.owner.notifyDataSetChanged();
	}
}
