/*
 * Turns each friend Record into a list row: name, level or account ID, clan line, role star, a
 * status line, a location line and a set of action buttons. applyStatusUpdate copies live presence
 * data from parallel arrays onto the stored records, marks absent friends as status 2, re-sorts
 * and refreshes. getView recycles or inflates the row and fills the static fields. It then hands
 * the status and button views to bindRow, which chooses visibility, text and colour from the
 * record's request state and status code. Which listeners get attached depends on the mode passed
 * at construction.
 */
package app.ui;

import app.enums.LevelFormatter;
import app.game.GameMode;
import app.game.GameWorld;
import app.game.GuildRank;
import app.game.Record;
import app.game.RequestState;
import app.game.Region;
import app.game.Temperament;
import app.res.PermissionCompat;
import app.util.GameUtils;

import android.graphics.Color;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog.DialogHelper;

import java.text.DateFormat;
import java.util.Locale;
import java.util.Objects;

import settings.MenuItem;
import settings.ViewHelpers;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

/**
 * Items are the adapter's own Record objects. applyStatusUpdate changes them in place and bindRow
 * briefly rewrites their state, so both change data that the rest of the adapter reads.
 */
public final class FriendListAdapter extends ArrayAdapter<Record> {
    public static final int DEFAULT_STATUS = 0;

    public int scrollPosition;
    public int scrollOffset;
    public final MainActivity activity;
    /**
     * Mode 1 wires every row action. Mode 3 makes bindRow lay rows out as mutual friends. In any
     * mode other than 1, getView hides all action buttons after binding.
     */
    public final int mode;

    public FriendListAdapter(MainActivity activity, int mode) {
        super(activity, R.layout.item_friend);
        this.activity = activity;
        this.mode = mode;
    }

    /**
     * All six value arrays are indexed by the position of the matching ID in countIds, so each
     * must be at least as long as countIds. Records are changed in place, and the search costs
     * items × IDs comparisons.
     */
    public final void applyStatusUpdate(int[] countIds, byte[] status, byte[] privacy, boolean[] hidden, Region[] region, Temperament[] temperament, short[] score) {
        int i = 0;
        while (i < getCount()) {
            Record item = (Record) getItem(i);
            Objects.requireNonNull(item);
            boolean found = false;
            int j = 0;
            // A linear scan for this record's count. If countIds holds the same ID twice, the
            // first position wins.
            while (true) {
                if (j >= countIds.length) {
                    break;
                }
                else if (item.count == countIds[j]) {
                    item.status = status[j];
                    item.privacy = privacy[j];
                    item.hidden = hidden[j];
                    item.temperament = temperament[j];
                    item.region = region[j];
                    item.score = score[j];
                    found = true;
                    break;
                }
                j++;
            }
            // Friends missing from the update are shown as offline
            if (!found) {
                // Status 2 is what bindRow renders as the red Offline label with only the messages
                // and remove buttons left.
                item.status = 2;
            }
            i++;
        }
        // The sort runs after every record is updated, so the order reflects the new statuses. The
        // refresh follows the sort so the views redraw in the final order.
        sort(new SortComparator(this, 1));
        notifyDataSetChanged();
    }

