/*
 * Turns server JSON replies, billing results, task completions, ad rewards and UI selections into
 * updates of app state and screens, using one class whose instances each carry a kind plus two
 * untyped values. Every callback method casts owner and extra to the types its caller paired them
 * with, so a handler built for one callback fails with ClassCastException if it is invoked through
 * another. onResponse, then and execute branch on kind, and the other methods ignore it. Parsed
 * values land in shared MainActivity fields such as coins, profile and clientConfig, in static
 * fields of SkinEntry, MainActivity and ServerListFragment, or in fragment views. onConfig and
 * onAccountStatus apply their arguments and then pass them on to an optional listener of the same
 * interface, so handlers can be chained.
 */
package app.network;

import app.billing.BillingStatus;
import app.billing.ProductDetailsListener;
import app.billing.PurchaseListener;
import app.cache.FriendCache;
import app.continuations.ResultMapper;
import app.drop.DropReason;
import app.enums.FileSlave;
import app.enums.SlaveListener;
import app.eventstore.EventStore;
import app.files.FileCallback;
import app.game.Achievement;
import app.game.ClanRole;
import app.game.ClientConfig;
import app.async.ClientState;
import app.game.FriendInfo;
import app.game.GameMode;
import app.game.HolidayAd;
import app.game.MailText;
import app.game.Option;
import app.game.PlayerStats;
import app.game.PriceEntry;
import app.game.PriceListener;
import app.game.Region;
import app.game.Relationship;
import app.helpers.UiHelper;
import app.holders.FragmentHolder;
import app.messaging.InlineExecutor;
import app.messaging.IntentProcessor;
import app.messaging.ServiceStarter;
import app.messaging.TokenRequestTracker;
import app.messaging.ValueTriple;
import app.platform.ApiLevel;
import app.runnables.BillingUiCall;
import app.safety.CrashGuard;
import app.sdk.SdkCore;
import app.sdk.UserSettingsStore;
import app.services.AccountState;
import software.torrozo.nebuluous_engine.AccountStatusListener;
import settings.BillingManager;
import app.services.ClanRelationsCallback;
import app.services.ConfigListener;
import app.services.ConfirmListener;
import settings.DoneListener;
import app.services.FriendRequestsListener;
import app.services.JsonCallback;
import settings.ServerEntry;
import app.services.PlayerInfo;
import app.services.PurchaseCallback;
import app.services.PurchaseResultListener;
import app.services.ResponseAdapter;
import app.services.RewardNotice;
import app.services.SelectionListener;
import settings.ServerEntry;
import app.services.ServiceUtils;
import app.services.SkinCache;
import app.services.SkinDataHandler;
import app.services.SkinEntry;
import app.services.SkinListCallback;
import app.services.SkinStatus;
import app.services.StatsView;
import app.services.UserProfile;
import app.services.WebService;
import app.sync.GuardedBlock;
import app.task.CompleteListener;
import app.task.ContinuationListener;
import app.task.TaskResult;
import app.text.Builders;
import app.ui.AccountFragment;
import app.ui2.BaseFragment;
import app.ui.CallbackRef;
import app.ui2.ClanRelationsFragment;
import app.ui.OptionListFragment;
import app.ui.RewardAdHost;
import app.ui.Section;
import app.ui.ServerListFragment;
import app.ui.SkinSlotCallback;
import app.ui.SkinsFragment;
import app.ui.TournamentFragment;
import app.ui.UiTask;
import app.ui2.WriteMailFragment;
import app.upload.DroppedEventTask;
import app.upload.EventUploader;
import app.util.GameModeInfo;
import app.util.NameFormatter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import androidx.emoji2.text.n_2;

import com.facebook.internal.y_2;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.io.File;
import java.text.DateFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.application.MainApplication;

/**
 * Bundles several callbacks in one class: {@link #kind} selects the callback,
 * {@link #owner} and {@link #extra} are the values it works on.
 */
