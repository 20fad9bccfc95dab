package game;

import app.game.ColoredCell;
import app.game.GameLoop;
import app.game.GameMode;
import app.game.Ornament;
import app.game.PlayerCell2;
import app.game.Rank;
import app.game.Visibility;
import java.util.Random;
import net.ixvevel.Endpoint;

/**
 * A computer player of a local room. It plays with the same cells and rules as a person; instead
 * of input from a client, steer picks where its cells head: towards the nearest food or smaller
 * cell, away from a bigger cell close by.
 */
public class Bot extends Player {
  public final Bot[] bots;
  /** Turn of the bot's disc as the renderer draws it in X13 and CAMPAIGN; it does not turn yet. */
  public float angle;
  private final Random random;

  public Bot(Random random, float arenaSize, Bot[] bots, GameMode mode, ColoredCell team) {
    this.bots = bots;
    this.random = random;
    // Bots have no connection; their ids count down from -1 so they never meet a client's id.
    int index = 0;
    while (index < bots.length && bots[index] != null) {
      index++;
    }
    float spawnX = random.nextFloat() * arenaSize;
    float spawnY = random.nextFloat() * arenaSize;
    init(new Endpoint(), -1, GameLoop.negativeIds[index % GameLoop.negativeIds.length], spawnX, spawnY, mode,
        Visibility.PUBLIC, "", new byte[0], false, Rank.INVALID, 0L, 0L, index, 16, random, false);
    this.name = GameLoop.cellNames[(index + random.nextInt(GameLoop.cellNames.length)) % GameLoop.cellNames.length];
    this.team = team;
  }

  /**
   * Sets targetX and targetY from what is around the bot's largest cell: flee the nearest bigger
   * cell within 30 units of its edge, else chase the nearest cell it can eat, else the nearest
   * food, else wander.
   */
  public void steer(GameLoop world) {
    PlayerCell2 own = getLargestCell();
    if (own == null || own.isStopped()) {
      return;
    }
    float x = own.targetX;
    float y = own.targetY;
    float bestPrey = Float.MAX_VALUE;
    float preyX = 0.0F;
    float preyY = 0.0F;
    for (Player other : world.players) {
      if (other == this || !other.playing || (team != null && other.team == team)) {
        continue;
      }
      for (int i = 0; i < other.cellCount; i++) {
        PlayerCell2 cell = other.cells[i];
        float dx = cell.targetX - x;
        float dy = cell.targetY - y;
        float dist = (float) Math.sqrt(dx * dx + dy * dy);
        if (cell.getMass() > own.getMass() * 1.25F && dist - cell.getRadius() - own.getRadius() < 30.0F) {
          // Run the other way from the threat.
          targetX = x - dx;
          targetY = y - dy;
          return;
        }
        if (own.getMass() > cell.getMass() * 1.25F && dist < bestPrey) {
          bestPrey = dist;
          preyX = cell.targetX;
          preyY = cell.targetY;
        }
      }
    }
    if (bestPrey < Float.MAX_VALUE) {
      targetX = preyX;
      targetY = preyY;
      return;
    }
    float bestFood = Float.MAX_VALUE;
    for (Ornament food : world.foods) {
      float dx = food.targetX - x;
      float dy = food.targetY - y;
      float dist = dx * dx + dy * dy;
      if (dist < bestFood) {
        bestFood = dist;
        targetX = food.targetX;
        targetY = food.targetY;
      }
    }
    if (bestFood == Float.MAX_VALUE) {
      targetX = random.nextFloat() * world.arenaSize;
      targetY = random.nextFloat() * world.arenaSize;
    }
  }
}
