/*
 * Runs the avatar picker screen: a grid of avatars and other owned or buyable items, split into
 * ListCategory tabs, with purchase, trial and locked-item dialogs. Ownership, stats and prices
 * arrive asynchronously through onStatsLoaded, onList and onResponse, which store them in fields
 * and then call updateViews or refreshOnUiThread to redraw tabs, previews and price labels.
 * setCategory moves the shared static AvatarListAdapter.currentMode, and for categories whose
 * isSpecial() is true it pages items from the server through requestCommunitySkins. Equipping
 * writes flags and keys into mainActivity.gameState.blobConfig and into static bitmaps on
 * GameView, which isSkinSlotVisible, isSkinSlotSelected and updateViews read back to draw the
 * preview.
 */
package app.ui2;

import software.torrozo.nebuluous_engine.clanwars.ClanWarMode;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.internal.ads.y20;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;

import app.account.AccountSettings;
import app.dialog.StatsHelper;
import app.enums.LevelFormatter;
import app.game.AutoclickPrice;
import app.game.Avatar;
import app.game.AvatarUtils;
import app.game.BattleEngine;
import app.game.ElementType;
import app.game.Emblem;
import app.game.GameWorld;
import app.game.GuildRank;
import app.game.ItemType2;
import app.game.SessionStats;
import app.game.Skin;
import app.game.Team;
import app.game.Terrain;
import app.game.TerrainType;
import app.dialog.DialogHelper;
import drawables.BackgroundResources;
import app.tasks2.AchievementText;
import app.ui.AvatarListAdapter;
import app.ui.DialogActionListener;
import app.ui.DialogClickListener;
import app.util.GameUtils;
import settings.BitmapCacheEntry;
import settings.CommunitySkinDataCallback;
import settings.ImageSlot;
import settings.ItemCategory;
import settings.ListCallback;
import settings.ListCategory;
import settings.NetworkClient;
import settings.PlayerSettings;
import settings.PlayerStatsListener;
import settings.RequestParams;
import settings.ResponseHandler2;
import settings.SettingsListener;
import settings.SimpleCallback;
import settings.SortMode;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.views.GameView;
import software.torrozo.nebulous.views.menus.CustomAvatarView;

/**
 * A single instance serves as click, check-change, stats, price-list, response and settings
 * listener, so several callbacks return early when mainActivity is null because the fragment may
 * no longer be attached.
 */
public class AvatarFragment extends BaseFragment implements View.OnClickListener, PlayerStatsListener, ListCallback, ResponseHandler2, CompoundButton.OnCheckedChangeListener, SettingsListener
{
    /**
     * Created in onViewCreated, so it is null until then; updateViews, onList, setCategory and
     * onDestroy dereference it without a check.
     */
    public AvatarListAdapter skinAdapter = null;
    public ImageButton searchButton;
    public TextView statusView;
    public CheckBox useCustomSkinCheck, useMultiskinCheck;
    public Button enableCustomSkinButton, enableMultiskinButton, standardButton, tuberButton, specialThanksButton, levelButton, achievementButton, seasonalButton, plasmaButton, communityButton, communityPet1Button, communityPet2Button, communityParticleButton, flagButton, packButton, ejectSkinButton, adventButton, hatButton, pet1Button, pet2Button, particlesButton, haloButton;
    public TextView customSkinPriceView, multiskinPriceView, petPriceView;
    public RelativeLayout enableCustomSkinLayout, enableMultiskinLayout, useMultiskinLayout;
    public LinearLayout customSkinLayout, petPrice2Layout;

    /**
     * Filled in onCreateView with each tab's ListCategory and Button; onClick, onViewCreated and
     * updateViews read it back to route clicks, attach listeners and highlight the selected tab.
     */
    public y20 buttonMap;
    public GridView avatarGrid;
    public CustomAvatarView primaryAvatarView, secondaryAvatarView;
    public FrameLayout skinFrame;
    /**
     * Set from the SKIN_MAP flag. When false, updateViews shows enableCustomSkinLayout instead of
     * customSkinLayout, and categories whose isSpecial() is true show the
     * community_skin_requirement dialog.
     */
    public boolean skinMapLoaded = false;
    /**
     * Highest item index already requested by requestCommunitySkins; -1 means nothing has been
     * requested, so the next request for page 0 is sent.
     */
    public int requestedCount = -1;
    /**
     * Static, so the last chosen tab survives a new fragment instance; setCategory writes it only
     * after the first stats load, and onViewCreated opens it.
     */
    public static ListCategory defaultCategory = ListCategory.primary;

    /**
     * Copied from SessionStats.totalTime and always passed through LevelFormatter.format before it
     * reaches the adapter or Avatar.isUnlocked.
     */
    public long balance = 0;
    public int kills = 0;
    public int wins = 0;
    public int losses = 0;
    public int rounds = 0;
    public int deaths = 0;
    public int assists = 0;
    public int heals = 0;
    public int damageDealt = 0;
    public int damageTaken = 0;
    public int crits = 0;
    public int dodges = 0;
    public int blocks = 0;
    /**
     * All four costs stay -1 until onList fills them. refreshOnUiThread prints the raw value, and
     * every canAfford check treats a cost of 0 or less as affordable.
     */
    public int customSkinCost = -1;
    public int skinTrialCost = -1;
    public int multiskinCost = -1;
    public int secondPetCost = -1;

    /**
     * Recomputed on each onStatsLoaded and set to true by equipSkin; isSkinSlotSelected returns
     * one of them to choose between a green and a red preview border.
     */
    public boolean primarySkinEnabled = false;
    public boolean secondarySkinEnabled = false;
    public boolean petEnabled = false;
    public boolean secondPetEnabled = false;
    public boolean particleEnabled = false;

    /**
     * Known owned and unowned. Null means unknown.
     */
    public Boolean secondPetOwned = null;


    /**
     * True from onCreateView until the end of the first onStatsLoaded. While it is set,
     * setCategory leaves defaultCategory alone and skips the community requirement dialog.
     */
    public boolean firstLoad = true;


    /**
     * Sent as searchString with each community request; a non-empty value turns the search button
     * green in updateViews.
     */
    public String searchText = "";
    public SortMode searchOrder = SortMode.popular;
    /**
     * Static hand-off for a search set before this screen opens; onViewCreated moves it into
     * searchText once and clears it.
     */
    public static String pendingSearch = "";
    public boolean multiskinOwned = false;
    /**
     * Set when a second-pet tab is chosen before ownership is known; onStatsLoaded or onList
     * clears it and shows the purchase dialog once both the cost and the ownership are known.
     */
    public boolean pendingSecondPetPrompt = false;
    /**
     * Set on the first onResume after a pause and cleared by onPause, so it keeps the start of the
     * current visible period.
     */
    public long resumeTime = -1;

    /**
     * Replaced wholesale by server data when online and merged with new server items when offline;
     * see onStatsLoaded.
     */
    public HashSet<Avatar> ownedAvatars = new HashSet<>();
    public HashSet<Terrain> ownedEjectSkins = new HashSet<>();
    /**
     * Raw copy of SessionStats.members, passed to the adapter and to Avatar.isUnlocked.
     */
    public HashSet ownedSkins = new HashSet();
    public HashSet<TerrainType> ownedHats = new HashSet<>();
    public HashSet<Skin> ownedParticles = new HashSet<>();
    public HashSet<ItemType2> ownedHalos = new HashSet<>();
    /**
     * Keyed by Emblem.id, so adding the same pet twice in onResponse or onStatsLoaded overwrites
     * instead of duplicating.
     */
    public HashMap<Integer, Emblem> ownedPets = new HashMap<>();

    /**
     * Stores the avatar by its kind ordinal and clears the muted and hidden flags, which
     * isSkinSlotVisible reads as the custom-skin slots, so the standard avatar is the one shown
     * afterwards.
     */
    public void selectStandardAvatar(Avatar avatar)
    {
        BattleEngine.selectedAvatar.set(avatar.kind.ordinal());
        if (mainActivity != null)
        {
            mainActivity.gameState.blobConfig.muted = false;
            mainActivity.gameState.blobConfig.hidden = false;
            mainActivity.onBackPressed();
        }
    }

    /**
     * Handles the result of a single purchase: serial is the item index or key, type picks the
     * collection it lands in, and failures leave all state untouched.
     */
    @Override
    public void onResponse(int serial, String type, boolean success)
    {
        if (mainActivity == null)
            return;

        if (success)
        {
            if (type.equals("AVATAR"))
            {
                // serial is used directly as the index into Avatar.VALUES, and the other item
                // types go through their own lookup by index or id.
                ownedAvatars.add(Avatar.VALUES[serial]);
            }
            if (type.equals("EJECT_SKIN"))
            {
                ownedEjectSkins.add(Terrain.byIndex(serial));
            }
            if (type.equals("HAT"))
            {
                ownedHats.add(TerrainType.fromId(serial));
            }
            if (type.equals("PARTICLE"))
            {
                ownedParticles.add(Skin.fromIndex(serial));
            }
            if (type.equals("HALO"))
            {
                ownedHalos.add(ItemType2.fromId(serial));
            }
            if (type.equals("PET"))
            {
                // Each purchase adds one pet with amount 1, stored under its id.
                Emblem pet = Emblem.withAmount(serial, 1L);
                ownedPets.put(pet.id, pet);
            }
            if (type.equals("SKIN_MAP"))
            {
                skinMapLoaded = true;
            }
            if (type.equals("SECOND_PET"))
            {
                secondPetOwned = true;
            }
            if (type.equals("MULTISKIN"))
            {
                multiskinOwned = true;
            }
            // Community purchases match a reserve slot of the current category by its source key;
            // only the first match is changed and equipped, then the loop stops.
            if (type.equals("BUY_COMMUNITY_SKIN") || type.equals("BUY_COMMUNITY_PET") || type.equals("BUY_COMMUNITY_PARTICLE"))
            {
                // Locks the same reserves list that setCategory, setSearch and updateViews lock
                // before clearing or reading it.
                synchronized(AvatarListAdapter.currentMode.reserves)
                {
                    for (ImageSlot rs : AvatarListAdapter.currentMode.reserves)
                    {
                        if (rs.source.key == serial)
                        {
                            rs.sampleSize++;
                            rs.loadStatus = 0;
                            equipSkin(rs);
                            break;
                        }
                    }
                }
            }

            // reset=true pushes the updated owned sets into the adapter; refreshOnUiThread then
            // redraws the price and second-pet labels, which depend on secondPetOwned and
            // multiskinOwned.
            updateViews(true);
            refreshOnUiThread(ClanWarMode.ACCOUNT);
        }
    }

    /**
     * Leaves the screen through the activity's back handling; does nothing once detached.
     */
    public void closeScreen()
    {
        if (mainActivity == null)
            return;

        mainActivity.onBackPressed();
    }