public final class ServerMessageHandler implements FileCallback, GuardedBlock, CompleteListener, ContinuationListener,
        JsonCallback, PriceListener, ConfigListener, AccountStatusListener, DoneListener, ConfirmListener,
        OnUserEarnedRewardListener, PurchaseListener, ProductDetailsListener, SelectionListener {
    /**
     * Only onResponse, then and execute read this value. Every other callback method works from
     * owner and extra alone, so the pair must match whichever interface method the caller invokes.
     */
    public final int kind;
    /**
     * Holds the object the callback acts on. Its required type depends on the method invoked: for
     * example a WebService in most onResponse branches, a MainActivity in onConfig and
     * onAccountStatus, or a BillingManager in the billing callbacks.
     */
    public final Object owner;
    /**
     * Usually the listener or fragment that receives the result. For some callbacks it is plain
     * data instead, such as an Intent, a token string, an Option, a Section or a map of counts.
     */
    public final Object extra;

    /**
     * Builds FriendInfo records from the FriendRequests array, then updates each matching entry in
     * the activity's friend cache under the cache lock, and finally hands the list and the
     * totalFriends count to the listener. A missing Id, Name, ClanName, XP or Relationship key
     * throws JSONException before the cache is touched, because all parsing finishes before the
     * synchronized block starts.
     */
    private final void parseFriendRequests(JSONObject object) throws JSONException {
        WebService service = (WebService) owner;
        FriendRequestsListener listener = (FriendRequestsListener) extra;
        JSONArray jsonArray = object.getJSONArray("FriendRequests");
        ArrayList<FriendInfo> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            FriendInfo friend = new FriendInfo();
            friend.id = jsonObject.getInt("Id");
            friend.name = NameFormatter.formatName(jsonObject.getString("Name"), false,
                    WebService.readNameColors(jsonObject));
            friend.clanName = jsonObject.getString("ClanName");
            try {
                // The catch takes any Exception, so both an unknown role string and a missing
                // ClanRole key land here, and the friend falls back to ClanRole.NONE.
                friend.clanRole = ClanRole.fromString(jsonObject.getString("ClanRole"));
            } catch (Exception e) {
                friend.clanRole = ClanRole.NONE;
            }
            friend.clanColors = WebService.readColors("ClanColors", jsonObject);
            friend.xp = jsonObject.getLong("XP");
            // LastPlayedUtc and joinedClanUtc are optional. An absent key leaves that date null
            // instead of failing the whole list.
            boolean hasLastPlayed = jsonObject.has("LastPlayedUtc");
            Date joinedClan = null;
            if (hasLastPlayed) {
                friend.lastPlayed = UiHelper.parseUtcDate(jsonObject.getString("LastPlayedUtc"));
            } else {
                friend.lastPlayed = null;
            }
            if (jsonObject.has("joinedClanUtc")) {
                joinedClan = UiHelper.parseUtcDate(jsonObject.getString("joinedClanUtc"));
            }
            friend.joinedClan = joinedClan;
            friend.relationship = Relationship.fromString(jsonObject.getString("Relationship"));
            // bestFriend is assigned only when BFF is present; otherwise it keeps the default that
            // FriendInfo gives it.
            if (jsonObject.has("BFF")) {
                friend.bestFriend = jsonObject.getBoolean("BFF");
            }
            list.add(friend);
        }
        // This is read after the loop, so a missing totalFriends key throws only once every entry
        // has parsed, but still before the cache update and the listener call.
        int totalFriends = object.getInt("totalFriends");
        FriendCache cache = service.activity.friendCache;
        // The whole cache is locked while display names and relationships are copied. Other code
        // that synchronizes on the same cache therefore sees either none or all of these updates.
        synchronized (cache) {
            for (FriendInfo friend : list) {
                // The result is used without a null check, so get must yield an entry for every
                // request id. The name is rendered with the current profile's nameStyle.
                PlayerInfo player = cache.get(friend.id);
                player.displayName = friend.toDisplayName(((MainActivity) cache.activity).profile.nameStyle);
                player.relationship = friend.relationship;
            }
        }
        // The listener receives the parsed list even when it is empty. totalFriends comes from the
        // server and is not derived from the list size.
        listener.onFriendRequests(list, totalFriends);
    }

    /**
     * Applies an account status to the activity. A ban shows a dialog and signs out. Otherwise the
     * holiday ad, rate request, message dialog, birthday reward and mail button are updated, and
     * the same arguments go on to the chained listener. In the ban branch the chained listener is
     * not called at all.
     */
    @Override
    public final void onAccountStatus(boolean hasFriendRequests, boolean hasClanInvites, String motd,
            String serverMessage, boolean showRateRequest, boolean newMail, boolean brandNewMail, int birthday,
            int birthdayPlasma, boolean massBoostEnabled, int massBoost, int massBoostDurationS,
            boolean showHalloweenAd, boolean showXMasAd, boolean showVDayAd, Date banUntil, String banReason) {
        MainActivity activity = (MainActivity) owner;
        AccountStatusListener listener = (AccountStatusListener) extra;
        StringBuilder builder = new StringBuilder();
        if (banUntil != null) {
            // Style 3 is DateFormat.SHORT for the date and 2 is DateFormat.MEDIUM for the time,
            // both in the device's default locale.
            DateFormat dateFormat = DateFormat.getDateTimeInstance(3, 2, Locale.getDefault());
            StringBuilder banText = new StringBuilder();
            ServiceUtils.appendString(activity, R.string.banned_until, banText, ": ");
            String until = banText.append(dateFormat.format(banUntil)).toString();
            // With a reason, the text is the ban-until line, a space, the localized Reason label,
            // a colon and the reason. Without a reason, only the ban-until line is shown.
            String message = banReason != null
                    ? Builders.startWith(until, " ").append(activity.getString(R.string.Reason)).append(": ")
                            .append(banReason).toString()
                    : until;
            UiHelper.showMessage(activity, activity.getString(R.string.BANNED), message,
                    activity.getString(R.string.OK), null);
            // Sign-out follows the dialog request directly, so the rest of the status, including
            // the chained listener, is skipped for a banned account.
            activity.signOut(true);
        } else {
            // The three holiday checks run in order and each overwrites the last. If several flags
            // are set, Valentines wins over Christmas, which wins over Halloween. With no flag
            // set, holidayAd keeps its earlier value.
            if (showHalloweenAd) {
                activity.holidayAd = HolidayAd.HALLOWEEN;
            }
            if (showXMasAd) {
                activity.holidayAd = HolidayAd.CHRISTMAS;
            }
            if (showVDayAd) {
                activity.holidayAd = HolidayAd.VALENTINES;
            }
            // This only ever sets the flag, so a false showRateRequest leaves an earlier pending
            // request in place.
            if (showRateRequest) {
                activity.rateRequestPending = true;
            }
            // Each present message is followed by a blank line. For example, motd "Hi" and
            // serverMessage "Up" build "Hi\n\nUp\n\n" before trimming.
            if (motd != null) {
                builder.append(motd);
                builder.append("\n\n");
            }
            if (serverMessage != null) {
                builder.append(serverMessage);
                builder.append("\n\n");
            }
            // The length check guarantees that at least the two trailing newlines exist. Trimming
            // two characters turns the example into "Hi\n\nUp".
            if (builder.length() > 0) {
                // drop the trailing blank line
                builder.deleteCharAt(builder.length() - 1);
                builder.deleteCharAt(builder.length() - 1);
                UiHelper.showMessage(activity, activity.getString(R.string.New_Message_), builder.toString(),
                        activity.getString(R.string.OK), null);
            }
            // Case 26 of onResponse supplies -1 when the birthday key is absent or null. Any other
            // value stores the plasma amount and birthday and schedules a refresh on the UI
            // thread.
            if (birthday != -1) {
                activity.birthdayPlasma = birthdayPlasma;
                activity.birthday.set(birthday);
                activity.runOnUiThread(activity.refreshRunnable);
            }
            // 0 is View.VISIBLE and 8 is View.GONE, so the mail button appears only while newMail
            // is set. brandNewMail chooses which icon it shows.
            activity.mailButton.setVisibility(newMail ? 0 : 8);
            activity.mailButton.setImageResource(brandNewMail ? R.drawable.dq_exclamation : R.drawable.exclamation);
            // The chained listener receives every argument unchanged except banUntil. It is passed
            // as null, which matches its value, because this branch only runs when banUntil is
            // null.
            if (listener != null) {
                listener.onAccountStatus(hasFriendRequests, hasClanInvites, motd, serverMessage, showRateRequest,
                        newMail, brandNewMail, birthday, birthdayPlasma, massBoostEnabled, massBoost,
                        massBoostDurationS, showHalloweenAd, showXMasAd, showVDayAd, null, banReason);
            }
        }
    }

    /**
     * Wraps the purchase list and callback in a UiTask and posts it to the billing manager's
     * activity. The callback therefore runs on the UI thread, whichever thread delivered the
     * result. The BillingStatus is not passed on.
     */
    @Override
    public final void onPurchases(BillingStatus result, ArrayList list) {
        BillingManager manager = (BillingManager) owner;
        PurchaseCallback callback = (PurchaseCallback) extra;
        UiTask task = new UiTask(list, 20, callback);
        manager.activity.runOnUiThread(task);
    }

    /**
     * Dispatches a web service reply by kind: 19 skin slots, 20 clan relations, 21 one mail
     * message, 22 tournament prices, 23 account check-in, 24 player stats, 25 a purchase result,
     * 26 account status, 27 friend requests, and any other kind the client configuration. Only
     * kinds 24 and 25 test for a null object or look at error; the others call methods on object
     * directly.
     */
    @Override
    public final void onResponse(String error, JSONObject object) throws JSONException {
        switch (kind) {
            case 19:
                {
                    WebService service = (WebService) owner;
                    SkinListCallback callback = (SkinListCallback) extra;
                    // These three parallel lists share one index per skin entry. A missing
                    // PurchaseCount is stored as -1.
                    ArrayList<Integer> ids = new ArrayList<>();
                    ArrayList<SkinStatus> statuses = new ArrayList<>();
                    ArrayList<Integer> purchaseCounts = new ArrayList<>();
                    JSONArray jsonArray = object.getJSONArray("Skins");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        ids.add(Integer.valueOf(jsonObject.getInt("ID")));
                        statuses.add(SkinStatus.fromString(jsonObject.getString("Status")));
                        if (jsonObject.has("PurchaseCount")) {
                            purchaseCounts.add(Integer.valueOf(jsonObject.getInt("PurchaseCount")));
                        } else {
                            purchaseCounts.add(Integer.valueOf(-1));
                        }
                    }
                    // Coin balances are updated even when the fragment below is no longer
                    // attached.
                    service.activity.coins.set(object.getLong("Coins"));
                    service.activity.clanCoins.set(object.getLong("ClanCoins"));
                    if (object.has("skinMapPrice")) {
                        object.getInt("skinMapPrice");
                    }
                    if (object.has("purchasedSecondPet")) {
                        object.getBoolean("purchasedSecondPet");
                    }
                    SkinsFragment fragment = (SkinsFragment) callback;
                    // A null activity means the fragment is not attached, so the slot views are
                    // left alone.
                    if (fragment.activity != null) {
                        int i = 0;
                        fragment.totalPurchases = 0;
                        // Slots are filled up to the shorter of the fragment's slot array and the
                        // server list. For example, 6 slots and 4 skins fill slots 0 to 3 here and
                        // reset slots 4 and 5 in the second loop. Server entries beyond the slot
                        // count are ignored.
                        for (; i < fragment.slotSkinIds.length && i < ids.size(); i++) {
                            SkinStatus status = statuses.get(i);
                            int skinId = ids.get(i);
                            int purchaseCount = purchaseCounts.get(i);
                            fragment.slotSkinIds[i] = skinId;
                            fragment.setSlotStatus(i, status, purchaseCount);
                            // Skin id 0 is an empty slot and clears the image. Negative ids show
                            // the placeholder without sending any request.
                            if (skinId != 0) {
                                SkinCache skinCache = fragment.activity.skinCache;
                                SkinSlotCallback slotCallback = new SkinSlotCallback(fragment, i, purchaseCount);
                                Bitmap bitmap = null;
                                if (skinId <= 0) {
                                    bitmap = SkinCache.PLACEHOLDER;
                                } else {
                                    SkinEntry entry;
                                    boolean resolved = false;
                                    // reuse the cached entry, or request the skin data unless a retry delay is pending
                                    synchronized (skinCache.lock) {
                                        // The entry state is read, checked and changed inside one
                                        // synchronized block. A later lookup for the same skin
                                        // therefore sees state 2 and reuses the entry instead of
                                        // sending another request.
                                        entry = skinCache.getEntry(skinId, false);
                                        int state = entry.state;
                                        // States 2 and 3 reuse the entry's bitmap; if that bitmap
                                        // is null, the slot image is simply not set. State 4 with
                                        // a future retryAt shows the placeholder. Any other state,
                                        // including state 4 once retryAt has passed, is marked 2
                                        // and requested.
                                        if (state == 2 || state == 3) {
                                            bitmap = entry.bitmap;
                                            resolved = true;
                                        } else if (state == 4 && System.currentTimeMillis() < entry.retryAt) {
                                            bitmap = SkinCache.PLACEHOLDER;
                                            resolved = true;
                                        } else {
                                            entry.state = 2;
                                        }
                                    }
                                    // The request is sent after the lock is released. The
                                    // SkinDataHandler receives the cache, the entry and the slot
                                    // callback to handle the GetSkinData reply. bitmap stays null,
                                    // so nothing is drawn for this slot yet.
                                    if (!resolved) {
                                        WebService webService = skinCache.webService;
                                        SkinDataHandler handler = new SkinDataHandler(skinCache, skinId, entry,
                                                slotCallback, 1);
                                        HashMap map = new HashMap<>();
                                        map.put("SkinID", skinId);
                                        webService.call("GetSkinData", map, 1, new ResponseAdapter(handler, skinId, 3));
                                        bitmap = null;
                                    }
                                }
                                if (bitmap != null) {
                                    fragment.setSlotImage(i, bitmap);
                                }
                            } else {
                                fragment.setSlotImage(i, null);
                            }
                            // Only positive counts add to the total, so the -1 marker for a
                            // missing PurchaseCount never lowers it.
                            if (purchaseCount > 0) {
                                fragment.totalPurchases += purchaseCount;
                            }
                        }
                        // Continues from the index where the first loop stopped and clears every
                        // remaining slot's image and status.
                        for (; i < fragment.slotSkinIds.length; i++) {
                            fragment.setSlotImage(i, null);
                            fragment.setSlotStatus(i, SkinStatus.NONE, -1);
                        }
                        // 0 is View.VISIBLE and 8 is View.GONE, so the badge shows only if some
                        // slot reported purchases.
                        fragment.purchasesBadge.setVisibility(fragment.totalPurchases > 0 ? 0 : 8);
                        fragment.onLoaded(SkinsFragment.DEFAULT_SECTION);
                    }
                    return;
                }
            case 20:
                {
                    // owner is the callback here and extra is not read. Each array is optional; a
                    // missing one leaves its list empty, which still clears the matching adapter.
                    // The two boolean flags passed to formatClanName are swapped between allies
                    // and enemies.
                    ClanRelationsCallback callback = (ClanRelationsCallback) owner;
                    ArrayList allies = new ArrayList<>();
                    if (object.has("clanAllies")) {
                        JSONArray jsonArray = object.getJSONArray("clanAllies");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            allies.add(NameFormatter.formatClanName(jsonObject.getString("ClanName"),
                                    WebService.readColors("ClanColors", jsonObject), true, false));
                        }
                    }
                    ArrayList enemies = new ArrayList<>();
                    if (object.has("clanEnemies")) {
                        JSONArray jsonArray = object.getJSONArray("clanEnemies");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            enemies.add(NameFormatter.formatClanName(jsonObject.getString("ClanName"),
                                    WebService.readColors("ClanColors", jsonObject), false, true));
                        }
                    }
                    ClanRelationsFragment fragment = (ClanRelationsFragment) callback;
                    // Each adapter is cleared, refilled and notified, which replaces earlier
                    // contents instead of appending. The loading view is then hidden with
                    // View.GONE.
                    fragment.alliesAdapter.clear();
                    fragment.alliesAdapter.addAll(allies);
                    fragment.alliesAdapter.notifyDataSetChanged();
                    fragment.enemiesAdapter.clear();
                    fragment.enemiesAdapter.addAll(enemies);
                    fragment.enemiesAdapter.notifyDataSetChanged();
                    fragment.loadingView.setVisibility(8);
                    return;
                }
            case 21:
                {
                    WebService service = (WebService) owner;
                    CallbackRef callback = (CallbackRef) extra;
                    // Each color value is narrowed to a byte with a plain cast, so only its low
                    // eight bits survive; for example, 300 becomes 44.
                    JSONArray toArray = object.getJSONArray("ToColors");
                    byte[] toColors = new byte[toArray.length()];
                    for (int i = 0; i < toArray.length(); i++) {
                        toColors[i] = (byte) toArray.getInt(i);
                    }
                    JSONArray fromArray = object.getJSONArray("FromColors");
                    byte[] fromColors = new byte[fromArray.length()];
                    for (int i = 0; i < fromArray.length(); i++) {
                        fromColors[i] = (byte) fromArray.getInt(i);
                    }
                    // Every field read here is required. A missing key throws JSONException, and
                    // the callback is never reached.
                    long messageId = object.getLong("MsgID");
                    int fromId = object.getInt("FromAID");
                    ServerEntry message = new ServerEntry(messageId, fromId,
                            NameFormatter.formatName(object.getString("FromName"), false, fromColors),
                            object.getInt("ToAID"), NameFormatter.formatName(object.getString("ToName"), false, toColors),
                            object.getString("Subject"), object.getBoolean("IsNew"),
                            UiHelper.parseUtcDate(object.getString("TimeSent")),
                            UiHelper.parseUtcDate(object.getString("TimeExpires")));
                    // The cleaned text is stored in both body and message.body, so the check below
                    // tests the cleaned text rather than the raw message.
                    String body = message.body = MailText.clean(object.getString("Message"));
                    // skin rejection mails from account 1 get the localized warning in front
                    if (fromId == 1
                            && body.contains("Your custom skin was not approved. Here are the most common reasons for this. You must NOT upload:")) {
                        // The localized warning is followed by three newlines and then the
                        // original body. The match is a plain substring test, so the warning
                        // appears only if the server text contains that sentence exactly.
                        StringBuilder builder = new StringBuilder();
                        ServiceUtils.appendString(service.activity, R.string.skin_warning, builder, "\n\n\n");
                        message.body = builder.append(message.body).toString();
                    }
                    callback.onMessage(message);
                    return;
                }
            case 22:
                {
                    WebService service = (WebService) owner;
                    CallbackRef callback = (CallbackRef) extra;
                    // All four values are required ints. They are stored on the fragment before
                    // updatePrices runs, so it sees a consistent set. The coin balance is
                    // refreshed before the fragment is touched.
                    int price = object.getInt("Price");
                    int minRegistrants = object.getInt("MinRegistrants");
                    int teamPrice = object.getInt("TeamPrice");
                    int teamMinRegistrants = object.getInt("TeamMinRegistrants");
                    service.activity.coins.set(object.getLong("Coins"));
                    TournamentFragment fragment = (TournamentFragment) callback.fragment;
                    fragment.price = price;
                    fragment.minRegistrants = minRegistrants;
                    fragment.teamPrice = teamPrice;
                    fragment.teamMinRegistrants = teamMinRegistrants;
                    fragment.updatePrices();
                    return;
                }
            case 23:
                {
                    WebService service = (WebService) owner;
                    FragmentHolder holder = (FragmentHolder) extra;
                    int checkinReward;
                    // CheckinReward counts as 0 when it is absent or JSON null. Only a positive
                    // reward queues a RewardNotice and a refresh on the UI thread.
                    if (object.has("CheckinReward") && !object.isNull("CheckinReward")) {
                        checkinReward = object.getInt("CheckinReward");
                    } else {
                        checkinReward = 0;
                    }
                    if (object.has("RewardVideosRemaining") && !object.isNull("RewardVideosRemaining")) {
                        object.getInt("RewardVideosRemaining");
                    }
                    service.activity.coins.set(object.getLong("Coins"));
                    // For this kind, holder.fragment must be an AccountFragment.
                    AccountFragment fragment = (AccountFragment) holder.fragment;
                    MainActivity activity = fragment.activity;
                    if (activity != null) {
                        if (checkinReward > 0) {
                            RewardNotice notice = new RewardNotice(1, checkinReward, 1, null);
                            activity.pendingRewards.add(notice);
                            activity.runOnUiThread(activity.refreshRunnable);
                        }
                        if (fragment.activity != null) {
                            // The double plasma label is shown only while the current time is
                            // before bonusEndTime and activeBonuses contains byte 1. Otherwise it
                            // becomes View.INVISIBLE (4), which keeps its space in the layout, and
                            // the plasma label returns to white.
                            if (new Date().before(fragment.activity.bonusEndTime)
                                    && fragment.activity.activeBonuses.contains((byte) 1)) {
                                // Both styles are 3, DateFormat.SHORT. The end time is formatted
                                // from its millisecond value.
                                Format dateFormat = DateFormat.getDateTimeInstance(3, 3, Locale.getDefault());
                                fragment.bonusLabel.setText(fragment.A0(R.string.Double_Plasma__) + "\n"
                                        + fragment.A0(R.string.Ends) + " "
                                        + dateFormat.format(Long.valueOf(fragment.activity.bonusEndTime.getTime())));
                                fragment.bonusLabel.setVisibility(0);
                                fragment.bonusLabel.setTextColor(t.e.b(fragment.activity, R.color.HotPink));
                                fragment.plasmaLabel.setTextColor(t.e.b(fragment.activity, R.color.HotPink));
                            } else {
                                fragment.bonusLabel.setVisibility(4);
                                fragment.plasmaLabel.setTextColor(t.e.b(fragment.activity, R.color.text_white));
                            }
                            fragment.onLoaded(Section.ACCOUNT);
                        }
                    }
                    return;
                }
            case 24:
                {
                    // A null object shows an error and nothing else. Otherwise the stats, clan
                    // triple, account name and name colors go to showStats together with the error
                    // string as received.
                    StatsView statsView = (StatsView) owner;
                    GameMode mode = (GameMode) extra;
                    if (object == null) {
                        statsView.showError("Stats could not be loaded", null, false);
                    } else {
                        PlayerStats stats = new PlayerStats();
                        // The clan name, clan colors and clan role are stored here as first,
                        // second and third.
                        ValueTriple clan = new ValueTriple(2);
                        String accountName = object.getString("AccountName");
                        byte[] nameColors = WebService.readNameColors(object);
                        clan.first = object.getString("ClanName");
                        clan.second = WebService.readColors("ClanColors", object);
                        // As in the friend parser, any exception while reading or mapping ClanRole
                        // falls back to NONE.
                        try {
                            clan.third = ClanRole.fromString(object.getString("ClanRole"));
                        } catch (Exception e) {
                            clan.third = ClanRole.NONE;
                        }
                        stats.gameMode = mode;
                        stats.dotsEaten = object.getLong("DotsEaten");
                        stats.blobsEaten = object.getInt("BlobsEaten");
                        stats.blobsLost = object.getInt("BlobsLost");
                        stats.biggestBlob = object.getInt("BiggestBlob");
                        stats.massGained = object.getLong("MassGained");
                        stats.massEjected = object.getLong("MassEjected");
                        stats.ejectCount = object.getInt("EjectCount");
                        stats.splitCount = object.getInt("SplitCount");
                        stats.averageScore = object.getInt("AverageScore");
                        stats.highestScore = object.getInt("HighestScore");
                        stats.timesRestarted = object.getInt("TimesRestarted");
                        stats.longestLifeMs = object.getLong("LongestLifeMS");
                        stats.gamesWon = object.getInt("GamesWon");
                        stats.xp = object.getLong("XP");
                        stats.maxPlasmaChain = object.getInt("MaxPlasmaChain");
                        stats.coinsCollected = object.getInt("CoinsCollected");
                        stats.smbhCollidedCount = object.getInt("SMBHCollidedCount");
                        stats.smbhEatenCount = object.getInt("SMBHEatenCount");
                        stats.bhCollidedCount = object.getInt("BHCollidedCount");
                        stats.tbhCollidedCount = object.getInt("TBHCollidedCount");
                        stats.timesTeleported = object.getInt("TimesTeleported");
                        stats.powerupsUsed = object.getInt("PowerupsUsed");
                        // TrickCount and Accolades are optional and default to 0. Every counter
                        // read before them is required.
                        stats.trickCount = object.has("TrickCount") ? object.getInt("TrickCount") : 0;
                        stats.accolades = object.has("Accolades") ? object.getInt("Accolades") : 0;
                        // SpecialObjects entries are matched by Type. Unknown types are skipped,
                        // and if a type appears twice, the last count is kept.
                        if (object.has("SpecialObjects")) {
                            JSONArray jsonArray = object.getJSONArray("SpecialObjects");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String type = jsonObject.getString("Type");
                                int count = jsonObject.getInt("Count");
                                switch (type) {
                                    case "Candies":
                                        stats.candies = count;
                                        break;
                                    case "Leaves":
                                        stats.leaves = count;
                                        break;
                                    case "Presents":
                                        stats.presents = count;
                                        break;
                                    case "Nebulas":
                                        stats.nebulas = count;
                                        break;
                                    case "Eggs":
                                        stats.eggs = count;
                                        break;
                                    case "Suns":
                                        stats.suns = count;
                                        break;
                                    case "Beads":
                                        stats.beads = count;
                                        break;
                                    case "Drops":
                                        stats.drops = count;
                                        break;
                                    case "Moons":
                                        stats.moons = count;
                                        break;
                                    case "Notes":
                                        stats.notes = count;
                                        break;
                                    case "Snowflakes":
                                        stats.snowflakes = count;
                                        break;
                                    case "Pumpkins":
                                        stats.pumpkins = count;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        // Achievement ids are narrowed to short before the lookup. Ids with no
                        // known Achievement are dropped rather than causing a failure.
                        JSONArray jsonArray = object.getJSONArray("AchievementsEarned");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Achievement achievement = (Achievement) Achievement.BY_ID.get((short) jsonArray.getInt(i));
                            if (achievement != null) {
                                stats.achievements.add(achievement);
                            }
                        }
                        // loaded is set only after every field has parsed, because any
                        // JSONException above leaves the method before this point.
                        stats.loaded = true;
                        statsView.showStats(stats, clan, null, error, accountName, nameColors, false, null, true, null,
                                null, null, null, null, null, false, null, false);
                    }
                    return;
                }
            case 25:
                {
                    WebService service = (WebService) owner;
                    PurchaseResultListener listener = (PurchaseResultListener) extra;
                    // Success requires both a null error and a non-null object. Any failure
                    // reports item id 0, an empty type and false, and leaves the coin balances
                    // untouched.
                    if (error == null && object != null) {
                        String itemType = object.getString("ItemType");
                        int itemId = object.getInt("ItemID");
                        object.getInt("CoinsSpent");
                        MainActivity activity = service.activity;
                        activity.coins.set(object.getLong("Coins"));
                        activity.clanCoins.set(object.getLong("ClanCoins"));
                        listener.onPurchaseResult(itemId, itemType, true);
                    } else {
                        listener.onPurchaseResult(0, "", false);
                    }
                    return;
                }
            case 26:
                {
                    // Parses the full account status, updates the profile's clan data and the
                    // account state, then forwards everything to the listener. The previous clan
                    // role must be read before it is overwritten, so the clan-left check below can
                    // compare old and new.
                    WebService service = (WebService) owner;
                    AccountStatusListener listener = (AccountStatusListener) extra;
                    boolean hasFriendRequests = object.getBoolean("HasFriendRequests");
                    boolean hasClanInvites = object.getBoolean("HasClanInvites");
                    String clanName = object.getString("ClanName");
                    byte[] clanColors = WebService.readColors("ClanColors", object);
                    boolean showRateRequest = object.has("ShowRateRequest") && !object.isNull("ShowRateRequest")
                            ? object.getBoolean("ShowRateRequest") : false;
                    ClanRole none = ClanRole.NONE;
                    ClanRole role;
                    try {
                        // Only IllegalArgumentException falls back to NONE here. A missing
                        // ClanRole key therefore throws JSONException out of onResponse, unlike in
                        // the friend and stats parsers.
                        role = ClanRole.fromString(object.getString("ClanRole"));
                    } catch (IllegalArgumentException e) {
                        role = none;
                    }
                    MainActivity activity = service.activity;
                    UserProfile profile = activity.profile;
                    ClanRole previousRole = profile.clanRole;
                    profile.clanRole = role;
                    // Without a role, the clan name is cleared even if the server sent one. The
                    // clan colors are stored in either case.
                    if (role == none) {
                        profile.clanName = null;
                    } else {
                        profile.clanName = clanName;
                    }
                    profile.setClanColors(clanColors);
                    // An optional string becomes null when it is absent or JSON null.
                    // onAccountStatus tests for null before adding it to the message dialog.
                    String motd = object.has("MOTD") && !object.isNull("MOTD") ? object.getString("MOTD") : null;
                    String serverMessage = object.has("ServerMessage") && !object.isNull("ServerMessage")
                            ? object.getString("ServerMessage") : null;
                    boolean newMail = object.has("NewMail") ? object.getBoolean("NewMail") : false;
                    // These flags check has() first, so an absent key reads as false. A present
                    // key still goes through getBoolean.
                    boolean brandNewMail = object.has("BrandNewMail") && object.getBoolean("BrandNewMail");
                    boolean serverMail = object.has("ServerMail") && object.getBoolean("ServerMail");
                    AccountState state = activity.accountState;
                    state.serverMail = serverMail;
                    state.statusLoaded = true;
                    int birthday;
                    int birthdayPlasma;
                    // A birthday of -1 with 0 plasma means no birthday reward; onAccountStatus
                    // skips the reward only on exactly -1.
                    if (object.has("birthday") && !object.isNull("birthday")) {
                        birthday = object.getInt("birthday");
                        birthdayPlasma = object.getInt("birthdayPlasma");
                    } else {
                        birthday = -1;
                        birthdayPlasma = 0;
                    }
                    activity.coins.set(object.getLong("Coins"));
                    boolean massBoostEnabled = object.has("massBoostEnabled") && object.getBoolean("massBoostEnabled");
                    // MassBoost and MassBoostDurationS are required, while massBoostEnabled is
                    // optional.
                    int massBoost = object.getInt("MassBoost");
                    int massBoostDurationS = object.getInt("MassBoostDurationS");
                    boolean showHalloweenAd = object.has("ShowHalloweenAd") && object.getBoolean("ShowHalloweenAd");
                    boolean showXMasAd = object.has("ShowXMasAd") && object.getBoolean("ShowXMasAd");
                    boolean showVDayAd = object.has("ShowVDayAd") && object.getBoolean("ShowVDayAd");
                    // BanUntilUtc is parsed only when it is present and not JSON null. In this
                    // class's onAccountStatus, a non-null date shows the ban dialog and signs out.
                    Date banUntil = object.has("BanUntilUtc") && !object.isNull("BanUntilUtc")
                            ? UiHelper.parseUtcDate(object.getString("BanUntilUtc")) : null;
                    String banReason = object.has("banReason") ? object.getString("banReason") : null;
                    // the player has just left the clan
                    if (previousRole != none && role == none) {
                        // This fires only on a transition from a real role to NONE. Repeated
                        // statuses while the player is outside a clan do not call onClanLeft
                        // again.
                        activity.clanManager.onClanLeft();
                    }
                    listener.onAccountStatus(hasFriendRequests, hasClanInvites, motd, serverMessage, showRateRequest,
                            newMail, brandNewMail, birthday, birthdayPlasma, massBoostEnabled, massBoost,
                            massBoostDurationS, showHalloweenAd, showXMasAd, showVDayAd, banUntil, banReason);
                    return;
                }
            case 27:
                // Delegates to parseFriendRequests, which expects owner to be a WebService and
                // extra a FriendRequestsListener.
                parseFriendRequests(object);
                return;
            default:
                {
                    // Every kind not listed above is treated as the client configuration reply.
                    WebService service = (WebService) owner;
                    ConfigListener listener = (ConfigListener) extra;
                    // The override map starts from what newOverrideMap returns for the service. It
                    // then gains an entry for each region key found in ServerAddressOverrides.
                    HashMap map = ServiceUtils.newOverrideMap(service);
                    if (object.has("ServerAddressOverrides")) {
                        JSONObject jsonObject = object.getJSONObject("ServerAddressOverrides");
                        Region[] regions = Region.VALUES;
                        // Only the first 13 entries of Region.VALUES are checked, so keys for any
                        // other region in the JSON are ignored. VALUES needs at least 13 entries
                        // for this loop.
                        for (int i = 0; i < 13; i++) {
                            Region region = regions[i];
                            if (jsonObject.has(region.key)) {
                                String key = region.key;
                                map.put(key, jsonObject.getString(key));
                            }
                        }
                    }
                    // Each id list and clan list is optional. A missing key gives an empty list,
                    // never null, so onConfig can build sets from the lists directly.
                    ArrayList modIds = new ArrayList<>();
                    if (object.has("ModAIDs")) {
                        JSONArray jsonArray = object.getJSONArray("ModAIDs");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            modIds.add(Integer.valueOf(jsonArray.getInt(i)));
                        }
                    }
                    ArrayList youtuberIds = new ArrayList<>();
                    if (object.has("YTAIDs")) {
                        JSONArray jsonArray = object.getJSONArray("YTAIDs");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            youtuberIds.add(Integer.valueOf(jsonArray.getInt(i)));
                        }
                    }
                    ArrayList clanAllies = new ArrayList<>();
                    if (object.has("clanAllies")) {
                        JSONArray jsonArray = object.getJSONArray("clanAllies");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            clanAllies.add(jsonArray.getString(i));
                        }
                    }
                    ArrayList clanEnemies = new ArrayList<>();
                    if (object.has("clanEnemies")) {
                        JSONArray jsonArray = object.getJSONArray("clanEnemies");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            clanEnemies.add(jsonArray.getString(i));
                        }
                    }
                    ArrayList friendIds = new ArrayList<>();
                    if (object.has("FriendAIDs")) {
                        JSONArray jsonArray = object.getJSONArray("FriendAIDs");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            friendIds.add(Integer.valueOf(jsonArray.getInt(i)));
                        }
                    }
                    int uploadSizeLimit = object.getInt("UploadSizeLimitBytes");
                    // Pet uploads default to a quarter of the skin limit using integer division:
                    // 100000 bytes gives 25000, and 10 gives 2.
                    int defaultPetLimit = uploadSizeLimit / 4;
                    int petUploadSizeLimit = object.has("UploadPetSizeLimitBytes")
                            ? object.getInt("UploadPetSizeLimitBytes") : defaultPetLimit;
                    boolean freeTourneys;
                    if (object.has("freeTourneys") && object.getBoolean("freeTourneys")) {
                        freeTourneys = true;
                    } else {
                        freeTourneys = false;
                    }
                    boolean freeArenas;
                    if (object.has("freeArenas") && object.getBoolean("freeArenas")) {
                        freeArenas = true;
                    } else {
                        freeArenas = false;
                    }
                    // aoausp falls back to 0.0 when the key is absent.
                    double aoausp = object.has("aoausp") ? object.getDouble("aoausp") : 0.0;
                    if (object.has("TutorialVYTID")) {
                        MainActivity.tutorialVerticalVideoId = object.getString("TutorialVYTID");
                    }
                    if (object.has("TutorialHYTID")) {
                        MainActivity.tutorialHorizontalVideoId = object.getString("TutorialHYTID");
                    }
                    if (object.has("GameModeYTIDs")) {
                        JSONArray jsonArray = object.getJSONArray("GameModeYTIDs");
                        // The array position is the game mode number; for example, index 3 is
                        // passed to GameMode.fromByte as 3. Empty strings, and modes without a
                        // GameModeInfo, keep their previous video id.
                        for (int modeIndex = 0; modeIndex < jsonArray.length(); modeIndex++) {
                            String videoId = jsonArray.getString(modeIndex);
                            if (!videoId.isEmpty()) {
                                GameMode mode = GameMode.fromByte((byte) modeIndex);
                                GameModeInfo info = (GameModeInfo) GameModeInfo.BY_MODE.get(mode);
                                if (info != null) {
                                    info.videoId = videoId;
                                }
                            }
                        }
                    }
                    if (object.has("RIP")) {
                        // RIP is written straight into the account state and is not part of the
                        // onConfig call.
                        service.activity.accountState.rip = object.getDouble("RIP");
                    }
                    // SkinURLBase and UploadSizeLimitBytes are required. The listener receives
                    // every parsed value, including the freeTourneys and freeArenas flags.
                    listener.onConfig(object.getString("SkinURLBase"), uploadSizeLimit, map, modIds, clanAllies,
                            clanEnemies, petUploadSizeLimit, youtuberIds, friendIds, freeTourneys, freeArenas, aoausp);
                    return;
                }
        }
    }

    @Override
    public final void onProductDetails(BillingStatus result, List list) {
        // Posts a BillingUiCall carrying the manager, status, callback and product list to the UI
        // thread, where the callback is then handled.
        BillingManager manager = (BillingManager) owner;
        CallbackRef callback = (CallbackRef) extra;
        BillingUiCall call = new BillingUiCall(manager, result, callback, list, 8);
        manager.activity.runOnUiThread(call);
    }

    @Override
    public final Object then(TaskResult task) {
        // Continuation for task chains. Kind 6 may replace the task with a follow-up task; any
        // other kind clears a pending token key and returns the task unchanged.
        switch (kind) {
            case 6:
                {
                    Context context = (Context) owner;
                    Intent intent = (Intent) extra;
                    // The intent is sent again through ServiceStarter.bindAndSend only when
                    // isModernPlatform is true and the result is exactly 402. That result is then
                    // mapped by ResultMapper on an InlineExecutor; in every other case the
                    // original task is returned. Because of the short-circuit, the Integer cast on
                    // getResult runs only on a modern platform.
                    return ApiLevel.isModernPlatform() && ((Integer) task.getResult()).intValue() == 402
                            ? ServiceStarter.bindAndSend(context, intent).continueWith(new InlineExecutor(2),
                                    new ResultMapper(4))
                            : task;
                }
            default:
                {
                    TokenRequestTracker tracker = (TokenRequestTracker) owner;
                    String key = (String) extra;
                    // The key is removed under the tracker's lock, and the task is returned while
                    // the lock is still held. The key is therefore gone before anything continues
                    // from the returned task.
                    synchronized (tracker) {
                        tracker.pending.remove(key);
                        return task;
                    }
                }
        }
    }

    @Override
    public final void onConfirm() {
        // Stores the chosen option's value in ClientState.selection even when the fragment is
        // detached. It navigates back only if the fragment still has an activity.
        BaseFragment fragment = (OptionListFragment) owner;
        Option option = (Option) extra;
        ClientState.selection.set(option.value);
        MainActivity activity = fragment.activity;
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    @Override
    public final void onUserEarnedReward(RewardItem reward) {
        AccountState state = (AccountState) owner;
        RewardAdHost host = (RewardAdHost) extra;
        // activeBoost takes pendingBoost only when the type is "boost" and the amount is positive.
        // The host's listener is notified in either case, as long as host is not null.
        if (reward.getType().equals("boost") && reward.getAmount() > 0) {
            // pendingBoost must already hold the boost to activate. This only copies it; the
            // reward amount is checked but never stored.
            state.activeBoost = state.pendingBoost;
        }
        if (host != null) {
            host.listener.onRewardDone();
        }
    }

    @Override
    public final Object execute() {
        // Kind 3 deletes uploaded events by id. Any other kind records dropped-event counts in the
        // client health store. Both branches return null.
        int selected = kind;
        Object second = extra;
        Object first = owner;
        switch (selected) {
            case 3:
                {
                    EventUploader uploader = (EventUploader) first;
                    Iterable iterable = (Iterable) second;
                    EventStore store = (EventStore) uploader.eventStore;
                    // An empty iterable skips the statement entirely, so toIdList is never asked
                    // to render an empty id list.
                    if (iterable.iterator().hasNext()) {
                        String sql = "DELETE FROM events WHERE _id in " + EventStore.toIdList(iterable);
                        store.getDatabase().compileStatement(sql).execute();
                    }
                    return null;
                }
            default:
                {
                    EventUploader uploader = (EventUploader) first;
                    Map map = (Map) second;
                    // Each entry maps a string key to an Integer count, widened here to long.
                    // Every entry becomes its own transaction in the client health store, always
                    // with DropReason.INVALID_PAYLOD.
                    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                        long count = ((Integer) entry.getValue()).intValue();
                        DropReason reason = DropReason.INVALID_PAYLOD;
                        String key = (String) entry.getKey();
                        EventStore store = (EventStore) uploader.clientHealthStore;
                        store.runInTransaction(new DroppedEventTask(count, key, reason));
                    }
                    return null;
                }
        }
    }

    @Override
    public final void onFileReady(File file) {
        FileSlave slave = (FileSlave) owner;
        SlaveListener listener = (SlaveListener) extra;
        // The listener and file are stored on the slave before its onReady hook runs, so the hook
        // sees both. If no hook is set, nothing else happens.
        slave.listener = listener;
        slave.file = file;
        Runnable onReady = slave.onReady;
        if (onReady != null) {
            onReady.run();
        }
    }

    @Override
    public final void onDone() {
        Context context = (MainActivity) owner;
        DoneListener listener = (DoneListener) extra;
        // Shows a DONE dialog with an empty body, then forwards to the optional chained
        // DoneListener.
        UiHelper.showMessage(context, context.getString(R.string.DONE), "", context.getString(R.string.OK), null);
        if (listener != null) {
            listener.onDone();
        }
    }

    @Override
    public final void onPricesLoaded(ArrayList list) {
        WriteMailFragment fragment = (WriteMailFragment) owner;
        Section section = (Section) extra;
        if (fragment.activity != null) {
            for (PriceEntry entry : (ArrayList<PriceEntry>) list) {
                // The wanted key is WRITE_MAIL when section is ACCOUNT and WRITE_MAIL_CLAN for any
                // other section. Only the first matching entry is used. With no match, the cost
                // and the send button's enabled state stay unchanged.
                if (!entry.key.equals(section == Section.ACCOUNT ? "WRITE_MAIL" : "WRITE_MAIL_CLAN")) {
                    continue;
                }
                fragment.mailCost = entry.price;
                TextView costView = fragment.costView;
                ServiceUtils.appendAndSetText(new StringBuilder(""), entry.price, costView);
                fragment.sendButton.setEnabled(true);
                break;
            }
            // The counter is refreshed whether or not a price matched, showing the current length
            // over 1024; for example, 37 typed characters give "37/1024".
            fragment.counterView.setText(fragment.messageInput.getText().toString().length() + "/1024");
            fragment.onLoaded(section);
        }
    }

    @Override
    public final void onConfig(String skinUrlBase, int uploadSizeLimit, HashMap addressOverrides, ArrayList modIds,
            ArrayList clanAllies, ArrayList clanEnemies, int petUploadSizeLimit, ArrayList youtuberIds,
            ArrayList friendIds, boolean freeTourneys, boolean freeArenas, double aoausp) {
        // Applies a client configuration: skin URL base, upload limits, region address overrides,
        // the moderator, YouTuber, ally, enemy and friend sets, and aoausp. It then forwards the
        // unchanged arguments to the optional chained ConfigListener.
        MainActivity activity = (MainActivity) owner;
        ConfigListener listener = (ConfigListener) extra;
        // A null skinUrlBase keeps the profile's current value, and an equal value is not written
        // again.
        if (skinUrlBase != null) {
            UserProfile profile = activity.profile;
            if (!skinUrlBase.equals(profile.skinUrlBase)) {
                profile.skinUrlBase = skinUrlBase;
            }
        }
        // The upload limits are static fields, so the new values apply everywhere SkinEntry reads
        // them.
        SkinEntry.maxUploadBytes = uploadSizeLimit;
        SkinEntry.maxPetUploadBytes = petUploadSizeLimit;
        // Entries are added to the static ADDRESS_OVERRIDES map. Regions absent from
        // addressOverrides keep any override they already had.
        for (Map.Entry entry : (Set<Map.Entry>) addressOverrides.entrySet()) {
            HashMap overrides = ServerListFragment.ADDRESS_OVERRIDES;
            String key = (String) entry.getKey();
            Region region;
            try {
                region = Region.fromName(key);
            } catch (Exception e) {
                // A key that Region.fromName rejects is mapped by name: BRAZIL to SOUTH_AMERICA,
                // EUROPE to WESTERN_EUROPE, and anything else to FALLBACK. Several unknown keys
                // all write the FALLBACK entry, so the last one in map iteration order wins.
                region = key.equals("BRAZIL") ? Region.SOUTH_AMERICA
                        : key.equals("EUROPE") ? Region.WESTERN_EUROPE : Region.FALLBACK;
            }
            overrides.put(region, (String) entry.getValue());
        }
        // Every list is copied into a fresh HashSet. This replaces the previous set wholesale and
        // drops duplicate ids.
        HashSet set = new HashSet<>(modIds);
        ClientConfig config = activity.clientConfig;
        config.moderatorIds = set;
        // isModerator tests the account id against the list, so activity.account must be available
        // when the config arrives.
        config.isModerator = modIds.contains(activity.account.getId());
        activity.youtuberIds = new HashSet<>(youtuberIds);
        activity.allyClans = new HashSet<>(clanAllies);
        activity.enemyClans = new HashSet<>(clanEnemies);
        activity.friendIds = new HashSet<>(friendIds);
        MainApplication.instance.aoausp = aoausp;
        if (listener != null) {
            listener.onConfig(skinUrlBase, uploadSizeLimit, addressOverrides, modIds, clanAllies, clanEnemies,
                    petUploadSizeLimit, youtuberIds, friendIds, freeTourneys, freeArenas, aoausp);
        }
    }

    @Override
    public final void onSelected(int index) {
        ServerListFragment fragment = (ServerListFragment) owner;
        ServerEntry server = (ServerEntry) extra;
        // Passes the server entry stored at construction, together with the picked index, to the
        // fragment.
        fragment.onServerPicked(server, index);
    }

    @Override
    public final void onComplete(TaskResult task) {
        IntentProcessor processor = (IntentProcessor) owner;
        Intent intent = (Intent) extra;
        // The task is not inspected, so the stored intent is finished whatever the task's outcome.
        processor.finish(intent);
    }

    public final void onBillingResponse(BillingStatus result) {
        BillingManager manager = (BillingManager) owner;
        String token = (String) extra;
        // Posts a task built from the manager, the billing status and the token to the UI thread
        // of the billing manager's activity.
        n_2 task = new n_2(manager, result, token, 8);
        manager.activity.runOnUiThread(task);
    }

    public final void startAppTask() {
        y_2 settings = (y_2) owner;
        String appId = (String) extra;
        // Starts a one-time background job for appId only when both the settings flag and the
        // tracking setting are on. Each stage is wrapped so that any Throwable is reported to
        // CrashGuard instead of propagating.
        if (!CrashGuard.isDisabled(AppIdTask.class)) {
            try {
                boolean enabled = false;
                // A null settings object counts as disabled.
                boolean featureOn = settings != null && settings.i;
                // If UserSettingsStore is disabled in CrashGuard, or loading it throws, enabled
                // stays false and the job is not started.
                if (!CrashGuard.isDisabled(UserSettingsStore.class)) {
                    try {
                        UserSettingsStore.INSTANCE.ensureLoaded();
                        enabled = UserSettingsStore.trackingSetting.isEnabled();
                    } catch (Throwable e) {
                        CrashGuard.report(UserSettingsStore.class, e);
                    }
                }
                if (featureOn && enabled) {
                    AppIdTask task = AppIdTask.INSTANCE;
                    if (!CrashGuard.isDisabled(task)) {
                        try {
                            // runs at most once per process
                            if (!AppIdTask.started) {
                                // started is set before execute is called. If the submission
                                // throws, the flag stays true, and a later call does not try
                                // again.
                                AppIdTask.started = true;
                                SdkCore.getExecutor().execute(new androidx.activity.b_2(6, appId));
                            }
                        } catch (Throwable e) {
                            CrashGuard.report(task, e);
                        }
                    }
                }
            } catch (Throwable e) {
                // The outer catch covers failures outside the two inner guarded calls and reports
                // them under AppIdTask.
                CrashGuard.report(AppIdTask.class, e);
            }
        }
    }

    /**
     * The parameter order is owner, kind, extra, which differs from the field order kind, owner,
     * extra. No value is checked here; each callback casts what it receives.
     */
    public ServerMessageHandler(Object owner, int kind, Object extra) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }
}
