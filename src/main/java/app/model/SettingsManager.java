/*
 * Holds the app's user settings, the player's blob look and per-mode match statistics in one
 * object, and moves them to and from Android SharedPreferences, a stats database and files under
 * the app's files and cache directories. The constructor wires statsByMode and fills array
 * defaults. load then reads every preference, first migrating older per-key blob settings into one
 * JSON string. save writes the settings back through an editor that it applies once at the end.
 * Enums are stored either by name or by ordinal, so every read in load must decode a key the same
 * way save encoded it.
 */
package app.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Base64;
import android.util.SparseArray;

import java.io.File;
import java.io.FileOutputStream;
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

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

import software.torrozo.nebuluous_engine.arenas.ArenaMode;
import arena.Tristate;
import software.torrozo.nebuluous_engine.clanwars.ClanWarSize;
import software.torrozo.nebuluous_engine.clanwars.ClanWarMode;
import software.torrozo.nebulous.control.ButtonMode;
import software.torrozo.nebulous.control.ControlMode;
import app.control.CustomPositions;
import app.control.HandSide;
import app.achievements.AchievementDbHelper;
import app.achievements.StatsDatabase;
import app.game.Avatar;
import app.game.ChatScope;
import app.game.Difficulty;
import app.game.EjectType;
import app.game.GameLoop;
import app.game.GameWorld;
import app.game.GameMode;
import app.game.Halo;
import app.game.Hat;
import app.game.ItemEffect;
import app.game.MatchStats;
import app.game.Mode;
import app.game.ParticleType;
import app.game.Pet;
import app.game.PowerType;
import app.game.PowerUpCarrier;
import app.game.PresenceStatus;
import app.game.ProfileIcon;
import app.game.Rank;
import app.game.Region;
import app.game.ServerCapacity;
import app.game.ShopItem;
import app.game.Theme;
import app.game.TimeUtil;
import app.game.WorldSize;
import logging.Logger;
import software.torrozo.nebuluous_engine.team_arenas.TeamArenaSize;
import app.dialog.DialogHelper;
import app.util.DisplayUtils;

public class SettingsManager 
{
  /**
   * Packed into a single byte by encodeRgb332. It is the fill for every clan color slot in the
   * constructor, the pad in setClanColors and the load default for each clanColors key.
   */
  public static final byte defaultClanColor = DisplayUtils.encodeRgb332(-10496);

  
  /**
   * Carries the options of one saved custom game that have no matching field on the manager.
   * loadGamePreset fills it while writing the other preset values straight into the manager's own
   * fields.
   */
  public class GamePreset
  {      
    /**
     * One entry per power-up value except the last, decoded from the stored bit mask by
     * intToFlags. It stays null if loading stops before that key.
     */
    public boolean[] flags;
    public boolean arenaRules;
    public boolean hidden;
    public boolean allowClick;
    public boolean allowMassBoost;
    public boolean rainbowHoles;
    public boolean admin;
    public boolean guests;
    public boolean allowRecombine;
  }
  
  /**
   * Look and cosmetic choices of the player's blob. saveBlobConfig and loadBlobConfig move it to
   * and from a single JSON string. The fields from colorId on are not part of that JSON, so they
   * come back at their defaults after each load.
   */
  public class BlobConfig
  {
    public String name = "---";
    public Avatar avatar = Avatar.DEFAULT;
    public Avatar avatar2 = Avatar.DEFAULT;
    public float multiskinPeriod = 0;
    public EjectType ejectSkin = EjectType.NONE;
    public Hat hat = Hat.none; //none by default
    public ParticleType particle = ParticleType.NONE;
    public Halo halo = Halo.NONE;
    /**
     * Private, yet the enclosing manager reads and writes these directly through setPet, getPet
     * and the JSON code. Pet.NONE means no pet and yields an empty name in petNameOf.
     */
    private Pet pet1 = Pet.NONE;
    private Pet pet2 = Pet.NONE;       
    /**
     * Ids of the custom images. loadParticleImage and loadPetImage set the particle and pet ids
     * back to 0 in the cases those methods describe.
     */
    public int customSkinID = 0;
    public int customSkinID2 = 0;
    public int customPet1ID = 0;
    public int customPet2ID = 0;
    public int customParticleID = 0;
    /**
     * The default runs -1 through normalizeColor. load's migration path instead seeds a random
     * normalized color when no old key exists.
     */
    public int blobColor = TimeUtil.normalizeColor(-1);
    /**
     * When false, getBlobColor reports 0 instead of blobColor, while blobColor itself is kept.
     */
    public boolean blobColorEnabled = true;
    
    public boolean useCustomSkin = false;
    public boolean useCustomSkin2 = false;
    public boolean useCustomPet1 = false;
    public boolean useCustomPet2 = false;
    public boolean useCustomParticle = false;
    /** Look details the renderer copies that no screen sets yet. */
    public byte colorId;
    public int skinStyle, topItemColor, frontItemColor, companionLevel, secondCompanionLevel;
    public boolean isHidden;
    
    /**
     * Clamps to the range 0 to 10 before storing: 12.5 becomes 10 and -3 becomes 0. NaN fails both
     * comparisons and is stored unchanged. loadBlobConfig assigns the field directly and so
     * bypasses this clamp.
     */
    public void setMultiskinPeriod(float period)
    {
      if (period < 0)
        period = 0;
      
      if (period > 10)
        period = 10;
      
      this.multiskinPeriod = period;
    }
  }
  
  /**
   * Statistics per game mode plus the sets of owned cosmetic items. loadStats replaces each
   * MatchStats object, so any reference taken before that call goes stale.
   */
  public class GameStats
  {
    /**
     * Keyed by null in statsByMode. loadStats fills it from getStats(null) and adds achievements
     * and item lists to its uniqueTargets.
     */
    public MatchStats noMode = new MatchStats();
    
    public MatchStats ffa = new MatchStats();
    public MatchStats ffaUltra = new MatchStats();
    public MatchStats za = new MatchStats();
    public MatchStats ffaClassic = new MatchStats();
    public MatchStats teams = new MatchStats();
    public MatchStats teamsTime = new MatchStats();
    public MatchStats teamDeathmatch = new MatchStats();
    public MatchStats ctf = new MatchStats();
    public MatchStats domination = new MatchStats();
    public MatchStats paint = new MatchStats();
    public MatchStats ffaTime = new MatchStats();
    public MatchStats survival = new MatchStats();
    public MatchStats soccer = new MatchStats();
    
    public MatchStats modeX = new MatchStats();
    public MatchStats modeX2 = new MatchStats();
    public MatchStats modeX3 = new MatchStats();
    public MatchStats modeX4 = new MatchStats();
    public MatchStats modeX5 = new MatchStats();
    public MatchStats modeX6 = new MatchStats();
    public MatchStats modeX7 = new MatchStats();
    public MatchStats modeX8 = new MatchStats();
    public MatchStats modeX9 = new MatchStats();
    public MatchStats modeX10 = new MatchStats();
    public MatchStats modeX11 = new MatchStats();
    public MatchStats modeX12 = new MatchStats();
    public MatchStats modeX13 = new MatchStats();
    public MatchStats modeX14 = new MatchStats();
    public MatchStats modeX15 = new MatchStats();
    public MatchStats modeX16 = new MatchStats();
    public MatchStats modeX17 = new MatchStats();
    public MatchStats modeX18 = new MatchStats();
    public MatchStats modeX19 = new MatchStats();
    public MatchStats modeX20 = new MatchStats();
    public MatchStats modeX21 = new MatchStats();
    public MatchStats splitX16 = new MatchStats();
    public MatchStats crazySplit = new MatchStats();
    public MatchStats campaign = new MatchStats();
    
    public MatchStats royaleDuo = new MatchStats();
    
    /**
     * Filled by loadStats from the database's purchase lists: avatars here, then eject skins,
     * hats, particles and halos in the sets below.
     */
    public Set<Avatar> favoriteAvatarSet = new HashSet<>();
    public Set<EjectType> ejectTypes = new HashSet<>();
    public Set<Hat> hats = new HashSet<>();
    public Set<ParticleType> particles = new HashSet<>();
    public Set<Halo> halos = new HashSet<>();
    /**
     * Despite its name, loadStats fills this with the result of getPurchasedPets, keyed by byte.
     */
    public Map<Byte, Pet> statsByModeMap = new HashMap<>(); 
  }
  
  /**
   * Unpacks a bit mask into one flag per power-up value except the last, with bit i setting
   * flags[i]. A mask of 5 (binary 101) gives flags[0] true, flags[1] false, flags[2] true and the
   * rest false. Bits at or above the flag count are ignored.
   */
  private boolean[] intToFlags(int mayhemPUsEnabled)
  {    
    int vCount = PowerUpCarrier.PowerUp.VALUES.length - 1;
    boolean[] flags = new boolean[vCount];
    
    for (int i = 0; i < vCount; i++)
      flags[i] = ((mayhemPUsEnabled >> i) & 1) == 1;
    
    return flags;
  }
    
  /**
   * Inverse of intToFlags: flags[i] true sets bit i, so {true, false, true} packs to 5. An int
   * holds 32 bits and Java takes the shift count of 1 << i modulo 32, so entries past index 31
   * would fold back onto the low bits.
   */
  private int flagsToInt(boolean[] flags)
  {
    int r = 0;
    
    for (int i = 0; i < flags.length; i++)
    {
      if (flags[i])
        r |= 1 << i;
    }

    return r;
  }
    
  /**
   * Called from load when the stored client version differs from the current one. It receives the
   * stored value, which is 0 when none was stored.
   */
  public interface VersionUpgradeListener { void onClientVersionUpgrade(int newVersion); }
  
  public GameStats stats = new GameStats();
  /**
   * Lookup from mode to that mode's MatchStats, with the null key for stats not tied to a mode. It
   * holds references to the objects in stats, so whenever a stats field is reassigned this map
   * must be rebuilt, as loadStats does.
   */
  public Map<GameMode, MatchStats> statsByMode = new HashMap<>();

  public boolean use3DMode = false;
  public boolean show3DButton = true;
  public float maxTiltAngle3D = 30;
  public boolean soundEnabled = true;
  public float volume = 1.0f;
  public String playerAlias = "";
  public Theme playerAliasFont = Theme.DEFAULT;
  public ItemEffect playerAliasAnimation = ItemEffect.NONE;
  public String modNotes = "";
  public boolean namesEnabled = true;
  public boolean avatarsEnabled = true;
  public boolean performanceStatsEnabled = true;
  public ControlMode controlMode = ControlMode.NORMAL;
  public ButtonMode buttonMode = ButtonMode.LEFT;
  public HandSide navButtonMode = HandSide.LEFT;
    
  public Region region = Region.US_EAST;
  
  public BlobConfig blobConfig = new BlobConfig();

