package app.model;

import android.app.Activity;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONObject;

import software.torrozo.nebulous.application.MainActivity;

/**
 * Manages the billing client and in-app purchases. The client is created lazily and built again
 * after it is cleared.
 */
public class BillingManager implements d1.d_2
{
    private boolean purchaseInProgress = false;
    /**
     * Null until started, and null again after disconnect or the b() callback. Most entry points
     * then start it and return without doing their work.
     */
    private b_2 billingClient = null;
    /**
     * Set when a remove_ads purchase is redeemed, and cleared only after its consume succeeds.
     */
    private Purchase pendingPurchase = null;
    private MainActivity mainActivity;

    public BillingManager(MainActivity activity)
    {
        mainActivity = activity;
    }

    /**
     * Exact match only. A null sku throws NullPointerException.
     */
    public static boolean isRemoveAdsSku(String sku)
    {
        if (sku.equals("remove_ads"))
            return true;

        return false;
    }

    private void handleConsumeResult(String sku, e_2 billingResult, String purchaseToken)
    {
        int responseCode = billingResult.a();

        if (responseCode != 0)
        {
            Logger.log(Level.SEVERE, "billingClient.consumeAsync returned " + responseCode);
            return;
        }

        // Substring match, so any sku containing remove_ads clears the pending purchase.
        if (sku.contains("remove_ads"))
            pendingPurchase = null;
    }

    private static void handleSkuDetails(ChallengeManager.HistoryListener listener, e_2 br, List skuList)
    {
        // Only a null list suppresses the callback. An empty list yields an empty product list,
        // whatever the response code.
        if (skuList == null)
            return;

        List<Product> products = new ArrayList<>();
        for (SkuDetails details : (List<SkuDetails>) skuList)
            products.add(new Product(details));

        listener.onProducts(products);
    }

    private void launchBillingFlow(SkuDetails details, int custom_id, Activity activity)
    {
        if (billingClient == null)
            return;

        // custom_id is passed as its decimal string, so 42 becomes "42".
        com.android.billingclient.api.d_2 flowParams = com.android.billingclient.api.d_2.e()
                .c(details)
                .b(custom_id + "")
                .a();

        billingClient.d(activity, flowParams);

        // Set only after launching; only clearPurchaseInProgress resets it.
        purchaseInProgress = true;
    }

    private void launchPurchaseFlow(Activity activity, int custom_id, e_2 skuDetailsResult, List skuList)
    {
        // Needs response code 0 and at least one result. Only the first SkuDetails is used.
        if (skuDetailsResult.a() == 0 && skuList != null && skuList.size() > 0)
        {
            SkuDetails details = (SkuDetails) skuList.get(0);

            // Show purchase dialog
            activity.runOnUiThread(() -> launchBillingFlow(details, custom_id, activity));

        }
    }

    /**
     * Returns -1 when no target account can be read. The first source must parse as an int ("123"
     * gives 123); otherwise the error is logged and the JSON key is tried.
     */
    public static int extractTargetAccountId(Purchase purchase)
    {
        try
        {
            if (purchase.a().a() != null)
                return Integer.parseInt(purchase.a().a());
        }
        catch (Exception e)
        {
            Logger.log(Level.SEVERE, e.getMessage());
        }

        try
        {
            if (purchase.b() != null)
            {
                JSONObject jo = new JSONObject(purchase.b());
                // The key is case-sensitive. Server records use TargetAccountID instead.
                if (jo.has("targetAccountID"))
                    return jo.getInt("targetAccountID");
            }
        }
        catch (Exception e)
        {
            Logger.log(Level.SEVERE, e.getMessage());
        }

        return -1;
    }

