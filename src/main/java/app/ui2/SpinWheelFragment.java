/*
 * Fragment that shows a prize wheel and animates it on its own background thread. The thread runs
 * a state machine held in spinState, stateStartTime and stateEndTime, guarded by lock. The spin
 * button starts the speed-up, and full speed then lasts 1500 ms before the spin is asked of the
 * server. An even slow-down follows, and the wheel returns to idle. onResume starts the thread and
 * loads spin info, and onPause stops it. Each angle change is posted to the UI thread as a
 * RotateViewTask.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;

import app.dialog.StatsHelper;
import app.packet.BytePairPacket;
import app.packet.PairInstruction;
import compat.ColorCompat;
import app.dialog.DialogHelper;
import settings.PlayerMarker;
import settings.WebApiClient;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import uitasks.WheelIdleTask;

public class SpinWheelFragment extends ThemedFragment implements View.OnClickListener, Runnable, PlayerMarker
{
    public static final int DEFAULT_VALUE;

    static
    {
        DEFAULT_VALUE = 0;
    }

    public Button spinButton;
    public Button buySpinsButton;
    public Button doneButton;
    public ImageView wheelImage;
    public LinearLayout rewardLayout;
    public ImageView rewardImage;
    public TextView rewardText;
    public View disabledView;
    public TextView nextSpinText;
    public TextView spinsRemainingText;
    public TextView saleInfoText;

    /**
     * Seeded from nanoTime; it drives the initial angle and where inside a reward slice the wheel
     * stops.
     */
    public final Random random = new Random(System.nanoTime());
    /**
     * Guards the spin state and its time window, which both the click handler on the UI thread and
     * the animation thread change.
     */
    public final Object lock = new Object();

    public Thread spinThread = null;
    /**
     * This is the loop's main exit; it is checked on every 20 ms pass.
     */
    public boolean stopped = false;

    // 1 idle, 2 speeding up, 3 full speed, 4 waiting for the result, 5 slowing down
    public int spinState = 1;

    /**
     * Both times are -1 when no timed phase runs, which makes the loop's elapsed fraction 0.
     */
    public long stateStartTime = -1;
    public long stateEndTime = -1;
    public float wheelAngle = DialogHelper.randomFloat(random, 3.1415927f, 2.0f);

    /**
     * startAngle, stopDuration and stopVelocity are read only by the slow-down phase, and together
     * fix where the wheel stops.
     */
    public float startAngle = 0;
    public float targetAngle = 0;
    public long stopDuration = 0;
    public float stopVelocity = 0;

    public String rewardType = null;
    public int rewardAmount = -1;

    public long lastSpinTime = -1;
    public int spinCounter = 0;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_wheel, container, false);

        spinButton = v.findViewById(R.id.bSpin);
        buySpinsButton = v.findViewById(R.id.bBuySpins);
        doneButton = v.findViewById(R.id.bDone);
        wheelImage = v.findViewById(R.id.ivWheel);
        rewardLayout = v.findViewById(R.id.llReward);
        rewardImage = v.findViewById(R.id.ivReward);
        rewardText = v.findViewById(R.id.tvReward);
        disabledView = v.findViewById(R.id.vDisabled);
        nextSpinText = v.findViewById(R.id.tvNextSpin);
        spinsRemainingText = v.findViewById(R.id.tvSpinsRemaining);
        saleInfoText = v.findViewById(R.id.tvSaleInfo);

        return v;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        spinButton.setOnClickListener(this);
        buySpinsButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }

    @Override
    public final void onPause()
    {
        U = true;
        // Setting stopped matters because an interrupt that lands during sleep is swallowed by the
        // loop's catch, while the flag is always checked on the next pass.
        stopped = true;
        spinThread.interrupt();
        spinThread = null;
    }

    @Override
    public final void onResume()
    {
        U = true;
        saleInfoText.setText(getString(R.string.Loading___));
        saleInfoText.setTextColor(ColorCompat.getColor(activity, R.color.text_white));
        saleInfoText.setVisibility(View.VISIBLE);

        // The wheel is redrawn at its kept angle, and spinning stays disabled until the info
        // request answers.
        setWheelRotation(wheelAngle, activity);
        disabledView.setVisibility(View.VISIBLE);
        spinButton.setEnabled(false);
        nextSpinText.setText("");
        spinsRemainingText.setText("");
        if (activity != null)
            activity.runOnUiThread(new UiUpdateTask(this, false, 1));

        stopped = false;
        // A fresh thread is made on every resume, since onPause drops the old one.
        spinThread = new Thread(this);
        spinThread.start();

        // The same endpoint is called with TRUE once full speed ends; here it is FALSE.
        activity.networkClient.request("GetSpinInfo", WebApiClient.params(Boolean.FALSE, "Spin"), 1, new ResponseCallback(26, this));
    }

    public final float computeTargetAngle()
    {
        float deg_base = 0;

        // Each reward kind maps to one or more base angles. For kinds with several slices, one is
        // picked at random. A type or amount that matches nothing leaves the base at 0.
        if("NONE".equals(rewardType))
        {
            int r = random.nextInt(3);
            if(r == 0)
                deg_base = 0;
            else if(r == 1)
                deg_base = 144;
            else if(r == 2)
                deg_base = 324;
        }
        else if("SKIN".equals(rewardType)
                || "EJECT_SKIN".equals(rewardType)
                || "HAT".equals(rewardType)
                || "PET".equals(rewardType)
                || "PARTICLE".equals(rewardType))
        {
            int r = random.nextInt(3);
            if(r == 0)
                deg_base = 18;
            else if(r == 1)
                deg_base = 126;
            else if(r == 2)
                deg_base = 216;
        }
        else if("XP_2X".equals(rewardType)
                || "XP_3X".equals(rewardType)
                || "XP_4X".equals(rewardType)
                || "XP_5X".equals(rewardType))
        {
            if(rewardAmount == 3)
                deg_base = 306;
            else if(rewardAmount == 2)
                deg_base = 90;
            else if(rewardAmount == 1)
                deg_base = 180;
        }
        else if("AUTO".equals(rewardType))
        {
            deg_base = 0;
        }
        else if("ULTRA".equals(rewardType))
        {
            if(rewardAmount == 24)
                deg_base = 270;
            else if(rewardAmount == 2)
                deg_base = 54;
        }
        else if("PLASMA".equals(rewardType))
        {
            if(rewardAmount == 1500)
                deg_base = 342;
            else if(rewardAmount == 1000)
                deg_base = 72;
            else if(rewardAmount == 400)
                deg_base = 198;
            else if(rewardAmount == 350)
                deg_base = 108;
            else if(rewardAmount == 250)
                deg_base = 234;
            else if(rewardAmount == 200)
                deg_base = 36;
            else if(rewardAmount == 150)
                deg_base = 252;
            else if(rewardAmount == 100)
                deg_base = 162;
            else if(rewardAmount == 50)
                deg_base = 288;
        }

        // land somewhere inside the reward's slice, plus three extra turns
        float deg = 360 - (random.nextFloat() * 16 + 1 + deg_base);

        // Math.round(3.4999998f) is 3, so 1080 degrees are added. For example, base 144 with
        // nextFloat 0.5 gives 360 - (8 + 1 + 144) = 207, then 1287 degrees in total.
        deg += Math.round(3.4999998f) * 360;

        // The result is in degrees until this point, and is passed through
        // StatsHelper.degreesToRadians on return.
        return StatsHelper.degreesToRadians((float) deg);
    }

    @Override
    public final void onClick(View v)
    {
        if(v == spinButton)
        {
            spinButton.setEnabled(false);
            rewardLayout.setVisibility(View.INVISIBLE);

            synchronized (lock)
            {
                // Only the state and its 1500 ms window are set here; the animation thread does
                // the speed-up on its next pass.
                spinState = 2;
                stateStartTime = System.currentTimeMillis();
                stateEndTime = stateStartTime + 1500;
            }
        }
        else if(v == buySpinsButton)
        {
            activity.sendRequest((byte) 59, (byte) 0);
        } else if (v == doneButton) {
            activity.onBackPressed();
        }
    }

    @Override
    public final void run()
    {
        while (!stopped && !Thread.interrupted())
        {
            long curTime = System.currentTimeMillis();
            MainActivity mainActivity = activity;

            if(mainActivity == null)
                return;

            synchronized (lock)
            {
                // Fraction of the current phase done, clamped to 0..1. For example, with start
                // 1000, end 2500 and now 1750, it is 0.5.
                float elapsedPortion = stateEndTime > stateStartTime ? (curTime - stateStartTime) / ((float) (stateEndTime - stateStartTime)) : 0;

                if(elapsedPortion < 0)
                    elapsedPortion = 0;

                if(elapsedPortion > 1)
                    elapsedPortion = 1;

                switch (androidx.fragment.app.j1_2.f(spinState))
                {
                    case 0:
                        // idle
                        mainActivity.runOnUiThread(new WheelIdleTask(this, curTime));
                        break;
                    // The step grows linearly with the fraction, up to 2π·0.02 ≈ 0.1257 rad per 20
                    // ms pass. This equals the full-speed step, so there is no jump when the phase
                    // ends.
                    case 1:
                        // speeding up
                        wheelAngle += elapsedPortion * 6.2831855f * 0.02f;

                        while (wheelAngle > 6.2831855f)
                            wheelAngle -= 6.2831855f;

                        setWheelRotation(wheelAngle, mainActivity);

                        if (curTime >= stateEndTime)
                        {
                            stateStartTime = curTime;
                            stateEndTime = curTime + 1500;
                            spinState = 3;
                        }
                        break;
                    // About 0.1257 rad per pass, which is roughly one turn per second at 20 ms
                    // passes. After 1500 ms the state moves to waiting and the spin is requested.
                    case 2:
                        // full speed, then ask the server for the result
                        wheelAngle += 0.12566371f;

                        while (wheelAngle > 6.2831855f)
                            wheelAngle -= 6.2831855f;

                        setWheelRotation(wheelAngle, mainActivity);

                        if (curTime >= stateEndTime)
                        {
                            stateStartTime = curTime;
                            stateEndTime = curTime + 1500;
                            spinState = 4;

                            activity.networkClient.request("GetSpinInfo", WebApiClient.params(Boolean.TRUE, "Spin"), 0, new ResponseCallback(26, this));
                        }
                        break;
                    // Nothing in this case changes the state, so the wheel keeps spinning until
                    // the state is set from outside the loop.
                    case 3:
                        // full speed while waiting for the result
                        wheelAngle += 0.12566371f;

                        while (wheelAngle > 6.2831855f)
                            wheelAngle -= 6.2831855f;

                        setWheelRotation(wheelAngle, mainActivity);
                        break;
                    // Velocity falls from stopVelocity to 0 at t = stopDuration, and t is capped
                    // there. The wheel therefore ends at startAngle + stopVelocity·stopDuration/2;
                    // for example, 0.006 rad/ms over 2000 ms adds 6 rad.
                    case 4:
                        // slowing down evenly: angle = v*t - v/T*t^2/2 + start
                        long deltaTime = Math.min((curTime - stateStartTime), stopDuration);

                        float t = deltaTime;
                        wheelAngle = stopVelocity * t + -stopVelocity / stopDuration * t * t / 2f + startAngle;

                        setWheelRotation(wheelAngle, mainActivity);

                        if (curTime >= stateEndTime)
                        {
                            stateStartTime = -1;
                            stateEndTime = -1;

                            mainActivity.runOnUiThread(new UiUpdateTask(this, true, 1));
                            // A "NONE" reward plays one sound and any other reward plays the
                            // other; then the wheel goes back to idle.
                            if ("NONE".equals(rewardType))
                                activity.soundManager.play(new BytePairPacket(0, 0), 0, 0, 0, 0, 5, 1);
                            else
                                activity.soundManager.play(new PairInstruction(0, 1, 1215), 0, 0, 0, 0, 5, 1);

                            spinState = 1;
                        }
                        break;
                }
            }

            try
            {
                // Sets the pace of about 50 passes a second that the per-pass angle steps assume.
                Thread.sleep(20);
            }
            catch (InterruptedException ignored)
            {
            }
        }
    }

    /**
     * A null activity is ignored, and the rotation is posted so that the view is changed only on
     * the UI thread.
     */
    public final void setWheelRotation(float angle, MainActivity main)
    {
        if(main == null)
            return;

        main.runOnUiThread(new RotateViewTask(this, angle));
    }
}
