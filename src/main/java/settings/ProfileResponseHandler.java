/*
 * Turns a profile JSON reply into one ProfileApplier.applyProfile call, with the mode chosen at
 * construction picking one of three nearly identical parsing paths. Each path first copies a
 * usable plasma value into the activity's coin counter, then reads every profile key with a
 * fallback for an absent key, and finally hands the values to the callback. Mode 0 also reads the
 * community and view-count keys and defaults a missing relationship to PENDING; the other modes
 * pass false and -1 for those and default the relationship to NONE. A present key whose value an
 * org.json getter cannot convert throws JSONException, which ends handling before the callback
 * runs.
 */
package settings;

import org.json.JSONException;
import org.json.JSONObject;

import app.game.ElementType;
import app.game.RequestState;

/**
 * Listener whose parsing path is fixed by the constructor's mode value; each call reads the parsed
 * JSON object.
 */
public final class ProfileResponseHandler implements JsonResultListener
{
    /**
     * Modes 1 and above check this for null and skip the call when it is null, while mode 0 calls
     * it directly and so needs a non-null callback.
     */
    public final ProfileApplier callback;
    /**
     * 0 selects the full profile path. 1 and every other value take the shorter path, which fixes
     * the community flags to false and views to -1.
     */
    public final int mode;
    /**
     * Supplies the activity whose coin counter is updated from the plasma key.
     */
    public final AccountApi owner;

    public ProfileResponseHandler(AccountApi owner, ProfileApplier callback, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.callback = callback;
    }

