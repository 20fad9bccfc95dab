/*
 * Shows the player's friend list as list rows and carries out the actions each row offers. getView
 * fills a recycled row with the name, level, clan and role, then calls bindRow, which uses the
 * friend status and room type to set the status text, location text and which action buttons show.
 * The buttons only get listeners when the adapter is MANAGING. The accept, remove, invite, join
 * and spectate handlers call into the account and game client, update the list in place, and for
 * accepts fetch the list again through the sort settings stored by setSort. applyStatuses merges
 * live room data into the listings and re-sorts with compareFriends.
 */
package ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.game.Flavor;
import app.game.GameLoop;
import app.game.GameMode;
import app.game.InviteStatus;
import app.game.Rank;
import app.game.Region;
import app.game.ServerListing;
import app.game.ServerListing.FriendStatus;
import app.game.ServerListing.RoomType;
import app.game.Visibility;
import app.game.XpCurve;
import app.model.ChatChannel;
import app.model.GameScreen;
import app.util.DisplayUtils;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.application.NavigationAction;

public class FriendListAdapter extends ArrayAdapter<ServerListing> {
	/**
	 * Owning activity: the source of strings, settings, the audio channels, the account service
	 * and the game client for every row action.
	 */
	private final MainActivity activity;
	/**
	 * Fixed per adapter, so a recycled row always gets the same listener setup.
	 */
	private final Mode mode;

	/**
	 * MANAGING wires every row button. Both selecting modes hide the action buttons, and
	 * SELECTING_MOD also makes bindRow treat every listing as MUTUAL.
	 */
	public enum Mode {
		MANAGING, SELECTING, SELECTING_MOD
	}

	/**
	 * Sort settings passed back to requestFriends when the list is fetched again after an accept.
	 * They stay 0 until setSort is called.
	 */
	private int sortVisibility, sortDirection;

	/**
	 * The layout id given to the superclass is not used to build rows, because getView inflates
	 * item_friend itself.
	 */
	public FriendListAdapter(MainActivity activity, Mode mode) {
		super(activity, R.layout.item_friend);
		this.activity = activity;
		this.mode = mode;
	}