  public GameMode gameMode = GameMode.FFA_CLASSIC;
  public WorldSize gameSize = WorldSize.NORMAL;  
  public BackgroundStyle theme = BackgroundStyle.SPACE_DARK;
  public BackgroundStyle theme3D = BackgroundStyle.GRID_DARK;
  public boolean bordersEnabled = true;
  /**
   * The control sizes and margins are saved and loaded as plain ints, and load falls back to these
   * same numbers.
   */
  public int stickSize = 50;
  public int stickMargin = 40;
  public int buttonSize = 50;
  public int buttonMargin = 20;
  public Difficulty difficulty = Difficulty.EASY;
  public int numberPlayersSP = 18;
  public boolean delayDisconnect = true;
  /**
   * The private-lobby player limits are also written by saveGamePreset and overwritten by
   * loadGamePreset. Loading a preset therefore changes the values that save later stores.
   */
  public int maxPlayersPub = 7;
  public int maxPlayersChat = 20;
  public short roomFlagA;
  public boolean roomFlagB;
  public int roomFlagC;
  public int maxPlayersPriv = 21;
  public int minPlayersPriv = 7;
  /**
   * Integer.MAX_VALUE is the default both here and in load.
   */
  public int arenaRatingLimit = Integer.MAX_VALUE;
  public String pubGameName = "";
  public String privGameName = "";
  public String chatName = "";
  /**
   * May be null. The SharedPreferences editor treats putString with a null value as removing the
   * key, and load's null default then brings it back as null.
   */
  public String loginTicket = null;
  public float chatTextSizeDP = 12.0f;
  public float skinSizeDP = 60.0f;
  /**
   * Five level-color bytes, each seeded from the first entry of DEFAULT_LEVEL_COLORS. load keeps
   * the array length and reads one key per index.
   */
  public byte[] levelColors = new byte[5];
  public boolean showSpectatorCount = false;
  public boolean alternateNamePlacement = false;
  public boolean extraConnectionTime = false;
  public boolean showSessionStats = true;
  public boolean showBoostButton = true;
  public boolean spectateKillerOnDeath = true;
  /**
   * Each boost pairs a value with an expiration time in milliseconds. Both are saved and loaded
   * under keys ending in SP.
   */
  public int xpMultiplier = 1;
  public long xpMultiplierExpirationMS = 0;
  public Mode clickType = Mode.NORMAL;
  public long clickExpirationMS = 0;
  public int massBoost = 0;
  public long massBoostExpirationMS = 0;
  public Tristate arenaMayhemMode = Tristate.EITHER;
  public PowerType tempBoostMode = PowerType.PLASMA;
  /** Drawn once per install and kept, so decisions made from it stay the same on this device. */
  public long randomSeed = new Random().nextLong();
  private String accountName = "";
  public String googleProfilePicURL = null;
  public boolean dontShowFindingGroupsWarning = false;
  public boolean dontShowVoiceChatWarning = false;
  public boolean hatsEnabled = true;
  public boolean halosEnabled = true;
  public boolean haloAnimationsEnabled = true;
  public boolean trickNotificationsEnabled = true;
  public boolean particlesEnabled = true;
  public boolean levelColorsEnabled = true;
  public boolean plainScoreText = false;
  public boolean chatBubbles = true;
  public boolean emotesEnabled = true;
  public boolean petsEnabled = true;
  public boolean downloadSkins = true;
  public boolean specialEffectsEnabled = true;
  public boolean mushinessEnabled = true;
  public boolean enableGifSkins = true;
  public boolean alwaysShowBorders = false;
  public boolean inGameChatEnabled = true;
  public boolean inGameMailEnabled = true;
  public PresenceStatus desiredStatus = PresenceStatus.ONLINE;  
  public String clanName = null;
  /**
   * Twelve slots. setClanColors pads short input with defaultClanColor.
   */
  public byte[] clanColors = new byte[12];
  public boolean showClanNames = true;
  public boolean showLevels = true;
  public boolean speedClickToggle = false;
  public ChatScope chatMode = ChatScope.PUBLIC;
  public Rank clanRole = Rank.INVALID;
  public short gameDuration = 300;
  public boolean colorBlind = false;
  public ClanWarMode cwMode = ClanWarMode.ALL;
  public ClanWarSize cwSize = ClanWarSize.TINY;
  public boolean showAllClanWars = true;
  public arena.GameMode arenaMode = arena.GameMode.ONE_V_ONE;
  public TeamArenaSize teamArenaSize = TeamArenaSize.TWO_V_TWO;
  public float controlOpacity = 1.0f;
  public float uiOpacity = 1.0f;
  public float blobTextOpacity = 1.0f;
  public int customBGScalePercent = 100;
  public int customBGLightnessPercent = 100;
  public int customEmoteID = 0;
  public float nameScale = 1.0f;
  /** Display options the renderer applies that no options screen sets yet. */
  public byte nameColor;
  public float hudScale = 1.0f, massScale = 1.0f, zoomSpeed = 1.0f;
  public int frameStyle;
  public boolean showMass, showShadows, showTrails, showTeamColors, showLeaderboard = true, showArrows, showMinimap, showSplitGuides,
      showPellets, showIcons, showLabels, showSpeed, showMassText, showTimer, showTeammates, showEjections;
  public String desiredLocaleLanguage = null;
  public String desiredLocaleCountry = null;
  public boolean mayhem = true;
  public boolean showWCNotification = true;
  public int wallCount = 0;
  public ServerCapacity splitPreference = ServerCapacity.X8;
  public boolean challengesEnabled = true;
  public boolean invitesEnabled = true;
  public boolean profileColorsEnabled = true;  
  public String skinURLBase = "http://127.0.0.1:8080/skins/";
  /**
   * Base address of the account web service that AccountApi posts its /api/account/ requests to.
   * It starts on this machine; the stored setting may point it elsewhere.
   */
  public String accountServerUrl = "http://127.0.0.1:8080";
  public String currentFBToken = "";
  /**
   * Sixteen per-character color bytes for playerAlias, with -1 meaning unset. getPlayerAliasColors
   * trims its copy to the alias length.
   */
  public byte[] playerAliasColors = new byte[16];
  /**
   * Private, so that each full replacement goes through setAccountNameWithColors, which resets
   * unused slots to -1.
   */
  private byte[] accountNameColors = new byte[16];
  /**
   * blockUser and unblockUser keep this list in step with blockedAIDs. Each entry holds the
   * account id in resultCode, the name in resultText and the notification flag in succeeded. The
   * set gives fast membership checks.
   */
  public List<ResultInfo> blockedUsers = new ArrayList<>();
  public Set<Integer> blockedAIDs = new HashSet<>();
  /**
   * Fifteen name-preset slots, where slot i of each of the five preset arrays belongs together.
   * setNamePreset writes a slot and loadNamePreset reads it. save and load loop over all fifteen.
   */
  public String[] namePresets = new String[15];
  public Theme[] namePresetFonts = new Theme[15];
  public ItemEffect[] namePresetAnimations = new ItemEffect[15];
  /**
   * Each slot starts as an empty array, and the constructor then puts one shared empty array into
   * all of them.
   */
  public byte[][] nameColorPresets = new byte[15][0];
  /**
   * The constructor makes all fifteen slots refer to the same DEFAULT_LEVEL_COLORS array. A slot
   * is therefore replaced as a whole, as setNamePreset does with a copy, rather than written into.
   */
  private byte[][] levelColorPresets = new byte[15][1];
  /**
   * Indexed by Pet.id. Slots are null until load fills each one with an empty-string default.
   */
  private String[] petNames = new String[Pet.BY_ID.length];  
  public Set<Avatar> favoriteAvatars = new HashSet<>();
  /**
   * Keyed by account id. setNote keeps empty notes out, and getNote turns a missing key into an
   * empty string.
   */
  private SparseArray<String> notes = new SparseArray<>();
  /**
   * Written only by setLastSentFBToken, which applies it at once. save does not include it, though
   * load reads it back.
   */
  public String lastSentFBToken = "";
  /**
   * Thirty-five lists created by the constructor. load appends the stored ids into them without
   * clearing, so it relies on their being empty.
   */
  public List<List<Integer>> watches = new ArrayList<>();
  public Set<Integer> favoriteEmotes = new HashSet<>();
  public CustomPositions customPositions = new CustomPositions();
  /**
   * Set by load when no client version was stored.
   */
  public boolean clientVersionNew = false;
  
  /**
   * Keyed by SID. The changed flag below lets saveFriendlyNames skip the write when nothing has
   * been set since its last run.
   */
  private Map<Integer, String> friendlyNames = new HashMap<>();
  private boolean friendlyNamesChanged = false;
  
  /**
   * Must be non-null before load reaches the version check. A null listener throws there, the
   * exception is swallowed, and the new version number is not stored.
   */
  private VersionUpgradeListener versionListener;
  
  /**
   * statsByMode may take a null key because HashMap accepts one. The array fills below set the
   * defaults that load later overwrites key by key.
   */
  public SettingsManager(VersionUpgradeListener listener)
  {    
    this.versionListener = listener;
    
    statsByMode.put(null, stats.noMode);    
    statsByMode.put(GameMode.FFA, stats.ffa);
    statsByMode.put(GameMode.FFA_ULTRA, stats.ffaUltra);
    statsByMode.put(GameMode.ZA, stats.za);
    statsByMode.put(GameMode.FFA_CLASSIC, stats.ffaClassic);
    statsByMode.put(GameMode.CTF, stats.ctf);
    statsByMode.put(GameMode.DOMINATION, stats.domination);
    statsByMode.put(GameMode.PAINT, stats.paint);
    statsByMode.put(GameMode.TEAMS, stats.teams);
    statsByMode.put(GameMode.TEAMS_TIME, stats.teamsTime);
    statsByMode.put(GameMode.TEAM_DEATHMATCH, stats.teamDeathmatch);
    statsByMode.put(GameMode.FFA_TIME, stats.ffaTime);
    statsByMode.put(GameMode.SURVIVAL, stats.survival);
    statsByMode.put(GameMode.SOCCER, stats.soccer);    
    statsByMode.put(GameMode.X, stats.modeX);
    statsByMode.put(GameMode.X2, stats.modeX2);
    statsByMode.put(GameMode.X3, stats.modeX3);
    statsByMode.put(GameMode.X4, stats.modeX4);
    statsByMode.put(GameMode.X5, stats.modeX5);
    statsByMode.put(GameMode.X6, stats.modeX6);
    statsByMode.put(GameMode.SPLIT_16X, stats.splitX16);    
    statsByMode.put(GameMode.CRAZY_SPLIT, stats.crazySplit);
    statsByMode.put(GameMode.X7, stats.modeX7);
    statsByMode.put(GameMode.X8, stats.modeX8);
    statsByMode.put(GameMode.X9, stats.modeX9);
    statsByMode.put(GameMode.X10, stats.modeX10);
    statsByMode.put(GameMode.X11, stats.modeX11);
    statsByMode.put(GameMode.X12, stats.modeX12);
    statsByMode.put(GameMode.X13, stats.modeX13);
    statsByMode.put(GameMode.X14, stats.modeX14);
    statsByMode.put(GameMode.X15, stats.modeX15);
    statsByMode.put(GameMode.X16, stats.modeX16);
    statsByMode.put(GameMode.X17, stats.modeX17);
    statsByMode.put(GameMode.X18, stats.modeX18);
    statsByMode.put(GameMode.X19, stats.modeX19);
    statsByMode.put(GameMode.X20, stats.modeX20);
    statsByMode.put(GameMode.X21, stats.modeX21);
    statsByMode.put(GameMode.CAMPAIGN, stats.campaign);
    
    statsByMode.put(GameMode.ROYALEDUO, stats.royaleDuo);

    // -1 marks an unset color slot in both name color arrays.
    Arrays.fill(accountNameColors, (byte) -1);
    Arrays.fill(playerAliasColors, (byte) -1);
    Arrays.fill(clanColors, defaultClanColor);
    Arrays.fill(levelColors, TimeUtil.DEFAULT_LEVEL_COLORS[0]);
    Arrays.fill(namePresets, "");
    Arrays.fill(namePresetFonts, Theme.DEFAULT);
    Arrays.fill(namePresetAnimations, ItemEffect.NONE);
    // Arrays.fill stores the same array reference in every slot, here and on the next line.
    // setNamePreset and load replace slots rather than write into them.
    Arrays.fill(levelColorPresets, TimeUtil.DEFAULT_LEVEL_COLORS);
    Arrays.fill(nameColorPresets, new byte[0]);
    
    // One empty list per watch slot. save and load iterate watches.size(), so this count fixes how
    // many slots are stored.
    for (int i = 0; i < 35; i++)
      watches.add(new ArrayList<Integer>());
  }
  
  /**
   * Matches a cache file name against the in-memory skins. The name must parse as an int, and the
   * first bitmap with that index is returned. A name that is not a number is logged and yields
   * null, which makes saveSkinCache delete that file.
   */
  private WebpBitmap findCachedSkin(String str, List<WebpBitmap> bitmaps)
  {
    int index = -1;
    
    try
    {
      index = Integer.parseInt(str);
    }
    catch (Exception ex)
    {
      Logger.logException(Level.SEVERE, ex.getMessage(), ex);
      return null;
    }
    
    for (WebpBitmap bitmap : bitmaps)
    {
      if (bitmap.index == index)      
        return bitmap;
    }
    
    return null;
  }
  
  /**
   * Writes the particle image to a fixed file in the app's files directory. PNG is lossless, so
   * Android ignores the quality argument of 75. Failures are logged rather than thrown, and the
   * stream is closed in finally whether or not compress succeeded.
   */
  public void saveParticleImage(Bitmap image, Context context)
  {      
    FileOutputStream out = null;
        
    try
    {   
      // Concatenating an empty string turns the directory File into its path text before it is
      // wrapped again. mkdirs does nothing when the directory already exists.
      File path = new File(context.getFilesDir() + "");   
      path.mkdirs();
      File file = new File(path, "LOCAL_CUSTOM_PARTICLE");
      out = new FileOutputStream(file);
      image.compress(Bitmap.CompressFormat.PNG, 75, out);
    }
    catch (Exception ex)
    {
      Logger.logException(Level.SEVERE, ex.getMessage(), ex);
    }
    finally
    {
      try
      {
        if (out != null)
          out.close();
      }
      catch (Exception ex)
      {
        Logger.logException(Level.SEVERE, ex.getMessage(), ex);
      }
    }
  }
  
  /**
   * petNumber 1 writes the first pet file, and any other number, such as 2 or 3, writes the
   * second. loadPetImage picks its file by the same test, so the two must stay in step.
   */
  public void savePetImage(Bitmap image, Context context, int petNumber)
  {
    FileOutputStream out = null;
                
    try
    {   
      File path = new File(context.getFilesDir() + "");   
      path.mkdirs();
      File file = new File(path, petNumber == 1 ? "LOCAL_CUSTOM_PET_SKIN" : "LOCAL_CUSTOM_PET_2");
      out = new FileOutputStream(file);
      image.compress(Bitmap.CompressFormat.PNG, 75, out);
    }
    catch (Exception ex)
    {
      Logger.logException(Level.SEVERE, ex.getMessage(), ex);
    }
    finally
    {
      try
      {
        if (out != null)
          out.close();
      }
      catch (Exception ex)
      {
        Logger.logException(Level.SEVERE, ex.getMessage(), ex);
      }
    }
  }    
  
