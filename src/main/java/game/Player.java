/*
 * Keeps one player's state on the server and turns game events into scores, statistics, XP, plasma
 * and achievements. init allocates one PlayerCell2 per cell slot and resets every field. The
 * living cells stay packed at the front of cells and are counted by cellCount; removeCell swaps a
 * dead cell out of that range. tick runs down timers and eat penalties, and update advances the
 * cells and the mean centre. The on... hooks (eating, pickups, merges, holes, game end) add to the
 * per-game GameStats and the account-wide AccountStats and pay rewards through addXp and
 * addPlasma. Achievements are only queued in pendingAchievements and are granted, with their XP,
 * when checkAchievements drains the queue; client messages collect in scoreEvents and statEvents.
 */
package game;

import app.game.ShopItem;
import app.game.Avatar;
import app.game.PlayerCell2;
import app.game.PlayerCell;
import app.game.Circle;
import app.game.Difficulty;
import app.game.Effect;
import app.game.EjectType;
import app.game.GameMode;
import app.game.Halo;
import app.game.Hat;
import app.game.ParticleType2;
import app.game.MathUtil;
import app.game.ParticleType;
import app.game.Pet;
import app.game.PlayMode;
import app.game.ColoredCell;
import app.game.Visibility;
import app.game.WorldSize;
import app.game.Attachment;
import app.game.PowerUpCarrier;
import app.game.Rank;
import app.game.WinCondition;
import app.game.Theme;
import app.game.ItemEffect;
import app.game.ModeState;
import app.action.EmotePacket;
import app.game.Mode;
import app.game.TimeUtil;
import app.game.GameLoop;
import app.game.XpCurve;
import app.game.BlackHole;
import app.model.Clan;
import app.action.Trick;
import app.action.BlobLostPacket;
import app.action.AccoladePacket;
import app.action.CoinCountPacket;
import app.action.CtfScorePacket;
import app.action.EatBlob;
import app.action.EatServerBlobPacket;
import app.action.EatSmbh;
import app.action.LevelUpPacket;
import app.action.Packet;
import app.action.PlasmaRewardPacket;
import app.action.DomCpGained;
import arena.Match;
import clan.ClanWar;
import app.game.Settings;
import net.ixvevel.Endpoint;
import app.game.ActionRateLimiter;
import social.FriendRequest;
import tournament.Tournament;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * init resets the player's own Circle position to the spawn point, and destroy pauses it. The
 * natural ordering is the ranking order described at compareTo.
 */
public class Player extends Circle implements Comparable<Player> {
  public Theme nameStyle;
  public int pendingAltSkinId;
  public boolean challengeCompleted;
  public int deathsThisRound;
  public Theme pendingNameStyle;
  public int particleVariant;
  public boolean ready;
  /**
   * Coin count message for X10. addPlasma creates it the first time the whole coin count changes
   * and then updates it in place; init and resetRound drop it.
   */
  public CoinCountPacket coinPacket;
  public ItemEffect nameEffect;
  public int pendingParticleVariant;
  public long lastMessageTime;
  /** The player's last chat line, shown in a bubble over the cells; null while there is none. */
  public String chatText;
  public ItemEffect pendingNameEffect;
  /**
   * The random colour chosen by init. Rainbow mode in update changes color each call, while this
   * keeps the original.
   */
  public int baseColor;
  public int slotIndex;
  public float viewZoom;
  public Endpoint client;
  /**
   * Holds a single BoostType bit or 0 for no boost; getClickMode, getBoostMass, getPlasmaBoost and
   * getXpBoost compare it with one bit at a time.
   */
  public int activeBoost;
  /**
   * Time passed to finish. compareTo ranks players who are not playing by it, with the later time
   * first.
   */
  private long finishTime;
  public int lastPosition;
  public int color;
  public boolean spectating;
  /**
   * Last size returned by updateViewSize or computeViewSize; both fall back to it when no cell
   * lives.
   */
  private float viewSize;
  public String accountName;
  public int outlineColor;
  public Clan clan;
  /**
   * Eased view size kept by computeViewSize. A value of 0 means it has not been seeded yet, so the
   * next computation takes the new size directly.
   */
  private float smoothViewSize;
  public byte[] accountNameBytes;
  public boolean destroyed;
  public Group group;
  public boolean reconnecting;
  public Rank accountStatus;
  public ColoredCell team;
  /**
   * Seconds of shield effect that update counts down by delta, separate from the tick-based
   * shieldTicks.
   */
  public float shieldTime;
  /**
   * Running sum of onObjectiveScored points, compared against the mode's achievement cost. init,
   * assignAccount and resetObjectiveScore set it back to 0.
   */
  private int objectiveScore;
  /**
   * Bit field kept by the setters: 1 shield, 2 rainbow, 4 freeze, 8 safe mode, 0x20 invisible.
   * tick clears the shield, freeze and invisible bits when their counters reach 0, and applyFlags
   * replaces the whole byte.
   */
  public byte flags;
  public byte selectedSlot;
  public Set<Integer> ignoredIds;
  /**
   * Mean position of the living cells, recomputed by update, and the point the view is centred on.
   */
  public float centerX;
  public float centerY;
  public float posX;
  public float posY;
  public float inputX;
  public int plasmaBonus;
  public byte selectedEmote;
  public Set<String> ignoredNames;
  public float inputY;
  /**
   * Multiplies boosted plasma grants in addPlasma.
   */
  public int plasmaMultiplier;
  /**
   * Account XP at which addXp works out new levels. init and a stat reset set it to
   * Long.MAX_VALUE.
   */
  public long nextLevelXp;
  /**
   * Seconds left of the invisibility fade that applyFlags starts at 0.25; update counts it down to
   * 0.
   */
  public float fadeTime;
  public float targetX;
  public int scoreBonus;
  public byte[] pendingData;
  /**
   * 0 selects skin and skinId, 1 selects altSkin and altSkinId. update sets it from the clock
   * while skinCycleSeconds is nonzero.
   */
  public byte skinPhase;
  public float targetY;
  public int xpMultiplier;
  public int viewMode;
  /**
   * In most modes this is the sum of the living cells' smoothed mass, rebuilt by updateScore. In
   * X3 it counts pickups, and in X10 it is the whole coins.
   */
  public int score;
  /**
   * Grows from 1.0 towards 1.25 while boosted XP keeps arriving within 30 ticks; see
   * xpMultiplierAt.
   */
  public float streakMultiplier;
  /**
   * Score used in place of score in X9 and X12.
   */
  public int altScore;
  public int xpBonus;
  /**
   * Among playing players, compareTo puts the higher priority first, ahead of score.
   */
  public byte priority;
  /**
   * Number of living cells; they occupy cells[0] to cells[cellCount - 1].
   */
  public int cellCount;
  public ModeState modeState;
  public float speedPenalty;
  public float levelUpAnimation;
  public Avatar skin;
  public float achievementAnimation;
  public Avatar pendingSkin;
  public int lastTargetId;
  public Avatar altSkin;
  public int lastAttackerId;
  public Avatar pendingAltSkin;
  public Mode clickMode;
  public int lastVictimId;
  public float skinCycleSeconds;
  public Mode pendingClickMode;
  public int lastSplitTick;
  public float pendingSkinCycleSeconds;
  public int kills;
  public int lastKillerId;
  public EjectType ejectType;
  public int assists;
  public int lastEjectTick;
  public EjectType pendingEjectType;
  public int rank;
  public int lastEmoteTick;
  public Pet pet;
  public EmotePacket emote;
  public int lastChatTick;
  public EmotePacket pendingEmote;
  public int lastActionTick;
  public String petName;
  public long joinTime;
  public int lastPingTick;
  public int petSkin;
  public long playTime;
  public int pendingPetSkin;
  public long lastScoreTime;
  /**
   * Scales XP from eating players, from 0 to 1. init sets it to 0 and tick raises it by 0.0025 a
   * tick, so it reaches 1 after 400 ticks.
   */
  public float eatXpFactor;
  public Pet secondPet;
  public long lastInputTime;
  /**
   * Number of XP-earning player eats that still pay nothing; init sets it to 2.
   */
  public int ignoredKills;
  public FriendRequest pendingFriendRequest;
  public String secondPetName;
  public long lastReportTime;
  public int secondPetSkin;
  public boolean statsChanged;
  public int pendingSecondPetSkin;
  public boolean scoreChanged;
  public Hat hat;
  /**
   * XP added this round, summed by addXp and cleared by resetRound.
   */
  public int xpGained;
  public Hat pendingHat;
  /**
   * XP gathered in the current streak. It becomes a best value when the streak breaks in
   * xpMultiplierAt or at finish.
   */
  public int xpStreak;
  public ParticleType particle;
  public boolean canSave;
  public ParticleType pendingParticle;
  public boolean statsDirty;
  public byte[] skinData;
  public int challengeProgress;
  public byte[] pendingSkinData;
  public Halo halo;
  public Halo pendingHalo;
  public int accountId;
  public String tag;
  public int shieldTicks;
  public int skinFlags;
  private int freezeTicks;
  public int skinId;
  public int cooldownTicks;
  public int playerId;
  public int altSkinId;
  public int invisibleTicks;
  public String name;
  public int pendingSkinId;
  public WinCondition challenge;
  public long authToken = 0L;
  public long authTime = 0L;
  public byte[] nameBytes = new byte[0];
  public byte[] pendingNameBytes = new byte[0];
  public boolean playing = false;
  public byte petId;
  /**
   * The chained initializer sets both petId and secondPetId to Pet.NONE.id.
   */
  public byte secondPetId = petId = Pet.NONE.id;
  /**
   * Client messages queued by the hooks and by addXp level-ups. init and resetRound clear both
   * lists.
   */
  public List<Packet> scoreEvents = new LinkedList<>();
  public List<Packet> statEvents = new LinkedList<>();
  public byte lastCellType = -1;
  public float decayFactor = 1.9f;
  public int sequence = 0;
  /**
   * Tick of the last boosted XP grant; the streak window is 30 ticks from here.
   */
  private int lastXpTick = 0;
  public Player target = null;
  public int targetId = -1;
  /**
   * One penalty per victim, in insertion order. Its factor divides the XP from eating that victim
   * again; tick decays it and removes it once the factor is back at 1.0.
   */
  public Map<Player, EatPenalty> eatPenalties = new LinkedHashMap<>();
  public boolean challengeReached = false;
  public int killsThisRound = 0;
  public int dotsThisRound = 0;
  public int itemsThisRound = 0;
  public int plasmaThisRound = 0;
  /**
   * Fractional coin total used in X10, where it also becomes the score. It holds fractions because
   * bots earn half coins.
   */
  public float coins = 0.0F;
  /**
   * Together with viewZoom, decides whether a player with no cells gets the whole-world view; a
   * nonzero value keeps the last size instead.
   */
  float zoomTimer = 0f;
  /**
   * Cache for getLargestCell; null means it must be found again.
   */
  private PlayerCell2 largestCell = null;
  /**
   * Slot last returned by getActiveCell in X5 and X7; -1 makes the first search start at slot 0.
   */
  private int cellCursor = -1;
  /**
   * Stats for the current game only. Unlike accountStats, it is written by a few paths (bestScore,
   * bestStreakXp) even when the account is disabled.
   */
  public GameStats stats = new GameStats(-1, GameMode.FFA, Visibility.PUBLIC, "", Theme.DEFAULT, new byte[0], false);
  /**
   * Account-wide totals. Its enabled flag gates almost every stat, XP and achievement path.
   */
  public AccountStats accountStats = new AccountStats();
  public ActionRateLimiter chatLimiter = new ActionRateLimiter();
  public List<Effect> effects = new ArrayList<>();
  /**
   * Achievements earned but not yet granted. The hooks add to it, and checkAchievements grants and
   * empties it.
   */
  public Set<ShopItem> pendingAchievements = new HashSet<>();
  /**
   * Achievements granted since the last round reset, kept so they can be shown.
   */
  public Set<ShopItem> newAchievements = new HashSet<>();
  public Set<Avatar> ownedSkins = new HashSet<>();
  public Set<EjectType> ownedEjectTypes = new HashSet<>();
  public Map<Byte, Pet> ownedPets = new HashMap<>();
  public Set<Hat> ownedHats = new HashSet<>();
  public Set<ParticleType> ownedParticles = new HashSet<>();
  public Set<Halo> ownedHalos = new HashSet<>();
  public Set<Integer> ownedSkinIds = new HashSet<>();
  public Set<Integer> ownedEmoteIds = new HashSet<>();
  public Set<Integer> ownedTitleIds = new HashSet<>();
  public boolean moderator = false;
  public boolean verified = false;
  public boolean premium = false;
  public boolean subscriber = false;
  public boolean guest = false;
  /**
   * The duo partner in ROYALEDUO, null otherwise. While autoRespawn is set, the player comes back
   * when its partner eats its last cell.
   */
  public Player partner = null;
  /**
   * The flag (or ball) this player carries in CTF and SOCCER, the power-up carrier it holds, and
   * the seconds it waits before it may play again after dropping a flag; null and 0 when none.
   */
  public Attachment attachment = null;
  public PowerUpCarrier powerUpCarrier = null;
  public float respawnDelay = 0.0F;
  /** How fast (0 to 1, in two turns a second) the renderer turns this player's two skin layers; 0 holds them still. */
  public float spinRateA, spinRateB;
  /** How strongly this player's cells glow green (healing) and red (hurt); 0 shows neither. */
  public float healAmount, damageAmount;
  private boolean autoRespawn = false;
  /**
   * Preallocated by init with one cell per slot. Living cells sit before index cellCount and
   * stopped ones after it.
   */
  public PlayerCell2[] cells = new PlayerCell2[0];
  /** How the pictures of this player's cells turn, spin and tilt; the program sets none, so they hold still. */
  public Motion itemType = new Motion();
  /** Colour rows (r, g, b) of the skin, handed to the renderer's cell group; the program sets none. */
  public int[][] skinColors;

