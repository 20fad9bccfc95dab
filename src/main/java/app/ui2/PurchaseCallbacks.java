/*
 * Routes purchase-related callbacks into the ColorNameFragment it wraps. setFilters picks one
 * ownership flag for the current color type, then either refreshes the fragment or asks the
 * network client for purchases with a fresh PurchaseCallbacks. onList copies the matching price
 * into the fragment, and onResponse can mark the color as enabled.
 */
package app.ui2;

import android.view.View;
import java.util.ArrayList;
import settings.FilterListener;
import settings.ListCallback;
import settings.ResponseHandler2;
import app.game.AutoclickPrice;

public final class PurchaseCallbacks implements ListCallback, FilterListener, ResponseHandler2 {
    public final ColorNameFragment fragment;

    @Override
    public final void setFilters(boolean a1, boolean a2, boolean dual, boolean earlyAccess, boolean axisConfig, boolean hat, boolean hasGreeting) {
        int ci = ColorNameFragment.HIGHLIGHT_COLOR;
        ColorNameFragment colorFragment = fragment;
        if (colorFragment.activity != null) {
            // Pick the ownership flag that belongs to the current color type
            int category = androidx.fragment.app.j1_2.f(ColorNameFragment.colorType);
            // Categories 3 and 4 both read a1, and any unlisted value sets enabled to false; dual
            // and hasGreeting are never read.
            switch (category) {
                case 0:
                    colorFragment.enabled = earlyAccess;
                    break;
                case 1:
                    colorFragment.enabled = a2;
                    break;
                case 2:
                    colorFragment.enabled = axisConfig;
                    break;
                case 3:
                case 4:
                    colorFragment.enabled = a1;
                    break;
                case 5:
                    colorFragment.enabled = hat;
                    break;
                default:
                    colorFragment.enabled = false;
                    break;
            }
            // When the flag is false, purchases are queried instead of refreshing the views, and
            // the loading text stays visible here.
            if (colorFragment.enabled) {
                colorFragment.loadingText.setVisibility(View.GONE);
                colorFragment.refreshViews();
            } else colorFragment.activity.networkClient.queryPurchases(false, new PurchaseCallbacks(colorFragment));
        }
    }

    @Override
    public final void onList(ArrayList<AutoclickPrice> broadcastMessage) {
        int ci = ColorNameFragment.HIGHLIGHT_COLOR;
        ColorNameFragment colorFragment = fragment;
        // Only entries whose key equals getColorSettingKey() set the price; with duplicates the
        // last value wins and each match refreshes again.
        for (AutoclickPrice ap : broadcastMessage) if (ap.key.equals(ColorNameFragment.getColorSettingKey())) {
            colorFragment.price = ap.value;
            colorFragment.loadingText.setVisibility(View.GONE);
            colorFragment.refreshViews();
        }
    }

    @Override
    public final void onResponse(int index, String Body, boolean broadcastMessage) {
        int ci = ColorNameFragment.HIGHLIGHT_COLOR;
        ColorNameFragment colorFragment = fragment;
        if (colorFragment.activity != null) {
            // This only ever turns enabled on, never off, and refreshViews runs even when the body
            // does not match.
            if (broadcastMessage && Body.equals(ColorNameFragment.getColorSettingKey()))
                colorFragment.enabled = true;
            colorFragment.refreshViews();
        }
    }

    public PurchaseCallbacks(ColorNameFragment colorFragment)
    {
        super();
        this.fragment = colorFragment;
    }
}
