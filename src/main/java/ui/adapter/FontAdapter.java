/*
 * Supplies a font picker whose first row is a Cancel entry and whose other rows each preview one
 * Theme typeface with the alphabet and digits. Its items come from Theme.VALUES rather than from
 * ArrayAdapter's own storage.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.game.Theme;

import app.util.DisplayUtils;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public class FontAdapter extends ArrayAdapter<Theme> {
    private final MainActivity activity;

    public FontAdapter(MainActivity activity) {
        super(activity, R.layout.item_font);
        this.activity = activity;
    }

    @Override
    public Theme getItem(int position) {
        // Position 0 maps to null for the Cancel row, and position n maps to Theme.VALUES[n - 1],
        // so position 1 is the first theme.
        if (position == 0)
            return null;
        return Theme.VALUES[position - 1];
    }

    @Override
    public int getCount() {
        // Adds one row for Cancel, so with 3 themes the count is 4.
        return Theme.VALUES.length + 1;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Dropdown rows reuse getView, so the open spinner shows the same previews as the closed
        // one.
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_font, parent, false);
        }

        Theme font = getItem(position);
        TextView tvText = (TextView) v.findViewById(R.id.tvText);
        if (font == null) {
            tvText.setText(activity.getString(R.string.CANCEL));
            // The Cancel row is drawn in the default theme's typeface, since it has no theme of
            // its own.
            tvText.setTypeface(DisplayUtils.getTypeface(Theme.DEFAULT, activity));
        } else {
            tvText.setText("ABCDEFGHIJKLMNOPQRSTUVWXYZ\nabcdefghijklmnopqrstuvwxyz\n0123456789");
            tvText.setTypeface(DisplayUtils.getTypeface(font, activity));
        }

        return v;
    }
}
