package ui.adapter;

import android.app.AlertDialog;
import android.view.View;

import software.torrozo.nebulous.R;

import app.game.ServerListing;

/**
 * Asks before removing one listing. The server captured at bind time is the one
 * RemoveConfirmListener removes.
 */
class RemoveClickListener implements View.OnClickListener {

	final WatcheeAdapter owner;
	final ServerListing server;

	RemoveClickListener(WatcheeAdapter owner, ServerListing server) {
		this.owner = owner;
		this.server = server;
	}

	@Override
	public void onClick(@SuppressWarnings("unused") View v) {
		new AlertDialog.Builder(owner.activity).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(owner.activity.getString(R.string.Are_You_Sure_)).setMessage(owner.activity.getString(R.string.REMOVE) + ": " + server.getName(owner.activity.settings.getFriendlyNames()))
				.setPositiveButton(owner.activity.getString(R.string.Yes), new RemoveConfirmListener(this))
				.setNegativeButton(owner.activity.getString(R.string.No), null).show();
	}
}
