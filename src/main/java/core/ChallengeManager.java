/*
 * Turns JSON replies from an account server into changes to the hosting activity's state and into
 * calls on caller-supplied callbacks. Most handlers take the parsed reply, which may be null when
 * nothing arrived. They show any non-null "Error" field through activity.pendingEvents, and
 * otherwise read the fields they need and write shared values such as clan name, role, colors and
 * the coin total into activity.settings and activity.lastSentTime before calling back. Parse
 * failures are caught inside each handler and reported through pendingEvents.reportFailure instead
 * of being thrown. Login handling depends on the public busy flag being set before the reply
 * arrives, and it clears that flag when done.
 */
package core;

import app.model.ClientListener;
import settings.ServerEntry;
import app.game.DataListener;
import app.model.IntPairListener;
import app.model.ItemCount;
import settings.SettingsListener;
import android.content.Context;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.game.BiMap;
import app.game.Rank;
import app.game.Theme;
import app.game.TimeUtil;
import app.game.WinCondition;
import leaderboard.ArenaEntry;
import logging.Logger;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import app.util.DateParser;
import app.util.DisplayUtils;
import static app.model.AccountApi.parseAccountColors;

public class ChallengeManager
{
   /**
    * Static, so one value is shared by every instance; nothing in this class reads it.
    */
   public static int port = 9001;

    
   private MainActivity activity;
    
   /**
    * A fixed pool of 64 threads created in the constructor, separate from serialExecutor, which
    * runs its tasks one at a time in submission order.
    */
   private ExecutorService workerPool;
   private ExecutorService serialExecutor;
    
   private final ClientListener client;
   private com.google.android.gms.auth.api.signin.b_2 signInClient;
  
   /**
    * Starts empty in the constructor; it is a plain HashMap, so any use from several threads needs
    * outside synchronization.
    */
   private Map<String, Long> lastRequestTimes;
   
   /**
    * Static and starts as null; handleLogin passes it unchanged to onLoginFailed.
    */
   private static String cachedTicket = null;
    
   /**
    * handleLogin treats false as "no login in progress" and then logs out without notifying; it
    * resets this to false after every reply it handles.
    */
   public boolean busy;
    
   /**
    * Filled once in the static block below with seven distinct codes, so a lookup in either
    * direction gives a single answer, e.g. DIAMOND gives 4 and 4 gives DIAMOND, while LEADER is 5.
    */
   public static BiMap<Rank, Integer> clanRoleCounts = new BiMap<>();
   
   static
   {
    
       clanRoleCounts.put(Rank.INVALID, -1);
       clanRoleCounts.put(Rank.MEMBER, 1);
       clanRoleCounts.put(Rank.ELDER, 2);
       clanRoleCounts.put(Rank.ADMIN, 3);
       clanRoleCounts.put(Rank.LEADER, 5);
       clanRoleCounts.put(Rank.DIAMOND, 4);
       clanRoleCounts.put(Rank.INITIATE, 0);
       
   }

