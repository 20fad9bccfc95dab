/*
 * Shows and manages up to 110 custom skin slots for the category held in the static fields, and
 * lets the user apply one of them. onCreateView binds one row of views per slot into parallel
 * arrays indexed 0 to 109. onResume disables every select and upload button, then requests
 * purchase prices and skin IDs. onList picks the upload price that matches the category, and
 * updateSlotState fills in each row's status. applySlot applies a chosen slot's skin in the way
 * uploadTarget selects, then leaves the screen. Every per-slot array must be filled by
 * bindSlotViews before onResume or updateUploadPrice loops over it, or those loops hit null
 * entries.
 */
package app.ui2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import androidx.fragment.app.j1_2;
import app.dialog.StatsHelper;
import app.game.AutoclickPrice;
import app.game.Avatar;
import app.res.PermissionCompat;
import app.ui.LongPressListener;
import drawables.BackgroundResources;
import settings.BitmapCache;
import settings.ItemCategory;
import settings.ListCallback;
import settings.NetworkClient;
import settings.ResponseHandler2;
import settings.ReviewStatus;
import settings.SkinImageListener;
import settings.SkinSlotListener;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.views.GameView;
import software.torrozo.nebulous.views.menus.CustomAvatarView;

/**
 * The fragment is the callback target for price lists, request responses and per-slot skin data
 * and images, so network results come back into these methods.
 */
