package game;

import java.util.HashSet;
import java.util.Set;
import app.game.ShopItem;

/**
 * A signed-in player's running totals over all games, and the achievements already unlocked.
 * Nothing is counted while enabled is false (guests and bots).
 */
public class AccountStats {
  public boolean enabled;
  public long xp;
  public long massEaten;
  public long massEjected;
  public int plasma;
  public int deaths;
  public int actions;
  public int splits;
  public int merges;
  public int ejects;
  public int gamesCompleted;
  public int wins;
  public int matchWins;
  public int biggestCell;
  public int bestScore;
  public int bestStreakXp;
  public int holes;
  public int superHoles;
  public int teleports;
  public int playersEaten;
  public int dotsEaten;
  public int massEats;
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
  public Set<ShopItem> achievements = new HashSet<>();

  public void reset() {
    enabled = false;
    xp = massEaten = massEjected = 0L;
    plasma = deaths = actions = splits = merges = ejects = gamesCompleted = wins = matchWins = 0;
    biggestCell = bestScore = bestStreakXp = holes = superHoles = teleports = 0;
    playersEaten = dotsEaten = massEats = bonuses = 0;
    nebulas = pumpkins = leaves = presents = snowflakes = beads = eggs = raindrops = candies = suns = moons = notes = 0;
    achievements.clear();
  }
}
