/*
 * Shows the account's in-app purchases and plasma purchases in two lists, each loaded by its own
 * request. In-app purchases arrive through the GameListener callback onPurchases; the fragment
 * registers with activity.pendingEvents in onResume and unregisters in onPause. Plasma purchases
 * arrive through a callback passed to requestCoinPurchases. Both paths store their records, set a
 * loaded flag and call updateHeaderMode, which clears both adapters and rebuilds them from the
 * stored lists. A text message from the pending events marks the load as failed if in-app
 * purchases have not arrived yet.
 */
package software.torrozo.nebulous.application;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import ui.adapter.PurchaseAdapter;
import ui.adapter.PurchaseAdapter2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import app.model.GameListener;
import app.model.PurchaseRecord;
import app.game.Avatar;
import app.game.EjectType;
import app.game.Halo;
import app.game.Hat;
import app.game.MatchStats;
import app.game.ParticleType;
import app.game.Pet;
import app.game.PlayerRecord;
import app.game.Rank;
import app.game.RecordEntry;
import app.game.Theme;
import logging.Logger;

import software.torrozo.nebulous.R;

public class PurchaseHistoryFragment extends AccountHeaderFragment implements View.OnClickListener, GameListener
{
    public static final String TAG = PurchaseHistoryFragment.class.getName();

    private ListView purchasesList;
    private ListView coinsList;
    private TextView statusText;
    private TextView coinsLoadingText;
    private PurchaseAdapter2 purchasesAdapter;
    private PurchaseAdapter coinsAdapter;
    private Button doneButton;

    /**
     * These three flags decide what updateHeaderMode shows, and loadFailed takes precedence over
     * both loaded flags.
     */
    private boolean purchasesLoaded = false;
    private boolean plasmaLoaded = false;
    private boolean loadFailed = false;

    private List<PurchaseRecord> purchases = new ArrayList<>();
    private List<RecordEntry> plasmaPurchases = new ArrayList<>();

    /**
     * Sends both requests; the in-app result comes back later through onPurchases, and the plasma
     * result through onPlasmaLoaded.
     */
    private void requestPurchases()
    {
        activity.account.requestPurchases();

        final PurchaseHistoryFragment fragment = this;
        activity.account.requestCoinPurchases(list -> fragment.onPlasmaLoaded(list));
    }

    private void onPlasmaLoaded(List records)
    {
        // Stores nothing once the fragment has no activity, since its views may no longer be
        // usable.
        if (activity == null)
            return;

        // Appends to the stored plasma list, whereas onPurchases replaces its own list.
        plasmaPurchases.addAll(records);
        plasmaLoaded = true;
        updateHeaderMode(HeaderMode.ACCOUNT);
    }

    // Purchases without an activation date go last; the rest are newest first
    private static int comparePurchases(PurchaseRecord left, PurchaseRecord right)
    {
        // Two undated records are ordered by type. A dated record sorts before an undated one, and
        // two dated records compare in reverse order, so the one activated later comes first.
        if (left.activatedDate == null && right.activatedDate == null)
            return left.type.compareTo(right.type);

        if (left.activatedDate == null)
            return 1;

        if (right.activatedDate == null)
            return -1;

        return right.activatedDate.compareTo(left.activatedDate);
    }

    private void onLoadFailed()
    {
        if (activity == null)
            return;

        // Once in-app purchases have loaded, a later message does not replace the list with the
        // failure text.
        if (!purchasesLoaded)
        {
            loadFailed = true;
            updateHeaderMode(HeaderMode.ACCOUNT);
        }
    }

