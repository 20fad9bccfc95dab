/*
 * Handles billing purchase results on whatever thread runs it, choosing the path by mode. Mode 0
 * walks the purchase list and sends each eligible purchase to the network client for verification.
 * Any other mode, when the response code is zero, sets restoring on the manager, calls
 * BillingManager.d and then clears the flag.
 */
package settings;

import com.android.billingclient.api.Purchase;

import java.util.List;
import java.util.logging.Level;

public final class PurchaseRunnable implements Runnable {
    public final int mode;
    public final BillingManager manager;
    public final r1.d_2 billingResult;
    public final List purchases;

    public PurchaseRunnable(int mode, r1.d_2 billingResult, List purchases, BillingManager billingManager) {
        this.mode = mode;
        this.manager = billingManager;
        this.billingResult = billingResult;
        this.purchases = purchases;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        List purchases = this.purchases;
        BillingManager manager = this.manager;
        r1.d_2 billingResult = this.billingResult;
        switch (mode) {
            case 0:
                try {
                    Level level1 = Level.INFO;
                    int responseCode = billingResult.b;
                    if (purchases != null)
                        for (Object obj : purchases) {
                            Purchase purchase = (Purchase) obj;
                            // Each purchase has its own try block, so one malformed purchase does
                            // not stop the rest of the list.
                            try {
                                // Eligible when purchaseState (default 1) is not 4, at least one
                                // product id exists, and the first id is not a plasma boost SKU
                                // during a restore. Example: state 4 maps to 2, and the purchase
                                // is skipped.
                                if ((purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2) == 1 && purchase.a().size() > 0 && (!manager.restoring || !BillingManager.plasmaBoostSkus.contains(purchase.a().get(0)))) {
                                    // A remove_ads purchase is also kept as the manager's
                                    // pendingPurchase before it is verified.
                                    if (((String) purchase.a().get(0)).contains("remove_ads")) {
                                        manager.pendingPurchase = purchase;
                                    }
                                    // The last argument is !restoring: true for live purchase
                                    // updates and false for restored ones.
                                    manager.activity.networkClient.verifyPurchase((String) purchase.a().get(0), purchase.b(), purchase.a, purchase.b, BillingManager.getTargetAccountId(purchase), !manager.restoring);
                                }
                            } catch (Exception e1) {
                                Level level2 = Level.SEVERE;
                                String.valueOf(e1.getMessage());

                            }

                        }
                } catch (Exception e1) {
                    Level level2 = Level.SEVERE;
                    String.valueOf(e1.getMessage());

                }
                break;
            default:
                if (billingResult.b == 0) {
                    manager.restoring = true;
                    try {
                        manager.d(billingResult, purchases);
                    } finally {
                        manager.restoring = false;
                    }
                }
                break;
        }
    }
}