    /**
     * Every mode reads json directly, so callers must pass a parsed object.
     */
    @Override
    public final void handle(String response, JSONObject json) throws JSONException {
        // Fallback only for an absent profileVisibility key. A present but unrecognised label is
        // handled differently: fromLabel returns null and that null is passed on.
        ProfileVisibility defaultVisibility = ProfileVisibility.PUBLIC;
        // Starts false and is only ever switched on, so an absent key and a false value both leave
        // the background colour disabled.
        boolean bgColorEnabled = false;
        ProfileApplier applier = this.callback;
        AccountApi api = this.owner;
        String profileName;
        String relationshipName;
        int customSkinId;
        int yearsPlayed;
        int views;
        long setNamePrice;
        boolean banned;
        boolean chatBanned;
        boolean arenaBanned;
        boolean hasCommunitySkins;
        boolean hasCommunityPets;
        boolean hasCommunityParticles;
        boolean legend;
        boolean hero;
        boolean champion;
        boolean supporter;
        boolean conqueror;
        boolean tricky;
        boolean tamer;
        boolean tycoon;
        int bgColor;
        RequestState relationship;
        ElementType[] fonts;
        byte[] colors;
        boolean hasPlasma;
        ProfileVisibility visibility;
        label72:
            switch (this.mode) {
                case 0:
                    // A plasma value of Long.MIN_VALUE is skipped, so the coin counter keeps its
                    // previous amount; any other number, including 0 or a negative, overwrites it.
                    // The value is read twice, once to test it and once to store it.
                    hasPlasma = json.has("plasma");
                    if (hasPlasma && json.getLong("plasma") != Long.MIN_VALUE) {
                        api.activity.coins.set(json.getLong("plasma"));
                    }

                    // An absent profile key yields an empty name rather than null.
                    if (json.has("profile")) {
                        profileName = json.getString("profile");
                    } else {
                        profileName = "";
                    }

                    // Colour bytes and fonts are parsed from the whole object by AccountApi
                    // helpers, and those helpers decide how a missing key is treated.
                    colors = AccountApi.parseByteArray("profileColors", json);
                    fonts = AccountApi.parseProfileFonts(json);
                    // A missing customSkinID gives 0 as the custom skin id.
                    if (json.has("customSkinID")) {
                        customSkinId = json.getInt("customSkinID");
                    } else {
                        customSkinId = 0;
                    }

                    // A missing setNamePrice becomes -1L, which keeps it apart from a sent price
                    // of 0.
                    if (json.has("setNamePrice")) {
                        setNamePrice = json.getLong("setNamePrice");
                    } else {
                        setNamePrice = -1L;
                    }

                    // Each flag is true only when the key exists and getBoolean returns true. An
                    // absent key or false gives false, and a value org.json cannot read as a
                    // boolean throws JSONException.
                    if (json.has("banned") && json.getBoolean("banned")) {
                        banned = true;
                    } else {
                        banned = false;
                    }

                    if (json.has("chatBanned") && json.getBoolean("chatBanned")) {
                        chatBanned = true;
                    } else {
                        chatBanned = false;
                    }

                    if (json.has("arenaBanned") && json.getBoolean("arenaBanned")) {
                        arenaBanned = true;
                    } else {
                        arenaBanned = false;
                    }

                    // The three community flags are read only on this path; mode 1 and the default
                    // path pass false for all of them.
                    if (json.has("hasCommunitySkins") && json.getBoolean("hasCommunitySkins")) {
                        hasCommunitySkins = true;
                    } else {
                        hasCommunitySkins = false;
                    }

                    if (json.has("hasCommunityPets") && json.getBoolean("hasCommunityPets")) {
                        hasCommunityPets = true;
                    } else {
                        hasCommunityPets = false;
                    }

                    if (json.has("hasCommunityParticles") && json.getBoolean("hasCommunityParticles")) {
                        hasCommunityParticles = true;
                    } else {
                        hasCommunityParticles = false;
                    }

                    // A missing relationship defaults to PENDING here but to NONE on the other
                    // paths, and the chosen label is then resolved by RequestState.fromLabel.
                    if (json.has("relationship")) {
                        relationshipName = json.getString("relationship");
                    } else {
                        relationshipName = "PENDING";
                    }

                    relationship = RequestState.fromLabel(relationshipName);
                    // An unknown label makes fromLabel return null, so visibility can reach the
                    // callback as null; only an absent key gets PUBLIC.
                    if (json.has("profileVisibility")) {
                        visibility = ProfileVisibility.fromLabel(json.getString("profileVisibility"));
                    } else {
                        visibility = defaultVisibility;
                    }

                    // Once set here the flag stays true, because only one case runs per call.
                    if (json.has("profileBGColorEnabled") && json.getBoolean("profileBGColorEnabled")) {
                        bgColorEnabled = true;
                    }

                    // A missing profileBGColor gives -1. It is read independently of the enabled
                    // flag above, so a colour can arrive while disabled.
                    if (json.has("profileBGColor")) {
                        bgColor = json.getInt("profileBGColor");
                    } else {
                        bgColor = -1;
                    }

                    // A missing yearsPlayed gives 0.
                    if (json.has("yearsPlayed")) {
                        yearsPlayed = json.getInt("yearsPlayed");
                    } else {
                        yearsPlayed = 0;
                    }

                    // The badge flags from legend through tycoon follow the same present-and-true
                    // rule as the ban flags. For example, legend set to false and an absent hero
                    // key both give false.
                    if (json.has("legend") && json.getBoolean("legend")) {
                        legend = true;
                    } else {
                        legend = false;
                    }

                    if (json.has("hero") && json.getBoolean("hero")) {
                        hero = true;
                    } else {
                        hero = false;
                    }

                    if (json.has("champion") && json.getBoolean("champion")) {
                        champion = true;
                    } else {
                        champion = false;
                    }

                    if (json.has("supporter") && json.getBoolean("supporter")) {
                        supporter = true;
                    } else {
                        supporter = false;
                    }

                    if (json.has("conqueror") && json.getBoolean("conqueror")) {
                        conqueror = true;
                    } else {
                        conqueror = false;
                    }

                    if (json.has("tricky") && json.getBoolean("tricky")) {
                        tricky = true;
                    } else {
                        tricky = false;
                    }

                    if (json.has("masterTamer") && json.getBoolean("masterTamer")) {
                        tamer = true;
                    } else {
                        tamer = false;
                    }

                    if (json.has("tycoon") && json.getBoolean("tycoon")) {
                        tycoon = true;
                    } else {
                        tycoon = false;
                    }

                    // Only this path reads views. A missing key gives -1, the same value the other
                    // paths always pass.
                    if (json.has("views")) {
                        views = json.getInt("views");
                    } else {
                        views = -1;
                    }

                    // soft hyphens in the profile text are shown as plain hyphens
                    applier.applyProfile(profileName == null ? null : profileName.replace("\u00ad", "-"), colors, fonts, setNamePrice, banned, chatBanned, arenaBanned, relationship, customSkinId, hasCommunitySkins, hasCommunityPets, hasCommunityParticles, visibility, bgColorEnabled, bgColor, yearsPlayed, legend, hero, champion, supporter, conqueror, tricky, views, tamer, tycoon);
                    break;
                // Mode 1 repeats the mode 0 reads except for the community flags and views, and
                // defaults relationship to NONE.
                case 1:
                    // Same plasma rule as mode 0: Long.MIN_VALUE leaves the coin counter
                    // untouched.
                    hasPlasma = json.has("plasma");
                    if (hasPlasma && json.getLong("plasma") != Long.MIN_VALUE) {
                        api.activity.coins.set(json.getLong("plasma"));
                    }

                    if (json.has("profile")) {
                        profileName = json.getString("profile");
                    } else {
                        profileName = "";
                    }

                    colors = AccountApi.parseByteArray("profileColors", json);
                    fonts = AccountApi.parseProfileFonts(json);
                    if (json.has("customSkinID")) {
                        customSkinId = json.getInt("customSkinID");
                    } else {
                        customSkinId = 0;
                    }

                    if (json.has("setNamePrice")) {
                        setNamePrice = json.getLong("setNamePrice");
                    } else {
                        setNamePrice = -1L;
                    }

                    if (json.has("banned") && json.getBoolean("banned")) {
                        banned = true;
                    } else {
                        banned = false;
                    }

                    if (json.has("chatBanned") && json.getBoolean("chatBanned")) {
                        chatBanned = true;
                    } else {
                        chatBanned = false;
                    }

                    if (json.has("arenaBanned") && json.getBoolean("arenaBanned")) {
                        arenaBanned = true;
                    } else {
                        arenaBanned = false;
                    }

                    // Unlike mode 0, an absent relationship resolves through the NONE label.
                    if (json.has("relationship")) {
                        relationshipName = json.getString("relationship");
                    } else {
                        relationshipName = "NONE";
                    }

                    relationship = RequestState.fromLabel(relationshipName);
                    if (json.has("profileVisibility")) {
                        visibility = ProfileVisibility.fromLabel(json.getString("profileVisibility"));
                    } else {
                        visibility = defaultVisibility;
                    }

                    // bgColorEnabled still holds its initial false on entry here, because only one
                    // case runs per call.
                    if (json.has("profileBGColorEnabled") && json.getBoolean("profileBGColorEnabled")) {
                        bgColorEnabled = true;
                    }

                    if (json.has("profileBGColor")) {
                        bgColor = json.getInt("profileBGColor");
                    } else {
                        bgColor = -1;
                    }

                    if (json.has("yearsPlayed")) {
                        yearsPlayed = json.getInt("yearsPlayed");
                    } else {
                        yearsPlayed = 0;
                    }

                    if (json.has("legend") && json.getBoolean("legend")) {
                        legend = true;
                    } else {
                        legend = false;
                    }

                    if (json.has("hero") && json.getBoolean("hero")) {
                        hero = true;
                    } else {
                        hero = false;
                    }

                    if (json.has("champion") && json.getBoolean("champion")) {
                        champion = true;
                    } else {
                        champion = false;
                    }

                    if (json.has("supporter") && json.getBoolean("supporter")) {
                        supporter = true;
                    } else {
                        supporter = false;
                    }

                    if (json.has("conqueror") && json.getBoolean("conqueror")) {
                        conqueror = true;
                    } else {
                        conqueror = false;
                    }

                    if (json.has("tricky") && json.getBoolean("tricky")) {
                        tricky = true;
                    } else {
                        tricky = false;
                    }

                    if (json.has("masterTamer") && json.getBoolean("masterTamer")) {
                        tamer = true;
                    } else {
                        tamer = false;
                    }

                    if (json.has("tycoon") && json.getBoolean("tycoon")) {
                        tycoon = true;
                    } else {
                        tycoon = false;
                    }

                    // With a null callback the parsed values are dropped, but the coin update
                    // above has already been applied.
                    if (applier != null) {
                        // The name is passed through unchanged here, so soft hyphens stay as sent.
                        // The three community flags are false and views is -1.
                        applier.applyProfile(profileName, colors, fonts, setNamePrice, banned, chatBanned, arenaBanned, relationship, customSkinId, false, false, false, visibility, bgColorEnabled, bgColor, yearsPlayed, legend, hero, champion, supporter, conqueror, tricky, -1, tamer, tycoon);
                        return;
                    }
                    break;
                // Every mode other than 0 and 1 lands here and runs the same reads as mode 1,
                // including the NONE relationship default.
                default:
                    // Same plasma rule as the other paths.
                    hasPlasma = json.has("plasma");
                    if (hasPlasma && json.getLong("plasma") != Long.MIN_VALUE) {
                        api.activity.coins.set(json.getLong("plasma"));
                    }

                    if (json.has("profile")) {
                        profileName = json.getString("profile");
                    } else {
                        profileName = "";
                    }

                    colors = AccountApi.parseByteArray("profileColors", json);
                    fonts = AccountApi.parseProfileFonts(json);
                    if (json.has("customSkinID")) {
                        customSkinId = json.getInt("customSkinID");
                    } else {
                        customSkinId = 0;
                    }

                    if (json.has("setNamePrice")) {
                        setNamePrice = json.getLong("setNamePrice");
                    } else {
                        setNamePrice = -1L;
                    }

                    if (json.has("banned") && json.getBoolean("banned")) {
                        banned = true;
                    } else {
                        banned = false;
                    }

                    if (json.has("chatBanned") && json.getBoolean("chatBanned")) {
                        chatBanned = true;
                    } else {
                        chatBanned = false;
                    }

                    if (json.has("arenaBanned") && json.getBoolean("arenaBanned")) {
                        arenaBanned = true;
                    } else {
                        arenaBanned = false;
                    }

                    // As in mode 1, an absent relationship resolves through the NONE label.
                    if (json.has("relationship")) {
                        relationshipName = json.getString("relationship");
                    } else {
                        relationshipName = "NONE";
                    }

                    relationship = RequestState.fromLabel(relationshipName);
                    if (json.has("profileVisibility")) {
                        visibility = ProfileVisibility.fromLabel(json.getString("profileVisibility"));
                    } else {
                        visibility = defaultVisibility;
                    }

                    if (json.has("profileBGColorEnabled") && json.getBoolean("profileBGColorEnabled")) {
                        bgColorEnabled = true;
                    }

                    if (json.has("profileBGColor")) {
                        bgColor = json.getInt("profileBGColor");
                    } else {
                        bgColor = -1;
                    }

                    if (json.has("yearsPlayed")) {
                        yearsPlayed = json.getInt("yearsPlayed");
                    } else {
                        yearsPlayed = 0;
                    }

                    if (json.has("legend") && json.getBoolean("legend")) {
                        legend = true;
                    } else {
                        legend = false;
                    }

                    if (json.has("hero") && json.getBoolean("hero")) {
                        hero = true;
                    } else {
                        hero = false;
                    }

                    if (json.has("champion") && json.getBoolean("champion")) {
                        champion = true;
                    } else {
                        champion = false;
                    }

                    if (json.has("supporter") && json.getBoolean("supporter")) {
                        supporter = true;
                    } else {
                        supporter = false;
                    }

                    if (json.has("conqueror") && json.getBoolean("conqueror")) {
                        conqueror = true;
                    } else {
                        conqueror = false;
                    }

                    if (json.has("tricky") && json.getBoolean("tricky")) {
                        tricky = true;
                    } else {
                        tricky = false;
                    }

                    if (json.has("masterTamer") && json.getBoolean("masterTamer")) {
                        tamer = true;
                    } else {
                        tamer = false;
                    }

                    if (json.has("tycoon") && json.getBoolean("tycoon")) {
                        tycoon = true;
                    } else {
                        tycoon = false;
                    }

                    // Same null check as mode 1; the labelled break and the plain break both end
                    // the method.
                    if (applier != null) {
                        applier.applyProfile(profileName, colors, fonts, setNamePrice, banned, chatBanned, arenaBanned, relationship, customSkinId, false, false, false, visibility, bgColorEnabled, bgColor, yearsPlayed, legend, hero, champion, supporter, conqueror, tricky, -1, tamer, tycoon);
                        break label72;
                    }
                    break;
        }


    }
}
