/*
 * Binds one list or spinner row per item for five different screens, with each constructor fixing
 * viewType, the row layout and what host and payload hold. getView switches on viewType to build
 * one of five row kinds: team sections with up to three member slots and invite, accept, leave and
 * remove buttons; clan invitation rows; clan role rows with star icons; game mode buttons; and
 * region rows coloured by a measured value. getDropDownView sends the role and region spinners
 * through the same getView. Row buttons get listener objects built with this adapter, and the two
 * confirmation methods build the Yes/No dialogs for leaving a team or removing a member.
 */
package app.core;

import app.dialog.DialogHelper;
import app.game.GameMode;
import app.game.GuildRank;
import app.game.Region;
import app.res.PermissionCompat;
import app.ui.ActionClickListener2;
import app.ui.ActionClickListener3;
import app.ui.DialogClickListener2;
import app.ui.TeamLeaveListener;
import app.ui.TeamMemberRemoveListener;
import app.util.GameModeInfo;
import app.util.GameUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.model.InviteStatus;

import settings.AccountApi;
import settings.ClanPresenter;
import settings.GameModeCallback;
import settings.ItemInfo;
import settings.ListCallback2;
import settings.PlayerSummary;
import settings.ShopSection;
import settings.Tracker;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

/**
 * Extends the raw ArrayAdapter, so getItem returns Object and each branch casts it to the item
 * type its constructor implies.
 */
public final class MultiTypeArrayAdapter extends ArrayAdapter {

    /**
     * Row kind: 1 team sections, 2 clan invitations, 3 clan roles, 4 game modes, 5 regions; each
     * constructor sets one fixed value, and in getView any value outside 1 to 4 takes the region
     * branch.
     */
    public final int viewType;
    /**
     * The MainActivity used for inflating, strings and the account id in every mode except 3,
     * where it holds the list of role ids instead.
     */
    public final Object host;
    /**
     * Depends on the mode: the callback passed in for modes 1, 2 and 4, the activity in mode 3,
     * and in mode 5 a map from each region to the TextView last bound for it.
     */
    public final Object payload;
    public static final int DEFAULT_TYPE = 0;

    /**
     * Team section mode; only the layout reaches super, so the adapter starts empty, and the
     * callback is kept in payload.
     */
    public MultiTypeArrayAdapter(final MainActivity host, final ListCallback2 items) {
        super(host, R.layout.item_arena_team);
        this.viewType = 1;
        this.host = host;
        this.payload = items;
    }


    /**
     * Role spinner mode; the list becomes the adapter's items and is also stored in host, while
     * the activity goes into payload, the reverse of the other constructors, which case 3 of
     * getView reads accordingly.
     */
    public MultiTypeArrayAdapter(final MainActivity host, final ArrayList items) {
        super(host, android.R.layout.simple_spinner_item, items);
        this.viewType = 3;
        this.payload = host;
        this.host = items;
    }

    /**
     * Clan invitation mode; starts empty, with the presenter kept in payload.
     */
    public MultiTypeArrayAdapter(final MainActivity host, final ClanPresenter items) {
        super(host, R.layout.item_clan_invitation);
        this.viewType = 2;
        this.host = host;
        this.payload = items;
    }

    /**
     * Game mode list; starts empty, with the callback kept in payload.
     */
    public MultiTypeArrayAdapter(final MainActivity host, final GameModeCallback items) {
        super(host, R.layout.item_game_mode);
        this.viewType = 4;
        this.host = host;
        this.payload = items;
    }

    /**
     * Region spinner mode; the map starts empty and getView fills it as rows are bound.
     */
    public MultiTypeArrayAdapter(final MainActivity host) {
        super(host, R.layout.spinner_item);
        this.viewType = 5;
        this.payload = new HashMap<Region, TextView>();
        this.host = host;
    }


