/*
 * Handles a button on an AvatarFragment dialog about one hat, and holds that hat's TerrainType so
 * the click can act on it. Kind 0 and any kind other than 1 run a BackPressAction on the fragment,
 * with variant 0 or 1. Kind 1 starts a purchase through the activity.
 */
package app.ui2;

import android.content.DialogInterface;

import app.game.TerrainType;
import settings.ListCategory;
import software.torrozo.nebulous.application.MainActivity;

public final class DialogActionListener2 implements DialogInterface.OnClickListener {
    public final int kind;
    public final AvatarFragment screen;
    public final TerrainType hatInfo;

    public DialogActionListener2(AvatarFragment screen, TerrainType hatInfo, int kind) {
        this.kind = kind;
        this.screen = screen;
        this.hatInfo = hatInfo;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only kind 1 checks for a null activity. The two BackPressAction branches hand the action
        // to runAction regardless.
        switch (this.kind) {
            case 0: {
                TerrainType hat = this.hatInfo;
                AvatarFragment target = this.screen;
                ListCategory value = AvatarFragment.defaultCategory;
                target.getClass();
                target.runAction(new BackPressAction(target, hat, 0));
                return;
            }

            case 1: {
                TerrainType hat = this.hatInfo;
                AvatarFragment target = this.screen;
                ListCategory value = AvatarFragment.defaultCategory;
                MainActivity activity = target.activity;
                if (activity != null) {
                    // The purchase is tagged "HAT" and passes the hat's id and priority, with the
                    // fragment as the last argument.
                    activity.showPurchaseProgress("HAT", hat.id, hat.priority, target);
                }
                return;
            }

            default: {
                TerrainType hat = this.hatInfo;
                AvatarFragment target = this.screen;
                ListCategory value = AvatarFragment.defaultCategory;
                target.getClass();
                target.runAction(new BackPressAction(target, hat, 1));
                return;
            }
        }
    }
}
