/*
 * Runs one of five deferred actions, chosen by kind; the untyped owner, payload, extra and
 * position fields are cast to whatever that branch needs. Kind 0 processes a scheduled bot event
 * or requeues it when offline. Kind 1 posts group chat status lines into a chat fragment. Kinds 2
 * and 3 show game invitation and challenge results on the main activity. Any other kind starts a
 * billing purchase flow. The two typed constructors fix kind at 4 and 3 and so select the billing
 * and challenge branches.
 */
package app.core2;

import app.game.Category;
import app.game.Effect;
import app.game.RequestStatus;
import app.game.Stance;

import transport.Payload;
import transport.ScheduledEvent;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.internal.measurement.k3_2;

import app.dialog.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import app.ui2.ChatFragment;

import settings.BillingManager;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

import util.CompletionHandler;

import chat.GroupMember;

import sync.ExecutionQueue;
import sync.RetryableException;

import store.Executor2;

import time.MonotonicClock;

import billing.BillingFlowParams;
import billing.BillingResult;
import billing.ParamsBuilder;
import billing.ProductInfo;
import billing.ProductParams;

import app.tasks.TaskDispatcher;

/** Runnable that carries out one of several deferred actions, chosen by {@link #kind}. */
public final class Item implements Runnable {

  /**
   * Selects the branch in run; values 0 to 3 have their own branch and any other value falls to
   * billing.
   */
  public final int kind;
  public final Object owner;
  public final Object payload;
  public final Object extra;
  /**
   * Int argument for the branch: event index for kind 0, group id for kind 1, account id for kinds
   * 2, 3 and billing.
   */
  public final int position;

  /**
   * The arguments come in a different order from the fields, with kind last; callers must pass
   * position before extra.
   */
  public Item(Object owner, Object payload, int position, Object extra, int kind) {
    this.kind = kind;
    this.owner = owner;
    this.payload = payload;
    this.position = position;
    this.extra = extra;
  }

