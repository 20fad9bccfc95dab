/*
 * Routes one server or billing reply to the owner it was built with, choosing the behaviour by
 * kind. Kind 1 turns PurchasedPacks into a Team list for an EntriesListener. Kind 2 marks a slot
 * of the custom-skins fragment unused and refreshes the slots. Any other kind decodes a Base64
 * skin image for a BitmapLoadListener. The billing callback a hands its result to the
 * BillingManager's UI thread instead. requestId is passed along in every case.
 */
package settings;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.util.ArrayList;
import java.util.logging.Level;

import app.core2.ResultRunnable;
import app.game.Team;
import app.ui2.ManageCustomSkinsFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiResponseHandler implements r1.i_2, JsonResponseHandler
{
    public final int kind;
    public final Object owner;
    public final int requestId;

    public ApiResponseHandler(final Object owner, final int requestId, final int kind) {
        this.kind = kind;
        this.owner = owner;
        this.requestId = requestId;
    }

    @Override
    public final void handle(final String s, final JSONObject jsonObject) throws JSONException
    {
        int i = 0;
        switch (kind)
        {
            default:
                final BitmapLoadListener bitmapLoadListener = (BitmapLoadListener)owner;
                ReviewStatus reviewStatus = ReviewStatus.IN_REVIEW;
                // An error string, or a missing JSON object, reports a null bitmap with status
                // IN_REVIEW.
                if (jsonObject == null || s != null)
                {
                    bitmapLoadListener.onBitmapLoaded(this.requestId, null, reviewStatus);
                    break;
                }

                String string = null;
                // SkinStatus must be present or JSONException is thrown; SkinData is optional, and
                // when it is missing the bitmap is null.
                reviewStatus = ReviewStatus.fromLabel(jsonObject.getString("SkinStatus"));
                if (jsonObject.has("SkinData"))
                {
                    string = jsonObject.getString("SkinData");
                }
                final Level level = Level.INFO;

                final byte[] decoded = string == null ? null : Base64.decode(string, Base64.DEFAULT);
                final Bitmap decodeByteArray = decoded == null ? null : BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
                bitmapLoadListener.onBitmapLoaded(this.requestId, decodeByteArray, reviewStatus);
                return;
            case 2:
                final SlotHost slotHost = (SlotHost)this.owner;
                final int requestId = this.requestId;
                final ReviewStatus unused = ReviewStatus.UNUSED;
                ManageCustomSkinsFragment fragment = (ManageCustomSkinsFragment)slotHost;
                // requestId is used as the slot index here, so it must lie inside slotStates.
                fragment.slotStates[requestId] = unused;
                fragment.refreshSlots(ManageCustomSkinsFragment.skinOwner);
                return;
            case 1:
                final EntriesListener entriesListener = (EntriesListener)this.owner;
                final ArrayList list = new ArrayList();
                final JSONArray jsonArray = jsonObject.getJSONArray("PurchasedPacks");
                while (i < jsonArray.length())
                {
                    final byte b = (byte)jsonArray.getInt(i);
                    Team team = null;
                    // Bytes 0 to 2 pick Team.VALUES at that index, and any other value, such as 5
                    // or -1, adds null, so the list keeps one entry per array element.
                    if (0 <= b && b < 3)
                    {
                        team = Team.VALUES[b];
                    }
                    else
                    {
                        team = null;
                    }
                    list.add(team);
                    ++i;
                }
                entriesListener.onEntriesReceived(this.requestId, list);
        }
    }

    @Override
    public final void a(r1.d_2 billingResult, final ArrayList list)
    {
        // The owner must be a BillingManager on this path. The request id, billing result and list
        // are posted to its activity's UI thread.
        final BillingManager billingManager = (BillingManager)this.owner;
        billingManager.getClass();
        billingManager.activity.runOnUiThread(new ResultRunnable(this.requestId, billingResult, list, billingManager));
    }
}
