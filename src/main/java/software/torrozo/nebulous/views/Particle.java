/*
 * Animates one timed effect. animate turns time into progress, the elapsed fraction of
 * startTime..endTime, and then picks a curve by type to set rotation, offset, scale and alpha.
 * Every branch rewrites all five on each call. Types without their own case use applyFade's grow,
 * hold and shrink pattern.
 */
package software.torrozo.nebulous.views;

import app.action.EmotePacket;

import app.game.MathUtil;

class Particle
{
    float alpha;
    float offsetX;
    float offsetY;
    float rotation;
    float scale;
    final TeamView source;
    final Rope layer;
    private final long startTime;
    final long endTime;
    final byte type;

    Particle(TeamView source, Rope layer, long startTime, long endTime, byte type, int playerColor)
    {
        this.source = source;
        this.layer = layer;
        this.startTime = startTime;
        this.endTime = endTime;
        this.type = type;
    }

    /**
     * Below 0.1, scale and alpha ramp up together (0.05 gives 0.5); up to 0.75 both hold at 1;
     * after that, scale falls to 0 at progress 1 (0.875 gives 0.5) while alpha stays 1.
     */
    private void applyFade(float progress)
    {
        if (progress < 0.1f)
        {
            this.scale = this.alpha = progress * 10f;
        }
        else if (progress < 0.75f)
        {
            this.scale = 1.f;
            this.alpha = 1.f;
        }
        else
        {
            this.scale = 1.f - ((progress - 0.75f) / 0.25f);
            this.alpha = 1.f;
        }
    }

    public void animate(long time)
    {
        long lifetime = endTime - startTime;
        long timeAlive = time - startTime;
        // For example start 1000, end 3000 and time 1500 give 0.25. Progress is not clamped, and a
        // zero-length window yields NaN or infinity instead of throwing.
        float progress = ((float) timeAlive) / ((float) lifetime);

        switch (type)
        {
            // Makes one full turn while growing over the first third (progress 1/6 gives rotation
            // π and scale 0.5), then holds and shrinks as in applyFade.
            case 3:
                this.offsetX = 0f;
                this.offsetY = 0f;

                if (progress < 1f / 3)
                {
                    float scaled = progress * 3f;
                    this.rotation = 3.1415927f * scaled * 2f;
                    this.scale = scaled;
                    this.alpha = scaled;
                }
                else if (progress < 3 / 4f)
                {
                    this.rotation = 0f;
                    this.scale = 1.f;
                    this.alpha = 1.f;
                }
                else
                {
                    this.rotation = 0f;
                    this.scale = 1.f - ((progress - 0.75f) / 0.25f);
                    this.alpha = 1.f;
                }
                break;
            // Alpha follows (1 - cos(6π·progress)) / 2, which gives three pulses: 0 at 0, 1/3, 2/3
            // and 1, and peaks at 1/6, 1/2 and 5/6.
            case 8:
                this.rotation = 0f;
                this.offsetX = 0f;
                this.offsetY = 0f;
                this.scale = 1.f;
                this.alpha = (-MathUtil.cosine(progress * 3.1415927f * 2f * 3f) + 1f) / 2f;
                break;
            case 12:
                this.rotation = MathUtil.lerp(progress, 0f, -0.3926991f);
                this.offsetX = 0f;
                this.offsetY = 0f;
                applyFade(progress);
                break;
            // offsetY is a sawtooth that repeats every 0.1 of progress, falling from 0.05 toward
            // -0.05; for example 0.23 gives 0.05 - 0.03 = 0.02.
            case 16:
                this.rotation = 0f;
                this.offsetX = 0f;
                this.offsetY = 0.05f - (progress % 0.10f);
                applyFade(progress);
                break;
            // Only the first half drives offsetY, using lerp between 0.6 and 0 at twice the rate;
            // from 0.5 onward offsetY is 0.
            case 17:
                this.rotation = 0f;
                this.offsetX = 0f;
                this.scale = 1.f;
                this.alpha = 1.f;
                this.offsetY = progress < 0.5f ? MathUtil.lerp(progress * 2f, 0.6f, 0.f) : 0.f;
                break;
            case 22:
                this.rotation = 0f;
                this.offsetX = 0f;
                this.offsetY = 0f;

                if (progress < 1f / 6)
                {
                    float scaled = progress * 6f;
                    this.alpha = MathUtil.lerp(scaled, 1.3f, 0.9f);
                    this.scale = MathUtil.lerp(scaled, 0f, 1f);
                }
                else
                {
                    this.alpha = 0.9f;
                    this.scale = 1.f;
                }
                break;
            case 24:
                this.rotation = 0f;
                this.offsetX = 0f;
                this.offsetY = 0f;
                this.scale = MathUtil.lerp(progress, 1f, 0f);
                this.alpha = MathUtil.lerp(progress, 1f, 0f);
                break;
            case 28:
                this.rotation = 0f;
                this.offsetX = 0f;
                this.scale = 1.f;
                this.alpha = 1.f;
                this.offsetY = progress < 1f / 6 ? MathUtil.lerp(progress * 6f, -0.9f, 0f) : 0f;
                break;
            // Scale is twice the progress, reaching 1 at 0.5. Alpha climbs five times as fast and
            // overshoots (0.24 gives 1.2), then lerps between 1.25 and 1 until 0.5, and the last
            // quarter shrinks as in applyFade.
            case 30:
                this.rotation = 0f;
                this.offsetX = 0f;
                this.offsetY = 0f;

                if (progress < 0.25f)
                {
                    this.scale = progress * 2f;
                    this.alpha = progress * 5f;
                }
                else if (progress < 0.5f)
                {
                    this.scale = progress * 2f;
                    this.alpha = MathUtil.lerp((progress - 0.25f) * 4f, 1.25f, 1f);
                }
                else if (progress < 0.75f)
                {
                    this.scale = 1.f;
                    this.alpha = 1.f;
                }
                else
                {
                    this.scale = 1.f - ((progress - 0.75f) / 0.25f);
                    this.alpha = 1.f;
                }
                break;
            // Splits progress into 20 steps and alternates scale between 1 and 0; for example 0.07
            // falls in step 1, so scale is 0.
            case 69:
                this.rotation = 0f;
                this.offsetX = 0f;
                this.offsetY = 0f;
                this.scale = (int) (progress * 20) % 2 == 0 ? 1.f : 0.f;
                this.alpha = 1.f;
                break;
            case 76:
                this.rotation = 0f;
                this.offsetX = 0f;
                this.offsetY = 0f;
                this.scale = MathUtil.lerp(progress, 0f, 1f);
                this.alpha = 1.f;
                break;
            case 78:
                this.rotation = 0f;
                this.offsetX = 0f;
                this.offsetY = MathUtil.lerp(progress, 0f, -0.5f);
                applyFade(progress);
                break;
            default:
                this.rotation = 0f;
                this.offsetX = 0f;
                this.offsetY = 0f;
                applyFade(progress);
                break;
        }
    }

    public boolean isPrimary()
    {
        return this.type == EmotePacket.defaultSize;
    }
}