	/**
	 * Sets the status-dependent parts of one row: the exclamation view, the favorite heart, the
	 * status and location text, and the visibility of the six action buttons. It changes only
	 * views and restores friend.friendStatus before returning, so it can be run again on the same
	 * row after a local change.
	 */
	private void bindRow(ServerListing friend, TextView statusText, TextView locationText, ImageButton inviteButton, ImageButton joinButton, ImageButton spectateButton, ImageButton acceptButton,
						 ImageButton removeButton, ImageButton messageButton, View possibleContentView, ImageView bffButton) {
		ChatChannel cc = activity.audio.findChannel(friend.serverId);
		// The exclamation view shows only when an audio channel exists for this id and is
		// highlighted. With no channel it is hidden.
		possibleContentView.setVisibility(cc != null && cc.highlighted ? View.VISIBLE : View.GONE);

		// INVISIBLE rather than GONE keeps the heart's space, so names stay aligned whether or not
		// the heart shows.
		bffButton.setVisibility(friend.friendStatus == FriendStatus.MUTUAL || friend.friendStatus == FriendStatus.PENDING ? View.VISIBLE : View.INVISIBLE);
		// The busy field acts as the favorite flag here: the filled heart means it is set.
		// toggleFavorite flips the same field.
		bffButton.setImageResource(friend.busy ? R.drawable.heart : R.drawable.heart_dark);

		// Local flag, unrelated to friend.busy. It is true only when the friend's region matches
		// the player's region setting and the friend's flavor equals GameLoop.defaultTheme. It
		// gates the invite, join and spectate buttons and the location text color below.
		boolean busy = false;
		
		if (activity.settings.region == friend.region && GameLoop.defaultTheme == friend.serverStatus)
			busy = true;

		// Hidden by default. Only the MUTUAL branch makes it visible again, for rooms that have a
		// location.
		locationText.setVisibility(View.GONE);

		// While selecting a mod every friend is shown as mutual; the real status is restored at the end
		FriendStatus oldStatus = friend.friendStatus;
		if (mode == Mode.SELECTING_MOD)
			friend.friendStatus = FriendStatus.MUTUAL;

		// NONE, REQUESTED and PENDING set fixed button sets. MUTUAL also depends on roomType. Any
		// other status leaves every button as the recycled view last had it.
		switch (friend.friendStatus) {
			case NONE:
				acceptButton.setVisibility(View.GONE);
				removeButton.setVisibility(View.GONE);
				inviteButton.setVisibility(View.GONE);
				joinButton.setVisibility(View.GONE);
				spectateButton.setVisibility(View.GONE);
				messageButton.setVisibility(View.GONE);
				statusText.setText(activity.getString(R.string.Unknown));
				statusText.setTextColor(Color.rgb(255, 255, 255));
				break;
			case REQUESTED:
				// An incoming request offers accept and reject. ibRemove also holds the long-press
				// reject-all action.
				acceptButton.setVisibility(View.VISIBLE);
				removeButton.setVisibility(View.VISIBLE);
				inviteButton.setVisibility(View.GONE);
				joinButton.setVisibility(View.GONE);
				spectateButton.setVisibility(View.GONE);
				messageButton.setVisibility(View.GONE);
				statusText.setText(activity.getString(R.string.New_Friend_Request));
				statusText.setTextColor(Color.rgb(0, 255, 255));
				break;
			case PENDING:
				acceptButton.setVisibility(View.GONE);
				removeButton.setVisibility(View.VISIBLE);
				inviteButton.setVisibility(View.GONE);
				joinButton.setVisibility(View.GONE);
				spectateButton.setVisibility(View.GONE);
				messageButton.setVisibility(View.GONE);
				statusText.setText(activity.getString(R.string.Friend_Request_Sent));
				statusText.setTextColor(Color.rgb(0, 255, 255));
				break;
			case MUTUAL:
				acceptButton.setVisibility(View.GONE);
				removeButton.setVisibility(View.VISIBLE);
				messageButton.setVisibility(View.VISIBLE);

				// Chooses buttons by room type. In every game room, invite, join and spectate all
				// need the local busy flag. Chat lobbies allow join but not spectate. Arena,
				// tournament and clan-war rooms allow spectate but not join. Unlisted room types
				// hide even the message button set just above.
				switch (friend.roomType) {
					case OFFLINE:
						inviteButton.setVisibility(View.GONE);
						joinButton.setVisibility(View.GONE);
						spectateButton.setVisibility(View.GONE);
						messageButton.setVisibility(View.VISIBLE);
						break;
					case ONLINE_UNKNOWN:
						inviteButton.setVisibility(busy ? View.VISIBLE : View.GONE);
						joinButton.setVisibility(View.GONE);
						spectateButton.setVisibility(View.GONE);
						messageButton.setVisibility(View.VISIBLE);
						break;
					case FFA_GAME:
					case FFA_ULTRA_GAME:
					case TEAM_GAME:
					case TEAM_DEATHMATCH_GAME:
					case PAINT_GAME:
					case FFA_TIME_GAME:
					case TEAM_TIME_GAME:
					case CTF_GAME:
					case DOMINATION_GAME:
					case ZA_GAME:
					case SURVIVAL_GAME:
					case BATTLE_ROYALE_GAME:
					case FFA_CLASSIC_GAME:
					case SOCCER_GAME:
					case X_GAME:
					case X2_GAME:
					case X3_GAME:
					case X4_GAME:
					case X5_GAME:
					case X6_GAME:
					case X7_GAME:
					case X8_GAME:
					case X9_GAME:
					case X10_GAME:
					case X11_GAME:
					case X12_GAME:
					case X13_GAME:
					case X14_GAME:
					case X15_GAME:
					case X16_GAME:
					case X17_GAME:
					case X18_GAME:
					case X19_GAME:
					case X20_GAME:
					case X21_GAME:
					case CAMPGAIN_GAME:
					case SPLIT_16X_GAME:
					case CRAZY_SPLIT_GAME:
					case ROYALEDUO_GAME:
						inviteButton.setVisibility(busy ? View.VISIBLE : View.GONE);
						joinButton.setVisibility(busy ? View.VISIBLE : View.GONE);
						spectateButton.setVisibility(busy ? View.VISIBLE : View.GONE);
						messageButton.setVisibility(View.VISIBLE);
						break;
					case CHAT_LOBBY:
						inviteButton.setVisibility(busy ? View.VISIBLE : View.GONE);
						joinButton.setVisibility(busy ? View.VISIBLE : View.GONE);
						spectateButton.setVisibility(View.GONE);
						messageButton.setVisibility(View.VISIBLE);
						break;
					case ARENA:
					case TEAM_ARENA:
					case TOURNEY:
					case CLAN_WAR:
						inviteButton.setVisibility(busy ? View.VISIBLE : View.GONE);
						joinButton.setVisibility(View.GONE);
						spectateButton.setVisibility(busy ? View.VISIBLE : View.GONE);
						messageButton.setVisibility(View.VISIBLE);
						break;
					default:
						inviteButton.setVisibility(View.GONE);
						joinButton.setVisibility(View.GONE);
						spectateButton.setVisibility(View.GONE);
						messageButton.setVisibility(View.GONE);
						break;
				}
				
				// Green is the default color. Only OFFLINE and unknown rooms switch it to red, and
				// LOADING switches it to white.
				statusText.setTextColor(Color.rgb(0, 255, 0));
				
				// A pinned listing gets the MAYHEM string and a space in front of every status
				// label below.
				String prefix = "";
				if (friend.pinned)
					prefix = activity.getString(R.string.MAYHEM) + " ";

				String text;
				// Cleared for states with no game behind them, such as offline, online, lobby,
				// arena and loading, so no access suffix is added for them.
				boolean includeVisibilityAndTagged = true;
				switch (friend.roomType) {
					case OFFLINE:
						statusText.setTextColor(Color.rgb(255, 0, 0));
						text = prefix + activity.getString(R.string.Offline);
						includeVisibilityAndTagged = false;
						break;
					case ONLINE_UNKNOWN:
						text = prefix + activity.getString(R.string.Online);
						includeVisibilityAndTagged = false;
						break;
					case CLAN_WAR:
						text = prefix + activity.getString(R.string.Clan_War);
						includeVisibilityAndTagged = false;
						break;
					case TOURNEY:
						text = prefix + activity.getString(R.string.Tournament);
						includeVisibilityAndTagged = false;
						break;
					case ARENA:
						text = prefix + activity.getString(R.string.Arena);
						includeVisibilityAndTagged = false;
						break;
					case TEAM_ARENA:
						text = prefix + activity.getString(R.string.Team_Arena);
						includeVisibilityAndTagged = false;
						break;
					case FFA_GAME:
						text = prefix + activity.getString(R.string.FFA);
						break;
					case FFA_ULTRA_GAME:
						text = prefix + activity.getString(R.string.FFA_ULTRA);
						break;
					case CHAT_LOBBY:
						text = prefix + activity.getString(R.string.CHAT);
						includeVisibilityAndTagged = false;
						break;
					case FFA_CLASSIC_GAME:
						text = prefix + activity.getString(R.string.FFA_CLASSIC);
						break;
					case FFA_TIME_GAME:
						text = prefix + activity.getString(R.string.FFA_TIME);
						break;
					case TEAM_DEATHMATCH_GAME:
						text = prefix + activity.getString(R.string.TEAM_DEATHMATCH);
						break;
					case TEAM_TIME_GAME:
						text = prefix + activity.getString(R.string.TEAMS_TIME);
						break;
					case SOCCER_GAME:
						text = prefix + activity.getString(R.string.SOCCER);
						break;
					case SPLIT_16X_GAME:
						text = prefix + activity.getString(R.string.SPLIT_16X);
						break;
					case CRAZY_SPLIT_GAME:
						text = prefix + activity.getString(R.string.CRAZY_SPLIT);
						break;
					case CTF_GAME:
						text = prefix + activity.getString(R.string.CTF);
						break;
					case BATTLE_ROYALE_GAME:
						text = prefix + activity.getString(R.string.BATTLE_ROYALE);
						break;
					case CAMPGAIN_GAME:
						text = prefix + activity.getString(R.string.CAMPAIGN);
						break;
					case TEAM_GAME:
						text = prefix + activity.getString(R.string.TEAMS);
						break;
					case ROYALEDUO_GAME:
						text = prefix + activity.getString(R.string.ROYALE_DUO);
						break;
					case SURVIVAL_GAME:
						text = prefix + activity.getString(R.string.SURVIVAL);
						break;
					case DOMINATION_GAME:
						text = prefix + activity.getString(R.string.DOMINATION);
						break;
					case ZA_GAME:
						text = prefix + activity.getString(R.string.ZOMBIE_APOCALYPSE);
						break;
					case PAINT_GAME:
						text = prefix + activity.getString(R.string.PAINT);
						break;
					case X_GAME:
						text = prefix + DisplayUtils.getGameModeShortName(GameMode.X, activity.getResources());
						break;
					case X2_GAME:
						text = prefix + DisplayUtils.getGameModeShortName(GameMode.X2, activity.getResources());
						break;
					case X3_GAME:
						text = prefix + DisplayUtils.getGameModeShortName(GameMode.X3, activity.getResources());
						break;
					case X4_GAME:
						text = prefix + DisplayUtils.getGameModeShortName(GameMode.X4, activity.getResources());
						break;
					case X5_GAME:
						text = prefix + DisplayUtils.getGameModeShortName(GameMode.X5, activity.getResources());
						break;
					case X6_GAME:
						text = prefix + DisplayUtils.getGameModeShortName(GameMode.X6, activity.getResources());
						break;
					case X7_GAME:
						text = prefix + DisplayUtils.getGameModeShortName(GameMode.X7, activity.getResources());
						break;
					case X8_GAME:
						text = prefix + DisplayUtils.getGameModeShortName(GameMode.X8, activity.getResources());
						break;
					case X9_GAME:
						// X9 uses a fixed string resource. The other X modes get their label from
						// DisplayUtils.getGameModeShortName.
						text = prefix + activity.getString(R.string.TRICK_MODE);
						break;
					case X10_GAME:
						text = prefix + DisplayUtils.getGameModeShortName(GameMode.X10, activity.getResources());
						break;
					case X11_GAME:
						text = prefix + DisplayUtils.getGameModeShortName(GameMode.X11, activity.getResources());
						break;
					case X12_GAME:
						text = prefix + DisplayUtils.getGameModeShortName(GameMode.X12, activity.getResources());
						break;
					case X13_GAME:
						text = prefix + DisplayUtils.getGameModeShortName(GameMode.X13, activity.getResources());
						break;
					case X14_GAME:
						text = prefix + DisplayUtils.getGameModeShortName(GameMode.X14, activity.getResources());
						break;
					case X15_GAME:
						text = prefix + DisplayUtils.getGameModeShortName(GameMode.X15, activity.getResources());
						break;
					case X16_GAME:
						text = prefix + DisplayUtils.getGameModeShortName(GameMode.X16, activity.getResources());
						break;
					case X17_GAME:
						text = prefix + DisplayUtils.getGameModeShortName(GameMode.X17, activity.getResources());
						break;
					case X18_GAME:
						text = prefix + DisplayUtils.getGameModeShortName(GameMode.X18, activity.getResources());
						break;
					case X19_GAME:
						text = prefix + DisplayUtils.getGameModeShortName(GameMode.X19, activity.getResources());
						break;
					case X20_GAME:
						text = prefix + DisplayUtils.getGameModeShortName(GameMode.X20, activity.getResources());
						break;
					case X21_GAME:
						text = prefix + DisplayUtils.getGameModeShortName(GameMode.X21, activity.getResources());
						break;
					case LOADING:
						statusText.setTextColor(Color.rgb(255, 255, 255));
						text = prefix + activity.getString(R.string.Loading___);
						includeVisibilityAndTagged = false;
						break;
					default:
						statusText.setTextColor(Color.rgb(255, 0, 0));
						text = prefix + activity.getString(R.string.Unknown);
						includeVisibilityAndTagged = false;
						break;
				}

				// Example: an FFA room, public and not tagged, not pinned, shows the FFA string
				// followed by " (" plus the Public string plus ")". If the room were tagged, the
				// suffix would be the Hidden string instead.
				if (includeVisibilityAndTagged)
					statusText.setText(text + " (" + describeAccess(friend.visibility, friend.tagged) + ")");
				else
					statusText.setText(text);

				// The location line is shown for every room type except OFFLINE, LOADING and
				// UNKNOWN. It is built as variant name, tier in parentheses, then region name. It
				// is green when the local busy flag is set and red otherwise.
				if (friend.roomType != RoomType.OFFLINE && friend.roomType != RoomType.LOADING && friend.roomType != RoomType.UNKNOWN) {
					locationText.setVisibility(View.VISIBLE);
					locationText.setText(DisplayUtils.getVariantName(friend.serverStatus, activity.getResources()) + " (" + friend.tier + ") " + DisplayUtils.getRegionName(friend.region, activity.getResources()));
					locationText.setTextColor(busy ? Color.rgb(0, 255, 0) : Color.rgb(255, 0, 0));
				} else
					locationText.setVisibility(View.GONE);

				break;
			default:
				break;
		}
		// Runs on every path through the switch, so the forced MUTUAL status used while selecting
		// a mod never leaks into sorting or later binds.
		friend.friendStatus = oldStatus;
	}

