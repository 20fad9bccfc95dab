/*
 * Lists the player's arena teams and lets one be chosen, either to queue with it or to invite the
 * viewed account to it, depending on the static mode. Each onResume requests the team list and
 * refills the adapter. Teams are filtered by counting member slots: queueing keeps only full
 * teams, inviting keeps only teams with a free slot. A click sends the matching request and
 * navigates back.
 */
package software.torrozo.nebulous.application;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import software.torrozo.nebuluous_engine.team_arenas.TeamMembership;

import java.util.ArrayList;

import app.model.AccountApi;
import app.model.Clan;
import app.model.Member;

import software.torrozo.nebulous.R;

import ui.adapter.ArenaTeamAdapter2;

public class TeamSelectFragment extends BaseGameFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
    public static final String TAG = TeamSelectFragment.class.getName();

    ListView teamList;
    Button doneButton;
    TextView statusView;
    ArenaTeamAdapter2 adapter;

    public enum SelectMode
    {
        QUEUE, INVITE
    }

    /**
     * Static and shared; it is read both when filtering the list in onResume and when handling a
     * click, so it should be set before this screen is shown.
     */
    public static SelectMode mode = SelectMode.QUEUE;

    @Override
    public void onClick(View v)
    {
        if(v == doneButton)
            activity.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_select_team, container, false);
        teamList = (ListView) view.findViewById(R.id.lvTeams);
        statusView = (TextView) view.findViewById(R.id.tvStatus);
        doneButton = (Button) view.findViewById(R.id.bDone);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Clan clan = adapter.getItem(position);

        if (mode == SelectMode.QUEUE)
        {
            // Queueing sends the team id as a preference, with false as the second argument.
            activity.gameClient.sendPreferences(clan.id, false);
            activity.onBackPressed();
        }
        else
        {
            // The invite targets activity.viewedAccountId, the account currently being viewed.
            activity.account.sendTeamInvite(clan.id, activity.viewedAccountId);
            activity.onBackPressed();
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();
        statusView.setVisibility(View.VISIBLE);

        activity.account.requestTeamList(new AccountApi.SkinListListener()
        {
            @Override
            public void onSkinListLoaded(ArrayList<Clan> clans)
            {
                if (activity == null)
                    return;

                // The list is rebuilt on every resume, so old entries are cleared first.
                adapter.clear();

                for (Clan clan : clans)
                {
                    // clan.leader is compared with TeamMembership values; teams where it is
                    // INVALID or INVITED are skipped.
                    if(clan.leader == TeamMembership.INVALID || clan.leader == TeamMembership.INVITED)
                        continue;

                    // total counts every slot, including those with id -1.
                    int total = clan.members.size();
                    int filled = 0;
                    int invited = 0;

                    for(Member member : clan.members)
                    {
                        // Slots with id -1 are counted as empty.
                        if(member.id == -1)
                            continue;

                        // The membership kind is read from member.avatar. Owners and members count
                        // as filled and as invited, while pending invites count only as invited.
                        // With 4 slots, 2 members, 1 invite and 1 empty slot, filled is 2 and
                        // invited is 3, so QUEUE drops the team (2 != 4) and INVITE keeps it (3 <
                        // 4).
                        if(member.avatar == TeamMembership.OWNER || member.avatar == TeamMembership.MEMBER)
                        {
                            filled++;
                            invited++;
                        }

                        if(member.avatar == TeamMembership.INVITED)
                            invited++;
                    }

                    // Queueing needs a full team; inviting needs a free slot
                    boolean add = true;

                    if(mode == SelectMode.QUEUE)
                    {
                        if(filled != total)
                            add = false;
                    }
                    else if(mode == SelectMode.INVITE)
                    {
                        if(invited >= total)
                            add = false;
                    }

                    if(!add)
                        continue;

                    adapter.add(clan);
                }

                adapter.notifyDataSetChanged();

                // The check uses the size of the unfiltered list, so the status view is hidden
                // whenever any team was returned.
                if (clans.size() > 0)
                    statusView.setVisibility(View.GONE);
                else
                    statusView.setText(R.string.No_Teams);
            }
        });

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        doneButton.setOnClickListener(this);

        teamList.setOnItemClickListener(this);
        // The adapter is created here, before onResume fills it.
        adapter = new ArenaTeamAdapter2(activity);
        teamList.setAdapter(adapter);
    }
    
}
