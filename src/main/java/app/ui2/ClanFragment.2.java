package app.ui2;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import app.account.AccountSettings;
import app.dialog.DialogHelper;
import app.game.ElementType;
import app.game.GuildRank;
import app.game.SessionStats;
import app.text.AccountIdTextWatcher;
import app.util.GameUtils;
import settings.PlayerStatsListener;
import settings.ServerResponseHandler;
import settings.SessionListener;
import settings.ViewHelpers;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.widgets.EditTextSelectable;

/**
 * Shows the clan named by activity.clanName in one of three states: not in a clan (empty name),
 * loading (clanId still -1), or loaded from the last onAccountDetails call.
 */
public class ClanFragment extends ThemedFragment implements View.OnClickListener, PlayerStatsListener, View.OnLongClickListener, SessionListener
{
    public LinearLayout topLayout;
    public LinearLayout bottomLayout;
    public TextView nameView;
    public TextView idView;
    public TextView creatorView;
    public TextView profileView;
    public TextView membersView;
    public RelativeLayout descriptionLayout;
    public TextView allyView;
    public TextView enemyView;
    public TextView privateView;
    public TextView publicView;
    public TextView vetView;
    public Button copyIdButton;
    public Button statsButton;
    public Button achievementsButton;
    public Button warHistoryButton;
    public Button joinButton;
    public Button setDescriptionButton;
    public Button doneButton;
    public TextView charLimitView;
    public ImageButton colorButton;
    public LinearLayout setDescriptionLayout;
    public ImageView profileImage;
    public LinearLayout clanLayout;
    public EditTextSelectable profileEdit;
    public final AccountIdTextWatcher textWatcher = new AccountIdTextWatcher(11, this);

    /**
     * -1 means no clan details have arrived yet; refreshViews shows "Loading" placeholders until
     * it changes.
     */
    public int clanId = -1;

    public int memberCount = 1;
    public int maxMembers = 1000;
    public String profileText = "";
    public int emblemId = 0;
    public CharSequence creatorDisplayName = "";
    public int creatorLevel = -1;
    public Date creationDate = new Date();
    /**
     * Stays -1 until details arrive; the VET badge is shown only for values above 0.
     */
    public int vetYears = -1;
    public String creatorAccount = "";
    public boolean isPublic = false;
    public boolean awaitingSave = false;
    public byte[] profileData = new byte[0];
    public ElementType[] profileTags = new ElementType[]{ElementType.NONE};

    static public final int DEFAULT_LEVEL = 0;

