package settings;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

import software.torrozo.nebulous.application.MainActivity;

/**
 * Holds an ad manager together with the activity it works for.
 */
public final class StateActivityPair implements ConsentForm.OnConsentFormDismissedListener {
   public final AdManager state;
   public final MainActivity activity;

   public StateActivityPair(AdManager state, MainActivity activity) {
      this.state = state;
      this.activity = activity;
   }

   /**
    * The consent form was closed: the form is loaded again, so ads start once consent is given.
    */
   @Override
   public final void onConsentFormDismissed(FormError formError) {
      state.showFormDialog(activity);
   }
}
