package game;

import app.game.GameMode;
import app.game.Theme;
import app.game.Visibility;
import java.util.HashSet;
import java.util.Set;
import app.game.ShopItem;

/**
 * One player's figures for the current game: what the player did, when, and the achievements
 * unlocked during it. reset starts a new game for the given account and name.
 */
public class GameStats {
  public int accountId;
  public GameMode mode;
  public Visibility visibility;
  public String name;
  public Theme nameStyle;
  public byte[] nameData;
  public boolean registered;
  public boolean completed;
  public boolean won;
  public boolean matchWon;
  public boolean challengeCompleted;
  public long xp;
  public int plasma;
  public int massEaten;
  public int massEjected;
  public int deaths;
  public int actions;
  public int splits;
  public int merges;
  public int ejects;
  public int biggestCell;
  public int bestScore;
  public int bestStreakXp;
  public int massEats;
  public int holes;
  public int superHoles;
  public int teleports;
  public int lastHoleId;
  public int playersEaten;
  public int dotsEaten;
  public int killCombo;
  public int bountyKills;
  public int bonuses;
  public int nebulas;
  public int pumpkins;
  public int leaves;
  public int presents;
  public int snowflakes;
  public int beads;
  public int eggs;
  public int raindrops;
  public int candies;
  public int suns;
  public int moons;
  public int notes;
  public byte petId;
  public byte secondPetId;
  public long spawnTime;
  public long lastDeathTime;
  public long lastHoleTime;
  public long lastKillTime;
  public long lastActiveTime;
  public Set<ShopItem> achievements = new HashSet<>();

  public GameStats(int accountId, GameMode mode, Visibility visibility, String name, Theme nameStyle, byte[] nameData,
      boolean registered) {
    reset(accountId, mode, visibility, name, nameStyle, nameData, registered);
  }

  public void reset(int accountId, GameMode mode, Visibility visibility, String name, Theme nameStyle, byte[] nameData,
      boolean registered) {
    this.accountId = accountId;
    this.mode = mode;
    this.visibility = visibility;
    this.name = name;
    this.nameStyle = nameStyle;
    this.nameData = nameData;
    this.registered = registered;
    completed = won = matchWon = challengeCompleted = false;
    xp = 0L;
    plasma = massEaten = massEjected = deaths = actions = splits = merges = ejects = 0;
    biggestCell = bestScore = bestStreakXp = massEats = holes = superHoles = teleports = lastHoleId = 0;
    playersEaten = dotsEaten = killCombo = bountyKills = bonuses = 0;
    nebulas = pumpkins = leaves = presents = snowflakes = beads = eggs = raindrops = candies = suns = moons = notes = 0;
    petId = secondPetId = -1;
    spawnTime = lastDeathTime = lastHoleTime = lastKillTime = lastActiveTime = System.currentTimeMillis();
    achievements.clear();
  }
}
