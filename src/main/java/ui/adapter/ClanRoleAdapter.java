/*
 * Shows clan roles, held as integer codes, as an icon plus a localized label, both in the closed
 * spinner and in its drop-down. AccountApi.ClanRanks.getRole turns each code into a Rank, and the
 * rank picks the star drawable and the text.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.model.AccountApi;

import app.game.Rank;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public class ClanRoleAdapter extends ArrayAdapter<Integer> {
    private MainActivity activity;
    private List<Integer> roles;

    /**
     * The context must be a MainActivity, because it is cast to one for inflating and string
     * lookups.
     */
    public ClanRoleAdapter(Context context, List<Integer> roles) {
        super(context, android.R.layout.simple_spinner_item, roles);
        activity = (MainActivity) context;
        this.roles = roles;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no text or icon
        // carries over from another role.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.item_clan_role, parent, false);

        ImageView ivClanRole = (ImageView) v.findViewById(R.id.ivClanRole);
        TextView tvClanRole = (TextView) v.findViewById(R.id.tvClanRole);

        int resource = 0;

        Rank r = AccountApi.ClanRanks.getRole(roles.get(position));

        switch (r) {
            case LEADER:
                resource = R.drawable.gold_star;
                tvClanRole.setText(activity.getString(R.string.LEADER));
                break;
            case MEMBER:
                resource = R.drawable.green_star;
                tvClanRole.setText(activity.getString(R.string.MEMBER));
                break;
            // The DIAMOND rank is labeled with the co-leader string.
            case DIAMOND:
                resource = R.drawable.orange_star;
                tvClanRole.setText(activity.getString(R.string.CO_LEADER));
                break;
            case ADMIN:
                resource = R.drawable.blue_star;
                tvClanRole.setText(activity.getString(R.string.ADMIN));
                break;
            case ELDER:
                resource = R.drawable.teal_star;
                tvClanRole.setText(activity.getString(R.string.ELDER));
                break;
            case INITIATE:
                resource = R.drawable.pink_star;
                tvClanRole.setText(activity.getString(R.string.INITIATE));
                break;
            // The invalid rank shows the multiplayer icon with the label for all.
            case INVALID:
                resource = R.drawable.multiplayer;
                tvClanRole.setText(activity.getString(R.string.ALL));
            default:
                break;
        }

        // A rank outside the listed cases leaves resource at 0, which clears the image and keeps
        // the layout's default text.
        if (resource != 0)
            ivClanRole.setImageResource(resource);
        else ivClanRole.setImageResource(0);

        return v;
    }

}