  // Grows the streak multiplier while XP keeps coming in within 30 ticks, otherwise records and resets the streak.
  private float xpMultiplierAt(int tick, GameMode mode) {
    // The multiplier applied to this grant is the one from before this call; growth below only
    // affects later grants.
    float multiplier = streakMultiplier;
    // A grant within 30 ticks of the previous boosted grant continues the streak. Each step adds
    // 0.0025, so going from 1.0 to the 1.25 cap takes 100 grants in a row. FFA_CLASSIC never grows
    // it.
    if (tick < lastXpTick + 30) {
      if (multiplier < 1.25F && mode != GameMode.FFA_CLASSIC && (streakMultiplier = 0.0025F + multiplier) > 1.25F) {
        streakMultiplier = 1.25F;
      }
    } else {
      // A gap of 30 ticks or more ends the streak. The multiplier falls back to 1.0 for this grant
      // too, and the streak's XP is kept as a best value in both stat sets before xpStreak
      // restarts.
      streakMultiplier = 1.0F;
      int streak = this.xpStreak;
      if (streak > 0) {
        GameStats gameStats = stats;
        if (streak > gameStats.bestStreakXp) {
          gameStats.bestStreakXp = streak;
        }
        AccountStats account = accountStats;
        if (streak > account.bestStreakXp) {
          account.bestStreakXp = streak;
        }
        this.xpStreak = 0;
      }
      multiplier = 1.0F;
    }
    lastXpTick = tick;
    // Example: xpBonus 1, xpMultiplier 2 and a streak multiplier of 1.1 give 2.2, so addXp turns a
    // grant of 10 into 22.
    return xpBonus * xpMultiplier * multiplier;
  }

  /**
   * Adds a score-dependent margin to the larger side of the cells' bounding box. Below score 100
   * the margin is 85. From 100 to 3000 its factor rises linearly from 1.0 to 1.75, meeting both
   * ends. From 3000 up it is 1.75 × 85 = 148.75. Example: score 1000 gives (0.9741379 + 0.2586207)
   * × 85 ≈ 104.8, so a 200-wide box yields about 304.8.
   */
  private float viewSizeFor(float width, float height) {
    float max = Math.max(width, height);
    float currentScore = getScore();
    return max + (currentScore >= 3000.0F ? 1.75F : currentScore >= 100.0F ? 0.9741379F + 0.00025862068F * currentScore : 1.0F) * 85.0F;
  }

  /**
   * Queues a BlobLostPacket whatever the account state, but counts the death and stores its time
   * only for an enabled account. checkAchievements measures the no-death span from lastDeathTime.
   */
  public void onDeath(long time) {
    statEvents.add(new BlobLostPacket());
    AccountStats account = accountStats;
    if (!account.enabled) {
      return;
    }
    GameStats gameStats = stats;
    gameStats.deaths++;
    account.deaths++;
    gameStats.lastDeathTime = time;
  }

  /**
   * Clients at version 511 or above get a Trick message carrying the action type's ordinal, value
   * and extra data. For an enabled account, the game and account action counts then grow, and the
   * account count is checked against the cost of ShopItem.item116.
   */
  public void onAction(ActionType type, short value, int extra) {
    if (client.version >= 511) {
      scoreEvents.add(new Trick((byte) type.ordinal(), value, extra));
    }
    AccountStats account = accountStats;
    if (!account.enabled) {
      return;
    }
    stats.actions++;
    int count = ++account.actions;
    ShopItem achievement = ShopItem.item116;
    if (count >= achievement.cost && !account.achievements.contains(achievement)) {
      pendingAchievements.add(achievement);
    }
  }

  /**
   * The CtfScorePacket is queued even for disabled accounts. objectiveScore keeps adding across
   * calls until reset, and SOCCER, CTF and DOMINATION each check it against their own achievement;
   * other modes only add.
   */
  public void onObjectiveScored(GameMode mode, int points) {
    statEvents.add(new CtfScorePacket());
    AccountStats account = accountStats;
    if (!account.enabled) {
      return;
    }
    int total = objectiveScore += points;
    if (mode == GameMode.SOCCER) {
      ShopItem achievement = ShopItem.item43;
      if (total >= achievement.cost && !account.achievements.contains(achievement)) {
        pendingAchievements.add(achievement);
      }
    }
    if (mode == GameMode.CTF) {
      int current = objectiveScore;
      ShopItem achievement = ShopItem.item39;
      if (current >= achievement.cost && !accountStats.achievements.contains(achievement)) {
        pendingAchievements.add(achievement);
      }
    }
    if (mode == GameMode.DOMINATION) {
      int current = objectiveScore;
      ShopItem achievement = ShopItem.item64;
      if (current >= achievement.cost && !accountStats.achievements.contains(achievement)) {
        pendingAchievements.add(achievement);
      }
    }
  }

  /**
   * Adds one point to score per call and queues a DomCpGained message. An enabled account also
   * gets a boosted 10 XP, or 5 when reduced is set.
   */
  public void onPointScored(int tick, boolean reduced, PlayMode playMode, GameMode mode) {
    score++;
    statEvents.add(new DomCpGained());
    if (!accountStats.enabled) {
      return;
    }
    addXp(reduced ? 5 : 10, true, tick, playMode, mode);
  }

  /**
   * The game's split count also feeds the no-split achievement in updateScore.
   */
  public void onSplit() {
    AccountStats account = accountStats;
    if (!account.enabled) {
      return;
    }
    stats.splits++;
    account.splits++;
  }

  /**
   * Only SURVIVAL and TEAM_DEATHMATCH have a win achievement here. It has no threshold and is
   * queued unless the account already holds it.
   */
  public void onRoundWon(GameMode mode) {
    AccountStats account = accountStats;
    if (!account.enabled) {
      return;
    }
    if (mode == GameMode.SURVIVAL) {
      Set<ShopItem> unlocked = account.achievements;
      ShopItem achievement = ShopItem.item41;
      if (!unlocked.contains(achievement)) {
        pendingAchievements.add(achievement);
      }
    } else if (mode == GameMode.TEAM_DEATHMATCH) {
      Set<ShopItem> unlocked = account.achievements;
      ShopItem achievement = ShopItem.item113;
      if (!unlocked.contains(achievement)) {
        pendingAchievements.add(achievement);
      }
    }
  }

  /**
   * The game's merge count is checked against ShopItem.item71 and the account total against
   * ShopItem.item72.
   */
  public void onMerge() {
    AccountStats account = accountStats;
    if (!account.enabled) {
      return;
    }
    int count = ++stats.merges;
    account.merges++;
    ShopItem first = ShopItem.item71;
    if (count >= first.cost && !account.achievements.contains(first)) {
      pendingAchievements.add(first);
    }
    AccountStats current = accountStats;
    int total = current.merges;
    ShopItem second = ShopItem.item72;
    if (total >= second.cost && !current.achievements.contains(second)) {
      pendingAchievements.add(second);
    }
  }

  /**
   * Settles a finished or quit game for an enabled account. Completion, win counters and
   * end-of-game plasma apply only when the player did not quit; time-based XP, the challenge and
   * end-of-game achievements follow. The XP goes through addXp as a boosted grant, so bonuses and
   * the streak multiplier still apply to it.
   */
  public void onGameEnd(GameMode mode, boolean quit, int seconds, int gainedScore, int baselineScore, Visibility visibility,
      Tournament tournament, Match match, ClanWar clanWar, int playerCount, Settings settings, int infectionSeconds,
      int teamKills, int tick, boolean won, PlayMode playMode) {
    AccountStats account = accountStats;
    if (!account.enabled) {
      return;
    }
    if (!quit) {
      GameStats gameStats = stats;
      gameStats.completed = true;
      account.gamesCompleted++;
      if (match != null && !match.cancelled) {
        gameStats.matchWon = true;
        account.matchWins++;
      }
      if (won) {
        gameStats.won = true;
        account.wins++;
      }
      // In multiplayer, X3 pays the gained score and X10 the whole coins as plasma, each announced
      // with a PlasmaRewardPacket first. The X10 call passes a null mode, so addPlasma takes its
      // capped plasma path instead of adding to coins again.
      if (playMode == PlayMode.MULTI) {
        if (mode == GameMode.X3) {
          scoreEvents.add(new PlasmaRewardPacket(gainedScore, 1, client.version));
          addPlasma(gainedScore, false, false, playMode, mode);
        }
        if (mode == GameMode.X10) {
          scoreEvents.add(new PlasmaRewardPacket((int) coins, 1, client.version));
          addPlasma((int) coins, false, false, playMode, null);
        }
      }
    }
    int xp = 0;
    // Seconds are clamped to the range 0 to 600, so playing longer earns no more.
    if (seconds < 0) {
      seconds = 0;
    }
    if (seconds > 600) {
      seconds = 600;
    }
    // Modes rewarded at the full or at the half per-second rate; all others give nothing.
    switch (mode) {
      case X3:
      case X4:
      case X9:
      case FFA:
      case SURVIVAL:
      case TEAMS:
      case FFA_CLASSIC:
      case FFA_ULTRA:
      case SPLIT_16X:
      case X:
      case X7:
        // Full rate is 20000 XP per 300 seconds. Example: 150 s gives 150 × 20000 / 300 = 10000,
        // and the 600 s cap gives 40000, far below int overflow.
        xp = seconds * 20000 / 300;
        break;
      case X12:
      case FFA_TIME:
      case SOCCER:
      case CTF:
      case DOMINATION:
      case ZA:
      case PAINT:
      case TEAM_DEATHMATCH:
      case TEAMS_TIME:
      case X10:
      case X18:
        // Half rate gives 10000 for 300 s. In ZA, the team whose type is 1 earns double.
        xp = seconds * 10000 / 300;
        if (mode == GameMode.ZA && team.type == 1) {
          xp *= 2;
        }
        break;
      default:
        break;
    }
    // Private games halve the XP before the match and player-count factors.
    if (visibility == Visibility.PRIVATE) {
      xp /= 2;
    }
    // A match multiplies by 8, and rooms with fewer than 21 players scale down by playerCount /
    // 21. Example: FFA, 150 s, public, no match, 14 players: 10000 × 0.6666667 truncates to 6666.
    // A quitter gets half, 3333, before the boosts in addXp.
    int reward = (int) ((match != null ? xp * 8 : xp) * Math.min(1.0F, playerCount / 21.0F));
    addXp(quit ? reward / 2 : reward, true, tick, playMode, mode);
    // Mode-bound challenges are reached by completing a game of the matching mode: ZA only on the
    // type 1 team, ARENA in any uncancelled match. Once either completion flag or challengeReached
    // is set, nothing here changes; checkAchievements pays the reward.
    if (!challengeCompleted && !stats.challengeCompleted && !challengeReached && !quit) {
      if (this.challenge.equals(WinCondition.FFA_TIME) && mode == GameMode.FFA_TIME) {
        challengeReached = true;
      }
      if (this.challenge.equals(WinCondition.CTF) && mode == GameMode.CTF) {
        challengeReached = true;
      }
      if (this.challenge.equals(WinCondition.DOMINATION) && mode == GameMode.DOMINATION) {
        challengeReached = true;
      }
      if (this.challenge.equals(WinCondition.PAINT) && mode == GameMode.PAINT) {
        challengeReached = true;
      }
      if (this.challenge.equals(WinCondition.SOCCER) && mode == GameMode.SOCCER) {
        challengeReached = true;
      }
      if (this.challenge.equals(WinCondition.SURVIVAL) && mode == GameMode.SURVIVAL) {
        challengeReached = true;
      }
      if (this.challenge.equals(WinCondition.TEAMS_TIME) && mode == GameMode.TEAMS_TIME) {
        challengeReached = true;
      }
      if (this.challenge.equals(WinCondition.ZA) && mode == GameMode.ZA && team.type == 1) {
        challengeReached = true;
      }
      if (this.challenge.equals(WinCondition.TEAM_DEATHMATCH) && mode == GameMode.TEAM_DEATHMATCH) {
        challengeReached = true;
      }
      if (match != null && !match.cancelled && this.challenge.equals(WinCondition.ARENA)) {
        challengeReached = true;
      }
    }
    // The games-completed achievement is checked even after a quit, though a quit did not raise
    // the count.
    AccountStats completedStats = accountStats;
    int completed = completedStats.gamesCompleted;
    ShopItem gamesAchievement = ShopItem.item35;
    if (completed >= gamesAchievement.cost && !completedStats.achievements.contains(gamesAchievement)) {
      pendingAchievements.add(gamesAchievement);
    }
    // Every match-win tier is checked in turn, so one game can queue several tiers.
    if (match != null && !quit) {
      ShopItem[] matchTiers = {
          ShopItem.item51, ShopItem.item52, ShopItem.item53,
          ShopItem.item54, ShopItem.item95};
      for (ShopItem achievement : matchTiers) {
        AccountStats current = accountStats;
        int wins = current.matchWins;
        if (wins >= achievement.cost && !current.achievements.contains(achievement)) {
          pendingAchievements.add(achievement);
        }
      }
    }
    // ZA time achievements treat the cost as a maximum. The type 1 team is judged by
    // infectionSeconds and the type 0 team by the clamped game seconds, so lower times qualify.
    if (mode == GameMode.ZA && !quit) {
      if (team.type == 1) {
        ShopItem achievement = ShopItem.item98;
        if (infectionSeconds <= achievement.cost && !accountStats.achievements.contains(achievement)) {
          pendingAchievements.add(achievement);
        }
      } else if (team.type == 0) {
        ShopItem achievement = ShopItem.item97;
        if (seconds <= achievement.cost && !accountStats.achievements.contains(achievement)) {
          pendingAchievements.add(achievement);
        }
      }
    }
    // PAINT likewise needs the clamped game seconds at or under the cost.
    if (mode == GameMode.PAINT && !quit) {
      ShopItem achievement = ShopItem.item101;
      if (seconds <= achievement.cost && !accountStats.achievements.contains(achievement)) {
        pendingAchievements.add(achievement);
      }
    }
    if (mode == GameMode.CAMPAIGN && !quit) {
      Set<ShopItem> unlocked = accountStats.achievements;
      ShopItem achievement = ShopItem.item104;
      if (!unlocked.contains(achievement)) {
        pendingAchievements.add(achievement);
      }
    }
    // Score achievements run only when a baseline is given (0 or more). Most need gainedScore to
    // reach the cost plus that baseline. PAINT instead needs the baseline itself at or under the
    // cost, TEAM_DEATHMATCH counts teamKills, and TEAMS has no threshold.
    if (baselineScore >= 0) {
      switch (mode) {
        case FFA: {
          ShopItem achievement = ShopItem.item37;
          if (gainedScore >= achievement.cost + baselineScore && !accountStats.achievements.contains(achievement)) {
            pendingAchievements.add(achievement);
          }
          break;
        }
        case SURVIVAL: {
          ShopItem achievement = ShopItem.item40;
          if (gainedScore >= achievement.cost + baselineScore && !accountStats.achievements.contains(achievement)) {
            pendingAchievements.add(achievement);
          }
          break;
        }
        case TEAMS: {
          Set<ShopItem> unlocked = accountStats.achievements;
          ShopItem achievement = ShopItem.item120;
          if (!unlocked.contains(achievement)) {
            pendingAchievements.add(achievement);
          }
          break;
        }
        case FFA_TIME: {
          ShopItem achievement = ShopItem.item36;
          if (gainedScore >= achievement.cost + baselineScore && !accountStats.achievements.contains(achievement)) {
            pendingAchievements.add(achievement);
          }
          break;
        }
        case SOCCER: {
          ShopItem achievement = ShopItem.item42;
          if (gainedScore >= achievement.cost + baselineScore && !accountStats.achievements.contains(achievement)) {
            pendingAchievements.add(achievement);
          }
          break;
        }
        case CTF: {
          ShopItem achievement = ShopItem.item38;
          if (gainedScore >= achievement.cost + baselineScore && !accountStats.achievements.contains(achievement)) {
            pendingAchievements.add(achievement);
          }
          break;
        }
        case DOMINATION: {
          ShopItem achievement = ShopItem.item63;
          if (gainedScore >= achievement.cost + baselineScore && !accountStats.achievements.contains(achievement)) {
            pendingAchievements.add(achievement);
          }
          break;
        }
        case PAINT: {
          ShopItem achievement = ShopItem.item102;
          if (baselineScore <= achievement.cost && !accountStats.achievements.contains(achievement)) {
            pendingAchievements.add(achievement);
          }
          break;
        }
        case TEAM_DEATHMATCH: {
          ShopItem achievement = ShopItem.item103;
          if (teamKills >= achievement.cost && !accountStats.achievements.contains(achievement)) {
            pendingAchievements.add(achievement);
          }
          break;
        }
        default:
          break;
      }
    }
  }

