/*
 * Renders each achievement in the fixed list as a row. A row is marked earned or not by whether
 * the achievement is in a separate set, and can also show a completion percentage and an unlock
 * date. The list sets row count and order. The earned set, the percentage map and the date map are
 * replaced later through setPlayerAchievements and setProgress, and each of those redraws the
 * list. Percentages and dates are looked up by the achievement's code cast to int, so both maps
 * must be keyed that way.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.achievements.AchievementStrings;

import app.game.MatchStats;
import app.game.ShopItem;

import software.torrozo.nebulous.R;

public class AchievementAdapter extends ArrayAdapter {
    private List<ShopItem> achievementList;
    /**
     * Items counted as earned; any row whose item is missing here gets the visible overlay and the
     * grey check mark.
     */
    private Set<ShopItem> achievements;
    private Map<Integer, Float> percentages;
    private Map<Integer, Date> dates;
    /**
     * Short date plus short time in the device locale, fixed when the adapter is built.
     */
    DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());

    public AchievementAdapter(Context context, Set<ShopItem> achievements, List<ShopItem> achievementList) {
        super(context, R.layout.item_achievement, achievementList);
        this.achievements = achievements;
        this.achievementList = achievementList;
        // Empty maps keep the percentage column hidden and show no dates until setProgress
        // supplies data.
        this.percentages = new ConcurrentHashMap();
        this.dates = new ConcurrentHashMap();
    }

    /**
     * Keeps the given maps by reference, so later changes to them show on the next redraw; either
     * may be null, which hides that column.
     */
    public void setProgress(Map<Integer, Float> percentages, Map<Integer, Date> dates) {
        this.percentages = percentages;
        this.dates = dates;
        this.notifyDataSetChanged();
    }

    public void setPlayerAchievements(MatchStats matchStats) {
        // Earned status now follows the match's unique targets instead of the set given to the
        // constructor.
        this.achievements = matchStats.uniqueTargets;
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return this.achievementList.size();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService("layout_inflater");
            convertView = inflater.inflate(R.layout.item_achievement, parent, false);
        }

        View vOverlay = convertView.findViewById(R.id.vOverlay);
        ImageView ivStatus = (ImageView) convertView.findViewById(R.id.ivStatus);
        TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
        TextView tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
        TextView tvXP = (TextView) convertView.findViewById(R.id.tvXP);
        TextView tvPct = (TextView) convertView.findViewById(R.id.tvPct);
        TextView tvDate = (TextView) convertView.findViewById(R.id.tvDate);
        ShopItem achievement = this.achievementList.get(position);
        if (this.achievements.contains(achievement)) {
            vOverlay.setVisibility(View.GONE);
            ivStatus.setImageResource(R.drawable.check_mark);
        } else {
            vOverlay.setVisibility(View.VISIBLE);
            ivStatus.setImageResource(R.drawable.check_mark_grey);
        }

        tvName.setText(AchievementStrings.getTitle(achievement, convertView.getResources()));
        tvDescription.setText(AchievementStrings.getDescription(achievement, convertView.getResources()));
        tvXP.setText("XP:\n" + NumberFormat.getIntegerInstance().format(achievement.refund));
        // The column appears only once some percentage is known; an achievement missing from a
        // non-empty map then reads 0.0%.
        if (this.percentages != null && this.percentages.size() != 0) {
            tvPct.setVisibility(View.VISIBLE);
            if (this.percentages.containsKey((int) achievement.code)) {
                // One decimal in the default locale, so 7.06 becomes 7.1%, with a comma separator
                // in some locales.
                tvPct.setText(String.format("%.1f", this.percentages.get((int) achievement.code)) + "%");
            } else {
                tvPct.setText("0.0%");
            }
        } else {
            tvPct.setVisibility(View.GONE);
        }

        // A date line appears only when the map holds an entry for this code.
        Date date = null;
        if (dates != null)
            date = dates.get((int) achievement.code);

        if (date != null) {
            tvDate.setVisibility(View.VISIBLE);
            tvDate.setText(dateFormat.format(date));
        } else {
            tvDate.setVisibility(View.GONE);
        }
        return convertView;
    }

}