  /**
   * Only skinNumber 2 selects the _2 file; 1, 3 or any other value writes the base file. This is
   * the opposite test from savePetImage, where only 1 picks the first file. loadSkinImage derives
   * its suffix the same way as here.
   */
  public void saveSkinImage(Bitmap image, Context context, int skinNumber)
  {
    FileOutputStream out = null;
    
    try
    {     
      String suffix = "";
      
      if (skinNumber == 2)
        suffix = "_2";
      
      File path = new File(context.getFilesDir() + "");   
      path.mkdirs();
      File file = new File(path, "LOCAL_CUSTOM_SKIN" + suffix);
      out = new FileOutputStream(file);
      image.compress(Bitmap.CompressFormat.PNG, 75, out);
    }
    catch (Exception ex)
    {
      Logger.logException(Level.SEVERE, ex.getMessage(), ex);
    }
    finally
    {
      try
      {
        if (out != null)
          out.close();
      }
      catch (Exception ex)
      {
        Logger.logException(Level.SEVERE, ex.getMessage(), ex);
      }
    }
  }
  
  /**
   * Stores the chosen background as one fixed file. loadBackgroundImage reads it and falls back to
   * an app resource when that file yields nothing.
   */
  public void saveBackgroundImage(Bitmap image, Context context)
  {
    FileOutputStream out = null;
    
    try
    {     
      File path = new File(context.getFilesDir() + "");   
      path.mkdirs();
      File file = new File(path, "CUSTOM_BACKGROUND_IMAGE");
      out = new FileOutputStream(file);
      image.compress(Bitmap.CompressFormat.PNG, 75, out);
    }
    catch (Exception ex)
    {
      Logger.logException(Level.SEVERE, ex.getMessage(), ex);
    }
    finally
    {
      try
      {
        if (out != null)
          out.close();
      }
      catch (Exception ex)
      {
        Logger.logException(Level.SEVERE, ex.getMessage(), ex);
      }
    }
  }
            
  /**
   * Stores one custom-game preset under customGamePreset[slot] as a JSON string. The per-lobby
   * options come in as arguments. Mode, size, difficulty, duration, player limits, mayhem, wall
   * count, split preference and arena mode are taken from the manager's current fields. Enums are
   * stored as ordinals except difficulty, which uses its id, and loadGamePreset decodes each key
   * the matching way.
   */
  public void saveGamePreset
  (SharedPreferences.Editor editor, int slot, String lobbyName, boolean[] mayhemPUsEnabled, boolean arenaRules, boolean hidden, boolean allowClick, boolean allowMassBoost, boolean rainbowHoles, boolean admin, boolean guests, boolean allowRecombine)
  {
    JSONObject obj = new JSONObject();
            
    try
    {
      obj.put("lobbyName", lobbyName);
      obj.put("mayhem", mayhem);
      obj.put("wallCount", wallCount);
      obj.put("splitPreference", splitPreference.ordinal());
      // Packs one bit per power-up flag; see flagsToInt.
      obj.put("mayhemPUsEnabled", flagsToInt(mayhemPUsEnabled));
      obj.put("gameMode", gameMode.ordinal());
      obj.put("gameSize", gameSize.ordinal());
      obj.put("difficulty", difficulty.id);
      obj.put("gameDuration", gameDuration);
      obj.put("maxPlayersPriv", maxPlayersPriv);
      obj.put("minPlayersPriv", minPlayersPriv);      
      obj.put("isArenaRules", arenaRules);
      obj.put("arenaMode", arenaMode.ordinal());
      obj.put("isHidden", hidden);
      obj.put("allowClick", allowClick);
      obj.put("allowMassBoost", allowMassBoost);
      obj.put("rainbowHoles", rainbowHoles);
      obj.put("admin", admin);
      obj.put("guests", guests);
      obj.put("allowRecombine", allowRecombine);
    } 
    catch (JSONException e) 
    {
      // A JSON error here still lets the partly built object be written below, so a slot can hold
      // fewer keys than usual.
      Logger.log(Level.SEVERE, e.getMessage()); 
    }
            
    editor.putString("customGamePreset[" + slot + "]", obj.toString());
    // apply writes to disk asynchronously, while the in-memory SharedPreferences sees the change
    // at once.
    editor.apply();
  }
    
  /**
   * Writes friendlyNames as two parallel JSON arrays, ids and names, built in one pass over
   * entrySet so that equal indexes pair up. For example, the pairs 7 to Ann and 9 to Bo are stored
   * as keys [7,9] and values [Ann,Bo], in the map's iteration order. Returns early when nothing
   * has changed since the last call.
   */
  public void saveFriendlyNames(SharedPreferences.Editor editor)
  {
    if (!this.friendlyNamesChanged)
      return;
    
    // Cleared before writing. The apply below is asynchronous and reports no failure, so the flag
    // does not show whether the write reached disk.
    friendlyNamesChanged = false;
    
    JSONArray keysJ = new JSONArray();
    JSONArray valuesJ = new JSONArray();
    
    for (Map.Entry<Integer, String> entry : friendlyNames.entrySet())
    {
      keysJ.put(entry.getKey());
      valuesJ.put(entry.getValue());
    }
    
    String keysText = keysJ.toString();
    String valuesText = valuesJ.toString();
    
    editor.putString("FRIENDLY_NAME_KEYS", keysText);
    editor.putString("FRIENDLY_NAME_VALUES", valuesText);
    editor.apply();
  }
  
  /**
   * Fills one of the fifteen preset slots, and a slot outside 0 to 14 throws
   * ArrayIndexOutOfBoundsException. Both color arrays are copied, so later edits by the caller do
   * not change the stored preset. The slot also stops sharing the array the constructor put there.
   * Nothing is persisted until save runs.
   */
  public void setNamePreset(int slot, String preset, Theme font, byte[] nameColors, byte[] levelColors, ItemEffect animation)
  {
    namePresets[slot] = preset;   
    namePresetAnimations[slot] = animation;
    namePresetFonts[slot] = font;
    nameColorPresets[slot] = Arrays.copyOf(nameColors, nameColors.length);
    levelColorPresets[slot] = Arrays.copyOf(levelColors, levelColors.length);
  }
  
  /**
   * Writes every persisted setting to the editor and applies once at the end. The whole body sits
   * in one try, so an exception anywhere skips the remaining puts and the final apply. The blob
   * config is added without its own apply and is written out by this one.
   */
  public void save(SharedPreferences.Editor editor)
  {
    try
    {      
      saveBlobConfig(editor, "blobConfig", blobConfig, false);
      
      editor.putInt("xpMultiplierSP", xpMultiplier);
      editor.putLong("xpMultiplierExpirationMS1970SP", xpMultiplierExpirationMS);
      editor.putInt("clickTypeSP", clickType.ordinal());
      editor.putLong("clickExpirationMS1970SP", clickExpirationMS);      
      editor.putInt("massBoostSP", massBoost);
      editor.putLong("massBoostExpirationMS1970SP", massBoostExpirationMS);
      editor.putBoolean("soundEnabled", soundEnabled);
      editor.putFloat("volume", volume);      
      editor.putBoolean("use3DMode", use3DMode);
      editor.putBoolean("show3DButton", show3DButton);
      editor.putFloat("maxTiltAngle3D", maxTiltAngle3D);
      editor.putString("playerAlias", playerAlias);
      // Stored by ordinal, like clickType, tempBoostMode and splitPreference, so reordering those
      // enums changes what old values decode to. Most other enums are stored by name and read back
      // with valueOf or a name lookup. Renaming one of those constants makes its old value fail to
      // load, so the field keeps its default.
      editor.putInt("playerAliasFont", playerAliasFont.ordinal());
      editor.putInt("playerAliasAnimation", playerAliasAnimation.ordinal());
      
      // One key per index. load reads as many keys as its own array holds.
      for (int i = 0; i < levelColors.length; i++) //5 or 1
        editor.putInt("levelColors[" + i + "]", levelColors[i]);
      
      // The key ends in a space, and load reads exactly the same string.
      editor.putString("modNotes ", modNotes);
      editor.putBoolean("namesEnabled", namesEnabled);
      editor.putBoolean("avatarsEnabled", avatarsEnabled);
      editor.putBoolean("performanceStatsEnabled", performanceStatsEnabled);
      editor.putString("controlMode", controlMode.toString());
      editor.putString("buttonMode", buttonMode.toString());
      editor.putString("navButtonMode", navButtonMode.toString());
      // Custom control positions. load defaults each of these ten values to 0.5.
      editor.putFloat("customSX", customPositions.splitX);
      editor.putFloat("customSY", customPositions.splitY);
      editor.putFloat("customE1X", customPositions.eject1X);
      editor.putFloat("customE1Y", customPositions.eject1Y);
      editor.putFloat("customE2X", customPositions.eject2X);
      editor.putFloat("customE2Y", customPositions.eject2Y);
      editor.putFloat("customCX", customPositions.cancelX);
      editor.putFloat("customCY", customPositions.cancelY);
      editor.putFloat("customStickX", customPositions.stickX);
      editor.putFloat("customStickY", customPositions.stickY);
      
      editor.putString("region", region.toString());      
      editor.putString("gameMode", gameMode.toString());
      editor.putString("gameSize", gameSize.toString());
      editor.putString("theme", theme.toString());
      editor.putString("theme3D", theme3D.toString());
      editor.putBoolean("bordersEnabled", bordersEnabled);
      editor.putInt("stickSize", stickSize);
      editor.putInt("stickMargin", stickMargin);
      editor.putInt("buttonSize", buttonSize);
      editor.putInt("buttonMargin", buttonMargin);
      editor.putFloat("chatTextSizeDP", chatTextSizeDP);
      editor.putFloat("skinSizeDP", skinSizeDP);
      editor.putString("difficulty", difficulty.toString());
      editor.putInt("numberPlayersSP", numberPlayersSP);
      editor.putBoolean("delayDisconnect", delayDisconnect);
      editor.putInt("maxPlayersPub", maxPlayersPub);
      editor.putInt("maxPlayersChat", maxPlayersChat);
      editor.putInt("maxPlayersPriv", maxPlayersPriv);
      editor.putInt("minPlayersPriv", minPlayersPriv);
      editor.putInt("arenaRatingLimit", arenaRatingLimit);
      editor.putString("pubGameName", pubGameName);
      editor.putString("privGameName", privGameName);
      editor.putString("chatName", chatName);
      editor.putString("loginTicket", loginTicket);
      editor.putString("accountName", accountName);
      editor.putString("googleProfilePicURL", googleProfilePicURL);
      editor.putBoolean("dontShowFindingGroupsWarning", dontShowFindingGroupsWarning);
      editor.putBoolean("dontShowVoiceChatWarning", dontShowVoiceChatWarning);
      editor.putBoolean("hatsEnabled", hatsEnabled);
      editor.putBoolean("halosEnabled", halosEnabled);
      editor.putBoolean("haloAnimationsEnabled", haloAnimationsEnabled);
      editor.putBoolean("trickNotificationsEnabled", trickNotificationsEnabled);
      editor.putBoolean("particlesEnabled", particlesEnabled);
      editor.putBoolean("levelColorsEnabled", levelColorsEnabled);
      editor.putBoolean("plainScoreText", plainScoreText);
      editor.putBoolean("chatBubbles", chatBubbles);
      editor.putBoolean("emotesEnabled", emotesEnabled);
      editor.putBoolean("petsEnabled", petsEnabled);
      editor.putBoolean("downloadSkins", downloadSkins);
      editor.putBoolean("specialEffectsEnabled", specialEffectsEnabled);
      editor.putBoolean("mushinessEnabled", mushinessEnabled);
      editor.putBoolean("enableGifSkins", enableGifSkins);
      editor.putBoolean("alwaysShowBorders", alwaysShowBorders);
      editor.putBoolean("inGameChatEnabled", inGameChatEnabled);
      editor.putBoolean("inGameMailEnabled", inGameMailEnabled);      
      editor.putString("desiredStatus", desiredStatus.toString());
      editor.putString("clanName", clanName);
      
      // Each byte is widened to a signed int, so a byte of -1 is stored as the int -1, and load
      // narrows it back with a byte cast.
      for (int i = 0; i < clanColors.length; i++) //12
        editor.putInt("clanColors[" + i + "]", clanColors[i]);
      
      editor.putBoolean("showClanNames", showClanNames);
      editor.putBoolean("showLevels", showLevels);
      editor.putBoolean("showSessionStats", showSessionStats);
      editor.putBoolean("showBoostButton", showBoostButton);
      editor.putBoolean("spectateKillerOnDeath", spectateKillerOnDeath);
      editor.putBoolean("speedClickToggle", speedClickToggle);
      editor.putBoolean("showSpectatorCount", showSpectatorCount);
      editor.putBoolean("alternateNamePlacement", alternateNamePlacement);
      editor.putBoolean("extraConnectionTime", extraConnectionTime);
      editor.putString("chatMode", chatMode.toString());
      editor.putString("clanRole", clanRole.toString());
      editor.putInt("gameDuration", gameDuration);
      editor.putBoolean("colorBlind", colorBlind);
      editor.putString("cwMode", cwMode.toString());
      editor.putString("cwSize", cwSize.toString());
      editor.putBoolean("showAllClanWars", showAllClanWars);
      editor.putString("arenaMode", arenaMode.toString());
      editor.putString("arenaMayhemMode", arenaMayhemMode.toString());
      editor.putInt("tempBoostMode", tempBoostMode.ordinal());
      editor.putLong("randomSeed", randomSeed);
      editor.putString("teamArenaSize", teamArenaSize.toString());
      editor.putFloat("controlOpacity", controlOpacity);
      editor.putFloat("uiOpacity", uiOpacity);
      editor.putFloat("blobTextOpacity", blobTextOpacity);
      editor.putInt("customBGScalePercent", customBGScalePercent);
      editor.putInt("customBGLightnessPercent", customBGLightnessPercent);
      editor.putInt("customEmoteID", customEmoteID);
      editor.putFloat("nameScale", nameScale);
      editor.putString("desiredLocaleLanguage", desiredLocaleLanguage);
      editor.putString("desiredLocaleCountry", desiredLocaleCountry);
      editor.putBoolean("mayhem", mayhem);
      editor.putBoolean("showWCNotification", showWCNotification);
      editor.putInt("wallCount", wallCount);
      editor.putInt("splitPreference", splitPreference.ordinal());
      editor.putBoolean("challengesEnabled", challengesEnabled);
      editor.putBoolean("invitesEnabled", invitesEnabled);
      editor.putBoolean("profileColorsEnabled", profileColorsEnabled);
      editor.putString("skinURLBase", skinURLBase);
      editor.putString("accountServerUrl", accountServerUrl);
      editor.putString("currentFBToken", currentFBToken);
      
      for (int i = 0; i < playerAliasColors.length; i++) //16
        editor.putInt("playerAliasColors[" + i + "]", playerAliasColors[i]);
      
      for (int i = 0; i < accountNameColors.length; i++) //16
        editor.putInt("accountNameColors[" + i + "]", accountNameColors[i]);

      // Stored as a count plus indexed keys. Entries past the count from a longer earlier list
      // stay in the file, but load never reads them.
      editor.putInt("blockedAccountCount", blockedUsers.size());
      
      for (int i = 0; i < blockedUsers.size(); i++)
      {
        ResultInfo info = blockedUsers.get(i);
        // resultCode holds the account id, resultText the name and succeeded the notification flag
        // passed to blockUser.
        editor.putInt("blockedAID[" + i + "]", info.resultCode);
        editor.putString("blockedName[" + i + "]", info.resultText);
        editor.putBoolean("blockedShowAID[" + i + "]", info.succeeded);
      }
      
      // Favorites are saved as the text of a list of icon ordinals, such as [3, 12, 40]. load
      // strips the brackets and spaces and splits on commas.
      List<Integer> favoriteAvatarIDs = new ArrayList<>(favoriteAvatars.size());
      
      for (Avatar avatar : favoriteAvatars)
        favoriteAvatarIDs.add(avatar.icon.ordinal());
      
      editor.putString("favoriteAvatarIDs", Arrays.toString(favoriteAvatarIDs.toArray()));
      // Emote ids use the same text form, and an empty set becomes [].
      editor.putString("favoriteEmoteIDs", Arrays.toString(favoriteEmotes.toArray()));
      
      // Fifteen matches the preset array sizes. Each slot has its own try, so one bad slot does
      // not stop the others.
      for (int i = 0; i < 15; i++)
      {
        try
        { 
          editor.putString("namePresets[" + i + "]", namePresets[i]);          
          editor.putInt("nameFonts[" + i + "]", namePresetFonts[i].ordinal());
          editor.putInt("nameAnimations[" + i + "]", namePresetAnimations[i].ordinal());
          // Flag 0 is Base64.DEFAULT, the flag load decodes with. Level colors may be one byte or
          // several, and the encoding keeps the length.
          editor.putString("levelColorPresets[" + i + "]", Base64.encodeToString(levelColorPresets[i], 0));
          editor.putString("nameColorPresets[" + i + "]", Base64.encodeToString(nameColorPresets[i], 0));
        } 
        catch (Exception e) { }
      }
      
      // A name still null here, which is the case before load has run, removes its key.
      for (int i = 0; i < Pet.BY_ID.length; i++)
      {
        try
        {
          editor.putString("petNames[" + i + "]", petNames[i]);
        }
        catch (Exception e) { }
      }      
      
      // Notes are stored in the SparseArray's key order together with a count, and load reads them
      // back by index.
      editor.putInt("noteCount", notes.size());
      
      for (int i = 0; i < notes.size(); i++)
      {
        int key = notes.keyAt(i);
        String note = notes.get(key);
        
        try
        {
          editor.putInt("noteAIDs[" + i + "]", key);
          editor.putString("noteNotes[" + i + "]", note);
        }
        catch (Exception e) { }
      }
      
      // The counts are written first, then every id as watches[i][j]. load reads watchCounts[i] to
      // know how many j keys to read.
      for (int i = 0; i < watches.size(); i++)
        editor.putInt("watchCounts[" + i + "]", watches.get(i).size());
      
      for (int i = 0; i < watches.size(); i++)
      {
         for (int j = 0; j < watches.get(i).size(); j++)
           editor.putInt("watches[" + i + "][" + j + "]", watches.get(i).get(j));
      }
      
      editor.apply();     
    }
    catch (Exception ex)
    {
      Logger.logException(Level.SEVERE, ex.getMessage(), ex);
    }
  }
    
