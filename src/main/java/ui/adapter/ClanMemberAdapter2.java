/*
 * Binds clan members, each a ServerListing, into rows showing role star, name, serverId as the
 * account id, and a level computed from timestamp, and lets ranking members edit that member's
 * permissions. Four fields carry the permissions here: locked means the member may start clan
 * wars, hidden means they may join them, premium enables skin upload and banned enables setting
 * the MOTD. Every edit first writes the field on the item, then sends all four to
 * account.setClanPermissions, so each call carries the member's full set. Editing is gated on
 * activity.settings.clanRole, and a war-permission change also schedules a member refresh on the
 * main looper.
 */
package ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import logging.Logger;

import java.util.logging.Level;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

import app.game.Rank;
import app.game.ServerListing;
import app.game.XpCurve;

public class ClanMemberAdapter2 extends ArrayAdapter<ServerListing> {
    private final MainActivity activity;

    public ClanMemberAdapter2(MainActivity activity) {
        super(activity, R.layout.item_clan_member);
        this.activity = activity;
    }

    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {
        View result;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            result = inflater.inflate(R.layout.item_clan_member_permissions, parent, false);
        } else
            result = convertView;

        ServerListing item = getItem(position);

        ImageView ivRole = result.findViewById(R.id.ivRole);
        TextView tvName = result.findViewById(R.id.tvName);
        TextView tvAccountID = result.findViewById(R.id.tvAccountID);
        TextView tvAddendum = result.findViewById(R.id.tvAddendum);

        RadioButton rbNone = result.findViewById(R.id.rbNone);
        RadioButton rbStartCW = result.findViewById(R.id.rbStartCW);
        RadioButton rbJoinCW = result.findViewById(R.id.rbJoinCW);

        RadioGroup rgStatus = result.findViewById(R.id.rgStatus);
        CheckBox cbUploadSkin = result.findViewById(R.id.cbUploadSkin);
        CheckBox cbSetMOTD = result.findViewById(R.id.cbSetMOTD);

        tvName.setText(item.getName(activity.settings.getFriendlyNames()));
        tvAccountID.setText("(" + item.serverId + ")");
        // XpCurve.levelForSlow turns the stored timestamp value into the level number shown after
        // the Level string.
        tvAddendum.setText((activity.getString(R.string.Level) + " " + XpCurve.levelForSlow(item.timestamp)));
        // connectionState holds the member's Rank, and each rank maps to its own colored star.
        // INVALID uses INVISIBLE rather than GONE, so the icon's space in the row is kept.
        switch (item.connectionState) {
            case LEADER:
                ivRole.setImageResource(R.drawable.gold_star);
                ivRole.setVisibility(View.VISIBLE);
                break;
            case DIAMOND:
                ivRole.setImageResource(R.drawable.orange_star);
                ivRole.setVisibility(View.VISIBLE);
                break;
            case ADMIN:
                ivRole.setImageResource(R.drawable.blue_star);
                ivRole.setVisibility(View.VISIBLE);
                break;
            case ELDER:
                ivRole.setImageResource(R.drawable.teal_star);
                ivRole.setVisibility(View.VISIBLE);
                break;
            case MEMBER:
                ivRole.setImageResource(R.drawable.green_star);
                ivRole.setVisibility(View.VISIBLE);
                break;
            case INITIATE:
                ivRole.setImageResource(R.drawable.pink_star);
                ivRole.setVisibility(View.VISIBLE);
                break;
            case INVALID:
                ivRole.setVisibility(View.INVISIBLE);
                break;
        }

        // The listener is detached first so that restoring the stored state on a recycled row does
        // not fire applyPermissions and send an unrequested change.
        rgStatus.setOnCheckedChangeListener(null);

        // locked is checked first, so a member with both flags set shows Start CW; this matches
        // applyPermissions, which sets both flags for that button.
        if (item.locked)
            rbStartCW.toggle();
        else if (item.hidden)
            rbJoinCW.toggle();
        else
            rbNone.toggle();

        // Only LEADER, DIAMOND and ADMIN may change war permissions. Each button is enabled or
        // disabled along with the group because setEnabled on a RadioGroup does not pass down to
        // its children.
        if (activity.settings.clanRole != Rank.LEADER && activity.settings.clanRole != Rank.DIAMOND && activity.settings.clanRole != Rank.ADMIN) {
            rgStatus.setEnabled(false);
            rbJoinCW.setEnabled(false);
            rbStartCW.setEnabled(false);
            rbNone.setEnabled(false);
        } else {
            rgStatus.setEnabled(true);
            rbJoinCW.setEnabled(true);
            rbStartCW.setEnabled(true);
            rbNone.setEnabled(true);
        }
        // Attached only after the stored state is restored, so only user choices reach
        // applyPermissions.
        rgStatus.setOnCheckedChangeListener((rg, checkedId) -> applyPermissions(item, rg, checkedId));


        // Skin and MOTD permissions need LEADER or DIAMOND. Each box follows the same sequence of
        // detaching its listener, setting the stored value, then attaching the new listener.
        cbUploadSkin.setEnabled((activity.settings.clanRole == Rank.LEADER || activity.settings.clanRole == Rank.DIAMOND));
        cbUploadSkin.setOnCheckedChangeListener(null);
        cbUploadSkin.setChecked(item.premium);
        cbUploadSkin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The item is updated before sending, so the sent set includes the new value and
                // the other listeners send it too.
                item.premium = isChecked;
                activity.account.setClanPermissions(item.serverId, item.locked, item.hidden, item.premium, item.banned);
            }
        });

        cbSetMOTD.setEnabled((activity.settings.clanRole == Rank.LEADER || activity.settings.clanRole == Rank.DIAMOND));
        cbSetMOTD.setOnCheckedChangeListener(null);
        cbSetMOTD.setChecked(item.banned);
        cbSetMOTD.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.banned = isChecked;
                activity.account.setClanPermissions(item.serverId, item.locked, item.hidden, item.premium, item.banned);
            }
        });

        return result;
    }

    /**
     * The checked button maps to two flags: rbStartCW gives true/true, rbJoinCW gives false/true,
     * and rbNone or any other id leaves both false. For example, choosing rbJoinCW on a member
     * with locked=true and hidden=true leaves the item with locked=false and hidden=true, and that
     * pair is sent.
     */
    private void applyPermissions(final ServerListing item, RadioGroup rg, int checkedId) {
        if (activity == null)
            return;

        boolean startCWAllowed = false;
        boolean joinCWAllowed = false;

        // Permission to start clan wars also grants permission to join them
        switch (checkedId) {
            case R.id.rbStartCW:
                startCWAllowed = true;
                joinCWAllowed = true;
                break;
            case R.id.rbJoinCW:
                startCWAllowed = false;
                joinCWAllowed = true;
                break;
        }

        // When the chosen button matches the stored flags, nothing is sent and no refresh is
        // posted. For example, rbNone on a member with both flags false returns here.
        if (item.hidden == joinCWAllowed && item.locked == startCWAllowed)
            return;

        item.hidden = joinCWAllowed;
        item.locked = startCWAllowed;
        activity.account.setClanPermissions(item.serverId, item.locked, item.hidden, item.premium, item.banned);

        // The member refresh is posted to run 250 ms after sending the change, without blocking
        // the calling thread.
        new Handler(Looper.getMainLooper()).postDelayed(() -> activity.gameClient.refreshMember(item.serverId), 250);
    }
}