    /**
     * Sets the status-dependent parts of one row. The outer switch works on the request-state code
     * and the inner switches on record.status. Buttons are hidden or shown on every path, so a
     * recycled row never keeps visibility left over from another record.
     */
    public final void bindRow(Record record, TextView statusView, TextView locationView, ImageButton inviteButton, ImageButton joinButton, ImageButton spectateButton, ImageButton acceptButton, ImageButton removeButton, ImageButton messagesButton, ImageView exclamationView, ImageView bffView) {
        MainActivity activity2 = activity;
        MenuItem chat = activity2.chatManager.findMenuItem(record.count);
        // The exclamation mark appears only when the chat manager has a menu item for this
        // friend's count and that item is visible.
        exclamationView.setVisibility((chat == null || !chat.visible) ? View.GONE : View.VISIBLE);
        // INVISIBLE rather than GONE keeps the heart's space, so rows line up whether or not the
        // heart is shown.
        bffView.setVisibility((record.state != RequestState.MUTUAL && record.state != RequestState.PENDING) ? View.INVISIBLE : View.VISIBLE);
        bffView.setImageResource(record.favorite ? R.drawable.heart : R.drawable.heart_dark);
        // True only when the friend's region equals the player's current region and the friend's
        // temperament is GameWorld.DEFAULT_SHAPE. It gates the invite, join and spectate buttons
        // and colours the location line.
        boolean sameLocation = activity2.gameState.region == record.region && GameWorld.DEFAULT_SHAPE == record.temperament;
        // The location line starts hidden. Only the mutual-friend branch can show it again.
        locationView.setVisibility(View.GONE);
        // Mode 3 binds every row as a mutual friend; the real state is restored at the end
        RequestState originalState = record.state;
        if (mode == 3) {
            record.state = RequestState.MUTUAL;
        }
        // Code 0 shows Unknown with every button hidden. Code 1 (new request) offers accept and
        // remove. Code 2 (request sent) offers remove only. Code 3 is a mutual friend, laid out
        // from the live status.
        switch (record.state.code) {
            case 0:
                acceptButton.setVisibility(View.GONE);
                removeButton.setVisibility(View.GONE);
                inviteButton.setVisibility(View.GONE);
                joinButton.setVisibility(View.GONE);
                spectateButton.setVisibility(View.GONE);
                messagesButton.setVisibility(View.GONE);
                statusView.setText(activity2.getString(R.string.Unknown));
                statusView.setTextColor(Color.rgb(255, 255, 255));
                break;
            case 1:
                acceptButton.setVisibility(View.VISIBLE);
                removeButton.setVisibility(View.VISIBLE);
                inviteButton.setVisibility(View.GONE);
                joinButton.setVisibility(View.GONE);
                spectateButton.setVisibility(View.GONE);
                messagesButton.setVisibility(View.GONE);
                statusView.setText(activity2.getString(R.string.New_Friend_Request));
                statusView.setTextColor(Color.rgb(0, 255, 255));
                break;
            case 2:
                acceptButton.setVisibility(View.GONE);
                removeButton.setVisibility(View.VISIBLE);
                inviteButton.setVisibility(View.GONE);
                joinButton.setVisibility(View.GONE);
                spectateButton.setVisibility(View.GONE);
                messagesButton.setVisibility(View.GONE);
                statusView.setText(activity2.getString(R.string.Friend_Request_Sent));
                statusView.setTextColor(Color.rgb(0, 255, 255));
                break;
            // Accept is never offered to a mutual friend, and remove always is. Messages is
            // switched on here but may be turned off again by the status switch below.
            case 3:
                acceptButton.setVisibility(View.GONE);
                removeButton.setVisibility(View.VISIBLE);
                messagesButton.setVisibility(View.VISIBLE);
                // Picks the game-action buttons from the status code. Each branch sets all four
                // buttons, so the result does not depend on the earlier lines.
                switch (record.status) {
                    case 2:
                        inviteButton.setVisibility(View.GONE);
                        joinButton.setVisibility(View.GONE);
                        spectateButton.setVisibility(View.GONE);
                        messagesButton.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        // Status 3 (Online): the friend can only be invited, and only from the
                        // same location.
                        inviteButton.setVisibility(sameLocation ? View.VISIBLE : View.GONE);
                        joinButton.setVisibility(View.GONE);
                        spectateButton.setVisibility(View.GONE);
                        messagesButton.setVisibility(View.VISIBLE);
                        break;
                    // Status 11 (chat): invite and join are allowed, spectate is not.
                    case 11:
                        inviteButton.setVisibility(sameLocation ? View.VISIBLE : View.GONE);
                        joinButton.setVisibility(sameLocation ? View.VISIBLE : View.GONE);
                        spectateButton.setVisibility(View.GONE);
                        messagesButton.setVisibility(View.VISIBLE);
                        break;
                    // Statuses 13, 14, 16 and 19 (clan war, arena, team arena, tournament) allow
                    // invite and spectate but not join.
                    case 13:
                    case 14:
                    case 16:
                    case 19:
                        inviteButton.setVisibility(sameLocation ? View.VISIBLE : View.GONE);
                        joinButton.setVisibility(View.GONE);
                        spectateButton.setVisibility(sameLocation ? View.VISIBLE : View.GONE);
                        messagesButton.setVisibility(View.VISIBLE);
                        break;
                    // Every other known game-mode status, from 4 to 49, allows all three actions
                    // when sameLocation holds.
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
                    case 32:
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
                        inviteButton.setVisibility(sameLocation ? View.VISIBLE : View.GONE);
                        joinButton.setVisibility(sameLocation ? View.VISIBLE : View.GONE);
                        spectateButton.setVisibility(sameLocation ? View.VISIBLE : View.GONE);
                        messagesButton.setVisibility(View.VISIBLE);
                        break;
                    // Reached by statuses 0, 1, any value above 49 and negative ones. It also
                    // hides messages, overriding the earlier line that showed it.
                    default:
                        inviteButton.setVisibility(View.GONE);
                        joinButton.setVisibility(View.GONE);
                        spectateButton.setVisibility(View.GONE);
                        messagesButton.setVisibility(View.GONE);
                        break;
                }
                // Green is the default. Only Loading (white), Offline (red) and unknown codes
                // (red) change it below.
                statusView.setTextColor(Color.rgb(0, 255, 0));
                String status = "";
                // Decides whether the privacy suffix is appended. It stays true only for the
                // game-mode labels, which are the cases that leave it untouched.
                boolean hasStatus = true;
                switch (record.status) {
                    // Status 0 reads as Loading in white. It is also one of the three codes for
                    // which the location line stays hidden.
                    case 0:
                        statusView.setTextColor(Color.rgb(255, 255, 255));
                        status = DialogHelper.resourceString(activity2, R.string.Loading___, new StringBuilder(status));
                        hasStatus = false;
                        break;
                    case 2:
                        statusView.setTextColor(Color.rgb(255, 0, 0));
                        status = DialogHelper.resourceString(activity2, R.string.Offline, new StringBuilder(status));
                        hasStatus = false;
                        break;
                    case 3:
                        status = DialogHelper.resourceString(activity2, R.string.Online, new StringBuilder(status));
                        hasStatus = false;
                        break;
                    case 11:
                        status = DialogHelper.resourceString(activity2, R.string.CHAT, new StringBuilder(status));
                        hasStatus = false;
                        break;
                    case 13:
                        status = DialogHelper.resourceString(activity2, R.string.Clan_War, new StringBuilder(status));
                        hasStatus = false;
                        break;
                    case 14:
                        status = DialogHelper.resourceString(activity2, R.string.Arena, new StringBuilder(status));
                        hasStatus = false;
                        break;
                    case 16:
                        status = DialogHelper.resourceString(activity2, R.string.Team_Arena, new StringBuilder(status));
                        hasStatus = false;
                        break;
                    case 19:
                        status = DialogHelper.resourceString(activity2, R.string.Tournament, new StringBuilder(status));
                        hasStatus = false;
                        break;
                    // From here on, each game mode keeps hasStatus true, so its label gains a
                    // privacy suffix.
                    case 4:
                        status = DialogHelper.resourceString(activity2, R.string.FFA, new StringBuilder(status));
                        break;
                    case 5:
                        status = DialogHelper.resourceString(activity2, R.string.FFA_CLASSIC, new StringBuilder(status));
                        break;
                    case 6:
                        status = DialogHelper.resourceString(activity2, R.string.FFA_TIME, new StringBuilder(status));
                        break;
                    case 7:
                        status = DialogHelper.resourceString(activity2, R.string.TEAMS, new StringBuilder(status));
                        break;
                    case 8:
                        status = DialogHelper.resourceString(activity2, R.string.TEAMS_TIME, new StringBuilder(status));
                        break;
                    case 9:
                        status = DialogHelper.resourceString(activity2, R.string.CTF, new StringBuilder(status));
                        break;
                    case 10:
                        status = DialogHelper.resourceString(activity2, R.string.SURVIVAL, new StringBuilder(status));
                        break;
                    case 12:
                        status = DialogHelper.resourceString(activity2, R.string.SOCCER, new StringBuilder(status));
                        break;
                    case 15:
                        status = DialogHelper.resourceString(activity2, R.string.DOMINATION, new StringBuilder(status));
                        break;
                    case 17:
                        status = DialogHelper.resourceString(activity2, R.string.FFA_ULTRA, new StringBuilder(status));
                        break;
                    case 18:
                        status = DialogHelper.resourceString(activity2, R.string.ZOMBIE_APOCALYPSE, new StringBuilder(status));
                        break;
                    case 20:
                        status = DialogHelper.resourceString(activity2, R.string.PAINT, new StringBuilder(status));
                        break;
                    case 21:
                        status = DialogHelper.resourceString(activity2, R.string.TEAM_DEATHMATCH, new StringBuilder(status));
                        break;
                    case 22:
                        // Some modes take their label from a GameMode constant formatted against
                        // the app resources rather than from a plain string resource.
                        status = ViewHelpers.appendFormatted(GameMode.X, activity2.getResources(), new StringBuilder(status));
                        break;
                    case 23:
                        status = ViewHelpers.appendFormatted(GameMode.X2, activity2.getResources(), new StringBuilder(status));
                        break;
                    case 24:
                        status = ViewHelpers.appendFormatted(GameMode.X3, activity2.getResources(), new StringBuilder(status));
                        break;
                    case 25:
                        status = ViewHelpers.appendFormatted(GameMode.X4, activity2.getResources(), new StringBuilder(status));
                        break;
                    case 26:
                        status = ViewHelpers.appendFormatted(GameMode.X5, activity2.getResources(), new StringBuilder(status));
                        break;
                    case 27:
                        status = DialogHelper.resourceString(activity2, R.string.SPLIT_16X, new StringBuilder(status));
                        break;
                    case 28:
                        status = ViewHelpers.appendFormatted(GameMode.X6, activity2.getResources(), new StringBuilder(status));
                        break;
                    case 29:
                        status = ViewHelpers.appendFormatted(GameMode.X7, activity2.getResources(), new StringBuilder(status));
                        break;
                    case 30:
                        status = DialogHelper.resourceString(activity2, R.string.CAMPAIGN, new StringBuilder(status));
                        break;
                    case 31:
                        status = DialogHelper.resourceString(activity2, R.string.ROYALE_DUO, new StringBuilder(status));
                        break;
                    case 32:
                        status = ViewHelpers.appendFormatted(GameMode.X8, activity2.getResources(), new StringBuilder(status));
                        break;
                    case 33:
                        status = DialogHelper.resourceString(activity2, R.string.TRICK_MODE, new StringBuilder(status));
                        break;
                    case 34:
                        status = ViewHelpers.appendFormatted(GameMode.X10, activity2.getResources(), new StringBuilder(status));
                        break;
                    case 35:
                        status = ViewHelpers.appendFormatted(GameMode.X11, activity2.getResources(), new StringBuilder(status));
                        break;
                    case 36:
                        status = ViewHelpers.appendFormatted(GameMode.X12, activity2.getResources(), new StringBuilder(status));
                        break;
                    case 37:
                        status = ViewHelpers.appendFormatted(GameMode.X13, activity2.getResources(), new StringBuilder(status));
                        break;
                    case 38:
                        status = ViewHelpers.appendFormatted(GameMode.X14, activity2.getResources(), new StringBuilder(status));
                        break;
                    case 39:
                        status = ViewHelpers.appendFormatted(GameMode.X15, activity2.getResources(), new StringBuilder(status));
                        break;
                    case 40:
                        status = ViewHelpers.appendFormatted(GameMode.X16, activity2.getResources(), new StringBuilder(status));
                        break;
                    case 41:
                        status = ViewHelpers.appendFormatted(GameMode.X17, activity2.getResources(), new StringBuilder(status));
                        break;
                    case 42:
                        status = ViewHelpers.appendFormatted(GameMode.X18, activity2.getResources(), new StringBuilder(status));
                        break;
                    case 43:
                        status = ViewHelpers.appendFormatted(GameMode.X19, activity2.getResources(), new StringBuilder(status));
                        break;
                    case 44:
                        status = DialogHelper.resourceString(activity2, R.string.CRAZY_SPLIT, new StringBuilder(status));
                        break;
                    case 45:
                        status = DialogHelper.resourceString(activity2, R.string.BATTLE_ROYALE, new StringBuilder(status));
                        break;
                    case 46:
                        status = ViewHelpers.appendFormatted(GameMode.X20, activity2.getResources(), new StringBuilder(status));
                        break;
                    case 47:
                        status = ViewHelpers.appendFormatted(GameMode.X21, activity2.getResources(), new StringBuilder(status));
                        break;
                    case 48:
                        status = DialogHelper.resourceString(activity2, R.string.MEGA_SPLIT, new StringBuilder(status));
                        break;
                    case 49:
                        status = DialogHelper.resourceString(activity2, R.string.CAMPAIGN_2, new StringBuilder(status));
                        break;
                    // Covers status 1 and any code this switch does not know: the label is Unknown
                    // in red, with no suffix.
                    default:
                        statusView.setTextColor(Color.rgb(255, 0, 0));
                        status = DialogHelper.resourceString(activity2, R.string.Unknown, new StringBuilder(status));
                        hasStatus = false;
                        break;
                }
                // Builds the suffix from the privacy byte: 0 is Public, 1 is Private, anything
                // else is Unknown.
                if (hasStatus) {
                    String privacy = "";
                    switch (record.privacy) {
                        case 0:
                            privacy = activity2.getString(R.string.Public);
                            break;
                        case 1:
                            privacy = activity2.getString(R.string.Private);
                            break;
                        default:
                            privacy = activity2.getString(R.string.Unknown);
                            break;
                    }
                    // A hidden friend shows Hidden whatever the privacy byte says.
                    if (record.hidden) {
                        privacy = activity2.getString(R.string.Hidden);
                    }
                    // Example: status 4, privacy 1, hidden false gives the FFA label, then " (",
                    // then the Private string, then ")".
                    status = ViewHelpers.appendStrings(DialogHelper.startBuilder(status, " ("), privacy, ")");
                }
                statusView.setText(status);
                // The location line appears for every status except 0, 1 and 2, unknown codes
                // included.
                if (!(record.status == 2 || record.status == 0 || record.status == 1)) {
                    locationView.setVisibility(View.VISIBLE);
                    // Reads as faction, then the score in parentheses, then region. For example, a
                    // score of 120 puts "(120)" between the faction and region names.
                    locationView.setText(GameUtils.getFactionName(record.temperament, activity2.getResources()) + " (" + (int) record.score + ") " + GameUtils.getRegionName(record.region, activity2.getResources()));
                    // Green means the friend is in the player's region and has the default
                    // temperament. Red means the invite, join and spectate buttons are hidden for
                    // that reason.
                    locationView.setTextColor(sameLocation ? Color.rgb(0, 255, 0) : Color.rgb(255, 0, 0));
                    break;
                } else {
                    locationView.setVisibility(View.GONE);
                    break;
                }
        }
        // The record is the adapter's own item and getView reads item.state afterwards. Without
        // this line the mode-3 override would stay on the stored record.
        record.state = originalState;
    }

