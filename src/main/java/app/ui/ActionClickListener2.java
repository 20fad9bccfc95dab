/*
 * Handles clicks from many list rows, buttons and feed items, picking the action by an integer
 * type code fixed when the listener is built. The owner field holds the adapter or fragment that
 * created the listener and is the route to the MainActivity, and payload holds the clicked row's
 * data object. Each case casts both fields to the types it expects, so a type code paired with the
 * wrong owner or payload throws ClassCastException on click. Most cases do one of three things:
 * send a request over the activity's ServerConnection, open a confirmation dialog whose
 * ConfirmListener does the work, or set the activity's target fields and then call showScreen.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.game.ClanWarCommand;
import teamarena.PlayerEntry;
import app.game.Selectable;
import app.game.ServerConnection;
import app.ui2.BaseFragment;
import app.ui2.FeedFragment;
import app.ui2.SupportFragment;
import app.util.GameUtils;
import app.util.MenuEntry;

import clanwar.ClanWarInvitee;

import feed.FeedComment;
import feed.FeedEvent;
import feed.FeedNamedEntry;
import feed.FeedPost;

import app.dialog.DialogHelper;

import index.IndexEntry;

import items.ItemEntry;

import java.util.logging.Level;

import joins.JoinTarget;

import settings.AccountPair;
import settings.ContactEntry;
import app.state.GameState;
import settings.Invitation;
import settings.MemberEntry;
import settings.SavedAccount;
import settings.SelectionCallback;
import settings.ShopItem;
import settings.ViewHelpers;

import shared.MultiPurposeAdapter;

import slots.SlotEntry;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

/**
 * All three fields are final, so a listener's action and data are fixed once it is built and are
 * only read in onClick.
 */
public final class ActionClickListener2 implements View.OnClickListener
{
	public final Object payload;
	public final Object owner;
	/**
	 * Selects the branch in onClick. Codes 0 to 19 have their own cases, and any other value falls
	 * to the default, which treats owner as a FeedFragment and payload as a FeedEvent.
	 */
	public final int type;

	public ActionClickListener2(final Object owner, int type, final Object payload)
	{
		this.type = type;
		this.owner = owner;
		this.payload = payload;
	}