	/**
	 * Sort order used by applyStatuses. Lower results come first. The keys, in priority order,
	 * are: highlighted channel first, favorites first, lower friend-status rank, higher room
	 * weight, newer createdAt, then lower serverId.
	 */
	private int compareFriends(final ServerListing left, final ServerListing right) {
		ChatChannel ccl = activity.audio.findChannel(left.serverId);
		ChatChannel ccr = activity.audio.findChannel(right.serverId);
		
		// Highlight only counts when both listings have a channel. If either lookup returns null,
		// the comparison falls through to the favorite flag. The extreme return values only carry
		// a sign, with right highlighted giving positive so it sorts first.
		if (ccl != null && ccr != null && ccl.highlighted != ccr.highlighted)
			return ccr.highlighted ? Integer.MAX_VALUE : Integer.MIN_VALUE;

		// The halved extremes act like the highlight step: a positive result when only right is a
		// favorite puts right first.
		if (left.busy != right.busy)
			return right.busy ? Integer.MAX_VALUE / 2 : Integer.MIN_VALUE / 2;

		int x = left.friendStatus.getRank() - right.friendStatus.getRank();
		if (x != 0)
			return x;

		// Reversed operands sort higher room weights first.
		x = right.roomType.getWeight() - left.roomType.getWeight();
		if (x != 0)
			return x;

		// A missing createdAt counts as 0 ms, so listings without a date sort after dated ones at
		// this step.
		long l = left.createdAt == null ? 0 : left.createdAt.getTime();
		long r = right.createdAt == null ? 0 : right.createdAt.getTime();
		// Compares in whole seconds, newer first. Example: l = 5000 ms and r = 12000 ms gives
		// (12000 - 5000) / 1000 = 7, a positive result, so right comes first. Gaps under 1000 ms
		// give 0 and fall through to the id step.
		x = (int) ((r - l) / 1000);

		if (x != 0)
			return x;

		// Equals left.serverId - right.serverId, so ids ascend as the last tie-break.
		return -(right.serverId - left.serverId);
	}

