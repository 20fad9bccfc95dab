/*
 * Renders clan history ChatMessage entries as a colored line of text plus a date, and opens the
 * player menu when a row is tapped. Each line is the entry's title, its iconResId in parentheses,
 * and its url text colored by the first keyword that text contains. When rank is not -1, the
 * subtitle and rank are added. A tap writes the player type, the viewed account id, a cleared
 * error and a title into MainActivity fields, and only then calls changeState to PLAYER_MENU.
 */
package ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import app.model.ChatMessage;
import app.model.GameScreen;
import app.model.OwnerType;

import app.game.Rank;

import app.util.DisplayUtils;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.application.NavigationAction;

public class ClanHistoryAdapter extends ArrayAdapter {
	MainActivity activity;

	public ClanHistoryAdapter(MainActivity mainActivity) {
		super(mainActivity, R.layout.item_clan_history);
		activity = mainActivity;
	}

	/**
	 * The account id comes from message.iconResId, the same number printed in parentheses on the
	 * row. The title is built from the settings' clan name and colors, not from the message.
	 */
	private void openPlayerMenu(final ChatMessage message, View v) {
		activity.playerType = OwnerType.PLAYER;
		activity.viewedAccountId = message.iconResId;
		activity.errorMessage = null;
		activity.pendingTitle = DisplayUtils.colorizeText(activity.settings.clanName, activity.settings.clanColors, false,
				false);

		activity.changeState(GameScreen.PLAYER_MENU, NavigationAction.ADD);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View v = view;

		if (v == null) // conserve current view for later use...
		{
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.item_clan_history, parent, false);
		}

		TextView message = v.findViewById(R.id.tvText);
		TextView date = v.findViewById(R.id.tvDate);
		LinearLayout llMain = v.findViewById(R.id.llMain);

		// Items of this raw adapter must be ChatMessage objects, or the cast throws.
		final ChatMessage entry = (ChatMessage) getItem(position);

		// action text, colored by the kind of clan event it describes
		SpannableString activitySS = new SpannableString(entry.url);

		// Keywords are tested in this order and only the first match adds a span, which covers the
		// whole url text. Example: "ELDER to ADMIN" matches ELDER before ADMIN, so it takes the
		// ELDER color. Matching is a case-sensitive substring test, so "MEMBERS" also matches
		// MEMBER. Text with no listed keyword stays uncolored. entry.url must be non-null, because
		// contains throws on null.
		if (entry.url.contains("INITIATE")) //INITIATE clan rank color
			activitySS.setSpan(
					new ForegroundColorSpan(DisplayUtils.getClanRoleColor(Rank.INITIATE)),
					0,
					entry.url.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		else if (entry.url.contains("MEMBER")) //MEMBER clan rank color
			activitySS.setSpan(
					new ForegroundColorSpan(DisplayUtils.getClanRoleColor(Rank.MEMBER)),
					0,
					entry.url.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		else if (entry.url.contains("ELDER")) //ELDER clan rank color
			activitySS.setSpan(
					new ForegroundColorSpan(DisplayUtils.getClanRoleColor(Rank.ELDER)),
					0,
					entry.url.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		else if (entry.url.contains("ADMIN")) //ADMIN clan rank color
			activitySS.setSpan(
					new ForegroundColorSpan(DisplayUtils.getClanRoleColor(Rank.ADMIN)),
					0,
					entry.url.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		else if (entry.url.contains("DIAMOND")) //DIAMOND clan rank color
			activitySS.setSpan(
					new ForegroundColorSpan(DisplayUtils.getClanRoleColor(Rank.DIAMOND)),
					0,
					entry.url.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		else if (entry.url.contains("LEADER")) //LEADER clan rank color
			activitySS.setSpan(
					new ForegroundColorSpan(DisplayUtils.getClanRoleColor(Rank.LEADER)),
					0,
					entry.url.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		else if (entry.url.contains("Joined")) //Joined text will be in INITIATE rank color
			activitySS.setSpan(
					new ForegroundColorSpan(DisplayUtils.getClanRoleColor(Rank.INITIATE)),
					0,
					entry.url.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		else if (entry.url.contains("Left")) //Left text will be in FireBrick color
			activitySS.setSpan(
					new ForegroundColorSpan(activity.getResources().getColor(R.color.FireBrick)),
					0,
					entry.url.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		else if (entry.url.contains("Booted")) //RED text
			activitySS.setSpan(
					new ForegroundColorSpan(activity.getResources().getColor(R.color.Red)),
					0,
					entry.url.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		else if (entry.url.contains("Unban")) //MediumPurple text
			activitySS.setSpan(
					new ForegroundColorSpan(activity.getResources().getColor(R.color.MediumPurple)),
					0,
					entry.url.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		else if (entry.url.contains("UNINVITE")) //LightSlateGray text
			activitySS.setSpan(
					new ForegroundColorSpan(activity.getResources().getColor(R.color.LightSlateGray)),
					0,
					entry.url.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		// Example: title "Alpha", iconResId 42 and url "Joined" give "Alpha (42) Joined", with the
		// last word in the INITIATE color. TextUtils.concat keeps that span in the joined text.
		CharSequence text = TextUtils.concat(entry.title
				, " (" + entry.iconResId + ") "
				, activitySS);

		// A rank of -1 adds nothing. Otherwise subtitle "Beta" with rank 9 adds " ~ Beta (9)".
		if (entry.rank != -1) {
			text = TextUtils.concat(text
					, " ~ "
					, entry.subtitle
					, " (" + entry.rank + ")");
		}

		message.setText(text);

		// Formats the date and time in SHORT style for the device's default locale. A new
		// formatter is made on each bind.
		DateFormat dateFormatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
		Date timestamp = entry.timestamp;
		// A null timestamp shows "???" instead of being passed to format.
		date.setText(timestamp != null ? dateFormatter.format(timestamp) : "???");

		// The listener is replaced on each bind, so a recycled row opens the menu for the entry it
		// now shows.
		llMain.setOnClickListener(v1 -> openPlayerMenu(entry, v1));

		return v;
	}
}
