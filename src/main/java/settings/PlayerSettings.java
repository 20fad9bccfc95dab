/*
 * Holds the player's saved settings in memory and moves them to and from Android
 * SharedPreferences, local image files and a stats database. The constructor sets defaults;
 * loadPreferences then overwrites each field from its own key, reading most fields inside their
 * own try so a bad or mistyped value affects only that field, and savePreferences writes the same
 * keys back through one editor. The blob look is stored as one JSON string by saveBlobConfig and
 * loadBlobConfig, and game presets as JSON strings in numbered customGamePreset slots. Name
 * presets, block lists, notes and watch lists are stored as indexed keys plus a count. loadStats
 * replaces the per-mode stats objects and must rebuild statsByMode, which points at those same
 * objects.
 */
package settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.SparseArray;

import com.google.android.gms.internal.ads.rk0;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.StatsHelper;
import app.enums.LevelFormatter;
import app.game.Avatar;
import app.game.ProfileIcon;
import app.game.Difficulty;
import app.game.ElementType;
import app.game.GameMode;
import app.game.GameWorld;
import app.game.GuildRank;
import app.game.Hat;
import app.game.ItemType;
import app.game.ItemType2;
import app.game.MathUtil;
import app.game.TimeUtil;
import game.Particle;
import app.game.PresenceStatus;
import app.game.Region;
import app.game.SessionStats;
import app.game.Skin;
import app.game.Stance;
import game.Type;
import app.input.CustomControls;
import app.util.GameUtils;
import text.TextUtil;
import arena.ArenaMayhemMode;
import arena.ArenaMode;
import software.torrozo.nebuluous_engine.clanwars.ClanWarMode;
import clanwar.CWSize;
import app.dialog.DialogHelper;
import teamarena.TeamArenaSize;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

// Player saved settings
public final class PlayerSettings {
    /**
     * Default for every clan color slot: used at construction, when a clanColors key is missing on
     * load, and for slots that setClanColors gets no color for. It holds the byte returned by
     * GameUtils.encodeColor, not the ARGB int passed to it.
     */
    public static final byte defaultClanColor = GameUtils.encodeColor(0xFFFFD700);
    public final PlayerProfile singlePlayerStats = new PlayerProfile();
    /**
     * Maps a GameMode to that mode's single-player stats object, with the null key holding the
     * overall stats. The values are the same objects held by singlePlayerStats. When loadStats
     * replaces those fields it has to clear and refill this map, or lookups would keep returning
     * the old objects.
     */
    public final HashMap statsByMode = new HashMap();
    /**
     * Twelve encoded clan color bytes, one per position; savePreferences and loadPreferences store
     * each under its own clanColors[i] key.
     */
    public final byte[] clanColors = new byte[12];
    /**
     * One color byte per alias character, up to sixteen; getPlayerAliasColors trims its copy to
     * the alias length. Filled with 0xFF, which is -1 as a byte, the same default loadPreferences
     * uses when a key is missing.
     */
    public final byte[] playerAliasColors = new byte[16];
    /**
     * namePresets, nameFonts, nameAnimations, nameColorPresets and levelColorPresets are parallel
     * arrays: index 0 to 14 in each describes one saved name preset. setNamePreset writes all five
     * at one index and getNamePreset reads them back together.
     */
    public final String[] namePresets = new String[15];
    public final ElementType[] nameFonts = new ElementType[15];
    public final byte[] nameAnimations = new byte[15];
    // Color palette per name preset.
    public final byte[][] nameColorPresets = new byte[15][0];
    /**
     * One list of integer ids per watch list. The constructor always creates 35 lists;
     * loadPreferences and savePreferences loop over however many exist and store a count per list
     * plus one key per entry.
     */
    public final ArrayList watchLists = new ArrayList();
    /**
     * Pet names indexed by the pet type's id, not by slot. getPetName reads petNames[pet.id], so
     * every pet id in use must be below the length of 84 set in the constructor.
     */
    public final String[] petNames;
    public final CustomControls customControls = new CustomControls();
    public boolean use3DMode;
    public boolean show3DButton;
    public float maxTiltAngle3D;
    public final byte[] accountNameColors = new byte[16];
    public boolean soundEnabled;
    public float volume;
    public String playerAlias;
    public ElementType playerAliasFont;
    public byte playerAliasAnimation;
    /**
     * Level color bytes per name preset. Every slot ends up pointing at the same
     * TimeUtil.emptyBytes array, so a slot must be replaced with a new array rather than written
     * into, as setNamePreset and loadPreferences do.
     */
    public final byte[][] levelColorPresets = new byte[15][1];
    /**
     * Current level colors, five bytes by default. savePreferences writes one levelColors[i] key
     * per element, and loadPreferences reads as many keys as this array currently holds.
     */
    public byte[] levelColors;
    public String modNotes;
    public boolean namesEnabled;
    public boolean avatarsEnabled;
    public boolean performanceStatsEnabled;
    public byte controlMode;
    public byte buttonMode;
    public int navButtonMode;
    public Region region;
    /**
     * Replaced with a new object by loadPreferences when a stored blobConfig exists, so a
     * reference taken before loading does not see the loaded values.
     */
    public PlayerConfig blobConfig;
    public GameMode gameMode;
    public byte gameSize;
    public Opcode theme;
    public Opcode theme3D;
    public boolean bordersEnabled;
    public int stickSize;
    public int stickMargin;
    public int buttonSize;
    public int buttonMargin;
    public float chatTextSizeDP;
    public float skinSizeDP;
    public Difficulty difficulty;
    public int numberPlayersSP;
    public boolean delayDisconnect;
    public int maxPlayersPub;
    public int maxPlayersChat;
    public int maxPlayersPriv;
    public int minPlayersPriv;
    public int arenaRatingLimit;
    public String pubGameName;
    public String privGameName;
    public String chatName;
    /**
     * Null until a stored ticket is loaded; unblockAccount only sends its server request when this
     * is non-null.
     */
    public String loginTicket;
    public boolean showSpectatorCount;
    public boolean alternateNamePlacement;
    public boolean extraConnectionTime;
    public boolean showSessionStats;
    public boolean showBoostButton;
    public boolean spectateKillerOnDeath;
    public int xpMultiplierSP;
    public long xpMultiplierExpirationMS;
    public byte clickType;
    public long clickExpirationMS;
    public int massBoostSP;
    public long massBoostExpirationMS;
    public byte tempBoostMode;
    public ArenaMayhemMode arenaMayhemMode;
    public int rngSeed;
    public String googleProfilePicURL;
    public boolean dontShowFindingGroupsWarning;
    public boolean dontShowVoiceChatWarning;
    public boolean chatBubbles;
    public boolean hatsEnabled;
    public boolean halosEnabled;
    public boolean haloAnimationsEnabled;
    public boolean trickNotificationsEnabled;
    public boolean particlesEnabled;
    public boolean levelColorsEnabled;
    public boolean plainScoreText;
    public boolean emotesEnabled;
    public boolean petsEnabled;
    public boolean downloadSkins;
    public boolean specialEffectsEnabled;
    public boolean mushinessEnabled;
    public boolean enableGifSkins;
    public boolean alwaysShowBorders;
    public boolean inGameChatEnabled;
    public boolean inGameMailEnabled;
    public String clanName;
    public boolean showClanNames;
    public PresenceStatus desiredStatus;
    public boolean showLevels;
    public boolean speedClickToggle;
    public Stance chatMode;
    public GuildRank clanRole;
    /**
     * Stored as a short. loadPreferences and loadGamePreset narrow the stored int, so a value
     * above 32767 would wrap to a negative duration.
     */
    public short gameDuration;
    public int directionArrow;
    public boolean colorBlind;
    public ArenaMode arenaMode;
    public TeamArenaSize teamArenaSize;
    public ClanWarMode cwMode;
    public CWSize cwSize;
    public boolean showAllClanWars;
    public float controlOpacity;
    public float uiOpacity;
    public float blobTextOpacity;
    // Custom background image scale (percent) and brightness percent.
    public int customBGScalePercent;
    public int customBGLightnessPercent;
    public int customEmoteID;
    public int customEmoteID2;
    public String skinURLBase;
    /**
     * blockedAccounts keeps the Record details in insertion order and blockedAccountIds holds the
     * same ids for quick lookup. blockAccount, unblockAccount and loadPreferences each update
     * both, which keeps them in step.
     */
    public ArrayList blockedAccounts;
    public HashSet blockedAccountIds;
    /**
     * Saved as the Arrays.toString text of avatar category ordinals and parsed back by
     * loadPreferences.
     */
    public HashSet favoriteAvatars;
    public HashSet favoriteEmotes;
    public String accountName;
    public String currentFBToken;
    public String lastSentFBToken;
    public boolean needsMigration;
    /**
     * Per-account notes keyed by account id; saved as noteCount plus paired noteAIDs[i] and
     * noteNotes[i] keys.
     */
    public SparseArray notes;
    /**
     * Account id to a user-chosen name. saveFriendlyNames writes it only when friendlyNamesDirty
     * is true, so code that changes this map must also set that flag.
     */
    public final HashMap friendlyNames;
    public boolean friendlyNamesDirty;
    public float nameScale = 1f;
    public boolean mayhem;
    public boolean showWCNotification;
    public int wallCount;
    public byte splitPreference;
    public boolean challengesEnabled;
    public boolean invitesEnabled;
    public boolean profileColorsEnabled;

