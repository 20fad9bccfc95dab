/*
 * Displays one row per achievement item: a row counts as unlocked when its item is in the unlocked
 * set, and unlock percentages and dates are looked up by the item's id. The constructor passes the
 * same list to ArrayAdapter and also keeps it for counting and lookup. The percentage and date
 * maps start empty in concurrent maps. The percentage and date columns appear only after entries
 * are put into those maps.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.game.ItemType;

import app.tasks2.AchievementText;

import app.dialog.DialogHelper;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class AchievementAdapter extends ArrayAdapter {
   public final List achievements;
   public final DateFormat dateFormat;
   public Set unlockedSet;
   public Map percentages;
   public Map dates;

   public AchievementAdapter(MainActivity activity, HashSet unlocked, ArrayList items) {
      super(activity, R.layout.item_achievement, items);
      this.achievements = items;
      this.unlockedSet = unlocked;
      this.percentages = new ConcurrentHashMap<>();
      this.dates = new ConcurrentHashMap<>();
      // Style 3 is DateFormat.SHORT for both the date and the time part, formatted for the
      // device's default locale.
      this.dateFormat = DateFormat.getDateTimeInstance(3, 3, Locale.getDefault());
   }

   @Override
   public int getCount() {
      return this.achievements.size();
   }

   @Override
   public Object getItem(int position) {
      // A position outside the list yields null instead of an IndexOutOfBoundsException.
      return position >= 0 && position < this.achievements.size()?(ItemType)this.achievements.get(position):null;
   }

   @Override
   public View getView(int position, View view, ViewGroup parent) {
      // A recycled row is reused as it is, and a new row is inflated only when none is passed in.
      // Every field set below must therefore be set on both branches, or an old row's state would
      // leak into a new row.
      if (view == null) {
         LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService("layout_inflater");
         view = inflater.inflate(R.layout.item_achievement, parent, false);
      }

      View overlay = view.findViewById(R.id.vOverlay);
      ImageView statusView = view.findViewById(R.id.ivStatus);
      TextView nameView = view.findViewById(R.id.tvName);
      TextView descriptionView = view.findViewById(R.id.tvDescription);
      TextView xpView = view.findViewById(R.id.tvXP);
      TextView pctView = view.findViewById(R.id.tvPct);
      TextView dateView = view.findViewById(R.id.tvDate);
      ItemType achievement = (ItemType)this.achievements.get(position);
      if (this.unlockedSet.contains(achievement)) {
         overlay.setVisibility(View.GONE);
         statusView.setImageResource(R.drawable.check_mark);
      } else {
         overlay.setVisibility(View.VISIBLE);
         statusView.setImageResource(R.drawable.check_mark_grey);
      }

      nameView.setText(AchievementText.getName(achievement, view.getResources()));
      descriptionView.setText(AchievementText.getDescription(achievement, view.getResources()));
      StringBuilder xpText = new StringBuilder();
      DialogHelper.setFormattedNumber(NumberFormat.getIntegerInstance(), achievement.value, xpText.append("XP:\n"), xpView);
      // The percentage column is hidden entirely while the map is empty. Once any percentage
      // exists, an item without an entry shows "0.0%".
      if (this.percentages != null && this.percentages.size() != 0) {
         pctView.setVisibility(View.VISIBLE);
         if (this.percentages.containsKey((int) achievement.id)) {
            // The value is shown with one decimal, so 12.345 gives "12.3%". The decimal separator
            // comes from the default locale.
            pctView.setText(String.format("%.1f", this.percentages.get(Integer.valueOf(achievement.id))) + "%");
         } else {
            pctView.setText("0.0" + "%");
         }
      } else {
         pctView.setVisibility(View.GONE);
      }

      // The date row is hidden when no date is stored for this id.
      Date date = null;
      if (this.dates != null) {
         date = (Date)this.dates.get((int) achievement.id);
      }

      if (date != null) {
         dateView.setVisibility(View.VISIBLE);
         dateView.setText(this.dateFormat.format(date));
      } else {
         dateView.setVisibility(View.GONE);
      }

      return view;
   }
}
