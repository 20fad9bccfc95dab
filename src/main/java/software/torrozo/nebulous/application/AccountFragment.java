/*
 * Drives the player's account screen: it offers sign-in when no login ticket is held, and
 * otherwise shows and edits the name, the styled profile text, the profile picture, the profile
 * visibility and the badges, with buttons that lead to related screens. refreshViews chooses one
 * of four layouts (single player, signed in, signing in, signed out) from the play mode,
 * activity.settings.loginTicket and activity.account.busy. onResume registers this fragment for
 * events, disables every profile control and, when signed in, requests the player profile;
 * onPlayerProfile then fills the controls and enables them again. Profile text, its style bytes
 * and its styles are kept in fields, handed to other screens through their static fields just
 * before changeState, and sent back by the save button. savePending links a save to the next
 * profile callback, which shows the saved dialog.
 */
package software.torrozo.nebulous.application;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.SignInButton;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import app.model.AccountApi;
import app.model.GameListener;
import app.model.GameScreen;
import app.model.OwnerType;
import app.model.ProfileCategory;
import app.model.ProfileImageType;
import app.model.PurchaseRecord;
import app.model.ShopCategory;
import app.model.Visibility;
import app.model.WebpBitmap;

import app.screens.ArenaHistoryFragment;

import app.dialog.DialogHelper;
import app.util.DisplayUtils;

import app.game.Avatar;
import app.game.EjectType;
import app.game.Halo;
import app.game.Hat;
import app.game.MatchStats;
import app.game.Theme;
import app.game.TimeUtil;
import app.game.PlayerRecord;
import app.game.ParticleType;
import app.game.Pet;
import app.game.PlayMode;
import app.game.Rank;
import app.game.ServerListing;

import logging.Logger;

import app.game.GameClient;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.widgets.EditTextSelectable;

public class AccountFragment extends BaseGameFragment implements View.OnClickListener, GameListener, AccountApi.AccountDataCallback, View.OnLongClickListener, AccountApi.ItemCallback {
    /**
     * The fully qualified class name, usable as a tag for this fragment.
     */
    public static final String TAG = AccountFragment.class.getName();

    /**
     * Set to true by the save button and cleared by the next onPlayerProfile, which then shows the
     * saved dialog once; any profile reply that arrives after a save counts as its confirmation.
     */
    private boolean savePending = false;
    /**
     * Per-character style bytes of the profile text, as received in onPlayerProfile; the color
     * button copies a slice of them for the selection, and save sends the whole array back
     * unchanged.
     */
    private byte[] profileStyleBytes = new byte[0];
    /**
     * Styles that go with profileStyleBytes; they are passed as a whole both to ColorNameFragment
     * and on save.
     */
    private Theme[] profileStyles = new Theme[0];
    /**
     * Zero means no profile picture; refreshViews hides profileImage in that case, and
     * resetProfilePic sets it back to zero.
     */
    private int profileImageId = 0;
    /**
     * Background override flag and color from the last profile; the profile background color
     * button passes both to ColorCustomizeFragment. colorValue starts as opaque white until a
     * profile arrives.
     */
    private boolean colorOverride = false;
    private int colorValue = 0xFFFFFFFF;
    /**
     * Cost of the next name change, cast from onPlayerProfile; -1 until a profile arrives.
     * confirmNameChange treats any value of zero or below as affordable.
     */
    private int plasmaCost = -1;
    /**
     * Copies of the avatarPublic, avatarClan and avatarFriend flags; communityButton is shown when
     * any of the three is true, and its click takes the first true one in this order.
     */
    private boolean avatarSelectable;
    private boolean avatarSelectableAlt;
    private boolean avatarSelectableThird;