    /**
     * Stores the pet id as the first or second selected pet, depending on the tab, and clears dead
     * or spectator. isSkinSlotVisible reads those flags for the same tabs, so the community pet
     * preview is switched off.
     */
    public void unequipPet(Emblem pet, ListCategory fragmentMode)
    {
        if (fragmentMode == ListCategory.denary)
        {
            BattleEngine.selectedPet.set(pet.id);
            if(mainActivity != null)
                mainActivity.gameState.blobConfig.dead = false;

        }
        if (fragmentMode == ListCategory.undenary)
        {
            BattleEngine.selectedSecondPet.set(pet.id);
            if(mainActivity != null)
                mainActivity.gameState.blobConfig.spectator = false;
        }

        if (mainActivity != null)
            mainActivity.onBackPressed();
    }

    /**
     * Offers to buy the second pet slot. Nothing is shown until onList has set secondPetCost,
     * because the initial -1 returns at once.
     */
    public void showSecondPetDialog()
    {
        if (secondPetCost < 0)
            return;

        // Example: cost 2000 with 1500 plasma gives false, so the title says there is not enough
        // plasma and the positive button leads to getting plasma (code 28) instead of buying (code
        // 27).
        boolean canAfford = mainActivity.plasma.get() >= secondPetCost || secondPetCost <= 0;
        AlertDialog.Builder ad = new AlertDialog.Builder(mainActivity);
        ad.setIcon(android.R.drawable.ic_dialog_alert);
        ad.setTitle(getString(canAfford ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));
        ad.setMessage(getString(R.string.Second_Pet) + "\n" + getString(R.string.Cost_) + " " + NumberFormat.getNumberInstance(Locale.getDefault()).format(secondPetCost) + " " + getString(R.string.Plasma));

        if (canAfford)
            ad.setPositiveButton(getString(R.string.PURCHASE), new SettingsClickListener(this, 27));
        else
            ad.setPositiveButton(getString(R.string.GET_PLASMA), new SettingsClickListener(this, 28));

        ad.setNegativeButton(getString(R.string.CANCEL), new SettingsClickListener(this, 29));
        ad.show();
    }

    /**
     * Takes a stats snapshot, from the server or built locally in onViewCreated, and updates
     * ownership flags, equip flags, counters and owned sets before redrawing.
     */
    @Override
    public void onStatsLoaded(SessionStats serverSessionStats, AccountSettings accountSettings, Set<Avatar> serverOwnedAvatars, String mostFrags, String mostKills, byte[] starsEarned, boolean skinMapLoaded, Set<Terrain> serverOwnedEjectSkins, boolean fullUpdate, HashSet<Integer> ownedCustomSkins, HashMap<Integer,Emblem> serverOwnedPets, Set<TerrainType> serverOwnedHats, Set<Skin> serverOwnedParticles, Set<ItemType2> serverOwnedHalos, HashSet<Integer> ownedCustomPets, boolean secondPetOwned, HashSet<Integer> ownedCustomParticles, boolean multiskinOwned)
    {
        if (mainActivity == null)
            return;

        if (serverSessionStats.owner != null) //ignore other player stats
            return;

        // Flags and ownership fields change only on a full update; the local call in onViewCreated
        // passes false, so they keep their previous values there.
        if (fullUpdate)
        {
            PlayerSettings gs = mainActivity.gameState;
            // Without the custom-skin feature, all five custom-item flags are cleared so no
            // community skin, pet or particle stays equipped.
            if (!skinMapLoaded)
            {
                gs.blobConfig.muted = false;
                gs.blobConfig.hidden = false;

                gs.blobConfig.dead = false;
                gs.blobConfig.spectator = false;
                gs.blobConfig.ready = false;
            }

            // Without a second pet slot, the second community pet flag is cleared and, in the next
            // step, the second pet itself is set to Emblem.NONE.
            if (!secondPetOwned)
                gs.blobConfig.spectator = false;

            this.skinMapLoaded = skinMapLoaded;
            this.secondPetOwned = secondPetOwned;
            this.multiskinOwned = multiskinOwned;

            //reset 2nd pet
            if (!secondPetOwned)
                mainActivity.gameState.setPet(Emblem.NONE, 2);

            // On the first load the requirement dialog appears here instead of in setCategory,
            // which skips it while firstLoad is true.
            if(firstLoad)
            {
                if (AvatarListAdapter.currentMode.isSpecial() && !skinMapLoaded)
                    StatsHelper.showDialog(mainActivity, getString(R.string.Information), getString(R.string.community_skin_requirement), getString(R.string.OK), null);
            }

            // Needs a positive cost and a known ownership; onList runs the same check, so
            // whichever callback arrives second shows the dialog, and only once.
            if(pendingSecondPetPrompt && secondPetCost > 0 && this.secondPetOwned != null)
            {
                pendingSecondPetPrompt = false;
                if (!this.secondPetOwned)
                {
                    showSecondPetDialog();
                }
            }
        }

        // Example: with score 57 and ownedCustomSkins containing 57 this is true; a score of 0 or
        // a null set gives false. equipSkin stores the equipped key in score, deaths, lives or
        // level.
        primarySkinEnabled = mainActivity.gameState.blobConfig.score != 0 && ownedCustomSkins != null && ownedCustomSkins.contains(mainActivity.gameState.blobConfig.score);
        secondarySkinEnabled = mainActivity.gameState.blobConfig.kills != 0 && ownedCustomSkins != null && ownedCustomSkins.contains(mainActivity.gameState.blobConfig.kills);

        petEnabled = mainActivity.gameState.blobConfig.deaths != 0 && ownedCustomPets != null && ownedCustomPets.contains(mainActivity.gameState.blobConfig.deaths);
        // The second pet also needs the secondPetOwned argument, not the field, so a snapshot
        // without the slot never marks it enabled.
        secondPetEnabled = mainActivity.gameState.blobConfig.lives != 0 && ownedCustomPets != null && ownedCustomPets.contains(mainActivity.gameState.blobConfig.lives) && secondPetOwned;
        particleEnabled = mainActivity.gameState.blobConfig.level != 0 && ownedCustomParticles != null && ownedCustomParticles.contains(mainActivity.gameState.blobConfig.level);

        // Online, the server copy replaces the counters and every owned set; the sets are copied
        // so later local additions do not touch the snapshot's collections.
        if (mainActivity.game.connectionMode != 0)
        {
            this.balance = serverSessionStats.totalTime;

            this.kills = serverSessionStats.totalKills;
            this.wins = serverSessionStats.totalWins;
            this.losses = serverSessionStats.totalLosses;
            this.rounds = serverSessionStats.totalRounds;
            this.deaths = serverSessionStats.totalDeaths;
            this.assists = serverSessionStats.totalAssists;
            this.heals = serverSessionStats.totalHeals;
            this.damageDealt = serverSessionStats.totalDamageDealt;
            this.damageTaken = serverSessionStats.totalDamageTaken;
            this.crits = serverSessionStats.totalCrits;
            this.dodges = serverSessionStats.totalDodges;
            this.blocks = serverSessionStats.totalBlocks;

            this.ownedSkins = new HashSet(serverSessionStats.members);
            this.ownedAvatars = new HashSet<>(serverOwnedAvatars);
            this.ownedEjectSkins = new HashSet<>(serverOwnedEjectSkins);
            this.ownedPets = new HashMap<>(serverOwnedPets);
            this.ownedHats = new HashSet<>(serverOwnedHats);
            this.ownedParticles = new HashSet<>(serverOwnedParticles);
            this.ownedHalos = new HashSet<>(serverOwnedHalos);
        }
        else //keep local stats in memory
        {
            // Offline, each item missing from the local set is first reported through closeables,
            // then the local sets and singlePlayerStats are merged. This order is needed because
            // contains must see the old set.
            for (Avatar asm : serverOwnedAvatars)
            {
                if (!ownedAvatars.contains(asm))
                    mainActivity.closeables.avatarUnlocked(asm);
            }
            this.ownedAvatars.addAll(serverOwnedAvatars);
            this.mainActivity.gameState.singlePlayerStats.avatars.addAll(serverOwnedAvatars);

            for(Terrain es : serverOwnedEjectSkins)
            {
                if (!ownedEjectSkins.contains(es))
                    mainActivity.closeables.ejectSkinUnlocked(es);
            }
            this.ownedEjectSkins.addAll(serverOwnedEjectSkins);
            this.mainActivity.gameState.singlePlayerStats.ejectSkins.addAll(serverOwnedEjectSkins);

            for(TerrainType h : serverOwnedHats)
            {
                if (!ownedHats.contains(h))
                    mainActivity.closeables.hatUnlocked(h);
            }
            this.ownedHats.addAll(serverOwnedHats);
            this.mainActivity.gameState.singlePlayerStats.hats.addAll(serverOwnedHats);

            for(Skin p : serverOwnedParticles)
            {
                if (!ownedParticles.contains(p))
                    mainActivity.closeables.particleUnlocked(p);
            }
            this.ownedParticles.addAll(serverOwnedParticles);
            this.mainActivity.gameState.singlePlayerStats.particles.addAll(serverOwnedParticles);

            for(ItemType2 h : serverOwnedHalos)
            {
                if (!ownedHalos.contains(h))
                    mainActivity.closeables.haloUnlocked(h);
            }
            this.ownedHalos.addAll(serverOwnedHalos);
            this.mainActivity.gameState.singlePlayerStats.halos.addAll(serverOwnedHalos);

            for(Emblem e : serverOwnedPets.values())
            {
                if (!ownedPets.containsKey(e.id))
                    mainActivity.closeables.petUnlocked(e);
            }
            this.ownedPets.putAll(serverOwnedPets);
            this.mainActivity.gameState.singlePlayerStats.pets.putAll(serverOwnedPets);

        }

        // The first load opens defaultCategory if an earlier setCategory returned early, for
        // example while second-pet ownership was still unknown; setCategory then calls
        // updateViews(false) instead of updateViews(true).
        if(firstLoad)
        {
            if (AvatarListAdapter.currentMode != defaultCategory)
                setCategory(defaultCategory);
            else
                updateViews(true);
        }
        else
            updateViews(true);

        // Cleared only after the category choice above, so the setCategory call in that branch
        // still leaves defaultCategory unchanged.
        firstLoad = false;
    }

    /**
     * When the connection drops, the adapter is given a zero level, zero counters and empty owned
     * collections.
     */
    @Override
    public void onDisconnected()
    {
        if (mainActivity == null)
            return;

        skinAdapter.update(LevelFormatter.format(0L), new HashSet<>(), 0, 0, new HashSet<>(), new HashSet<>() , 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, new HashMap<>(), new HashSet<>(), new HashSet<>(), new HashSet<>());
    }

