/*
 * Runs a prize wheel. A background thread started in onResume ticks about 50 times a second and,
 * under lock, steps a state machine from IDLE through SPIN_UP, SPIN and SPIN_WAIT to SPIN_DOWN and
 * back, posting each angle to the UI thread through rotateWheel. A spin click starts SPIN_UP, and
 * the end of SPIN asks the account for the result. onLeaderboard stores that result, picks a stop
 * angle matching the reward, and plans a slowdown that ends exactly there. updateReward draws the
 * reward panel and the double-plasma sale notice, and the state and last reward outlive a pause.
 */
package software.torrozo.nebulous.application;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.logging.Level;

import app.action.BlobExplodePacket;
import app.action.PlasmaRewardPacket;
import app.game.Avatar;
import app.game.EjectType;
import app.game.Hat;
import app.game.MathUtil;
import app.game.ParticleType;
import app.game.Pet;
import app.game.PurchaseSource;
import logging.Logger;
import app.model.AccountApi;
import app.model.GameScreen;
import app.model.SpinState;
import app.util.DisplayUtils;

import software.torrozo.nebulous.R;

public class WheelFragment extends BaseGameFragment implements View.OnClickListener, Runnable, AccountApi.LeaderboardCallback
{
    public static final String TAG = WheelFragment.class.getName();

    private static final float PI = 3.1415927f;

    Button spinButton, buyButton, doneButton;
    ImageView wheelView;
    LinearLayout rewardLayout;
    ImageView rewardImage;
    TextView rewardText;
    View disabledView;
    TextView nextSpinText, spinsRemainingText, saleInfoText;

    /**
     * Replaced on each resume and dropped on pause. The loop in run ends through stopped, because
     * the catch there clears the interrupt flag when the interrupt lands during sleep.
     */
    Thread thread = null;
    private boolean stopped = false;

    /**
     * state, spinStart, spinEnd and angle are changed by the run loop under lock. spinStart and
     * spinEnd bound the current timed phase in epoch milliseconds and are -1 when no phase is
     * timed.
     */
    private SpinState state = SpinState.IDLE;
    private long spinStart = -1;
    private long spinEnd = -1;
    private Random random = new Random(System.nanoTime());

    /**
     * Radians, starting at a random point in [0, 2π); the spinning phases wrap it back into (0,
     * 2π] every frame.
     */
    private float angle = random.nextFloat() * PI * 2;
    /**
     * The SPIN_DOWN plan, all set together in onLeaderboard: start and target in radians, duration
     * in milliseconds, and starting speed in radians per millisecond.
     */
    private float startAngle = 0;
    private float targetAngle = 0;
    private long spinDuration = 0;
    private float angularSpeed = 0;

    private final Object lock = new Object();

    /**
     * The last result from onLeaderboard, null until one arrives, which keeps the panel hidden.
     * rewardAmount is a table index for cosmetic types, hours for boosts and a count for plasma.
     */
    private String rewardType = null;
    private int rewardAmount = -1;

