/*
 * Renders each Clan as a selectable arena team row. A row shows the clan name, a team-size label
 * derived from the clan's region, and two or three member names.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.Clan;

import app.util.DisplayUtils;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public class ArenaTeamAdapter2 extends ArrayAdapter<Clan> {
    private final MainActivity activity;

    public ArenaTeamAdapter2(MainActivity activity) {
        super(activity, R.layout.item_selectable_arena_team);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_selectable_arena_team, parent, false);
        }

        TextView tvName = (TextView) v.findViewById(R.id.tvName);
        TextView tvInfo = (TextView) v.findViewById(R.id.tvInfo);
        TextView tvMember1 = (TextView) v.findViewById(R.id.tvMember1);
        TextView tvMember2 = (TextView) v.findViewById(R.id.tvMember2);
        TextView tvMember3 = (TextView) v.findViewById(R.id.tvMember3);

        Clan clan = getItem(position);
        tvName.setText(clan.name);

        String info = DisplayUtils.getTeamSizeName(clan.region, activity.getResources());
        // A public clan's info reads as the size name followed by the MAYHEM string; otherwise the
        // size name is shown alone.
        tvInfo.setText(clan.isPublic ? info + " " + activity.getString(R.string.MAYHEM) : info);

        // Members 0 and 1 are read without a size check, so every clan given to this adapter must
        // have at least two members. The first member is highlighted in yellow and the others in
        // white; visibility is reset here because the row may be recycled.
        tvMember1.setVisibility(View.VISIBLE);
        tvMember1.setText(clan.members.get(0).name);
        tvMember1.setTextColor(getContext().getResources().getColor(R.color.Yellow));

        tvMember2.setVisibility(View.VISIBLE);
        tvMember2.setText(clan.members.get(1).name);
        tvMember2.setTextColor(getContext().getResources().getColor(R.color.text_white));

        // The third slot is shown only for clans with more than two members and is set to GONE
        // otherwise, so a recycled row never keeps a stale third name. Members past the third are
        // never displayed.
        if (clan.members.size() > 2) {
            tvMember3.setVisibility(View.VISIBLE);
            tvMember3.setText(clan.members.get(2).name);
            tvMember3.setTextColor(getContext().getResources().getColor(R.color.text_white));
        } else
            tvMember3.setVisibility(View.GONE);

        return v;
    }
}