    /**
     * Applies the server price list. Each entry's type picks a field or a static item table, and
     * entries with an unknown type or an index out of range are skipped.
     */
    @Override
    public void onList(ArrayList<AutoclickPrice> prices)
    {
        if (mainActivity == null)
            return;

        for (AutoclickPrice db : prices)
        {
            switch (db.type)
            {
                case "AVATAR":
                    // Writes into the shared static Avatar.VALUES, so the price stays visible to
                    // every screen until onViewCreated marks it again.
                    if (db.index >= 0 && db.index < Avatar.VALUES.length)
                        Avatar.VALUES[db.index].price = db.price;
                    break;
                case "SKIN_MAP":
                    customSkinCost = db.price;
                    break;
                case "MULTISKIN":
                    multiskinCost = db.price;
                    break;
                case "EJECT_SKIN":
                    // The upper bounds 42, 103, 34 and 84 are the same counts that onViewCreated's
                    // reset loops walk.
                    if (db.index >= 0 && db.index < 42)
                        Terrain.byIndex(db.index).state = db.price;
                    break;
                case "SKIN_TRIAL":
                    skinTrialCost = db.price;
                    break;
                case "HAT":
                    if (db.index >= 0 && db.index < 103)
                        TerrainType.fromId(db.index).priority = db.price;
                    break;
                case "PARTICLE":
                    if (db.index >= 0 && db.index < 34)
                        Skin.fromIndex(db.index).value = db.price;
                    break;
                case "PET":
                    if (db.index >= 0 && db.index < 84)
                        Emblem.byIndex(db.index).level = db.price;
                    break;
                case "SECOND_PET":
                    this.secondPetCost = db.price;
                    break;
            }
        }

        // Same second-pet check as in onStatsLoaded, for when prices arrive after ownership is
        // already known.
        if(pendingSecondPetPrompt && secondPetCost > 0 && secondPetOwned != null)
        {
            pendingSecondPetPrompt = false;
            if (!secondPetOwned)
                showSecondPetDialog();
        }

        AvatarListAdapter adapter = skinAdapter;
        // Every category except these four is rebuilt from the new prices and redrawn; those four
        // do not take this refill.
        if (AvatarListAdapter.currentMode != ListCategory.primary && AvatarListAdapter.currentMode != ListCategory.septenary && AvatarListAdapter.currentMode != ListCategory.quattuordenary && AvatarListAdapter.currentMode != ListCategory.quindenary)
        {
            AvatarListAdapter.currentMode.fillItems(adapter.items);
            adapter.notifyDataSetChanged();
        }

        // The status label says connected only after a price list has been received.
        statusView.setText(getString(R.string.CONNECTED));

        refreshOnUiThread(ClanWarMode.ACCOUNT);

    }

    /**
     * Redraws the price labels and the second-pet and multiskin controls from the current fields,
     * then passes ClanWarMode.ACCOUNT to the base refresh whatever scope was given.
     */
    @Override
    public void refreshOnUiThread(ClanWarMode scope)
    {
        // Formatted in the default locale, so 12500 shows as 12,500 in an English locale; a cost
        // not yet received shows as -1.
        customSkinPriceView.setText(java.text.NumberFormat.getNumberInstance(Locale.getDefault()).format(customSkinCost));
        multiskinPriceView.setText(java.text.NumberFormat.getNumberInstance(Locale.getDefault()).format(multiskinCost));
        petPriceView.setText(java.text.NumberFormat.getNumberInstance(Locale.getDefault()).format(secondPetCost));

        String cbPet2Text = getString(R.string.Pet_2);

        // Only a known FALSE adds the line break and shows the price row; null or TRUE hides the
        // row and keeps its space, since INVISIBLE is used and not GONE.
        if (Boolean.FALSE.equals(secondPetOwned))
        {
            cbPet2Text += "\n";
            petPrice2Layout.setVisibility(View.VISIBLE);
        }
        else
            petPrice2Layout.setVisibility(View.INVISIBLE);

        pet2Button.setText(cbPet2Text);

        ButtonStyle.setButtonEnabled(enableCustomSkinButton, customSkinCost >= 0);
        // The community second-pet tab works only when ownership is known to be TRUE; null counts
        // as not owned.
        ButtonStyle.setButtonEnabled(communityPet2Button, Boolean.TRUE.equals(secondPetOwned));

        // && binds tighter than ||. Example: owned with cost -2 is visible (refund case); not
        // owned with cost -1 is hidden; not owned with cost 300 is visible.
        this.enableMultiskinLayout.setVisibility(!multiskinOwned && multiskinCost != -1 || multiskinCost < -1 ? View.VISIBLE : View.GONE);

        useMultiskinLayout.setVisibility(multiskinOwned ? View.VISIBLE : View.GONE);

        // A cost below -1 switches the button text from enabling to refunding.
        enableMultiskinButton.setText(multiskinCost < -1 ? getString(R.string.Refund__Multiskin) : getText(R.string.Enable__Multiskin));

        super.refreshOnUiThread(ClanWarMode.ACCOUNT);

    }

    @Override
    public void onRequestFailed(int failedRequest, String result)
    {
    }

    @Override
    public void onCoinsChanged(int newValue)
    {

    }

    /**
     * Asks the server for the next block of 128 community items starting at index page; the reply
     * goes to CommunitySkinDataCallback with the page.
     */
    public void requestCommunitySkins(int page, ItemCategory searchType)
    {
        final int skinRequestCount = 128;

        if (mainActivity == null)
        {
            return;
        }

        // Example: page 0 sets requestedCount to 127, so a repeat call for page 0 returns here;
        // page 128 gives 255 > 127, so it goes out. setCategory and setSearch reset it to -1 to
        // force a new fetch.
        if (requestedCount >= page + skinRequestCount - 1)
            return;
        requestedCount = page + skinRequestCount - 1;

        NetworkClient client = mainActivity.networkClient;
        // Parameters start from the client's base set; type is the category group, and the search
        // text and order filter the results.
        HashMap params = RequestParams.create(client);
        params.put("index", page);
        params.put("count", skinRequestCount);
        params.put("type", searchType);
        params.put("searchString", searchText);
        params.put("searchOrder", searchOrder);
        client.request("RequestCommunitySkinData", params, 1, new CommunitySkinDataCallback(AvatarListAdapter.sharedResources, this, page));
    }

