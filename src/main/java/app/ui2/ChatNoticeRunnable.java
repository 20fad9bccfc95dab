/*
 * Runs on the chat fragment to reset the game stance to LOW and refresh the chat. Mode 0 stops
 * there; any other mode also posts server notices: a team warning when there is more than one
 * team, the admin's account ID with a command list when the local player is that admin, and a
 * sandbox warning in X8 mode with a sandbox loaded.
 */
package app.ui2;

import android.view.View;

import app.game.ElementType;
import app.game.GameMode;
import app.game.GuildRank;
import app.game.Stance;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.GameChatFragment;

public final class ChatNoticeRunnable implements Runnable {
	
	public final GameChatFragment chatFragment;
	
	public final int mode;
	
	@Override
	public void run() {
		switch (mode) {
		case 0:
			// The runnable can run after the fragment has lost its activity; every step is skipped
			// then.
			if (chatFragment.mainActivity != null) {
				chatFragment.mainActivity.gameState.stance = Stance.LOW;
				chatFragment.updateChat();
			}
			break;
		default:
			if (chatFragment.mainActivity != null) {
				chatFragment.mainActivity.gameState.stance = Stance.LOW;
				chatFragment.updateChat();
				if (chatFragment.mainActivity.game.gameInfo.teamCount > 1) {
					chatFragment.addMessage(0, -1, chatFragment.getString(R.string.SERVER), ElementType.NONE, new byte[0], GuildRank.invalid, Stance.MID, chatFragment.getString(R.string.team_warning), false);
					// getVisibility() == 0 means View.VISIBLE. After each notice the system chat
					// icon lights up only when the navigation layout is showing and the chat
					// itself is not.
					if (chatFragment.mainActivity.navLayout.getVisibility() == 0 && !chatFragment.isChatVisible())
						chatFragment.mainActivity.chatSystemIcon.setVisibility(View.VISIBLE);
				}
	
				// An adminAccountId of -1 means no admin notice is posted.
				if (chatFragment.mainActivity.game.gameInfo.adminAccountId != -1) {
					int gm = chatFragment.mainActivity.game.gameInfo.adminAccountId;
					chatFragment.addMessage(0, -1, chatFragment.getString(R.string.SERVER), ElementType.NONE, new byte[0], GuildRank.invalid, Stance.MID, chatFragment.getString(R.string.ADMIN) + ": " + gm, false);
					// The command list goes only to the player whose own account ID equals the
					// game's admin ID.
					if (gm == chatFragment.mainActivity.networkClient.getAccountId())
						chatFragment.addMessage(0, -1, chatFragment.getString(R.string.SERVER), ElementType.NONE, new byte[0], GuildRank.invalid, Stance.MID, chatFragment.getString(R.string.admin_commands), false);
					if (chatFragment.mainActivity.navLayout.getVisibility() == 0 && !chatFragment.isChatVisible())
						chatFragment.mainActivity.chatSystemIcon.setVisibility(View.VISIBLE);
				}
				
				if (chatFragment.mainActivity.game.gameInfo.gameMode == GameMode.X8 && chatFragment.mainActivity.gameState.sandbox != null) {
					chatFragment.addMessage(0, -1, chatFragment.getString(R.string.SERVER), ElementType.NONE, new byte[0], GuildRank.invalid, Stance.MID, chatFragment.getString(R.string.sandbox_warning), false);
					if (chatFragment.mainActivity.navLayout.getVisibility() == 0 && !chatFragment.isChatVisible())
						chatFragment.mainActivity.chatSystemIcon.setVisibility(View.VISIBLE);
				}
			}
			break;
		}

	}
	
	public ChatNoticeRunnable(GameChatFragment chatFragment, int mode) {
		this.mode = mode;
		this.chatFragment = chatFragment;
	}

}
