/*
 * Lists clan contribution entries ranked by sortOrder, largest first. Each row shows a rank
 * number, the label with the entry's iconResId in parentheses, and the formatted amount. Tapping a
 * row opens the player menu for the account id taken from iconResId, titled with the clan name
 * colored from settings.
 */
package ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Comparator;
import java.util.List;

import app.model.GameScreen;
import app.model.ListEntry;
import app.model.OwnerType;

import app.util.DisplayUtils;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.application.NavigationAction;

public class ClanContributionAdapter extends ArrayAdapter<ListEntry> {
    MainActivity activity;

    public ClanContributionAdapter(MainActivity activity) {
        super(activity, R.layout.item_clan_contribution);
        this.activity = activity;
    }

    /**
     * Replaces the whole contents and then sorts in descending order. For example, compare(500,
     * 200) returns 200 - 500 = -300, so the 500 entry comes first.
     */
    public void setContributions(List<ListEntry> contributions) {
        clear();
        addAll(contributions);
        sort(new Comparator<ListEntry>() {
            @Override
            public int compare(ListEntry lhs, ListEntry rhs) {
                return rhs.sortOrder - lhs.sortOrder;
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_clan_contribution, parent, false);
        }

        TextView tvNumber = (TextView) v.findViewById(R.id.tvNumber);
        TextView tvName = (TextView) v.findViewById(R.id.tvName);
        TextView tvAmount = (TextView) v.findViewById(R.id.tvAmount);
        LinearLayout llMain = (LinearLayout) v.findViewById(R.id.llMain);

        final ListEntry entry = getItem(position);
        // The rank is the 1-based position, so it follows the order that setContributions sorted
        // into.
        tvNumber.setText("" + (position + 1));
        tvName.setText(TextUtils.concat(entry.label, " (" + entry.iconResId + ")"));
        // Integer formatting uses the default locale, so 12345 may appear as "12,345" in an
        // English locale.
        tvAmount.setText(NumberFormat.getIntegerInstance().format(entry.sortOrder));

        llMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These activity fields are assigned before changeState so they are already in
                // place when the screen switches. The title is the clan name colored from
                // settings, the same for every entry.
                activity.playerType = OwnerType.PLAYER;
                activity.viewedAccountId = entry.iconResId;
                activity.errorMessage = null;
                activity.pendingTitle = DisplayUtils.colorizeText(activity.settings.clanName, activity.settings.clanColors, false, false);
                activity.changeState(GameScreen.PLAYER_MENU, NavigationAction.ADD);
            }
        });

        return v;
    }
}
