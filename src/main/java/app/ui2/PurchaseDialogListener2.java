/*
 * Handles the OK button of the single-field dialogs on the clan screen, choosing the action by the
 * mode set at construction. Modes 0, 1 and the default case open a second confirmation dialog: a
 * plasma contribution, a rename, or a new clan. Modes 2 and 3 remove a clan member, and mode 4
 * sends a clan invite, each using an account ID read from the field. Each branch returns early
 * when the owning fragment has no activity. Parse and UI errors are caught and dropped.
 */
package app.ui2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.logging.Level;

import app.game.TimeUtil;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

/**
 * The mode picks the branch in onClick; owner supplies strings, prices and the activity; input is
 * the dialog's text field.
 */
public final class PurchaseDialogListener2 implements DialogInterface.OnClickListener {
   public final int mode;
   public final MyClanFragment owner;
   public final EditText input;

   public PurchaseDialogListener2(MyClanFragment owner, EditText input, int mode) {
      this.mode = mode;
      this.owner = owner;
      this.input = input;
   }

   @Override
   public final void onClick(DialogInterface dialog, int whichButton) {
      AlertDialog.Builder alert;
      int coins;
      switch(this.mode) {
      // Contribution: the typed number is the plasma amount.
      case 0: {
         int noneFlag = MyClanFragment.NONE_FLAG;
         if (this.owner.activity == null) {
            return;
         }

         try {
            // Text that is not a number throws here, so no confirmation appears.
            coins = Integer.parseInt(this.input.getText().toString());
            alert = new AlertDialog.Builder(this.owner.activity);
            alert.setIcon(android.R.drawable.ic_dialog_alert);
            // A non-positive amount is always treated as affordable
            boolean canAfford = this.owner.activity.plasma.get() >= (long) coins || coins <= 0;
            // Example: with 500 plasma and 1000 typed, the title reads "not enough", and the
            // positive button opens ClanDialogClickListener mode 4 instead of buying.
            alert.setTitle(canAfford ? this.owner.getString(R.string.Confirm_Purchase) : this.owner.getString(R.string.Not_enough_plasma_));
            alert.setMessage(this.owner.getString(R.string.contribution_warning) + "\n" + this.owner.getString(R.string.Cost_) + " " + NumberFormat.getNumberInstance(Locale.getDefault()).format((long) coins) + " " + this.owner.getString(R.string.Plasma));
            if (canAfford) {
               // ConfirmActionClickListener receives the parsed amount and performs the purchase
               // only when the user confirms.
               alert.setPositiveButton(this.owner.getString(R.string.PURCHASE), new ConfirmActionClickListener(this.owner, coins, 0));
            } else {
               alert.setPositiveButton(this.owner.getString(R.string.GET_PLASMA), new ClanDialogClickListener(this.owner, 4));
            }

            alert.setNegativeButton(this.owner.getString(R.string.CANCEL), null);
            alert.show();
         } catch (Exception e) {
            Level level = Level.SEVERE;
            e.getMessage();
         }

         return;
      }
      // Rename: the name is cleaned by TimeUtil.sanitize and written back into the field, so the
      // user sees the exact text that will be checked and sent.
      case 1: {
         int noneFlag = MyClanFragment.NONE_FLAG;
         if (this.owner.activity == null) {
            return;
         }

         try {
            this.input.setError(null);
            this.input.setText(TimeUtil.sanitize(this.input.getText().toString()));
            this.input.setSelection(0, this.input.getText().toString().length());
            String name = this.input.getText().toString();
            // An invalid name shows a message that quotes it and marks the field with an error,
            // and the confirmation is skipped.
            if (!TimeUtil.isValid(name)) {
               this.owner.activity.showMessage(0, this.owner.getString(R.string.Name_Invalid_) + " (" + name + ")");
               this.input.setError(this.owner.getString(R.string.Name_Invalid_));
               return;
            }

            alert = new AlertDialog.Builder(this.owner.activity);
            alert.setIcon(android.R.drawable.ic_dialog_alert);
            // Unlike contribution and clan creation, this branch never checks the plasma balance,
            // so its title is always the confirm wording.
            alert.setTitle(this.owner.getString(R.string.Confirm_Purchase));
            alert.setMessage(this.owner.getString(R.string.SET_NAME) + " " + name + "\n" + this.owner.getString(R.string.Cost_) + " " + NumberFormat.getNumberInstance(Locale.getDefault()).format(this.owner.renamePrice) + " " + this.owner.getString(R.string.Clan) + " " + this.owner.getString(R.string.Plasma));
            alert.setPositiveButton(this.owner.getString(R.string.PURCHASE), new ClanNameDialogListener(this.owner, name, 0));
            alert.setNegativeButton(this.owner.getString(R.string.CANCEL), null);
            alert.show();
         } catch (Exception e) {
            Level level = Level.SEVERE;
            e.getMessage();
         }

         return;
      }
      case 2: {
         int noneFlag = MyClanFragment.NONE_FLAG;
         if (this.owner.activity == null) {
            return;
         }

         // Stays -1 when the text is not a number, and removeClanMember is still called with that
         // value.
         int accountId = -1;

         try {
            accountId = Integer.parseInt(this.input.getText().toString());
         } catch (Exception e) {
            Level level = Level.SEVERE;
            e.getMessage();
         }

         // Modes 2 and 3 differ only in this boolean argument: 2 passes true and 3 passes false.
         this.owner.activity.networkClient.removeClanMember(accountId, true);
         return;
      }
      case 3: {
         int noneFlag = MyClanFragment.NONE_FLAG;
         if (this.owner.activity == null) {
            return;
         }

         int accountId = -1;

         try {
            accountId = Integer.parseInt(this.input.getText().toString());
         } catch (Exception e) {
            Level level = Level.SEVERE;
            e.getMessage();
         }

         this.owner.activity.networkClient.removeClanMember(accountId, false);
         return;
      }
      case 4: {
         int noneFlag = MyClanFragment.NONE_FLAG;
         MainActivity activity = this.owner.activity;
         if (activity == null) {
            return;
         }

         try {
            // Unlike removal, the invite is sent only when the ID parses; a parse failure skips
            // the call.
            int accountId = Integer.parseInt(this.input.getText().toString());
            activity.networkClient.sendClanInvite(accountId);
         } catch (Exception e) {
            Level level = Level.SEVERE;
            e.getMessage();
         }

         return;
      }
      // Any other mode creates a clan. It validates the name as in mode 1, then checks the balance
      // as in mode 0, against createPrice.
      default: {
         int noneFlag = MyClanFragment.NONE_FLAG;
         if (this.owner.activity == null) {
            return;
         }

         try {
            this.input.setError(null);
            this.input.setText(TimeUtil.sanitize(this.input.getText().toString()));
            this.input.setSelection(0, this.input.getText().toString().length());
            String name = this.input.getText().toString();
            if (!TimeUtil.isValid(name)) {
               this.owner.activity.showMessage(0, this.owner.getString(R.string.Name_Invalid_));
               this.input.setError(this.owner.getString(R.string.Name_Invalid_));
               return;
            }

            alert = new AlertDialog.Builder(this.owner.activity);
            alert.setIcon(android.R.drawable.ic_dialog_alert);
            // A createPrice of zero or less always counts as affordable.
            boolean enough = this.owner.activity.plasma.get() >= this.owner.createPrice || this.owner.createPrice <= 0L;
            alert.setTitle(enough ? this.owner.getString(R.string.Confirm_Purchase) : this.owner.getString(R.string.Not_enough_plasma_));
            alert.setMessage(this.owner.getString(R.string.CREATE_CLAN) + " " + name + "\n" + this.owner.getString(R.string.Cost_) + " " + NumberFormat.getNumberInstance(Locale.getDefault()).format(this.owner.createPrice) + " " + this.owner.getString(R.string.Plasma));
            if (enough) {
               // ClanNameDialogListener gets mode 1 here, and mode 0 for a rename.
               alert.setPositiveButton(this.owner.getString(R.string.PURCHASE), new ClanNameDialogListener(this.owner, name, 1));
            } else {
               alert.setPositiveButton(this.owner.getString(R.string.GET_PLASMA), new ClanDialogClickListener(this.owner, 3));
            }

            alert.setNegativeButton(this.owner.getString(R.string.CANCEL), null);
            alert.show();
         } catch (Exception e) {
            Level level = Level.SEVERE;
            e.getMessage();
         }

         return;
      }
      }
   }
}
