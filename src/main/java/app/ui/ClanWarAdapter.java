/*
 * Renders each clan war in a list row: the coloured host name, a status label and colour, mode and
 * size text, the spectator count, and join, spectate and remove buttons whose visibility depends
 * on the war's state and on whether the row belongs to currentUserId. When a war has invitees, the
 * row fills a nested InviteeAdapter with them and adds one blank slot when the team is not full.
 * setItemState changes the stored items in place, and getView reads those fields each time a row
 * is drawn, so a changed war shows its new state on the next redraw.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Objects;

import app.clanwar.ClanWarInvitee;
import app.clanwar.ClanWarItem;
import settings.ViewHelpers;
import app.game.Effect;
import app.listeners.ClickListenerFactory;
import app.text.Strings;
import app.util.GameUtils;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

/**
 * Items are stored as Object and cast to ClanWarItem in both methods, so every entry added to this
 * adapter has to be a ClanWarItem or the cast throws.
 */
public final class ClanWarAdapter extends ArrayAdapter<Object>
{
    public final MainActivity activity;
    /**
     * Compared with each item's id to decide which buttons a row shows, so it needs setting before
     * rows are drawn for the buttons to be right.
     */
    public int currentUserId;

    public ClanWarAdapter(MainActivity activity)
    {
        super(activity, R.layout.item_clan_war);
        this.activity = activity;
    }

