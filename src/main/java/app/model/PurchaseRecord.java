/*
 * Purchase entry built either from a local billing Purchase or from a server JSON object. The two
 * sources are told apart by fromServer. Local records carry a token and no activation date. Server
 * records carry an activation date and never a token, so hasNoToken is true for them.
 */
package app.model;

import com.android.billingclient.api.Purchase;

import logging.Logger;

import java.util.Date;
import java.util.logging.Level;

import org.json.JSONObject;

import app.util.DateParser;

public class PurchaseRecord
{
    public String type;
    public String orderId;
    public String sku;
    public String packageName;
    public String token;
    public Date activatedDate;
    public boolean fromServer;
    /**
     * -1 means no target account, matching what extractTargetAccountId returns when it finds none.
     */
    public int targetAccountId = -1;

    public PurchaseRecord(Purchase purchase)
    {
        type = purchase.getSku();
        orderId = purchase.getOrderId();
        sku = purchase.getSignature();
        packageName = purchase.getOriginalJson();
        token = purchase.getPurchaseToken();
        fromServer = false;
        activatedDate = null;
        targetAccountId = BillingManager.extractTargetAccountId(purchase);
    }

    public boolean hasNoToken()
    {
        return token == null;
    }

    /**
     * Each field is parsed in its own try block, so one bad or missing field nulls only that
     * field. A missing "OrderID" gives null without a log entry. A missing "Type" or
     * "ActivatedUtc" is logged.
     */
    public PurchaseRecord(JSONObject object)
    {
        try
        {
            type = object.getString("Type");
        }
        catch (Exception e)
        {
            Logger.log(Level.SEVERE, e.getMessage(), e);
            type = null;
        }

        try
        {
            orderId = object.has("OrderID") ? object.getString("OrderID") : null;
        }
        catch (Exception e)
        {
            Logger.log(Level.SEVERE, e.getMessage(), e);
            orderId = null;
        }

        sku = null;
        packageName = null;
        token = null;

        fromServer = true;
        try
        {
            activatedDate = DateParser.parse(object.getString("ActivatedUtc"));
        }
        catch (Exception e)
        {
            Logger.log(Level.SEVERE, e.getMessage(), e);
            activatedDate = null;
        }

        try
        {
            // A missing or non-integer TargetAccountID leaves the -1 default.
            targetAccountId = object.has("TargetAccountID") ? object.getInt("TargetAccountID") : -1;
        }
        catch (Exception e)
        {
            Logger.log(Level.SEVERE, e.getMessage(), e);
            targetAccountId = -1;
        }

    }
}
