/*
 * Parses a boost-status JSON reply and forwards it to a RoomSlot through onBoostStatus. Mode 0
 * reads only the XP multiplier and its remaining seconds, updates clan coins, and passes fixed
 * values for the other boosts. Any other mode reads every boost, maps the click type to a mode
 * byte, records AlternateClick in the session state and marks boost status loaded before
 * notifying.
 */
package settings;

import org.json.JSONException;
import org.json.JSONObject;

public final class BoostStatusHandler implements JsonResultListener
{
	public final RoomSlot listener;
	public final int mode;
	public final AccountApi owner;

	public BoostStatusHandler(AccountApi owner, RoomSlot listener, int mode) {
		this.mode = mode;
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public final void handle(String response, JSONObject json) throws JSONException {
		AccountApi api = this.owner;
		switch(this.mode) {
		case 0: {
			int xpMultiplier = json.getInt("XPMultiplier");
			int xpDuration = json.getInt("XPMultiplierDurationRemainingS");
			api.activity.clanCoins.set(json.getLong("ClanCoins"));
			// Fixed arguments here: plasma boost 1 with duration -1, click mode 0 with duration -1
			// and disabled, mass boost 0 with duration -1, and both enable flags false.
			this.listener.onBoostStatus(xpMultiplier, xpDuration, 1, -1, (byte) 0, -1, false, 0, -1, false, false);
			break;
		}
		default: {
			int xpMultiplier = json.getInt("XPMultiplier");
			int xpDuration = json.getInt("XPMultiplierDurationRemainingS");
			int plasmaBoost = json.getInt("PlasmaBoost");
			int plasmaBoostDuration = json.getInt("PlasmaBoostDurationRemainingS");
			String clickType = json.getString("ClickType");
			byte clickIndex = -1;
			// The hash switch only narrows the candidates and equals decides the match; an
			// unmatched type leaves clickIndex at -1.
			switch(clickType.hashCode()) {
			case 2020783:
				if(clickType.equals("AUTO")) {
					clickIndex = 0;
				}
				break;
			case 80846732:
				if(clickType.equals("ULTRA")) {
					clickIndex = 1;
				}
				break;
			case -1986416409:
				if(clickType.equals("NORMAL")) {
					clickIndex = 2;
				}
			}

			// AUTO gives mode 1, ULTRA gives 2 and NORMAL gives 0. An unknown type also falls back
			// to 0, so downstream it looks the same as NORMAL.
			byte clickMode;
			switch(clickIndex) {
			case 0:
				clickMode = 1;
				break;
			case 1:
				clickMode = 2;
				break;
			case 2:
				clickMode = 0;
				break;
			default:
				clickMode = 0;
			}

			int clickDuration = json.getInt("ClickDurationS");
			boolean clickEnabled;
			// Each enable flag is true only when its key is present and true; an absent key gives
			// false.
			if(json.has("clickEnabled") && json.getBoolean("clickEnabled")) {
				clickEnabled = true;
			} else {
				clickEnabled = false;
			}

			boolean xpBoostEnabled;
			if(json.has("xpBoostEnabled") && json.getBoolean("xpBoostEnabled")) {
				xpBoostEnabled = true;
			} else {
				xpBoostEnabled = false;
			}

			boolean massBoostEnabled;
			if(json.has("massBoostEnabled") && json.getBoolean("massBoostEnabled")) {
				massBoostEnabled = true;
			} else {
				massBoostEnabled = false;
			}

			if(json.has("AlternateClick") && json.getBoolean("AlternateClick")) {
				api.activity.sessionState.alternateClick = true;
			} else {
				api.activity.sessionState.alternateClick = false;
			}

			// Session state is updated before the listener runs, so the callback already sees the
			// new alternateClick and loaded flag.
			api.activity.sessionState.boostStatusLoaded = true;
			this.listener.onBoostStatus(xpMultiplier, xpDuration, plasmaBoost, plasmaBoostDuration, clickMode, clickDuration, clickEnabled,
					json.getInt("MassBoost"), json.getInt("MassBoostDurationS"), xpBoostEnabled, massBoostEnabled);
			break;
		}
		}

	}
}
