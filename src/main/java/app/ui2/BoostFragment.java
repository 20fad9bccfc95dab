/*
 * Builds and drives a screen where the player picks one temporary boost and watches a video ad to
 * get it. The view is built in onCreateView, and listeners are attached in onViewCreated. While
 * resumed, the fragment is registered as the ad manager's boost listener, and it makes sure a
 * native ad is loading. The chosen boost lives in the activity's game state, so the checkboxes
 * only mirror that shared value. Each checkbox change flows through selectBoost, which stores the
 * type and unchecks the other boxes so at most one stays ticked.
 */
package app.ui2;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import settings.AdManager;
import settings.BoostListener;
import app.game.GameMode;
import software.torrozo.nebulous.R;

public class BoostFragment extends ThemedFragment implements View.OnClickListener, BoostListener {
    public CheckBox boostAll;
    public CheckBox boostClick;
    public CheckBox boostMass;
    public CheckBox boostPlasma;

    /**
     * Starts empty so loops over it do nothing before onCreateView fills it; once filled, it holds
     * every boost checkbox in a fixed order.
     */
    public CheckBox[] boostBoxes = new CheckBox[0];
    public TextView boostDescription;

    public CheckBox boostXp;
    public Button cancelButton;

    public TextView loadingText;
    public TextView mass20Text;
    public TextView mass40Text;
    public Button permBoostsButton;
    public Button watchButton;
    public TextView autoText;
    public TextView ultraText;
    public TextView xxpText;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_temp_boost, container, false);

        boostPlasma = v.findViewById(R.id.cbBoostPlasma);
        boostXp = v.findViewById(R.id.cbBoostXP);
        boostClick = v.findViewById(R.id.cbBoostClick);
        boostMass = v.findViewById(R.id.cbBoostMass);
        boostAll = v.findViewById(R.id.cbBoostAll);
        boostXp.setChecked(true);
        boostBoxes = new CheckBox[]{boostPlasma, boostXp, boostClick, boostMass, boostAll};

        loadingText = v.findViewById(R.id.tvLoading);
        boostDescription = v.findViewById(R.id.tvBoostDescription);
        mass40Text = v.findViewById(R.id.tvMass40);
        ultraText = v.findViewById(R.id.tvUltra);
        mass20Text = v.findViewById(R.id.tvMass20);
        xxpText = v.findViewById(R.id.tv2XXP);
        autoText = v.findViewById(R.id.tvAuto);

        watchButton = v.findViewById(R.id.bWatch);
        permBoostsButton = v.findViewById(R.id.bPermBoosts);
        cancelButton = v.findViewById(R.id.bCancel);

        boostDescription.setText(getString(R.string.watch_a_video_to_get_a_temporary_boost_for_x_life_, 3));

        // Only the plasma and XP boosts are available in this mode or when boosts are locked
        final boolean limited = activity.gameClient.gameSettings.gameMode == GameMode.FFA_CLASSIC
                || activity.gameClient.gameSettings.boostsLocked;

        // In limited mode only the plasma and XP boxes stay selectable, and the descriptive labels
        // of the other boosts are struck through.
        boostClick.setEnabled(!limited);
        boostMass.setEnabled(!limited);
        boostAll.setEnabled(!limited);

        if (limited) {
            mass40Text.setPaintFlags(mass40Text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            ultraText.setPaintFlags(ultraText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mass20Text.setPaintFlags(mass20Text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            xxpText.setPaintFlags(xxpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            autoText.setPaintFlags(autoText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // The watch button starts disabled.
        setButtonEnabled(watchButton, false);

        // Clears every box, including the XP box ticked just above, so that syncBoostSelection
        // decides alone which box shows as checked.
        for (CheckBox cb : boostBoxes)
            cb.setChecked(false);

        // Re-checks the box matching the stored selection; a stored value of 0 or any value
        // outside 1 to 5 leaves all boxes unchecked.
        syncBoostSelection();

        return v;
    }

    public static final int NONE = 0;

    @Override
    public final void onPause() {
        // Unregistered on pause so the ad manager does not call back into a fragment that is not
        // in the foreground.
        activity.adManager.boostListener = null;
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (activity != null)
            activity.runOnUiThread(new ActivityRunnable(0, this));
        AdManager adManager = activity.adManager;
        // Locking the ad manager makes the loaded check and the load request one step with respect
        // to other code holding the same lock, so two callers cannot both see no ad and each start
        // a load.
        synchronized (adManager) {
            if (!adManager.isNativeAdLoaded(activity))
                adManager.loadNativeAd(activity);
        }
        activity.adManager.boostListener = this;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        watchButton.setOnClickListener(this);
        permBoostsButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        boostPlasma.setOnCheckedChangeListener(new ToggleListener2(this, 0));
        boostXp.setOnCheckedChangeListener(new ToggleListener2(this, 1));
        boostClick.setOnCheckedChangeListener(new ToggleListener2(this, 2));
        boostMass.setOnCheckedChangeListener(new ToggleListener2(this, 3));
        boostAll.setOnCheckedChangeListener(new ToggleListener2(this, 4));
    }

    /**
     * Maps stored boost types to boxes: 1 XP, 2 click, 3 mass, 4 all, 5 plasma. The isChecked
     * guards avoid firing a change listener when the box is already in the right state.
     */
    public final void syncBoostSelection() {
        switch (activity.gameState.selectedBoost) {
            case 1:
                if (!boostXp.isChecked())
                    boostXp.setChecked(true);
                break;
            case 2:
                if (!boostClick.isChecked())
                    boostClick.setChecked(true);
                break;
            case 3:
                if (!boostMass.isChecked())
                    boostMass.setChecked(true);
                break;
            case 4:
                if (!boostAll.isChecked())
                    boostAll.setChecked(true);
                break;
            case 5:
                if (!boostPlasma.isChecked())
                    boostPlasma.setChecked(true);
                break;
        }
    }

    /**
     * Each setChecked(false) on another box can fire that box's own change listener, so this runs
     * once per toggle plus any follow-on listener calls.
     */
    public final void selectBoost(CompoundButton buttonView, byte boostType) {
        activity.gameState.selectedBoost = boostType;
        for (CheckBox cb : boostBoxes)
            if ((cb != buttonView))
                cb.setChecked(false);
    }

    @Override
    public final void onClick(View v) {
        if (v == watchButton) {
            // Shows the ad for the currently stored boost only if one is ready; otherwise it
            // requests a load, so a later tap can show it.
            if (activity.adManager.isNativeAdLoaded(activity)) {
                activity.boostVideoRequested = true;
                activity.adManager.showNativeAd(activity, activity.gameState.selectedBoost, null);
            } else
                activity.adManager.loadNativeAd(activity);
        }
        if (v == permBoostsButton)
            activity.sendRequest((byte) 26, (byte) 0);
        if (v == cancelButton)
            activity.onBackPressed();
    }
}
