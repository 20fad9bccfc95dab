/*
 * Lets the player pick one temporary boost and watch a rewarded video to get it. Five check boxes
 * act like a radio group: the choice is stored in settings.tempBoostMode, every other box is
 * unchecked, and an attempt to uncheck the chosen box is undone. The watch button and the status
 * label follow the activity's ad controller, which reports back through the RewardListener
 * callbacks while the fragment is resumed. Boosts that do not apply to the current game are
 * disabled and their labels struck through.
 */
package app.screens;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.model.GameScreen;
import app.model.RewardListener;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.NavigationAction;
import software.torrozo.nebulous.application.BaseGameFragment;

import app.game.GameMode;
import app.game.GameWorld;
import app.game.PowerType;

import ads.AdInfo;

public class TempBoostFragment extends BaseGameFragment implements OnClickListener, RewardListener
{
    public final static String TAG = TempBoostFragment.class.getName();
    /**
     * Empty until onCreateView fills it, so selectBoost unchecks nothing before the view exists.
     */
    CheckBox boostCheckBoxes[] = new CheckBox[0];
    CheckBox plasmaCheckBox, xpCheckBox, clickCheckBox, massCheckBox, allBoostsCheckBox;
    TextView loadingText, descriptionText, mass40Text, ultraText, mass20Text, xp2Text, autoText;
    Button watchButton, permBoostsButton, cancelButton;

    /**
     * Re-checks the box of the stored boost mode and runs whenever a box is unchecked. If the
     * unchecked box was the chosen one, it is checked again, so one box always stays on. If
     * selectBoost unchecked another box, the stored mode's box is already checked and nothing
     * changes. A mode outside these five cases checks no box.
     */
    private void updateCheckedBoxes()
    {
        switch (activity.settings.tempBoostMode)
        {
            case PLASMA:
                if (!plasmaCheckBox.isChecked())
                    plasmaCheckBox.setChecked(true);
                break;
            case XP:
                if (!xpCheckBox.isChecked())
                    xpCheckBox.setChecked(true);
                break;
            case CLICK:
                if (!clickCheckBox.isChecked())
                    clickCheckBox.setChecked(true);
                break;
            case MASS:
                if (!massCheckBox.isChecked())
                    massCheckBox.setChecked(true);
                break;
            case XP_CLICK_MASS:
                if (!allBoostsCheckBox.isChecked())
                    allBoostsCheckBox.setChecked(true);
                break;
        }
    }

    /**
     * Stores the boost first, then unchecks the other boxes. Each uncheck fires that box's
     * listener, which calls updateCheckedBoxes; because the new mode is already stored, it finds
     * the new box checked and does not loop back.
     */
    private void selectBoost(CompoundButton button, PowerType boost)
    {
        activity.settings.tempBoostMode = boost;
        //unselect other buttons
        for (CheckBox cb : boostCheckBoxes)
            if (cb != button)
                cb.setChecked(false);
    }

    /**
     * Runs updateVideoStatus on the UI thread because it changes views; does nothing while
     * activity is null.
     */
    private void refreshVideoStatus()
    {
        if (activity == null)
            return;

        activity.runOnUiThread(this::updateVideoStatus);
    }

    /**
     * Has three states: ready enables the watch button, while failed and still loading both
     * disable it and differ only in label text and colour.
     */
    private void updateVideoStatus()
    {
        if (activity == null)
            return;

        if (activity.adController.isReady())
        {
            setButtonState(watchButton, true);
            loadingText.setText(getString(R.string.Video_Ready_));
            loadingText.setTextColor(getResources().getColor(R.color.Lime));
        }
        else if (activity.adController.hasFailed())
        {
            setButtonState(watchButton, false);
            loadingText.setText(getString(R.string.Video_failed_to_load_));
            loadingText.setTextColor(getResources().getColor(R.color.Red));
        }
        else
        {
            setButtonState(watchButton, false);
            loadingText.setTextColor(getResources().getColor(R.color.Yellow));
            loadingText.setText(getString(R.string.Loading_reward_video___));
        }
    }

    /**
     * Each box follows the same pattern: checking it selects its boost, and unchecking it calls
     * updateCheckedBoxes, which re-checks it if it is still the stored choice.
     */
    private void onPlasmaChecked(CompoundButton buttonView, boolean isChecked)
    {
        if (isChecked)
            selectBoost(buttonView, PowerType.PLASMA);
        else
            updateCheckedBoxes();
    }

    private void onXpChecked(CompoundButton buttonView, boolean isChecked)
    {
        if (isChecked)
            selectBoost(buttonView, PowerType.XP);
        else
            updateCheckedBoxes();
    }

    private void onClickChecked(CompoundButton buttonView, boolean isChecked)
    {
        if (isChecked)
            selectBoost(buttonView, PowerType.CLICK);
        else
            updateCheckedBoxes();
    }

    private void onMassChecked(CompoundButton buttonView, boolean isChecked)
    {
        if (isChecked)
            selectBoost(buttonView, PowerType.MASS);
        else
            updateCheckedBoxes();
    }

