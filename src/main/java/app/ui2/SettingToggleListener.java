/*
 * Applies a lobby browser checkbox change. Setting 0 stores it in gameState.showAllClanWars, 1 in
 * activity.lobbyFilterPrimary and any other value in lobbyFilterSecondary. Each case then
 * refreshes the list so it reflects the new value.
 */
package app.ui2;

import android.widget.CompoundButton;

public final class SettingToggleListener implements CompoundButton.OnCheckedChangeListener {

	public final int setting;
	public final LobbyBrowserFragment owner;

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		switch (setting) {

		case 0:
			owner.activity.gameState.showAllClanWars = isChecked;
			owner.refreshList();
			break;
		case 1:
			owner.activity.lobbyFilterPrimary = isChecked;
			owner.refreshList();
			break;

		default:
			owner.activity.lobbyFilterSecondary = isChecked;
			owner.refreshList();
			break;

		}
	}

	public SettingToggleListener(LobbyBrowserFragment parentInstance, int setting) {
		this.setting = setting;
		owner = parentInstance;
	}
}
