/*
 * Lists past matches in two row formats picked by mode: mode 0 shows ActivityEntry rows with click
 * and long-click actions, and any other mode shows ChatMessage rows with a colour-coded result.
 * Both formats hide rows whose account and opponent ids don't contain filter by replacing the row
 * with an empty Space, and a recycled Space is inflated again into a full row.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Space;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Locale;
import java.util.Objects;

import app.common.CommonUtils;
import app.res.PermissionCompat;
import settings.ActivityEntry;
import settings.ChatMessage;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class HistoryAdapter extends ArrayAdapter<Object>
{
    public final MainActivity activity;
    public final int mode;
    /**
     * Short date and time in the device's default locale, built once and reused for every row.
     */
    public final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
    /**
     * Matched as a substring of the decimal account and opponent ids; empty shows every row.
     */
    public String filter = "";

    public HistoryAdapter(int mode, MainActivity activity)
    {
        super(activity, R.layout.item_history);
        this.mode = mode;
        // Both branches store the activity; only the default branch assigns filter again, to the
        // same empty value it already has.
        switch (mode)
        {
            case 1:
                this.activity = activity;
                break;
            default:
                this.filter = "";
                this.activity = activity;
                break;
        }
    }

    @Override
    public View getView(final int position, View inboundView, ViewGroup parent)
    {
        View rowView = inboundView;

        switch (mode)
        {
            default:

                // A Space left by a hidden row lacks tvText, so it has to be replaced with a fresh
                // row before any field is looked up.
                if (rowView == null || rowView instanceof Space)
                {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    rowView = inflater.inflate(R.layout.item_history, parent, false);
                }

                ChatMessage item = (ChatMessage) getItem(position);

                // A null chat item leaves the row as inflated or recycled, without new text.
                if (item == null)
                    return rowView;

                // Example: filter "12" keeps a row with account id 3120 because "3120" contains
                // "12", and hides a row with ids 45 and 67.
                if (filter.length() > 0 && !String.valueOf(item.accountId).contains(filter) && !String.valueOf(item.opponentId).contains(filter)
                )
                    rowView = new Space(activity);
                else
                {
                    TextView tvText = rowView.findViewById(R.id.tvText);

                    String time = item.date != null ? dateFormat.format(item.date) : "???";

                    // Result codes 0, 1 and 2 pick lime, red and yellow; any other code gives -1,
                    // which as an Android colour int is opaque white.
                    int resultColor = item.result.code == 0 ? PermissionCompat.getColorCompat(activity, R.color.Lime) : (item.result.code == 1 ? PermissionCompat.getColorCompat(activity, R.color.Red) : (item.result.code == 2 ? PermissionCompat.getColorCompat(activity, R.color.Yellow) : -1));
                    Resources resources = activity.getResources();
                    String resultText = item.result.code == 0 ? resources.getString(R.string.WIN) : (item.result.code == 1 ? resources.getString(R.string.LOSS) : (item.result.code == 2 ? resources.getString(R.string.DRAW) : resources.getString(R.string.Unknown)));
                    SpannableString coloredResult = new SpannableString(resultText);
                    // The span colours only the result word; the setTextColor below colours the
                    // rest of the line, and the span overrides it for that word.
                    coloredResult.setSpan(new ForegroundColorSpan(resultColor), 0, coloredResult.length(), 0);

                    // Built with concat so the coloured span survives; the ids are wrapped in
                    // parentheses after each name.
                    tvText.setText(TextUtils.concat(item.name, CommonUtils.wrap(new StringBuilder("("), item.accountId, ")"), " vs. ", item.opponentName, CommonUtils.wrap(new StringBuilder("("), item.opponentId, ")"), "\n", coloredResult, " - ", time));

                    // Codes other than 0 to 2 leave the text colour as it was, which on a recycled
                    // row is the previous row's colour.
                    switch (item.result.code)
                    {
                        case 0:
                            tvText.setTextColor(PermissionCompat.getColorCompat(activity, R.color.LightGreen));
                            break;
                        case 1:
                            tvText.setTextColor(PermissionCompat.getColorCompat(activity, R.color.Red));
                            break;
                        case 2:
                            tvText.setTextColor(PermissionCompat.getColorCompat(activity, R.color.Yellow));
                            break;
                    }
                }


                break;
            case 0:

                if (rowView == null || rowView instanceof Space)
                {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    rowView = inflater.inflate(R.layout.item_history, parent, false);
                }

                // A null entry throws here instead of drawing an empty row.
                ActivityEntry activityEntry = (ActivityEntry) getItem(position);
                Objects.requireNonNull(activityEntry);

                if (filter.length() > 0 && !String.valueOf(activityEntry.accountId).contains(filter) && !String.valueOf(activityEntry.opponentId).contains(filter)
                )
                    rowView = new Space(activity);
                else
                {
                    TextView tvText = rowView.findViewById(R.id.tvText);

                    String time = activityEntry.date != null ? dateFormat.format(activityEntry.date) : "???";

                    // Mode 0 uses plain formatted text, so the whole line takes one colour from
                    // the switch below rather than a span on the result.
                    tvText.setText(String.format("%s (%d) vs. %s (%d) \n%s - %s", activityEntry.name, activityEntry.accountId, activityEntry.opponentName, activityEntry.opponentId,
                            activityEntry.result.code == 0 ? activity.getString(R.string.WIN) :
                                    (activityEntry.result.code == 1 ? activity.getString(R.string.LOSS) :
                                            (activityEntry.result.code == 2 ? activity.getString(R.string.DRAW) : activity.getString(R.string.Unknown)))
                            , time));

                    switch (activityEntry.result.code)
                    {
                        case 0:
                            tvText.setTextColor(PermissionCompat.getColorCompat(activity, R.color.LightGreen));
                            break;
                        case 1:
                            tvText.setTextColor(PermissionCompat.getColorCompat(activity, R.color.Red));
                            break;
                        case 2:
                            tvText.setTextColor(PermissionCompat.getColorCompat(activity, R.color.Yellow));
                            break;
                    }

                    // Listeners are set only on shown rows; hidden rows become a new Space with
                    // none.
                    rowView.setOnClickListener(new ActionClickListener2(this, 0, activityEntry));
                    rowView.setOnLongClickListener(new LongClickListener(this, activityEntry, 0));

                }

                break;
        }

        return rowView;
    }

}
