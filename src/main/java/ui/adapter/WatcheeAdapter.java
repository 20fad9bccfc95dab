package ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.util.DisplayUtils;

import app.game.GameLoop;
import app.game.InviteStatus;
import app.game.Flavor;
import app.game.Rank;
import app.game.Region;
import app.game.ServerListing;
import app.game.ServerListing.RoomType;
import app.game.Visibility;
import app.game.XpCurve;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.application.NavigationAction;

import app.model.GameScreen;

/**
 * Backed by its own per-group id lists and an id-to-listing cache instead of the superclass list,
 * so count, items, add, remove, clear and sort are all overridden to work on the current group.
 */
public class WatcheeAdapter extends ArrayAdapter<ServerListing> {
	public enum SortOrder {
		ID, LEVEL, DATE
	}

	public SortOrder sortOrder = SortOrder.ID;

	/**
	 * Group index 0..34 maps to the ids shown on that page. The constructor fills every index, so
	 * an index outside that range makes groupIds.get return null.
	 */
	private final Map<Integer, List<Integer>> groupIds = new HashMap<>();
	/**
	 * Static, so every instance of this adapter and RemoveConfirmListener see the same selected
	 * group.
	 */
	static int currentGroup = 0;

	/**
	 * Listings by id, shared by all groups. An id listed in several groups maps to one listing.
	 */
	private final Map<Integer, ServerListing> itemsById = new HashMap<>();

	/**
	 * Decimal substring matched against the id in getView. An empty string shows every row.
	 */
	public String filter = "";

	public WatcheeAdapter(MainActivity activity) {
		super(activity, R.layout.item_mod_watchee);
		this.activity = activity;

		// The adapter keeps its own lists, filled from settings.watcheeGroups. Removals must be
		// applied to both, as RemoveConfirmListener and the remove-all dialog do.
		for (int i = 0; i < 35; i++) {
			List<Integer> group = new ArrayList<>();
			groupIds.put(i, group);
			group.addAll(activity.settings.watches.get(i));
		}

		notifyDataSetChanged();
	}