    /**
     * Stores the new filter and empties all four community reserve lists, each under its own lock.
     */
    public void setSearch(String search, SortMode order)
    {
        if (mainActivity == null)
            return;

        searchText = search;

        // community lists are refetched with the new search
        synchronized (ListCategory.septendenary.reserves)
        {
            ListCategory.septendenary.reserves.clear();
        }
        synchronized (ListCategory.octodenary.reserves)
        {
            ListCategory.octodenary.reserves.clear();
        }
        synchronized (ListCategory.novendenary.reserves)
        {
            ListCategory.novendenary.reserves.clear();
        }
        synchronized (ListCategory.vigenary.reserves)
        {
            ListCategory.vigenary.reserves.clear();
        }

        // Resetting requestedCount lets page 0 be requested again; updateViews(false) sends that
        // request when the current category is special and its reserves are now empty.
        requestedCount = -1;
        searchOrder = order;
        updateViews(false);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Keeps the first resume time of this visible period; onPause sets it back to -1.
        if (resumeTime == -1)
        {
            resumeTime = System.currentTimeMillis();
        }

        // If the session is not available it is set up; otherwise it is loaded unless already
        // loaded. The two checks are never both acted on.
        if (!mainActivity.sessionState.isAvailable(mainActivity))
        {
            mainActivity.sessionState.setUp(mainActivity);
        }
        else if (!mainActivity.sessionState.isLoaded(mainActivity))
        {
            mainActivity.sessionState.load(mainActivity);
        }

        // Registered here and removed in onPause, so observer callbacks reach the fragment only
        // while it is resumed.
        mainActivity.observers.add(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        resumeTime = -1;

        mainActivity.observers.remove(this);
    }

    /**
     * Stops both executors of the adapter, interrupting any running image work; skinAdapter must
     * already exist, which onViewCreated ensures.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        AvatarListAdapter adapter = this.skinAdapter;
        adapter.executor.shutdownNow();
        adapter.backgroundExecutor.shutdownNow();
    }

    @Override
    public void onChatReceived(String userID, String chatMessage, boolean sessionWide)
    {

    }

    /**
     * Inflates and binds the views, links each tab button to its category and sets the styled
     * button labels. Listeners and data are left to onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View viewHierarchy = inflater.inflate(R.layout.fragment_avatar, container, false);
        bindViews(viewHierarchy);
        standardButton = (Button) viewHierarchy.findViewById(R.id.bStandard);
        tuberButton = (Button) viewHierarchy.findViewById(R.id.bTuber);
        specialThanksButton = (Button) viewHierarchy.findViewById(R.id.bSpecialThanks);
        levelButton = (Button) viewHierarchy.findViewById(R.id.bLevel);
        achievementButton = (Button) viewHierarchy.findViewById(R.id.bAchievement);
        seasonalButton = (Button) viewHierarchy.findViewById(R.id.bSeasonal);
        plasmaButton = (Button) viewHierarchy.findViewById(R.id.bPlasma);
        communityButton = (Button) viewHierarchy.findViewById(R.id.bCommunity);
        communityPet1Button = (Button) viewHierarchy.findViewById(R.id.bCommunityPet1);
        communityPet2Button = (Button) viewHierarchy.findViewById(R.id.bCommunityPet2);
        communityParticleButton = (Button) viewHierarchy.findViewById(R.id.bCommunityParticle);
        flagButton = (Button) viewHierarchy.findViewById(R.id.bFlag);
        packButton = (Button) viewHierarchy.findViewById(R.id.bPack);
        ejectSkinButton = (Button) viewHierarchy.findViewById(R.id.bEjectSkin);
        adventButton = (Button) viewHierarchy.findViewById(R.id.bAdvent);
        hatButton = (Button) viewHierarchy.findViewById(R.id.bHat);
        pet1Button = (Button) viewHierarchy.findViewById(R.id.bPet1);
        pet2Button = (Button) viewHierarchy.findViewById(R.id.bPet2);
        particlesButton = (Button) viewHierarchy.findViewById(R.id.bParticles);
        haloButton = (Button) viewHierarchy.findViewById(R.id.bHalo);

        avatarGrid = viewHierarchy.findViewById(R.id.gvAvatar);
        statusView = (TextView) viewHierarchy.findViewById(R.id.tvStatus);
        enableCustomSkinButton = (Button) viewHierarchy.findViewById(R.id.bEnableCustomSkin);
        enableMultiskinButton = (Button) viewHierarchy.findViewById(R.id.bEnableMultiskin);
        useCustomSkinCheck = (CheckBox) viewHierarchy.findViewById(R.id.cbUseCustomSkin);
        useMultiskinCheck = (CheckBox) viewHierarchy.findViewById(R.id.cbUseMultiskin);
        enableCustomSkinLayout = (RelativeLayout) viewHierarchy.findViewById(R.id.rlEnableCustomSkin);
        enableMultiskinLayout = (RelativeLayout) viewHierarchy.findViewById(R.id.rlEnableMultiskin);
        useMultiskinLayout = (RelativeLayout) viewHierarchy.findViewById(R.id.rlUseMultiSkin);
        customSkinLayout = (LinearLayout) viewHierarchy.findViewById(R.id.llCustomSkin);
        petPrice2Layout = (LinearLayout) viewHierarchy.findViewById(R.id.llPetPrice2);
        customSkinPriceView = (TextView) viewHierarchy.findViewById(R.id.tvCustomSkinPrice);
        multiskinPriceView = (TextView) viewHierarchy.findViewById(R.id.tvMultiskinPrice);
        primaryAvatarView = (CustomAvatarView) viewHierarchy.findViewById(R.id.ivCustomSkin1);
        secondaryAvatarView = (CustomAvatarView) viewHierarchy.findViewById(R.id.ivCustomSkin2);
        skinFrame = (FrameLayout) viewHierarchy.findViewById(R.id.flSkin);
        petPriceView = (TextView) viewHierarchy.findViewById(R.id.tvPetPrice2);
        searchButton = (ImageButton) viewHierarchy.findViewById(R.id.ibSearch);

        // Each tab's category is passed with its button; onClick later looks up the category by
        // button, and updateViews looks up the button by category to highlight it.
        buttonMap = new y20(1);
        buttonMap.a(ListCategory.tertiary, achievementButton);
        buttonMap.a(ListCategory.senary, flagButton);
        buttonMap.a(ListCategory.septenary, packButton);

        buttonMap.a(ListCategory.secondary, levelButton);
        buttonMap.a(ListCategory.quinary, plasmaButton);

        buttonMap.a(ListCategory.septendenary, communityButton);
        buttonMap.a(ListCategory.octodenary, communityPet1Button);
        buttonMap.a(ListCategory.novendenary, communityPet2Button);
        buttonMap.a(ListCategory.vigenary, communityParticleButton);
        buttonMap.a(ListCategory.quaternary, seasonalButton);
        buttonMap.a(ListCategory.primary, standardButton);
        buttonMap.a(ListCategory.quattuordenary, tuberButton);
        buttonMap.a(ListCategory.quindenary, specialThanksButton);

        buttonMap.a(ListCategory.octonary, ejectSkinButton);
        buttonMap.a(ListCategory.sexdenary, adventButton);
        buttonMap.a(ListCategory.nonary, hatButton);
        buttonMap.a(ListCategory.tredenary, particlesButton);
        buttonMap.a(ListCategory.denary, pet1Button);
        buttonMap.a(ListCategory.undenary, pet2Button);
        buttonMap.a(ListCategory.duodenary, haloButton);

        // Colours the advent label one character at a time, alternating the two colours:
        // characters 0, 2, 4 get the first and 1, 3, 5 the second.
        final SpannableString advent;
        advent = new SpannableString(getString(R.string.CHRISTMAS_ADVENT_SKINS));
        for (int i = 0; i < advent.length(); i++)
        {
            advent.setSpan(new ForegroundColorSpan(i % 2 == 0 ? Color.rgb(255, 50, 41) : Color.rgb(0, 255, 0)), i, i + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        // Wraps the coloured text in the fixed escaped character sequences before and after;
        // TextUtils.concat keeps the spans.
        CharSequence sassy = TextUtils.concat("\uD83C\uDF85\uD83C\uDF84\uD83C\uDF81 ", advent);
        sassy = TextUtils.concat(sassy, " \uD83C\uDF81\uD83C\uDF84\uD83C\uDF85");
        adventButton.setText(sassy);

        // The buy button stays disabled until updateViews or refreshOnUiThread sees a received
        // cost (customSkinCost >= 0).
        ButtonStyle.setButtonEnabled(enableCustomSkinButton, false);

        // The custom-skin and multiskin areas start hidden and are revealed by updateViews and
        // refreshOnUiThread once ownership and prices are known.
        enableCustomSkinLayout.setVisibility(View.INVISIBLE);
        enableMultiskinLayout.setVisibility(View.INVISIBLE);
        useMultiskinLayout.setVisibility(View.INVISIBLE);
        customSkinLayout.setVisibility(View.INVISIBLE);

        // Labels the four community tabs with the text from GameUtils.createColoredSpannable,
        // built with GameUtils.paletteBytes.
        communityButton.setText(GameUtils.createColoredSpannable(getString(R.string.Community) + "\n" + getString(R.string.Skin), false, GameUtils.paletteBytes));
        communityPet1Button.setText(GameUtils.createColoredSpannable(getString(R.string.Community) + "\n" + getString(R.string.Pet_1), false, GameUtils.paletteBytes));
        communityPet2Button.setText(GameUtils.createColoredSpannable(getString(R.string.Community) + "\n" + getString(R.string.Pet_2), false, GameUtils.paletteBytes));
        communityParticleButton.setText(GameUtils.createColoredSpannable(getString(R.string.Community) + "\n" + getString(R.string.Particle), false, GameUtils.paletteBytes));

        // Reset for each new view, so the next stats callback again counts as the first load.
        firstLoad = true;
        return viewHierarchy;
    }


    /**
     * Wires listeners, restores the tab and search, loads ownership (local stats offline, then a
     * server request either way) and marks prices as pending before asking for the price list.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        skinAdapter = new AvatarListAdapter(mainActivity, this, mainActivity.game.profile.flag);

        // Every tab button shares this fragment as click listener; onClick tells them apart
        // through buttonMap.
        for (Object b : buttonMap.b.keySet())
            ((Button) b).setOnClickListener(this);

        // Example: skinSizeDP 64 gives 74 dp, which is 148 px on a density-2 screen and becomes
        // the grid column width.
        float gridDP = mainActivity.gameState.skinSizeDP + 10;
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, gridDP, mainActivity.getResources().getDisplayMetrics());
        avatarGrid.setColumnWidth(pixels);
        enableCustomSkinButton.setOnClickListener(this);
        enableMultiskinButton.setOnClickListener(this);
        primaryAvatarView.setOnClickListener(this);
        primaryAvatarView.borderColor = Color.rgb(255, 0, 0);
        secondaryAvatarView.setOnClickListener(this);
        secondaryAvatarView.borderColor = Color.rgb(255, 0, 0);
        searchButton.setOnClickListener(this);
        // The listener is detached while the initial state is set, so setChecked does not run
        // onCheckedChanged and rewrite the flags or open the multiskin dialog.
        useCustomSkinCheck.setOnCheckedChangeListener(null);
        useCustomSkinCheck.setChecked(isSkinSlotVisible());
        useCustomSkinCheck.setOnCheckedChangeListener(this);

        useMultiskinCheck.setOnCheckedChangeListener(null);
        // A non-zero zoom is what marks the multiskin period as active here and in
        // isSkinSlotVisible and setPreviewImage.
        useMultiskinCheck.setChecked(mainActivity.gameState.blobConfig.zoom != 0);
        useMultiskinCheck.setOnCheckedChangeListener(this);

        avatarGrid.setAdapter(skinAdapter);

        // Taps on grid items go to ItemClickRouter with mode 0; long presses go to
        // SkinLongClickListener.
        avatarGrid.setOnItemClickListener(new ItemClickRouter(this, 0));
        avatarGrid.setOnItemLongClickListener(new SkinLongClickListener(this));

        // After the refresh, a change of advent day since the last stored one is copied into
        // ListCategory.mode and the category lists are rebuilt.
        AvatarUtils.refresh();
        if (AvatarUtils.adventDay != ListCategory.mode)
        {
            ListCategory.mode = AvatarUtils.adventDay;
            ListCategory.resetLists();
        }
        // The advent tab is shown only when adventDay is 0 or more.
        adventButton.setVisibility(AvatarUtils.adventDay >= 0 ? View.VISIBLE : View.GONE);

        searchText = pendingSearch;
        pendingSearch = "";

        // Runs while firstLoad is still true, so defaultCategory itself is not overwritten by this
        // call.
        setCategory(defaultCategory);
        // The preview starts with a system gallery icon until updateViews or equipSkin puts in the
        // real image.
        setPreviewImage(0, BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_gallery));
        customSkinPriceView.setText("---");
        multiskinPriceView.setText("---");
        petPriceView.setText("---");

        //fetch owned skins
        if (mainActivity.game.connectionMode == 0)
        {
            // Offline, the mode-independent stats under the null key must exist; requireNonNull
            // fails fast otherwise.
            SessionStats stats = (SessionStats) mainActivity.gameState.statsByMode.get(null);
            Objects.requireNonNull(stats);
            balance = stats.totalTime;
            ownedSkins = new HashSet(stats.members);
            kills = stats.totalKills;
            wins = stats.totalWins;
            losses = stats.totalLosses;
            rounds = stats.totalRounds;
            deaths = stats.totalDeaths;
            assists = stats.totalAssists;
            heals = stats.totalHeals;
            damageDealt = stats.totalDamageDealt;
            damageTaken = stats.totalDamageTaken;
            crits = stats.totalCrits;
            dodges = stats.totalDodges;
            blocks = stats.totalBlocks;

            ownedAvatars = new HashSet<>(mainActivity.gameState.singlePlayerStats.avatars);
            ownedEjectSkins = new HashSet<>(mainActivity.gameState.singlePlayerStats.ejectSkins);
            ownedHats = new HashSet<>(mainActivity.gameState.singlePlayerStats.hats);
            ownedParticles = new HashSet<>(mainActivity.gameState.singlePlayerStats.particles);
            ownedHalos = new HashSet<>(mainActivity.gameState.singlePlayerStats.halos);
            ownedPets = new HashMap<>(mainActivity.gameState.singlePlayerStats.pets);

            // Passes the fragment's own owned sets as the incoming sets, so the offline merge
            // reports no new unlocks and mainly recomputes the flags and redraws. fullUpdate is
            // false, so ownership fields stay as they are.
            onStatsLoaded(stats, null, ownedAvatars, null, null, null, false, ownedEjectSkins, false, null,ownedPets, ownedHats, ownedParticles, ownedHalos, null, false, null, multiskinOwned);

            // Server stats are requested in both modes; the reply goes through onStatsLoaded with
            // a full update.
            mainActivity.networkClient.getPlayerStats(null, mainActivity.networkClient.getAccountId(), this);

        }
        else
        {
            // Online, the owned sets start empty until the server reply, and the status shows
            // connecting until onList replaces it.
            statusView.setText(getString(R.string.Connecting___));
            ownedAvatars = new HashSet<>();
            ownedEjectSkins = new HashSet<>();
            ownedPets = new HashMap<>();
            ownedHats = new HashSet<>();
            ownedParticles = new HashSet<>();
            ownedHalos = new HashSet<>();

            mainActivity.networkClient.getPlayerStats(null, mainActivity.networkClient.getAccountId(), this);
        }

        // mark prices as not yet received
        for (Avatar asm : Avatar.VALUES)
        {
            // Prices other than -1 become -2 until onList writes the fresh value; -1 is left
            // alone, and tryEquipSkin lets an avatar whose price is -1 be equipped.
            if (asm.price != -1)
                asm.price = -2;
        }
        // The fixed counts 42, 103, 34 and 84 must match the bounds checked in onList, or some
        // entries keep a stale price.
        for (int i = 0; i < 42; i++)
        {
            Terrain es = Terrain.BY_ID[i];
            if (es.state != -1)
                es.state = -2;
        }
        for (int i = 0; i < 103; i++)
        {
            TerrainType h = TerrainType.VALUES[i];
            if (h.priority != -1)
                h.priority = -2;
        }
        for (int i = 0; i < 34; i++)
        {
            Skin p = Skin.VALUES[i];
            if (p.value != -1)
                p.value = -2;
        }
        for (int i = 0; i < 84; i++)
        {
            Emblem pet = Emblem.VALUES[i];
            if (pet.level != -1)
                pet.level = -2;
        }

        // The answer arrives in onList, which fills the pending prices and the cost fields.
        mainActivity.networkClient.getPurchasePrices(false, this);

    }
    /**
     * Routes taps. Any Button is first checked against the tab map, then the purchase buttons,
     * preview images and search button are handled.
     */
    @Override
    public void onClick(View v)
    {
        if (v instanceof Button)
        {
            // Buttons without a category in the map give null and do not change the tab; the
            // purchase buttons continue to their own branches below.
            ListCategory c = (ListCategory) buttonMap.b((Button) v);
            if (c != null)
                setCategory(c);
        }

        if (v == this.enableCustomSkinButton)
        {
            // Example: customSkinCost 0 is always affordable; cost 800 with 500 plasma is not, so
            // the dialog offers to get plasma (code 3) instead of buying (code 1).
            boolean canAfford = mainActivity.plasma.get() >= customSkinCost || customSkinCost <= 0;
            AlertDialog.Builder ad = new AlertDialog.Builder(mainActivity);
            ad.setIcon(android.R.drawable.ic_dialog_alert);
            // The title first checks sign-in: no loginTicket gives the not-signed-in title
            // whatever the balance.
            ad.setTitle(getString(mainActivity.gameState.loginTicket == null ? R.string.Not_signed_in_ : canAfford ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));
            ad.setMessage(getString(R.string.custom_skin_description) + "\n" + getString(R.string.Cost_) + " " + NumberFormat.getNumberInstance(Locale.getDefault()).format(customSkinCost) + " " + getString(R.string.Plasma));
            // Signed in, the positive button buys or gets plasma. Not signed in, it offers sign-in
            // only when online, and offline only Cancel remains.
            if (mainActivity.gameState.loginTicket != null)
            {
                if (canAfford)
                    ad.setPositiveButton(getString(R.string.PURCHASE), new SettingsClickListener(this, 1));
                else
                    ad.setPositiveButton(getString(R.string.GET_PLASMA), new SettingsClickListener(this, 3));
            }
            else if (mainActivity.game.connectionMode != 0)
                ad.setPositiveButton(getString(R.string.SIGN_IN), new SettingsClickListener(this, 4));

            ad.setNegativeButton(getString(R.string.CANCEL), null);
            ad.show();

        }
        else if (v == this.enableMultiskinButton)
        {
            // Same flow as the custom-skin purchase, with the multiskin cost and listener codes 5,
            // 6 and 7.
            boolean canAfford = mainActivity.plasma.get() >= multiskinCost || multiskinCost <= 0;
            AlertDialog.Builder ad = new AlertDialog.Builder(mainActivity);
            ad.setIcon(android.R.drawable.ic_dialog_alert);
            ad.setTitle(getString(mainActivity.gameState.loginTicket == null ? R.string.Not_signed_in_ : canAfford ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));

            ad.setMessage(getString(R.string.multiskin_description) + "\n" + getString(R.string.Cost_) + " " + NumberFormat.getNumberInstance(Locale.getDefault()).format(multiskinCost) + " " + getString(R.string.Plasma));
            if (mainActivity.gameState.loginTicket != null)
            {
                if (canAfford)
                    ad.setPositiveButton(getString(R.string.PURCHASE), new SettingsClickListener(this, 5));
                else
                    ad.setPositiveButton(getString(R.string.GET_PLASMA), new SettingsClickListener(this, 6));
            }
            else if (mainActivity.game.connectionMode != 0)
                ad.setPositiveButton(getString(R.string.SIGN_IN), new SettingsClickListener(this, 7));

            ad.setNegativeButton(getString(R.string.CANCEL), null);
            ad.show();
        }
        else if (v == this.primaryAvatarView || v == this.secondaryAvatarView)
        {
            // The preview tap records which slot to edit: 5 for the particle tabs, 3 for the first
            // pet tabs, 4 for the second pet tabs, and otherwise 1 or 2 by the preview tapped.
            if (AvatarListAdapter.currentMode == ListCategory.tredenary || AvatarListAdapter.currentMode == ListCategory.vigenary)
            {
                CustomSkinFragment.pendingSkinSlot = 5;
            }
            else if (AvatarListAdapter.currentMode == ListCategory.denary || AvatarListAdapter.currentMode == ListCategory.octodenary)
            {
                CustomSkinFragment.pendingSkinSlot = 3;
            }
            else if (AvatarListAdapter.currentMode == ListCategory.undenary || AvatarListAdapter.currentMode == ListCategory.novendenary)
            {
                CustomSkinFragment.pendingSkinSlot = 4;
            }
            else
            {

                if (v == this.primaryAvatarView)
                    CustomSkinFragment.pendingSkinSlot = 1;
                else
                    CustomSkinFragment.pendingSkinSlot = 2;
            }

            // The slot is stored in the static CustomSkinFragment.pendingSkinSlot before the
            // request is sent.
            mainActivity.sendRequest((byte) 37, (byte) 0);
        }
        else if (v == this.searchButton)
        {
            // In community categories the search button asks for a numeric account ID; the two
            // buttons pass sort modes 0 and 1 to TextInputDialogListener.
            if (AvatarListAdapter.currentMode.isSpecial())
            {
                AlertDialog.Builder ad = new AlertDialog.Builder(mainActivity);
                ad.setTitle(getString(R.string.Specify_Account_ID));
                ad.setMessage(getString(R.string.Leave_blank_for_all_uploaders_));

                final EditText textInput = new EditText(mainActivity);
                textInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                textInput.setText(searchText);
                // Existing text is preselected so typing replaces it; the input is handed to
                // showDialogWithInput only when non-empty.
                if (searchText.length() > 0)
                    textInput.setSelection(0, searchText.length());

                ad.setView(textInput);
                ad.setPositiveButton(getString(R.string.POPULAR), new TextInputDialogListener(this, textInput, 0));
                ad.setNeutralButton(getString(R.string.NEW), new TextInputDialogListener(this, textInput, 1));
                ad.setNegativeButton(getString(R.string.CANCEL), null);
                StatsHelper.showDialogWithInput(ad, searchText.length() <= 0 ? null : textInput);
            }
            else
            {
                // In other categories the same button opens the skin size choice; sizes 1, 2 and 3
                // go to listener codes 8, 9 and 2.
                AlertDialog.Builder ad = new AlertDialog.Builder(mainActivity);
                ad.setIcon(android.R.drawable.ic_dialog_alert);
                ad.setTitle(getString(R.string.SKIN) + " " + getString(R.string.OPTIONS));
                ad.setMessage(getString(R.string.Choose_Skin_Size));

                ad.setPositiveButton(GameUtils.getSizeName((byte) 1, getResources()), new SettingsClickListener(this, 8));
                ad.setNeutralButton(GameUtils.getSizeName((byte) 2, getResources()), new SettingsClickListener(this, 9));
                ad.setNegativeButton(GameUtils.getSizeName((byte) 3, getResources()), new SettingsClickListener(this, 2));

                ad.show();
            }
        }
    }

    /**
     * Redraws the purchase areas, the custom-skin check and previews, the search button and the
     * tab highlight from the current fields. reset=true also pushes stats and owned sets into the
     * adapter.
     */
    public void updateViews( boolean reset)
    {
        // The enable area and the custom-skin area swap on skinMapLoaded, using INVISIBLE so the
        // layout keeps its size.
        enableCustomSkinLayout.setVisibility(skinMapLoaded ? View.INVISIBLE : View.VISIBLE);
        customSkinLayout.setVisibility(skinMapLoaded ? View.VISIBLE : View.INVISIBLE);

        ButtonStyle.setButtonEnabled(enableCustomSkinButton, customSkinCost >= 0);
        // Same visibility rule as in refreshOnUiThread, repeated so both redraw paths agree.
        enableMultiskinLayout.setVisibility(!multiskinOwned && multiskinCost != -1 || multiskinCost < -1 ? View.VISIBLE : View.GONE);

        useMultiskinLayout.setVisibility(multiskinOwned ? View.VISIBLE : View.GONE);

        enableMultiskinButton.setText(multiskinCost < -1 ? getString(R.string.Refund__Multiskin) : getText(R.string.Enable__Multiskin));

        // Only a reset rebuilds the adapter's ownership data; tab switches and searches pass false
        // and keep what the adapter already has.
        if (reset)
        {
            skinAdapter.update(LevelFormatter.format(balance), ownedSkins, this.kills, wins, ownedAvatars, ownedEjectSkins ,losses, rounds, deaths, assists, heals, damageDealt, damageTaken, crits, dodges, blocks, ownedPets, ownedHats, ownedParticles, ownedHalos);
        }

        // Detached while syncing so the programmatic setChecked does not reach onCheckedChanged.
        useCustomSkinCheck.setOnCheckedChangeListener(null);
        useCustomSkinCheck.setChecked(isSkinSlotVisible());
        useCustomSkinCheck.setOnCheckedChangeListener(this);

        this.primaryAvatarView.setVisibility(isSkinSlotVisible() ? View.VISIBLE : View.GONE);
        this.primaryAvatarView.borderColor = isSkinSlotSelected(1) ? Color.rgb(0, 255, 0) : Color.rgb(255, 0, 0);
        // The second preview needs the slot visible, multiskin owned and a non-zero zoom, all
        // three.
        this.secondaryAvatarView.setVisibility(isSkinSlotVisible() && multiskinOwned && mainActivity.gameState.blobConfig.zoom != 0 ? View.VISIBLE : View.GONE);
        this.secondaryAvatarView.borderColor = isSkinSlotSelected(2) ? Color.rgb(0, 255, 0) : Color.rgb(255, 0, 0);

        // Example: with the second preview visible the frame is 29 dp wide, half of 58 dp, and
        // otherwise 58 dp.
        ViewGroup.LayoutParams params = skinFrame.getLayoutParams();
        if (secondaryAvatarView.getVisibility() == View.VISIBLE)
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 58 / 2f, getResources().getDisplayMetrics());
        else
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 58, getResources().getDisplayMetrics());
        skinFrame.setLayoutParams(params);

