/*
 * Shows the player's account screen. After I0 inflates the layout and S0 wires the buttons to this
 * class's click handler, refreshViews picks which groups of views to show from the game mode,
 * whether a session exists and the network client's loggedIn flag. O0 registers the fragment with
 * the activity's observers and N0 unregisters it. While registered, coin, disconnect and reset
 * events re-run refreshViews. applyProfile receives profile data and fills the profile text,
 * colors, fonts, picture, privacy label, rename price and badges, and it re-enables most of the
 * editing controls that O0 and onConnectionChanged disable. Clicks either open dialogs whose
 * listeners receive this fragment, call the network client directly, or set static fields on other
 * classes and then call activity.sendRequest with a request code.
 */
package app.ui2;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import app.account.AccountSettings;
import app.async.ClientState;
import app.callbacks.AccountIdTextWatcher;
import app.callbacks.FacebookLoginCallback;
import app.dialog.DialogUtils;
import app.dispatch.TaskDispatcher;
import app.game.ElementType;
import app.game.GuildRank;
import app.game.RequestState;
import app.game.SessionStats;
import app.ui.DialogClickListener;
import app.util.GameUtils;
import settings.AccountApi;
import settings.ListCategory;
import settings.PlayerStatsListener;
import settings.ProfileApplier;
import settings.ProfileListener;
import settings.ProfileResponseHandler;
import settings.ProfileVisibility;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.widgets.EditTextSelectable;

public class AccountFragment extends ThemedFragment implements View.OnClickListener, PlayerStatsListener, ProfileApplier, View.OnLongClickListener, ProfileListener {
    public ImageButton profileBgColorButton, profileColorButton, nameColorButton;
    public Button signOutButton, signOutAllDevicesButton, deleteAccountButton, cancelButton, setNameButton,
            clanButton, arenaHistoryButton, statsButton, communityButton,
            achievementsButton, blocksButton, singlePlayerStatsButton, singlePlayerAchievementsButton,
            saveProfileButton, setProfilePicButton, setProfileVisibilityButton, requestFriendButton, copyIdButton;
    public SignInButton gPlusSignInButton;
    public com.facebook.login.widget.LoginButton fbSignInButton;
    public Button doneButton;
    public static final int DEFAULT_STATE = 0;

    public TextView vetText, legendText, heroText, championText, supporterText, conquerorText, trickyText, masterTamerText, tycoonText;
    public LinearLayout singlePlayerBoxes, plasmaBox;
    public TextView nameText, clanText, accountIdText, setNamePriceText, charLimitText, profileVisibilityText, plasmaText;
    public ImageView clanRoleLeftImage, clanRoleRightImage, profileImage;
    public LinearLayout signInBoxes, signOutBoxes, mainBox, topBox, bottomBox;
    /**
     * The same watcher instance is removed and re-added around every setText done by this class
     * (in applyProfile and in the save branch of onClick), so text written by the code itself
     * never reaches it.
     */
    public final AccountIdTextWatcher profileTextWatcher = new AccountIdTextWatcher(2, this);
    /**
     * Set when a SetPlayerProfile call is sent. The next applyProfile clears it and shows a single
     * "Saved" dialog, so a profile that arrives without a save shows no dialog.
     */
    public boolean savePending = false;
    /**
     * Copied from the latest applyProfile. If any of them is true, the community button is shown.
     * On click they are checked in the order public, clan plus friends, friends, and the first
     * true one picks the list category.
     */
    public boolean publicVisible, clanFriendsVisible, friendsVisible;
    public EditTextSelectable profileEditText;
    /**
     * Per-character colors indexed by position in the profile text. The array can be shorter than
     * the text: the selection handler treats any position past its end as -1. It is empty until a
     * profile arrives, and it is sent back on save as an Arrays.toString string, so {3, -1}
     * becomes "[3, -1]".
     */
    public byte[] profileColors = new byte[0];
    /**
     * Passed whole to the color editor as its default styles, and sent on save through
     * Arrays.toString.
     */
    public ElementType[] profileFonts = new ElementType[0];
    /**
     * Zero means no picture. refreshViews hides the image and applyProfile skips the bitmap load
     * for it.
     */
    public int profilePicId = 0;
    public boolean profileBgSet = false;
    /**
     * Stays -1 with profileBgSet false until the first profile arrives. Both are passed to
     * ProfileBackgroundFragment when the background color button is pressed.
     */
    public int profileBgColor = -1;
    /**
     * Holds the rename price from the latest applyProfile, narrowed from long to int. It is -1
     * before any profile.
     */
    public int plasma = -1;

    @Override
    public final void onConnectionChanged(boolean connecting) {
        // Returns without touching views when there is no activity, as every handler here that
        // reaches the activity does.
        if (activity == null)
            return;

        refreshViews();

        // Disabled while the profile is re-fetched. applyProfile enables the picture, visibility
        // and background buttons and the text again, but not the save button.
        saveProfileButton.setEnabled(false);
        setProfilePicButton.setEnabled(false);
        setProfileVisibilityButton.setEnabled(false);
        profileBgColorButton.setEnabled(false);
        profileEditText.setEnabled(false);


        // Only on a new connection does it request the account's own profile, passing this
        // fragment as the receiver, and show the account warning dialog.
        if (connecting) {
            activity.networkClient.getPlayerProfile(activity.networkClient.getAccountId(), this);
            DialogUtils.showDialog(activity, A0(R.string.Warning), A0(R.string.account_warning), A0(R.string.OK), null);
        }
    }

