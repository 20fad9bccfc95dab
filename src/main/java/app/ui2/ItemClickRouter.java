/*
 * Routes item clicks from several list screens to the action for each list, picked by the integer
 * kind given at construction: 0 is a cosmetics picker, 1 and 3 are color palettes, 2 is a
 * Bluetooth device list, 4 is a lobby player list, and any other value is a LAN server list. The
 * host is cast to the fragment type that its kind expects, so pairing a kind with the wrong
 * fragment throws ClassCastException on the first click. For kind 0, the static
 * AvatarListAdapter.currentMode decides which item family the clicked position indexes. An allowed
 * item is equipped and the screen closes; otherwise an AlertDialog is built whose sign-in,
 * purchase, pack and try-it buttons get listeners carrying a number that selects their action. The
 * other kinds read the clicked adapter item and pass it on to set a color, start a Bluetooth
 * client, request a player's profile or join a server.
 */
package app.ui2;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.logging.Level;

import app.async.ClientState;
import app.dialog.StatsHelper;
import app.game.ProfileIcon;
import app.game.AvatarUtils;
import app.game.Avatar;
import app.game.Emblem;
import app.game.GameMode;
import app.game.ItemType2;
import app.game.Record;
import app.game.Skin;
import app.game.Team;
import app.game.Terrain;
import app.game.TerrainType;
import app.dialog.DialogHelper;
import app.net.BluetoothClient;
import settings.ServerEntry;
import app.net.ServerListener;
import app.packet2.TransferStats;
import drawables.BackgroundResources;
import app.ui.AvatarListAdapter;
import app.ui.DialogActionListener;
import app.ui.DialogClickListener;
import app.util.GameUtils;
import settings.ImageSlot;
import settings.ItemCategory;
import settings.ListCategory;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

/**
 * Item click listener shared by several fragments; {@code kind} selects
 * which fragment's list the click belongs to.
 */
public final class ItemClickRouter implements AdapterView.OnItemClickListener {

    /**
     * Selects the branch in onItemClick: 0 to 4 each have their own case, and every other value
     * falls through to the LAN server branch. Because it is final, one router instance serves one
     * kind of list.
     */
    public final int kind;
    /**
     * Fragment the click acts on. It must match kind: AvatarFragment for 0, ColorBlobFragment for
     * 1, BluetoothLanFragment for 2, ColorNameFragment for 3, LobbyFragment for 4 and LanFragment
     * for any other value, because each branch casts it without checking.
     */
    public final ThemedFragment host;