  /**
   * True when no slot holds a living cell, which includes the empty array a player has before
   * init.
   */
  public boolean allCellsRemoved() {
    for (PlayerCell2 cell : this.cells) {
      if (!cell.isStopped()) {
        return false;
      }
    }
    return true;
  }

  /**
   * Any living cell of at least 20 mass counts. Unlike canSplit, it ignores the mode and whether a
   * slot is free.
   */
  public boolean hasSplittableCell() {
    for (PlayerCell2 cell : cells) {
      if (!cell.isStopped() && cell.getMass() >= 20.0F) {
        return true;
      }
    }
    return false;
  }

  /**
   * X18 allows a split in every case. Elsewhere a split needs a free slot (cellCount below
   * cells.length) and a living cell of at least 20 mass. Example: 16 slots with 16 living cells
   * returns false however large they are.
   */
  public boolean canSplit(GameMode mode) {
    if (mode == GameMode.X18) {
      return true;
    }
    int count = cellCount;
    PlayerCell2[] all = this.cells;
    if (count == all.length) {
      return false;
    }
    for (PlayerCell2 cell : all) {
      if (!cell.isStopped() && cell.getMass() >= 20.0F) {
        return true;
      }
    }
    return false;
  }

  /**
   * Playing players sort before those not playing. Among playing players, higher priority comes
   * first, then higher score; among the rest, the later finishTime comes first. The extreme
   * Integer values only carry the sign. Example: two playing players of priority 0 with scores 500
   * and 800 compare as 800 − 500 = 300, so the 800 player sorts first.
   */
  @Override
  public int compareTo(Player other) {
    boolean isPlaying = playing;
    if (isPlaying && other.playing) {
      byte own = priority;
      byte others = other.priority;
      if (own != others) {
        return others - own;
      }
      return other.getScore() - getScore();
    }
    if (isPlaying) {
      return Integer.MIN_VALUE;
    }
    if (other.playing) {
      return Integer.MAX_VALUE;
    }
    long ownTime = finishTime;
    long otherTime = other.finishTime;
    if (ownTime < otherTime) {
      return 1;
    }
    if (ownTime > otherTime) {
      return -1;
    }
    return 0;
  }

  /**
   * Scans every call, without the cache getLargestCell uses; returns 0 when no cell lives.
   */
  public float getLargestRadius() {
    float largest = 0.0F;
    for (PlayerCell2 cell : this.cells) {
      if (!cell.isStopped() && cell.getRadius() > largest) {
        largest = cell.getRadius();
      }
    }
    return largest;
  }

  /**
   * Pauses the player's own Circle and marks it destroyed; its cells are left as they are.
   */
  public void destroy() {
    super.pause();
    destroyed = true;
  }

  /**
   * Counts by testing each slot's stopped state rather than reading cellCount.
   */
  public int aliveCellCount() {
    int count = 0;
    for (PlayerCell2 cell : this.cells) {
      if (!cell.isStopped()) {
        count++;
      }
    }
    return count;
  }

  /**
   * Runs the periodic checks for an enabled account, then grants everything queued since the last
   * call, then pays the challenge reward. The hooks only queue achievements, so nothing is granted
   * until this runs.
   */
  public void checkAchievements(GameMode mode, long now, ClanWar clanWar, int tick, PlayMode playMode) {
    if (!accountStats.enabled) {
      return;
    }
    // The TEAMS challenge is reached when the player's team score meets the challenge target; a
    // player without a team skips it.
    if (!challengeCompleted && !stats.challengeCompleted && !challengeReached && challenge.equals(WinCondition.TEAMS) && mode == GameMode.TEAMS) {
      ColoredCell currentTeam = team;
      if (currentTeam != null && currentTeam.score >= challenge.target) {
        challengeReached = true;
      }
    }
    // Clients below version 491 are not offered this achievement. It is checked against the sum of
    // the account and game mass eaten.
    if (client.version >= 491) {
      AccountStats account = accountStats;
      long eaten = account.massEaten + stats.massEaten;
      ShopItem achievement = ShopItem.item106;
      if (eaten >= achievement.cost && !account.achievements.contains(achievement)) {
        pendingAchievements.add(achievement);
      }
    }
    // Timed achievements compare the time since the markers onSpawn sets (spawn, last hole, last
    // death) with each cost. item31 needs exactly 5 mass eats within its cost, and item32 a best
    // score of 5000 within its cost.
    long alive = now - stats.spawnTime;
    ShopItem surviveAchievement = ShopItem.item30;
    if (alive >= surviveAchievement.cost && !accountStats.achievements.contains(surviveAchievement)) {
      pendingAchievements.add(surviveAchievement);
    }
    long sinceHole = now - stats.lastHoleTime;
    ShopItem noHoleAchievement = ShopItem.item28;
    if (sinceHole >= noHoleAchievement.cost && !accountStats.achievements.contains(noHoleAchievement)) {
      pendingAchievements.add(noHoleAchievement);
    }
    GameStats gameStats = stats;
    long sinceSpawn = now - gameStats.spawnTime;
    ShopItem quickEats = ShopItem.item31;
    if (sinceSpawn < quickEats.cost && gameStats.massEats == 5 && !accountStats.achievements.contains(quickEats)) {
      pendingAchievements.add(quickEats);
    }
    GameStats scoreStats = stats;
    long sinceSpawnForScore = now - scoreStats.spawnTime;
    ShopItem quickScore = ShopItem.item32;
    if (sinceSpawnForScore < quickScore.cost && scoreStats.bestScore >= 5000 && !accountStats.achievements.contains(quickScore)) {
      pendingAchievements.add(quickScore);
    }
    long sinceDeath = now - stats.lastDeathTime;
    ShopItem noDeath = ShopItem.item29;
    if (sinceDeath >= noDeath.cost && !accountStats.achievements.contains(noDeath)) {
      pendingAchievements.add(noDeath);
    }
    // In multiplayer, each equipped pet's value is checked against three tiers. ShopItem.item121
    // also needs at least 76 owned pets, the equipped pet at code 100, and no owned pet below code
    // 100.
    if (playMode == PlayMode.MULTI) {
      Pet first = this.pet;
      Pet none = Pet.NONE;
      if (first != none || secondPet != none) {
        Pet[] pets = {first, secondPet};
        for (int index = 0; index < 2; index++) {
          Pet current = pets[index];
          if (current != Pet.NONE) {
            long xp1 = current.getValue();
            ShopItem petXp1 = ShopItem.item117;
            if (xp1 >= petXp1.cost && !accountStats.achievements.contains(petXp1)) {
              pendingAchievements.add(petXp1);
            }
            long xp2 = current.getValue();
            ShopItem petXp2 = ShopItem.item118;
            if (xp2 >= petXp2.cost && !accountStats.achievements.contains(petXp2)) {
              pendingAchievements.add(petXp2);
            }
            long xp3 = current.getValue();
            ShopItem petXp3 = ShopItem.item119;
            if (xp3 >= petXp3.cost && !accountStats.achievements.contains(petXp3)) {
              pendingAchievements.add(petXp3);
            }
            if (ownedPets.size() >= 76 && current.getCode() == 100 && !accountStats.achievements.contains(ShopItem.item121)) {
              boolean allMaxed = true;
              for (Pet owned : ownedPets.values()) {
                if (owned.getCode() < 100) {
                  allMaxed = false;
                  break;
                }
              }
              if (allMaxed) {
                pendingAchievements.add(ShopItem.item121);
              }
            }
          }
        }
      }
    }
    // Unlocking an achievement grants XP, which may queue further achievements.
    while (pendingAchievements.size() > 0) {
      // The queue is copied and cleared before granting because addXp can call addPlasma, which
      // may queue plasma achievements again; the while loop grants those in another pass. An item
      // already held in either stat set is dropped.
      List<ShopItem> batch = new ArrayList<>(pendingAchievements);
      pendingAchievements.clear();
      for (ShopItem achievement : batch) {
        if (!stats.achievements.contains(achievement) && !accountStats.achievements.contains(achievement)) {
          newAchievements.add(achievement);
          accountStats.achievements.add(achievement);
          stats.achievements.add(achievement);
          addXp(achievement.refund, false, tick, playMode, mode);
        }
      }
    }
    // challenge.goal XP is paid once, because both completion flags are set before the grant.
    if (challengeReached && !challengeCompleted) {
      GameStats finished = stats;
      if (!finished.challengeCompleted) {
        challengeCompleted = true;
        finished.challengeCompleted = true;
        addXp(challenge.goal, false, tick, playMode, mode);
      }
    }
  }

  /**
   * X9 and X12 rank by altScore; every other mode uses score.
   */
  public int getModeScore(GameMode mode) {
    return mode != GameMode.X9 && mode != GameMode.X12 ? score : altScore;
  }

