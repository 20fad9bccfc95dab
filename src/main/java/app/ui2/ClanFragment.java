/*
 * Shows the signed-in player's own clan panel and, through a second set of fields, another clan's
 * profile card. The fragment inflates the layout and looks up its widgets. On resume it shows
 * loading placeholders, registers with the activity's observers and asks the network client for
 * clan info. The onAccountDetails callback caches prices, id, boost flag and background colour,
 * then hands the values to updateClanUi, which shows or hides each control according to the guild
 * rank id. onClick sends each button to a dialog, a network call or an activity request code. The
 * cached fields are reused by onReset, onDisconnected and the colour pickers.
 */
package app.ui2;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import app.dialog.StatsHelper;
import app.game.GuildRank;
import app.game.ElementType;
import app.game.SessionStats;
import app.account.AccountSettings;
import app.text.AccountIdTextWatcher;
import app.text.DigitsOnlyFilter;
import app.ui.DialogClickListener3;
import app.util.GameUtils;
import settings.AccountApi;
import settings.PlayerStatsListener;
import settings.SignInAndClanCallback;
import settings.ViewHelpers;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.widget.ImageView;
import android.widget.Toast;
import java.util.Calendar;
import app.dialog.DialogHelper;
import settings.ServerResponseHandler;
import settings.SessionListener;
import software.torrozo.nebulous.widgets.EditTextSelectable;
import java.text.DateFormat;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

/**
 * Registers itself as the click, long-click, radio and session listener, so one instance receives
 * every callback below. Several of those callbacks are deliberately left empty.
 */
public class ClanFragment extends AccountInfoFragment implements View.OnClickListener, PlayerStatsListener, RadioGroup.OnCheckedChangeListener, View.OnLongClickListener, SessionListener
{
	/**
	 * Starts at 0 and is overwritten by every onAccountDetails call. onReset and onDisconnected
	 * pass these cached values back, so the price labels keep the last known amounts instead of
	 * falling back to "---".
	 */
	public long createPrice = 0;
	public long renamePrice = 0;
	/**
	 * Holds -1 until a details callback, onClanIdChanged or onCoinsChanged supplies a value.
	 * refreshViews treats -1 as "still loading", and the copy-ID button copies whatever is stored,
	 * so before any reply it copies the text "-1".
	 */
	public int clanId = -1;
	
	public TextView nameText;
	public TextView idText;
	public TextView membersText;
	public TextView renamePriceText;
	public TextView createPriceText;
	public TextView charLimitText;
	public Button doneButton;
	public Button createClanButton;
	public RelativeLayout createClanLayout;
	public Button joinClanButton, joinRandomClanButton;
	public Button inviteMemberButton, viewInvitesButton, removeMemberButton;
	public Button leaveClanButton;
	public Button statsButton;
	public Button clanHouseButton;
	public Button clanRelationsButton;
	public Button achievementsButton;
	public Button historyButton;
	public Button setNameButton;
	public RelativeLayout setNameLayout;
	public ImageButton colorNameButton;
	public static final int NONE_FLAG = 0x00000000;
	public ImageButton profileBgColorButton;
	public Button setPermissionsButton;
	public Button copyNameButton;
	public Button copyIdButton;
	public Button clanBansButton;
	public Button setMotdButton;
	public Button setDescriptionButton;
	public Button setProfilePicButton;
	public Button contributeButton;
	public Button clanWarHistoryButton;
	public Button buyXpBoostButton;
	public RelativeLayout buyXpBoostLayout;
	public EditText motdEdit;
	/**
	 * Copied from the latest details. It gates the panel tint in onAccountDetails and is handed to
	 * ColorBlobFragment.defaultEnabled when the background colour picker opens.
	 */
	public boolean xpBoostActive = false;
	/**
	 * Holds -1 until details arrive. Only its low 24 bits are used as an RGB colour when tinting,
	 * and the whole value is passed to the colour picker as the current selection.
	 */
	public int profileBgColor = -1;
	
	public LinearLayout clanLayout;
	public LinearLayout topLayout;
	public LinearLayout bottomLayout;