    /**
     * Epoch milliseconds when the next spin opens, compared with System.currentTimeMillis; -1
     * means not yet known.
     */
    private long nextSpinTime = -1;
    private int spinsRemaining = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_wheel, container, false);

        spinButton = (Button) view.findViewById(R.id.bSpin);
        buyButton = (Button) view.findViewById(R.id.bBuySpins);
        doneButton = (Button) view.findViewById(R.id.bDone);
        wheelView = (ImageView) view.findViewById(R.id.ivWheel);
        rewardLayout = (LinearLayout) view.findViewById(R.id.llReward);
        rewardImage = (ImageView) view.findViewById(R.id.ivReward);
        rewardText = (TextView) view.findViewById(R.id.tvReward);
        disabledView = view.findViewById(R.id.vDisabled);
        nextSpinText = (TextView) view.findViewById(R.id.tvNextSpin);
        spinsRemainingText = (TextView) view.findViewById(R.id.tvSpinsRemaining);
        saleInfoText = (TextView) view.findViewById(R.id.tvSaleInfo);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        spinButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }

    /**
     * Posts to the UI thread because the run loop calls this from its own thread. The fragment's
     * activity is checked again when the post runs, since it may be gone by then.
     */
    private void rotateWheel(final float angle, Activity activity)
    {
        if (activity == null)
            return;

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (WheelFragment.this.activity == null)
                    return;

                // ImageView rotation is in degrees with clockwise positive, so negating makes a
                // growing angle turn the wheel counterclockwise.
                wheelView.setRotation((float) Math.toDegrees(-angle));
            }
        });
    }

    // Picks the wheel angle, in radians, at which the segment of the current reward stops
    private float pickTargetAngle()
    {
        // The base offset in degrees is always a multiple of 18 (72 × 0.25). Types or amounts with
        // no case here keep 0, the same base as AUTO.
        float degrees = 0;
        if ("NONE".equals(rewardType))
        {
            // NONE lands on one of three bases at random: 0, 144 or 324 degrees.
            switch (random.nextInt(3))
            {
                case 1:
                    degrees += 72 * 2;
                    break;
                case 2:
                    degrees += 72 * 4.5;
                    break;
            }
        }
        else if ("SKIN".equals(rewardType) || "EJECT_SKIN".equals(rewardType) || "HAT".equals(rewardType) || "PET".equals(rewardType) || "PARTICLE".equals(rewardType))
        {
            // Every cosmetic type shares the bases 18, 126 and 216, chosen at random regardless of
            // rewardAmount.
            switch (random.nextInt(3))
            {
                case 0:
                    degrees += 72 * 0.25;
                    break;
                case 1:
                    degrees += 72 * 1.75;
                    break;
                case 2:
                    degrees += 72 * 3;
                    break;
            }
        }
        else if ("XP_2X".equals(rewardType) || "XP_3X".equals(rewardType) || "XP_4X".equals(rewardType))
        {
            // The base depends on the hours, not the multiplier: 1 gives 180, 2 gives 90 and 3
            // gives 306 for any XP type.
            switch (rewardAmount)
            {
                case 1:
                    degrees += 72 * 2.5;
                    break;
                case 2:
                    degrees += 72 * 1.25;
                    break;
                case 3:
                    degrees += 72 * 4.25;
                    break;
            }
        }
        else if ("AUTO".equals(rewardType))
        {
            degrees += 0;
        }
        else if ("ULTRA".equals(rewardType))
        {
            switch (rewardAmount)
            {
                case 2:
                    degrees += 72 * .75;
                    break;
                case 24:
                    degrees += 72 * 3.75;
                    break;
            }
        }
        else if ("PLASMA".equals(rewardType))
        {
            switch (rewardAmount)
            {
                case 1500:
                    degrees += 72 * 4.75;
                    break;
                case 1000:
                    degrees += 72 * 1;
                    break;
                case 400:
                    degrees += 72 * 2.75;
                    break;
                case 350:
                    degrees += 72 * 1.5;
                    break;
                case 250:
                    degrees += 72 * 3.25;
                    break;
                case 200:
                    degrees += 72 * 0.5;
                    break;
                case 150:
                    degrees += 72 * 3.5;
                    break;
                case 100:
                    degrees += 72 * 2.25;
                    break;
                case 50:
                    degrees += 72 * 4;
                    break;
            }
        }

        // Adds random jitter in [1, 17) degrees, below the 18-degree step between bases, then
        // mirrors the sum from 360. Because rotateWheel draws -angle, the shown rotation modulo
        // 360 is base plus jitter. For example, PLASMA 1000 has base 72, and jitter 9 gives 360 -
        // 81 = 279.
        degrees = 360 - (degrees + (random.nextFloat() * (18 - 2) + 1));

        // Math.round(3.4999998f) is 3, so three extra turns (1080°) are added and 279 becomes
        // 1359°, about 23.72 rad. Results lie between about 18.9 and 25.1 rad, above any wrapped
        // start angle, so the spin-down always moves forward.
        return (float) Math.toRadians(degrees + Math.round(3.4999998f) * 360);
    }

    // One full turn per second, in radians per millisecond
    private float computeAngularSpeed()
    {
        // Equals SPIN's step of 2π/50 per 20 ms frame, so the slowdown starts at the speed the
        // wheel was already turning.
        return (float) (Math.PI * 2 / 1000);
    }

    private long computeSpinDuration()
    {
        // Slowing evenly from angularSpeed to zero averages half that speed, so the time is twice
        // the distance over the speed. For example, 20.72 rad at 2π/1000 rad/ms takes about 6595
        // ms.
        return Math.round(2 * (targetAngle - startAngle) / angularSpeed);
    }

    private float angleAt(long timeInMs)
    {
        if (timeInMs > spinDuration) //Don't go past target angle
            timeInMs = spinDuration;

        // Integrates a speed that falls linearly from angularSpeed at time 0 to zero at
        // spinDuration. At spinDuration the result is startAngle + angularSpeed·spinDuration/2,
        // which computeSpinDuration makes equal to targetAngle.
        return -angularSpeed / (spinDuration) * timeInMs * timeInMs / 2 + angularSpeed * timeInMs + startAngle;
    }

    /**
     * On the UI thread, refreshes the sale notice, then, if a result is known, turns the wheel to
     * a matching angle and fills the panel. settled true keeps the spin-down's targetAngle. false
     * picks a fresh angle for the same reward, which can exceed 2π until a spinning phase wraps
     * it.
     */
    private void updateReward(final MainActivity activity, final boolean settled)
    {
        if (activity == null)
            return;

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (WheelFragment.this.activity == null)
                    return;

                // The sale counts as running while now is before activity.lastUpdate and the
                // player list holds OFFERS; the plasma branch below repeats the same test.
                boolean offerUp = new Date().before(WheelFragment.this.activity.lastUpdate);

                if (offerUp && WheelFragment.this.activity.playerList.contains(PurchaseSource.OFFERS))
                {
                    DateFormat format1 = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
                    saleInfoText.setText(getString(R.string.Double_Plasma__) + '\n' + getString(R.string.Ends) + ' ' + format1.format(WheelFragment.this.activity.lastUpdate.getTime()));
                    saleInfoText.setVisibility(View.VISIBLE);
                    saleInfoText.setTextColor(getResources().getColor(R.color.HotPink));
                }
                else
                    saleInfoText.setVisibility(View.INVISIBLE);

                // With no result yet, the panel is hidden and the wheel is left where it is.
                if (rewardType == null)
                {
                    rewardLayout.setVisibility(View.INVISIBLE);
                    return;
                }

                if (settled)
                    angle = targetAngle;
                else
                    angle = pickTargetAngle();

                rotateWheel(angle, WheelFragment.this.activity);

                try
                {
                    if ("NONE".equals(rewardType))
                    {
                        rewardText.setText(getString(R.string.Reward) + ": ");
                        rewardImage.setImageResource(R.drawable.x);
                    }
                    else if ("SKIN".equals(rewardType))
                    {
                        rewardText.setText(getString(R.string.Reward) + ": ");
                        // Out-of-range indexes fall back to a default drawable, as do the other
                        // cosmetic branches with their own tables. Images are looked up by a
                        // drawable name equal to the value's toString.
                        if (rewardAmount < 0 || rewardAmount >= Avatar.VALUES.length)
                            rewardImage.setImageResource(getResources().getIdentifier(Avatar.DEFAULT.toString(), "drawable", WheelFragment.this.activity.getPackageName()));
                        else
                            rewardImage.setImageResource(getResources().getIdentifier(Avatar.VALUES[rewardAmount].toString(), "drawable", WheelFragment.this.activity.getPackageName()));
                    }
                    else if ("EJECT_SKIN".equals(rewardType))
                    {
                        rewardText.setText(getString(R.string.Reward) + ": ");
                        if (rewardAmount < 0 || rewardAmount >= EjectType.VALUES.length)
                            rewardImage.setImageResource(getResources().getIdentifier(EjectType.NONE.toString(), "drawable", WheelFragment.this.activity.getPackageName()));
                        else
                            rewardImage.setImageResource(getResources().getIdentifier(EjectType.fromId(rewardAmount).toString(), "drawable", WheelFragment.this.activity.getPackageName()));
                    }
                    else if ("HAT".equals(rewardType))
                    {
                        rewardText.setText(getString(R.string.Reward) + ": ");
                        if (rewardAmount < 0 || rewardAmount >= Hat.all.length)
                            rewardImage.setImageResource(getResources().getIdentifier(Hat.none.toString(), "drawable", WheelFragment.this.activity.getPackageName()));
                        else
                            rewardImage.setImageResource(getResources().getIdentifier(Hat.fromIndex(rewardAmount).toString(), "drawable", WheelFragment.this.activity.getPackageName()));
                    }
                    else if ("PARTICLE".equals(rewardType))
                    {
                        rewardText.setText(getString(R.string.Reward) + ": ");
                        if (rewardAmount < 0 || rewardAmount >= ParticleType.VALUES.length)
                            rewardImage.setImageResource(getResources().getIdentifier(ParticleType.NONE.toString(), "drawable", WheelFragment.this.activity.getPackageName()));
                        else
                            rewardImage.setImageResource(getResources().getIdentifier(ParticleType.fromId(rewardAmount).toString(), "drawable", WheelFragment.this.activity.getPackageName()));
                    }
                    else if ("PET".equals(rewardType))
                    {
                        rewardText.setText(getString(R.string.Reward) + ": ");
                        if (rewardAmount < 0 || rewardAmount >= Pet.BY_ID.length)
                            rewardImage.setImageResource(getResources().getIdentifier(Pet.NONE.toString(), "drawable", WheelFragment.this.activity.getPackageName()));
                        else
                            rewardImage.setImageResource(getResources().getIdentifier(Pet.of(rewardAmount).toString(), "drawable", WheelFragment.this.activity.getPackageName()));
                    }
                    else if ("XP_2X".equals(rewardType))
                    {
                        rewardText.setText(getString(R.string.Reward) + ": " + getString(R.string.XP_2x) + " +" + rewardAmount + ' ' + getString(R.string.Hours));
                        rewardImage.setImageResource(R.drawable.xp2x);
                        WheelFragment.this.activity.subscribeToPurchases();
                    }
                    else if ("XP_3X".equals(rewardType))
                    {
                        rewardText.setText(getString(R.string.Reward) + ": " + getString(R.string.XP_3x) + " +" + rewardAmount + ' ' + getString(R.string.Hours));
                        rewardImage.setImageResource(R.drawable.xp3x);
                        WheelFragment.this.activity.subscribeToPurchases();
                    }
                    else if ("XP_4X".equals(rewardType))
                    {
                        rewardText.setText(getString(R.string.Reward) + ": " + getString(R.string.XP_4x) + " +" + rewardAmount + ' ' + getString(R.string.Hours));
                        rewardImage.setImageResource(R.drawable.xp4x);
                        WheelFragment.this.activity.subscribeToPurchases();
                    }
                    else if ("AUTO".equals(rewardType))
                    {
                        rewardText.setText(getString(R.string.Reward) + ": " + getString(R.string.Autoclick) + " +" + rewardAmount + ' ' + getString(R.string.Hours));
                        rewardImage.setImageResource(R.drawable.eject_auto);
                        WheelFragment.this.activity.subscribeToPurchases();
                    }
                    else if ("ULTRA".equals(rewardType))
                    {
                        rewardText.setText(getString(R.string.Reward) + ": " + getString(R.string.Ultraclick) + " +" + rewardAmount + ' ' + getString(R.string.Hours));
                        rewardImage.setImageResource(R.drawable.eject_ultra);
                        WheelFragment.this.activity.subscribeToPurchases();
                    }
                    else if ("PLASMA".equals(rewardType))
                    {
                        // Only the shown figure doubles, and rewardAmount keeps the received
                        // value; 250 during the sale shows 500 in hot pink.
                        int amount = rewardAmount;

                        if (offerUp && WheelFragment.this.activity.playerList.contains(PurchaseSource.OFFERS))
                        {
                            rewardText.setTextColor(getResources().getColor(R.color.HotPink));
                            amount = amount * 2;
                        }
                        else
                            rewardText.setTextColor(getResources().getColor(R.color.text_white));

                        rewardText.setText(getString(R.string.Reward) + ": " + amount);
                        rewardImage.setImageResource(R.drawable.plasma);
                    }
                }
                catch (Exception ex)
                {
                    Logger.log(Level.SEVERE, ex.getMessage(), ex);
                    rewardText.setText(getString(R.string.Reward) + ": " + getString(R.string.ERROR));
                    rewardImage.setImageResource(-1);
                }

                rewardLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        if (v == spinButton)
        {
            // Disabled at once so a second tap cannot restart SPIN_UP. The IDLE branch enables it
            // again once nextSpinTime has passed.
            spinButton.setEnabled(false);
            rewardLayout.setVisibility(View.INVISIBLE);

            synchronized (lock)
            {
                state = SpinState.SPIN_UP;
                spinStart = System.currentTimeMillis();
                // The run loop does the animation; this only times a 1500 ms SPIN_UP ramp.
                spinEnd = spinStart + 1500;
            }
        }

        if (v == buyButton)
        {
            activity.changeState(GameScreen.BUY_SPINS, NavigationAction.ADD);
        }

        if (v == doneButton)
        {
            activity.onBackPressed();
        }
    }

    @Override
    public void run()
    {
        // onPause ends the loop by setting stopped; the interrupt mainly cuts the 20 ms sleep
        // short.
        while (!stopped && !Thread.interrupted())
        {
            long now = System.currentTimeMillis();

            // A local copy, so the null check and every use in this pass see the same reference
            // even if the field is cleared meanwhile.
            MainActivity activity = this.activity;
            if (activity == null)
                return;

            synchronized (lock)
            {
                // Progress through the current phase, clamped to 0..1. It is 0 once spinStart and
                // spinEnd are both -1 after a spin-down.
                float normalizedTime = spinEnd > spinStart ? (float) (now - spinStart) / (spinEnd - spinStart) : 0;
                if (normalizedTime < 0)
                    normalizedTime = 0;
                if (normalizedTime > 1)
                    normalizedTime = 1;

                switch (state)
                {
                    case IDLE:

                        // IDLE refreshes the availability text on every frame. The post re-checks
                        // the state under lock because a spin may have started before it runs.
                        final long nowFinal = now;
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                synchronized (lock)
                                {
                                    if (WheelFragment.this.activity == null || state != SpinState.IDLE)
                                        return;

                                    rewardLayout.setVisibility(View.VISIBLE);

                                    // While nextSpinTime is -1 no spin info has arrived yet, so
                                    // Loading is shown instead of a countdown.
                                    if (nextSpinTime != -1 && nowFinal >= nextSpinTime)
                                    {
                                        nextSpinText.setText(getString(R.string.Next_Spin) + ": " + getString(R.string.NOW));
                                        spinsRemainingText.setText(getString(R.string.Spins_Remaining) + ": " + spinsRemaining);
                                        disabledView.setVisibility(View.GONE);
                                        spinButton.setEnabled(true);
                                    }
                                    else
                                    {
                                        String timeleft = getString(R.string.Loading___);
                                        if (nextSpinTime != -1)
                                        {
                                            timeleft = DisplayUtils.formatHoursMinutesSeconds(nextSpinTime - nowFinal + 1000);
                                        }

                                        nextSpinText.setText(getString(R.string.Next_Spin) + ": " + timeleft);
                                        spinsRemainingText.setText("");
                                        disabledView.setVisibility(View.VISIBLE);
                                        spinButton.setEnabled(false);
                                    }
                                }
                            }
                        });
                        break;
                    case SPIN_UP:
                        // The per-frame step ramps from 0 to 2π × 0.02 = 2π/50 over 1500 ms, the
                        // same step SPIN uses, so the speed joins without a jump. At 50 frames a
                        // second that is one turn per second.
                        float A = 0.02f;
                        angle += normalizedTime * PI * 2 * A;
                        // Keeps angle in (0, 2π], so a later startAngle stays below any
                        // targetAngle.
                        while (angle > PI * 2)
                            angle -= PI * 2;

                        rotateWheel(angle, activity);

                        if (now >= spinEnd)
                        {
                            // The next phase is timed from now, not from the old spinEnd, so a
                            // late frame does not shorten it.
                            spinStart = now;
                            spinEnd = now + 1500;
                            state = SpinState.SPIN;
                        }
                        break;
                    case SPIN:
                        float speed = (float) (Math.PI * 2 / 50);
                        angle += speed;
                        while (angle > PI * 2)
                            angle -= PI * 2;

                        rotateWheel(angle, activity);
                        if (now >= spinEnd)
                        {
                            spinStart = now;
                            spinEnd = now + 1500;
                            state = SpinState.SPIN_WAIT;

                            // Sent once, on the frame SPIN ends. The wheel keeps turning in
                            // SPIN_WAIT until onLeaderboard moves it on.
                            activity.account.requestSpinInfo(true, this);
                        }
                        break;
                    // Nothing in this loop leaves SPIN_WAIT; only onLeaderboard does, so the wheel
                    // spins for as long as the answer takes.
                    case SPIN_WAIT:
                        float spinSpeed = (float) (Math.PI * 2 / 50);
                        angle += spinSpeed;
                        while (angle > PI * 2)
                            angle -= PI * 2;

                        rotateWheel(angle, activity);
                        break;
                    case SPIN_DOWN:
                        // angleAt clamps elapsed time at spinDuration, so the last frame lands
                        // exactly on targetAngle.
                        angle = angleAt(now - spinStart);
                        rotateWheel(angle, activity);
                        if (now >= spinEnd)
                        {
                            // Reset to -1 so later IDLE frames compute normalizedTime as 0.
                            // updateReward with settled true leaves the wheel on targetAngle.
                            spinStart = spinEnd = -1;
                            updateReward(activity, true);

                            // A NONE result plays a blob-explode effect; every other result plays
                            // the plasma-reward effect.
                            if ("NONE".equals(rewardType))
                                activity.effectRenderer.play(new BlobExplodePacket(0, 0), 0, 0, 0, 0, 5, 1);
                            else
                                activity.effectRenderer.play(new PlasmaRewardPacket(0, 1, 1101), 0, 0, 0, 0, 5, 1);

                            state = SpinState.IDLE;
                        }
                        break;
                }
            }

            try
            {
                final int FPS = 50;
                Thread.sleep(1000 / FPS);
            }
            catch (InterruptedException ex)
            {
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Puts the screen in its waiting look until the IDLE branch sees spin info, and redraws
        // any reward kept from before a pause.
        saleInfoText.setText(getString(R.string.Loading___));
        saleInfoText.setTextColor(getResources().getColor(R.color.text_white));
        saleInfoText.setVisibility(View.VISIBLE);
        rotateWheel(angle, activity);
        disabledView.setVisibility(View.VISIBLE);
        spinButton.setEnabled(false);
        nextSpinText.setText("");
        spinsRemainingText.setText("");
        updateReward(activity, false);

        // stopped must be cleared before the new thread starts, or its loop would exit at once.
        stopped = false;
        thread = new Thread(this);
        thread.start();

        // The answer arrives in onLeaderboard. If the fragment was paused during SPIN_WAIT, this
        // answer also starts the spin-down.
        activity.account.requestSpinInfo(false, this);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        stopped = true;
        thread.interrupt();
        thread = null;
    }

    @Override
    public void onLeaderboard(String rewardType, int rewardAmount, long nextSpinTime, int spinsRemaining)
    {
        // Stored first so that pickTargetAngle and updateReward below read the new type and
        // amount.
        this.rewardType = rewardType;
        this.rewardAmount = rewardAmount;
        this.nextSpinTime = nextSpinTime;
        this.spinsRemaining = spinsRemaining;

        synchronized (lock)
        {
            // Only a spin waiting for its result starts the spin-down. Speed, start and target are
            // set before the duration because computeSpinDuration uses all three.
            if (state == SpinState.SPIN_WAIT)
            {
                angularSpeed = computeAngularSpeed();
                startAngle = angle;
                targetAngle = pickTargetAngle();
                spinDuration = computeSpinDuration();

                spinStart = System.currentTimeMillis();
                spinEnd = spinStart + spinDuration;

                state = SpinState.SPIN_DOWN;
            }
            else
                updateReward(activity, state == SpinState.SPIN_DOWN);
        }
    }
}