	/**
	 * Callback for requestFriends after a single accept. It replaces every item with the fetched
	 * result. Elements are cast to ServerListing, so any other element type throws
	 * ClassCastException.
	 */
	private void reloadFriends(ArrayList result, int count) {
		if (activity == null)
			return;
		clear();
		addAll(result);
		notifyDataSetChanged();

		List<ServerListing> mutuals = new ArrayList<>();
		for (Object o : result)
			if (((ServerListing) o).friendStatus == FriendStatus.MUTUAL)
				mutuals.add(((ServerListing) o));

		// An empty result skips setFriends, so the game client keeps whatever mutual list it was
		// last given.
		if (result.size() > 0)
			activity.gameClient.setFriends(mutuals);
	}

	/**
	 * Tap on the accept button. It marks the friend MUTUAL locally and rebinds the row at once, so
	 * message and remove show before the server replies. It then fetches the whole list again, and
	 * reloadFriends replaces it.
	 */
	private void acceptRequest(ServerListing friend, TextView statusText, TextView locationText, ImageButton inviteButton, ImageButton joinButton, ImageButton spectateButton, ImageButton acceptButton,
			ImageButton removeButton, ImageButton messageButton, ImageView possibleContentView, ImageView requestIcon, View v) {
		activity.account.requestFriend(friend.serverId);
		friend.friendStatus = FriendStatus.MUTUAL;
		bindRow(friend, statusText, locationText, inviteButton, joinButton, spectateButton, acceptButton, removeButton, messageButton, possibleContentView, requestIcon);
		notifyDataSetChanged();
		activity.account.requestFriends(sortVisibility, sortDirection, "", activity.musicEnabled, activity.musicEnabled2, this::reloadFriends);
	}

