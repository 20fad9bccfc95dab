/*
 * Displays one clan's profile: name, ID, creator, creation date with member count, veteran years,
 * emblem and description. It also lets the viewer whose alias matches the reported name edit the
 * description and recolour a selected span. onResume registers for events and requests clan info
 * for activity.pendingTitle. onGameStateUpdate stores the reply in fields and calls refreshView,
 * which renders only from those fields. Saving sends updateClanProfile and sets savePending so the
 * next state update shows a "Saved" dialog. The colour button hands the selected text and its
 * colour and font slices to ColorNameFragment through static fields before navigating there.
 */
package software.torrozo.nebulous.application;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.game.EjectType;
import app.game.Halo;
import app.game.Hat;
import app.game.MatchStats;
import app.game.Avatar;
import app.game.ParticleType;
import app.game.Pet;
import app.game.PlayerRecord;
import app.game.Rank;
import app.game.Theme;
import app.model.AccountApi;
import app.model.GameListener;
import app.model.GameScreen;
import app.model.OwnerType;
import app.model.ProfileCategory;
import app.model.PurchaseRecord;
import app.dialog.DialogHelper;
import app.util.DisplayUtils;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.widgets.EditTextSelectable;

public class PlayerClanFragment extends BaseGameFragment implements View.OnClickListener, GameListener, View.OnLongClickListener, AccountApi.ProfileCallback
{
    public final static String CLASS_NAME = PlayerClanFragment.class.getName();
    LinearLayout llClan;
    TextView tvName, tvId, tvMembers, tvCreator, tvProfile, tvAlly, tvEnemy, tvPublic, tvPrivate, tvVet, tvCharLimit;
    ImageView ivProfile;
    Button bCopyId, bStats, bAchievements, bClanWarHistory, bDone, bJoinClan, bSetDescription;
    EditTextSelectable etProfile;
    LinearLayout llTop, llBottom, llSetDescription;
    RelativeLayout rlClanDescription;
    ImageButton ibColor;

    /**
     * -1 means clan details have not arrived; refreshView then shows loading placeholders instead
     * of data.
     */
    int clanId = -1;
    int memberCount = 1;
    int maxMembers = 1000;
    private String profileName = "";
    private int emblemId = 0;
    private CharSequence creatorName = "";
    private int creatorId = -1;
    private Date creationDate = new Date();
    private int vetLevel = -1;
    private String myName = "";
    private boolean isPublic = false;
    /**
     * Set when a description save is sent and cleared by the next onGameStateUpdate, which then
     * shows the confirmation dialog once.
     */
    private boolean savePending = false;
    /**
     * Per-character colour bytes for the description; onClick slices it with the same start and
     * end offsets as the text.
     */
    private byte[] prolileBytes = new byte[0];
    /**
     * Per-character font styles, sliced with the same offsets as the colour bytes.
     */
    private Theme[] prolileStyles = new Theme[]{Theme.DEFAULT};

    /**
     * Only some arguments are kept: emblemId comes from playerCount2, creatorId from mod, the
     * creator label from mname coloured by mflags, and the description and its styling from
     * pname2, flags2 and styles2.
     */
    @Override
    public void onGameStateUpdate(String pname, byte[] flags, String description, String pname2, byte[] flags2, Theme[] styles2, int mc, int maxMembers, long clanXP, Rank curRank, long nextRankPoints, int clanid, boolean isPublic2, Rank prevRank, int playerCount2, String password2, int playerCount, int mod, String mname, byte[] mflags, Date creationDate2, Rank nextRank, int myRating)
    {
        clanId = clanid;
        memberCount = mc;
        this.maxMembers = maxMembers;
        profileName = pname2;
        prolileBytes = flags2;
        prolileStyles = styles2;
        emblemId = playerCount2;
        creatorName = DisplayUtils.getColoredText(mname, mflags, false);
        creatorId = mod;
        creationDate = creationDate2;
        // Whole years since creation, e.g. a clan created three years ago gives 3 and shows "VET
        // 3"; 0 hides the tag in refreshView.
        vetLevel = DisplayUtils.getYearsBetween(creationDate2, new Date());
        myName = pname;
        isPublic = isPublic2;

        if (savePending)
        {
            savePending = false;
            DialogHelper.show(activity, getString(R.string.Information), getString(R.string.Saved_), getString(R.string.OK));
        }

        refreshView();
    }

