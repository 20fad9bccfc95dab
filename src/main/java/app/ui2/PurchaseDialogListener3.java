/*
 * Handles a click in one of AvatarFragment's skin dialogs by acting on a Skin according to the
 * option fixed at construction. Option 0 and any other value reopen the skin trial dialog with a
 * BackPressTask built with 0 or 1. Option 1 starts a "PARTICLE" purchase for the skin's id and
 * value.
 */
package app.ui2;

import android.content.DialogInterface;

import app.game.Skin;

import software.torrozo.nebulous.application.MainActivity;

public final class PurchaseDialogListener3 implements DialogInterface.OnClickListener
{
   public final int option;
   public final AvatarFragment owner;
   public final Skin target;

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      switch(option)
        {
         case 0:
            owner.showSkinTrialDialog(new BackPressTask(owner, target, 0));
            break;
         case 1:
            MainActivity activity = owner.activity;
            // The fragment may be detached, leaving activity null; the purchase request is then
            // dropped without feedback.
            if(activity != null)
               activity.showPurchaseProgress("PARTICLE", target.id, target.value, owner);
            break;
         default:
            owner.showSkinTrialDialog(new BackPressTask(owner, target, 1));
            break;
         }
   }

   public PurchaseDialogListener3(AvatarFragment owner, Skin target, int option) {
      this.option = option;
      this.owner = owner;
      this.target = target;
   }
}