        // Special categories turn the button into a search control, green when a filter is active;
        // the rest show the settings icon.
        if (AvatarListAdapter.currentMode.isSpecial())
        {
            searchButton.setBackgroundResource(searchText.length() != 0 ? R.drawable.button_menu_green : R.drawable.button_menu);
            searchButton.setImageResource(R.drawable.findgroup);

            // Fetches page 0 when the current special category has no reserves yet; after
            // setCategory has already requested it, requestedCount stops a second request.
            synchronized(AvatarListAdapter.currentMode.reserves)
            {
                if (AvatarListAdapter.currentMode.isSpecial() && AvatarListAdapter.currentMode.reserves.size() == 0)
                {
                    requestCommunitySkins(0, AvatarListAdapter.currentMode.getGroup());
                }
            }
        }
        else
        {
            searchButton.setBackgroundResource(R.drawable.button_menu);
            searchButton.setImageResource(R.drawable.gear);
        }
        // Every tab is reset to unselected first, so only the button mapped to currentMode, set
        // next, stays highlighted.
        for (Object b : buttonMap.b.keySet())
            ((Button) b).setBackgroundResource(R.drawable.menu_background_unselected);
        Button b = (Button) buttonMap.c(AvatarListAdapter.currentMode);
        b.setBackgroundResource(R.drawable.menu_background_selected);