    @Override
    public void a(e_2 billingResult, List<Purchase> purchases)
    {
        try
        {
            int responseCode = billingResult.a();
            Logger.log(Level.INFO, "purchase response code: " + responseCode);

            if (responseCode != 0)
            {
                return;
            }

            // A null purchases list throws here and is only logged.
            for (Purchase purchase : purchases)
            {
                if (purchase.e() != 1)
                    continue;

                // Redemption runs for every qualifying purchase either way.
                if (purchase.h().contains("remove_ads"))
                    pendingPurchase = purchase;

                mainActivity.account.redeemPurchase(purchase.h(), purchase.f(), purchase.d(), purchase.g(), extractTargetAccountId(purchase));
            }
        }
        catch (Exception e)
        {
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    public void consumeItem(String token, String sku)
    {
        try
        {
            d1.b_2 consumeParams =
                    d1.b_2.b()
                            .b(token)
                            .a();

            // With no client, the NullPointerException is logged and no start is attempted.
            billingClient.a(consumeParams, (br, purchaseToken2) -> handleConsumeResult(sku, br, purchaseToken2));
        }
        catch (Exception e)
        {
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    public void connect(Activity activity)
    {
        startBillingClient(activity);
    }

    public void disconnect()
    {
        if (billingClient != null)
        {
            billingClient.b();
            billingClient = null;
        }

        mainActivity = null;
    }

    /**
     * Returns null if the client is absent (which triggers a start), not ready, or an exception
     * occurs. Returns an empty list on a non-zero query code.
     */
    public synchronized List<Purchase> getUnconsumedPurchases()
    {
        List<Purchase> list = new ArrayList<>();

        try
        {
            if (billingClient == null)
            {
                //not ready, start the billing client
                startBillingClient(mainActivity);
                return null;
            }

            if (!billingClient.c())
                return null;

            Purchase.a_2 result = billingClient.f("inapp");

            if (result.c() == 0)
                return result.b();

            Logger.log(Level.SEVERE, "GetUnconsumedPurchases failed with code " + result.c());
            // Toast.makeText throws off a Looper thread, and the method then returns null.
            Toast.makeText(mainActivity, "Failed to find purchases for this device.", Toast.LENGTH_SHORT).show();
        }
        catch (Exception e)
        {
            Logger.log(Level.SEVERE, e.getMessage());
            return null;
        }

        return list;
    }

    public void querySkuDetails(List<String> skuList, ChallengeManager.HistoryListener listener)
    {
        // Without a client the listener is never called.
        if (billingClient == null)
        {
            //not ready, start the billing client
            startBillingClient(mainActivity);
            return;
        }

        f_2.a_2 params = f_2.c();
        params.b(skuList).c("inapp");

        billingClient.g(params.a(),
                (billingResult, skuDetailsList) ->
                {
                    handleSkuDetails(listener, billingResult, skuDetailsList);
                });
    }

    public synchronized void purchaseItem(String sku, int custom_id)
    {
        try
        {
            if (billingClient == null)
            {
                //not ready, start the billing client
                startBillingClient(mainActivity);
                return;
            }

            // Captured now, so the callback keeps this activity even if mainActivity changes
            // before it runs.
            Activity activity = mainActivity;
            List<String> list = new ArrayList<>();
            list.add(sku);

            f_2.a_2 params = f_2.c();
            params.b(list).c("inapp");

            billingClient.g(params.a(),
                    (billingResult, skuDetailsList) ->
                    {
                        launchPurchaseFlow(activity, custom_id, billingResult, skuDetailsList);
                    });
        }
        catch (Exception e)
        {
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    void startBillingClient(Activity activity)
    {
        // Repeated lazy starts do not create a second client.
        if (billingClient != null)
            return;

        billingClient = b_2.e(activity)
                .c(this)
                .b()
                .a();

        billingClient.h(new d1.a_2()
                {
                    @Override
                    public void a(e_2 br)
                    {
                        int responseCode = br.a();
                    }

                    @Override
                    public void b()
                    {
                        // Clearing the field lets the next lazy start build a new client.
                        billingClient = null;
                    }
                }
        );
    }

    public Purchase getPendingPurchase()
    {
        return pendingPurchase;
    }

    public synchronized boolean hasPendingPurchase()
    {
        return pendingPurchase != null;
    }

    public void clearPurchaseInProgress()
    {
        purchaseInProgress = false;
    }

    public boolean isPurchaseInProgress()
    {
        return purchaseInProgress;
    }
}
