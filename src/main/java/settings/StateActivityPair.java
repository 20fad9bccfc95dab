package settings;

import software.torrozo.nebulous.application.MainActivity;

/**
 * Holds an ad manager together with the activity it works for.
 */
public final class StateActivityPair {
   public final AdManager state;
   public final MainActivity activity;

   public StateActivityPair(AdManager state, MainActivity activity) {
      this.state = state;
      this.activity = activity;
   }
}
