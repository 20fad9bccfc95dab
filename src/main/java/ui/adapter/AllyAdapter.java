/*
 * Shows each ally name as a row with a remove button. The button gets an AllyRemoveListener that
 * holds this adapter and the row's name. That listener asks for confirmation, and on Yes
 * AllyRemoveConfirmListener drops the name from the account and from this list.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public class AllyAdapter extends ArrayAdapter<CharSequence> {
    /**
     * Package-private so the remove listeners can reach the account and build their dialogs from
     * it.
     */
    final MainActivity activity;

    public AllyAdapter(MainActivity activity) {
        super(activity, R.layout.item_ally);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_ally, parent, false);
        }

        final CharSequence item = getItem(position);
        TextView tvName = (TextView) v.findViewById(R.id.tvName);
        ImageButton ibRemove = (ImageButton) v.findViewById(R.id.ibRemove);

        tvName.setText(item);

        // A fresh listener is attached on every bind, so a recycled row never keeps the previous
        // row's name.
        ibRemove.setOnClickListener(new AllyRemoveListener(this, item));

        return v;
    }
}
