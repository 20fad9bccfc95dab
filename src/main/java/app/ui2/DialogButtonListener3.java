/*
 * Handles the buttons of home-screen dialogs, choosing the action from the kind fixed at
 * construction. Kinds 0 and 1 connect to the game server for the chosen region with the player's
 * full profile, and differ only in casual versus ranked play. Kind 2 sends request 24, and any
 * other kind opens an orientation-specific video, falling back to that same request when no video
 * ID is set. Each branch first checks that the owner fragment still has an activity.
 */
package app.ui2;

import android.content.DialogInterface;
import android.content.res.Configuration;

import app.game.Effect;
import app.game.GameWorld;
import software.torrozo.nebulous.application.MainActivity;

public final class DialogButtonListener3 implements DialogInterface.OnClickListener
{
	public final HomeFragment owner;
	public final int kind;

	public DialogButtonListener3(HomeFragment owner, int kind)
	{
		this.owner = owner;
		this.kind = kind;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		switch (kind)
		{
			case (0):
				// The dialog can outlive the fragment's attachment, so nothing is sent once the
				// activity is gone.
				if (owner.activity != null)
				{
					// The server address is looked up by the saved region, and each connect gets a
					// fresh request ID from HomeFragment.
					final String ip = (String) HomeFragment.serverIps.get(owner.activity.gameState.region);
					final int reqID = HomeFragment.nextRequestId();
					// The player count comes from the default world size for the current game
					// mode, so both kinds size the match the same way.
					owner.activity.game.connect(ip, reqID, owner.activity.gameState.gameMode, Effect.CASUAL, GameWorld.defaultPlayerCount(GameWorld.defaultWorldSize(owner.activity.gameState.gameMode), owner.activity.gameState.gameMode), -1, owner.activity.gameState.loginTicket, owner.activity.gameState.desiredStatus, owner.getClientInfo(),
						owner.activity.gameState.mayhem,
						owner.activity.gameState.playerAlias,
						owner.activity.gameState.playerAliasFont,
						owner.activity.gameState.playerAliasAnimation,
						owner.activity.gameState.getPlayerAliasColors(),
						owner.activity.gameState.blobConfig.skin,
						owner.activity.gameState.blobConfig.pendingSkin,
						owner.activity.gameState.blobConfig.zoom,
						owner.activity.gameState.blobConfig.ejectSkin,
						owner.activity.getSpeedBoostTime(),
						owner.activity.getShieldBoostTime(),
						owner.activity.gameState.getPet(1).code,
						owner.activity.gameState.getPet(2).code,
						owner.activity.gameState.getBlobColor(),
						owner.activity.gameState.getPetName(1),
						owner.activity.gameState.getPetName(2),
						owner.activity.gameState.blobConfig.hat,
						owner.activity.getBoostTime(1),
						owner.activity.getBoostTime(2),
						owner.activity.gameState.blobConfig.halo,
						owner.activity.getPlasmaBoostTime(),
						owner.activity.gameState.blobConfig.particle,
						owner.activity.gameState.levelColors
					);
				}
				break;
			case (1):
				if (owner.activity != null)
				{
					final String ip = (String) HomeFragment.serverIps.get(owner.activity.gameState.region);
					final int reqID = HomeFragment.nextRequestId();
					// Identical to kind 0 apart from Effect.RANKED, so any change to the profile
					// arguments must be made in both calls.
					owner.activity.game.connect(ip, reqID, owner.activity.gameState.gameMode, Effect.RANKED, GameWorld.defaultPlayerCount(GameWorld.defaultWorldSize(owner.activity.gameState.gameMode), owner.activity.gameState.gameMode), -1, owner.activity.gameState.loginTicket, owner.activity.gameState.desiredStatus, owner.getClientInfo(),
						owner.activity.gameState.mayhem,
						owner.activity.gameState.playerAlias,
						owner.activity.gameState.playerAliasFont,
						owner.activity.gameState.playerAliasAnimation,
						owner.activity.gameState.getPlayerAliasColors(),
						owner.activity.gameState.blobConfig.skin,
						owner.activity.gameState.blobConfig.pendingSkin,
						owner.activity.gameState.blobConfig.zoom,
						owner.activity.gameState.blobConfig.ejectSkin,
						owner.activity.getSpeedBoostTime(),
						owner.activity.getShieldBoostTime(),
						owner.activity.gameState.getPet(1).code,
						owner.activity.gameState.getPet(2).code,
						owner.activity.gameState.getBlobColor(),
						owner.activity.gameState.getPetName(1),
						owner.activity.gameState.getPetName(2),
						owner.activity.gameState.blobConfig.hat,
						owner.activity.getBoostTime(1),
						owner.activity.getBoostTime(2),
						owner.activity.gameState.blobConfig.halo,
						owner.activity.getPlasmaBoostTime(),
						owner.activity.gameState.blobConfig.particle,
						owner.activity.gameState.levelColors);
				}
				break;
				
			case (2):
				if (owner.activity != null)
					owner.activity.sendRequest((byte) 24, (byte) 0);
				break;
				
			default:
				if (owner.activity != null)
				{
					// Landscape uses the landscape video ID and any other orientation the portrait
					// one.
					final String videoID = owner.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? MainActivity.LANDSCAPE_VIDEO_ID : MainActivity.PORTRAIT_VIDEO_ID;
					// A null or empty ID falls back to the same request that kind 2 sends.
					if (videoID == null || videoID.isEmpty())
						owner.activity.sendRequest((byte) 24, (byte) 0);
					else
						owner.activity.openYoutubeVideo(videoID);
				}
				break;
		}
	}
}
