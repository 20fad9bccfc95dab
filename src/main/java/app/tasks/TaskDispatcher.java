/*
 * Bundles several unrelated callbacks in one class: an integer task code and three untyped slots
 * decide what each interface method does and what each slot is cast to. apply runs SQLite
 * event-store work: persisting an event with a chunked payload, loading stored events back,
 * cleaning up events with 16 or more attempts, and building client metrics from dropped-event
 * counts. produce drives the persist path inside a transaction and then schedules the event.
 * handle applies JSON server replies for team cost, arena price and skin uploads. onDone2 installs
 * a chosen status image, onEvent refreshes a server's status and probes it again, and onResponse
 * applies a finished purchase to player settings and the UI. Each slot must hold the type that the
 * called method casts it to.
 */
package app.tasks;

import transport.EncodedPayload;
import transport.EventContext;
import transport.ScheduledEvent;

import app.async.ClientState;
import app.dialog.StatsHelper;
import app.game.Avatar;
import app.game.BattleEngine;
import app.game.EjectSkin;
import app.game.Emblem;
import app.game.Hat;
import app.game.ItemType;
import app.game.Listener;
import app.game.ParticleType;
import app.game.ServerConnection;
import app.network.ServerMessageHandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.widget.ImageView;

import cache.LruCache;

import clock.Clock;

import com.google.android.gms.internal.ads.rk0;
import com.google.android.gms.internal.measurement.k3_2;

import dialogs.WaitDialog;

import encoding.Encoding;

import metrics.ClientMetrics;
import metrics.DropReason;
import metrics.DroppedEvent;
import metrics.DroppedEventBatch;
import metrics.GlobalMetrics;
import metrics.StorageMetrics;
import metrics.TimeWindow;

import app.dialog.DialogHelper;

import app.tasks2.AchievementText;

import eventstore.CursorRowHandler;
import eventstore.EventStoreOperation;
import eventstore.Executor2;
import eventstore.PersistedEvent;
import eventstore.StoreConfig;
import eventstore.TimeWindowQuery;

import guard.ResultProducer;

import handlers.CompletionHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import builders.EventBuilder;

import holders.EventBatchHolder;

import app.ui2.ArenaSetupFragment;
import app.ui2.TargetKind;
import app.ui2.AvatarFragment;
import app.ui2.ResponseCallback;
import app.ui2.ConfigHolder;
import app.ui2.HomeFragment;
import app.ui2.SkinUploadFragment;
import app.ui2.CreateTeamFragment;
import app.ui2.UpdateAccountRunnable;

import org.json.JSONException;
import org.json.JSONObject;

import priority.PriorityMapping;

import scheduling.DropCounter;

import settings.PlayerConfig;
import settings.PlayerProfile;
import settings.PriceScreen;
import settings.PlayerSettings;
import settings.Tracker;
import settings.ReviewStatus;
import settings.AccountApi;
import settings.SimpleCallback;
import settings.ResponseHandler2;
import settings.ListCategory;
import settings.JsonResponseHandler;
import settings.ImageSlot;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.views.GameView;

/**
 * One instance serves exactly one role, so only the interface method matching how it was built is
 * meaningful; calling another method on it would fail with a ClassCastException when the slots are
 * cast.
 */
public final class TaskDispatcher implements ResultProducer, EventStoreOperation, SimpleCallback, Listener, ResponseHandler2, JsonResponseHandler {
    /**
     * Selects the branch in apply and handle: 1, 2 and 3 pick the named store tasks in apply, and
     * any other value, 4 as used by produce, falls to the persist branch; 8 and 9 pick the handle
     * branches, and any other value falls to the skin-upload reply.
     */
    public final int taskType;
    /**
     * Set once in a constructor. Its type depends on the role: the event store for apply,
     * AccountApi for handle, AvatarFragment, EventDispatcher, HomeFragment or MainActivity for the
     * other callbacks.
     */
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;

    /**
     * Chosen over the (Object, Object, Object, int) overload whenever the first argument is
     * statically an Executor2 and the third a ScheduledEvent, because this signature is more
     * specific. It stores input in secondary and the event in tertiary, which is the layout the
     * persist and load branches of apply read.
     */
    public TaskDispatcher(Executor2 store, Object input, ScheduledEvent scheduledEvent, int taskType) {
        this.taskType = taskType;
        this.primary = store;
        this.secondary = input;
        this.tertiary = scheduledEvent;
    }