    /**
     * Spinner modes 3 and 5 draw their open list with the same custom rows as the closed view; the
     * other modes use ArrayAdapter's default drop-down row.
     */
    @Override
    public View getDropDownView(int position, View view, ViewGroup p) {

        switch (this.viewType) {
            case 3:
                return getView(position, view, p);
            case 5:
                return getView(position, view, p);
            default:
                return super.getDropDownView(position, view, p);
        }

    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        switch (this.viewType) {
            case 1: {

                View view = convertView;
                // Recycled rows keep the state of the item they showed before, so each visibility
                // and text below is set on both branches of its check.
                if (convertView == null) {
                    final LayoutInflater inflater = (LayoutInflater) ((MainActivity) (this.host)).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.item_arena_team, parent, false);
                }

                final TextView tvName = view.findViewById(R.id.tvName);
                final TextView tvInfo = view.findViewById(R.id.tvInfo);
                final ImageButton ibInvite = view.findViewById(R.id.ibInvite);
                final ImageButton ibAccept = view.findViewById(R.id.ibAccept);
                final ImageButton ibReject = view.findViewById(R.id.ibReject);
                final TextView tvMember1 = view.findViewById(R.id.tvMember1);
                final TextView tvMember2 = view.findViewById(R.id.tvMember2);
                final TextView tvMember3 = view.findViewById(R.id.tvMember3);
                final ImageButton ibRemoveMember1 = view.findViewById(R.id.ibRemoveMember1);
                final ImageButton ibRemoveMember2 = view.findViewById(R.id.ibRemoveMember2);
                final ImageButton ibRemoveMember3 = view.findViewById(R.id.ibRemoveMember3);
                final RelativeLayout rlMember3 = view.findViewById(R.id.rlMember3);

                final ShopSection shopSection = ((ShopSection) getItem(position));
                // A null item fails here at once with NullPointerException rather than at a later
                // field access.
                Objects.requireNonNull(shopSection);

                tvName.setText(shopSection.name);
                String category = GameUtils.getTeamSizeName(shopSection.category, ((MainActivity) (this.host)).getResources());
                // The size name comes from GameUtils; mayhem sections get the MAYHEM string added
                // to it through DialogHelper.
                tvInfo.setText(shopSection.mayhem ? DialogHelper.appendString((MainActivity) (this.host), R.string.MAYHEM, DialogHelper.startBuilder(category, " ")) : category);

                List<ItemInfo> iii = shopSection.items;
                InviteStatus type = shopSection.status;

                // Member slots are listed only when the viewer is owner or member of the section;
                // an invited viewer or any other status sees none. Slot 1 needs at least one
                // entry, slot 2 two, slot 3 three.
                if (iii.size() > 0 && (type == InviteStatus.OWNER || type == InviteStatus.MEMBER)) {
                    final ItemInfo ii1 = iii.get(0);
                    tvMember1.setVisibility(View.VISIBLE);
                    // Set to white first so a placeholder entry does not keep a colour from the
                    // previous bind.
                    tvMember1.setTextColor(PermissionCompat.getColorCompat(getContext(), R.color.text_white));

                    // An id of -1 marks an empty slot: it shows dashes, gets no remove button and
                    // is not counted as filled below.
                    if (ii1.id == -1) {
                        tvMember1.setText("---");
                        ibRemoveMember1.setVisibility(View.GONE);
                    } else {

                        String t = ii1.name;

                        // In slot 1 an invited player gets the Invited suffix and cyan text and
                        // anyone else yellow; slots 2 and 3 use cyan or white instead.
                        if (ii1.value == InviteStatus.INVITED) {
                            t = DialogHelper.startBuilder(t, " (").append(((MainActivity) (this.host)).getString(R.string.Invited)).append(")").toString();
                            tvMember1.setTextColor(PermissionCompat.getColorCompat(getContext(), R.color.Cyan));
                        } else {
                            tvMember1.setTextColor(PermissionCompat.getColorCompat(getContext(), R.color.Yellow));
                        }

                        tvMember1.setText(t);

                        int mine = ((MainActivity) (this.host)).networkClient.getAccountId();

                        // Remove is offered only when the viewer owns the section and the slot
                        // holds another account; the listener carries the slot index 0, 1 or 2.
                        ibRemoveMember1.setVisibility(ii1.id != mine && type == InviteStatus.OWNER ? View.VISIBLE : View.GONE);
                        ibRemoveMember1.setOnClickListener(new ActionClickListener3(this, shopSection, ii1, 0));

                    }

                } else {
                    tvMember1.setVisibility(View.GONE);
                    ibRemoveMember1.setVisibility(View.GONE);
                }

                if (iii.size() > 1 && (type == InviteStatus.OWNER || type == InviteStatus.MEMBER)) {
                    final ItemInfo ii1 = iii.get(1);
                    tvMember2.setVisibility(View.VISIBLE);
                    tvMember2.setTextColor(ii1.value == InviteStatus.INVITED ? PermissionCompat.getColorCompat((MainActivity) (this.host), R.color.Cyan) : PermissionCompat.getColorCompat((MainActivity) (this.host), R.color.text_white));

                    if (ii1.id == -1) {
                        tvMember2.setText("---");
                        ibRemoveMember2.setVisibility(View.GONE);
                    } else {

                        String t = ii1.name;

                        if (ii1.value == InviteStatus.INVITED) {
                            t = DialogHelper.startBuilder(t, " (").append(((MainActivity) (this.host)).getString(R.string.Invited)).append(")").toString();
                        }

                        tvMember2.setText(t);

                        ibRemoveMember2.setVisibility(ii1.id != ((MainActivity) (this.host)).networkClient.getAccountId() && type == InviteStatus.OWNER ? View.VISIBLE : View.GONE);
                        ibRemoveMember2.setOnClickListener(new ActionClickListener3(this, shopSection, ii1, 1));

                    }


                } else {
                    tvMember2.setVisibility(View.GONE);
                    ibRemoveMember2.setVisibility(View.GONE);
                }

                if (iii.size() > 2 && (type == InviteStatus.OWNER || type == InviteStatus.MEMBER)) {
                    final ItemInfo ii1 = iii.get(2);
                    // The third slot has its own container, shown and hidden together with its
                    // text.
                    rlMember3.setVisibility(View.VISIBLE);
                    tvMember3.setVisibility(View.VISIBLE);
                    tvMember3.setTextColor(ii1.value == InviteStatus.INVITED ? PermissionCompat.getColorCompat((MainActivity) (this.host), R.color.Cyan) : PermissionCompat.getColorCompat((MainActivity) (this.host), R.color.text_white));

                    if (ii1.id == -1) {
                        tvMember3.setText("---");
                        ibRemoveMember3.setVisibility(View.GONE);
                    } else {

                        String t = ii1.name;

                        if (ii1.value == InviteStatus.INVITED) {
                            t = DialogHelper.startBuilder(t, " (").append(((MainActivity) (this.host)).getString(R.string.Invited)).append(")").toString();
                        }
                        tvMember3.setText(t);

                        ibRemoveMember3.setVisibility(ii1.id != ((MainActivity) (this.host)).networkClient.getAccountId() && type == InviteStatus.OWNER ? View.VISIBLE : View.GONE);
                        ibRemoveMember3.setOnClickListener(new ActionClickListener3(this, shopSection, ii1, 2));
                    }

                } else {
                    rlMember3.setVisibility(View.GONE);
                    ibRemoveMember3.setVisibility(View.GONE);
                }

                // Counts filled slots; any -1 entry means there is room to invite. Example: three
                // entries with one placeholder give count 2, which differs from size 3, so an
                // owner sees the invite button.
                int count = 0;
                for (final ItemInfo ii : iii) {
                    if (ii.id != -1)
                        count++;
                }

                if (count != iii.size() && type == InviteStatus.OWNER) {
                    ibInvite.setVisibility(View.VISIBLE);
                    ibInvite.setOnClickListener(new DialogClickListener2(this, shopSection, 0));
                } else
                    ibInvite.setVisibility(View.GONE);

                // Each button's DialogClickListener2 gets its own code: 0 invite, 1 accept and 2
                // reject for an invitation, and on the same reject button 3 for a member and 4 for
                // the owner.
                if (type == InviteStatus.INVITED) {
                    ibAccept.setVisibility(View.VISIBLE);
                    ibAccept.setOnClickListener(new DialogClickListener2(this, shopSection, 1));
                    ibReject.setVisibility(View.VISIBLE);
                    ibReject.setOnClickListener(new DialogClickListener2(this, shopSection, 2));
                } else if (type == InviteStatus.MEMBER) {
                    ibAccept.setVisibility(View.GONE);
                    ibReject.setVisibility(View.VISIBLE);
                    ibReject.setOnClickListener(new DialogClickListener2(this, shopSection, 3));
                } else if (type == InviteStatus.OWNER) {
                    ibAccept.setVisibility(View.GONE);
                    ibReject.setVisibility(View.VISIBLE);
                    ibReject.setOnClickListener(new DialogClickListener2(this, shopSection, 4));
                } else {
                    ibAccept.setVisibility(View.GONE);
                    ibReject.setVisibility(View.GONE);
                }


                return view;
            }
            case 2: {

                View view;
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.item_clan_invitation, parent, false);
                } else
                    view = convertView;

