/*
 * Runs one of several deferred jobs chosen by an integer kind, with the job's inputs packed into
 * four untyped slots that run() casts back to the types each branch expects. Kind 0 builds
 * features from a view's JSON and button text and asks PredictionEngine for an app-event label,
 * which it stores per path and reports unless it is "other". Kind 1 looks up a transport backend
 * and queues the event on the dispatcher's work queue. Kinds 2 to 7 finish binding a picker cell
 * in AvatarListAdapter once its bitmap is available, and any other kind turns a billing query
 * result into PurchaseRecords for a callback. Callers must put each argument in the slot and kind
 * its branch reads, because a mismatch only surfaces as a cast failure inside run().
 */
package async

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import backends.DefaultEventBackend
import billing.PurchaseQueryResult
import app.ui2.ResponseCallback
import com.android.billingclient.api.Purchase
import com.facebook.internal.o0_2
import app.res.PermissionCompat
import core.ErrorReporter
import app.game.Avatar
import app.game.AvatarUtils
import app.game.Emblem
import app.game.GameWorld
import app.game.ItemType2
import app.game.Skin
import app.game.Team
import app.game.Terrain
import app.game.TerrainType
import java.text.NumberFormat
import java.util.Locale
import org.json.JSONObject
import prediction.PredictionEngine
import prediction.PredictionEvent
import reporting.PredictionReporter
import app.tasks.EventDispatcher
import app.tasks.TaskDispatcher
import service.BoostService
import service.CompletionHandler
import software.torrozo.nebulous.R
import settings.BillingManager
import settings.PurchaseRecord
import tasks.Task
import transport.TransportEvent
import transport.TransportTarget
import app.ui.AvatarListAdapter
import work.WorkQueue

/**
 * Covers the cast of the fourth slot to List<Purchase> in the billing branch, which cannot be
 * checked against the element type at runtime.
 */
@Suppress("UNCHECKED_CAST")
class TaskRunnable(first: Any?, second: Any?, third: Any?, fourth: Any?, kind: Int) : Runnable {

    /**
     * Convenience form for kind 0: it passes pathId as the third slot and owner as the fourth,
     * which is the order run() reads them back in.
     */
    constructor(viewData: JSONObject, buttonText: String, owner: Owner, pathId: String) : this(viewData,
        buttonText, pathId, owner, 0)

    /**
     * Selects the branch in run(); values 0 to 7 have their own branches, and every other value,
     * negative ones included, falls to the billing branch.
     */
    val kind: Int
    /**
     * Each slot's type depends on kind; none is null-checked, so a null where run() casts to a
     * non-null type throws at the cast.
     */
    val first: Any?
    val second: Any?
    val third: Any?
    val fourth: Any?