    /**
     * Walks every item and updates each one whose id equals uid, so duplicate ids all receive the
     * new state. It does not call notifyDataSetChanged, so rows already on screen keep their old
     * text until the list redraws.
     */
    public void setItemState(int uid, Effect state, int playerCount, int maxPlayers)
    {
        for (int i = 0; i < getCount(); i++)
        {
            ClanWarItem item = (ClanWarItem) getItem(i);
            // A null entry stops here with a NullPointerException rather than failing later on the
            // field reads.
            Objects.requireNonNull(item);
            if (item.id == uid)
            {
                item.status = state;
                item.playerCount = playerCount;
                item.maxPlayers = maxPlayers;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;
        // Recycled rows are reused as they are; every view below is reset, because a reused row
        // still holds the last war's text, visibility and listeners.
        if (rowView == null)
        {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.item_clan_war, parent, false);
        }

        ClanWarItem item = (ClanWarItem) getItem(position);
        Objects.requireNonNull(item);

        TextView tvName = rowView.findViewById(R.id.tvName);
        TextView tvStatus = rowView.findViewById(R.id.tvStatus);
        TextView tvInfo = rowView.findViewById(R.id.tvInfo);
        TextView tvSpectatorCount = rowView.findViewById(R.id.tvSpectatorCount);

        ImageButton ibJoin = rowView.findViewById(R.id.ibJoin);
        ImageButton ibSpectate = rowView.findViewById(R.id.ibSpectate);
        ImageButton ibRemove = rowView.findViewById(R.id.ibRemove);

        ListView lvInvitees = rowView.findViewById(R.id.lvInvitees);

        // The friend and blocked checks compare the war name with the activity's name sets, and
        // the results change how createColoredName styles it.
        tvName.setText(GameUtils.createColoredName(item.name, item.nameColors, activity.friendNames.contains(item.name), activity.blockedNames.contains(item.name)));

        // Status codes 0 to 5 each map to a label and colour; any other code sets neither, so a
        // recycled row keeps the previous war's status text.
        switch (item.status.code)
        {
            case 0:
            {
                tvStatus.setText(activity.getString(R.string.Unknown));
                tvStatus.setTextColor(Color.rgb(255, 255, 255));
                break;
            }
            case 1:
            {
                tvStatus.setText(activity.getString(R.string.Forming));
                tvStatus.setTextColor(Color.rgb(0, 255, 0));
                break;
            }
            case 2:
            {
                tvStatus.setText(activity.getString(R.string.Searching));
                tvStatus.setTextColor(Color.rgb(255, 255, 0));
                break;
            }
            case 3:
            {
                tvStatus.setText(activity.getString(R.string.START));
                tvStatus.setTextColor(Color.rgb(255, 150, 0));
                break;
            }
            case 4:
            {
                tvStatus.setText(activity.getString(R.string.In_Progress));
                tvStatus.setTextColor(Color.rgb(255, 0, 0));
                break;
            }
            case 5:
            {
                tvStatus.setText(activity.getString(R.string.COMPLETE));
                tvStatus.setTextColor(Color.rgb(0, 0, 255));
                break;
            }
        }

        String t = "";
        // A mayhem war puts its label on a separate first line above the mode text.
        if (item.mayhem)
            t += activity.getString(R.string.MAYHEM) + "\n";
        String tt;
        // Open wars show live occupancy as "players/max", for example 3 players of 8 gives "3/8"
        // under the mode label.
        if (item.open)
            tt = Strings.builder(t).append(GameUtils.getFilterLabel(item.gameMode, activity.getResources())).append("\n").append(item.playerCount).append("/").append(item.maxPlayers).toString();
        else
        {
            Resources resources = getContext().getResources();
            // Closed wars show a team-size label picked from maxPlayers: 2, 3, 5 and 8 map to the
            // 2v2, 3v3, 5v5 and 8v8 strings, and any other value, for example 4, shows "---".
            tt = Strings.builder(t).append(GameUtils.getFilterLabel(item.gameMode, activity.getResources())).append("\n").append(item.maxPlayers == 2 ? resources.getString(R.string._2v2) : (item.maxPlayers == 3 ? resources.getString(R.string._3v3) : (item.maxPlayers == 5 ? resources.getString(R.string._5v5) : (item.maxPlayers == 8 ? resources.getString(R.string._8v8) : "---")))).toString();
        }
        tvInfo.setText(tt);

        ViewHelpers.appendIntToText(new StringBuilder(""), item.spectatorCount, tvSpectatorCount);

        // Join is offered only on open wars that are not in the LEADERBOARD state and are not the
        // current user's own war.
        ibJoin.setVisibility(item.status != Effect.LEADERBOARD && item.id != currentUserId && item.open ? View.VISIBLE : View.GONE);
        // A full war stays visible but disabled, for example 8 of 8 players gives playerCount <
        // maxPlayers false.
        ibJoin.setEnabled(item.playerCount < item.maxPlayers);

        ibSpectate.setVisibility(item.status == Effect.SHIELD_RED && item.id != currentUserId ? View.VISIBLE : View.GONE);
        // Only the owner sees remove, and only while the war is PENDING or INFECT.
        ibRemove.setVisibility((item.status == Effect.PENDING || item.status == Effect.INFECT) && item.id == currentUserId ? View.VISIBLE : View.GONE);

        // New listeners are bound on every call so a recycled row's buttons act on the war now
        // shown, not the one the row last held.
        ibJoin.setOnClickListener(new ClanWarClickListener(this, item, 0));
        ibSpectate.setOnClickListener(new ClanWarClickListener(this, item, 1));
        ibRemove.setOnClickListener(new ClickListenerFactory(4, this));

        if (item.invitees.size() > 0)
        {
            // The nested list is manageable only when the signed-in account is the first invitee,
            // so the first invitee is treated as the one who may invite and remove.
            InviteeAdapter iAdapter = new InviteeAdapter(activity, activity.networkClient.getAccountId() == ((ClanWarInvitee) item.invitees.get(0)).accountId);
            for (ClanWarInvitee inv : (ArrayList<ClanWarInvitee>) item.invitees)
                iAdapter.add(inv);

            int len = item.invitees.size();
            int capacity;
            // Team size codes map to slot counts: 0 gives 3, 1 gives 5, 2 gives 8, 3 gives 2, and
            // anything else gives 0, which never adds a blank row. For example, code 1 with 3
            // invitees gives 3 < 5, so a fourth, blank row is added.
            switch (item.teamSize.code)
            {
                case 0:
                    capacity = 3;
                    break;
                case 1:
                    capacity = 5;
                    break;
                case 2:
                    capacity = 8;
                    break;
                case 3:
                    capacity = 2;
                    break;
                default:
                    capacity = 0;
                    break;
            }

            // an empty row leaves room to invite one more player
            if (len < capacity)
                iAdapter.add(new ClanWarInvitee());

            lvInvitees.setAdapter(iAdapter);
            // The adapter is new and attached just above, so this refresh only makes sure the
            // nested list draws the rows added before attaching.
            iAdapter.notifyDataSetChanged();
            lvInvitees.setVisibility(View.VISIBLE);
        }
        else
        {
            // Clearing the adapter stops a recycled row from still showing the previous war's
            // invitees.
            lvInvitees.setAdapter(null);
            lvInvitees.setVisibility(View.GONE);
        }
        return rowView;
    }
}
