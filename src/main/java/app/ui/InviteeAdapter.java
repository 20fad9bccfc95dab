/*
 * Shows the invitees of one clan war, each name green when accepted and red when not. When the
 * adapter is manageable, a row without a name shows an invite button and a named row shows a
 * remove button bound to that invitee; otherwise both buttons are hidden.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Objects;

import app.clanwar.ClanWarInvitee;
import app.res.PermissionCompat;
import app.listeners.ClickListenerFactory;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class InviteeAdapter extends ArrayAdapter<Object>
{
    public static final int DEFAULT_TYPE  = 0;
    public final         MainActivity  activity;
    /**
     * Decides whether invite and remove buttons appear at all; fixed when the adapter is built.
     */
    public final         boolean    manageable;

    public InviteeAdapter(MainActivity activity, boolean canManage)
    {
        super(activity, R.layout.item_cw_invitee);
        this.activity = activity;
        this.manageable = canManage;
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent)
    {
        Context context = activity;
        if (rowView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.item_cw_invitee, parent, false);
        }

        ClanWarInvitee invitee = (ClanWarInvitee) getItem(position);
        Objects.requireNonNull(invitee);

        TextView tvName = rowView.findViewById(R.id.tvName);
        ImageButton ibInvite = rowView.findViewById(R.id.ibInvite);
        ImageButton ibRemove = rowView.findViewById(R.id.ibRemove);

        // A null name is shown as empty text and also marks the row as an open slot below.
        tvName.setText(invitee.name != null ? invitee.name : "");
        tvName.setTextColor(invitee.accepted ? PermissionCompat.getColorCompat(context, R.color.LightGreen) : PermissionCompat.getColorCompat(context, R.color.Red));

        // Each branch sets one button's listener and clears the other, so a recycled row can't
        // keep an action from the invitee it last showed.
        if (manageable)
            if (invitee.name == null)
            {
                ibInvite.setVisibility(View.VISIBLE);
                ibRemove.setVisibility(View.GONE);
                ibInvite.setOnClickListener(new ClickListenerFactory(5, this));
                ibRemove.setOnClickListener(null);
            }
            else
            {
                ibInvite.setVisibility(View.GONE);
                ibRemove.setVisibility(View.VISIBLE);
                ibInvite.setOnClickListener(null);
                // Kind 7 with this invitee, so the remove acts on the invitee drawn in this row.
                ibRemove.setOnClickListener(new ActionClickListener2(this, 7, invitee));
            }
        else
        {
            ibInvite.setVisibility(View.GONE);
            ibRemove.setVisibility(View.GONE);
        }

        return rowView;
    }

}