    @Override
    public void onDataReceived(String pname, byte[] flags1, Rank rank, int clanid)
    {
        clanId = clanid;
    }

    /**
     * Tracks user edits to the description; every programmatic setText removes this watcher first
     * so loading or server text does not enable saving.
     */
    private TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            if (activity == null)
                return;

            // Shows the length against the same 1024 limit set by the LengthFilter, e.g. 37
            // characters gives "37/1024".
            tvCharLimit.setText(s.toString().length() + "/1024");
            activity.gameClient.resetMatchTimer();
            bSetDescription.setEnabled(true);
        }
    };

    @Override
    public void onClick(View v)
    {
        if (v == bStats)
            openStats();
        else if (v == bAchievements)
            openAchievements();
        else if (v == bClanWarHistory)
            activity.changeState(GameScreen.CLAN_WAR_HISTORY, NavigationAction.ADD);
        else if (v == bJoinClan)
            new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Are_You_Sure_)).setMessage(getString(R.string.JOIN_CLAN) + ": " + activity.pendingTitle).setPositiveButton(getString(R.string.Yes), this::onJoinClanConfirmed).setNegativeButton(getString(R.string.No), null).show();
        else if (v == bSetDescription)
        {
            // Disabled at once so the same text is not sent twice while the save is in flight.
            bSetDescription.setEnabled(false);
            activity.account.updateClanProfile(etProfile.getText().toString(), prolileBytes, prolileStyles, this);
            savePending = true;

            // The watcher is detached around the placeholder text so it neither re-enables saving
            // nor updates the counter.
            etProfile.removeTextChangedListener(textWatcher);
            etProfile.setText(getString(R.string.Loading___));
            etProfile.addTextChangedListener(textWatcher);

            tvCharLimit.setText("");
        }
        else if (v == ibColor)
        {
            // The colour and style arrays describe the last loaded text, so recolouring is refused
            // while unsaved edits could shift character offsets.
            if (bSetDescription.isEnabled())
            {
                Toast.makeText(activity, getString(R.string.Save_the_profile_first), Toast.LENGTH_SHORT).show();
                return;
            }

            if (rlClanDescription.getVisibility() == View.VISIBLE && etProfile.getSelectionStart() != etProfile.getSelectionEnd())
            {
                String clanString = etProfile.getText().toString();
                int start = etProfile.getSelectionStart();
                int end = etProfile.getSelectionEnd();

                // Clamps the selection into the text, e.g. length 10 with selection 4..12 becomes
                // 4..10 and yields a 6-character portion.
                if (start < 0) start = 0;

                if (start > clanString.length()) start = clanString.length();

                if (end < start) end = start;

                if (end > clanString.length()) end = clanString.length();

                String portion = clanString.substring(start, end);
                // ColorNameFragment reads these static fields after navigation; start and end are
                // stored in profileFontId and profileAnimationId.
                ColorNameFragment.mode = ProfileCategory.CLAN_DESCRIPTION;
                ColorNameFragment.profileText = portion;
                ColorNameFragment.profileColors = DisplayUtils.copyByteRange(prolileBytes, start, end, (byte) -1);
                ColorNameFragment.profileStyles = DisplayUtils.copyFontRange(prolileStyles, start, end, Theme.DEFAULT);
                ColorNameFragment.profileFontId = start;
                ColorNameFragment.profileAnimationId = end;
                activity.changeState(GameScreen.COLORING_NAME, NavigationAction.ADD);
            }
            else
            {
                Toast.makeText(activity, getString(R.string.Select_some_text_first), Toast.LENGTH_SHORT).show();
            }
        }
        else if (v == bCopyId)
        {
            // Copies the numeric clan ID as plain text; before details arrive this copies -1.
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.COPY_ID), clanId + ""));
            Toast.makeText(activity, getString(R.string.Copied_to_clipboard_), Toast.LENGTH_SHORT).show();
        }
        else if (v == bDone)
            activity.onBackPressed();
    }

    /**
     * Landscape puts the two halves side by side with zero width and equal weight; portrait stacks
     * them with zero height and equal weight, so each takes half the space.
     */
    private void applyOrientation(Configuration config)
    {
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            llClan.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            llTop.setLayoutParams(lp);
            llBottom.setLayoutParams(lp);
        }
        else
        {
            llClan.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
            llTop.setLayoutParams(lp);
            llBottom.setLayoutParams(lp);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config)
    {
        super.onConfigurationChanged(config);
        // Re-lays out the two halves whenever the configuration changes.
        applyOrientation(config);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        final View v = inflater.inflate(R.layout.fragment_player_clan, container, false);
        tvName = v.findViewById(R.id.tvName);
        tvId = v.findViewById(R.id.tvID);
        tvMembers = v.findViewById(R.id.tvMembers);
        tvCreator = v.findViewById(R.id.tvCreator);
        tvProfile = v.findViewById(R.id.tvProfile);
        etProfile = v.findViewById(R.id.etProfile);
        rlClanDescription = v.findViewById(R.id.rlClanDescription);
        tvAlly = v.findViewById(R.id.tvAlly);
        tvEnemy = v.findViewById(R.id.tvEnemy);
        tvVet = v.findViewById(R.id.tvVET);
        tvCharLimit = v.findViewById(R.id.tvCharLimit);
        ibColor = v.findViewById(R.id.ibColor);
        ivProfile = v.findViewById(R.id.ivProfile);

        bDone = v.findViewById(R.id.bDone);
        bCopyId = v.findViewById(R.id.bCopyID);
        bStats = v.findViewById(R.id.bStats);
        bAchievements = v.findViewById(R.id.bAchievements);
        bClanWarHistory = v.findViewById(R.id.bClanWarHistory);
        bJoinClan = v.findViewById(R.id.bJoinClan);
        bSetDescription = v.findViewById(R.id.bSetDescription);
        llSetDescription = v.findViewById(R.id.llSetDescription);
        tvPublic = v.findViewById(R.id.tvPublic);
        tvPrivate = v.findViewById(R.id.tvPrivate);
        llClan = v.findViewById(R.id.llClan);
        llTop = v.findViewById(R.id.llTop);
        llBottom = v.findViewById(R.id.llBottom);

        return v;
    }

    /**
     * The remaining GameListener callbacks have empty bodies and do not affect this screen.
     */
    @Override
    public void onTextMessage(String fromPlayer, boolean announcement, String message)
    {
    }

    @Override
    public void onSettingsUpdate(MatchStats matchRecord, PlayerRecord playerRecord, Set<Avatar> avatars, String pname, String clanName, byte[] flags, int blueScore, long greenTeamMass, int greenScore, long blueTeamMass, boolean virusBorder, Set<EjectType> ownedEjects, boolean isElite2, Set<Integer> ownedSkins2, Map<Byte, Pet> switchPets, Set<Hat> ownedHats2, Set<ParticleType> ownedParticles2, Set<Halo> ownedHalos2, Set<Integer> ownedMotes2, boolean is2019_server, Set<Integer> ownedEmblems2, int emblemSlots, boolean isVIP2)
    {
    }

    @Override
    public void onBooleanChanged(boolean zoomOut)
    {
    }

    @Override
    public void onReset()
    {
    }

    @Override
    public void onPurchases(List<PurchaseRecord> records)
    {
    }

    @Override
    public void onFlagChanged(String key, boolean value)
    {
    }

    @Override
    public void onIntChanged(String key, int value)
    {
    }

    @Override
    public void onUpdate()
    {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        bCopyId.setOnClickListener(this);
        bStats.setOnClickListener(this);
        bAchievements.setOnClickListener(this);
        bClanWarHistory.setOnClickListener(this);
        bJoinClan.setOnClickListener(this);
        bSetDescription.setOnClickListener(this);
        ibColor.setOnClickListener(this);
        ibColor.setOnLongClickListener(this);
        bSetDescription.setEnabled(false);
        bDone.setOnClickListener(this);

        // Makes the read-only description scrollable when it exceeds the view height.
        tvProfile.setMovementMethod(new ScrollingMovementMethod());
        etProfile.clearButton = ibColor;
        etProfile.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        etProfile.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1024)});
        etProfile.addTextChangedListener(textWatcher);

        // Applies the starting orientation, because onConfigurationChanged fires only on later
        // changes.
        applyOrientation(getResources().getConfiguration());
    }

    @Override
    public boolean onLongClick(View v)
    {
        if (v == ibColor)
        {
            // Long press asks before clearing all colour and font styling of the description.
            new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Are_You_Sure_)).setMessage(getString(R.string.RESET) + " " + getString(R.string.PROFILE_COLOR) + " + " + getString(R.string.FONT)).setPositiveButton(getString(R.string.Yes), this::onResetColorConfirmed).setNegativeButton(getString(R.string.No), null).show();
            return true;
        }
        return false;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Paired with addListener in onResume, so this fragment receives no events while paused.
        activity.pendingEvents.removeListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Renders stored values at once, then requests fresh clan info for the same title.
        refreshView();

        activity.playerType = OwnerType.CLAN;
        activity.pendingEvents.addListener(this);
        activity.account.requestClanInfo(activity.pendingTitle.toString());
    }

    /**
     * Renders one of three states from stored fields: no clan title hides everything, clanId -1
     * shows loading placeholders, and anything else shows full details. Edit controls appear only
     * when the player's alias equals myName.
     */
    private void refreshView()
    {
        if (activity.pendingTitle.length() == 0)
        {
            tvName.setText(getResources().getString(R.string.Not_in_a_clan_));
            tvId.setVisibility(View.GONE);
            tvMembers.setVisibility(View.GONE);
            tvCreator.setVisibility(View.GONE);
            tvProfile.setVisibility(View.GONE);
            rlClanDescription.setVisibility(View.GONE);
            ivProfile.setVisibility(View.GONE);
            bCopyId.setVisibility(View.GONE);
            bStats.setVisibility(View.GONE);
            bAchievements.setVisibility(View.GONE);
            bClanWarHistory.setVisibility(View.GONE);
            bJoinClan.setVisibility(View.GONE);
            llSetDescription.setVisibility(View.GONE);
            tvCharLimit.setVisibility(View.GONE);
            tvAlly.setVisibility(View.GONE);
            tvEnemy.setVisibility(View.GONE);
            tvPublic.setVisibility(View.GONE);
            tvPrivate.setVisibility(View.GONE);
            tvVet.setVisibility(View.GONE);
        }
        else
        {
            tvName.setText(activity.pendingTitle);
            if (clanId != -1)
            {
                tvId.setText("ID: " + clanId);
                tvCreator.setText(TextUtils.concat(getString(R.string.Creator), " ", creatorName, " - ", creatorId + ""));
                tvMembers.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault()).format(creationDate) + " | " + getString(R.string.members) + " " + memberCount + "/" + maxMembers);

                // Detached so inserting the server's text does not mark the profile as edited.
                etProfile.removeTextChangedListener(textWatcher);
                etProfile.setText(DisplayUtils.buildStyledText(profileName, prolileBytes, prolileStyles, activity, false));
                etProfile.addTextChangedListener(textWatcher);

                // Owners get the editable description and others the read-only view, which is
                // shown only when the description is non-empty.
                rlClanDescription.setVisibility((activity.settings.playerAlias != null && activity.settings.playerAlias.equals(myName)) ? View.VISIBLE : View.GONE);

                tvProfile.setText(DisplayUtils.buildStyledText(profileName, prolileBytes, prolileStyles, activity, false));
                tvProfile.setVisibility((profileName.length() > 0 && !(activity.settings.playerAlias != null && activity.settings.playerAlias.equals(myName))) ? View.VISIBLE : View.GONE);

                tvAlly.setVisibility(activity.clanNames.contains(myName) ? View.VISIBLE : View.GONE);
                tvEnemy.setVisibility(activity.friendNames.contains(myName) ? View.VISIBLE : View.GONE);

                tvPublic.setVisibility(isPublic ? View.VISIBLE : View.GONE);
                tvPrivate.setVisibility(!isPublic ? View.VISIBLE : View.GONE);

                if (vetLevel > 0)
                {
                    tvVet.setText(getString(R.string.VET) + " " + vetLevel);
                    tvVet.setTextColor(DisplayUtils.getLevelColor(vetLevel));
                    tvVet.setVisibility(View.VISIBLE);
                }
                else
                    tvVet.setVisibility(View.GONE);

                // requestBitmap returns the cached image or null; on null the view keeps its
                // current image and visibility until onImageLoaded arrives.
                if (emblemId != 0)
                {
                    Bitmap cachedImage = activity.imageCache.requestBitmap(emblemId, this::onImageLoaded);
                    if (cachedImage != null)
                    {
                        ivProfile.setImageBitmap(cachedImage);
                        ivProfile.setVisibility(View.VISIBLE);
                    }
                }
                else
                    ivProfile.setVisibility(View.GONE);
            }
            else
            {
                tvId.setText(getString(R.string.Loading___));
                tvCreator.setText(getString(R.string.Loading___));
                tvMembers.setText(getString(R.string.Loading___));
                tvProfile.setText(getString(R.string.Loading___));

                tvProfile.setVisibility(View.VISIBLE);
                rlClanDescription.setVisibility(View.GONE);
                tvCharLimit.setVisibility(View.GONE);
                llSetDescription.setVisibility(View.GONE);

                ivProfile.setImageResource(android.R.drawable.ic_menu_gallery);
                ivProfile.setVisibility(View.VISIBLE);

                tvAlly.setVisibility(View.GONE);
                tvEnemy.setVisibility(View.GONE);
                tvPublic.setVisibility(View.GONE);
                tvPrivate.setVisibility(View.GONE);
                tvVet.setVisibility(View.GONE);
            }

            // These rows and buttons show in both the loading and loaded states whenever a clan
            // title exists.
            tvId.setVisibility(View.VISIBLE);
            tvCreator.setVisibility(View.VISIBLE);
            tvMembers.setVisibility(View.VISIBLE);
            bCopyId.setVisibility(View.VISIBLE);
            bStats.setVisibility(View.VISIBLE);
            bAchievements.setVisibility(View.VISIBLE);
            bClanWarHistory.setVisibility(View.VISIBLE);
            bJoinClan.setVisibility(View.VISIBLE);
            llSetDescription.setVisibility((activity.settings.playerAlias != null && activity.settings.playerAlias.equals(myName)) ? View.VISIBLE : View.GONE);
            tvCharLimit.setVisibility((activity.settings.playerAlias != null && activity.settings.playerAlias.equals(myName)) ? View.VISIBLE : View.GONE);
        }

        // The colour button is fully opaque only when the editor is visible with text selected,
        // otherwise dimmed to 0.75; this is recomputed only when refreshView runs.
        if (rlClanDescription.getVisibility() == View.VISIBLE && etProfile.getSelectionStart() != etProfile.getSelectionEnd())
            ibColor.setAlpha(1.0f);
        else
            ibColor.setAlpha(.75f);
    }

    private void openAchievements()
    {
        activity.changeState(GameScreen.VIEWING_ACHIEVEMENTS, NavigationAction.ADD);
    }

    private void openStats()
    {
        activity.changeState(GameScreen.VIEWING_STATS, NavigationAction.ADD);
    }

    /**
     * Replaces the description text and styling with the values reported back, then re-renders.
     */
    @Override
    public void onSkinUpdated(String pname, byte[] skinName, Theme[] prolileStyles, int rating)
    {
        this.profileName = pname;
        this.prolileBytes = skinName;
        this.prolileStyles = prolileStyles;

        refreshView();
    }

    @Override
    public void onSkinError(String skinName, int errorCode)
    {
    }

    private void setProfileImage(Bitmap image)
    {
        if (activity == null)
            return;

        ivProfile.setImageBitmap(image);
        ivProfile.setVisibility(View.VISIBLE);
    }

    /**
     * The bitmap is applied through runOnUiThread so the view changes on the UI thread whichever
     * thread the cache calls back on.
     */
    private void onImageLoaded(int loadedEmblem, Bitmap image)
    {
        if (activity == null)
            return;

        activity.runOnUiThread(() -> setProfileImage(image));
    }

    private void onJoinClanConfirmed(DialogInterface dialog, int which)
    {
        if (activity == null)
            return;

        // Accepts a clan invite for the clan named by activity.pendingTitle.
        activity.account.acceptClanInvite(activity.pendingTitle.toString());
    }

    private void onResetColorConfirmed(DialogInterface dialog, int which)
    {
        if (activity == null)
            return;

        // Resends the current description with empty colour and style arrays, removing all of its
        // styling.
        activity.account.updateClanProfile(profileName, new byte[]{}, new Theme[]{}, this);
    }
}
