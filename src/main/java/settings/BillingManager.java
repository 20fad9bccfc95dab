/*
 * Wraps a billing client for the main activity. Purchase updates arrive through d and are handled
 * on the UI thread by a PurchaseRunnable, which sends each eligible purchase to the server for
 * verification. consumePurchase, querySkuDetails and queryProduct each return at once when
 * billingClient.b() is false; otherwise they build request parameters and pass a
 * ServerMessageHandler or ProductDetailsHandler to receive the result. billingClient must be
 * assigned first; otherwise the exception is caught inside the method and nothing happens.
 */
package settings;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONObject;

import app.network.ServerMessageHandler;
import software.torrozo.nebulous.application.MainActivity;

public final class BillingManager implements r1.k_2 {
    /**
     * Product ids that PurchaseRunnable skips while restoring is true.
     */
    public static final HashSet plasmaBoostSkus = new HashSet(Arrays.asList("plasma_boost_2h", "plasma_boost_1d", "plasma_boost_7d"));
    public final MainActivity activity;
    public boolean paused = false;
    public r1.a_2 billingClient = null;
    public Purchase pendingPurchase = null;
    /**
     * Set by PurchaseRunnable around a restore. While it is true, plasma boost SKUs are skipped
     * and verifyPurchase receives false as its last argument.
     */
    public boolean restoring = false;

    public BillingManager(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public static int getTargetAccountId(Purchase purchase) {
        try {
            JSONObject json = purchase.c;
            String accountId = json.optString("obfuscatedAccountId");
            String profileId = json.optString("obfuscatedProfileId");
            com.facebook.internal.x_2 obfuscatedId = (accountId == null && profileId == null) ? null : new com.facebook.internal.x_2(accountId, profileId);
            if (obfuscatedId != null && obfuscatedId.r != null) {
                return Integer.parseInt(obfuscatedId.r);
            }
        } catch (Exception e) {
            Level level = Level.SEVERE;
            e.getMessage();
        }

        try {
            // A missing developerPayload gives an empty string from optString; parsing that
            // throws, the exception is caught, and the method returns -1.
            JSONObject payload = new JSONObject(purchase.c.optString("developerPayload"));
            if (payload.has("targetAccountID"))
                return payload.getInt("targetAccountID");
        } catch (Exception e) {
            Level level = Level.SEVERE;
            String.valueOf(e.getMessage());
        }
        return -1;
    }

    /**
     * Purchase-update callback from the billing client. It only posts a mode-0 PurchaseRunnable to
     * the UI thread, so purchases are processed there and not on the calling thread.
     */
    public final void d(r1.d_2 billingResult, List purchases) {
        PurchaseRunnable runnable = new PurchaseRunnable(0, billingResult, purchases, this);
        activity.runOnUiThread(runnable);
    }

    public final void consumePurchase(String token, String serverMessage) {
        try {
            if (!billingClient.b())
                return;

            // The IllegalArgumentException is caught below, so a null token simply consumes
            // nothing.
            if (token == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            a4.f_2 consumeParams = new a4.f_2();
            consumeParams.a = token;

            r1.a_2 client = billingClient;
            // The code-18 handler carries serverMessage. Whether the client check fails or the
            // queued call returns null, the listener is handed a result at once and does not wait
            // for a reply.
            ServerMessageHandler listener = new ServerMessageHandler(this, 18, serverMessage);
            if (!client.b()) {
                listener.n(r1.q_2.h);
            } else if (client.j(new r1.n_2(client, consumeParams, listener, 3), 30000L, new k.j_2(listener, consumeParams, 13), client.g()) == null) {
                listener.n(client.i());
            }
        } catch (Exception e) {
            Level level = Level.SEVERE;
            String.valueOf(e.getMessage());
        }
    }

    public final void querySkuDetails(ArrayList ids, final SkuListListener listener) {
        try {
            if (!billingClient.b())
                return;

            ArrayList skus = new ArrayList();
            // Each id is wrapped as an "inapp" product entry. A non-String element throws
            // ClassCastException, which the catch below absorbs, so nothing is queried.
            for (String purchaseId : (ArrayList<String>) ids) {
                com.facebook.internal.x_2 product = new com.facebook.internal.x_2();
                product.s = "inapp";
                product.r = purchaseId;
                skus.add(product.a());
            }
            r1.a_2 client = billingClient;
            o1.f_2 queryParams = new o1.f_2((e1.w_2) null);
            queryParams.B(skus);
            k.m_2 params = new k.m_2(queryParams);
            ServerMessageHandler listener2 = new ServerMessageHandler(this, 16, listener);
            client.d(params, listener2);
        } catch (Exception e) {
            Level level7 = Level.SEVERE;
            String.valueOf(e.getMessage());
        }
    }

    /**
     * Single-product form of querySkuDetails; requestCode travels with the ProductDetailsHandler
     * that receives the result.
     */
    public final void queryProduct(int requestCode, String productId) {
        try {
            if (!billingClient.b())
                return;

            ArrayList skuDetailsParamsList = new ArrayList();
            com.facebook.internal.x_2 product = new com.facebook.internal.x_2();
            product.s = "inapp";
            product.r = productId;
            skuDetailsParamsList.add(product.a());
            r1.a_2 client = billingClient;
            o1.f_2 queryParams = new o1.f_2((e1.w_2) null);
            queryParams.B(skuDetailsParamsList);
            k.m_2 request = new k.m_2(queryParams);
            ProductDetailsHandler listener = new ProductDetailsHandler(this, requestCode, 0);
            client.d(request, listener);
        } catch (Exception e) {
            Level level7 = Level.SEVERE;
            String.valueOf(e.getMessage());
        }
    }
}
