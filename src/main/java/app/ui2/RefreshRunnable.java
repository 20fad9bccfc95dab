/*
 * Refreshes the game menu's controls when posted, whatever its type, but only if the fragment
 * still has an activity.
 */
package app.ui2;

public final class RefreshRunnable implements Runnable {
	public final int type;
	public final GameMenuFragment parent;

	public RefreshRunnable(GameMenuFragment parent, int type) {
		this.type = type;
		this.parent = parent;
	}

	@Override
	public final void run() {
		switch (type) {
			case 0:
				// The activity check skips the refresh once the fragment has detached.
				if (parent.activity != null) {
					parent.refreshControls();
				}
				break;
			default:
				if (parent.activity != null) {
					parent.refreshControls();
				}
				break;
		}
	}
}