  /**
   * Numbers other than 1 and 2 are ignored. The change lives only in memory until save or
   * saveBlobConfig writes the blob config.
   */
  public void setPet(Pet pet, int number)
  {
    if (number == 1)
      blobConfig.pet1 = pet;
    else if (number == 2)
      blobConfig.pet2 = pet;
  }
    
  /**
   * Indexed by pet.id, so an id outside the petNames array throws.
   */
  public void setPetName(Pet pet, String value)
  {
    petNames[pet.id] = value;
  }
  
  /**
   * An empty note removes the entry. The notes reach storage at once, written with every other
   * setting through save. A null note throws.
   */
  public void setNote(int AID, String note, SharedPreferences.Editor editor)
  {
    if (note.length() == 0)
      notes.remove(AID);
    else
      notes.put(AID, note);
          
    save(editor);
  }
  
  /**
   * Copies up to twelve bytes and pads the rest with defaultClanColor, cutting longer input. Three
   * colors fill slots 0 to 2, and slots 3 to 11 get the default.
   */
  public void setClanColors(byte[] colors)
  {
    for (int i = 0; i < clanColors.length; i++)
    {
      if (i < colors.length)
        clanColors[i] = colors[i];
      else
        clanColors[i] = defaultClanColor;
    }
  }
  
  /**
   * Null or empty removes the name. The changed flag is set in every case, even when there was
   * nothing to remove, so the next saveFriendlyNames call rewrites the whole map.
   */
  public void setFriendlyName(int SID, String value)
  {
    if (value == null || value.length() == 0)
      friendlyNames.remove(SID);
    else
      friendlyNames.put(SID, value);
    
    this.friendlyNamesChanged = true;
  }
  
  /**
   * Returns true at most once per window between TimeUtil.WC_START and WC_END. Inside the window,
   * the first call clears showWCNotification and returns true, and later calls return false. Any
   * call outside the window re-arms the flag so the next window shows again. save persists the
   * flag, so the once-per-window rule carries across restarts only after a save.
   */
  public boolean consumeWCNotification()
  {
    boolean inWCPeriod = TimeUtil.isWithin(TimeUtil.WC_START, TimeUtil.WC_END);
    
    if (inWCPeriod)
    {
      if (this.showWCNotification)
      {
        this.showWCNotification = false;
        return true;
      }
    }
    else
      this.showWCNotification = true;
    
    return false;
  }
   
  
  /**
   * Removes every list entry with this id, not just the first, then drops the id from the set so
   * both stay in step. The account call runs only when main is non-null, while the local removal
   * happens either way.
   */
  public void unblockUser(int AID, MainActivity main)
  {
    Iterator<ResultInfo> iter = blockedUsers.iterator();

    while (iter.hasNext())
    {
        if (iter.next().resultCode == AID)
            iter.remove();
    }

    blockedAIDs.remove(AID);
    
    if (main != null)
      main.account.unblock(AID, true);
  }
  
  /**
   * Colors the account name, not playerAlias, with accountNameColors.
   */
  public CharSequence getAliasText()
  {
    return DisplayUtils.getColoredText(this.accountName, accountNameColors, false);
  }
  
  /**
   * Returns the stored array itself, so a caller's writes change the saved colors.
   */
  public byte[] getAccountNameColors()
  {
    return this.accountNameColors;
  }
  
  /**
   * Returns a copy trimmed to the shorter of the alias length and the 16 slots. The alias Blob
   * gives 4 bytes, a 20-character alias gives 16, and an empty alias gives an empty array.
   */
  public byte[] getPlayerAliasColors()
  {
    return Arrays.copyOf(this.playerAliasColors, Math.min(this.playerAlias.length(), this.playerAliasColors.length));
  }
  
  public void setAccountName(String accountName)
  {
    this.accountName = accountName;
  }
  
  /**
   * Resets all sixteen slots to -1 before copying, so a shorter raw leaves the tail unset. A
   * 5-byte raw fills slots 0 to 4 and leaves slots 5 to 15 at -1. Bytes past 16 are dropped. A
   * null raw throws after the name has already been set.
   */
  public void setAccountNameWithColors(String accountName, byte[] raw)
  {
    this.accountName = accountName;
    
    Arrays.fill(accountNameColors, (byte) -1);
    System.arraycopy(raw, 0, accountNameColors, 0, Math.min(raw.length, accountNameColors.length));
  }
  
  /**
   * Returns null and blocks nobody when main is null. It also refuses, with an error dialog, to
   * block oneself, to go past 1000 entries or to add an id already listed. On success the entry
   * goes into both blockedUsers and blockedAIDs, the id's audio channel is removed and the account
   * layer is told. Nothing is persisted until save.
   */
  public ResultInfo blockUser(int AID, String name, MainActivity main, boolean addNoification)
  {
    if (main == null)
      return null;
    
    if (AID == main.account.getAccountId())
    {
      DialogHelper.showMessage(main, main.getResources().getString(R.string.ERROR), main.getResources().getString(R.string.This_is_you_), main.getResources().getString(R.string.OK));
      return null;
    }

    if (blockedUsers.size() >= 1000)
    {
      DialogHelper.showMessage(main, main.getResources().getString(R.string.ERROR), main.getResources().getString(R.string.Cannot_block_more_than_x_accounts_, 1000), main.getResources().getString(R.string.OK));
      return null;
    }

    for (ResultInfo info : blockedUsers)
    {
      if (info.resultCode == AID)
      {
        DialogHelper.showMessage(main, main.getResources().getString(R.string.ERROR), main.getResources().getString(R.string.Already_Blocked) + " " + AID, main.getResources().getString(R.string.OK));
        return null;
      }
    }
    
    ResultInfo info = new ResultInfo();
    info.resultCode = AID;
    info.resultText = name;
    info.succeeded = addNoification;
    blockedUsers.add(info);
    blockedAIDs.add(AID);

    main.audio.removeChannel(AID);
    main.account.blockMail(AID, true);
    main.account.blockMail(AID, true);
    
    return info;
  }
  
  /**
   * Reports 0 when the color is turned off, whatever blobColor holds.
   */
  public int getBlobColor()
  {
    return this.blobConfig.blobColorEnabled ? this.blobConfig.blobColor : 0;
  }
  
  /**
   * Falls back to other when no name is set for SID.
   */
  public CharSequence getFriendlyNameOr(int SID, CharSequence other)
  {
    String r = friendlyNames.get(SID);
    return r != null ? r : other;
  }
  
  /**
   * Returns the live map. Changes made through it do not set the changed flag, so
   * saveFriendlyNames skips them unless setFriendlyName is also called.
   */
  public Map<Integer, String> getFriendlyNames()
  {
    return this.friendlyNames;
  }
  
  /**
   * Any number other than 1 or 2 gives null.
   */
  public Pet getPet(int number)
  {
    if (number == 1)
      return blobConfig.pet1;
    else if (number == 2)
      return blobConfig.pet2;
    else
      return null;
  }
  
  /**
   * Unlike getPet, an invalid number throws instead of returning null.
   */
  public String getPetName(int number)
  {
    switch (number)
    {
      case 1:
        return petNameOf(blobConfig.pet1);
      case 2:
        return petNameOf(blobConfig.pet2);
      default:
        throw new RuntimeException("Invalid Pet Number");
    }
  }
  
  /**
   * Pet.NONE maps to an empty string. Other pets return their stored name, which is null if load
   * has not run.
   */
  public String petNameOf(Pet pet)
  {
    return pet == Pet.NONE ? "" : petNames[pet.id];
  }
        
  /**
   * A missing note reads as empty, which matches setNote's removal of empty notes.
   */
  public String getNote(int AID)
  {
    String r = notes.get(AID);
    return r == null ? "" : r;
  }  
  