  /**
   * Recomputes the score from the cells and, when record is set, keeps best scores and
   * score-driven achievements. A player not playing with record set only has the mode's score
   * cleared (X3 and X4 keep theirs) and stops there.
   */
  public void updateScore(GameMode mode, boolean record) {
    boolean isPlaying = playing;
    if (!isPlaying && record) {
      switch (mode) {
        case X3:
        case X4:
          break;
        case X9:
        case X12:
          altScore = 0;
          break;
        default:
          score = 0;
          break;
      }
      return;
    }
    // X10 scores the whole coins. X3 and X4 keep their pickup-driven score while recording;
    // otherwise the score is rebuilt from the living cells' smoothed mass, into altScore for X9
    // and X12.
    if (mode == GameMode.X10) {
      score = (int) coins;
    } else if (!record || mode != GameMode.X3 && mode != GameMode.X4) {
      if (mode != GameMode.X9 && mode != GameMode.X12) {
        score = 0;
      } else {
        altScore = 0;
      }
      for (PlayerCell2 cell : this.cells) {
        if (!cell.isStopped()) {
          // The biggest single cell is tracked only while recording for an enabled account,
          // truncated to int in both stat sets.
          if (record && accountStats.enabled) {
            float mass = cell.getMass();
            GameStats gameStats = stats;
            if (mass > gameStats.biggestCell) {
              gameStats.biggestCell = (int) mass;
            }
            AccountStats account = accountStats;
            if (mass > account.biggestCell) {
              account.biggestCell = (int) mass;
            }
          }
          if (mode != GameMode.X9 && mode != GameMode.X12) {
            score = (int) (score + cell.getSmoothed());
          } else {
            altScore = (int) (altScore + cell.getSmoothed());
          }
        }
      }
    }
    // The game's best score rises even for a disabled account; the account best and the
    // achievements need enabled.
    if (record) {
      int current = score;
      GameStats gameStats = stats;
      if (current > gameStats.bestScore) {
        gameStats.bestScore = current;
      }
      AccountStats account = accountStats;
      if (account.enabled) {
        if (current > account.bestScore) {
          account.bestScore = current;
        }
        // Each tier in ShopItem.chests is checked against the account best, so one big score can
        // queue several tiers.
        for (ShopItem achievement : ShopItem.chests) {
          AccountStats tierStats = accountStats;
          if (tierStats.bestScore >= achievement.cost && !tierStats.achievements.contains(achievement)) {
            pendingAchievements.add(achievement);
          }
        }
        GameStats noDeathStats = stats;
        int noDeathScore = noDeathStats.bestScore;
        ShopItem noDeath = ShopItem.item26;
        // item26 needs its score reached in a game with no deaths, and item27 one with neither
        // splits nor ejects.
        if (noDeathScore >= noDeath.cost && noDeathStats.deaths == 0 && !accountStats.achievements.contains(noDeath)) {
          pendingAchievements.add(noDeath);
        }
        GameStats noSplitStats = stats;
        int noSplitScore = noSplitStats.bestScore;
        ShopItem noSplit = ShopItem.item27;
        if (noSplitScore >= noSplit.cost && noSplitStats.splits == 0 && noSplitStats.ejects == 0 && !accountStats.achievements.contains(noSplit)) {
          pendingAchievements.add(noSplit);
        }
        // The FFA, FFA_ULTRA and SPLIT_16X challenges are reached when this game's best score
        // meets the target in the matching mode.
        if (!challengeCompleted && !stats.challengeCompleted && !challengeReached) {
          if (this.challenge.equals(WinCondition.FFA) && mode == GameMode.FFA && stats.bestScore >= this.challenge.target) {
            challengeReached = true;
          }
          if (this.challenge.equals(WinCondition.FFA_ULTRA) && mode == GameMode.FFA_ULTRA && stats.bestScore >= this.challenge.target) {
            challengeReached = true;
          }
          if (this.challenge.equals(WinCondition.SPLIT_16X) && mode == GameMode.SPLIT_16X && stats.bestScore >= this.challenge.target) {
            challengeReached = true;
          }
        }
      }
    }
  }

  public int getRoomId() {
    return slotIndex;
  }

  /**
   * Flag bit 4 follows the counter; tick counts it down and clears the bit at 0.
   */
  public void setFreezeTicks(int ticks) {
    this.freezeTicks = ticks;
    if (ticks > 0) {
      flags |= 4;
    } else {
      flags &= ~4;
    }
  }

  /**
   * Reads the endpoint bound by init, so it needs init to have run.
   */
  public int getUserId() {
    return client.endpointId;
  }

  /**
   * Switches between the two skins as update flips skinPhase.
   */
  public Avatar getCurrentSkin() {
    if (skinPhase == 0) {
      return skin;
    }
    return altSkin;
  }

  public int getScore() {
    return score;
  }

  /**
   * Returns the cached cell if set, otherwise scans the living cells for the largest radius and
   * caches it. clearLargestCell, removeCell and resetRound empty the cache; returns null when no
   * cell lives.
   */
  public PlayerCell2 getLargestCell() {
    PlayerCell2 cached = largestCell;
    if (cached != null) {
      return cached;
    }
    for (PlayerCell2 cell : cells) {
      if (!cell.isStopped() && (largestCell == null || cell.getRadius() > largestCell.getRadius())) {
        largestCell = cell;
      }
    }
    return largestCell;
  }

  /**
   * Returns Float.POSITIVE_INFINITY when no cell lives.
   */
  public float getSmallestMass() {
    float smallest = Float.POSITIVE_INFINITY;
    for (PlayerCell2 cell : this.cells) {
      if (!cell.isStopped() && cell.getMass() < smallest) {
        smallest = cell.getMass();
      }
    }
    return smallest;
  }

  public int getCurrentSkinId() {
    if (skinPhase == 0) {
      return skinId;
    }
    return altSkinId;
  }

  /**
   * A boost counts only outside ONE_V_ONE_P matches and outside FFA_CLASSIC. CLICK gives ULTRA,
   * XP_CLICK_MASS gives AUTO, and any other value gives NORMAL; the stored clickMode field is not
   * read.
   */
  public Mode getClickMode(GameMode mode, Match match) {
    int boost = activeBoost;
    if (boost != 0 && (match == null || match.gameMode != arena.GameMode.ONE_V_ONE_P) && mode != GameMode.FFA_CLASSIC) {
      if (boost == TimeUtil.bit(BoostType.CLICK.ordinal())) {
        return Mode.ULTRA;
      }
      if (activeBoost == TimeUtil.bit(BoostType.XP_CLICK_MASS.ordinal())) {
        return Mode.AUTO;
      }
      return Mode.NORMAL;
    }
    return Mode.NORMAL;
  }

  // In X5 and X7 the active cell rotates through the cells big enough to act.
  public PlayerCell2 getActiveCell(GameMode mode) {
    // Outside X5 and X7 the largest cell acts. Otherwise the cursor moves one slot per try and
    // wraps, testing at most cells.length slots, and the next call starts after the returned cell.
    // Example: 4 slots, cursor 3, slot 0 too small, slot 1 living with 30 mass returns slot 1.
    // Returns null when nothing qualifies.
    if (mode != GameMode.X5 && mode != GameMode.X7) {
      return getLargestCell();
    }
    for (int checked = 0; checked < this.cells.length; checked++) {
      if (++cellCursor >= this.cells.length) {
        cellCursor = 0;
      }
      PlayerCell2 cell = this.cells[cellCursor];
      if (cell.getMass() >= 20.0F && !cell.isStopped()) {
        return cell;
      }
    }
    return null;
  }

  /**
   * Any match, or FFA_CLASSIC, turns the extra mass off. MASS gives 40 and XP_CLICK_MASS gives 20.
   */
  public int getBoostMass(GameMode mode, Match match) {
    int boost = activeBoost;
    if (boost != 0 && match == null && mode != GameMode.FFA_CLASSIC) {
      if (boost == TimeUtil.bit(BoostType.MASS.ordinal())) {
        return 40;
      }
      if (activeBoost == TimeUtil.bit(BoostType.XP_CLICK_MASS.ordinal())) {
        return 20;
      }
    }
    return 0;
  }

  /**
   * Returns 1 with no boost, 3 with PLASMA, and 0 for any other boost.
   */
  public int getPlasmaBoost() {
    int boost = activeBoost;
    if (boost == 0) {
      return 1;
    }
    if (boost == TimeUtil.bit(BoostType.PLASMA.ordinal())) {
      return 3;
    }
    return 0;
  }

  /**
   * Returns 1 with no boost, 3 with XP, 2 with XP_CLICK_MASS, and 0 for any other boost.
   */
  public int getXpBoost() {
    int boost = activeBoost;
    if (boost == 0) {
      return 1;
    }
    if (boost == TimeUtil.bit(BoostType.XP.ordinal())) {
      return 3;
    }
    if (activeBoost == TimeUtil.bit(BoostType.XP_CLICK_MASS.ordinal())) {
      return 2;
    }
    return 0;
  }

  /**
   * Returns Float.MAX_VALUE when no cell lives.
   */
  public float getSmallestRadius() {
    float smallest = Float.MAX_VALUE;
    for (PlayerCell2 cell : this.cells) {
      if (!cell.isStopped() && cell.getRadius() < smallest) {
        smallest = cell.getRadius();
      }
    }
    return smallest;
  }

  /**
   * Without smoothing, sizes the view from the bounding box of the living cells, using their
   * targets when usePosition is set and their current positions plus ghosts otherwise. With no
   * living cells, viewZoom at least 1 and zoomTimer 0, it centres on the world and shows all of
   * it; with no cells otherwise, it returns the previous size.
   */
  public float updateViewSize(float worldSize, boolean usePosition) {
    if (cellCount == 0) {
      if (viewZoom >= 1.0F && zoomTimer == 0.0F) {
        float half = worldSize / 2.0F;
        centerX = half;
        centerY = half;
        posX = half;
        this.posY = half;
        return worldSize;
      }
      return viewSize;
    }
    // The box starts inverted (minimums at worldSize, maximums at 0), so the first living cell
    // sets all four edges.
    float minX = worldSize;
    float minY = worldSize;
    float maxX = 0.0F;
    float maxY = 0.0F;
    for (PlayerCell2 cell : this.cells) {
      if (!cell.isStopped()) {
        if (usePosition) {
          if (cell.targetX - cell.getRadius() < minX) {
            minX = cell.targetX - cell.getRadius();
          }
          if (cell.targetX + cell.getRadius() > maxX) {
            maxX = cell.targetX + cell.getRadius();
          }
          if (cell.targetY - cell.getRadius() < minY) {
            minY = cell.targetY - cell.getRadius();
          }
          if (cell.targetY + cell.getRadius() > maxY) {
            maxY = cell.targetY + cell.getRadius();
          }
        } else {
          if (cell.x - cell.getRadius() < minX) {
            minX = cell.x - cell.getRadius();
          }
          if (cell.x + cell.getRadius() > maxX) {
            maxX = cell.x + cell.getRadius();
          }
          if (cell.y - cell.getRadius() < minY) {
            minY = cell.y - cell.getRadius();
          }
          if (cell.y + cell.getRadius() > maxY) {
            maxY = cell.y + cell.getRadius();
          }
          // Ghost circles widen the box only in the current-position branch; a cell without a
          // ghost skips to the next cell.
          Circle ghost = cell.ghost;
          if (ghost == null) {
            continue;
          }
          if (ghost.x - cell.ghost.getRadius() < minX) {
            minX = cell.ghost.x - cell.ghost.getRadius();
          }
          if (cell.ghost.x + cell.ghost.getRadius() > maxX) {
            maxX = cell.ghost.x + cell.ghost.getRadius();
          }
          if (cell.ghost.y - cell.ghost.getRadius() < minY) {
            minY = cell.ghost.y - cell.ghost.getRadius();
          }
          if (cell.ghost.y + cell.ghost.getRadius() > maxY) {
            maxY = cell.ghost.y + cell.ghost.getRadius();
          }
        }
      }
    }
    return viewSize = viewSizeFor(maxX - minX, maxY - minY);
  }

  /**
   * True when either pet slot holds a pet or either pet skin is set.
   */
  public boolean hasPet() {
    Pet none = Pet.NONE;
    return this.pet != none || secondPet != none || petSkin != 0 || secondPetSkin != 0;
  }