    /**
     * input is the SQLiteDatabase for branch 1 and the persist branch, and a Cursor for branches 2
     * and 3. Only branch 3 and the persist branch return a value: ClientMetrics, or the new row id
     * as a Long, with -1 when the store is full.
     */
    @Override
    public final Object apply(Object input) {
        int taskType = this.taskType;
        Object secondary = this.secondary;
        Object tertiary = this.tertiary;
        Object primary = this.primary;
        switch (taskType) {
            case 1:
                // Runs the update statement, processes the query result and purges events with too many attempts
                Executor2 cleanupStore = (Executor2) primary;
                String updateSql = (String) tertiary;
                String querySql = (String) secondary;
                SQLiteDatabase database = (SQLiteDatabase) input;
                // The update runs before the query, so the rows the query reads already reflect
                // it.
                database.compileStatement(updateSql).execute();
                // Each row of the query is handed to a CursorRowHandler built with the store and
                // code 2.
                Executor2.readCursor(database.rawQuery(querySql, null), new CursorRowHandler(cleanupStore, 2));
                // The delete runs last, so rows at 16 or more attempts are still visible to the
                // query above before they are removed; an event at 15 attempts survives this pass.
                database.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();
                return null;
            case 2:
                // Reads stored events from the cursor into the given list
                Executor2 loadStore = (Executor2) primary;
                List events = (List) secondary;
                ScheduledEvent scheduledEvent = (ScheduledEvent) tertiary;
                Cursor cursor = (Cursor) input;
                // Expected column order: 0 id, 1 transport name, 2 event time, 3 uptime, 4
                // encoding name, 5 inline payload blob, 6 nullable code, 7 inline flag. Reordering
                // the SELECT that feeds this cursor would silently misread fields.
                while (cursor.moveToNext()) {
                    long eventId = cursor.getLong(0);
                    // Any nonzero value counts as inline, matching the Boolean the persist branch
                    // writes into the inline column.
                    boolean inline = cursor.getInt(7) != 0;
                    EventBuilder eventBuilder = new EventBuilder(2);
                    eventBuilder.metadata = new HashMap();
                    eventBuilder.setTransportName(cursor.getString(1));
                    eventBuilder.eventMillis = Long.valueOf(cursor.getLong(2));
                    eventBuilder.uptimeMillis = Long.valueOf(cursor.getLong(3));
                    if (inline) {
                        String encodingName = cursor.getString(4);
                        // A row with no encoding name gets Executor2.DEFAULT_ENCODING instead of
                        // failing.
                        eventBuilder.setPayload(new EncodedPayload(encodingName == null ? Executor2.DEFAULT_ENCODING : new Encoding(encodingName), cursor.getBlob(5)));
                    } else {
                        String encodingName = cursor.getString(4);
                        // Events stored out of line keep an empty payload column, so the bytes
                        // come from event_payloads rows for this id. Ordering by sequence_num
                        // matches the 1-based numbering the persist branch writes for each chunk,
                        // and the cursor result is cast to byte[] for the payload.
                        eventBuilder.setPayload(new EncodedPayload(encodingName == null ? Executor2.DEFAULT_ENCODING : new Encoding(encodingName), (byte[]) Executor2.readCursor(loadStore.getDatabase().query("event_payloads", new String[]{"bytes"}, "event_id = ?", new String[]{String.valueOf(eventId)}, null, null, "sequence_num"), new CompletionHandler(26))));
                    }
                    // A NULL code column leaves the builder's code unset instead of turning it
                    // into 0.
                    if (!cursor.isNull(6)) {
                        eventBuilder.code = Integer.valueOf(cursor.getInt(6));
                    }
                    // Every row becomes one PersistedEvent tied to the same ScheduledEvent passed
                    // in, so one call loads events for a single destination.
                    events.add(new PersistedEvent(eventId, scheduledEvent, eventBuilder.build()));
                }
                return null;
            case 3:
                // Collects dropped event counts per source and builds the client metrics
                Executor2 metricsStore = (Executor2) primary;
                Map droppedBySource = (Map) tertiary;
                EventBatchHolder eventBatchHolder = (EventBatchHolder) secondary;
                Cursor droppedCursor = (Cursor) input;
                while (droppedCursor.moveToNext()) {
                    String sourceName = droppedCursor.getString(0);
                    // Codes 1 to 6 map to named reasons; 0 and any code outside that range end as
                    // REASON_UNKNOWN. For example, 3 gives PAYLOAD_TOO_BIG, while 9 takes the else
                    // branch, is logged and stays REASON_UNKNOWN.
                    int reasonCode = droppedCursor.getInt(1);
                    DropReason dropReason = DropReason.REASON_UNKNOWN;
                    if (reasonCode != 0) {
                        if (reasonCode == 1) {
                            dropReason = DropReason.MESSAGE_TOO_OLD;
                        } else if (reasonCode == 2) {
                            dropReason = DropReason.CACHE_FULL;
                        } else if (reasonCode == 3) {
                            dropReason = DropReason.PAYLOAD_TOO_BIG;
                        } else if (reasonCode == 4) {
                            dropReason = DropReason.MAX_RETRIES_REACHED;
                        } else if (reasonCode == 5) {
                            dropReason = DropReason.INVALID_PAYLOD;
                        } else if (reasonCode == 6) {
                            dropReason = DropReason.SERVER_ERROR;
                        } else {
                            AchievementText.logBadValue(reasonCode, "SQLiteEventStore", "%n is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN");
                        }
                    }
                    long droppedCount = droppedCursor.getLong(2);
                    // Rows are grouped by source name. Two rows for the same source, such as (s,
                    // 1, 4) and (s, 2, 7), give one list holding two DroppedEvent entries instead
                    // of being merged.
                    if (!droppedBySource.containsKey(sourceName)) {
                        droppedBySource.put(sourceName, new ArrayList());
                    }
                    ((List) droppedBySource.get(sourceName)).add(new DroppedEvent(droppedCount, dropReason));
                }
                // One DroppedEventBatch is built per source, in the map's iteration order; the
                // batch builder's two fields are filled and then read straight back into the
                // batch.
                for (Map.Entry entry : (Set<Map.Entry>) droppedBySource.entrySet()) {
                    k3_2 batchBuilder = new k3_2(20);
                    batchBuilder.s = (String) entry.getKey();
                    batchBuilder.t_3 = (List) entry.getValue();
                    // The per-source list is wrapped unmodifiable, so the metrics object cannot be
                    // used to alter the grouped data.
                    DroppedEventBatch droppedEventBatch = new DroppedEventBatch((String) batchBuilder.s, Collections.unmodifiableList((List) batchBuilder.t_3));
                    ((List) eventBatchHolder.sources).add(droppedEventBatch);
                }
                // The window runs from 0 to the store clock's current time, computed inside its
                // own transaction.
                eventBatchHolder.window = (TimeWindow) metricsStore.inTransaction(new TimeWindowQuery(0, ((Clock) metricsStore.clock).getTime()));
                LruCache storageHolder = new LruCache(15);
                // Storage in use is the page count times the page size; for example, 250 pages of
                // 4096 bytes give 1,024,000 bytes.
                long usedBytes = metricsStore.getDatabase().compileStatement("PRAGMA page_count").simpleQueryForLong() * metricsStore.getDatabase().compileStatement("PRAGMA page_size").simpleQueryForLong();
                StoreConfig defaultConfig = StoreConfig.DEFAULT;
                // The reported limit comes from StoreConfig.DEFAULT, whereas the persist branch
                // compares against the store's own config field.
                storageHolder.value = new StorageMetrics(usedBytes, defaultConfig.maxStorageBytes);
                eventBatchHolder.globalMetrics = new GlobalMetrics((StorageMetrics) storageHolder.value);
                eventBatchHolder.appNamespace = (String) metricsStore.namespaceSupplier.get();
                // Sources, time window, global storage metrics and the app namespace from the
                // store's supplier are combined into the immutable result.
                return new ClientMetrics((TimeWindow) eventBatchHolder.window, Collections.unmodifiableList((List) eventBatchHolder.sources), (GlobalMetrics) eventBatchHolder.globalMetrics, (String) eventBatchHolder.appNamespace);
            default:
                // Persists an event, splitting payloads larger than the row limit into chunks
                Executor2 persistStore = (Executor2) primary;
                EventContext eventContext = (EventContext) secondary;
                ScheduledEvent targetContext = (ScheduledEvent) tertiary;
                SQLiteDatabase targetDatabase = (SQLiteDatabase) input;
                // Same page_count × page_size size as in the metrics branch, measured before
                // anything is written, so one event can still push the store past its limit.
                long currentBytes = persistStore.getDatabase().compileStatement("PRAGMA page_count").simpleQueryForLong() * persistStore.getDatabase().compileStatement("PRAGMA page_size").simpleQueryForLong();
                StoreConfig config = persistStore.config;
                // The check uses >=, so a store sitting exactly at maxStorageBytes already rejects
                // new events.
                boolean storeFull = currentBytes >= config.maxStorageBytes;
                if (storeFull) {
                    // A rejected event is counted as one CACHE_FULL drop for its transport name in
                    // a separate transaction, and -1 is returned in place of a row id.
                    persistStore.inTransaction(new DropCounter(1L, eventContext.transportName, DropReason.CACHE_FULL));
                    return -1L;
                }
                long contextId;
                // An existing transport_contexts row for this backend is reused; only a missing
                // one is inserted, so repeated events for one destination share a context id.
                Long existingContextId = Executor2.findContextId(targetDatabase, targetContext);
                if (existingContextId != null) {
                    contextId = existingContextId.longValue();
                } else {
                    ContentValues contextValues = new ContentValues();
                    contextValues.put("backend_name", targetContext.backendName);
                    contextValues.put("priority", Integer.valueOf(PriorityMapping.toValue(targetContext.priority)));
                    // New contexts start with next_request_ms 0.
                    contextValues.put("next_request_ms", (Integer) 0);
                    if (targetContext.extras != null) {
                        // Extras are stored as Base64 text; with null extras the column is left
                        // out of the insert.
                        contextValues.put("extras", Base64.encodeToString(targetContext.extras, 0));
                    }
                    contextId = targetDatabase.insert("transport_contexts", null, contextValues);
                }
                byte[] payloadBytes = eventContext.payload.bytes;
                int length = payloadBytes.length;
                int maxBlobBytes = config.maxBlobBytes;
                // The comparison is inclusive: with maxBlobBytes 1000, a 1000-byte payload is
                // stored inline and a 1001-byte one is split.
                boolean storeInline = length <= maxBlobBytes;
                ContentValues eventValues = new ContentValues();
                eventValues.put("context_id", Long.valueOf(contextId));
                eventValues.put("transport_name", eventContext.transportName);
                eventValues.put("timestamp_ms", Long.valueOf(eventContext.eventMillis));
                eventValues.put("uptime_ms", Long.valueOf(eventContext.uptimeMillis));
                eventValues.put("payload_encoding", eventContext.payload.encoding.name);
                eventValues.put("code", eventContext.code);
                eventValues.put("num_attempts", (Integer) 0);
                eventValues.put("inline", Boolean.valueOf(storeInline));
                if (!storeInline) {
                    // An out-of-line event keeps an empty blob in its own row; the load branch
                    // looks at the inline flag, not at this column, to find the real bytes.
                    payloadBytes = new byte[0];
                }
                eventValues.put("payload", payloadBytes);
                long insertedId = targetDatabase.insert("events", null, eventValues);
                byte[] fullPayload = eventContext.payload.bytes;
                if (!storeInline) {
                    double payloadLength = fullPayload.length;
                    double chunkSize = maxBlobBytes;
                    int sequence = 1;
                    // The chunk count is the ceiling of length ÷ maxBlobBytes. With 2500 bytes and
                    // a limit of 1000 this gives ceil(2.5) = 3 chunks numbered 1, 2 and 3;
                    // sequence is advanced in the body, and the update clause only reassigns
                    // chunkCount to itself.
                    for (int chunkCount = (int) Math.ceil(payloadLength / chunkSize); sequence <= chunkCount; chunkCount = chunkCount) {
                        // Chunk n covers bytes (n-1)·limit up to min(n·limit, length), so for 2500
                        // bytes with a 1000 limit the ranges are [0,1000), [1000,2000) and
                        // [2000,2500), and the last chunk is shorter.
                        byte[] chunk = Arrays.copyOfRange(fullPayload, (sequence - 1) * maxBlobBytes, Math.min(sequence * maxBlobBytes, fullPayload.length));
                        ContentValues chunkValues = new ContentValues();
                        chunkValues.put("event_id", Long.valueOf(insertedId));
                        chunkValues.put("sequence_num", Integer.valueOf(sequence));
                        chunkValues.put("bytes", chunk);
                        targetDatabase.insert("event_payloads", null, chunkValues);
                        sequence++;
                    }
                }
                // Each metadata entry becomes its own event_metadata row keyed by the new event
                // id; an empty map writes no rows.
                for (Iterator iterator = Collections.unmodifiableMap(eventContext.metadata).entrySet().iterator(); iterator.hasNext();) {
                    Map.Entry metadataEntry = (Map.Entry) iterator.next();
                    ContentValues metadataValues = new ContentValues();
                    metadataValues.put("event_id", Long.valueOf(insertedId));
                    metadataValues.put("name", (String) metadataEntry.getKey());
                    metadataValues.put("value", (String) metadataEntry.getValue());
                    targetDatabase.insert("event_metadata", null, metadataValues);
                }
                // The id from the events insert is returned whether or not chunks were written.
                return Long.valueOf(insertedId);
        }
    }

