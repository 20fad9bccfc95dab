/*
 * Shows two lists on one screen: in-app purchases and plasma purchases, each with its own
 * ItemAdapter. refreshPurchases sends both server requests. Purchase results come back through the
 * PlayerStatsListener callback onPurchasesChanged, which stores them in the fragment's own lists
 * and raises the matching flags. refreshOnUiThread then clears both adapters and refills each list
 * whose flag is set. The fragment receives these callbacks only between onResume and onPause,
 * which add and remove it from the activity's observers.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import app.account.AccountSettings;
import app.game.BlockedAccount;
import app.game.ColorStyle;
import app.game.SessionStats;
import app.ui.ItemAdapter;
import app.util.IndexedComparator;
import settings.AccountApi;
import settings.ItemResponseHandler;
import settings.PlayerStatsListener;
import settings.SignInAndClanCallback;
import software.torrozo.nebulous.R;

public class PurchaseHistoryFragment extends AccountInfoFragment implements View.OnClickListener, PlayerStatsListener {
   public static final int DEFAULT_FILTER = 0;
   /**
    * Cached copies that survive adapter clears; refreshOnUiThread refills the adapters from these.
    */
   public final ArrayList purchases = new ArrayList();
   public final ArrayList coinPurchases = new ArrayList();
   public ItemAdapter purchaseAdapter;
   public ItemAdapter coinAdapter;
   public ListView purchasesList;
   public TextView statusText;
   public Button okButton;
   public ListView coinsList;
   public TextView coinsLoadingText;
   /**
    * The two has flags stay false until data arrives, so a list with no data stays empty instead
    * of being filled from an empty cache.
    */
   public boolean hasPurchases = false;
   public boolean hasCoinPurchases = false;
   public boolean purchasesUnavailable = false;

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View v = inflater.inflate(R.layout.fragment_purchase_history, container, false);
      // Binds the views inherited from AccountInfoFragment before this screen's own widgets are
      // looked up.
      bindViews(v);
      this.purchasesList = (ListView)v.findViewById(R.id.lvList);
      this.statusText = (TextView)v.findViewById(R.id.tvStatus);
      this.okButton = (Button)v.findViewById(R.id.bOk);
      this.coinsList = (ListView)v.findViewById(R.id.lvListCoins);
      this.coinsLoadingText = (TextView)v.findViewById(R.id.tvLoadingCoins);
      return v;
   }

   @Override
   public final void onPause() {
      super.onPause();
      // Paired with the registration in onResume, so a paused fragment gets no callbacks.
      this.activity.observers.removeListener(this);
   }

   @Override
   public final void onResume() {
      super.onResume();
      this.activity.observers.addListener(this);
   }

   /**
    * A completed purchase, whatever its result, triggers a full reload of both lists.
    */
   @Override
   public final void onItemPurchased(int result, String message) {
      if (this.activity == null) {
         return;
      }
      this.refreshPurchases();
   }

   @Override
   public final void onViewCreated(View itemView, Bundle savedInstanceState) {
      super.onViewCreated(itemView, savedInstanceState);
      this.okButton.setOnClickListener(this);
      // The two adapters differ only in their first mode argument, 13 for purchases and 9 for
      // plasma purchases.
      this.purchaseAdapter = new ItemAdapter(this.activity, 13, 0);
      this.purchasesList.setAdapter(this.purchaseAdapter);
      this.coinAdapter = new ItemAdapter(this.activity, 9, 0);
      this.coinsList.setAdapter(this.coinAdapter);
      // Requests data as soon as the views exist.
      this.refreshPurchases();
   }

   public final void refreshPurchases() {
      AccountApi api = this.activity.networkClient;
      // Purchases go through SignInAndClanCallback with code 9. Plasma purchases go through
      // ItemResponseHandler, which reports back to this fragment via ResponseCallback code 5.
      api.call("GetMyPurchases", null, 1, new SignInAndClanCallback(api, 9));
      AccountApi coinApi = this.activity.networkClient;
      ResponseCallback callback = new ResponseCallback(5, this);
      coinApi.call("GetCoinPurchases", null, 1, new ItemResponseHandler(coinApi, callback, 1));
   }

   /**
    * Clears both adapters first, so a list whose flag is false ends up empty instead of stale.
    */
   @Override
   public final void refreshOnUiThread(TargetKind target) {
      this.purchaseAdapter.clear();
      this.coinAdapter.clear();
      this.purchaseAdapter.notifyDataSetChanged();
      this.coinAdapter.notifyDataSetChanged();
      if (this.purchasesUnavailable) {
         // The unavailable state takes priority, and neither list is refilled while it is set.
         this.statusText.setText(this.getString(R.string.Purchases_Unavailable_) + " (Code 1)");
      } else {
         if (this.hasPurchases) {
            if (this.activity.gameState.purchaseQuery == null) {
               // 8 and 0 are View.GONE and View.VISIBLE. The text stays visible while
               // gameState.purchaseQuery is non-null.
               this.statusText.setVisibility(8);
            } else {
               this.statusText.setText(this.getString(R.string.Loading_Purchases___));
               this.statusText.setVisibility(0);
            }

            // Whichever visibility was chosen above, the text ends as the in-app purchases
            // heading.
            this.statusText.setText(this.getString(R.string.In_App_Purchases));
            Collections.sort(this.purchases, new IndexedComparator(10));
            this.purchaseAdapter.addAll(this.purchases);
            this.purchaseAdapter.notifyDataSetChanged();
         }

         if (this.hasCoinPurchases) {
            this.coinsLoadingText.setText(this.getString(R.string.Plasma_Purchases));
            this.coinAdapter.addAll(this.coinPurchases);
            this.coinAdapter.notifyDataSetChanged();
         }

      }
   }

   @Override
   public final void onClick(View v) {
      if (v == this.okButton) {
         this.activity.onBackPressed();
      }

   }

   @Override
   public final void onReset() {
   }

   @Override
   public final void onDisconnected() {
   }

   @Override
   public final void onConnectionChanged(boolean isConnected) {
   }

   /**
    * Copies the incoming list instead of keeping a reference to it, clears the unavailable state,
    * and redraws. The activity check skips updates that arrive after the fragment is detached.
    */
   @Override
   public final void onPurchasesChanged(ArrayList purchases, boolean isSteamPurchaseInitiated) {
      if (this.activity != null) {
         this.purchasesUnavailable = false;
         this.purchases.clear();
         this.purchases.addAll(purchases);
         this.hasPurchases = true;
         this.refreshOnUiThread(TargetKind.ACCOUNT);
      }
   }

   @Override
   public final void onCoinsChanged(int coins) {
   }

   @Override
   public final void onChatReceived(String sender, String message, boolean privateChat) {
      Level level = Level.SEVERE;
      if (this.activity != null) {
         // A chat message only queues a task on the UI thread, passing code 28 and this fragment.
         this.activity.runOnUiThread(new androidx.activity.b_2(28, this));
      }
   }

   @Override
   public final void onAccountDetails(int health, int maxHealth, int plasma, int coins, int defaultSkinId, int defaultTailId, int defaultEffectId, long xp, long xpNeeded, String firstPartyName, String clanName, String role, String serverName, Date joinDate, BlockedAccount platformAccount, BlockedAccount facebookAccount, BlockedAccount googleAccount, boolean muted, boolean eliteMember, byte[] skinIds, byte[] tailIds, byte[] effectIds, ColorStyle[] styles) {
   }

   @Override
   public final void onNameChanged(String name) {
   }

   @Override
   public final void onStatsLoaded(SessionStats stats, AccountSettings s, Set earnedSkins, String clanName, String role, byte[] ownedSkins, boolean adjustColors, Set ownedTails, boolean alwaysPurple, HashSet earnedTails, HashMap tailLevels, Set earnedEffects, Set purchasedTails, Set activeEffects, HashSet ownedEffects, boolean loggedIn, HashSet fl, boolean no5Ranks) {
   }
}