	/**
	 * Sets every toggled view on each bind because rows are recycled. A view left untouched would
	 * keep the previous listing's state.
	 */
	private void updateRowViews(final ServerListing server, TextView tvStatus, TextView tvLocation, ImageButton ibInvite, ImageButton ibJoin, ImageButton ibSpectate, ImageButton ibAccept, ImageButton ibRemove, ImageButton ibMessages, View ivExclamation, final ImageView ivBff) {
		ivExclamation.setVisibility(View.INVISIBLE);
		ivBff.setImageResource(server.busy ? R.drawable.heart : R.drawable.heart_dark);

		// Invite, join and spectate are offered only when the listing's region matches the
		// configured region and its variant equals GameLoop.defaultTheme.
		boolean isTeamVariant = activity.settings.region == server.region && GameLoop.defaultTheme == server.serverStatus;

		tvLocation.setVisibility(View.GONE);
		ibAccept.setVisibility(View.GONE);
		ibRemove.setVisibility(View.VISIBLE);
		ibMessages.setVisibility(View.VISIBLE);

		switch (server.roomType) {
			case ARENA:
			case TOURNEY:
			case CLAN_WAR:
				ibInvite.setVisibility(isTeamVariant ? View.VISIBLE : View.GONE);
				ibJoin.setVisibility(View.GONE);
				ibSpectate.setVisibility(isTeamVariant ? View.VISIBLE : View.GONE);
				ibMessages.setVisibility(View.VISIBLE);
				break;
			case TEAM_ARENA:
				ibInvite.setVisibility(isTeamVariant ? View.VISIBLE : View.GONE);
				ibJoin.setVisibility(View.GONE);
				ibSpectate.setVisibility(isTeamVariant ? View.VISIBLE : View.GONE);
				ibMessages.setVisibility(View.VISIBLE);
				break;
			case CHAT_LOBBY:
				ibInvite.setVisibility(isTeamVariant ? View.VISIBLE : View.GONE);
				ibJoin.setVisibility(isTeamVariant ? View.VISIBLE : View.GONE);
				ibSpectate.setVisibility(View.GONE);
				ibMessages.setVisibility(View.VISIBLE);
				break;
			case OFFLINE:
				ibInvite.setVisibility(View.GONE);
				ibJoin.setVisibility(View.GONE);
				ibSpectate.setVisibility(View.GONE);
				ibMessages.setVisibility(View.VISIBLE);
				break;
			case ONLINE_UNKNOWN:
				ibInvite.setVisibility(isTeamVariant ? View.VISIBLE : View.GONE);
				ibJoin.setVisibility(View.GONE);
				ibSpectate.setVisibility(View.GONE);
				ibMessages.setVisibility(View.VISIBLE);
				break;
			case TEAM_TIME_GAME:
			case TEAM_GAME:
			case FFA_TIME_GAME:
			case CTF_GAME:
			case DOMINATION_GAME:
			case PAINT_GAME:
			case FFA_GAME:
			case FFA_ULTRA_GAME:
			case ZA_GAME:
			case SURVIVAL_GAME:
			case BATTLE_ROYALE_GAME:
			case SOCCER_GAME:
			case TEAM_DEATHMATCH_GAME:
			case X_GAME:
			case X2_GAME:
			case X3_GAME:
			case X4_GAME:
			case X5_GAME:
			case X6_GAME:
			case X7_GAME:
			case SPLIT_16X_GAME:
			case CRAZY_SPLIT_GAME:
			case CAMPGAIN_GAME:
			case ROYALEDUO_GAME:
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
			case FFA_CLASSIC_GAME:
				ibInvite.setVisibility(isTeamVariant ? View.VISIBLE : View.GONE);
				ibJoin.setVisibility(isTeamVariant ? View.VISIBLE : View.GONE);
				ibSpectate.setVisibility(isTeamVariant ? View.VISIBLE : View.GONE);
				ibMessages.setVisibility(View.VISIBLE);
				break;
			// Room types not listed above hide every action, including messages.
			default:
				ibInvite.setVisibility(View.GONE);
				ibJoin.setVisibility(View.GONE);
				ibSpectate.setVisibility(View.GONE);
				ibMessages.setVisibility(View.GONE);
				break;
		}

		DisplayUtils.setServerStatusText(tvStatus, server.roomType, server.pinned, server.visibility, server.tagged, activity.getResources());

		// Offline, loading and unknown rooms show no location.
		if (server.roomType == RoomType.OFFLINE || server.roomType == RoomType.LOADING || server.roomType == RoomType.UNKNOWN)
			tvLocation.setVisibility(View.GONE);
		else {
			tvLocation.setVisibility(View.VISIBLE);
			// For example "<variant> (3) <region>" for tier 3.
			tvLocation.setText(DisplayUtils.getVariantName(server.serverStatus, activity.getResources()) + " (" + server.tier + ") " + DisplayUtils.getRegionName(server.region, activity.getResources()));
			// Green when the actions are offered, red otherwise.
			tvLocation.setTextColor(isTeamVariant ? Color.rgb(0, 255, 0) : Color.rgb(255, 0, 0));
		}
	}

	/**
	 * The arrays are parallel: index j of each describes ids[j], so every array must be at least
	 * as long as ids.
	 */
	public void updateStatuses(int[] ids, RoomType[] roomTypes, Visibility[] visibility, boolean[] tagged, Region[] regions,
			@SuppressWarnings("SameParameterValue") Flavor[] serverStatuses, short[] tiers) {
		// Walks every group, not only the current one, so switching groups shows fresh states. A
		// listing whose id is in several groups is updated once per group.
		for (List<Integer> group : groupIds.values())
			for (int i = 0; i < group.size(); i++) {
				ServerListing server = itemsById.get(group.get(i));

				if (server == null)
					server = new ServerListing(group.get(i));

				boolean containsValueInArray = false;
				for (int j = 0; j < ids.length; j++)
					if (server.serverId == ids[j]) {
						server.roomType = roomTypes[j];
						server.visibility = visibility[j];
						server.tagged = tagged[j];
						server.serverStatus = serverStatuses[j];
						server.region = regions[j];
						server.tier = tiers[j];
						containsValueInArray = true;
						break;
					}

				// Ids absent from this update are marked offline.
				if (!containsValueInArray)
					server.roomType = RoomType.OFFLINE;
			}

		// Room types drive the ID and LEVEL orderings, so the list is resorted after they change.
		sort(null);
		notifyDataSetChanged();
	}

	/**
	 * ordinal must be 0..2, or values() throws ArrayIndexOutOfBoundsException.
	 */
	public SortOrder setSortOrder(int ordinal) {
		sortOrder = SortOrder.values()[ordinal];
		sort(null);
		notifyDataSetChanged();
		return sortOrder;
	}

