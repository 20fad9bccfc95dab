/*
 * Callbacks for AvatarFragment. A successful response marks the second pet as owned and switches
 * the screen to the ListCategory.undenary list. A profile update shows a saved confirmation
 * dialog. Only the fragment reference is held, so both callbacks act directly on that screen.
 */
package app.ui2;

import software.torrozo.nebulous.R;

import app.game.ElementType;
import app.game.RequestState;
import app.dialog.StatsHelper;
import settings.ListCategory;
import settings.ProfileApplier;
import settings.ProfileVisibility;
import settings.ResponseHandler2;

public final class SaveResultListener implements ResponseHandler2, ProfileApplier
{
    public final AvatarFragment screen;

    public SaveResultListener(AvatarFragment screen)
    {
        this.screen = screen;
    }

    /**
     * A failed response changes nothing: the fragment keeps its flag and its list.
     */
    @Override
    public final void onResponse(int sequence, String message, boolean success)
    {
        if (success)
        {
            screen.secondPetOwned = Boolean.TRUE;
            screen.setCategory(ListCategory.undenary);
        }
    }

    @Override
    public final void applyProfile(String email, byte[] hashedPassword, ElementType[] acquiredParts, long dob, boolean male, boolean czech, boolean pleb, RequestState groupRequestState, int maxMacros, boolean amnesiac, boolean hatemail, boolean acceptedEula, ProfileVisibility profileVisibility, boolean localMultibox, int drakeVariant, int gwBase, boolean gwElites, boolean ptBase, boolean backToMenuAllowed, boolean nColorCustomizer, boolean minimapVisibilityAllowed, boolean defaultVisibility, int moon, boolean only1MiniPetAllowed, boolean nameCustomizer)
    {
        // All the profile values are ignored; only the confirmation is shown.
        StatsHelper.showDialog(screen.activity, screen.A0(R.string.Information),
                screen.A0(R.string.Saved_), screen.A0(R.string.OK), null);
    }
}
