/*
 * Backs a list of BattleEntry games. getView reuses a recycled row or inflates item_simple_game,
 * writes the entry's name, and wires the row's spectate button so that a click asks the activity's
 * gameClient to spectate that entry's gameId.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

import battle.BattleEntry;

public class GameListAdapter extends ArrayAdapter<BattleEntry> {
	private final MainActivity activity;

	public GameListAdapter(MainActivity activity) {
		super(activity, R.layout.item_simple_game);
		this.activity = activity;
	}
	
	private void spectateGame(BattleEntry item, View view) {
		activity.gameClient.spectate(item.gameId);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View outView = convertView;
		if (outView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			outView = inflater.inflate(R.layout.item_simple_game, parent, false);
		}
		
		final BattleEntry item = getItem(position);
		
		TextView tvName = outView.findViewById(R.id.tvName);
		ImageButton ibSpectate = outView.findViewById(R.id.ibSpectate);
		
		tvName.setText(item.name);
		// The listener is replaced on every bind because a recycled row may have shown another
		// position; capturing the final item ties the click to the entry shown now.
		ibSpectate.setOnClickListener((view) -> spectateGame(item, view));
		
		return outView;
	}

}