	/**
	 * Inflates with attachToRoot false because the fragment framework attaches the returned view
	 * itself. bindViews from the base class runs first, then every field used later is looked up.
	 * All of these lookups must finish before onViewCreated, which dereferences each field to
	 * attach listeners.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		
		View view2 = inflater.inflate(R.layout.fragment_my_clan, container, false);
		bindViews(view2);
		this.nameText = (TextView)view2.findViewById(R.id.tvName);
		this.idText = (TextView)view2.findViewById(R.id.tvID);
		this.membersText = (TextView)view2.findViewById(R.id.tvMembers);
		this.renamePriceText = (TextView)view2.findViewById(R.id.tvRenamePrice);
		this.createPriceText = (TextView)view2.findViewById(R.id.tvCreatePrice);
		this.charLimitText = (TextView)view2.findViewById(R.id.tvCharLimit);
		this.doneButton = (Button)view2.findViewById(R.id.bDone);
		this.createClanButton = (Button)view2.findViewById(R.id.bCreateClan);
		this.createClanLayout = (RelativeLayout) view2.findViewById(R.id.rlCreateClan);
		this.inviteMemberButton = (Button)view2.findViewById(R.id.bInviteMember);
		this.viewInvitesButton = (Button)view2.findViewById(R.id.bViewInvites);
		this.removeMemberButton = (Button)view2.findViewById(R.id.bRemoveMember);
		this.joinClanButton = (Button)view2.findViewById(R.id.bJoinClan);
		this.joinRandomClanButton = (Button)view2.findViewById(R.id.bJoinRandomClan);
		this.leaveClanButton = (Button)view2.findViewById(R.id.bLeaveClan);
		this.statsButton = (Button)view2.findViewById(R.id.bStats);
		this.clanHouseButton = (Button)view2.findViewById(R.id.bClanHouse);
		this.clanRelationsButton = (Button) view2.findViewById(R.id.bClanRelations);
		this.achievementsButton = (Button)view2.findViewById(R.id.bAchievements);
		this.historyButton = (Button)view2.findViewById(R.id.bHistory);
		this.clanWarHistoryButton = (Button) view2.findViewById(R.id.bClanWarHistory);
		this.setNameButton = (Button)view2.findViewById(R.id.bSetName);
		this.setNameLayout = (RelativeLayout) view2.findViewById(R.id.rlSetName);
		this.colorNameButton = (ImageButton)view2.findViewById(R.id.ibColorName);
		this.profileBgColorButton = (ImageButton)view2.findViewById(R.id.ibProfileBGColor);
		this.setPermissionsButton = (Button)view2.findViewById(R.id.bSetPermissions);
		this.copyNameButton = (Button)view2.findViewById(R.id.bCopyName);
		this.copyIdButton = (Button)view2.findViewById(R.id.bCopyID);
		this.clanBansButton = (Button)view2.findViewById(R.id.bClanBans);
		this.setMotdButton = (Button)view2.findViewById(R.id.bSetMOTD);
		this.setDescriptionButton = (Button) view2.findViewById(R.id.bSetDescription);
		this.setProfilePicButton = (Button) view2.findViewById(R.id.bSetProfilePic);
		this.contributeButton = (Button) view2.findViewById(R.id.bContribute);
		this.motdEdit = (EditText)view2.findViewById(R.id.etMOTD);
		this.buyXpBoostButton = (Button) view2.findViewById(R.id.bBuyClanXPBoost);
		this.buyXpBoostLayout = (RelativeLayout) view2.findViewById(R.id.rlBuyClanXPBoost);
		// These three containers are what updateOrientation and applyOrientation rearrange. The
		// generic findViewById infers their type, so no cast is needed.
		clanLayout = view2.findViewById(R.id.llClan);
		topLayout = view2.findViewById(R.id.llTop);
		bottomLayout = view2.findViewById(R.id.llBottom);
		
		return view2;
	}
	
	/**
	 * Removing the listener here pairs with addListener in onResume. This way callbacks stop while
	 * the fragment is paused and are not registered twice on the next resume.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		this.activity.observers.removeListener(this);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Sets the activity's profile type before anything else reads it. The name is rebuilt as a
		// coloured clan name, or emptied when the player has no clan, so later screens read a
		// current value.
		this.activity.profileType = 2;
		
		if(this.activity.gameState.clanName != null)
		{
			this.activity.profileName = GameUtils.createColoredName(this.activity.gameState.clanName, this.activity.gameState.clanColors, false, false);
		}
		else
		{
			this.activity.profileName = "";
		}
		
		// The order matters here: the views are first reset to "Loading...", then the mode is
		// chosen, then the listener is added. Only after that is the info request sent, so any
		// callback raised for that request finds this fragment registered and overwrites the
		// placeholders.
		resetViews();	
		updateMode();	
		this.activity.observers.addListener(this);
		this.activity.networkClient.getClanInfo();
	}
	

	/**
	 * Attaches this fragment as the click handler for every button, so all taps go through the
	 * identity checks in onClick. The MOTD field gets an AccountIdTextWatcher built with code 10
	 * and this fragment.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		this.createClanButton.setOnClickListener(this);
		this.joinClanButton.setOnClickListener(this);
		this.inviteMemberButton.setOnClickListener(this);
		this.viewInvitesButton.setOnClickListener(this);
		this.removeMemberButton.setOnClickListener(this);
		this.joinRandomClanButton.setOnClickListener(this);
		this.leaveClanButton.setOnClickListener(this);
		this.statsButton.setOnClickListener(this);
		this.clanHouseButton.setOnClickListener(this);
		this.clanRelationsButton.setOnClickListener(this);
		this.achievementsButton.setOnClickListener(this);
		this.historyButton.setOnClickListener(this);
		this.clanWarHistoryButton.setOnClickListener(this);
		this.setMotdButton.setOnClickListener(this);
		this.setDescriptionButton.setOnClickListener(this);
		this.setProfilePicButton.setOnClickListener(this);
		this.contributeButton.setOnClickListener(this);
		this.setNameButton.setOnClickListener(this);
		this.colorNameButton.setOnClickListener(this);
		this.profileBgColorButton.setOnClickListener(this);
		this.setPermissionsButton.setOnClickListener(this);
		this.copyNameButton.setOnClickListener(this);
		this.copyIdButton.setOnClickListener(this);
		this.clanBansButton.setOnClickListener(this);
		this.buyXpBoostButton.setOnClickListener(this);
		this.doneButton.setOnClickListener(this);
		this.motdEdit.addTextChangedListener(new AccountIdTextWatcher(10, this));	
		
		// Applies the split for the orientation the fragment starts in. onConfigurationChanged
		// only covers changes that happen after the view exists.
		updateOrientation(this.getResources().getConfiguration());
	}

	/**
	 * Redraws the panel as if the player were in no clan: empty name, empty colour bytes, empty
	 * MOTD, zero members out of 1000 and id -1. The rank passed is GuildRank.invalid, so the rank
	 * switches take their default branch whenever that rank's id is not 1 to 6. The cached prices
	 * are reused so the price labels survive.
	 */
	@Override
	public void onReset()
	{
		updateClanUi("", new byte[] {}, "", GuildRank.invalid, createPrice, renamePrice, 0, 1000, -1);
	}
	
