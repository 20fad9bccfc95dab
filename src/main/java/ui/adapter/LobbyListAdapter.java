/*
 * Shows LobbyEntry rows with name, player count, region and size, rule flags, a multiplier tag and
 * an optional admin, laid out by the current LobbyType. Rows come from the adapter's own lobbies
 * list, and getCount is overridden to match it. updateLobbies replaces that list and the type
 * together. Tapping a row joins through the ActionGate. The warn button asks for confirmation,
 * then drops the lobby locally, records its name and sends its id through sendGroupInvite. The
 * spectate button appears only for PRIVATE_GAME.
 */
package ui.adapter;

import static software.torrozo.nebuluous_engine.lobbies.LobbyType.CHAT;
import static software.torrozo.nebuluous_engine.lobbies.LobbyType.PRIVATE_GAME;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lobby.LobbyEntry;
import software.torrozo.nebuluous_engine.lobbies.LobbyType;

import java.util.List;

import app.game.Region;
import app.util.DisplayUtils;

import app.control.ActionGate;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public class LobbyListAdapter extends ArrayAdapter {

	/**
	 * Source for getCount and getView. updateLobbies replaces it without touching the superclass's
	 * own list.
	 */
	private List<LobbyEntry> lobbies;
	private ActionGate joinGate;

	private final MainActivity activity;
	/**
	 * Stays INVALID until updateLobbies. INVALID is neither CHAT nor PRIVATE_GAME, so rows then
	 * show info and options but no spectate button.
	 */
	private LobbyType gameMode = LobbyType.INVALID;

	public LobbyListAdapter(MainActivity mainActivity, List<LobbyEntry> lobbies, ActionGate gate) {
		super(mainActivity, R.layout.item_lobby, lobbies);
		this.activity = mainActivity;
		this.lobbies = lobbies;
		this.joinGate = gate;
	}

	/**
	 * Runs from the dialog's Yes button. It returns at once if activity is null. Otherwise it adds
	 * the lobby name to activity.nameSet, removes the entry locally and sends its id with the
	 * current gameType.
	 */
	private void flagAndHide(final LobbyEntry entry, DialogInterface dialog, int which) {
		if (activity == null)
			return;

		activity.nameSet.add(entry.name);

		// Matches by id rather than object identity. break stops after the first match, so at most
		// one entry is removed and the loop never steps over a shifted element.
		for (int i = 0; i < lobbies.size(); i++)
			if (lobbies.get(i).id == entry.id) {
				lobbies.remove(i);
				break;
			}

		activity.gameClient.sendGroupInvite(entry.id, activity.gameType);
		notifyDataSetChanged();
	}

	private void showFlagDialog(final LobbyEntry entry, View v) {
		new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(activity.getResources().getString(R.string.Are_You_Sure_))
				.setMessage(
						activity.getResources().getString(R.string.Flag_lobby_as_inappropriate) + ": " + entry.name)
				.setPositiveButton(activity.getResources().getString(R.string.Yes), (dialog, whichButton) -> flagAndHide(entry, dialog, whichButton))
				.setNegativeButton(activity.getResources().getString(R.string.No), null).show();
	}

	private void spectateLobby(final LobbyEntry entry, View v) {
		activity.gameClient.sendCreateRequestLabel(entry.name);
	}

	private void joinLobby(final LobbyEntry entry, View v) {
		// If the gate refuses, nothing is sent and targetName is left unchanged.
		if (!joinGate.validate())
			return;

		activity.gameClient.targetName = entry.name;

		// PRIVATE_GAME sends a name-only join. Any other type sends the alias, font, region name
		// and colors from settings. entry.region must be a valid index into Region.VALUES, or this
		// throws ArrayIndexOutOfBoundsException.
		if (activity.gameType == PRIVATE_GAME)
			activity.gameClient.sendJoinRequestName(entry.name);
		else
			activity.gameClient.joinLobby(entry.name, activity.settings.playerAlias, activity.settings.playerAliasFont,
					DisplayUtils.getRegionName(Region.VALUES[entry.region], activity.getResources()),
					activity.settings.getAccountNameColors());
	}

	/**
	 * Counts the field list, so the row count follows whatever updateLobbies last set.
	 */
	@Override
	public int getCount() {
		return lobbies.size();
	}


	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View v = view;

		if (v == null) // conserve current view for later use...
		{
			LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.item_lobby, parent, false);
		}

		TextView tvName = v.findViewById(R.id.tvLobbyName);
		TextView tvPlayerCount = v.findViewById(R.id.tvLobbyPlayerCount);
		TextView tvInfo = v.findViewById(R.id.tvInfo);
		ImageButton ibWarn = v.findViewById(R.id.ibWarn);
		ImageButton ibSpectate = v.findViewById(R.id.ibSpectate);
		ImageView ivNoUltraclick = v.findViewById(R.id.ivNoUltraclick);
		ImageView ivNoMassBoost = v.findViewById(R.id.ivNoMassBoost);
		ImageView ivAllowRecombine = v.findViewById(R.id.ivAllowRecombine);

		TextView tvMayhem = v.findViewById(R.id.tvMayhem);
		TextView tvWalls = v.findViewById(R.id.tvWalls);
		TextView tvX8 = v.findViewById(R.id.tvX8);
		TextView tvX16 = v.findViewById(R.id.tvX16);
		TextView tvX32 = v.findViewById(R.id.tvX32);

		TextView tvAdmin = v.findViewById(R.id.tvAdmin);
		LinearLayout llAdmin = v.findViewById(R.id.llAdmin);
		TextView tvAdminName = v.findViewById(R.id.tvAdminName);
		TextView tvAdminID = v.findViewById(R.id.tvAdminID);

		LinearLayout llOptions = v.findViewById(R.id.llOptions);
		LinearLayout llVisualOptions = v.findViewById(R.id.llExtraOptions);

		// The lambdas below capture this entry, so each click acts on the lobby bound in this
		// pass.
		final LobbyEntry entry = lobbies.get(position);

		tvName.setText(entry.name);
		tvPlayerCount.setText(lobbies.get(position).playerCount + "/" + lobbies.get(position).maxPlayers);
		// CHAT lobbies hide the region and size line, and the text is set only for other types.
		tvInfo.setVisibility(gameMode == CHAT ? View.GONE : View.VISIBLE);

		if (gameMode != CHAT)
			tvInfo.setText(DisplayUtils.getRegionName(Region.VALUES[lobbies.get(position).region], activity.getResources())
					+ " " + DisplayUtils.getSizeName(lobbies.get(position).size, activity.getResources()));

		ibSpectate.setVisibility(gameMode == PRIVATE_GAME ? View.VISIBLE : View.GONE);

		ibWarn.setOnClickListener(v1 -> showFlagDialog(entry, v1));

		ibSpectate.setOnClickListener(spectateView -> spectateLobby(entry, spectateView));

		if (entry.mayhem) {
			tvMayhem.setText(activity.getString(R.string.MAYHEM));
			tvMayhem.setTextColor(activity.getResources().getColor(R.color.Orange));
		} else {
			tvMayhem.setText(activity.getString(R.string.Standard));
			tvMayhem.setTextColor(activity.getResources().getColor(R.color.text_white));
		}

		// Example: walls 3 shows "3 WALLS" in Lime with strike-through cleared, while walls 0 or
		// below shows struck-through "WALLS". The flag is set or cleared on both paths because
		// recycled views keep their earlier paint flags.
		if (entry.walls > 0) {
			tvWalls.setTextColor(activity.getResources().getColor(R.color.Lime));
			tvWalls.setText(entry.walls + " " + activity.getResources().getString(R.string.WALLS));
			tvWalls.setPaintFlags(tvWalls.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
		} else {
			tvWalls.setTextColor(activity.getResources().getColor(R.color.text_white));
			tvWalls.setText(activity.getResources().getString(R.string.WALLS));
			tvWalls.setPaintFlags(tvWalls.getPaintFlags() | (Paint.STRIKE_THRU_TEXT_FLAG));
		}

		// All three tags are hidden first so a recycled row carries none over. The switch then
		// shows at most one, and any other multiplier shows none.
		tvX8.setVisibility(View.GONE);
		tvX16.setVisibility(View.GONE);
		tvX32.setVisibility(View.GONE);
		switch (entry.multiplier) {
			case X8:
				tvX8.setVisibility(View.VISIBLE);
				break;
			case X16:
				tvX16.setVisibility(View.VISIBLE);
				break;
			case X32:
				tvX32.setVisibility(View.VISIBLE);
				break;
			default:
				break;

		}

		// An adminId of -1 hides the admin label and block, so the name and id are set only when
		// an admin exists.
		if (entry.adminId != -1) {
			tvAdmin.setVisibility(View.VISIBLE);
			llAdmin.setVisibility(View.VISIBLE);
			tvAdminName.setText(DisplayUtils.getColoredText(entry.adminName, entry.adminColors, false));
			tvAdminID.setText("(" + entry.adminId + ")");
		} else {
			tvAdmin.setVisibility(View.GONE);
			llAdmin.setVisibility(View.GONE);
		}

		// The no-ultraclick and no-mass-boost icons show when their flag is false, and the
		// recombine icon shows when its flag is true. INVISIBLE keeps each icon's space.
		ivNoUltraclick.setVisibility(entry.noUltraclick ? View.INVISIBLE : View.VISIBLE);
		ivNoMassBoost.setVisibility(entry.noMassBoost ? View.INVISIBLE : View.VISIBLE);
		ivAllowRecombine.setVisibility(entry.allowRecombine ? View.VISIBLE : View.INVISIBLE);

		// Reads the visibilities just set. Example: noUltraclick true, noMassBoost true and
		// allowRecombine false leave all three icons invisible, so the block is GONE. In CHAT mode
		// it is always GONE.
		llVisualOptions.setVisibility(
				gameMode != CHAT && (ivAllowRecombine.getVisibility() == View.VISIBLE
						|| ivNoMassBoost.getVisibility() == View.VISIBLE || ivNoUltraclick.getVisibility() == View.VISIBLE)
						? View.VISIBLE : View.GONE);

		llOptions.setVisibility(gameMode != CHAT ? View.VISIBLE : View.GONE);

		v.setOnClickListener(rowView -> joinLobby(entry, rowView));

		return v;
	}

	/**
	 * Both values are stored before notifyDataSetChanged, so the redraw sees them together. The
	 * list is kept by reference.
	 */
	public void updateLobbies(List<LobbyEntry> list, LobbyType gameMode) {
		this.gameMode = gameMode;
		this.lobbies = list;
		notifyDataSetChanged();
	}
}
