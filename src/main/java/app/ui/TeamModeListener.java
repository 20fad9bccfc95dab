/*
 * Maps the clan war radio choice to two record flags. "Start" sets both start and join, "join"
 * sets only join, and any other button clears both. Only when the choice differs from the record's
 * current flags does it update the record, send all four flags, wait 250 ms, and then refresh that
 * clan war.
 */
package app.ui;

import app.game.Record;

import android.widget.RadioGroup;

import java.util.logging.Level;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class TeamModeListener implements RadioGroup.OnCheckedChangeListener {
   public final Record team;
   public final ItemAdapter screen;

   public TeamModeListener(ItemAdapter screen, Record team) {
      this.screen = screen;
      this.team = team;
   }

   @Override
   public void onCheckedChanged(RadioGroup group, int checkedId) {
      int defaultMode = ItemAdapter.DEFAULT_MODE;
      ItemAdapter adapter = this.screen;
      boolean start = false;
      boolean join = false;
      if (checkedId == R.id.rbStartCW) {
         join = true;
         start = true;
      } else if (checkedId == R.id.rbJoinCW) {
         join = true;
      }

      Record record = this.team;
      // Selecting the button that is already in effect changes nothing, so no network update or
      // refresh is sent.
      if (record.joinCw != join || record.startCw != start) {
         record.joinCw = join;
         record.startCw = start;
         MainActivity activity = adapter.activity;
         activity.networkClient.updateClanWarFlags(record.count, start, join, record.flagOne, record.flagTwo);

         try {
            // The pause delays the refresh after the flag update. It blocks whichever thread
            // delivered the callback. An interrupt is swallowed, and the refresh still runs.
            Thread.sleep(250L);
         } catch (InterruptedException e) {
            Level level = Level.SEVERE;
            e.getMessage();
         }

         activity.game.refreshClanWar(record.count);
      }

   }
}
