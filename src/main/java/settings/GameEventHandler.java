package settings;

import android.app.Application;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import com.google.android.gms.internal.ads.xn0;

import java.util.ArrayList;
import java.util.logging.Level;

import ads.AdInitializer;
import app.game.ServerConnection;
import consent.ConsentDialogCallbacks;
import consent.ConsentError;
import consent.ConsentSdk;
import consent.LoadedConsentForm;
import consentlistener.ConsentFormListener;
import rewards.BoostListener;
import software.torrozo.nebulous.application.MainActivity;

/**
 * Handles the consent form's outcome and incoming boost offers for the given AdManager and
 * MainActivity.
 */
public final class GameEventHandler implements ConsentFormListener, BoostListener
{
    public final AdManager controller;
    public final MainActivity activity;

    public GameEventHandler(AdManager controller, MainActivity activity)
    {
        this.controller = controller;
        this.activity = activity;
    }

    /**
     * Status 2 shows the form, status 1 or 3 initializes ads directly, and any other status does
     * nothing.
     */
    @Override
    public final void onConsentStatus(LoadedConsentForm consentForm)
    {

        if (this.controller.formConfig.getConsentStatus() == 2)
        {
            MainActivity activity = this.activity;
            StateActivityPair stateActivityPair = new StateActivityPair(this.controller, activity);
            Handler handler = ConsentSdk.mainHandler;

            // Showing the form must happen on the main thread. Any other thread throws here.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("Method must be call on main thread.");
            }
            // compareAndSet allows a form to be shown only once. A second attempt builds an error
            // and falls back to controller.showFormDialog.
            if (!consentForm.showCalled.compareAndSet(false, true)) {
                new ConsentError(3, "ConsentForm#show can only be invoked once.").build();
                this.controller.showFormDialog(activity);
            } else {
                ConsentDialogCallbacks callbacks = new ConsentDialogCallbacks(consentForm, activity);
                Application application = consentForm.application;
                // The lifecycle callbacks are registered and stored on the form before the dialog
                // exists.
                application.registerActivityLifecycleCallbacks(callbacks);
                consentForm.lifecycleCallbacks.set(callbacks);
                consentForm.activityHolder.activity = activity;
                Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                dialog.setContentView(consentForm.messageView);
                // Not cancelable, so the back key cannot dismiss the form.
                dialog.setCancelable(false);
                Window window = dialog.getWindow();

                if (window == null) {
                    new ConsentError(3, "Activity with null windows is passed in.").build();
                    this.controller.showFormDialog(activity);
                } else {
                    // -1 is MATCH_PARENT in both dimensions, and ColorDrawable(0) gives a
                    // transparent background.
                    window.setLayout(-1, -1);
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    // The listener is set before show(), so any result goes to stateActivityPair.
                    consentForm.listener.set(stateActivityPair);
                    dialog.show();
                    consentForm.dialog = dialog;
                    consentForm.messageView.sendEvent("UMP_messagePresented", "");
                }
            }
        } else if (this.controller.formConfig.getConsentStatus() == 3 || this.controller.formConfig.getConsentStatus() == 1) {
            try {
                AdInitializer.initialize();
            } catch (Exception e) {
                Level level = Level.SEVERE;
                String message = e.getMessage();
            }
        }
    }

    /**
     * Only "boost" offers with a positive amount are used.
     */
    @Override
    public final void onBoostReceived(xn0 boostOffer)
    {
        this.controller.getClass();
        if (boostOffer.e().equals("boost") && boostOffer.c() > 0) {
            ArrayList<Byte> alreadyOwned = new ArrayList<>();
            alreadyOwned.add((byte) 2);
            alreadyOwned.add((byte) 3);
            alreadyOwned.add((byte) 4);
            MainActivity activity = this.activity;
            if (activity.gameState.clan != null) {
                alreadyOwned.add((byte) 1);
                alreadyOwned.add((byte) 5);
            }
            byte boostType;
            // nextInt(5)+1 yields 1 to 5 and is redrawn until it is in the list. The list always
            // holds 2, 3 and 4, so the loop ends. 1 and 5 can only come up with a clan.
            do {
                boostType = (byte) (this.controller.random.nextInt(5) + 1);
            } while (!alreadyOwned.contains(boostType));
            activity.gameState.boostType = boostType;
            Byte kind = boostType;  // autoboxing back to Byte for ServerConnection fields
            int amount = boostOffer.c();
            ServerConnection connection = activity.game;
            connection.boostKind = kind;
            connection.boostAmount = amount;
        }
    }
}
