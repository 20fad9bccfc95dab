/*
 * Fills a spinner with game modes, labelling each one through DisplayUtils.getGameModeName and
 * styling some modes with color, typeface or italic spans. The closed spinner and its drop-down
 * list share one view builder. A null entry shows None at position 0 and More... at any other
 * position.
 */
package ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.util.DisplayUtils;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.widgets.CustomTypefaceSpan;

import app.game.GameMode;
import app.game.Theme;

public class GameModeSpinnerAdapter extends ArrayAdapter<GameMode>
{
    private final MainActivity activity;

    public GameModeSpinnerAdapter(MainActivity s)
    {
        super(s, R.layout.spinner_item);
        activity = s;
    }

    /**
     * Linear scan by reference equality; returns -1 when gm is not in the list.
     */
    public int findPosition(GameMode gm)
    {
        for (int i = 0; i < this.getCount(); i++)
            if (this.getItem(i) == gm)
                return i;

        return -1;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        // Delegates to getView so drop-down rows look the same as the selected item.
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(int i, View view, ViewGroup parent)
    {
        if (view == null)
        {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.spinner_item, parent, false);
        }

        final GameMode gm = this.getItem(i);

        final TextView tvText = view.findViewById(R.id.tvText);

        CharSequence text = gm == null ? (i == 0 ? activity.getString(R.string.NONE) : activity.getString(R.string.More___)) : DisplayUtils.getGameModeName(gm, activity.getResources());

        // The branches are exclusive and checked in order, so a mode in xModes gets orange text
        // even if it also matches a later case.
        if (GameMode.xModes.contains(gm))
        {
            SpannableString sb = new SpannableString(text);
            sb.setSpan(new ForegroundColorSpan(Color.rgb(255, 165, 0)), 0, sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            text = sb;
        }
        else if (gm == GameMode.CRAZY_SPLIT)
        {
            SpannableString sb = new SpannableString(text);
            // Only the first word is styled: for the text "Ab Cd" the space is at index 2, so
            // characters 0 and 1 get red and the dephun2 typeface. With no space, the whole text
            // is styled.
            int index = sb.toString().indexOf(" ");
            if (index < 0) index = sb.length();

            sb.setSpan(new ForegroundColorSpan(Color.rgb(255, 0, 0)), 0, index, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            sb.setSpan(new CustomTypefaceSpan(DisplayUtils.getTypeface(Theme.dephun2, activity)), 0, index, 0);
            text = sb;
        }
        else if (gm == GameMode.CAMPAIGN)
        {
            SpannableString sb = new SpannableString(text);
            sb.setSpan(new ForegroundColorSpan(Color.rgb(255, 105, 180)), 0, sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            text = sb;
        }
        else if (gm == GameMode.FFA_CLASSIC)
        {
            SpannableString sb = new SpannableString(text);
            // Italic is the only span here, so FFA_CLASSIC keeps the TextView's normal color.
            sb.setSpan(new StyleSpan(Typeface.ITALIC), 0, sb.length(), 0);
            text = sb;
        }

        tvText.setText(text);

        return view;
    }
}
