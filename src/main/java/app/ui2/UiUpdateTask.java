/*
 * Updates the UI in one of two ways, chosen by the index given at construction. Index 0 treats the
 * target as the MainActivity and switches between the accolade and emotes buttons. Any other index
 * treats the target as the SpinWheelFragment. It then refreshes the double plasma banner, sets the
 * wheel angle and fills in the reward row from the fragment's reward type and amount. A target of
 * the wrong class for the index fails the cast and throws.
 */
package app.ui2;

import android.view.View;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;

import app.game.Avatar;
import app.game.Emblem;
import app.game.Skin;
import app.game.Terrain;
import app.game.TerrainType;
import drawables.BackgroundResources;
import app.res.PermissionCompat;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class UiUpdateTask implements Runnable {


    /**
     * 0 selects the activity branch; every other value selects the spin wheel branch.
     */
    public final int which;
    /**
     * Declared as Object so it can hold either the activity or the fragment.
     */
    public final Object target;
    /**
     * In the activity branch it picks which button is shown; in the wheel branch it keeps the
     * current angle.
     */
    public final boolean refresh;

    @Override
    public final void run() {
        final int type = this.which;
        final boolean state = this.refresh;
        final Object target = this.target;
        switch (type) {
            case 0:
                MainActivity activity = (MainActivity) target;

                // Example: when true, the accolade button is shown and emotes are hidden, even if
                // emotes are enabled. When false, the accolade button is hidden and emotes show
                // only if enabled.
                var count = state ? View.VISIBLE : View.GONE;
                activity.accoladeButton.setVisibility(count);
                activity.emotesButton.setVisibility(activity.gameState.emotesEnabled && !state ? View.VISIBLE : View.GONE);
                break;

            default: {
                var fragment = (SpinWheelFragment) target;
                // A detached fragment is left untouched.
                if (fragment.activity == null) return;
                // This flag is computed once and reused by the PLASMA branch below.
                boolean under = new Date().before(fragment.activity.doublePlasmaEnd);
                // The banner needs both an unexpired end time and bonus code 1 in activeBonuses;
                // otherwise it is made invisible but still takes up space.
                if (under && fragment.activity.activeBonuses.contains((byte)1)) {
                    // The end time is shown in the short date and time format of the default
                    // locale.
                    var fmt = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
                    var text = fragment.getString(R.string.Double_Plasma__) + "\n" +
                            fragment.getString(R.string.Ends) + " " + fmt.format(fragment.activity.doublePlasmaEnd.getTime());
                    fragment.saleInfoText.setText(text);
                    fragment.saleInfoText.setVisibility(View.VISIBLE);
                    fragment.saleInfoText.setTextColor(PermissionCompat.getColorCompat(fragment.activity, R.color.HotPink));
                }
                else 
                    fragment.saleInfoText.setVisibility(View.INVISIBLE);
                    
                // With no reward type, the reward row is hidden and the wheel is not rotated.
                if (fragment.rewardType == null) {
                    fragment.rewardLayout.setVisibility(View.INVISIBLE);
                    break;
                }

                // When true, the wheel keeps its current angle; when false, it takes the angle
                // computed by the fragment.
                if (state)
                    fragment.wheelAngle = fragment.currentAngle;
                else
                    fragment.wheelAngle = fragment.computeTargetAngle();
                fragment.setWheelRotation(fragment.wheelAngle, fragment.activity);

                // Any exception thrown while filling the row is caught below, so the row shows an
                // error instead of crashing.
                try {
                    // Types are matched by exact string. An unknown type leaves the text and image
                    // as they were, but the row is still made visible.
                    if ("NONE".equals(fragment.rewardType)) {
                        var text = fragment.getString(R.string.Reward) + ": ";
                        fragment.rewardText.setText(text);
                        fragment.rewardImage.setImageResource(R.drawable.x);
                    }
                    else if ("SKIN".equals(fragment.rewardType)) {
                        var text = fragment.getString(R.string.Reward) + ": ";
                        fragment.rewardText.setText(text);
                        // An amount inside Avatar.VALUES picks that skin, and any other amount
                        // shows the default skin. Example: 5 picks VALUES[5], and -1 falls back.
                        if (fragment.rewardAmount >= 0 && fragment.rewardAmount < Avatar.VALUES.length)
                            fragment.rewardImage.setImageResource(BackgroundResources.skinImage(Avatar.VALUES[fragment.rewardAmount].id));
                        else
                            fragment.rewardImage.setImageResource(BackgroundResources.skinImage(Avatar.DEFAULT.id));
                    }
                    else if ("EJECT_SKIN".equals(fragment.rewardType)) {
                        var text = fragment.getString(R.string.Reward) + ": ";
                        fragment.rewardText.setText(text);
                        // The branches below follow the same rule. An amount from 0 up to the
                        // fixed bound picks that item by index, and anything else uses the NONE or
                        // DEFAULT image.
                        if (fragment.rewardAmount >= 0 && fragment.rewardAmount < 42)
                            fragment.rewardImage.setImageResource(BackgroundResources.ejectSkinImage(Terrain.byIndex(fragment.rewardAmount)));
                        else
                            fragment.rewardImage.setImageResource(BackgroundResources.ejectSkinImage(Terrain.NONE));
                    }
                    else if ("HAT".equals(fragment.rewardType)) {
                        var text = fragment.getString(R.string.Reward) + ": ";
                        fragment.rewardText.setText(text);
                        // Hats use ids from 0 to 102; any other amount falls back to
                        // TerrainType.DEFAULT.
                        if (fragment.rewardAmount >= 0 && fragment.rewardAmount < 103)
                            fragment.rewardImage.setImageResource(BackgroundResources.hatImage(TerrainType.fromId(fragment.rewardAmount)));
                        else
                            fragment.rewardImage.setImageResource(BackgroundResources.hatImage(TerrainType.DEFAULT));
                    }
                    else if ("PARTICLE".equals(fragment.rewardType)) {
                        var text = fragment.getString(R.string.Reward) + ": ";
                        fragment.rewardText.setText(text);
                        // Particles use indexes from 0 to 33; any other amount falls back to
                        // Skin.NONE.
                        if (fragment.rewardAmount >= 0 && fragment.rewardAmount < 34)
                            fragment.rewardImage.setImageResource(BackgroundResources.particleImage(Skin.fromIndex(fragment.rewardAmount)));
                        else
                            fragment.rewardImage.setImageResource(BackgroundResources.particleImage(Skin.NONE));
                    }
                    else if ("PET".equals(fragment.rewardType)) {
                        var text = fragment.getString(R.string.Reward) + ": ";
                        fragment.rewardText.setText(text);
                        // Pets use indexes from 0 to 83; any other amount falls back to
                        // Emblem.NONE.
                        if (fragment.rewardAmount >= 0 && fragment.rewardAmount < 84)
                            fragment.rewardImage.setImageResource(BackgroundResources.petImage(Emblem.byIndex(fragment.rewardAmount)));
                        else
                            fragment.rewardImage.setImageResource(BackgroundResources.petImage(Emblem.NONE));
                    }
                    else if ("XP_2X".equals(fragment.rewardType)) {
                        // For boost rewards the amount is shown as hours after a plus sign: the
                        // Reward label, the boost name, " +", the amount, then the Hours label.
                        var text = fragment.getString(R.string.Reward) + ": "
                                + fragment.getString(R.string.XP_2x) + " +"
                                + fragment.rewardAmount + " " + fragment.getString(R.string.Hours);
                        fragment.rewardText.setText(text);
                        fragment.rewardImage.setImageResource(R.drawable.xp2x);
                        // Each boost branch also asks the activity to update its boosts; the other
                        // reward types do not.
                        fragment.activity.updateBoosts();
                    }
                    else if ("XP_3X".equals(fragment.rewardType)) {
                        var text = fragment.getString(R.string.Reward) + ": "
                                + fragment.getString(R.string.XP_3x) + " +"
                                + fragment.rewardAmount + " " + fragment.getString(R.string.Hours);
                        fragment.rewardText.setText(text);
                        fragment.rewardImage.setImageResource(R.drawable.xp3x);
                        fragment.activity.updateBoosts();
                    }
                    else if ("XP_4X".equals(fragment.rewardType)) {
                        var text = fragment.getString(R.string.Reward) + ": "
                                + fragment.getString(R.string.XP_4x) + " +"
                                + fragment.rewardAmount + " " + fragment.getString(R.string.Hours);
                        fragment.rewardText.setText(text);
                        fragment.rewardImage.setImageResource(R.drawable.xp4x);
                        fragment.activity.updateBoosts();
                    }
                    else if ("XP_5X".equals(fragment.rewardType)) {
                        var text = fragment.getString(R.string.Reward) + ": "
                                + fragment.getString(R.string.XP_5x) + " +"
                                + fragment.rewardAmount + " " + fragment.getString(R.string.Hours);
                        fragment.rewardText.setText(text);
                        fragment.rewardImage.setImageResource(R.drawable.xp5x);
                        fragment.activity.updateBoosts();
                    }
                    else if ("AUTO".equals(fragment.rewardType)) {
                        var text = fragment.getString(R.string.Reward) + ": "
                                + fragment.getString(R.string.Autoclick) + " +"
                                + fragment.rewardAmount + " " + fragment.getString(R.string.Hours);
                        fragment.rewardText.setText(text);
                        fragment.rewardImage.setImageResource(R.drawable.eject_auto);
                        fragment.activity.updateBoosts();
                    }
                    else if ("ULTRA".equals(fragment.rewardType)) {
                        var text = fragment.getString(R.string.Reward) + ": "
                                + fragment.getString(R.string.Ultraclick) + " +"
                                + fragment.rewardAmount + " " + fragment.getString(R.string.Hours);
                        fragment.rewardText.setText(text);
                        fragment.rewardImage.setImageResource(R.drawable.eject_ultra);
                        fragment.activity.updateBoosts();
                    }
                    else if ("PLASMA".equals(fragment.rewardType)) {
                        // Under the same double plasma conditions as the banner, the shown amount
                        // is doubled and drawn in HotPink, so 50 shows as 100; otherwise it is
                        // white. Only this branch sets the text color.
                        int amount = fragment.rewardAmount;
                        if (under && fragment.activity.activeBonuses.contains((byte)1)) {
                            amount *= 2;
                            fragment.rewardText.setTextColor(PermissionCompat.getColorCompat(fragment.activity, R.color.HotPink));
                        }
                        else
                            fragment.rewardText.setTextColor(PermissionCompat.getColorCompat(fragment.activity, R.color.text_white));
                        var text = fragment.getString(R.string.Reward) + ": " + amount;
                        fragment.rewardText.setText(text);
                        fragment.rewardImage.setImageResource(R.drawable.plasma);
                    }
                }
                catch (Exception e) {
                    Level level = Level.SEVERE;
                    e.getMessage();
                    // On any failure, the row reads Reward followed by the ERROR string, and the
                    // image resource is set to -1.
                    fragment.rewardText.setText(fragment.getString(R.string.Reward) + ": " + fragment.getString(R.string.ERROR));
                    fragment.rewardImage.setImageResource(-1);
                }
                // The row is made visible on every path that reaches here, the error path
                // included.
                fragment.rewardLayout.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * The arguments arrive as target, refresh flag and selector, and are stored in that order of
     * fields.
     */
    public UiUpdateTask(Object activity, boolean canReact, int type) {
        this.which = type;
        this.target = activity;
        this.refresh = canReact;
    }
}
