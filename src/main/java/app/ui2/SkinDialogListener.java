/*
 * Handles a click in an AvatarFragment dialog for a Terrain according to the option fixed at
 * construction. Option 0 and any other value open the skin trial dialog with a SetAndExitCallback;
 * option 0 passes 1 and other options pass 0. Option 1 starts an "EJECT_SKIN" purchase with the
 * terrain's id and state.
 */
package app.ui2;

import android.content.DialogInterface;

import app.game.Terrain;

import software.torrozo.nebulous.application.MainActivity;

public final class SkinDialogListener implements DialogInterface.OnClickListener
{
   public final int option;
   public final AvatarFragment owner;
   public final Terrain target;

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      switch(option)
        {
         case 0:
            owner.showSkinTrialDialog(new SetAndExitCallback(owner, target, 1));
            break;
         case 1:
            MainActivity activity = owner.activity;
            // When the fragment is no longer attached, activity is null and the purchase request
            // is skipped.
            if(activity != null)
               activity.showPurchaseProgress("EJECT_SKIN", target.id, target.state, owner);
            break;
         default:
            owner.showSkinTrialDialog(new SetAndExitCallback(owner, target, 0));
            break;
         }
   }

   public SkinDialogListener(AvatarFragment owner, Terrain target, int option) {
      this.option = option;
      this.owner = owner;
      this.target = target;
   }
}
