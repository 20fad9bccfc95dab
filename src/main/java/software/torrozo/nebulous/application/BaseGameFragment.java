/*
 * Supplies game screens with a typed link to the hosting MainActivity and helpers that recolor
 * views. The activity field is set in onAttach and cleared in onDetach, so subclasses can
 * null-check it in late callbacks. tintViewTree walks a view hierarchy and hands each background
 * to tintDrawable, which fills shape drawables with the color and outlines them in a darker shade.
 */
package software.torrozo.nebulous.application;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.game.TimeUtil;

import app.util.DisplayUtils;

public abstract class BaseGameFragment extends Fragment
{
    /**
     * Non-null only between onAttach and onDetach; callbacks that may arrive after detaching check
     * it before use.
     */
    public MainActivity activity;

    @Override
    public void onAttach(Activity activity)
    {
        // Attaching to any other activity type throws a ClassCastException from this cast.
        super.onAttach(this.activity = (MainActivity) activity);
    }

    @Override
    public void onDetach()
    {
        this.activity = null;
        super.onDetach();
    }

    /**
     * Recolors in place. State lists recurse into every non-null child, and gradient shapes get
     * the color as fill plus a 1 dp outline in the darkened shade. Any other drawable type is left
     * as it is.
     */
    protected void tintDrawable(int color, Drawable drawable)
    {
        // keep the alpha of the given color, take the rgb part from the adjusted color
        color = (color & 0xFF000000) | (TimeUtil.extractRgb(color) & 0x00FFFFFF);
        // Keeps the fill's alpha but takes the RGB from TimeUtil.darken, so the outline reads as a
        // darker edge of the same color.
        int darkTint = (TimeUtil.darken(color) & 0x00FFFFFF) | (color & 0xFF000000);
        if (drawable instanceof StateListDrawable)
        {
            // mutate() comes first so the children changed below are not shared with other users
            // of the same resource.
            DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) ((StateListDrawable) drawable.mutate()).getConstantState();
            for (Drawable d : drawableContainerState.getChildren())
            {
                if (d != null)
                    tintDrawable(color, d);
            }
        } else if (drawable instanceof GradientDrawable)
        {
            drawable = drawable.mutate();
            GradientDrawable gradientDrawable = (GradientDrawable) drawable;
            gradientDrawable.setColor(color);
            // 1 dp converted to pixels for this screen, e.g. 3 px at density 3.0.
            gradientDrawable.setStroke((int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            1,
                            getResources().getDisplayMetrics()),
                    darkTint);
        }
    }

    protected void setButtonState(Button button, boolean state)
    {
        button.setEnabled(state);
        // Disabled buttons are also dimmed to half opacity so the state is visible.
        button.setAlpha(state ? 1.0f : 0.5f);
    }

    protected void tintViewTree(int color, View view)
    {
        if (view.getBackground() != null)
            tintDrawable(color, view.getBackground());
        if (view instanceof TextView)
        {
            // Text turns black only on light tints; on dark tints the existing text color is kept.
            if (DisplayUtils.isLightColor(color))
                ((TextView) view).setTextColor(Color.BLACK);
        }
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); ++i)
            {
                tintViewTree(color, group.getChildAt(i));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Re-applies the app locale after a configuration change, but only while attached.
        if (activity != null)
            activity.applyLocale();
    }

}
