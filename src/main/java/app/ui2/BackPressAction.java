/*
 * Callback that stores the chosen terrain's id in the shared battle selection and then goes back
 * through the host's activity. The action code is stored, but every value of it takes the same
 * steps.
 */
package app.ui2;

import settings.ListCategory;
import settings.SimpleCallback;
import software.torrozo.nebulous.application.MainActivity;

public final class BackPressAction implements SimpleCallback
{
    public final int action;
    public final AvatarFragment host;
    public final app.game.TerrainType state;

    public BackPressAction(AvatarFragment host, app.game.TerrainType state, int action)
    {
        this.action = action;
        this.host = host;
        this.state = state;
    }

    @Override
    public void onDone2()
    {
        int action = this.action;
        app.game.TerrainType state = this.state;
        ThemedFragment host = this.host;
        // Both branches set the selected terrain id before going back, so the id is stored even
        // when no navigation happens.
        switch (action)
        {
            case 0:
            {
                ListCategory category = AvatarFragment.defaultCategory;
                app.game.BattleEngine.selectedTerrainId.set(state.id);
                MainActivity mainActivity = host.activity;
                // The host's activity is null while the fragment is detached; then only the
                // selection is saved.
                if (mainActivity != null)
                    mainActivity.onBackPressed();
                return;
            }
            default:
            {
                ListCategory category = AvatarFragment.defaultCategory;
                app.game.BattleEngine.selectedTerrainId.set(state.id);
                MainActivity mainActivity = host.activity;
                if (mainActivity != null)
                    mainActivity.onBackPressed();
                return;
            }
        }
    }
}