	/**
	 * Called by the Yes button of the non-private join confirmation.
	 */
	private void joinFriend(ServerListing sl, DialogInterface dialog, int which) {
		if (activity == null)
			return;
		activity.gameClient.join(sl);
	}

	/**
	 * Join flow. A tagged room first asks for a private game name, and OK passes it to
	 * createPrivateGame and then joinPrivate. Any other room asks for a plain yes or no before
	 * joinFriend.
	 */
	private void showJoinDialog(final ServerListing sl, View v) {
		if (sl.tagged) {
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			alert.setTitle(activity.getString(R.string.Specify_private_game_name));
			final EditText input = new EditText(activity);
			input.setInputType(InputType.TYPE_CLASS_TEXT);
			alert.setView(input);
			alert.setPositiveButton(activity.getResources().getString(R.string.OK), (dialog, which) -> createPrivateGame(input, sl, dialog, which));
			alert.setNegativeButton(activity.getResources().getString(R.string.CANCEL), FriendListAdapter::cancelDialog);
			AlertDialog dialog = alert.create();
			// The window is made non-focusable before show and its system UI visibility is copied
			// from the activity's decor view. Clearing the flag afterwards lets the text field
			// take focus and the keyboard, which is forced visible by the soft input mode above.
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			dialog.show();
			dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		} else
			new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(activity.getString(R.string.Are_You_Sure_))
					.setMessage(activity.getString(R.string.JOIN) + ": " + sl.getName(activity.settings.getFriendlyNames())).setPositiveButton(activity.getString(R.string.Yes), (dialog, which) -> joinFriend(sl, dialog, which))
					.setNegativeButton(activity.getString(R.string.No), null).show();
	}

	/**
	 * OK handler of the tagged spectate prompt. The typed text goes unchanged to
	 * gameClient.spectatePrivate. An empty field sends an empty string.
	 */
	private void joinPrivateGame(final EditText input, ServerListing sl, final DialogInterface dialog, final int whichButton) {
		if (activity == null)
			return;
		String value = input.getText().toString();
		activity.gameClient.spectatePrivate(sl, value);
	}

	private void spectateFriend(ServerListing sl, DialogInterface dialog, int which) {
		if (activity == null)
			return;
		activity.gameClient.spectate(sl);
	}

	/**
	 * Spectate flow, which mirrors showJoinDialog. A tagged room asks for a name and passes it to
	 * joinPrivateGame. Other rooms get a yes-or-no confirmation before spectateFriend. Cancel here
	 * passes a null listener, which simply closes the dialog.
	 */
	private void showSpectateDialog(final ServerListing sl, View v) {
		if (sl.tagged) {
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			alert.setTitle(activity.getString(R.string.Specify_private_game_name));
			final EditText input = new EditText(activity);
			input.setInputType(InputType.TYPE_CLASS_TEXT);
			alert.setView(input);
			alert.setPositiveButton(activity.getResources().getString(R.string.OK), (dialog, which) -> joinPrivateGame(input, sl, dialog, which));
			alert.setNegativeButton(activity.getResources().getString(R.string.CANCEL), null);
			AlertDialog dialog = alert.create();
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			dialog.show();
			dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		} else
			new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(activity.getString(R.string.Are_You_Sure_))
					.setMessage(activity.getString(R.string.SPECTATE) + ": " + sl.getName(activity.settings.getFriendlyNames()))
					.setPositiveButton(activity.getString(R.string.Yes), (dialog, which) -> spectateFriend(sl, dialog, which)).setNegativeButton(activity.getString(R.string.No), null).show();
	}

	/**
	 * Drops the friend's audio channel, tells the account service, then removes the item locally
	 * without fetching the list again.
	 */
	private void removeFriend(ServerListing sl, DialogInterface dialog, int which) {
		if (activity == null)
			return;
		activity.audio.removeChannel(sl.serverId);
		activity.account.removeFriend(sl.serverId, false);
		remove(sl);
		notifyDataSetChanged();
	}

	private void confirmRemove(ServerListing sl, View v) {
		new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(activity.getString(R.string.Are_You_Sure_))
				.setMessage(activity.getString(R.string.Remove_Friend) + ": " + sl.getName(activity.settings.getFriendlyNames()))
				.setPositiveButton(activity.getString(R.string.Yes), (dialog, which) -> removeFriend(sl, dialog, which)).setNegativeButton(activity.getString(R.string.No), null).show();
	}

	/**
	 * Reject-all handler. An id of -1 is passed to both services to cover every request at once.
	 */
	private void rejectAllRequests(DialogInterface dialog, int which) {
		if (activity == null)
			return;
		activity.audio.removeChannel(-1);
		activity.account.removeFriend(-1, false);
		// Matching items are collected first and removed afterwards, because removing inside the
		// index loop would shift positions and skip items.
		List<ServerListing> toRemove = new ArrayList<>();
		for (int x = 0; x < getCount(); x++) {
			ServerListing sl = getItem(x);
			if (sl.friendStatus == FriendStatus.REQUESTED)
				toRemove.add(sl);
		}
		for (ServerListing sl : toRemove)
			remove(sl);
		notifyDataSetChanged();
	}