    /**
     * Builds the rename dialog. The field is prefilled with the current alias, limited to 16
     * characters and fully selected so that typing replaces the old name; OK hands the field to
     * confirmNameChange.
     */
    private void showSetNameDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);

        alert.setTitle(getString(R.string.SET_NAME));

        final EditText input = new EditText(activity);
        input.setText(activity.settings.getAliasText());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        input.setSelection(0, input.getText().toString().length());
        alert.setView(input);

        alert.setPositiveButton(getString(R.string.OK), (dialog, whichButton) -> confirmNameChange(input, dialog, whichButton));

        alert.setNegativeButton(getString(R.string.CANCEL), null);

        AlertDialog dialog = alert.create();
        // The window is kept not focusable while it is shown, the activity's system UI visibility
        // flags are copied onto it, and only then is the flag cleared, so the dialog receives
        // focus only once it carries the same system UI state as the screen behind it.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Asks for a numeric account ID for a friend request; OK passes the field to setAccountId,
     * which does the parsing. The window focus steps are the same as in showSetNameDialog.
     */
    private void showAccountIdDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);

        alert.setTitle(getString(R.string.Specify_Account_ID));

        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        alert.setView(input);

        alert.setPositiveButton(getString(R.string.OK), (dialog, whichButton) -> setAccountId(input, dialog, whichButton));

        alert.setNegativeButton(getString(R.string.CANCEL), null);

        AlertDialog dialog = alert.create();
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Sign-out entry for both buttons. Any connection state other than DISCONNECTED needs a
     * confirmation, and the confirmed path goes through signOutInternal, which also stops voice;
     * when disconnected, the logout happens at once without that step.
     */
    private void confirmSignOut(final boolean allDevices) {
        if (activity == null)
            return;

        if (activity.gameClient.getConnectionState() != GameClient.ConnectionState.DISCONNECTED) {
            new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Are_You_Sure_))
                    .setMessage(getString(R.string.Signing_out_will_disconnect_you_from_the_current_game)).setPositiveButton(getString(R.string.OK), (dialog, which) -> signOutInternal(allDevices, dialog, which)).setNegativeButton(getString(R.string.CANCEL), null)
                    .show();
        } else {
            activity.account.logout(allDevices);
            refreshViews();
        }
    }

    /**
     * Splits the screen into two equal halves that follow the orientation. In landscape each half
     * gets width 0 with weight 1, so each takes half the width; in portrait each gets height 0
     * with weight 1, so each takes half the height. One LayoutParams instance is shared by both
     * halves.
     */
    private void updateOrientation(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mainLayout.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);

            topLayout.setLayoutParams(lp);
            bottomLayout.setLayoutParams(lp);
        } else {
            mainLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);

            topLayout.setLayoutParams(lp);
            bottomLayout.setLayoutParams(lp);
        }
    }

    /**
     * Writes the privacy label for a Visibility value. It does nothing in single-player mode, so
     * the label stays hidden there; a value outside the three cases keeps the old text but still
     * makes the label visible, and a null value makes the enum switch throw a
     * NullPointerException.
     */
    private void updateVisibilityLabel(Visibility pv) {
        if (activity.gameClient.getPlayMode() == PlayMode.SINGLE)
            return;

        switch (pv) {
            case PUBLIC:
                visibilityView.setText(getString(R.string.Public));
                break;
            case CLAN_AND_FRIENDS:
                visibilityView.setText(getString(R.string.Clan) + " + " + getString(R.string.Friends));
                break;
            case FRIENDS:
                visibilityView.setText(getString(R.string.Friends));
                break;
        }
        visibilityView.setVisibility(View.VISIBLE);
    }

    /**
     * View references looked up in onCreateView; they are valid only while the view exists.
     */
    Button statsButton;
    Button achievementsButton;
    Button blocksButton;
    Button requestFriendButton;
    Button singlePlayerStatsButton;
    Button singlePlayerAchievementsButton;
    Button copyIdButton;
    ImageButton profileBgColorButton;
    TextView charLimitView;
    TextView visibilityView;
    LinearLayout mainLayout;
    LinearLayout topLayout;
    LinearLayout bottomLayout;
    EditTextSelectable profileEdit;
    ImageView profileImage;
    TextView vetView;
    TextView legendView;
    TextView heroView;
    TextView championView;
    TextView supporterView;
    TextView conquerorView;
    TextView trickyView;
    TextView masterTamerView;
    Button saveProfileButton;
    Button setProfilePicButton;
    Button setProfileVisibilityButton;
    TextView nameView;
    TextView clanView;
    TextView accountIdView;
    ImageView clanRoleLeftView;
    ImageView clanRoleRightView;
    Button signOutButton;
    Button signOutAllDevicesButton;
    Button cancelButton;
    Button doneButton;
    Button communityButton;
    ImageButton colorButton;
    LinearLayout signInBoxes;
    LinearLayout signOutBoxes;
    LinearLayout singlePlayerBoxes;
    SignInButton googlePlusSignInButton;
    LoginButton facebookSignInButton;
    TextView setNamePriceView;
    LinearLayout plasmaLayout;
    TextView plasmaView;

    Button setNameButton;
    ImageButton nameColorButton;
    Button clanButton;
    Button arenaHistoryButton;

    /**
     * Rebuilds visibility and text of the account area from the current state and is called after
     * most account events. It does not enable or disable the profile controls; onResume,
     * onPlayerProfile and onBooleanChanged handle that.
     */
    private void refreshViews() {
        if (activity == null)
            return;

        // While a sign-in or request is busy, Cancel takes the place of Done and the Google button
        // is disabled, so a second sign-in cannot start.
        if (activity.account.busy) {
            cancelButton.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.INVISIBLE);
            googlePlusSignInButton.setEnabled(false);
        } else {
            doneButton.setVisibility(View.VISIBLE);
            googlePlusSignInButton.setEnabled(true);
            cancelButton.setVisibility(View.GONE);
        }

        // Badges are hidden on every refresh, and only onPlayerProfile shows them again, so after
        // a refresh they stay hidden until the next profile reply.
        vetView.setVisibility(View.GONE);
        legendView.setVisibility(View.GONE);
        heroView.setVisibility(View.GONE);
        championView.setVisibility(View.GONE);
        supporterView.setVisibility(View.GONE);
        conquerorView.setVisibility(View.GONE);
        trickyView.setVisibility(View.GONE);
        masterTamerView.setVisibility(View.GONE);

        // Play mode is checked before the login ticket, so single-player mode shows its own boxes
        // even when the player is signed in.
        if (activity.gameClient.getPlayMode() == PlayMode.SINGLE) {
            nameView.setText(getString(R.string.Single_Player_Stats));
            clanView.setVisibility(View.GONE);
            DisplayUtils.setStarIcons(Rank.INVALID, clanRoleLeftView, clanRoleRightView);
            accountIdView.setVisibility(View.GONE);
            profileEdit.setVisibility(View.GONE);
            profileImage.setVisibility(View.GONE);
            charLimitView.setVisibility(View.GONE);
            visibilityView.setVisibility(View.GONE);
            signInBoxes.setVisibility(View.GONE);
            signOutBoxes.setVisibility(View.GONE);
            singlePlayerBoxes.setVisibility(View.VISIBLE);
            plasmaLayout.setVisibility(View.GONE);
            colorButton.setVisibility(View.GONE);
        } else if (activity.settings.loginTicket != null) {
            nameView.setText(TextUtils.concat(getString(R.string.Signed_in_as_), "\n", activity.settings.getAliasText()));

            if (activity.settings.clanName != null) {
                clanView.setText(DisplayUtils.colorizeText(activity.settings.clanName, activity.settings.clanColors, false, false));
                clanView.setVisibility(View.VISIBLE);
                DisplayUtils.setStarIcons(activity.settings.clanRole, clanRoleLeftView, clanRoleRightView);
            } else {
                clanView.setVisibility(View.GONE);
                DisplayUtils.setStarIcons(Rank.INVALID, clanRoleLeftView, clanRoleRightView);
            }
            accountIdView.setText("ID: " + activity.account.getAccountId());
            accountIdView.setVisibility(View.VISIBLE);
            profileEdit.setVisibility(View.VISIBLE);
            // Only the visibility depends on the ID here; the bitmap itself is set in
            // onPlayerProfile or in showProfileBitmap.
            profileImage.setVisibility(profileImageId != 0 ? View.VISIBLE : View.GONE);
            charLimitView.setVisibility(View.VISIBLE);
            visibilityView.setVisibility(View.VISIBLE);

            signInBoxes.setVisibility(View.GONE);
            signOutBoxes.setVisibility(View.VISIBLE);
            singlePlayerBoxes.setVisibility(View.GONE);
            plasmaLayout.setVisibility(View.VISIBLE);
            // Long.MIN_VALUE in activity.lastSentTime means the balance is not known yet and shows
            // as "---"; any other value is grouped for the default locale, e.g. 12345 becomes
            // "12,345" with US grouping.
            plasmaView.setText(activity.lastSentTime.get() != Long.MIN_VALUE ? "" + NumberFormat.getNumberInstance(Locale.getDefault()).format(activity.lastSentTime.get()) : "---");
            plasmaView.setTextColor(getResources().getColor(R.color.text_white));
            colorButton.setVisibility(View.VISIBLE);
        } else {
            // Without a ticket, the busy flag tells a sign-in in progress, with everything hidden
            // but the status text, from the signed-out state that shows the sign-in boxes.
            if (activity.account.busy) {
                nameView.setText(getString(R.string.SIGNING_IN));
                clanView.setVisibility(View.GONE);
                DisplayUtils.setStarIcons(Rank.INVALID, clanRoleLeftView, clanRoleRightView);
                accountIdView.setVisibility(View.GONE);
                profileEdit.setVisibility(View.GONE);
                profileImage.setVisibility(View.GONE);
                charLimitView.setVisibility(View.GONE);
                visibilityView.setVisibility(View.GONE);
                signInBoxes.setVisibility(View.GONE);
                signOutBoxes.setVisibility(View.GONE);
                singlePlayerBoxes.setVisibility(View.GONE);
                plasmaLayout.setVisibility(View.GONE);
                colorButton.setVisibility(View.GONE);
            } else {
                nameView.setText(getString(R.string.Not_signed_in_));
                clanView.setVisibility(View.GONE);
                DisplayUtils.setStarIcons(Rank.INVALID, clanRoleLeftView, clanRoleRightView);
                accountIdView.setVisibility(View.GONE);
                profileEdit.setVisibility(View.GONE);
                profileImage.setVisibility(View.GONE);
                charLimitView.setVisibility(View.GONE);
                visibilityView.setVisibility(View.GONE);
                signInBoxes.setVisibility(View.VISIBLE);
                signOutBoxes.setVisibility(View.GONE);
                singlePlayerBoxes.setVisibility(View.GONE);
                plasmaLayout.setVisibility(View.GONE);
                colorButton.setVisibility(View.GONE);
            }
        }

        // The color button is drawn fully opaque only when the profile text is shown and has a
        // non-empty selection, matching the checks onClick makes; otherwise it is dimmed to 0.75.
        // This is evaluated only when refreshViews runs.
        if (profileEdit.getVisibility() == View.VISIBLE && profileEdit.getSelectionStart() != profileEdit.getSelectionEnd())
            colorButton.setAlpha(1f);
        else
            colorButton.setAlpha(.75f);
    }

    /**
     * Puts a loaded profile bitmap on screen; it runs on the UI thread through
     * onProfileImageLoaded.
     */
    private void showProfileBitmap(Bitmap img) {
        if (activity == null)
            return;

        profileImage.setImageBitmap(img);
        profileImage.setVisibility(View.VISIBLE);
    }

    /**
     * Callback handed to activity.imageCache.requestBitmap. It forwards the bitmap through
     * runOnUiThread because views may only be changed on the UI thread; imageId is not checked
     * against the current profileImageId.
     */
    private void onProfileImageLoaded(int imageId, Bitmap img) {
        if (activity == null)
            return;

        activity.runOnUiThread(() -> showProfileBitmap(img));
    }

    /**
     * Sends the confirmed name to the account. The parameters follow the dialog click listener
     * signature and are not read.
     */
    private void buyName(String name, DialogInterface dialog, int whichButton) {
        if (activity == null)
            return;

        activity.account.setName(name);
    }

    /**
     * Pushes the buy-coins screen when the player cannot afford a rename; used as a method
     * reference for a dialog button.
     */
    private void openPlasmaShop(DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.changeState(GameScreen.BUY_COINS_MENU, NavigationAction.ADD);
    }

    /**
     * Cleans the entered name and writes it back into the field, then validates it and asks for a
     * purchase confirmation. An invalid name stops with a toast that includes the cleaned value.
     */
    private void confirmNameChange(EditText input, DialogInterface dialog, int whichButton) {
        if (activity == null)
            return;

        try {
            input.setError(null);
            input.setText(TimeUtil.sanitizeName(input.getText().toString()));
            input.setSelection(0, input.getText().toString().length());

            String value = input.getText().toString();

            if (!TimeUtil.isValidName(value)) {
                Toast.makeText(activity, getString(R.string.Name_Invalid_) + " (" + value + ")", Toast.LENGTH_SHORT).show();
                input.setError(getString(R.string.Name_Invalid_));
                return;
            }

            // For example, with a cost of 500, a balance of 300 gives the not-enough title and a
            // button that opens the plasma shop, while a balance of 500 or more gives the purchase
            // button that calls buyName.
            final boolean canAfford = activity.lastSentTime.get() >= plasmaCost || plasmaCost <= 0;
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);

            alert.setIcon(android.R.drawable.ic_dialog_alert);
            alert.setTitle(getString(canAfford ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));
            // The price shown is the text already formatted in setNamePriceView, not plasmaCost.
            alert.setMessage(getString(R.string.SET_NAME) + " " + value + "\n" + getString(R.string.Cost_) + " " + setNamePriceView.getText());

            if (canAfford) {
                alert.setPositiveButton(getString(R.string.PURCHASE), (dialog1, which) -> buyName(value, dialog1, which));
            } else {
                alert.setPositiveButton(getString(R.string.GET_PLASMA), this::openPlasmaShop);
            }

            alert.setNegativeButton(getString(R.string.CANCEL), null);

            alert.show();
        } catch (Exception e) {
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Parses the typed account ID and sends a friend request for it. Empty text, or a value
     * outside int range such as 99999999999, throws NumberFormatException, which is logged, and
     * nothing is sent.
     */
    private void setAccountId(EditText input, DialogInterface dialog, int whichButton) {
        if (activity == null)
            return;

        try {
            int accountId = Integer.parseInt(input.getText().toString());
            activity.account.requestFriend(accountId);
        } catch (Exception e) {
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Confirmed sign-out path. Voice is stopped before the logout, and then the views are
     * refreshed to the signed-out layout.
     */
    private void signOutInternal(boolean allDevices, DialogInterface dlog, int whichButton) {
        if (activity == null)
            return;

        activity.stopVoice(true);
        activity.account.logout(allDevices);
        refreshViews();
    }

    /**
     * The three privacy setters pass this fragment as the ItemCallback, so the result comes back
     * through onItemLoaded, which updates the label.
     */
    private void setVisibilityPublic(DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.account.setProfileVisibility(Visibility.PUBLIC, this);
    }

    private void setVisibilityClanAndFriends(DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.account.setProfileVisibility(Visibility.CLAN_AND_FRIENDS, this);
    }

    private void setVisibilityFriends(DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.account.setProfileVisibility(Visibility.FRIENDS, this);
    }

    /**
     * Opens the custom skin screen aimed at the account profile picture. The three static fields
     * must be set before changeState, because the next screen reads them from there.
     */
    private void openSkinSelection(DialogInterface dialog, int which) {
        if (activity == null)
            return;

        SkinUploadFragment.targetMode = SkinUploadFragment.TargetMode.ACCOUNT_PROFILE;
        SkinUploadFragment.section = AccountHeaderFragment.HeaderMode.ACCOUNT;
        SkinUploadFragment.skinType = WebpBitmap.ItemType.ACCOUNT;
        activity.changeState(GameScreen.MANAGING_CUSTOM_SKINS, NavigationAction.ADD);
    }

    /**
     * Clears the profile picture by sending skin 0 with null data, zeros the local ID so that
     * refreshViews hides the image, and shows the saved dialog without waiting for a reply.
     */
    private void resetProfilePic(DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.account.setPlayerProfileSkin(0, null);
        this.profileImageId = 0;

        refreshViews();
        DialogHelper.show(activity, getString(R.string.Information),
                getString(R.string.Saved_), getString(R.string.OK));
    }

    /**
     * Sends empty style arrays with the two numeric arguments shown to reset the profile colors
     * and font, then requests the profile again so that onPlayerProfile reloads the text with its
     * new styles.
     */
    private void resetProfileColors(DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.account.setPlayerProfileColors(new byte[0], new Theme[0], 0, Integer.MAX_VALUE);

        activity.account.requestPlayerProfile(activity.account.getAccountId(), this);
    }

    /**
     * Main reply to requestPlayerProfile. It stores the profile state in the fields, rebuilds the
     * styled text, picture, counter, privacy label, rename price and badges, and enables the
     * controls that onResume and onBooleanChanged disabled.
     */
    @Override
    public void onPlayerProfile(String profileText, byte[] profileColors, Theme[] profileStyles, long nextChangeCost,
                                boolean isBanned, boolean isChatBanned, boolean isArenaBanned,
                                ServerListing.FriendStatus isFriend, int profileImageId,
                                boolean avatarPublic, boolean avatarClan, boolean avatarFriend,
                                final Visibility visibility, boolean colorOverride, int colorValue, int vetLevel, boolean showLegend,
                                boolean showHero, boolean showChampion, boolean showSupporter, boolean showConqueror, boolean showTricky, int clanLevel, boolean showMasterTamer) {
        if (activity == null)
            return;

        this.colorOverride = colorOverride;
        this.colorValue = colorValue;

        // The tint is applied only when the override is on. colorValue & 0x00FFFFFF drops its
        // alpha byte and keeps the RGB, e.g. 0xFF3366CC becomes 0x003366CC, and the result is ORed
        // with DisplayUtils.COLOR_BLACK_TRANSLUCENT.
        if (colorOverride)
            tintViewTree(DisplayUtils.COLOR_BLACK_TRANSLUCENT | (colorValue & 0x00FFFFFF), mainLayout);

        this.avatarSelectable = avatarPublic;
        this.avatarSelectableAlt = avatarClan;
        this.avatarSelectableThird = avatarFriend;

        communityButton.setVisibility(avatarSelectable || avatarSelectableAlt || avatarSelectableThird ? View.VISIBLE : View.GONE);

        // The watcher is detached while the server text is loaded, so the load does not enable
        // Save or call resetMatchTimer; it is attached again right after.
        profileEdit.removeTextChangedListener(profileTextWatcher);
        profileEdit.setText(DisplayUtils.buildStyledText(profileText, profileColors, profileStyles, activity, false));
        profileEdit.addTextChangedListener(profileTextWatcher);
        this.profileStyleBytes = profileColors;
        this.profileStyles = profileStyles;
        this.profileImageId = profileImageId;

        // The picture is loaded only for a non-zero ID outside single-player mode. A non-null
        // return is shown at once; otherwise the bitmap appears later through
        // onProfileImageLoaded.
        if (profileImageId != 0 && activity.gameClient.getPlayMode() != PlayMode.SINGLE) {
            Bitmap img = activity.imageCache.requestBitmap(profileImageId, this::onProfileImageLoaded);
            if (img != null) {
                profileImage.setImageBitmap(img);
                profileImage.setVisibility(View.VISIBLE);
            }
        } else
            profileImage.setVisibility(View.GONE);

        profileEdit.setEnabled(true);
        // Uses the same 2048 limit as the field's length filter, e.g. 120 characters show as
        // "120/2048".
        charLimitView.setText(profileText.length() + "/2048");

        updateVisibilityLabel(visibility);

        // Save starts disabled because the field now matches the server copy; the text watcher
        // enables it on the first edit.
        saveProfileButton.setEnabled(false);
        setProfilePicButton.setEnabled(true);
        setProfileVisibilityButton.setEnabled(true);
        profileBgColorButton.setEnabled(true);

        // The long is narrowed to int, so a cost beyond int range would wrap. A negative cost
        // shows "---" and disables the rename button; 1500 shows as "1,500" followed by the plasma
        // label under default locale grouping.
        plasmaCost = (int) nextChangeCost;
        setNamePriceView.setText(nextChangeCost >= 0 ? NumberFormat.getNumberInstance().format(nextChangeCost) + " " + getString(R.string.Plasma) : "---");
        setNameButton.setEnabled(nextChangeCost >= 0);
        nameColorButton.setEnabled(true);

        if (savePending) {
            savePending = false;
            DialogHelper.show(activity, getString(R.string.Information),
                    getString(R.string.Saved_), getString(R.string.OK));
        }

        // The veteran badge needs a positive level and multiplayer mode, while the other badges
        // follow their flags alone.
        if (vetLevel > 0 && activity.gameClient.getPlayMode() != PlayMode.SINGLE) {
            vetView.setText(getString(R.string.VET) + " " + vetLevel);
            vetView.setTextColor(DisplayUtils.getLevelColor(vetLevel));
            vetView.setVisibility(View.VISIBLE);
        } else
            vetView.setVisibility(View.GONE);

        legendView.setVisibility(showLegend ? View.VISIBLE : View.GONE);
        heroView.setVisibility(showHero ? View.VISIBLE : View.GONE);
        championView.setVisibility(showChampion ? View.VISIBLE : View.GONE);
        supporterView.setVisibility(showSupporter ? View.VISIBLE : View.GONE);
        conquerorView.setVisibility(showConqueror ? View.VISIBLE : View.GONE);
        trickyView.setVisibility(showTricky ? View.VISIBLE : View.GONE);
        masterTamerView.setVisibility(showMasterTamer ? View.VISIBLE : View.GONE);
    }

    /**
     * Account and game events all just redraw the current state.
     */
    @Override
    public void onUpdate() {
        refreshViews();
    }

    @Override
    public void onDataReceived(String name, byte[] image, Rank rank, int staffLevel) {
        refreshViews();
    }

    /**
     * Result of a boolean account operation. All profile controls are disabled first; on success
     * the profile is requested again, and onPlayerProfile enables them. On failure they stay
     * disabled until the next onResume.
     */
    @Override
    public void onBooleanChanged(boolean success) {
        refreshViews();

        saveProfileButton.setEnabled(false);
        setProfilePicButton.setEnabled(false);
        setProfileVisibilityButton.setEnabled(false);
        profileBgColorButton.setEnabled(false);
        profileEdit.setEnabled(false);

        if (success) {
            activity.account.requestPlayerProfile(activity.account.getAccountId(), this);
            DialogHelper.show(activity, getString(R.string.Warning),
                    getString(R.string.account_warning), getString(R.string.OK));
        }
    }

    @Override
    public void onTextMessage(String key, boolean success, String message) {

    }

    @Override
    public void onGameStateUpdate(String alwaysAvailable, byte[] clan, String tag, String coloredTagFull, byte[] coloredTag, Theme[] alwaystrue, int falseInt, int rank, long killingSpree, Rank starOneDupe, long level, int xp, boolean nextRank, Rank rankAgain, int starTwoDupe, String bodyColor, int canEditName, int canEditSkins, String overwritesGentlmanHat, byte[] tookSecondHat, Date became, Rank staffRank, int publicRoom) {

    }

    @Override
    public void onSettingsUpdate(MatchStats stats, PlayerRecord record, Set<Avatar> alwaysavailable, String bodyColor, String hatColor, byte[] trueInt, int staffLevel,
                                 long canEditName, int canEditSkins, long canEditProfile, boolean flagBool, Set<EjectType> ejectShop, boolean additionalVisbil,
                                 Set<Integer> thisVisibile, Map<Byte, Pet> petShop, Set<Hat> hatShop, Set<ParticleType> particleShop, Set<Halo> haloShop,
                                 Set<Integer> stringsShop, boolean flagData, Set<Integer> moreStrings, int thisTriggersOnMe, boolean muteOnTooSmart) {
    }

    @Override
    public void onFlagChanged(String name, boolean flag) {

    }

    @Override
    public void onIntChanged(String key, int value) {

    }

    @Override
    public void onPurchases(List<PurchaseRecord> purchases) {

    }


    /**
     * Watches user edits to the profile text: it updates the counter, calls
     * gameClient.resetMatchTimer and enables Save. It is detached around every setText done by
     * code, so that only real edits trigger it.
     */
    private TextWatcher profileTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (activity == null)
                return;

            charLimitView.setText(s.toString().length() + "/2048");
            activity.gameClient.resetMatchTimer();
            saveProfileButton.setEnabled(true);
        }
    };

    /**
     * Forwards activity results to the Facebook callback manager only when the SDK is initialized,
     * so a finished Facebook login reaches the FacebookCallback registered in onCreateView.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activity == null)
            return;

        if (FacebookSdk.isInitialized()) {
            activity.getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Single click handler for every button; it dispatches by comparing the clicked view with the
     * stored references.
     */
    @Override
    public void onClick(View view) {
        if (view == googlePlusSignInButton) {
            activity.account.startGoogleSignIn();
        } else if (view == facebookSignInButton && facebookSignInButton != null) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();

            if (accessToken == null || accessToken.isExpired()) {
                activity.account.busy = true;
                refreshViews();
            }
        } else if (view == cancelButton) {
            // Cancelling a sign-in in progress logs out on this device only.
            activity.account.logout(false);
            refreshViews();
        } else if (view == signOutButton) {
            confirmSignOut(false);
        } else if (view == signOutAllDevicesButton) {
            confirmSignOut(true);
        } else if (view == setNameButton) {
            showSetNameDialog();
        } else if (view == nameColorButton) {
            ColorNameFragment.mode = ProfileCategory.ACCOUNT;
            activity.changeState(GameScreen.COLORING_NAME, NavigationAction.ADD);
        } else if (view == copyIdButton) {
            // Copies the numeric account ID as plain text; if there is no clipboard service,
            // nothing is copied and no toast is shown.
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData data = ClipData.newPlainText(getString(R.string.My_Account_ID), "" + activity.account.getAccountId());
            if (cm != null) {
                cm.setPrimaryClip(data);
                Toast.makeText(activity, getString(R.string.Copied_to_clipboard_), Toast.LENGTH_SHORT).show();
            }
        } else if (view == profileBgColorButton) {
            // Passes the current background color and override flag to the color screen through
            // its static fields before switching to it.
            ColorCustomizeFragment.colorTarget = ProfileImageType.PROFILE_BACKGROUND;
            ColorCustomizeFragment.selectedColor = colorValue;
            ColorCustomizeFragment.profileBackgroundEnabled = colorOverride;
            activity.changeState(GameScreen.BLOB_COLOR, NavigationAction.ADD);
        } else if (view == doneButton) {
            activity.onBackPressed();
        } else if (view == colorButton) {
            // Coloring requires a saved text, shown by a disabled Save, so the style bytes match
            // the text, and a non-empty selection.
            if (saveProfileButton.isEnabled())
                Toast.makeText(activity, getString(R.string.Save_the_profile_first), Toast.LENGTH_SHORT).show();
            else if (profileEdit.getVisibility() != View.VISIBLE || profileEdit.getSelectionStart() == profileEdit.getSelectionEnd())
                Toast.makeText(activity, getString(R.string.Select_some_text_first), Toast.LENGTH_SHORT).show();
            else {
                // For "Hello world" with offsets 3 to 8, the substring "lo wo" and style bytes 3
                // to 8 are copied. If the selection start lies after its end, end is raised to
                // start, so the range becomes empty.
                String text = profileEdit.getText().toString();
                int animationStart = profileEdit.getSelectionStart();
                int animationEnd = profileEdit.getSelectionEnd();
                // clamp the selection to the text bounds
                if (animationStart < 0)
                    animationStart = 0;
                if (animationStart > text.length())
                    animationStart = text.length();
                if (animationEnd < animationStart)
                    animationEnd = animationStart;
                if (animationEnd > text.length())
                    animationEnd = text.length();

                ColorNameFragment.mode = ProfileCategory.PROFILE_TEXT;
                ColorNameFragment.profileText = text.substring(animationStart, animationEnd);
                // copyByteRange takes the same start and end as the substring, with (byte) -1 as
                // its last argument, so the style bytes line up with the selected characters.
                ColorNameFragment.profileColors = DisplayUtils.copyByteRange(profileStyleBytes, animationStart, animationEnd, (byte) -1);
                ColorNameFragment.profileStyles = profileStyles;
                // The selection start and end offsets travel to ColorNameFragment in profileFontId
                // and profileAnimationId, which tells that screen where the slice sits in the full
                // text.
                ColorNameFragment.profileFontId = animationStart;
                ColorNameFragment.profileAnimationId = animationEnd;

                activity.changeState(GameScreen.COLORING_NAME, NavigationAction.ADD);
            }

        } else if (view == statsButton || view == singlePlayerStatsButton) {
            // Points the stats and achievement screens at the player's own account ID before
            // opening them.
            activity.viewedAccountId = activity.account.getAccountId();
            activity.changeState(GameScreen.VIEWING_STATS, NavigationAction.ADD);
        } else if (view == achievementsButton || view == singlePlayerAchievementsButton) {
            activity.viewedAccountId = activity.account.getAccountId();
            activity.changeState(GameScreen.VIEWING_ACHIEVEMENTS, NavigationAction.ADD);
        } else if (view == clanButton) {
            activity.changeState(GameScreen.MY_CLAN, NavigationAction.ADD);
        } else if (view == arenaHistoryButton) {
            // ArenaHistoryFragment.seasonFilter receives the player's own account ID before the
            // history screen opens.
            ArenaHistoryFragment.seasonFilter = activity.account.getAccountId();
            activity.changeState(GameScreen.VIEWING_ARENA_HISTORY, NavigationAction.ADD);
        } else if (view == requestFriendButton) {
            showAccountIdDialog();
        } else if (view == blocksButton) {
            activity.changeState(GameScreen.BLOCKS, NavigationAction.ADD);
        } else if (view == communityButton) {
            // Picks the community category from the first true avatar flag; if none is true,
            // pendingSkinCategory keeps its old value, although the button is hidden in that case.
            // The search ID is the player's own account ID as a string.
            if (avatarSelectable)
                SkinCustomizeFragment.pendingSkinCategory = ShopCategory.COMMUNITY_1;
            else if (avatarSelectableAlt)
                SkinCustomizeFragment.pendingSkinCategory = ShopCategory.COMMUNITY_2;
            else if (avatarSelectableThird)
                SkinCustomizeFragment.pendingSkinCategory = ShopCategory.COMMUNITY_4;

            SkinCustomizeFragment.pendingSearchId = "" + activity.account.getAccountId();
            activity.changeState(GameScreen.SELECTING_AVATAR, NavigationAction.ADD);
        } else if (view == saveProfileButton) {
            // Save disables itself, sends the text with the stored style bytes and styles, and
            // marks savePending. The field then shows a loading text with the watcher detached, so
            // the placeholder does not enable Save again, until onPlayerProfile replaces it.
            saveProfileButton.setEnabled(false);
            activity.account.setPlayerProfileData(profileEdit.getText().toString(), profileStyleBytes, profileStyles, this);
            savePending = true;
            profileEdit.removeTextChangedListener(profileTextWatcher);
            profileEdit.setText(getString(R.string.Loading___));
            profileEdit.addTextChangedListener(profileTextWatcher);
            charLimitView.setText("");
        } else if (view == setProfileVisibilityButton) {
            // Privacy dialog: the positive, neutral and negative buttons map to public, clan plus
            // friends, and friends only.
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);

            alert.setIcon(android.R.drawable.ic_dialog_alert);
            alert.setTitle(getString(R.string.SET_PRIVACY));
            alert.setPositiveButton(getString(R.string.Public), (dialog, which) -> setVisibilityPublic(dialog, which));
            alert.setNeutralButton(getString(R.string.Clan) + " + " + getString(R.string.Friends), (dialog, which) -> setVisibilityClanAndFriends(dialog, which));
            alert.setNegativeButton(getString(R.string.Friends), (dialog, which) -> setVisibilityFriends(dialog, which));

            alert.show();
        } else if (view == setProfilePicButton) {
            // Profile picture dialog: Select opens the skin upload screen and Reset clears the
            // picture.
            new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.SET_PROFILE_PIC))
                    .setPositiveButton(getString(R.string.Select), (dialog, which) -> openSkinSelection(dialog, which)).setNegativeButton(getString(R.string.Reset), (dialog, which) -> resetProfilePic(dialog, which)).show();
        }
    }

    /**
     * Lays out the two halves again for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateOrientation(newConfig);
    }

    /**
     * Inflates the layout, sets up the Facebook button and looks up every view reference that the
     * other methods use.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);

        facebookSignInButton = view.findViewById(R.id.fbSignIn);
        // Any exception while setting up Facebook leaves facebookSignInButton null; onViewCreated
        // and onClick check for null before using it.
        try {
            // Requests the email and public_profile permissions for the Facebook login.
            facebookSignInButton.setPermissions(Arrays.asList("email", "public_profile"));
            facebookSignInButton.registerCallback(activity.getCallbackManager(), new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(final LoginResult loginResult) {
                    if (activity == null)
                        return;

                    // The login result is handled on the UI thread; handleSuccess checks activity
                    // again, since the fragment may have been detached before the posted action
                    // runs.
                    activity.runOnUiThread(() -> handleSuccess(loginResult));
                }

                private void handleSuccess(LoginResult result) {
                    if (activity == null)
                        return;

                    // Only the access token string is passed on; signing in to the game account is
                    // up to account.facebookLogin.
                    activity.account.facebookLogin(result.getAccessToken().getToken());
                }

                @Override
                public void onCancel() {
                    if (activity == null)
                        return;

                    // Cancel and error only clear the busy flag; the screen changes on the next
                    // refreshViews.
                    activity.account.busy = false;
                }

                @Override
                public void onError(FacebookException exception) {
                    if (activity == null)
                        return;

                    activity.account.busy = false;
                }
            });
        } catch (Exception e) {
            facebookSignInButton = null;
        }

        nameView = view.findViewById(R.id.tvName);
        clanView = view.findViewById(R.id.tvClan);
        charLimitView = view.findViewById(R.id.tvCharLimit);
        clanRoleLeftView = view.findViewById(R.id.ivClanRoleL);
        clanRoleRightView = view.findViewById(R.id.ivClanRoleR);
        accountIdView = view.findViewById(R.id.tvAccountID);

        signOutButton = view.findViewById(R.id.bSignOut);
        signOutAllDevicesButton = view.findViewById(R.id.bSignOutAllDevices);
        cancelButton = view.findViewById(R.id.bCancel);
        doneButton = view.findViewById(R.id.bDone);
        communityButton = view.findViewById(R.id.bCommunity);
        colorButton = view.findViewById(R.id.ibColor);

        signInBoxes = view.findViewById(R.id.llSignInBoxes);
        signOutBoxes = view.findViewById(R.id.llSignOutBoxes);
        singlePlayerBoxes = view.findViewById(R.id.llSinglePlayerBoxes);

        googlePlusSignInButton = view.findViewById(R.id.gPlusSignIn);

        setNameButton = view.findViewById(R.id.bSetName);
        nameColorButton = view.findViewById(R.id.ibNameColor);
        setNamePriceView = view.findViewById(R.id.tvSetNamePrice);
        clanButton = view.findViewById(R.id.bClan);
        arenaHistoryButton = view.findViewById(R.id.bArenaHistory);
        statsButton = view.findViewById(R.id.bStats);
        achievementsButton = view.findViewById(R.id.bAchievements);
        blocksButton = view.findViewById(R.id.bBlocks);
        requestFriendButton = view.findViewById(R.id.bRequestFriend);
        singlePlayerStatsButton = view.findViewById(R.id.bSPStats);
        singlePlayerAchievementsButton = view.findViewById(R.id.bSPAchievements);
        copyIdButton = view.findViewById(R.id.bCopyIDToClip);
        profileBgColorButton = view.findViewById(R.id.ibProfileBGColor);

        mainLayout = view.findViewById(R.id.llMain);
        topLayout = view.findViewById(R.id.llTop);
        bottomLayout = view.findViewById(R.id.llBottom);

        profileEdit = view.findViewById(R.id.etProfile);
        profileImage = view.findViewById(R.id.ivProfile);

        saveProfileButton = view.findViewById(R.id.bSaveProfile);
        setProfilePicButton = view.findViewById(R.id.bSetProfilePic);

        plasmaLayout = view.findViewById(R.id.llPlasma);
        plasmaView = view.findViewById(R.id.tvPlasma);

        visibilityView = view.findViewById(R.id.tvProfileVisibility);
        setProfileVisibilityButton = view.findViewById(R.id.bSetProfileVisibility);

        vetView = view.findViewById(R.id.tvVET);
        legendView = view.findViewById(R.id.tvLegend);
        heroView = view.findViewById(R.id.tvHero);
        championView = view.findViewById(R.id.tvChampion);
        supporterView = view.findViewById(R.id.tvSupporter);
        conquerorView = view.findViewById(R.id.tvConqueror);
        trickyView = view.findViewById(R.id.tvTricky);
        masterTamerView = view.findViewById(R.id.tvMasterTamer);

        return view;
    }

    /**
     * Long-pressing the color button offers to reset the profile colors and font. Returning true
     * consumes the event, so a normal click does not follow.
     */
    @Override
    public boolean onLongClick(View view) {
        if (view == colorButton) {
            new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.Are_You_Sure_))
                    .setMessage(getString(R.string.RESET) + " " + getString(R.string.PROFILE_COLOR) + " + " + getString(R.string.FONT))
                    .setPositiveButton(getString(R.string.Yes), (dialog, which) -> resetProfileColors(dialog, which))
                    .setNegativeButton(getString(R.string.No), null).show();
            return true;
        }

        return false;
    }

    /**
     * Stops event delivery while the screen is paused; it pairs with addListener in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();

        activity.pendingEvents.removeListener(this);
    }

    /**
     * Each resume marks the player type, registers for events and disables every profile control,
     * with the price showing "---", until a profile reply arrives. Without a login ticket no
     * profile is requested, so the controls stay disabled.
     */
    @Override
    public void onResume() {
        super.onResume();

        activity.playerType = OwnerType.PLAYER;
        activity.pendingEvents.addListener(this);

        saveProfileButton.setEnabled(false);
        setProfilePicButton.setEnabled(false);
        setProfileVisibilityButton.setEnabled(false);
        profileBgColorButton.setEnabled(false);
        profileEdit.setEnabled(false);
        setNamePriceView.setText("---");
        setNameButton.setEnabled(false);
        nameColorButton.setEnabled(false);
        visibilityView.setVisibility(View.GONE);

        if (activity.settings.loginTicket != null)
            activity.account.requestPlayerProfile(activity.account.getAccountId(), this);
    }

    /**
     * First refresh and wiring of the listeners once the views exist; the Facebook button is wired
     * only if its setup succeeded.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshViews();

        signOutButton.setOnClickListener(this);
        signOutAllDevicesButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        setNameButton.setOnClickListener(this);
        nameColorButton.setOnClickListener(this);
        copyIdButton.setOnClickListener(this);
        profileBgColorButton.setOnClickListener(this);
        googlePlusSignInButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        communityButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        colorButton.setOnLongClickListener(this);
        statsButton.setOnClickListener(this);
        clanButton.setOnClickListener(this);
        arenaHistoryButton.setOnClickListener(this);
        achievementsButton.setOnClickListener(this);
        blocksButton.setOnClickListener(this);
        requestFriendButton.setOnClickListener(this);
        singlePlayerStatsButton.setOnClickListener(this);
        singlePlayerAchievementsButton.setOnClickListener(this);

        saveProfileButton.setOnClickListener(this);
        setProfilePicButton.setOnClickListener(this);
        setProfileVisibilityButton.setOnClickListener(this);

        if (facebookSignInButton != null)
            facebookSignInButton.setOnClickListener(this);

        profileEdit.clearButton = colorButton;

        profileEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // The 2048-character filter is the limit behind the "/2048" counter in onPlayerProfile and
        // the text watcher.
        profileEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2048)});
        profileEdit.addTextChangedListener(profileTextWatcher);

        communityButton.setText(DisplayUtils.getColoredText(getString(R.string.Community), DisplayUtils.colorPalette, false));
        // The community button starts hidden, and onPlayerProfile shows it when an avatar flag
        // allows it.
        communityButton.setVisibility(View.GONE);

        // The current orientation is applied once here, because onConfigurationChanged runs only
        // on later changes.
        updateOrientation(getResources().getConfiguration());
    }

    @Override
    public void onReset() {
        refreshViews();
    }

    /**
     * Callback for the three privacy setters; it shows the visibility that came back.
     */
    @Override
    public void onItemLoaded(Visibility visibility) {
        if (activity == null)
            return;

        updateVisibilityLabel(visibility);
    }
}
