/*
 * Shows a player's item collection progress, an achievement list and six arena trophy counts. Data
 * arrive by two paths: settings updates and resets replace the MatchStats in account, while the
 * AccountApi achievement callback replaces the per-arena progress and date maps and the trophy
 * set. Each path stores its part and calls refreshViews, which redraws everything from the current
 * fields. onResume picks the source: in single play mode it reads locally stored stats; otherwise
 * it requests stats and achievement data by account id or by name. The fragment listens to pending
 * events only between onResume and onPause.
 */
package app.screens;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.model.AccountApi;
import app.model.GameListener;
import app.model.ItemCount;
import app.model.OwnerType;
import app.model.PurchaseRecord;
import app.dialog.DialogHelper;

import app.game.Avatar;
import app.game.EjectType;
import app.game.Theme;
import app.game.Halo;
import app.game.Hat;
import app.game.MatchStats;
import app.game.ParticleType;
import app.game.PlayMode;
import app.game.Pet;
import app.game.PlayerRecord;
import app.game.Rank;
import app.game.ShopItem;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.BaseGameFragment;
import ui.adapter.AchievementAdapter;

public class AchievementsFragment extends BaseGameFragment implements View.OnClickListener, GameListener, AccountApi.AchievementCallback {
    public static final String TAG = AchievementsFragment.class.getName();

    Button doneButton;
    ListView lvAchievements;
    TextView tvStatus;
    TextView tvProgress;
    TextView tvPercent;
    TextView tvTrophies1;
    TextView tvTrophies2;
    TextView tvTrophies3;
    TextView tvTrophies4;
    TextView tvTrophies5;
    TextView tvTrophies6;
    ImageView ivTrophy1;
    ImageView ivTrophy2;
    ImageView ivTrophy3;
    ImageView ivTrophy4;
    ImageView ivTrophy5;
    ImageView ivTrophy6;
    ImageButton ibInfo;
    private AchievementAdapter adapter;

    /**
     * Starts as an empty MatchStats so progress can be drawn before any stats arrive; onReset puts
     * an empty one back.
     */
    private MatchStats account = new MatchStats();
    private Map<Integer, Float> progressByArena = new HashMap<>();
    private Map<Integer, Date> datesByArena = new HashMap<>();
    /**
     * Trophy counts; in refreshViews only entries of the six arena types with a count above zero
     * light a trophy.
     */
    private Set<ItemCount> achievements = new HashSet<ItemCount>();

    @Override
    public void onStatsLoaded(Map<Integer, Float> progressByArena, Map<Integer, Date> datesByArena, Set<ItemCount> position) {
        setAchievements(progressByArena, datesByArena, position);
    }

    /**
     * Replaces all three fields with the callback's objects, so a later callback fully overrides
     * earlier data rather than merging with it.
     */
    private void setAchievements(Map<Integer, Float> progressByArena, Map<Integer, Date> datesByArena, Set<ItemCount> position) {
        this.progressByArena = progressByArena;
        this.datesByArena = datesByArena;
        this.achievements = position;

        refreshViews();
    }


    /**
     * Stores the stats and redraws; called from onResume, onReset and onSettingsUpdate.
     */
    private void setAccount(MatchStats account, String tag) {
        this.account = account;

        refreshViews();
    }

    private void updateProgress() {
        // A null account, which onResume can pass through setAccount, hides the progress line
        // entirely.
        if (account == null) {
            tvProgress.setVisibility(View.GONE);
        } else {
            tvProgress.setVisibility(View.VISIBLE);
            // The percent header shows only once per-arena progress with at least one entry has
            // arrived.
            if (this.progressByArena != null && this.progressByArena.size() > 0)
                this.tvPercent.setVisibility(View.VISIBLE);
            else
                this.tvPercent.setVisibility(View.GONE);
            int all = 0;
            int progress = 0;
            // Single play counts against sellable items and leaves VIP items and gift boxes out of
            // the owned count; other modes count every owned target against the full item list.
            if (this.activity.gameClient.getPlayMode() == PlayMode.SINGLE) {
                all += ShopItem.sellableItems.size();
                progress = account.uniqueTargets.size() - ShopItem.vipItems.size() - ShopItem.giftBoxes.size();
            } else {
                all += ShopItem.allItems.size();
                progress = account.uniqueTargets.size();
            }

            // Multiplying before dividing keeps integer precision: 50 unique targets out of 200
            // items gives 100 * 50 / 200 = 25, shown as "Progress: 50 / 200 (25%)"; 1 of 3
            // truncates to 33.
            int percent = 100 * progress / all;
            tvProgress.setText(String.format("%s: %d / %d (%d%%)", this.getString(R.string.Progress), progress, all, percent));
        }
    }