	/**
	 * Long-press on the remove button. It returns true, which consumes the long press, only when
	 * the dialog opened for a REQUESTED row. For other rows it returns false, so the long press is
	 * not consumed.
	 */
	private boolean confirmRejectAll(ServerListing sl, View v) {
		if (sl.friendStatus == FriendStatus.REQUESTED)
			new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(activity.getString(R.string.Are_You_Sure_)).setMessage(activity.getString(R.string.REJECT_ALL_FRIEND_INVITATIONS_))
					.setPositiveButton(activity.getString(R.string.Yes), (dialog, which) -> rejectAllRequests(dialog, which)).setNegativeButton(activity.getString(R.string.No), null).show();
		else
			return false;
		return true;
	}

	/**
	 * Row tap in MANAGING mode. It stores the account id, a colorized clan title and a cleared
	 * error on the activity, then pushes the player menu screen, which presumably reads those
	 * fields.
	 */
	private void openFriendMenu(ServerListing sl, View v) {
		activity.viewedAccountId = sl.serverId;
		activity.pendingTitle = DisplayUtils.colorizeText(sl.address, sl.rawData, activity.friendNames.contains(sl.address), activity.clanNames.contains(sl.address));
		activity.errorMessage = null;
		activity.changeState(GameScreen.PLAYER_MENU, NavigationAction.ADD);
	}

	/**
	 * Callback for requestFriends after accept-all. It does the same list replacement and mutual
	 * push as reloadFriends.
	 */
	private void reloadAllFriends(ArrayList result, int count) {
		if (activity == null)
			return;
		clear();
		addAll(result);
		notifyDataSetChanged();

		List<ServerListing> mutuals = new ArrayList<>();
		for (Object o : result)
			if (((ServerListing) o).friendStatus == FriendStatus.MUTUAL)
				mutuals.add(((ServerListing) o));

		if (result.size() > 0)
			activity.gameClient.setFriends(mutuals);
	}

	/**
	 * Flips the favorite flag, sends it, and swaps the heart image in place. The list order is not
	 * changed until compareFriends runs again in applyStatuses.
	 */
	private void toggleFavorite(ServerListing sl, ImageView iv, View v) {
		sl.busy = !sl.busy;
		activity.account.requestBff(sl.serverId, sl.busy, false);
		iv.setImageResource(sl.busy ? R.drawable.heart : R.drawable.heart_dark);
	}

	/**
	 * Accept-all handler. It sends id -1, marks every REQUESTED item MUTUAL locally, and rebinds
	 * only the row that was long-pressed. notifyDataSetChanged refreshes the other rows before the
	 * fetched list replaces them through reloadAllFriends.
	 */
	private void acceptAllRequests(ServerListing sl, TextView tv, TextView locationText, ImageButton inviteButton, ImageButton joinButton, ImageButton spectateButton, ImageButton acceptButton, ImageButton removeButton, ImageButton messageButton,
			ImageView favorite, ImageView requestIcon, DialogInterface dialog, int which) {
		if (activity == null)
			return;
		activity.account.requestFriend(-1);
		for (int x = 0; x < getCount(); x++) {
			ServerListing s = getItem(x);
			if (s.friendStatus == FriendStatus.REQUESTED)
				s.friendStatus = FriendStatus.MUTUAL;
		}
		bindRow(sl, tv, locationText, inviteButton, joinButton, spectateButton, acceptButton, removeButton, messageButton, favorite, requestIcon);
		notifyDataSetChanged();
		activity.account.requestFriends(sortVisibility, sortDirection, "", activity.musicEnabled, activity.musicEnabled2, this::reloadAllFriends);
	}

	/**
	 * Long-press on the accept button. It returns true only when a confirmation dialog is shown
	 * for a REQUESTED row. The Yes listener is a DialogClickHandler built from this adapter, the
	 * listing and every row view, so accept-all can rebind that row.
	 */
	private boolean confirmAcceptAll(ServerListing sl, TextView tv, TextView locationText, ImageButton inviteButton, ImageButton joinButton, ImageButton spectateButton, ImageButton acceptButton, ImageButton removeButton, ImageButton messageButton,
			ImageView favorite, ImageView requestIcon, View v) {
		if (sl.friendStatus == FriendStatus.REQUESTED)
			new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(activity.getString(R.string.Are_You_Sure_)).setMessage(activity.getString(R.string.ACCEPT_ALL_FRIEND_INVITATIONS_))

					.setPositiveButton(activity.getString(R.string.Yes), new DialogClickHandler(this, sl, tv, locationText, inviteButton, joinButton, spectateButton, acceptButton, removeButton, messageButton, favorite, requestIcon)).setNegativeButton(activity.getString(R.string.No), null).show();
		else
			return false;
		return true;
	}

	/**
	 * Opens the chat screen for this friend through the same viewedAccountId field that the player
	 * menu uses.
	 */
	private void openChat(ServerListing sl, View v) {
		activity.viewedAccountId = sl.serverId;
		activity.changeState(GameScreen.FRIEND_CHAT, NavigationAction.ADD);
	}