public class ManageCustomSkinsFragment extends BaseFragment
        implements ListCallback, ResponseHandler2, SkinSlotListener, SkinImageListener {
   public static final String TAG = AvatarFragment.class.getName();
   /**
    * Static selection state is shared by every instance and read at onResume, onList and
    * applySlot; skinOwner is passed to refreshOnUiThread each time the list is refreshed.
    */
   public static TargetKind skinOwner = TargetKind.ACCOUNT;
   /**
    * The category's code picks the preview bitmap, the price name matched in onList, the skin ID
    * request, and which saved field getSelectedSkinId reads; codes 0 and 1, 2 and 3, and 4 and 5
    * are handled in pairs.
    */
   public static ItemCategory skinCategory = ItemCategory.account;
   /**
    * A value of 1 picks the star bitmap and the score field; any other value picks the ship bitmap
    * and the kills field.
    */
   public static int accountSkinSlot = 1;
   /**
    * A value of 1 picks the planet bitmap and the deaths field; any other value picks the black
    * hole bitmap and the lives field.
    */
   public static int petSkinSlot = 1;
   /**
    * Used only when applying a slot in the emote branch: 1 writes customEmoteID, any other value
    * writes customEmoteID2.
    */
   public static int clanSkinSlot = 1;
   /**
    * Drives the branch taken in applySlot; a value of 4 also requires the slot to be approved
    * before it can be applied.
    */
   public static int uploadTarget = 1;

   public CustomAvatarView previewView;
   /**
    * Each per-slot array holds exactly 110 entries, matching the 110 rows bound in onCreateView;
    * index 0 is the row labelled 1.
    */
   public final TextView[] numberLabels = new TextView[110];
   public final LinearLayout[] slotLayouts = new LinearLayout[110];
   public final ImageView[] skinImages = new ImageView[110];
   public final TextView[] statusLabels = new TextView[110];
   public final TextView[] priceLabels = new TextView[110];
   public final TextView[] purchaseCountLabels = new TextView[110];
   public final Button[] uploadButtons = new Button[110];
   public final Button[] moveButtons = new Button[110];
   public final Button[] selectButtons = new Button[110];
   /**
    * Holds the bitmap last set for each slot, including the shared placeholder object; applySlot
    * saves and installs this bitmap.
    */
   public final Bitmap[] slotBitmaps = new Bitmap[110];
   /**
    * A value of 0 marks an empty slot: applySlot does nothing for it and its Select button is
    * hidden.
    */
   public final int[] customSkinIds = new int[110];
   /**
    * Entries stay null until updateSlotState runs for that slot; null is simply never equal to
    * IN_REVIEW in the upload button checks.
    */
   public final ReviewStatus[] slotStates = new ReviewStatus[110];
   /**
    * The value -1 means no price is known yet; any negative price keeps uploads disabled, except
    * for a slot that is in review.
    */
   public int uploadPrice = -1;
   public Button communityStatsButton;

   /**
    * Non-null only when the preview was given a real bitmap; upload buttons are enabled only while
    * this is non-null.
    */
   public Bitmap selectedBitmap = null;
   public int unusedCount = 0;

   @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                      Bundle savedInstanceState) {
      // The inflated layout must contain rows with the ids iUpload1 through iUpload110, each
      // holding the child ids read by bindSlotViews.
      View fragmentView = inflater.inflate(R.layout.fragment_manage_custom_skins, container, false);

      bindViews(fragmentView);

      // Each row id is one higher than its array index, so iUpload1 fills index 0 and iUpload110
      // fills index 109.
      bindSlotViews(fragmentView.findViewById(R.id.iUpload1), 0);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload2), 1);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload3), 2);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload4), 3);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload5), 4);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload6), 5);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload7), 6);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload8), 7);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload9), 8);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload10), 9);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload11), 10);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload12), 11);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload13), 12);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload14), 13);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload15), 14);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload16), 15);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload17), 16);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload18), 17);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload19), 18);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload20), 19);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload21), 20);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload22), 21);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload23), 22);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload24), 23);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload25), 24);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload26), 25);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload27), 26);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload28), 27);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload29), 28);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload30), 29);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload31), 30);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload32), 31);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload33), 32);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload34), 33);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload35), 34);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload36), 35);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload37), 36);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload38), 37);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload39), 38);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload40), 39);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload41), 40);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload42), 41);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload43), 42);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload44), 43);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload45), 44);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload46), 45);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload47), 46);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload48), 47);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload49), 48);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload50), 49);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload51), 50);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload52), 51);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload53), 52);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload54), 53);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload55), 54);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload56), 55);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload57), 56);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload58), 57);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload59), 58);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload60), 59);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload61), 60);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload62), 61);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload63), 62);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload64), 63);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload65), 64);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload66), 65);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload67), 66);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload68), 67);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload69), 68);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload70), 69);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload71), 70);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload72), 71);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload73), 72);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload74), 73);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload75), 74);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload76), 75);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload77), 76);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload78), 77);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload79), 78);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload80), 79);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload81), 80);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload82), 81);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload83), 82);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload84), 83);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload85), 84);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload86), 85);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload87), 86);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload88), 87);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload89), 88);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload90), 89);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload91), 90);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload92), 91);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload93), 92);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload94), 93);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload95), 94);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload96), 95);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload97), 96);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload98), 97);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload99), 98);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload100), 99);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload101), 100);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload102), 101);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload103), 102);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload104), 103);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload105), 104);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload106), 105);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload107), 106);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload108), 107);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload109), 108);
      bindSlotViews(fragmentView.findViewById(R.id.iUpload110), 109);

      previewView = (CustomAvatarView)fragmentView.findViewById(R.id.ivCustomSkin);
      // The preview starts with the white status colour, which updateSlotState may later change.
      previewView.statusColor = PermissionCompat.getColorCompat(activity, R.color.text_white);

      Button bDone = (Button)fragmentView.findViewById(R.id.bDone);
      // The Done button and the community stats button share one listener class and differ by the
      // action code 0 or 1.
      bDone.setOnClickListener(new StatsClickListener(this, 0));

      communityStatsButton = (Button)fragmentView.findViewById(R.id.bCommunityStats);
      communityStatsButton.setOnClickListener(new StatsClickListener(this, 1));
      // The stats button starts hidden and is shown only by code outside this file.
      communityStatsButton.setVisibility(View.GONE);

      return fragmentView;
   }

   /**
    * Runs after onCreateView, so all 110 buttons exist; the flag U is set before any list work.
    */
   @Override public final void onResume() {
      U = true;

      // Buttons are disabled before the requests so that nothing can be selected or uploaded until
      // prices and slot data arrive and re-enable them.
      for (Button b : selectButtons)
         b.setEnabled(false);

      for (Button l : uploadButtons)
         l.setEnabled(false);

      refreshOnUiThread(skinOwner);

      // The price list comes back through onList, which sets uploadPrice for the current category.
      activity.networkClient.getPurchasePrices(false, this);
      // The skin IDs are requested for the current category, with this fragment receiving the
      // results.
      activity.networkClient.getSkinIds(skinCategory, this);
   }

   /**
    * Seeds the preview with the bitmap that is currently installed for the selected category and
    * slot, the same bitmap applySlot would replace.
    */
   @Override public final void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);

      // Any category code outside 0 to 5 leaves the preview and selectedBitmap untouched, so
      // uploads stay disabled.
      switch (skinCategory.code) {
         case 0:
         case 1:
            // Example: category code 1 with accountSkinSlot 2 shows GameView.shipBitmap.
            setPreviewBitmap(accountSkinSlot == 1 ? GameView.starBitmap : GameView.shipBitmap);
            break;
         case 2:
         case 3:
            setPreviewBitmap(petSkinSlot == 1 ? GameView.planetBitmap : GameView.blackHoleBitmap);
            break;
         case 4:
         case 5:
            setPreviewBitmap(GameView.asteroidBitmap);
            break;
      }
   }

   /**
    * Ignores the callback if the fragment is detached, because activity is needed for the refresh.
    */
   @Override public final void onList(final ArrayList array) {
      if (activity == null)
         return;

      // Every element is cast to AutoclickPrice, so a list holding any other type throws here.
      for (Object element : array) {
         AutoclickPrice item = (AutoclickPrice)element;

         // Only the entry whose name matches the current category updates the price; if several
         // match, the last one wins, and if none match, uploadPrice keeps its previous value,
         // which is initially -1.
         if (skinCategory == ItemCategory.account && item.name.equals("UPLOADED_ACCOUNT_SKIN"))
            updateUploadPrice(item.price);

         if (skinCategory == ItemCategory.clan && item.name.equals("UPLOADED_CLAN_SKIN"))
            updateUploadPrice(item.price);

         if (skinCategory == ItemCategory.pet && item.name.equals("UPLOADED_PET_SKIN"))
            updateUploadPrice(item.price);

         if (skinCategory == ItemCategory.clanPet && item.name.equals("UPLOADED_CLAN_PET_SKIN"))
            updateUploadPrice(item.price);

         if (skinCategory == ItemCategory.particle && item.name.equals("UPLOADED_ACCOUNT_PARTICLE"))
            updateUploadPrice(item.price);

         if (skinCategory == ItemCategory.clanParticle && item.name.equals("UPLOADED_CLAN_PARTICLE"))
            updateUploadPrice(item.price);

      }

      // The refresh runs even when no price matched, so the rows redraw with whatever price is
      // current.
      refreshOnUiThread(skinOwner);
   }

   /**
    * The request ID and message are not used; only success matters here.
    */
   @Override public final void onResponse(final int ID, final String message, final boolean success) {
      if (activity == null)
         return;

      // On success the slot list is fetched again so the rows show the server's new state; a
      // failure changes nothing.
      if (success) {
         activity.networkClient.getSkinIds(skinCategory, this);
      }
   }

   /**
    * Applies the skin stored in the given slot according to uploadTarget and then navigates back;
    * the early returns stay on this screen.
    */
   public final void applySlot(int slot) {
      // An empty slot is a no-op, with no dialog and no navigation.
      if (customSkinIds[slot] == 0)
         return;

      // For target 4, a slot that is not approved shows an error dialog whose message is that
      // slot's current status text, such as the In Review label.
      if (uploadTarget == 4 && slotStates[slot] != ReviewStatus.APPROVED) {
         StatsHelper.showDialog(activity, activity.getString(R.string.ERROR), statusLabels[slot].getText().toString(), activity.getString(R.string.OK), null);
         return;
      }

      // The branch index is computed from uploadTarget, so the case numbers here need not equal
      // uploadTarget itself.
      switch (j1_2.f(uploadTarget)) {
         // Local branch: stores the bitmap through gameState, installs it as the matching GameView
         // bitmap, and records the skin ID in blobConfig, which is where getSelectedSkinId later
         // reads it.
         case 0:
            switch (skinCategory.code) {
               case 0:
               case 1:
                  activity.gameState.saveLocalSkin(slotBitmaps[slot], activity, accountSkinSlot);
                  // The flag and ID fields written depend on accountSkinSlot; they must stay
                  // paired with the fields getSelectedSkinId reads for the same slot value.
                  if (accountSkinSlot == 1) {
                     activity.gameState.blobConfig.muted = true;
                     GameView.starBitmap = slotBitmaps[slot];
                     activity.gameState.blobConfig.score = customSkinIds[slot];
                  } else {
                     activity.gameState.blobConfig.hidden = true;
                     GameView.shipBitmap = slotBitmaps[slot];
                     activity.gameState.blobConfig.kills = customSkinIds[slot];
                  }
                  break;
               case 2:
               case 3:
                  // Pet skins follow the same pattern with their own save method, using
                  // petSkinSlot to choose the bitmap and fields.
                  activity.gameState.saveLocalPetSkin(slotBitmaps[slot], activity, petSkinSlot);
                  if (petSkinSlot == 1) {
                     GameView.planetBitmap = slotBitmaps[slot];
                     activity.gameState.blobConfig.deaths = customSkinIds[slot];
                     activity.gameState.blobConfig.dead = true;
                  } else {
                     GameView.blackHoleBitmap = slotBitmaps[slot];
                     activity.gameState.blobConfig.lives = customSkinIds[slot];
                     activity.gameState.blobConfig.spectator = true;
                  }
                  break;
               case 4:
               case 5:
                  // Particles have a single slot, so no slot number is passed and the level field
                  // always holds the ID.
                  activity.gameState.saveLocalParticle(slotBitmaps[slot], activity);
                  GameView.asteroidBitmap = slotBitmaps[slot];
                  activity.gameState.blobConfig.level = customSkinIds[slot];
                  activity.gameState.blobConfig.ready = true;
                  break;
            }
            break;
         // Sends the slot's skin ID to the server with no response handler, so the result is not
         // observed here.
         case 1:
            activity.networkClient.selectCustomSkin(customSkinIds[slot], null);
            break;
         case 2:
            // Updates the clan profile's customSkinID parameter to the slot's skin ID, again with
            // no handler.
            activity.networkClient.sendRequest("UpdateClanProfile", NetworkClient.createParams(customSkinIds[slot], "customSkinID"), 1, null);
            break;
         // Stores the skin ID as one of two custom emote IDs, chosen by clanSkinSlot.
         case 3:
            if (clanSkinSlot == 1)
               activity.gameState.customEmoteID = customSkinIds[slot];
            else
               activity.gameState.customEmoteID2 = customSkinIds[slot];

            // The emote adapter is notified so that any list bound to it redraws with the new
            // emote ID.
            activity.emoteAdapter.notifyDataSetChanged();
            break;
      }

      // Reached after every branch, including a branch value with no case, so a successful apply
      // always closes this screen.
      activity.onBackPressed();
   }

   /**
    * Stores the slot's bitmap and shows it: the shared placeholder object, compared by identity,
    * shows the gallery icon; null shows the default avatar image; anything else is wrapped in a
    * drawable. Any exception, such as a slot outside 0 to 109 or an unbound row, is swallowed
    * after the array may already have been updated.
    */
   public final void setSlotBitmap(final int slot, final Bitmap bitmap) {
      try {
         slotBitmaps[slot] = bitmap;

         if (bitmap == BitmapCache.placeholderBitmap)
            skinImages[slot].setImageResource(android.R.drawable.ic_menu_gallery);

         else if (bitmap != null)
            skinImages[slot].setImageDrawable(new BitmapDrawable(x0(), bitmap));

         else
            skinImages[slot].setImageResource(BackgroundResources.getResourceId(Avatar.DEFAULT.id));
      } catch (Exception e) {
         // a failed image update is ignored
      }
   }

   /**
    * The preview falls back to a bundled drawable for null, but selectedBitmap still records null,
    * so uploads stay disabled in that case.
    */
   public final void setPreviewBitmap(final Bitmap bitmap) {
      selectedBitmap = bitmap;

      if (bitmap == null)
         previewView.setImageBitmap(BitmapFactory.decodeResource(this.x0(), R.drawable.x));
      else
         previewView.setImageBitmap(bitmap);
   }

   /**
    * Stores the upload price and refreshes every slot's price label and upload button. A negative
    * price is shown as "---" and disables all uploads; a slot in review keeps its Cancel enabled.
    * All 110 rows must be bound before this runs.
    */
   public final void updateUploadPrice(int price) {
      uploadPrice = price;

      // Example: a price of 2500 is shown with the default locale's grouping, as 2,500 in a US
      // locale; -1 shows "---".
      for (TextView p : priceLabels)
         p.setText(price >= 0 ? NumberFormat.getNumberInstance(Locale.getDefault()).format(price) : "---");

      // A slot in review keeps its button enabled because its button is Cancel rather than Upload.
      for (int i = 0; i < uploadButtons.length; i++)
         uploadButtons[i].setEnabled(slotStates[i] == ReviewStatus.IN_REVIEW || (selectedBitmap != null && price >= 0));
   }

   /**
    * Caches one row's child views at index slot and wires its listeners; each
    * ShopItemClickListener carries the slot and an action code from 0 to 4 for upload, move,
    * select, row tap and image tap.
    */
   public final void bindSlotViews(View slotLayout, int slot) {
      slotLayouts[slot] = (LinearLayout)slotLayout;
      numberLabels[slot] = (TextView)slotLayout.findViewById(R.id.tvNumber);
      skinImages[slot] = (ImageView)slotLayout.findViewById(R.id.ivSkin);
      statusLabels[slot] = (TextView)slotLayout.findViewById(R.id.tvStatus);
      priceLabels[slot] = (TextView)slotLayout.findViewById(R.id.tvUploadPrice);
      uploadButtons[slot] = (Button)slotLayout.findViewById(R.id.bUpload);
      moveButtons[slot] = (Button)slotLayout.findViewById(R.id.bMove);
      selectButtons[slot] = (Button)slotLayout.findViewById(R.id.bSelect);
      purchaseCountLabels[slot] = (TextView)slotLayout.findViewById(R.id.tvPurchaseCount);
      // Labels are one-based: slot 0 shows "1".
      numberLabels[slot].setText("" + (slot + 1));

      uploadButtons[slot].setOnClickListener(new ShopItemClickListener(this, slot, 0));
      moveButtons[slot].setOnClickListener(new ShopItemClickListener(this, slot, 1));
      selectButtons[slot].setOnClickListener(new ShopItemClickListener(this, slot, 2));
      slotLayouts[slot].setOnClickListener(new ShopItemClickListener(this, slot, 3));
      skinImages[slot].setOnClickListener(new ShopItemClickListener(this, slot, 4));
      // A long press on the image uses a separate listener with action code 1.
      skinImages[slot].setOnLongClickListener(new LongPressListener(this, slot, 1));
   }

   /**
    * Updates one row from server data: its stored state, purchase count, upload button, price
    * text, Select visibility and coloured status label. It also recolours the preview when this
    * slot holds the skin currently applied. Exceptions are swallowed.
    */
   public final void updateSlotState(int slot, ReviewStatus state, int purchases) {
      try {
         slotStates[slot] = state;
         TextView statusLabel = statusLabels[slot];
         TextView purchaseCountLabel = purchaseCountLabels[slot];
         // A negative purchase count hides the label, though its text is still set.
         purchaseCountLabel.setVisibility(purchases >= 0 ? View.VISIBLE : View.GONE);
         purchaseCountLabel.setText("" + purchases);

         // A slot in review turns its button into an always-enabled Cancel and shows the price
         // negated; example: uploadPrice 2500 is shown as -2,500.
         if (state == ReviewStatus.IN_REVIEW) {
            uploadButtons[slot].setText(A0(R.string.CANCEL));
            uploadButtons[slot].setEnabled(true);
            priceLabels[slot].setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(-uploadPrice));
         } else {
            // Other states use Upload, enabled only with a selected bitmap and a non-negative
            // price.
            final int price = uploadPrice;
            uploadButtons[slot].setText(A0(R.string.Upload));
            uploadButtons[slot].setEnabled(selectedBitmap != null && price >= 0);
            priceLabels[slot].setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(price));
         }

         // The Select button is shown only for slots holding a non-zero skin ID.
         selectButtons[slot].setVisibility(customSkinIds[slot] == 0 ? View.GONE : View.VISIBLE);

         // Status codes map to labels: 0 Empty in white, 1 In Review in yellow, 2 Refunded in
         // orange, 3 Rejected in red, and 4 Approved in light green. Any other code leaves the
         // label as it was.
         switch (state.code) {
            case 0: {
               statusLabel.setText(R.string.Empty);
               statusLabel.setTextColor(PermissionCompat.getColorCompat(activity, R.color.text_white));

               // The preview is recoloured only when this slot holds the applied skin, and the ID
               // is non-zero so that empty slots never match; invalidate makes the preview redraw
               // with the new colour.
               if (customSkinIds[slot] == getSelectedSkinId() && getSelectedSkinId() != 0) {
                  previewView.statusColor = PermissionCompat.getColorCompat(activity, R.color.text_white);
                  previewView.invalidate();
               }
               break;
            }
            case 1: {
               statusLabel.setText(R.string.In_Review);
               statusLabel.setTextColor(PermissionCompat.getColorCompat(activity, R.color.Yellow));

               if (customSkinIds[slot] == getSelectedSkinId() && getSelectedSkinId() != 0) {
                  previewView.statusColor = PermissionCompat.getColorCompat(activity, R.color.Yellow);
                  previewView.invalidate();
               }
               break;
            }
            case 4: {
               statusLabel.setText(R.string.Approved);
               statusLabel.setTextColor(PermissionCompat.getColorCompat(activity, R.color.LightGreen));

               if (customSkinIds[slot] == getSelectedSkinId() && getSelectedSkinId() != 0) {
                  previewView.statusColor = PermissionCompat.getColorCompat(activity, R.color.LightGreen);
                  previewView.invalidate();
               }
               break;
            }
            case 3: {
               statusLabel.setText(R.string.Rejected);
               statusLabel.setTextColor(PermissionCompat.getColorCompat(activity, R.color.Red));

               if (customSkinIds[slot] == getSelectedSkinId() && getSelectedSkinId() != 0) {
                  previewView.statusColor = PermissionCompat.getColorCompat(activity, R.color.Red);
                  previewView.invalidate();
               }
               break;
            }
            case 2: {
               statusLabel.setText(R.string.Refunded);
               statusLabel.setTextColor(PermissionCompat.getColorCompat(activity, R.color.Orange));

               if (customSkinIds[slot] == getSelectedSkinId() && getSelectedSkinId() != 0) {
                  previewView.statusColor = PermissionCompat.getColorCompat(activity, R.color.Orange);
                  previewView.invalidate();
               }
               break;
            }
         }
      } catch (Exception e) {
         // a failed slot update is ignored
      }
   }

   /**
    * Reads the skin ID that applySlot's local branch last stored for the current category and
    * slot, from the same blobConfig fields.
    */
   public final int getSelectedSkinId() {
      switch (skinCategory.code) {
         case 0:
         case 1:
            return accountSkinSlot == 1 ? activity.gameState.blobConfig.score : activity.gameState.blobConfig.kills;
         case 2:
         case 3:
            return petSkinSlot == 1 ? activity.gameState.blobConfig.deaths : activity.gameState.blobConfig.lives;
         case 4:
         case 5:
            return activity.gameState.blobConfig.level;
      }

      // Category codes outside 0 to 5 give 0, which the callers treat as no selected skin.
      return 0;
   }
}
