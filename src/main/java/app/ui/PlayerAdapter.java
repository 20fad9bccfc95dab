/*
 * Adapter that draws player Records in a player list. getView sorts each record into one of four
 * kinds: the local player, a bot (count -2), a player not signed in (count -1 or lower), or a
 * signed-in player whose count is used as the account id in the favorite and selection checks.
 * Each kind sets the status text, clan name, clan role stars and remove button in its own way.
 * showStatus and showRemove are fixed at construction, and selectedId picks the row that shows the
 * admin controls.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Objects;

import app.enums.LevelFormatter;
import app.game.GameMode;
import app.game.GuildRank;
import app.game.TimeUtil;
import app.game.Record;
import app.res.PermissionCompat;
import app.util.GameUtils;
import settings.PlayerSettings;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class PlayerAdapter extends ArrayAdapter<Record> {

    public final boolean showStatus;
    public final boolean showRemove;

    /**
     * -1 means no selection: rows with count -1 never show admin controls, so -1 matches no row.
     */
    public int selectedId = -1;
    public final MainActivity activity;
    public static final int DEFAULT_ID = 0;

    public PlayerAdapter(MainActivity activity, boolean showRemove, boolean showStatus) {
        super(activity, R.layout.item_player);
        this.activity = activity;
        this.showRemove = showRemove;
        this.showStatus = showStatus;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        View rowView = convertView;
        final MainActivity activity = this.activity;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.item_player, parent, false);
        }

        Record record = getItem(index);
        Objects.requireNonNull(record);

        TextView playerName = rowView.findViewById(R.id.tvName);
        TextView clanName = rowView.findViewById(R.id.tvClan);
        TextView status = rowView.findViewById(R.id.tvStatus);
        ImageView clanRoleL = rowView.findViewById(R.id.ivClanRoleL);
        ImageView clanRoleR = rowView.findViewById(R.id.ivClanRoleR);
        ImageButton remove = rowView.findViewById(R.id.ibRemove);
        ImageView speaking = rowView.findViewById(R.id.ivSpeaking);
        LinearLayout llAdmin = rowView.findViewById(R.id.llAdmin);

        playerName.setText(record.lookupText(null));

        status.setVisibility(showStatus ? View.VISIBLE : View.GONE);

        speaking.setVisibility((record.isSpeaking ? View.VISIBLE : View.GONE));

        // Example: selectedId 42 shows the admin layout only on rows whose count is 42.
        llAdmin.setVisibility(record.count == -1 || selectedId != record.count ? View.GONE : View.VISIBLE);

        // The local-player test comes first, so a local record is never labeled Bot or Not signed
        // in, whatever its count.
        if (record.isLocalPlayer) {
            status.setText(activity.getString(R.string.You));
            status.setTextColor(PermissionCompat.getColorCompat(activity, R.color.SkyBlue));
            if (record.title.length() > 0) {
                // In clan war mode the title shows as {title} in fixed light purple with no role
                // stars; otherwise it uses the clan colors, the highlight and mark sets, and the
                // record's role stars.
                if (activity.game.currentSession.clanWarMode) {
                    clanName.setTextColor(Color.rgb(200, 150, 255));
                    clanName.setText("{" + record.title + "}");
                    GameUtils.setStarImages(GuildRank.invalid, clanRoleL, clanRoleR);
                } else {
                    clanName.setTextColor(PermissionCompat.getColorCompat(activity, R.color.text_white));
                    clanName.setText(GameUtils.createColoredName(record.title, record.clanColors, activity.highlightedClans.contains(record.title), activity.markedClans.contains(record.title)));
                    GameUtils.setStarImages(record.clanRole, clanRoleL, clanRoleR);
                }
                clanName.setVisibility(View.VISIBLE);
            } else {

                // When the record has no title, the local player's own clan from gameState is
                // shown if one is set.
                PlayerSettings gs = activity.gameState;
                if (gs.clanName != null) {
                    clanName.setTextColor(PermissionCompat.getColorCompat(activity, R.color.text_white));
                    clanName.setText(GameUtils.createColoredName(gs.clanName, gs.clanColors, activity.highlightedClans.contains(record.title), activity.markedClans.contains(record.title)));
                    clanName.setVisibility(View.VISIBLE);

                    GameUtils.setStarImages(gs.clanRole, clanRoleL, clanRoleR);
                } else {
                    clanName.setVisibility(View.GONE);
                    GameUtils.setStarImages(GuildRank.invalid, clanRoleL, clanRoleR);
                }
            }
            // The local player never gets a remove button.
            remove.setVisibility(View.GONE);

        } else if (record.count == -2) {
            status.setText(activity.getString(R.string.Bot));
            status.setTextColor(PermissionCompat.getColorCompat(activity, R.color.SkyBlue));
            clanName.setVisibility(View.GONE);
            GameUtils.setStarImages(GuildRank.invalid, clanRoleL, clanRoleR);
            remove.setVisibility(View.GONE);
        } else if (record.count <= -1) {
            status.setText(activity.getString(R.string.Not_signed_in_));
            status.setTextColor(PermissionCompat.getColorCompat(activity, R.color.SkyBlue));
            clanName.setVisibility(View.GONE);
            GameUtils.setStarImages(GuildRank.invalid, clanRoleL, clanRoleR);
            // Players who are not signed in can still be removed when showRemove is set.
            remove.setVisibility(showRemove ? View.VISIBLE : View.GONE);
        } else {
            // Level colors apply only outside FFA_CLASSIC and when levelColorsEnabled is on;
            // otherwise TimeUtil.emptyBytes is passed as the colors.
            CharSequence level = GameUtils.createColoredSpannable("" + LevelFormatter.format(record.level), true, activity.game.currentSession.gameMode != GameMode.FFA_CLASSIC && activity.gameState.levelColorsEnabled ? record.levelColors : TimeUtil.emptyBytes);

            CharSequence str = TextUtils.concat(activity.getString(R.string.Level) + " ", level);
            if (activity.favoriteAccountIds.contains(record.count))
                str = TextUtils.concat("\u2764", str, "\u2764");
            status.setTextColor(PermissionCompat.getColorCompat(activity, R.color.text_white));
            status.setText(str);

            if (record.title.length() > 0) {
                if (activity.game.currentSession.clanWarMode) {
                    clanName.setTextColor(Color.rgb(200, 150, 255));
                    clanName.setText("{" + record.title + "}");
                    GameUtils.setStarImages(GuildRank.invalid, clanRoleL, clanRoleR);
                } else {
                    clanName.setTextColor(PermissionCompat.getColorCompat(activity, R.color.text_white));
                    clanName.setText(GameUtils.createColoredName(record.title, record.clanColors, activity.highlightedClans.contains(record.title), activity.markedClans.contains(record.title)));
                    GameUtils.setStarImages(record.clanRole, clanRoleL, clanRoleR);
                }
                clanName.setVisibility(View.VISIBLE);
            } else {
                clanName.setVisibility(View.GONE);
                GameUtils.setStarImages(GuildRank.invalid, clanRoleL, clanRoleR);
            }

            remove.setVisibility(showRemove ? View.VISIBLE : View.GONE);
        }

        // The red tint and listener are set only while the button is visible; a hidden button
        // cannot be clicked, so its old listener does no harm.
        if (remove.getVisibility() == View.VISIBLE) {
            remove.setColorFilter(Color.rgb(255, 0, 0));
            remove.setOnClickListener(new MultiActionListener(this, record, remove, 3));
        }

        return rowView;
    }
}