	/**
	 * Caches the five values later clicks need, optionally tints the panel, then redraws through
	 * updateClanUi. The tint is applied only when the boost is active and the player either has
	 * the tint unlocked or a rank id of at least 5.
	 */
	@Override
	public void onAccountDetails(int memberCount, int maxMembers, int clanId, final int playerXp, final int booster, final int gamesPlayed, int profileBgColor, final long renamePrice, final long createPrice, String clanName, String motd, String discordId, String twitchId, Date creation, GuildRank listRank, GuildRank motdRank, GuildRank guildRank, boolean clanStealth, boolean xpBoostActive, byte[] clanColor, byte[] clanTagBits, byte[] profilePicBits, ElementType[] elements)
	{
		this.createPrice = createPrice;
		this.renamePrice = renamePrice;
		this.clanId = clanId;
		this.xpBoostActive = xpBoostActive;
		this.profileBgColor = profileBgColor;

		if (xpBoostActive && (activity.gameState.tintUnlocked || activity.gameState.rank.id >= 5))
		{
			// Keeps the RGB part of the stored colour and forces the alpha from
			// GameUtils.COLOR_ALPHA. For example, 0x12345678 masked with 0xFFFFFF gives 0x345678,
			// which is then ORed with that alpha.
			int color = GameUtils.COLOR_ALPHA | (profileBgColor & 0xFFFFFF);
			tintView(clanLayout, color);
		}

		updateClanUi(clanName, clanColor, motd, guildRank, createPrice, renamePrice, memberCount, maxMembers, clanId);
	}
	
	/**
	 * Returns at once when the fragment has no activity, which means it is detached. Otherwise it
	 * hides every clan-specific control and puts placeholder text in the labels. updateClanUi
	 * later reveals the controls that fit the player's rank.
	 */
	public void resetViews()
	{
		if(this.activity == null) return;
		
		this.createClanLayout.setVisibility(View.GONE);
		this.joinClanButton.setVisibility(View.GONE);
		this.joinRandomClanButton.setVisibility(View.GONE);
		this.statsButton.setVisibility(View.GONE);
		this.clanHouseButton.setVisibility(View.GONE);
		this.clanRelationsButton.setVisibility(View.GONE);
		this.achievementsButton.setVisibility(View.GONE);
		this.historyButton.setVisibility(View.GONE);
		this.clanWarHistoryButton.setVisibility(View.GONE);
		this.leaveClanButton.setVisibility(View.GONE);
		this.inviteMemberButton.setVisibility(View.GONE);
		this.viewInvitesButton.setVisibility(View.GONE);
		this.removeMemberButton.setVisibility(View.GONE);
		this.motdEdit.setVisibility(View.GONE);
		this.charLimitText.setVisibility(View.GONE);
		this.setMotdButton.setVisibility(View.GONE);
		this.setDescriptionButton.setVisibility(View.GONE);
		this.setProfilePicButton.setVisibility(View.GONE);
		this.colorNameButton.setVisibility(View.GONE);
		this.contributeButton.setVisibility(View.GONE);
		this.setNameLayout.setVisibility(View.GONE);
		this.setPermissionsButton.setVisibility(View.GONE);
		this.copyNameButton.setVisibility(View.GONE);
		this.copyIdButton.setVisibility(View.GONE);
		this.clanBansButton.setVisibility(View.GONE);
		this.buyXpBoostLayout.setVisibility(View.GONE);
		this.nameText.setText(this.getString(R.string.Loading___));
		this.idText.setText(this.getString(R.string.Loading___));
		this.membersText.setText(this.getString(R.string.Loading___));
		// "---" is the same placeholder updateClanUi shows for a negative price, so "unknown"
		// looks the same in both paths.
		this.renamePriceText.setText("---");
		this.createPriceText.setText("---");
	}

	/**
	 * In landscape the two halves sit side by side: each has width 0 and weight 1, so they share
	 * the width equally. In portrait they are stacked with height 0 and weight 1, so they share
	 * the height equally. One params object is reused for both children.
	 */
	public void updateOrientation(Configuration currentConfig) {
		if (currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			clanLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
			topLayout.setLayoutParams(params);
			bottomLayout.setLayoutParams(params);

		} else {
			clanLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
			topLayout.setLayoutParams(params);
			bottomLayout.setLayoutParams(params);
		}
	}

