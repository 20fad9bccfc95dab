/*
 * Routes the results of many asynchronous requests back to the screens that asked for them. Each
 * instance holds a kind code and a target object, and each callback method casts the target to the
 * one class it expects. onGameModeChanged and handle branch on kind to pick the target type and
 * the parsing path. handle turns server JSON into model lists or flags and passes them to a
 * listener or fragment. Most branches that update a fragment first check that its activity field
 * is non-null and leave the views alone when it is null.
 */
package app.ui2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.internal.ads.y20;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

import app.billing.BillingCallback;
import app.billing.BillingResult;
import app.config.AppConstants;
import app.dialog.StatsHelper;
import app.dispatch.TaskDispatcher;
import app.game.GameMode;
import app.game.GuildRank;
import app.game.Record;
import app.game.ResultListener;
import app.game.Tier;
import app.network.ServerMessageHandler;
import app.res.PermissionCompat;
import sorting.Comparators;
import app.dialog.DialogHelper;
import app.team.InviteStatus;
import app.team.TeamArenaSize;
import app.util.SpanUtil;
import app.util.GameUtils;
import settings.AccountApi;
import settings.AchievementListener;
import settings.AuditListener;
import settings.BillingManager;
import settings.BitmapCallback;
import settings.ClanInvitesListener;
import settings.FilterListener;
import settings.GameModeCallback;
import settings.GridPoint;
import settings.HomeListener;
import settings.IndexedListCallback;
import settings.IndexedListSink;
import settings.ItemInfo;
import settings.JsonResponseHandler;
import settings.LabelInfo;
import settings.ListCallback;
import settings.ListCallback2;
import settings.PlayerMarker;
import settings.PlayerSummary;
import settings.ProfileListener;
import settings.ProfileVisibility;
import settings.PurchaseRecord;
import settings.PurchaseRunnable;
import settings.RankRecord;
import settings.ResponseHandler2;
import settings.ServerEntry;
import settings.ServerEventListener;
import settings.ShopSection;

/**
 * One class stands in for many callback interfaces. Which method is called and which kind was
 * given must match the target passed to the constructor: each method casts target straight to its
 * own expected class, so a mismatch throws ClassCastException at the first line.
 */
public final class ResponseCallback implements ResponseHandler2, BitmapCallback, GameModeCallback, ListCallback, ListCallback2, IndexedListCallback, IndexedListSink, BillingCallback, JsonResponseHandler {
    /**
     * Only onGameModeChanged and handle read this. In handle, 16 to 28 each pick one response
     * shape and every other value falls through to the clan-bans branch. In onGameModeChanged, 4
     * picks the private-game setup screen and any other value picks the advanced setup screen.
     */
    public final int kind;
    /**
     * Cast on use to a fragment, manager or listener, depending on the method called and on kind.
     */
    public final Object target;

    @Override
    public final void onResponse(int i, String str, boolean z) {
        // The response code, text and flag are ignored here; any response just triggers a redraw
        // of the clan view.
        ClanFragment2 clanFragment2 = (ClanFragment2) this.target;
        int i2 = ClanFragment2.viewMode;
        // A null activity means the fragment has no host, so the refresh is skipped.
        if (clanFragment2.activity != null) {
            clanFragment2.refreshViews();
        }
    }

    @Override
    public final void onBillingResult(BillingResult billingResult, List list) {
        BillingManager billingManager = (BillingManager) this.target;
        HashSet set = BillingManager.handledPurchases;
        billingManager.getClass();
        // The billing result and purchase list are wrapped in a PurchaseRunnable with kind 1 and
        // posted to the activity's UI thread, so purchase handling runs there instead of on the
        // thread that delivered the result.
        PurchaseRunnable purchaseRunnable = new PurchaseRunnable(1, billingResult, list, billingManager);
        billingManager.activity.runOnUiThread(purchaseRunnable);
    }

    @Override
    public final void onList(ArrayList purchaseRecords) {
        HomeListener2 homeListener2 = (HomeListener2) this.target;
        int i = HomeListener2.viewMode;
        if (homeListener2.activity != null) {
            // Records are appended to the existing list rather than replacing it, and hasPurchases
            // then tells the account panel it has data to draw.
            homeListener2.purchases.addAll(purchaseRecords);
            homeListener2.hasPurchases = true;
            homeListener2.refreshOnUiThread(PanelType.ACCOUNT);
        }
    }

