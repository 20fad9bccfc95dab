/*
 * Lists incoming clan join requests, held as TextStyle objects. In each one, text is the player
 * name, lineLimit is the player's account id and expiry feeds the level shown. Accept and decline
 * both answer the request through the account and then drop the row. Tapping the row itself opens
 * that player's menu.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import app.model.GameScreen;
import app.model.TextStyle;

import app.game.XpCurve;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.application.NavigationAction;

public class ClanRequestAdapter extends ArrayAdapter<TextStyle> {
    private final MainActivity activity;

    public ClanRequestAdapter(MainActivity activity) {
        super(activity, R.layout.item_clan_request);
        this.activity = activity;
    }

    /**
     * Sends the answer first, then removes the row locally and redraws; declineRequest does the
     * same with false.
     */
    private void acceptRequest(TextStyle request, View view) {
        activity.account.answerClanRequest(request.lineLimit, true);
        remove(request);
        notifyDataSetChanged();
    }

    private void declineRequest(TextStyle request, View view) {
        activity.account.answerClanRequest(request.lineLimit, false);
        remove(request);
        notifyDataSetChanged();
    }

    private void openPlayerMenu(TextStyle request, View v) {
        // Set before changeState, so they already hold this player's id and the reset error and
        // title when the new screen is entered.
        activity.viewedAccountId = request.lineLimit;
        activity.errorMessage = null;
        activity.pendingTitle = "";
        activity.changeState(GameScreen.PLAYER_MENU, NavigationAction.ADD);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_clan_request, parent, false);
        }

        final TextStyle request = getItem(position);

        TextView tvName = convertView.findViewById(R.id.tvName);
        TextView tvAddendum = convertView.findViewById(R.id.tvAddendum);
        tvName.setText(request.text);
        // The level comes from expiry through XpCurve.levelForSlow and follows the localized word
        // for level.
        tvAddendum.setText(activity.getString(R.string.Level) + " " + XpCurve.levelForSlow(request.expiry));

        ImageButton ibAccept = convertView.findViewById(R.id.ibAccept);
        ImageButton ibRemove = convertView.findViewById(R.id.ibRemove);

        // Listeners are rebound on every bind so a recycled row acts on the request it now shows.
        ibAccept.setOnClickListener((v) -> acceptRequest(request, v));
        ibRemove.setOnClickListener((v) -> declineRequest(request, v));

        convertView.setOnClickListener((v) -> openPlayerMenu(request, v));

        return convertView;
    }

}