	private void sendInvite(ServerListing sl, DialogInterface dialog, int which) {
		if (activity == null)
			return;
		activity.gameClient.invite(InviteStatus.REQUESTING, sl.serverId);
	}

	private void confirmInvite(ServerListing sl, View v) {
		new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(activity.getString(R.string.Are_You_Sure_))
				.setMessage(activity.getString(R.string.INVITE) + ": " + sl.getName(activity.settings.getFriendlyNames()))
				.setPositiveButton(activity.getString(R.string.Yes), (dialog, which) -> sendInvite(sl, dialog, which)).setNegativeButton(activity.getString(R.string.No), null).show();
	}

	/**
	 * OK handler of the tagged join prompt. The typed text goes unchanged to
	 * gameClient.joinPrivate.
	 */
	private void createPrivateGame(final EditText input, ServerListing sl, final DialogInterface dialog, final int whichButton) {
		if (activity == null)
			return;
		String value = input.getText().toString();
		activity.gameClient.joinPrivate(sl, value);
	}

	private static void cancelDialog(DialogInterface dialog, int which) {
		dialog.cancel();
	}

	/**
	 * Text for the access suffix of a status line. A tagged room always reads Hidden, whatever its
	 * visibility. Visibility values other than PRIVATE and PUBLIC read Unknown.
	 */
	private String describeAccess(Visibility visibility, boolean tagged) {
		if (tagged)
			return activity.getString(R.string.Hidden);

		switch (visibility) {
			case PRIVATE:
				return activity.getString(R.string.Private);
			case PUBLIC:
				return activity.getString(R.string.Public);
			default:
				return activity.getString(R.string.Unknown);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when one is given. Every view state below is therefore set on
		// each call, so nothing carries over from the friend the row showed before.
		View view = convertView;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.item_friend, parent, false);
		}

		// Guards against a stale position after the list shrank. It returns the row unfilled.
		if (position >= getCount())
			return view;

		final ServerListing friend = getItem(position);
		if (friend == null)
			return view;

		TextView nameText = view.findViewById(R.id.tvName);
		TextView clanText = view.findViewById(R.id.tvClan);
		ImageView role = view.findViewById(R.id.ivRole);
		TextView addendum = view.findViewById(R.id.tvAddendum);
		TextView statusText = view.findViewById(R.id.tvStatus);
		TextView locationText = view.findViewById(R.id.tvLocation);

		nameText.setText(friend.getName(activity.settings.getFriendlyNames()));
		// Incoming requests show the account id. Other rows show the level derived from the
		// timestamp field, the creation date when present, and a red banned-until date when
		// updatedAt is set, otherwise sky blue.
		if (friend.friendStatus == FriendStatus.REQUESTED)
			addendum.setText(activity.getString(R.string.Account_ID) + " " + friend.serverId);
		else {
			String xpInfo = activity.getString(R.string.Level) + " " + XpCurve.levelForSlow(friend.timestamp);
			if (friend.createdAt != null) {
				xpInfo += " (" + DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(friend.createdAt) + ')';
			}
			if (friend.updatedAt != null) {
				DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
				xpInfo += " | " + activity.getString(R.string.banned_until) + ": " + dateFormat.format(friend.updatedAt);
				addendum.setTextColor(activity.getResources().getColor(R.color.Red));	
			} else {
				addendum.setTextColor(activity.getResources().getColor(R.color.SkyBlue));
			}
			addendum.setText(new SpannableString(xpInfo));
		}

		// The clan text is shown for every connection state except INVALID.
		if (friend.connectionState != Rank.INVALID) {
			clanText.setText(DisplayUtils.colorizeText(friend.address, friend.rawData, activity.friendNames.contains(friend.address), activity.clanNames.contains(friend.address)));
			clanText.setVisibility(View.VISIBLE);
		} else
			clanText.setVisibility(View.GONE);

		// Each role state picks a colored star. INVALID hides it but keeps its space. Any other
		// state leaves the image the recycled row already had.
		switch (friend.connectionState) {
			case LEADER:
				role.setImageResource(R.drawable.gold_star);
				role.setVisibility(View.VISIBLE);
				break;
			case DIAMOND:
				role.setImageResource(R.drawable.orange_star);
				role.setVisibility(View.VISIBLE);
				break;
			case ADMIN:
				role.setImageResource(R.drawable.blue_star);
				role.setVisibility(View.VISIBLE);
				break;
			case MEMBER:
				role.setImageResource(R.drawable.green_star);
				role.setVisibility(View.VISIBLE);
				break;
			case ELDER:
				role.setImageResource(R.drawable.teal_star);
				role.setVisibility(View.VISIBLE);
				break;
			case INITIATE:
				role.setImageResource(R.drawable.pink_star);
				role.setVisibility(View.VISIBLE);
				break;
			case INVALID:
				role.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
		}

