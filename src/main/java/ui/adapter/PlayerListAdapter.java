/*
 * Draws one player row per ServerListing: name, a status line, clan text with rank stars, a muted
 * indicator and an optional kick button. getView picks one of four cases: the row flagged as the
 * local user, a bot (serverId -2), any other negative serverId shown as not signed in, or an
 * account holder, whose status shows Admin or a level. The kick button asks for confirmation, then
 * sends a kick command to the channel and disables itself.
 */
package ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.DisplayUtils;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

import app.game.GameMode;
import app.game.Rank;
import app.game.ServerListing;
import app.game.TimeUtil;
import app.game.XpCurve;

public class PlayerListAdapter extends ArrayAdapter<ServerListing>
{
    private final MainActivity activity;
    /**
     * serverId that gets the Admin label; the default -1 never matches, because negative ids take
     * earlier branches.
     */
    private int adminRole = -1;

    /**
     * Fixed at construction: whether non-local rows offer the kick button, and whether the status
     * line is shown.
     */
    private final boolean showRemove;
    private final boolean showStatus;

    public PlayerListAdapter(MainActivity s, boolean showremove, boolean showstatus)
    {
        super(s, R.layout.item_player);
        activity = s;
        showRemove = showremove;
        showStatus = showstatus;
    }

    private void kickPlayer(final ServerListing listing, final ImageButton button, DialogInterface dialogInterface, int i)
    {
        if (activity == null)
            return;

        // The kick is a chat command built from listing.ping and sent under the user's own alias,
        // font and colors. Disabling the button stops a second send from the same row.
        activity.gameClient.sendChannelMessage("!kick " + listing.ping, activity.settings.playerAlias, activity.settings.playerAliasFont, activity.settings.getPlayerAliasColors(), false);
        button.setEnabled(false);
    }

    private void confirmKick(final ServerListing listing, final ImageButton button, View v)
    {
        // Nothing is sent until the user confirms; Cancel only closes the dialog.
        new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(activity.getString(R.string.Are_You_Sure_))
                .setMessage(
                        TextUtils.concat(activity.getString(R.string.Vote_Kick), ": ", listing.getName(null)))
                .setPositiveButton(activity.getString(R.string.OK), (dialog, which) -> kickPlayer(listing, button, dialog, which))
                .setNegativeButton(activity.getString(R.string.CANCEL), null).show();
    }

    public void setAdminRole(int role)
    {
        adminRole = role;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent)
    {
        if (view == null)
        {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_player, parent, false);
        }

        final ServerListing listing = this.getItem(i);

        final TextView tvName = view.findViewById(R.id.tvName);
        final TextView tvClan = view.findViewById(R.id.tvClan);
        final TextView tvStatus = view.findViewById(R.id.tvStatus);
        final ImageView ivRoleL = view.findViewById(R.id.ivClanRoleL);
        final ImageView ivRoleR = view.findViewById(R.id.ivClanRoleR);
        final ImageButton ibRemove = view.findViewById(R.id.ibRemove);
        final ImageView ivSpeaking = view.findViewById(R.id.ivSpeaking);

        tvName.setText(listing.getName(null));
        tvStatus.setVisibility(showStatus ? View.VISIBLE : View.GONE);
        // ivSpeaking is visible exactly when listing.muted is set.
        ivSpeaking.setVisibility(listing.muted ? View.VISIBLE : View.GONE);

