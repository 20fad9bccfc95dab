/*
 * Callback that, when onDone2 fires, calls applySkin on the AvatarFragment captured at
 * construction, passing the Avatar captured with it. All three fields are final, so one instance
 * always applies the same avatar to the same fragment.
 */
package app.ui2;

import app.game.Avatar;
import settings.ListCategory;
import settings.SimpleCallback;

// Applies an avatar to an AvatarFragment; every mode does the same
public final class ActionRunnable3 implements SimpleCallback
{
    public final int mode;
    public final AvatarFragment owner;
    public final Avatar callback;

    /**
     * The avatar argument is stored in the field named callback, and mode comes last in the
     * parameter list even though it is the first field assigned.
     */
    public ActionRunnable3(AvatarFragment fragment, Avatar avatar, int mode)
    {
        this.mode = mode;
        this.owner = fragment;
        this.callback = avatar;
    }

    @Override
    public void onDone2()
    {
        int mode = this.mode;
        Avatar callback = this.callback;
        AvatarFragment owner = this.owner;

        switch (mode)
        {
            case 0:
            {
                ListCategory assign = AvatarFragment.defaultCategory;
                owner.applySkin(callback);
                break;
            }
            case 1:
            {
                ListCategory assign = AvatarFragment.defaultCategory;
                owner.applySkin(callback);
                break;
            }
            default:
            {
                ListCategory assign = AvatarFragment.defaultCategory;
                owner.applySkin(callback);
                break;
            }
        }
    }
}
