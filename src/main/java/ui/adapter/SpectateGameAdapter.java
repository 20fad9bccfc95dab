/*
 * Lists running games by name, each with a button that asks the game client to spectate that game
 * by its listing id. Rows reuse recycled views, and only the name and the listener change on each
 * bind.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import listing.GameListing;

import app.util.DisplayUtils;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public class SpectateGameAdapter extends ArrayAdapter<GameListing> {

    private final MainActivity activity;

    public SpectateGameAdapter(MainActivity activity) {
        super(activity, R.layout.item_simple_game);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_simple_game, parent, false);
        }

        final GameListing gameListing = getItem(position);

        TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
        ImageButton ibSpectate = (ImageButton) convertView.findViewById(R.id.ibSpectate);

        // The name is drawn in the listing's own colors.
        tvName.setText(DisplayUtils.getColoredText(gameListing.name, gameListing.colors, false));

        // A new listener is set on every bind and captures this row's listing, so a recycled view
        // spectates the game it now shows.
        ibSpectate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.gameClient.spectateGame(gameListing.id);
            }
        });

        return convertView;
    }
}
