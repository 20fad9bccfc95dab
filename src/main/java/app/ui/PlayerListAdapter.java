/*
 * Renders one of two row kinds from the same item_player layout, chosen by the type given at
 * construction. Type 0 shows PlayerClass entries with a remove button. Any other type shows Record
 * entries with a clan title and rank stars. A non-empty filterText hides each row whose number
 * does not contain it by returning an empty Space. Taps go to PlayerActionListener for type 0 and
 * to ItemClickListener otherwise, with mode 0 for the remove button and 1 for the row.
 */
package app.ui;

import app.game.GuildRank;
import app.game.Record;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import app.res.PermissionCompat;
import app.util.GameUtils;

import settings.PlayerClass;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class PlayerListAdapter extends ArrayAdapter {
    public static final int defaultType = 0;
    public final MainActivity activity;
    public final int type;
    /**
     * Empty means no filtering; getView compares it against the decimal text of each row's number.
     */
    public String filterText = "";

    public PlayerListAdapter(int type2, MainActivity a) {
        super(a, R.layout.item_player);
        this.type = type2;
        this.activity = a;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int i = this.type;
        PlayerListAdapter playerListAdapter = this;
        MainActivity act = playerListAdapter.activity;
        switch (i) {
            case 0:
                View rowView = convertView;
                // A recycled Space from a filtered-out row has none of the layout's child views,
                // so it is replaced by a fresh inflation.
                if (rowView == null || (rowView instanceof Space)) {
                    LayoutInflater inflater = (LayoutInflater) act.getSystemService("layout_inflater");
                    rowView = inflater.inflate(R.layout.item_player, parent, false);
                }
                PlayerClass player = (PlayerClass) playerListAdapter.getItem(position);
                // getClass() on a null item throws NullPointerException, so type 0 requires
                // non-null items.
                player.getClass();
                // Matches on the decimal text of the value. For example, filter "12" keeps 4123
                // but hides 4321.
                if (playerListAdapter.filterText.length() > 0 && !String.valueOf(player.value).contains(playerListAdapter.filterText)) {
                    return new Space(act);
                }
                TextView tvName = rowView.findViewById(R.id.tvName);
                TextView tvClan = rowView.findViewById(R.id.tvClan);
                TextView tvValue = rowView.findViewById(R.id.tvStatus);
                ImageButton ibRemove = rowView.findViewById(R.id.ibRemove);
                ImageView ivSpeaking = rowView.findViewById(R.id.ivSpeaking);
                tvName.setText(player.label);
                tvClan.setVisibility(View.GONE);
                // The number is shown only when the player's flag is set.
                if (player.flag) {
                    tvValue.setText("" + player.value);
                    tvValue.setVisibility(View.VISIBLE);
                } else {
                    tvValue.setVisibility(View.GONE);
                }
                ibRemove.setImageResource(R.drawable.x);
                ibRemove.setOnClickListener(new PlayerActionListener(playerListAdapter, player, 0));
                ivSpeaking.setVisibility(View.GONE);
                rowView.setOnClickListener(new PlayerActionListener(playerListAdapter, player, 1));
                return rowView;
            default:
                View view = convertView;
                if (view == null || (view instanceof Space)) {
                    LayoutInflater inflater2 = (LayoutInflater) act.getSystemService("layout_inflater");
                    view = inflater2.inflate(R.layout.item_player, parent, false);
                }
                Record rec = (Record) playerListAdapter.getItem(position);
                // A null record returns the view without binding it.
                if (rec == null) return view;
                if (playerListAdapter.filterText.length() > 0 && !String.valueOf(rec.count).contains(playerListAdapter.filterText)) {
                    return new Space(act);
                }
                TextView tvName2 = view.findViewById(R.id.tvName);
                TextView tvClan2 = view.findViewById(R.id.tvClan);
                TextView tvValue2 = view.findViewById(R.id.tvStatus);
                ImageView ivClanRoleL2 = view.findViewById(R.id.ivClanRoleL);
                ImageView ivClanRoleR2 = view.findViewById(R.id.ivClanRoleR);
                ImageButton ibRemove2 = view.findViewById(R.id.ibRemove);
                ImageView ivSpeaking2 = view.findViewById(R.id.ivSpeaking);
                tvName2.setText(rec.lookupText(act.gameState.nameDisplayMode));
                // An empty clan title hides the clan line and passes GuildRank.invalid to the star
                // images, so stars left from a recycled row are replaced.
                if (rec.title.length() > 0) {
                    tvClan2.setText(rec.title);
                    tvClan2.setTextColor(PermissionCompat.getColorCompat(act, R.color.Gold));
                    tvClan2.setVisibility(View.VISIBLE);
                    GameUtils.setStarImages(rec.rank, ivClanRoleL2, ivClanRoleR2);
                } else {
                    tvClan2.setVisibility(View.GONE);
                    GameUtils.setStarImages(GuildRank.invalid, ivClanRoleL2, ivClanRoleR2);
                }
                tvValue2.setText("" + rec.count);
                tvValue2.setVisibility(View.VISIBLE);
                ibRemove2.setImageResource(R.drawable.x);
                // Record rows use ItemClickListener rather than PlayerActionListener, with the
                // same 0 for remove and 1 for the row.
                ibRemove2.setOnClickListener(new ItemClickListener(playerListAdapter, rec, 0));
                ivSpeaking2.setVisibility(View.GONE);
                view.setOnClickListener(new ItemClickListener(playerListAdapter, rec, 1));
                return view;
        }
    }
}