    @Override
    public void onTextMessage(String message, boolean fromServer, String content)
    {
        // Every message is logged at SEVERE, even when the fragment has no activity.
        Logger.log(Level.SEVERE, message);

        if (activity == null)
            return;

        final PurchaseHistoryFragment fragment = this;
        // onLoadFailed touches views, so it is posted to the UI thread rather than run on the
        // calling thread.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                fragment.onLoadFailed();
            }
        });
    }

    @Override
    public void updateHeaderMode(HeaderMode mode)
    {
        // Both lists are rebuilt from scratch on every call, so repeated calls do not duplicate
        // rows; the mode argument is not consulted here.
        purchasesAdapter.clear();
        coinsAdapter.clear();
        purchasesAdapter.notifyDataSetChanged();
        coinsAdapter.notifyDataSetChanged();

        // On failure both lists stay empty, even if plasma records had already loaded.
        if (loadFailed)
        {
            statusText.setText(getString(R.string.Purchases_Unavailable_) + " (Code 1)");
            return;
        }

        if (purchasesLoaded)
        {
            if (activity.settings.loginTicket == null)
                statusText.setVisibility(View.GONE);
            else
            {
                statusText.setText(getString(R.string.Loading_Purchases___));
                statusText.setVisibility(View.VISIBLE);
            }
            statusText.setText(getString(R.string.In_App_Purchases));

            // Sorts the stored list in place with comparePurchases before handing it to the
            // adapter.
            Collections.sort(purchases, new Comparator<PurchaseRecord>()
            {
                @Override
                public int compare(PurchaseRecord lhs, PurchaseRecord rhs)
                {
                    return PurchaseHistoryFragment.comparePurchases(lhs, rhs);
                }
            });

            purchasesAdapter.addAll(purchases);
            purchasesAdapter.notifyDataSetChanged();
        }

        if (plasmaLoaded)
        {
            coinsLoadingText.setText(getString(R.string.Plasma_Purchases));
            coinsAdapter.addAll(plasmaPurchases);
            coinsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v == doneButton)
            activity.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_purchase_history, container, false);
        // The base class's bindViews runs on the inflated view before this class looks up its own
        // views.
        super.bindViews(view);

        purchasesList = (ListView) view.findViewById(R.id.lvList);
        statusText = (TextView) view.findViewById(R.id.tvStatus);
        doneButton = (Button) view.findViewById(R.id.bOk);
        coinsList = (ListView) view.findViewById(R.id.lvListCoins);
        coinsLoadingText = (TextView) view.findViewById(R.id.tvLoadingCoins);

        return view;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Paired with onResume, so the fragment receives game events only between resume and
        // pause.
        activity.pendingEvents.removeListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        activity.pendingEvents.addListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        doneButton.setOnClickListener(this);

        purchasesAdapter = new PurchaseAdapter2(activity);
        purchasesList.setAdapter(purchasesAdapter);

        coinsAdapter = new PurchaseAdapter(activity);
        coinsList.setAdapter(coinsAdapter);

        // The adapters must exist before this call, because every reply ends in updateHeaderMode,
        // which clears them.
        requestPurchases();
    }

    @Override
    public void onPurchases(List<PurchaseRecord> records)
    {
        if (activity == null)
            return;

        // A successful reply clears any earlier failure and replaces the stored records.
        loadFailed = false;
        purchases.clear();
        purchases.addAll(records);
        purchasesLoaded = true;
        updateHeaderMode(HeaderMode.ACCOUNT);
    }

    /**
     * This screen ignores the remaining listener callbacks.
     */
    @Override
    public void onUpdate()
    {

    }

    @Override
    public void onIntChanged(String message, int value)
    {
        if (activity == null)
            return;

        // Any int change notification triggers a fresh request for both kinds of purchase.
        requestPurchases();
    }

    @Override
    public void onDataReceived(String name, byte[] data, Rank accountLevel, int accountVisual)
    {

    }

    @Override
    public void onBooleanChanged(boolean value)
    {

    }

    @Override
    public void onFlagChanged(String message, boolean value)
    {

    }

    @Override
    public void onGameStateUpdate(String message, byte[] mapBounds, String nodes, String nodeIds, byte[] foodLines, Theme[] themes, int lbCount, int evCount, long ping, Rank rank, long score, int team, boolean dead, Rank starTier, int experience, String chat, int chatId, int minimapFlags, String clan, byte[] mine, Date selectedHat, Rank nextHatRank, int tier)
    {

    }

    @Override
    public void onSettingsUpdate(MatchStats globalStats, PlayerRecord accountRecord, Set<Avatar> avatarsOwned, String equippedPet, String equippedHalo, byte[] eliteEntry, int eliteExpiration, long expireDate, int accountLevelIndex, long connects, boolean allowMayhem, Set<EjectType> ejectsOwned, boolean rangeMining, Set<Integer> unlockedSkins, Map<Byte, Pet> playerPets, Set<Hat> hatsOwned, Set<ParticleType> particlesOwned, Set<Halo> halosOwned, Set<Integer> ejectSkinsOwned, boolean enableReplays, Set<Integer> elitePetsOwned, int autoPopSize, boolean allowMinimap)
    {

    }

    @Override
    public void onReset()
    {

    }
}