  /**
   * Builds a fresh config, so a missing key in prefs leaves all defaults. Fields are read in the
   * order below. A missing or mistyped key throws a JSONException that stops the reading, keeping
   * the fields read so far and defaults for the rest. A stored config lacking only useCustomSkin2,
   * the last key, keeps everything else.
   */
  public BlobConfig loadBlobConfig(SharedPreferences prefs, String key)
  {
    BlobConfig blobConfig = new BlobConfig();    
    String raw = prefs.getString(key, null);
    
    if (raw == null)
      return blobConfig;
    
    try
    {
      JSONObject obj = new JSONObject(raw);
      
      blobConfig.avatar = Avatar.fromIconOrdinal((short) obj.getInt("avatar"));
      blobConfig.avatar2 = Avatar.fromIconOrdinal((short) obj.getInt("avatar2"));
      // Assigned directly, without setMultiskinPeriod's clamp.
      blobConfig.multiskinPeriod = (float) obj.getDouble("multiskinPeriodS");
      blobConfig.ejectSkin = EjectType.fromId(obj.getInt("ejectSkin"));
      blobConfig.hat = Hat.fromIndex(obj.getInt("hat"));
      blobConfig.particle = ParticleType.fromId(obj.getInt("particle"));
      blobConfig.halo = Halo.fromId(obj.getInt("halo"));
      blobConfig.pet1 = Pet.of(obj.getInt("pet1"));
      blobConfig.pet2 = Pet.of(obj.getInt("pet2"));
      blobConfig.customSkinID = obj.getInt("customSkinID");
      blobConfig.customSkinID2 = obj.getInt("customSkinID2");
      blobConfig.customPet1ID = obj.getInt("customPet1ID");
      blobConfig.customPet2ID = obj.getInt("customPet2ID");
      blobConfig.customParticleID = obj.getInt("customParticleID");
      blobConfig.blobColor = obj.getInt("blobColor");
      blobConfig.blobColorEnabled = obj.getBoolean("blobColorEnabled");
      blobConfig.useCustomSkin = obj.getBoolean("useCustomSkin");
      blobConfig.useCustomPet1 = obj.getBoolean("useCustomPet1");
      blobConfig.useCustomPet2 = obj.getBoolean("useCustomPet2");
      blobConfig.useCustomParticle = obj.getBoolean("useCustomParticle");
      blobConfig.name = obj.getString("name");
      blobConfig.useCustomSkin2 = obj.getBoolean("useCustomSkin2");
    } 
    catch (JSONException e) 
    {
      Logger.log(Level.SEVERE, e.getMessage()); 
    }
    
    return blobConfig;    
  }
  
  /**
   * Reads up to 192 cached skins, each file named by the skin index that saveSkinCache wrote. A
   * file whose name is not a number is logged and skipped without counting toward the cap. If the
   * directory cannot be listed, the outer catch returns whatever was collected.
   */
  public List<WebpBitmap> loadCachedSkins(Context context)
  {
    List<WebpBitmap> result = new ArrayList<>(192);
    
    try
    {
      File cacheDir = new File(context.getCacheDir() + "/neb_skin_cache/");
      cacheDir.mkdirs();
      
      BitmapFactory.Options o = new BitmapFactory.Options();
      o.inSampleSize = 1;
      o.inScaled = false;
      o.outWidth = 128;
      o.outHeight = 128;
      
      int savedCount = 0;
      int maxSkinCountInCache = 192;
         
      // listFiles returns null when the directory cannot be read, which throws here and lands in
      // the outer catch.
      for (File fileEntry : cacheDir.listFiles())
      { 
        if (savedCount >= maxSkinCountInCache)
          break;
        
        try
        {
          WebpBitmap bitmap = new WebpBitmap(Integer.parseInt(fileEntry.getName()), BitmapFactory.decodeFile(fileEntry.getPath(), o));
          result.add(bitmap);
          savedCount++;
        }
        catch (Exception ex)
        {
          Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
      }
    }
    catch (Exception ex)
    {
      Logger.logException(Level.SEVERE, ex.getMessage(), ex);
    }
    
    return result;
  }
        
  /**
   * Decodes the saved particle image. When nothing can be decoded, the custom particle flag and id
   * are cleared in memory so the blob config stops pointing at that image. The change persists
   * only with the next save. The prefs argument is not read.
   */
  public Bitmap loadParticleImage(Context context, SharedPreferences prefs)
  {
    Bitmap r = null;
    
    try
    {
      File fileLoc = new File(context.getFilesDir() + "");   
      fileLoc.mkdirs();
      BitmapFactory.Options o = new BitmapFactory.Options();
      o.inSampleSize = 1;
      o.inScaled = false;
      File file = new File(fileLoc, "LOCAL_CUSTOM_PARTICLE");
      r = BitmapFactory.decodeFile(file.getPath(), o);
    }
    catch (Exception ignore) { }
    
    if (r == null)
    {
      blobConfig.useCustomParticle = false;
      blobConfig.customParticleID = 0;
    }

    return r;
  }
    
  /**
   * Chooses the pet file by the same petNumber == 1 test as savePetImage. The custom-pet flag and
   * id are cleared only when an exception is thrown. A decode that returns null is passed back
   * with the flags left as they were.
   */
  public Bitmap loadPetImage(Context context, SharedPreferences prefs, int petNumber)
  {
    Bitmap r = null;
    
    try
    {
      File fileLoc = new File(context.getFilesDir() + "");   
      fileLoc.mkdirs();
      BitmapFactory.Options o = new BitmapFactory.Options();
      o.inSampleSize = 1;
      o.inScaled = false;
      File file = new File(fileLoc, petNumber == 1 ? "LOCAL_CUSTOM_PET_SKIN" : "LOCAL_CUSTOM_PET_2");
      r = BitmapFactory.decodeFile(file.getPath(), o);
    }
    catch (Exception ex)
    {      
      if (petNumber == 1)
      {
        blobConfig.useCustomPet1 = false;
        blobConfig.customPet1ID = 0;
      }
      else
      {
        blobConfig.useCustomPet2 = false;
        blobConfig.customPet2ID = 0;
      }
      
      Logger.logException(Level.SEVERE, ex.getMessage(), ex);
    }
    
    return r;
  }
   
  
  /**
   * Returns null when the file is missing or cannot be decoded, and unlike the particle loader it
   * leaves the blob config flags alone. The suffix rule matches saveSkinImage.
   */
  public Bitmap loadSkinImage(Context context, SharedPreferences prefs, int skinNumber)
  {
    String suffix = "";
    
    if (skinNumber == 2){ suffix = "_2"; }
    
    Bitmap r = null;
    
    try
    {
      File fileLoc = new File(context.getFilesDir() + "");   
      fileLoc.mkdirs();
      BitmapFactory.Options o = new BitmapFactory.Options();
      o.inSampleSize = 1;
      o.inScaled = false;
      File file = new File(fileLoc, "LOCAL_CUSTOM_SKIN" + suffix);
      r = BitmapFactory.decodeFile(file.getPath(), o);
    }
    catch (Exception ignore) { }
    
    return r;
  }
  
  /**
   * Tries the saved background first. If that yields null, it decodes an app resource with the
   * same options, so the result is null only when both fail.
   */
  public Bitmap loadBackgroundImage(Context context)
  {
    Bitmap backgroundImage = null;
    BitmapFactory.Options o = new BitmapFactory.Options();
    o.inSampleSize = 1;
    o.inScaled = false;
    
    try
    {
      File fileLoc = new File(context.getFilesDir() + "");   
      fileLoc.mkdirs();            
      File file = new File(fileLoc, "CUSTOM_BACKGROUND_IMAGE");
      backgroundImage = BitmapFactory.decodeFile(file.getPath(), o);
    }
    catch (Exception ex)
    {
      Logger.logException(Level.SEVERE, ex.getMessage(), ex);
    }
    
    if (backgroundImage == null)
    {                    
      try 
      {
        backgroundImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.x, o);
      }
      catch (Exception ex) 
      {
        Logger.logException(Level.SEVERE, ex.getMessage(), ex);
      }
    }
    
    return backgroundImage;
  }
  
  /**
   * Reads one preset slot and returns null when the slot is empty. Besides filling the returned
   * GamePreset, it overwrites the manager's own fields: privGameName, mayhem, splitPreference,
   * gameMode, gameSize, wallCount, difficulty, gameDuration, the player limits and arenaMode.
   * Reading stops at the first failing block and returns the partly filled preset, with the fields
   * set so far already changed.
   */
  public GamePreset loadGamePreset(SharedPreferences prefs, int slot)
  {
    String preset = prefs.getString("customGamePreset[" + slot + "]", null);
    
    if (preset == null)
      return null;
    
    GamePreset r = new GamePreset();
    JSONObject obj;
    
    try 
    {
      obj = new JSONObject(preset);      
      // The lobby name becomes the private game name. If lobbyName or mayhem is missing, an empty
      // preset is returned. When only mayhem is missing, privGameName has already changed.
      privGameName = obj.getString("lobbyName");
      mayhem = obj.getBoolean("mayhem");
    } 
    catch (JSONException e) 
    { 
      Logger.log(Level.SEVERE, e.getMessage()); 
      return r; 
    }    
    
    // Older presets without this key get X8. A bad value is ignored and leaves the field
    // unchanged.
    try { splitPreference = obj.has("splitPreference") ? ServerCapacity.fromByteOrDefault((byte) obj.getInt("splitPreference")) : ServerCapacity.X8; } catch (Exception ig) { }
    
    try
    {
      r.flags = intToFlags(obj.getInt("mayhemPUsEnabled"));
      
      gameMode = GameMode.fromId((byte) obj.getInt("gameMode"));
      gameSize = WorldSize.fromByteOrNormal((byte) obj.getInt("gameSize"));
      // gameSize and mayhem must be read before this line, because a preset without wallCount
      // takes the default computed from both.
      wallCount = obj.has("wallCount") ? obj.getInt("wallCount") : GameWorld.defaultWallCount(gameSize, mayhem);
      difficulty = Difficulty.fromId((byte) obj.getInt("difficulty"));
      gameDuration = (short) obj.getInt("gameDuration");
      maxPlayersPriv = obj.getInt("maxPlayersPriv");      
      r.arenaRules = obj.getBoolean("isArenaRules");
      arenaMode = arena.GameMode.fromByte((byte) obj.getInt("arenaMode"));      
      r.hidden = obj.getBoolean("isHidden");
      r.allowClick = obj.getBoolean("allowClick");
      r.allowMassBoost = obj.getBoolean("allowMassBoost");
      // These keys default to false when absent, so presets saved without them still load.
      r.admin = obj.has("admin") && obj.getBoolean("admin");
      r.guests = obj.has("guests") && obj.getBoolean("guests");
      r.allowRecombine = obj.has("allowRecombine") && obj.getBoolean("allowRecombine");
    } 
    catch (JSONException e) 
    { 
      Logger.log(Level.SEVERE, e.getMessage()); 
      return r; 
    }
    
    // Optional, so a missing key keeps the current minPlayersPriv.
    try { this.minPlayersPriv = obj.getInt("minPlayersPriv"); } catch (Exception ig) { }
        
    try
    {
      // Absent means true, so a preset without the key enables rainbow holes.
      r.rainbowHoles = !obj.has("rainbowHoles") || obj.getBoolean("rainbowHoles");
    }
    catch (JSONException e)
    {
      Logger.log(Level.SEVERE, e.getMessage());
    }
    
    return r;
  }
    
  /**
   * Returns five names, one per preset slot. An empty slot shows .... A slot whose JSON cannot be
   * parsed or lacks lobbyName stays null in the result, so callers must handle null entries.
   */
  public String[] loadGamePresetNames(SharedPreferences prefs)
  {
    String[] r = new String[5];
    
    for (int i = 0; i < 5; i++)
    {      
      try
      {
        String preset = prefs.getString("customGamePreset[" + i + "]", null);
                
        if (preset == null)
        {
          r[i] = "...";
          continue;
        }

        JSONObject obj = new JSONObject(preset);      
        r[i] = obj.getString("lobbyName");
      }
      catch (JSONException e)
      {
        Logger.log(Level.SEVERE, e.getMessage());
      }
    }
    
    return r;
  }
  
  /**
   * Merges the stored ids and names into friendlyNames by index, without clearing the map first.
   * Any failure, such as a missing values array or fewer values than keys, is swallowed and keeps
   * the pairs added before it. Loading does not set the changed flag.
   */
  public void loadFriendlyNames(SharedPreferences prefs)
  {
    try
    {
      String keysJ = prefs.getString("FRIENDLY_NAME_KEYS", null);
      String valuesJ = prefs.getString("FRIENDLY_NAME_VALUES", null);
      
      if (keysJ == null)
        return;
      
      JSONArray keys = new JSONArray(keysJ);
      JSONArray values = new JSONArray(valuesJ);
      
      for (int i = 0; i < keys.length(); i++)
        friendlyNames.put(keys.getInt(i), values.getString(i));
    }
    catch (Exception ex)
    {      
    }
  }
  
  /**
   * Copies the slot's name colors into toPopulate up to the shorter length and returns the preset
   * name. Slots past the stored length are left as they were, so a 3-byte preset copied into a
   * 16-byte array changes only slots 0 to 2. The font and animation go into index 0 of their
   * arrays. Those two arrays and levelColorsToPopulate may each be null to skip that value.
   */
  public String loadNamePreset(int slot, byte[] toPopulate, Theme[] fontsToPopulate, byte[] levelColorsToPopulate, ItemEffect[] animationsToPopulate)
  {         
    System.arraycopy(this.nameColorPresets[slot], 0, toPopulate, 0, Math.min(toPopulate.length, this.nameColorPresets[slot].length));
    
    if (fontsToPopulate != null)
      fontsToPopulate[0] = this.namePresetFonts[slot];
    
    if (animationsToPopulate != null)
      animationsToPopulate[0] = this.namePresetAnimations[slot];
    
    if (levelColorsToPopulate != null)
      System.arraycopy(this.levelColorPresets[slot], 0, levelColorsToPopulate, 0, Math.min(levelColorsToPopulate.length, this.levelColorPresets[slot].length));
    
    return this.namePresets[slot];
  }
  
