package app.render;

import app.game.PlayerCell2;

/**
 * The animation of an effect of the given type on one cell of a player, from startTime to endTime
 * (ms): the renderer sets its decal's rotation, offset, alpha and scale from the elapsed part of
 * its life.
 */
public final class SlotAnimation extends Decal {
    public final game.Player army;
    public final ParticleSpawner cellGroup;
    public final PlayerCell2 unit;
    public final SpriteEffect sprite;
    public final long startTime;
    public final long endTime;
    public final int effectType;

    public SlotAnimation(game.Player army, ParticleSpawner cellGroup, PlayerCell2 unit, SpriteEffect sprite, long startTime,
            long endTime, int effectType) {
        this.army = army;
        this.cellGroup = cellGroup;
        this.unit = unit;
        this.sprite = sprite;
        this.startTime = startTime;
        this.endTime = endTime;
        this.effectType = effectType;
        this.type = effectType;
    }

    /**
     * Scale and alpha for the given part of the life (0 to 1): growing over the first tenth, full
     * until three quarters, then shrinking to nothing.
     */
    public void advance(float progress) {
        if (progress < 0.1F) {
            scale = alpha = progress * 10.0F;
        } else if (progress < 0.75F) {
            scale = 1.0F;
            alpha = 1.0F;
        } else {
            scale = 1.0F - (progress - 0.75F) / 0.25F;
            alpha = 1.0F;
        }
    }
}
