/*
 * Lists team arena entries. TeamEntry items become team rows, and any other item becomes a
 * PlayerEntry row whose status text and color come from the shared teamStatus. updateTeam stores
 * the status and player counts used by every player row and redraws; its id and name arguments are
 * not stored. Team rows call requestQuickPlay with the team id from the spectate button, and
 * player rows call sendRefresh from the remove button.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.DisplayUtils;

import software.torrozo.nebuluous_engine.team_arenas.ArenaTeam;
import teamarena.PlayerEntry;
import teamarena.TeamEntry;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public class TeamArenaAdapter extends ArrayAdapter {
	private final MainActivity activity;

	/**
	 * Shared by every player row. While it is null, the color chain falls through to text_white.
	 */
	ArenaTeam.Status teamStatus;
	/**
	 * Shown on player rows as "current/max", so 3 and 4 give "3/4".
	 */
	int currentPlayers, maxPlayers;

	public TeamArenaAdapter(MainActivity activity) {
		super(activity, R.layout.item_team_arena);
		this.activity = activity;
	}

	public void updateTeam(int id, String name, ArenaTeam.Status status, int currentPlayers, int maxPlayers) {
		this.teamStatus = status;
		this.currentPlayers = currentPlayers;
		this.maxPlayers = maxPlayers;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View v = view;

		if (v == null) // conserve current view for later use...
		{
			LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.item_team_arena, parent, false);
		}

		TextView tvName = v.findViewById(R.id.tvName);
		TextView tvStatus = v.findViewById(R.id.tvStatus);
		TextView tvInfo = v.findViewById(R.id.tvInfo);
		TextView tvSpectatorCount = v.findViewById(R.id.tvSpectatorCount);

		LinearLayout llSpectators = v.findViewById(R.id.llSpectators);

		ImageButton ibSpectate = v.findViewById(R.id.ibSpectate);
		ImageButton ibRemove = v.findViewById(R.id.ibRemove);

		// Reset on every bind because an INVALID status hides player rows, and a recycled view
		// would otherwise stay hidden.
		v.setVisibility(View.VISIBLE);

		// Any item that is not a TeamEntry is cast to PlayerEntry below, so other item types throw
		// ClassCastException.
		if (getItem(position) instanceof TeamEntry) {
			final TeamEntry team = (TeamEntry) getItem(position);

			tvName.setText(team.name);
			tvStatus.setVisibility(View.GONE);
			tvInfo.setVisibility(View.VISIBLE);
			final String gameMode = DisplayUtils.getTeamSizeName(team.size, activity.getResources());
			tvInfo.setText(team.mayhem ? (gameMode + "\n" + activity.getString(R.string.MAYHEM)) : gameMode);

			llSpectators.setVisibility(View.VISIBLE);
			tvSpectatorCount.setText("" + team.spectatorCount);

			ibSpectate.setVisibility(View.VISIBLE);

			// A new listener is set on each bind so the button sends the id of the team now shown.
			ibSpectate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.gameClient.requestQuickPlay(team.id);

				}
			});
			ibRemove.setVisibility(View.GONE);

		} else {
			final PlayerEntry player = (PlayerEntry) getItem(position);

			tvName.setText(player.name);
			tvStatus.setVisibility(View.VISIBLE);
			tvStatus.setText(DisplayUtils.getSearchStatusName(teamStatus, activity.getResources()));

			// INVALID hides the whole row view while the item stays in the adapter. The listed
			// statuses each set a color, and any other value, null included, uses text_white.
			if (teamStatus == ArenaTeam.Status.INVALID)
				v.setVisibility(View.GONE);
			else if (teamStatus == ArenaTeam.Status.FORMING)
				tvStatus.setTextColor(activity.getResources().getColor(R.color.LimeGreen));
			else if (teamStatus == ArenaTeam.Status.SEARCHING)
				tvStatus.setTextColor(activity.getResources().getColor(R.color.Yellow));
			else if (teamStatus == ArenaTeam.Status.COMPETING)
				tvStatus.setTextColor(activity.getResources().getColor(R.color.Red));
			else if (teamStatus == ArenaTeam.Status.DONE)
				tvStatus.setTextColor(activity.getResources().getColor(R.color.Blue));
			else
				tvStatus.setTextColor(activity.getResources().getColor(R.color.text_white));

			tvInfo.setVisibility(View.VISIBLE);
			String text = currentPlayers + "/" + maxPlayers;
			// Mayhem adds the MAYHEM string on a second line, for example "3/4" followed by
			// MAYHEM.
			tvInfo.setText(player.mayhem ? text + "\n" + activity.getString(R.string.MAYHEM) : text);

			llSpectators.setVisibility(View.GONE);

			ibSpectate.setVisibility(View.GONE);

			ibRemove.setVisibility(View.VISIBLE);
			// The remove button sends sendRefresh with no player argument, so every player row's
			// button sends the same request.
			ibRemove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.gameClient.sendRefresh();
				}
			});
		}

		return v;
	}
}
