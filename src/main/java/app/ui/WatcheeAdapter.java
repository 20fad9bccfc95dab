/*
 * Backs a list of watched accounts using 35 numbered lists of account ids, of which only the list
 * at the static selectedGroup is shown and edited. The constructor copies the lists from
 * gameState.watchLists, and Records are cached by id in itemCache, with getItem creating a bare
 * Record for an id it has not seen. The ArrayAdapter add, addAll, remove, clear, getCount and sort
 * overrides all work on the selected list and never call the base class, so the base class's own
 * item storage stays unused. getView fills each row from its Record, shows or hides the action
 * buttons by the record's kind and region, and attaches click listeners that carry the record and
 * an action code.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import app.enums.LevelFormatter;
import app.game.GameWorld;
import app.game.GuildRank;
import app.game.Record;
import app.util.GameUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import settings.ViewHelpers;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class WatcheeAdapter extends ArrayAdapter<Record>
{

	// index of the watch list that all add, remove and lookup calls work on
	public static int selectedGroup = 0;
	/**
	 * Maps each list index 0 to 34 to account ids, which are Record.count values, in display
	 * order. An adapter position is an index into the list at selectedGroup.
	 */
	public final HashMap<Integer, List<Integer>> groupedIds = new HashMap<>();
	/**
	 * Holds one Record per account id, shared by all lists. No method here removes entries, so an
	 * id taken out of a list keeps its cached Record.
	 */
	public final HashMap<Integer, Record> itemCache = new HashMap<>();

	public final MainActivity activity;
	public int viewMode = 1;
	/**
	 * When not empty, rows whose account id does not contain this text are drawn as empty Space
	 * views. For example, filter "12" keeps id 51203 and hides 5103.
	 */
	public String filterText = "";

	public WatcheeAdapter(MainActivity activity)
	{
		super(activity, R.layout.item_mod_watchee);
		this.activity = activity;
		// Copies each of the 35 saved lists into a new ArrayList, so adds and removals here leave
		// gameState.watchLists unchanged. Every index 0 to 34 must yield a non-null collection, or
		// addAll throws.
		for (int i = 0; i < 35; i++)
		{
			List<Integer> ids = new ArrayList<>();
			groupedIds.put(i, ids);
			ids.addAll(activity.gameState.watchLists.get(i));
		}
		notifyDataSetChanged();
	}

	public final void addItem(Record rec)
	{
		if (rec == null)
			return;

		// Appends to the selected list only. Adding the same id twice gives two rows, and the
		// cache keeps only the most recently added Record for that id.
		groupedIds.get(selectedGroup).add(rec.count);
		itemCache.put(rec.count, rec);
	}

	@Override
	public final void addAll(Record[] recCollection)
	{
		for (Record rec : recCollection)
			addItem(rec);
	}

	@Override
	public final Record getItem(int position)
	{
		try
		{
			// A position past the end of the list, or any other failure, returns null instead of
			// throwing.
			int id = groupedIds.get(selectedGroup).get(position);
			Record rec = itemCache.get(id);
			if (rec == null)
			{
				// An id without a cached Record gets one built from the id alone. It is cached, so
				// later calls return the same object until a full Record replaces it.
				rec = new Record(id);
				itemCache.put(id, rec);
			}
			return rec;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		// A recycled Space from a filtered-out row has none of the child views looked up below, so
		// it is replaced by a freshly inflated row.
		if (v == null || v instanceof Space)
		{
			LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.item_mod_watchee, parent, false);
		}

		final Record rec = getItem(position);
		if (rec == null)
			return v;

		// Returns a new Space rather than v. getCount does not change, so hidden rows still take
		// up positions.
		if (this.filterText.length() > 0 && !String.valueOf(rec.count).contains(this.filterText))
			return new Space(activity);

		TextView tvUsername = (TextView) v.findViewById(R.id.tvName);
		TextView tvClan = (TextView) v.findViewById(R.id.tvClan);
		ImageView ivRole = (ImageView) v.findViewById(R.id.ivRole);
		TextView tvAddendum = (TextView) v.findViewById(R.id.tvAddendum);
		TextView tvStatus = (TextView) v.findViewById(R.id.tvStatus);
		TextView tvSkill = (TextView) v.findViewById(R.id.tvLocation);

		tvUsername.setText(rec.lookupText(activity.gameState.friendlyNames));
		tvUsername.setVisibility(View.VISIBLE);

		StringBuilder addendum = new StringBuilder();
		ViewHelpers.appendResourceName(activity, R.string.Account_ID, addendum, " ");
		addendum.append(rec.count)
				.append(" | ").append(activity.getString(R.string.Level)).append(" ").append(LevelFormatter.format(rec.level));

		if (rec.lastOnline != null)
		{
			DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
			addendum.append(" (").append(dateFormat.format(rec.lastOnline)).append(")");
		}

		int newStartPos = -1;
		int newEndPos = -1;

		if (rec.joinedDate != null)
		{
			DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
			// startPos skips past the three-character " | " appended next, so the highlight begins
			// at the Joined label. For example, with 40 characters already present the span starts
			// at 43.
			int startPos = addendum.length() + 3;
			addendum.append(" | ");
			ViewHelpers.appendResourceName(activity, R.string.Joined, addendum, " ");
			addendum.append(dateFormat.format(rec.joinedDate));
			// joined within the last day: mark and highlight
			if (new Date().getTime() - rec.joinedDate.getTime() <= 86400000)
			{
				addendum.append("*");
				newStartPos = startPos;
				// The span end is taken after the "*", so the highlight covers the label, the date
				// and the star.
				newEndPos = addendum.length();
			}
		}

		if (rec.bannedUntil != null)
		{
			DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT,
					Locale.getDefault());
			addendum.append(" | ");
			ViewHelpers.appendResourceName(activity, R.string.banned_until, addendum, ": ");
			addendum.append(dateFormat.format(rec.bannedUntil));
			// The themed getColor overload is used from API 23 (M) onward, and the one-argument
			// form is used on older versions.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				tvAddendum.setTextColor(activity.getResources().getColor(R.color.Red, activity.getTheme()));
			else
				tvAddendum.setTextColor(activity.getResources().getColor(R.color.Red));
		}
		else
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				tvAddendum.setTextColor(activity.getResources().getColor(R.color.SkyBlue, activity.getTheme()));
			else
				tvAddendum.setTextColor(activity.getResources().getColor(R.color.SkyBlue));
		}

		SpannableString ss = new SpannableString(addendum);
		if (newStartPos != -1)
		{
			ForegroundColorSpan fcs8;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				fcs8 = new ForegroundColorSpan(activity.getResources().getColor(R.color.HotPink, activity.getTheme()));
			else
				fcs8 = new ForegroundColorSpan(activity.getResources().getColor(R.color.HotPink));
			ss.setSpan(fcs8, newStartPos, newEndPos, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		tvAddendum.setText(ss);
		tvAddendum.setVisibility(View.VISIBLE);

		// The clan line appears only when the rank is not invalid.
		if (rec.rank != GuildRank.invalid)
		{
			tvClan.setText(GameUtils.createColoredName(rec.title, rec.colors, false, false));
			tvClan.setVisibility(View.VISIBLE);
		}
		else
			tvClan.setVisibility(View.GONE);

		// Rank codes 1 to 6 pick a star color, and 0 hides the icon but keeps its space. Any other
		// code leaves the icon as the recycled view last had it.
		switch (rec.rank.code)
		{
			case 0:
				ivRole.setVisibility(View.INVISIBLE);
				break;
			case 1:
				ivRole.setImageResource(R.drawable.green_star);
				ivRole.setVisibility(View.VISIBLE);
				break;
			case 2:
				ivRole.setImageResource(R.drawable.blue_star);
				ivRole.setVisibility(View.VISIBLE);
				break;
			case 3:
				ivRole.setImageResource(R.drawable.gold_star);
				ivRole.setVisibility(View.VISIBLE);
				break;
			case 4:
				ivRole.setImageResource(R.drawable.teal_star);
				ivRole.setVisibility(View.VISIBLE);
				break;
			case 5:
				ivRole.setImageResource(R.drawable.orange_star);
				ivRole.setVisibility(View.VISIBLE);
				break;
			case 6:
				ivRole.setImageResource(R.drawable.pink_star);
				ivRole.setVisibility(View.VISIBLE);
				break;
		}

		ImageButton ibInvite = (ImageButton) v.findViewById(R.id.ibInvite);
		ImageButton ibJoin = (ImageButton) v.findViewById(R.id.ibJoin);
		ImageButton ibSpectate = (ImageButton) v.findViewById(R.id.ibSpectate);
		ImageButton ibAccept = (ImageButton) v.findViewById(R.id.ibAccept);
		ImageButton ibRemove = (ImageButton) v.findViewById(R.id.ibRemove);
		ImageButton ibMessages = (ImageButton) v.findViewById(R.id.ibMessages);
		ImageView ivExclamation = (ImageView) v.findViewById(R.id.ivExclamation);
		ImageView ivBFF = (ImageView) v.findViewById(R.id.ivBFF);

		ivExclamation.setVisibility(View.INVISIBLE);

		ivBFF.setImageResource(rec.bff ? R.drawable.heart : R.drawable.heart_dark);

		// True only when the record's region equals the local player's and its shape is
		// GameWorld.DEFAULT_SHAPE. It gates the invite, join and spectate buttons and turns the
		// location text green or red.
		boolean sharedRegion = activity.gameState.region == rec.region && GameWorld.DEFAULT_SHAPE == rec.shape;
		tvSkill.setVisibility(View.GONE);

		ibAccept.setVisibility(View.GONE);
		ibRemove.setVisibility(View.VISIBLE);
		ibMessages.setVisibility(View.VISIBLE);

		// invite, join and spectate buttons by the record's kind
		switch (rec.kind)
		{
			// Kind 11 allows invite and join, but never spectate.
			case 11:
				ibInvite.setVisibility(sharedRegion ? View.VISIBLE : View.GONE);
				ibJoin.setVisibility(sharedRegion ? View.VISIBLE : View.GONE);
				ibSpectate.setVisibility(View.GONE);
				ibMessages.setVisibility(View.VISIBLE);
				break;
			// These kinds allow invite and spectate, but never join.
			case 13:
			case 14:
			case 16:
			case 19:
				ibInvite.setVisibility(sharedRegion ? View.VISIBLE : View.GONE);
				ibJoin.setVisibility(View.GONE);
				ibSpectate.setVisibility(sharedRegion ? View.VISIBLE : View.GONE);
				ibMessages.setVisibility(View.VISIBLE);
				break;
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 12:
			case 15:
			case 17:
			case 18:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
			case 31:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
			case 39:
			case 40:
			case 41:
			case 42:
			case 43:
			case 44:
			case 45:
			case 46:
			case 47:
			case 48:
			case 49:
				ibInvite.setVisibility(sharedRegion ? View.VISIBLE : View.GONE);
				ibJoin.setVisibility(sharedRegion ? View.VISIBLE : View.GONE);
				ibSpectate.setVisibility(sharedRegion ? View.VISIBLE : View.GONE);
				ibMessages.setVisibility(View.VISIBLE);
				break;
			// Kind 2 hides all three buttons; kind 3 below allows only invite.
			case 2:
				ibInvite.setVisibility(View.GONE);
				ibJoin.setVisibility(View.GONE);
				ibSpectate.setVisibility(View.GONE);
				ibMessages.setVisibility(View.VISIBLE);
				break;
			case 3:
				ibInvite.setVisibility(sharedRegion ? View.VISIBLE : View.GONE);
				ibJoin.setVisibility(View.GONE);
				ibSpectate.setVisibility(View.GONE);
				ibMessages.setVisibility(View.VISIBLE);
				break;
			// Kinds 0, 1 and 32, and any other unlisted kind, hide every button including
			// messages.
			default:
				ibInvite.setVisibility(View.GONE);
				ibJoin.setVisibility(View.GONE);
				ibSpectate.setVisibility(View.GONE);
				ibMessages.setVisibility(View.GONE);
				break;
		}

		GameUtils.setRoomStatusText(tvStatus, rec.kind, rec.detail, rec.hidden, activity.getResources());

		// Kinds 0, 1 and 2 show no location line. Other kinds show the faction name, the skill
		// converted to an int in parentheses, and the region name.
		if (rec.kind == 2 || rec.kind == 0 || rec.kind == 1)
			tvSkill.setVisibility(View.GONE);
		else
		{
			tvSkill.setVisibility(View.VISIBLE);
			tvSkill.setText(GameUtils.getFactionName(rec.shape, activity.getResources()) + " (" + (int) rec.skill + ") " + GameUtils.getRegionName(rec.region, activity.getResources()));
			tvSkill.setTextColor(sharedRegion ? Color.rgb(0, 255, 0)
					: Color.rgb(255, 0, 0));
		}

		// Each button gets its own ActionClickListener code from 0 to 4 with the current record.
		// New listeners are built on every bind, so a recycled row never keeps an older record.
		ibInvite.setOnClickListener(new ActionClickListener(this, rec, 0));

		ibJoin.setOnClickListener(new ActionClickListener(this, rec, 1));

		ibSpectate.setOnClickListener(new ActionClickListener(this, rec, 2));

		ibRemove.setOnClickListener(new ActionClickListener(this, rec, 3));
		// The long press listener is built with the adapter and code 2 but without a record.
		ibRemove.setOnLongClickListener(new LongPressRemoveListener(this, 2));

		v.setOnClickListener(new ActionClickListener(this, rec, 4));
		ivBFF.setOnClickListener(new MultiActionListener(this, rec, ivBFF, 2));

		// These settings run after the kind switch above, so every row ends with accept and
		// messages hidden, whatever the switch set.
		ibAccept.setVisibility(View.GONE);
		ibMessages.setVisibility(View.GONE);

		return v;
	}

	@Override
	public final void addAll(Collection<? extends Record> collection)
	{
		for (Record rec : collection)
			addItem(rec);
	}

	@Override
	public final void add(Record rec)
	{
		addItem(rec);
	}

	public final void removeItem(Record rec)
	{
		if (rec == null)
			return;

		// Integer.valueOf selects remove(Object), which removes the first occurrence of the id by
		// value rather than by index. The cached Record stays in itemCache.
		groupedIds.get(selectedGroup).remove(Integer.valueOf(rec.count));
	}

	@Override
	public final void clear()
	{
		// Empties only the selected list; the other 34 lists and itemCache keep their contents.
		groupedIds.get(selectedGroup).clear();
	}

	@Override
	public final int getCount()
	{
		// Counts every id in the selected list, including rows that getView hides because of the
		// filter.
		return groupedIds.get(selectedGroup).size();
	}

	@Override
	public final void remove(Record rec)
	{
		removeItem(rec);
	}

	// the given comparator is not used; the adapter's own ordering applies
	@Override
	public final void sort(Comparator<? super Record> comparator)
	{
		// Sorts the selected list in place with AdapterComparator code 2. notifyDataSetChanged is
		// not called here.
		Collections.sort(groupedIds.get(selectedGroup), new AdapterComparator(this, 2));
	}

}
