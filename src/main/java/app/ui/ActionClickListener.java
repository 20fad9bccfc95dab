/*
 * Handles taps on the action buttons of a WatcheeAdapter row for one record. Actions 0 to 3 each
 * open a "are you sure" dialog whose message is the action label followed by the record's text.
 * Yes hands the work to a ConfirmClickListener, and No is given no listener. Any other action
 * opens the record's profile by storing its id and colored name on the activity and sending a
 * request.
 */
package app.ui;

import app.game.Record;

import android.app.AlertDialog;
import android.view.View;

import app.util.GameUtils;

import app.dialog.DialogHelper;

import settings.ViewHelpers;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class ActionClickListener implements android.view.View.OnClickListener {
   public final int action;
   public final WatcheeAdapter owner;
   public final Record item;

   @Override
   public void onClick(View view) {
      // Dialog actions map to confirm codes as follows: 0 invite goes to 0 (sends an invite
      // packet), 1 join to 3 (joinWithDefault), 2 spectate to 2 (joinWithSession), and 3 remove to
      // 1 (drops the record from the selected group).
      switch(this.action) {
      case 0:
         WatcheeAdapter owner = this.owner;
         // getClass() is used only for its side effect: it throws NullPointerException if owner is
         // null, before any dialog is built.
         owner.getClass();
         Record item = this.item;
         MainActivity activity = owner.activity;
         android.content.DialogInterface.OnClickListener confirmListener = new ConfirmClickListener(owner, item, 0);
         android.app.AlertDialog.Builder builder =
                 (new android.app.AlertDialog.Builder(activity)).setIcon(17301543).setTitle(
                         activity.getString(R.string.Are_You_Sure_));
         StringBuilder inviteText = new StringBuilder();
         // The message is built as the localized action label, then ": ", then the record's text
         // in the activity's current text style.
         ViewHelpers.appendResourceName(activity, R.string.INVITE, inviteText, ": ");
         builder = builder.setMessage(inviteText.append((Object)item.lookupText(activity.gameState.textStyle)).toString()).
         setPositiveButton(activity.getString(R.string.Yes), confirmListener);
         DialogHelper.showWithNegativeButton(activity, R.string.No, builder, (android.content.DialogInterface.OnClickListener)null);
         break;
      case 1:
         owner = this.owner;
         owner.getClass();
         item = this.item;
         activity = owner.activity;
         confirmListener = new ConfirmClickListener(owner, item, 3);
         android.app.AlertDialog.Builder dialogBuilder = (new AlertDialog.Builder(activity)).setIcon(17301543).
         setTitle(activity.getString(R.string.Are_You_Sure_));
         StringBuilder text = new StringBuilder();
         ViewHelpers.appendResourceName(activity, R.string.JOIN, text, ": ");
         dialogBuilder = dialogBuilder.setMessage(text.append((Object)item.lookupText(activity.gameState.textStyle)).toString()).
         setPositiveButton(activity.getString(R.string.Yes), confirmListener);
         DialogHelper.showWithNegativeButton(activity, R.string.No, dialogBuilder, (android.content.DialogInterface.OnClickListener)null);
         break;
      case 2:
         owner = this.owner;
         owner.getClass();
         item = this.item;
         activity = owner.activity;
         confirmListener = new ConfirmClickListener(owner, item, 2);
         dialogBuilder =
                 (new AlertDialog.Builder(activity)).setIcon(17301543).setTitle(
                         activity.getString(R.string.Are_You_Sure_));
         StringBuilder spectateText = new StringBuilder();
         ViewHelpers.appendResourceName(activity, R.string.SPECTATE, spectateText, ": ");
         dialogBuilder = dialogBuilder.setMessage(spectateText.append((Object)item.lookupText(activity.gameState.textStyle)).toString()).
         setPositiveButton(activity.getString(R.string.Yes), confirmListener);
         DialogHelper.showWithNegativeButton(activity, R.string.No, dialogBuilder, (android.content.DialogInterface.OnClickListener)null);
         break;
      case 3:
         owner = this.owner;
         owner.getClass();
         item = this.item;
         activity = owner.activity;
         confirmListener = new ConfirmClickListener(owner, item, 1);
         dialogBuilder =
                 (new AlertDialog.Builder(activity)).setIcon(17301543).setTitle(
                         activity.getString(R.string.Are_You_Sure_));
         text = new StringBuilder();
         ViewHelpers.appendResourceName(activity, R.string.REMOVE, text, ": ");
         dialogBuilder = dialogBuilder.setMessage(text.append((Object)item.lookupText(activity.gameState.textStyle)).toString()).
                 setPositiveButton(activity.getString(R.string.Yes), confirmListener);
         DialogHelper.showWithNegativeButton(activity, R.string.No, dialogBuilder, (android.content.DialogInterface.OnClickListener)null);
         break;
      default:
         owner = this.owner;
         owner.getClass();
         item = this.item;
         activity = owner.activity;
         // The record's count field is the account id of the profile to open.
         activity.profileAccountId = item.count;
         String title = item.title;
         // The profile name is colored from the record's color bytes. The two flags say whether
         // the title appears in the primary and secondary marked-name sets.
         activity.profileName = GameUtils.createColoredName(title, item.colorBytes,
                 activity.primaryMarkedNames.contains(title), activity.secondaryMarkedNames.contains(item.title));
         // Clearing the old details before sending the request keeps another profile's details
         // from being shown while this one loads.
         activity.profileDetails = null;
         activity.sendRequest((byte) 20, (byte)0);
      }

   }

   /**
    * The action value picks the branch in onClick; any value other than 0 to 3 opens the profile.
    */
   public ActionClickListener(WatcheeAdapter owner, Record item, int action) {
      this.action = action;
      this.owner = owner;
      this.item = item;
   }
}