        // Pet and particle tabs show their single static bitmap; the skin tabs fill both previews
        // as below.
        if (isSkinSlotVisible())
        {
            if (AvatarListAdapter.currentMode == ListCategory.tredenary || AvatarListAdapter.currentMode == ListCategory.vigenary)
                this.setPreviewImage(0, GameView.asteroidBitmap);
            else if (AvatarListAdapter.currentMode == ListCategory.denary || AvatarListAdapter.currentMode == ListCategory.octodenary)
                this.setPreviewImage(0, GameView.planetBitmap);
            else if (AvatarListAdapter.currentMode == ListCategory.undenary || AvatarListAdapter.currentMode == ListCategory.novendenary)
                this.setPreviewImage(0, GameView.blackHoleBitmap);
            else
            {
                Bitmap bitmap1 = GameView.starBitmap;
                Bitmap bitmap2 = GameView.shipBitmap;

                // muted marks the primary custom skin: with it the saved star bitmap shows, or the
                // placeholder if none is loaded; without it the default avatar drawable shows.
                if(mainActivity.gameState.blobConfig.muted)
                {
                    if (bitmap1 != null)
                        this.primaryAvatarView.setImageBitmap(bitmap1);
                    else
                        this.primaryAvatarView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.x));
                }
                else
                {
                    this.primaryAvatarView.setImageResource(BackgroundResources.avatarDrawable(Avatar.DEFAULT.kind));
                }
                // The second preview shows the custom ship bitmap only with a non-zero zoom and
                // hidden set; otherwise it shows the default avatar drawable.
                if(mainActivity.gameState.blobConfig.zoom != 0 && mainActivity.gameState.blobConfig.hidden)
                {
                    if (bitmap2 != null)
                        this.secondaryAvatarView.setImageBitmap(bitmap2);
                    else
                        this.secondaryAvatarView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.x));
                }
                else
                {
                    this.secondaryAvatarView.setImageResource(BackgroundResources.avatarDrawable(Avatar.DEFAULT.kind));
                }

            }
        }
    }

    /**
     * Switches tabs: records the choice, stops at the second-pet gate, refills the adapter and
     * starts community paging when needed, then redraws.
     */
    public void setCategory(ListCategory category)
    {
        // During the first load the call only restores a tab, so it must not overwrite the stored
        // choice.
        if(!firstLoad)
            defaultCategory = category;

        // Second-pet tabs open only when ownership is known to be TRUE. Unknown defers the prompt
        // to onStatsLoaded or onList; FALSE shows the purchase dialog. Either way currentMode
        // stays as it was.
        if(category == ListCategory.undenary || category == ListCategory.novendenary)
        {
            if(secondPetOwned == null)
            {
                pendingSecondPetPrompt = true;
                return;
            }
            else if(!secondPetOwned)
            {
                showSecondPetDialog();
                return;
            }

        }
        // Warns only after the first load; onStatsLoaded shows the same warning on the first load
        // itself.
        if (category.isSpecial() && !skinMapLoaded && firstLoad == false)
            StatsHelper.showDialog(mainActivity, getString(R.string.Information), getString(R.string.community_skin_requirement), getString(R.string.OK), null);

        AvatarListAdapter adapter = skinAdapter;
        AvatarListAdapter.currentMode = category;
        // Only these tabs become activeCategory; the pet, particle, hat, halo and other tabs
        // change currentMode only.
        if (category == ListCategory.primary || category == ListCategory.secondary || category == ListCategory.tertiary || category == ListCategory.quaternary || category == ListCategory.quinary || category == ListCategory.senary
                || category == ListCategory.septenary || category == ListCategory.quattuordenary || category == ListCategory.quindenary || category == ListCategory.septendenary || category == ListCategory.sexdenary)
        {
            AvatarListAdapter.activeCategory = category;
        }
        // The adapter's items are rebuilt for the new category before the redraw below.
        category.fillItems(adapter.items);
        // Special categories always start from an empty list and page 0, and awaitingData marks
        // the adapter as waiting for the reply.
        if (category.isSpecial())
        {
            synchronized (category.reserves)
            {
                category.reserves.clear();
            }
            AvatarFragment fragment = adapter.fragment;
            fragment.requestedCount = -1;
            fragment.requestCommunitySkins(0, category.getGroup());
            adapter.awaitingData = true;
        }
        adapter.notifyDataSetChanged();

        updateViews(false);
    }

    /**
     * Shows the bitmap in the primary preview (type 0 or 1) or the secondary preview (type 2).
     * @param type preview slot
     * @param bitmap image to show, or null for the placeholder
     */
    public void setPreviewImage(int type, Bitmap bitmap)
    {
        boolean multi = multiskinOwned && mainActivity.gameState.blobConfig.zoom != 0;
        switch (type)
        {
            // Type 0 falls through into type 1 with multi forced false, so after the primary image
            // is set the second preview is hidden at the end; type 1 keeps the computed multiskin
            // visibility.
            case 0:
                multi = false;
            case 1:
            {
                if (bitmap == null)
                {
                    primaryAvatarView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.x));
                }
                else
                {
                    primaryAvatarView.setImageBitmap(bitmap);
                }
                break;
            }
            // Type 2 sets the image and visibility itself and returns, so the last line runs only
            // for types 0 and 1.
            case 2:
            {
                if (bitmap == null)
                {
                    secondaryAvatarView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.x));
                    this.secondaryAvatarView.setVisibility(multi ? View.VISIBLE : View.GONE);
                    return;
                }

                secondaryAvatarView.setImageBitmap(bitmap);
                this.secondaryAvatarView.setVisibility(multi ? View.VISIBLE : View.GONE);
                return;
            }
        }

        this.secondaryAvatarView.setVisibility(multi ? View.VISIBLE : View.GONE);
    }

    /**
     * Explains why a pet is unavailable. A pet that comes from a pack offers the pack and a trial;
     * otherwise it offers a plasma purchase when a price is known.
     */
    public void showPetLockedDialog(Emblem pet, ListCategory fragmentMode)
    {
        // A non-null pack means the pet comes only with that pack, so the pack dialog is shown
        // instead of a price.
        Team t = AvatarUtils.getPetPack(pet.id);
        if (t != null)
        {
            AlertDialog.Builder ad = new AlertDialog.Builder(mainActivity);
            ad.setIcon(android.R.drawable.ic_dialog_alert);
            ad.setMessage(getString(R.string.You_need_to_buy_a_pack_to_use_this_));

            ImageView img = new ImageView(mainActivity);
            img.setImageResource(BackgroundResources.petDrawable(pet));
            ad.setView(img);

            ad.setTitle(getString(R.string.Information));
            if (mainActivity.gameState.loginTicket == null)
            {
                if (mainActivity.game.connectionMode != 0)
                    ad.setPositiveButton(getString(R.string.SIGN_IN), new SettingsClickListener(this, 11));
            }
            else
            {

                ad.setPositiveButton(getString(R.string.GET_PACK), new ConfirmDialogListener(this, t, 0));
                ad.setNeutralButton(getString(R.string.TRY_IT_), new DialogClickHandler2(this, pet, fragmentMode, 0));
            }

            ad.setNegativeButton(getString(R.string.CANCEL), null);
            ad.show();
        }
        else
        {
            // The pet's price is kept in Emblem.level, filled by onList. Any negative value, such
            // as -1 or the pending -2, gives the cannot-purchase text instead.
            String msg = "";
            if (pet.level >= 0)
                msg += " " + getString(R.string.You_can_purchase_this_pet_for) + " " + NumberFormat.getNumberInstance(Locale.getDefault()).format(pet.level) + " " + getString(R.string.Plasma);

            if (msg.length() == 0)
                msg = getString(R.string.You_cannot_purchase_this_right_now_);

            AlertDialog.Builder ad = new AlertDialog.Builder(mainActivity);
            ad.setIcon(android.R.drawable.ic_dialog_alert);
            ad.setMessage(msg);

            ImageView img = new ImageView(mainActivity);
            img.setImageResource(BackgroundResources.petDrawable(pet));
            ad.setView(img);
            // Not signed in offers sign-in only when online. Signed in with a price sets the buy
            // or get-plasma button; signed in with no price leaves the title unset.
            if (mainActivity.gameState.loginTicket == null)
            {
                ad.setTitle(getString(R.string.Information));
                if (mainActivity.game.connectionMode != 0)
                    ad.setPositiveButton(getString(R.string.SIGN_IN), new SettingsClickListener(this, 12));
            }
            else if (pet.level >= 0)
            {
                boolean canAfford = mainActivity.plasma.get() >= pet.level || pet.level <= 0;
                ad.setTitle(getString(canAfford ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));
                if (canAfford)
                    ad.setPositiveButton(getString(R.string.PURCHASE), new DialogActionListener(this, 6, pet));
                else
                    ad.setPositiveButton(getString(R.string.GET_PLASMA), new SettingsClickListener(this, 13));
            }

            // The trial button is added in every non-pack case, whether or not the pet can be
            // bought.
            ad.setNeutralButton(getString(R.string.TRY_IT_), new DialogClickHandler2(this, pet, fragmentMode, 1));
            ad.setNegativeButton(getString(R.string.CANCEL), null);
            ad.show();
        }
    }
    /**
     * Pet and particle tabs ignore slot and return their single flag; the skin tabs return
     * primarySkinEnabled for slot 1 and secondarySkinEnabled for any other slot.
     */
    public boolean isSkinSlotSelected(int slot)
    {
        if (AvatarListAdapter.currentMode == ListCategory.denary || AvatarListAdapter.currentMode == ListCategory.octodenary)
            return petEnabled;

        if (AvatarListAdapter.currentMode == ListCategory.undenary || AvatarListAdapter.currentMode == ListCategory.novendenary)
            return secondPetEnabled;

        if (AvatarListAdapter.currentMode == ListCategory.tredenary || AvatarListAdapter.currentMode == ListCategory.vigenary)
            return particleEnabled;

        return (slot == 1) ? primarySkinEnabled : secondarySkinEnabled;
    }

    /**
     * Tries to equip a built-in avatar. If it is not unlocked, the first matching rule explains
     * why; if it is usable, it is equipped directly or through the multiskin dialog.
     */
    public void tryEquipSkin(Avatar avatar)
    {
        GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        cal.setTime(new Date());

        // Unlocking depends on owned items, level, the stat counters, the GameWorld registry and
        // the profile flag together.
        boolean unlocked = Avatar.isUnlocked(avatar, this.ownedAvatars, this.ownedSkins, LevelFormatter.format(this.balance), this.kills, this.wins, this.losses, this.rounds, this.deaths,this.assists, this.heals, this.damageDealt, this.damageTaken, this.crits, this.dodges, this.blocks, GameWorld.registry, this.mainActivity.game.profile.flag);
        // Pack avatars are checked first, so a pack avatar never gets a level or collectible
        // message.
        if (AvatarUtils.getPack(avatar) != null && !unlocked)
        {
            showSkinLockedDialog(avatar, "");
        }
        else if (AvatarUtils.adventDay >= 0 && AvatarUtils.adventAvatars.contains(avatar) && (!unlocked || !ownedAvatars.contains(avatar)))
        {
            // Advent avatars: not unlocked gives the cannot-open-yet text; unlocked but not owned
            // passes empty text, which lets showSkinLockedDialog offer the OPEN button.
            if (!unlocked)
                showSkinLockedDialog(avatar, getString(R.string.You_cannot_open_this_present_yet_));
            else
                showSkinLockedDialog(avatar, "");
        }
        else if (avatar.achievement != null && !unlocked)
            showSkinLockedDialog(avatar, getString(R.string.To_use_this_skin_you_must_earn_the_achievement) + " " + AchievementText.getName(avatar.achievement, getResources()));
        else if (avatar.requiredLevel != -1 && !unlocked)
            showSkinLockedDialog(avatar, getString(R.string.To_use_this_skin_you_must_reach_level) + " " + avatar.requiredLevel);
        else if (avatar.pumpkins != -1 && !unlocked)
            showSkinLockedDialog(avatar, getString(R.string.To_use_this_skin_you_must_collect) + " " + avatar.pumpkins + " " + getString(R.string.pumpkins_));
        else if (avatar.leaves != -1 && !unlocked)
            showSkinLockedDialog(avatar, getString(R.string.To_use_this_skin_you_must_collect) + " " + avatar.leaves + " " + getString(R.string.leaves_));
        else if (avatar.presents != -1 && !unlocked)
            showSkinLockedDialog(avatar, getString(R.string.To_use_this_skin_you_must_collect) + " " + avatar.presents + " " + getString(R.string.presents_));
        else if (avatar.snowflakes != -1 && !unlocked)
            showSkinLockedDialog(avatar, getString(R.string.To_use_this_skin_you_must_collect) + " " + avatar.snowflakes + " " + getString(R.string.snowflakes_));
        else if (avatar.beads != -1 && !unlocked)
            showSkinLockedDialog(avatar, getString(R.string.To_use_this_skin_you_must_collect) + " " + avatar.beads + " " + getString(R.string.beads_));
        else if (avatar.eggs != -1 && !unlocked)
            showSkinLockedDialog(avatar, getString(R.string.To_use_this_skin_you_must_collect) + " " + avatar.eggs + " " + getString(R.string.eggs_));
        else if (avatar.raindrops != -1 && !unlocked)
            showSkinLockedDialog(avatar, getString(R.string.To_use_this_skin_you_must_collect) + " " + avatar.raindrops + " " + getString(R.string.raindrops_));
        else if (avatar.nebulas != -1 && !unlocked)
            showSkinLockedDialog(avatar, getString(R.string.To_use_this_skin_you_must_collect) + " " + avatar.nebulas + " " + getString(R.string.nebulas_));
        else if (avatar.candies != -1 && !unlocked)
            showSkinLockedDialog(avatar, getString(R.string.To_use_this_skin_you_must_collect) + " " + avatar.candies + " " + getString(R.string.candies_));
        else if (avatar.suns != -1 && !unlocked)
            showSkinLockedDialog(avatar, getString(R.string.To_use_this_skin_you_must_collect) + " " + avatar.suns + " " + getString(R.string.suns_));
        else if (avatar.moons != -1 && !unlocked)
            showSkinLockedDialog(avatar, getString(R.string.To_use_this_skin_you_must_collect) + " " + avatar.moons + " " + getString(R.string.moons_));
        else if (avatar.notes != -1 && !unlocked)
            showSkinLockedDialog(avatar, getString(R.string.To_use_this_skin_you_must_collect) + " " + avatar.notes + " " + getString(R.string.notes_));
        else if (((avatar.price == -1)|| unlocked))
        {
            // Animated avatars switch on GIF skins for the game state before being equipped.
            if (avatar.frameCount > 0)
            {
                mainActivity.gameState.enableGifSkins = true;
            }

            // With multiskin active the user picks primary, secondary or both and can edit the
            // period, prefilled from zoom; otherwise the avatar is set and the screen closes at
            // once.
            if (multiskinOwned && mainActivity.gameState.blobConfig.zoom != 0)
            {

                final EditText textInput = new EditText(mainActivity);
                AlertDialog.Builder ad = new AlertDialog.Builder(mainActivity);
                ad.setTitle(getString(R.string.Set_Skin));
                ad.setMessage(getString(R.string.multiskin_period_description));
                textInput.addTextChangedListener(new ErrorTextWatcher(this, textInput, 0));
                textInput.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                // Example: a zoom of 2.5 prefills the text "2.5"; ErrorTextWatcher mode 0 watches
                // the entered value.
                textInput.setText("" + mainActivity.gameState.blobConfig.zoom);

                ad.setView(textInput);
                // Negative, neutral and positive buttons pass modes 0, 1 and 2 to
                // InputDialogClickListener with the chosen avatar.
                ad.setNegativeButton(getString(R.string.Primary), new InputDialogClickListener(this, avatar, textInput, 0));
                ad.setNeutralButton(getString(R.string.Secondary), new InputDialogClickListener(this, avatar, textInput, 1));
                ad.setPositiveButton(getString(R.string.Both), new InputDialogClickListener(this, avatar, textInput, 2));
                ad.create().show();
            }
            else
            {
                mainActivity.gameState.blobConfig.skin = avatar;
                closeScreen();
            }
        }
        else
        {
            // Reached when the price is not -1 and the avatar is not unlocked; the empty text
            // becomes a price offer or the cannot-purchase message.
            showSkinLockedDialog(avatar, "");
        }
    }
    /**
     * Builds the locked-avatar dialog. aboveText is the reason shown first; a price offer may be
     * appended, and its final content decides which buttons appear.
     */
    public void showSkinLockedDialog(Avatar avatar, String aboveText)
    {
        // Pack avatars get the pack dialog with sign-in, get-pack and trial buttons, whatever
        // aboveText holds.
        Team t = AvatarUtils.getPack(avatar);
        if (t != null)
        {
            AlertDialog.Builder ad = new AlertDialog.Builder(mainActivity);
            ad.setIcon(android.R.drawable.ic_dialog_alert);
            ad.setMessage(getString(R.string.You_need_to_buy_a_pack_to_use_this_));
            ImageView img = new ImageView(mainActivity);
            img.setImageResource(BackgroundResources.avatarDrawable(avatar.kind));
            ad.setView(img);
            ad.setTitle(getString(R.string.Information));
            if (mainActivity.gameState.loginTicket == null)
            {
                if (mainActivity.game.connectionMode != 0)
                    ad.setPositiveButton(getString(R.string.SIGN_IN), new GameDialogListener(this, 0));
            }
            else
            {

                ad.setPositiveButton(getString(R.string.GET_PACK), new ConfirmDialogListener(this, t, 5));
                ad.setNeutralButton(getString(R.string.TRY_IT_), new ShopActionListener(this, avatar, 4));
            }

            ad.setNegativeButton(getString(R.string.CANCEL), null);
            ad.show();
        }
        else
        {

            // Advent avatars skip the price and fallback text, so empty aboveText stays empty,
            // which the present branch below needs to show OPEN.
            if (AvatarUtils.adventDay < 0 || !AvatarUtils.adventAvatars.contains(avatar))
            {
                if (avatar.price >= 0)
                {
                    aboveText += " ";
                    aboveText += getString(R.string.You_can_purchase_this_skin_for);
                    aboveText += " ";
                    aboveText += NumberFormat.getNumberInstance(Locale.getDefault()).format(avatar.price);
                    aboveText += " ";
                    aboveText += getString(R.string.Plasma);
                }
                // Example: price -2 with empty text leaves the message empty, so the
                // cannot-purchase text is used; price 500 appends the offer instead.
                if (aboveText.length() == 0)
                    aboveText = getString(R.string.You_cannot_purchase_this_right_now_);
            }

            AlertDialog.Builder ad = new AlertDialog.Builder(mainActivity);
            ad.setIcon(android.R.drawable.ic_dialog_alert);
            ad.setMessage(aboveText);
            ImageView img = new ImageView(mainActivity);
            if (AvatarUtils.adventDay >= 0 && AvatarUtils.adventAvatars.contains(avatar) && !ownedAvatars.contains(avatar))
            {
                // Example: ordinal 13 gives 13 % 6 + 1 = 2, then ii 1; ii always equals ordinal %
                // 6, so PRESENT_DRAWABLES needs at least six entries.
                int iconType = avatar.kind.ordinal();
                iconType = iconType % 6 + 1;
                int ii = 0;
                if (iconType == 1)
                {
                    ii = 0;
                }
                else if (iconType == 2)
                {
                    ii = 1;
                }
                else if (iconType == 3)
                {
                    ii = 2;
                }
                else if (iconType == 4)
                {
                    ii = 3;
                }
                else if (iconType == 5)
                {
                    ii = 4;
                }
                else if (iconType == 6)
                {
                    ii = 5;
                }
                img.setImageResource(BackgroundResources.PRESENT_DRAWABLES[ii]);
            }
            else
                img.setImageResource(BackgroundResources.avatarDrawable(avatar.kind));
            ad.setView(img);
            // Not signed in: the title depends on whether a price exists, and sign-in is offered
            // only when online.
            if (mainActivity.gameState.loginTicket == null)
            {
                ad.setTitle(avatar.price >= 0 ? getString(R.string.Not_signed_in_) : getString(R.string.Information));
                if (mainActivity.game.connectionMode != 0)
                    ad.setPositiveButton(getString(R.string.SIGN_IN), new GameDialogListener(this, 1));
            }
            else if (AvatarUtils.adventDay >= 0 && AvatarUtils.adventAvatars.contains(avatar))
            {
                ad.setTitle(getString(R.string.Open_Present));

                // OPEN appears only with empty text, meaning tryEquipSkin found the present
                // unlocked but not yet owned.
                if (aboveText.length() == 0)
                    ad.setPositiveButton(getString(R.string.OPEN), new ShopActionListener(this, avatar, 5));
            }
            else if (avatar.price >= 0)
            {
                // Example: price 0 always counts as affordable; price 300 with 100 plasma gives
                // the get-plasma button (code 2), and the trial button is added either way.
                boolean canAfford = mainActivity.plasma.get() >= avatar.price || avatar.price <= 0;
                ad.setTitle(getString(canAfford ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));
                if (canAfford)
                    ad.setPositiveButton(getString(R.string.PURCHASE), new DialogClickListener(this, avatar, avatar.price, 6));
                else
                    ad.setPositiveButton(getString(R.string.GET_PLASMA), new GameDialogListener(this, 2));

                ad.setNeutralButton(getString(R.string.TRY_IT_), new ShopActionListener(this, avatar, 6));
            }
            else
                ad.setNeutralButton(getString(R.string.TRY_IT_), new ShopActionListener(this, avatar, 7));

            ad.setNegativeButton(getString(R.string.CANCEL), null);
            ad.show();
        }
    }

    /**
     * Offers a paid skin trial for the given callback, with a free option when allowed.
     */
    public void showSkinTrialDialog(SimpleCallback skinAdapter)
    {
        if(mainActivity == null)
            return;

        // skinTrialCost stays -1 until onList sets it, and -1 counts as affordable through the
        // cost <= 0 rule.
        boolean canAfford = mainActivity.plasma.get() >= skinTrialCost || skinTrialCost <= 0;
        AlertDialog.Builder ad = new AlertDialog.Builder(mainActivity);
        ad.setIcon(android.R.drawable.ic_dialog_alert);
        ad.setTitle(getString(canAfford ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));
        ad.setMessage(
                getString(
                        R.string.skin_trial_info,
                        java.text.NumberFormat
                                .getNumberInstance(Locale.getDefault())
                                .format(skinTrialCost)
                )
        );

        if (canAfford)
            ad.setPositiveButton(getString(R.string.OK), new PurchaseClickListener(this, skinAdapter, 0));
        else
            ad.setPositiveButton(getString(R.string.GET_PLASMA), new GameDialogListener(this, 3));

        // The free option requires both an available session and a login ticket.
        if (mainActivity.sessionState.isAvailable(mainActivity))
            if(mainActivity.gameState.loginTicket != null)
                ad.setNeutralButton("\uD83D\uDCFD" + getString(R.string.FREE) + "\uD83D\uDCFD", new PurchaseClickListener(this, skinAdapter, 1));

        ad.setNegativeButton(getString(R.string.CANCEL), null);
        ad.show();
    }

    /**
     * Returns the custom-item flag for the current tab: ready for particles, dead for the first
     * pet, spectator for the second pet, and the skin flags otherwise.
     */
    public boolean isSkinSlotVisible()
    {
        if(AvatarListAdapter.currentMode == ListCategory.tredenary || AvatarListAdapter.currentMode == ListCategory.vigenary)
        {
            return mainActivity.gameState.blobConfig.ready;
        }

        if(AvatarListAdapter.currentMode == ListCategory.denary || AvatarListAdapter.currentMode == ListCategory.octodenary)
        {
            return mainActivity.gameState.blobConfig.dead;
        }

        if (AvatarListAdapter.currentMode == ListCategory.undenary || AvatarListAdapter.currentMode == ListCategory.novendenary)
        {
            return mainActivity.gameState.blobConfig.spectator;
        }

        // && binds first: muted alone is enough; hidden counts only with a non-zero zoom.
        return mainActivity.gameState.blobConfig.muted || mainActivity.gameState.blobConfig.zoom != 0 && mainActivity.gameState.blobConfig.hidden;
    }

    /**
     * Writes checkbox changes back into blobConfig. Programmatic changes elsewhere detach this
     * listener first, so only user taps arrive here.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (mainActivity == null)
            return;

        if (buttonView == this.useCustomSkinCheck)
        {
            if (AvatarListAdapter.currentMode == ListCategory.tredenary || AvatarListAdapter.currentMode == ListCategory.vigenary)
            {
                mainActivity.gameState.blobConfig.ready = isChecked;
            }
            else if (AvatarListAdapter.currentMode == ListCategory.octodenary || AvatarListAdapter.currentMode == ListCategory.denary)
            {
                mainActivity.gameState.blobConfig.dead = isChecked;
            }
            else if (AvatarListAdapter.currentMode == ListCategory.undenary || AvatarListAdapter.currentMode == ListCategory.novendenary)
            {
                // The second pet flag can be set while ownership is unknown (null) but never when
                // it is known to be FALSE.
                mainActivity.gameState.blobConfig.spectator = isChecked && !Boolean.FALSE.equals(secondPetOwned);
            }
            else
            {
                // For skins, hidden follows the check only while the multiskin period is non-zero
                // and is otherwise forced false, matching the test in isSkinSlotVisible.
                mainActivity.gameState.blobConfig.muted = isChecked;
                if (mainActivity.gameState.blobConfig.zoom != 0)
                {
                    mainActivity.gameState.blobConfig.hidden = isChecked;
                }
                else
                {
                    mainActivity.gameState.blobConfig.hidden = false;
                }
            }

            // Redraw without resetting the adapter, so the preview and border match the new flag.
            updateViews(false);
        }
        if (buttonView == this.useMultiskinCheck)
        {
            // Turning multiskin on asks for a period prefilled with 1, confirmed through listener
            // code 0; turning it off sets zoom to 0, which hides the second preview on the next
            // redraw.
            if (isChecked)
            {
                final EditText textInput = new EditText(mainActivity);
                AlertDialog.Builder ad = new AlertDialog.Builder(mainActivity);
                ad.setTitle(getString(R.string.Set_Skin));
                ad.setMessage(getString(R.string.multiskin_period_description));
                textInput.addTextChangedListener(new ErrorTextWatcher(this, textInput, 1));
                textInput.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                textInput.setText("1");

                ad.setView(textInput);
                ad.setPositiveButton(getString(R.string.OK), new SettingsClickListener(this, 0));
                ad.show();
            }
            else
            {
                mainActivity.gameState.blobConfig.setZoom(0.0F);
            }
        }
    }

    @Override
    public void onNameChanged(String newName)
    {

    }

    @Override
    public void onAccountDetails(int coinHealth, int coinDamage, int coinSpeed, int massDecayRate, int mouthSize, int coinNova, int coinEBlob, long registrationDate, long totalPlayTime, String email, String creditCardID, String loginTicket, String referralID, Date memberExpiration, GuildRank rank, GuildRank chatPerimssions, GuildRank invitePermissions, boolean skinSlots, boolean chatSlots, byte[] upgrades, byte[] rawRewards, byte[] premiumUpgrades, ElementType[] chatGroups)
    {

    }

    @Override
    public void onConnectionChanged(boolean hasConnection)
    {

    }

    @Override
    public void onReset()
    {

    }

    @Override
    public void onPurchasesChanged(ArrayList<AutoclickPrice> purchases, boolean refreshStats)
    {

    }

    /**
     * Equips a community item from a reserve slot in the current tab: stores its key and bitmap in
     * blobConfig, GameView and local storage, then updates the preview and the check.
     */
    public void equipSkin(ImageSlot rs)
    {

        // The first pet slot stores the key in deaths, the bitmap in planetBitmap and the local
        // pet skin as slot 1; onStatsLoaded later checks deaths against the owned custom pets.
        if (AvatarListAdapter.currentMode == ListCategory.octodenary)
        {
            mainActivity.gameState.blobConfig.dead = true; //this is pet category
            mainActivity.gameState.blobConfig.deaths = rs.source.key;
            GameView.planetBitmap = rs.source.bitmap;
            PlayerSettings.saveLocalPetSkin(rs.source.bitmap, mainActivity, 1);
            petEnabled = true;
        }
        else if (AvatarListAdapter.currentMode == ListCategory.novendenary)
        {
            // The second pet needs ownership known to be TRUE; otherwise the purchase dialog is
            // shown and blobConfig is left unchanged.
            if (secondPetOwned == Boolean.TRUE)
            {

                mainActivity.gameState.blobConfig.spectator = true;
                mainActivity.gameState.blobConfig.lives = rs.source.key;
                GameView.blackHoleBitmap = rs.source.bitmap;
                PlayerSettings.saveLocalPetSkin(rs.source.bitmap, mainActivity, 2);
                secondPetEnabled = true;
            }
            else
                showSecondPetDialog();
        }
        else if (AvatarListAdapter.currentMode == ListCategory.vigenary)
        {
            // Particles store the key in level and the bitmap in asteroidBitmap; onStatsLoaded
            // checks level against the owned custom particles.
            mainActivity.gameState.blobConfig.ready = true;
            mainActivity.gameState.blobConfig.level = rs.source.key;
            GameView.asteroidBitmap = rs.source.bitmap;
            PlayerSettings.saveLocalParticle(rs.source.bitmap, mainActivity);
            particleEnabled = true;
        }
        else
        {
            // Skins with multiskin owned ask which slot to fill; BlobColorClickListener and
            // StatusRefresher take over, and the early return skips the preview and check updates
            // below.
            if (multiskinOwned)
            {
                MainActivity ma = this.mainActivity;
                BitmapCacheEntry btm = rs.source;
                StatusRefresher cb = new StatusRefresher(this, rs);

                AlertDialog.Builder ad = new AlertDialog.Builder(ma)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(ma.getString(R.string.Set_Skin))
                        .setMessage(null)
                        .setNegativeButton(ma.getString(R.string.Primary), new BlobColorClickListener(ma, btm, cb, 0))
                        .setNeutralButton(ma.getString(R.string.Secondary), new BlobColorClickListener(ma, btm, cb, 1))
                        .setPositiveButton(ma.getString(R.string.Both), new BlobColorClickListener(ma, btm, cb, 2));
                ad.show();

                return;
            }

            // A single skin stores its key in score, the value onStatsLoaded checks against
            // ownedCustomSkins for primarySkinEnabled.
            mainActivity.gameState.blobConfig.muted = true;
            mainActivity.gameState.blobConfig.score = rs.source.key;
            GameView.starBitmap = rs.source.bitmap;
            PlayerSettings.saveLocalSkin(rs.source.bitmap, mainActivity, 1);
            primarySkinEnabled = true;
        }

        // Type 0 sets the primary preview and hides the second one.
        setPreviewImage(0, rs.source.bitmap);

        primaryAvatarView.setVisibility(isSkinSlotVisible() ? View.VISIBLE : View.GONE);
        this.primaryAvatarView.borderColor = isSkinSlotSelected(1) ? Color.rgb(0, 255, 0) : Color.rgb(255, 0, 0);
        // The check is ticked without running onCheckedChanged, since the flag it would write is
        // already set above.
        if (!useCustomSkinCheck.isChecked())
        {
            useCustomSkinCheck.setOnCheckedChangeListener(null);
            useCustomSkinCheck.setChecked(true);
            useCustomSkinCheck.setOnCheckedChangeListener(this);
        }
    }
}
