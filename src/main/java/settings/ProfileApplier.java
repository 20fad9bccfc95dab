/*
 * Callback contract that receives a fully parsed profile in one call. ProfileResponseHandler fills
 * every parameter and uses values such as -1, 0 or false where the reply lacks a key.
 */
package settings;

import app.game.ElementType;
import app.game.RequestState;

public interface ProfileApplier
{
    void applyProfile(String name, byte[] colors, ElementType[] fonts, long setNamePrice, boolean banned,
                      boolean chatBanned, boolean arenaBanned, RequestState relationship,
                      int customSkinId, boolean hasCommunitySkins, boolean hasCommunityPets, boolean hasCommunityParticles,
                      ProfileVisibility visibility, boolean isProfileBGEnabled, int profileBGColor, int yearsPlayed,
                      boolean legend, boolean hero, boolean champion, boolean supporter, boolean conqueror,
                      boolean tricky, int views, boolean masterTamer, boolean tycoon);
}