    /**
     * Stores both values without validation, so a mismatched host and kind only fails later, as a
     * ClassCastException when a click arrives.
     */
    public ItemClickRouter(ThemedFragment host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    /**
     * The position is used as an index into whatever list the chosen branch consults, such as an
     * adapter or a ListCategory list. The adapterView and id arguments are not read.
     */
    @Override
    public void onItemClick(AdapterView adapterView, final View view, final int position, long id) {
        // Each case casts host to its own fragment type and works only through that fragment's
        // fields and its mainActivity.
        switch (kind) {
            case 0: {
                // Cosmetics picker. A null mainActivity ends the click early, because every step
                // below reads settings, player, account or plasma through it.
                final AvatarFragment f = (AvatarFragment) host;
                if (f.mainActivity == null)
                    return;

                // The pet slots are handled first. Each non-avatar branch here starts by refusing
                // use in FFA_CLASSIC with an information dialog, while the avatar branch at the
                // end refuses only categories beyond CLASSIC_LIMIT.
                if (AvatarListAdapter.currentMode == ListCategory.denary || AvatarListAdapter.currentMode == ListCategory.undenary) {
                    if (f.mainActivity.settings.config.gameMode == GameMode.FFA_CLASSIC)
                        StatsHelper.showDialog(f.mainActivity, f.getString(R.string.Information), f.getString(R.string.This_cannot_be_used_in_FFA_Classic_), f.getString(R.string.OK), null);
                    else {
                        // The pet comes from the fragment's skinAdapter, not from a ListCategory
                        // list, using the same clicked position.
                        Emblem petEntry = f.skinAdapter.getEntryAt(position);
                        // A pet that Emblem.isAllowed rejects for the owned pets and current mode
                        // opens the locked dialog and returns, so nothing is equipped and the
                        // screen stays open.
                        if (!Emblem.isAllowed(petEntry.kind, f.ownedPets, f.mainActivity.settings.config.gameMode)) {
                            f.showPetLockedDialog(petEntry, AvatarListAdapter.currentMode);
                            return;
                        }
                        // The denary list writes pet slot 1.
                        if (AvatarListAdapter.currentMode == ListCategory.denary)
                            f.mainActivity.player.setPet(petEntry, 1);
                        // The undenary list writes slot 2 only when secondPetSlotUnlocked is
                        // exactly Boolean.TRUE; a null or FALSE value stores Emblem.NONE instead.
                        // Using Boolean.TRUE.equals avoids the NullPointerException that unboxing
                        // a null would raise.
                        if (AvatarListAdapter.currentMode == ListCategory.undenary)
                            f.mainActivity.player.setPet(!Boolean.TRUE.equals(f.secondPetSlotUnlocked) ? Emblem.NONE : petEntry, 2);
                        // The screen closes after either slot is written.
                        f.closeScreen();
                    }
                } else if (AvatarListAdapter.currentMode.isCommunity()) {
                    if (f.mainActivity.settings.config.gameMode == GameMode.FFA_CLASSIC)
                        StatsHelper.showDialog(f.mainActivity, f.getString(R.string.Information), f.getString(R.string.This_cannot_be_used_in_FFA_Classic_), f.getString(R.string.OK), null);
                    else {
                        // A null room for this position leaves nothing to show, so the click is
                        // ignored.
                        final ImageSlot roomAt = AvatarListAdapter.getRoomAt(position);
                        if (roomAt == null)
                            return;

                        // Image status 4 shows the Failed error and status 2 shows the please-wait
                        // notice. Any other status carries on to equipping or to the purchase
                        // dialog.
                        if (roomAt.image.status == 4)
                            StatsHelper.showDialog(f.mainActivity, f.getString(R.string.ERROR), f.getString(R.string.Failed), f.getString(R.string.OK), null);
                        else if (roomAt.image.status == 2)
                            StatsHelper.showDialog(f.mainActivity, f.getString(R.string.Information), f.getString(R.string.Please_Wait___), f.getString(R.string.OK), null);
                        else {
                            // A price of exactly 0 equips the skin directly and returns, so no
                            // dialog appears. The later affordability test therefore only sees
                            // nonzero prices.
                            final boolean isFree = roomAt.price == 0;
                            if (isFree) {
                                f.equipSkin(roomAt);
                                return;
                            }

                            // The static mode is copied into a final local so that the try-it
                            // listener keeps the category as it was at click time, even if
                            // currentMode is reassigned while the dialog is open.
                            final ListCategory currentCategory = AvatarListAdapter.currentMode;

                            // The message starts with the buyer information text. A non-negative
                            // price appends the amount with locale grouping; for example, 2500
                            // under an English locale becomes "2,500" followed by the Plasma
                            // label. A negative price leaves only the information text.
                            String requestMessage = f.getString(R.string.community_skin_information_for_buyer);

                            // The category's group supplies the typeCode used to pick the preview
                            // layout and the title suffix, and the purchase listener receives it
                            // as well.
                            final ItemCategory itemCategory = currentCategory.getGroup();

                            if (roomAt.price >= 0) {
                                requestMessage += " " +
                                        f.getString(R.string.You_can_purchase_this_community_skin_for_) +
                                        " " + NumberFormat.getNumberInstance(Locale.getDefault()).format(roomAt.price) +
                                        " " + f.getString(R.string.Plasma);
                            }

                            // This fallback only applies if the message text is empty.
                            if (requestMessage.length() == 0)
                                requestMessage = f.getString(R.string.You_cannot_purchase_this_right_now_);

                            AlertDialog.Builder builder = new AlertDialog.Builder(f.mainActivity);
                            builder.setIcon(android.R.drawable.ic_dialog_alert);
                            builder.setMessage(requestMessage);

                            // Type codes come in pairs: 0 and 1 use the skin layout, 2 and 3 the
                            // pet layout, and 4 and 5 the particle layout. Any other code leaves
                            // the layout id at 0.
                            final byte typeCode = itemCategory.typeCode;
                            int skinLayoutId = 0;
                            switch (typeCode) {
                                case 0:
                                case 1:
                                    skinLayoutId = R.layout.item_community_skin;
                                    break;
                                case 2:
                                case 3:
                                    skinLayoutId = R.layout.item_community_pet;
                                    break;
                                case 4:
                                case 5:
                                    skinLayoutId = R.layout.item_community_particle;
                                    break;
                                default:
                                    break;
                            }

                            // The preview is inflated without a parent and then handed to the
                            // dialog. Each chosen layout must contain an ivCommunity ImageView,
                            // because the downloaded bitmap is set into it right after inflation.
                            LayoutInflater inflater = (LayoutInflater) f.mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            final View skinPreviewLayout = inflater.inflate(skinLayoutId, null, false);
                            ((ImageView) skinPreviewLayout.findViewById(R.id.ivCommunity)).setImageBitmap(roomAt.image.bitmap);
                            builder.setView(skinPreviewLayout);

                            // A signed-out player gets the Information title and no purchase
                            // button. The sign-in button is added only when a sign-in provider is
                            // configured, meaning signInProvider is nonzero.
                            if (f.mainActivity.player.account == null) {
                                builder.setTitle(f.getString(R.string.Information));
                                if (f.mainActivity.settings.signInProvider != 0) {
                                    builder.setPositiveButton(f.getString(R.string.SIGN_IN), new SettingsClickListener(f, 23));
                                }
                            } else if (roomAt.price >= 0) {
                                // Affordability compares the plasma balance with the price. For
                                // example, a balance of 800 against a price of 1000 is false, so
                                // the title becomes Not enough plasma and the positive button
                                // opens the get-plasma flow (listener 24). A balance of 1200
                                // against the same price gives Confirm Purchase.
                                boolean canAfford = f.mainActivity.plasma.get() >= roomAt.price || roomAt.price <= 0;
                                // The title suffix names Skin only for typeCode 0 and Pet only for
                                // typeCode 2. Every other code ends the title with a bare space.
                                builder.setTitle(canAfford ? f.getString(R.string.Confirm_Purchase) + " " + (typeCode == 0 ? f.getString(R.string.Skin) : (typeCode == 2 ? f.getString(R.string.Pet) : "")) : f.getString(R.string.Not_enough_plasma_));
                                if (canAfford) {
                                    // Action 4 of DialogClickListener receives the category and
                                    // the room so it can carry out the purchase.
                                    builder.setPositiveButton(f.getString(R.string.PURCHASE), new DialogClickListener(f, itemCategory, roomAt, 4));
                                } else
                                    builder.setPositiveButton(f.getString(R.string.GET_PLASMA), new SettingsClickListener(f, 24));
                            }
                            // The try-it button (action 5, with the captured category) is added
                            // whether or not the player is signed in or can pay.
                            builder.setNeutralButton(f.getString(R.string.TRY_IT_),
                                    new DialogClickListener(f, roomAt, currentCategory, 5));
                            builder.setNegativeButton(f.getString(R.string.CANCEL), null);
                            builder.show();
                        }
                    }
                } else if (AvatarListAdapter.currentMode == ListCategory.octonary) {
                    // The octonary list holds eject skins. It uses the same refuse, pack, buy or
                    // equip flow as the hat, particle and halo branches below, each with its own
                    // listener numbers.
                    if (f.mainActivity.settings.config.gameMode == GameMode.FFA_CLASSIC)
                        StatsHelper.showDialog(f.mainActivity, f.getString(R.string.Information), f.getString(R.string.This_cannot_be_used_in_FFA_Classic_), f.getString(R.string.OK), null);
                    else {
                        final ListCategory mode = AvatarListAdapter.currentMode;
                        // Since mode was checked to be octonary just above, entry is taken from
                        // mode.ejectSkins at the clicked position.
                        final Terrain entry = mode != ListCategory.octonary ? null : (Terrain) mode.ejectSkins.get(position);
                        // An eject skin that is not allowed for the owned set and game mode leads
                        // to one of two dialogs. If AvatarUtils.packFor finds a pack, the item can
                        // only be had through that pack; otherwise it has its own price.
                        if (!Terrain.isAllowed(entry, f.ownedEjectSkins, f.mainActivity.settings.config.gameMode)) {
                            // A non-null result is the pack to offer; null means the item is sold
                            // individually.
                            final Team requiredPack = AvatarUtils.packFor(entry);
                            if (requiredPack != null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(f.mainActivity);
                                builder.setIcon(android.R.drawable.ic_dialog_alert);
                                builder.setMessage(f.getString(R.string.You_need_to_buy_a_pack_to_use_this_));
                                final ImageView imageView = new ImageView(f.mainActivity);
                                // The dialog body is just the item's icon in a bare ImageView.
                                imageView.setImageResource(BackgroundResources.ejectSkinIcon(entry));
                                builder.setView(imageView);
                                
                                {
                                    // Signed in: Get pack and Try it. Signed out: at most a
                                    // sign-in button. Every sign-in or pack button in this class
                                    // builds a different SettingsClickListener number (14 to 26).
                                    builder.setTitle(f.getString(R.string.Information));
                                    if (f.mainActivity.player.account == null) {
                                        if (f.mainActivity.settings.signInProvider != 0) {
                                            builder.setPositiveButton(f.getString(R.string.SIGN_IN), new SettingsClickListener(f, 20));
                                        }
                                    } else {
                                        // For signed-in players, GET_PACK uses
                                        // ConfirmDialogListener action 3 with the required pack,
                                        // and try-it uses SkinDialogListener action 0.
                                        builder.setPositiveButton(f.getString(R.string.GET_PACK), new ConfirmDialogListener(f, requiredPack, 3));
                                        builder.setNeutralButton(f.getString(R.string.TRY_IT_), new SkinDialogListener(f, entry, 0));
                                    }
                                }
                                
                                builder.setNegativeButton(f.getString(R.string.CANCEL), null);
                                builder.show();
                            } else {
                                // The individual-price path builds its message only for a price of
                                // 0 or more.
                                String hatRequestMessage = "";
                                {
                                    if (entry.price >= 0) {
                                        hatRequestMessage = " " +
                                                f.getString(R.string.You_can_purchase_this_eject_skin_for) +
                                                " " + NumberFormat.getNumberInstance(Locale.getDefault()).format(entry.price) +
                                                " " + f.getString(R.string.Plasma);
                                    }
                                }
                                
                                // A negative price leaves the message empty, so the
                                // cannot-purchase text is used instead.
                                if (hatRequestMessage.length() == 0)
                                    hatRequestMessage = f.getString(R.string.You_cannot_purchase_this_right_now_);

                                AlertDialog.Builder builder = new AlertDialog.Builder(f.mainActivity);
                                builder.setIcon(android.R.drawable.ic_dialog_alert);
                                builder.setMessage(hatRequestMessage);
                                final ImageView imageView = new ImageView(f.mainActivity);
                                imageView.setImageResource(BackgroundResources.ejectSkinIcon(entry));
                                builder.setView(imageView);
                                
                                {   //Logic for eject skin purchase
                                    // This follows the same sign-in and plasma logic as the
                                    // community dialog: purchase is SkinDialogListener action 1,
                                    // sign-in is 21 and get-plasma is 22. A signed-in player with
                                    // a negative price gets no positive button or title.
                                    if (f.mainActivity.player.account == null) {
                                        builder.setTitle(f.getString(R.string.Information));
                                        if (f.mainActivity.settings.signInProvider != 0) {
                                            builder.setPositiveButton(f.getString(R.string.SIGN_IN), new SettingsClickListener(f, 21));
                                        }
                                    } else if (entry.price >= 0) {
                                        boolean canAfford = f.mainActivity.plasma.get() >= entry.price || entry.price <= 0;
                                        builder.setTitle(canAfford ? f.getString(R.string.Confirm_Purchase) : f.getString(R.string.Not_enough_plasma_));
                                        if (canAfford)
                                            builder.setPositiveButton(f.getString(R.string.PURCHASE), new SkinDialogListener(f, entry, 1));
                                        else
                                            builder.setPositiveButton(f.getString(R.string.GET_PLASMA), new SettingsClickListener(f, 22));
                                    }
                                }
                                
                                // Try-it (action 2) is offered on the individual-price dialog
                                // regardless of sign-in state.
                                builder.setNeutralButton(f.getString(R.string.TRY_IT_), new SkinDialogListener(f, entry, 2));
                                builder.setNegativeButton(f.getString(R.string.CANCEL), null);
                                builder.show();
                            }
                        } else {
                            // An allowed eject skin is written straight into the player's outfit
                            // and the screen closes, with no confirmation.
                            f.mainActivity.player.outfit.ejectSkin = entry;
                            f.closeScreen();
                        }
                    }
                } else if (AvatarListAdapter.currentMode == ListCategory.nonary) {
                    // The nonary list holds hats. It mirrors the eject-skin branch using
                    // mode.hats, TerrainType.isPassable, ConfirmDialogListener action 1,
                    // ShopActionListener2 actions 0 to 2, and sign-in or plasma numbers 14, 15 and
                    // 16.
                    if (f.mainActivity.settings.config.gameMode == GameMode.FFA_CLASSIC)
                        StatsHelper.showDialog(f.mainActivity, f.getString(R.string.Information), f.getString(R.string.This_cannot_be_used_in_FFA_Classic_), f.getString(R.string.OK), null);
                    else {
                        final ListCategory mode = AvatarListAdapter.currentMode;
                        // The entry is read from mode.hats at the clicked position.
                        final TerrainType entry = mode != ListCategory.nonary ? null : (TerrainType) mode.hats.get(position);
                        if (!TerrainType.isPassable(entry, f.ownedHats, f.mainActivity.settings.config.gameMode)) {
                            final Team requiredPack = AvatarUtils.packFor(entry);
                            if (requiredPack != null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(f.mainActivity);
                                builder.setIcon(android.R.drawable.ic_dialog_alert);
                                builder.setMessage(f.getString(R.string.You_need_to_buy_a_pack_to_use_this_));
                                final ImageView imageView = new ImageView(f.mainActivity);
                                imageView.setImageResource(BackgroundResources.hatIcon(entry));
                                builder.setView(imageView);
                                
                                {
                                    builder.setTitle(f.getString(R.string.Information));
                                    if (f.mainActivity.player.account == null) {
                                        if (f.mainActivity.settings.signInProvider != 0) {
                                            builder.setPositiveButton(f.getString(R.string.SIGN_IN), new SettingsClickListener(f, 14));
                                        }
                                    } else {
                                        // Signed-in players get GET_PACK with pack action 1 and a
                                        // try-it button using ShopActionListener2 action 0.
                                        builder.setPositiveButton(f.getString(R.string.GET_PACK), new ConfirmDialogListener(f, requiredPack, 1));
                                        builder.setNeutralButton(f.getString(R.string.TRY_IT_), new ShopActionListener2(f, entry, 0));
                                    }
                                }
                                
                                builder.setNegativeButton(f.getString(R.string.CANCEL), null);
                                builder.show();
                            } else {
                                String hatRequestMessage = "";
                                {
                                    // The hat message includes the locale-formatted price only
                                    // when the price is 0 or more.
                                    if (entry.price >= 0) {
                                        hatRequestMessage = " " +
                                                f.getString(R.string.You_can_purchase_this_hat_for) +
                                                " " + NumberFormat.getNumberInstance(Locale.getDefault()).format(entry.price) +
                                                " " + f.getString(R.string.Plasma);
                                    }
                                }
                                
                                if (hatRequestMessage.length() == 0)
                                    hatRequestMessage = f.getString(R.string.You_cannot_purchase_this_right_now_);

                                AlertDialog.Builder builder = new AlertDialog.Builder(f.mainActivity);
                                builder.setIcon(android.R.drawable.ic_dialog_alert);
                                builder.setMessage(hatRequestMessage);
                                final ImageView imageView = new ImageView(f.mainActivity);
                                imageView.setImageResource(BackgroundResources.hatIcon(entry));
                                builder.setView(imageView);
                                
                                {   //Logic for hat purchase
                                    if (f.mainActivity.player.account == null) {
                                        builder.setTitle(f.getString(R.string.Information));
                                        if (f.mainActivity.settings.signInProvider != 0) {
                                            builder.setPositiveButton(f.getString(R.string.SIGN_IN), new SettingsClickListener(f, 15));
                                        }
                                    } else if (entry.price >= 0) {
                                        // For example, with 300 plasma and a price of 500,
                                        // canAfford is false, so the title reads Not enough plasma
                                        // and the positive button uses get-plasma listener 16.
                                        boolean canAfford = f.mainActivity.plasma.get() >= entry.price || entry.price <= 0;
                                        builder.setTitle(canAfford ? f.getString(R.string.Confirm_Purchase) : f.getString(R.string.Not_enough_plasma_));
                                        if (canAfford)
                                            builder.setPositiveButton(f.getString(R.string.PURCHASE), new ShopActionListener2(f, entry, 1));
                                        else
                                            builder.setPositiveButton(f.getString(R.string.GET_PLASMA), new SettingsClickListener(f, 16));
                                    }
                                }
                                
                                // ShopActionListener2 action 2 is the hat try-it, shown for both
                                // signed-in and signed-out players.
                                builder.setNeutralButton(f.getString(R.string.TRY_IT_), new ShopActionListener2(f, entry, 2));
                                builder.setNegativeButton(f.getString(R.string.CANCEL), null);
                                builder.show();
                            }
                        } else {
                            // An allowed hat replaces outfit.hat directly and the screen closes.
                            f.mainActivity.player.outfit.hat = entry;
                            f.closeScreen();
                        }
                    }
                } else if (AvatarListAdapter.currentMode == ListCategory.tredenary) {
                    // The tredenary list holds particles. It follows the same flow, except that
                    // both of its message variants append the particle_info text after a line
                    // break. Its listener numbers are 17, 18 and 19, pack action 2, and
                    // PurchaseDialogListener3 actions 0 to 2.
                    if (f.mainActivity.settings.config.gameMode == GameMode.FFA_CLASSIC)
                        StatsHelper.showDialog(f.mainActivity, f.getString(R.string.Information), f.getString(R.string.This_cannot_be_used_in_FFA_Classic_), f.getString(R.string.OK), null);
                    else {
                        final ListCategory mode = AvatarListAdapter.currentMode;
                        // The entry is read from mode.particles at the clicked position.
                        final Skin entry = mode != ListCategory.tredenary ? null : (Skin) mode.particles.get(position);
                        if (!Skin.isAllowed(entry, f.ownedParticles, f.mainActivity.settings.config.gameMode)) {
                            final Team requiredPack = AvatarUtils.packFor(entry);
                            if (requiredPack != null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(f.mainActivity);
                                builder.setIcon(android.R.drawable.ic_dialog_alert);
                                // The pack message and the particle information are joined with a
                                // newline, so they show as two lines.
                                builder.setMessage(f.getString(R.string.You_need_to_buy_a_pack_to_use_this_) + "\n" + f.getString(R.string.particle_info));
                                final ImageView imageView = new ImageView(f.mainActivity);
                                imageView.setImageResource(BackgroundResources.particleIcon(entry));
                                builder.setView(imageView);
                                
                                {
                                    builder.setTitle(f.getString(R.string.Information));
                                    if (f.mainActivity.player.account == null) {
                                        if (f.mainActivity.settings.signInProvider != 0) {
                                            builder.setPositiveButton(f.getString(R.string.SIGN_IN), new SettingsClickListener(f, 17));
                                        }
                                    } else {
                                        builder.setPositiveButton(f.getString(R.string.GET_PACK), new ConfirmDialogListener(f, requiredPack, 2));
                                        builder.setNeutralButton(f.getString(R.string.TRY_IT_), new PurchaseDialogListener3(f, entry, 0));
                                    }
                                }
                                
                                builder.setNegativeButton(f.getString(R.string.CANCEL), null);
                                builder.show();
                            } else {
                                String particleRequestMessage = "";
                                {
                                    if (entry.price >= 0) {
                                        // When priced, the particle information follows the price
                                        // line. A negative price drops both and falls back to the
                                        // cannot-purchase text.
                                        particleRequestMessage = " " +
                                                f.getString(R.string.You_can_purchase_this_particle_for) +
                                                " " + NumberFormat.getNumberInstance(Locale.getDefault()).format(entry.price) +
                                                " " + f.getString(R.string.Plasma) + "\n" +
                                                f.getString(R.string.particle_info);
                                    }
                                }
                                
                                if (particleRequestMessage.length() == 0)
                                    particleRequestMessage = f.getString(R.string.You_cannot_purchase_this_right_now_);

                                AlertDialog.Builder builder = new AlertDialog.Builder(f.mainActivity);
                                builder.setIcon(android.R.drawable.ic_dialog_alert);
                                builder.setMessage(particleRequestMessage);
                                final ImageView imageView = new ImageView(f.mainActivity);
                                imageView.setImageResource(BackgroundResources.particleIcon(entry));
                                builder.setView(imageView);
                                
                                {   //Logic for particle purchase
                                    if (f.mainActivity.player.account == null) {
                                        builder.setTitle(f.getString(R.string.Information));
                                        if (f.mainActivity.settings.signInProvider != 0) {
                                            builder.setPositiveButton(f.getString(R.string.SIGN_IN), new SettingsClickListener(f, 18));
                                        }
                                    } else if (entry.price >= 0) {
                                        // This is the same affordability rule as the other
                                        // branches: the balance must be at least the price.
                                        // Purchase is action 1 of PurchaseDialogListener3, and
                                        // listeners 18 and 19 handle sign-in and get-plasma.
                                        boolean canAfford = f.mainActivity.plasma.get() >= entry.price || entry.price <= 0;
                                        builder.setTitle(canAfford ? f.getString(R.string.Confirm_Purchase) : f.getString(R.string.Not_enough_plasma_));
                                        if (canAfford)
                                            builder.setPositiveButton(f.getString(R.string.PURCHASE), new PurchaseDialogListener3(f, entry, 1));
                                        else
                                            builder.setPositiveButton(f.getString(R.string.GET_PLASMA), new SettingsClickListener(f, 19));
                                    }
                                }
                                
                                builder.setNeutralButton(f.getString(R.string.TRY_IT_), new PurchaseDialogListener3(f, entry, 2));
                                builder.setNegativeButton(f.getString(R.string.CANCEL), null);
                                builder.show();
                            }
                        } else {
                            // An allowed particle replaces outfit.particle directly and the screen
                            // closes.
                            f.mainActivity.player.outfit.particle = entry;
                            f.closeScreen();
                        }
                    }
                } else if (AvatarListAdapter.currentMode == ListCategory.duodenary) {
                    // The duodenary list holds halos. Unlike the other items, availability comes
                    // from ItemType2.canOffer using the fragment's playerLevel and
                    // achievementCount instead of an owned set.
                    if (f.mainActivity.settings.config.gameMode == GameMode.FFA_CLASSIC)
                        StatsHelper.showDialog(f.mainActivity, f.getString(R.string.Information), f.getString(R.string.This_cannot_be_used_in_FFA_Classic_), f.getString(R.string.OK), null);
                    else {
                        final ListCategory mode = AvatarListAdapter.currentMode;
                        // The entry is read from mode.halos at the clicked position.
                        final ItemType2 entry = mode != ListCategory.duodenary ? null : (ItemType2) mode.halos.get(position);
                        if (!ItemType2.canOffer(entry, f.playerLevel, f.achievementCount, f.mainActivity.settings.config.gameMode)) {
                            // A halo tied to a pack gets the pack dialog, with
                            // ConfirmDialogListener action 4 and sign-in listener 25.
                            final Team requiredPack = AvatarUtils.packFor(entry);
                            if (requiredPack != null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(f.mainActivity);
                                builder.setIcon(android.R.drawable.ic_dialog_alert);
                                builder.setMessage(f.getString(R.string.You_need_to_buy_a_pack_to_use_this_));
                                final ImageView imageView = new ImageView(f.mainActivity);
                                imageView.setImageResource(BackgroundResources.haloIcon(entry));
                                builder.setView(imageView);
                                
                                {
                                    builder.setTitle(f.getString(R.string.Information));
                                    if (f.mainActivity.player.account == null) {
                                        if (f.mainActivity.settings.signInProvider != 0) {
                                            builder.setPositiveButton(f.getString(R.string.SIGN_IN), new SettingsClickListener(f, 25));
                                        }
                                    } else {
                                        builder.setPositiveButton(f.getString(R.string.GET_PACK), new ConfirmDialogListener(f, requiredPack, 4));
                                        // Try-it for a pack halo goes through DialogActionListener
                                        // with action 7 and the halo entry.
                                        builder.setNeutralButton(f.getString(R.string.TRY_IT_), new DialogActionListener(f, 7, entry));
                                    }
                                }
                                
                                builder.setNegativeButton(f.getString(R.string.CANCEL), null);
                                builder.show();
                            } else {
                                // A halo without a pack cannot be bought. The dialog only states
                                // the requirements, and the only buttons are an optional sign-in
                                // (listener 26) for signed-out players plus cancel.
                                String haloRequirementMessage = "";
                                {
                                    {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(f.mainActivity);
                                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                                        // Both numbers are formatted with locale grouping before
                                        // being substituted: the fixed level 50 and the entry's
                                        // achievementsRequired. For example, 1200 becomes "1,200"
                                        // under an English locale.
                                        haloRequirementMessage = f.getString(R.string.To_use_this_halo_you_must_be_at_least_level_s_and_unlock_s_achievements, NumberFormat.getNumberInstance(Locale.getDefault()).format(50L), NumberFormat.getNumberInstance(Locale.getDefault()).format(entry.achievementsRequired));
                                        builder.setMessage(haloRequirementMessage);
                                        final ImageView imageView = new ImageView(f.mainActivity);
                                        imageView.setImageResource(BackgroundResources.haloIcon(entry));
                                        builder.setView(imageView);
                                        
                                        {
                                            if (f.mainActivity.player.account == null) {
                                                builder.setTitle(f.getString(R.string.Information));
                                                if (f.mainActivity.settings.signInProvider != 0) {
                                                    builder.setPositiveButton(f.getString(R.string.SIGN_IN), new SettingsClickListener(f, 26));
                                                }
                                            }
                                        }
                                        
                                        builder.setNegativeButton(f.getString(R.string.CANCEL), null);
                                        builder.show();
                                        // Returning here ends onItemClick directly; the effect is
                                        // the same as the break the other branches reach.
                                        return;
                                    }
                                }
                            }
                        } else {
                            // A halo that canOffer accepts replaces outfit.halo directly and the
                            // screen closes.
                            f.mainActivity.player.outfit.halo = entry;
                            f.closeScreen();
                        }
                    }
                } else {
                    final int position2 = position;
                    // Any other mode is treated as an avatar list, and the entry comes from
                    // AvatarListAdapter by position.
                    final Avatar entry = AvatarListAdapter.getAvatarAt(position2);
                    // In FFA_CLASSIC, only avatars whose category ordinal is above
                    // ProfileIcon.CLASSIC_LIMIT are refused. Lower categories carry on to the
                    // title check.
                    if (f.mainActivity.settings.config.gameMode == GameMode.FFA_CLASSIC && entry.category.ordinal() > ProfileIcon.CLASSIC_LIMIT)
                        StatsHelper.showDialog(f.mainActivity, f.getString(R.string.Information), f.getString(R.string.This_cannot_be_used_in_FFA_Classic_), f.getString(R.string.OK), null);
                    else if (entry.title != null) {
                        // Avatars with a title get a dialog; untitled ones go straight to
                        // tryEquipSkin.
                        AlertDialog.Builder builder = new AlertDialog.Builder(f.mainActivity);
                        builder.setTitle(entry.title);
                        // Entries in the quattuordenary list get the youtube_prompt message,
                        // Select (action 0), a negative button labelled Yes (action 1), and
                        // View_Profile (action 2) only when profileId is not -1.
                        if (ListCategory.quattuordenary.avatars.contains(entry)) {
                            builder.setMessage(f.getString(R.string.youtube_prompt));
                            builder.setPositiveButton(f.getString(R.string.Select), new ShopActionListener(f, entry, 0));
                            builder.setNegativeButton(f.getText(R.string.Yes), new ShopActionListener(f, entry, 1));
                            if (entry.profileId != -1)
                                builder.setNeutralButton(f.getText(R.string.View_Profile), new ShopActionListener(f, entry, 2));
                        } else if (ListCategory.quindenary.avatars.contains(entry)) {
                            // Entries in the quindenary list show their own description with a
                            // single Select button (action 3).
                            builder.setMessage(entry.description);
                            builder.setPositiveButton(f.getString(R.string.Select), new ShopActionListener(f, entry, 3));
                        }
                        // A titled entry found in neither list still gets a dialog, showing just
                        // its title.
                        builder.show();
                    } else
                        f.tryEquipSkin(entry);
                }
                break;
            }
            case 1: {
                // Color palette screen. Clicks are ignored unless the fragment is active and
                // attached to an activity.
                final ColorBlobFragment f = (ColorBlobFragment) host;
                if (f.isActive) {
                    if (f.mainActivity != null) {
                        // The adapter items are Bytes. requireNonNull turns a null item into an
                        // immediate NullPointerException, and the byte is decoded to a color by
                        // GameUtils.decodePaletteColor before it is applied.
                        Byte b = (Byte) f.colorAdapter.getItem(position);
                        f.setSelectedColor(GameUtils.decodePaletteColor(Objects.requireNonNull(b)));
                    }
                }
                break;
            }
            case 2: {
                // Bluetooth device list. The clicked item is the BluetoothDevice to connect to.
                final BluetoothLanFragment f = (BluetoothLanFragment) host;
                BluetoothDevice mBluetoothDevice = (BluetoothDevice) f.deviceAdapter.getItem(position);
                // A disabled adapter shows an error dialog and nothing else happens, so the
                // existing client is left untouched.
                if (!f.bluetoothAdapter.isEnabled()) {
                    StatsHelper.showDialog(f.mainActivity, f.getString(R.string.ERROR), f.getString(R.string.This_device_does_not_support_bluetooth_), f.getString(R.string.OK), null);
                } else {
                    // Every click that gets this far stops the activity's client and replaces it
                    // with a new one for the chosen device.
                    f.mainActivity.isBluetoothClient = true;
                    // The previous client, if any, is cancelled before its reference is
                    // overwritten, so the old connection is stopped rather than left running
                    // unreachable.
                    if (f.mainActivity.bluetoothClient != null)
                        f.mainActivity.bluetoothClient.cancel();
                    // The new client is built from the fragment's adapter, the chosen device, the
                    // activity and its settings. The locals below keep the activity, the client
                    // and the service UUID for the connect step.
                    f.mainActivity.bluetoothClient = new BluetoothClient(f.bluetoothAdapter, mBluetoothDevice, f.mainActivity, f.mainActivity.settings);
                    final MainActivity activity = f.mainActivity;
                    final BluetoothClient client = activity.bluetoothClient;
                    final UUID serviceUuid = GameUtils.serviceUuid;
                    // Locking on the new client makes the DISCONNECTED check and the switch to
                    // CONNECTING one step for any other code that synchronizes on the same client.
                    synchronized (client) {
                        // only start connecting from the disconnected state
                        if (client.state == ClientState.DISCONNECTED) {
                            try {
                                // Discovery is cancelled before connecting. On Android this call
                                // can throw SecurityException when a required Bluetooth permission
                                // is missing, which is why it is wrapped separately.
                                if (client.adapter.isDiscovering()) {
                                    client.adapter.cancelDiscovery();
                                }
                            } catch (SecurityException e) {
                                Level level = Level.SEVERE;
                                e.getMessage();
                            }
                            // The transfer statistics are zeroed, both the last sample time and
                            // the received and sent sample arrays, so the rates for this
                            // connection do not include figures from an earlier one.
                            TransferStats stats = client.stats;
                            stats.lastSampleTime = 0L;
                            Arrays.fill(stats.receivedSamples, 0L);
                            Arrays.fill(stats.sentSamples, 0L);
                            // The state and the stopped flag are set before the connect thread
                            // starts, so the thread sees CONNECTING from its first step.
                            client.state = ClientState.CONNECTING;
                            client.stopped = false;
                            // The connect thread is stored in client.connectThread and started in
                            // one expression, using the client, its device and
                            // GameUtils.serviceUuid. If creating or starting it throws, an error
                            // dialog shows the exception's localized message.
                            try {
                                (client.connectThread = new com.facebook.ads.internal.dynamicloading.a_2(client, client.device, serviceUuid)).start();
                            } catch (Exception e) {
                                Level level = Level.SEVERE;
                                e.getMessage();
                                StatsHelper.showDialog(activity, activity.getString(R.string.ERROR), e.getLocalizedMessage(),
                                        activity.getString(R.string.OK), null);
                            }
                        }
                    }
                }
                break;
            }
            case 3: {
                // Name color palette. As with the blob palette, the fragment must be active, but
                // here mainActivity is not checked and the raw byte is passed through without
                // decoding.
                final ColorNameFragment f = (ColorNameFragment) host;
                if (f.isActive) {
                    Byte b = (Byte) f.colorAdapter.getItem(position);
                    f.applyColorToSelection(Objects.requireNonNull(b));
                }
                break;
            }
            case 4: {
                // Lobby player list. A detached fragment, with a null mainActivity, ignores the
                // click.
                final LobbyFragment f = (LobbyFragment) host;
                if (f.mainActivity == null)
                    return;

                // The clicked item is a Record, and requireNonNull makes a null item fail at once
                // rather than later.
                final Record userInfo = (Record) f.playerAdapter.getItem(position);

                // The order of the checks matters: -2 also satisfies the <= -1 test, so it must be
                // checked first. For example, -2 gives the bot message, -1 or -5 gives the
                // not-signed-in message, and 57 leads to the request below.
                int idDest = Objects.requireNonNull(userInfo).accountId;
                if (idDest == -2)
                    f.mainActivity.showMessage(0, f.getString(R.string.This_player_is_a_bot));
                else if (idDest <= -1)
                    f.mainActivity.showMessage(0, f.getString(R.string.This_player_is_not_signed_in));
                else {
                    // The selected account id, an empty account name, and the player name from
                    // lookupText(null) are stored on the activity before request 20 is sent, so
                    // they are in place when it goes out.
                    f.mainActivity.selectedAccountId = idDest;
                    f.mainActivity.selectedAccountName = "";
                    f.mainActivity.selectedPlayerName = userInfo.lookupText(null);
                    f.mainActivity.sendRequest((byte) 20, (byte) 0);
                }
                break;
            }
            default: {
                // LAN server list. The clicked ServerEntry's address is handed to the activity's
                // serverListener. When that listener is null, the click does nothing.
                final LanFragment f = (LanFragment) host;
                ServerEntry serverEntry = (ServerEntry) f.serverAdapter.getItem(position);
                final MainActivity activity = f.mainActivity;
                final ServerListener serverListener = activity.serverListener;
                if (serverListener != null)
                    serverListener.joinServer(activity, serverEntry.address);
                break;
            }
        }
    }
}