        if (listing.flagged)
        {
            tvStatus.setText(activity.getString(R.string.You));
            tvStatus.setTextColor(activity.getResources().getColor(R.color.SkyBlue));

            // The local row prefers the clan in listing.address, falls back to clanName from
            // settings, and hides the clan line when both are absent.
            if (listing.address.length() > 0)
            {
                // When the current game sets hideClanColors, the clan shows in braces in a fixed
                // purple with no rank stars, instead of its own colors.
                boolean allowMods = !activity.gameClient.getCurrentGame().hideClanColors;
                if (allowMods)
                {
                    tvClan.setTextColor(activity.getResources().getColor(R.color.text_white));
                    tvClan.setText(DisplayUtils.colorizeText(listing.address, listing.rawData, activity.friendNames.contains(listing.address), activity.clanNames.contains(listing.address)));
                    DisplayUtils.setStarIcons(listing.connectionState, ivRoleL, ivRoleR);
                }
                else
                {
                    tvClan.setTextColor(Color.rgb(200, 150, 255));
                    tvClan.setText("{" + listing.address + "}");
                    DisplayUtils.setStarIcons(Rank.INVALID, ivRoleL, ivRoleR);
                }


                tvClan.setVisibility(View.VISIBLE);
            }
            else if (activity.settings.clanName != null)
            {
                tvClan.setTextColor(activity.getResources().getColor(R.color.text_white));
                tvClan.setText(DisplayUtils.colorizeText(activity.settings.clanName, activity.settings.clanColors, activity.friendNames.contains(activity.settings.clanName), activity.clanNames.contains(activity.settings.clanName)));
                tvClan.setVisibility(View.VISIBLE);
                DisplayUtils.setStarIcons(activity.settings.clanRole, ivRoleL, ivRoleR);
            }
            else
            {
                tvClan.setVisibility(View.GONE);
                DisplayUtils.setStarIcons(Rank.INVALID, ivRoleL, ivRoleR);
            }

            // The local user's row never gets a kick button.
            ibRemove.setVisibility(View.GONE);
        }
        else
        {
            // Negative serverIds mark rows without an account: -2 is a bot, and any other negative
            // value is not signed in. Only the not-signed-in case can be kicked.
            if (listing.serverId == -2)
            {
                tvStatus.setText(activity.getString(R.string.Bot));
                tvStatus.setTextColor(activity.getResources().getColor(R.color.SkyBlue));
                tvClan.setVisibility(View.GONE);
                DisplayUtils.setStarIcons(Rank.INVALID, ivRoleL, ivRoleR);

                ibRemove.setVisibility(View.GONE);
            }
            else if (listing.serverId <= -1)
            {
                tvStatus.setText(activity.getString(R.string.Not_signed_in_));
                tvStatus.setTextColor(activity.getResources().getColor(R.color.SkyBlue));
                tvClan.setVisibility(View.GONE);
                DisplayUtils.setStarIcons(Rank.INVALID, ivRoleL, ivRoleR);

                ibRemove.setVisibility(showRemove ? View.VISIBLE : View.GONE);
            }
            else
            {
                if (listing.serverId == adminRole)
                {
                    tvStatus.setTextColor(activity.getResources().getColor(R.color.Yellow));
                    tvStatus.setText(activity.getString(R.string.ADMIN));
                }
                else
                {
                    // The level comes from XpCurve.levelForSlow(listing.timestamp). Its digits use
                    // the listing.token colors unless the mode is FFA_CLASSIC or level colors are
                    // off, which forces TimeUtil.DEFAULT.
                    CharSequence coloredText = DisplayUtils.getColoredText("" + XpCurve.levelForSlow(listing.timestamp), activity.gameClient.getCurrentGame().gameMode != GameMode.FFA_CLASSIC && activity.settings.levelColorsEnabled ? listing.token : TimeUtil.DEFAULT, true);
                    CharSequence text = TextUtils.concat(activity.getString(R.string.Level) + " ", coloredText);

                    // Friends, matched by serverId in friendIds, get a heart on each side of the
                    // level text.
                    if (activity.friendIds.contains(listing.serverId))
                        text = TextUtils.concat("❤", text, "❤");

                    tvStatus.setTextColor(activity.getResources().getColor(R.color.text_white));
                    tvStatus.setText(text);
                }

                // Same clan rendering as the local row, but with no settings fallback: an empty
                // address hides the clan line and the stars.
                if (listing.address.length() > 0)
                {
                    boolean allowMods = !activity.gameClient.getCurrentGame().hideClanColors;
                    if (allowMods)
                    {
                        tvClan.setTextColor(activity.getResources().getColor(R.color.text_white));
                        tvClan.setText(DisplayUtils.colorizeText(listing.address, listing.rawData, activity.friendNames.contains(listing.address), activity.clanNames.contains(listing.address)));
                        DisplayUtils.setStarIcons(listing.connectionState, ivRoleL, ivRoleR);
                    }
                    else
                    {
                        tvClan.setTextColor(Color.rgb(200, 150, 255));
                        tvClan.setText("{" + listing.address + "}");
                        DisplayUtils.setStarIcons(Rank.INVALID, ivRoleL, ivRoleR);
                    }

                    tvClan.setVisibility(View.VISIBLE);
                }
                else
                {
                    tvClan.setVisibility(View.GONE);
                    DisplayUtils.setStarIcons(Rank.INVALID, ivRoleL, ivRoleR);
                }

                ibRemove.setVisibility(showRemove ? View.VISIBLE : View.GONE);
            }
        }

        // Only a visible button is wired. It is re-enabled and tinted red on each bind because a
        // recycled row may carry a button disabled by an earlier kick.
        if (ibRemove.getVisibility() == View.VISIBLE)
        {
            ibRemove.setColorFilter(Color.rgb(255, 0, 0));
            ibRemove.setEnabled(true);
            ibRemove.setOnClickListener(v -> confirmKick(listing, ibRemove, v));
        }

        return view;
    }
}