  /**
   * Adds plasma, or coins in X10, and returns the amount credited.
   */
  public int addPlasma(int amount, boolean boosted, boolean doubled, PlayMode playMode, GameMode mode) {
    // A boosted grant is doubled while Game.state is INGAME, doubled again when doubled is set,
    // then multiplied by plasmaMultiplier. Example: INGAME, doubled and plasmaMultiplier 1 turn a
    // grant of 1 into 4.
    if (boosted) {
      int factor;
      if (Game.state == GameState.INGAME) {
        factor = 2;
      } else {
        factor = 1;
      }
      amount *= (doubled ? factor * 2 : factor) * plasmaMultiplier;
    }
    // In X10 plasma becomes coins, and bots get half, kept as a fraction in the float total. A
    // coin message is built or updated only when the whole count changes, and the return value
    // truncates, so a bot's single coin returns 0.
    if (mode == GameMode.X10) {
      float gained = amount;
      if (this instanceof Bot) {
        gained /= 2.0F;
      }
      float previous = this.coins;
      int total = (int) (this.coins = previous + gained);
      if (total != (int) previous) {
        CoinCountPacket packet = coinPacket;
        if (packet == null) {
          coinPacket = new CoinCountPacket(playerId, total);
        } else {
          packet.count = (short) total;
        }
      }
      return (int) gained;
    }
    GameStats gameStats = stats;
    int plasma = gameStats.plasma;
    // The game's plasma is capped at 100000, and the long sum avoids int overflow. Example: with
    // 99990 held, a grant of 50 adds only 10 to the game, round and account totals alike.
    if ((long) plasma + amount > 100000L) {
      amount = 100000 - plasma;
    }
    plasmaThisRound += amount;
    gameStats.plasma = plasma + amount;
    AccountStats account = accountStats;
    int accountPlasma = account.plasma += amount;
    // Plasma achievements are not offered in single-player.
    if (playMode != PlayMode.SINGLE) {
      ShopItem first = ShopItem.item60;
      if (accountPlasma >= first.cost && !account.achievements.contains(first)) {
        pendingAchievements.add(first);
      }
      AccountStats second = accountStats;
      ShopItem secondAchievement = ShopItem.item61;
      if (second.plasma >= secondAchievement.cost && !second.achievements.contains(secondAchievement)) {
        pendingAchievements.add(secondAchievement);
      }
      AccountStats third = accountStats;
      ShopItem thirdAchievement = ShopItem.item62;
      if (third.plasma >= thirdAchievement.cost && !third.achievements.contains(thirdAchievement)) {
        pendingAchievements.add(thirdAchievement);
      }
    }
    return amount;
  }

  public boolean isAutoRespawn() {
    return autoRespawn;
  }

  public void setAutoRespawn(boolean enabled) {
    autoRespawn = enabled;
  }

  /**
   * Bit 8 of flags, set by setSafeMode.
   */
  public boolean isSafeMode() {
    return (flags & 8) != 0;
  }

  /**
   * Credits XP to an enabled account and returns what was added; zero or negative amounts and
   * disabled accounts give 0.
   */
  public int addXp(int amount, boolean boosted, int tick, PlayMode playMode, GameMode mode) {
    if (amount <= 0) {
      return 0;
    }
    AccountStats account = accountStats;
    if (!account.enabled) {
      return 0;
    }
    long previousXp = account.xp;
    if (boosted) {
      // Only boosted grants go through xpMultiplierAt, so only they move the streak clock and the
      // streak multiplier. ShopItem, challenge and cake rewards pass false and are taken at
      // face value.
      amount = (int) (amount * xpMultiplierAt(tick, mode));
    }
    GameStats gameStats = stats;
    long gameXp = gameStats.xp;
    // The game's XP is capped at 10000000. Example: with 9999990 held, a grant of 50 adds only 10.
    int gained = amount + gameXp > 10000000L ? (int) (10000000L - gameXp) : amount;
    long added = gained;
    gameStats.xp = gameXp + added;
    long totalXp = accountStats.xp += added;
    xpGained += gained;
    xpStreak += gained;
    // Crossing nextLevelXp covers every level between the old and new totals; each level pays
    // XpCurve.stepSize plasma and queues a LevelUpPacket, and nextLevelXp moves to the next
    // threshold. While nextLevelXp is Long.MAX_VALUE, as init and a stat reset leave it, this
    // check stays false.
    if (totalXp >= nextLevelXp) {
      int oldLevel = XpCurve.levelFor(previousXp);
      int newLevel = XpCurve.levelFor(accountStats.xp);
      nextLevelXp = XpCurve.xpForLevel(newLevel + 1);
      for (int level = oldLevel + 1; level <= newLevel; level++) {
        addPlasma(XpCurve.stepSize(level), false, false, playMode, mode);
        scoreEvents.add(new LevelUpPacket(level));
      }
    }
    // Equipped pets below code 100 gain the same XP through addValue.
    Pet first = this.pet;
    Pet none = Pet.NONE;
    if (first != none || secondPet != none) {
      Pet[] pets = {first, secondPet};
      for (int index = 0; index < 2; index++) {
        Pet current = pets[index];
        if (current != Pet.NONE && current.getCode() < 100) {
          current.addValue(gained);
        }
      }
    }
    return gained;
  }

  // Swaps the cell to the end of the living range and marks it removed.
  public void removeCell(int index) {
    // The removed cell trades places with the last living one and falls out of the living range,
    // keeping that range packed. update then revisits the same index, which now holds the moved
    // cell. With no living cells this does nothing.
    int count = cellCount;
    if (count == 0) {
      return;
    }
    PlayerCell2[] all = this.cells;
    PlayerCell2 removed = all[index];
    int last = count - 1;
    all[index] = all[last];
    all[last] = removed;
    cellCount = count - 1;
    // The removed cell gets its spawn timer zeroed and is paused, so isStopped reports it as dead
    // from now on.
    removed.spawnTimer = 0.0F;
    removed.pause();
    // If the removed cell was the cached largest, the cache is cleared so the next getLargestCell
    // scans again.
    if (removed == getLargestCell()) {
      clearLargestCell();
    }
  }

  /**
   * Binds account credentials to the player. clearAccount wipes the account name and status.
   * resetStats wipes both stat sets, owned items, roles and bonuses, sets canSave and statsDirty,
   * and clears challengeCompleted, but leaves cells, name and looks alone. objectiveScore is
   * cleared either way.
   */
  public void assignAccount(int accountId, long authToken, long authTime, GameMode mode, Visibility visibility, String name,
      Theme style, byte[] nameData, boolean registered, boolean clearAccount, boolean resetStats) {
    this.accountId = accountId;
    this.authToken = authToken;
    this.authTime = authTime;
    if (clearAccount) {
      accountName = "";
      accountNameBytes = new byte[0];
      accountStatus = Rank.INVALID;
    }
    if (resetStats) {
      accountStats.reset();
      stats.reset(accountId, mode, visibility, name, style, nameData, registered);
      nextLevelXp = Long.MAX_VALUE;
      this.challenge = WinCondition.NONE;
      challengeCompleted = false;
      challengeReached = false;
      statsDirty = true;
      plasmaBonus = 1;
      joinTime = 0L;
      scoreBonus = 1;
      xpBonus = 1;
      playTime = 0L;
      canSave = true;
      pendingClickMode = clickMode = Mode.NORMAL;
      lastScoreTime = 0L;
      assists = 0;
      kills = 0;
      lastInputTime = 0L;
      ownedSkins.clear();
      ownedSkinIds.clear();
      ownedEmoteIds.clear();
      ownedTitleIds.clear();
      ownedEjectTypes.clear();
      ownedPets.clear();
      ownedHats.clear();
      ownedParticles.clear();
      ownedHalos.clear();
      moderator = false;
      verified = false;
      premium = false;
      subscriber = false;
      guest = false;
      resetObjectiveScore();
    }
    objectiveScore = 0;
  }

  /**
   * The next computeViewSize then takes its new size directly instead of easing towards it.
   */
  public void resetViewSmoothing() {
    smoothViewSize = 0.0F;
  }

  /**
   * Sets or clears bit 8 of flags. Turning it on gives 36000 shield ticks; turning it off leaves
   * 60.
   */
  public void setSafeMode(boolean enabled) {
    if (enabled) {
      flags |= 8;
      setShieldTicks(36000);
    } else {
      flags &= ~8;
      setShieldTicks(60);
    }
  }

  /**
   * The outline is always the darkened colour from TimeUtil.darken.
   */
  public void setColor(int color) {
    this.color = color;
    outlineColor = TimeUtil.darken(color);
  }

  /**
   * Bit 1 of flags follows the counter, which tick runs down.
   */
  public void setShieldTicks(int ticks) {
    shieldTicks = ticks;
    if (ticks > 0) {
      flags |= 1;
    } else {
      flags &= ~1;
    }
  }

  /**
   * Works out speedPenalty from the living cells' total mass, capped by world size: TINY 27, SMALL
   * 33, LARGE 42, others 38. Each cell counts the smaller of its smoothed and actual mass, and the
   * penalty is 3.8 × 5 / 20 = 0.95 times massToSize of the total. Example: massToSize 30 gives
   * 28.5, under a cap of 38; for the viewer it becomes 5.7.
   */
  public void updateSpeedPenalty(WorldSize worldSize, Player viewer, GameMode mode, int stage) {
    int cap = 38;
    switch (worldSize) {
      case TINY:
        cap = 27;
        break;
      case SMALL:
        cap = 33;
        break;
      case LARGE:
        cap = 42;
        break;
      default:
        break;
    }
    float total = 0.0F;
    for (PlayerCell2 cell : cells) {
      if (!cell.isStopped()) {
        total += Math.min(cell.getSmoothed(), cell.getMass());
      }
    }
    float penalty = speedPenalty = Math.min(MathUtil.massToSize(total) * 3.8F * 5.0F / 20.0F, cap);
    // The viewer's own player keeps only 20 % of the capped value; the mode adjustments then apply
    // on top.
    if (this == viewer) {
      speedPenalty = penalty * 0.2F;
    }
    switch (mode) {
      case X9:
        if (speedPenalty > 10.0F) {
          speedPenalty = 10.0F;
        }
        break;
      case X5:
        speedPenalty *= 0.5F;
        break;
      case CAMPAIGN:
        if (stage == 3) {
          speedPenalty /= 2.5F;
        }
        break;
      default:
        break;
    }
  }

  /**
   * Readies the player for a new connection: allocates cells, binds the client and ids, and resets
   * looks, stats, timers and flags. It must run before tick, update or any hook that reads client
   * or cells.
   */
  public void init(Endpoint client, int accountId, int playerId, float spawnX, float spawnY, GameMode mode, Visibility visibility,
      String accountName, byte[] accountNameBytes, boolean registered, Rank status, long authToken, long authTime,
      int slotIndex, int cellSlots, Random random, boolean guest) {
    super.reset(spawnX, spawnY, 0.0F);
    // One PlayerCell2 is preallocated per slot, and cellSlots is the most cells this player can have.
    // cellCount starts at 0, so no slot counts as living yet.
    this.cells = new PlayerCell2[cellSlots];
    for (int index = 0; index < this.cells.length; index++) {
      this.cells[index] = new PlayerCell2(client.sequence, index, spawnX, spawnY, 5.0F, 5.0F, PlayerCell2.MIN_SIZE, playerId);
    }
    this.client = client;
    this.accountId = accountId;
    this.authToken = authToken;
    this.authTime = authTime;
    target = null;
    // Only X9 needs a ModeState; every other mode gets null.
    modeState = mode == GameMode.X9 ? new ModeState() : null;
    targetId = -1;
    this.playerId = playerId;
    this.name = "NULL";
    Theme style = Theme.DEFAULT;
    nameStyle = style;
    pendingNameStyle = style;
    pendingNameEffect = nameEffect = ItemEffect.NONE;
    nameBytes = new byte[0];
    pendingNameBytes = new byte[0];
    this.accountName = accountName;
    this.accountNameBytes = accountNameBytes;
    accountStatus = status;
    Avatar noSkin = Avatar.NONE;
    skin = noSkin;
    altSkin = noSkin;
    pendingSkin = noSkin;
    pendingAltSkin = noSkin;
    skinCycleSeconds = 0.0F;
    pendingSkinCycleSeconds = 0.0F;
    pendingEjectType = ejectType = EjectType.NONE;
    skinFlags = 0;
    skinId = 0;
    altSkinId = 0;
    pendingSkinId = 0;
    pendingAltSkinId = 0;
    petSkin = 0;
    secondPetSkin = 0;
    pendingPetSkin = 0;
    pendingSecondPetSkin = 0;
    particleVariant = 0;
    pendingParticleVariant = 0;
    pendingSkinData = skinData = TimeUtil.EMPTY;
    pendingHat = hat = Hat.none;
    pendingParticle = particle = ParticleType.NONE;
    pendingHalo = halo = Halo.NONE;
    Pet noPet = Pet.NONE;
    pet = noPet;
    secondPet = noPet;
    secondPetId = petId = noPet.id;
    petName = "";
    secondPetName = "";
    tag = "";
    this.slotIndex = slotIndex;
    int randomColor = GameLoop.randomColor(random);
    color = randomColor;
    baseColor = randomColor;
    activeBoost = 0;
    outlineColor = TimeUtil.darken(randomColor);
    ignoredIds = null;
    ignoredNames = null;
    playing = false;
    effects.clear();
    inputX = 0.0F;
    inputY = 0.0F;
    targetX = 0.0F;
    targetY = 0.0F;
    score = 0;
    altScore = 0;
    rank = 0;
    cellCount = 0;
    speedPenalty = 0.0F;
    team = null;
    shieldTime = 0.0F;
    flags = 0;
    plasmaMultiplier = 1;
    plasmaBonus = 1;
    xpMultiplier = 1;
    scoreBonus = 1;
    streakMultiplier = 1.0F;
    xpBonus = 1;
    pendingClickMode = clickMode = Mode.NORMAL;
    emote = null;
    this.pendingEmote = null;
    this.joinTime = 0L;
    playTime = 0L;
    lastScoreTime = 0L;
    lastInputTime = 0L;
    ownedSkins.clear();
    ownedEjectTypes.clear();
    ownedPets.clear();
    ownedHats.clear();
    ownedParticles.clear();
    ownedHalos.clear();
    ownedSkinIds.clear();
    ownedEmoteIds.clear();
    ownedTitleIds.clear();
    moderator = false;
    verified = false;
    premium = false;
    subscriber = false;
    this.guest = guest;
    shieldTicks = 0;
    this.freezeTicks = 0;
    invisibleTicks = 0;
    cooldownTicks = 0;
    assists = 0;
    kills = 0;
    this.challenge = WinCondition.NONE;
    // challengeCompleted starts true, which keeps all challenge checks off until something clears
    // it, as assignAccount does with resetStats.
    challengeCompleted = true;
    ready = false;
    stats.reset(accountId, mode, visibility, "NULL", style, new byte[0], registered);
    accountStats.reset();
    viewZoom = 1.0F;
    finishTime = 0L;
    spectating = false;
    clan = null;
    group = null;
    chatLimiter.reset();
    objectiveScore = 0;
    selectedSlot = -1;
    selectedEmote = -1;
    lastCellType = -1;
    decayFactor = 1.9F;
    sequence = 0;
    nextLevelXp = Long.MAX_VALUE;
    pendingData = null;
    viewMode = 2;
    lastTargetId = -1;
    lastAttackerId = -1;
    lastKillerId = -1;
    lastVictimId = -1;
    // Negative last-action ticks place the previous split, eject, emote, chat, action and ping
    // before tick 0.
    lastSplitTick = -80;
    lastEjectTick = -80;
    lastEmoteTick = -6;
    lastChatTick = -100;
    lastActionTick = -200;
    this.lastPingTick = -60;
    eatPenalties.clear();
    eatXpFactor = 0.0F;
    skinPhase = 0;
    // The first two XP-earning player eats pay nothing; see onEatPlayer.
    this.ignoredKills = 2;
    pendingFriendRequest = null;
    lastMessageTime = 0L;
    lastReportTime = 0L;
    statsChanged = false;
    scoreChanged = false;
    dotsThisRound = 0;
    itemsThisRound = 0;
    plasmaThisRound = 0;
    coinPacket = null;
    coins = 0.0F;
    deathsThisRound = 0;
    scoreEvents.clear();
    statEvents.clear();
    xpGained = 0;
    xpStreak = 0;
    killsThisRound = 0;
    canSave = false;
    statsDirty = false;
    challengeProgress = 0;
    pendingAchievements.clear();
    newAchievements.clear();
    challengeReached = false;
    cellCursor = -1;
    zoomTimer = 0.0F;
    // With score already 0, this gives the bare margin of 85.
    viewSize = viewSizeFor(0.0F, 0.0F);
    smoothViewSize = 0.0F;
    lastPosition = -1;
  }