    /**
     * Parses one JSON server reply by task code. Each getInt, getLong or getString throws
     * JSONException when its key is missing, which ends the handler before any later fields are
     * applied.
     */
    @Override
    public final void handle(String path, JSONObject json) throws JSONException {
        int taskType = this.taskType;
        // Only the code-9 branch can set this; any reply without a true freePass key leaves it
        // false.
        boolean freePass = false;
        Object tertiary = this.tertiary;
        Object primary = this.primary;
        switch (taskType) {
            case 8:
                AccountApi accountApi = (AccountApi) primary;
                ConfigHolder configHolder = (ConfigHolder) tertiary;
                int creationCost = json.getInt("CreationCost");
                // The balance is updated before the fragment check, so it changes even when the
                // fragment has no activity and its UI is left untouched.
                accountApi.activity.coins.set(json.getLong("Coins"));
                CreateTeamFragment createTeamFragment = configHolder.config;
                if (createTeamFragment.activity != null) {
                    createTeamFragment.cost = creationCost;
                    createTeamFragment.selectTarget(TargetKind.ACCOUNT);
                    // The button is enabled only when the balance covers the cost; with 800 coins
                    // and a cost of 1000 it is disabled, and with exactly 1000 it is enabled.
                    createTeamFragment.createButton.setEnabled(createTeamFragment.activity.coins.get() >= creationCost);
                    createTeamFragment.costText.setText("" + creationCost);
                    return;
                }
                return;
            case 9:
                AccountApi priceAccountApi = (AccountApi) primary;
                PriceScreen priceScreen = (PriceScreen) tertiary;
                int price = json.getInt("Price");
                // Checking has() first lets replies without the key through, since getBoolean
                // alone would throw.
                if (json.has("freePass") && json.getBoolean("freePass")) {
                    freePass = true;
                }
                priceAccountApi.activity.coins.set(json.getLong("Coins"));
                ArenaSetupFragment arenaSetupFragment = (ArenaSetupFragment) priceScreen;
                Activity activity = arenaSetupFragment.activity;
                if (activity != null) {
                    // The fragment update is posted to the UI thread with the price and free-pass
                    // flag.
                    activity.runOnUiThread(new UpdateAccountRunnable(arenaSetupFragment, price, freePass));
                    return;
                }
                return;
            default:
                AccountApi skinAccountApi = (AccountApi) primary;
                String token = (String) tertiary;
                ResponseCallback responseCallback = (ResponseCallback) this.secondary;
                ReviewStatus.fromLabel(json.getString("Status"));
                String response = json.getString("Response");
                int newSkinId = json.getInt("NewSkinID");
                MainActivity mainActivity = skinAccountApi.activity;
                mainActivity.coins.set(json.getLong("Coins"));
                mainActivity.clanCoins.set(json.getLong("ClanCoins"));
                json.getInt("CoinsSpent");
                // The token goes both into in-memory game state and into the activity's private
                // preferences under lastSentFBToken; apply() writes it to disk asynchronously.
                SharedPreferences.Editor edit = mainActivity.getPreferences(0).edit();
                mainActivity.gameState.lastSentFBToken = token;
                edit.putString("lastSentFBToken", token);
                edit.apply();
                SkinUploadFragment skinUploadFragment = (SkinUploadFragment) responseCallback.target;
                // A NewSkinID of 0 leaves the player config unchanged.
                if (newSkinId != 0) {
                    byte skinType = skinUploadFragment.skinType.id;
                    // Skin type picks the field: 0 or 1 write score or kills depending on
                    // skinNumber, 2 or 3 write deaths or lives depending on petNumber, and 4
                    // writes level. Any other type writes nothing, so a new id for type 5 is
                    // dropped.
                    if (skinType != 0 && skinType != 1) {
                        if (skinType != 2 && skinType != 3) {
                            if (skinType == 4) {
                                skinUploadFragment.activity.gameState.blobConfig.level = newSkinId;
                            }
                        } else if (skinUploadFragment.petNumber == 1) {
                            skinUploadFragment.activity.gameState.blobConfig.deaths = newSkinId;
                        } else {
                            skinUploadFragment.activity.gameState.blobConfig.lives = newSkinId;
                        }
                    } else if (skinUploadFragment.skinNumber == 1) {
                        skinUploadFragment.activity.gameState.blobConfig.score = newSkinId;
                    } else {
                        skinUploadFragment.activity.gameState.blobConfig.kills = newSkinId;
                    }
                }
                // With a response text, a status dialog is shown and the screen is popped;
                // otherwise the upload button is re-enabled so the user can try again.
                if (response != null) {
                    StatsHelper.showDialog(skinUploadFragment.activity, skinUploadFragment.getLocalizedString(R.string.Status), response, skinUploadFragment.getLocalizedString(R.string.OK), null);
                    skinUploadFragment.activity.onBackPressed();
                    return;
                }
                skinUploadFragment.uploadButton.setEnabled(true);
                return;
        }
    }

