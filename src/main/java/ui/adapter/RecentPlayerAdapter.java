/*
 * Shows recently seen players, each with labeled lines for name, player name, clan and account id,
 * and opens that player's menu when the row is tapped. A field is styled through a DisplayUtils
 * helper when present, and only the bare label is shown when it is null. The click handler stores
 * the player's key, display label and colored clan text on the activity before switching screens.
 */
package ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.game.LocalizedText;

import app.model.GameScreen;
import app.model.OwnerType;

import app.util.DisplayUtils;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.application.NavigationAction;

public class RecentPlayerAdapter extends ArrayAdapter<LocalizedText> {
    private final MainActivity activity;

    public RecentPlayerAdapter(MainActivity activity) {
        super(activity, R.layout.item_recent_player);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_recent_player, parent, false);
        }

        LocalizedText player = getItem(position);

        TextView tvAccountName = (TextView) v.findViewById(R.id.tvAccountName);
        TextView tvPlayerName = (TextView) v.findViewById(R.id.tvPlayerName);
        TextView tvClan = (TextView) v.findViewById(R.id.tvClan);
        TextView tvAccountID = (TextView) v.findViewById(R.id.tvAccountID);

        CharSequence name = activity.getString(R.string.Name_);

        // resolve is given the friendly-names setting and called again to build the text, so both
        // calls must return the same value. A null result leaves only the name label.
        if (player.resolve(activity.settings.getFriendlyNames()) != null)
            tvAccountName.setText(TextUtils.concat(name, " ", DisplayUtils.getColoredText(player.resolve(activity.settings.getFriendlyNames()), player.thumbData, false)));
        else
            tvAccountName.setText(name);

        CharSequence playerName = activity.getString(R.string.Player_Name) + ":";
        if (player.displayLabel != null)
            tvPlayerName.setText(TextUtils.concat(playerName, " ", DisplayUtils.getFontStyledText(player.displayLabel, player.iconData, player.kind, activity)));
        else
            tvPlayerName.setText(playerName);

        CharSequence clan = activity.getString(R.string.Clan) + ":";
        // The clan text is colored with flags saying whether the clan appears in the activity's
        // friend names and clan names.
        if (player.description != null)
            tvClan.setText(TextUtils.concat(clan, " ", DisplayUtils.colorizeText(player.description, player.trailerData, activity.friendNames.contains(player.description), activity.clanNames.contains(player.description))));
        else
            tvClan.setText(clan);

        tvAccountID.setText(activity.getString(R.string.Account_ID) + ": " + player.key);

        // The lambda captures this row's player, so each rebind replaces the listener with one for
        // the current item.
        v.setOnClickListener(__ -> {
            activity.playerType = OwnerType.PLAYER;
            activity.viewedAccountId = player.key;

            // errorMessage receives the display label, or null when there is none. pendingTitle
            // gets the same colored clan text as the row, or an empty string without a clan,
            // before changeState opens the player menu.
            if (player.displayLabel != null)
                activity.errorMessage = player.displayLabel;
            else
                activity.errorMessage = null;

            if (player.description != null)
                activity.pendingTitle = DisplayUtils.colorizeText(player.description, player.trailerData, activity.friendNames.contains(player.description), activity.clanNames.contains(player.description));
            else
                activity.pendingTitle = "";

            activity.changeState(GameScreen.PLAYER_MENU, NavigationAction.ADD);
        });

        return v;
    }
}
