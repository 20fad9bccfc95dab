package app.model;

import android.app.Activity;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONObject;

import software.torrozo.nebulous.application.MainActivity;

public class BillingManager implements PurchasesUpdatedListener
{
    /**
     * Set right after a billing dialog is launched and cleared only by clearPurchaseInProgress, so
     * callers must reset it themselves when the flow ends.
     */
    private boolean purchaseInProgress = false;
    /**
     * Null until started, and null again after disconnect or onBillingServiceDisconnected. Most entry points
     * then start it and return without doing their work.
     */
    private BillingClient billingClient = null;
    /**
     * Holds a purchased remove_ads item from onPurchasesUpdated until handleConsumeResult sees a
     * successful consume for a remove_ads SKU.
     */
    private Purchase pendingPurchase = null;
    private MainActivity mainActivity;

    public BillingManager(MainActivity activity)
    {
        mainActivity = activity;
    }

    /**
     * Exact comparison, unlike the substring checks for remove_ads elsewhere in this class; a null
     * sku throws NullPointerException.
     */
    public static boolean isRemoveAdsSku(String sku)
    {
        if (sku.equals("remove_ads"))
            return true;

        return false;
    }

    /**
     * Callback for consumeAsync. Response code 0 (OK in the billing library) on a SKU containing
     * remove_ads clears pendingPurchase. Any other code is logged and leaves pendingPurchase set,
     * so hasPendingPurchase keeps returning true.
     */
    private void handleConsumeResult(String sku, BillingResult billingResult, String purchaseToken)
    {
        int responseCode = billingResult.getResponseCode();

        if (responseCode != 0)
        {
            Logger.log(Level.SEVERE, "billingClient.consumeAsync returned " + responseCode);
            return;
        }

        if (sku.contains("remove_ads"))
            pendingPurchase = null;
    }

    /**
     * Wraps each SkuDetails in a Product and passes the list to the listener. The billing result
     * is not checked, so an empty list still reaches the listener, while a null list means it is
     * never called.
     */
    private static void handleSkuDetails(AccountApi.HistoryListener listener, BillingResult br, List skuList)
    {
        if (skuList == null)
            return;

        List<Product> products = new ArrayList<>();
        for (SkuDetails details : (List<SkuDetails>) skuList)
            products.add(new Product(details));

        listener.onProductsLoaded(products);
    }

    /**
     * Reached on the UI thread through launchPurchaseFlow; returns quietly if the client was
     * dropped between the query and this call.
     */
    private void launchBillingFlow(SkuDetails details, int custom_id, Activity activity)
    {
        if (billingClient == null)
            return;

        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(details)
                .setObfuscatedAccountId(custom_id + "")
                .build();

        billingClient.launchBillingFlow(activity, flowParams);

        // Set whatever result launchBillingFlow returned.
        purchaseInProgress = true;
    }

    /**
     * Uses only the first details entry, since purchaseItem queries a single SKU. A failed query
     * or an empty list launches nothing and reports nothing.
     */
    private void launchPurchaseFlow(Activity activity, int custom_id, BillingResult skuDetailsResult, List skuList)
    {
        if (skuDetailsResult.getResponseCode() == 0 && skuList != null && skuList.size() > 0)
        {
            SkuDetails details = (SkuDetails) skuList.get(0);

            // Show purchase dialog
            activity.runOnUiThread(() -> launchBillingFlow(details, custom_id, activity));

        }
    }

    public static int extractTargetAccountId(Purchase purchase)
    {
        try
        {
            if (purchase.getAccountIdentifiers().getObfuscatedAccountId() != null)
                return Integer.parseInt(purchase.getAccountIdentifiers().getObfuscatedAccountId());
        }
        catch (Exception e)
        {
            Logger.log(Level.SEVERE, e.getMessage());
        }

        try
        {
            if (purchase.getDeveloperPayload() != null)
            {
                JSONObject jo = new JSONObject(purchase.getDeveloperPayload());
                if (jo.has("targetAccountID"))
                    return jo.getInt("targetAccountID");
            }
        }
        catch (Exception e)
        {
            Logger.log(Level.SEVERE, e.getMessage());
        }

        // -1 means no target account was found; PurchaseRecord uses the same default.
        return -1;
    }

