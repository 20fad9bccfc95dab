/*
 * Single callback taking a list of purchase sources, a date and a flag.
 */
package app.game;

import java.util.Date;
import java.util.List;

public interface ScoreListener {
   void onMatchEnded(List<PurchaseSource> sources, Date date, boolean enabled);
}