  /**
   * Forces the next getLargestCell to scan the living cells again.
   */
  public void clearLargestCell() {
    largestCell = null;
  }

  /**
   * Clears per-round counters, queued messages and shown achievements between rounds. Score, cells
   * and both stat sets are kept.
   */
  public void resetRound() {
    scoreEvents.clear();
    statEvents.clear();
    newAchievements.clear();
    statsChanged = false;
    scoreChanged = false;
    dotsThisRound = 0;
    itemsThisRound = 0;
    plasmaThisRound = 0;
    deathsThisRound = 0;
    xpGained = 0;
    challengeProgress = 0;
    challengeReached = false;
    killsThisRound = 0;
    largestCell = null;
    coinPacket = null;
  }

  public void resetObjectiveScore() {
    objectiveScore = 0;
  }

  /**
   * Bit 0x20 of flags follows the counter; applyFlags fades whenever this bit changes.
   */
  public void setInvisibleTicks(int ticks) {
    invisibleTicks = ticks;
    if (ticks > 0) {
      flags |= 0x20;
    } else {
      flags &= ~0x20;
    }
  }

  /**
   * While bit 2 is set, update picks a new random colour and outline on each call.
   */
  public void setRainbow(boolean enabled) {
    if (enabled) {
      flags |= 2;
    } else {
      flags &= ~2;
    }
  }

  /**
   * Sizes the view from the bounding box of the cell targets, sets posX and posY to its centre,
   * and eases the size a third of the way per call. Example: smoothed 300 and new 390 give 300 +
   * 90 / 3 = 330. After init or resetViewSmoothing the smoothed value is 0, so it takes the new
   * size directly.
   */
  public float computeViewSize(float worldSize) {
    float minX = worldSize;
    float minY = minX;
    float maxX = 0.0F;
    float maxY = 0.0F;
    for (PlayerCell2 cell : this.cells) {
      if (!cell.isStopped()) {
        if (cell.targetX - cell.getRadius() < minX) {
          minX = cell.targetX - cell.getRadius();
        }
        if (cell.targetX + cell.getRadius() > maxX) {
          maxX = cell.targetX + cell.getRadius();
        }
        if (cell.targetY - cell.getRadius() < minY) {
          minY = cell.targetY - cell.getRadius();
        }
        if (cell.targetY + cell.getRadius() > maxY) {
          maxY = cell.targetY + cell.getRadius();
        }
      }
    }
    if (cellCount > 0) {
      posX = (maxX + minX) / 2.0F;
      posY = (maxY + minY) / 2.0F;
      float size = viewSizeFor(maxX - minX, maxY - minY);
      float smooth = smoothViewSize;
      if (smooth == 0.0F) {
        smoothViewSize = size;
      } else {
        smoothViewSize = smooth + (size - smooth) / 3.0F;
      }
    } else if (viewZoom >= 1.0F && zoomTimer == 0.0F) {
      posY = posX = worldSize / 2.0F;
      smoothViewSize = worldSize;
    } else {
      smoothViewSize = viewSize;
    }
    return viewSize = smoothViewSize;
  }

  /**
   * Replaces all flags at once and sets the speed penalty directly. A change in the invisibility
   * bit, in either direction, starts a 0.25 fade that update counts down.
   */
  void applyFlags(byte newFlags, byte penalty) {
    boolean wasInvisible = (flags & 0x20) != 0;
    boolean isInvisible = (newFlags & 0x20) != 0;
    flags = newFlags;
    // Fade whenever the invisibility flag changes.
    if (isInvisible && !wasInvisible) {
      fadeTime = 0.25F;
    } else if (!isInvisible && wasInvisible) {
      fadeTime = 0.25F;
    }
    speedPenalty = penalty;
  }

  /**
   * Advances the tick-based state: the shield, freeze and invisibility counters run down and clear
   * their flag bits at 0. cooldownTicks has no flag bit.
   */
  public void tick(GameMode mode) {
    int shield = shieldTicks;
    if (shield > 0) {
      shield--;
      shieldTicks = shield;
      if (shield <= 0) {
        shieldTicks = 0;
        flags &= ~1;
      }
    }
    int freeze = this.freezeTicks;
    if (freeze > 0) {
      freeze--;
      this.freezeTicks = freeze;
      if (freeze <= 0) {
        this.freezeTicks = 0;
        flags &= ~4;
      }
    }
    int cooldown = cooldownTicks;
    if (cooldown > 0) {
      cooldown--;
      cooldownTicks = cooldown;
      if (cooldown <= 0) {
        cooldownTicks = 0;
      }
    }
    int invisible = invisibleTicks;
    if (invisible > 0) {
      invisible--;
      invisibleTicks = invisible;
      if (invisible <= 0) {
        invisibleTicks = 0;
        flags &= ~0x20;
      }
    }
    // Finished penalties are gathered first and removed after the loop, because removing from the
    // map while iterating its key set would throw ConcurrentModificationException.
    List<Player> finished = new ArrayList<>(0);
    for (Player other : eatPenalties.keySet()) {
      EatPenalty penalty = eatPenalties.get(other);
      penalty.decay();
      if (penalty.factor == 1.0F) {
        finished.add(other);
      }
    }
    for (Player other : finished) {
      eatPenalties.remove(other);
    }
    // eatXpFactor recovers by 0.0025 a tick up to 1, so going from 0 to 1 takes 400 ticks.
    float factor = eatXpFactor;
    if (factor < 1.0F && (eatXpFactor = factor + 0.0025F) > 1.0F) {
      eatXpFactor = 1.0F;
    }
    // Walks the living range and stops at the first stopped cell. A cell with an orbiter zeroes
    // speedPenalty, and so does FFA_ULTRA or X12 whenever at least one cell is walked.
    for (int index = 0; index < cellCount; index++) {
      PlayerCell2 cell = cells[index];
      if (cell.isStopped()) {
        break;
      }
      if (cell.orbiter != null || mode == GameMode.FFA_ULTRA || mode == GameMode.X12) {
        speedPenalty = 0.0F;
      }
    }
  }

  /**
   * Advances per-frame state: skin phase, fades, animations and the cells. centerX and centerY end
   * up as the mean position of the cells still living.
   */
  public void update(float delta, boolean resetSpeed, GameMode mode, Random random, long time) {
    // The skin alternates every period. Example: 2.5 s is 2500 ms; at time 6000, 6000 / 2500 = 2
    // and 2 % 2 = 0 shows the main skin, while at 7600 the result 3 shows the alternate. A period
    // below 1 ms divides by 1 instead of 0.
    float period = skinCycleSeconds;
    if (period != 0.0F) {
      long periodMillis = (long) (period * 1000.0F);
      skinPhase = (byte) (int) (time / (periodMillis == 0L ? 1L : periodMillis) % 2L);
    } else {
      skinPhase = 0;
    }
    float fade = fadeTime;
    if (fade > 0.0F && (fadeTime = fade - delta) < 0.0F) {
      fadeTime = 0.0F;
    }
    float shield = shieldTime;
    if (shield > 0.0F && (shieldTime = shield - delta) < 0.0F) {
      shieldTime = 0.0F;
    }
    // resetSpeed zeroes the speed factor of the living cells and, in X10, the coins.
    if (resetSpeed) {
      for (int index = 0; index < cellCount; index++) {
        this.cells[index].speedFactor = 0.0F;
      }
      if (mode == GameMode.X10) {
        coins = 0.0F;
      }
    }
    if ((flags & 2) != 0) {
      outlineColor = TimeUtil.darken(color = GameLoop.randomColor(random));
    }
    // The animation starts when something sets it above 0. It then grows by delta each call until
    // it reaches 1.5, and the call after that resets it to 0. The achievement animation follows
    // the same cycle.
    if (levelUpAnimation == 1.5F) {
      levelUpAnimation = 0.0F;
    }
    float levelUp = levelUpAnimation;
    if (levelUp > 0.0F && (levelUpAnimation = levelUp + delta / 1.0F) > 1.5F) {
      levelUpAnimation = 1.5F;
    }
    if (achievementAnimation == 1.5F) {
      achievementAnimation = 0.0F;
    }
    float achievementProgress = achievementAnimation;
    if (achievementProgress > 0.0F && (achievementAnimation = achievementProgress + delta / 1.0F) > 1.5F) {
      achievementAnimation = 1.5F;
    }
    float lastCenterX = this.centerX;
    float lastCenterY = centerY;
    this.centerX = 0.0F;
    centerY = 0.0F;
    // Tests every slot. A cell whose targetRadius is 0 after advancing is removed, and the index
    // is stepped back so the cell swapped into that slot is processed too.
    for (int index = 0; index < this.cells.length; index++) {
      PlayerCell2 cell = this.cells[index];
      if (!cell.isStopped()) {
        cell.advance(delta);
        if (cell.targetRadius == 0.0F) {
          removeCell(index);
          index--;
        } else {
          this.centerX += cell.x;
          centerY += cell.y;
        }
      }
    }
    float sumX = this.centerX;
    int count = cellCount;
    // With no living cells the previous centre is kept, which also avoids dividing by zero.
    if (count == 0) {
      this.centerX = lastCenterX;
      centerY = lastCenterY;
      return;
    }
    this.centerX = sumX / count;
    centerY /= (float) count;
  }

  /**
   * Copies looks, flags, scores and some stats from another player into this one. The team is
   * looked up by type index in teams, and a missing or out-of-range team leaves none. Arrays and
   * objects are shared by reference.
   */
  void copyFrom(Player other, ColoredCell[] teams) {
    setColor(other.color);
    ColoredCell otherTeam = other.team;
    int teamIndex;
    if (otherTeam != null) {
      teamIndex = otherTeam.type;
    } else {
      teamIndex = -1;
    }
    if (teamIndex >= 0 && teamIndex < teams.length) {
      team = teams[teamIndex];
    } else {
      team = null;
    }
    name = other.name;
    nameStyle = other.nameStyle;
    nameEffect = other.nameEffect;
    nameBytes = other.nameBytes;
    skinData = other.skinData;
    skinFlags = other.skinFlags;
    skin = other.skin;
    skinId = other.skinId;
    altSkin = other.altSkin;
    altSkinId = other.altSkinId;
    skinCycleSeconds = other.skinCycleSeconds;
    pet = other.pet;
    petName = other.petName;
    petSkin = other.petSkin;
    secondPet = other.secondPet;
    secondPetName = other.secondPetName;
    secondPetSkin = other.secondPetSkin;
    particle = other.particle;
    particleVariant = other.particleVariant;
    halo = other.halo;
    hat = other.hat;
    ejectType = other.ejectType;
    flags = other.flags;
    score = other.score;
    altScore = other.altScore;
    rank = other.rank;
    speedPenalty = other.speedPenalty;
    shieldTime = other.shieldTime;
    accountStats.xp = other.accountStats.xp;
    stats.bestScore = other.stats.bestScore;
    xpMultiplier = other.xpMultiplier;
    playTime = other.playTime;
    plasmaMultiplier = other.plasmaMultiplier;
    joinTime = other.joinTime;
    clickMode = other.clickMode;
    lastScoreTime = other.lastScoreTime;
    lastPosition = other.lastPosition;
    coins = other.coins;
  }

