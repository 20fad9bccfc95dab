/*
 * Applies a chosen cached bitmap as a player skin when a dialog button is clicked. The action code
 * picks the slot. Action 0 sets the first slot (score, starBitmap, saved as skin 1). Action 1 sets
 * the second slot (kills, shipBitmap, skin 2). Any other value sets both. Each path writes the
 * choice's key into the shared blobConfig, replaces the static GameView bitmap and persists it
 * through saveLocalSkin. It then tells the StatusRefresher which slot changed: 1, 2, or 0 for
 * both.
 */
package app.ui2;

import android.content.DialogInterface;

import settings.BitmapCacheEntry;
import settings.PlayerConfig;
import settings.PlayerSettings;
import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.views.GameView;

public final class BlobColorClickListener implements DialogInterface.OnClickListener {

    /**
     * Selects which slot the choice is applied to, as read by the switch in onClick.
     */
    public final int action;
    /**
     * May be null, in which case onClick applies the skin but sends no refresh.
     */
    public final StatusRefresher callback;
    /**
     * Fixed to false by the only constructor.
     */
    public final boolean finish;
    public final MainActivity activity;
    public final BitmapCacheEntry choice;

    public BlobColorClickListener(MainActivity activity, BitmapCacheEntry choice, StatusRefresher callback, int action) {
        this.action = action;
        this.activity = activity;
        this.choice = choice;
        this.finish = false;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        StatusRefresher callback = this.callback;
        boolean finish = this.finish;
        BitmapCacheEntry choice = this.choice;
        MainActivity activity = this.activity;
        switch (this.action) {
            case 0:
                // Sets the first slot's flag and stores the choice key in score.
                PlayerConfig primaryConfig = activity.gameState.blobConfig;
                primaryConfig.muted = true;
                primaryConfig.score = choice.key;
                GameView.starBitmap = choice.bitmap;
                // Persists the bitmap just assigned, so the saved skin matches what GameView now
                // draws for slot 1.
                PlayerSettings.saveLocalSkin(GameView.starBitmap, activity, 1);
                if (!finish) {
                    if (callback != null)
                        callback.refreshStatus(1);
                    break;
                } else
                    activity.onBackPressed();
                break;
            case 1:
                PlayerConfig skinConfig = activity.gameState.blobConfig;
                skinConfig.hidden = true;
                skinConfig.kills = choice.key;
                GameView.shipBitmap = choice.bitmap;
                PlayerSettings.saveLocalSkin(GameView.shipBitmap, activity, 2);
                if (!finish) {
                    if (callback != null)
                        callback.refreshStatus(2);
                } else
                    activity.onBackPressed();
                break;
            default:
                // Both halves write into the same blobConfig object, so afterwards muted and
                // hidden are both set and score and kills both hold the choice key.
                PlayerSettings settings = activity.gameState;
                PlayerConfig firstConfig = settings.blobConfig;
                firstConfig.muted = true;
                firstConfig.score = choice.key;
                GameView.starBitmap = choice.bitmap;
                PlayerSettings.saveLocalSkin(GameView.starBitmap, activity, 1);
                PlayerConfig secondConfig = settings.blobConfig;
                secondConfig.hidden = true;
                secondConfig.kills = choice.key;
                GameView.shipBitmap = choice.bitmap;
                PlayerSettings.saveLocalSkin(GameView.shipBitmap, activity, 2);
                if (!finish) {
                    if (callback != null)
                        callback.refreshStatus(0);
                    break;
                } else
                    activity.onBackPressed();
                break;
        }
    }
}