		final ImageButton ibInvite = view.findViewById(R.id.ibInvite);
		final ImageButton ibJoin = view.findViewById(R.id.ibJoin);
		final ImageButton ibSpectate = view.findViewById(R.id.ibSpectate);
		final ImageButton ibAccept = view.findViewById(R.id.ibAccept);
		final ImageButton ibRemove = view.findViewById(R.id.ibRemove);
		final ImageButton ibMessage = view.findViewById(R.id.ibMessages);
		final ImageView ivExc = view.findViewById(R.id.ivExclamation);
		final ImageView ivBFF = view.findViewById(R.id.ivBFF);

		// Bound before the mode check, so the non-managing branch can then override the button
		// visibility set by bindRow.
		bindRow(friend, statusText, locationText, ibInvite, ibJoin, ibSpectate, ibAccept, ibRemove, ibMessage, ivExc, ivBFF);

		// Listeners are attached only in MANAGING mode. The long presses on accept and remove open
		// the accept-all and reject-all confirmations.
		if (mode == Mode.MANAGING) {
			ibAccept.setOnClickListener(v -> acceptRequest(friend, statusText, locationText, ibInvite, ibJoin, ibSpectate, ibAccept, ibRemove, ibMessage, ivExc, ivBFF, v));
			ibAccept.setOnLongClickListener(v -> confirmAcceptAll(friend, statusText, locationText, ibInvite, ibJoin, ibSpectate, ibAccept, ibRemove, ibMessage, ivExc, ivBFF, v));
			ibMessage.setOnClickListener(v -> openChat(friend, v));
			ibInvite.setOnClickListener(v -> confirmInvite(friend, v));
			ibJoin.setOnClickListener(v -> showJoinDialog(friend, v));
			ibSpectate.setOnClickListener(v -> showSpectateDialog(friend, v));
			ibRemove.setOnClickListener(v -> confirmRemove(friend, v));
			ibRemove.setOnLongClickListener(v -> confirmRejectAll(friend, v));
			view.setOnClickListener(v -> openFriendMenu(friend, v));
		} else {
			// Selecting modes show no actions, and a row tap does nothing here.
			ibMessage.setVisibility(View.GONE);
			ibAccept.setVisibility(View.GONE);
			ibRemove.setVisibility(View.GONE);
			ibJoin.setVisibility(View.GONE);
			ibInvite.setVisibility(View.GONE);
			ibSpectate.setVisibility(View.GONE);
			ivExc.setVisibility(View.GONE);
		}

		// Set in every mode, so the favorite heart can be toggled even while selecting.
		ivBFF.setOnClickListener(v -> toggleFavorite(friend, ivBFF, v));

		return view;
	}

	/**
	 * Stores the sort arguments. They are only read when an accept triggers a fresh
	 * requestFriends.
	 */
	public void setSort(int visibility, int sortDirection) {
		sortVisibility = visibility;
		this.sortDirection = sortDirection;
	}

	/**
	 * Merges live room data into the listings. ids and the six other arrays are parallel: entry y
	 * of each describes server ids[y], so every array must be at least as long as ids. Listings
	 * with no matching id are set OFFLINE, and their other fields keep their old values. The list
	 * is then sorted by compareFriends and redrawn.
	 */
	public void applyStatuses(int[] ids, RoomType[] rt, Visibility[] com, boolean[] tagged, Region[] regions, Flavor[] flavors, short[] tiers) {
		for (int x = 0; x < getCount(); x++) {
			ServerListing sl = getItem(x);
			boolean found = false;
			for (int y = 0; y < ids.length; y++) {
				if (sl.serverId == ids[y]) {
					sl.roomType = rt[y];
					sl.visibility = com[y];
					sl.tagged = tagged[y];
					sl.serverStatus = flavors[y];
					sl.region = regions[y];
					sl.tier = tiers[y];
					found = true;
					break;
				}
			}
			if (!found)
				sl.roomType = RoomType.OFFLINE;
		}
		sort(this::compareFriends);
		notifyDataSetChanged();
	}

	/**
	 * Marks every listing OFFLINE without redrawing or sorting. Rows keep their old look until the
	 * next notify, for example from applyStatuses.
	 */
	public void setAllOffline() {
		for (int x = 0; x < getCount(); x++) {
			(getItem(x)).roomType = RoomType.OFFLINE;
		}
	}

	// Entry points for the accept-all dialog listener and the accept button listener
	public static void invokeAcceptAll(FriendListAdapter adapter, ServerListing sl, TextView status, TextView locationText, ImageButton inviteButton, ImageButton joinButton, ImageButton spectateButton, ImageButton acceptButton,
			ImageButton removeButton, ImageButton messageButton, ImageView exclamation, ImageView bff, DialogInterface dialog, int which) {
		// Static call into acceptAllRequests, with the arguments forwarded unchanged.
		adapter.acceptAllRequests(sl, status, locationText, inviteButton, joinButton, spectateButton, acceptButton, removeButton, messageButton, exclamation, bff, dialog, which);
	}

	public static void invokeAccept(FriendListAdapter adapter, ServerListing sl, TextView status, TextView locationText, ImageButton inviteButton, ImageButton joinButton, ImageButton spectateButton, ImageButton acceptButton,
			ImageButton removeButton, ImageButton messageButton, ImageView exclamation, ImageView bff, View v) {
		// Static call into acceptRequest, with the arguments forwarded unchanged.
		adapter.acceptRequest(sl, status, locationText, inviteButton, joinButton, spectateButton, acceptButton, removeButton, messageButton, exclamation, bff, v);
	}
}