  /**
   * NORMAL, SUPERMASSIVE together with NEBU, and TELEPORT each have their own counter. Every hole
   * resets lastHoleTime, from which checkAchievements measures the no-hole span, and a holeId of 0
   * leaves the previous id.
   */
  public void onHoleUsed(BlackHole hole, long time, int holeId) {
    if (!accountStats.enabled) {
      return;
    }
    switch (hole.holeType) {
      case NORMAL:
        stats.holes++;
        accountStats.holes++;
        break;
      case SUPERMASSIVE:
      case NEBU:
        stats.superHoles++;
        accountStats.superHoles++;
        break;
      case TELEPORT:
        stats.teleports++;
        accountStats.teleports++;
        break;
      default:
        break;
    }
    GameStats gameStats = stats;
    gameStats.lastHoleTime = time;
    if (holeId != 0) {
      gameStats.lastHoleId = holeId;
    }
  }

  /**
   * Sets the time compareTo uses, and keeps the streak as a best before restarting it, even for
   * disabled accounts. Activity time and pet ids are stored only for enabled ones.
   */
  public void finish(long time) {
    finishTime = time;
    GameStats gameStats = stats;
    gameStats.bestStreakXp = Math.max(xpStreak, gameStats.bestStreakXp);
    xpStreak = 0;
    if (!accountStats.enabled) {
      return;
    }
    GameStats finalStats = stats;
    finalStats.lastActiveTime = time;
    finalStats.petId = pet.id;
    finalStats.secondPetId = secondPet.id;
  }

  /**
   * Bots earn nothing and stop here. The per-victim penalty factor is read before this eat is
   * added to it, so this eat is divided by the factor left from earlier eats of the same victim.
   */
  public boolean onEatPlayer(Player victim, PlayerCell2 eaten, long time, Visibility visibility, Difficulty difficulty, PlayMode playMode,
      int tick, GameMode mode, Random random) {
    if (this instanceof Bot) {
      return false;
    }
    statEvents.add(new EatBlob());
    EatPenalty penalty = eatPenalties.get(victim);
    if (penalty == null) {
      penalty = new EatPenalty(1);
      eatPenalties.put(victim, penalty);
    }
    float factor = penalty.factor;
    penalty.add(eaten.getSmoothed());
    if (!accountStats.enabled) {
      return false;
    }
    // Base XP is the eaten cell's smoothed mass divided by that factor: nothing in X9 and half in
    // X15.
    int xp;
    switch (mode) {
      case X9:
        xp = 0;
        break;
      case X15:
        xp = (int) (eaten.getSmoothed() / factor) / 2;
        break;
      default:
        xp = (int) (eaten.getSmoothed() / factor);
        break;
    }
    // Bot victims in multiplayer divide the XP by difficulty. In a private game, a victim without
    // an account (accountId −1) gives a tenth.
    if (victim instanceof Bot) {
      if (playMode == PlayMode.MULTI) {
        // Difficulty ids: 0 EASY, 1 MEDIUM, 2 HARD, 3 IMPOSSIBLE.
        switch (difficulty.id) {
          case 0:
            xp /= 2;
            break;
          case 1:
            xp /= 4;
            break;
          case 2:
          case 3:
            xp /= 6;
            break;
          default:
            break;
        }
      }
    } else if (visibility == Visibility.PRIVATE && victim.accountId == -1) {
      xp /= 10;
    }
    // Example: smoothed mass 900 and factor 1.5 give 600; a HARD bot victim in multiplayer cuts it
    // to 100; eatXpFactor 0.5 leaves 50. While ignoredKills is above 0 the eat pays 0, and every
    // grant is capped at 2000 before boosts.
    int reward = (int) (xp * eatXpFactor);
    int ignored = this.ignoredKills;
    if (ignored > 0) {
      this.ignoredKills = ignored - 1;
      reward = 0;
    }
    addXp(reward <= 2000 ? reward : 2000, true, tick, playMode, mode);
    AccountStats account = accountStats;
    account.playersEaten++;
    account.massEaten = (long) (account.massEaten + eaten.getSmoothed());
    GameStats gameStats = stats;
    gameStats.playersEaten++;
    gameStats.massEaten = (int) (gameStats.massEaten + eaten.getSmoothed());
    GameStats comboStats = stats;
    // Kills more than 5000 ms apart restart the combo, and this kill then counts as 1.
    if (time - comboStats.lastKillTime >= 5000L) {
      comboStats.killCombo = 0;
    }
    comboStats.killCombo++;
    comboStats.lastKillTime = time;
    Avatar victimSkin = victim.skin;
    Avatar bounty = Avatar.BOUNTY;
    Avatar bountyAlt = Avatar.BOUNTY_ALT;
    // Eating a player who wears either bounty skin in either slot counts towards ShopItem.item33.
    if (victimSkin == bounty || victimSkin == bountyAlt || victim.altSkin == bounty || victim.altSkin == bountyAlt) {
      int bountyKills = ++comboStats.bountyKills;
      ShopItem achievement = ShopItem.item33;
      if (bountyKills >= achievement.cost && !accountStats.achievements.contains(achievement)) {
        pendingAchievements.add(achievement);
      }
    }
    // ShopItem.boosters tiers are checked against the kill combo, and ShopItem.bundles against
    // players eaten in this game.
    for (ShopItem achievement : ShopItem.boosters) {
      if (stats.killCombo >= achievement.cost && !accountStats.achievements.contains(achievement)) {
        pendingAchievements.add(achievement);
      }
    }
    for (ShopItem achievement : ShopItem.bundles) {
      if (stats.playersEaten >= achievement.cost && !accountStats.achievements.contains(achievement)) {
        pendingAchievements.add(achievement);
      }
    }
    if (accountStats.enabled && !stats.challengeCompleted && !challengeCompleted && challenge.equals(WinCondition.ABSORB_BLOBS)) {
      challengeProgress = stats.playersEaten;
    }
    if (!challengeCompleted && !stats.challengeCompleted && !challengeReached && challenge.equals(WinCondition.ABSORB_BLOBS) && stats.playersEaten >= challenge.target) {
      challengeReached = true;
    }
    return false;
  }

  /**
   * In X and X9 only dotsThisRound counts. Elsewhere an enabled account records the dot when
   * source is not 1 or the game is single-player, earning 5 XP, or 2 in FFA_ULTRA, X12 and X15.
   */
  public void onEatDot(GameMode mode, int tick, PlayMode playMode, int source) {
    dotsThisRound++;
    if (mode != GameMode.X && mode != GameMode.X9) {
      AccountStats account = accountStats;
      if (account.enabled && (source != 1 || playMode == PlayMode.SINGLE)) {
        GameStats gameStats = stats;
        gameStats.dotsEaten++;
        gameStats.massEaten++;
        account.dotsEaten += 1L;
        account.massEaten += 1L;
        addXp(mode != GameMode.FFA_ULTRA && mode != GameMode.X12 && mode != GameMode.X15 ? 5 : 2, true, tick, playMode, mode);
        if (accountStats.enabled && !stats.challengeCompleted && !challengeCompleted && challenge.equals(WinCondition.COLLECT_DOTS)) {
          challengeProgress = stats.dotsEaten;
        }
        // ShopItem.item105 is not offered to clients below version 491.
        for (ShopItem achievement : ShopItem.coinPacks) {
          if (achievement == ShopItem.item105 && client.version < 491) {
            continue;
          }
          AccountStats current = accountStats;
          if (current.dotsEaten >= achievement.cost && !current.achievements.contains(achievement)) {
            pendingAchievements.add(achievement);
          }
        }
        if (!challengeCompleted && !stats.challengeCompleted && !challengeReached && challenge.equals(WinCondition.COLLECT_DOTS) && stats.dotsEaten >= challenge.target) {
          challengeReached = true;
        }
      }
    }
  }

  /**
   * Counts the mass and the eat under the same mode and source rules as onEatDot. The XP equals
   * the mass, halved in FFA_ULTRA, X12 and X15.
   */
  public void onEatMass(int mass, GameMode mode, int tick, PlayMode playMode, int source) {
    statEvents.add(new EatSmbh());
    if (mode != GameMode.X && mode != GameMode.X9) {
      AccountStats account = accountStats;
      if (account.enabled && (source != 1 || playMode == PlayMode.SINGLE)) {
        GameStats gameStats = stats;
        gameStats.massEaten += mass;
        gameStats.massEats++;
        account.massEaten += (long) mass;
        account.massEats++;
        addXp(mode == GameMode.FFA_ULTRA || mode == GameMode.X12 || mode == GameMode.X15 ? mass / 2 : mass, true, tick, playMode, mode);
      }
    }
  }

  /**
   * Adds the blob's getThrottle value to mass eaten in both stat sets; it earns no XP.
   */
  public void onEatMassBlob(PlayerCell blob) {
    statEvents.add(new EatServerBlobPacket());
    if (!accountStats.enabled) {
      return;
    }
    GameStats gameStats = stats;
    gameStats.massEaten = (int) (gameStats.massEaten + blob.getThrottle());
    AccountStats account = accountStats;
    account.massEaten = (long) (account.massEaten + blob.getThrottle());
  }