    override fun run() {
        when (kind) {
            0 -> {
                // Slot order for this kind is viewData, buttonText, pathId, owner; these casts run
                // before the crash check and outside both try blocks, so wrong types throw from
                // run() even when reporting is gated off.
                val viewData = first as JSONObject
                val buttonText = second as String
                val owner = fourth as Owner
                val pathId = third as String
                // The whole prediction is skipped while ErrorReporter.isCrashing returns true for
                // Owner's class, the same class key the Throwable handler below reports against.
                if (!ErrorReporter.isCrashing(Owner::class.java)) {
                    try {
                        // The inner try swallows any Exception from feature building, prediction
                        // or saving, so only Throwables that are not Exceptions, such as Errors,
                        // reach the outer handler and get reported.
                        try {
                            // The value returned by o0_2.p for the service context is cast to
                            // String and lowercased with the default locale; that lowercased
                            // string feeds both feature extractors.
                            val appName = o0_2.p(BoostService.getContext()) as String
                            val normalized = appName.lowercase(Locale.getDefault())
                            // Dense features come from the lowercased string and the view JSON; a
                            // null result skips prediction, so nothing is saved for the path.
                            val dense = FeatureExtractor.denseFeatures(normalized, viewData)
                            // The text feature combines the button text, the owner's screen name
                            // and the same lowercased string.
                            val text = FeatureExtractor.textFeature(buttonText, owner.screenName, normalized)
                            if (dense != null) {
                                // Both inputs are wrapped in one-element arrays, so the engine
                                // gets a batch of one and only index 0 of its answer is read.
                                val predictions = PredictionEngine.predict(PredictionEvent.MTML_APP_EVENT_PREDICTION,
                                    arrayOf(dense), arrayOf(text))
                                if (predictions != null) {
                                    val predicted = predictions[0]
                                    // The label is saved for pathId before the "other" test, so
                                    // "other" is stored for the path even though it is never
                                    // reported.
                                    PathPredictions.save(pathId, predicted)
                                    if (predicted != "other") {
                                        PredictionReporter.reportPrediction(predicted, buttonText, dense)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // a failed prediction is silently ignored
                        }
                    } catch (th: Throwable) {
                        // Reporting happens here only; this branch never rethrows, so run()
                        // returns normally after a reported failure.
                        ErrorReporter.report(Owner::class.java, th)
                    }
                }
            }
            // Kind 1 slots are dispatcher, target, completion handler and event, all cast before
            // the try, so a wrong slot type escapes run() instead of being logged.
            1 -> {
                val dispatcher = first as EventDispatcher
                val event = second as TransportTarget
                val onDone = third as CompletionHandler
                val mode = fourth as TransportEvent
                val log = EventDispatcher.logger
                try {
                    // The backend is looked up by the target's backend name and assumed to be a
                    // DefaultEventBackend; a backend of another type fails the cast, which the
                    // catch below turns into a logged warning.
                    val backend = dispatcher.backendRegistry.get(event.backendName)
                    if (backend == null) {
                        // An unregistered backend name only produces this warning; nothing is
                        // queued for the event.
                        val msg = String.format("Transport backend '%s' is not registered", event.backendName)
                        log.warning(msg)
                        IllegalArgumentException(msg)
                    } else {
                        // The backend decorates the event first, and the decorated value, not the
                        // original, is what the queued TaskDispatcher carries along with the
                        // dispatcher and target.
                        val o = (backend as DefaultEventBackend).decorate(mode)
                        (dispatcher.worker as WorkQueue).enqueue(TaskDispatcher(dispatcher, event, o, 0))
                    }
                } catch (th: Exception) {
                    // Any Exception from lookup, decoration or queueing is reduced to a warning
                    // carrying its message.
                    log.warning("Error scheduling event " + th.message)
                }
            }
            // Kinds 2 to 6 share the slot order task, view, item, bitmap, with the adapter taken
            // from task.target; kind 7 swaps the item and view slots.
            2 -> {
                val task = first as Task
                val view = second as View
                val avatar = third as Avatar
                val bitmap = fourth as Bitmap
                val alva = task.target as AvatarListAdapter
                // Identity check against the adapter's current view-to-avatar map: if the cell was
                // rebound to a different avatar while this bitmap was pending, nothing is touched,
                // so a late image cannot overwrite the newer binding.
                if (alva.avatarByView[view] === avatar) {
                    // Child views are looked up by id on every run; the casts require the cell
                    // layout to contain each of these ids with these widget types.
                    val ivAvatar = view.findViewById<ImageView>(R.id.ivAvatar)
                    val tvRequirementNumber = view.findViewById<View>(R.id.tvRequirementNumber) as TextView
                    val tvCoinCost = view.findViewById<View>(R.id.tvCoinCost) as TextView
                    val llCoinCost = view.findViewById<View>(R.id.llCoinCost) as LinearLayout
                    val tvFreeToday = view.findViewById<View>(R.id.tvFreeToday) as TextView
                    val ivAchievementLockedOverlay =
                        view.findViewById<View>(R.id.ivAchievementLockedOverlay) as ImageView
                    val ivNew = view.findViewById<View>(R.id.ivNew) as ImageView
                    val ivFavoriteAvatarOverlay =
                        view.findViewById<View>(R.id.ivFavoriteAvatarOverlay) as ImageView
                    ivAvatar.setImageBitmap(bitmap)
                    // Avatar.isLocked takes the owned set, player level, every progress counter,
                    // achievements, today's free avatars and the unlock-all flag; its boolean
                    // drives the tint and the 0.6666667 alpha on every overlay below.
                    val locked = Avatar.isLocked(avatar, alva.ownedAvatars, alva.playerLevel, alva.mProgress,
                        alva.oslProgress, alva.blueProgress, alva.paladinProgress, alva.mutineerProgress,
                        alva.throneProgress, alva.aceProgress, alva.earthProgress, alva.etherProgress,
                        alva.victoryProgress, alva.sovereignProgress, alva.mainstayProgress, alva.achievements,
                        GameWorld.freeTodayAvatars, alva.unlockAll)
                    // Pinning only counts when AvatarUtils.pinnedIndex is non-negative; a negative
                    // index turns it off even for avatars that are in the pinned collection.
                    val isPinned = AvatarUtils.pinnedIndex >= 0 &&
                            AvatarUtils.pinned.contains(avatar)
                    // Pack is compared by identity against three Team constants, and every binding
                    // kind below maps TEAM_A, TEAM_B and TEAM_C to the same three pack drawables.
                    val isHalloweenItem = AvatarUtils.avatarPack(avatar) === Team.TEAM_A
                    val isChristmasItem = AvatarUtils.avatarPack(avatar) === Team.TEAM_B
                    val isValentinesItem = AvatarUtils.avatarPack(avatar) === Team.TEAM_C
                    val activity = alva.activity
                    // Favorites are read from the activity's game state at bind time, not from the
                    // adapter.
                    val isFavorite = activity.gameState.favoriteAvatars.contains(avatar)
                    // When isLocked returns true the image is left untinted; when false it gets
                    // black at alpha 170 of 255, which ImageView.setColorFilter(int) applies in
                    // SRC_ATOP mode, darkening the drawn pixels by about two thirds.
                    if (locked) ivAvatar.clearColorFilter()
                    else ivAvatar.setColorFilter(Color.argb(170, 0, 0, 0))
                    // The achievement overlay shows for any avatar with a non-null achievement, at
                    // 0.6666667 alpha when isLocked is true and full alpha otherwise; it is hidden
                    // for all others.
                    if (avatar.achievement != null) {
                        ivAchievementLockedOverlay.visibility = View.VISIBLE
                        if (locked) ivAchievementLockedOverlay.setAlpha(0.6666667f)
                        else ivAchievementLockedOverlay.setAlpha(1.0f)
                    } else ivAchievementLockedOverlay.visibility = View.GONE
                    // Newness is judged against the adapter's seenItems as they stand when this
                    // runs, not when the cell was first bound.
                    if (AvatarUtils.isNewAvatar(avatar, alva.seenItems)) ivNew.visibility = View.VISIBLE
                    else ivNew.visibility = View.GONE
                    // Pack badges outrank the heart: a favorite avatar from a pack shows the pack
                    // drawable, and the heart only appears for favorites outside all three packs.
                    if (isHalloweenItem) ivFavoriteAvatarOverlay.setImageResource(R.drawable.pack_halloween)
                    else if (isChristmasItem) ivFavoriteAvatarOverlay.setImageResource(R.drawable.pack_xmas)
                    else if (isValentinesItem) ivFavoriteAvatarOverlay.setImageResource(R.drawable.pack_vday)
                    else if (isFavorite) ivFavoriteAvatarOverlay.setImageResource(R.drawable.heart)
                    // Visibility is set apart from the image, so a cell with none of the four
                    // flags hides the overlay even though no image was assigned to it in this run.
                    ivFavoriteAvatarOverlay.visibility =
                        if (isFavorite || isHalloweenItem || isChristmasItem || isValentinesItem) View.VISIBLE else View.GONE
                    // The avatar's kind supplies the ordinal used both for the pinned position and
                    // for the free-today lookup further down.
                    val obtain = avatar.kind
                    if (isPinned) {
                        // Offset is the kind's ordinal minus Avatar.firstPinned.index(), i.e. the
                        // position relative to the first pinned kind.
                        val offset = obtain.ordinal - Avatar.firstPinned.index()
                        tvRequirementNumber.visibility = View.VISIBLE
                        // Example: offset 0 shows "1" in Red, offset 3 shows "4" in LightGreen,
                        // and offset 30 is clamped by min to 24 and shows "25"; a negative offset
                        // is not clamped, so -2 shows "-1".
                        tvRequirementNumber.text = "" + (Math.min(offset, 24) + 1)
                        val rTextColor: Int
                        // Even offsets are Red and odd ones LightGreen; Kotlin's % keeps the
                        // dividend's sign, so -2 % 2 is 0 and takes Red, while -1 % 2 is -1 and
                        // takes LightGreen.
                        if (offset % 2 == 0) rTextColor =
                            PermissionCompat.getColorCompat(activity, R.color.Red)
                        else rTextColor =
                            PermissionCompat.getColorCompat(activity, R.color.LightGreen)
                        tvRequirementNumber.setTextColor(rTextColor)
                        if (locked) tvRequirementNumber.setAlpha(0.6666667f)
                        else tvRequirementNumber.setAlpha(1.0f)
                    } else if (isHalloweenItem) Unit
                    else {
                        // The first requirement not equal to -1 wins, checked in the fixed order
                        // minLevel, minM, minOsl, minBlue, minPaladin, minMutineer, minThrone,
                        // minAce, minEarth, minEther, minVictory, minSovereign, minMainstay, each
                        // with its own color; if all are -1 the label is hidden. Example: minLevel
                        // -1 and minM 5 show "5" in Orange, whatever the later fields hold.
                        val minLevel = avatar.minLevel
                        if (minLevel != -1) {
                            tvRequirementNumber.visibility = View.VISIBLE
                            // This literal color is set directly rather than from resources; the
                            // emblem branch uses the same literal for its rank label.
                            tvRequirementNumber.setTextColor(Color.rgb(85,
                                170, 255))
                            tvRequirementNumber.text = "" + minLevel
                            // Every requirement branch repeats the same alpha rule as the
                            // overlays, so label and image fade together.
                            if (locked) tvRequirementNumber.setAlpha(0.6666667f)
                            else tvRequirementNumber.setAlpha(1.0f)
                        } else {
                            val minM = avatar.minM
                            if (minM != -1) {
                                tvRequirementNumber.visibility = View.VISIBLE
                                tvRequirementNumber.setTextColor(PermissionCompat.getColorCompat(
                                    activity,
                                    R.color.Orange))
                                tvRequirementNumber.text = "" + minM
                                if (locked) tvRequirementNumber.setAlpha(0.6666667f)
                                else tvRequirementNumber.setAlpha(1.0f)
                            } else {
                                val minOsl = avatar.minOsl
                                if (minOsl != -1) {
                                    tvRequirementNumber.visibility = View.VISIBLE
                                    tvRequirementNumber.setTextColor(PermissionCompat.getColorCompat(
                                        activity,
                                        R.color.Brown))
                                    tvRequirementNumber.text = "" + minOsl
                                    if (locked) tvRequirementNumber.setAlpha(0.6666667f)
                                    else tvRequirementNumber.setAlpha(1.0f)
                                } else {
                                    val minBlue = avatar.minBlue
                                    if (minBlue != -1) {
                                        tvRequirementNumber.visibility = View.VISIBLE
                                        tvRequirementNumber.setTextColor(PermissionCompat.getColorCompat(
                                            activity,
                                            R.color.Blue))
                                        tvRequirementNumber.text = "" + minBlue
                                        if (locked) tvRequirementNumber.setAlpha(0.6666667f)
                                        else tvRequirementNumber.setAlpha(1.0f)
                                    } else {
                                        val minPaladin = avatar.minPaladin
                                        if (minPaladin != -1) {
                                            tvRequirementNumber.visibility = View.VISIBLE
                                            tvRequirementNumber.setTextColor(PermissionCompat.getColorCompat(
                                                activity,
                                                R.color.LightCyan))
                                            tvRequirementNumber.text = "" + minPaladin
                                            if (locked) tvRequirementNumber.setAlpha(0.6666667f)
                                            else tvRequirementNumber.setAlpha(1.0f)
                                        } else {
                                            val minMutineer = avatar.minMutineer
                                            if (minMutineer != -1) {
                                                tvRequirementNumber.visibility = View.VISIBLE
                                                tvRequirementNumber.setTextColor(PermissionCompat.getColorCompat(
                                                    activity,
                                                    R.color.Purple))
                                                tvRequirementNumber.text = "" + minMutineer
                                                if (locked) tvRequirementNumber.setAlpha(0.6666667f)
                                                else tvRequirementNumber.setAlpha(1.0f)
                                            } else {
                                                val minThrone = avatar.minThrone
                                                if (minThrone != -1) {
                                                    tvRequirementNumber.visibility = View.VISIBLE
                                                    // Text is set before color here, unlike the sibling
                                                    // branches; the final state is the same either way.
                                                    tvRequirementNumber.text = "" + minThrone
                                                    tvRequirementNumber.setTextColor(PermissionCompat.getColorCompat(
                                                        activity, R.color.HotPink))
                                                    if (locked) tvRequirementNumber.setAlpha(0.6666667f)
                                                    else tvRequirementNumber.setAlpha(1.0f)
                                                } else {
                                                    val minAce = avatar.minAce
                                                    if (minAce != -1) {
                                                        tvRequirementNumber.visibility = View.VISIBLE
                                                        tvRequirementNumber.setTextColor(PermissionCompat.getColorCompat(
                                                            activity,
                                                            R.color.Cyan))
                                                        tvRequirementNumber.text = "" + minAce
                                                        if (locked) tvRequirementNumber.setAlpha(
                                                            0.6666667f)
                                                        else tvRequirementNumber.setAlpha(1.0f)
                                                    } else {
                                                        val minEarth = avatar.minEarth
                                                        if (minEarth != -1) {
                                                            tvRequirementNumber.visibility = View.VISIBLE
                                                            tvRequirementNumber.setTextColor(PermissionCompat.getColorCompat(
                                                                activity,
                                                                R.color.SeaGreen))
                                                            tvRequirementNumber.text = "" + minEarth
                                                            if (locked) tvRequirementNumber.setAlpha(
                                                                0.6666667f)
                                                            else tvRequirementNumber.setAlpha(1.0f)
                                                        } else {
                                                            val minEther = avatar.minEther
                                                            if (minEther != -1) {
                                                                tvRequirementNumber.visibility = View.VISIBLE
                                                                tvRequirementNumber.setTextColor(PermissionCompat.getColorCompat(
                                                                    activity,
                                                                    R.color.LightPink))
                                                                tvRequirementNumber.text = "" + minEther
                                                                if (locked) tvRequirementNumber.setAlpha(
                                                                    0.6666667f)
                                                                else tvRequirementNumber.setAlpha(1.0f)
                                                            } else {
                                                                val minVictory = avatar.minVictory
                                                                if (minVictory != -1) {
                                                                    tvRequirementNumber.visibility = View.VISIBLE
                                                                    tvRequirementNumber.setTextColor(PermissionCompat.getColorCompat(
                                                                        activity,
                                                                        R.color.Yellow))
                                                                    tvRequirementNumber.text = "" + minVictory
                                                                    if (locked) tvRequirementNumber.setAlpha(
                                                                        0.6666667f)
                                                                    else tvRequirementNumber.setAlpha(
                                                                        1.0f)
                                                                } else {
                                                                    val minSovereign = avatar.minSovereign
                                                                    if (minSovereign != -1) {
                                                                        tvRequirementNumber.visibility = View.VISIBLE
                                                                        // LightGreen is shared with odd pinned offsets, so a
                                                                        // sovereign requirement and an odd pinned position
                                                                        // use the same color.
                                                                        tvRequirementNumber.setTextColor(PermissionCompat.getColorCompat(
                                                                            activity,
                                                                            R.color.LightGreen))
                                                                        tvRequirementNumber.text = "" + minSovereign
                                                                        if (locked) tvRequirementNumber.setAlpha(
                                                                            0.6666667f)
                                                                        else tvRequirementNumber.setAlpha(
                                                                            1.0f)
                                                                    } else {
                                                                        val minMainstay =
                                                                            avatar.minMainstay
                                                                        // Last field in the chain; when minMainstay is also
                                                                        // -1 the label is hidden.
                                                                        if (minMainstay != -1) {
                                                                            tvRequirementNumber.visibility = View.VISIBLE
                                                                            tvRequirementNumber.setTextColor(PermissionCompat.getColorCompat(
                                                                                activity,
                                                                                R.color.LightYellow))
                                                                            tvRequirementNumber.text = "" + minMainstay
                                                                            if (locked) tvRequirementNumber.setAlpha(
                                                                                0.6666667f)
                                                                            else tvRequirementNumber.setAlpha(
                                                                                1.0f)
                                                                        } else tvRequirementNumber.visibility =
                                                                            View.GONE
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Free-today is keyed by the kind's ordinal and wins over any price: the free
                    // label shows and the coin row hides even for priced or pinned avatars.
                    if (GameWorld.freeTodayAvatars.contains(obtain.ordinal)) {
                        tvFreeToday.visibility = View.VISIBLE
                        llCoinCost.visibility = View.GONE
                    } else if (avatar.coinCost != -1 && !isPinned) {
                        llCoinCost.visibility = View.VISIBLE
                        tvCoinCost.setTextColor(PermissionCompat.getColorCompat(activity,
                            R.color.DeepPink))
                        // Non-negative costs use the default locale's grouping, so 12500 reads
                        // "12,500" in an English locale; any negative other than -1, such as -2,
                        // prints "---".
                        tvCoinCost.text =
                            if (avatar.coinCost >= 0) NumberFormat.getNumberInstance(Locale.getDefault())
                                .format(avatar.coinCost.toLong()) else "---"
                        // The coin row uses the same 0.6666667 alpha rule as the overlays.
                        if (locked) llCoinCost.setAlpha(0.6666667f)
                        else llCoinCost.setAlpha(1.0f)
                    } else llCoinCost.visibility = View.GONE
                }
            }
            // Kind 3 binds a terrain cell; the identity check against itemByView leaves a cell
            // alone if it was rebound to another terrain meanwhile.
            3 -> {
                val task = first as Task
                val view = second as View
                val terrain = third as Terrain
                val bitmap = fourth as Bitmap
                val alva = task.target as AvatarListAdapter
                if (alva.itemByView[view] === terrain) {
                    val ivAvatar = view.findViewById<ImageView>(R.id.ivAvatar)
                    val ivNew = view.findViewById<View>(R.id.ivNew) as ImageView
                    val tvRequirementNumber = view.findViewById<View>(R.id.tvRequirementNumber) as TextView
                    val tvCoinCost = view.findViewById<View>(R.id.tvCoinCost) as TextView
                    val llCoinCost = view.findViewById<View>(R.id.llCoinCost) as LinearLayout
                    val ivAchievementLockedOverlay =
                        view.findViewById<View>(R.id.ivAchievementLockedOverlay) as ImageView
                    val ivFavoriteAvatarOverlay =
                        view.findViewById<View>(R.id.ivFavoriteAvatarOverlay) as ImageView
                    ivAvatar.setImageBitmap(bitmap)
                    if (AvatarUtils.isNewTerrain(terrain, alva.seenItems)) ivNew.visibility = View.VISIBLE
                    else ivNew.visibility = View.GONE
                    // AvatarUtils.terrainPack is called up to three times, once per compared Team,
                    // and each identity test needs the returned constant itself.
                    if (AvatarUtils.terrainPack(terrain) === Team.TEAM_A) {
                        ivFavoriteAvatarOverlay.setImageResource(R.drawable.pack_halloween)
                        ivFavoriteAvatarOverlay.visibility = View.VISIBLE
                    } else if (AvatarUtils.terrainPack(terrain) === Team.TEAM_B) {
                        ivFavoriteAvatarOverlay.setImageResource(R.drawable.pack_xmas)
                        ivFavoriteAvatarOverlay.visibility = View.VISIBLE
                    } else if (AvatarUtils.terrainPack(terrain) === Team.TEAM_C) {
                        ivFavoriteAvatarOverlay.setImageResource(R.drawable.pack_vday)
                        ivFavoriteAvatarOverlay.visibility = View.VISIBLE
                    } else ivFavoriteAvatarOverlay.visibility = View.GONE
                    // Terrain.isAllowed's result drives tint and coin alpha the same way isLocked
                    // does above: true clears the filter and sets 0.6666667 alpha on the coin row.
                    val locked = Terrain.isAllowed(terrain, alva.ownedTerrains, alva.unlockAll)
                    if (locked) ivAvatar.clearColorFilter()
                    else ivAvatar.setColorFilter(Color.argb(170, 0, 0, 0))
                    // Terrains never show the achievement overlay or requirement number; both are
                    // hidden explicitly so a reused cell does not keep them from an avatar
                    // binding.
                    ivAchievementLockedOverlay.visibility = View.GONE
                    tvRequirementNumber.visibility = View.GONE
                    // Same price rule as avatars: -1 hides the coin row and other negatives show
                    // "---", with no pinned or free-today handling.
                    if (terrain.coinCost != -1) {
                        llCoinCost.visibility = View.VISIBLE
                        tvCoinCost.setTextColor(PermissionCompat.getColorCompat(alva.activity, R.color.DeepPink))
                        tvCoinCost.text =
                            if (terrain.coinCost >= 0) NumberFormat.getNumberInstance(Locale.getDefault())
                                .format(terrain.coinCost.toLong())
                            else "---"
                        if (locked) llCoinCost.setAlpha(0.6666667f)
                        else llCoinCost.setAlpha(1.0f)
                    } else llCoinCost.visibility = View.GONE
                }
            }
            // Kind 4 binds an ItemType2 cell via castByView; it shows a requirement instead of a
            // price and always hides the coin row.
            4 -> {
                val task = first as Task
                val view = second as View
                val item = third as ItemType2
                val bitmap = fourth as Bitmap
                val alva = task.target as AvatarListAdapter
                if (alva.castByView[view] === item) {
                    val ivAvatar = view.findViewById<ImageView>(R.id.ivAvatar)
                    val ivNew = view.findViewById<View>(R.id.ivNew) as ImageView
                    val tvRequirementNumber = view.findViewById<View>(R.id.tvRequirementNumber) as TextView
                    val llCoinCost = view.findViewById<View>(R.id.llCoinCost) as LinearLayout
                    val ivAchievementLockedOverlay =
                        view.findViewById<View>(R.id.ivAchievementLockedOverlay) as ImageView
                    val ivFavoriteAvatarOverlay =
                        view.findViewById<View>(R.id.ivFavoriteAvatarOverlay) as ImageView
                    ivAvatar.setImageBitmap(bitmap)
                    if (AvatarUtils.isNewItem(item, alva.seenItems)) ivNew.visibility = View.VISIBLE
                    else ivNew.visibility = View.GONE
                    if (AvatarUtils.itemPack(item) === Team.TEAM_A) {
                        ivFavoriteAvatarOverlay.setImageResource(R.drawable.pack_halloween)
                        ivFavoriteAvatarOverlay.visibility = View.VISIBLE
                    } else if (AvatarUtils.itemPack(item) === Team.TEAM_B) {
                        ivFavoriteAvatarOverlay.setImageResource(R.drawable.pack_xmas)
                        ivFavoriteAvatarOverlay.visibility = View.VISIBLE
                    } else if (AvatarUtils.itemPack(item) === Team.TEAM_C) {
                        ivFavoriteAvatarOverlay.setImageResource(R.drawable.pack_vday)
                        ivFavoriteAvatarOverlay.visibility = View.VISIBLE
                    } else ivFavoriteAvatarOverlay.visibility = View.GONE
                    // ItemType2.isAllowed also receives the player level, unlike the terrain,
                    // terrain type and skin checks.
                    val locked = ItemType2.isAllowed(item, alva.playerLevel, alva.ownedItems, alva.unlockAll)
                    if (locked) ivAvatar.clearColorFilter()
                    else ivAvatar.setColorFilter(Color.argb(170, 0, 0, 0))
                    llCoinCost.visibility = View.GONE
                    // A requirement of 0 hides both overlay and number; any other value, negative
                    // included, shows in Yellow with locale grouping, e.g. 1500 as "1,500".
                    if (item.requirement != 0) {
                        ivAchievementLockedOverlay.visibility = View.VISIBLE
                        tvRequirementNumber.visibility = View.VISIBLE
                        tvRequirementNumber.setTextColor(PermissionCompat.getColorCompat(alva.activity, R.color.Yellow))
                        tvRequirementNumber.text =
                            NumberFormat.getNumberInstance(Locale.getDefault()).format(item.requirement.toLong())
                        // Overlay and number share one alpha so they fade together.
                        if (locked) {
                            ivAchievementLockedOverlay.setAlpha(0.6666667f)
                            tvRequirementNumber.setAlpha(0.6666667f)
                        } else {
                            ivAchievementLockedOverlay.setAlpha(1.0f)
                            tvRequirementNumber.setAlpha(1.0f)
                        }
                    } else {
                        ivAchievementLockedOverlay.visibility = View.GONE
                        tvRequirementNumber.visibility = View.GONE
                    }
                }
            }
            // Kind 5 binds a TerrainType cell through overlayByView; its priority field serves as
            // the price, with the same -1 and negative rules as coinCost.
            5 -> {
                val task = first as Task
                val view = second as View
                val ot = third as TerrainType
                val bitmap = fourth as Bitmap
                val alva = task.target as AvatarListAdapter
                if (alva.overlayByView[view] === ot) {
                    val ivAvatar = view.findViewById<ImageView>(R.id.ivAvatar)
                    val ivNew = view.findViewById<View>(R.id.ivNew) as ImageView
                    val tvRequirementNumber = view.findViewById<View>(R.id.tvRequirementNumber) as TextView
                    val tvCoinCost = view.findViewById<View>(R.id.tvCoinCost) as TextView
                    val llCoinCost = view.findViewById<View>(R.id.llCoinCost) as LinearLayout
                    val ivAchievementLockedOverlay =
                        view.findViewById<View>(R.id.ivAchievementLockedOverlay) as ImageView
                    val ivFavoriteAvatarOverlay =
                        view.findViewById<View>(R.id.ivFavoriteAvatarOverlay) as ImageView
                    ivAvatar.setImageBitmap(bitmap)
                    if (AvatarUtils.isNewTerrainType(ot, alva.seenItems)) ivNew.visibility = View.VISIBLE
                    else ivNew.visibility = View.GONE
                    if (AvatarUtils.terrainTypePack(ot) === Team.TEAM_A) {
                        ivFavoriteAvatarOverlay.setImageResource(R.drawable.pack_halloween)
                        ivFavoriteAvatarOverlay.visibility = View.VISIBLE
                    } else if (AvatarUtils.terrainTypePack(ot) === Team.TEAM_B) {
                        ivFavoriteAvatarOverlay.setImageResource(R.drawable.pack_xmas)
                        ivFavoriteAvatarOverlay.visibility = View.VISIBLE
                    } else if (AvatarUtils.terrainTypePack(ot) === Team.TEAM_C) {
                        ivFavoriteAvatarOverlay.setImageResource(R.drawable.pack_vday)
                        ivFavoriteAvatarOverlay.visibility = View.VISIBLE
                    } else ivFavoriteAvatarOverlay.visibility = View.GONE
                    // TerrainType.isPassable takes the owned set and unlock-all flag, and its
                    // result is the flag that sets tint and coin row alpha.
                    val locked = TerrainType.isPassable(ot, alva.ownedTerrainTypes, alva.unlockAll)
                    if (locked) ivAvatar.clearColorFilter()
                    else ivAvatar.setColorFilter(Color.argb(170, 0, 0, 0))
                    ivAchievementLockedOverlay.visibility = View.GONE
                    tvRequirementNumber.visibility = View.GONE
                    if (ot.priority != -1) {
                        llCoinCost.visibility = View.VISIBLE
                        tvCoinCost.setTextColor(PermissionCompat.getColorCompat(alva.activity, R.color.DeepPink))
                        tvCoinCost.text =
                            if (ot.priority >= 0) NumberFormat.getNumberInstance(Locale.getDefault())
                                .format(ot.priority.toLong()) else "---"
                        if (locked) llCoinCost.setAlpha(0.6666667f)
                        else llCoinCost.setAlpha(1.0f)
                    } else llCoinCost.visibility = View.GONE
                }
            }
            // Kind 6 binds a skin through requirementByView and uses skin.value as the price.
            6 -> {
                val task = first as Task
                val view = second as View
                val skin = third as Skin
                val bitmap = fourth as Bitmap
                val alva = task.target as AvatarListAdapter
                if (alva.requirementByView[view] === skin) {
                    val ivAvatar = view.findViewById<ImageView>(R.id.ivAvatar)
                    val ivNew = view.findViewById<View>(R.id.ivNew) as ImageView
                    val tvRequirementNumber = view.findViewById<View>(R.id.tvRequirementNumber) as TextView
                    val tvCoinCost = view.findViewById<View>(R.id.tvCoinCost) as TextView
                    val llCoinCost = view.findViewById<View>(R.id.llCoinCost) as LinearLayout
                    val ivAchievementLockedOverlay =
                        view.findViewById<View>(R.id.ivAchievementLockedOverlay) as ImageView
                    val ivFavoriteAvatarOverlay =
                        view.findViewById<View>(R.id.ivFavoriteAvatarOverlay) as ImageView
                    if (alva.requirementByView[view] === skin) {
                        ivAvatar.setImageBitmap(bitmap)
                        if (AvatarUtils.isNewSkin(skin, alva.seenItems)) ivNew.visibility = View.VISIBLE
                        else ivNew.visibility = View.GONE
                        if (AvatarUtils.skinPack(skin) === Team.TEAM_A) {
                            ivFavoriteAvatarOverlay.setImageResource(R.drawable.pack_halloween)
                            ivFavoriteAvatarOverlay.visibility = View.VISIBLE
                        } else if (AvatarUtils.skinPack(skin) === Team.TEAM_B) {
                            ivFavoriteAvatarOverlay.setImageResource(R.drawable.pack_xmas)
                            ivFavoriteAvatarOverlay.visibility = View.VISIBLE
                        } else if (AvatarUtils.skinPack(skin) === Team.TEAM_C) {
                            ivFavoriteAvatarOverlay.setImageResource(R.drawable.pack_vday)
                            ivFavoriteAvatarOverlay.visibility = View.VISIBLE
                        } else ivFavoriteAvatarOverlay.visibility = View.GONE
                        // Skin.isAllowed's result sets tint and coin alpha just as in the terrain
                        // branch.
                        val locked = Skin.isAllowed(skin, alva.ownedSkins, alva.unlockAll)
                        if (locked) ivAvatar.clearColorFilter()
                        else ivAvatar.setColorFilter(Color.argb(170, 0, 0, 0))
                        ivAchievementLockedOverlay.visibility = View.GONE
                        tvRequirementNumber.visibility = View.GONE
                        if (skin.value != -1) {
                            llCoinCost.visibility = View.VISIBLE
                            tvCoinCost.setTextColor(PermissionCompat.getColorCompat(alva.activity, R.color.DeepPink))
                            tvCoinCost.text =
                                if (skin.value >= 0) NumberFormat.getNumberInstance(Locale.getDefault())
                                    .format(skin.value.toLong()) else "---"
                            if (locked) llCoinCost.setAlpha(0.6666667f)
                            else llCoinCost.setAlpha(1.0f)
                        } else llCoinCost.visibility = View.GONE
                    }
                }
            }
            // Kind 7 reads the emblem from the second slot and the view from the third, the
            // reverse of kinds 2 to 6.
            7 -> {
                val task = first as Task
                val emblem = second as Emblem
                val view = third as View
                val bitmap = fourth as Bitmap
                val alva = task.target as AvatarListAdapter
                // Compares with equals rather than identity, so an equal but distinct Emblem
                // mapped to the view still passes.
                if (emblem == alva.emblemByView[view]) {
                    val ivAvatar = view.findViewById<ImageView>(R.id.ivAvatar)
                    val ivNew = view.findViewById<View>(R.id.ivNew) as ImageView
                    val tvRequirementNumber = view.findViewById<View>(R.id.tvRequirementNumber) as TextView
                    val tvCoinCost = view.findViewById<View>(R.id.tvCoinCost) as TextView
                    val llCoinCost = view.findViewById<View>(R.id.llCoinCost) as LinearLayout
                    val ivAchievementLockedOverlay =
                        view.findViewById<View>(R.id.ivAchievementLockedOverlay) as ImageView
                    val ivFavoriteAvatarOverlay =
                        view.findViewById<View>(R.id.ivFavoriteAvatarOverlay) as ImageView
                    val current = alva.emblemByView[view] as Emblem?
                    ivAvatar.setImageBitmap(bitmap)
                    // The emblem's id, not the Emblem, is what the newness, pack and ownership
                    // helpers receive.
                    val team = emblem.id
                    if (AvatarUtils.isNewEmblem(team, alva.seenItems)) ivNew.visibility = View.VISIBLE
                    else ivNew.visibility = View.GONE
                    if (AvatarUtils.emblemPack(team) === Team.TEAM_A) {
                        ivFavoriteAvatarOverlay.setImageResource(R.drawable.pack_halloween)
                        ivFavoriteAvatarOverlay.visibility = View.VISIBLE
                    } else if (AvatarUtils.emblemPack(team) === Team.TEAM_B) {
                        ivFavoriteAvatarOverlay.setImageResource(R.drawable.pack_xmas)
                        ivFavoriteAvatarOverlay.visibility = View.VISIBLE
                    } else if (AvatarUtils.emblemPack(team) === Team.TEAM_C) {
                        ivFavoriteAvatarOverlay.setImageResource(R.drawable.pack_vday)
                        ivFavoriteAvatarOverlay.visibility = View.VISIBLE
                    } else ivFavoriteAvatarOverlay.visibility = View.GONE
                    val locked = Emblem.isAllowed(team, alva.ownedEmblems, alva.unlockAll)
                    if (locked) ivAvatar.clearColorFilter()
                    else ivAvatar.setColorFilter(Color.argb(170, 0, 0, 0))
                    ivAchievementLockedOverlay.visibility = View.GONE
                    // The number label always shows for emblems, carrying rank() converted with
                    // toInt(), in the same literal color as an avatar's level requirement.
                    tvRequirementNumber.visibility = View.VISIBLE
                    tvRequirementNumber.setTextColor(Color.rgb(85,
                        170, 255))
                    tvRequirementNumber.text = "" + emblem.rank().toInt()
                    if (locked) tvRequirementNumber.setAlpha(0.6666667f)
                    else tvRequirementNumber.setAlpha(1.0f)
                    // emblem.level is the price field here: -1 hides the coin row, other negatives
                    // show "---", and non-negative values get locale grouping.
                    if (emblem.level != -1) {
                        llCoinCost.visibility = View.VISIBLE
                        tvCoinCost.setTextColor(PermissionCompat.getColorCompat(alva.activity, R.color.DeepPink))
                        tvCoinCost.text =
                            if (emblem.level >= 0) NumberFormat.getNumberInstance(Locale.getDefault())
                                .format(emblem.level.toLong()) else "---"
                        if (locked) llCoinCost.setAlpha(0.6666667f)
                        else llCoinCost.setAlpha(1.0f)
                    } else llCoinCost.visibility = View.GONE
                }
            }
            else -> {
                // Fallback for every unhandled kind; slots are BillingManager, the query result,
                // the callback and the purchase list.
                val billingClient = first as BillingManager
                val resultData = second as PurchaseQueryResult
                val handler = third as ResponseCallback
                val purchases = fourth as List<Purchase>
                // Any response code other than 0, Play Billing's OK code, delivers null instead of
                // a list, so the callback must read null as failure and an empty list as success
                // with no purchases.
                if (resultData.responseCode != 0) {
                    handler.onResult(null) // Notify of failure
                } else {
                    // Capacity is preset to the purchase count; each record pairs one Purchase
                    // with the account id from the billing manager's activity network client, read
                    // again for every purchase.
                    val list = ArrayList<PurchaseRecord>(purchases.size)
                    for (purchase in purchases) list.add(PurchaseRecord(purchase, billingClient.activity.networkClient.getAccountId()))
                    handler.onResult(list) // Transform to custom object and invoke callback
                }
            }
        }
    }

    /**
     * Copies the primary constructor's parameters into the fields; Kotlin runs this block during
     * construction even though it sits after run(), so every field is set before run() can be
     * called.
     */
    init {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
    }
}
