/*
 * Runs the screen where a player views and manages their own clan. It does this through dialogs,
 * button visibility chosen by clan rank, and screen changes on the hosting activity. onResume
 * shows a loading state, registers the fragment with activity.pendingEvents and asks
 * activity.account for the player's clan info. onGameStateUpdate then stores the costs and clan id
 * in fields and calls showClanInfo, which fills the texts and shows or hides every control by
 * rank. Clicks go through onClick to small show*Dialog and confirm* methods, which end in an
 * activity.account call, a purchase or a changeState. Most of these return early when activity is
 * null, and onPause unregisters the listener.
 */
package software.torrozo.nebulous.application;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import filter.InputRangeFilter;

import app.game.Avatar;
import app.game.EjectType;
import app.game.Halo;
import app.game.Hat;
import app.game.MatchStats;
import app.game.ParticleType;
import app.game.PlayerRecord;
import app.game.Pet;
import app.game.Rank;
import app.game.Theme;
import app.game.TimeUtil;

import logging.Logger;

import app.model.ProfileCategory;
import app.model.WebpBitmap;
import app.model.GameListener;
import app.model.GameScreen;
import app.model.OwnerType;
import app.model.PurchaseRecord;
import app.model.SettingsManager;

import software.torrozo.nebulous.R;

import app.dialog.DialogHelper;
import app.util.DisplayUtils;

/**
 * One instance is the click handler for every bound button and also receives game events while
 * resumed. The fields hold views bound in onCreateView and the last costs and clan id received,
 * and they are shared by the dialog and refresh methods.
 */