    /**
     * Rebuilds the whole screen from the fields, so it gives the same result whichever data source
     * changed last; it does nothing while the fragment has no activity.
     */
    private void refreshViews() {
        if (activity == null)
            return;

        updateProgress();

        // The adapter is handed the stats and both per-arena maps on every refresh before
        // notifyDataSetChanged redraws the list.
        adapter.setPlayerAchievements(account);
        adapter.setProgress(this.progressByArena, this.datesByArena);
        adapter.notifyDataSetChanged();
        // Dim every trophy; earned ones are cleared below
        ivTrophy1.setColorFilter(Color.argb(220, 0, 0, 0));
        ivTrophy2.setColorFilter(Color.argb(220, 0, 0, 0));
        ivTrophy3.setColorFilter(Color.argb(220, 0, 0, 0));
        ivTrophy4.setColorFilter(Color.argb(220, 0, 0, 0));
        ivTrophy5.setColorFilter(Color.argb(220, 0, 0, 0));
        ivTrophy6.setColorFilter(Color.argb(220, 0, 0, 0));
        // Counts go back to zero so a trophy missing from the new set does not keep an old value.
        tvTrophies1.setText("0");
        tvTrophies2.setText("0");
        tvTrophies3.setText("0");
        tvTrophies4.setText("0");
        tvTrophies5.setText("0");
        tvTrophies6.setText("0");
        // Entries of other types or with a zero count leave their trophy dim; if the set held two
        // entries of one type, the one iterated last would set the text, and HashSet order is not
        // fixed.
        for (ItemCount ic : this.achievements) {
            if (ic.count > 0) {
                switch (ic.type) {
                    case ARENA_1ST:
                        ivTrophy1.clearColorFilter();
                        tvTrophies1.setText(ic.count + "");
                        break;
                    case ARENA_2ND:
                        ivTrophy2.clearColorFilter();
                        tvTrophies2.setText(ic.count + "");
                        break;
                    case ARENA_3RD:
                        ivTrophy3.clearColorFilter();
                        tvTrophies3.setText(ic.count + "");
                        break;
                    // Trophies four to six are the team arena placements, bound to the team arena
                    // views in onCreateView.
                    case TEAM_ARENA_1ST:
                        ivTrophy4.clearColorFilter();
                        tvTrophies4.setText(ic.count + "");
                        break;
                    case TEAM_ARENA_2ND:
                        ivTrophy5.clearColorFilter();
                        tvTrophies5.setText(ic.count + "");
                        break;
                    case TEAM_ARENA_3RD:
                        ivTrophy6.clearColorFilter();
                        tvTrophies6.setText(ic.count + "");
                        break;
                }
            }
        }

        // The loading status shown by onResume is hidden after the first redraw, whichever source
        // triggered it.
        tvStatus.setVisibility(View.GONE);
    }


    /**
     * These listener callbacks are left empty; among the game events this screen reacts only to
     * onReset and onSettingsUpdate.
     */
    @Override
    public void onTextMessage(String message, boolean bUpgraded, String name) {

    }