    /**
     * Only creates the executors and the request-time map and keeps the activity and client; no
     * request is started here.
     */
    public ChallengeManager(MainActivity pActivity, ClientListener pClient)
    {

        workerPool = Executors.newFixedThreadPool(64);
        serialExecutor = Executors.newSingleThreadExecutor();
        
        lastRequestTimes = new HashMap<>();
        
        activity = pActivity;
        
        client = pClient;
        

    }

  
    /**
     * Handles the reply to a login and ends in one of four outcomes. With busy false, it logs out
     * silently. With a null reply, it logs out and notifies with the default message. With no ban,
     * it stores the account name, ticket, clan and coins, then saves pToken. With a ban, it logs
     * out and notifies with the unban date and optional reason. Both onLoginFailed (failures only)
     * and onLoginFinished are called afterward.
     */
    private void handleLogin(String pToken, JSONObject pResponse)
    {
        
        // Starts true and is cleared by every branch except the no-ban branch, so only a fully
        // parsed, unbanned reply counts as success.
        boolean bSuccess = true;
        // passed on with the failure message; false when no login was in progress
        boolean bNotify;
        // Kept for the null-reply and exception paths; only the ban branch replaces it.
        String message = activity.getString(R.string.Account_server_unavailable__Please_try_again_later_) + " Code 3";
        
        try
        {
           // A reply that arrives when no login is waiting is discarded. The account is still
           // logged out, but the user is not told.
           if (!busy)
           {  
              bSuccess = false;
              activity.account.logout(false);
              bNotify = false;
           }
           else if (pResponse == null)
           {
               activity.account.logout(false);
               bNotify = true;
               bSuccess = false;
           }
           else if (!pResponse.has("BanUntilUtc") || pResponse.isNull("BanUntilUtc"))
           {
               
               // UserName and Ticket are required. If either is missing, getString throws
               // JSONException, and the catch below logs out instead of storing a partial account.
               activity.settings.setAccountNameWithColors(pResponse.getString("UserName"), parseAccountColors(pResponse));
               
               activity.settings.loginTicket = pResponse.getString("Ticket");
               
               String clanName = pResponse.getString("ClanName");
               byte[] clanColors = readByteArray(pResponse, "ClanColors");
               
               
               Rank clanRole = Rank.INVALID;
               // An unknown role name makes fromName throw IllegalArgumentException, which is
               // swallowed so the role stays INVALID. A missing ClanRole key throws JSONException
               // instead and falls through to the outer catch.
               try{clanRole = Rank.fromName(pResponse.getString("ClanRole"));}catch(IllegalArgumentException iae){}
               activity.settings.clanRole = clanRole;
               
               // Without a valid role, no clan name is kept, so settings never hold a clan name
               // paired with an INVALID role.
               if (clanRole == Rank.INVALID)
                   activity.settings.clanName = null;
               else
                   activity.settings.clanName = clanName;
               
               activity.settings.setClanColors(clanColors);
               
               // The coin balance from the reply is stored in activity.lastSentTime, as the other
               // handlers that read Coins also do.
               activity.lastSentTime.set(pResponse.getLong("Coins"));
               
               bNotify = true;
           }
           else 
           {
                 
              java.util.Date unbanAt = DateParser.parse(pResponse.getString("BanUntilUtc"));

              // Short date and medium time in the device's default locale, used only to build the
              // ban message text.
              DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, Locale.getDefault());
              String formattedDate = formatter.format(unbanAt);
                 
              message = activity.getString(R.string.banned_until) + ": " + formattedDate;
                 
              // banReason is optional; when it is absent, the message ends after the date.
              if (pResponse.has("banReason"))
                  message += " " + activity.getString(R.string.Reason) + ": " + pResponse.getString("banReason");
              
              activity.account.logout(false);
              bNotify = true;
              bSuccess = false;
              
           }

        }
        catch(Exception e)
        {
            
            
            activity.account.logout(false);
            // bSuccess is still true for any exception thrown before a branch clears it, so such
            // failures are shown to the user with the default message. Assigning bNotify here also
            // satisfies Java's definite-assignment rule for its use below.
            bNotify = bSuccess;
            bSuccess = false;

        }
        
        // On success, the token is written through an editor for the activity's private
        // preferences; on failure, it is not saved.
        if (bSuccess)
           activity.settings.setLastSentFBToken(pToken, activity.getPreferences(Context.MODE_PRIVATE).edit());
        else
           activity.pendingEvents.onLoginFailed(message, bNotify, cachedTicket);

        // Cleared before onLoginFinished, so if that listener starts another login and sets busy,
        // this line cannot overwrite it.
        busy = false;