	/**
	 * Joins by the target's id, which goes in the last joinGame argument with 0 before it. Case 14
	 * instead passes a slot id in the fifth argument and -1 in the last.
	 */
	private void joinSelectedTarget()
	{
		JoinTargetAdapter adapter = (JoinTargetAdapter) owner;
		JoinTarget target = (JoinTarget) payload;
		ServerConnection connection = adapter.activity.connection;
		int id = target.id;
		// Holding the connection's monitor, as case 14 also does, makes any other code that
		// synchronizes on the same connection wait until joinGame returns.
		synchronized (connection)
		{
			connection.joinGame("", -1, null, -1, 0, id);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Every case ends in return, so no branch falls through into the next one.
		switch (type)
		{
			case 0:
			{
				AccountPairAdapter adapter = (AccountPairAdapter) owner;
				AccountPair pair = (AccountPair) payload;
				int toId = pair.toId;
				MainActivity activity = adapter.activity;
				// open the profile of whichever account is not the local one
				activity.targetAccountId = toId != activity.accounts.getAccountId() ? pair.toId : pair.fromId;
				// Resets the tag and name so that only the account id chosen above is carried over
				// to screen 20.
				activity.targetTag = null;
				activity.targetName = "";
				activity.showScreen((byte) 20, (byte) 0);
				return;
			}
			case 1:
			{
				SharedListAdapter adapter = (SharedListAdapter) owner;
				ItemEntry entry = (ItemEntry) payload;
				// Only sends a request by the entry's id; no list or view state changes here.
				adapter.activity.connection.requestById(entry.id);
				return;
			}
			case 2:
			{
				SharedListAdapter adapter = (SharedListAdapter) owner;
				CharSequence name = (CharSequence) payload;
				MainActivity activity = adapter.activity;
				// Nothing is removed on this click. The removal runs only if the user taps Yes,
				// which calls ConfirmListener with code 0, the adapter and the name.
				DialogHelper.showWithNegativeButton(activity, R.string.No,
						new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle(activity.getString(R.string.Are_You_Sure_))
								.setMessage(activity.getString(R.string.REMOVE) + ": " + name)
								.setPositiveButton(activity.getString(R.string.Yes), new ConfirmListener(adapter, 0, name)), null);
				return;
			}
			case 3:
			{
				SharedListAdapter adapter = (SharedListAdapter) owner;
				ContactEntry entry = (ContactEntry) payload;
				MainActivity activity = adapter.activity;
				activity.targetSource = 1;
				activity.targetAccountId = entry.accountId;
				activity.targetTag = null;
				GameState state = activity.gameState;
				// The account id comes from the contact entry, but the colored name is built from
				// the local player's own name and colors in gameState.
				activity.targetName = GameUtils.createColoredName(state.playerName, state.nameColors, false, false);
				activity.showScreen((byte) 20, (byte) 0);
				return;
			}
			case 4:
			{
				SharedListAdapter adapter = (SharedListAdapter) owner;
				CharSequence name = (CharSequence) payload;
				MainActivity activity = adapter.activity;
				// Same confirmation dialog as case 2, except that Yes builds ConfirmListener with
				// code 1, so a different removal runs.
				DialogHelper.showWithNegativeButton(activity, R.string.No,
						new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle(activity.getString(R.string.Are_You_Sure_))
								.setMessage(activity.getString(R.string.REMOVE) + ": " + name)
								.setPositiveButton(activity.getString(R.string.Yes), new ConfirmListener(adapter, 1, name)), null);
				return;
			}
			case 5:
			{
				SharedListAdapter adapter = (SharedListAdapter) owner;
				MemberEntry entry = (MemberEntry) payload;
				MainActivity activity = adapter.activity;
				activity.targetSource = 1;
				activity.targetAccountId = entry.accountId;
				activity.targetTag = null;
				GameState state = activity.gameState;
				// Like case 3, the displayed name is the local player's colored name, not a name
				// taken from the member entry.
				activity.targetName = GameUtils.createColoredName(state.playerName, state.nameColors, false, false);
				activity.showScreen((byte) 20, (byte) 0);
				return;
			}
			case 6:
			{
				MultiPurposeAdapter adapter = (MultiPurposeAdapter) owner;
				Invitation invitation = (Invitation) payload;
				MainActivity activity = (MainActivity) adapter.host;
				AlertDialog.Builder builder = new AlertDialog.Builder(activity)
						.setIcon(android.R.drawable.ic_dialog_alert).setTitle(activity.getString(R.string.Are_You_Sure_));
				StringBuilder message = new StringBuilder();
				// The message is built from the Cancel_Invitation string and the ': ' separator,
				// followed by the invitation's name. Tapping Yes hands the whole Invitation to
				// ConfirmListener code 2.
				ViewHelpers.appendResourceName(activity, R.string.Cancel_Invitation, message, ": ");
				DialogHelper.showWithNegativeButton(activity, R.string.No,
						builder.setMessage(message.append(invitation.name).toString())
								.setPositiveButton(activity.getString(R.string.Yes), new ConfirmListener(adapter, 2, invitation)), null);
				return;
			}
			case 7:
			{
				ClanWarInviteeAdapter adapter = (ClanWarInviteeAdapter) owner;
				ClanWarInvitee invitee = (ClanWarInvitee) payload;
				// Sends an INVITE command with -1 as the middle argument and the invitee's id as
				// the last.
				adapter.activity.connection.sendClanWarCommand(ClanWarCommand.INVITE, -1, invitee.id);
				return;
			}
			case 8:
			{
				MultiPurposeAdapter adapter = (MultiPurposeAdapter) owner;
				// Reports the choice to the adapter's callback first, then goes back, so the
				// callback runs while the picker screen is still current.
				Selectable selection = (Selectable) payload;
				((SelectionCallback) adapter.callback).onSelected(selection);
				((MainActivity) adapter.host).onBackPressed();
				return;
			}
			case 9:
			{
				MultiPurposeAdapter adapter = (MultiPurposeAdapter) owner;
				// Opens whatever target the menu entry names, through the host activity.
				MenuEntry entry = (MenuEntry) payload;
				((MainActivity) adapter.host).openTarget(entry.target);
				return;
			}
			case 10:
			{
				SharedListAdapter adapter = (SharedListAdapter) owner;
				IndexEntry entry = (IndexEntry) payload;
				adapter.activity.connection.requestById(entry.id);
				return;
			}
			case 11:
			{
				ShopAdapter adapter = (ShopAdapter) owner;
				ShopItem item = (ShopItem) payload;
				String sku = item.sku;
				// The gift checkbox is read at click time, so its current state decides between a
				// direct purchase and the account id prompt.
				boolean asGift = adapter.giftCheckBox.isChecked();
				MainActivity activity = adapter.activity;
				// Without the gift option the purchase starts at once, with -1 as the first
				// billing argument. With it, the purchase waits for the dialog below.
				if (asGift)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(activity.getString(R.string.Specify_Account_ID));
					// Accepts digits only. GiftDialogListener receives this view together with the
					// adapter and the sku, and reads the entered id when OK is tapped.
					TextView accountIdInput = new EditText(activity);
					accountIdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
					TextView warning = new TextView(activity);
					warning.setText(DialogHelper.joinStrings(activity, R.string.Warning, new StringBuilder(), "... ",
							R.string.gift_purchase_warning));
					builder.setPositiveButton(activity.getString(R.string.OK), new GiftDialogListener(adapter, sku, accountIdInput, 0));
					builder.setNegativeButton(activity.getString(R.string.CANCEL), null);
					// Stacks the id field above the warning in one vertical layout, because the
					// dialog takes a single content view.
					LinearLayout layout = new LinearLayout(activity);
					layout.setOrientation(LinearLayout.VERTICAL);
					layout.addView(accountIdInput);
					layout.addView(warning);
					builder.setView(layout);
					builder.create().show();
				}
				else
					activity.billing.purchase(-1, sku);
				return;
			}
			case 12:
			{
				SharedListAdapter adapter = (SharedListAdapter) owner;
				SavedAccount account = (SavedAccount) payload;
				// Signs in again using the saved provider, login, secret, account id and label,
				// with true as the final flag.
				adapter.activity.accounts.signIn(account.provider, account.login, account.secret, account.accountId, account.label, true);
				return;
			}
			case 13:
			{
				SharedListAdapter adapter = (SharedListAdapter) owner;
				PlayerEntry player = (PlayerEntry) payload;
				MainActivity activity = adapter.activity;
				activity.targetSource = 1;
				activity.targetAccountId = player.accountId;
				// A null tag stays null; any other tag is copied to the target.
				String tag = player.tag;
				if (tag != null)
					activity.targetTag = tag;
				else
					activity.targetTag = null;
				String name = player.name;
				// With a name, the colored name is flagged as highlighted or marked when the
				// activity's highlightedNames or markedNames contain it. Without a name,
				// targetName is empty.
				if (name != null)
					activity.targetName = GameUtils.createColoredName(name, player.colors, activity.highlightedNames.contains(name), activity.markedNames.contains(player.name));
				else
					activity.targetName = "";
				activity.showScreen((byte) 20, (byte) 0);
				return;
			}
			case 14:
			{
				SlotAdapter adapter = (SlotAdapter) owner;
				SlotEntry slot = (SlotEntry) payload;
				ServerConnection connection = adapter.activity.connection;
				int id = slot.id;
				synchronized (connection)
				{
					// Puts the slot id in the fifth argument and -1 in the sixth, the reverse of
					// joinSelectedTarget.
					connection.joinGame("", -1, null, -1, id, -1);
				}
				return;
			}
			case 15:
				joinSelectedTarget();
				return;
			case 16:
			{
				SupportFragment fragment = (SupportFragment) owner;
				String address = (String) payload;
				try
				{
					// The mail body carries a version line and the local account id, followed by a
					// prompt line under which the user writes the message.
					String body = "Version: 6.0.5.0 (Android)\nAccount ID: " + fragment.activity.accounts.getAccountId() + "\nENTER MESSAGE BELOW:\n";
					Uri uri = Uri.parse("mailto:" + address + "?subject=Nebulous Support Request&body=" + body);
					// ACTION_SENDTO with a mailto URI offers only apps that handle mailto. If none
					// is installed, startActivity throws and control passes to the catch below.
					fragment.startActivity(new Intent(Intent.ACTION_SENDTO, uri));
				}
				catch (Exception e)
				{
					Level level = Level.SEVERE;
					e.getMessage();
				}
				return;
			}
			case 17:
			{
				// Cases 17, 19 and the default follow one pattern: take the account id from the
				// feed item, clear the tag and open screen 20. targetName is not changed in these
				// cases.
				BaseFragment fragment = (FeedFragment) owner;
				FeedPost post = (FeedPost) payload;
				MainActivity activity = fragment.activity;
				activity.targetAccountId = post.accountId;
				activity.targetTag = null;
				activity.showScreen((byte) 20, (byte) 0);
				return;
			}
			case 18:
			{
				BaseFragment fragment = (FeedFragment) owner;
				FeedNamedEntry entry = (FeedNamedEntry) payload;
				MainActivity activity = fragment.activity;
				activity.targetName = entry.name;
				// Only the name is set before screen 23 opens; the account id and tag keep
				// whatever values they held before.
				activity.showScreen((byte) 23, (byte) 0);
				return;
			}
			case 19:
			{
				BaseFragment fragment = (FeedFragment) owner;
				FeedComment comment = (FeedComment) payload;
				MainActivity activity = fragment.activity;
				activity.targetAccountId = comment.accountId;
				activity.targetTag = null;
				activity.showScreen((byte) 20, (byte) 0);
				return;
			}
			default:
			{
				// Reached by any type outside 0 to 19, not only by feed events, so a wrong code
				// surfaces here as a cast failure.
				BaseFragment fragment = (FeedFragment) owner;
				FeedEvent event = (FeedEvent) payload;
				MainActivity activity = fragment.activity;
				activity.targetAccountId = event.accountId;
				activity.targetTag = null;
				activity.showScreen((byte) 20, (byte) 0);
				return;
			}
		}
	}

}