    /**
     * Sets each field's default, then builds statsByMode and fills the array settings. Many
     * defaults here match the fallbacks loadPreferences uses for missing keys, so a new object and
     * one loaded from empty storage mostly agree. Some do not: performanceStatsEnabled is true
     * here but false on load, name presets start as empty strings here but as "---" on load, and
     * massBoostExpirationMS is 0 here but 1 on load.
     */
    public PlayerSettings() {
        friendlyNames = new HashMap<>();
        // 84 slots, indexed by pet id in getPetName and written one key per slot by
        // savePreferences.
        petNames = new String[84];
        use3DMode = false;
        show3DButton = true;
        maxTiltAngle3D = 30f;
        soundEnabled = true;
        volume = 1f;
        playerAlias = "";
        playerAliasFont = ElementType.NONE;
        playerAliasAnimation = 0;
        modNotes = "";
        namesEnabled = true;
        avatarsEnabled = true;
        performanceStatsEnabled = true;
        controlMode = 0;
        buttonMode = 0;
        navButtonMode = 1;
        region = Region.US_EAST;
        blobConfig = new PlayerConfig();
        gameMode = GameMode.FFA_CLASSIC;
        gameSize = 2;
        theme = Opcode.NONE_THEME;
        theme3D = Opcode.SECOND_THEME;
        bordersEnabled = true;
        stickSize = 50;
        stickMargin = 40;
        buttonSize = 50;
        buttonMargin = 20;
        difficulty = Difficulty.EASY;
        numberPlayersSP = 18;
        delayDisconnect = true;
        maxPlayersPub = 7;
        maxPlayersChat = 20;
        maxPlayersPriv = 21;
        minPlayersPriv = 7;
        arenaRatingLimit = Integer.MAX_VALUE;
        pubGameName = "";
        privGameName = "";
        chatName = "";
        loginTicket = null;
        chatTextSizeDP = 12.0f;
        skinSizeDP = 60.0f;
        levelColors = new byte[5];
        showSpectatorCount = false;
        alternateNamePlacement = false;
        extraConnectionTime = false;
        showSessionStats = true;
        showBoostButton = true;
        spectateKillerOnDeath = true;
        xpMultiplierSP = 1;
        xpMultiplierExpirationMS = 0;
        clickType = 0;
        this.clickExpirationMS = 0;
        massBoostSP = 0;
        massBoostExpirationMS = 0;
        arenaMayhemMode = ArenaMayhemMode.DEFAULT;
        tempBoostMode = 5;
        googleProfilePicURL = null;
        dontShowFindingGroupsWarning = false;
        dontShowVoiceChatWarning = false;
        chatBubbles = true;
        hatsEnabled = true;
        halosEnabled = true;
        haloAnimationsEnabled = true;
        trickNotificationsEnabled = true;
        particlesEnabled = true;
        levelColorsEnabled = true;
        plainScoreText = false;
        emotesEnabled = true;
        petsEnabled = true;
        downloadSkins = true;
        specialEffectsEnabled = true;
        mushinessEnabled = true;
        enableGifSkins = true;
        alwaysShowBorders = false;
        inGameChatEnabled = true;
        inGameMailEnabled = true;
        desiredStatus = PresenceStatus.ONLINE;
        clanName = null;
        showClanNames = true;
        showLevels = true;
        speedClickToggle = false;
        chatMode = Stance.LOW;
        clanRole = GuildRank.invalid;
        gameDuration = 300;
        colorBlind = false;
        cwMode = ClanWarMode.CW_DEFAULT;
        arenaMode = ArenaMode.ONE_V_ONE;
        teamArenaSize = TeamArenaSize.TWO_V_TWO;
        cwSize = CWSize.TINY;
        showAllClanWars = true;
        controlOpacity = 1.0f;
        uiOpacity = 1.0f;
        blobTextOpacity = 1.0f;
        customBGScalePercent = 100;
        customBGLightnessPercent = 100;
        customEmoteID = 0;
        customEmoteID2 = 0;
        nameScale = 1;
        mayhem = true;
        showWCNotification = true;
        wallCount = 0;
        splitPreference = 0;
        challengesEnabled = true;
        invitesEnabled = true;
        profileColorsEnabled = true;
        skinURLBase = "https://skins.example/";
        blockedAccounts = new ArrayList();
        blockedAccountIds = new HashSet();
        favoriteAvatars = new HashSet<>();
        currentFBToken = "";
        lastSentFBToken = "";
        favoriteEmotes = new HashSet<>();
        needsMigration = false;
        rngSeed = 0;
        directionArrow = 0;
        accountName = "";
        notes = new SparseArray<>();

        friendlyNamesDirty = false;

        // The null key stands for all modes combined; HashMap accepts one null key. These entries
        // point at the objects singlePlayerStats holds at construction, before loadStats swaps
        // them.
        statsByMode.put(null, singlePlayerStats.overallStats);
        statsByMode.put(GameMode.MODE_2, singlePlayerStats.mode2Stats);
        statsByMode.put(GameMode.MODE_11, singlePlayerStats.mode11Stats);
        statsByMode.put(GameMode.MODE_12, singlePlayerStats.mode12Stats);
        statsByMode.put(GameMode.FFA_CLASSIC, singlePlayerStats.ffaClassicStats);
        statsByMode.put(GameMode.MODE_6, singlePlayerStats.mode6Stats);
        statsByMode.put(GameMode.MODE_10, singlePlayerStats.mode10Stats);
        statsByMode.put(GameMode.MODE_13, singlePlayerStats.mode13Stats);
        statsByMode.put(GameMode.MODE_4, singlePlayerStats.mode4Stats);
        statsByMode.put(GameMode.MODE_5, singlePlayerStats.mode5Stats);
        statsByMode.put(GameMode.MODE_14, singlePlayerStats.mode14Stats);
        statsByMode.put(GameMode.FFA_TIME, singlePlayerStats.ffaTimeStats);
        statsByMode.put(GameMode.MODE_7, singlePlayerStats.mode7Stats);
        statsByMode.put(GameMode.MODE_8, singlePlayerStats.mode8Stats);
        statsByMode.put(GameMode.MODE_15, singlePlayerStats.mode15Stats);
        statsByMode.put(GameMode.MODE_16, singlePlayerStats.mode16Stats);
        statsByMode.put(GameMode.MODE_17, singlePlayerStats.mode17Stats);
        statsByMode.put(GameMode.MODE_18, singlePlayerStats.mode18Stats);
        statsByMode.put(GameMode.MODE_19, singlePlayerStats.mode19Stats);
        statsByMode.put(GameMode.MODE_21, singlePlayerStats.mode21Stats);
        statsByMode.put(GameMode.MODE_22, singlePlayerStats.mode22Stats);
        statsByMode.put(GameMode.MODE_25, singlePlayerStats.mode25Stats);
        statsByMode.put(GameMode.MODE_26, singlePlayerStats.mode26Stats);
        statsByMode.put(GameMode.MODE_27, singlePlayerStats.mode27Stats);
        statsByMode.put(GameMode.MODE_28, singlePlayerStats.mode28Stats);
        statsByMode.put(GameMode.MODE_29, singlePlayerStats.mode29Stats);
        statsByMode.put(GameMode.MODE_30, singlePlayerStats.mode30Stats);
        statsByMode.put(GameMode.MODE_31, singlePlayerStats.mode31Stats);
        statsByMode.put(GameMode.MODE_32, singlePlayerStats.mode32Stats);
        statsByMode.put(GameMode.MODE_33, singlePlayerStats.mode33Stats);
        statsByMode.put(GameMode.MODE_34, singlePlayerStats.mode34Stats);
        statsByMode.put(GameMode.MODE_35, singlePlayerStats.mode35Stats);
        statsByMode.put(GameMode.MODE_36, singlePlayerStats.mode36Stats);
        statsByMode.put(GameMode.MODE_39, singlePlayerStats.mode39Stats);
        statsByMode.put(GameMode.MODE_40, singlePlayerStats.mode40Stats);
        statsByMode.put(GameMode.MODE_20, singlePlayerStats.mode20Stats);
        statsByMode.put(GameMode.MODE_37, singlePlayerStats.mode37Stats);
        statsByMode.put(GameMode.MODE_23, singlePlayerStats.mode23Stats);
        statsByMode.put(GameMode.MODE_24, singlePlayerStats.mode24Stats);
        statsByMode.put(GameMode.MODE_41, singlePlayerStats.mode41Stats);
        statsByMode.put(GameMode.MODE_42, singlePlayerStats.mode42Stats);

        // 0xFF cast to byte is -1, the same default loadPreferences passes for the
        // accountNameColors and playerAliasColors keys.
        Arrays.fill(accountNameColors, (byte) 0xFF);
        Arrays.fill(playerAliasColors, (byte) 0xFF);
        Arrays.fill(clanColors, defaultClanColor);
        Arrays.fill(levelColors, TimeUtil.emptyBytes[0]);
        Arrays.fill(namePresets, "");
        Arrays.fill(nameFonts, ElementType.NONE);
        Arrays.fill(nameAnimations, (byte) 0);
        // Every slot receives the same TimeUtil.emptyBytes array instance, not a copy.
        Arrays.fill(levelColorPresets, TimeUtil.emptyBytes);
        // One empty array is shared by all fifteen slots. It has no elements, so nothing can be
        // written into it through any slot.
        Arrays.fill(nameColorPresets, new byte[0]);
        // Creates the 35 watch lists. loadPreferences reads one watchCounts key per list that
        // exists here, so this count decides how many lists are loaded.
        for (int i = 0; i < 35; ++i) {
            watchLists.add(new ArrayList());
        }
    }

    /**
     * Rebuilds a PlayerConfig from the JSON string saveBlobConfig stored under key, and returns a
     * default config when the key is missing. Fields are read in order and each get call throws on
     * an absent or mistyped key. On failure, the fields read before it keep their stored values
     * and the rest keep the new config's defaults. useCustomSkin2 is read last, so a string
     * without it still loads everything else.
     */
    public static PlayerConfig loadBlobConfig(SharedPreferences preferences, String key) {
        PlayerConfig blobConfig = new PlayerConfig();

        String blobConfigString = preferences.getString(key, null);

        if (blobConfigString == null) {
            return blobConfig;
        }

        try {
            JSONObject json = new JSONObject(blobConfigString);
            // saveBlobConfig stores avatar.category.ordinal(), and this reads it back through
            // Avatar.fromId after narrowing to short. The two sides must use the same numbering.
            blobConfig.avatar = Avatar.fromId((short) json.getInt("avatar"));
            blobConfig.avatar2 = Avatar.fromId((short) json.getInt("avatar2"));
            blobConfig.multiskinPeriodS = (float) json.getDouble("multiskinPeriodS");
            blobConfig.ejectSkin = Skin.byIndex(json.getInt("ejectSkin"));
            blobConfig.hat = Hat.byIndex(json.getInt("hat"));
            blobConfig.particle = Particle.byIndex(json.getInt("particle"));
            blobConfig.halo = ItemType2.byIndex(json.getInt("halo"));
            blobConfig.pet1 = Type.byIndex(json.getInt("pet1"));
            blobConfig.pet2 = Type.byIndex(json.getInt("pet2"));
            blobConfig.customSkinID = json.getInt("customSkinID");
            blobConfig.customSkinID2 = json.getInt("customSkinID2");
            blobConfig.customPet1ID = json.getInt("customPet1ID");
            blobConfig.customPet2ID = json.getInt("customPet2ID");
            blobConfig.customParticleID = json.getInt("customParticleID");
            blobConfig.blobColor = json.getInt("blobColor");
            blobConfig.blobColorEnabled = json.getBoolean("blobColorEnabled");
            blobConfig.useCustomSkin = json.getBoolean("useCustomSkin");
            blobConfig.useCustomPet1 = json.getBoolean("useCustomPet1");
            blobConfig.useCustomPet2 = json.getBoolean("useCustomPet2");
            blobConfig.useCustomParticle = json.getBoolean("useCustomParticle");
            blobConfig.name = json.getString("name");
            blobConfig.useCustomSkin2 = json.getBoolean("useCustomSkin2");
        } catch (JSONException e) {
            Level level = Level.SEVERE;
            e.getMessage();
        }

        return blobConfig;
    }

    /**
     * Attempts to load a locally stored custom skin for the given slot as a Bitmap.
     *
     * @param context   The context, used to access local storage.
     * @param secondary Whether this is the first or second skin.
     * @return Bitmap of the locally stored skin.
     */
    public static Bitmap loadLocalSkin(Context context, int secondary) {
        // Only 2 selects the second skin file with the _2 suffix; any other value, including 0 or
        // 1, reads the first.
        String extra = (secondary == 2) ? "_2" : "";
        Bitmap result = null;

        try {
            // Appending "" turns the files directory into its path string; mkdirs makes sure the
            // directory exists before the lookup.
            File staticFileLocation = new File(context.getFilesDir() + "");
            staticFileLocation.mkdirs();

            // BitmapFactory.decodeFile returns null rather than throwing when the file is missing
            // or cannot be decoded, so callers get null when no skin was saved.
            result = BitmapFactory.decodeFile(new File(staticFileLocation, "LOCAL_CUSTOM_SKIN" + extra).getPath(), MainActivity.DECODE_OPTIONS);
        } catch (Exception ignored) {
        }

        return result;
    }

    /**
     * Attempts to load the user's custom background image for the game. If an exception occurs
     * or the user has not selected one, the default option is returned.
     *
     * @param context The context, used to access local storage.
     * @return The background image.
     */
    public static Bitmap loadBackgroundImage(Context context) {
        // Starts null, so both a thrown error and a missing file lead to the bundled default
        // below.
        Bitmap background = null;
        try {
            File staticFileLocation = new File(context.getFilesDir() + "");
            staticFileLocation.mkdirs();

            background = BitmapFactory.decodeFile(new File(staticFileLocation, "CUSTOM_BACKGROUND_IMAGE").getPath(), MainActivity.DECODE_OPTIONS);
        } catch (Exception e) {
            Level level = Level.SEVERE;
            e.getMessage();
        }

        // Covers a missing file, where decodeFile gives null, as well as an exception above. The
        // result is still null if decoding the default resource also fails.
        if (background == null)
            try {
                background = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_background, MainActivity.DECODE_OPTIONS);
            } catch (Exception e) {
                Level level = Level.SEVERE;
                e.getMessage();
            }