  /**
   * Reads every setting from prefs, most in their own try, so an invalid or mistyped value leaves
   * that field as it was while the rest still load. Each enum field uses the decoder that matches
   * how save stored it. The blob config is migrated first when only the older per-key settings
   * exist. Last, the client version check calls the listener and records the current version.
   */
  public void load(SharedPreferences prefs, Activity activity)
  {    
    // The presence of the JSON key marks storage that has already been migrated.
    if (prefs.contains("blobConfig"))
    {
      this.blobConfig = loadBlobConfig(prefs, "blobConfig");
    }
    else
    {
      // Migrate the older per-key blob settings into a single JSON config
      try
      {
        blobConfig.customSkinID = prefs.getInt("customSkinID", 0);
        blobConfig.customPet1ID = prefs.getInt("customPetSkinID", 0);
        blobConfig.customPet2ID = prefs.getInt("customPet2ID", 0);
        blobConfig.customParticleID = prefs.getInt("customParticleID", 0);
        // With no stored color, a random int is normalized into a blob color.
        blobConfig.blobColor = prefs.getInt("blobColor", TimeUtil.normalizeColor(new Random(System.nanoTime()).nextInt()));
        // An unknown stored icon name makes valueOf throw. The catch then keeps the fields set
        // before that point and the defaults for the rest.
        blobConfig.avatar = Avatar.VALUES[ProfileIcon.valueOf(prefs.getString("multiPlayerAvatar", ProfileIcon.misc_none.toString())).ordinal()];
        blobConfig.ejectSkin = EjectType.fromId(prefs.getInt("multiPlayerEjectSkin", EjectType.NONE.id));
        blobConfig.hat = Hat.fromIndex(prefs.getInt("multiPlayerHat", Hat.none.index));
        blobConfig.particle = ParticleType.fromId(prefs.getInt("multiPlayerParticle", ParticleType.NONE.id));
        blobConfig.halo = Halo.fromId(prefs.getInt("multiPlayerHalo", Halo.NONE.id));
        blobConfig.pet1 = Pet.of(prefs.getInt("multiPlayerPet", Pet.NONE.id));
        blobConfig.pet2 = Pet.of(prefs.getInt("multiPlayerPet2", Pet.NONE.id));
        blobConfig.useCustomSkin = prefs.getBoolean("useCustomAvatar", false);
        blobConfig.useCustomPet1 = prefs.getBoolean("useCustomPetSkin", false);
        blobConfig.useCustomPet2 = prefs.getBoolean("useCustomPet2", false);
        blobConfig.useCustomParticle = prefs.getBoolean("useCustomParticle", false);
        blobConfig.customSkinID2 = prefs.getInt("customSkinID2", 0);
        blobConfig.avatar2 = Avatar.VALUES[ProfileIcon.valueOf(prefs.getString("multiPlayerAvatar2", ProfileIcon.misc_none.toString())).ordinal()];
        blobConfig.multiskinPeriod = prefs.getFloat("multiskinPeriodS", 0);
      }
      catch (Exception ig) { }
       
      // The migrated config is written under the new key and the old keys are removed in one
      // editor that is applied once, so the next load takes the JSON branch.
      SharedPreferences.Editor editor = prefs.edit();
      this.saveBlobConfig(editor, "blobConfig", blobConfig, false);
            
      editor.remove("customSkinID");
      editor.remove("customPetSkinID");
      editor.remove("customPet2ID");
      editor.remove("customParticleID");
      editor.remove("blobColor");
      editor.remove("multiPlayerAvatar");
      editor.remove("singlePlayerAvatar");
      editor.remove("multiPlayerEjectSkin");
      editor.remove("singlePlayerEjectSkin");
      editor.remove("multiPlayerHat");
      editor.remove("singlePlayerHat");
      editor.remove("multiPlayerParticle");
      editor.remove("singlePlayerParticle");
      editor.remove("multiPlayerHalo");
      editor.remove("singlePlayerHalo");
      editor.remove("multiPlayerPet");
      editor.remove("singlePlayerPet");
      editor.remove("multiPlayerPet2");
      editor.remove("singlePlayerPet2");
      editor.remove("useCustomAvatar");
      editor.remove("useCustomPetSkin");
      editor.remove("useCustomPet2");
      editor.remove("useCustomParticle");                 
      editor.apply();
    }
    
    try { xpMultiplier = prefs.getInt("xpMultiplierSP", 1); } catch (Exception ig) { }
    try { xpMultiplierExpirationMS = prefs.getLong("xpMultiplierExpirationMS1970SP", 0); } catch (Exception ig) { }
    try { clickType = Mode.fromCode((byte) prefs.getInt("clickTypeSP", Mode.NORMAL.ordinal())); } catch (Exception ig) { }
    try { clickExpirationMS = prefs.getLong("clickExpirationMS1970SP", 0); } catch (Exception ig) { }
    try { massBoost = prefs.getInt("massBoostSP", 0); } catch (Exception ig) { }
    try { massBoostExpirationMS = prefs.getLong("massBoostExpirationMS1970SP", 1); } catch (Exception ig) { }
    try { loginTicket = prefs.getString("loginTicket", null); } catch (Exception ig) { }
    try { soundEnabled = prefs.getBoolean("soundEnabled", true); } catch (Exception ig) { }
    try { volume = prefs.getFloat("volume", 1.0f); } catch (Exception ig) { }
    try { use3DMode = prefs.getBoolean("use3DMode", false); } catch (Exception ig) { }
    // The 3D button is shown by default only on JELLY_BEAN_MR1 or newer.
    try { show3DButton = prefs.getBoolean("show3DButton", Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1); } catch (Exception ig) { }
    try { maxTiltAngle3D = prefs.getFloat("maxTiltAngle3D", 30); } catch (Exception ig) { }
    // A first run gets an alias like Blob 48213, with the number drawn from 0 to 99998.
    try { playerAlias = prefs.getString("playerAlias", "Blob " + new Random(System.nanoTime()).nextInt(99999)); } catch (Exception ig) { }
    try { playerAliasFont = Theme.fromId((byte) prefs.getInt("playerAliasFont", Theme.DEFAULT.ordinal())); } catch (Exception ig) { }
    try { playerAliasAnimation = ItemEffect.fromByte((byte) prefs.getInt("playerAliasAnimation", ItemEffect.NONE.ordinal())); } catch (Exception ig) { }
        
    try
    {
      // Each index is read separately. A stored value of another type makes getInt throw
      // ClassCastException, which is caught for that index alone and leaves that slot as it was.
      for (int i = 0; i < levelColors.length; i++) //5 or 1
      {
        try { levelColors[i] = (byte) prefs.getInt("levelColors[" + i + "]", TimeUtil.DEFAULT_LEVEL_COLORS[0]); } catch (Exception ig) { }    
      }
    }
    catch (Exception ig)
    {
      try
      {
        levelColors = new byte[1];
        Arrays.fill(levelColors, (byte) prefs.getInt("levelColor", TimeUtil.DEFAULT_LEVEL_COLORS[0]));
      }
      catch (Exception ig2) { }
    }

    // Uses the same key as save, trailing space included.
    try { modNotes = prefs.getString("modNotes ", ""); } catch (Exception ig) { }
    try { namesEnabled = prefs.getBoolean("namesEnabled", true); } catch (Exception ig) { }
    try { avatarsEnabled = prefs.getBoolean("avatarsEnabled", true); } catch (Exception ig) { }
    try { performanceStatsEnabled = prefs.getBoolean("performanceStatsEnabled", false); } catch (Exception ig) { }    
    try { bordersEnabled = prefs.getBoolean("bordersEnabled", true); } catch (Exception ig) { }
    try { stickSize = prefs.getInt("stickSize", 50); } catch (Exception ig) { }
    try { stickMargin = prefs.getInt("stickMargin", 40); } catch (Exception ig) { }
    try { buttonSize = prefs.getInt("buttonSize", 50); } catch (Exception ig) { }
    try { buttonMargin = prefs.getInt("buttonMargin", 20); } catch (Exception ig) { }
    try { chatTextSizeDP = prefs.getFloat("chatTextSizeDP", 12.0f); } catch (Exception ig) { }
    try { skinSizeDP = prefs.getFloat("skinSizeDP", 60.0f); } catch (Exception ig) { }
    try { numberPlayersSP = prefs.getInt("numberPlayersSP", 18); } catch (Exception ig) { }
    try { delayDisconnect = prefs.getBoolean("delayDisconnect", true); } catch (Exception ig) { }
    try { maxPlayersPub = prefs.getInt("maxPlayersPub", 7); } catch (Exception ig) { }
    try { maxPlayersChat = prefs.getInt("maxPlayersChat", 20); } catch (Exception ig) { }
    try { maxPlayersPriv = prefs.getInt("maxPlayersPriv", 21); } catch (Exception ig) { }
    try { minPlayersPriv = prefs.getInt("minPlayersPriv", 7); } catch (Exception ig) { }
    try { arenaRatingLimit = prefs.getInt("arenaRatingLimit", Integer.MAX_VALUE); } catch (Exception ig) { }
    try { pubGameName = prefs.getString("pubGameName", ""); } catch (Exception ig) { }
    try { privGameName = prefs.getString("privGameName", ""); } catch (Exception ig) { }
    try { chatName = prefs.getString("chatName", ""); } catch (Exception ig) { }        
    try { accountName = prefs.getString("accountName", ""); } catch (Exception ig) { }        
    try { googleProfilePicURL = prefs.getString("googleProfilePicURL", null); } catch (Exception ig) { }
    try { dontShowFindingGroupsWarning = prefs.getBoolean("dontShowFindingGroupsWarning", false); } catch (Exception ig) { }
    try { dontShowVoiceChatWarning = prefs.getBoolean("dontShowVoiceChatWarning", false); } catch (Exception ig) { }
    
    try { emotesEnabled = prefs.getBoolean("emotesEnabled", true); } catch (Exception ig) { }
    try { hatsEnabled = prefs.getBoolean("hatsEnabled", true); } catch (Exception ig) { }
    try { halosEnabled = prefs.getBoolean("halosEnabled", true); } catch (Exception ig) { }
    try { haloAnimationsEnabled = prefs.getBoolean("haloAnimationsEnabled", true); } catch (Exception ig) { }
    try { trickNotificationsEnabled = prefs.getBoolean("trickNotificationsEnabled", true); } catch (Exception ig) { }
    try { particlesEnabled = prefs.getBoolean("particlesEnabled", true); } catch (Exception ig) { }
    try { levelColorsEnabled = prefs.getBoolean("levelColorsEnabled", true); } catch (Exception ig) { }
    try { plainScoreText = prefs.getBoolean("plainScoreText", false); } catch (Exception ig) { }
    try { chatBubbles = prefs.getBoolean("chatBubbles", true); } catch (Exception ig) { }
    try { petsEnabled = prefs.getBoolean("petsEnabled", true); } catch (Exception ig) { }
    try { downloadSkins = prefs.getBoolean("downloadSkins", true); } catch (Exception ig) { }
    try { specialEffectsEnabled = prefs.getBoolean("specialEffectsEnabled", true); } catch (Exception ig) { }
    try { mushinessEnabled = prefs.getBoolean("mushinessEnabled", true); } catch (Exception ig) { }
    try { enableGifSkins = prefs.getBoolean("enableGifSkins", true); } catch (Exception ig) { }
    try { alwaysShowBorders = prefs.getBoolean("alwaysShowBorders", false); } catch (Exception ig) { }
    try { inGameChatEnabled = prefs.getBoolean("inGameChatEnabled", true); } catch (Exception ig) { }
    try { inGameMailEnabled = prefs.getBoolean("inGameMailEnabled", true); } catch (Exception ig) { }
        
    try { clanName = prefs.getString("clanName", null); } catch (Exception ig) { }
    
    for (int i = 0; i < clanColors.length; i++) //12
    {
      try { clanColors[i] = (byte) prefs.getInt("clanColors[" + i + "]", defaultClanColor); } catch (Exception ig) { }
    }
    
    try { showClanNames = prefs.getBoolean("showClanNames", true); } catch (Exception ig) { }
    try { showLevels = prefs.getBoolean("showLevels", true); } catch (Exception ig) { }
    try { showSessionStats = prefs.getBoolean("showSessionStats", true); } catch (Exception ig) { }
    try { showBoostButton = prefs.getBoolean("showBoostButton", true); } catch (Exception ig) { }
    try { spectateKillerOnDeath = prefs.getBoolean("spectateKillerOnDeath", true); } catch (Exception ig) { }
    try { speedClickToggle = prefs.getBoolean("speedClickToggle", false); } catch (Exception ig) { }
    try { showSpectatorCount = prefs.getBoolean("showSpectatorCount", false); } catch (Exception ig) { }
    try { alternateNamePlacement = prefs.getBoolean("alternateNamePlacement", false); } catch (Exception ig) { }
    try { extraConnectionTime = prefs.getBoolean("extraConnectionTime", false); } catch (Exception ig) { }
    try { gameDuration = (short) prefs.getInt("gameDuration", 300); } catch (Exception ig) { }
    try { colorBlind = prefs.getBoolean("colorBlind", false); } catch (Exception ig) { } 
    try { showAllClanWars = prefs.getBoolean("showAllClanWars", true); } catch (Exception ig) { }
    try { controlOpacity = prefs.getFloat("controlOpacity", 1.0f); } catch (Exception ig) { }
    try { uiOpacity = prefs.getFloat("uiOpacity", 1.0f); } catch (Exception ig) { }
    try { blobTextOpacity = prefs.getFloat("blobTextOpacity", 1.0f); } catch (Exception ig) { }
    try { customBGScalePercent = prefs.getInt("customBGScalePercent", 100); } catch (Exception ig) { }
    try { customBGLightnessPercent = prefs.getInt("customBGLightnessPercent", 100); } catch (Exception ig) { }
    try { customEmoteID = prefs.getInt("customEmoteID", 0); } catch (Exception ig) { }
    try { nameScale = prefs.getFloat("nameScale", 1.0f); } catch (Exception ig) { }
    try { desiredLocaleLanguage = prefs.getString("desiredLocaleLanguage", null); } catch (Exception ig) { }
    try { desiredLocaleCountry = prefs.getString("desiredLocaleCountry", null); } catch (Exception ig) { }
    try { mayhem = prefs.getBoolean("mayhem", true); } catch (Exception ig) { }
    try { showWCNotification = prefs.getBoolean("showWCNotification", true); } catch (Exception ig) { }
    try { wallCount = prefs.getInt("wallCount", 0); } catch (Exception ig) { }    
    // Stored as an ordinal int and decoded through fromByteOrDefault after a byte cast.
    try { splitPreference = ServerCapacity.fromByteOrDefault((byte) prefs.getInt("splitPreference", ServerCapacity.X8.ordinal())); } catch (Exception ignore) { }
    try { arenaMode = arena.GameMode.valueOf(prefs.getString("arenaMode", arena.GameMode.ONE_V_ONE.toString())); } catch (Exception ig) { }
    try { arenaMayhemMode = Tristate.valueOf(prefs.getString("arenaMayhemMode", Tristate.EITHER.toString())); } catch (Exception ig) { }
    try { tempBoostMode = PowerType.fromId(prefs.getInt("tempBoostMode", PowerType.PLASMA.ordinal())); } catch (Exception ig) { }
    // The current seed is the default, so a first run keeps the seed drawn at construction, and
    // save then stores it for later runs.
    try { randomSeed = prefs.getLong("randomSeed", randomSeed); } catch (Exception ig) { }
    try { teamArenaSize = TeamArenaSize.valueOf(prefs.getString("teamArenaSize", TeamArenaSize.TWO_V_TWO.toString())); } catch (Exception ig) { }
    try { desiredStatus = PresenceStatus.fromLabel(prefs.getString("desiredStatus", PresenceStatus.ONLINE.toString())); } catch (Exception ig) { }
    try { cwMode = ClanWarMode.valueOf(prefs.getString("cwMode", GameMode.FFA_TIME.toString())); } catch (Exception ig) { }
    try { cwSize = ClanWarSize.valueOf(prefs.getString("cwSize", ClanWarSize.TINY.toString())); } catch (Exception ig) { }
    try { chatMode = ChatScope.valueOf(prefs.getString("chatMode", ChatScope.PUBLIC.toString())); } catch (Exception ig) { }
    try { clanRole = Rank.fromName(prefs.getString("clanRole", Rank.INVALID.toString())); } catch (Exception ig) { }
    // With no stored region, the default is detected from the activity.
    try { region = Region.fromName(prefs.getString("region", DisplayUtils.detectRegion(activity).toString())); } catch (Exception ig) { }    
    try { controlMode = ControlMode.valueOf(prefs.getString("controlMode", ControlMode.NORMAL.toString())); } catch (Exception ig) { }
    try { buttonMode = ButtonMode.valueOf(prefs.getString("buttonMode", ButtonMode.LEFT.toString())); } catch (Exception ig) { }
    // All ten position values share one try, so a bad value stops the ones after it on this line.
    try { customPositions.splitX = prefs.getFloat("customSX", 0.5f); customPositions.splitY = prefs.getFloat("customSY", 0.5f); customPositions.eject1X = prefs.getFloat("customE1X", 0.5f); customPositions.eject1Y = prefs.getFloat("customE1Y", 0.5f); customPositions.eject2X = prefs.getFloat("customE2X", 0.5f); customPositions.eject2Y = prefs.getFloat("customE2Y", 0.5f); customPositions.stickX = prefs.getFloat("customStickX", 0.5f); customPositions.stickY = prefs.getFloat("customStickY", 0.5f); customPositions.cancelX = prefs.getFloat("customCX", 0.5f); customPositions.cancelY = prefs.getFloat("customCY", 0.5f); } catch (Exception ig) { }
    try { navButtonMode = HandSide.valueOf(prefs.getString("navButtonMode", HandSide.LEFT.toString())); } catch (Exception ig) { }       
    try { gameSize = WorldSize.valueOf(prefs.getString("gameSize", WorldSize.NORMAL.toString())); } catch (Exception ig) { }
    try { theme = BackgroundStyle.valueOf(prefs.getString("theme", BackgroundStyle.SPACE_DARK.toString())); } catch (Exception ig) { }
    try { theme3D = BackgroundStyle.valueOf(prefs.getString("theme3D", BackgroundStyle.GRID_DARK.toString())); } catch (Exception ig) { }
    try { difficulty = Difficulty.valueOf(prefs.getString("difficulty", Difficulty.EASY.toString())); } catch (Exception ig) { }
    try { gameMode = GameMode.valueOf(prefs.getString("gameMode", GameMode.FFA_CLASSIC.toString())); } catch (Exception ig) { }
    try { challengesEnabled = prefs.getBoolean("challengesEnabled", true); } catch (Exception ig) { }
    try { invitesEnabled = prefs.getBoolean("invitesEnabled", true); } catch (Exception ig) { }
    try { profileColorsEnabled = prefs.getBoolean("profileColorsEnabled", true); } catch (Exception ig) { }
    try { skinURLBase = prefs.getString("skinURLBase", "http://127.0.0.1:8080/skins/"); } catch (Exception ig) { }
    // The field's initial value is the default, so an unset key keeps it.
    try { accountServerUrl = prefs.getString("accountServerUrl", accountServerUrl); } catch (Exception ig) { }
    try { currentFBToken = prefs.getString("currentFBToken", ""); } catch (Exception ig) { }
    try { lastSentFBToken = prefs.getString("lastSentFBToken", ""); } catch (Exception ig) { }    
    
    for (int i = 0; i < playerAliasColors.length; i++) //16
    {
      try { playerAliasColors[i] = (byte) prefs.getInt("playerAliasColors[" + i + "]", -1); } catch (Exception ig) { }
    }
    
    for (int i = 0; i < accountNameColors.length; i++) //16
    {
      try { accountNameColors[i] = (byte) prefs.getInt("accountNameColors[" + i + "]", -1); } catch (Exception ig) { }
    }
    
    // The count is read first, and both collections are replaced with fresh ones sized to it. If
    // reading the count throws, the count stays 0 and the existing collections are kept.
    int blockedCount = 0;
    
    try 
    { 
      blockedCount = prefs.getInt("blockedAccountCount", 0); 
      blockedUsers = new ArrayList<>(blockedCount);
      blockedAIDs = new HashSet<>(blockedCount);
    } 
    catch (Exception ig) { }
    
    for (int i = 0; i < blockedCount; i++)
    {
      try
      {
        ResultInfo info = new ResultInfo();
        info.resultCode = prefs.getInt("blockedAID[" + i + "]", -1);
        info.resultText = prefs.getString("blockedName[" + i + "]", "");
        info.succeeded = prefs.getBoolean("blockedShowAID[" + i + "]", false);
        blockedUsers.add(info);
        // The set is filled alongside the list so the two stay in step, as in blockUser.
        blockedAIDs.add(info.resultCode);
      }
      catch (Exception ig) { }
    }
    
    try
    {
      // The set is created before parsing, so an unparsable entry leaves it holding the ids parsed
      // so far. An empty stored list, the text [], becomes one empty string after stripping.
      // Parsing that string throws and leaves the set empty.
      String[] data = prefs.getString("favoriteAvatarIDs", "").replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\\s", "").split(",");
      favoriteAvatars = new HashSet<>(data.length);
      
      for (String avatarID : data)              
        favoriteAvatars.add(Avatar.VALUES[Integer.parseInt(avatarID)]);
    }
    catch (Exception ig) { }
    
    try
    {
      String[] data = prefs.getString("favoriteEmoteIDs", "").replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\\s", "").split(",");
      favoriteEmotes = new HashSet<>(data.length);
      
      for (String emoteID : data)        
        favoriteEmotes.add(Integer.parseInt(emoteID));
    }
    catch (Exception ig) { }
    
    for (int i = 0; i < 15; i++)
    {
      try
      {
        // A slot never saved gets the name ---, while the constructor default was empty.
        this.namePresets[i] = prefs.getString("namePresets[" + i + "]", "---");
        this.namePresetFonts[i] = Theme.fromId((byte) prefs.getInt("nameFonts[" + i + "]", Theme.DEFAULT.ordinal()));
        this.namePresetAnimations[i] = ItemEffect.fromByte((byte) prefs.getInt("nameAnimations[" + i + "]", ItemEffect.NONE.ordinal()));
        
        try
        {
          // The current form is Base64 text. An older int-typed value makes getString throw, and
          // the catch then reads it as a single level color instead.
          this.levelColorPresets[i] = Base64.decode(prefs.getString("levelColorPresets[" + i + "]", Base64.encodeToString(TimeUtil.DEFAULT_LEVEL_COLORS, Base64.DEFAULT)), Base64.DEFAULT);
        }
        catch (Exception ig)
        {
          // Older versions stored a single level color as an int
          this.levelColorPresets[i] = new byte[1];
          this.levelColorPresets[i][0] = (byte) prefs.getInt("levelColorPresets[" + i + "]", TimeUtil.DEFAULT_LEVEL_COLORS[0]);
        }
        
        this.nameColorPresets[i] = Base64.decode(prefs.getString("nameColorPresets[" + i + "]", Base64.encodeToString(new byte[0], Base64.DEFAULT)), Base64.DEFAULT);
      }
      catch (Exception ig) { }
    }
                
    for (int i = 0; i < Pet.BY_ID.length; i++)
    {
      try
      {
        this.petNames[i] = prefs.getString("petNames[" + i + "]", "");
      }
      catch (Exception ig) { }      
    }
    
    // Replaces the notes with a fresh array sized to the stored count, dropping the earlier notes.
    int noteCount = prefs.getInt("noteCount", 0);
    notes = new SparseArray<>(noteCount);
    
    for (int i = 0; i < noteCount; i++)
    {
      try
      {
        int AID = prefs.getInt("noteAIDs[" + i + "]", -1);
        String note = prefs.getString("noteNotes[" + i + "]", "");
        notes.put(AID, note);
      }
      catch (Exception ig) { }
    }
    
    for (int i = 0; i < this.watches.size(); i++)
    {
      int watchCount = prefs.getInt("watchCounts[" + i + "]", 0);
      
      for (int j = 0; j < watchCount; j++)
      {
        try
        {
          this.watches.get(i).add(prefs.getInt("watches[" + i + "][" + j + "]", -1));
        }
        catch (Exception ig) { }
      }
    }
    
    // -1 stays only if reading throws. 0 is the default for storage that never recorded a version,
    // and it sets clientVersionNew.
    int clientVersion = -1;
    
    try { clientVersion = prefs.getInt("Client.VERSION", 0); } catch (Exception ignore) { }
    
    try
    {      
      if (clientVersion == 0)
        clientVersionNew = true;
      
      // Any stored value other than 1101, older or newer, calls the listener with that value
      // before 1101 is written. If the listener throws, the write is skipped and the listener runs
      // again on the next load. The version goes to the activity's own preferences with a
      // synchronous commit, not through the prefs argument.
      if (clientVersion != 1101)
      {
        versionListener.onClientVersionUpgrade(clientVersion);
        SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
        editor.putInt("Client.VERSION", 1101);
        editor.commit();
      }
    }
    catch (Exception ignore) { }
  }
  
