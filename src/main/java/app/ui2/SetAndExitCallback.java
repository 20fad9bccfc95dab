/*
 * Callback that, when done, stores the chosen terrain's id in the global selected-terrain setting
 * and, if the owning avatar fragment still has an activity, goes back. Type 0 and every other type
 * run the same steps.
 */
package app.ui2;

import app.game.GlobalSettings;
import app.game.Terrain;
import settings.SimpleCallback;

public final class SetAndExitCallback implements SimpleCallback
{
    public final int type;

    public final AvatarFragment owner;
    public final Terrain selection;

    public SetAndExitCallback(AvatarFragment owner, Terrain selection, int type)
    {
        this.type = type;
        this.owner = owner;
        this.selection = selection;
    }

    @Override
    public void onDone2()
    {
        switch (type)
        {
            case 0:
                GlobalSettings.selectedTerrainId.set(selection.id);
                if (owner.activity != null)
                    owner.activity.onBackPressed();
                break;
            default:
                GlobalSettings.selectedTerrainId.set(selection.id);
                if (owner.activity != null)
                    owner.activity.onBackPressed();
        }
    }
}
