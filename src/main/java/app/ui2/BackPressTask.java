/*
 * When onDone2 runs, records the held skin's id as the pending skin to equip, marks the player's
 * blob config as not ready and navigates back through the owner's activity.
 */
package app.ui2;

import game.EquipSkinTask;
import app.game.Skin;
import settings.ListCategory;
import settings.SimpleCallback;
import software.torrozo.nebulous.application.MainActivity;

public final class BackPressTask implements SimpleCallback {
    /**
     * Chooses a switch branch in onDone2; 0 and every other value run the same steps.
     */
    public final int kind;
    public final BackListener owner;
    public final Skin skin;

    public BackPressTask(BackListener owner, Skin skin, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.skin = skin;
    }

    @Override
    public void onDone2() {
        switch (kind) {
            case 0:
                ListCategory category = BackListener.defaultCategory;
                ThemedFragment fragment = owner;
                Skin s = skin;

                // The id is stored before the activity check, so it is recorded even when the
                // owner is no longer attached.
                EquipSkinTask.pendingSkinId.set(s.id);

                MainActivity activity = fragment.activity;
                // A null activity means the owner is detached, and then the ready flag and back
                // navigation are left untouched.
                if (activity != null) {
                    activity.gameState.blobConfig.ready = false;

                    activity.onBackPressed();
                }
                break;
            default:
                category = BackListener.defaultCategory;
                fragment = owner;

                EquipSkinTask.pendingSkinId.set(skin.id);

                activity = fragment.activity;
                if (activity != null) {
                    activity.gameState.blobConfig.ready = false;

                    activity.onBackPressed();
                }
                break;
        }
    }
}