  /**
   * Loads statistics and owned items from the stats database, then rebuilds statsByMode. The
   * mode-free stats receive the VIP items, the gift boxes and the achievements. When the database
   * holds no achievements, they come from AchievementDbHelper and are saved to it. A failure shows
   * an error dialog and keeps whatever was loaded before it. With a null database, the first block
   * fails and every per-mode stats object is created empty.
   */
  public void loadStats(Context context, StatsDatabase mySQLDB)
  {
    MatchStats noModeStats = new MatchStats();
    
    try
    {
      noModeStats = mySQLDB.getStats(null);
      List<ShopItem> achievements = mySQLDB.getAchievements();
      
      if (achievements.size() == 0)
      {
        achievements = new AchievementDbHelper(context).loadAchievements();        
        
        for (ShopItem achievement : achievements)
          mySQLDB.saveAchievement(achievement);
      }
      
      noModeStats.uniqueTargets.addAll(achievements);         
      noModeStats.uniqueTargets.addAll(ShopItem.vipItems); 
      noModeStats.uniqueTargets.addAll(ShopItem.giftBoxes);
                                
      stats.favoriteAvatarSet.addAll(mySQLDB.getPurchasedAvatars());
      stats.ejectTypes.addAll(mySQLDB.getPurchasedEjectSkins());
      stats.statsByModeMap.putAll(mySQLDB.getPurchasedPets());
      stats.hats.addAll(mySQLDB.getPurchasedHats());
      stats.particles.addAll(mySQLDB.getPurchasedParticles());
      stats.halos.addAll(mySQLDB.getPurchasedHalos());      
    }
    catch (Exception ex) 
    { 
      DialogHelper.showMessage(context, "Error", "Failed to load single player stats. " + ex.getMessage(), "OK"); 
    }
    
    // Set dirty in every case, including when the fallback object is used.
    noModeStats.dirty = true;
    stats.noMode = noModeStats;
        
    if (mySQLDB != null)
    {    
      stats.ffa = mySQLDB.getStats(GameMode.FFA);
      stats.ffaUltra = mySQLDB.getStats(GameMode.FFA_ULTRA);
      stats.za = mySQLDB.getStats(GameMode.ZA);
      stats.ffaClassic = mySQLDB.getStats(GameMode.FFA_CLASSIC);
      stats.ffaTime = mySQLDB.getStats(GameMode.FFA_TIME);
      stats.teams = mySQLDB.getStats(GameMode.TEAMS);
      stats.teamsTime = mySQLDB.getStats(GameMode.TEAMS_TIME);
      stats.teamDeathmatch = mySQLDB.getStats(GameMode.TEAM_DEATHMATCH);
      stats.ctf = mySQLDB.getStats(GameMode.CTF);
      stats.domination = mySQLDB.getStats(GameMode.DOMINATION);
      stats.paint = mySQLDB.getStats(GameMode.PAINT);
      stats.survival = mySQLDB.getStats(GameMode.SURVIVAL);
      stats.soccer = mySQLDB.getStats(GameMode.SOCCER);
      stats.modeX = mySQLDB.getStats(GameMode.X);
      stats.modeX2 = mySQLDB.getStats(GameMode.X2);
      stats.modeX3 = mySQLDB.getStats(GameMode.X3);
      stats.modeX4 = mySQLDB.getStats(GameMode.X4);
      stats.modeX5 = mySQLDB.getStats(GameMode.X5);
      stats.modeX6 = mySQLDB.getStats(GameMode.X6);
      stats.modeX7 = mySQLDB.getStats(GameMode.X7);
      stats.modeX8 = mySQLDB.getStats(GameMode.X8);
      stats.modeX9 = mySQLDB.getStats(GameMode.X9);
      stats.modeX10 = mySQLDB.getStats(GameMode.X10);
      stats.modeX11 = mySQLDB.getStats(GameMode.X11);
      stats.modeX12 = mySQLDB.getStats(GameMode.X12);
      stats.modeX13 = mySQLDB.getStats(GameMode.X13);
      stats.modeX14 = mySQLDB.getStats(GameMode.X14);
      stats.modeX15 = mySQLDB.getStats(GameMode.X15);
      stats.modeX16 = mySQLDB.getStats(GameMode.X16);
      stats.modeX17 = mySQLDB.getStats(GameMode.X17);
      stats.modeX18 = mySQLDB.getStats(GameMode.X18);
      stats.modeX19 = mySQLDB.getStats(GameMode.X19);
      stats.modeX20 = mySQLDB.getStats(GameMode.X20);
      stats.modeX21 = mySQLDB.getStats(GameMode.X21);
      stats.splitX16 = mySQLDB.getStats(GameMode.SPLIT_16X);
      stats.crazySplit = mySQLDB.getStats(GameMode.CRAZY_SPLIT);
      stats.campaign = mySQLDB.getStats(GameMode.CAMPAIGN);
      stats.royaleDuo = mySQLDB.getStats(GameMode.ROYALEDUO);
    }
    else
    {
      stats.ffa = new MatchStats(GameMode.FFA);
      stats.ffaUltra = new MatchStats(GameMode.FFA_ULTRA);
      stats.za = new MatchStats(GameMode.ZA);
      stats.ffaClassic = new MatchStats(GameMode.FFA_CLASSIC);
      stats.ffaTime = new MatchStats(GameMode.FFA_TIME);
      stats.teams = new MatchStats(GameMode.TEAMS);
      stats.teamsTime = new MatchStats(GameMode.TEAMS_TIME);
      stats.teamDeathmatch = new MatchStats(GameMode.TEAM_DEATHMATCH);
      stats.ctf = new MatchStats(GameMode.CTF);
      stats.domination = new MatchStats(GameMode.DOMINATION);
      stats.paint = new MatchStats(GameMode.PAINT);
      stats.survival = new MatchStats(GameMode.SURVIVAL);
      stats.soccer = new MatchStats(GameMode.SOCCER);
      stats.modeX = new MatchStats(GameMode.X);
      stats.modeX2 = new MatchStats(GameMode.X2);
      stats.modeX3 = new MatchStats(GameMode.X3);
      stats.modeX4 = new MatchStats(GameMode.X4);
      stats.modeX5 = new MatchStats(GameMode.X5);
      stats.modeX6 = new MatchStats(GameMode.X6);
      stats.modeX7 = new MatchStats(GameMode.X7);
      stats.modeX8 = new MatchStats(GameMode.X8);
      stats.modeX9 = new MatchStats(GameMode.X9);
      stats.modeX10 = new MatchStats(GameMode.X10);
      stats.modeX11 = new MatchStats(GameMode.X11);
      stats.modeX12 = new MatchStats(GameMode.X12);
      stats.modeX13 = new MatchStats(GameMode.X13);
      stats.modeX14 = new MatchStats(GameMode.X14);
      stats.modeX15 = new MatchStats(GameMode.X15);
      stats.modeX16 = new MatchStats(GameMode.X16);
      stats.modeX17 = new MatchStats(GameMode.X17);
      stats.modeX18 = new MatchStats(GameMode.X18);
      stats.modeX19 = new MatchStats(GameMode.X19);
      stats.modeX20 = new MatchStats(GameMode.X20);
      stats.modeX21 = new MatchStats(GameMode.X21);
      stats.splitX16 = new MatchStats(GameMode.SPLIT_16X);
      stats.crazySplit = new MatchStats(GameMode.CRAZY_SPLIT);
      stats.campaign = new MatchStats(GameMode.CAMPAIGN);
      stats.royaleDuo = new MatchStats(GameMode.ROYALEDUO);
    }
    
    // The map still points at the objects replaced above, so it is cleared and filled again to
    // make lookups by mode return the loaded stats. Each key from the constructor must be repeated
    // here.
    statsByMode.clear();
    statsByMode.put(null, stats.noMode);    
    statsByMode.put(GameMode.FFA, stats.ffa);
    statsByMode.put(GameMode.FFA_ULTRA, stats.ffaUltra);
    statsByMode.put(GameMode.ZA, stats.za);
    statsByMode.put(GameMode.FFA_CLASSIC, stats.ffaClassic);
    statsByMode.put(GameMode.CTF, stats.ctf);
    statsByMode.put(GameMode.DOMINATION, stats.domination);
    statsByMode.put(GameMode.PAINT, stats.paint);
    statsByMode.put(GameMode.TEAMS, stats.teams);
    statsByMode.put(GameMode.TEAMS_TIME, stats.teamsTime);
    statsByMode.put(GameMode.TEAM_DEATHMATCH, stats.teamDeathmatch);
    statsByMode.put(GameMode.FFA_TIME, stats.ffaTime);
    statsByMode.put(GameMode.SURVIVAL, stats.survival);
    statsByMode.put(GameMode.SOCCER, stats.soccer);
    statsByMode.put(GameMode.X, stats.modeX);
    statsByMode.put(GameMode.X2, stats.modeX2);
    statsByMode.put(GameMode.X3, stats.modeX3);
    statsByMode.put(GameMode.X4, stats.modeX4);
    statsByMode.put(GameMode.X5, stats.modeX5);
    statsByMode.put(GameMode.X6, stats.modeX6);
    statsByMode.put(GameMode.X7, stats.modeX7);
    statsByMode.put(GameMode.X8, stats.modeX8);
    statsByMode.put(GameMode.X9, stats.modeX9);
    statsByMode.put(GameMode.X10, stats.modeX10);
    statsByMode.put(GameMode.X11, stats.modeX11);
    statsByMode.put(GameMode.X12, stats.modeX12);
    statsByMode.put(GameMode.X13, stats.modeX13);
    statsByMode.put(GameMode.X14, stats.modeX14);
    statsByMode.put(GameMode.X15, stats.modeX15);
    statsByMode.put(GameMode.X16, stats.modeX16);
    statsByMode.put(GameMode.X17, stats.modeX17);
    statsByMode.put(GameMode.X18, stats.modeX18);
    statsByMode.put(GameMode.X19, stats.modeX19);
    statsByMode.put(GameMode.X20, stats.modeX20);
    statsByMode.put(GameMode.X21, stats.modeX21);
    statsByMode.put(GameMode.SPLIT_16X, stats.splitX16);
    statsByMode.put(GameMode.CRAZY_SPLIT, stats.crazySplit);
    statsByMode.put(GameMode.CAMPAIGN, stats.campaign);
    statsByMode.put(GameMode.ROYALEDUO, stats.royaleDuo);
  }
    
