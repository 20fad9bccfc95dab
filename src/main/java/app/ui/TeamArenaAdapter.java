/*
 * Adapter for a mixed list of TeamEntry and ArenaEntry items. getView checks each item's type. A
 * TeamEntry row shows the team's size name, its spectator count and a spectate button. Any other
 * item is cast to ArenaEntry and shown with the adapter-wide status, a currentPlayers/maxPlayers
 * count and a remove button. These three fields are shared by every arena row, so callers set them
 * before the list redraws.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Objects;

import app.common.ClickListenerFactory;
import app.game.Effect;
import app.dialog.DialogHelper;
import app.res.PermissionCompat;
import app.teams.ArenaEntry;
import app.teams.TeamEntry;
import app.util.GameUtils;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class TeamArenaAdapter extends ArrayAdapter<Object> {

    public final MainActivity activity;
    /**
     * Shared by every arena row and must be non-null when one binds, since status.code is read.
     */
    public Effect status;
    /**
     * Shown on every arena row as currentPlayers/maxPlayers, e.g. 3 and 8 give "3/8".
     */
    public int currentPlayers;
    public int maxPlayers;

    public TeamArenaAdapter(MainActivity activity) {
        super(activity, R.layout.item_team_arena);
        this.activity = activity;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final MainActivity activity = this.activity;
        if (view == null) {
            view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_team_arena, viewGroup, false);
        }
        TextView teamName = view.findViewById(R.id.tvName);
        TextView teamStatus = view.findViewById(R.id.tvStatus);
        TextView teamSize = view.findViewById(R.id.tvInfo);
        TextView spectatorCount = view.findViewById(R.id.tvSpectatorCount);
        LinearLayout llSpectators = view.findViewById(R.id.llSpectators);
        ImageButton spectate = view.findViewById(R.id.ibSpectate);
        ImageButton remove = view.findViewById(R.id.ibRemove);

        // Made visible first because TEAM_ARENA_NONE hides an arena row, and a recycled view would
        // otherwise stay hidden.
        view.setVisibility(View.VISIBLE);

        if (getItem(position) instanceof TeamEntry) {
            Object temp = getItem(position);
            Objects.requireNonNull(temp);
            TeamEntry team_info = (TeamEntry) temp;

            teamName.setText(team_info.name);

            teamStatus.setVisibility(View.GONE);

            teamSize.setVisibility(View.VISIBLE);
            String teamSizeName = GameUtils.getTeamSizeName(team_info.size, activity.getResources());
            teamSize.setText(team_info.mayhem ? DialogHelper.withResource(activity, R.string.MAYHEM, DialogHelper.concat(teamSizeName, "\n")) : teamSizeName);

            llSpectators.setVisibility(View.VISIBLE);
            spectatorCount.setText(team_info.count + "");
            spectate.setVisibility(View.VISIBLE);
            // ActionClickListener2 kind 15 receives this adapter and the row's team.
            spectate.setOnClickListener(new ActionClickListener2(this, 15, team_info));

            remove.setVisibility(View.GONE);
        } else {
            Object temp = getItem(position);
            Objects.requireNonNull(temp);
            // Any item that is not a TeamEntry is cast here, so other types throw
            // ClassCastException.
            ArenaEntry arenaInfo = (ArenaEntry) temp;
            teamName.setText(arenaInfo.name);
            teamStatus.setVisibility(View.VISIBLE);
            String statusString = "";
            // The label comes from status.code while the color comes from comparing status with
            // Effect constants; codes 0 and 2 to 5 have labels, and any other code, 1 included,
            // shows NULL.
            switch (status.code) {
                case 0:
                    statusString = activity.getResources().getString(R.string.Unknown);
                    break;
                case 2:
                    statusString = activity.getResources().getString(R.string.Forming);
                    break;
                case 3:
                    statusString = activity.getResources().getString(R.string.Searching);
                    break;
                case 4:
                    statusString = activity.getResources().getString(R.string.In_Progress);
                    break;
                case 5:
                    statusString = activity.getResources().getString(R.string.DONE);
                    break;
                default:
                    statusString = activity.getResources().getString(R.string.NULL);
                    break;
            }
            teamStatus.setText(statusString);
            // TEAM_ARENA_NONE hides the whole row and leaves the label's text color unchanged.
            if (status == Effect.TEAM_ARENA_NONE) {
                view.setVisibility(View.GONE);
            } else if (status == Effect.TEAM_ARENA_FORMING) {
                teamStatus.setTextColor(PermissionCompat.getColorCompat(activity, R.color.LimeGreen));
            } else if (status == Effect.TEAM_ARENA_SEARCHING) {
                teamStatus.setTextColor(PermissionCompat.getColorCompat(activity, R.color.Yellow));
            } else if (status == Effect.TEAM_ARENA_IN_PROGRESS) {
                teamStatus.setTextColor(PermissionCompat.getColorCompat(activity, R.color.Red));
            } else if (status == Effect.TEAM_ARENA_DONE) {
                teamStatus.setTextColor(PermissionCompat.getColorCompat(activity, R.color.Blue));
            } else {
                // Any status not listed falls back to white text.
                teamStatus.setTextColor(PermissionCompat.getColorCompat(activity, R.color.text_white));
            }

            teamSize.setVisibility(View.VISIBLE);
            String number = currentPlayers + "/" + maxPlayers;
            teamSize.setText(arenaInfo.mayhem ? DialogHelper.withResource(activity, R.string.MAYHEM, DialogHelper.concat(number, "\n")) : number);

            // Arena rows hide spectating and show remove, the opposite of team rows; both branches
            // set each of these views so a recycled row does not keep the other kind's state.
            llSpectators.setVisibility(View.GONE);
            spectate.setVisibility(View.GONE);
            remove.setVisibility(View.VISIBLE);
            // ClickListenerFactory kind 7 receives only the adapter, not the row's entry.
            remove.setOnClickListener(new ClickListenerFactory(7, this));
        }

        return view;
    }
}