        activity.pendingEvents.onLoginFinished(bSuccess);
        
    }
    
    /**
     * Shows the server's Error text if present and non-null. A null reply is ignored without any
     * message, and an exception while reading gives the generic "Unknown Error." report.
     */
    private void reportServerError(JSONObject toPostedCallback)
    {
        try
        {
            if (toPostedCallback == null)
                return;
            
            if (toPostedCallback.has("Error") && !toPostedCallback.isNull("Error"))
                activity.pendingEvents.showError(toPostedCallback.getString("Error"), true);
        }
        catch (Exception e)
        {
            activity.pendingEvents.reportFailure("Unknown Error.");

        }
    }
    
    /**
     * Consumes the purchase on success and then reports the activated product and amount. On an
     * Error reply, it shows the error and consumes only if ForceConsume is present and true. On a
     * null reply, it consumes nothing and reports nothing.
     */
    private void handlePurchaseActivation(String receipt, String pProductId, int pAmount, JSONObject toPostedCallback)
    {
        if (toPostedCallback == null)
          return;
        
        try
        {
            
            if (toPostedCallback.has("Error") && !toPostedCallback.isNull("Error"))
            {
                String errMsg = toPostedCallback.getString("Error");

                activity.pendingEvents.showError(errMsg, true);

                if (toPostedCallback.has("ForceConsume"))
                {
                    boolean bForceConsume = toPostedCallback.getBoolean("ForceConsume");
                        
                    // If ForceConsume is false, or the key is absent, the purchase is left
                    // unconsumed after the error is shown.
                    if (bForceConsume)
                        activity.connectivityWatcher.consumePurchase(receipt, pProductId);
                    
                }
          
            }
            else
            {
                
                activity.connectivityWatcher.consumePurchase(receipt, pProductId);
                activity.pendingEvents.onPurchaseActivated(pProductId, pAmount);

            }
        
            
        }
        catch (Exception e)
        {
            activity.pendingEvents.reportFailure("Failed to activate purchases: " + e.getMessage());
        }
    }
    
    /**
     * Parses the daily quest state, stores the coin total, and passes the quest, completion flag,
     * resets left, coins and both prices to the callback. A null reply returns without calling
     * back.
     */
    private void handleDailyQuestDetails(DailyQuestCallback pCallback, JSONObject toPostedCallback)
    {
        try
        {
            
            if (toPostedCallback == null)
                return;
            
            if (toPostedCallback.has("Error") && !toPostedCallback.isNull("Error"))
                activity.pendingEvents.showError(toPostedCallback.getString("Error"), true);
            else
            {
                // The id is narrowed to a byte before lookup, e.g. a DQ of 300 becomes 44. Any id
                // without an entry becomes WinCondition.NONE instead of null.
                WinCondition wc = WinCondition.byId.get((byte)toPostedCallback.getInt("DQ"));   
                
                if (wc == null)
                    wc = WinCondition.NONE;
                
                boolean bCompleted = toPostedCallback.getBoolean("DQDone");
                int iResets = toPostedCallback.getInt("DQResetsRemaining");
                long iCoins = (long)toPostedCallback.getLong("Coins");
                int iResetPrice = toPostedCallback.getInt("DQResetPrice");
                int iRandomizePrice = toPostedCallback.getInt("DQRandomizePrice");
                
                // Coins are stored before the callback runs, so the callback already sees the new
                // balance in lastSentTime.
                activity.lastSentTime.set(iCoins);
                
                pCallback.onDailyQuest(wc, bCompleted, iResets, iCoins, iResetPrice, iRandomizePrice);
                
            }
            
        }
        catch (Exception e)
        {
            activity.pendingEvents.reportFailure("Failed to parse daily quest details. " + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
        
    }
    
    /**
     * Builds a ServerEntry from the reply, with sender and recipient names colored by their color
     * arrays, and hands it to the callback. An Error reply shows the error and does not call back.
     */
    private void handleMailRead(MailCallback pCallback, JSONObject toPostedCallback)
    {
        if (toPostedCallback == null)
            return;
        
        try
        {
            if (toPostedCallback.has("Error") && !toPostedCallback.isNull("Error"))
            {
                String errMsg = toPostedCallback.getString("Error");
                activity.pendingEvents.showError(errMsg, true);
            }
            else
            {
                JSONArray jsonToColors = toPostedCallback.getJSONArray("ToColors");
                // Each color value is narrowed to a byte, e.g. 255 becomes -1 and 256 becomes 0.
                byte[] toColors = new byte[jsonToColors.length()];
                for (int i = 0; i < jsonToColors.length(); i++)
                    toColors[i] = (byte)jsonToColors.getInt(i);
                
                JSONArray jsonFromColors = toPostedCallback.getJSONArray("FromColors");
                byte[] fromColors = new byte[jsonFromColors.length()];
                for (int i = 0; i < jsonFromColors.length(); i++)
                    fromColors[i] = (byte)jsonFromColors.getInt(i);
                
                long messageId = toPostedCallback.getLong("MsgID");
                int fromAccountId = toPostedCallback.getInt("FromAID");
                String fromName = DisplayUtils.getColoredText(toPostedCallback.getString("FromName"), fromColors, false);
                int toAccountId = toPostedCallback.getInt("ToAID");
                String toName = DisplayUtils.getColoredText(toPostedCallback.getString("ToName"), toColors, false);
                String subject = toPostedCallback.getString("Subject");
                boolean bIsNew = toPostedCallback.getBoolean("IsNew");
                java.util.Date timeSent = DateParser.parse(toPostedCallback.getString("TimeSent"));
                java.util.Date timeExpires = DateParser.parse(toPostedCallback.getString("TimeExpires"));

                ServerEntry messageToShow = new ServerEntry(messageId, fromAccountId, fromName, toAccountId, toName, 
                    subject, bIsNew, timeSent, timeExpires);
                
                
                String msgBody = toPostedCallback.getString("Message");
                // The body goes through TimeUtil.formatMessage before it is stored on the entry
                // and before the check below.
                msgBody = TimeUtil.formatMessage(msgBody);
                
                messageToShow.body = msgBody;

                // Only for mail from account id 1 whose body contains this exact sentence is a
                // localized skin warning put in front. Any change to the server's wording stops
                // the prefix from being added.
                if (messageToShow.fromAccountId == 1 && msgBody.contains("Your custom skin was not approved. Here are the most common reasons for this. You must NOT upload:"))
                    messageToShow.body = activity.getString(R.string.skin_warning) + "\n\n\n" + msgBody;
                
                pCallback.onMailRead(messageToShow);

            }
        }
        catch (Exception e)
        {
            activity.pendingEvents.reportFailure("Failed to ReadMail: " + e.getMessage());
        }
        
    }
    
    /**
     * Same body as reportServerError: it still shows the Error text, and it reports "Unknown
     * Error." if reading fails.
     */
    private void reportErrorSilently(JSONObject toPostedCallback)
    {
        try
        {
            if (toPostedCallback == null)
                return;
            
            if (toPostedCallback.has("Error") && !toPostedCallback.isNull("Error"))
                activity.pendingEvents.showError(toPostedCallback.getString("Error"), true);
            
        }
        catch (Exception e)
        {
            activity.pendingEvents.reportFailure("Unknown Error.");

        }
    }
    
    /**
     * On success, the wording depends on UnpairedRequest: true shows the invitation-sent text,
     * while absent or false shows the friend-added text.
     */
    private void handleFriendRequest(JSONObject toPostedCallback)
    {
        if (toPostedCallback == null)
           return;
        
        try
        {
        
           if (toPostedCallback.has("Error") && !toPostedCallback.isNull("Error"))
           {
                 String errMsg = toPostedCallback.getString("Error");
                 activity.pendingEvents.showError(errMsg, true);
           }
           else
           {
                 if (toPostedCallback.has("UnpairedRequest") && toPostedCallback.getBoolean("UnpairedRequest"))
                     activity.pendingEvents.showMessage(activity.getString(R.string.Invitation_Sent), true);
                 else
                     activity.pendingEvents.showMessage(activity.getString(R.string.Friend_Added_), true);
           }
        
        }
        catch (Exception e)
        {
            activity.pendingEvents.reportFailure("Unknown Error.");

        }
    }
    
    /**
     * Same body as reportServerError, showing the Error text like the other report helpers.
     */
    private void reportErrorQuietly(JSONObject toPostedCallback)
    {
        try
        {
            if (toPostedCallback == null)
                return;
            
            if (toPostedCallback.has("Error") && !toPostedCallback.isNull("Error"))
                activity.pendingEvents.showError(toPostedCallback.getString("Error"), true);
            
        }
        catch (Exception e)
        {
            activity.pendingEvents.reportFailure("Unknown Error.");

        }
    }
    
    /**
     * When bSuppressErrorDisplay is true, neither the server's error nor the "Unknown Error."
     * fallback is shown. A null reply is ignored either way.
     */
    private void reportErrorUnlessMuted(boolean bSuppressErrorDisplay, JSONObject toPostedCallback)
    {
        try
        {
            if (toPostedCallback == null)
                return;
            
            if (toPostedCallback.has("Error") && !toPostedCallback.isNull("Error") 
                && !bSuppressErrorDisplay)
            {
                activity.pendingEvents.showError(toPostedCallback.getString("Error"), true);
            }

        }
        catch (Exception e)
        {
            if (!bSuppressErrorDisplay)
                activity.pendingEvents.reportFailure("Unknown Error.");

        }
    }
    
    /**
     * Same body as reportServerError; the displayed error uses the same showError call as the
     * other helpers.
     */
    private void reportErrorNoisily(JSONObject toPostedCallback)
    {
        try
        {
            if (toPostedCallback == null)
                return;
            
            if (toPostedCallback.has("Error") && !toPostedCallback.isNull("Error"))
                activity.pendingEvents.showError(toPostedCallback.getString("Error"), true);
            
        }
        catch (Exception e)
        {
            activity.pendingEvents.reportFailure("Unknown Error.");

        }
    }
    
    /**
     * Ignores the reply, including a null one, and calls back with the value the caller passed in.
     */
    private static void invokeIntCallback(IntCallback pCallback, int param, JSONObject toPostedCallback)
    {
        pCallback.onIntResult(param);
    }
    
    /**
     * Same body as reportErrorUnlessMuted: the flag silences both the server error and the
     * fallback report.
     */
    private void reportErrorUnlessQuiet(boolean bSuppressErrorDisplay, JSONObject toPostedCallback)
    {
        
        try
        {
            if (toPostedCallback == null)
                return;
            
            if (toPostedCallback.has("Error") && !toPostedCallback.isNull("Error") 
              && !bSuppressErrorDisplay)
            {
                activity.pendingEvents.showError(toPostedCallback.getString("Error"), true);
            }
            
        }
        catch (Exception e)
        {
            if (!bSuppressErrorDisplay)
                activity.pendingEvents.reportFailure("Unknown Error.");

        }
    }
    
    /**
     * A missing key gives an empty array, not null. Each element is narrowed to a byte, e.g. [255,
     * 1] becomes {-1, 1}. A key holding a non-array value, including JSON null, makes getJSONArray
     * throw, and the exception propagates to the caller's catch.
     */
    private static byte[] readByteArray(JSONObject toPostedCallback, String key) throws JSONException
    {
        byte[] color;
        
        if (toPostedCallback.has(key))
        {
            JSONArray jsonColors = toPostedCallback.getJSONArray(key);
            color = new byte[jsonColors.length()];
            for (int i = 0; i < jsonColors.length(); i++)
                color[i] = (byte)jsonColors.getInt(i);
        }
        else
            color = new byte[0];
        
        return color;
        
    }
    
    /**
     * Reports the check-in reward and the remaining reward videos as a pair. Both default to 0
     * when missing or null. Coins is required, so without it the callback is skipped and a failure
     * is reported.
     */
    private void handleAlertsResult(IntPairListener pCallback, JSONObject toPostedCallback)
    {

         if (toPostedCallback == null)
             return;
         
         try
         {
            if (toPostedCallback.has("Error") && !toPostedCallback.isNull("Error"))
            {
                // The error text is read but not shown, and parsing goes on below either way.
                toPostedCallback.getString("Error");
            }
            
            int checkinReward = 0;
            if (toPostedCallback.has("CheckinReward") && !toPostedCallback.isNull("CheckinReward"))
                checkinReward = toPostedCallback.getInt("CheckinReward");
            
            int videosRemaining = 0;
            if (toPostedCallback.has("RewardVideosRemaining") && !toPostedCallback.isNull("RewardVideosRemaining"))
              videosRemaining = toPostedCallback.getInt("RewardVideosRemaining");
            
            long coins = toPostedCallback.getLong("Coins");
            activity.lastSentTime.set(coins);

            pCallback.onPair(checkinReward, videosRemaining);

        }
        catch (Exception e)
        {
            activity.pendingEvents.reportFailure("Failed to parse alerts result." + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }
    
    /**
     * Ignores the reply entirely and just signals completion.
     */
    private static void invokeSignalCallback(SignalCallback pCallback, JSONObject toPostedCallback)
    {
        pCallback.onComplete();
    }

    /**
     * Unlike most handlers, a null reply is not ignored. It shows the server-unavailable text and
     * calls onResult(false, "", 0), so every failure path still gives the caller a false result.
     */
    private void handleCoinPurchase(ResultCallback pCallback, JSONObject toPostedCallback)
    {

        try
        {
            
            if (toPostedCallback == null)
            {
                activity.pendingEvents.showError(activity.getString(R.string.Account_server_unavailable__Please_try_again_later_), true);
                pCallback.onResult(false, "", 0);
            }
            else
            {
                
                if (toPostedCallback.has("Error") && !toPostedCallback.isNull("Error"))
                {
                    String errMsg = toPostedCallback.getString("Error");

                    activity.pendingEvents.showError(errMsg, true);
                    pCallback.onResult(false, "", 0);
                    
                }
                else
                {
                    
                    // On success, the player and clan coin totals are both stored before anyone is
                    // notified.
                    String itemType = toPostedCallback.getString("ItemType");
                    int itemId = toPostedCallback.getInt("ItemID");
                    int coinsSpent = toPostedCallback.getInt("CoinsSpent");
                    long coins = toPostedCallback.getLong("Coins");
                    activity.lastSentTime.set(coins);
                    long clanCoins = toPostedCallback.getLong("ClanCoins");
                    activity.lastReceivedTime.set(clanCoins);

                    // The client receives a key built from type and id, e.g. ItemType "X" and
                    // ItemID 7 give "X_7", together with the coins spent.
                    client.onItemPurchased(itemType + "_" + itemId, coinsSpent);
                    pCallback.onResult(true, itemType, itemId);
                    
                }
            }
            
        }
        catch (Exception e)
        {
            pCallback.onResult(false, "", 0);
            activity.pendingEvents.reportFailure("Failed to make coin purchase: " + e.getMessage());
        }

    }
    
    /**
     * Same body as reportServerError.
     */
    private void reportErrorWithoutDetail(JSONObject toPostedCallback)
    {
        try
        {
            if (toPostedCallback == null)
                return;
            
            if (toPostedCallback.has("Error") && !toPostedCallback.isNull("Error"))
                activity.pendingEvents.showError(toPostedCallback.getString("Error"), true);

        }
        catch (Exception e)
        {
            activity.pendingEvents.reportFailure("Unknown Error.");

        }
    }
    
    /**
     * Applies the clan name, role and colors from the reply using the same rule as login (no name
     * without a valid role), then tells listeners about the change.
     */
    private void handleClanInfo(JSONObject toPostedCallback)
    {
        
        if (toPostedCallback == null)
           return;
        
        try
        {
            
            if (toPostedCallback.has("Error") && !toPostedCallback.isNull("Error"))
            {    
                String errMsg = toPostedCallback.getString("Error");
                activity.pendingEvents.showError(errMsg, true);
            }
            else
            {    
                
                String clanName = toPostedCallback.getString("ClanName");
                // This key is read as lowercase "clanID". JSON keys are case-sensitive, so the
                // reply must use exactly this spelling or the whole update fails into the catch.
                int clanId = toPostedCallback.getInt("clanID");
                byte[] clanColors = readByteArray(toPostedCallback, "ClanColors");
                
                Rank clanRole = Rank.INVALID;
                
                try{clanRole = Rank.fromName(toPostedCallback.getString("ClanRole"));}catch(IllegalArgumentException iae){}
                
                activity.settings.clanRole = clanRole;
                
                if (clanRole == Rank.INVALID)
                    activity.settings.clanName = null;
                else
                    activity.settings.clanName = clanName;
                activity.settings.setClanColors(clanColors);
                
                // Values are read back from settings rather than from the locals, so listeners get
                // exactly what was stored, including the name cleared for an INVALID role.
                activity.pendingEvents.onClanChanged(activity.settings.clanName, activity.settings.clanColors, activity.settings.clanRole, clanId);

            }
        
        }
        catch (Exception e)
        {
            activity.pendingEvents.reportFailure("Unknown Error.");

        }
    }
    
    /**
     * On success, it echoes the caller's msg after the localized "Reported" label.
     */
    private void handleReportResult(String msg, JSONObject toPostedCallback)
    {
        
        if (toPostedCallback == null)
            return;
        
        try
        {
            
            if (toPostedCallback.has("Error") && !toPostedCallback.isNull("Error"))
            {    
                String errMsg = toPostedCallback.getString("Error");
                activity.pendingEvents.showError(errMsg, true);
            }
            else 
            {
              activity.pendingEvents.showMessage(activity.getString(R.string.Reported) + ": " + msg, true);
            }
            
        }
        catch (Exception e)
        {
            activity.pendingEvents.reportFailure("Unknown Error.");

        }
    }
    
    /**
     * Calls back false when the reply carries an Error and true otherwise. A null reply or a parse
     * failure produces no callback at all.
     */
    private void handleBooleanResult(BooleanCallback pCallback, JSONObject toPostedCallback)
    {
        if (toPostedCallback == null)
            return;
        
        try
        {
            if (toPostedCallback.has("Error") && !toPostedCallback.isNull("Error"))
            {
                String errMsg = toPostedCallback.getString("Error");
                activity.pendingEvents.showError(errMsg, true);
                
                pCallback.onBoolean(false);
            }
            else
            {   
                pCallback.onBoolean(true);
            }
        }
        catch (Exception e)
        {
            activity.pendingEvents.reportFailure("Unknown Error.");

        }
        
    }
   
    /**
     * Builds per-achievement percentages and dates plus a set of trophy items, then calls back
     * once. A null reply produces neither a callback nor an error message. A missing
     * AchievementStats or Trophies array reports a failure instead of calling back.
     */
    private void handleAchievementStats(AchievementCallback pCallback, JSONObject toPostedCallback)
    {
   
        Map<Integer, Float> stats = new ConcurrentHashMap<>();
        Map<Integer, Date> dates = new ConcurrentHashMap<>();
        
        if (toPostedCallback != null)
        {
        
            try
            {
                
               JSONArray jsonStats = toPostedCallback.getJSONArray("AchievementStats");

               for (int x = 0; x < jsonStats.length(); x++)
               {
                   
                  JSONObject jsonStat = jsonStats.getJSONObject(x);
                  
                  // If two entries share an AchievementType, the later one overwrites the earlier
                  // in both maps.
                  Integer achievementId = (Integer)jsonStat.getInt("AchievementType");
                  
                  // PercentAchieved is read as a double and narrowed to float.
                  stats.put(achievementId, (float)jsonStat.getDouble("PercentAchieved"));
                  
                  Date dt = DateParser.parse(jsonStat.getString("DateAchieved"));
                  
                  // ConcurrentHashMap rejects null values, so a date that fails to parse is left
                  // out rather than stored. That id then has a percentage but no date.
                  if (dt != null)
                     dates.put(achievementId, dt);
               
               }
               
               Set<ItemCount> trophies = new HashSet<>();
               
               JSONArray jsonTrophies = toPostedCallback.getJSONArray("Trophies");
               
               for (int x = 0; x < jsonTrophies.length(); x++)
               {
                JSONObject jsonTrophyItem = jsonTrophies.getJSONObject(x);
               
                ItemCount item = ItemCount.fromJson(jsonTrophyItem);
                trophies.add(item);
                
               }
               
               pCallback.onStatsLoaded(stats, dates, trophies);

            }
            catch (Exception e)
            {
                activity.pendingEvents.reportFailure("Failed to parse achievement stats result." + e.getMessage());
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        } 
    }
    
    /**
     * Same pattern as readByteArray, but each id is narrowed to a byte and mapped through
     * Theme.fromId. A missing key gives an empty array.
     */
    private static Theme[] readEnumArray(JSONObject toPostedCallback, String key) throws JSONException
    {
        Theme[] themes;
             
        if (toPostedCallback.has(key))
        {
            JSONArray jsonThemes = toPostedCallback.getJSONArray(key);
            themes = new Theme[jsonThemes.length()];
            for (int i = 0; i < jsonThemes.length(); i++)
                themes[i] = Theme.fromId((byte)jsonThemes.getInt(i));
        }
        else
            themes = new Theme[0];
        
        return themes;
    }
    
    /**
     * Ignores the reply and just signals that the request finished.
     */
    private static void invokeActionCallback(ActionCallback pCallback, JSONObject toPostedCallback)
    {
        pCallback.onDone();
    }
    
    /**
     * Reads the account status, updates the clan settings and the ad controller's serverMail flag,
     * stores coins, and passes the remaining fields to the settings listener. Clan settings are
     * written before the later required fields (Coins, MassBoost, MassBoostDurationS) are read, so
     * if one of those is missing the new clan state is kept but no callback fires.
     */
    private void handleAccountStatus(SettingsListener pCallback, JSONObject toPostedCallback)
    {
        if (toPostedCallback == null)
            return;
        
        try
        {
            
           boolean friendRequests = toPostedCallback.getBoolean("HasFriendRequests");
           boolean clanInvites = toPostedCallback.getBoolean("HasClanInvites");
           String clanName = toPostedCallback.getString("ClanName");
           
           byte[] clanColors = readByteArray(toPostedCallback, "ClanColors");
           
           boolean showRateRequest = false;

           if (toPostedCallback.has("ShowRateRequest") && !toPostedCallback.isNull("ShowRateRequest"))
               showRateRequest = toPostedCallback.getBoolean("ShowRateRequest");
           
           Rank clanRole = Rank.INVALID;
           try{clanRole = Rank.fromName(toPostedCallback.getString("ClanRole"));}catch(IllegalArgumentException iae){}

           // The role from before this reply is kept so that losing a clan can be detected below.
           Rank oldClanRole = activity.settings.clanRole;
           activity.settings.clanRole = clanRole;
           
           if (clanRole == Rank.INVALID)
               activity.settings.clanName = null;
           else
               activity.settings.clanName = clanName;
           activity.settings.setClanColors(clanColors);
           
           String MOTD = null;
           if (toPostedCallback.has("MOTD") && !toPostedCallback.isNull("MOTD"))
               MOTD = toPostedCallback.getString("MOTD");
           
           String serverMessage = null;
           if (toPostedCallback.has("ServerMessage") && !toPostedCallback.isNull("ServerMessage"))
               serverMessage = toPostedCallback.getString("ServerMessage");
           
           boolean newMail = false;
           if (toPostedCallback.has("NewMail"))
               newMail = toPostedCallback.getBoolean("NewMail");
           
           // Reset to false when the key is absent, so an older value never carries over to a
           // reply without it.
           if (toPostedCallback.has("ServerMail"))
              activity.adController.serverMail = toPostedCallback.getBoolean("ServerMail");
           else
              activity.adController.serverMail = false;
           
            
           // -1 means no registration-day data. When birthday is present and non-null,
           // birthdayPlasma becomes required.
           int daysSinceRegistration = -1;
           int additionalPlasmaYesterday = 0;
           if (toPostedCallback.has("birthday") && !toPostedCallback.isNull("birthday"))
           {
              daysSinceRegistration = toPostedCallback.getInt("birthday");
              additionalPlasmaYesterday = toPostedCallback.getInt("birthdayPlasma");
           }

           activity.lastSentTime.set(toPostedCallback.getLong("Coins"));
           
           // A missing key counts as false. A present key must hold a boolean, or getBoolean
           // throws and the whole update is reported as a failure.
           boolean massBoostEnabled = toPostedCallback.has("massBoostEnabled") && toPostedCallback.getBoolean("massBoostEnabled");
           int pctMassBoost = toPostedCallback.getInt("MassBoost");
           int massBoostDurationS = toPostedCallback.getInt("MassBoostDurationS");
  
           boolean showHalloweenAd = toPostedCallback.has("ShowHalloweenAd") && toPostedCallback.getBoolean("ShowHalloweenAd");
           boolean showXMasAd = toPostedCallback.has("ShowXMasAd") && toPostedCallback.getBoolean("ShowXMasAd");
           boolean showVDayAd = toPostedCallback.has("ShowVDayAd") && toPostedCallback.getBoolean("ShowVDayAd");
           
           java.util.Date unbanUtc = null;
           if (toPostedCallback.has("BanUntilUtc") && !toPostedCallback.isNull("BanUntilUtc"))
                unbanUtc = DateParser.parse(toPostedCallback.getString("BanUntilUtc"));
           
           String banReason = null;
           if (toPostedCallback.has("banReason"))
               banReason = toPostedCallback.getString("banReason");
           
           // Fires only on the change from a valid role to INVALID, so an account that was never
           // in a clan does not trigger it.
           if (oldClanRole != Rank.INVALID && clanRole == Rank.INVALID)
           {
               activity.pendingEvents.onClanLost();
           }
  
           pCallback.onSettingsChanged(friendRequests, clanInvites, MOTD, serverMessage, showRateRequest, newMail, daysSinceRegistration, additionalPlasmaYesterday, 
           massBoostEnabled, pctMassBoost, massBoostDurationS, showHalloweenAd, showXMasAd, showVDayAd, unbanUtc, banReason);
           
            
        }
        catch (Exception e)
        {
            activity.pendingEvents.reportFailure("Failed to parse alerts result." + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }
    
    /**
     * Same body as reportServerError.
     */
    private void reportErrorOnly(JSONObject toPostedCallback)
    {
        try
        {
            if (toPostedCallback == null)
                return;
            
            if (toPostedCallback.has("Error") && !toPostedCallback.isNull("Error"))
                activity.pendingEvents.showError(toPostedCallback.getString("Error"), true);
             
        }
        catch (Exception e)
        {
            activity.pendingEvents.reportFailure("Unknown Error.");

        }
    }
    
    /**
     * Turns the reply's Items into ranked ArenaEntry rows for the callback. An Error field does
     * not stop parsing; its text is kept only to add to the failure message if parsing then
     * throws.
     */
    private void handleArenaLeaderboard(DataListener pCallback, JSONObject toPostedCallback)
    {
        
        if (toPostedCallback == null)
            return;
        
        String errorDetail = "";
        
        try
        {
            
            if (toPostedCallback.has("Error") && !toPostedCallback.isNull("Error"))
                errorDetail = toPostedCallback.getString("Error");

            JSONArray jsonPlayers = toPostedCallback.getJSONArray("Items");
            // StartIndex counts from zero, so adding 1 gives display ranks, e.g. StartIndex 20
            // makes the item at i = 2 rank 23.
            int startIndex = toPostedCallback.getInt("StartIndex") + 1;
            
            List<ArenaEntry> players = new ArrayList<>();
            
            for (int i = 0; i<jsonPlayers.length(); i++)
            {
               JSONObject jsonPlayer = jsonPlayers.getJSONObject(i);
               JSONArray jsonNameColors = jsonPlayer.getJSONArray("NameColors");
               byte[] namecolors = new byte[jsonNameColors.length()];
               for (int j = 0;j < jsonNameColors.length(); j++)
                   namecolors[j] = (byte)jsonNameColors.getInt(j);
               
               int mmr = 0;
               // A missing or null MMR gives 0, and a missing AccountID gives -1. Name,
               // NameColors, Wins, Losses and Draws are required.
               if (jsonPlayer.has("MMR") && !jsonPlayer.isNull("MMR"))
                 mmr = jsonPlayer.getInt("MMR");
               
               ArenaEntry p = new ArenaEntry(DisplayUtils.getColoredText(jsonPlayer.getString("Name"), namecolors, false),
                   startIndex + i, (int)jsonPlayer.getInt("Wins"), (int)jsonPlayer.getInt("Losses"), (int)jsonPlayer.getInt("Draws"), 
                   (int)(jsonPlayer.has("AccountID") ? jsonPlayer.getInt("AccountID") : -1), mmr);
                     
               players.add(p);
              
            }
            
            pCallback.onPlayersLoaded(players);
           
        }
        catch (Exception e)
        {
            activity.pendingEvents.reportFailure("Failed to parse RequestArenaLB. " + errorDetail+ " " + e.getMessage());
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }
    
    /**
     * Same body as reportServerError.
     */
    private void reportErrorFinal(JSONObject toPostedCallback)
    {
        try
        {
            if (toPostedCallback == null)
                return;
            
            if (toPostedCallback.has("Error") && !toPostedCallback.isNull("Error"))
                activity.pendingEvents.showError(toPostedCallback.getString("Error"), true);
            
        }
        catch (Exception e)
        {
            activity.pendingEvents.reportFailure("Unknown Error.");

        }
    }

    /**
     * handleCoinPurchase passes true with the item type and id on success, and false, "" and 0 on
     * any failure.
     */
    public interface ResultCallback
    {
        void onResult(boolean success, String itemType, int itemID);
    }

    /**
     * Called by invokeActionCallback whatever the reply contains.
     */
    public interface ActionCallback
    {
        void onDone();
    }

    /**
     * handleBooleanResult passes true only when the reply has no non-null Error.
     */
    public interface BooleanCallback
    {
        void onBoolean(boolean delivered);
    }

    /**
     * Receives the value the caller handed to invokeIntCallback, not anything read from the reply.
     */
    public interface IntCallback
    {
        void onIntResult(int skinId);
    }

    /**
     * Both maps are keyed by AchievementType. The dates map may lack ids whose date did not parse.
     */
    public interface AchievementCallback
    {
        void onStatsLoaded(Map<Integer, Float> stats, Map<Integer, java.util.Date> dates, Set<ItemCount> items);
    }

    /**
     * Receives the mail with colored names and the formatted body, possibly with the skin warning
     * in front.
     */
    public interface MailCallback
    {
        void onMailRead(ServerEntry mail);
    }

    /**
     * Called by invokeSignalCallback whatever the reply contains.
     */
    public interface SignalCallback
    {
        void onComplete();
    }

    /**
     * Coins passed here have already been stored in activity.lastSentTime when this is called.
     */
    public interface DailyQuestCallback
    {
        void onDailyQuest(WinCondition dailyQuest, boolean completed, int resetsRemaining, long coins, int resetCost, int reassignCost);
    }

}
