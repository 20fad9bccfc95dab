/*
 * Shows ResultInfo rows with a name and a numeric code, filtered live by the digits in filter.
 * Tapping a row opens that player's menu. The X button calls unblockUser and drops the row from
 * the adapter.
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

import app.model.ResultInfo;

import app.model.GameScreen;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.application.NavigationAction;

public class PlayerSearchAdapter extends ArrayAdapter<ResultInfo>
{
    private final MainActivity activity;
    /**
     * Substring matched against the decimal resultCode; when empty, every row shows.
     */
    public String filter = "";

    public PlayerSearchAdapter(MainActivity s)
    {
        super(s, R.layout.item_player);
        activity = s;
    }

    private void removePlayer(final ResultInfo ri, View v)
    {
        // Unblocks through settings first, then removes the row locally and redraws.
        activity.settings.unblockUser(ri.resultCode, activity);

        PlayerSearchAdapter.this.remove(ri);
        PlayerSearchAdapter.this.notifyDataSetChanged();
    }

    private void openPlayerMenu(final ResultInfo ri, View v)
    {
        // Sets the account to view and clears the error and title state before switching to the
        // player menu.
        activity.viewedAccountId = ri.resultCode;
        activity.errorMessage = null;
        activity.pendingTitle = "";
        activity.changeState(GameScreen.PLAYER_MENU, NavigationAction.ADD);
    }

    @Override
    public View getView(int i, View view, ViewGroup parent)
    {
        // Filtered-out rows are returned as a bare Space, so a recycled Space holds no row widgets
        // and a real row is inflated instead.
        if (view == null || view instanceof Space)
        {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_player, parent, false);
        }

        final ResultInfo ri = this.getItem(i);

        // Example: the filter "12" keeps code 3125 and hides 45, which becomes an empty Space.
        if (filter.length() > 0 && !String.valueOf(ri.resultCode).contains(filter))
            return new Space(activity);

        final TextView tvName = view.findViewById(R.id.tvName);
        final TextView tvClan = view.findViewById(R.id.tvClan);
        final TextView tvStatus = view.findViewById(R.id.tvStatus);
        final ImageButton ibRemove = view.findViewById(R.id.ibRemove);
        final ImageView ivSpeaking = view.findViewById(R.id.ivSpeaking);

        tvName.setText(ri.resultText);
        tvClan.setVisibility(View.GONE);

        if (ri.succeeded)
        {
            // The numeric code is shown only for results where succeeded is set.
            tvStatus.setText("" + ri.resultCode);
            tvStatus.setVisibility(View.VISIBLE);
        }
        else
            tvStatus.setVisibility(View.GONE);

        ibRemove.setImageResource(R.drawable.x);
        ibRemove.setOnClickListener(v -> removePlayer(ri, v));

        ivSpeaking.setVisibility(View.GONE);

        view.setOnClickListener(v -> openPlayerMenu(ri, v));

        return view;
    }
}
