/*
 * Lists match history Comment entries as one coloured text block each: title and id vs. subtitle
 * and rank, then the outcome and a short local date-time. A non-empty filter hides an entry unless
 * its id or its rank contains the filter text.
 */
package ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Space;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import app.model.Comment;

import app.util.DisplayUtils;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public class HistoryAdapter2 extends ArrayAdapter<Comment>
{
   MainActivity activity;
   DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
   /**
    * Compared as a substring of the decimal id and rank. For example, filter 12 keeps id 3120 or
    * rank 12 but hides id 45 with rank 7, and an empty filter shows every row.
    */
   public String filter = "";

   public HistoryAdapter2(MainActivity activity)
   {
      super(activity, R.layout.item_history);
      this.activity = activity;
   }

   @Override
   public View getView(final int position, View convertView, ViewGroup parent)
   {
      View row = convertView;
      // Rows hidden by the filter come back as a bare Space with no tvText, so a recycled Space is
      // dropped and a real row is inflated instead.
      if (row == null || (row instanceof Space))
      {
         LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         row = inflater.inflate(R.layout.item_history, parent, false);
      }

      Comment holder = getItem(position);
      if (holder == null)
         return row;

      // Rows whose ids don't match the filter are replaced by an empty placeholder
      if (filter.length() > 0 && !String.valueOf(holder.id).contains(filter) && !String.valueOf(holder.rank).contains(filter))
        return new Space(activity);

      TextView tvText = (TextView) row.findViewById(R.id.tvText);

      Date lastMatch = holder.createdAt;
      // A missing createdAt shows as ??? in place of a date.
      String matchDate = lastMatch != null ? dateFormat.format(lastMatch) : "???";
      tvText.setText(TextUtils.concat(holder.title, "(" + holder.id + ")", " vs. ", holder.subtitle, "(" + holder.rank + ")", "\n", DisplayUtils.getColoredOutcome(holder.icon, activity.getResources()), " - ", matchDate));

      // Text colour follows the outcome: DRAW yellow, WIN light green, LOSS red.
      switch (holder.icon)
      {
         case DRAW:
            tvText.setTextColor(activity.getResources().getColor(R.color.Yellow));
            break;
         case WIN:
            tvText.setTextColor(activity.getResources().getColor(R.color.LightGreen));
            break;
         case LOSS:
            tvText.setTextColor(activity.getResources().getColor(R.color.Red));
            break;
      }

      return row;
   }
}
