/*
 * Randomises one particle's start. startX is in [-1, 1); startY is either random in that range or
 * 1.05; phase is in [0, 2π); tilt is in [-π/2, π/2); tint is in [0, 182/255). One shared draw sets
 * both fadeRate (-0.05 to -0.2) and speed (0.005 to 0.025), so faster seeds also fade faster.
 */
package software.torrozo.nebulous.views;

import java.util.Random;

import app.overlay.AsyncTexture;

class ParticleSeed
{
    public final AsyncTexture layer;
    public float startX;
    public float startY;
    public float phase;
    public final float tilt;
    public final float fadeRate;
    public final float speed;
    public final float tint;

    ParticleSeed(Random rand, boolean randomY, AsyncTexture layer)
    {
        this.layer = layer;
        this.startX = rand.nextFloat() * 2f - 1f;
        this.startY = randomY ? rand.nextFloat() * 2f - 1f : 1.05f;
        this.phase = rand.nextFloat() * 3.1415927f * 2f;
        this.tilt = (rand.nextFloat() * 2f - 1f) * 1.5707964f;

        float fadeFactor = rand.nextFloat();
        this.fadeRate = -0.05f - 0.15f * fadeFactor;
        this.speed = 0.01f / 2 + 0.02f * fadeFactor;
        this.tint = rand.nextFloat() * 182f / 255f;
    }
}
