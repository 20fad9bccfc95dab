/*
 * Represents one purchase built from either of two sources: a billing-library Purchase seen on the
 * device, or a JSON message from the server. The Purchase constructor copies the token, signed
 * data and signature and sets fromServer to false. The JSON constructor leaves those three null,
 * sets fromServer to true and fills the activation time. Each JSON field is read in its own try
 * block, so a missing or malformed field yields null or -1 for that field alone.
 */
package settings;

import com.android.billingclient.api.Purchase;

import java.util.Date;
import java.util.logging.Level;

import org.json.JSONObject;

import app.dialog.StatsHelper;

public final class PurchaseRecord {
    public final String type;
    public final String token;
    public final String data;
    public final String signature;
    public String orderId;
    public boolean fromServer;
    public Date activatedAt;
    public int targetAccountId, sourceAccountId;

    public PurchaseRecord(Purchase purchase, int sourceID) {
        type = (String) purchase.a().get(0);
        orderId = purchase.c.optString("orderId");
        signature = purchase.b;
        data = purchase.a;
        token = purchase.b();
        fromServer = false;
        activatedAt = null;
        // Uses the same lookup as verification, so the value is -1 when the purchase names no
        // target. sourceAccountId is whatever id the caller supplies.
        targetAccountId = BillingManager.getTargetAccountId(purchase);
        sourceAccountId = sourceID;
    }

    public PurchaseRecord(JSONObject msg) {
        String type;
        try {
            type = msg.getString("Type");
        } catch (Exception e) {
            Level level = Level.SEVERE;
            e.getMessage();
            type = null;
        }
        this.type = type;

        try {
            if (msg.has("OrderID")) {
                orderId = msg.getString("OrderID");
            } else {
                orderId = null;
            }
        } catch (Exception e) {
            Level level = Level.SEVERE;
            e.getMessage();
            orderId = null;
        }

        signature = null;
        data = null;
        token = null;
        fromServer = true;

        try {
            // ActivatedUtc is parsed through StatsHelper.parseDate; a missing key or a parse
            // exception leaves activatedAt null.
            activatedAt = StatsHelper.parseDate(msg.getString("ActivatedUtc"));
        } catch (Exception e) {
            Level level = Level.SEVERE;
            e.getMessage();
            activatedAt = null;
        }

        try {
            // -1 marks an absent account id, the same value getTargetAccountId returns for a
            // device purchase with no target.
            if (msg.has("TargetAccountID")) {
                targetAccountId = msg.getInt("TargetAccountID");
            } else {
                targetAccountId = -1;
            }
        } catch (Exception e) {
            Level level = Level.SEVERE;
            e.getMessage();
            targetAccountId = -1;
        }

        try {
            if (msg.has("SourceAccountID")) {
                sourceAccountId = msg.getInt("SourceAccountID");
            } else {
                sourceAccountId = -1;
            }
        } catch (Exception e) {
            Level level = Level.SEVERE;
            e.getMessage();
            sourceAccountId = -1;
        }
    }
}