    private void onAllChecked(CompoundButton buttonView, boolean isChecked)
    {
        if (isChecked)
            selectBoost(buttonView, PowerType.XP_CLICK_MASS);
        else
            updateCheckedBoxes();

    }

    /**
     * Starting and finishing a reward refresh the button and label; grant, skip and close need no
     * action here.
     */
    @Override
    public void onRewardedStarted(int coins)
    {refreshVideoStatus();}

    @Override
    public void onRewardGranted(AdInfo adInfo) {}

    @Override
    public void onRewardedFinished()
    {refreshVideoStatus();}

    @Override
    public void onRewardedSkipped(){}

    @Override
    public void onRewardedClosed(){}

    @Override
    public void onClick(View view)
    {
        // With a video ready, the stored boost mode is passed to the controller as the reward
        // after connected is set; otherwise the button asks the controller to load again.
        if (view == watchButton)
        {
            if (activity.adController.isReady())
            {
                activity.connected = true;
                activity.adController.startReward(activity.settings.tempBoostMode);
            }
            else
                activity.adController.retryLoad();
        }

        if (view == permBoostsButton)
            activity.changeState(GameScreen.SHOP_FRONT, NavigationAction.ADD);

        if (view == cancelButton)
            activity.onBackPressed();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_temp_boost, container, false);
        plasmaCheckBox = (CheckBox) view.findViewById(R.id.cbBoostPlasma);
        xpCheckBox = (CheckBox) view.findViewById(R.id.cbBoostXP);
        clickCheckBox = (CheckBox) view.findViewById(R.id.cbBoostClick);
        massCheckBox = (CheckBox) view.findViewById(R.id.cbBoostMass);
        allBoostsCheckBox = (CheckBox) view.findViewById(R.id.cbBoostAll);
        // Listeners are not attached until onViewCreated, so the check changes in this method fire
        // no callbacks and leave tempBoostMode untouched.
        xpCheckBox.setChecked(true);
        boostCheckBoxes = new CheckBox[]{plasmaCheckBox, xpCheckBox, clickCheckBox, massCheckBox, allBoostsCheckBox};
        loadingText = (TextView) view.findViewById(R.id.tvLoading);
        descriptionText = (TextView) view.findViewById(R.id.tvBoostDescription);
        mass40Text = (TextView) view.findViewById(R.id.tvMass40);
        ultraText = (TextView) view.findViewById(R.id.tvUltra);
        mass20Text = (TextView) view.findViewById(R.id.tvMass20);
        xp2Text = (TextView) view.findViewById(R.id.tv2XXP);
        autoText = (TextView) view.findViewById(R.id.tvAuto);
        watchButton = (Button) view.findViewById(R.id.bWatch);
        permBoostsButton = (Button) view.findViewById(R.id.bPermBoosts);
        cancelButton = (Button) view.findViewById(R.id.bCancel);
        // The description is formatted with 3 as its count.
        descriptionText.setText(getString(R.string.watch_a_video_to_get_a_temporary_boost_for_x_life_, 3));
        // disable the boosts that do not apply to the current game
        GameWorld world = activity.gameClient.getCurrentGame();
        // FFA_CLASSIC games and games with labels shown disable the click, mass and all-in-one
        // boosts; plasma and XP stay selectable.
        boolean disable = world.mode == GameMode.FFA_CLASSIC || world.showLabels;
        clickCheckBox.setEnabled(!disable);
        massCheckBox.setEnabled(!disable);
        allBoostsCheckBox.setEnabled(!disable);
        if (disable)
        {
            // Five labels are struck through; the bitwise OR keeps their existing paint flags.
            mass40Text.setPaintFlags(mass40Text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            ultraText.setPaintFlags(ultraText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mass20Text.setPaintFlags(mass20Text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            xp2Text.setPaintFlags(xp2Text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            autoText.setPaintFlags(autoText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        // The watch button starts disabled until updateVideoStatus finds a video ready.
        setButtonState(watchButton, false);
        // All boxes are cleared, including the XP default checked above, and then only the stored
        // mode's box is checked.
        for (CheckBox cb : boostCheckBoxes)
            cb.setChecked(false);
        updateCheckedBoxes();
        return view;
    }

    @Override
    public void onPause()
    {
        // The listener is removed before pausing so reward callbacks no longer reach this fragment
        // while it is off screen.
        activity.adController.setListener(null);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The status is shown first, then a load is requested and the fragment registers for
        // callbacks; onPause undoes the registration.
        refreshVideoStatus();
        activity.adController.loadAd();
        activity.adController.setListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        watchButton.setOnClickListener(this);
        permBoostsButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        plasmaCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onPlasmaChecked(buttonView, isChecked));
        xpCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onXpChecked(buttonView, isChecked));
        clickCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onClickChecked(buttonView, isChecked));
        massCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onMassChecked(buttonView, isChecked));
        allBoostsCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onAllChecked(buttonView, isChecked));
    }

}