  /**
   * In X3 every pickup adds a point before anything else, and with source 1 outside single-player
   * nothing further counts. Enabled accounts outside X and X9 take the switch below and return;
   * everyone else gets only the round counters and, in X10, coins.
   */
  public void onPickUpItem(ParticleType2 item, GameMode mode, int tick, Random random, boolean doubled, PlayMode playMode, int source) {
    if (mode == GameMode.X3) {
      score++;
    }
    if (source == 1 && playMode != PlayMode.SINGLE) {
      return;
    }
    boolean enabled = accountStats.enabled;
    int rarePlasmaRoll = 4;
    int rareXpRoll = 3;
    if (enabled && mode != GameMode.X && mode != GameMode.X9) {
      // Each item gives 15 XP, or 7 in FFA_ULTRA, X12 and X15.
      int itemXp;
      if (mode != GameMode.FFA_ULTRA && mode != GameMode.X12 && mode != GameMode.X15) {
        itemXp = 15;
      } else {
        itemXp = 7;
      }
      switch (item) {
        case COIN: {
          addPlasma(1, true, doubled, playMode, mode);
          stats.massEaten += 3;
          accountStats.massEaten += 3L;
          addXp(itemXp, true, tick, playMode, mode);
          break;
        }
        // Each seasonal item counts in both stat sets, adds 3 mass, grants itemXp and checks its
        // three account tiers; NEBULA also pays one boosted plasma.
        case NEBULA: {
          itemsThisRound++;
          GameStats gameStats = stats;
          gameStats.nebulas++;
          gameStats.massEaten += 3;
          AccountStats account = accountStats;
          account.nebulas++;
          account.massEaten += 3L;
          addXp(itemXp, true, tick, playMode, mode);
          AccountStats total = accountStats;
          if (total.nebulas >= ShopItem.item77.cost && !total.achievements.contains(ShopItem.item77)) {
            pendingAchievements.add(ShopItem.item77);
          }
          if (total.nebulas >= ShopItem.item78.cost && !total.achievements.contains(ShopItem.item78)) {
            pendingAchievements.add(ShopItem.item78);
          }
          if (total.nebulas >= ShopItem.item79.cost && !total.achievements.contains(ShopItem.item79)) {
            pendingAchievements.add(ShopItem.item79);
          }
          addPlasma(1, true, doubled, playMode, mode);
          break;
        }
        // A 5 % roll picks the rare 1000 plasma, otherwise 100. The grant is boosted, and clients
        // at version 455 or above are told the amount credited.
        case CAKE_PLASMA: {
          int plasma = addPlasma(plasmaReward(!(random.nextFloat() < 0.05F) ? 2 : rarePlasmaRoll), true, doubled, playMode, mode);
          if (client.version >= 455) {
            scoreEvents.add(new PlasmaRewardPacket(plasma, 0, client.version));
          }
          break;
        }
        // A 5 % roll picks the rare 10000 XP, otherwise 1000. The grant is unboosted, so it leaves
        // the streak untouched.
        case CAKE_XP: {
          if (!(random.nextFloat() < 0.05F)) {
            rareXpRoll = 1;
          }
          addXp(xpReward(rareXpRoll), false, tick, playMode, mode);
          if (client.version >= 455) {
            scoreEvents.add(new PlasmaRewardPacket(0, xpReward(rareXpRoll), client.version));
          }
          break;
        }
        case PUMPKIN: {
          itemsThisRound++;
          GameStats gameStats = stats;
          gameStats.pumpkins++;
          gameStats.massEaten += 3;
          AccountStats account = accountStats;
          account.pumpkins++;
          account.massEaten += 3L;
          addXp(itemXp, true, tick, playMode, mode);
          AccountStats total = accountStats;
          if (total.pumpkins >= ShopItem.item44.cost && !total.achievements.contains(ShopItem.item44)) {
            pendingAchievements.add(ShopItem.item44);
          }
          if (total.pumpkins >= ShopItem.item92.cost && !total.achievements.contains(ShopItem.item92)) {
            pendingAchievements.add(ShopItem.item92);
          }
          if (total.pumpkins >= ShopItem.item93.cost && !total.achievements.contains(ShopItem.item93)) {
            pendingAchievements.add(ShopItem.item93);
          }
          break;
        }
        case LEAF: {
          itemsThisRound++;
          GameStats gameStats = stats;
          gameStats.leaves++;
          gameStats.massEaten += 3;
          AccountStats account = accountStats;
          account.leaves++;
          account.massEaten += 3L;
          addXp(itemXp, true, tick, playMode, mode);
          AccountStats total = accountStats;
          if (total.leaves >= ShopItem.item46.cost && !total.achievements.contains(ShopItem.item46)) {
            pendingAchievements.add(ShopItem.item46);
          }
          if (total.leaves >= ShopItem.item47.cost && !total.achievements.contains(ShopItem.item47)) {
            pendingAchievements.add(ShopItem.item47);
          }
          if (total.leaves >= ShopItem.item94.cost && !total.achievements.contains(ShopItem.item94)) {
            pendingAchievements.add(ShopItem.item94);
          }
          break;
        }
        case PRESENT: {
          itemsThisRound++;
          GameStats gameStats = stats;
          gameStats.presents++;
          gameStats.massEaten += 3;
          AccountStats account = accountStats;
          account.presents++;
          account.massEaten += 3L;
          addXp(itemXp, true, tick, playMode, mode);
          AccountStats total = accountStats;
          if (total.presents >= ShopItem.item57.cost && !total.achievements.contains(ShopItem.item57)) {
            pendingAchievements.add(ShopItem.item57);
          }
          if (total.presents >= ShopItem.item58.cost && !total.achievements.contains(ShopItem.item58)) {
            pendingAchievements.add(ShopItem.item58);
          }
          if (total.presents >= ShopItem.item59.cost && !total.achievements.contains(ShopItem.item59)) {
            pendingAchievements.add(ShopItem.item59);
          }
          break;
        }
        case SNOWFLAKE: {
          itemsThisRound++;
          GameStats gameStats = stats;
          gameStats.snowflakes++;
          gameStats.massEaten += 3;
          AccountStats account = accountStats;
          account.snowflakes++;
          account.massEaten += 3L;
          addXp(itemXp, true, tick, playMode, mode);
          AccountStats total = accountStats;
          if (total.snowflakes >= ShopItem.item48.cost && !total.achievements.contains(ShopItem.item48)) {
            pendingAchievements.add(ShopItem.item48);
          }
          if (total.snowflakes >= ShopItem.item49.cost && !total.achievements.contains(ShopItem.item49)) {
            pendingAchievements.add(ShopItem.item49);
          }
          if (total.snowflakes >= ShopItem.item50.cost && !total.achievements.contains(ShopItem.item50)) {
            pendingAchievements.add(ShopItem.item50);
          }
          break;
        }
        case BEAD: {
          itemsThisRound++;
          GameStats gameStats = stats;
          gameStats.beads++;
          gameStats.massEaten += 3;
          AccountStats account = accountStats;
          account.beads++;
          account.massEaten += 3L;
          addXp(itemXp, true, tick, playMode, mode);
          AccountStats total = accountStats;
          if (total.beads >= ShopItem.item65.cost && !total.achievements.contains(ShopItem.item65)) {
            pendingAchievements.add(ShopItem.item65);
          }
          if (total.beads >= ShopItem.item66.cost && !total.achievements.contains(ShopItem.item66)) {
            pendingAchievements.add(ShopItem.item66);
          }
          if (total.beads >= ShopItem.item67.cost && !total.achievements.contains(ShopItem.item67)) {
            pendingAchievements.add(ShopItem.item67);
          }
          break;
        }
        case EGG: {
          itemsThisRound++;
          GameStats gameStats = stats;
          gameStats.eggs++;
          gameStats.massEaten += 3;
          AccountStats account = accountStats;
          account.eggs++;
          account.massEaten += 3L;
          addXp(itemXp, true, tick, playMode, mode);
          AccountStats total = accountStats;
          if (total.eggs >= ShopItem.item68.cost && !total.achievements.contains(ShopItem.item68)) {
            pendingAchievements.add(ShopItem.item68);
          }
          if (total.eggs >= ShopItem.item69.cost && !total.achievements.contains(ShopItem.item69)) {
            pendingAchievements.add(ShopItem.item69);
          }
          if (total.eggs >= ShopItem.item70.cost && !total.achievements.contains(ShopItem.item70)) {
            pendingAchievements.add(ShopItem.item70);
          }
          break;
        }
        case RAINDROP: {
          itemsThisRound++;
          GameStats gameStats = stats;
          gameStats.raindrops++;
          gameStats.massEaten += 3;
          AccountStats account = accountStats;
          account.raindrops++;
          account.massEaten += 3L;
          addXp(itemXp, true, tick, playMode, mode);
          AccountStats total = accountStats;
          if (total.raindrops >= ShopItem.item74.cost && !total.achievements.contains(ShopItem.item74)) {
            pendingAchievements.add(ShopItem.item74);
          }
          if (total.raindrops >= ShopItem.item75.cost && !total.achievements.contains(ShopItem.item75)) {
            pendingAchievements.add(ShopItem.item75);
          }
          if (total.raindrops >= ShopItem.item76.cost && !total.achievements.contains(ShopItem.item76)) {
            pendingAchievements.add(ShopItem.item76);
          }
          break;
        }
        case CANDY: {
          itemsThisRound++;
          GameStats gameStats = stats;
          gameStats.candies++;
          gameStats.massEaten += 3;
          AccountStats account = accountStats;
          account.candies++;
          account.massEaten += 3L;
          addXp(itemXp, true, tick, playMode, mode);
          AccountStats total = accountStats;
          if (total.candies >= ShopItem.item80.cost && !total.achievements.contains(ShopItem.item80)) {
            pendingAchievements.add(ShopItem.item80);
          }
          if (total.candies >= ShopItem.item81.cost && !total.achievements.contains(ShopItem.item81)) {
            pendingAchievements.add(ShopItem.item81);
          }
          if (total.candies >= ShopItem.item82.cost && !total.achievements.contains(ShopItem.item82)) {
            pendingAchievements.add(ShopItem.item82);
          }
          break;
        }
        case SUN: {
          itemsThisRound++;
          GameStats gameStats = stats;
          gameStats.suns++;
          gameStats.massEaten += 3;
          AccountStats account = accountStats;
          account.suns++;
          account.massEaten += 3L;
          addXp(itemXp, true, tick, playMode, mode);
          AccountStats total = accountStats;
          if (total.suns >= ShopItem.item83.cost && !total.achievements.contains(ShopItem.item83)) {
            pendingAchievements.add(ShopItem.item83);
          }
          if (total.suns >= ShopItem.item84.cost && !total.achievements.contains(ShopItem.item84)) {
            pendingAchievements.add(ShopItem.item84);
          }
          if (total.suns >= ShopItem.item85.cost && !total.achievements.contains(ShopItem.item85)) {
            pendingAchievements.add(ShopItem.item85);
          }
          break;
        }
        case MOON: {
          itemsThisRound++;
          GameStats gameStats = stats;
          gameStats.moons++;
          gameStats.massEaten += 3;
          AccountStats account = accountStats;
          account.moons++;
          account.massEaten += 3L;
          addXp(itemXp, true, tick, playMode, mode);
          AccountStats total = accountStats;
          if (total.moons >= ShopItem.item86.cost && !total.achievements.contains(ShopItem.item86)) {
            pendingAchievements.add(ShopItem.item86);
          }
          if (total.moons >= ShopItem.item87.cost && !total.achievements.contains(ShopItem.item87)) {
            pendingAchievements.add(ShopItem.item87);
          }
          if (total.moons >= ShopItem.item88.cost && !total.achievements.contains(ShopItem.item88)) {
            pendingAchievements.add(ShopItem.item88);
          }
          break;
        }
        case NOTE: {
          itemsThisRound++;
          GameStats gameStats = stats;
          gameStats.notes++;
          gameStats.massEaten += 3;
          AccountStats account = accountStats;
          account.notes++;
          account.massEaten += 3L;
          addXp(itemXp, true, tick, playMode, mode);
          AccountStats total = accountStats;
          if (total.notes >= ShopItem.item89.cost && !total.achievements.contains(ShopItem.item89)) {
            pendingAchievements.add(ShopItem.item89);
          }
          if (total.notes >= ShopItem.item90.cost && !total.achievements.contains(ShopItem.item90)) {
            pendingAchievements.add(ShopItem.item90);
          }
          if (total.notes >= ShopItem.item91.cost && !total.achievements.contains(ShopItem.item91)) {
            pendingAchievements.add(ShopItem.item91);
          }
          break;
        }
        // BIGDOT counts as a dot, not an item, and adds 3 mass.
        case BIGDOT: {
          dotsThisRound++;
          GameStats gameStats = stats;
          gameStats.dotsEaten++;
          AccountStats account = accountStats;
          account.dotsEaten += 1L;
          gameStats.massEaten += 3;
          account.massEaten += 3L;
          addXp(itemXp, true, tick, playMode, mode);
          break;
        }
        default:
          break;
      }
      return;
    }
    // Outside the accounting path, only the matching round counter moves.
    if (item == ParticleType2.COIN) {
      plasmaThisRound++;
    } else if (item == ParticleType2.BIGDOT) {
      dotsThisRound++;
    } else {
      itemsThisRound++;
    }
    // In X10, coins, nebulas and plasma cakes still pay unboosted coins through addPlasma.
    if (mode == GameMode.X10) {
      switch (item) {
        case COIN:
        case NEBULA: {
          addPlasma(1, false, false, playMode, mode);
          break;
        }
        case CAKE_PLASMA: {
          addPlasma(plasmaReward(!(random.nextFloat() < 0.05F) ? 2 : rarePlasmaRoll), false, false, playMode, mode);
          break;
        }
        default:
          break;
      }
    }
  }

  /**
   * Queues an AccoladePacket. Under the same mode and source rules as onEatDot it grants the
   * amount as XP, halved in FFA_ULTRA, X12 and X15, and checks the account bonus count against
   * ShopItem.item34.
   */
  public void onBonus(int amount, GameMode mode, int tick, PlayMode playMode, int source) {
    statEvents.add(new AccoladePacket(playerId));
    if (mode != GameMode.X && mode != GameMode.X9 && accountStats.enabled && (source != 1 || playMode == PlayMode.SINGLE)) {
      addXp(mode == GameMode.FFA_ULTRA || mode == GameMode.X12 || mode == GameMode.X15 ? amount / 2 : amount, true, tick, playMode, mode);
      stats.bonuses++;
      AccountStats account = accountStats;
      int count = ++account.bonuses;
      ShopItem achievement = ShopItem.item34;
      if (count >= achievement.cost && !account.achievements.contains(achievement)) {
        pendingAchievements.add(achievement);
      }
    }
  }

  /**
   * The eject count also feeds the no-split achievement in updateScore.
   */
  public void onEject(float mass) {
    AccountStats account = accountStats;
    if (!account.enabled) {
      return;
    }
    GameStats gameStats = stats;
    gameStats.massEjected = (int) (gameStats.massEjected + mass);
    gameStats.ejects++;
    account.massEjected = (long) (account.massEjected + mass);
    account.ejects++;
  }

  /**
   * Sets every time marker to the spawn time, so the spans checkAchievements measures start again
   * from 0 at each spawn.
   */
  public void onSpawn(long time) {
    if (!accountStats.enabled) {
      return;
    }
    GameStats gameStats = stats;
    gameStats.spawnTime = time;
    gameStats.lastDeathTime = time;
    gameStats.lastHoleTime = time;
    gameStats.lastKillTime = time;
    gameStats.lastActiveTime = time;
  }

  /**
   * Roll 2 gives 100, roll 4 gives 1000, and any other roll gives 0.
   */
  private static int plasmaReward(int roll) {
    if (roll != 2) {
      if (roll != 4) {
        return 0;
      }
      return 1000;
    }
    return 100;
  }

  /**
   * Roll 1 gives 1000, roll 3 gives 10000, and any other roll gives 0.
   */
  private static int xpReward(int roll) {
    if (roll != 1) {
      if (roll != 3) {
        return 0;
      }
      return 10000;
    }
    return 1000;
  }
}