        return background;
    }

    /**
     * Returns display names for the first five preset slots: "..." for an empty slot and the
     * stored lobbyName otherwise. A slot whose JSON fails to parse, or lacks lobbyName, is left
     * null in the array, so callers must handle null entries.
     */
    public static String[] loadGamePresetNames(SharedPreferences preferences) {
        String[] ret = new String[5];

        for (int i = 0; i < 5; ++i) {
            try {
                // Keys use the customGamePreset[i] form that saveGamePreset builds with
                // TextUtil.concat.
                String gamePresetStr = preferences.getString("customGamePreset[" + i + "]", null);
                if (gamePresetStr == null)
                    ret[i] = "...";
                else {
                    JSONObject json = new JSONObject(gamePresetStr);
                    ret[i] = json.getString("lobbyName");
                }
            } catch (JSONException e) {
                Level level = Level.SEVERE;
                e.getMessage();
            }
        }

        return ret;
    }

    /**
     * Writes the config as one JSON string under initialKey; the key names must stay identical to
     * the ones loadBlobConfig reads. With commit false, nothing is applied here and the caller
     * applies the editor later, as loadPreferences and savePreferences do.
     */
    public static void saveBlobConfig(SharedPreferences.Editor preferencesEditor, String initialKey, PlayerConfig blobConfig, boolean commit) {
        JSONObject json = new JSONObject();

        try {
            json.put("name", blobConfig.name);
            // Stored as the avatar category's ordinal, which loadBlobConfig passes back to
            // Avatar.fromId.
            json.put("avatar", blobConfig.avatar.category.ordinal());
            json.put("avatar2", blobConfig.avatar2.category.ordinal());
            json.put("multiskinPeriodS", blobConfig.multiskinPeriodS);
            json.put("ejectSkin", blobConfig.ejectSkin.id);
            json.put("hat", blobConfig.hat.id);
            json.put("particle", blobConfig.particle.id);
            json.put("halo", blobConfig.halo.id);
            json.put("pet1", blobConfig.pet1.id);
            json.put("pet2", blobConfig.pet2.id);
            json.put("customSkinID", blobConfig.customSkinID);
            json.put("customSkinID2", blobConfig.customSkinID2);
            json.put("customPet1ID", blobConfig.customPet1ID);
            json.put("customPet2ID", blobConfig.customPet2ID);
            json.put("customParticleID", blobConfig.customParticleID);
            json.put("blobColor", blobConfig.blobColor);
            json.put("blobColorEnabled", blobConfig.blobColorEnabled);
            json.put("useCustomSkin", blobConfig.useCustomSkin);
            json.put("useCustomSkin2", blobConfig.useCustomSkin2);
            json.put("useCustomPet1", blobConfig.useCustomPet1);
            json.put("useCustomPet2", blobConfig.useCustomPet2);
            json.put("useCustomParticle", blobConfig.useCustomParticle);
        } catch (JSONException e) {
            Level level = Level.SEVERE;
            e.getMessage();
        }

        // Stores the JSON even if a put above threw; the string then holds only the keys put
        // before the failure.
        preferencesEditor.putString(initialKey, json.toString());
        if (commit)
            preferencesEditor.apply();
    }

    /**
     * Brings the skin cache directory in line with the given list of BitmapCacheEntry objects. In
     * the first pass, each file whose numeric name matches an entry's id is kept, and that entry
     * is removed from the list because it is already on disk. Files with no match or a non-numeric
     * name are deleted. The second pass writes the entries still in the list as PNG files named by
     * id. The caller's list is changed in place.
     */
    public static void saveSkinCache(Context hostActivity, ArrayList cache) {
        OutputStream fos;

        try {
            // Files live in a neb_skin_cache folder under the app cache directory, which Android
            // may clear on its own when space runs low.
            File skinCache = new File(hostActivity.getCacheDir() + "/neb_skin_cache/");
            skinCache.mkdirs();

            int itemCount = 0;

            try {
                // listFiles returns null when the directory cannot be listed; the resulting
                // exception is caught by the enclosing handler, and the method goes straight to
                // writing.
                for (File file : skinCache.listFiles()) {
                    String idName = file.getName();
                    BitmapCacheEntry e = null;

                    try {
                        // A name that is not a number fails to parse here, leaving e null, so that
                        // file is deleted below.
                        int id = Integer.parseInt(idName);

                        for (Object anUsedCache : cache) {
                            BitmapCacheEntry bce = (BitmapCacheEntry) anUsedCache;
                            if (bce.id == id) {
                                e = bce;
                                break;
                            }
                        }
                    } catch (Exception ex) {
                        Level level = Level.SEVERE;
                        ex.getMessage();
                    }

                    // Removing the matched entry stops the second loop from rewriting a file that
                    // already exists. The removal is safe because the scan of cache has already
                    // ended with break.
                    if (e != null)
                        cache.remove(e);
                    else
                        //noinspection ResultOfMethodCallIgnored
                        file.delete();
                }
            } catch (Exception ex) {
                Level level = Level.SEVERE;
                ex.getMessage();
            }

            for (Object anUsedCache : cache) {
                BitmapCacheEntry entry = (BitmapCacheEntry) anUsedCache;

                // Caps the writes. With 300 entries left, entries 0 to 191 are written, and the
                // check is true at the 193rd because itemCount is then 192, so at most 192 files
                // are written per call.
                if (itemCount++ >= 192) {
                    break;
                }

                fos = null;

                try {
                    File id = new File(skinCache, entry.id + "");
                    fos = new FileOutputStream(id);
                    // PNG is lossless, so Bitmap.compress ignores the quality argument of 75.
                    entry.bitmap.compress(Bitmap.CompressFormat.PNG, 75, fos);
                } catch (Exception ignored) {
                } finally {
                    // close sits in finally without its own try, so an IOException here goes to
                    // the outer catch and ends the remaining writes.
                    if (fos != null) {
                        fos.close();
                    }
                }
            }
        } catch (Exception e) {
            Level level = Level.SEVERE;
            e.getMessage();
        }
    }

    /**
     * Saves a copy of the custom particle selected by the user for local use.
     *
     * @param particle         The particle bitmap.
     * @param mainActivityCopy The main activity, required to access local storage.
     */
    public static void saveLocalParticle(Bitmap particle, MainActivity mainActivityCopy) {
        // Writes to a fixed file name in the files directory, so each call replaces the previous
        // particle image.
        FileOutputStream out = null;

        try {
            File staticFileLocation = new File(mainActivityCopy.getFilesDir() + "");
            staticFileLocation.mkdirs();
            File file = new File(staticFileLocation, "LOCAL_CUSTOM_PARTICLE");
            out = new FileOutputStream(file);
            particle.compress(Bitmap.CompressFormat.PNG, 75, out);
        } catch (Exception e) {
            Level level = Level.SEVERE;
            e.getMessage();
        } finally {
            // The close has its own try, so a close failure is handled apart from a write failure.
            try {
                if (out != null)
                    out.close();
            } catch (Exception e) {
                Level level = Level.SEVERE;
                e.getMessage();
            }
        }
    }

    /**
     * Index 1 writes LOCAL_CUSTOM_PET_SKIN and any other value writes LOCAL_CUSTOM_PET_2, the same
     * names loadPetSkin reads for slot 1 and for any other slot.
     */
    public static void saveLocalPetSkin(Bitmap petSkin, MainActivity mainActivityCopy, int index) {
        FileOutputStream out = null;

        try {
            File staticFileLocation = new File(mainActivityCopy.getFilesDir() + "");
            staticFileLocation.mkdirs();
            File file = new File(staticFileLocation, index == 1 ? "LOCAL_CUSTOM_PET_SKIN" : "LOCAL_CUSTOM_PET_2");
            out = new FileOutputStream(file);
            petSkin.compress(Bitmap.CompressFormat.PNG, 75, out);
        } catch (Exception e) {
            Level level = Level.SEVERE;
            e.getMessage();
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (Exception e) {
                Level level = Level.SEVERE;
                e.getMessage();
            }
        }
    }

    /**
     * Saves a copy of the skin selected by the user.
     *
     * @param userSkin         The skin image.
     * @param mainActivityCopy The main activity, required to access local storage.
     * @param secondary        Whether this is the first or second skin.
     */
    public static void saveLocalSkin(Bitmap userSkin, MainActivity mainActivityCopy, int secondary) {
        FileOutputStream out = null;

        try {
            // Same suffix rule as loadLocalSkin: only 2 adds _2, so both methods agree on which
            // file belongs to which skin.
            String extra = (secondary == 2) ? "_2" : "";

            File staticFileLocation = new File(mainActivityCopy.getFilesDir() + "");
            staticFileLocation.mkdirs();
            File file = new File(staticFileLocation, "LOCAL_CUSTOM_SKIN" + extra);
            out = new FileOutputStream(file);
            userSkin.compress(Bitmap.CompressFormat.PNG, 75, out);
        } catch (Exception e) {
            Level level = Level.SEVERE;
            e.getMessage();
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (Exception e) {
                Level level = Level.SEVERE;
                e.getMessage();
            }
        }
    }

    /**
     * Saves the custom background image to local storage for the user.
     *
     * @param bg               The new background image.
     * @param mainActivityCopy The main activity.
     */
    public static void saveBackgroundImage(Bitmap bg, MainActivity mainActivityCopy) {
        FileOutputStream out = null;

        try {
            File staticFileLocation = new File(mainActivityCopy.getFilesDir() + "");
            staticFileLocation.mkdirs();
            // Fixed name that loadBackgroundImage reads back; each save replaces the previous
            // image.
            File file = new File(staticFileLocation, "CUSTOM_BACKGROUND_IMAGE");
            out = new FileOutputStream(file);
            bg.compress(Bitmap.CompressFormat.PNG, 75, out);
        } catch (Exception e) {
            Level level = Level.SEVERE;
            e.getMessage();
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (Exception e) {
                Level level = Level.SEVERE;
                e.getMessage();
            }
        }
    }

    /**
     * Removes every Record with this id, not just the first. It goes through the iterator, which
     * avoids the ConcurrentModificationException a for-each removal would throw, then drops the id
     * from the set. The server is told only when an activity is given and loginTicket is non-null;
     * the local removal happens either way.
     */
    public final void unblockAccount(int accountID, MainActivity mainActivityCopy) {
        Iterator<Record> iter = blockedAccounts.iterator();

        while (iter.hasNext()) {
            Record c = iter.next();
            if (c.accountId == accountID)
                iter.remove();
        }
        // accountID is boxed to Integer, matching the Integer values added by blockAccount and
        // loadPreferences, so the set finds the entry.
        blockedAccountIds.remove(accountID);

        if (mainActivityCopy != null && loginTicket != null) {
            AccountApi accountApi = mainActivityCopy.accountApi;
            HashMap postVars = ApiParams.forApi(accountApi);

            postVars.put("AccountID", accountID);
            accountApi.request("Unblock", postVars, 1, null);
        }
    }

    /**
     * Adds an account to the block list and returns its new Record, or null when it refuses. The
     * checks run in order: no activity, the caller's own id, a full list of 1000, then an entry
     * with the same id. Each refusal after the first shows an error dialog. On success the list,
     * the id set, the activity's accountListener and accountApi are updated before the BlockMail
     * request is sent.
     */
    public final Record blockAccount(int accountID, String accountName, MainActivity mainActivityCopy, boolean showAID) {
        if (mainActivityCopy == null) return null;
        AccountApi accountApi = mainActivityCopy.accountApi;

        if (accountID == accountApi.getAccountId()) {
            StatsHelper.showDialog(mainActivityCopy, mainActivityCopy.getResources().getString(R.string.ERROR), mainActivityCopy.getResources().getString(R.string.This_is_you_), mainActivityCopy.getResources().getString(R.string.OK), null);
            return null;
        }

        // The limit is checked before the duplicate scan, so at 1000 entries even an id that is
        // already blocked gets the limit message.
        if (blockedAccounts.size() >= 1000) {
            StatsHelper.showDialog(mainActivityCopy, mainActivityCopy.getResources().getString(R.string.ERROR), mainActivityCopy.getResources().getString(R.string.Cannot_block_more_than_x_accounts_, Integer.valueOf(1000)), mainActivityCopy.getResources().getString(R.string.OK), null);
            return null;
        }

        // Scans the Record list rather than the id set; both hold the same ids while they are kept
        // in step.
        for (Object blockedAccount : blockedAccounts) {
            Record anUsedBlockedAccount = (Record) blockedAccount;
            if (anUsedBlockedAccount.accountId == accountID) {
                StatsHelper.showDialog(mainActivityCopy, mainActivityCopy.getResources().getString(R.string.ERROR), mainActivityCopy.getResources().getString(R.string.Already_Blocked) + " " + accountID, mainActivityCopy.getResources().getString(R.string.OK), null);
                return null;
            }
        }

        Record blockedExpandableCard = new Record();
        blockedExpandableCard.accountId = accountID;
        blockedExpandableCard.name = accountName;
        blockedExpandableCard.showAccountId = showAID;

        blockedAccounts.add(blockedExpandableCard);
        blockedAccountIds.add(accountID);
        mainActivityCopy.accountListener.onAccountBlocked(accountID);
        accountApi.setAccountBlocked(accountID, true);

        // Unlike in unblockAccount, this map is built directly rather than through
        // ApiParams.forApi, and the request is sent whether or not loginTicket is set.
        HashMap postVars = new HashMap();

        postVars.put("AccountID", accountID);
        accountApi.requestWithFlags("BlockMail", postVars, 1, false, false, null);
        return blockedExpandableCard;
    }

    /**
     * Loads information about the requested pet.
     *
     * @param num The pet slot, either 1 or 2 for blob 1 or blob 2.
     * @return The pet, or null if none was selected.
     */
    public final Type getPet(int num) {
        switch (num) {
            case 1:
                return blobConfig.pet1;
            case 2:
                return blobConfig.pet2;
        }

        // Any slot number other than 1 or 2 gives null, while getPetName throws for the same
        // input.
        return null;
    }

    /**
     * Returns the saved name for the pet in slot 1 or 2, or an empty string when that slot holds
     * Type.NONE. Other slot numbers throw a RuntimeException. The name is found by the pet type's
     * id, so it follows the type rather than the slot: the same pet gives the same name in either
     * slot.
     */
    public final String getPetName(int num) {
        switch (num) {
            case 1:
                return blobConfig.pet1 != Type.NONE ? petNames[blobConfig.pet1.id] : "";
            case 2:
                return blobConfig.pet2 != Type.NONE ? petNames[blobConfig.pet2.id] : "";
            default:
                throw new RuntimeException("Invalid Pet Number");
        }
    }

    /**
     * Reads the image for pet slot 1, or for any other num the slot 2 file. Only a thrown
     * exception turns off that slot's custom pet and zeros its id. A missing file makes decodeFile
     * return null without resetting anything.
     */
    public final Bitmap loadPetSkin(Context context, int num) {
        Bitmap petSkin = null;
        try {
            File staticFileLocation = new File(context.getFilesDir() + "");
            staticFileLocation.mkdirs();

            petSkin = BitmapFactory.decodeFile(new File(staticFileLocation, num == 1 ? "LOCAL_CUSTOM_PET_SKIN" : "LOCAL_CUSTOM_PET_2").getPath(), MainActivity.DECODE_OPTIONS);
        } catch (Exception e) {
            if (num == 1) {
                blobConfig.useCustomPet1 = false;
                blobConfig.customPet1ID = 0;
            } else {
                blobConfig.useCustomPet2 = false;
                blobConfig.customPet2ID = 0;
            }

            Level level = Level.SEVERE;
            e.getMessage();
        }

        return petSkin;
    }

    /**
     * Restores the preset in slot position. Most values are written straight into this object's
     * fields (privGameName, mayhem, gameMode, gameSize, wallCount, difficulty, gameDuration,
     * maxPlayersPriv, arenaMode, splitPreference and minPlayersPriv), while the per-game flags go
     * into the returned GamePreset. Returns null for an empty slot. On a parse failure it returns
     * the preset filled so far, and fields already set on this object stay changed.
     */
    public final GamePreset loadGamePreset(SharedPreferences preferences, int position) {
        String gamePresetStr = preferences.getString("customGamePreset[" + position + "]", null);

        if (gamePresetStr == null) return null;

        GamePreset ret = new GamePreset();
        JSONObject json;

        try {
            json = new JSONObject(gamePresetStr);

            privGameName = json.getString("lobbyName");
            // mayhem is read before gameSize and wallCount because the fallback wall count below
            // depends on it.
            mayhem = json.getBoolean("mayhem");
        } catch (JSONException e) {
            Level level = Level.SEVERE;
            e.getMessage();
            return ret;
        }

        try {
            // A missing splitPreference key sets the field to 0 instead of keeping its current
            // value.
            splitPreference = json.has("splitPreference") ? LevelFormatter.sanitizeSplit((byte) json.getInt("splitPreference")) : 0;
        } catch (Exception ignored) {
        }

        try {
            // Power-up flags are packed one bit per power-up, with bit i for index i. For example
            // 5, binary 101, enables power-ups 0 and 2 and leaves 1 off. Only the low 23 bits are
            // read back, however many saveGamePreset packed.
            int puEnabledBits = json.getInt("mayhemPUsEnabled");
            boolean enabled[] = new boolean[23];

            for (int i = 0; i < enabled.length; ++i)
                enabled[i] = ((puEnabledBits >> i) & 1) == 1;

            ret.enabledPowerUps = enabled;

            // gameSize has to be set before wallCount, which falls back to
            // GameWorld.defaultWallCount for the size just read and the mayhem flag when the
            // preset has no wallCount key.
            gameMode = GameMode.byId((byte) json.getInt("gameMode"));
            gameSize = MathUtil.clampStance((byte) json.getInt("gameSize"));
            wallCount = json.has("wallCount") ? json.getInt("wallCount") : GameWorld.defaultWallCount(Byte.valueOf(gameSize), mayhem);
            difficulty = Difficulty.fromId((byte) json.getInt("difficulty"));
            gameDuration = (short) json.getInt("gameDuration");
            maxPlayersPriv = json.getInt("maxPlayersPriv");
            ret.arenaRules = json.getBoolean("isArenaRules");
            arenaMode = ArenaMode.fromId((byte) json.getInt("arenaMode"));
            ret.hidden = json.getBoolean("isHidden");
            ret.allowClick = json.getBoolean("allowClick");
            ret.allowMassBoost = json.getBoolean("allowMassBoost");
            // These three keys may be absent from a stored preset; checking has() first makes each
            // default to false instead of throwing.
            ret.admin = json.has("admin") && json.getBoolean("admin");
            ret.guests = json.has("guests") && json.getBoolean("guests");
            ret.allowRecombine = json.has("allowRecombine") && json.getBoolean("allowRecombine");
        } catch (JSONException e) {
            Level level = Level.SEVERE;
            e.getMessage();
            return ret;
        }

        try {
            // Has its own try, so a preset without minPlayersPriv keeps the current value and
            // still goes on to read rainbowHoles.
            minPlayersPriv = json.getInt("minPlayersPriv");
        } catch (Exception ignored) {
        }

        try {
            // Unlike the flags above, a missing rainbowHoles defaults to true.
            ret.rainbowHoles = !json.has("rainbowHoles") || json.getBoolean("rainbowHoles");
        } catch (JSONException e) {
            Level level = Level.SEVERE;
            e.getMessage();
        }

        return ret;
    }

    /**
     * Copies the stored preset into the given arrays and returns its text.
     */
    public final String getNamePreset(int position, byte[] colorPresetOut, ElementType[] fontOut, byte[] animationOut, byte[] levelColorOut) {
        // position must be 0 to 14, or the first array access throws
        // ArrayIndexOutOfBoundsException. The colors are copied up to the shorter length: a
        // 3-color preset copied into a 16-byte array fills indexes 0 to 2 and leaves 3 to 15 as
        // they were. colorPresetOut must be non-null; the other output arrays may be null and are
        // then skipped.
        byte[] nameColors = nameColorPresets[position];

        System.arraycopy(nameColors, 0, colorPresetOut, 0, Math.min(colorPresetOut.length, nameColors.length));

        if (fontOut != null)
            fontOut[0] = nameFonts[position];

        if (animationOut != null)
            animationOut[0] = nameAnimations[position];

        if (levelColorOut != null) {
            // This local shadows the levelColors field; it is the preset's array, not the current
            // level colors.
            byte[] levelColors = levelColorPresets[position];
            System.arraycopy(levelColors, 0, levelColorOut, 0, Math.min(levelColorOut.length, levelColors.length));
        }

        return namePresets[position];
    }

    /**
     * Overwrites the fields from shared, giving most reads their own try so that a value stored
     * with the wrong type leaves only that field unchanged. If the blob config is still stored
     * under separate per-field keys, it is rebuilt from them, saved as one blobConfig JSON string,
     * and those keys are removed. The version check at the end sets needsMigration when no version
     * was stored.
     */
    public final void loadPreferences(SharedPreferences shared, Activity activity) {
        int i;
        // Stays -1 only if reading Client.VERSION throws; a missing key gives 0.
        int clientVersion = -1;
        Opcode[] vals = Opcode.VALUES;
        CustomControls controls = customControls;

        if (shared.contains("blobConfig")) {
            blobConfig = loadBlobConfig(shared, "blobConfig");
        } else {
            // Builds the config from separate per-field keys. A failure keeps the values set so
            // far and defaults for the rest, and the conversion below still runs.
            try {
                blobConfig.customSkinID = shared.getInt("customSkinID", 0);
                blobConfig.customPet1ID = shared.getInt("customPetSkinID", 0);
                blobConfig.customPet2ID = shared.getInt("customPet2ID", 0);
                blobConfig.customParticleID = shared.getInt("customParticleID", 0);
                // A missing blobColor gets a color from TimeUtil.fromSeed, given a random int
                // seeded with the current nanosecond clock.
                blobConfig.blobColor = shared.getInt("blobColor", TimeUtil.fromSeed(new Random(System.nanoTime()).nextInt()));

                Avatar[] vals2 = Avatar.ALL;
                // The stored avatar name becomes a ProfileIcon, whose ordinal indexes Avatar.ALL,
                // so the two must list their entries in matching order. An unknown name makes
                // valueOf throw, which ends this block.
                blobConfig.avatar = vals2[ProfileIcon.valueOf(shared.getString("multiPlayerAvatar", "misc_none")).ordinal()];
                blobConfig.ejectSkin = Skin.byIndex(shared.getInt("multiPlayerEjectSkin", -1));
                blobConfig.hat = Hat.byIndex(shared.getInt("multiPlayerHat", -1));
                blobConfig.particle = Particle.byIndex(shared.getInt("multiPlayerParticle", -1));
                blobConfig.halo = ItemType2.byIndex(shared.getInt("multiPlayerHalo", 0));
                PlayerConfig.setPet(blobConfig, Type.byIndex(shared.getInt("multiPlayerPet", -1)));
                PlayerConfig.setSecondPet(blobConfig, Type.byIndex(shared.getInt("multiPlayerPet2", -1)));
                blobConfig.useCustomSkin = shared.getBoolean("useCustomAvatar", false);
                blobConfig.useCustomPet1 = shared.getBoolean("useCustomPetSkin", false);
                blobConfig.useCustomPet2 = shared.getBoolean("useCustomPet2", false);
                blobConfig.useCustomParticle = shared.getBoolean("useCustomParticle", false);
                blobConfig.customSkinID2 = shared.getInt("customSkinID2", 0);
                blobConfig.avatar2 = vals2[ProfileIcon.valueOf(shared.getString("multiPlayerAvatar2", "misc_none")).ordinal()];
                blobConfig.multiskinPeriodS = shared.getFloat("multiskinPeriodS", 0f);
            } catch (Exception ignored) {
            }

            // Saves the rebuilt config in JSON form and removes the per-field keys, including
            // singlePlayer ones not read above. On the next load the blobConfig key exists, so
            // this branch does not run again.
            SharedPreferences.Editor prefEditor = shared.edit();
            saveBlobConfig(prefEditor, "blobConfig", blobConfig, false);
            prefEditor.remove("customSkinID");
            prefEditor.remove("customPetSkinID");
            prefEditor.remove("customPet2ID");
            prefEditor.remove("customParticleID");
            prefEditor.remove("blobColor");
            prefEditor.remove("multiPlayerAvatar");
            prefEditor.remove("singlePlayerAvatar");
            prefEditor.remove("multiPlayerEjectSkin");
            prefEditor.remove("singlePlayerEjectSkin");
            prefEditor.remove("multiPlayerHat");
            prefEditor.remove("singlePlayerHat");
            prefEditor.remove("multiPlayerParticle");
            prefEditor.remove("singlePlayerParticle");
            prefEditor.remove("multiPlayerHalo");
            prefEditor.remove("singlePlayerHalo");
            prefEditor.remove("multiPlayerPet");
            prefEditor.remove("singlePlayerPet");
            prefEditor.remove("multiPlayerPet2");
            prefEditor.remove("singlePlayerPet2");
            prefEditor.remove("useCustomAvatar");
            prefEditor.remove("useCustomPetSkin");
            prefEditor.remove("useCustomPet2");
            prefEditor.remove("useCustomParticle");
            prefEditor.apply();
        }

        try {
            xpMultiplierSP = shared.getInt("xpMultiplierSP", 1);
        } catch (Exception ignored) {
        }

        try {
            xpMultiplierExpirationMS = shared.getLong("xpMultiplierExpirationMS1970SP", 0);
        } catch (Exception ignored) {
        }

        try {
            byte tempType = (byte) shared.getInt("clickTypeSP", 0);
            // Types outside 0 to 2 become 0; for example a stored 7 is read as 0.
            clickType = (tempType < 0 || tempType >= 3) ? 0 : tempType;
        } catch (Exception ignored) {
        }

        try {
            clickExpirationMS = shared.getLong("clickExpirationMS1970SP", 0);
        } catch (Exception ignored) {
        }

        try {
            massBoostSP = shared.getInt("massBoostSP", 0);
        } catch (Exception ignored) {
        }
        try {
            directionArrow = shared.getInt("directionArrowInt", 0);
        } catch (Exception ignored) {
        }
        try {
            // A missing key gives 1 here, while the constructor's default is 0.
            massBoostExpirationMS = shared.getLong("massBoostExpirationMS1970SP", 1);
        } catch (Exception ignored) {
        }

        try {
            loginTicket = shared.getString("loginTicket", null);
        } catch (Exception ignored) {
        }

        try {
            soundEnabled = shared.getBoolean("soundEnabled", true);
        } catch (Exception ignored) {
        }

        try {
            volume = shared.getFloat("volume", 1.0f);
        } catch (Exception ignored) {
        }

        try {
            use3DMode = shared.getBoolean("use3DMode", false);
        } catch (Exception ignored) {
        }

        try {
            show3DButton = shared.getBoolean("show3DButton", true);
        } catch (Exception ignored) {
        }

        try {
            maxTiltAngle3D = shared.getFloat("maxTiltAngle3D", 30.0f);
        } catch (Exception ignored) {
        }

        try {
            // When no alias is stored, the default is "Blob " followed by a random number from 0
            // to 99998; nextInt(99999) excludes its bound.
            playerAlias = shared.getString("playerAlias", "Blob " + new Random(System.nanoTime()).nextInt(99999));
        } catch (Exception ignored) {
        }

        try {
            playerAliasFont = ElementType.fromCode((byte) shared.getInt("playerAliasFont", 0));
        } catch (Exception ignored) {
        }

        try {
            playerAliasAnimation = StatsHelper.sanitizeSevenIndex((byte) shared.getInt("playerAliasAnimation", 0));
        } catch (Exception ignored) {
        }
        // Reads one key per slot of the current levelColors array, five unless it was replaced.
        // Each slot is read in its own try, so one bad slot keeps its earlier value.
        try {
            for (i = 0; i < levelColors.length; ++i) {
                try {
                    levelColors[i] = (byte) shared.getInt("levelColors[" + i + "]", TimeUtil.emptyBytes[0]);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
            try {
                levelColors = new byte[1];
                Arrays.fill(levelColors, (byte) shared.getInt("levelColor", TimeUtil.emptyBytes[0]));
            } catch (Exception ignore) {
            }
        }

        try {
            // The key ends with a space. savePreferences writes the same "modNotes " key, so the
            // two must change together.
            modNotes = shared.getString("modNotes ", "");
        } catch (Exception ignored) {
        }

        try {
            namesEnabled = shared.getBoolean("namesEnabled", true);
        } catch (Exception ignored) {
        }

        try {
            avatarsEnabled = shared.getBoolean("avatarsEnabled", true);
        } catch (Exception ignored) {
        }

        try {
            performanceStatsEnabled = shared.getBoolean("performanceStatsEnabled", false);
        } catch (Exception ignored) {
        }

        try {
            bordersEnabled = shared.getBoolean("bordersEnabled", true);
        } catch (Exception ignored) {
        }

        try {
            stickSize = shared.getInt("stickSize", 50);
        } catch (Exception ignored) {
        }
        try {
            stickMargin = shared.getInt("stickMargin", 40);
        } catch (Exception ignored) {
        }
        try {
            buttonSize = shared.getInt("buttonSize", 50);
        } catch (Exception ignored) {
        }
        try {
            buttonMargin = shared.getInt("buttonMargin", 20);
        } catch (Exception ignored) {
        }
        try {
            chatTextSizeDP = shared.getFloat("chatTextSizeDP", 12.0f);
        } catch (Exception ignored) {
        }
        try {
            skinSizeDP = shared.getFloat("skinSizeDP", 60.0f);
        } catch (Exception ignored) {
        }

        try {
            numberPlayersSP = shared.getInt("numberPlayersSP", 18);
        } catch (Exception ignored) {
        }

        try {
            delayDisconnect = shared.getBoolean("delayDisconnect", true);
        } catch (Exception ignored) {
        }

        try {
            maxPlayersPub = shared.getInt("maxPlayersPub", 7);
        } catch (Exception ignored) {
        }

        try {
            maxPlayersChat = shared.getInt("maxPlayersChat", 20);
        } catch (Exception ignored) {
        }

        try {
            maxPlayersPriv = shared.getInt("maxPlayersPriv", 21);
        } catch (Exception ignored) {
        }

        try {
            minPlayersPriv = shared.getInt("minPlayersPriv", 7);
        } catch (Exception ignored) {
        }

        try {
            arenaRatingLimit = shared.getInt("arenaRatingLimit", Integer.MAX_VALUE);
        } catch (Exception ignored) {
        }

        try {
            pubGameName = shared.getString("pubGameName", "");
        } catch (Exception ignored) {
        }

        try {
            privGameName = shared.getString("privGameName", "");
        } catch (Exception ignored) {
        }

        try {
            chatName = shared.getString("chatName", "");
        } catch (Exception ignored) {
        }

        try {
            accountName = shared.getString("accountName", "");
        } catch (Exception ignored) {
        }

        try {
            googleProfilePicURL = shared.getString("googleProfilePicURL", null);
        } catch (Exception ignored) {
        }

        try {
            dontShowFindingGroupsWarning = shared.getBoolean("dontShowFindingGroupsWarning", false);
        } catch (Exception ignored) {
        }

        try {
            dontShowVoiceChatWarning = shared.getBoolean("dontShowVoiceChatWarning", false);
        } catch (Exception ignored) {
        }

        try {
            emotesEnabled = shared.getBoolean("emotesEnabled", true);
        } catch (Exception ignored) {
        }

        try {
            hatsEnabled = shared.getBoolean("hatsEnabled", true);
        } catch (Exception ignored) {
        }
        try {
            halosEnabled = shared.getBoolean("halosEnabled", true);
        } catch (Exception ignored) {
        }

        try {
            haloAnimationsEnabled = shared.getBoolean("haloAnimationsEnabled", true);
        } catch (Exception ignored) {
        }

        try {
            trickNotificationsEnabled = shared.getBoolean("trickNotificationsEnabled", true);
        } catch (Exception ignored) {
        }

        try {
            particlesEnabled = shared.getBoolean("particlesEnabled", true);
        } catch (Exception ignored) {
        }
        try {
            levelColorsEnabled = shared.getBoolean("levelColorsEnabled", true);
        } catch (Exception ignored) {
        }

        try {
            plainScoreText = shared.getBoolean("plainScoreText", false);
        } catch (Exception ignored) {
        }

        try {
            chatBubbles = shared.getBoolean("chatBubbles", true);
        } catch (Exception ignored) {
        }

        try {
            petsEnabled = shared.getBoolean("petsEnabled", true);
        } catch (Exception ignored) {
        }

        try {
            downloadSkins = shared.getBoolean("downloadSkins", true);
        } catch (Exception ignored) {
        }

        try {
            specialEffectsEnabled = shared.getBoolean("specialEffectsEnabled", true);
        } catch (Exception ignored) {
        }

        try {
            mushinessEnabled = shared.getBoolean("mushinessEnabled", true);
        } catch (Exception ignored) {
        }

        try {
            enableGifSkins = shared.getBoolean("enableGifSkins", true);
        } catch (Exception ignored) {
        }

        try {
            alwaysShowBorders = shared.getBoolean("alwaysShowBorders", false);
        } catch (Exception ignored) {
        }

        try {
            inGameChatEnabled = shared.getBoolean("inGameChatEnabled", true);
        } catch (Exception ignored) {
        }

        try {
            inGameMailEnabled = shared.getBoolean("inGameMailEnabled", true);
        } catch (Exception ignored) {
        }

        try {
            clanName = shared.getString("clanName", null);
        } catch (Exception ignored) {
        }

        // Reads the twelve keys clanColors[0] to clanColors[11], each falling back to
        // defaultClanColor.
        for (i = 0; i < clanColors.length; ++i) {
            try {
                clanColors[i] = (byte) shared.getInt("clanColors[" + i + "]", defaultClanColor);
            } catch (Exception ignored) {
            }
        }

        try {
            showClanNames = shared.getBoolean("showClanNames", true);
        } catch (Exception ignored) {
        }

        try {
            showLevels = shared.getBoolean("showLevels", true);
        } catch (Exception ignored) {
        }

        try {
            showSessionStats = shared.getBoolean("showSessionStats", true);
        } catch (Exception ignored) {
        }

        try {
            showBoostButton = shared.getBoolean("showBoostButton", true);
        } catch (Exception ignored) {
        }
        try {
            spectateKillerOnDeath = shared.getBoolean("spectateKillerOnDeath", true);
        } catch (Exception ignored) {
        }

        try {
            speedClickToggle = shared.getBoolean("speedClickToggle", false);
        } catch (Exception ignored) {
        }

        try {
            showSpectatorCount = shared.getBoolean("showSpectatorCount", false);
        } catch (Exception ignored) {
        }

        try {
            alternateNamePlacement = shared.getBoolean("alternateNamePlacement", false);
        } catch (Exception ignored) {
        }

        try {
            extraConnectionTime = shared.getBoolean("extraConnectionTime", false);
        } catch (Exception ignored) {
        }

        try {
            gameDuration = (short) shared.getInt("gameDuration", 300);
        } catch (Exception ignored) {
        }

        try {
            colorBlind = shared.getBoolean("colorBlind", false);
        } catch (Exception ignored) {
        }

        try {
            showAllClanWars = shared.getBoolean("showAllClanWars", true);
        } catch (Exception ignored) {
        }

        try {
            controlOpacity = shared.getFloat("controlOpacity", 1.0f);
        } catch (Exception ignored) {
        }
        try {
            uiOpacity = shared.getFloat("uiOpacity", 1.0f);
        } catch (Exception ignored) {
        }
        try {
            blobTextOpacity = shared.getFloat("blobTextOpacity", 1.0f);
        } catch (Exception ignored) {
        }
        try {
            customBGScalePercent = shared.getInt("customBGScalePercent", 100);
        } catch (Exception ignored) {
        }
        try {
            customBGLightnessPercent = shared.getInt("customBGLightnessPercent", 100);
        } catch (Exception ignored) {
        }

        try {
            customEmoteID = shared.getInt("customEmoteID", 0);
        } catch (Exception ignored) {
        }

        try {
            customEmoteID2 = shared.getInt("customEmoteID2", 0);
        } catch (Exception ignored) {
        }

        try {
            nameScale = shared.getFloat("nameScale", 1f);
        } catch (Exception ignored) {
        }

        try {
            mayhem = shared.getBoolean("mayhem", true);
        } catch (Exception ignored) {
        }

        try {
            showWCNotification = shared.getBoolean("showWCNotification", true);
        } catch (Exception ignored) {
        }

        try {
            wallCount = shared.getInt("wallCount", 0);
        } catch (Exception ignored) {
        }

        try {
            splitPreference = LevelFormatter.sanitizeSplit((byte) shared.getInt("splitPreference", 0));
        } catch (Exception ignored) {
        }

        try {
            chatMode = Stance.fromCode(shared.getInt("chatMode", 0));
        } catch (Exception ignored) {
        }
        try {
            clanRole = GuildRank.fromName(shared.getString("clanRole", "INVALID"));
        } catch (Exception ignored) {
        }

        try {
            // With no stored region, GameUtils.detectRegion picks one from the activity, and its
            // name is parsed back through Region.fromName.
            region = Region.fromName(shared.getString("region", GameUtils.detectRegion(activity).toString()));
        } catch (Exception ignored) {
        }

        try {
            gameMode = GameMode.fromName(shared.getString("gameMode", GameMode.FFA_CLASSIC.toString()));
        } catch (Exception ignored) {
        }

        try {
            gameSize = MathUtil.clampStance((byte) shared.getInt("gameSize", 2));
        } catch (Exception ignored) {
        }

        // Themes are stored as indexes into Opcode.VALUES. Only 0 to 4 select a theme; any other
        // stored number sets the field to null.
        try {
            byte selectedTheme = (byte) shared.getInt("theme", 0);
            theme = selectedTheme >= 0 && selectedTheme < 5 ? vals[selectedTheme] : null;
        } catch (Exception ignored) {
        }
        try {
            byte selectedTheme3D = (byte) shared.getInt("theme3D", 1);
            theme3D = selectedTheme3D >= 0 && selectedTheme3D < 5 ? vals[selectedTheme3D] : null;
        } catch (Exception ignored) {
        }

        try {
            difficulty = Difficulty.fromId((byte) shared.getInt("difficulty", 0));
        } catch (Exception ignored) {
        }

        try {
            // The fallback is the name of GameMode.FFA_TIME, given to ClanWarMode.fromName.
            cwMode = ClanWarMode.fromName(shared.getString("cwMode", GameMode.FFA_TIME.toString()));
        } catch (Exception ignored) {
        }

        try {
            cwSize = CWSize.fromName(shared.getString("cwSize", "TINY"));
        } catch (Exception ignored) {
        }

        try {
            arenaMode = ArenaMode.fromName(shared.getString("arenaMode", "ONE_V_ONE"));
        } catch (Exception ignored) {
        }

        try {
            // A stored code of 0 to 2 indexes ArenaMayhemMode.VALUES; a missing key reads as 2,
            // and any value outside the range becomes DEFAULT.
            byte tempType = (byte) shared.getInt("arenaMayhemMode", 2);
            arenaMayhemMode = tempType >= 0 && tempType < 3 ? ArenaMayhemMode.VALUES[tempType] : ArenaMayhemMode.DEFAULT;
        } catch (Exception ignored) {
        }

        try {
            tempBoostMode = MathUtil.toSmallIndex(shared.getInt("tempBoostMode", 5));
        } catch (Exception ignored) {
        }

        try {
            String sizeLabel = shared.getString("teamArenaSize", "TWO_V_TWO");
            TeamArenaSize[] sizes = TeamArenaSize.VALUES;
            TeamArenaSize found = null;

            // Only the first two sizes are matched by label; anything else leaves no size.
            for (int index = 0; index < 2; ++index) {
                if (sizes[index].label.equals(sizeLabel)) {
                    found = sizes[index];
                    break;
                }
            }

            teamArenaSize = found;
        } catch (Exception ignored) {
        }

        try {
            desiredStatus = PresenceStatus.fromLabel(shared.getString("desiredStatus", "ONLINE"));
        } catch (Exception ignored) {
        }

        try {
            controlMode = (byte) shared.getInt("controlMode", 0);
        } catch (Exception ignored) {
        }

        try {
            buttonMode = (byte) shared.getInt("buttonMode", 0);
        } catch (Exception ignored) {
        }

        // All ten control positions share one try, so a bad value stops the reads after it; each
        // missing key gives 0.5.
        try {
            controls.sX = shared.getFloat("customSX", 0.5f);
            controls.sY = shared.getFloat("customSY", 0.5f);
            controls.e1X = shared.getFloat("customE1X", 0.5f);
            controls.e1Y = shared.getFloat("customE1Y", 0.5f);
            controls.e2X = shared.getFloat("customE2X", 0.5f);
            controls.e2Y = shared.getFloat("customE2Y", 0.5f);
            controls.stickX = shared.getFloat("customStickX", 0.5f);
            controls.stickY = shared.getFloat("customStickY", 0.5f);
            controls.cX = shared.getFloat("customCX", 0.5f);
            controls.cY = shared.getFloat("customCY", 0.5f);
        } catch (Exception ignored) {
        }

        try {
            // Stored as a name and turned into the int mode by DialogHelper.parseNavButtonMode;
            // savePreferences converts it back with navButtonModeName.
            navButtonMode = DialogHelper.parseNavButtonMode(shared.getString("navButtonMode", "LEFT"));
        } catch (Exception ignored) {
        }

        try {
            challengesEnabled = shared.getBoolean("challengesEnabled", true);
        } catch (Exception ignored) {
        }

        try {
            invitesEnabled = shared.getBoolean("invitesEnabled", true);
        } catch (Exception ignored) {
        }

        try {
            profileColorsEnabled = shared.getBoolean("profileColorsEnabled", true);
        } catch (Exception ignored) {
        }

        try {
            skinURLBase = shared.getString("skinURLBase", "https://skins.example/");
        } catch (Exception ignored) {
        }

        try {
            currentFBToken = shared.getString("currentFBToken", "");
        } catch (Exception ignored) {
        }

        try {
            // When absent, a seed is drawn from a Random seeded with the current time in
            // milliseconds. It only stays the same across runs once savePreferences writes
            // rngSeed.
            rngSeed = shared.getInt("rngSeed", new Random(System.currentTimeMillis()).nextInt());
        } catch (Exception ignored) {
        }

        try {
            lastSentFBToken = shared.getString("lastSentFBToken", "");
        } catch (Exception ignored) {
        }

        for (i = 0; i < playerAliasColors.length; ++i) {
            try {
                playerAliasColors[i] = (byte) shared.getInt("playerAliasColors[" + i + "]", -1);
            } catch (Exception ignored) {
            }
        }
        for (i = 0; i < accountNameColors.length; ++i) {
            try {
                accountNameColors[i] = (byte) shared.getInt("accountNameColors[" + i + "]", -1);
            } catch (Exception ignored) {
            }
        }

        // blockedCount stays 0 if the count cannot be read, so no entries are loaded. When it is
        // read, both collections are replaced with new ones sized to it.
        int blockedCount = 0;

        try {
            blockedCount = shared.getInt("blockedAccountCount", 0);
            blockedAccounts = new ArrayList(blockedCount);
            blockedAccountIds = new HashSet(blockedCount);
        } catch (Exception ignored) {
        }

        // An entry that fails to read is skipped, so the list can end up shorter than
        // blockedCount.
        for (i = 0; i < blockedCount; ++i) {
            try {
                Record blockedExpandableCard = new Record();
                blockedExpandableCard.accountId = shared.getInt("blockedAID[" + i + "]", -1);
                blockedExpandableCard.name = shared.getString("blockedName[" + i + "]", "");
                blockedExpandableCard.showAccountId = shared.getBoolean("blockedShowAID[" + i + "]", false);
                blockedAccounts.add(blockedExpandableCard);
                blockedAccountIds.add(blockedExpandableCard.accountId);
            } catch (Exception ignored) {
            }
        }

        try {
            // Parses the Arrays.toString text written by savePreferences. For example "[3, 7, 12]"
            // becomes "3,7,12" once brackets and whitespace are removed, then splits into 3, 7 and
            // 12. An empty string splits into one empty piece, parseInt throws, and the new set
            // stays empty. A bad piece keeps the ids before it and drops the rest.
            String favoriteStr = shared.getString("favoriteAvatarIDs", "");
            favoriteStr = favoriteStr.replaceAll("\\[", "").replaceAll("]", "").replaceAll("\\s", "");
            String[] sepVals = favoriteStr.split(",");
            favoriteAvatars = new HashSet(sepVals.length);

            for (String sepVal : sepVals)
                favoriteAvatars.add(Avatar.ALL[Integer.parseInt(sepVal)]);
        } catch (Exception ignored) {
        }

        try {
            // Same text format as the avatar list, but the parsed numbers are kept as Integer
            // emote ids.
            String favoriteStr = shared.getString("favoriteEmoteIDs", "");
            favoriteStr = favoriteStr.replaceAll("\\[", "").replaceAll("]", "").replaceAll("\\s", "");
            String[] sepVals = favoriteStr.split(",");
            favoriteEmotes = new HashSet(sepVals.length);

            for (String sepVal : sepVals)
                favoriteEmotes.add(Integer.parseInt(sepVal));
        } catch (Exception ignored) {
        }

        for (i = 0; i < 15; ++i) {
            try {
                // A missing preset reads as "---", not the empty string the constructor sets.
                namePresets[i] = shared.getString("namePresets[" + i + "]", "---");
                nameFonts[i] = ElementType.fromCode((byte) shared.getInt("nameFonts[" + i + "]", 0));
                nameAnimations[i] = StatsHelper.sanitizeSevenIndex((byte) shared.getInt("nameAnimations[" + i + "]", 0));
                try {
                    // Level color presets are Base64 text with default flags. If the key holds an
                    // int instead of a string, getString throws ClassCastException and the catch
                    // reads it as a one-byte preset.
                    levelColorPresets[i] = Base64.decode(shared.getString("levelColorPresets[" + i + "]", Base64.encodeToString(TimeUtil.emptyBytes, 0)), 0);
                } catch (Exception ignored) {
                    levelColorPresets[i] = new byte[1];
                    levelColorPresets[i][0] = (byte) shared.getInt("levelColorPresets[" + i + "]", TimeUtil.emptyBytes[0]);
                }

                // Name colors are Base64 text with default flags, and a missing key decodes to an
                // empty array. A failure anywhere in a slot leaves that slot's later arrays at
                // their earlier values.
                nameColorPresets[i] = Base64.decode(shared.getString("nameColorPresets[" + i + "]", Base64.encodeToString(new byte[0], 0)), 0);
            } catch (Exception ignored) {
            }
        }

        for (i = 0; i < petNames.length; ++i) {
            try {
                petNames[i] = shared.getString("petNames[" + i + "]", "");
            } catch (Exception ignored) {
            }
        }

        // This read has no try of its own, so a noteCount stored with another type throws out of
        // loadPreferences.
        int numNotes = shared.getInt("noteCount", 0);
        notes = new SparseArray(numNotes);

        for (i = 0; i < numNotes; ++i) {
            try {
                int aid = shared.getInt("noteAIDs[" + i + "]", -1);
                String note = shared.getString("noteNotes[" + i + "]", "");
                // Duplicate account ids collapse into one entry; the note read last wins.
                notes.put(aid, note);
            } catch (Exception ignored) {
            }
        }

        // Entries are appended rather than replaced, so each list gets the stored ids added after
        // whatever it already holds.
        for (i = 0; i < watchLists.size(); ++i) {
            int watchCount = shared.getInt("watchCounts[" + i + "]", 0);

            for (int j = 0; j < watchCount; ++j) {
                try {
                    ((List) watchLists.get(i)).add(shared.getInt("watches[" + i + "][" + j + "]", -1));
                } catch (Exception ignored) {
                }
            }
        }

        try {
            clientVersion = shared.getInt("Client.VERSION", 0);
        } catch (Exception ignored) {
        }

        try {
            // A stored version of 0, which includes a missing key, sets needsMigration. Any
            // version other than 1215 then writes 1215 with commit, which writes synchronously,
            // into the activity's own private preferences.
            if (clientVersion == 0)
                needsMigration = true;
            if (clientVersion != 1215) {
                SharedPreferences oldPref = activity.getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor oldPrefEditor = oldPref.edit();
                oldPrefEditor.putInt("Client.VERSION", 1215);
                oldPrefEditor.commit();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Loads single-player stats and the item inventory through dbHelper, then replaces the
     * per-mode stats on singlePlayerStats. The overall stats come from dbHelper.o(null), and each
     * mode's from dbHelper.o with that mode. A failure in the first two stages shows one error
     * dialog, but the method goes on; if the first read failed, an empty SessionStats becomes the
     * overall stats. statsByMode is rebuilt at the end so it points at the new objects.
     */
    public final void loadStats(MainActivity mainActivity, rk0 dbHelper) {
        SessionStats allStats = new SessionStats();

        PlayerProfile profile = singlePlayerStats;

        ArrayList userInventory = null;
        Exception loadError = null;

        try {
            allStats = dbHelper.o(null);

            userInventory = dbHelper.b();

            // An empty inventory is filled from a second rk0 built with mainActivity and 1, and
            // each of those items is passed to dbHelper.r.
            if (userInventory.size() == 0) {
                userInventory = new rk0(mainActivity, 1).b();
                for (Object userHat : userInventory) {
                    ItemType hat = (ItemType) userHat;
                    dbHelper.r(hat);
                }
            }
        } catch (Exception e) {
            loadError = e;
        }

        // Merges collections only when the reads above succeeded; userInventory is non-null here
        // because loadError is null.
        if (loadError == null) {
            Set items = allStats.items;

            try {
                items.addAll(userInventory);
                // Starter and free items are added to the set on every load, so they are present
                // even if the stored inventory lacks them.
                items.addAll(ItemType.STARTER_ITEMS);
                items.addAll(ItemType.FREE_ITEMS);
                profile.collection1.addAll(dbHelper.i());
                profile.collection2.addAll(dbHelper.j());
                profile.valueMap.putAll(dbHelper.n());
                profile.collection3.addAll(dbHelper.l());
                profile.collection4.addAll(dbHelper.m());
                profile.collection5.addAll(dbHelper.k());
            } catch (Exception e) {
                loadError = e;
            }
        }

        if (loadError != null)
            StatsHelper.showDialog(mainActivity, "Error", "Failed to load single player stats. " + loadError.getMessage(), "OK", null);

        // Marked single-player on every path, including the empty SessionStats fallback.
        allStats.singlePlayer = true;
        profile.overallStats = allStats;
        // Without a helper, each mode gets a new empty SessionStats for that mode.
        if (dbHelper != null) {

            profile.mode2Stats = dbHelper.o(GameMode.MODE_2);
            profile.mode11Stats = dbHelper.o(GameMode.MODE_11);
            profile.mode12Stats = dbHelper.o(GameMode.MODE_12);
            profile.ffaClassicStats = dbHelper.o(GameMode.FFA_CLASSIC);
            profile.ffaTimeStats = dbHelper.o(GameMode.FFA_TIME);
            profile.mode4Stats = dbHelper.o(GameMode.MODE_4);
            profile.mode5Stats = dbHelper.o(GameMode.MODE_5);
            profile.mode14Stats = dbHelper.o(GameMode.MODE_14);
            profile.mode6Stats = dbHelper.o(GameMode.MODE_6);
            profile.mode10Stats = dbHelper.o(GameMode.MODE_10);
            profile.mode13Stats = dbHelper.o(GameMode.MODE_13);
            profile.mode7Stats = dbHelper.o(GameMode.MODE_7);
            profile.mode8Stats = dbHelper.o(GameMode.MODE_8);
            profile.mode15Stats = dbHelper.o(GameMode.MODE_15);
            profile.mode16Stats = dbHelper.o(GameMode.MODE_16);
            profile.mode17Stats = dbHelper.o(GameMode.MODE_17);
            profile.mode18Stats = dbHelper.o(GameMode.MODE_18);
            profile.mode19Stats = dbHelper.o(GameMode.MODE_19);
            profile.mode21Stats = dbHelper.o(GameMode.MODE_21);
            profile.mode22Stats = dbHelper.o(GameMode.MODE_22);
            profile.mode25Stats = dbHelper.o(GameMode.MODE_25);
            profile.mode26Stats = dbHelper.o(GameMode.MODE_26);
            profile.mode27Stats = dbHelper.o(GameMode.MODE_27);
            profile.mode28Stats = dbHelper.o(GameMode.MODE_28);
            profile.mode29Stats = dbHelper.o(GameMode.MODE_29);
            profile.mode30Stats = dbHelper.o(GameMode.MODE_30);
            profile.mode31Stats = dbHelper.o(GameMode.MODE_31);
            profile.mode32Stats = dbHelper.o(GameMode.MODE_32);
            profile.mode33Stats = dbHelper.o(GameMode.MODE_33);
            profile.mode34Stats = dbHelper.o(GameMode.MODE_34);
            profile.mode35Stats = dbHelper.o(GameMode.MODE_35);
            profile.mode36Stats = dbHelper.o(GameMode.MODE_36);
            profile.mode39Stats = dbHelper.o(GameMode.MODE_39);
            profile.mode40Stats = dbHelper.o(GameMode.MODE_40);
            profile.mode20Stats = dbHelper.o(GameMode.MODE_20);
            profile.mode37Stats = dbHelper.o(GameMode.MODE_37);
            profile.mode23Stats = dbHelper.o(GameMode.MODE_23);
            profile.mode24Stats = dbHelper.o(GameMode.MODE_24);
            profile.mode41Stats = dbHelper.o(GameMode.MODE_41);
            profile.mode42Stats = dbHelper.o(GameMode.MODE_42);
        } else {
            profile.mode2Stats = new SessionStats(GameMode.MODE_2);
            profile.mode11Stats = new SessionStats(GameMode.MODE_11);
            profile.mode12Stats = new SessionStats(GameMode.MODE_12);
            profile.ffaClassicStats = new SessionStats(GameMode.FFA_CLASSIC);
            profile.ffaTimeStats = new SessionStats(GameMode.FFA_TIME);
            profile.mode4Stats = new SessionStats(GameMode.MODE_4);
            profile.mode5Stats = new SessionStats(GameMode.MODE_5);
            profile.mode14Stats = new SessionStats(GameMode.MODE_14);
            profile.mode6Stats = new SessionStats(GameMode.MODE_6);
            profile.mode10Stats = new SessionStats(GameMode.MODE_10);
            profile.mode13Stats = new SessionStats(GameMode.MODE_13);
            profile.mode7Stats = new SessionStats(GameMode.MODE_7);
            profile.mode8Stats = new SessionStats(GameMode.MODE_8);
            profile.mode15Stats = new SessionStats(GameMode.MODE_15);
            profile.mode16Stats = new SessionStats(GameMode.MODE_16);
            profile.mode17Stats = new SessionStats(GameMode.MODE_17);
            profile.mode18Stats = new SessionStats(GameMode.MODE_18);
            profile.mode19Stats = new SessionStats(GameMode.MODE_19);
            profile.mode21Stats = new SessionStats(GameMode.MODE_21);
            profile.mode22Stats = new SessionStats(GameMode.MODE_22);
            profile.mode25Stats = new SessionStats(GameMode.MODE_25);
            profile.mode26Stats = new SessionStats(GameMode.MODE_26);
            profile.mode27Stats = new SessionStats(GameMode.MODE_27);
            profile.mode28Stats = new SessionStats(GameMode.MODE_28);
            profile.mode29Stats = new SessionStats(GameMode.MODE_29);
            profile.mode30Stats = new SessionStats(GameMode.MODE_30);
            profile.mode31Stats = new SessionStats(GameMode.MODE_31);
            profile.mode32Stats = new SessionStats(GameMode.MODE_32);
            profile.mode33Stats = new SessionStats(GameMode.MODE_33);
            profile.mode34Stats = new SessionStats(GameMode.MODE_34);
            profile.mode35Stats = new SessionStats(GameMode.MODE_35);
            profile.mode36Stats = new SessionStats(GameMode.MODE_36);
            profile.mode39Stats = new SessionStats(GameMode.MODE_39);
            profile.mode40Stats = new SessionStats(GameMode.MODE_40);
            profile.mode20Stats = new SessionStats(GameMode.MODE_20);
            profile.mode37Stats = new SessionStats(GameMode.MODE_37);
            profile.mode23Stats = new SessionStats(GameMode.MODE_23);
            profile.mode24Stats = new SessionStats(GameMode.MODE_24);
            profile.mode41Stats = new SessionStats(GameMode.MODE_41);
            profile.mode42Stats = new SessionStats(GameMode.MODE_42);
        }

        // Cleared and refilled because the profile fields now point at new objects; the null key
        // again holds the overall stats.
        statsByMode.clear();
        statsByMode.put(null, profile.overallStats);
        statsByMode.put(GameMode.MODE_2, profile.mode2Stats);
        statsByMode.put(GameMode.MODE_11, profile.mode11Stats);
        statsByMode.put(GameMode.MODE_12, profile.mode12Stats);
        statsByMode.put(GameMode.FFA_CLASSIC, profile.ffaClassicStats);
        statsByMode.put(GameMode.MODE_6, profile.mode6Stats);
        statsByMode.put(GameMode.MODE_10, profile.mode10Stats);
        statsByMode.put(GameMode.MODE_13, profile.mode13Stats);
        statsByMode.put(GameMode.MODE_4, profile.mode4Stats);
        statsByMode.put(GameMode.MODE_5, profile.mode5Stats);
        statsByMode.put(GameMode.MODE_14, profile.mode14Stats);
        statsByMode.put(GameMode.FFA_TIME, profile.ffaTimeStats);
        statsByMode.put(GameMode.MODE_7, profile.mode7Stats);
        statsByMode.put(GameMode.MODE_8, profile.mode8Stats);
        statsByMode.put(GameMode.MODE_15, profile.mode15Stats);
        statsByMode.put(GameMode.MODE_16, profile.mode16Stats);
        statsByMode.put(GameMode.MODE_17, profile.mode17Stats);
        statsByMode.put(GameMode.MODE_18, profile.mode18Stats);
        statsByMode.put(GameMode.MODE_19, profile.mode19Stats);
        statsByMode.put(GameMode.MODE_21, profile.mode21Stats);
        statsByMode.put(GameMode.MODE_22, profile.mode22Stats);
        statsByMode.put(GameMode.MODE_25, profile.mode25Stats);
        statsByMode.put(GameMode.MODE_26, profile.mode26Stats);
        statsByMode.put(GameMode.MODE_27, profile.mode27Stats);
        statsByMode.put(GameMode.MODE_28, profile.mode28Stats);
        statsByMode.put(GameMode.MODE_29, profile.mode29Stats);
        statsByMode.put(GameMode.MODE_30, profile.mode30Stats);
        statsByMode.put(GameMode.MODE_31, profile.mode31Stats);
        statsByMode.put(GameMode.MODE_32, profile.mode32Stats);
        statsByMode.put(GameMode.MODE_33, profile.mode33Stats);
        statsByMode.put(GameMode.MODE_34, profile.mode34Stats);
        statsByMode.put(GameMode.MODE_35, profile.mode35Stats);
        statsByMode.put(GameMode.MODE_36, profile.mode36Stats);
        statsByMode.put(GameMode.MODE_39, profile.mode39Stats);
        statsByMode.put(GameMode.MODE_40, profile.mode40Stats);
        statsByMode.put(GameMode.MODE_20, profile.mode20Stats);
        statsByMode.put(GameMode.MODE_37, profile.mode37Stats);
        statsByMode.put(GameMode.MODE_23, profile.mode23Stats);
        statsByMode.put(GameMode.MODE_24, profile.mode24Stats);
        statsByMode.put(GameMode.MODE_41, profile.mode41Stats);
        statsByMode.put(GameMode.MODE_42, profile.mode42Stats);
    }

    /**
     * Saves specified info as a game preset with the specified name in the given slot.
     */
    public final void saveGamePreset(SharedPreferences.Editor settings, int position, String gameName, boolean enabledPUs[], boolean arenaRules, boolean isHidden, boolean allowClick, boolean allowMass, boolean rainbowHoles, boolean admin, boolean allowGuests, boolean allowRecom) {
        // Packs the current settings fields and the flags passed in into one JSON string under
        // customGamePreset[position], the form loadGamePreset reads back, and applies the editor
        // right away.
        JSONObject json = new JSONObject();

        try {
            json.put("lobbyName", gameName);
            json.put("mayhem", mayhem);
            json.put("wallCount", wallCount);
            json.put("splitPreference", splitPreference);
            int puEnabledBits = 0;

            // Bit i set means power-up i is enabled; for example {true, false, true} packs to 1 +
            // 4 = 5. An int shift uses only the low five bits of i, so indexes past 31 reuse lower
            // bits, and loadGamePreset reads back only 23 flags.
            for (int i = 0; i < enabledPUs.length; ++i)
                if (enabledPUs[i])
                    puEnabledBits |= 1 << i;

            json.put("mayhemPUsEnabled", puEnabledBits);
            // Mode and difficulty are stored by id here, while savePreferences stores the mode by
            // name; loadGamePreset reads the ids through GameMode.byId and Difficulty.fromId.
            json.put("gameMode", gameMode.id);
            json.put("gameSize", gameSize);
            json.put("difficulty", difficulty.id);
            json.put("gameDuration", gameDuration);
            json.put("maxPlayersPriv", maxPlayersPriv);
            json.put("minPlayersPriv", minPlayersPriv);
            json.put("isArenaRules", arenaRules);
            json.put("arenaMode", arenaMode.id);
            json.put("isHidden", isHidden);
            json.put("allowClick", allowClick);
            json.put("allowMassBoost", allowMass);
            json.put("rainbowHoles", rainbowHoles);
            json.put("admin", admin);
            json.put("guests", allowGuests);
            json.put("allowRecombine", allowRecom);
        } catch (JSONException e) {
            Level level = Level.SEVERE;
            e.getMessage();
        }

        settings.putString(TextUtil.concat("customGamePreset[", position, "]"), json.toString());
        settings.apply();
    }

    /**
     * Writes friendlyNames only when marked dirty, as two JSON arrays under FRIENDLY_NAME_KEYS and
     * FRIENDLY_NAME_VALUES. Both are filled in the same pass over the entry set, so index i of one
     * pairs with index i of the other. The flag is cleared first, so a second call with no changes
     * in between writes nothing.
     */
    public final void saveFriendlyNames(SharedPreferences.Editor preferencesEditor) {
        if (!friendlyNamesDirty)
            return;

        friendlyNamesDirty = false;
        JSONArray dbKeys = new JSONArray();
        JSONArray dbVals = new JSONArray();

        for (Map.Entry c : (Set<Map.Entry>) friendlyNames.entrySet()) {
            dbKeys.put(c.getKey());
            dbVals.put(c.getValue());
        }

        preferencesEditor.putString("FRIENDLY_NAME_KEYS", dbKeys.toString());
        preferencesEditor.putString("FRIENDLY_NAME_VALUES", dbVals.toString());
        preferencesEditor.apply();
    }

    /**
     * Saves the characters and colors selected by the user in the chat name.
     */
    public final void setNamePreset(int position, String presetText, ElementType textFont, byte[] nameColorPreset, byte[] levelColorPreset, byte animation) {
        // position must be 0 to 14. Both color arrays are copied, so later edits to the caller's
        // arrays do not change the stored preset, and the slot no longer shares an array with the
        // defaults.
        namePresets[position] = presetText;
        nameAnimations[position] = animation;
        nameFonts[position] = textFont;
        byte[] copy = Arrays.copyOf(nameColorPreset, nameColorPreset.length);
        this.nameColorPresets[position] = copy;
        copy = Arrays.copyOf(levelColorPreset, levelColorPreset.length);
        levelColorPresets[position] = copy;
    }

    /**
     * Writes every setting to prefEditor under the keys loadPreferences reads, then applies once
     * at the end. All puts share one outer try, so an exception anywhere stops the remaining puts
     * and skips the apply. Only the name preset, pet name and note loops guard each entry
     * separately.
     */
    public final void savePreferences(SharedPreferences.Editor prefEditor) {
        // Local names for the field arrays; nothing is copied.
        byte[] copy2 = accountNameColors;
        byte[] copy1 = playerAliasColors;
        byte[] copy = clanColors;
        CustomControls controls = customControls;
        try {
            // commit is false, so the blob config goes into this same editor and is applied with
            // everything else.
            saveBlobConfig(prefEditor, "blobConfig", blobConfig, false);

            prefEditor.putInt("xpMultiplierSP", xpMultiplierSP);
            prefEditor.putLong("xpMultiplierExpirationMS1970SP", xpMultiplierExpirationMS);
            prefEditor.putInt("clickTypeSP", clickType);
            prefEditor.putLong("clickExpirationMS1970SP", clickExpirationMS);
            prefEditor.putInt("massBoostSP", massBoostSP);
            prefEditor.putLong("massBoostExpirationMS1970SP", massBoostExpirationMS);
            prefEditor.putInt("directionArrowInt", directionArrow);

            prefEditor.putBoolean("soundEnabled", soundEnabled);
            prefEditor.putFloat("volume", volume);
            prefEditor.putBoolean("use3DMode", use3DMode);
            prefEditor.putBoolean("show3DButton", show3DButton);
            prefEditor.putFloat("maxTiltAngle3D", maxTiltAngle3D);
            prefEditor.putString("playerAlias", playerAlias);
            prefEditor.putInt("playerAliasFont", playerAliasFont.getCode());
            prefEditor.putInt("playerAliasAnimation", playerAliasAnimation);
            // Writes one key per element of levelColors, five by default, matching the loop in
            // loadPreferences.
            for (int i = 0; i < levelColors.length; ++i)
                prefEditor.putInt("levelColors[" + i + "]", levelColors[i]);

            prefEditor.putString("modNotes ", modNotes);

            prefEditor.putBoolean("namesEnabled", namesEnabled);
            prefEditor.putBoolean("avatarsEnabled", avatarsEnabled);
            prefEditor.putBoolean("performanceStatsEnabled", performanceStatsEnabled);
            prefEditor.putInt("controlMode", controlMode);
            prefEditor.putInt("buttonMode", buttonMode);
            prefEditor.putString("navButtonMode", DialogHelper.navButtonModeName(navButtonMode));
            prefEditor.putFloat("customSX", controls.sX);
            prefEditor.putFloat("customSY", controls.sY);
            prefEditor.putFloat("customE1X", controls.e1X);
            prefEditor.putFloat("customE1Y", controls.e1Y);
            prefEditor.putFloat("customE2X", controls.e2X);
            prefEditor.putFloat("customE2Y", controls.e2Y);

            prefEditor.putFloat("customCX", controls.cX);
            prefEditor.putFloat("customCY", controls.cY);
            prefEditor.putFloat("customStickX", controls.stickX);
            prefEditor.putFloat("customStickY", controls.stickY);
            prefEditor.putString("region", region.toString());
            prefEditor.putString("gameMode", gameMode.toString());
            prefEditor.putInt("gameSize", gameSize);
            prefEditor.putInt("theme", theme.getValue());
            prefEditor.putInt("theme3D", theme3D.getValue());
            prefEditor.putBoolean("bordersEnabled", bordersEnabled);

            prefEditor.putInt("stickSize", stickSize);
            prefEditor.putInt("stickMargin", stickMargin);
            prefEditor.putInt("buttonSize", buttonSize);
            prefEditor.putInt("buttonMargin", buttonMargin);
            prefEditor.putFloat("chatTextSizeDP", chatTextSizeDP);
            prefEditor.putFloat("skinSizeDP", skinSizeDP);

            prefEditor.putInt("difficulty", difficulty.getId());

            prefEditor.putInt("numberPlayersSP", numberPlayersSP);

            prefEditor.putBoolean("delayDisconnect", delayDisconnect);

            prefEditor.putInt("maxPlayersPub", maxPlayersPub);
            prefEditor.putInt("maxPlayersChat", maxPlayersChat);
            prefEditor.putInt("maxPlayersPriv", maxPlayersPriv);
            prefEditor.putInt("minPlayersPriv", minPlayersPriv);
            prefEditor.putInt("arenaRatingLimit", arenaRatingLimit);

            prefEditor.putString("pubGameName", pubGameName);
            prefEditor.putString("privGameName", privGameName);

            prefEditor.putString("chatName", chatName);
            prefEditor.putString("loginTicket", loginTicket);
            prefEditor.putString("accountName", accountName);
            prefEditor.putString("googleProfilePicURL", googleProfilePicURL);

            prefEditor.putBoolean("dontShowFindingGroupsWarning", dontShowFindingGroupsWarning);
            prefEditor.putBoolean("dontShowVoiceChatWarning", dontShowVoiceChatWarning);

            prefEditor.putBoolean("hatsEnabled", hatsEnabled);
            prefEditor.putBoolean("halosEnabled", halosEnabled);
            prefEditor.putBoolean("haloAnimationsEnabled", haloAnimationsEnabled);
            prefEditor.putBoolean("trickNotificationsEnabled", trickNotificationsEnabled);
            prefEditor.putBoolean("particlesEnabled", particlesEnabled);
            prefEditor.putBoolean("levelColorsEnabled", levelColorsEnabled);
            prefEditor.putBoolean("plainScoreText", plainScoreText);
            prefEditor.putBoolean("chatBubbles", chatBubbles);
            prefEditor.putBoolean("emotesEnabled", emotesEnabled);
            prefEditor.putBoolean("petsEnabled", petsEnabled);
            prefEditor.putBoolean("downloadSkins", downloadSkins);
            prefEditor.putBoolean("specialEffectsEnabled", specialEffectsEnabled);
            prefEditor.putBoolean("mushinessEnabled", mushinessEnabled);
            prefEditor.putBoolean("enableGifSkins", enableGifSkins);

            prefEditor.putBoolean("alwaysShowBorders", alwaysShowBorders);
            prefEditor.putBoolean("inGameChatEnabled", inGameChatEnabled);
            prefEditor.putBoolean("inGameMailEnabled", inGameMailEnabled);
            prefEditor.putString("desiredStatus", desiredStatus.toString());
            prefEditor.putString("clanName", clanName);
            for (int i = 0; i < copy.length; ++i)
                prefEditor.putInt("clanColors[" + i + "]", copy[i]);

            prefEditor.putBoolean("showClanNames", showClanNames);
            prefEditor.putBoolean("showLevels", showLevels);
            prefEditor.putBoolean("showSessionStats", showSessionStats);
            prefEditor.putBoolean("showBoostButton", showBoostButton);
            prefEditor.putBoolean("spectateKillerOnDeath", spectateKillerOnDeath);

            prefEditor.putBoolean("speedClickToggle", speedClickToggle);
            prefEditor.putBoolean("showSpectatorCount", showSpectatorCount);
            prefEditor.putBoolean("alternateNamePlacement", alternateNamePlacement);

            prefEditor.putBoolean("extraConnectionTime", extraConnectionTime);

            prefEditor.putInt("chatMode", chatMode.getCode());
            prefEditor.putString("clanRole", clanRole.toString());

            prefEditor.putInt("gameDuration", gameDuration);

            prefEditor.putBoolean("colorBlind", colorBlind);

            prefEditor.putString("cwMode", cwMode.toString());
            prefEditor.putString("cwSize", cwSize.toString());
            prefEditor.putBoolean("showAllClanWars", showAllClanWars);

            prefEditor.putString("arenaMode", arenaMode.toString());
            prefEditor.putInt("arenaMayhemMode", arenaMayhemMode.getCode());
            prefEditor.putInt("tempBoostMode", tempBoostMode);

            prefEditor.putString("teamArenaSize", teamArenaSize.toString());

            prefEditor.putFloat("controlOpacity", controlOpacity);

            prefEditor.putFloat("uiOpacity", uiOpacity);
            prefEditor.putFloat("blobTextOpacity", blobTextOpacity);
            prefEditor.putInt("customBGScalePercent", customBGScalePercent);
            prefEditor.putInt("customBGLightnessPercent", customBGLightnessPercent);
            prefEditor.putInt("customEmoteID", customEmoteID);
            prefEditor.putInt("customEmoteID2", customEmoteID2);
            prefEditor.putFloat("nameScale", nameScale);
            prefEditor.putBoolean("mayhem", mayhem);
            prefEditor.putBoolean("showWCNotification", showWCNotification);
            prefEditor.putInt("wallCount", wallCount);
            prefEditor.putInt("splitPreference", splitPreference);

            prefEditor.putBoolean("challengesEnabled", challengesEnabled);
            prefEditor.putBoolean("invitesEnabled", invitesEnabled);
            prefEditor.putBoolean("profileColorsEnabled", profileColorsEnabled);
            prefEditor.putString("skinURLBase", skinURLBase);
            prefEditor.putString("currentFBToken", currentFBToken);
            prefEditor.putInt("rngSeed", rngSeed);

            for (int i = 0; i < copy1.length; ++i)
                prefEditor.putInt("playerAliasColors[" + i + "]", copy1[i]);

            for (int i = 0; i < copy2.length; ++i)
                prefEditor.putInt("accountNameColors[" + i + "]", copy2[i]);

            // The count tells loadPreferences how many blockedAID, blockedName and blockedShowAID
            // triples to read.
            prefEditor.putInt("blockedAccountCount", blockedAccounts.size());
            for (int i = 0; i < blockedAccounts.size(); ++i) {
                Record blockedExpandableCard = (Record) blockedAccounts.get(i);

                prefEditor.putInt("blockedAID[" + i + "]", blockedExpandableCard.accountId);
                prefEditor.putString("blockedName[" + i + "]", blockedExpandableCard.name);
                prefEditor.putBoolean("blockedShowAID[" + i + "]", blockedExpandableCard.showAccountId);
            }

            ArrayList<Integer> vals = new ArrayList<>(favoriteAvatars.size());
            // Avatars are saved as category ordinals, and the list becomes text such as "[3, 7,
            // 12]", which loadPreferences strips and splits.
            for (Avatar favoriteAvatar : (HashSet<Avatar>) favoriteAvatars) vals.add(favoriteAvatar.category.ordinal());

            prefEditor.putString("favoriteAvatarIDs", Arrays.toString(vals.toArray()));
            prefEditor.putString("favoriteEmoteIDs", Arrays.toString(new ArrayList(favoriteEmotes).toArray()));

            // The counter is a byte; 15 is within its range, and the key text is the same as with
            // an int index.
            for (byte i = 0; i < 15; ++i) {
                try {
                    prefEditor.putString("namePresets[" + i + "]", namePresets[i]);
                    prefEditor.putInt("nameFonts[" + i + "]", nameFonts[i].getCode());
                    prefEditor.putInt("nameAnimations[" + i + "]", nameAnimations[i]);
                    prefEditor.putString("levelColorPresets[" + i + "]", Base64.encodeToString(levelColorPresets[i], 0));
                    prefEditor.putString("nameColorPresets[" + i + "]", Base64.encodeToString(nameColorPresets[i], 0));
                } catch (Exception ignored) {
                }
            }

            // petNames has 84 entries, below the byte limit of 127, so the byte counter reaches
            // the end of the array.
            for (byte i = 0; i < petNames.length; ++i) {
                try {
                    prefEditor.putString("petNames[" + i + "]", petNames[i]);
                } catch (Exception ignored) {
                }
            }

            // Notes are written by position i together with their key, so noteAIDs[i] and
            // noteNotes[i] pair up; loadPreferences rebuilds the SparseArray from these pairs.
            prefEditor.putInt("noteCount", notes.size());
            for (int i = 0; i < notes.size(); ++i) {
                int aid = notes.keyAt(i);
                String note = (String) notes.get(aid);

                try {
                    prefEditor.putInt("noteAIDs[" + i + "]", aid);
                    prefEditor.putString("noteNotes[" + i + "]", note);
                } catch (Exception ignored) {
                }
            }

            int i = 0;

            // All list sizes are written first, then the entries. Every watch list gets a count
            // key even when empty, so loading reads zero entries for it.
            while (i < watchLists.size()) {
                prefEditor.putInt("watchCounts[" + i + "]", ((List) watchLists.get(i)).size());
                ++i;
            }

            for (i = 0; i < watchLists.size(); ++i) {
                for (int j = 0; j < ((List) watchLists.get(i)).size(); ++j) {
                    prefEditor.putInt("watches[" + i + "][" + j + "]", (Integer) ((List) watchLists.get(i)).get(j));
                }
            }

            prefEditor.apply();

        } catch (Exception e) {
            Level level = Level.SEVERE;
            e.getMessage();
        }
    }

    /**
     * Sets the clan name colors. Positions beyond the given colors get the default clan color.
     */
    public final void setClanColors(byte[] colors) {
        // Copies up to twelve colors, and positions past colors.length get defaultClanColor. For
        // example three colors fill positions 0 to 2, and 3 to 11 get the default. Colors past the
        // twelfth are ignored.
        for (int i = 0; i < clanColors.length; ++i) {
            if (i < colors.length)
                clanColors[i] = colors[i];
            else
                clanColors[i] = defaultClanColor;
        }
    }

    /**
     * Sets the selected pet.
     *
     * @param type The pet type.
     * @param num  The first or second pet.
     */
    public final void setPet(Type type, int num) {
        // Any num other than 1 or 2 changes nothing.
        switch (num) {
            case 1:
                blobConfig.pet1 = type;
                return;
            case 2:
                blobConfig.pet2 = type;
        }
    }

    public final CharSequence getStyledAccountName() {
        return GameUtils.createColoredSpannable(accountName, false, accountNameColors);
    }

    public final byte[] getPlayerAliasColors() {
        // Returns a copy with one color per alias character, capped at 16: the alias "Bob" gives 3
        // bytes, a 20-character alias gives all 16, and an empty alias gives an empty array.
        return Arrays.copyOf(playerAliasColors, Math.min(playerAlias.length(), playerAliasColors.length));
    }

    public final int getBlobColor() {
        // Returns 0 whenever the color is disabled, whatever blobColor holds.
        return blobConfig.blobColorEnabled ? blobConfig.blobColor : 0;
    }

    /**
     * Returns the friendly name stored for the player. If none is set then the provided default will
     * be used.
     *
     * @param accountId The player's ID.
     * @param defName   The default name, in case none was user-provided.
     * @return The friendly name, or the default if none is set.
     */
    public final CharSequence getFriendlyName(int accountId, CharSequence defName) {
        // accountId is boxed to Integer for the lookup, so keys in friendlyNames must be stored as
        // Integer to be found.
        String friendlyName = (String) friendlyNames.get(accountId);

        if (friendlyName != null)
            return friendlyName;

        return defName;
    }
}