    /**
     * Billing library callback for purchase changes, registered through setListener in
     * startBillingClient.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
    {
        try
        {
            int responseCode = billingResult.getResponseCode();
            Logger.log(Level.INFO, "purchase response code: " + responseCode);

            // Cancellations and errors stop here after the code is logged, and nothing is
            // redeemed.
            if (responseCode != 0)
            {
                return;
            }

            for (Purchase purchase : purchases)
            {
                // State 1 is PURCHASED, so pending purchases, which enablePendingPurchases allows,
                // are skipped.
                if (purchase.getPurchaseState() != 1)
                    continue;

                if (purchase.getSku().contains("remove_ads"))
                    pendingPurchase = purchase;

                // Every purchased item is redeemed, not only remove_ads, and the account receives
                // its token, original JSON and signature.
                mainActivity.account.redeemPurchase(purchase.getSku(), purchase.getPurchaseToken(), purchase.getOriginalJson(), purchase.getSignature(), extractTargetAccountId(purchase));
            }
        }
        catch (Exception e)
        {
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Any exception while building or sending the request is logged and not rethrown; the outcome
     * arrives later in handleConsumeResult.
     */
    public void consumeItem(String token, String sku)
    {
        try
        {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(token)
                            .build();

            billingClient.consumeAsync(consumeParams, (br, purchaseToken2) -> handleConsumeResult(sku, br, purchaseToken2));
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
            billingClient.endConnection();
            billingClient = null;
        }

        // Drops the activity reference too, so the manager holds no Activity after teardown.
        mainActivity = null;
    }

    /**
     * Returns null when the client is missing, still connecting, or throws. Returns the billing
     * list on code 0. Returns an empty list after any other code, with a toast shown.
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

            if (!billingClient.isReady())
                return null;

            // Synchronous query of the cached in-app purchases, which is why a ready client is
            // required first.
            Purchase.PurchasesResult result = billingClient.queryPurchases("inapp");

            if (result.getResponseCode() == 0)
                return result.getPurchasesList();

            Logger.log(Level.SEVERE, "GetUnconsumedPurchases failed with code " + result.getResponseCode());
            Toast.makeText(mainActivity, "Failed to find purchases for this device.", Toast.LENGTH_SHORT).show();
        }
        catch (Exception e)
        {
            Logger.log(Level.SEVERE, e.getMessage());
            return null;
        }

        return list;
    }

    /**
     * Does not check isReady; results reach the listener through handleSkuDetails on the billing
     * callback.
     */
    public void querySkuDetails(List<String> skuList, AccountApi.HistoryListener listener)
    {
        if (billingClient == null)
        {
            //not ready, start the billing client
            startBillingClient(mainActivity);
            return;
        }

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType("inapp");

        billingClient.querySkuDetailsAsync(params.build(),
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

            // Captured before the async query, so the callback uses this activity even if
            // disconnect clears the field meanwhile.
            Activity activity = mainActivity;
            List<String> list = new ArrayList<>();
            list.add(sku);

            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(list).setType("inapp");

            billingClient.querySkuDetailsAsync(params.build(),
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

    /**
     * Does nothing if a client already exists, so repeated calls never build a second one.
     */
    void startBillingClient(Activity activity)
    {
        if (billingClient != null)
            return;

        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        // The connection completes asynchronously while the field is already set, so callers can
        // see a non-null client that is not yet ready.
        billingClient.startConnection(new BillingClientStateListener()
                {
                    @Override
                    public void onBillingSetupFinished(BillingResult br)
                    {
                        int responseCode = br.getResponseCode();
                    }

                    @Override
                    public void onBillingServiceDisconnected()
                    {
                        // Clearing the field makes the next entry point build and connect a new
                        // client.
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
