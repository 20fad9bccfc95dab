/*
 * Margin layout params plus a gravity, set from XML, from a fixed default, or from a copied
 * source.
 */
package app.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;


public abstract class GravityLayoutParams extends ViewGroup.MarginLayoutParams {

    public int gravity = 0;

    public GravityLayoutParams(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Reads android:layout_gravity, which is 0 when absent; the TypedArray is recycled at
        // once.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, new int[]{android.R.attr.layout_gravity});
        this.gravity = obtainStyledAttributes.getInt(0, 0);
        obtainStyledAttributes.recycle();
    }

    public GravityLayoutParams() {
        // -2 is WRAP_CONTENT for both width and height.
        super(-2, -2);
        this.gravity = 8388627;
    }

    public GravityLayoutParams(GravityLayoutParams gravityLayoutParams) {
        super(gravityLayoutParams);
        this.gravity = 0;
        this.gravity = gravityLayoutParams.gravity;
    }

    /**
     * Java picks this constructor by the argument's static type, so a GravityLayoutParams passed
     * as plain LayoutParams lands here and loses its gravity.
     */
    public GravityLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super(layoutParams);
        this.gravity = 0;
    }
}