    /**
     * Applies the image chosen for one list category. The four checks are separate ifs on the same
     * value, so at most one runs, and the screen is closed afterwards in every case when an
     * activity is attached.
     */
    @Override
    public final void onDone2() {
        AvatarFragment avatarFragment = (AvatarFragment) this.primary;
        ImageSlot imageSlot = (ImageSlot) this.tertiary;
        ListCategory listCategory = (ListCategory) this.secondary;
        if (listCategory == ListCategory.MUTED) {
            // The image key and bitmap are static, so the choice applies process-wide even when
            // the fragment has no activity and the config flag below is not set.
            BattleEngine.mutedImageKey.set(imageSlot.source.key);
            GameView.mutedImage = imageSlot.source.bitmap;
            MainActivity mainActivity = avatarFragment.activity;
            if (mainActivity != null) {
                PlayerConfig playerConfig = mainActivity.gameState.blobConfig;
                playerConfig.muted = true;
                // The muted choice also sets the player config zoom to 0.
                playerConfig.setZoom(0.0f);
            }
        }
        if (listCategory == ListCategory.DEAD) {
            BattleEngine.deadImageKey.set(imageSlot.source.key);
            GameView.deadImage = imageSlot.source.bitmap;
            MainActivity mainActivity2 = avatarFragment.activity;
            if (mainActivity2 != null) {
                mainActivity2.gameState.blobConfig.dead = true;
            }
        }
        if (listCategory == ListCategory.SPECTATOR) {
            BattleEngine.spectatorImageKey.set(imageSlot.source.key);
            GameView.spectatorImage = imageSlot.source.bitmap;
            MainActivity mainActivity3 = avatarFragment.activity;
            if (mainActivity3 != null) {
                // Boolean.TRUE.equals treats a null secondPetOwned as false.
                mainActivity3.gameState.blobConfig.spectator = Boolean.TRUE.equals(avatarFragment.secondPetOwned);
            }
        }
        if (listCategory == ListCategory.READY) {
            BattleEngine.readyImageKey.set(imageSlot.source.key);
            GameView.readyImage = imageSlot.source.bitmap;
            MainActivity mainActivity4 = avatarFragment.activity;
            if (mainActivity4 != null) {
                mainActivity4.gameState.blobConfig.ready = true;
            }
        }
        MainActivity mainActivity5 = avatarFragment.activity;
        if (mainActivity5 != null) {
            mainActivity5.onBackPressed();
        }
    }

