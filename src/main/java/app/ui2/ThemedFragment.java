/*
 * Base fragment that holds the host MainActivity while attached and provides helpers to tint
 * buttons, drawables and whole view trees. Subclasses read activity, which is null before attach
 * and after detach. Tinting walks views recursively and recolors gradient backgrounds, including
 * each state of a state-list background.
 */
package app.ui2;

import android.app.Fragment;
import android.content.Context;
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

import java.util.Objects;

import app.game.TimeUtil;
import app.util.GameUtils;
import software.torrozo.nebulous.application.MainActivity;

public abstract class ThemedFragment extends Fragment
{
    public MainActivity activity;

    /**
     * Disabled buttons are drawn at half opacity and enabled ones fully opaque.
     */
    public static void setButtonEnabled(Button button, boolean enabled)
    {
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1.0f : 0.5f);
    }

    @Override
    public final void onAttach(Context context)
    {
        // The cast throws ClassCastException if the host context is not a MainActivity.
        activity = (MainActivity) context;
        super.onAttach(context);
    }

    @Override
    public final void onDetach()
    {
        activity = null;
        super.onDetach();
    }

    public final void tintDrawable(Drawable drawable, int fillColor)
    {
        int baseColor = fillColor;
        // Only the low 24 bits are replaced, so the alpha byte of the given color survives; e.g.
        // 0x80102030 keeps alpha 0x80 whatever tint returns. The border is the contrast of the
        // tinted fill.
        fillColor = (fillColor & ~0xFFFFFF) | (TimeUtil.tint(fillColor) & 0xFFFFFF);
        int borderColor = (fillColor & ~0xFFFFFF) | (TimeUtil.contrast(fillColor) & 0xFFFFFF);
        // Drawables that are neither state lists nor gradients are left unchanged.
        if (drawable instanceof StateListDrawable)
        {
            // mutate() gives this drawable its own state, so recoloring it does not alter other
            // views that share the same resource.
            StateListDrawable stateListDrawable = (StateListDrawable) drawable.mutate();
            DrawableContainer.DrawableContainerState constantState = (DrawableContainer.DrawableContainerState) stateListDrawable.getConstantState();
            Objects.requireNonNull(constantState);
            for (Drawable child : constantState.getChildren())
            {
                // Each child gets the untinted base color, so the tint is applied once per child
                // and does not compound.
                if (child != null)
                    tintDrawable(child, baseColor);
            }
        }
        else if (drawable instanceof GradientDrawable)
        {
            GradientDrawable gradientDrawable = (GradientDrawable) drawable.mutate();
            gradientDrawable.setColor(fillColor);
            // The stroke width is 1dp converted to pixels for the current display.
            gradientDrawable.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()), borderColor);
        }
    }

    public final void tintView(View view, int tintColor)
    {
        if (view.getBackground() != null)
            tintDrawable(view.getBackground(), tintColor);

        // On light tints the text turns black; on dark tints the existing text color is kept.
        if (view instanceof TextView && GameUtils.isLightColor(tintColor))
            ((TextView) view).setTextColor(Color.BLACK);

        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            // Every descendant is visited, so one call tints the whole subtree with the same
            // color.
            for (int i = 0; i < group.getChildCount(); i++)
                tintView(group.getChildAt(i), tintColor);
        }
    }
}