	/**
	 * Matches the tapped view by reference against each button field. Only the first matching
	 * branch runs, and a view matching no field does nothing. Dialogs built here pass the EditText
	 * and an integer code to their listener, and that code picks the action the listener performs
	 * with the typed text when OK is pressed.
	 */
	@Override
	public void onClick(View v)
	{
		if(v == this.createClanButton)
		{ 
			AlertDialog.Builder alert = new AlertDialog.Builder(this.activity);
			alert.setTitle(this.getString(R.string.Clan_Name));
			 
			final EditText input = new EditText(this.activity);
			// Caps a new clan name at 12 characters while typing. The rename dialog uses the same
			// limit, so both paths accept the same lengths.
			input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
			input.setText("");
			input.setInputType(InputType.TYPE_CLASS_TEXT);
			alert.setView(input);
			 
			alert.setPositiveButton(this.getString(R.string.OK), new PurchaseDialogListener2(this, input, 5));
			 
			alert.setNegativeButton(this.getString(R.string.CANCEL), null);
			StatsHelper.showDialogWithInput(alert, input);
		}
		else if(v == this.inviteMemberButton) 
		{ 
			AlertDialog.Builder alert = new AlertDialog.Builder(this.activity);
			alert.setTitle(this.getString(R.string.Specify_Account_ID));
			 
			final EditText input = new EditText(this.activity);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			alert.setView(input);
			 
			alert.setPositiveButton(this.getString(R.string.INVITE_MEMBER), new PurchaseDialogListener2(this, input, 4));
			 
			alert.setNegativeButton(this.getString(R.string.CANCEL), null);
			StatsHelper.showDialogWithInput(alert, input);
		}
		else if(v == this.viewInvitesButton)
		{
			// Passes request code 40 and a second byte of 0 to the activity. The other button
			// branches pass their own codes the same way.
			this.activity.sendRequest((byte) 40, (byte) 0);
		}
		else if(v == this.removeMemberButton) 
		{ 
			AlertDialog.Builder alert = new AlertDialog.Builder(this.activity);
			alert.setTitle(this.getString(R.string.Specify_Account_ID));
			 
			final EditText input = new EditText(this.activity);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			alert.setView(input);
			 
			// Both the ban and the remove buttons read the same account-ID field. Only the
			// listener code differs: 2 for the positive button and 3 for the neutral one.
			alert.setPositiveButton(this.getString(R.string.BAN), new PurchaseDialogListener2(this, input, 2));
			alert.setNeutralButton(this.getString(R.string.REMOVE), new PurchaseDialogListener2(this, input, 3));
			 
			alert.setNegativeButton(this.getString(R.string.CANCEL), null);
			StatsHelper.showDialogWithInput(alert, input);
		}
		else if(v == this.joinClanButton)
		{
			this.activity.showClanIdDialog();
		}
		else if(v == this.joinRandomClanButton) 
		{ 
			// Asks for confirmation before joining a random clan. Only "Yes" triggers
			// ClanDialogClickListener with code 2, and "No" simply closes the dialog.
			new AlertDialog.Builder(this.activity)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(this.getString(R.string.Are_You_Sure_))
			.setMessage(this.getString(R.string.JOIN_RANDOM_CLAN))
			.setPositiveButton(this.getString(R.string.Yes), new ClanDialogClickListener(this, 2))
			.setNegativeButton(this.getString(R.string.No), null)
			.show(); 
		}
		else if(v == this.statsButton) 
		{ 
			this.activity.sendRequest((byte) 17, (byte) 0);
		}
		else if(v == this.clanHouseButton) 
		{
			this.activity.sendRequest((byte) 61, (byte) 0);
		}
		else if(v == this.clanRelationsButton)
		{
			this.activity.sendRequest((byte) 62, (byte) 0);
		}
		else if(v == this.achievementsButton) 
		{
			this.activity.sendRequest((byte) 18, (byte) 0);
		}
		else if(v == this.historyButton) 
		{ 
			this.activity.sendRequest((byte) 38, (byte) 0);
		}
		else if(v == this.leaveClanButton) 
		{ 
			// Copies the activity and the current clanId into locals, so the listeners built below
			// keep the values as they were at tap time.
			MainActivity activity = this.activity;
			int clanId = this.clanId;
			// An account key found in the activity's confirmed set gets a plain OK/CANCEL
			// confirmation, which is handled by ActivityDialogListener with code 8. Any other
			// account takes the else path below, which needs a typed value.
			if(activity.accountState.confirmedKeys.contains(activity.networkClient.getAccountKey()))
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setTitle(activity.getString(R.string.Are_You_Sure_));
				alert.setMessage(activity.getString(R.string.Leave_Clan));
				alert.setPositiveButton(activity.getString(R.string.OK), new ActivityDialogListener(8, activity));
				alert.setNegativeButton(activity.getString(R.string.CANCEL), null);
				alert.create().show();
			}
			else
			{
				// leaving requires typing the clan ID as confirmation
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setTitle(activity.getString(R.string.Are_You_Sure_));
				StringBuilder message = new StringBuilder();
				// Builds a message such as the leave text, then the clan name, a line break, and
				// the "Specify clan ID" prompt followed by a colon. The typed number and the
				// cached clanId both go to DialogClickListener3 with code 3.
				ViewHelpers.appendResourceString(activity, R.string.Leave_Clan, message, ": ");
				alert.setMessage(message.append(activity.gameState.clanName).append("\n")
						.append(activity.getString(R.string.Specify_Clan_ID)).append(":")
						.toString());
				
				final EditText input = new EditText(activity);
				input.setInputType(InputType.TYPE_CLASS_NUMBER);
				alert.setView(input);
				
				alert.setPositiveButton(activity.getString(R.string.OK), new DialogClickListener3(activity, input, clanId, 3));
				alert.setNegativeButton(activity.getString(R.string.CANCEL), null);
				StatsHelper.showDialogWithInput(alert, input);
			}
		}
		else if(v == this.doneButton) 
		{ 
			this.activity.onBackPressed();
		}
		else if(v == this.setMotdButton)
		{
			// Resets the views first, so the panel shows loading text while the update is in
			// flight. The MOTD is then sent as the single "Motd" entry of an UpdateClanInfo call,
			// with SignInAndClanCallback code 10 handling the reply.
			resetViews();
			AccountApi api = this.activity.networkClient;
			String motd = this.motdEdit.getText().toString();
			HashMap params = new HashMap<>();
			params.put("Motd", motd);
			api.callMethod("UpdateClanInfo", params, 1, new SignInAndClanCallback(api, 10));
		}
		else if(v == this.setDescriptionButton)
		{
			// Rebuilds the coloured clan name into activity.profileName before sending request 23.
			// Unlike onResume, this branch has no null check on clanName.
			this.activity.profileName = GameUtils.createColoredName(this.activity.gameState.clanName, this.activity.gameState.clanColors, false, false);
			this.activity.sendRequest((byte) 23, (byte) 0);
		}
		else if(v == this.setProfilePicButton)
		{
			// The positive button ("Select") gives ClanDialogClickListener code 0, and the
			// negative button ("Reset") gives code 1. The dialog has no cancel button and closes
			// on a tap outside, as AlertDialog does by default.
			new AlertDialog.Builder(this.activity)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(this.getString(R.string.SET_PROFILE_PIC))
					.setPositiveButton(this.getString(R.string.Select), new ClanDialogClickListener(this, 0))
					.setNegativeButton(this.getString(R.string.Reset), new ClanDialogClickListener(this, 1))
					.show();
		}
		else if(v == this.contributeButton)
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(this.activity);
			alert.setTitle(this.getString(R.string.Specify_Contribution_Amount));
			 
			final EditText input = new EditText(this.activity);
			// Pre-fills 100 and selects the whole text, so typing replaces the default instead of
			// appending to it. DigitsOnlyFilter replaces the filter array, so this field has no
			// length cap.
			input.setText("100");
			input.setInputType(InputType.TYPE_CLASS_NUMBER); 
			input.setFilters(new InputFilter[]{ new DigitsOnlyFilter() });

			input.setSelection(0, input.getText().toString().length());

			alert.setView(input);

			alert.setPositiveButton(this.getString(R.string.OK), new PurchaseDialogListener2(this, input, 0));
			 
