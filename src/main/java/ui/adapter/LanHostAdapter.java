/*
 * Keeps a list of HostEntry rows in step with a given list and shows each host as its name above
 * its address in parentheses. syncItems first adds given entries that are not yet present, then
 * removes present entries the given list no longer contains, then redraws.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.net.HostEntry;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public class LanHostAdapter extends ArrayAdapter<HostEntry> {

	public LanHostAdapter(MainActivity mainActivity) {
		super(mainActivity, R.layout.item_lan_host);
	}

	public void syncItems(List<HostEntry> items) {
		for (HostEntry he : items) {
			boolean alreadyThere = false;
			for (int i = 0; i < getCount(); i++)
				if (getItem(i) == he) {
					alreadyThere = true;
					break;
				}

			if (!alreadyThere)
				add(he);

		}

		List<HostEntry> toDelete = new ArrayList<>();
		for (int i = 0; i < getCount(); i++) {
			HostEntry he = getItem(i);

			// Removal uses List.contains, which compares with equals, unlike the identity test
			// used when adding.
			if (!items.contains(he))
				toDelete.add(he);

		}

		for (HostEntry he : toDelete)
			remove(he);

		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View v = view;

		if (v == null) // conserve current view for later use...
		{
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.item_lan_host, parent, false);
		}

		TextView tvName = v.findViewById(R.id.tvName);

		HostEntry entry = getItem(position);
		// Reads name and address under the entry's monitor, matching any writer that synchronizes
		// on the same entry.
		synchronized (entry) {
			tvName.setText(entry.name + "\n(" + entry.address + ")");
		}
		return v;

	}

}
