/*
 * Handles consent and rewarded-ad callbacks for one AdManager and MainActivity pair. A successful
 * consent-info update asks the manager to load the form. When the form has loaded, the consent
 * status decides between showing the form and initializing ads. A granted boost reward picks a
 * random boost type the player may receive and stores it on the game state and the server
 * connection.
 */
package settings;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import java.util.ArrayList;
import java.util.logging.Level;

import ads.AdInitializer;
import app.game.ServerConnection;
import software.torrozo.nebulous.application.MainActivity;

public final class GameEventHandler implements ConsentInformation.OnConsentInfoUpdateSuccessListener,
        UserMessagingPlatform.OnConsentFormLoadSuccessListener, OnUserEarnedRewardListener
{
    public final AdManager controller;
    public final MainActivity activity;

    public GameEventHandler(AdManager controller, MainActivity activity)
    {
        this.controller = controller;
        this.activity = activity;
    }

    /**
     * The consent information is up to date: the form is loaded, and onConsentFormLoadSuccess
     * decides whether it is shown.
     */
    @Override
    public final void onConsentInfoUpdateSuccess()
    {
        this.controller.showFormDialog(this.activity);
    }

    @Override
    public final void onConsentFormLoadSuccess(ConsentForm consentForm)
    {

        // Status 2 shows the form, and 1 or 3 go straight to ad initialization; any other status
        // does neither.
        if (this.controller.formConfig.getConsentStatus() == 2)
        {
            MainActivity activity = this.activity;
            StateActivityPair stateActivityPair = new StateActivityPair(this.controller, activity);
            // Showing the form must happen on the main thread. Its dismissal goes to
            // stateActivityPair.
            consentForm.show(activity, stateActivityPair);
        } else if (this.controller.formConfig.getConsentStatus() == 3 || this.controller.formConfig.getConsentStatus() == 1) {
            // An exception from ad initialization is caught here and not rethrown out of the
            // consent callback.
            try {
                AdInitializer.initialize();
            } catch (Exception e) {
                Level level = Level.SEVERE;
                String message = e.getMessage();
            }
        }
    }

    @Override
    public final void onUserEarnedReward(RewardItem boostOffer)
    {
        this.controller.getClass();
        // Only rewards of type "boost" with a positive amount change state; other rewards are
        // ignored.
        if (boostOffer.getType().equals("boost") && boostOffer.getAmount() > 0) {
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
            // Draws 1 to 5 and redraws until the value is in the list. Without a clan the result
            // is 2, 3 or 4, each equally likely; with a clan it can be any of 1 to 5. For example,
            // nextInt returning 0 gives 1, which is redrawn when there is no clan.
            do {
                boostType = (byte) (this.controller.random.nextInt(5) + 1);
            } while (!alreadyOwned.contains(boostType));
            // The chosen type goes to the game state, and the type plus the reward amount go to
            // the server connection.
            activity.gameState.boostType = boostType;
            Byte kind = boostType;  // autoboxing back to Byte for ServerConnection fields
            int amount = boostOffer.getAmount();
            ServerConnection connection = activity.game;
            connection.boostKind = kind;
            connection.boostAmount = amount;
        }
    }
}