    // Inflates the account layout and looks up its views
    @Override
    public final View I0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the view is returned unattached and the container only
        // supplies layout parameters.
        View view = inflater.inflate(R.layout.fragment_account, container, false);

        fbSignInButton = (com.facebook.login.widget.LoginButton) view.findViewById(R.id.fbSignIn);
        // All of the login button setup is inside the try. Any exception leaves fbSignInButton
        // null, and both S0 and onClick check for null before using it.
        try {
            fbSignInButton.setPermissions(Arrays.asList("email", "public_profile"));
            // Creates a callback manager only when the activity has none, so later inflations
            // reuse the one stored on the activity.
            if (activity.callbackManager == null)
                activity.callbackManager = new com.facebook.internal.i_2();
            // Registers the activity's callback manager together with a FacebookLoginCallback that
            // holds this fragment.
            fbSignInButton.j(activity.callbackManager, new FacebookLoginCallback(25, this));
        } catch (Exception ignored) {
            fbSignInButton = null;
        }

        nameText = (TextView) view.findViewById(R.id.tvName);
        clanText = (TextView) view.findViewById(R.id.tvClan);
        charLimitText = (TextView) view.findViewById(R.id.tvCharLimit);
        clanRoleLeftImage = (ImageView) view.findViewById(R.id.ivClanRoleL);
        clanRoleRightImage = (ImageView) view.findViewById(R.id.ivClanRoleR);
        accountIdText = (TextView) view.findViewById(R.id.tvAccountID);

        // Every view looked up here is used later without a null check, apart from the login
        // button, so the layout must contain each of these ids.
        signOutButton = (Button) view.findViewById(R.id.bSignOut);
        signOutAllDevicesButton = (Button) view.findViewById(R.id.bSignOutAllDevices);
        deleteAccountButton = (Button) view.findViewById(R.id.bDeleteAccount);
        cancelButton = (Button) view.findViewById(R.id.bCancel);
        doneButton = (Button) view.findViewById(R.id.bDone);
        communityButton = (Button) view.findViewById(R.id.bCommunity);
        profileColorButton = (ImageButton) view.findViewById(R.id.ibColor);
        signInBoxes = (LinearLayout) view.findViewById(R.id.llSignInBoxes);
        signOutBoxes = (LinearLayout) view.findViewById(R.id.llSignOutBoxes);
        singlePlayerBoxes = (LinearLayout) view.findViewById(R.id.llSinglePlayerBoxes);
        gPlusSignInButton = (SignInButton) view.findViewById(R.id.gPlusSignIn);
        setNameButton = (Button) view.findViewById(R.id.bSetName);
        nameColorButton = (ImageButton) view.findViewById(R.id.ibNameColor);
        setNamePriceText = (TextView) view.findViewById(R.id.tvSetNamePrice);
        clanButton = (Button) view.findViewById(R.id.bClan);
        arenaHistoryButton = (Button) view.findViewById(R.id.bArenaHistory);
        statsButton = (Button) view.findViewById(R.id.bStats);
        achievementsButton = (Button) view.findViewById(R.id.bAchievements);
        blocksButton = (Button) view.findViewById(R.id.bBlocks);
        requestFriendButton = (Button) view.findViewById(R.id.bRequestFriend);
        singlePlayerStatsButton = (Button) view.findViewById(R.id.bSPStats);
        singlePlayerAchievementsButton = (Button) view.findViewById(R.id.bSPAchievements);
        copyIdButton = (Button) view.findViewById(R.id.bCopyIDToClip);
        profileBgColorButton = (ImageButton) view.findViewById(R.id.ibProfileBGColor);

        // updateLayoutOrientation sets mainBox's orientation and gives topBox and bottomBox equal
        // weights.
        mainBox = (LinearLayout) view.findViewById(R.id.llMain);
        topBox = (LinearLayout) view.findViewById(R.id.llTop);
        bottomBox = (LinearLayout) view.findViewById(R.id.llBottom);

        profileEditText = (EditTextSelectable) view.findViewById(R.id.etProfile);
        profileImage = (ImageView) view.findViewById(R.id.ivProfile);
        saveProfileButton = (Button) view.findViewById(R.id.bSaveProfile);
        setProfilePicButton = (Button) view.findViewById(R.id.bSetProfilePic);

        plasmaBox = (LinearLayout) view.findViewById(R.id.llPlasma);
        plasmaText = (TextView) view.findViewById(R.id.tvPlasma);

        profileVisibilityText = (TextView) view.findViewById(R.id.tvProfileVisibility);
        setProfileVisibilityButton = (Button) view.findViewById(R.id.bSetProfileVisibility);