    /**
     * Runs the persist branch of apply inside a store transaction, then hands the event to the
     * scheduler with 1 as its second argument. The store call runs before scheduling, so the event
     * row exists before the scheduler acts on it.
     */
    @Override
    public final Object produce() {
        EventDispatcher eventDispatcher = (EventDispatcher) this.primary;
        ScheduledEvent scheduledEvent = (ScheduledEvent) this.tertiary;
        EventContext eventContext = (EventContext) this.secondary;
        Executor2 store = (Executor2) eventDispatcher.store;
        AchievementText.log("SQLiteEventStore", "Storing event with priority=%s, name=%s for destination %s", scheduledEvent.priority, eventContext.transportName, scheduledEvent.backendName);
        ((Long) store.inTransaction(new TaskDispatcher(store, eventContext, scheduledEvent, 4))).longValue();
        eventDispatcher.scheduler.schedule(scheduledEvent, 1);
        return null;
    }

    /**
     * Records the reported status for this tracker, then sends a fresh UDP probe to the IP stored
     * for the tracker's source with a new request id. The reply goes to a handler built with code
     * 9 and the same tracker.
     */
    @Override
    public final void onEvent(int status) {
        HomeFragment homeFragment = (HomeFragment) this.primary;
        Tracker tracker = (Tracker) this.tertiary;
        ServerConnection serverConnection = (ServerConnection) this.secondary;
        homeFragment.updateServerStatus(tracker, status);
        serverConnection.sendUdpProbe((String) HomeFragment.serverIps.get(tracker.source), HomeFragment.nextRequestId(), new ServerMessageHandler(homeFragment, 9, tracker));
    }