    /**
     * A null list is the failure signal and only shows a toast. An empty but non-null list counts
     * as success and refreshes with nothing added. purchasesRestored is set in both cases once the
     * activity exists.
     */
    public final void onPurchasesRestored(ArrayList arrayList) {
        AccountFragment2 accountFragment2 = (AccountFragment2) this.target;
        int i = AccountFragment2.tabMode;
        MainActivity activity = accountFragment2.activity;
        if (activity != null) {
            accountFragment2.purchasesRestored = true;
            if (arrayList != null) {
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    // Each record goes through findOrAddItem, so a restored purchase already on
                    // screen is matched instead of added again as a new row.
                    accountFragment2.findOrAddItem((PurchaseRecord) it.next());
                }
                accountFragment2.refreshOnUiThread(PanelType.ACCOUNT);
                return;
            }
            Toast.makeText(activity, "Failed to find purchases for this device.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onBitmapLoaded(int i, Bitmap bitmap) {
        ClanFragment clanFragment = (ClanFragment) this.target;
        int i2 = ClanFragment.imageMode;
        Activity activity = clanFragment.activity;
        if (activity != null) {
            // The load index i is not used. The bitmap goes into a MainThreadTask built with kind
            // 14 and run on the UI thread, because view changes must happen there.
            activity.runOnUiThread(new MainThreadTask(clanFragment, 14, bitmap));
        }
    }

    @Override
    public final void onIndexedResult(ArrayList arrayList, int i) {
        ClanmateSelectFragment clanmateSelectFragment = (ClanmateSelectFragment) this.target;
        int i2 = ClanmateSelectFragment.listMode;
        if (clanmateSelectFragment.activity != null) {
            // The fragment keeps its own copy, so later changes to the list passed in do not
            // change selectedNames. The count argument i is not used.
            clanmateSelectFragment.selectedNames = new ArrayList(arrayList);
            clanmateSelectFragment.adapter.clear();
            clanmateSelectFragment.adapter.addAll(arrayList);
            clanmateSelectFragment.adapter.notifyDataSetChanged();
            clanmateSelectFragment.statusText.setVisibility(View.GONE);
            // The game's player list is only updated when at least one name came back; an empty
            // result just clears the adapter.
            if (clanmateSelectFragment.selectedNames.size() > 0) {
                clanmateSelectFragment.activity.game.updatePlayers(clanmateSelectFragment.selectedNames);
            }
        }
    }

    @Override
    public final void onGameModeChanged(GameMode gameMode) {
        // The same kind field that selects the handle branch also decides which setup screen owns
        // the spinner that started this call.
        switch (this.kind) {
            case 4:
                PrivateGameSetupFragment privateGameSetupFragment = ((SettingsSpinnerListener2) this.target).owner;
                MainActivity j = privateGameSetupFragment.activity;
                if (j != null) {
                    // A null mode keeps the current gameState mode, but the views are still
                    // reloaded from settings.
                    if (gameMode != null) {
                        j.gameState.gameMode = gameMode;
                    }
                    int i = PrivateGameSetupFragment.setupMode;
                    privateGameSetupFragment.refreshFromSettings();
                    return;
                }
                return;
            default:
                AdvancedSetupFragment advancedSetupFragment = ((SpinnerItemSelectedListener) this.target).owner;
                MainActivity j2 = advancedSetupFragment.activity;
                if (j2 != null) {
                    if (gameMode != null) {
                        // Same rule as the private-game branch: null keeps the old mode and the
                        // views still reload.
                        j2.gameState.gameMode = gameMode;
                    }
                    int i2 = AdvancedSetupFragment.setupMode;
                    advancedSetupFragment.loadSettingsIntoViews();
                    return;
                }
                return;
        }
    }

    @Override
    public final void onIndexedResult2(ArrayList arrayList, int i) {
        FriendSelectFragment friendSelectFragment = (FriendSelectFragment) this.target;
        int i2 = FriendSelectFragment.selectMode;
        if (friendSelectFragment.activity != null) {
            friendSelectFragment.selectedList = new ArrayList(arrayList);
            friendSelectFragment.friendAdapter.clear();
            friendSelectFragment.friendAdapter.addAll(arrayList);
            friendSelectFragment.friendAdapter.notifyDataSetChanged();
            friendSelectFragment.statusView.setVisibility(View.GONE);
            if (friendSelectFragment.selectedList.size() > 0) {
                friendSelectFragment.activity.game.updatePlayers(friendSelectFragment.selectedList);
            }
        }
    }

    /**
     * Fills the read-mail screen from one mail entry. It builds a coloured status tag for both
     * sender and recipient, then shows the date, subject and body, and finally hides the progress
     * view.
     */
    public final void onStatusChanged(ServerEntry serverEntry) {
        ReadMailFragment readMailFragment = (ReadMailFragment) this.target;
        if (readMailFragment.activity == null) {
            return;
        }
        readMailFragment.mail = serverEntry;
        int ownId = readMailFragment.activity.networkClient.getAccountId();
        int fromId = serverEntry.senderId;
        // Reply and block are only enabled for mail from another account. Delete is enabled for
        // every mail, including one you sent yourself.
        if (fromId != ownId) {
            readMailFragment.replyButton.setEnabled(true);
            readMailFragment.blockButton.setEnabled(true);
        }
        readMailFragment.deleteButton.setEnabled(true);
        // Moderator ids come from the game object, while YouTuber and supporter ids come from the
        // activity itself.
        boolean fromM = readMailFragment.activity.game.moderatorIds.contains(fromId);
        boolean fromY = readMailFragment.activity.youtuberIds.contains(fromId);
        boolean fromS = readMailFragment.activity.supporterIds.contains(fromId);
        // A sender id of -1 is marked with the computer glyph.
        boolean fromPC = fromId == -1;
        int clr = PermissionCompat.getColorCompat(readMailFragment.activity, R.color.SkyBlue);
        // The tag opens with "[" and gains a prefix for each flag set. For a moderator with id 42
        // and no other flags, the result is "[" plus the MOD string, a space, then "42]".
        String string = "[";
        if (fromM) {
            string = "[" + readMailFragment.getString(R.string.MOD) + " ";
        }
        if (fromY) {
            string = SpanUtil.builderOf(string).append(readMailFragment.getString(R.string.YT)).append(" ").toString();
        }
        if (fromS) {
            string = DialogHelper.concat(string, "❤");
        }
        String fromTag = (fromPC ? DialogHelper.concat(string, "💻") : string) + fromId + "]";
        // The length is taken before the space and sender name are added, so the colour span
        // covers only the bracketed tag.
        int length1 = fromTag.length();
        SpannableString ss = new SpannableString(TextUtils.concat(fromTag, " ", serverEntry.senderName));
        // GameUtils.tagColor picks the tag colour from the SkyBlue base and the four flags.
        int fromColor = GameUtils.tagColor(clr, fromM, fromY, fromS, fromPC);
        // Flag 18 is Spanned.SPAN_INCLUSIVE_EXCLUSIVE. The span runs from 0 to the tag length, and
        // the name after it keeps the default text colour.
        ss.setSpan(new ForegroundColorSpan(fromColor), 0, length1, 18);
        readMailFragment.fromText.setText(ss);
        // The recipient tag is built the same way as the sender's, from the recipient id and the
        // same three id sets.
        int toId = serverEntry.recipientId;
        boolean toM = readMailFragment.activity.game.moderatorIds.contains(toId);
        boolean toY = readMailFragment.activity.youtuberIds.contains(toId);
        boolean toS = readMailFragment.activity.supporterIds.contains(toId);
        boolean toPC = toId == -1;
        int toClr = PermissionCompat.getColorCompat(readMailFragment.activity, R.color.SkyBlue);
        String toString = "[";
        if (toM) {
            toString = "[" + readMailFragment.getString(R.string.MOD) + " ";
        }
        if (toY) {
            toString = SpanUtil.builderOf(toString).append(readMailFragment.getString(R.string.YT)).append(" ").toString();
        }
        if (toS) {
            toString = DialogHelper.concat(toString, "❤");
        }
        String toTag = (toPC ? DialogHelper.concat(toString, "💻") : toString) + toId + "]";
        int length2 = toTag.length();
        // toTag always holds at least "[" and "]", so this test always adds the space, matching
        // the sender line.
        CharSequence toPrefix = toTag.length() > 0 ? TextUtils.concat(toTag, " ") : toTag;
        SpannableString ss2 = new SpannableString(TextUtils.concat(toPrefix, serverEntry.recipientName));
        int toColor = GameUtils.tagColor(toClr, toM, toY, toS, toPC);
        ss2.setSpan(new ForegroundColorSpan(toColor), 0, length2, 18);
        readMailFragment.toText.setText(ss2);
        // Style 3 is DateFormat.SHORT for both date and time, formatted in the device's default
        // locale.
        DateFormat df = DateFormat.getDateTimeInstance(3, 3, Locale.getDefault());
        readMailFragment.dateText.setText(df.format(serverEntry.sentAt));
        readMailFragment.subjectText.setText(serverEntry.subject);
        readMailFragment.bodyText.setText(serverEntry.body);
        // The progress view is hidden only after every field is filled, so a half-drawn mail is
        // never shown without it.
        readMailFragment.progressView.setVisibility(View.GONE);
    }

    @Override
    public final void onItemsLoaded(ArrayList arrayList) {
        SelectTeamFragment selectTeamFragment = (SelectTeamFragment) this.target;
        int i = SelectTeamFragment.mode;
        if (selectTeamFragment.activity != null) {
            // The adapter is cleared first, so the list always shows the latest response only.
            selectTeamFragment.teamAdapter.clear();
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                ShopSection shopSection = (ShopSection) it.next();
                // Only sections whose theme status is neither NONE nor INVITED are considered at
                // all.
                if (shopSection.theme != InviteStatus.NONE && shopSection.theme != InviteStatus.INVITED) {
                    // i2 counts members with CAPTAIN or MEMBER status. i3 counts those plus
                    // INVITED. Items with id -1 are counted in neither, but they still count in
                    // size. Example: size 3 with a captain, a member and one id -1 item gives i2=2
                    // and i3=2. Mode 1 rejects it (2≠3), mode 2 keeps it (2<3).
                    int size = shopSection.items.size();
                    int i2 = 0;
                    int i3 = 0;
                    for (ItemInfo itemInfo : (List<ItemInfo>) shopSection.items) {
                        if (itemInfo.id != -1) {
                            if (itemInfo.membership == InviteStatus.CAPTAIN || itemInfo.membership == InviteStatus.MEMBER) {
                                i2++;
                                i3++;
                            }
                            if (itemInfo.membership == InviteStatus.INVITED) {
                                i3++;
                            }
                        }
                    }
                    // mode 1 keeps only full teams, mode 2 only teams with a slot neither filled nor invited
                    boolean sectionPasses = true;
                    // Any mode other than 1 or 2 keeps every section that passed the status check.
                    if (SelectTeamFragment.mode == 1) {
                        sectionPasses = i2 == size;
                    } else if (SelectTeamFragment.mode == 2) {
                        sectionPasses = i3 < size;
                    }
                    if (sectionPasses) {
                        selectTeamFragment.teamAdapter.add(shopSection);
                    }
                }
            }
            selectTeamFragment.teamAdapter.notifyDataSetChanged();
            // The test uses the unfiltered input. If every section is filtered out but the input
            // was not empty, the status view is still hidden over an empty list.
            if (arrayList.size() > 0) {
                selectTeamFragment.statusView.setVisibility(View.GONE);
            } else {
                selectTeamFragment.statusView.setText(R.string.No_Teams);
            }
        }
    }