public class MyClanFragment extends AccountHeaderFragment implements View.OnClickListener, GameListener,
        RadioGroup.OnCheckedChangeListener {
    /**
     * Fully qualified class name, usable as a tag that identifies this fragment.
     */
    public static final String TAG = MyClanFragment.class.getName();

    /**
     * Header texts: the player's clan role, the clan ID and the member count. The two price texts
     * show the rename and creation costs. charLimitText shows the message-of-the-day length as
     * "n/2048".
     */
    TextView nameText;
    TextView idText;
    TextView membersText;
    TextView renamePriceText;
    TextView createPriceText;
    TextView charLimitText;

    /**
     * Message-of-the-day editor. Its text is sent as-is by the Set MOTD button, and a watcher
     * refreshes charLimitText on every edit.
     */
    EditText motdEditText;

    Button doneButton;
    Button createClanButton;
    Button inviteMemberButton;
    Button viewInvitesButton;
    Button removeMemberButton;
    Button joinClanButton;
    Button joinRandomClanButton;
    Button leaveClanButton;
    Button statsButton;
    Button clanHouseButton;
    Button clanRelationsButton;
    Button achievementsButton;
    Button historyButton;
    Button clanWarHistoryButton;
    Button setNameButton;
    ImageButton colorNameButton;
    Button setPermissionsButton;
    Button copyNameButton;
    Button copyIdButton;
    Button clanBansButton;
    Button setMotdButton;
    Button setDescriptionButton;
    Button setProfilePicButton;
    Button contributeButton;
    Button buyXpBoostButton;

    /**
     * Wrapper layouts hidden and shown as a unit, so a button and its price label appear or
     * disappear together.
     */
    RelativeLayout createClanLayout;
    RelativeLayout setNameLayout;
    RelativeLayout buyXpBoostLayout;

    /**
     * clanLayout holds topLayout and bottomLayout, which applyOrientation places side by side in
     * landscape and stacked in portrait.
     */
    LinearLayout clanLayout;
    LinearLayout topLayout;
    LinearLayout bottomLayout;

    /**
     * Last creation and rename costs reported by onGameStateUpdate. Both start at 0, so before the
     * first update the creation dialog counts as affordable because createCost <= 0 holds.
     */
    private long createCost = 0, renameCost = 0;
    /**
     * Clan id used by the leave and copy-ID actions. It stays -1 until onDataReceived or
     * onGameStateUpdate supplies one.
     */
    private int clanId = -1;

    /**
     * Positive-button action of the creation confirmation. It asks the account to create a clan
     * with the already sanitized and validated name, and ignores the dialog arguments.
     */
    private void purchaseClanCreation(String name, DialogInterface dialogInterface, int i)
    {
        if (activity == null)
            return;

        activity.account.createClan(name);
    }

    /**
     * Affordability fallback: pushes the coin-purchase screen onto navigation with ADD rather than
     * replacing the current screen.
     */
    private void openBuyCoins(DialogInterface dialogInterface, int i)
    {
        if (activity == null)
            return;

        activity.changeState(GameScreen.BUY_COINS_MENU, NavigationAction.ADD);
    }

    /**
     * Second step of clan creation. It cleans and checks the name typed in the first dialog, then
     * opens a confirmation whose positive button depends on whether the player can pay createCost.
     */
    private void confirmCreateClan(final EditText input, final DialogInterface dialog, final int which)
    {
        if (activity == null)
            return;

        try {
            // Clear any earlier error mark before validating again, so only a fresh failure shows
            // one.
            input.setError(null);
            // The field is rewritten with the sanitized name, so the player sees exactly what will
            // be submitted.
            input.setText(TimeUtil.sanitizeName(input.getText().toString()));
            final int maxLength = input.getText().toString().length();
            // Select the whole cleaned text so the next keystroke replaces it.
            input.setSelection(0, maxLength);

            String name = input.getText().toString();

            // An invalid name produces both a toast and an inline error, then stops before any
            // purchase dialog is built.
            if (!TimeUtil.isValidName(name)) {
                Toast.makeText(activity, getString(R.string.Name_Invalid_), Toast.LENGTH_SHORT).show();
                input.setError(getString(R.string.Name_Invalid_));
                return;
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
            // Affordable when activity.lastSentTime holds at least createCost, or when the cost is
            // zero or less. Example: a cost of 500 with a value of 300 gives false, so the title
            // reads "not enough" and the positive button leads to the coin screen.
            boolean canAfford = activity.lastSentTime.get() >= createCost || (createCost <= 0);
            alertDialogBuilder.setTitle(canAfford ? getString(R.string.Confirm_Purchase) : getString(R.string.Not_enough_plasma_));
            // The cost uses the default locale's grouping. For example, 25000 becomes "25,000" in
            // an English locale.
            alertDialogBuilder.setMessage(getString(R.string.CREATE_CLAN) + " " + name + "\n" + getString(R.string.Cost_) + " " + NumberFormat.getNumberInstance(Locale.getDefault()).format(createCost) + " " + getString(R.string.Plasma));

            // Only one of the two positive buttons is ever set. The lambdas capture the validated
            // name, so later edits to the field do not change what is purchased.
            if (canAfford)
                alertDialogBuilder.setPositiveButton(getString(R.string.PURCHASE), (dialog12, which12) -> purchaseClanCreation(name, dialog12, which12));
            else
                alertDialogBuilder.setPositiveButton(getString(R.string.GET_PLASMA), (dialog12, which12) -> openBuyCoins(dialog12, which12));

            alertDialogBuilder.setNegativeButton(getString(R.string.CANCEL), null);
            alertDialogBuilder.show();
        } catch (Exception ex) {
            Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Sends a clan invite to the account ID typed in the number field. A value that cannot be
     * parsed, such as an empty field, throws, the exception is logged, and no invite is sent.
     */
    private void inviteMember(final EditText input, final DialogInterface dialog, final int which)
    {
        if (activity == null)
            return;

        try {
            // Integer.valueOf also throws for numbers beyond int range, so very long inputs end in
            // the catch as well.
            activity.account.sendClanInvite(Integer.valueOf(input.getText().toString()));
        } catch (Exception ex) {
            Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Confirmed action of the join-random dialog. It calls acceptClanInvite with an empty string
     * argument instead of a specific clan.
     */
    private void joinRandomClan(DialogInterface dialog, int which)
    {
        if (activity == null)
            return;

        activity.account.acceptClanInvite("");
    }

    /**
     * Callback passed to purchaseItem. Whatever the success flag, reason or message, it only
     * refreshes the header in clan mode.
     */
    private void onClanContributed(boolean success, String reason, int message)
    {
        if (activity == null)
            return;

        updateHeaderMode(HeaderMode.CLAN);
    }

    /**
     * Starts the contribution purchase. The amount is passed as both the second and third
     * purchaseItem arguments, and completion is handled by onClanContributed.
     */
    private void contributeToClan(final int amount, DialogInterface dialog, int which)
    {
        if (activity == null)
            return;

        // The item key string must match what purchaseItem expects for clan contributions.
        activity.purchaseItem("CLAN_CONTRIBUTION", amount, amount, this::onClanContributed);
    }

    /**
     * Same navigation as openBuyCoins, used when the contribution cannot be afforded.
     */
    private void buyPlasmaForContribution(DialogInterface dialogInterface, int i)
    {
        if (activity == null)
            return;

        activity.changeState(GameScreen.BUY_COINS_MENU, NavigationAction.ADD);
    }

    /**
     * Reads the amount from the contribution dialog and shows a warning confirmation. The purchase
     * only starts when the player can afford it; otherwise the button leads to the coin screen.
     */
    private void confirmContribution(final EditText input, final DialogInterface dialog, final int which)
    {
        if (activity == null)
            return;
        try {
            // Integer.parseInt throws on an empty field, and the catch below then logs it, so no
            // confirmation appears.
            int amount = Integer.parseInt(input.getText().toString());
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
            // Same rule as creation: affordable when lastSentTime is at least the amount, or the
            // amount is zero or less. With 100 typed and a value of 40 this is false.
            boolean canAfford = activity.lastSentTime.get() >= amount || amount <= 0;
            alertDialogBuilder.setTitle(canAfford ? getString(R.string.Confirm_Purchase) : getString(R.string.Not_enough_plasma_));

            alertDialogBuilder.setMessage(getString(R.string.contribution_warning) + "\n" + getString(R.string.Cost_) + " " + NumberFormat.getNumberInstance(Locale.getDefault()).format(amount) + " " + getString(R.string.Plasma));

            if (canAfford)
                alertDialogBuilder.setPositiveButton(getString(R.string.PURCHASE), (dialog12, which12) -> contributeToClan(amount, dialog12, which12));
            else
                alertDialogBuilder.setPositiveButton(getString(R.string.GET_PLASMA), (dialog12, which12) -> buyPlasmaForContribution(dialog12, which12));

            alertDialogBuilder.setNegativeButton(getString(R.string.CANCEL), null);
            alertDialogBuilder.show();
        } catch (Exception ex) {
            Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Validates a new clan name and asks for confirmation before showing the loading state and
     * sending the rename. Unlike creation, the title and positive button do not depend on any
     * balance check.
     */
    private void confirmSetName(final EditText input, final DialogInterface dialog, final int which)
    {
        if (activity == null)
            return;

        try {
            input.setError(null);
            // Sanitize, select all and re-read, so the validation below and the confirmation see
            // the cleaned name.
            input.setText(TimeUtil.sanitizeName(input.getText().toString()));
            input.setSelection(0, input.getText().toString().length());
            final String name = input.getText().toString();

            if (!TimeUtil.isValidName(name)) {
                // The toast includes the rejected name in parentheses, so the player can see what
                // sanitizing left.
                Toast.makeText(activity, getString(R.string.Name_Invalid_) + " (" + name + ")", Toast.LENGTH_SHORT).show();
                input.setError(getString(R.string.Name_Invalid_));
                return;
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialogBuilder.setTitle(getString(R.string.Confirm_Purchase));
            // The cost line shows renameCost labelled as clan plasma.
            alertDialogBuilder.setMessage(getString(R.string.SET_NAME) + " " + name + "\n" + getString(R.string.Cost_) + " " + NumberFormat.getNumberInstance(Locale.getDefault()).format(renameCost) + " " + getString(R.string.Clan) + " " + getString(R.string.Plasma));

            // This anonymous listener captures the final name, and its own activity null check
            // guards a click that arrives after the fragment lost its activity.
            alertDialogBuilder.setPositiveButton(getString(R.string.PURCHASE), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (activity == null)
                        return;

                    // Blank the screen before the rename request, so stale data is not shown while
                    // waiting for the next update.
                    showLoadingState();
                    activity.account.setClanName(name);
                }
            });
            alertDialogBuilder.setNegativeButton(getString(R.string.CANCEL), null);
            alertDialogBuilder.show();
        } catch (Exception ex) {
            Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Neutral button of the ban dialog: removes the member whose ID was typed, with the ban flag
     * false. If parsing fails, the exception is logged.
     */
    private void removeMember(final EditText input, final DialogInterface dialog, final int which)
    {
        if (activity == null)
            return;

        int id = -1;
        try {
            id = Integer.valueOf(input.getText().toString());
        } catch (Exception ex) {
            Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        activity.account.removeClanMember(id, false);
    }

    /**
     * Positive button of the same dialog. It matches removeMember except that it passes true as
     * the second removeClanMember argument.
     */
    private void banMember(final EditText input, final DialogInterface dialog, final int which)
    {
        if (activity == null)
            return;

        int id = -1;
        try {
            id = Integer.valueOf(input.getText().toString());
        } catch (Exception ex) {
            Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        activity.account.removeClanMember(id, true);
    }

    /**
     * Opens the custom-skin screen set up for a clan profile picture. Before the state change, it
     * assigns SkinUploadFragment's static target mode, section and skin type.
     */
    private void selectProfilePic(DialogInterface dialogInterface, int i)
    {
        if (activity == null)
            return;

        // These are static fields, so the values persist on the class beyond this call.
        SkinUploadFragment.targetMode = SkinUploadFragment.TargetMode.CLAN_PROFILE;
        SkinUploadFragment.section = HeaderMode.CLAN;
        SkinUploadFragment.skinType = WebpBitmap.ItemType.CLAN;
        activity.changeState(GameScreen.MANAGING_CUSTOM_SKINS, NavigationAction.ADD);
    }

    /**
     * Reset path of the profile-picture dialog. It sends updateClanSkin with 0 and null, then
     * shows "Saved" right away without waiting for any reply. Unlike its neighbours, it has no
     * activity null check.
     */
    private void resetProfilePic(DialogInterface dialogInterface, int i)
    {
        activity.account.updateClanSkin(0, null);
        DialogHelper.showMessage(activity, getString(R.string.Information), getString(R.string.Saved_), getString(R.string.OK));
    }

    /**
     * First step of clan creation: a one-line text dialog whose OK button hands the field to
     * confirmCreateClan.
     */
    private void showCreateClanDialog()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(getString(R.string.Clan_Name));

        final EditText input = new EditText(activity);
        InputFilter[] FilterArray = new InputFilter[1];
        // LengthFilter(12) stops input beyond 12 characters as it is typed; sanitizing and
        // validating happen later in confirmCreateClan.
        FilterArray[0] = new InputFilter.LengthFilter(12);
        input.setFilters(FilterArray);
        input.setText("");
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        alert.setView(input);

        // The lambda passes the same EditText instance, so confirmCreateClan reads and rewrites
        // the text the player typed.
        alert.setPositiveButton(getString(R.string.OK), (dialog, whichButton) -> confirmCreateClan(input, dialog, whichButton));

        alert.setNegativeButton(getString(R.string.CANCEL), null);

        AlertDialog dialog = alert.create();

        // Show unfocusable first so the activity's system UI visibility can be copied, then allow focus again
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Requests the soft keyboard to be visible when the dialog window opens. getWindow is
        // called only after create, when the dialog has a window.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Dialog for the account ID to invite. The INVITE_MEMBER button passes the field to
     * inviteMember.
     */
    private void showInviteDialog()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(getString(R.string.Specify_Account_ID));

        final EditText input = new EditText(activity);
        // The number input type shows a numeric keyboard, but the text can still be empty, and
        // inviteMember handles that case.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        alert.setView(input);

        alert.setPositiveButton(getString(R.string.INVITE_MEMBER), (dialog, whichButton) -> inviteMember(input, dialog, whichButton));

        alert.setNegativeButton(getString(R.string.CANCEL), null);

        AlertDialog dialog = alert.create();

        // Show unfocusable first so the activity's system UI visibility can be copied, then allow focus again
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Yes/No confirmation. Only Yes calls joinRandomClan, and No just dismisses.
     */
    private void showJoinRandomDialog()
    {
        new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.Are_You_Sure_))
                .setMessage(getString(R.string.JOIN_RANDOM_CLAN))
                .setPositiveButton(getString(R.string.Yes), (dialog, which) -> joinRandomClan(dialog, which))
                .setNegativeButton(getString(R.string.No), null)
                .show();
    }

    /**
     * Dialog for the contribution amount. OK passes the field to confirmContribution, which builds
     * the second confirmation.
     */
    private void showContributeDialog()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(getString(R.string.Specify_Contribution_Amount));

        final EditText input = new EditText(activity);
        // Prefilled with 100 and fully selected below, so the player can accept the default or
        // type over it.
        input.setText("100");
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // InputRangeFilter is constructed with bounds 0 and 10000. This replaces any filters set
        // earlier on the field.
        input.setFilters(new InputFilter[]{new InputRangeFilter(0, 10000)});
        // The selection is set after the text and filters, so it covers the whole prefilled value.
        input.setSelection(0, input.getText().toString().length());

        alert.setView(input);

        alert.setPositiveButton(getString(R.string.OK), (dialog, whichButton) -> confirmContribution(input, dialog, whichButton));

        alert.setNegativeButton(getString(R.string.CANCEL), null);

        AlertDialog dialog = alert.create();

        // Show unfocusable first so the activity's system UI visibility can be copied, then allow focus again
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Rename dialog prefilled with the current clan name from settings. OK passes the field to
     * confirmSetName.
     */
    private void showSetNameDialog()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(getString(R.string.SET_NAME));

        final EditText input = new EditText(activity);
        // Takes settings.clanName as the starting text and selects it all, so typing replaces the
        // old name.
        input.setText(activity.settings.clanName);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(12);
        input.setFilters(FilterArray);
        input.setSelection(0, input.getText().toString().length());
        alert.setView(input);

        alert.setPositiveButton(getString(R.string.OK), (dialog, whichButton) -> confirmSetName(input, dialog, whichButton));

        alert.setNegativeButton(getString(R.string.CANCEL), null);

        AlertDialog dialog = alert.create();

        // Show unfocusable first so the activity's system UI visibility can be copied, then allow focus again
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();

        dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Shared dialog for removing or banning a member by account ID. Positive bans, neutral only
     * removes, and negative cancels.
     */
    private void showBanDialog()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(getString(R.string.Specify_Account_ID));

        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        alert.setView(input);

        // The two action buttons differ only in the flag that removeClanMember receives.
        alert.setPositiveButton(getString(R.string.BAN), (dialog, whichButton) -> banMember(input, dialog, whichButton));
        alert.setNeutralButton(getString(R.string.REMOVE), (dialog, whichButton) -> removeMember(input, dialog, whichButton));

        alert.setNegativeButton(getString(R.string.CANCEL), null);

        AlertDialog dialog = alert.create();

        // Show unfocusable first so the activity's system UI visibility can be copied, then allow focus again
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Hides all rank-dependent controls and shows placeholder texts while clan info is requested.
     * showClanInfo later restores the right set. It needs the views bound in onCreateView, so it
     * must not run before that.
     */
    private void showLoadingState()
    {
        if (activity == null)
            return;

        createClanLayout.setVisibility(View.GONE);
        joinClanButton.setVisibility(View.GONE);
        joinRandomClanButton.setVisibility(View.GONE);
        statsButton.setVisibility(View.GONE);
        clanHouseButton.setVisibility(View.GONE);
        clanRelationsButton.setVisibility(View.GONE);
        achievementsButton.setVisibility(View.GONE);
        historyButton.setVisibility(View.GONE);
        clanWarHistoryButton.setVisibility(View.GONE);
        leaveClanButton.setVisibility(View.GONE);
        inviteMemberButton.setVisibility(View.GONE);
        viewInvitesButton.setVisibility(View.GONE);
        removeMemberButton.setVisibility(View.GONE);
        motdEditText.setVisibility(View.GONE);
        charLimitText.setVisibility(View.GONE);
        setMotdButton.setVisibility(View.GONE);
        setDescriptionButton.setVisibility(View.GONE);
        setProfilePicButton.setVisibility(View.GONE);
        colorNameButton.setVisibility(View.GONE);
        contributeButton.setVisibility(View.GONE);
        setNameLayout.setVisibility(View.GONE);
        setPermissionsButton.setVisibility(View.GONE);
        copyNameButton.setVisibility(View.GONE);
        copyIdButton.setVisibility(View.GONE);
        clanBansButton.setVisibility(View.GONE);
        buyXpBoostLayout.setVisibility(View.GONE);

        // Name, ID and members show the loading string, and both prices show "---", the same
        // placeholder showClanInfo uses for negative costs.
        nameText.setText(getString(R.string.Loading___));
        idText.setText(getString(R.string.Loading___));
        membersText.setText(getString(R.string.Loading___));
        renamePriceText.setText("---");
        createPriceText.setText("---");
    }

    /**
     * Lays out the two halves of the screen for the given configuration.
     */
    private void applyOrientation(Configuration newConfig)
    {
        // In landscape the halves sit side by side. Width 0 with weight 1 each splits the width
        // equally, so on a 1000-pixel-wide screen each half gets about 500 pixels.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            clanLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            topLayout.setLayoutParams(lp);
            bottomLayout.setLayoutParams(lp);
        }
        else {
            clanLayout.setOrientation(LinearLayout.VERTICAL);
            // In portrait they stack, and height 0 with weight 1 each splits the height equally.
            // The same params object is applied to both halves.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
            topLayout.setLayoutParams(lp);
            bottomLayout.setLayoutParams(lp);
        }
    }

    /**
     * Fills the header and prices and sets every control's visibility from the player's rank. The
     * header branch depends on settings.clanName, not on the name parameter; the name is used only
     * for the colorized title. It is called with real data by onGameStateUpdate and with blank
     * data and Rank.INVALID by onUpdate and onReset.
     */
    @SuppressLint("SetTextI18n")
    private void showClanInfo(String name, byte[] clanColors, String motd, String description, Rank rank,
                              long createClanCost, long renameCost, int members, int maxMembers, int yourClanID)
    {
        if (activity == null)
            return;

        // The header switches to clan mode before any field is filled.
        updateHeaderMode(HeaderMode.CLAN);

        // With a clan, the title is built from name, colors and membership of friendNames and
        // clanNames, and the three info texts are shown. Without one, the title is emptied and
        // those texts hidden.
        if (activity.settings.clanName != null) {
            activity.pendingTitle = DisplayUtils.colorizeText(name, clanColors, activity.friendNames.contains(name), activity.clanNames.contains(name));
            nameText.setText(DisplayUtils.getClanRoleName(getResources(), rank));
            nameText.setVisibility(View.VISIBLE);
            idText.setText("ID: " + yourClanID);
            idText.setVisibility(View.VISIBLE);
            // Shows members over capacity. For example, 12 members with a maximum of 50 gives
            // "members: 12/50", using the localized "members" word.
            membersText.setText(getString(R.string.members) + ": " + members + "/" + maxMembers);
            membersText.setVisibility(View.VISIBLE);
        }
        else {
            activity.pendingTitle = "";
            nameText.setVisibility(View.GONE);
            idText.setVisibility(View.GONE);
            membersText.setVisibility(View.GONE);
        }
        // A negative cost shows "---" instead of a number. Zero still formats as "0".
        renamePriceText.setText((renameCost >= 0) ? NumberFormat.getNumberInstance(Locale.getDefault()).format
                (renameCost) : "---");
        createPriceText.setText((createClanCost >= 0) ? NumberFormat.getNumberInstance(Locale.getDefault())
                .format(createClanCost) : "---");

        // The MOTD editor is reset to visible, focusable, multi-line and limited to 2048
        // characters before the rank switch. The switch may hide it again.
        motdEditText.setVisibility(View.VISIBLE);
        motdEditText.setFocusable(true);
        motdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        motdEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2048)});

        motdEditText.setText(motd);

        charLimitText.setVisibility(View.VISIBLE);
        // The counter shows the new MOTD's length. For example, a 37-character message reads
        // "37/2048".
        charLimitText.setText(motd.length() + "/2048");

        // Each case sets every control explicitly, so the result does not depend on what the
        // screen showed before.
        switch (rank) {
            // Any rank not listed below, including the INVALID rank sent by onUpdate and onReset,
            // counts as having no clan: only the create and join controls are shown.
            default:
                motdEditText.setVisibility(View.GONE);
                charLimitText.setVisibility(View.GONE);
                setMotdButton.setVisibility(View.GONE);
                setDescriptionButton.setVisibility(View.GONE);
                setProfilePicButton.setVisibility(View.GONE);
                colorNameButton.setVisibility(View.GONE);
                contributeButton.setVisibility(View.GONE);
                setNameLayout.setVisibility(View.GONE);
                setPermissionsButton.setVisibility(View.GONE);
                copyNameButton.setVisibility(View.GONE);
                copyIdButton.setVisibility(View.GONE);
                clanBansButton.setVisibility(View.GONE);
                buyXpBoostLayout.setVisibility(View.GONE);
                createClanLayout.setVisibility(View.VISIBLE);
                joinClanButton.setVisibility(View.VISIBLE);
                joinRandomClanButton.setVisibility(View.VISIBLE);
                inviteMemberButton.setVisibility(View.GONE);
                viewInvitesButton.setVisibility(View.GONE);
                removeMemberButton.setVisibility(View.GONE);
                statsButton.setVisibility(View.GONE);
                clanHouseButton.setVisibility(View.GONE);
                clanRelationsButton.setVisibility(View.GONE);
                achievementsButton.setVisibility(View.GONE);
                historyButton.setVisibility(View.GONE);
                clanWarHistoryButton.setVisibility(View.GONE);
                leaveClanButton.setVisibility(View.GONE);
                break;
            // Leader and diamond ranks get every management control, including rename, name
            // coloring and permissions.
            case LEADER:
            case DIAMOND:
                setMotdButton.setVisibility(View.VISIBLE);
                setDescriptionButton.setVisibility(View.VISIBLE);
                setProfilePicButton.setVisibility(View.VISIBLE);
                colorNameButton.setVisibility(View.VISIBLE);
                contributeButton.setVisibility(View.VISIBLE);
                setNameLayout.setVisibility(View.VISIBLE);
                setPermissionsButton.setVisibility(View.VISIBLE);
                copyNameButton.setVisibility(View.VISIBLE);
                copyIdButton.setVisibility(View.VISIBLE);
                clanBansButton.setVisibility(View.VISIBLE);
                buyXpBoostLayout.setVisibility(View.VISIBLE);

                createClanLayout.setVisibility(View.GONE);
                joinClanButton.setVisibility(View.GONE);
                joinRandomClanButton.setVisibility(View.GONE);
                inviteMemberButton.setVisibility(View.VISIBLE);
                viewInvitesButton.setVisibility(View.VISIBLE);
                removeMemberButton.setVisibility(View.VISIBLE);
                statsButton.setVisibility(View.VISIBLE);
                clanHouseButton.setVisibility(View.VISIBLE);
                clanRelationsButton.setVisibility(View.VISIBLE);
                achievementsButton.setVisibility(View.VISIBLE);
                historyButton.setVisibility(View.VISIBLE);
                clanWarHistoryButton.setVisibility(View.VISIBLE);
                leaveClanButton.setVisibility(View.VISIBLE);
                break;
            // Admin and elder ranks lose color-name, rename and permissions but keep membership
            // management.
            case ADMIN:
            case ELDER:
                setMotdButton.setVisibility(View.VISIBLE);
                setDescriptionButton.setVisibility(View.VISIBLE);
                setProfilePicButton.setVisibility(View.VISIBLE);
                colorNameButton.setVisibility(View.GONE);
                contributeButton.setVisibility(View.VISIBLE);
                setNameLayout.setVisibility(View.GONE);
                setPermissionsButton.setVisibility(View.GONE);
                copyNameButton.setVisibility(View.VISIBLE);
                copyIdButton.setVisibility(View.VISIBLE);
                clanBansButton.setVisibility(View.VISIBLE);
                buyXpBoostLayout.setVisibility(View.VISIBLE);

                createClanLayout.setVisibility(View.GONE);
                joinClanButton.setVisibility(View.GONE);
                joinRandomClanButton.setVisibility(View.GONE);
                inviteMemberButton.setVisibility(View.VISIBLE);
                viewInvitesButton.setVisibility(View.VISIBLE);
                removeMemberButton.setVisibility(View.VISIBLE);
                statsButton.setVisibility(View.VISIBLE);
                clanHouseButton.setVisibility(View.VISIBLE);
                clanRelationsButton.setVisibility(View.VISIBLE);
                achievementsButton.setVisibility(View.VISIBLE);
                historyButton.setVisibility(View.VISIBLE);
                clanWarHistoryButton.setVisibility(View.VISIBLE);
                leaveClanButton.setVisibility(View.VISIBLE);
                break;
            // Initiate and member ranks also lose invite, view-invites and remove-member. They
            // keep MOTD, description, picture, contribution, copy, bans, XP boost, the info
            // screens and leave.
            case INITIATE:
            case MEMBER:
                setMotdButton.setVisibility(View.VISIBLE);
                setDescriptionButton.setVisibility(View.VISIBLE);
                setProfilePicButton.setVisibility(View.VISIBLE);
                colorNameButton.setVisibility(View.GONE);
                contributeButton.setVisibility(View.VISIBLE);
                setNameLayout.setVisibility(View.GONE);
                setPermissionsButton.setVisibility(View.GONE);
                copyNameButton.setVisibility(View.VISIBLE);
                copyIdButton.setVisibility(View.VISIBLE);
                clanBansButton.setVisibility(View.VISIBLE);
                buyXpBoostLayout.setVisibility(View.VISIBLE);

                createClanLayout.setVisibility(View.GONE);
                joinClanButton.setVisibility(View.GONE);
                joinRandomClanButton.setVisibility(View.GONE);
                inviteMemberButton.setVisibility(View.GONE);
                viewInvitesButton.setVisibility(View.GONE);
                removeMemberButton.setVisibility(View.GONE);
                statsButton.setVisibility(View.VISIBLE);
                clanHouseButton.setVisibility(View.VISIBLE);
                clanRelationsButton.setVisibility(View.VISIBLE);
                achievementsButton.setVisibility(View.VISIBLE);
                historyButton.setVisibility(View.VISIBLE);
                clanWarHistoryButton.setVisibility(View.VISIBLE);
                leaveClanButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Each of the four helpers below pushes a fixed screen with ADD, so going back returns here.
     * They do not check activity for null.
     */
    private void showAchievements()
    {
        activity.changeState(GameScreen.VIEWING_ACHIEVEMENTS, NavigationAction.ADD);
    }

    private void openClanHistory()
    {
        activity.changeState(GameScreen.VIEWING_CLAN_HISTORY, NavigationAction.ADD);
    }

    private void openClanInvites()
    {
        activity.changeState(GameScreen.VIEWING_CLAN_INVITES, NavigationAction.ADD);
    }

    private void openStats()
    {
        activity.changeState(GameScreen.VIEWING_STATS, NavigationAction.ADD);
    }

    /**
     * Required by RadioGroup.OnCheckedChangeListener. It has no body, so any checked change is
     * ignored.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
    }

    /**
     * Main data callback. Only the final rank parameter and the clan fields are read, and the
     * parameters named unused are ignored. The costs and id are saved first, because later dialogs
     * and the copy-ID button read the fields, not the arguments.
     */
    @Override
    public void onGameStateUpdate(String clanName, byte[] clanColors, String motd, String description,
                                  byte[] colorsUnused, Theme[] themes, int members, int maxMembers, long renameCost, Rank unused2,
                                  long createClanCost, int yourClanID, boolean newMail, Rank unused5, int unused3, String unused4,
                                  int unused_zoom, int unused_cash, String unused_cashToken, byte[] unused_auth, Date serverDate,
                                  Rank rank, int state)
    {
        // createCost feeds the affordability check in confirmCreateClan, and renameCost is shown
        // in confirmSetName.
        this.createCost = createClanCost;
        this.renameCost = renameCost;
        this.clanId = yourClanID;
        showClanInfo(clanName, clanColors, motd, description, rank, createClanCost, renameCost, members,
                maxMembers, yourClanID);
    }

    /**
     * Redraws the no-clan state using the last known costs. The 1000 maximum and -1 id are only
     * shown if settings still hold a clan name.
     */
    @Override
    public void onUpdate()
    {
        showClanInfo("", new byte[0], "", "", Rank.INVALID, createCost, renameCost, 0, 1000, -1);
    }

    /**
     * Stores the reported clan id, then blanks the screen and asks for fresh clan info. The other
     * arguments are not used.
     */
    @Override
    public void onDataReceived(String name, byte[] colors, Rank rejoinTokenSent, int clanID)
    {
        if (activity == null)
            return;

        clanId = clanID;

        showLoadingState();
        activity.account.requestOwnClanInfo();
    }

    /**
     * Any change of this flag triggers the same blank-and-reload as onDataReceived.
     */
    @Override
    public void onBooleanChanged(boolean needPlayToken)
    {
        if (activity == null)
            return;

        showLoadingState();
        activity.account.requestOwnClanInfo();
    }

    @Override
    public void onTextMessage(String from, boolean authenticated, String text)
    {
    }

    /**
     * Settings and cosmetics updates are not relevant to this screen, so the body is empty.
     */
    @Override
    public void onSettingsUpdate(MatchStats unused, PlayerRecord totalMatchSettings, Set<Avatar> av2,
                                 String topPlayers, String tournamentName,
                                 byte[] unusedColors, int matchCount, long timeWarpRemaining, int backgroundColor,
                                 long idRemaining, boolean deathScreenDuration, Set<EjectType> timerCount,
                                 boolean anyCommDiscord, Set<Integer> unusedWinnerScore,
                                 Map<Byte, Pet> attachmentThemes,
                                 Set<Hat>
                                         matchDuration, Set<ParticleType> attachments, Set<Halo> teamList,
                                 Set<Integer> tournamentFinished,
                                 boolean cosmeticsRank, Set<Integer> endMatch, int cosmeticsIndex,
                                 boolean isPremium)
    {
    }

    /**
     * Dispatches by comparing the clicked view to each bound field by reference. Actions with
     * their own logic run here, and the rest open dialogs or push screens with ADD.
     */
    @Override
    public void onClick(final View v)
    {
        // Identity checks only match views bound in onCreateView. A view not listed falls through,
        // and nothing happens.
        if (v == createClanButton)
            showCreateClanDialog();
        else if (v == inviteMemberButton)
            showInviteDialog();
        else if (v == viewInvitesButton)
            openClanInvites();
        else if (v == removeMemberButton)
            showBanDialog();
        else if (v == joinClanButton)
            activity.showClanIdDialog();
        else if (v == joinRandomClanButton)
            showJoinRandomDialog();
        else if (v == statsButton)
            openStats();
        else if (v == clanHouseButton)
            activity.changeState(GameScreen.CLAN_HOUSE, NavigationAction.ADD);
        else if (v == clanRelationsButton)
            activity.changeState(GameScreen.CLAN_RELATIONS, NavigationAction.ADD);
        else if (v == achievementsButton)
            showAchievements();
        else if (v == historyButton)
            openClanHistory();
        else if (v == leaveClanButton)
            activity.confirmLeaveClan(clanId);
        else if (v == doneButton)
            activity.onBackPressed();
        else if (v == setMotdButton) {
            // Shows the loading state, then sends the editor's text as the new MOTD.
            showLoadingState();
            activity.account.updateClanMotd(motdEditText.getText().toString());
        }
        else if (v == setDescriptionButton) {
            // The description screen opens with a colorized title built from the stored clan name
            // and colors, with both flags false.
            SettingsManager settings = activity.settings;
            activity.pendingTitle = DisplayUtils.colorizeText(settings.clanName, settings.clanColors, false, false);
            activity.changeState(GameScreen.PLAYER_CLAN, NavigationAction.ADD);
        }
        else if (v == setProfilePicButton) {
            // Select goes to skin upload, and Reset clears the clan picture through
            // resetProfilePic.
            new AlertDialog.Builder(activity)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.SET_PROFILE_PIC))
                    .setPositiveButton(getString(R.string.Select), (dialog, which) -> selectProfilePic(dialog, which))
                    .setNegativeButton(getString(R.string.Reset), (dialog, which) -> resetProfilePic(dialog, which))
                    .show();
        }
        else if (v == contributeButton)
            showContributeDialog();
        else if (v == setNameButton)
            showSetNameDialog();
        else if (v == colorNameButton) {
            // Tells the color screen, through its static mode, that the clan name is being
            // colored, before the state change.
            ColorNameFragment.mode = ProfileCategory.CLAN;
            activity.changeState(GameScreen.COLORING_NAME, NavigationAction.ADD);
        }
        else if (v == setPermissionsButton)
            activity.changeState(GameScreen.CLAN_PERMISSIONS, NavigationAction.ADD);
        else if (v == copyNameButton) {
            // Copies activity.pendingTitle, the colorized clan name built by onResume or
            // showClanInfo. A missing clipboard service or a thrown exception ends in an error
            // toast instead.
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                try {
                    clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.COPY_NAME), activity.pendingTitle));
                    Toast.makeText(activity, getString(R.string.Copied_to_clipboard_), Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    Toast.makeText(activity, getString(R.string.ERROR) + " " + ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            else
                Toast.makeText(activity, getString(R.string.ERROR), Toast.LENGTH_SHORT).show();
        }
        else if (v == copyIdButton) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                try {
                    // Copies the numeric id as text. For example, clan 4821 copies "4821", and
                    // before any data arrives it copies "-1".
                    clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.COPY_ID), "" + clanId));
                    Toast.makeText(activity, getString(R.string.Copied_to_clipboard_), Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    Toast.makeText(activity, getString(R.string.ERROR) + " " + ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            else
                Toast.makeText(activity, getString(R.string.ERROR), Toast.LENGTH_SHORT).show();
        }
        else if (v == clanBansButton)
            activity.changeState(GameScreen.CLAN_BANS, NavigationAction.ADD);
        else if (v == buyXpBoostButton)
            activity.changeState(GameScreen.BUY_CLAN_XP_BOOST_MENU, NavigationAction.ADD);
        else if (v == clanWarHistoryButton) {
            // Like the description screen, but falls back to an empty title when there is no clan
            // name.
            SettingsManager settings = activity.settings;
            if (settings.clanName != null)
                activity.pendingTitle = DisplayUtils.colorizeText(settings.clanName, settings.clanColors, false, false);
            else
                activity.pendingTitle = "";
            activity.changeState(GameScreen.CLAN_WAR_HISTORY, NavigationAction.ADD);
        }
    }

    /**
     * Re-applies the split layout when the device rotates, so the layout follows the new
     * orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        applyOrientation(newConfig);
    }

    /**
     * Inflates the layout and binds every view field. Each ID must exist in fragment_my_clan and
     * match the cast type, or the lookups or casts fail.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_my_clan, container, false);
        // The superclass binds its own header views from the same inflated layout before the
        // fields here are filled.
        super.bindViews(view);

        nameText = (TextView) view.findViewById(R.id.tvName);
        idText = (TextView) view.findViewById(R.id.tvID);
        membersText = (TextView) view.findViewById(R.id.tvMembers);
        renamePriceText = (TextView) view.findViewById(R.id.tvRenamePrice);
        createPriceText = (TextView) view.findViewById(R.id.tvCreatePrice);
        charLimitText = (TextView) view.findViewById(R.id.tvCharLimit);

        doneButton = (Button) view.findViewById(R.id.bDone);
        createClanButton = (Button) view.findViewById(R.id.bCreateClan);
        createClanLayout = (RelativeLayout) view.findViewById(R.id.rlCreateClan);
        inviteMemberButton = (Button) view.findViewById(R.id.bInviteMember);
        viewInvitesButton = (Button) view.findViewById(R.id.bViewInvites);
        removeMemberButton = (Button) view.findViewById(R.id.bRemoveMember);
        joinClanButton = (Button) view.findViewById(R.id.bJoinClan);
        joinRandomClanButton = (Button) view.findViewById(R.id.bJoinRandomClan);
        leaveClanButton = (Button) view.findViewById(R.id.bLeaveClan);
        statsButton = (Button) view.findViewById(R.id.bStats);
        clanHouseButton = (Button) view.findViewById(R.id.bClanHouse);
        clanRelationsButton = (Button) view.findViewById(R.id.bClanRelations);
        achievementsButton = (Button) view.findViewById(R.id.bAchievements);
        historyButton = (Button) view.findViewById(R.id.bHistory);
        clanWarHistoryButton = (Button) view.findViewById(R.id.bClanWarHistory);
        setNameButton = (Button) view.findViewById(R.id.bSetName);
        setNameLayout = (RelativeLayout) view.findViewById(R.id.rlSetName);
        colorNameButton = (ImageButton) view.findViewById(R.id.ibColorName);
        setPermissionsButton = (Button) view.findViewById(R.id.bSetPermissions);
        copyNameButton = (Button) view.findViewById(R.id.bCopyName);
        copyIdButton = (Button) view.findViewById(R.id.bCopyID);
        clanBansButton = (Button) view.findViewById(R.id.bClanBans);
        setMotdButton = (Button) view.findViewById(R.id.bSetMOTD);
        setDescriptionButton = (Button) view.findViewById(R.id.bSetDescription);
        setProfilePicButton = (Button) view.findViewById(R.id.bSetProfilePic);
        contributeButton = (Button) view.findViewById(R.id.bContribute);
        motdEditText = (EditText) view.findViewById(R.id.etMOTD);
        buyXpBoostButton = (Button) view.findViewById(R.id.bBuyClanXPBoost);
        buyXpBoostLayout = (RelativeLayout) view.findViewById(R.id.rlBuyClanXPBoost);
        clanLayout = (LinearLayout) view.findViewById(R.id.llClan);
        topLayout = (LinearLayout) view.findViewById(R.id.llTop);
        bottomLayout = (LinearLayout) view.findViewById(R.id.llBottom);

        return view;
    }

    /**
     * Unregisters from the activity's event list; onResume registers again, so events only arrive
     * while the fragment is resumed.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        activity.pendingEvents.removeListener(this);
    }

    /**
     * Prepares the screen each time it comes to the front. It marks the activity's player type as
     * clan, sets the title, blanks the controls, registers for events, then requests the clan
     * info.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        // The title comes from settings here, because fresh server data has not yet arrived.
        activity.playerType = OwnerType.CLAN;
        SettingsManager settings = activity.settings;
        if (settings.clanName != null) {
            activity.pendingTitle = DisplayUtils.colorizeText(settings.clanName, settings.clanColors, false, false);
        }
        else {
            activity.pendingTitle = "";
        }

        // Controls stay hidden until an update calls showClanInfo, so a stale rank's buttons never
        // show during the reload.
        showLoadingState();
        updateHeaderMode(HeaderMode.CLAN);
        // The listener is added before the request is sent, so a reply delivered to registered
        // listeners is not missed.
        activity.pendingEvents.addListener(this);
        activity.account.requestOwnClanInfo();
    }

    /**
     * Wires every button to onClick, adds the MOTD watcher and sets the first layout orientation.
     * It runs after onCreateView, so all fields are already bound.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        createClanButton.setOnClickListener(this);
        joinClanButton.setOnClickListener(this);
        inviteMemberButton.setOnClickListener(this);
        viewInvitesButton.setOnClickListener(this);
        removeMemberButton.setOnClickListener(this);
        joinRandomClanButton.setOnClickListener(this);
        leaveClanButton.setOnClickListener(this);
        statsButton.setOnClickListener(this);
        clanHouseButton.setOnClickListener(this);
        clanRelationsButton.setOnClickListener(this);
        achievementsButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
        clanWarHistoryButton.setOnClickListener(this);
        setMotdButton.setOnClickListener(this);
        setDescriptionButton.setOnClickListener(this);
        setProfilePicButton.setOnClickListener(this);
        contributeButton.setOnClickListener(this);
        setNameButton.setOnClickListener(this);
        colorNameButton.setOnClickListener(this);
        setPermissionsButton.setOnClickListener(this);
        copyNameButton.setOnClickListener(this);
        copyIdButton.setOnClickListener(this);
        clanBansButton.setOnClickListener(this);
        buyXpBoostButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        // Only afterTextChanged does work; the other two watcher methods are required by the
        // interface and left empty.
        motdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s)
            {
                if (activity == null)
                    return;

                charLimitText.setText(s.toString().length() + "/2048");
                // Every MOTD keystroke, including setText calls from showClanInfo, updates the
                // counter and calls resetMatchTimer on the game client.
                activity.gameClient.resetMatchTimer();
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {
            }
        });

        // Uses the current configuration, so the first layout matches the orientation without
        // waiting for a configuration change.
        applyOrientation(getResources().getConfiguration());
    }

    /**
     * Same blank no-clan redraw as onUpdate, keeping the last known costs.
     */
    @Override
    public void onReset()
    {
        showClanInfo("", new byte[0], "", "", Rank.INVALID, createCost, renameCost, 0, 1000, -1);
    }

    /**
     * The remaining GameListener callbacks do nothing on this screen.
     */
    @Override
    public void onFlagChanged(String key, boolean isChecked)
    {
    }

    @Override
    public void onIntChanged(String key, int val)
    {
    }

    @Override
    public void onPurchases(List<PurchaseRecord> purchased)
    {
    }
}