    @Override
    public View I0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_player_clan, container, false);

        nameView = v.findViewById(R.id.tvName);
        idView = v.findViewById(R.id.tvID);
        membersView = v.findViewById(R.id.tvMembers);
        creatorView = v.findViewById(R.id.tvCreator);
        profileView = v.findViewById(R.id.tvProfile);
        profileEdit = v.findViewById(R.id.etProfile);
        descriptionLayout = v.findViewById(R.id.rlClanDescription);
        allyView = v.findViewById(R.id.tvAlly);
        enemyView = v.findViewById(R.id.tvEnemy);
        vetView = v.findViewById(R.id.tvVET);
        charLimitView = v.findViewById(R.id.tvCharLimit);
        colorButton = v.findViewById(R.id.ibColor);
        profileImage = v.findViewById(R.id.ivProfile);
        doneButton = v.findViewById(R.id.bDone);
        copyIdButton = v.findViewById(R.id.bCopyID);
        statsButton = v.findViewById(R.id.bStats);
        achievementsButton = v.findViewById(R.id.bAchievements);
        warHistoryButton = v.findViewById(R.id.bClanWarHistory);
        joinButton = v.findViewById(R.id.bJoinClan);
        setDescriptionButton = v.findViewById(R.id.bSetDescription);
        setDescriptionLayout = v.findViewById(R.id.llSetDescription);
        publicView = v.findViewById(R.id.tvPublic);
        privateView = v.findViewById(R.id.tvPrivate);

        clanLayout = v.findViewById(R.id.llClan);
        topLayout = v.findViewById(R.id.llTop);
        bottomLayout = v.findViewById(R.id.llBottom);

        return v;
    }

    @Override
    public void N0()
    {
        // Removing the observer here pairs with the add in O0, so no details are delivered while
        // the screen is paused.
        U = true;

        activity.observers.remove(this);
    }

    @Override
    public void O0()
    {
        U = true;

        // Refresh before the request goes out, so the loading placeholders are on screen while the
        // reply is pending.
        this.refreshViews();

        activity.screenMode = 2;
        activity.observers.add(this);
        HashMap params = new HashMap<>();
        params.put("clanName", activity.clanName.toString());
        activity.networkClient.callApi("GetClanInfo", params, 1, new ServerResponseHandler(activity.networkClient, 4));
    }

    @Override
    public void S0(View view, Bundle savedInstanceState)
    {
        copyIdButton.setOnClickListener(this);
        statsButton.setOnClickListener(this);
        achievementsButton.setOnClickListener(this);
        warHistoryButton.setOnClickListener(this);
        joinButton.setOnClickListener(this);
        setDescriptionButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        colorButton.setOnLongClickListener(this);
        // Starts disabled. The color button refuses to work while this is enabled, so styling is
        // only possible on a saved profile.
        setDescriptionButton.setEnabled(false);
        doneButton.setOnClickListener(this);
        profileView.setMovementMethod(new ScrollingMovementMethod());
        profileEdit.clearButton = colorButton;
        profileEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // The profile text is capped at 1024 characters as typed.
        profileEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1024)});
        profileEdit.addTextChangedListener(textWatcher);

        // onConfigurationChanged only covers later rotations, so the current orientation is
        // applied once here.
        applyOrientation(x0().getConfiguration());
    }

    /**
     * Stores the clan details, computes the veteran years, confirms a pending save, tints the
     * layout if allowed, then redraws.
     */
    @Override
    public void onAccountDetails(int clanMemberCount, int clanMaxMemberCount, int clanId, int emblemId, int creatorLevel, int signUpDaysAgo, int clanColor, long cryptons, long clanCoins, String creatorAccount, String email, String profileText, String creatorDisplayName, Date creationDate, GuildRank leaderRank, GuildRank elderRank, GuildRank officerRank, boolean clanIsPublic, boolean canChangeClanColor, byte[] secondColors, byte[] text_data, byte[] colors_data, ElementType[] styles_data)
    {
        this.clanId = clanId;
        this.memberCount = clanMemberCount;
        this.maxMembers = clanMaxMemberCount;
        this.profileText = profileText;
        this.profileData = text_data;
        this.profileTags = styles_data;
        this.emblemId = emblemId;
        this.creatorDisplayName = GameUtils.createColoredSpannable(creatorDisplayName, false, colors_data);
        this.creatorLevel = creatorLevel;
        this.creationDate = creationDate;
        Date now = new Date();
        // Using the US locale keeps the calendar Gregorian whatever the device locale, so the year
        // arithmetic below holds.
        Calendar then = Calendar.getInstance(Locale.US);
        then.setTime(creationDate);
        Calendar nowCal = Calendar.getInstance(Locale.US);
        nowCal.setTime(now);
        // This counts whole years since creation. If the anniversary has not yet come this year,
        // one is subtracted. For example, a creation month of 8 and a current month of 3 with a
        // year difference of 4 gives 3.
        int newVetYears = nowCal.get(Calendar.YEAR) - then.get(Calendar.YEAR);
        if (then.get(Calendar.MONTH) > nowCal.get(Calendar.MONTH) || (then.get(Calendar.MONTH) == nowCal.get(Calendar.MONTH) && then.get(Calendar.DATE) > nowCal.get(Calendar.DATE)))
            newVetYears--;
        this.vetYears = newVetYears;
        this.creatorAccount = creatorAccount;
        this.isPublic = clanIsPublic;

        // awaitingSave is set by the save click, so the next details reply is taken as
        // confirmation that the profile was stored.
        if (awaitingSave)
        {
            awaitingSave = false;
            DialogHelper.showDialog(activity, A0(R.string.Information), A0(R.string.Saved_), A0(R.string.OK), null);
        }

        if (canChangeClanColor && activity.gameState.showClanColors)
        {
            // & binds tighter than |, so this keeps only the RGB of clanColor and replaces its
            // alpha with BACKGROUND_ALPHA.
            int backgroundColor = GameUtils.BACKGROUND_ALPHA | 0xFFFFFF & clanColor;
            tintView(clanLayout, backgroundColor);
        }

        refreshViews();
    }

    /**
     * Landscape puts the two halves side by side with equal width. Portrait stacks them with equal
     * height. Each gets size 0 and weight 1.
     */
    void applyOrientation(Configuration config)
    {
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            clanLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams newLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            topLayout.setLayoutParams(newLayoutParams);
            bottomLayout.setLayoutParams(newLayoutParams);
        }
        else
        {
            clanLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams newLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
            topLayout.setLayoutParams(newLayoutParams);
            bottomLayout.setLayoutParams(newLayoutParams);
        }
    }

    void refreshViews()
    {
        if (activity.clanName.length() == 0)
        {
            nameView.setText(x0().getString(R.string.Not_in_a_clan_));
            idView.setVisibility(View.GONE);
            membersView.setVisibility(View.GONE);
            creatorView.setVisibility(View.GONE);
            profileView.setVisibility(View.GONE);
            descriptionLayout.setVisibility(View.GONE);
            profileImage.setVisibility(View.GONE);
            copyIdButton.setVisibility(View.GONE);
            statsButton.setVisibility(View.GONE);
            achievementsButton.setVisibility(View.GONE);
            warHistoryButton.setVisibility(View.GONE);
            joinButton.setVisibility(View.GONE);
            setDescriptionLayout.setVisibility(View.GONE);
            charLimitView.setVisibility(View.GONE);
            allyView.setVisibility(View.GONE);
            enemyView.setVisibility(View.GONE);
            publicView.setVisibility(View.GONE);
            privateView.setVisibility(View.GONE);
            vetView.setVisibility(View.GONE);
        }
        else
        {
            nameView.setText(activity.clanName);

            // Clan name known but details not loaded yet.
            if (clanId == -1)
            {
                idView.setText(A0(R.string.Loading___));
                creatorView.setText(A0(R.string.Loading___));
                membersView.setText(A0(R.string.Loading___));
                profileView.setText(A0(R.string.Loading___));
                profileView.setVisibility(View.VISIBLE);
                descriptionLayout.setVisibility(View.GONE);
                charLimitView.setVisibility(View.GONE);
                setDescriptionLayout.setVisibility(View.GONE);
                profileImage.setImageResource(android.R.drawable.ic_menu_gallery);
                profileImage.setVisibility(View.VISIBLE);
                allyView.setVisibility(View.GONE);
                enemyView.setVisibility(View.GONE);
                publicView.setVisibility(View.GONE);
                privateView.setVisibility(View.GONE);
                vetView.setVisibility(View.GONE);
            }
            else
            {
                ViewHelpers.appendIntToText(new StringBuilder("ID: "), clanId, idView);
                creatorView.setText(TextUtils.concat(A0(R.string.Creator), " ", creatorDisplayName, " - ", "" + creatorLevel));
                ViewHelpers.appendIntToText(new StringBuilder().append(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault()).format(creationDate)).append(" | ").append(A0(R.string.members)).append(" ").append(memberCount).append("/"), maxMembers, membersView);

                // The watcher is detached so this programmatic replacement is not passed to it as
                // a user edit.
                profileEdit.removeTextChangedListener(textWatcher);
                profileEdit.setText(GameUtils.applyPerCharStyles(profileText, profileData, profileTags, activity, false));
                profileEdit.addTextChangedListener(textWatcher);

                // The editor is shown only when the signed-in account is the clan creator. A null
                // account name never matches.
                descriptionLayout.setVisibility((activity.gameState.accountName != null && activity.gameState.accountName.equals(creatorAccount)) ? View.VISIBLE : View.GONE);

                profileView.setText(GameUtils.applyPerCharStyles(profileText, profileData, profileTags, activity, false));
                // Non-creators get the read-only text, and only if it is non-empty. The creator
                // sees the editor instead.
                profileView.setVisibility(profileText.length() > 0 && (activity.gameState.accountName == null || !activity.gameState.accountName.equals(creatorAccount)) ? View.VISIBLE : View.GONE);

                allyView.setVisibility(activity.allies.contains(creatorAccount) ? View.VISIBLE : View.GONE);
                enemyView.setVisibility(activity.enemies.contains(creatorAccount) ? View.VISIBLE : View.GONE);
                publicView.setVisibility(isPublic ? View.VISIBLE : View.GONE);
                privateView.setVisibility(!isPublic ? View.VISIBLE : View.GONE);

                if (vetYears > 0)
                {
                    ViewHelpers.appendIntToText(new StringBuilder().append(A0(R.string.VET)).append(" "), vetYears, vetView);
                    vetView.setTextColor(GameUtils.getLevelColor(vetYears));
                    vetView.setVisibility(View.VISIBLE);
                }
                else
                    vetView.setVisibility(View.GONE);

                // An emblem id of 0 means no emblem. If the cache returns null, the image keeps
                // whatever it showed before, for example the gallery placeholder from the loading
                // state.
                if (this.emblemId != 0)
                {
                    Bitmap emblem = activity.emblemCache.getEmblem(this.emblemId, new ResponseCallback(3, this));
                    if (null != emblem)
                    {
                        profileImage.setImageBitmap(emblem);
                        profileImage.setVisibility(View.VISIBLE);
                    }
                }
                else
                    profileImage.setVisibility(View.GONE);
            }

            // These apply to both the loading and loaded states.
            idView.setVisibility(View.VISIBLE);
            creatorView.setVisibility(View.VISIBLE);
            membersView.setVisibility(View.VISIBLE);
            copyIdButton.setVisibility(View.VISIBLE);
            statsButton.setVisibility(View.VISIBLE);
            achievementsButton.setVisibility(View.VISIBLE);
            warHistoryButton.setVisibility(View.VISIBLE);
            joinButton.setVisibility(View.VISIBLE);
            // Same creator check as the description editor, so the save row and character counter
            // appear only with it.
            setDescriptionLayout.setVisibility((activity.gameState.accountName != null && activity.gameState.accountName.equals(creatorAccount)) ? View.VISIBLE : View.GONE);
            charLimitView.setVisibility((activity.gameState.accountName != null && activity.gameState.accountName.equals(creatorAccount)) ? View.VISIBLE : View.GONE);
        }

        // The color button looks active only when the editor is visible and has a non-empty
        // selection. These are the same conditions onClick checks.
        boolean hasSelection = (descriptionLayout.getVisibility() == View.VISIBLE && profileEdit.getSelectionStart() != profileEdit.getSelectionEnd());
        colorButton.setAlpha(hasSelection ? 1f : .75f);
    }

    @Override
    public void onClick(View v)
    {
        if (v == statsButton)
            activity.sendRequest((byte) 17, (byte) 0);
        else if (v == achievementsButton)
            activity.sendRequest((byte) 18, (byte) 0);
        else if (v == warHistoryButton)
            activity.sendRequest((byte) 67, (byte) 0);
        else if (v == joinButton)
        {
            new AlertDialog.Builder(activity)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(A0(R.string.Are_You_Sure_))
                    .setMessage(A0(R.string.JOIN_CLAN) + ": " + activity.clanName)
                    .setPositiveButton(A0(R.string.Yes), new ConfirmDialogListener(this, 0))
                    .setNegativeButton(A0(R.string.No), null).show();
        }
        else if (v == setDescriptionButton)
        {
            // The save button is disabled and the editor shows "Loading" until the next details
            // reply redraws it with the stored text.
            setDescriptionButton.setEnabled(false);
            activity.networkClient.updateClanProfile(profileEdit.getText().toString(), profileData, profileTags, this);
            // Set after the request is issued. onAccountDetails clears it and shows the "Saved"
            // dialog.
            awaitingSave = true;
            profileEdit.removeTextChangedListener(textWatcher);
            profileEdit.setText(A0(R.string.Loading___));
            profileEdit.addTextChangedListener(textWatcher);
            charLimitView.setText("");
        }
        else if (v == colorButton)
        {
            // Unsaved edits are checked first, so the selection is only read against text whose
            // styling data matches.
            if (setDescriptionButton.isEnabled())
                activity.showMessage(Toast.LENGTH_SHORT, A0(R.string.Save_the_profile_first));
            else if (descriptionLayout.getVisibility() != View.VISIBLE || profileEdit.getSelectionStart() == profileEdit.getSelectionEnd())
                activity.showMessage(Toast.LENGTH_SHORT, A0(R.string.Select_some_text_first));
            else
            {
                String text = profileEdit.getText().toString();
                int selectIndex = profileEdit.getSelectionStart();
                int selectEnd = profileEdit.getSelectionEnd();
                // The selection is clamped into 0..length with end not before start. For example,
                // start -1 and end 40 on a 30-character text become 0..30.
                selectIndex = selectIndex < 0 ? 0 : selectIndex;
                selectIndex = selectIndex > text.length() ? text.length() : selectIndex;
                selectEnd = selectEnd < selectIndex ? selectIndex : selectEnd;
                selectEnd = selectEnd > text.length() ? text.length() : selectEnd;
                // All of ColorNameFragment's static inputs are filled before request 54 is sent.
                ColorNameFragment.colorType = 6;
                ColorNameFragment.defaultName = text.substring(selectIndex, selectEnd);
                int selectLength = selectEnd - selectIndex;

                // positions past the end of the stored data get default values
                byte[] allColors = this.profileData;
                byte[] selectedColors = new byte[selectLength];
                for (int i = selectIndex; i < selectEnd; i++)
                    selectedColors[i - selectIndex] = i < allColors.length ? allColors[i] : (byte) -1;
                ColorNameFragment.defaultColors = selectedColors;

                // Per-character style tags are sliced with the same bounds as the colors above.
                ElementType[] allTags = this.profileTags;
                ElementType[] selectedTags = new ElementType[selectLength];
                for (int i = selectIndex; i < selectEnd; i++)
                    selectedTags[i - selectIndex] = i < allTags.length ? allTags[i] : ElementType.NONE;
                ColorNameFragment.defaultStyles = selectedTags;

                // The selection start goes into savedSaveIndex and the end into savedLoadIndex.
                ColorNameFragment.savedSaveIndex = selectIndex;
                ColorNameFragment.savedLoadIndex = selectEnd;
                activity.sendRequest((byte) 54, (byte) 0);
            }
        }
        else if (v == copyIdButton)
        {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // The numeric clan id is copied as plain text.
            ClipData clip = ClipData.newPlainText(A0(R.string.COPY_ID), clanId + "");
            clipboard.setPrimaryClip(clip);
            activity.showMessage(Toast.LENGTH_SHORT, A0(R.string.Copied_to_clipboard_));
        }
        else if (v == doneButton)
            activity.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        U = true;

        applyOrientation(newConfig);
    }

    @Override
    public void onChatReceived(String from, String text, boolean clanChat)
    {

    }

    @Override
    public boolean onLongClick(View v)
    {
        if (v == colorButton)
        {
            new AlertDialog.Builder(activity)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(A0(R.string.Are_You_Sure_))
                    .setMessage(A0(R.string.RESET) + " " + A0(R.string.PROFILE_COLOR) + " + " + A0(R.string.FONT))
                    .setPositiveButton(A0(R.string.Yes), new ConfirmDialogListener(this, 1))
                    .setNegativeButton(A0(R.string.No), null).show();
            // Returning true consumes the long press, so no click on the color button follows it.
            return true;
        }

        return false;
    }

    @Override
    public void onConnectionChanged(boolean reconnecting)
    {

    }

    @Override
    public void onNameChanged(String displayName)
    {

    }

    @Override
    public void onCoinsChanged(int clanId1)
    {
        // Only the field changes here; the views are not redrawn until the next refresh.
        this.clanId = clanId1;
    }

    @Override
    public void onPurchasesChanged(ArrayList purchaseList, boolean noAdsCheckBox)
    {

    }

    @Override
    public void onStatsLoaded(SessionStats accountStatistics, AccountSettings accountSettings, Set friends, String clan, String availableSkins, byte[] purchasedSkins, boolean hasPremium, Set playerTypeChanges, boolean eggHatchReady, HashSet favorites, HashMap ratings, Set completedAchievements, Set eventQuests, Set wallStickers, HashSet eventStickers, boolean spinDay, HashSet chatSpammers, boolean refreshLeaders)
    {

    }

    @Override
    public void onStatusChanged(int half, String time)
    {

    }

    @Override
    public void onDisconnected()
    {

    }

    @Override
    public void onReset()
    {

    }
}
