/*
 * Binds PlayerInfo items to item_arena rows, choosing which buttons show from the local player's
 * id and the shared arenaState. updateState sets both values and redraws every row. Until it is
 * called, selfId is 0 and arenaState is null, so a player with id 0 counts as the local player.
 * Button taps call activity.gameClient directly.
 */
package ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import app.util.DisplayUtils;

import arena.PlayerInfo;
import arena.PlayerState;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public class ArenaAdapter extends ArrayAdapter {

	private final MainActivity activity;

	/**
	 * Set only through updateState and read on every getView bind.
	 */
	private int selfId;
	private PlayerState arenaState;

	public ArenaAdapter(MainActivity activity) {
		super(activity, R.layout.item_arena);
		this.activity = activity;
	}

	/**
	 * Sends the row's player id through gameClient.sendCreateRequestIndex when the spectate button
	 * is tapped.
	 */
	private void spectateArena(final PlayerInfo player, View v) {
		activity.gameClient.sendCreateRequestIndex(player.id);
	}

	/**
	 * Reached only from the remove button, which getView shows just on the local player's row
	 * while arenaState is SEARCHING. It sends gameClient.sendFindGroup with no arguments.
	 */
	private void cancelSearch(View v) {
		activity.gameClient.sendFindGroup();
	}

	/**
	 * notifyDataSetChanged rebinds all rows, so button visibility and the color of row 0 follow
	 * the new id and state.
	 */
	public void updateState(int id, PlayerState state) {
		this.selfId = id;
		this.arenaState = state;
		notifyDataSetChanged();

	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View v = view;

		if (v == null) // conserve current view for later use...
		{
			LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.item_arena, parent, false);
		}

		// The raw ArrayAdapter returns Object, so every item must be a PlayerInfo or this cast
		// throws ClassCastException.
		PlayerInfo player = (PlayerInfo) getItem(position);
		TextView tvName = v.findViewById(R.id.tvName);
		TextView tvInfo = v.findViewById(R.id.tvInfo);
		TextView tvSpectatorCount = v.findViewById(R.id.tvSpectatorCount);

		ImageButton ibSpectate = v.findViewById(R.id.ibSpectate);
		ImageButton ibRemove = v.findViewById(R.id.ibRemove);

		tvName.setText(DisplayUtils.getColoredText(player.name, player.token, false));

		// Example: with selfId 7, player 7's row hides spectate and shows remove only while
		// SEARCHING, and every other row shows spectate and never remove.
		ibSpectate.setVisibility(player.id == selfId ? View.GONE : View.VISIBLE);
		ibRemove.setVisibility(player.id == selfId && arenaState == PlayerState.SEARCHING ? View.VISIBLE : View.GONE);

		// Only the row at position 0 is recolored by state. Other rows, and a state outside these
		// four, get the layout's default color.
		if (tvName.getTag() == null)
			tvName.setTag(tvName.getTextColors());
		// The tag holds the name's original color list, saved on the view's first bind. Restoring
		// it before the position check stops a recycled view that was row 0 from keeping a state
		// color.
		tvName.setTextColor((ColorStateList) tvName.getTag());
		if (position == 0) {
			if (arenaState == PlayerState.SEARCHING)
				tvName.setTextColor(activity.getResources().getColor(R.color.Yellow));
			else if (arenaState == PlayerState.VALIDATING)
				tvName.setTextColor(activity.getResources().getColor(R.color.Orange));
			else if (arenaState == PlayerState.COMPETEING)
				tvName.setTextColor(activity.getResources().getColor(R.color.Red));
			else if (arenaState == PlayerState.DONE)
				tvName.setTextColor(activity.getResources().getColor(R.color.Blue));
		}

		String info = DisplayUtils.getSoloModeName(player.mode, activity.getResources());

		// A ready player gets the MAYHEM string on a second line under the mode name.
		tvInfo.setText(player.ready ? (info + "\n" + activity.getString(R.string.MAYHEM)) : info);
		// Concatenating with an empty string turns the int slot into text for the spectator count
		// field.
		tvSpectatorCount.setText("" + player.slot);

		// Listeners are replaced on every bind, so a recycled row's buttons act on the player it
		// now shows.
		ibSpectate.setOnClickListener(v1 -> spectateArena(player, v1));
		ibRemove.setOnClickListener(removeButton -> cancelSearch(removeButton));

		return v;
	}
}