        // Badge texts. refreshViews always hides them, and applyProfile shows each one according
        // to its own flag.
        vetText = (TextView) view.findViewById(R.id.tvVET);
        legendText = (TextView) view.findViewById(R.id.tvLegend);
        heroText = (TextView) view.findViewById(R.id.tvHero);
        championText = (TextView) view.findViewById(R.id.tvChampion);
        supporterText = (TextView) view.findViewById(R.id.tvSupporter);
        conquerorText = (TextView) view.findViewById(R.id.tvConqueror);
        trickyText = (TextView) view.findViewById(R.id.tvTricky);
        masterTamerText = (TextView) view.findViewById(R.id.tvMasterTamer);
        tycoonText = (TextView) view.findViewById(R.id.tvTycoon);

        return view;
    }

    // Wires up the listeners once the view exists
    @Override
    public final void S0(View view, Bundle savedInstanceState) {
        // Needs the views found by I0, so it only works after I0 has run. It sets visibility to
        // match the current login state before any listener is attached.
        refreshViews();

        signOutButton.setOnClickListener(this);
        signOutAllDevicesButton.setOnClickListener(this);
        deleteAccountButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        setNameButton.setOnClickListener(this);
        nameColorButton.setOnClickListener(this);
        copyIdButton.setOnClickListener(this);
        profileBgColorButton.setOnClickListener(this);
        gPlusSignInButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        communityButton.setOnClickListener(this);
        profileColorButton.setOnClickListener(this);
        // This button has both handlers: a click edits the colors of the selected text, and a long
        // click offers to reset profile colors and fonts.
        profileColorButton.setOnLongClickListener(this);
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
        // Null when the login button setup in I0 threw.
        if (fbSignInButton != null)
            fbSignInButton.setOnClickListener(this);
        profileEditText.clearButton = profileColorButton;
        profileEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // Caps typed text at 2048 characters, the same limit shown in the "n/2048" counter that
        // applyProfile writes.
        profileEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2048)});
        profileEditText.addTextChangedListener(profileTextWatcher);
        communityButton.setText(GameUtils.createColoredSpannable(A0(R.string.Community), false, GameUtils.paletteBytes));
        // Hidden here and shown again only by applyProfile, once at least one visibility flag is
        // true.
        communityButton.setVisibility(View.GONE);

        // Applies the landscape or portrait arrangement once at view creation.
        // onConfigurationChanged repeats this for later changes.
        updateLayoutOrientation(x0().getConfiguration());
    }

    // Registers for updates and requests the profile if signed in
    @Override
    public final void O0() {
        U = true;
        // Initializes the activity's session state only when it reports that it is not yet
        // initialized.
        if (!activity.sessionState.isInitialized(activity))
            activity.sessionState.initialize(activity);
        activity.menuState = 1;
        // Paired with removeListener in N0. Observer callbacks such as onCoinsChanged reach this
        // fragment only between the two calls.
        activity.observers.addListener(this);

        // Resets the editing controls to disabled and the price to "---", so values left over from
        // an earlier profile cannot be edited before applyProfile supplies new ones.
        saveProfileButton.setEnabled(false);
        setProfilePicButton.setEnabled(false);
        setProfileVisibilityButton.setEnabled(false);
        profileBgColorButton.setEnabled(false);
        profileEditText.setEnabled(false);
        setNamePriceText.setText("---");
        setNameButton.setEnabled(false);
        nameColorButton.setEnabled(false);
        profileVisibilityText.setVisibility(View.GONE);

        // Without a session no profile is requested, and the controls stay disabled.
        if (activity.gameState.session != null)
            activity.networkClient.getPlayerProfile(activity.networkClient.getAccountId(), this);
    }

    // Stops listening for updates
    @Override
    public final void N0() {
        U = true;
        activity.observers.removeListener(this);
    }


    @Override
    public final void applyProfile(String profile, byte[] profileColors, ElementType[] profileFonts, long price, boolean usedNameColor, boolean usedFonts, boolean usedShredding, RequestState requestState, int profilePicId, boolean publicVisible, boolean clanFriendsVisible, boolean friendsVisible, ProfileVisibility visibility, boolean profileBgSet, int profileBgColor, int vet, boolean legend, boolean hero, boolean champion, boolean supporter, boolean conqueror, boolean tricky, int tier, boolean masterTamer, boolean tycoon) {
        if (activity == null)
            return;

        this.profileBgSet = profileBgSet;
        this.profileBgColor = profileBgColor;
        // A custom background tints mainBox. The color keeps its low 24 RGB bits and ORs in
        // GameUtils.alphaMask, so 0x12345678 becomes 0x345678 | alphaMask. Nothing here undoes the
        // tint when the flag is false.
        if (profileBgSet) {
            int fixedColor = (profileBgColor & 0xFFFFFF) | GameUtils.alphaMask;
            tintView(mainBox, fixedColor);
            deleteAccountButton.setBackgroundResource(R.drawable.button_menu_red);
        }
        this.publicVisible = publicVisible;
        this.clanFriendsVisible = clanFriendsVisible;
        this.friendsVisible = friendsVisible;
        communityButton.setVisibility(publicVisible || clanFriendsVisible || friendsVisible ? View.VISIBLE : View.GONE);

        // The watcher is detached while the formatted text is written, so loading a profile is not
        // seen as a user edit.
        profileEditText.removeTextChangedListener(profileTextWatcher);
        profileEditText.setText(GameUtils.formatProfile(profile, profileColors, profileFonts, activity, false));
        profileEditText.addTextChangedListener(profileTextWatcher);
        this.profileColors = profileColors;
        this.profileFonts = profileFonts;
        this.profilePicId = profilePicId;
        // The picture loads only for a nonzero id outside game mode 0. If the loader returns null,
        // the image keeps its current state. The else belongs to the outer if, so only a zero id
        // or game mode 0 hides the image.
        if (profilePicId != 0 && activity.game.gameMode != 0) {
            Bitmap bitmap = activity.skinBitmapLoader.getBitmap(profilePicId, new TaskDispatcher(17, this));
            if (bitmap != null) {
                profileImage.setImageBitmap(bitmap);
                profileImage.setVisibility(View.VISIBLE);
            }
        }
        else
            profileImage.setVisibility(View.GONE);

        profileEditText.setEnabled(true);
        // Counts the raw profile string, not the formatted text, so a profile of 120 characters
        // shows "120/2048".
        charLimitText.setText(profile.length() + "/2048");
        updateProfileVisibility(visibility);
        setProfilePicButton.setEnabled(true);
        setProfileVisibilityButton.setEnabled(true);
        profileBgColorButton.setEnabled(true);

        plasma = (int) price;

        // A non-negative price is shown with locale digit grouping, for example 25000 as "25,000"
        // in a US locale, followed by the plasma label. A negative price shows "---" and disables
        // the rename button.
        setNamePriceText.setText((price >= 0) ? NumberFormat.getNumberInstance().format(price) + " " + A0(R.string.Plasma) : "---");
        setNameButton.setEnabled(price >= 0);
        nameColorButton.setEnabled(true);

        // The flag is cleared before the dialog is shown, so each save produces one dialog.
        if (savePending) {
            savePending = false;
            DialogUtils.showDialog(activity, A0(R.string.Information), A0(R.string.Saved_), A0(R.string.OK), null);
        }

        // VET needs a level above zero and a game mode other than 0, and it is colored by
        // GameUtils.getLevelColor for that level.
        if (vet > 0 && activity.game.gameMode != 0) {
            vetText.setText(A0(R.string.VET) + " " + vet);
            vetText.setTextColor(GameUtils.getLevelColor(vet));
            vetText.setVisibility(View.VISIBLE);
        } else
            vetText.setVisibility(View.GONE);

        legendText.setVisibility(legend ? View.VISIBLE : View.GONE);
        heroText.setVisibility(hero ? View.VISIBLE : View.GONE);
        championText.setVisibility(champion ? View.VISIBLE : View.GONE);
        supporterText.setVisibility(supporter ? View.VISIBLE : View.GONE);
        conquerorText.setVisibility(conqueror ? View.VISIBLE : View.GONE);
        trickyText.setVisibility(tricky ? View.VISIBLE : View.GONE);
        masterTamerText.setVisibility(masterTamer ? View.VISIBLE : View.GONE);
        tycoonText.setVisibility(tycoon ? View.VISIBLE : View.GONE);
    }

    /**
     * With the connection in the DISCONNECTED state it signs out at once and refreshes. In any
     * other state it asks first, and the OK button passes this fragment and allDevices to
     * ConfirmClickListener.
     */
    public final void confirmSignOut(final boolean allDevices) {
        if (activity == null)
            return;

        if (activity.game.connection.getState() == ClientState.DISCONNECTED) {
            activity.networkClient.signOut(allDevices);
            refreshViews();
        } else {
            new AlertDialog.Builder(activity)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(A0(R.string.Are_You_Sure_))
                    .setMessage(A0(R.string.Signing_out_will_disconnect_you_from_the_current_game))
                    .setPositiveButton(A0(R.string.OK), new ConfirmClickListener(this, allDevices))
                    .setNegativeButton(A0(R.string.CANCEL), null).show();
        }
    }

    /**
     * Landscape puts the two boxes side by side, each with width 0 and weight 1, so they split the
     * width equally. Portrait stacks them, each with height 0 and weight 1. One params object is
     * built for each case and given to both boxes.
     */
    public final void updateLayoutOrientation(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mainBox.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            topBox.setLayoutParams(newParams);
            bottomBox.setLayoutParams(newParams);
        } else {
            mainBox.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
            topBox.setLayoutParams(newParams);
            bottomBox.setLayoutParams(newParams);
        }
    }

    public final void updateProfileVisibility(ProfileVisibility profileVisibility) {
        // In game mode 0 it returns before showing the label, so the label stays hidden there.
        if (activity.game.gameMode == 0)
            return;

        // Codes 0, 1 and 2 match the listener codes used by the privacy dialog in onClick. Any
        // other code keeps the earlier text but still makes the label visible.
        switch (profileVisibility.code) {
            case 0:
                profileVisibilityText.setText(A0(R.string.Public));
                break;
            case 1:
                profileVisibilityText.setText(A0(R.string.Clan) + " + " + A0(R.string.Friends));
                break;
            case 2:
                profileVisibilityText.setText(A0(R.string.Friends));
                break;
        }
        profileVisibilityText.setVisibility(View.VISIBLE);
    }

    public final void refreshViews() {
        // Chooses one of four layouts in this order: game mode 0 (single-player stats), an
        // existing session (full profile), loggedIn without a session (signing in), and not signed
        // in. The cancel, done and sign-in button states depend only on loggedIn.
        if (activity == null)
            return;

        if (activity.networkClient.loggedIn) {
            cancelButton.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE, so the done button keeps its space while cancel is
            // shown.
            doneButton.setVisibility(View.INVISIBLE);
            gPlusSignInButton.setEnabled(false);
        } else {
            doneButton.setVisibility(View.VISIBLE);
            gPlusSignInButton.setEnabled(true);
            cancelButton.setVisibility(View.GONE);
        }

        // The badges are hidden in every state. Only applyProfile shows them again, so any refresh
        // clears them until the next profile arrives.
        vetText.setVisibility(View.GONE);
        legendText.setVisibility(View.GONE);
        heroText.setVisibility(View.GONE);
        championText.setVisibility(View.GONE);
        supporterText.setVisibility(View.GONE);
        conquerorText.setVisibility(View.GONE);
        trickyText.setVisibility(View.GONE);
        masterTamerText.setVisibility(View.GONE);
        tycoonText.setVisibility(View.GONE);

        if (activity.game.gameMode == 0) {
            nameText.setText(A0(R.string.Single_Player_Stats));
            clanText.setVisibility(View.GONE);
            GameUtils.setStarImages(GuildRank.invalid, clanRoleLeftImage, clanRoleRightImage);
            accountIdText.setVisibility(View.GONE);

            profileEditText.setVisibility(View.GONE);
            profileImage.setVisibility(View.GONE);
            charLimitText.setVisibility(View.GONE);
            profileVisibilityText.setVisibility(View.GONE);

            signInBoxes.setVisibility(View.GONE);
            signOutBoxes.setVisibility(View.GONE);
            singlePlayerBoxes.setVisibility(View.VISIBLE);
            plasmaBox.setVisibility(View.GONE);
            profileBgColorButton.setVisibility(View.GONE);
        } else if (activity.gameState.session != null) {
            nameText.setText(TextUtils.concat(A0(R.string.Signed_in_as_), "\n", activity.gameState.getStyledAccountName()));

            if (activity.gameState.clanName != null) {
                clanText.setText(GameUtils.createColoredName(activity.gameState.clanName, activity.gameState.clanColors, false, false));
                clanText.setVisibility(View.VISIBLE);
                GameUtils.setStarImages(activity.gameState.clanRank, clanRoleLeftImage, clanRoleRightImage);
            } else {
                clanText.setVisibility(View.GONE);
                GameUtils.setStarImages(GuildRank.invalid, clanRoleLeftImage, clanRoleRightImage);
            }

            accountIdText.setText("ID: " + activity.networkClient.getAccountId());
            accountIdText.setVisibility(View.VISIBLE);

            profileEditText.setVisibility(View.VISIBLE);
            // Uses the picture id stored by applyProfile, so a refresh keeps the image shown or
            // hidden according to the last profile.
            profileImage.setVisibility(profilePicId != 0 ? View.VISIBLE : View.GONE);
            charLimitText.setVisibility(View.VISIBLE);
            profileVisibilityText.setVisibility(View.VISIBLE);

            signInBoxes.setVisibility(View.GONE);
            signOutBoxes.setVisibility(View.VISIBLE);
            singlePlayerBoxes.setVisibility(View.GONE);
            plasmaBox.setVisibility(View.VISIBLE);
            // Long.MIN_VALUE in plasmaBalance means no known balance and is shown as "---".
            // Otherwise the balance is formatted with the default locale's digit grouping.
            plasmaText.setText(activity.plasmaBalance.get() != Long.MIN_VALUE ? "" + NumberFormat.getNumberInstance(Locale.getDefault()).format(activity.plasmaBalance.get()) : "---");
            plasmaText.setTextColor(t.e.b(activity, R.color.text_white));
            profileBgColorButton.setVisibility(View.VISIBLE);
        } else if (activity.networkClient.loggedIn) {
            nameText.setText(A0(R.string.SIGNING_IN));
            clanText.setVisibility(View.GONE);
            GameUtils.setStarImages(GuildRank.invalid, clanRoleLeftImage, clanRoleRightImage);
            accountIdText.setVisibility(View.GONE);

            profileEditText.setVisibility(View.GONE);
            profileImage.setVisibility(View.GONE);
            charLimitText.setVisibility(View.GONE);
            profileVisibilityText.setVisibility(View.GONE);

            signInBoxes.setVisibility(View.GONE);
            signOutBoxes.setVisibility(View.GONE);
            singlePlayerBoxes.setVisibility(View.GONE);
            plasmaBox.setVisibility(View.GONE);
            profileBgColorButton.setVisibility(View.GONE);
        } else {
            nameText.setText(A0(R.string.Not_signed_in_));
            clanText.setVisibility(View.GONE);
            GameUtils.setStarImages(GuildRank.invalid, clanRoleLeftImage, clanRoleRightImage);
            accountIdText.setVisibility(View.GONE);

            profileEditText.setVisibility(View.GONE);
            profileImage.setVisibility(View.GONE);
            charLimitText.setVisibility(View.GONE);
            profileVisibilityText.setVisibility(View.GONE);

            signInBoxes.setVisibility(View.VISIBLE);
            signOutBoxes.setVisibility(View.GONE);
            singlePlayerBoxes.setVisibility(View.GONE);
            plasmaBox.setVisibility(View.GONE);
            profileBgColorButton.setVisibility(View.GONE);
        }

        // Full alpha when the visible editor has a non-empty selection, which is the same test
        // onClick uses before opening the color editor. Otherwise the button is drawn at 0.75.
        if (profileEditText.getVisibility() == View.VISIBLE && profileEditText.getSelectionStart() != profileEditText.getSelectionEnd())
            profileColorButton.setAlpha(1f);
        else
            profileColorButton.setAlpha(0.75f);
    }

    @Override
    public final void onClick(View v) {
        // Signs out of this device first, then builds a sign-in intent for the Google client,
        // launches it and sets loggedIn. The views are not refreshed in this branch.
        if (v == gPlusSignInButton) {
            AccountApi client = activity.networkClient;
            client.signOut(false);
            // Build the Google sign-in intent matching the client's implementation mode
            e4.a_2 signInClient = client.googleSignInClient;
            // The value from f(), minus one, chooses the intent: 2 gives the intent with the
            // APPAUTH_SIGN_IN action, 3 gives the plain intent, and any other value gives the
            // NO_IMPL action.
            int implementation = signInClient.f() - 1;
            j4.b_2 apiOptions = signInClient.d;
            Context context = signInClient.a;
            Intent intent;
            if (implementation != 2) {
                if (implementation != 3) {
                    GoogleSignInOptions options = (GoogleSignInOptions) apiOptions;
                    f4.j_2.a.a("getNoImplementationSignInIntent()", new Object[0]);
                    intent = f4.j_2.a(context, options);
                    intent.setAction("com.google.android.gms.auth.NO_IMPL");
                } else {
                    intent = f4.j_2.a(context, (GoogleSignInOptions) apiOptions);
                }
            } else {
                GoogleSignInOptions options = (GoogleSignInOptions) apiOptions;
                f4.j_2.a.a("getFallbackSignInIntent()", new Object[0]);
                intent = f4.j_2.a(context, options);
                intent.setAction("com.google.android.gms.auth.APPAUTH_SIGN_IN");
            }
            client.signInLauncher.a(intent);
            client.loggedIn = true;
        } else if (fbSignInButton != null && v == fbSignInButton) {
            // Sets loggedIn and refreshes only when there is no token or the current time is after
            // the token's r date. Otherwise this branch changes nothing.
            t1.a_2 accessToken = x5.e.d();
            if (accessToken == null || new Date().after(accessToken.r)) {
                activity.networkClient.loggedIn = true;
                refreshViews();
            }
        } else if (v == cancelButton) {
            // Cancel abandons a sign-in in progress by signing out this device only.
            activity.networkClient.signOut(false);
            refreshViews();
        } else if (v == signOutButton) {
            confirmSignOut(false);
        } else if (v == signOutAllDevicesButton) {
            confirmSignOut(true);
        } else if (v == setNameButton) {
            // The rename dialog starts with the styled account name and allows 16 characters. The
            // OK button hands the field to NameChangeDialogListener with mode 1, the same class
            // the friend request dialog uses with mode 0.
            final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle(A0(R.string.SET_NAME));

            final EditText input = new EditText(activity);
            input.setText(activity.gameState.getStyledAccountName());
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            // Selects the whole prefilled name, so typing replaces it.
            input.setSelection(0, input.getText().toString().length());
            alert.setView(input);

            alert.setPositiveButton(A0(R.string.OK), new NameChangeDialogListener(this, input, 1));
            alert.setNegativeButton(A0(R.string.CANCEL), null);

            DialogUtils.showDialogWithInput(alert, input);
        } else if (v == deleteAccountButton) {
            // Builds the text the user must type to confirm. For account id 12345 it is "DELETE
            // 12345", and DialogClickListener receives both the field and this expected string.
            final String CONFIRM_STRING = "DELETE " + activity.networkClient.getAccountId();

            final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle(A0(R.string.Warning));
            alert.setMessage(A0(R.string.delete_prompt) + "\n" + A0(R.string.Type) + " " + CONFIRM_STRING);

            final EditText input = new EditText(activity);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            alert.setView(input);

            alert.setPositiveButton(A0(R.string.DELETE), new DialogClickListener(this, input, CONFIRM_STRING, 2));
            alert.setNegativeButton(A0(R.string.CANCEL), null);

            DialogUtils.showDialogWithInput(alert, input);
        } else if (v == nameColorButton) {
            // Sets ColorNameFragment's static colorType to 1 before request 54. The profile-color
            // branch sends the same request with colorType 3.
            ColorNameFragment.colorType = 1;
            activity.sendRequest((byte) 54, (byte) 0);
        } else if (v == copyIdButton) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(A0(R.string.My_Account_ID), "" + activity.networkClient.getAccountId());
            // The copy and its confirmation message happen only when the clipboard service is
            // available.
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
                activity.showMessage(0, A0(R.string.Copied_to_clipboard_));
            }
        } else if (v == profileBgColorButton) {
            // Passes the current background color and its set flag through
            // ProfileBackgroundFragment's static fields, then sends request 64.
            ProfileBackgroundFragment.colorType = 1;
            ProfileBackgroundFragment.defaultColor = profileBgColor;
            ProfileBackgroundFragment.colorSet = profileBgSet;
            activity.sendRequest((byte) 64, (byte) 0);
        } else if (v == doneButton) {
            activity.onBackPressed();
        } else if (v == profileColorButton) {
            // Refuses while the save button is enabled. Otherwise a color edit needs a non-empty
            // selection in the visible editor.
            if (saveProfileButton.isEnabled())
                activity.showMessage(0, A0(R.string.Save_the_profile_first));
            else if (profileEditText.getVisibility() == View.VISIBLE && profileEditText.getSelectionStart() != profileEditText.getSelectionEnd()) {
                final String profile = profileEditText.getText().toString();
                int index1 = profileEditText.getSelectionStart();
                int index2 = profileEditText.getSelectionEnd();
                // Clamps the selection to the text. With start 3, end 6 and a 5-character text the
                // range becomes 3 to 5. When the start is after the end, index2 is raised to
                // index1 and the range is empty.
                index1 = index1 < 0 ? 0 : index1;
                index1 = index1 > profile.length() ? profile.length() : index1;
                index2 = index2 < index1 ? index1 : index2;
                index2 = index2 > profile.length() ? profile.length() : index2;
                ColorNameFragment.colorType = 3;
                ColorNameFragment.defaultName = profile.substring(index1, index2);
                // Colors of the selected range; positions without a stored color get -1
                byte[] selectedColors = new byte[index2 - index1];
                for (int i = index1; i < index2; i++)
                    selectedColors[i - index1] = i < profileColors.length ? profileColors[i] : (byte) -1;
                ColorNameFragment.defaultColors = selectedColors;
                ColorNameFragment.defaultStyles = profileFonts;
                // The start and end of the range are stored on ColorNameFragment together with the
                // selected text, colors and the whole fonts array.
                ColorNameFragment.savedSaveIndex = index1;
                ColorNameFragment.savedLoadIndex = index2;
                activity.sendRequest((byte) 54, (byte) 0);
            } else {
                activity.showMessage(0, A0(R.string.Select_some_text_first));
            }
        } else if (v == statsButton || v == singlePlayerStatsButton) {
            // Both stats buttons, and both achievements buttons below, point statsAccountId at the
            // player's own account before sending their request.
            activity.statsAccountId = activity.networkClient.getAccountId();
            activity.sendRequest((byte) 17, (byte) 0);
        } else if (v == achievementsButton || v == singlePlayerAchievementsButton) {
            activity.statsAccountId = activity.networkClient.getAccountId();
            activity.sendRequest((byte) 18, (byte) 0);
        } else if (v == clanButton) {
            activity.sendRequest((byte) 22, (byte) 0);
        } else if (v == arenaHistoryButton) {
            ArenaState.accountId = activity.networkClient.getAccountId();
            activity.sendRequest((byte) 47, (byte) 0);
        } else if (v == requestFriendButton) {
            final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle(A0(R.string.Specify_Account_ID));

            final EditText input = new EditText(activity);
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            alert.setView(input);

            alert.setPositiveButton(A0(R.string.OK), new NameChangeDialogListener(this, input, 0));
            alert.setNegativeButton(A0(R.string.CANCEL), null);

            DialogUtils.showDialogWithInput(alert, input);
        } else if (v == blocksButton) {
            activity.sendRequest((byte) 56, (byte) 0);
        } else if (v == communityButton) {
            // Picks the category of the first visibility flag that is true. If none is true,
            // listCategory keeps whatever value it had, while the list is still filtered to this
            // account's id.
            if (publicVisible)
                BackListener.listCategory = ListCategory.septendenary;
            else if (clanFriendsVisible)
                BackListener.listCategory = ListCategory.octodenary;
            else if (friendsVisible)
                BackListener.listCategory = ListCategory.vigenary;
            BackListener.accountIdFilter = "" + activity.networkClient.getAccountId();

            activity.sendRequest((byte) 16, (byte) 0);
        } else if (v == saveProfileButton) {
            // The save button is disabled first, so a second tap cannot send the profile again
            // while the call is pending.
            saveProfileButton.setEnabled(false);
            AccountApi client = activity.networkClient;
            String profile = profileEditText.getText().toString();
            HashMap params = new HashMap();
            params.put("profile", profile);
            // Colors and fonts are sent as Arrays.toString strings next to the raw text, and
            // ProfileResponseHandler gets the client and this fragment.
            params.put("profileColors", Arrays.toString(profileColors));
            params.put("profileFonts", Arrays.toString(profileFonts));
            client.callApi("SetPlayerProfile", params, 1, new ProfileResponseHandler(client, this, 1));
            savePending = true;

            // Shows the loading text without firing the watcher and clears the counter until
            // applyProfile writes the saved profile back.
            profileEditText.removeTextChangedListener(profileTextWatcher);
            profileEditText.setText(A0(R.string.Loading___));
            profileEditText.addTextChangedListener(profileTextWatcher);
            charLimitText.setText("");
        } else if (v == setProfileVisibilityButton) {
            final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setIcon(android.R.drawable.ic_dialog_alert);
            alert.setTitle(A0(R.string.SET_PRIVACY));
            // Codes 0, 1 and 2 of PlayerActionListener correspond to the labels that
            // updateProfileVisibility shows for visibility codes 0, 1 and 2.
            alert.setPositiveButton(A0(R.string.Public), new PlayerActionListener(this, 0));
            alert.setNeutralButton(A0(R.string.Clan) + " + " + A0(R.string.Friends), new PlayerActionListener(this, 1));
            alert.setNegativeButton(A0(R.string.Friends), new PlayerActionListener(this, 2));
            alert.show();
        } else if (v == setProfilePicButton) {
            final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setIcon(android.R.drawable.ic_dialog_alert);
            alert.setTitle(A0(R.string.SET_PROFILE_PIC));
            // The picture dialog uses codes 3 and 4 of the same listener class, and the long-click
            // reset uses code 5.
            alert.setPositiveButton(A0(R.string.Select), new PlayerActionListener(this, 3));
            alert.setNegativeButton(A0(R.string.Reset), new PlayerActionListener(this, 4));
            alert.show();
        }
    }

    /**
     * Required by the listener interfaces this class implements. This screen ignores account
     * details, messages, name, purchase, chat and stats events.
     */
    @Override
    public final void onAccountDetails(int level, int coins, int highestLevel, int highestMass, int highestTime, int highestFood, int achievementPoints, long accountIdLong, long xp, String accountId, String remoteIP, String userAgent, String webSessionId, Date lastAuth, GuildRank rank1, GuildRank rank2, GuildRank rank3, boolean whitelevel, boolean canClaimDaily, byte[] profileColors, byte[] allianceColors, byte[] warColors, ElementType[] fonts) {

    }

    @Override
    public final void onMessage(int type, String str) {

    }

    /**
     * A refresh here re-reads activity.plasmaBalance, which updates the plasma text.
     */
    @Override
    public final void onCoinsChanged(int coins) {
        refreshViews();

    }

    /**
     * Redraws the view groups, which also hides the badges, using the current session and loggedIn
     * values.
     */
    @Override
    public final void onDisconnected() {
        refreshViews();

    }

    @Override
    public final void onReset() {
        refreshViews();
    }

    @Override
    public final void onNameChanged(String accountName) {

    }

    @Override
    public final void onPurchasesChanged(ArrayList purchases, boolean dailyUsed) {

    }

    @Override
    public final void onChatReceived(String name, String message, boolean moderator) {

    }

    @Override
    public final void onStatsLoaded(SessionStats sessionStats, AccountSettings accountSettings, Set foodCounts, String clan, String clanColorInvert, byte[] clanColor, boolean allowClanRequest, Set virusCounts, boolean guide, HashSet suggestStatIds, HashMap achvLevels, Set minionCounts, Set hocCounts, Set winCounts, HashSet clanArenaCounts, boolean inSession, HashSet spRank, boolean displayPlasma) {

    }

    /**
     * Rearranges the two boxes for the new orientation without rebuilding the view.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        U = true;
        updateLayoutOrientation(newConfig);
    }

    @Override
    public final boolean onLongClick(View v) {
        // Offers to reset the profile colors and fonts, and hands the confirmation to
        // PlayerActionListener with code 5.
        if (v == profileColorButton) {
            new AlertDialog.Builder(activity)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(A0(R.string.Are_You_Sure_))
                    .setMessage(A0(R.string.RESET) + " " + A0(R.string.PROFILE_COLOR) + " + " + A0(R.string.FONT))
                    .setPositiveButton(A0(R.string.Yes), new PlayerActionListener(this, 5))
                    .setNegativeButton(A0(R.string.No), null)
                    .show();
            // Returning true consumes the long press, so the button's click handler does not also
            // run.
            return true;
        }

        // Long presses on any other view are not consumed.
        return false;
    }
}
