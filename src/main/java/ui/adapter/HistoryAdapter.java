package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Space;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Locale;

import app.model.GameScreen;
import app.model.Message;

import app.util.DisplayUtils;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.application.NavigationAction;

/**
 * One row per match. message.id and message.rank hold the account ids of the two sides.
 */
public class HistoryAdapter extends ArrayAdapter<Message>
{
    DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
    MainActivity activity;
    public String filter = "";

    public HistoryAdapter(MainActivity activity)
    {
        super(activity, R.layout.item_history);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        View listItem = convertView;
        // Spaces left by filtering are not reused as rows.
        if ((listItem == null) || (listItem instanceof Space))
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            listItem = inflater.inflate(R.layout.item_history, parent, false);
        }

        final Message message = getItem(position);

        // The filter matches a substring of either account id. Rows that don't match become empty
        // Spaces, so positions are kept.
        if ((filter.length() > 0) && (!String.valueOf(message.id).contains(filter)) && (!String.valueOf(message.rank).contains(filter)))
            return new Space(activity);

        TextView tvText = listItem.findViewById(R.id.tvText);

        String dateText = "???";
        if (message.created != null)
            dateText = dateFormat.format(message.created);

        // For example "A (12) vs. B (34) \nWin - <date>", with "???" when no date is known.
        tvText.setText(String.format("%s (%d) vs. %s (%d) \n%s - %s", message.name, message.id, message.tag, message.rank, DisplayUtils.getResultName(message.badge, activity.getResources()), dateText));

        switch (message.badge)
        {
            case DRAW:
                tvText.setTextColor(activity.getResources().getColor(R.color.Yellow));
                break;
            case LOSS:
                tvText.setTextColor(activity.getResources().getColor(R.color.Red));
                break;
            case WIN:
                tvText.setTextColor(activity.getResources().getColor(R.color.LightGreen));
                break;
            // Other results keep the color of the recycled row.
            default:
                break;
        }

        listItem.setOnClickListener((View v) ->
        {
            // Tap and long press both open the side that isn't the own account. When neither side
            // is, a tap opens rank and a long press opens id.
            activity.viewedAccountId = message.rank != activity.account.getAccountId() ? message.rank : message.id;
            activity.errorMessage = null;
            activity.pendingTitle = "";
            activity.changeState(GameScreen.PLAYER_MENU, NavigationAction.ADD);
        });

        listItem.setOnLongClickListener((View v) ->
        {
            activity.viewedAccountId = message.id != activity.account.getAccountId() ? message.id : message.rank;
            activity.errorMessage = null;
            activity.pendingTitle = "";
            activity.changeState(GameScreen.PLAYER_MENU, NavigationAction.ADD);
            return true;
        });

        return listItem;
    }
}
