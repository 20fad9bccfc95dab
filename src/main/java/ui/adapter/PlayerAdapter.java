/*
 * Lists players, each a ServerListing, as rows with name, clan text taken from address, rank stars
 * and serverId, plus a remove button. Filtering happens inside getView: an entry whose serverId
 * does not contain filter still counts in the adapter but is drawn as an empty Space. Tapping a
 * row stores the player's id and a colorized title on the activity and opens the player menu. The
 * remove button calls account.unban with the id and drops the entry from the list.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import app.util.DisplayUtils;

import app.model.GameScreen;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.application.NavigationAction;

import app.game.Rank;
import app.game.ServerListing;

public class PlayerAdapter extends ArrayAdapter<ServerListing> {
    public String filter = "";
    private final MainActivity activity;

    public PlayerAdapter(MainActivity activity) {
        super(activity, R.layout.item_player);
        this.activity = activity;
    }

    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {
        View result;
        // A Space returned for a filtered entry can come back as convertView, but it has none of
        // the row's child views, so a fresh row is inflated in its place.
        if (convertView == null || convertView instanceof Space) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            result = inflater.inflate(R.layout.item_player, parent, false);
        } else
            result = convertView;

        ServerListing item = getItem(position);
        if (item == null)
            return result;

        // Entries not matching the filter are hidden behind an empty placeholder
        if (filter.length() > 0 && !String.valueOf(item.serverId).contains(filter))
            return new Space(activity);

        TextView tvName = result.findViewById(R.id.tvName);
        TextView tvClan = result.findViewById(R.id.tvClan);
        TextView tvStatus = result.findViewById(R.id.tvStatus);

        ImageView ivClanRoleL = result.findViewById(R.id.ivClanRoleL);
        ImageView ivClanRoleR = result.findViewById(R.id.ivClanRoleR);
        ImageButton ibRemove = result.findViewById(R.id.ibRemove);
        ImageView ivSpeaking = result.findViewById(R.id.ivSpeaking);

        tvName.setText(item.getName(activity.settings.getFriendlyNames()));
        // A non-empty address is shown in gold with stars from connectionState. An empty one hides
        // the text with GONE and passes Rank.INVALID so any stars left on a recycled row are
        // cleared.
        if (!item.address.isEmpty()) {
            tvClan.setText(item.address);
            tvClan.setTextColor(activity.getResources().getColor(R.color.Gold));
            tvClan.setVisibility(View.VISIBLE);
            DisplayUtils.setStarIcons(item.connectionState, ivClanRoleL, ivClanRoleR);
        } else {
            tvClan.setVisibility(View.GONE);
            DisplayUtils.setStarIcons(Rank.INVALID, ivClanRoleL, ivClanRoleR);
        }
        tvStatus.setText("" + item.serverId);
        tvStatus.setVisibility(View.VISIBLE);

        ibRemove.setOnClickListener(v -> kickPlayer(item, v));
        ivSpeaking.setVisibility(View.GONE);
        result.setOnClickListener(v -> openPlayerMenu(item, v));
        return result;
    }

    private void openPlayerMenu(ServerListing item, View view) {
        // The player's id, a cleared error message and the colorized title are all set on the
        // activity before changeState, so the PLAYER_MENU screen finds them ready.
        activity.viewedAccountId = item.serverId;
        activity.errorMessage = null;
        String title = item.address;
        activity.pendingTitle = DisplayUtils.colorizeText(title, item.rawData, activity.friendNames.contains(title), activity.clanNames.contains(item.address));

        activity.changeState(GameScreen.PLAYER_MENU, NavigationAction.ADD);
    }

    private void kickPlayer(ServerListing item, View view) {
        // The entry is dropped locally right after the unban call, without waiting for any reply.
        activity.account.unban(item.serverId);
        remove(item);
        notifyDataSetChanged();
    }
}