    /**
     * Fills the parts of the row that do not depend on presence, then calls bindRow for the rest
     * and attaches listeners according to mode.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        MainActivity activity2 = activity;
        // A recycled row is reused as is. Every field below must therefore be set or hidden
        // explicitly, or it shows the previous friend's data.
        if (convertView == null) {
            convertView = ((LayoutInflater) activity2.getSystemService("layout_inflater")).inflate(R.layout.item_friend, parent, false);
        }
        // For an out-of-range position or a null item, the view is returned without binding, so it
        // keeps whatever it showed before.
        if (position >= getCount()) {
            return convertView;
        }
        Record item = getItem(position);
        if (item == null) {
            return convertView;
        }
        TextView tvName = convertView.findViewById(R.id.tvName);
        TextView tvClan = convertView.findViewById(R.id.tvClan);
        ImageView ivRole = convertView.findViewById(R.id.ivRole);
        TextView tvAddendum = convertView.findViewById(R.id.tvAddendum);
        TextView tvStatus = convertView.findViewById(R.id.tvStatus);
        TextView tvLocation = convertView.findViewById(R.id.tvLocation);
        tvName.setText(item.lookupText(activity2.gameState.lookup));
        // A REQUESTED record shows its account ID in the addendum instead of the level line.
        if (item.state == RequestState.REQUESTED) {
            StringBuilder builder = new StringBuilder();
            ViewHelpers.appendResourceName(activity2, R.string.Account_ID, builder, " ");
            ViewHelpers.appendIntToText(builder, item.count, tvAddendum);
        } else {
            StringBuilder status = new StringBuilder();
            ViewHelpers.appendResourceName(activity2, R.string.Level, status, " ");
            status.append(LevelFormatter.format(item.level));
            String text = status.toString();
            // DateFormat style 3 is SHORT, formatted in the device locale and appended in
            // parentheses after the level.
            if (item.lastSeen != null) {
                text = DialogHelper.startBuilder(text, " (").append(DateFormat.getDateInstance(3, Locale.getDefault()).format(item.lastSeen)).append(")").toString();
            }
            // A ban date is added after " | " and turns the addendum red. Otherwise the addendum
            // is sky blue, so a recycled row never keeps the red.
            if (item.bannedUntil != null) {
                DateFormat dateFormat = DateFormat.getDateInstance(3, Locale.getDefault());
                StringBuilder banned = DialogHelper.startBuilder(text, " | ");
                ViewHelpers.appendResourceName(activity2, R.string.banned_until, banned, ": ");
                text = banned.append(dateFormat.format(item.bannedUntil)).toString();
                tvAddendum.setTextColor(PermissionCompat.getColorCompat(activity2, R.color.Red));
            } else {
                tvAddendum.setTextColor(PermissionCompat.getColorCompat(activity2, R.color.SkyBlue));
            }
            tvAddendum.setText(new SpannableString(text));
        }
        // The clan line shows only when the guild rank is not invalid. The name's colouring
        // depends on whether the title is in the activity's friendNames and clanNames sets.
        if (item.guildRank != GuildRank.invalid) {
            tvClan.setText(GameUtils.createColoredName(item.title, item.colors, activity.friendNames.contains(item.title), activity.clanNames.contains(item.title)));
            tvClan.setVisibility(View.VISIBLE);
        } else {
            tvClan.setVisibility(View.GONE);
        }
        // Ranks 0 to 6 each set the star. Any other id leaves ivRole exactly as the recycled view
        // had it.
        switch (item.guildRank.id) {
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
        ImageButton inviteButton = convertView.findViewById(R.id.ibInvite);
        ImageButton joinButton = convertView.findViewById(R.id.ibJoin);
        ImageButton spectateButton = convertView.findViewById(R.id.ibSpectate);
        ImageButton acceptButton = convertView.findViewById(R.id.ibAccept);
        ImageButton removeButton = convertView.findViewById(R.id.ibRemove);
        ImageButton messagesButton = convertView.findViewById(R.id.ibMessages);
        ImageView exclamationView = convertView.findViewById(R.id.ivExclamation);
        ImageView bffView = convertView.findViewById(R.id.ivBFF);
        // bindRow runs before the mode check, so the non-interactive branch below can override
        // whatever bindRow made visible.
        bindRow(item, tvStatus, tvLocation, inviteButton, joinButton, spectateButton, acceptButton, removeButton, messagesButton, exclamationView, bffView);
        if (mode == 1) {
            // The accept handlers get every row view, so they can update this row's status display
            // directly.
            acceptButton.setOnClickListener(new ClanRequestAcceptor(this, item, tvStatus, tvLocation, inviteButton, joinButton, spectateButton, acceptButton, removeButton, messagesButton, exclamationView, bffView));
            acceptButton.setOnLongClickListener(new InviteLongClickListener(this, item, tvStatus, tvLocation, inviteButton, joinButton, spectateButton, acceptButton, removeButton, messagesButton, exclamationView, bffView));
            // Each button gets its own action number, 0 to 4, and a tap on the whole row uses 5.
            // Remove also has a long-press handler.
            messagesButton.setOnClickListener(new FriendActionListener(this, item, 0));
            inviteButton.setOnClickListener(new FriendActionListener(this, item, 1));
            joinButton.setOnClickListener(new FriendActionListener(this, item, 2));
            spectateButton.setOnClickListener(new FriendActionListener(this, item, 3));
            removeButton.setOnClickListener(new FriendActionListener(this, item, 4));
            removeButton.setOnLongClickListener(new FriendLongClickListener(this, item, 1));
            convertView.setOnClickListener(new FriendActionListener(this, item, 5));
        } else {
            // Outside mode 1, every action button and the exclamation mark are forced off,
            // whatever bindRow chose.
            messagesButton.setVisibility(View.GONE);
            acceptButton.setVisibility(View.GONE);
            removeButton.setVisibility(View.GONE);
            joinButton.setVisibility(View.GONE);
            inviteButton.setVisibility(View.GONE);
            spectateButton.setVisibility(View.GONE);
            exclamationView.setVisibility(View.GONE);
        }
        // The heart listener is attached in every mode, even when the other actions are hidden.
        bffView.setOnClickListener(new MultiInviteAction(this, item, bffView, 1));
        return convertView;
    }
}
