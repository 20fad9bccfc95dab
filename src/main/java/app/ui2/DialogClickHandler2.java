/*
 * Dialog button handler for AvatarFragment that runs an AvatarListAction for its emblem and list
 * category. Mode 0 passes action code 0 and every other mode passes 1; the index of the pressed
 * button is not read.
 */
package app.ui2;

import android.content.DialogInterface;

import app.game.Emblem;
import settings.ListCategory;

public final class DialogClickHandler2 implements DialogInterface.OnClickListener {
    public final AvatarFragment owner;
    public final Emblem pack;
    public final int mode;
    public final ListCategory target;

    public DialogClickHandler2(AvatarFragment owner, Emblem pack, ListCategory target, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.pack = pack;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                this.owner.runAction(new AvatarListAction(this.owner, this.pack, this.target, 0));
                return;
            default:
                this.owner.runAction(new AvatarListAction(this.owner, this.pack, this.target, 1));
        }
    }
}