    @Override
    public final void handle(String str, JSONObject jSONObject) throws JSONException {
        // Each branch parses one response shape and hands the result to the target cast for that
        // kind. Missing required keys make the getters throw JSONException, which leaves handle
        // before the listener is called.
        switch (this.kind) {
            case 16:
                ListCallback2 listCallback2 = (ListCallback2) this.target;
                y20 statusCodes = AccountApi.statusCodes;
                ArrayList arrayList = new ArrayList();
                // Each team is parsed inside its own try, so a team that fails to parse is dropped
                // and the remaining teams are still delivered.
                JSONArray jSONArray = jSONObject.getJSONArray("Teams");
                for (int i = 0; i < jSONArray.length(); i++) {
                    try {
                        JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                        int i2 = jSONObject2.getInt("Id");
                        String string = jSONObject2.getString("Name");
                        String string2 = jSONObject2.getString("TeamArenaSize");
                        TeamArenaSize[] values = TeamArenaSize.VALUES;
                        TeamArenaSize lTargetTas = null;
                        // Only the first two TeamArenaSize values are checked against the label.
                        // An unknown label leaves the size null and does not drop the team.
                        for (int i3 = 0; i3 < 2; i3++) {
                            TeamArenaSize values7 = values[i3];
                            if (values7.label.equals(string2)) {
                                lTargetTas = values7;
                                break;
                            }
                        }
                        String string3 = jSONObject2.getString("MyMembership");
                        InviteStatus[] values2 = InviteStatus.VALUES;
                        InviteStatus lTargetInvStat = null;
                        // The membership code is matched against the first four InviteStatus
                        // values; no match leaves the status null.
                        for (int i4 = 0; i4 < 4; i4++) {
                            InviteStatus lInvitStat = values2[i4];
                            if (lInvitStat.code.equals(string3)) {
                                lTargetInvStat = lInvitStat;
                                break;
                            }
                        }
                        boolean mayhem = jSONObject2.getBoolean("Mayhem");
                        ArrayList arrayList2 = new ArrayList();
                        JSONArray jSONArray2 = jSONObject2.getJSONArray("Members");
                        // Members have their own try as well, so one bad member entry is skipped
                        // while its team is kept.
                        for (int i5 = 0; i5 < jSONArray2.length(); i5++) {
                            try {
                                JSONObject jSONObject3 = jSONArray2.getJSONObject(i5);
                                int i6 = jSONObject3.getInt("Id");
                                String str2 = jSONObject3.getString("Name");
                                String str3 = jSONObject3.getString("Membership");
                                InviteStatus membership = null;
                                InviteStatus[] lTargetInvStats = InviteStatus.VALUES;
                                for (int i7 = 0; i7 < 4; i7++) {
                                    InviteStatus status = lTargetInvStats[i7];
                                    if (status.code.equals(str3)) {
                                        membership = status;
                                        break;
                                    }
                                }
                                // A member whose membership code matched nothing is still added,
                                // with a null membership.
                                arrayList2.add(new ItemInfo(i6, str2, membership));
                            } catch (Exception memberError) {
                                Level level = Level.SEVERE;
                                memberError.getMessage();
                            }
                        }
                        ShopSection shopSection = new ShopSection(i2, string, mayhem, lTargetTas, arrayList2, lTargetInvStat);
                        arrayList.add(shopSection);
                    } catch (Exception e) {
                        Level level = Level.SEVERE;
                        e.getMessage();
                    }
                }
                // The listener is called even when no team parsed, in which case it gets an empty
                // list.
                listCallback2.onItemsLoaded(arrayList);
                break;
            case 17:
                IndexedListCallback indexedListCallback = (IndexedListCallback) this.target;
                y20 statusCodes2 = AccountApi.statusCodes;
                String clanName = jSONObject.getString("ClanName");
                // The clan name and colours are read once and the same array is set on every
                // member record.
                byte[] clanColors = AccountApi.parseByteArray("ClanColors", jSONObject);
                JSONArray clanMembers = jSONObject.getJSONArray("ClanMembers");
                ArrayList arrayList3 = new ArrayList();
                for (int i5 = 0; i5 < clanMembers.length(); i5++) {
                    JSONObject jSONObject5 = clanMembers.getJSONObject(i5);
                    Record record = new Record();
                    record.id = jSONObject5.getInt("Id");
                    record.name = GameUtils.createColoredSpannable(jSONObject5.getString("Name"), false, AccountApi.parseAccountColors(jSONObject5));
                    record.lastPlayed = StatsHelper.parseDate(jSONObject5.getString("LastPlayedUtc"));
                    // The join date is optional and stays null when absent. Note the lower-case
                    // key, unlike LastPlayedUtc.
                    record.joinedClan = jSONObject5.has("joinedClanUtc") ? StatsHelper.parseDate(jSONObject5.getString("joinedClanUtc")) : null;
                    record.xp = jSONObject5.getLong("XP");
                    record.clanName = clanName;
                    record.clanColors = clanColors;
                    try {
                        // An unreadable or unknown role sets GuildRank.invalid instead of stopping
                        // the whole member list.
                        record.clanRole = GuildRank.fromName(jSONObject5.getString("Role"));
                    } catch (Exception e2) {
                        record.clanRole = GuildRank.invalid;
                    }
                    // When the key is missing, permission to join or start a clan war defaults to
                    // true, while skin upload and MOTD permission default to false.
                    record.canJoinClanWar = !jSONObject5.has("CanJoinClanWar") || jSONObject5.getBoolean("CanJoinClanWar");
                    record.canStartClanWar = !jSONObject5.has("CanStartClanWar") || jSONObject5.getBoolean("CanStartClanWar");
                    record.canUploadClanSkin = jSONObject5.has("CanUploadClanSkin") && jSONObject5.getBoolean("CanUploadClanSkin");
                    record.canSetMotd = jSONObject5.has("CanSetMOTD") && jSONObject5.getBoolean("CanSetMOTD");
                    // Without a BFF key, the record keeps whatever default Record gives bff.
                    if (jSONObject5.has("BFF")) {
                        record.bff = jSONObject5.getBoolean("BFF");
                    }
                    arrayList3.add(record);
                }
                // The server's totalMembers value goes alongside the list and is not derived from
                // its size.
                indexedListCallback.onIndexedResult(arrayList3, jSONObject.getInt("totalMembers"));
                break;
            case 18:
                ServerEventListener serverEventListener = (ServerEventListener) this.target;
                y20 serverEventListeners = AccountApi.statusCodes;
                ArrayList arrayList4 = new ArrayList();
                JSONArray purchases = jSONObject.getJSONArray("purchasedRooms");
                for (int q = 0; q < purchases.length(); q++) {
                    int i9 = purchases.getInt(q);
                    // Indexes 0 to 7 map to Tier.VALUES and anything else becomes null. Example:
                    // [2, 9] becomes [VALUES[2], null], and the null is skipped below.
                    arrayList4.add(i9 >= 0 && i9 < 8 ? Tier.VALUES[i9] : null);
                }
                RoomShopFragment room2 = (RoomShopFragment) serverEventListener;
                room2.getClass();
                for (Tier lTier2 : (ArrayList<Tier>) arrayList4) {
                    if (lTier2 != null) {
                        // The slot is chosen by the tier's code field, not by its position in the
                        // JSON array.
                        room2.roomSlots[lTier2.code].purchased = true;
                    }
                }
                room2.refreshRooms();
                room2.loadingView.setVisibility(View.GONE);
                break;
            case 19:
                AchievementListener achievementListener = (AchievementListener) this.target;
                y20 achievementListener2 = AccountApi.statusCodes;
                // Both maps are keyed by the AchievementType integer. Percent is stored for every
                // entry, but a date only when one parses.
                ConcurrentHashMap percentMap = new ConcurrentHashMap();
                ConcurrentHashMap dateMap = new ConcurrentHashMap();
                JSONArray jSONArray3 = jSONObject.getJSONArray("AchievementStats");
                for (int r = 0; r < jSONArray3.length(); r++) {
                    JSONObject jSONObject6 = jSONArray3.getJSONObject(r);
                    Integer integer = jSONObject6.getInt("AchievementType");
                    percentMap.put(integer, (float) jSONObject6.getDouble("PercentAchieved"));
                    Date date = StatsHelper.parseDate(jSONObject6.getString("DateAchieved"));
                    if (date != null) {
                        dateMap.put(integer, date);
                    }
                }
                HashSet hashSet = new HashSet();
                JSONArray jSONArray4 = jSONObject.getJSONArray("Trophies");
                for (int s = 0; s < jSONArray4.length(); s++) {
                    JSONObject jSONObject7 = jSONArray4.getJSONObject(s);
                    GridPoint gridPoint = null;
                    try {
                        // If Type is out of range or a field is missing, the exception leaves
                        // gridPoint null, and that null is still added to the set.
                        gridPoint = new GridPoint(androidx.fragment.app.j1_2.i(6)[jSONObject7.getInt("Type")], jSONObject7.getInt("Count"));
                    } catch (Exception e3) {
                    }
                    hashSet.add(gridPoint);
                }
                AchievementsFragment achievementsFragment = (AchievementsFragment) achievementListener;
                // All three fields are replaced as a whole before the single refresh, so the view
                // never mixes old and new data.
                achievementsFragment.playerStats = percentMap;
                achievementsFragment.statusMap = dateMap;
                achievementsFragment.trophyCounts = hashSet;
                achievementsFragment.refreshViews();
                break;
            case 20:
                FilterListener filterListener = (FilterListener) this.target;
                y20 filterListeners = AccountApi.statusCodes;
                // The first three flags are required and throw when missing. The four below
                // default to false when the key is absent.
                boolean alias = jSONObject.getBoolean("PurchasedAliasColors");
                boolean clanColors2 = jSONObject.getBoolean("PurchasedClanColors");
                boolean blobColors = jSONObject.getBoolean("PurchasedBlobColors");
                boolean accountColors = jSONObject.has("PurchasedAccountColors") && jSONObject.getBoolean("PurchasedAccountColors");
                boolean profileColors = jSONObject.has("PurchasedProfileColors") && jSONObject.getBoolean("PurchasedProfileColors");
                boolean clanDescriptionColor = jSONObject.has("PurchasedClanDescriptionColors") && jSONObject.getBoolean("PurchasedClanDescriptionColors");
                boolean clanBGColor = jSONObject.has("PurchasedClanBGColor") && jSONObject.getBoolean("PurchasedClanBGColor");
                filterListener.setFilters(alias, clanColors2, blobColors, accountColors, profileColors, clanDescriptionColor, clanBGColor);
                break;
            case 21:
                ResultListener resultListener = (ResultListener) this.target;
                y20 resultListeners = AccountApi.statusCodes;
                JSONArray types = jSONObject.getJSONArray("SaleTypes");
                ArrayList arrayList5 = new ArrayList();
                for (int u = 0; u < types.length(); u++) {
                    // The value is cast to byte before the range check, so 257 becomes 1 and is
                    // kept, while 300 becomes 44 and is reset to 0. Codes outside 0 to 3 all end
                    // up as 0.
                    byte type = (byte) types.getInt(u);
                    if (type < 0 || type >= 4) {
                        type = 0;
                    }
                    Byte aByte = type;
                    arrayList5.add(aByte);
                }
                Date expires = StatsHelper.parseDate(jSONObject.getString("ExpiresUtc"));
                // NewTaco and NewDiscord default to false when missing, while ExpiresUtc and
                // AnnouncementURL are required.
                boolean newTaco = jSONObject.has("NewTaco") && jSONObject.getBoolean("NewTaco");
                boolean newDiscord = jSONObject.has("NewDiscord") && jSONObject.getBoolean("NewDiscord");
                String announcementURL = jSONObject.getString("AnnouncementURL");
                resultListener.onResult(arrayList5, expires, newTaco, newDiscord, announcementURL);
                break;
            case 22:
                androidx.fragment.app.l_2 lambda = (androidx.fragment.app.l_2) this.target;
                y20 lListeners = AccountApi.statusCodes;
                // The send counts as successful only with a JSON body and no error string. Any
                // other combination shows the failure dialog.
                if (jSONObject != null && str == null) {
                    WriteMailFragment writeMailFragment = (WriteMailFragment) lambda.r;
                    MainActivity activity = writeMailFragment.activity;
                    if (activity != null) {
                        // The draft recipient, subject and body stored on the activity are cleared
                        // once the mail is sent.
                        activity.mailRecipientId = -1;
                        activity.mailRecipientName = null;
                        activity.mailSubject = null;
                        activity.mailBody = null;
                        StatsHelper.showDialog(activity, writeMailFragment.getString(R.string.Information), writeMailFragment.getString(R.string.Message_Sent_), writeMailFragment.getString(R.string.OK), null);
                        writeMailFragment.hasDraft = false;
                        writeMailFragment.activity.onBackPressed();
                    }
                } else {
                    WriteMailFragment writeMailFragment3 = (WriteMailFragment) lambda.r;
                    if (writeMailFragment3.activity != null) {
                        // Showing the error dialog is wrapped so a failure there is caught here
                        // instead of leaving handle.
                        try {
                            StatsHelper.showDialog(writeMailFragment3.activity, writeMailFragment3.getString(R.string.ERROR), writeMailFragment3.getString(R.string.Failed_to_send_mail_), writeMailFragment3.getString(R.string.OK), null);
                        } catch (Exception e4) {
                            Level level = Level.SEVERE;
                            e4.getMessage();
                        }
                    }
                }
                break;
            case 23:
                AuditListener listener = (AuditListener) this.target;
                y20 listeners = AccountApi.statusCodes;
                JSONArray rolls = jSONObject.getJSONArray("Items");
                ArrayList arrayList6 = new ArrayList();
                for (int w = 0; w < rolls.length(); w++) {
                    JSONObject jSONObject10 = rolls.getJSONObject(w);
                    // RankRecord fields are reused for an audit row: score holds the acting
                    // UserID, rank the TargetUserID, label the target's coloured name, token the
                    // event text and expiresAt the logged time.
                    RankRecord auditRecord = new RankRecord();
                    int targetID = jSONObject10.getInt("UserID");
                    auditRecord.score = targetID;
                    String userName = jSONObject10.getString("UserName");
                    byte[] userNameColors = AccountApi.parseByteArray("UserNameColors", jSONObject10);
                    CharSequence whoSpan = GameUtils.createColoredSpannable(userName, false, userNameColors);
                    auditRecord.name = whoSpan;
                    int targetUserID = jSONObject10.getInt("TargetUserID");
                    auditRecord.rank = targetUserID;
                    String targetName = jSONObject10.getString("TargetName");
                    byte[] targetNameColors = AccountApi.parseByteArray("TargetNameColors", jSONObject10);
                    CharSequence targSpan = GameUtils.createColoredSpannable(targetName, false, targetNameColors);
                    auditRecord.label = targSpan;
                    String targetEvent = jSONObject10.getString("Event");
                    auditRecord.token = targetEvent;
                    String targBit = jSONObject10.getString("LoggedUtc");
                    Date loggedUtc = StatsHelper.parseDate(targBit);
                    auditRecord.expiresAt = loggedUtc;
                    arrayList6.add(auditRecord);
                }
                // Contribution rows pair a coloured user name with that user's Plasma amount.
                JSONArray auditRecord2 = jSONObject.getJSONArray("Contributions");
                ArrayList arrayList7 = new ArrayList();
                for (int x = 0; x < auditRecord2.length(); x++) {
                    JSONObject jSONObject20 = auditRecord2.getJSONObject(x);
                    LabelInfo labelInfo = new LabelInfo();
                    labelInfo.userId = jSONObject20.getInt("UserID");
                    String userName2 = jSONObject20.getString("UserName");
                    byte[] userNameColors2 = AccountApi.parseByteArray("UserNameColors", jSONObject20);
                    CharSequence whoSpan2 = GameUtils.createColoredSpannable(userName2, false, userNameColors2);
                    labelInfo.userName = whoSpan2;
                    labelInfo.plasma = jSONObject20.getInt("Plasma");
                    arrayList7.add(labelInfo);
                }
                ClanHistoryFragment targetBit2 = (ClanHistoryFragment) listener;
                MainActivity activity2 = targetBit2.activity;
                // Both lists are parsed before this check, so a detached fragment just drops them.
                if (activity2 != null) {
                    targetBit2.statusText.setText("");
                    targetBit2.historyAdapter.clear();
                    targetBit2.historyAdapter.addAll(arrayList6);
                    targetBit2.historyAdapter.notifyDataSetChanged();
                    targetBit2.contributionsAdapter.clear();
                    targetBit2.contributionsAdapter.addAll(arrayList7);
                    // Contributions are re-sorted after loading with Comparators(4), so server
                    // order is not kept; history rows keep server order.
                    targetBit2.contributionsAdapter.sort(new Comparators(4));
                    targetBit2.contributionsAdapter.notifyDataSetChanged();
                    targetBit2.updateTabs();
                }
                break;
            case 24:
                ProfileListener profileListener = (ProfileListener) this.target;
                y20 profileListeners = AccountApi.statusCodes;
                String profileVisibility = jSONObject.getString("profileVisibility");
                ProfileVisibility player3 = ProfileVisibility.fromLabel(profileVisibility);
                AccountFragment accountFragment = (AccountFragment) profileListener;
                if (accountFragment.activity != null) {
                    // An unmatched label is still passed on as whatever
                    // ProfileVisibility.fromLabel returns.
                    accountFragment.updateProfileVisibility(player3);
                }
                break;
            case 25:
                HomeListener homeListener = (HomeListener) this.target;
                y20 homeListeners = AccountApi.statusCodes;
                boolean newMail = jSONObject.getBoolean("NewMail");
                boolean brandNewMail = jSONObject.getBoolean("BrandNewMail");
                HomeFragment homeFragment = (HomeFragment) homeListener;
                if (homeFragment.activity != null) {
                    // NewMail controls whether the marker shows, and BrandNewMail only picks which
                    // icon it uses.
                    homeFragment.newMailView.setVisibility(newMail ? View.VISIBLE : View.GONE);
                    homeFragment.newMailView.setImageResource(brandNewMail ? R.drawable.dq_exclamation : R.drawable.exclamation);
                }
                break;
            case 26:
                PlayerMarker playerMarker = (PlayerMarker) this.target;
                y20 playerMarkers = AccountApi.statusCodes;
                String spinType = jSONObject.getString("SpinType");
                int spinData = jSONObject.getInt("SpinData");
                long currentTimeMillis = System.currentTimeMillis();
                // The server sends time remaining, and adding the current clock turns it into an
                // absolute time. Example: 5000 ms remaining at clock 1,000,000 gives nextSpin
                // 1,005,000.
                long nextSpin = jSONObject.getLong("NextSpinRemainingMs") + currentTimeMillis;
                // A missing SpinsRemaining is treated as one spin left.
                int spinsRemaining = jSONObject.has("SpinsRemaining") ? jSONObject.getInt("SpinsRemaining") : 1;
                SpinWheelFragment spinWheel = (SpinWheelFragment) playerMarker;
                spinWheel.spinType = spinType;
                spinWheel.spinData = spinData;
                spinWheel.nextSpinTime = nextSpin;
                spinWheel.spinsRemaining = spinsRemaining;
                // The state check and the animation fields are updated under the wheel's lock, so
                // the state read and the switch to 5 happen as one step.
                synchronized (spinWheel.lock) {
                    int state = spinWheel.state;
                    // In state 4 the wheel starts its final spin toward the angle chosen for the
                    // result and moves to state 5. Other states just post a UI update.
                    if (state == 4) {
                        // one full turn per second, in radians per millisecond
                        spinWheel.angularSpeed = 0.0062831854f;
                        spinWheel.startAngle = spinWheel.currentAngle;
                        spinWheel.targetAngle = spinWheel.computeTargetAngle();
                        // The duration is twice the angle span divided by the start speed, as if
                        // the wheel slowed evenly to a stop. Example: a span of 4π ≈ 12.566 rad
                        // gives 2 × 12.566 / 0.0062832 ≈ 4000 ms.
                        spinWheel.spinDuration = Math.round(((spinWheel.targetAngle - spinWheel.startAngle) * 2.0f) / spinWheel.angularSpeed);
                        spinWheel.spinStartTime = System.currentTimeMillis();
                        spinWheel.spinEndTime = spinWheel.spinStartTime + spinWheel.spinDuration;
                        spinWheel.state = 5;
                    } else {
                        Activity lastBFF = spinWheel.activity;
                        if (lastBFF != null) {
                            // The UI task gets a flag telling it whether the wheel was already in
                            // state 5.
                            lastBFF.runOnUiThread(new UiUpdateTask(spinWheel, state == 5, 1));
                        }
                    }
                }
                break;
            case 27:
                ClanInvitesListener clanInvitesListener = (ClanInvitesListener) this.target;
                y20 invitesListeners = AccountApi.statusCodes;
                JSONArray invites = jSONObject.getJSONArray("ClanInvites");
                ArrayList arrayList8 = new ArrayList();
                for (int y = 0; y < invites.length(); y++) {
                    JSONObject jSONObject30 = invites.getJSONObject(y);
                    // PlayerSummary fields are reused: id and name hold the inviter, while level
                    // and tag hold the invitee's id and name.
                    PlayerSummary inviteInfo = new PlayerSummary();
                    inviteInfo.id = jSONObject30.getInt("InviterAID");
                    inviteInfo.name = jSONObject30.getString("InviterName");
                    inviteInfo.level = jSONObject30.getInt("InviteeAID");
                    inviteInfo.tag = jSONObject30.getString("InviteeName");
                    arrayList8.add(inviteInfo);
                }
                ClanInvitesFragment inviteInfo2 = (ClanInvitesFragment) clanInvitesListener;
                if (inviteInfo2.activity != null) {
                    inviteInfo2.statusView.setText("");
                    inviteInfo2.invitesAdapter.clear();
                    inviteInfo2.invitesAdapter.addAll(arrayList8);
                    inviteInfo2.invitesAdapter.notifyDataSetChanged();
                }
                break;
            case 28:
                ServerMessageHandler serverMessageHandler = (ServerMessageHandler) this.target;
                y20 messageHandlers = AccountApi.statusCodes;
                boolean accepted = jSONObject.getBoolean("Accepted");
                // Only an accepted token is remembered. A rejected one leaves the stored token
                // unchanged, so the old value stays in both places.
                if (accepted) {
                    MainActivity mainActivity = (MainActivity) serverMessageHandler.owner;
                    String str4 = (String) serverMessageHandler.payload;
                    AppConstants appConstants = MainActivity.DEFAULT_RENDER_STATE;
                    // Mode 0 is Context.MODE_PRIVATE on the activity's own preferences. The token
                    // goes into gameState and into storage, and apply writes it in the background.
                    SharedPreferences.Editor edit = mainActivity.getPreferences(0).edit();
                    mainActivity.gameState.lastSentFbToken = str4;
                    edit.putString("lastSentFBToken", str4);
                    edit.apply();
                }
                break;
            default:
                // Every kind outside 16 to 28 lands here and is treated as a clan-ban list. This
                // shape uses the key "ID" where the others use "Id".
                TaskDispatcher taskDispatcher = (TaskDispatcher) this.target;
                y20 dispatchers = AccountApi.statusCodes;
                JSONArray bans = jSONObject.getJSONArray("ClanBans");
                ArrayList arrayList9 = new ArrayList();
                for (int z = 0; z < bans.length(); z++) {
                    JSONObject jSONObject40 = bans.getJSONObject(z);
                    Record record2 = new Record();
                    record2.id = jSONObject40.getInt("ID");
                    String name = jSONObject40.getString("Name");
                    CharSequence lPlayer = GameUtils.createColoredSpannable(name, false, AccountApi.parseAccountColors(jSONObject40));
                    record2.name = lPlayer;
                    String clanName2 = jSONObject40.getString("ClanName");
                    record2.clanName = clanName2;
                    try {
                        String clanRole = jSONObject40.getString("ClanRole");
                        GuildRank guildRank2 = GuildRank.fromName(clanRole);
                        record2.clanRole = guildRank2;
                    } catch (Exception string5) {
                        record2.clanRole = GuildRank.invalid;
                    }
                    record2.clanColors = AccountApi.parseByteArray("ClanColors", jSONObject40);
                    arrayList9.add(record2);
                }
                // The fragment is reached through the dispatcher's owner field, not through the
                // target itself.
                ClanBansFragment clanBansFragment = (ClanBansFragment) taskDispatcher.owner;
                int num = ClanBansFragment.DEFAULT_VALUE;
                MainActivity activity3 = clanBansFragment.activity;
                if (activity3 != null) {
                    clanBansFragment.clanmateAdapter.clear();
                    clanBansFragment.clanmateAdapter.addAll(arrayList9);
                    clanBansFragment.clanmateAdapter.notifyDataSetChanged();
                    clanBansFragment.statusText.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Nothing is checked here. A wrong pairing of kind and target only fails later, when a
     * callback casts target.
     */
    public ResponseCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
