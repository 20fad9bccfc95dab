package app.model;

import java.util.Date;

/**
 * Receives the account's alerts from the game's web service (GetAlerts): pending friend requests
 * and clan invites, the messages of the day, mass boost, holiday offers and a ban.
 */
public interface SettingsListener
{
    void onSettingsChanged(boolean friendRequests, boolean clanInvites, String motd, String serverMessage, boolean showRateRequest, boolean newMail, int daysSinceRegistration, int additionalPlasmaYesterday, boolean massBoostEnabled, int pctMassBoost, int massBoostDurationS, boolean showHalloweenAd, boolean showXMasAd, boolean showVDayAd, Date unbanUtc, String banReason);
}