    /**
     * Called when a purchase finishes. The wait dialog is always dismissed. On success the product
     * id is applied to the player's boosts or unlocked items, the current boost state is sent to
     * the server, and the open screen is asked to refresh. The next handler in the chain is called
     * last, whatever the outcome.
     */
    @Override
    public final void onResponse(int itemId, String productId, boolean success) {
        MainActivity mainActivity = (MainActivity) this.primary;
        WaitDialog waitDialog = (WaitDialog) this.tertiary;
        ResponseHandler2 nextHandler = (ResponseHandler2) this.secondary;
        waitDialog.dismiss();
        if (success) {
            PlayerSettings playerSettings = mainActivity.gameState;
            String loginTicket = playerSettings.loginTicket;
            ServerConnection serverConnection = mainActivity.game;
            // On any success the login ticket is sent again through sendChatMessage before any
            // product-specific handling.
            serverConnection.sendChatMessage(loginTicket);
            // productId must be non-null on success, since startsWith and the string switch below
            // throw on null.
            boolean startsWith = productId.startsWith("PLASMA_BOOST_3X_1D_XMAS");
            ClientState connectedState = ClientState.CONNECTED;
            if (startsWith) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                builder.setTitle(mainActivity.getString(R.string.Information));
                String message = mainActivity.getString(R.string.xmas_gift_boost_message);
                // The reconnect note is added only while the transport reports CONNECTED.
                if (serverConnection.transport.getState() == connectedState) {
                    // Products starting with this prefix get only the picture dialog; the
                    // purchase-kind switch below is skipped for them, but the boost sync and
                    // screen refreshes further down still run.
                    message = DialogHelper.appendResString(mainActivity, R.string.You_may_need_to_reconnect_to_use_the_purchase_, new StringBuilder().append((Object) message).append(" "));
                }
                builder.setMessage(message);
                ImageView imageView = new ImageView(mainActivity);
                imageView.setImageResource(R.drawable.plasma_gold_3x);
                builder.setView(imageView);
                builder.setPositiveButton(mainActivity.getString(R.string.OK), null);
                builder.show();
            } else {
                String successMessage = mainActivity.getString(R.string.Purchase_Successful_);
                // Clan contributions and plasma gifts never get the reconnect note, even while
                // connected.
                if (serverConnection.transport.getState() == connectedState && !productId.equals("CLAN_CONTRIBUTION") && !productId.equals("GIVE_PLASMA")) {
                    successMessage = DialogHelper.appendResString(mainActivity, R.string.You_may_need_to_reconnect_to_use_the_purchase_, DialogHelper.builderOf(successMessage, " "));
                }
                StatsHelper.showDialog(mainActivity, mainActivity.getString(R.string.Purchase_Successful_), successMessage, mainActivity.getString(R.string.OK), null);
                int purchaseKind;
                // The product id is first mapped to a small integer and then applied in a second
                // switch; an unrecognised id maps to -1, shows the success dialog and changes no
                // settings.
                switch (productId) {
                    case "AUTO_1HR":
                        purchaseKind = 0;
                        break;
                    case "MASS_20_1HR":
                        purchaseKind = 1;
                        break;
                    case "MASS_40_1HR":
                        purchaseKind = 2;
                        break;
                    case "ULTRA_24HR":
                        purchaseKind = 3;
                        break;
                    case "ULTRA_PERM":
                        purchaseKind = 4;
                        break;
                    case "MASS_20_24HR":
                        purchaseKind = 5;
                        break;
                    case "MASS_20_PERM":
                        purchaseKind = 6;
                        break;
                    case "XP_2X_24HR":
                        purchaseKind = 7;
                        break;
                    case "XP_2X_PERM":
                        purchaseKind = 8;
                        break;
                    case "AUTO_PERM_REFUND":
                        purchaseKind = 9;
                        break;
                    case "ULTRA_1HR":
                        purchaseKind = 10;
                        break;
                    case "HAT":
                        purchaseKind = 11;
                        break;
                    case "PET":
                        purchaseKind = 12;
                        break;
                    case "HALO":
                        purchaseKind = 13;
                        break;
                    case "XP_3X_24HR":
                        purchaseKind = 14;
                        break;
                    case "XP_3X_PERM":
                        purchaseKind = 15;
                        break;
                    case "MASS_40_24HR":
                        purchaseKind = 16;
                        break;
                    case "MASS_40_PERM":
                        purchaseKind = 17;
                        break;
                    case "AUTO_24HR":
                        purchaseKind = 18;
                        break;
                    case "AUTO_PERM":
                        purchaseKind = 19;
                        break;
                    case "EJECT_SKIN":
                        purchaseKind = 20;
                        break;
                    case "XP_4X_24HR":
                        purchaseKind = 21;
                        break;
                    case "XP_4X_PERM":
                        purchaseKind = 22;
                        break;
                    case "ULTRA_PERM_REFUND":
                        purchaseKind = 23;
                        break;
                    case "XP_2X_1HR":
                        purchaseKind = 24;
                        break;
                    case "XP_5X_24HR":
                        purchaseKind = 25;
                        break;
                    case "XP_5X_PERM":
                        purchaseKind = 26;
                        break;
                    case "XP_3X_1HR":
                        purchaseKind = 27;
                        break;
                    case "XP_4X_1HR":
                        purchaseKind = 28;
                        break;
                    case "XP_5X_1HR":
                        purchaseKind = 29;
                        break;
                    case "AVATAR":
                        purchaseKind = 30;
                        break;
                    case "PARTICLE":
                        purchaseKind = 31;
                        break;
                    default:
                        purchaseKind = -1;
                        break;
                }
                PlayerProfile playerProfile = playerSettings.singlePlayerStats;
                rk0 unlockListener = mainActivity.closeables;
                // Timed products use now plus 3,600,000 ms (one hour) or 86,400,000 ms (24 hours);
                // for example, MASS_40_24HR maps to 16 and sets a mass boost of 40 that expires
                // one day from now.
                switch (purchaseKind) {
                    case 0:
                        playerSettings.clickType = 1;
                        playerSettings.clickExpirationMS = System.currentTimeMillis() + 3600000;
                        break;
                    case 1:
                        playerSettings.massBoostSP = 20;
                        playerSettings.massBoostExpirationMS = System.currentTimeMillis() + 3600000;
                        break;
                    case 2:
                        playerSettings.massBoostSP = 40;
                        playerSettings.massBoostExpirationMS = System.currentTimeMillis() + 3600000;
                        break;
                    case 3:
                        playerSettings.clickType = 2;
                        playerSettings.clickExpirationMS = System.currentTimeMillis() + 86400000;
                        break;
                    case 4:
                        playerSettings.clickType = 2;
                        // Permanent products store -1 as their expiration instead of a timestamp.
                        playerSettings.clickExpirationMS = -1L;
                        break;
                    case 5:
                        playerSettings.massBoostSP = 20;
                        playerSettings.massBoostExpirationMS = System.currentTimeMillis() + 86400000;
                        break;
                    case 6:
                        playerSettings.massBoostSP = 20;
                        playerSettings.massBoostExpirationMS = -1L;
                        break;
                    case 7:
                        playerSettings.xpMultiplierSP = 2;
                        playerSettings.xpMultiplierExpirationMS = System.currentTimeMillis() + 86400000;
                        break;
                    case 8:
                        playerSettings.xpMultiplierSP = 2;
                        playerSettings.xpMultiplierExpirationMS = -1L;
                        break;
                    case 9:
                    // Both refund products reset the click type to 0 with expiration 0.
                    case 23:
                        playerSettings.clickType = 0;
                        playerSettings.clickExpirationMS = 0L;
                        break;
                    case 10:
                        playerSettings.clickType = 2;
                        playerSettings.clickExpirationMS = System.currentTimeMillis() + 3600000;
                        break;
                    case 11:
                        // Item purchases treat itemId as an index; an index that resolves to NONE
                        // unlocks nothing and the listener is not called.
                        Hat hat = Hat.byIndex(itemId);
                        if (hat != Hat.NONE) {
                            playerProfile.hats.add(hat);
                            unlockListener.w(hat);
                        }
                        break;
                    case 12:
                        Emblem emblem = Emblem.byIndex(itemId);
                        if (emblem != Emblem.NONE) {
                            playerProfile.pets.put(emblem.id, emblem);
                            unlockListener.y(emblem);
                        }
                        break;
                    case 13:
                        ItemType halo = ItemType.fromId(itemId);
                        if (halo != ItemType.NONE) {
                            playerProfile.halos.add(halo);
                            unlockListener.v(halo);
                        }
                        break;
                    case 14:
                        playerSettings.xpMultiplierSP = 3;
                        playerSettings.xpMultiplierExpirationMS = System.currentTimeMillis() + 86400000;
                        break;
                    case 15:
                        playerSettings.xpMultiplierSP = 3;
                        playerSettings.xpMultiplierExpirationMS = -1L;
                        break;
                    case 16:
                        playerSettings.massBoostSP = 40;
                        playerSettings.massBoostExpirationMS = System.currentTimeMillis() + 86400000;
                        break;
                    case 17:
                        playerSettings.massBoostSP = 40;
                        playerSettings.massBoostExpirationMS = -1L;
                        break;
                    case 18:
                        playerSettings.clickType = 1;
                        playerSettings.clickExpirationMS = System.currentTimeMillis() + 86400000;
                        break;
                    case 19:
                        playerSettings.clickType = 1;
                        playerSettings.clickExpirationMS = -1L;
                        break;
                    case 20:
                        EjectSkin ejectSkin = EjectSkin.byIndex(itemId);
                        if (ejectSkin != EjectSkin.NONE) {
                            playerProfile.ejectSkins.add(ejectSkin);
                            unlockListener.u(ejectSkin);
                        }
                        break;
                    case 21:
                        playerSettings.xpMultiplierSP = 4;
                        playerSettings.xpMultiplierExpirationMS = System.currentTimeMillis() + 86400000;
                        break;
                    case 22:
                        playerSettings.xpMultiplierSP = 4;
                        playerSettings.xpMultiplierExpirationMS = -1L;
                        break;
                    case 24:
                        playerSettings.xpMultiplierSP = 2;
                        playerSettings.xpMultiplierExpirationMS = System.currentTimeMillis() + 3600000;
                        break;
                    case 25:
                        playerSettings.xpMultiplierSP = 5;
                        playerSettings.xpMultiplierExpirationMS = System.currentTimeMillis() + 86400000;
                        break;
                    case 26:
                        playerSettings.xpMultiplierSP = 5;
                        playerSettings.xpMultiplierExpirationMS = -1L;
                        break;
                    case 27:
                        playerSettings.xpMultiplierSP = 3;
                        playerSettings.xpMultiplierExpirationMS = System.currentTimeMillis() + 3600000;
                        break;
                    case 28:
                        playerSettings.xpMultiplierSP = 4;
                        playerSettings.xpMultiplierExpirationMS = System.currentTimeMillis() + 3600000;
                        break;
                    case 29:
                        playerSettings.xpMultiplierSP = 5;
                        playerSettings.xpMultiplierExpirationMS = System.currentTimeMillis() + 3600000;
                        break;
                    case 30:
                        // Avatars are indexed straight into Avatar.ALL, so the index is
                        // bounds-checked here instead of being compared with a NONE value.
                        if (itemId >= 0) {
                            Avatar[] avatars = Avatar.ALL;
                            if (itemId < avatars.length) {
                                Avatar avatar = avatars[itemId];
                                playerProfile.avatars.add(avatar);
                                unlockListener.t(avatar);
                            }
                        }
                        break;
                    case 31:
                        ParticleType particle = ParticleType.byIndex(itemId);
                        if (particle != ParticleType.NONE) {
                            playerProfile.particles.add(particle);
                            unlockListener.x(particle);
                        }
                        break;
                    default:
                        break;
                }
            }
            // The combined XP, click and mass boost state is sent only when protocolState is 0;
            // for refunds and item purchases this still resends the unchanged boost values.
            if (serverConnection.protocolState == 0) {
                serverConnection.sendTimedAction(playerSettings.xpMultiplierSP, playerSettings.xpMultiplierExpirationMS, playerSettings.clickType, playerSettings.clickExpirationMS, playerSettings.massBoostSP, playerSettings.massBoostExpirationMS);
            }
            byte screen = mainActivity.currentScreen;
            // These refresh requests depend only on which screen is showing, not on what was
            // bought.
            if (screen == 27 || screen == 28 || screen == 57 || screen == 66 || screen == 71) {
                mainActivity.sendRequest((byte) 26, (byte) 4);
            }
            byte matchScreen = mainActivity.currentScreen;
            if (matchScreen == 72 || matchScreen == 73 || matchScreen == 74) {
                int matchCode = mainActivity.pendingMatchCode;
                // A pendingMatchCode of -1 or one equal to the current match resends the login
                // ticket; any other pending code is sent as a new match code.
                if (matchCode == -1 || matchCode == mainActivity.networkClient.currentMatchCode()) {
                    serverConnection.sendChatMessage(playerSettings.loginTicket);
                } else {
                    serverConnection.sendMatchCode(mainActivity.pendingMatchCode);
                }
                mainActivity.sendRequest((byte) 71, (byte) 4);
            }
            if (mainActivity.currentScreen == 41) {
                mainActivity.sendRequest((byte) 41, (byte) 4);
            }
            if (mainActivity.currentScreen == 76) {
                mainActivity.sendRequest((byte) 76, (byte) 4);
            }
            if (mainActivity.currentScreen == 59) {
                mainActivity.sendRequest((byte) 58, (byte) 4);
            }
            if (mainActivity.currentScreen == 63) {
                mainActivity.sendRequest((byte) 22, (byte) 4);
            }
        }
        // The chained handler also gets failed purchases, after the dialog is gone.
        if (nextHandler != null) {
            nextHandler.onResponse(itemId, productId, success);
        }
    }

    /**
     * The parameter order differs from the slot order: the second argument goes to tertiary and
     * the third to secondary. For example, a HomeFragment probe callback built as (fragment,
     * tracker, connection, …) gives onEvent the tracker in tertiary and the connection in
     * secondary.
     */
    public TaskDispatcher(Object primary, Object tertiary, Object secondary, int taskType) {
        this.taskType = taskType;
        this.primary = primary;
        this.tertiary = tertiary;
        this.secondary = secondary;
    }
}
