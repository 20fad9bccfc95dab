/*
 * Keeps sparks in a fixed pool with five per team slot, covering teamIndex 0..99. spawn re-arms at
 * most one idle spark per call and rate-limits each slot. update turns live sparks and fades them
 * near the end of their 500-unit life. Both methods compare times against startTime, so they must
 * share one clock.
 */
package software.torrozo.nebulous.views;

import java.util.Random;

import app.game.PlayerCell;
import render.Spark;

public class ParticlePool
{
    public Random R = new Random(System.nanoTime());
    // 100 slots, five particles each
    public Spark[][] particles = new Spark[100][5];
    public long[] lastSpawnTimes = new long[100];

    public ParticlePool()
    {
        for (int i = 0; i < 100; i++)
        {
            for (int j = 0; j < 5; j++)
                particles[i][j] = new Spark();
        }
    }

    public void spawn(long time, PlayerCell cell)
    {
        // Team indices outside the slots are ignored, and a slot spawns again only after 100 has
        // passed since its last spawn.
        if (cell.teamIndex < 0 || cell.teamIndex >= 100) return;
        if (time - lastSpawnTimes[cell.teamIndex] < 100L) return;

        for (int i = 0; i < 5; i++)
        {
            Spark p = particles[cell.teamIndex][i];

            // Reuses the first spark older than 500; if all five are still live, nothing spawns
            // and the slot's spawn time stays unchanged.
            if (time - p.startTime > 500L)
            {
                p.startTime = time;
                p.source = cell;

                // spin falls in [4π, 8π) and angle falls in [0, 2π).
                p.spin = (R.nextFloat() + 1.0f) * 12.566371f;
                GameView.toGlColor(p.color, cell.colorBorder);
                p.speed = cell.radius * 2;
                p.angle = R.nextFloat() * 6.2831855f;

                lastSpawnTimes[cell.teamIndex] = time;
                break;
            }
        }
    }

    public void update(long time, float dt)
    {
        for (int i = 0; i < 100; i++)
        {
            for (int j = 0; j < 5; j++)
            {
                Spark p = particles[i][j];
                long life = 500L - (time - p.startTime);

                if (life > 0)
                {
                    p.angle -= p.spin * dt;

                    // Alpha fades linearly over the last 200 of life, so life 100 gives 0.5;
                    // expired sparks are left untouched.
                    if (life < 200L)
                    {
                        p.color[3] = life / 200.0f;
                    }
                }
            }
        }
    }
}