                final TextView tvName = view.findViewById(R.id.tvName);
                final ImageButton ibAccept = view.findViewById(R.id.ibAccept);
                final ImageButton ibRemove = view.findViewById(R.id.ibRemove);

                // The accept button is hidden in every invitation row; only remove is wired, with
                // code 6 and the player.
                ibAccept.setVisibility(View.GONE);

                final PlayerSummary gp = (PlayerSummary) getItem(position);
                Objects.requireNonNull(gp);

                // Example: name N, id 12, tag T, level 5 renders as "N (12) -> T (5)".
                tvName.setText(String.format("%s (%d) -> %s (%d)", gp.name, gp.id, gp.tag, gp.level));
                ibRemove.setOnClickListener(new ActionClickListener2(this, 6, gp));

                return view;
            }
            case 3: {

                View view = convertView;
                if (convertView == null) {
                    // Reads the activity from payload and the role list from host, as the mode 3
                    // constructor stored them.
                    LayoutInflater inflater = (LayoutInflater) ((MainActivity) (this.payload)).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.item_clan_role, parent, false);
                }

                final ImageView ivClanRole = view.findViewById(R.id.ivClanRole);
                final TextView tvClanRole = view.findViewById(R.id.tvClanRole);

                // Each list entry is a role id looked up in AccountApi.clanRoles; the rank's id
                // picks the label and icon, 0 giving the ALL label with the multiplayer icon, and
                // any id outside 0 to 6 clearing the icon with resource 0.
                switch (((GuildRank) AccountApi.clanRoles.lookup((Integer) ((List) (this.host)).get(position))).id) {
                    default:
                        ivClanRole.setImageResource(0);
                        break;
                    case 0:
                        tvClanRole.setText(((MainActivity) (this.payload)).getString(R.string.ALL));
                        ivClanRole.setImageResource(R.drawable.multiplayer);
                        break;
                    case 1:
                        tvClanRole.setText(((MainActivity) (this.payload)).getString(R.string.MEMBER));
                        ivClanRole.setImageResource(R.drawable.green_star);
                        break;
                    case 2:
                        tvClanRole.setText(((MainActivity) (this.payload)).getString(R.string.ADMIN));
                        ivClanRole.setImageResource(R.drawable.blue_star);
                        break;
                    case 3:
                        tvClanRole.setText(((MainActivity) (this.payload)).getString(R.string.LEADER));
                        ivClanRole.setImageResource(R.drawable.gold_star);
                        break;
                    case 4:
                        tvClanRole.setText(((MainActivity) (this.payload)).getString(R.string.ELDER));
                        ivClanRole.setImageResource(R.drawable.teal_star);
                        break;
                    case 5:
                        tvClanRole.setText(((MainActivity) (this.payload)).getString(R.string.CO_LEADER));
                        ivClanRole.setImageResource(R.drawable.orange_star);
                        break;
                    case 6:
                        tvClanRole.setText(((MainActivity) (this.payload)).getString(R.string.INITIATE));
                        ivClanRole.setImageResource(R.drawable.pink_star);
                        break;
                }

                return view;
            }
            case 4: {

                View view = convertView;
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) ((MainActivity) (this.host)).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.item_game_mode, parent, false);
                }

                final GameMode mode = (GameMode) getItem(position);
                Objects.requireNonNull(mode);
                final Button bSelect = view.findViewById(R.id.bSelect);

                // Button text is a spannable from GameUtils; pressing it fires code 8 with the
                // mode.
                bSelect.setText(GameUtils.getModeSpannable(mode, ((MainActivity) (this.host))));
                bSelect.setOnClickListener(new ActionClickListener2(this, 8, mode));

                final ImageButton ibInfo = view.findViewById(R.id.ibInfo);
                // Every mode shown needs an entry in GameModeInfo.byMode, since a missing one
                // makes the description check below throw.
                final GameModeInfo modeInfo = (GameModeInfo) GameModeInfo.byMode.get(mode);

                if (modeInfo.description == null) {
                    // INVISIBLE rather than GONE keeps the button's space in the layout.
                    ibInfo.setVisibility(View.INVISIBLE);
                } else {
                    ibInfo.setVisibility(View.VISIBLE);
                    ibInfo.setOnClickListener(new ActionClickListener2(this, 9, modeInfo));
                }

                final TextView tvPopular = view.findViewById(R.id.tvPopular);
                tvPopular.setVisibility(modeInfo.popular ? View.VISIBLE : View.INVISIBLE);

                return view;
            }
            default: {

                View view;
                // A Space handed back for reuse is not reused but replaced by a freshly inflated
                // row.
                if (convertView == null || convertView instanceof Space) {
                    LayoutInflater inflater = (LayoutInflater) this.getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.spinner_item, parent, false);
                } else
                    view = convertView;

                final Tracker pi = (Tracker) getItem(position);
                Objects.requireNonNull(pi);

                final TextView item = view.findViewById(R.id.tvText);
                ((Map<Region, TextView>) (this.payload)).put(pi.source, item);
                // The map keeps the TextView last bound for each region, replacing any earlier
                // one; the lookup returns the view just stored, so the text below is set only when
                // tvText was found.
                final TextView thisItem = ((Map<Region, TextView>) (this.payload)).get(pi.source);

                if (thisItem != null) {
                    final String t = GameUtils.getRegionName(pi.source, ((MainActivity) (this.host)).getResources());

                    int color = Color.rgb(255, 255, 255);
                    String full;

                    // Integer.MAX_VALUE means no value: the row then shows only the region name,
                    // with no span. Otherwise under 80 is green, 80 to 159 yellow, 160 and above
                    // red.
                    if (pi.getBestValue() != Integer.MAX_VALUE) {
                        if (pi.getBestValue() < 80)
                            color = Color.rgb(0, 255, 0);
                        else if (pi.getBestValue() < 160)
                            color = Color.rgb(255, 255, 0);
                        else
                            color = Color.rgb(255, 0, 0);

                        // Example: a value of 120 gives the region name followed by " 120 ms",
                        // coloured yellow.
                        full = DialogHelper.startBuilder(t, " ").append(pi.getBestValue()).append(" ms").toString();
                    } else
                        full = t;

                    final Spannable span = new SpannableString(full);

                    // The span starts at t.length(), so only the space, number and ms suffix are
                    // coloured and the region name keeps the view's own text colour.
                    if (pi.getBestValue() != Integer.MAX_VALUE)
                        span.setSpan(new ForegroundColorSpan(color), t.length(), span.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                    thisItem.setText(span);
                }

                return view;
            }
        }


    }

    /**
     * Asks before leaving a team; Yes hands this adapter, teamId and code 0 to TeamLeaveListener,
     * and the builder goes to DialogHelper.showWithNegativeButton with the No label and a null
     * last argument.
     */
    public void showLeaveConfirmation(final int teamId, final String teamName) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(((MainActivity) (this.host)))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(((MainActivity) (this.host)).getString(R.string.Are_You_Sure_))
                .setMessage(((MainActivity) (this.host)).getString(R.string.Leave_Team) + ": " + teamName)
                .setPositiveButton(((MainActivity) (this.host)).getString(R.string.Yes), new TeamLeaveListener(this, teamId, 0));

        DialogHelper.showWithNegativeButton(((MainActivity) (this.host)), R.string.No, builder, null);
    }

    /**
     * When accountId is the viewer's own account the message reads as leaving the named team,
     * otherwise as removing the named player; Yes hands teamId and accountId to
     * TeamMemberRemoveListener.
     */
    public void showRemoveConfirmation(final int teamId, final int accountId, final String teamName, final String playerName) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(((MainActivity) (this.host)))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(((MainActivity) (this.host)).getString(R.string.Are_You_Sure_))
                .setMessage(((MainActivity) (this.host)).networkClient.getAccountId() == accountId ? ((MainActivity) (this.host)).getString(R.string.Leave_Team) + ": " + teamName : ((MainActivity) (this.host)).getString(R.string.Remove_Player) + ": " + playerName)
                .setPositiveButton(((MainActivity) (this.host)).getString(R.string.Yes), new TeamMemberRemoveListener(this, teamId, accountId));

        DialogHelper.showWithNegativeButton(((MainActivity) (this.host)), R.string.No, builder, null);
    }

}