  @Override
  public void run() {

    switch (kind) {
      case 0: {
        Bot bot = (Bot) owner;
        ScheduledEvent event = (ScheduledEvent) payload;
        int index = position;
        Runnable next = (Runnable) extra;
        CellGroup group = bot.group;
        ExecutionQueue queue = bot.producer;
        // The dispatcher is queued on the store before the connectivity check, so it is queued on
        // both the online and offline paths.
        try {
          ((Executor2) queue).dispatch(new TaskDispatcher(6, bot.store));
          ConnectivityManager manager = (ConnectivityManager) bot.context.getSystemService(Context.CONNECTIVITY_SERVICE);
          NetworkInfo info = manager.getActiveNetworkInfo();
          // With no active or no connected network, the event is put back in the group rather than
          // processed.
          if (!(info != null && info.isConnected())) {
            SQLiteDatabase db = ((Executor2) queue).getDatabase();
            CompletionHandler reporter = new CompletionHandler(22);
            MonotonicClock timer = (MonotonicClock) ((Executor2) queue).clock;
            long startTime = timer.now();
            // Retry while the database is locked, until the timeout has passed
            while (true) {
              try {
                db.beginTransaction();
                break;
              } catch (SQLiteDatabaseLockedException e) {
                if (timer.now() < (((Executor2) queue).config.maxAllowedDelay + startTime))
                  SystemClock.sleep(50);
                else {
                  reporter.apply(e);
                  break;
                }
              }
            }
            try {
              // The event is re-added one step later than its index: index 2 is stored as 3.
              group.add(event, index + 1);
              db.setTransactionSuccessful();
            } finally {
              db.endTransaction();
            }
            // The finally below still runs on this return, so next runs on the offline path too.
            return;
          }
          bot.process(event, index);
        } catch (RetryableException e) {
          // A retryable failure requeues the event at index + 1, the same as the offline path.
          group.add(event, index+1);
        } finally {
          // next runs exactly once whatever happens above, including after an exception that is
          // not retryable.
          next.run();
        }
        return;
      }
      case 1: {
        ChatFragment fragment = (ChatFragment) owner;
        Effect event = (Effect) payload;
        int groupId = position;
        java.util.List<GroupMember> groupMemberList = (java.util.List<GroupMember>) extra;
        int groupTextColor = ChatFragment.groupTextColor;
        // Codes not listed here post nothing, but updateChatMode below still runs for them.
        switch (event.code) {
          case 2: {
            StringBuilder userList = new StringBuilder(fragment.getString(R.string.People) + ":");

            // A null member list still posts the header line with no names under it.
            if (groupMemberList != null)
              for (GroupMember groupMember : groupMemberList) {
                // Each member adds one line in the form name[id]; a member x with id 7 adds
                // "\nx[7]".
                userList.append("\n");
                userList.append(groupMember.name);
                userList.append("[");
                userList.append(groupMember.id);
                userList.append("]");
              }


            fragment.onRoomUpdated(0, -1, fragment.getString(R.string.SERVER), new byte[0], fragment.getString(R.string.Joined_group) + ": " + groupId, false);
            fragment.onRoomUpdated(0, -1, fragment.getString(R.string.SERVER), new byte[0], userList.toString(), false);
            // Joining a group, like creating one in case 1, switches the chat mode to HIGH before
            // updateChatMode runs.
            fragment.activity.gameState.chatMode = Stance.HIGH;
            break;
          }
          case 6: {
            fragment.onRoomUpdated(0, -1, fragment.getString(R.string.SERVER), new byte[0], fragment.getString(R.string.Left_the_group), false);
            break;
          }
          case 4: {
            fragment.onRoomUpdated(0, -1, fragment.getString(R.string.SERVER), new byte[0], fragment.getString(R.string.Failed_to_join) + ": " + fragment.getString(R.string.Full), false);
            break;
          }
          case 5: {
            fragment.onRoomUpdated(0, -1, fragment.getString(R.string.SERVER), new byte[0], fragment.getString(R.string.Failed_to_join) + ": " + fragment.getString(R.string.Not_found_), false);
            break;
          }
          case 3: {
            fragment.onRoomUpdated(0, -1, fragment.getString(R.string.SERVER), new byte[0], fragment.getString(R.string.Failed) + ": " + fragment.getString(R.string.Full), false);
            break;
          }
          case 1: {
            fragment.onRoomUpdated(0, -1, fragment.getString(R.string.SERVER), new byte[0], fragment.getString(R.string.group_chat_create), false);
            // The new group id is posted as its own line and also copied to the clipboard as plain
            // text, so it can be shared.
            fragment.onRoomUpdated(0, -1, fragment.getString(R.string.SERVER), new byte[0], "" + groupId, false);
            ((ClipboardManager) fragment.activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(fragment.getString(R.string.GROUP), "" + groupId));
            fragment.activity.showMessage(Toast.LENGTH_SHORT, fragment.getString(R.string.Copied_to_clipboard_));
            fragment.activity.gameState.chatMode = Stance.HIGH;
            break;
          }
        }
        fragment.updateChatMode();
        return;
      }
      case 2: {
        MainActivity activity = (MainActivity) owner;
        RequestStatus packageName = (RequestStatus) payload;
        String url = (String) extra;
        int since = position;
        // Three guards drop the event silently: REQUESTING or EXPIRED while names are disabled,
        // any status while invites are disabled, or a sender whose account id is blocked.
        if ((packageName == RequestStatus.REQUESTING || packageName == RequestStatus.EXPIRED)
                && !activity.gameState.namesEnabled)
          return;
        if (!activity.gameState.invitesEnabled)
          return;
        if (activity.gameState.blockedAccountIds.contains(since))
          return;
        // Branches on the status id rather than the enum constant; ids with no case here show
        // nothing.
        switch (packageName.id) {
          case 1:
            // The invite's sender id and name are stored first, so handleGameInvite or a later tap
            // on the invite button can use them.
            activity.inviteId = since;
            activity.inviteName = url;
            // During an active match the invite is handled at once; otherwise the invite button is
            // shown.
            if (activity.game.match.isActive())
              activity.handleGameInvite();
            else
              activity.gameInviteButton.setVisibility(View.VISIBLE);
            break;
          case 5:
            // The expiry dialog is shown only when the expired invitation carries the player's own
            // account id; any other expiry just hides the invite button.
            if (since == activity.networkClient.getAccountId())
              DialogHelper.showDialog(activity, activity.getString(R.string.Information), activity.getString(R.string.Invitation_expired_), activity.getString(R.string.OK), null);
            else
              activity.gameInviteButton.setVisibility(View.GONE);
            break;
          case 3:
            DialogHelper.showDialog(activity, activity.getString(R.string.Information), activity.getString(R.string.Invitation_declined_), activity.getString(R.string.OK), null);
            break;
          case 6:
            DialogHelper.showDialog(activity, activity.getString(R.string.ERROR), activity.getString(R.string.Not_found_), activity.getString(R.string.OK), null);
            break;
          case 2:
            DialogHelper.showDialog(activity, activity.getString(R.string.Information), activity.getString(R.string.Invitation_accepted_), activity.getString(R.string.OK), null);
            break;
          case 7:
          case 8:
            DialogHelper.showDialog(activity, activity.getString(R.string.ERROR), activity.getString(R.string.Wait_for_the_current_invitation_to_expire_), activity.getString(R.string.OK), null);
            break;
          case 9:
            DialogHelper.showDialog(activity, activity.getString(R.string.ERROR), activity.getString(R.string.Incompatible_versions_), activity.getString(R.string.OK), null);
            break;
          case 4:
            DialogHelper.showDialog(activity, activity.getString(R.string.Information), activity.getString(R.string.Invitation_Sent), activity.getString(R.string.OK), null);
            break;
          case 0: {
            DialogHelper.showDialog(activity, activity.getString(R.string.ERROR), activity.getString(R.string.Game_Invitation) + " " + activity.getString(R.string.Unknown), activity.getString(R.string.OK), null);
          }
        }

        return;
      }
      case 3: {
        MainActivity activity = (MainActivity) owner;
        Category challenge = (Category) payload;
        String nick = (String) extra;
        int since = position;
        // Challenge results are dropped while names are disabled.
        if (!activity.gameState.namesEnabled)
          return;
        // With challenges disabled, only events from other accounts go on; events carrying the
        // player's own id are dropped.
        if (activity.gameState.challengesEnabled || since != activity.networkClient.getAccountId()) {
          switch (challenge.id) {
            case 1:
              // An expiry from the player's own id or from -1 only hides the alert button; any
              // other sender gets a dialog titled with its nickname.
              if (since == activity.networkClient.getAccountId() || since == -1)
                activity.challengeAlertButton.setVisibility(View.GONE);
              else
                DialogHelper.showDialog(activity, nick, activity.getString(R.string.Challenge_Expired), activity.getString(R.string.OK), null);
              break;
            case 5:
              DialogHelper.showDialog(activity, nick, activity.getString(R.string.Challenge_Declined), activity.getString(R.string.OK), null);
              break;
            case 0:
              DialogHelper.showDialog(activity, nick, activity.getString(R.string.Challenge_Sent), activity.getString(R.string.OK), null);
              break;
            case 3:
            case 4:
              DialogHelper.showDialog(activity, activity.getString(R.string.ERROR), activity.getString(R.string.Wait_for_the_current_challenge_to_expire_), activity.getString(R.string.OK), null);
              break;
            case 6:
              DialogHelper.showDialog(activity, activity.getString(R.string.ERROR), activity.getString(R.string.Incompatible_versions_), activity.getString(R.string.OK), null);
              break;
            case 2:
              DialogHelper.showDialog(activity, activity.getString(R.string.ERROR), activity.getString(R.string.This_player_is_not_signed_in), activity.getString(R.string.OK), null);
              break;
          }
        }

        return;
      }
      default: {
        BillingManager manager = (BillingManager) owner;
        java.util.List<ProductInfo> productDetailsList = (java.util.List<ProductInfo>) extra;
        int accountId = position;
        try {
          // Nothing happens until the billing client is ready; the purchase is not queued for
          // later.
          if (manager.billingClient.isReady()) {
            java.util.List<ProductParams> productParams = new ArrayList<>();
            k3_2 buildParamsBuilder = new k3_2((Payload) null);
            // Only the first product in the list is bought. An empty list makes get(0) throw,
            // which the catch below swallows, so no flow starts.
            ProductInfo details = productDetailsList.get(0);
            buildParamsBuilder.s = details;
            if (details.getOffer() != null)
              buildParamsBuilder.t_3 = details.getOffer().offerToken;
            // The product details and an offer token must both be present; a product without an
            // offer leaves no token and throws here.
            if (buildParamsBuilder.s == null)
              throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
            if (buildParamsBuilder.t_3 == null)
              throw new NullPointerException("offerToken is required for constructing ProductDetailsParams.");
            productParams.add(new ProductParams(buildParamsBuilder));

            ParamsBuilder builder = new ParamsBuilder(0);
            builder.products = new ArrayList(productParams);
            // The account id is passed as its decimal string, so 42 becomes "42".
            builder.accountId = "" + accountId;

            BillingFlowParams buildParams = builder.build();

            manager.billingClient.launchFlow(manager.activity, buildParams);
            // paused is set only after launchFlow returns without throwing.
            manager.paused = true;
          }
        } catch (Exception e) {
          // ignored
        }
        return;
      }
    }
  }

  /**
   * The int argument becomes position and is used as the account id for the purchase; kind is
   * fixed at 4 and so reaches the default branch. The billing result is stored but not read by
   * run.
   */
  public Item(int kind, BillingResult result, ArrayList products, BillingManager manager) {
    this.kind = 4;
    this.owner = manager;
    this.payload = result;
    this.extra = products;
    this.position = kind;
  }

  /**
   * Fixes kind at 3, the challenge branch; accountId is compared with the player's own id there.
   */
  public Item(MainActivity activity, int accountId, Category status, String nickname) {
    this.kind = 3;
    this.owner = activity;
    this.position = accountId;
    this.payload = status;
    this.extra = nickname;
  }


}