    @Override
    public void onGameStateUpdate(String serverDesc, byte[] serverCode, String szHostName, String szModName, byte[] modCode,
                                  Theme[] specialFood, int currencyCode, int currencyPrice, long flags, Rank rank,
                                  long players, int minRankRequestLevel, boolean bLocked, Rank rankRequirements,
                                  int bannedWarning, String modUrl, int updateSequence, int imageDataVersion,
                                  String patternUrl, byte[] secret, Date banExpirationDate, Rank requirements, int cooldownSeconds) {
    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void onDataReceived(String requestId, byte[] playerData, Rank rank, int currentCurrencyAmount) {

    }

    @Override
    public void onFlagChanged(String flag, boolean value) {

    }

    @Override
    public void onIntChanged(String flag, int value) {

    }

    @Override
    public void onBooleanChanged(boolean value) {

    }

    @Override
    public void onPurchases(List<PurchaseRecord> purchases) {

    }

    @Override
    public void onClick(View v) {
        // Both checks run on every click; a view matches at most one of them.
        if (v == doneButton)
            this.activity.onBackPressed();

        if (v == ibInfo) {
            DialogHelper.showDialog(activity, getString(R.string.Information), getString(R.string.trophy_info), getString(R.string.OK));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only binds views here; the adapter that refreshViews uses is created later in
        // onViewCreated.
        View rootView = inflater.inflate(R.layout.fragment_achievements, container, false);

        doneButton = (Button) rootView.findViewById(R.id.bDone);
        lvAchievements = (ListView) rootView.findViewById(R.id.lvAchievements);
        tvStatus = (TextView) rootView.findViewById(R.id.tvStatus);
        tvProgress = (TextView) rootView.findViewById(R.id.tvAchievementProgress);
        tvPercent = (TextView) rootView.findViewById(R.id.tvAchievementPercentHeader);
        tvTrophies1 = (TextView) rootView.findViewById(R.id.tvArenaTrophy1);
        tvTrophies2 = (TextView) rootView.findViewById(R.id.tvArenaTrophy2);
        tvTrophies3 = (TextView) rootView.findViewById(R.id.tvArenaTrophy3);
        tvTrophies4 = (TextView) rootView.findViewById(R.id.tvTeamArenaTrophy1);
        tvTrophies5 = (TextView) rootView.findViewById(R.id.tvTeamArenaTrophy2);
        tvTrophies6 = (TextView) rootView.findViewById(R.id.tvTeamArenaTrophy3);
        ivTrophy1 = (ImageView) rootView.findViewById(R.id.ivArenaTrophy1);
        ivTrophy2 = (ImageView) rootView.findViewById(R.id.ivArenaTrophy2);
        ivTrophy3 = (ImageView) rootView.findViewById(R.id.ivArenaTrophy3);
        ivTrophy4 = (ImageView) rootView.findViewById(R.id.ivTeamArenaTrophy1);
        ivTrophy5 = (ImageView) rootView.findViewById(R.id.ivTeamArenaTrophy2);
        ivTrophy6 = (ImageView) rootView.findViewById(R.id.ivTeamArenaTrophy3);
        ibInfo = (ImageButton) rootView.findViewById(R.id.ibTrophyInfo);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        activity.pendingEvents.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Stays visible until refreshViews hides it.
        tvStatus.setVisibility(View.VISIBLE);

        if (this.activity.gameClient.getPlayMode() == PlayMode.SINGLE) {
            // Single play reads locally stored stats, looked up in statsByMode with a null key.
            setAccount(activity.settings.statsByMode.get(null), null);
        }

        // Registered after the local stats are set and removed again in onPause, so events stop
        // while the screen is hidden.
        activity.pendingEvents.addListener(this);

        if (this.activity.gameClient.getPlayMode() != PlayMode.SINGLE) {
            // A viewed player is looked up by viewedAccountId; any other owner type is looked up
            // by the pendingTitle text.
            if (activity.playerType == OwnerType.PLAYER) {
                activity.account.requestStatsById(null, activity.viewedAccountId, this);
                activity.account.requestAchievementStats(false, activity.viewedAccountId, this);
            } else {
                activity.account.requestStatsByName(null, activity.pendingTitle.toString(), this);
                // -1: no account id, the lookup goes by name
                activity.account.requestAchievementStats(true, -1, this);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        doneButton.setOnClickListener(this);
        ibInfo.setOnClickListener(this);
        // The item list chosen here by play mode matches the total used in updateProgress, so the
        // list and the progress line count the same items.
        adapter = new AchievementAdapter(activity, new HashSet<>(), this.activity.gameClient.getPlayMode() == PlayMode.SINGLE ? ShopItem.sellableItems : ShopItem.allItems);
        lvAchievements.setAdapter(adapter);

        // Starts dimmed with zero counts, the same state refreshViews sets before applying
        // trophies, so the screen is consistent before any data arrives.
        ivTrophy1.setColorFilter(Color.argb(220, 0, 0, 0));
        ivTrophy2.setColorFilter(Color.argb(220, 0, 0, 0));
        ivTrophy3.setColorFilter(Color.argb(220, 0, 0, 0));
        ivTrophy4.setColorFilter(Color.argb(220, 0, 0, 0));
        ivTrophy5.setColorFilter(Color.argb(220, 0, 0, 0));
        ivTrophy6.setColorFilter(Color.argb(220, 0, 0, 0));
        tvTrophies1.setText("0");
        tvTrophies2.setText("0");
        tvTrophies3.setText("0");
        tvTrophies4.setText("0");
        tvTrophies5.setText("0");
        tvTrophies6.setText("0");
    }

    @Override
    public void onReset() {
        // An empty MatchStats resets progress and the list to zero instead of hiding them.
        setAccount(new MatchStats(), null);
    }

    @Override
    public void onSettingsUpdate(MatchStats playerAccount, PlayerRecord playerRecord, Set<Avatar> availableAvatars,
                                 String accountId, String name, byte[] equippedShipFlags, int equippedAvatar, long xp,
                                 int currentBodyCount, long jsonPurchase, boolean bJustUpgraded, Set<EjectType> availableEjects,
                                 boolean suppressColor, Set<Integer> friends, Map<Byte, Pet> pets, Set<Hat> possessedHats,
                                 Set<ParticleType> discoveredFood, Set<Halo> halos, Set<Integer> activeForces, boolean isPusher,
                                 Set<Integer> budding, int ownedButtCount, boolean isAdmin) {
        // Updates without stats are ignored so the current display stays.
        if (playerAccount == null)
            return;

        setAccount(playerAccount, accountId);
    }
}