	/**
	 * Only refreshes listings. Ids not already in a group are still not shown.
	 */
	public void cacheItems(List<ServerListing> serverListings) {
		for (ServerListing serverListing : serverListings)
			itemsById.put(serverListing.serverId, serverListing);
		notifyDataSetChanged();
	}

	/**
	 * Empties only the current group. Other groups and the listing cache keep their contents.
	 */
	@Override
	public void clear() {
		groupIds.get(currentGroup).clear();
	}

	@Override
	public int getCount() {
		return groupIds.get(currentGroup).size();
	}

	final MainActivity activity;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View listItem = convertView;
		// A Space returned for a filtered-out row has none of the item views, so it is never
		// reused as one.
		if ((listItem == null) || (listItem instanceof Space)) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			listItem = inflater.inflate(R.layout.item_mod_watchee, parent, false);
		}

		final ServerListing server = getItem(position);

		// getItem returns null for a position outside the current group, and the row is returned
		// unbound.
		if (server == null)
			return listItem;

		// Rows that fail the filter become empty Spaces instead of being dropped, so getCount and
		// positions stay unchanged. For example, filter "12" keeps id 3125.
		if ((filter.length() > 0) && (!String.valueOf(server.serverId).contains(filter)))
			return new Space(activity);

		TextView tvName = listItem.findViewById(R.id.tvName);
		TextView tvClan = listItem.findViewById(R.id.tvClan);
		ImageView ivRole = listItem.findViewById(R.id.ivRole);
		TextView tvAddendum = listItem.findViewById(R.id.tvAddendum);
		TextView tvStatus = listItem.findViewById(R.id.tvStatus);
		TextView tvLocation = listItem.findViewById(R.id.tvLocation);

		tvName.setText(server.getName(activity.settings.getFriendlyNames()));
		tvName.setVisibility(View.VISIBLE);

		// For example "<Account_ID> 42 | <Level> 7", with the short creation date appended when
		// known.
		String addendum = activity.getString(R.string.Account_ID) + " " + server.serverId + " | " + activity.getString(R.string.Level) + " " + XpCurve.levelForSlow(server.timestamp);
		if (server.createdAt != null)
			addendum += " (" + DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(server.createdAt) + ")";

		int startPosHighlight = -1;
		int endPosHighlight = -1;

		if (server.expiresAt != null) {
			DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());

			// The +3 skips the " | " separator, so the highlight starts at the Joined label.
			startPosHighlight = addendum.length() + 3;
			addendum += " | " + activity.getString(R.string.Joined) + " " + dateFormat.format(server.expiresAt);

			long millisSinceJoin = new Date().getTime() - server.expiresAt.getTime();
			// Within 24 hours (86,400,000 ms) of the expiresAt date, a "*" is appended and the
			// label, date and star are highlighted. Otherwise the start is reset and no span is
			// set.
			if (millisSinceJoin <= 86400000L) {
				addendum += "*";
				endPosHighlight = addendum.length();
			} else
				startPosHighlight = -1;
		}

		// An updatedAt date shows under the banned-until label and turns the line red. The
		// highlight span still overrides its own range.
		if (server.updatedAt != null) {
			DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());

			addendum += " | " + activity.getString(R.string.banned_until) + ": " + dateFormat.format(server.updatedAt);
			tvAddendum.setTextColor(activity.getResources().getColor(R.color.Red));
		} else
			tvAddendum.setTextColor(activity.getResources().getColor(R.color.SkyBlue));

		SpannableString spanString = new SpannableString(addendum);
		if (startPosHighlight != -1) {
			ForegroundColorSpan fcs = new ForegroundColorSpan(activity.getResources().getColor(R.color.HotPink));
			spanString.setSpan(fcs, startPosHighlight, endPosHighlight, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}

		tvAddendum.setText(spanString);

		tvAddendum.setVisibility(View.VISIBLE);

		// Clan text is hidden only for Rank.INVALID.
		if (server.connectionState != Rank.INVALID) {
			tvClan.setText(DisplayUtils.colorizeText(server.address, server.rawData, false, false));
			tvClan.setVisibility(View.VISIBLE);
		} else
			tvClan.setVisibility(View.GONE);
		switch (server.connectionState) {
			case LEADER:
				ivRole.setImageResource(R.drawable.gold_star);
				ivRole.setVisibility(View.VISIBLE);
				break;
			case DIAMOND:
				ivRole.setImageResource(R.drawable.orange_star);
				ivRole.setVisibility(View.VISIBLE);
				break;
			case ADMIN:
				ivRole.setImageResource(R.drawable.blue_star);
				ivRole.setVisibility(View.VISIBLE);
				break;
			case ELDER:
				ivRole.setImageResource(R.drawable.teal_star);
				ivRole.setVisibility(View.VISIBLE);
				break;
			case MEMBER:
				ivRole.setImageResource(R.drawable.green_star);
				ivRole.setVisibility(View.VISIBLE);
				break;
			case INITIATE:
				ivRole.setImageResource(R.drawable.pink_star);
				ivRole.setVisibility(View.VISIBLE);
				break;
			case INVALID:
				ivRole.setVisibility(View.INVISIBLE);
				break;
			// Other ranks leave the icon as the recycled row had it.
			default:
				break;
		}

		ImageButton ibInvite = listItem.findViewById(R.id.ibInvite);
		ImageButton ibJoin = listItem.findViewById(R.id.ibJoin);
		ImageButton ibSpectate = listItem.findViewById(R.id.ibSpectate);
		ImageButton ibAccept = listItem.findViewById(R.id.ibAccept);
		ImageButton ibRemove = listItem.findViewById(R.id.ibRemove);
		ImageButton ibMessages = listItem.findViewById(R.id.ibMessages);
		ImageView ivExclamation = listItem.findViewById(R.id.ivExclamation);
		ImageView ivBff = listItem.findViewById(R.id.ivBFF);

		updateRowViews(server, tvStatus, tvLocation, ibInvite, ibJoin, ibSpectate, ibAccept, ibRemove, ibMessages, ivExclamation, ivBff);

		// Listeners are replaced on each bind so they act on this row's listing. Each acts only
		// after a confirmation dialog.
		ibInvite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(activity.getString(R.string.Are_You_Sure_)).setMessage(activity.getString(R.string.INVITE) + ": " + server.getName(activity.settings.getFriendlyNames()))
						.setPositiveButton(activity.getString(R.string.Yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int which) {
								if (activity == null)
									return;

								activity.gameClient.sendInvite(InviteStatus.REQUESTING, server.serverId);
							}
						}).setNegativeButton(activity.getString(R.string.No), null).show();
			}
		});

		ibJoin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(activity.getString(R.string.Are_You_Sure_)).setMessage(activity.getString(R.string.JOIN) + ": " + server.getName(activity.settings.getFriendlyNames()))
						.setPositiveButton(activity.getString(R.string.Yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int which) {
								if (activity == null)
									return;

								activity.gameClient.joinPlayer(server);
							}
						}).setNegativeButton(activity.getString(R.string.No), null).show();
			}
		});

		ibSpectate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(activity.getString(R.string.Are_You_Sure_)).setMessage(activity.getString(R.string.SPECTATE) + ": " + server.getName(activity.settings.getFriendlyNames()))
						.setPositiveButton(activity.getString(R.string.Yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int which) {
								if (activity == null)
									return;

								activity.gameClient.spectatePlayerGame(server);
							}
						}).setNegativeButton(activity.getString(R.string.No), null).show();
			}
		});

		// A tap removes this listing after confirmation. A long press removes all of them.
		ibRemove.setOnClickListener(new RemoveClickListener(this, server));

		ibRemove.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(activity.getString(R.string.Are_You_Sure_))
						.setMessage(activity.getString(R.string.REMOVE) + " " + activity.getString(R.string.ALL))
						.setPositiveButton(activity.getString(R.string.Yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int which) {
								if (activity == null)
									return;

								// Collected first, because removing inside the index loop would
								// shift later positions and skip items.
								List<ServerListing> servers = new ArrayList<>();

								for (int i = 0; i < getCount(); i++) {
									ServerListing server = getItem(i);
									// Listings with the heart set (busy) are kept.
									if (!server.busy)
										servers.add(server);
								}

								// Removed from both the adapter's group and the saved settings
								// group.
								for (ServerListing server : servers) {
									remove(server);
									activity.settings.watches.get(currentGroup).remove((Integer) server.serverId);
								}

								notifyDataSetChanged();
							}
						}).setNegativeButton(activity.getString(R.string.No), null).show();
				return true;
			}
		});

		listItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.viewedAccountId = server.serverId;
				activity.pendingTitle = DisplayUtils.colorizeText(server.address, server.rawData, activity.friendNames.contains(server.address), activity.clanNames.contains(server.address));
				activity.errorMessage = null;
				activity.changeState(GameScreen.PLAYER_MENU, NavigationAction.ADD);
			}
		});

		ivBff.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(@SuppressWarnings("unused") View v) {
				// The icon flips at once from the local flag, without waiting on requestBff.
				server.busy = !server.busy;
				activity.account.requestBff(server.serverId, server.busy, false);
				ivBff.setImageResource(server.busy ? R.drawable.heart : R.drawable.heart_dark);
			}
		});

		// This runs after updateRowViews, so accept and messages stay hidden whatever it set.
		ibAccept.setVisibility(View.GONE);
		ibMessages.setVisibility(View.GONE);

		return listItem;
	}

	@Override
	public void add(ServerListing server) {
		if (server == null)
			return;

		addToGroup(server, currentGroup);
	}

	/**
	 * page must be 0..34. Duplicates are not checked, so an id already in the group is listed
	 * twice. The cached listing is replaced either way.
	 */
	public void addToGroup(ServerListing server, int page) {
		groupIds.get(page).add(server.serverId);
		itemsById.put(server.serverId, server);
	}

	@Override
	public void addAll(Collection<? extends ServerListing> collection) {
		for (ServerListing server : collection)
			add(server);
	}

	@Override
	public void addAll(ServerListing... items) {
		for (ServerListing item : items)
			add(item);
	}

	/**
	 * An id with no cached listing gets a bare placeholder, which is cached so later updates are
	 * seen here. Any failure, such as a position outside the group, yields null.
	 */
	@Override
	public ServerListing getItem(int position) {
		try {
			final int id = groupIds.get(currentGroup).get(position);
			ServerListing item = itemsById.get(id);
			if (item == null) {
				item = new ServerListing(id);
				itemsById.put(id, item);
			}
			return item;
        } catch (Exception ignored) {
			return null;
		}
	}

	public int getCurrentGroup() {
		return currentGroup;
	}

	@Override
	public void remove(ServerListing server) {
		if (server == null)
			return;

		// The cast to Integer makes List.remove drop the id value, not the element at that index.
		// Only the first occurrence goes, and the cache keeps the listing.
		groupIds.get(currentGroup).remove((Integer) server.serverId);
	}

	/**
	 * Static field, so the change applies to every instance.
	 */
	public void setCurrentGroup(int currentGroup) {
		WatcheeAdapter.currentGroup = currentGroup;
		sort(null);
		notifyDataSetChanged();
	}

	/**
	 * The comparator argument is ignored. The current group's ids are always ordered by sortOrder.
	 */
	@Override
	public void sort(final Comparator<? super ServerListing> comparator) {
		Collections.sort(groupIds.get(currentGroup), new Comparator<Integer>() {

			@Override
			public int compare(Integer id1, Integer id2) {
				ServerListing server1 = itemsById.get(id1);
				ServerListing server2 = itemsById.get(id2);
				// Ids without a cached listing fall back to descending id.
				if (server1 == null || server2 == null)
					return id2 - id1;

				switch (sortOrder) {
					// ID and LEVEL both put higher room-type weight first, then higher id or
					// higher level.
					case ID:
						if (server2.roomType.getWeight() != server1.roomType.getWeight())
							return server2.roomType.getWeight() - server1.roomType.getWeight();
						return id2 - id1;
					case LEVEL:
						if (server2.roomType.getWeight() != server1.roomType.getWeight())
							return server2.roomType.getWeight() - server1.roomType.getWeight();
						return XpCurve.levelForSlow(server2.timestamp) - XpCurve.levelForSlow(server1.timestamp);
					case DATE:
						// Newer creation comes first, compared in whole seconds. Dated listings
						// come before undated ones, and two undated listings are equal.
						if (server1.createdAt != null && server2.createdAt != null)
							return (int) ((server2.createdAt.getTime() - server1.createdAt.getTime()) / 1000);

						if (server1.createdAt != null)
							return -Integer.MAX_VALUE / 2;
						if (server2.createdAt != null)
							return Integer.MAX_VALUE / 2;

						return 0;
				}
				return id2 - id1;
			}
		});
	}
}
