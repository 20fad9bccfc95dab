/*
 * Serves ColorBlobFragment as filter listener, price-list callback and purchase-response handler,
 * and writes its results straight into the fragment's fields. setFilters runs first: it takes one
 * flag, chosen by the static colorMode, as the "already enabled" state. If that flag is false, it
 * asks the network client for purchase prices with a fresh listener. onList then stores the price
 * whose key matches the current colour key. After a purchase, onResponse sets blobEnabled for a
 * successful reply on that key. Each path ends in owner.updateViews() so the fragment redraws from
 * the updated fields.
 */
package app.ui2;

import android.view.View;

import java.util.ArrayList;

import app.game.AutoclickPrice;
import settings.FilterListener;
import settings.ListCallback;
import settings.ResponseHandler2;

import software.torrozo.nebulous.application.MainActivity;

public final class TourneyDataListener
        implements FilterListener, ResponseHandler2, ListCallback
{
   public final ColorBlobFragment owner;

   @Override
   public final void setFilters(boolean filterHighStarted, boolean filterLowStarted, boolean filterHighStagingArea, boolean filterLowStagingArea, boolean filterHighProfile, boolean filterLowProfile, boolean filterHighHybrid) {
      MainActivity activity = owner.activity;
      if(activity == null)
         return;

      // Mode 0 reads the staging-area flag, 1 the profile flag and 2 the hybrid flag. Any other
      // mode leaves blobEnabled as it was.
      switch(ColorBlobFragment.colorMode)
        {
         case 0:
            owner.blobEnabled = filterHighStagingArea;
            break;
         case 1:
            owner.blobEnabled = filterHighProfile;
            break;
         case 2:
            owner.blobEnabled = filterHighHybrid;
         }

      // Prices are only needed while the blob is still locked. When it is already enabled, the
      // loading text is hidden right away without a network call.
      if(!owner.blobEnabled)
        {
         TourneyDataListener handler = new TourneyDataListener(owner);
         activity.networkClient.getPurchasePrices(false, handler);
        }
      else
        {
         owner.loadingText.setVisibility(View.GONE);
         owner.updateViews();
        }
   }

   @Override
   public final void onList(ArrayList prices)
   {
      // Every entry whose key equals the colour key overwrites price, so with duplicates the last
      // match wins. If nothing matches, or the list is empty, the loading text stays visible and
      // price is unchanged.
      for (AutoclickPrice ap : (ArrayList<AutoclickPrice>) prices) {
         if (ap.key.equals(ColorBlobFragment.getColorKey())) {
            owner.price = ap.price;
            owner.loadingText.setVisibility(View.GONE);
            owner.updateViews();
         }
      }
   }

   @Override
   public final void onResponse(int status, String key, boolean success)
   {
      if(owner.activity == null)
         return;

      // A failed response or one for another key leaves blobEnabled untouched, but the views are
      // refreshed anyway.
      if((success) && (key.equals(ColorBlobFragment.getColorKey())))
         owner.blobEnabled = true;

      owner.updateViews();
   }

   public TourneyDataListener(ColorBlobFragment owner) {
      this.owner = owner;
   }
}
