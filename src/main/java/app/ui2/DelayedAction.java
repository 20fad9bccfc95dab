/*
 * Runs one activity step chosen by an action code fixed at construction, for posting to a handler
 * or thread. Code 0 runs pending notifications. Code 1 enforces the play block, and code 3 clears
 * the reset state. Code 4 starts a single-player game built from the player settings, and code 2
 * and any unknown code show Connection Lost.
 */
package app.ui2;

import app.game.BattleEngine;
import app.game.ElementType;
import app.game.GameMode;
import app.game.ServerConnection;
import app.packet2.PacketBuffer;
import settings.PlayerConfig;
import settings.PlayerSettings;
import settings.ViewHelpers;
import app.util.GameUtils;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class DelayedAction implements Runnable
{
    public final int action;
    public final MainActivity activity;

    public DelayedAction(int action, MainActivity activity)
    {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        MainActivity target;
        switch (action)
        {
            case 0:
                MainActivity.runPendingNotifications(activity);
                break;
            case 1:
                // If the block is still in effect, the player is told how many minutes remain and
                // is taken out of the game. If it has passed, playBlockedUntil is set to -1.
                if(System.currentTimeMillis() < activity.playBlockedUntil) {
                    target = activity;
                    // The remaining time is rounded up to whole minutes: 90,000 ms left gives 1.5,
                    // which shows as 2 minutes.
                    target.showToastText(1, target.getString(R.string.You_cannot_play_for_x_minutes_, Integer.valueOf((int) Math.ceil((activity.playBlockedUntil - System.currentTimeMillis()) / 60000.0F))));
                    activity.leaveGame(true);
                } else {
                    activity.playBlockedUntil = -1L;
                }
                break;

            case 2:
                target = activity;
                target.showMessage(0, target.getString(R.string.Connection_Lost));
                break;
            case 3:
                // Clears resetPosted and zeroes the shared BattleEngine.updateCount. A pending
                // pause is cleared only when protocolState is 0.
                activity.resetPosted = false;
                BattleEngine.updateCount.set(0);
                if(activity.game.protocolState == 0 && activity.pausePending) {
                    activity.clearPendingPause();
                }
                break;
            case 4:
                PacketBuffer buffer = activity.packetBuffer;
                // packetBuffer is preferred and fallbackPacketBuffer is the backup. If both are
                // null, no game is started.
                if(buffer == null) {
                    buffer = activity.fallbackPacketBuffer;
                }

                if(buffer != null) {
                    ServerConnection game = activity.game;
                    PlayerSettings settings = activity.playerSettings;
                    GameMode mode = settings.gameMode;
                    StringBuilder titleBuilder = new StringBuilder();
                    // The title is the SINGLE_PLAYER string and the visible mode name, joined
                    // through the "\n" separator passed to appendResourceName.
                    ViewHelpers.appendResourceName(activity, R.string.SINGLE_PLAYER, titleBuilder, "\n");
                    String title = titleBuilder.append(GameUtils.getModeNameIfVisible(settings.gameMode, false, activity.getResources())).toString();
                    boolean mayhem = settings.mayhem;
                    String alias = settings.playerAlias;
                    ElementType font = settings.playerFont;
                    byte animation = settings.playerAnimation;
                    byte[] playerColors = settings.getPlayerAliasColors();
                    PlayerConfig config = settings.blobConfig;
                    // The argument order must match startGame's signature. Many neighbouring
                    // arguments share a type, such as the booleans, the pet ids and names for
                    // slots 1 and 2, and the boost times, so a swapped pair would still compile.
                    game.startGame(mode, buffer, 32, title, (byte)3, 1, mayhem, 0, alias, font, animation, playerColors, config.skin, config.pendingSkin, config.zoom, config.ejectSkin, activity.getSpeedBoostTime(), activity.getShieldBoostTime(), settings.getPet(1).id, settings.getBlobColor(), settings.getPetName(1), settings.blobConfig.hat, activity.getBoostTime(1), settings.splitPreference, settings.blobConfig.halo, false, settings.getPet(2).id, settings.getPetName(2), activity.getBoostTime(2), activity.getPlasmaBoostTime(), settings.blobConfig.particle, settings.levelColors, settings.spectateKillerOnDeath, false);
                }
                break;
            default:
                target = activity;
                target.showMessage(0, target.getString(R.string.Connection_Lost));
                break;
        }
    }
}