			alert.setNegativeButton(this.getString(R.string.CANCEL), null);
			StatsHelper.showDialogWithInput(alert, input);
		}
		else if(v == this.setNameButton)
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(this.activity);
			alert.setTitle(this.getString(R.string.SET_NAME));
			 
			final EditText input = new EditText(this.activity);
			// Starts from the current clan name, fully selected so it can be overwritten in one
			// go. Listener code 1 carries the new name; clan creation uses code 5.
			input.setText(this.activity.gameState.clanName);
			input.setInputType(InputType.TYPE_CLASS_TEXT); 
			input.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(12) });
			input.setSelection(0, input.getText().toString().length());
			
			alert.setView(input);
			 
			alert.setPositiveButton(this.getString(R.string.OK), new PurchaseDialogListener2(this, input, 1));
			 
			alert.setNegativeButton(this.getString(R.string.CANCEL), null);
			StatsHelper.showDialogWithInput(alert, input);
		}
		else if(v == this.colorNameButton)
		{
			// The static field is written before the request is sent, so the colour screen opened
			// afterwards reads type 2. Reversing the two lines would let that screen see a stale
			// value.
			app.ui2.ColorNameFragment.colorType = 2;
			this.activity.sendRequest((byte) 54, (byte) 0);
		}
		else if(v == this.profileBgColorButton)
		{
			// Hands the picker three static values: mode 2, the cached background colour (-1 if no
			// details have arrived) and the boost flag. Like the name colour branch, these must be
			// set before request 64 is sent.
			app.ui2.ColorBlobFragment.colorMode = 2;
			app.ui2.ColorBlobFragment.selectedColor = this.profileBgColor;
			app.ui2.ColorBlobFragment.defaultEnabled = this.xpBoostActive;
			this.activity.sendRequest((byte) 64, (byte) 0);
		}
		else if(v == this.setPermissionsButton)
		{
			this.activity.sendRequest((byte) 32, (byte) 0);
		}
		else if(v == this.copyNameButton)
		{
			// A null clipboard service shows a bare error message. Any exception thrown while
			// setting the clip is caught and shown with its localized text, so a failed copy never
			// crashes the screen.
			final ClipboardManager clipboard = (ClipboardManager)this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
			if(clipboard != null) 
			{
				try
				{
					// Copies the name as last built into activity.profileName, which includes the
					// highlight and colour choices made in updateClanUi, rather than the raw
					// gameState.clanName.
					clipboard.setPrimaryClip(ClipData.newPlainText(this.getString(R.string.COPY_NAME), this.activity.profileName));
					this.activity.showMessage(0, this.getString(R.string.Copied_to_clipboard_));
				}
				catch(Exception ex)
				{
					this.activity.showMessage(0, this.getString(R.string.ERROR) + " " + ex.getLocalizedMessage());
				}
			}
			else
				this.activity.showMessage(0, this.getString(R.string.ERROR));
		}
		else if(v == this.copyIdButton)
		{
			final ClipboardManager clipboard = (ClipboardManager)this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
			if(clipboard != null) 
			{
				try
				{
					// The id is turned into text by string concatenation, so clanId 4521 is copied
					// as "4521", and an unknown id is copied as "-1".
					clipboard.setPrimaryClip(ClipData.newPlainText(this.getString(R.string.COPY_ID), this.clanId + ""));
					this.activity.showMessage(0, this.getString(R.string.Copied_to_clipboard_));
				}
				catch(Exception ex)
				{
					this.activity.showMessage(0, this.getString(R.string.ERROR) + " " + ex.getLocalizedMessage());
				}
			}
			else
				this.activity.showMessage(0, this.getString(R.string.ERROR));
		}
		else if(v == this.clanBansButton)
		{
			this.activity.sendRequest((byte) 49, (byte) 0);
		}
		else if (v == this.buyXpBoostButton)
		{
			this.activity.sendRequest((byte) 63, (byte) 0);
		}
		else if(v == this.clanWarHistoryButton)
		{
			// Uses the same null-to-empty rule as onResume, so request 67 always sees a defined
			// profileName.
			if(this.activity.gameState.clanName != null)
			{
				this.activity.profileName = GameUtils.createColoredName(this.activity.gameState.clanName, this.activity.gameState.clanColors, false, false);
			}
			else
			{
				this.activity.profileName = "";
			}
			this.activity.sendRequest((byte) 67, (byte) 0);
		}
	}
	
	/**
	 * Re-applies the layout split when the configuration changes while the fragment is alive. The
	 * new configuration is passed in directly rather than read back from the resources.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		updateOrientation(newConfig);
	}
	
	/**
	 * The chat, system-message, rename, stats and purchase callbacks below are part of the
	 * implemented listener interfaces, but this screen takes no action on them.
	 */
	@Override
	public void onChatReceived(String senderAccountName, String message, boolean pm)
	{
		;
	}
	
	@Override
	public void onSystemMessage(int accountId, String message)
	{
		;
	}
	
	@Override
	public void onNameChanged(String name)
	{
		;
	}
	
	@Override
	public void onStatsLoaded(SessionStats stats, AccountSettings settings, Set<String> friends, String guildName, String guildTag, byte[] guildMotif, boolean guildStealth, Set<Integer> invites, boolean preEmbargoSeconds, HashSet<Byte> playTimeStats, HashMap<Byte, short[]> deathsByStat, Set<Byte> deaths, Set<Integer> bans, Set<String> squadRequests, HashSet<Integer> squadInvites, boolean rated, HashSet<Integer> challengededShips, boolean goldTag)
	{
		;
	}
	
	@Override
	public void onPurchasesChanged(ArrayList<String> keyPurchases, boolean coinPurchase)
	{
		;
	}
	
	/**
	 * Chooses the refresh target from whether game state holds a clan name: null gives ACCOUNT and
	 * anything else gives CLAN. Both resume and every updateClanUi call go through here.
	 */
	public void updateMode()
	{
		if(this.activity.gameState.clanName == null)
			refreshOnUiThread(app.ui2.TargetKind.ACCOUNT);
		else
			refreshOnUiThread(app.ui2.TargetKind.CLAN);
	}
	
	/**
	 * Returns early when detached. Visibility of the header labels follows gameState.clanName,
	 * while the displayed name is built from the clanName parameter. The motd argument must not be
	 * null, because its length is read for the counter. The clanId argument is only displayed; it
	 * does not update the clanId field.
	 */
	public void updateClanUi(String clanName, byte[] clanTagBits, String motd, GuildRank guildRank, long createPrice, long renamePrice, int memberCount, int maxMembers, int clanId)
	{
		if(this.activity == null) return;
		updateMode();
		
		//clanName
		if(this.activity.gameState.clanName != null)
		{	
			// Builds the coloured name from the tag bytes. It also passes whether the activity's
			// highlighted or special clan sets contain this exact name, so membership in those
			// sets changes how the name is drawn.
			this.activity.profileName = GameUtils.createColoredName(clanName, clanTagBits, this.activity.highlightedClans.contains(clanName), this.activity.specialClans.contains(clanName));
			Resources resources = this.getResources();
			String rankName;
			// Maps rank ids 1 to 6 to their labels, and any other id shows "Not in a clan". For
			// example, id 5 gives the co-leader label in nameText, even though the name text field
			// holds the rank here rather than the clan name.
			switch(guildRank.id)
			{
				case 1:
					rankName = resources.getString(R.string.MEMBER);
					break;
				case 2:
					rankName = resources.getString(R.string.ADMIN);
					break;
				case 3:
					rankName = resources.getString(R.string.LEADER);
					break;
				case 4:
					rankName = resources.getString(R.string.ELDER);
					break;
				case 5:
					rankName = resources.getString(R.string.CO_LEADER);
					break;
				case 6:
					rankName = resources.getString(R.string.INITIATE);
					break;
				default:
					rankName = resources.getString(R.string.Not_in_a_clan_);
					break;
			}
			this.nameText.setText(rankName);				
			this.nameText.setVisibility(View.VISIBLE);
			this.idText.setText("ID: " + clanId);
			this.idText.setVisibility(View.VISIBLE);
			// Produces text such as "members: 12/50", using the passed counts rather than any
			// cached field.
			this.membersText.setText(this.getString(R.string.members) + ": " + memberCount + "/" + maxMembers);
			this.membersText.setVisibility(View.VISIBLE);
		}
		else
		{
			this.activity.profileName = "";
			this.nameText.setVisibility(View.GONE);
			this.idText.setVisibility(View.GONE);
			this.membersText.setVisibility(View.GONE);
		}
		
		// Formats with the device locale's grouping. In an English (US) locale, 1500000 becomes
		// "1,500,000", while any negative price shows "---" instead of a number.
		this.renamePriceText.setText((renamePrice >= 0) ? NumberFormat.getNumberInstance(Locale.getDefault()).format(renamePrice) : "---");
		
		this.createPriceText.setText((createPrice >= 0) ? NumberFormat.getNumberInstance(Locale.getDefault()).format(createPrice) : "---");
		
		this.motdEdit.setVisibility(View.VISIBLE);
		this.motdEdit.setFocusable(true);
		// Makes the field an editable multi-line text box and caps input at 2048 characters. The
		// filter is installed before setText, so the MOTD is put in through this filter.
		this.motdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE); 
		this.motdEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2048)});
		
		this.motdEdit.setText(motd);
		this.charLimitText.setVisibility(View.VISIBLE);
		// The counter uses the raw MOTD length. For example, a 37-character MOTD shows "37/2048".
		this.charLimitText.setText(motd.length() + "/2048");
		
		// Each branch sets the visibility of the same group of controls, so the result does not
		// depend on what an earlier call left visible. Ids 1 and 6 get the basic member tools. Ids
		// 2 and 4 add invite, view invites and remove. Ids 3 and 5 add name colour, background
		// colour, renaming and permissions. Any other id hides the MOTD editor and shows only the
		// create and join options.
		switch(guildRank.id)
		{
			case 1: //member
			case 6: //initiate
				this.setMotdButton.setVisibility(View.VISIBLE);
				this.setDescriptionButton.setVisibility(View.VISIBLE);
				this.setProfilePicButton.setVisibility(View.VISIBLE);
				this.colorNameButton.setVisibility(View.GONE);
				this.profileBgColorButton.setVisibility(View.GONE);
				this.contributeButton.setVisibility(View.VISIBLE);
				this.setNameLayout.setVisibility(View.GONE);
				this.setPermissionsButton.setVisibility(View.GONE);
				this.copyNameButton.setVisibility(View.VISIBLE);
				this.copyIdButton.setVisibility(View.VISIBLE);
				this.clanBansButton.setVisibility(View.VISIBLE);
				this.buyXpBoostLayout.setVisibility(View.VISIBLE);
				this.createClanLayout.setVisibility(View.GONE);
				this.joinClanButton.setVisibility(View.GONE);
				this.joinRandomClanButton.setVisibility(View.GONE);
				this.inviteMemberButton.setVisibility(View.GONE);
				this.viewInvitesButton.setVisibility(View.GONE);
				this.removeMemberButton.setVisibility(View.GONE);
				this.statsButton.setVisibility(View.VISIBLE);
				this.clanHouseButton.setVisibility(View.VISIBLE);
				this.clanRelationsButton.setVisibility(View.VISIBLE);
				this.achievementsButton.setVisibility(View.VISIBLE);
				this.historyButton.setVisibility(View.VISIBLE);
				this.clanWarHistoryButton.setVisibility(View.VISIBLE);
				this.leaveClanButton.setVisibility(View.VISIBLE);
				break;
			case 2: //admin
			case 4: //elder
				this.setMotdButton.setVisibility(View.VISIBLE);
				this.setDescriptionButton.setVisibility(View.VISIBLE);
				this.setProfilePicButton.setVisibility(View.VISIBLE);
				this.colorNameButton.setVisibility(View.GONE);
				this.profileBgColorButton.setVisibility(View.GONE);
				this.contributeButton.setVisibility(View.VISIBLE);
				this.setNameLayout.setVisibility(View.GONE);
				this.setPermissionsButton.setVisibility(View.GONE);
				this.copyNameButton.setVisibility(View.VISIBLE);
				this.copyIdButton.setVisibility(View.VISIBLE);
				this.clanBansButton.setVisibility(View.VISIBLE);
				this.buyXpBoostLayout.setVisibility(View.VISIBLE);
				this.createClanLayout.setVisibility(View.GONE);
				this.joinClanButton.setVisibility(View.GONE);
				this.joinRandomClanButton.setVisibility(View.GONE);
				this.inviteMemberButton.setVisibility(View.VISIBLE);
				this.viewInvitesButton.setVisibility(View.VISIBLE);
				this.removeMemberButton.setVisibility(View.VISIBLE);
				this.statsButton.setVisibility(View.VISIBLE);
				this.clanHouseButton.setVisibility(View.VISIBLE);
				this.clanRelationsButton.setVisibility(View.VISIBLE);
				this.achievementsButton.setVisibility(View.VISIBLE);
				this.historyButton.setVisibility(View.VISIBLE);
				this.clanWarHistoryButton.setVisibility(View.VISIBLE);
				this.leaveClanButton.setVisibility(View.VISIBLE);
				break;
			case 3: //leader
			case 5: //co-leader
				this.setMotdButton.setVisibility(View.VISIBLE);
				this.setDescriptionButton.setVisibility(View.VISIBLE);
				this.setProfilePicButton.setVisibility(View.VISIBLE);
				this.colorNameButton.setVisibility(View.VISIBLE);
				this.profileBgColorButton.setVisibility(View.VISIBLE);
				this.contributeButton.setVisibility(View.VISIBLE);
				this.setNameLayout.setVisibility(View.VISIBLE);
				this.setPermissionsButton.setVisibility(View.VISIBLE);
				this.copyNameButton.setVisibility(View.VISIBLE);
				this.copyIdButton.setVisibility(View.VISIBLE);
				this.clanBansButton.setVisibility(View.VISIBLE);
				this.buyXpBoostLayout.setVisibility(View.VISIBLE);
				this.createClanLayout.setVisibility(View.GONE);
				this.joinClanButton.setVisibility(View.GONE);
				this.joinRandomClanButton.setVisibility(View.GONE);
				this.inviteMemberButton.setVisibility(View.VISIBLE);
				this.viewInvitesButton.setVisibility(View.VISIBLE);
				this.removeMemberButton.setVisibility(View.VISIBLE);
				this.statsButton.setVisibility(View.VISIBLE);
				this.clanHouseButton.setVisibility(View.VISIBLE);
				this.clanRelationsButton.setVisibility(View.VISIBLE);
				this.achievementsButton.setVisibility(View.VISIBLE);
				this.historyButton.setVisibility(View.VISIBLE);
				this.clanWarHistoryButton.setVisibility(View.VISIBLE);
				this.leaveClanButton.setVisibility(View.VISIBLE);
				break;
			default: //none
				this.motdEdit.setVisibility(View.GONE);
				this.charLimitText.setVisibility(View.GONE);
				this.setMotdButton.setVisibility(View.GONE);
				this.setDescriptionButton.setVisibility(View.GONE);
				this.setProfilePicButton.setVisibility(View.GONE);
				this.colorNameButton.setVisibility(View.GONE);
				this.profileBgColorButton.setVisibility(View.GONE);
				this.contributeButton.setVisibility(View.GONE);
				this.setNameLayout.setVisibility(View.GONE);
				this.setPermissionsButton.setVisibility(View.GONE);
				this.copyNameButton.setVisibility(View.GONE);
				this.copyIdButton.setVisibility(View.GONE);
				this.clanBansButton.setVisibility(View.GONE);
				this.buyXpBoostLayout.setVisibility(View.GONE);
				this.createClanLayout.setVisibility(View.VISIBLE);
				this.joinClanButton.setVisibility(View.VISIBLE);
				this.joinRandomClanButton.setVisibility(View.VISIBLE);
				this.inviteMemberButton.setVisibility(View.GONE);
				this.viewInvitesButton.setVisibility(View.GONE);
				this.removeMemberButton.setVisibility(View.GONE);
				this.statsButton.setVisibility(View.GONE);
				this.clanHouseButton.setVisibility(View.GONE);
				this.clanRelationsButton.setVisibility(View.GONE);
				this.achievementsButton.setVisibility(View.GONE);
				this.historyButton.setVisibility(View.GONE);
				this.clanWarHistoryButton.setVisibility(View.GONE);
				this.leaveClanButton.setVisibility(View.GONE);
				break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

	}

	/**
	 * Stores the new id, puts the panel back into its loading state and requests fresh clan info.
	 * The reply then redraws the controls for the new membership.
	 */
	@Override
	public void onClanIdChanged(int clanId) {
		if(this.activity == null) return;

		this.clanId = clanId;

		resetViews();
		this.activity.networkClient.getClanInfo();
	}

	/**
	 * Ignores the connected flag: both connecting and disconnecting reset the views and send a new
	 * info request through the network client.
	 */
	@Override
	public void onConnectionChanged(boolean connected) {

		if (activity == null)
			return;

		resetViews();
		this.activity.networkClient.getClanInfo();
	}

	@Override
	public void onDisconnected() {
		// Redraws the same no-clan state as onReset, keeping the cached prices.
		updateClanUi("", new byte[] {}, "", GuildRank.invalid, createPrice, renamePrice, 0, 1000, -1);
	}

    // Members of the other-clan version of this screen (from ClanFragment.2.java).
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
    public Button warHistoryButton;
    public Button joinButton;
    public TextView charLimitView;
    public ImageButton colorButton;
    public LinearLayout setDescriptionLayout;
    public ImageView profileImage;
    public EditTextSelectable profileEdit;
    /**
     * Created once when the fragment is constructed, with code 11 and this fragment. refreshViews
     * detaches it while it fills the description editor, so that text set by the code itself is
     * not passed to the watcher.
     */
    public final AccountIdTextWatcher textWatcher = new AccountIdTextWatcher(11, this);

    /**
     * The defaults make the members line read "1/1000" until real counts are stored.
     */
    public int memberCount = 1;
    public int maxMembers = 1000;
    public String profileText = "";
    public int emblemId = 0;
    public CharSequence creatorDisplayName = "";
    /**
     * A value of -1 means unknown. creatorLevel is printed as-is after the creator name, and
     * vetYears hides the veteran label unless it is greater than 0.
     */
    public int creatorLevel = -1;
    public Date creationDate = new Date();
    public int vetYears = -1;
    public String creatorAccount = "";
    public boolean isPublic = false;
    public boolean awaitingSave = false;
    /**
     * Style bytes and tags that GameUtils.applyPerCharStyles applies to profileText. The default
     * tag array holds a single NONE entry.
     */
    public byte[] profileData = new byte[0];
    public ElementType[] profileTags = new ElementType[]{ElementType.NONE};

    static public final int DEFAULT_LEVEL = 0;

    /**
     * Splits clanLayout exactly as updateOrientation does: side by side with equal widths in
     * landscape, and stacked with equal heights otherwise.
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

    /**
     * Has three states. An empty activity.clanName hides everything except the "Not in a clan"
     * title. A clanId of -1 shows loading text and a gallery placeholder image. Otherwise the
     * stored fields are rendered. activity.clanName must not be null, because its length is read
     * first.
     */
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
                // Produces text such as "Creator <name> - 7", and "Creator <name> - -1" when the
                // level is still unknown.
                creatorView.setText(TextUtils.concat(A0(R.string.Creator), " ", creatorDisplayName, " - ", "" + creatorLevel));
                // Joins a short date and time, a separator and the member counts into one line,
                // for example "<date> <time> | members 12/50". The max count is appended by the
                // helper.
                ViewHelpers.appendIntToText(new StringBuilder().append(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault()).format(creationDate)).append(" | ").append(A0(R.string.members)).append(" ").append(memberCount).append("/"), maxMembers, membersView);

                // The watcher is removed before the styled text is set and re-added afterwards.
                // Without this, filling the editor from code would reach the watcher as if the
                // user had typed.
                profileEdit.removeTextChangedListener(textWatcher);
                profileEdit.setText(GameUtils.applyPerCharStyles(profileText, profileData, profileTags, activity, false));
                profileEdit.addTextChangedListener(textWatcher);

                // Only the account whose name equals creatorAccount gets the editable description.
                // Everyone else sees the read-only profile text, and only when that text is not
                // empty.
                descriptionLayout.setVisibility((activity.gameState.accountName != null && activity.gameState.accountName.equals(creatorAccount)) ? View.VISIBLE : View.GONE);

                profileView.setText(GameUtils.applyPerCharStyles(profileText, profileData, profileTags, activity, false));
                profileView.setVisibility(profileText.length() > 0 && (activity.gameState.accountName == null || !activity.gameState.accountName.equals(creatorAccount)) ? View.VISIBLE : View.GONE);

                // The ally and enemy tags are checked against the creator's account name, not
                // against the clan name.
                allyView.setVisibility(activity.allies.contains(creatorAccount) ? View.VISIBLE : View.GONE);
                enemyView.setVisibility(activity.enemies.contains(creatorAccount) ? View.VISIBLE : View.GONE);
                publicView.setVisibility(isPublic ? View.VISIBLE : View.GONE);
                privateView.setVisibility(!isPublic ? View.VISIBLE : View.GONE);

                // Only positive years show the tag. The text colour comes from
                // GameUtils.getLevelColor, so the colour follows the year count.
                if (vetYears > 0)
                {
                    ViewHelpers.appendIntToText(new StringBuilder().append(A0(R.string.VET)).append(" "), vetYears, vetView);
                    vetView.setTextColor(GameUtils.getLevelColor(vetYears));
                    vetView.setVisibility(View.VISIBLE);
                }
                else
                    vetView.setVisibility(View.GONE);

                if (this.emblemId != 0)
                {
                    // Asks the emblem cache with a ResponseCallback using code 3. When the cache
                    // returns null, the image view is left unchanged here.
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

            // These run after both the loading and the loaded branches. The description editor and
            // counter are then shown only to the creator, which overrides the hiding done in the
            // loading branch.
            idView.setVisibility(View.VISIBLE);
            creatorView.setVisibility(View.VISIBLE);
            membersView.setVisibility(View.VISIBLE);
            copyIdButton.setVisibility(View.VISIBLE);
            statsButton.setVisibility(View.VISIBLE);
            achievementsButton.setVisibility(View.VISIBLE);
            warHistoryButton.setVisibility(View.VISIBLE);
            joinButton.setVisibility(View.VISIBLE);
            setDescriptionLayout.setVisibility((activity.gameState.accountName != null && activity.gameState.accountName.equals(creatorAccount)) ? View.VISIBLE : View.GONE);
            charLimitView.setVisibility((activity.gameState.accountName != null && activity.gameState.accountName.equals(creatorAccount)) ? View.VISIBLE : View.GONE);
        }

        // The colour button is fully opaque only when the description editor is visible and has a
        // non-empty selection. Otherwise it is dimmed to 0.75.
        boolean hasSelection = (descriptionLayout.getVisibility() == View.VISIBLE && profileEdit.getSelectionStart() != profileEdit.getSelectionEnd());
        colorButton.setAlpha(hasSelection ? 1f : .75f);
    }

    /**
     * A long press on the colour button opens a reset confirmation, and "Yes" triggers
     * ConfirmDialogListener with code 1. Returning true consumes the press so no click follows.
     * Every other view returns false.
     */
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
            return true;
        }

        return false;
    }

    /**
     * Stores the passed value as clanId without redrawing anything, so the new value only appears
     * on the next refresh or copy.
     */
    @Override
    public void onCoinsChanged(int clanId1)
    {
        this.clanId = clanId1;
    }

    @Override
    public void onStatusChanged(int half, String time)
    {

    }
}
