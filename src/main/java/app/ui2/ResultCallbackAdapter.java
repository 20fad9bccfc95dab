/*
 * A completion callback that holds an AvatarFragment, an emblem and a list category, and on
 * onDone2 calls the fragment's unequipPet with them. The switch sends every value of which, 0
 * included, down the same path.
 */
package app.ui2;

import app.game.Emblem;
import settings.ListCategory;
import settings.SimpleCallback;

public final class ResultCallbackAdapter implements SimpleCallback {
    public final int which;
    public final AvatarFragment owner;
    public final Emblem emblem;
    public final ListCategory clockDirection;

    @Override
    public final void onDone2() {
        final int a = this.which;
        final ListCategory direction = this.clockDirection;
        final Emblem emblem = this.emblem;
        AvatarFragment owner = this.owner;
        switch (a) {
            default:
            case 0:
                owner.unequipPet(emblem, direction);
                return;
        }
    }

    /**
     * The selector is the last argument here but is stored in which.
     */
    public ResultCallbackAdapter(AvatarFragment avatarFragment, Emblem emblem, ListCategory listCategory, int a) {
        this.which = a;
        this.owner = avatarFragment;
        this.emblem = emblem;
        this.clockDirection = listCategory;
    }
}