  /**
   * Applies at once, and save never writes this key.
   */
  public void setLastSentFBToken(String value, SharedPreferences.Editor editor)
  {
    this.lastSentFBToken = value;
    editor.putString("lastSentFBToken", value);
    editor.apply();
  }
  
  /**
   * Serializes config to JSON under outputKey. Enums are stored by their ids, or by the icon
   * ordinal for avatars, and loadBlobConfig reads the same keys back. With instant false, the
   * caller must apply or commit the editor, as save and load's migration do. The fields from
   * colorId on are not written.
   */
  public void saveBlobConfig(SharedPreferences.Editor editor, String outputKey, BlobConfig config, boolean instant)
  {
    JSONObject obj = new JSONObject();
            
    try
    {
      obj.put("name", config.name);
      obj.put("avatar", config.avatar.icon.ordinal());
      obj.put("avatar2", config.avatar2.icon.ordinal());
      obj.put("multiskinPeriodS", (double) config.multiskinPeriod);
      obj.put("ejectSkin", config.ejectSkin.id);
      obj.put("hat", config.hat.index);
      obj.put("particle", config.particle.id);
      obj.put("halo", config.halo.id);
      obj.put("pet1", config.pet1.id);
      obj.put("pet2", config.pet2.id);
      obj.put("customSkinID", config.customSkinID);
      obj.put("customSkinID2", config.customSkinID2);
      obj.put("customPet1ID", config.customPet1ID);
      obj.put("customPet2ID", config.customPet2ID);
      obj.put("customParticleID", config.customParticleID);
      obj.put("blobColor", config.blobColor);
      obj.put("blobColorEnabled", config.blobColorEnabled);
      obj.put("useCustomSkin", config.useCustomSkin);
      obj.put("useCustomSkin2", config.useCustomSkin2);
      obj.put("useCustomPet1", config.useCustomPet1);
      obj.put("useCustomPet2", config.useCustomPet2);
      obj.put("useCustomParticle", config.useCustomParticle);
    } 
    catch (JSONException e) 
    {
      Logger.log(Level.SEVERE, e.getMessage()); 
    }
    
    editor.putString(outputKey, obj.toString());
              
    if (instant)
      editor.apply();
  }
  
  /**
   * Keeps the skin cache directory in step with bitmaps. A file whose numeric name matches a
   * bitmap stays, and that bitmap is removed from the caller's list because it is already on disk.
   * All other files are deleted. Then up to 192 of the remaining bitmaps are written as PNG files
   * named by their index.
   */
  public void saveSkinCache(Context context, List<WebpBitmap> bitmaps)
  {                  
    File cacheDir;
    
    try
    {
      cacheDir = new File(context.getCacheDir() + "/neb_skin_cache/");
      cacheDir.mkdirs();
    }
    catch (Exception ex)
    {
      Logger.logException(Level.SEVERE, ex.getMessage(), ex);
      return;
    }
    
    // Drop cached files that are no longer needed; skins already on disk need not be written again
    try
    {
      for (File child : cacheDir.listFiles())
      {
        WebpBitmap info = findCachedSkin(child.getName(), bitmaps);
                
        // bitmaps is the caller's list, so removing an entry here shrinks it for the caller too.
        if (info != null)        
          bitmaps.remove(info);
        else
          child.delete();
      }
    }
    catch (Exception ex) 
    { 
      Logger.logException(Level.SEVERE, ex.getMessage(), ex); 
    }

    try
    {
      int savedCount = 0;
      // The cap counts only files written in this pass, not the files kept. The directory can
      // therefore end with more than 192 files, for example 150 kept plus 192 new.
      int maxSkinCountInCache = 192;
      
      for (WebpBitmap info : bitmaps)
      {
        if (savedCount >= maxSkinCountInCache)
          break;
        
        FileOutputStream out = null;
        
        try
        {
          File file = new File(cacheDir, info.index + "");
          out = new FileOutputStream(file);
          // Same PNG call as the other savers, so the quality value is ignored.
          info.bitmap.compress(Bitmap.CompressFormat.PNG, 75, out);
        }
        catch (Exception ex)
        {
          Logger.logException(Level.SEVERE, ex.getMessage(), ex);
        }
        finally
        {
          if (out != null)
            out.close();
        }
        
        savedCount++;
      }
    }
    catch (Exception ex)
    {
      Logger.logException(Level.SEVERE, ex.getMessage(), ex);
    }
  }  
}
