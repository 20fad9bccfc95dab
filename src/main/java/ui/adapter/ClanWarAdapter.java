/*
 * Lists clan war entries as rows with a colored name, a status label, mode and player info, a
 * spectator count, action buttons and a nested list of invitees. Which buttons show depends on the
 * entry's state, whether it is open, and whether its id equals the one set through
 * setCurrentPlayerId. Button presses go straight to the game client as clan war actions or a
 * spectate request. updateWarStatus patches entries in place.
 */
package ui.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import software.torrozo.nebuluous_engine.clanwars.ClanWarStatus;
import clan.ClanMember;
import clan.ClanRules;
import software.torrozo.nebuluous_engine.clanwars.ClanWarControlEvent;
import clanwar.ClanWarInvitee;

import app.util.DisplayUtils;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

/**
 * Items are stored untyped and cast to ClanMember when read, so only ClanMember objects may be
 * added.
 */
public class ClanWarAdapter
        extends ArrayAdapter {
    private final MainActivity activity;
    /**
     * Compared against each entry's id to choose buttons; it stays 0 until setCurrentPlayerId is
     * called.
     */
    private int currentPlayerId;

    public ClanWarAdapter(MainActivity activity) {
        super(activity, R.layout.item_clan_war);
        this.activity = activity;
    }

    private void joinWar(ClanMember member, View v) {
        // Sends a join event carrying this entry's id, with -1 as the last argument.
        this.activity.gameClient.performClanWarAction(ClanWarControlEvent.JOIN, member.id, -1);
    }

    private void withdrawFromWar(ClanMember member, View v) {
        this.activity.gameClient.spectatePlayer(member.id);
    }

    private void leaveWar(View v) {
        // Both ids are -1; this button only shows on the current player's own entry.
        this.activity.gameClient.performClanWarAction(ClanWarControlEvent.LEAVE, -1, -1);
    }

    public void setCurrentPlayerId(int currentPlayerId) {
        this.currentPlayerId = currentPlayerId;
    }

    @SuppressLint({"SetTextI18n"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService("layout_inflater");
            convertView = inflater.inflate(R.layout.item_clan_war, parent, false);
        }

        final ClanMember member = (ClanMember) getItem(position);

        TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
        TextView tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
        TextView tvInfo = (TextView) convertView.findViewById(R.id.tvInfo);
        TextView tvSpectatorCount = (TextView) convertView.findViewById(R.id.tvSpectatorCount);
        ImageButton ibJoin = (ImageButton) convertView.findViewById(R.id.ibJoin);
        ImageButton ibSpectate = (ImageButton) convertView.findViewById(R.id.ibSpectate);
        ImageButton ibRemove = (ImageButton) convertView.findViewById(R.id.ibRemove);
        ListView lvInvitees = (ListView) convertView.findViewById(R.id.lvInvitees);

        String playerName = member.name;
        // The name takes the entry's color, with flags for whether it is among the activity's
        // friend names and clan names.
        tvName.setText(DisplayUtils.colorizeText(playerName, member.color, this.activity.friendNames.contains(playerName), this.activity.clanNames.contains(member.name)));

        switch (member.state) {
            case COMPLETE:
                tvStatus.setText(this.activity.getString(R.string.COMPLETE));
                tvStatus.setTextColor(Color.rgb(0, 0, 255));
                break;
            case COUNTING_DOWN:
                tvStatus.setText(this.activity.getString(R.string.START));
                tvStatus.setTextColor(Color.rgb(255, 150, 0));
                break;
            case FORMING:
                tvStatus.setText(this.activity.getString(R.string.Forming));
                tvStatus.setTextColor(Color.rgb(0, 255, 0));
                break;
            case IN_PROGRESS:
                tvStatus.setText(this.activity.getString(R.string.In_Progress));
                tvStatus.setTextColor(Color.rgb(255, 0, 0));
                break;
            case INVALID:
                tvStatus.setText(this.activity.getString(R.string.Unknown));
                tvStatus.setTextColor(Color.rgb(255, 255, 255));
                break;
            case SEARCHING:
                tvStatus.setText(this.activity.getString(R.string.Searching));
                tvStatus.setTextColor(Color.rgb(255, 255, 0));
                break;
        }
        String atext = "";
        if (member.mayhem) {
            atext = this.activity.getString(R.string.MAYHEM) + "\n";
        }
        // Open entries show filled slots as count over max, e.g. 3/4; closed ones show a team size
        // label built from maxPlayers.
        if (member.open) {
            tvInfo.setText(atext + DisplayUtils.getModeFilterName(member.mode, this.activity.getResources()) + "\n" + member.playerCount + "/" + member.maxPlayers);
        } else {
            tvInfo.setText(atext + DisplayUtils.getModeFilterName(member.mode, this.activity.getResources()) + "\n" + DisplayUtils.getTeamSizeLabel(member.maxPlayers, getContext().getResources()));
        }
        tvSpectatorCount.setText(member.spectatorCount + "");

        // Join shows for open entries that are not complete and not the player's own; with 4/4 it
        // stays visible but disabled.
        ibJoin.setVisibility((member.state != ClanWarStatus.COMPLETE) && (member.id != this.currentPlayerId) && (member.open) ? View.VISIBLE : View.GONE);
        ibJoin.setEnabled(member.playerCount < member.maxPlayers);
        // Spectate is offered only for another player's war in progress; remove only for the
        // player's own entry while forming or searching.
        ibSpectate.setVisibility((member.state == ClanWarStatus.IN_PROGRESS) && (member.id != this.currentPlayerId) ? View.VISIBLE : View.GONE);
        ibRemove.setVisibility(((member.state == ClanWarStatus.FORMING) || (member.state == ClanWarStatus.SEARCHING)) && (member.id == this.currentPlayerId) ? View.VISIBLE : View.GONE);

        ibJoin.setOnClickListener((v) -> joinWar(member, v));
        ibSpectate.setOnClickListener((v) -> withdrawFromWar(member, v));
        ibRemove.setOnClickListener((v) -> leaveWar(v));

        if (member.invitees.size() > 0) {
            // A new invitee adapter is built on each bind; its flag is true when the signed-in
            // account id equals the first invitee's playerId.
            ArrayAdapter invitesAdapter = new ClanWarInviteeAdapter(this.activity, this.activity.account.getAccountId() == member.invitees.get(0).playerId);
            for (ClanWarInvitee invitee : member.invitees) {
                invitesAdapter.add(invitee);
            }
            // When there are fewer invitees than ClanRules allows for the team size, one more
            // entry built from the fixed arguments 0, -1, false and null is appended.
            if (member.invitees.size() < ClanRules.getMaxInvitees(member.teamSize)) {
                invitesAdapter.add(new ClanWarInvitee(0, -1, false, null));
            }
            lvInvitees.setAdapter(invitesAdapter);
            invitesAdapter.notifyDataSetChanged();
            lvInvitees.setVisibility(View.VISIBLE);
        } else {
            // Rows without invitees clear the nested adapter so a recycled row does not keep
            // another war's list.
            lvInvitees.setAdapter(null);
            lvInvitees.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Copies state and counts into every entry with a matching id; nothing is redrawn here, so
     * notifyDataSetChanged must follow before rows change.
     */
    public void updateWarStatus(int id, ClanWarStatus state, int playerCount, int maxPlayers) {
        for (int i = 0; i < getCount(); ++i) {
            ClanMember member = (ClanMember) getItem(i);
            if (member.id == id) {
                member.state = state;
                member.playerCount = playerCount;
                member.maxPlayers = maxPlayers;
            }
        }
    }
}
