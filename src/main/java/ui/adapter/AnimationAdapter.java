/*
 * Lists a cancel choice followed by every item effect, for a spinner whose drop-down rows look the
 * same as the selected row. Items and count are computed from ItemEffect.VALUES rather than from
 * the adapter's own storage.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.game.ItemEffect;

import app.util.DisplayUtils;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public class AnimationAdapter extends ArrayAdapter<ItemEffect> {
    private final MainActivity activity;

    public AnimationAdapter(MainActivity activity) {
        super(activity, R.layout.item_animation);
        this.activity = activity;
    }

    @Override
    public ItemEffect getItem(int position) {
        // Position 0 stands for cancel and yields null; later positions shift down by one, so
        // position 3 gives VALUES[2].
        return position == 0 ? null : ItemEffect.VALUES[position - 1];
    }

    @Override
    public int getCount() {
        // One more than the number of effects, to make room for the cancel row.
        return ItemEffect.VALUES.length + 1;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_animation, parent, false);
        }

        ItemEffect ucc = getItem(position);
        TextView textView = (TextView) convertView.findViewById(R.id.tvText);

        // A null item is the cancel row and gets the localized cancel label instead of an effect
        // name.
        if (ucc == null) {
            textView.setText(activity.getString(R.string.CANCEL));
        } else
            textView.setText(DisplayUtils.getColorEffectName(ucc, activity.getResources()));

        return convertView;
    }

}
