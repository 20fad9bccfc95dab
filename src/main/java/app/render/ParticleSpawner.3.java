package app.render;

import app.game.Avatar;
import app.game.AvatarCategory;
import app.game.Category;
import app.game.Circle;
import app.game.Emblem;
import app.game.GameMode;
import app.game.Player;
import app.game.Projectile;
import app.game.Transform;
import app.game.Unit;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.internal.ads.rr0;

import helpers.DialogHelper;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import settings.ViewHelpers;

import app.dialog.StatsHelper;

import app.bitmaps.ChatBubbleRenderer;
import app.bitmaps.IconLoader;
import app.bitmaps.ImageLoader;
import app.bitmaps.IntPair;
import app.bitmaps.ItemIconLoader;
import app.bitmaps.LabelKey;
import app.bitmaps.PlayerLabelRenderer;
import app.bitmaps.Texture;
import app.bitmaps.TierLoader;
import app.bitmaps.TypefaceLabelRenderer;

import software.torrozo.nebulous.views.GameView;

public final class ParticleSpawner
{
    public static final Random random = new Random(System.nanoTime());
    public static final int[][] palette =
    {
        {234, 32, 89}, {251, 230, 43}, {54, 174, 76}, {54, 174, 76}, {251, 230, 43},
        {234, 32, 89}, {101, 42, 142}, {13, 137, 203}, {13, 137, 203}, {101, 42, 142}
    };
    public boolean isReady;
    public Avatar kind;
    public int activeColor;
    public int tick;
    public final float[] currentColor = new float[4];
    public final float[] rgba = new float[4];
    public final rr0 pool = new rr0(20);
    public final Projectile leftRig = new Projectile();
    public final Projectile activeSprites = new Projectile();
    public final Particle[] particles = new Particle[16];
    public int count;
    public float gravity;
    public int facing;
    public boolean hasTarget;
    public boolean isDirty;
    public Decal currentStyle;
    public Decal pendingStyle;
    public boolean isVisible;
    public boolean isAnimating;
    public boolean isLocked;
    public boolean isRunning;
    public boolean isReversed;
    public float alphaScale;
    public boolean alwaysSpawn;
    public final TypefaceLabelRenderer labels;
    public final PlayerLabelRenderer renderTarget;
    public final ChatBubbleRenderer nameTag;
    public final Texture primaryTexture;
    public final Texture secondaryTexture;
    public final ItemIconLoader fadeCurve;
    public final ItemIconLoader fadeOut;
    public final ItemIconLoader rightBodies;
    public final ItemIconLoader alphaCurve;
    public ItemIconLoader bodies;
    public ItemIconLoader nextInterpolator;
    public final TierLoader leftRingFader;
    public final TierLoader rightRingFader;
    public final TierLoader arrowFader;
    public final ImageLoader anchorX;
    public final ImageLoader anchorY;
    public final ImageLoader rightPulse;
    public final ImageLoader drag;
    public final Texture gradient;
    public final SpriteEffect[] effects;
    public final List activeParticles;
    public final List freeParticles;
    public List currentList;
    public final ImageLoader alphaPulse;
    public final ImageLoader overlayImage;

    /**
     * Per-call update of one unit's render state. Labels and textures are set first, then
     * visibility, effect flags, face colour, pets, and finally particle choice with at most one
     * emission.
     */
    public final void updateUnit(
        final Unit unit,
        final boolean spawnParticles,
        final boolean imagesEnabled,
        final boolean avatarsEnabled,
        final boolean avatarEffects,
        boolean customSkin,
        final boolean customSkinAlt,
        final Bitmap skinBitmap,
        final Bitmap skinBitmapAlt,
        final boolean showLevels,
        final boolean showClans,
        final boolean restricted,
        final HashSet friends,
        final HashSet ignored,
        final boolean petsEnabled,
        final float delta,
        final boolean customPet,
        final Bitmap petBitmap,
        final boolean customPet2,
        final Bitmap petBitmap2,
        final boolean showRarity,
        final HashSet highlighted,
        final boolean showRanks,
        final boolean showTitles,
        final Bitmap trailBitmap,
        final boolean customTrail,
        final boolean particlesEnabled,
        final Resources resources,
        final boolean allowMultiple,
        final int gradientId,
        final GameMode gameMode,
        final boolean showStats,
        final int frame,
        final HashSet muted,
        final boolean showBadge,
        final float speed)
    {
        hasTarget = imagesEnabled;
        final byte team = unit.team;
        final int color = team == 0 ? unit.skinColor : unit.altSkinColor;
        activeColor = color;
        Bitmap teamSkin;
        // Each team has its own loaders and body list, so updating one team never disturbs the
        // other's loaded state.
        if (team == 0)
        {
            bodies = fadeCurve;
            nextInterpolator = fadeOut;
            currentList = activeParticles;
            teamSkin = skinBitmap;
        }
        else
        {
            bodies = rightBodies;
            nextInterpolator = alphaCurve;
            currentList = freeParticles;
            // customSkin is overwritten so the checks at the body request and the dirty test read
            // the alternate team's flag.
            customSkin = customSkinAlt;
            teamSkin = skinBitmapAlt;
        }
        // && binds tighter than ||. This reads as avatarsEnabled and (a non-plain kind, or color
        // -1, or a non-zero color while restricted).
        isVisible = avatarsEnabled && (kind != Avatar.PLAIN && kind != Avatar.PLAIN_LEVELED && kind != Avatar.PLAIN_ALT || color == -1 || color != 0 && restricted);
        labels.set(unit.name, unit.nameColors, unit.nameStyle);
        renderTarget.set(unit.level, unit.playerId, unit.clanName, ignored, friends, highlighted, unit.clanRole, gameMode, showLevels, showClans, showRanks, showTitles, showStats, unit.clanColors, unit.decorations);
        // Chat text is not updated for muted player ids.
        if (!muted.contains(unit.playerId))
            nameTag.set(unit.chatTime, unit.chatText);

        final String caption = unit.caption;
        // Request only when the caption changes, so unchanged text is not reloaded every call. The
        // key is assumed to be a LabelKey.
        if (!((LabelKey) primaryTexture.key).text.equals(caption))
        {
            primaryTexture.request(primaryTexture.key = new LabelKey(caption), true);
        }
        final String caption2 = unit.caption2;
        if (!((LabelKey) secondaryTexture.key).text.equals(caption2))
        {
            secondaryTexture.request(secondaryTexture.key = new LabelKey(caption2), true);
        }

        if (showBadge)
        {
            anchorX.setBadge(unit.badge);
        } else
        {
            anchorX.clear(true);
        }

        if (showRarity)
        {
            drag.setRarity(unit.rarity);
        } else
        {
            drag.clear(true);
        }
        // A non-positive gradientId leaves the current gradient as it is rather than clearing it.
        if (gradientId > 0)
        {
            if (((IntPair) gradient.key).value != gradientId)
            {
                gradient.request(gradient.key = new IntPair(gradientId, 1), true);
            }
        }

        if (isVisible)
        {
            // With allowMultiple off, multi-body kinds use a single loader.
            int amt = kind.bodyCount;
            if (amt > 0 && !allowMultiple)
                amt = 1;

            if (amt > 0)
            {
                // Loaders are grown or shrunk at the end, and removed ones are disposed. A new
                // loader receives its index in the list.
                if (currentList.size() != amt)
                {
                    while (currentList.size() < amt)
                        currentList.add(new IconLoader(currentList.size(), resources));
                    while (currentList.size() > amt)
                        ((IconLoader) currentList.remove(currentList.size() - 1)).dispose();
                }

                for (int index = 0; index < currentList.size(); index++)
                {
                    ((IconLoader) currentList.get(index)).set(kind);
                }
            }
            else
            {
                // bodyCount 0 uses the single body loader. Layered kinds also load their second
                // layer, without the custom skin.
                bodies.setRequest(restricted, activeColor, kind, teamSkin, imagesEnabled && customSkin);

                if (kind == Avatar.LAYERED_1 || kind == Avatar.LAYERED_2 || kind == Avatar.LAYERED_3 || kind == Avatar.LAYERED_4 || kind == Avatar.LAYERED_5 || kind == Avatar.LAYERED_6 || kind == Avatar.LAYERED_7 || kind == Avatar.LAYERED_8)
                {
                    nextInterpolator.setRequest(restricted, activeColor, kind, teamSkin, false);
                }
            }
        }
        else
        {
            // Not visible: release every loader so hidden units hold no images.
            bodies.clear(true);
            nextInterpolator.clear(true);

            for (int index = 0; index < currentList.size(); index++)
            {
                ((IconLoader) currentList.get(index)).dispose();
            }
            currentList.clear();
        }

        final float fade = alphaScale;
        // Counts down by delta only while positive and stops at exactly 0.
        if (fade > 0.0F && (alphaScale = fade - delta) < 0.0F)
        {
            alphaScale = 0.0F;
        }

        final Category unitCategory = unit.category;
        int categoryImage;
        // Hidden only when the category is NONE and the image id is not -1 and is either 0 or the
        // unit is unrestricted. Any other category, or image id -1, counts as shown.
        final boolean categoryShown = !(unitCategory == Category.NONE && (categoryImage = unit.categoryImageId) != -1 && (categoryImage == 0 || !restricted));

        if (categoryShown)
            arrowFader.setBitmapRequest(restricted, unit.categoryImageId, unitCategory, trailBitmap, imagesEnabled && customTrail);
        else
        {
            arrowFader.clear(true);
        }

        final byte flags = unit.flags;
        boolean dirty;
        // Flag bits 1 and 2 always mark the unit dirty. Bit 0x20, a running effectTime, or a
        // coloured single-body kind also do. The middle clause reduces to effectTime <= 0 because
        // smoke is already 0 there.
        if ((flags & 1) == 0 && (flags & 2) == 0)
        {
            final int smoke = flags & 0x20;
            if (smoke == 0 && (smoke != 0 || !(unit.effectTime > 0.0F)) && (activeColor == 0 || kind.bodyCount != 0))
            {
                dirty = avatarsEnabled && avatarEffects && (kind.animated || kind.translucent || imagesEnabled && customSkin && teamSkin != null && kind.bodyCount == 0);
            }
            else
                dirty = true;
        }
        else
            dirty = true;
        isDirty = dirty;

        final byte face = unit.faceEffect;
        switch (face)
        {
        case 1:
        case 2:
        {
            // Per-call chance of a new target colour is speed / 60, doubled for face 2. At speed 1
            // that is about 1.7% per call. Each channel is drawn from 50 to 255.
            final float chance = (face == 2 ? speed * 2.0F : speed * 1.0F) / 60.0F;
            if (random.nextFloat() < chance)
            {
                GameView.toGlColor(rgba, Color.rgb(random.nextInt(206) + 50, random.nextInt(206) + 50, random.nextInt(206) + 50));
            }
            for (int p = 0; p < currentColor.length; p++)
            {
                if (Math.abs(currentColor[p] - rgba[p]) > 0.01F)
                {
                    final float value = currentColor[p];
                    //move each color component towards the target color
                    currentColor[p] = ViewHelpers.lerp(rgba[p], value, 0.05F, speed, value);
                }
                // Clamp to the GL colour range [0, 1].
                if (currentColor[p] < 0.0F)
                    currentColor[p] = 0.0F;
                if (currentColor[p] > 1.0F)
                    currentColor[p] = 1.0F;
            }
            break;
        }
        case 3:
        case 5:
        {
            // A phase in [0, 1) that completes a cycle every 4 units of delta, 2 for faces 4 and
            // 6. A single subtraction keeps it below 1 only while one step adds less than 1.
            final float next = delta / 4.0F + gravity;
            gravity = next;
            if (next >= 1.0F)
                gravity = next - 1.0F;
            break;
        }
        case 4:
        case 6:
        {
            final float next = delta / 2.0F + gravity;
            gravity = next;
            if (next >= 1.0F)
                gravity = next - 1.0F;
            break;
        }
        default:
            break;
        }

        boolean petShown;
        if (petsEnabled)
        {
            if (unit.pet == Emblem.NONE)
            {
                final int id = unit.petImageId;
                // Same rule as categoryShown. With no emblem, the pet shows for image id -1, or
                // for a non-zero id when restricted.
                petShown = !(id != -1 && (id == 0 || !restricted));
            }
            else
                petShown = true;
        }
        else
            petShown = false;
        isAnimating = petShown;

        if (isAnimating)
        {
            leftRingFader.setEmblemRequest(restricted, unit.petImageId, unit.pet, petBitmap, imagesEnabled && customPet);
            anchorY.load(unit.pet.imageIndex());
        }
        else
        {
            leftRingFader.clear(true);
            anchorY.clear(true);
        }

        boolean pet2Shown;
        if (petsEnabled)
        {
            if (unit.pet2 == Emblem.NONE)
            {
                final int id = unit.pet2ImageId;
                pet2Shown = !(id != -1 && (id == 0 || !restricted));
            }
            else
                pet2Shown = true;
        }
        else
            pet2Shown = false;
        isLocked = pet2Shown;

        if (isLocked)
        {
            rightRingFader.setEmblemRequest(restricted, unit.pet2ImageId, unit.pet2, petBitmap2, imagesEnabled && customPet2);
            rightPulse.load(unit.pet2.imageIndex());
        }
        else
        {
            rightRingFader.clear(true);
            rightPulse.clear(true);
        }
        if (petsEnabled)
        {
            leftRig.moveMode = unit.pet;
            activeSprites.moveMode = unit.pet2;
            int numRings = isAnimating ? 1 : 0;
            if (isLocked)
                ++numRings;
            for (int index = 1; index <= 2; index++)
            {
                final Emblem emLevel = index == 1 ? unit.pet : unit.pet2;
                final int sat = index == 1 ? unit.petImageId : unit.pet2ImageId;

                // Image id -1 also counts here, so a pet with no emblem and id -1 is still
                // positioned.
                if (emLevel != Emblem.NONE || sat != 0)
                {
                    final Projectile sat1 = index == 1 ? leftRig : activeSprites;
                    final Circle mc = sat1.target;
                    final Player target = unit.mainCell();

                    // Retarget when there is no target, the target is disabled, or the unit's main
                    // cell changed. Position snaps to the cell only on first acquisition (mc ==
                    // null), so later switches glide from where the pet already is.
                    if (mc == null || mc.isDisabled() || mc != target)
                    {
                        sat1.target = target;
                        if (target != null && mc == null)
                        {
                            sat1.posX = target.drawX;
                            sat1.posY = target.drawY;
                        }
                    }

                    // target is already written to sat1.target above, so a null main cell leaves
                    // the pet unattached without resetting it.
                    if (target == null)
                    {
                        continue;
                    }
                    // Pet size follows the cell, for example mass 100 gives radius 20.
                    sat1.radius = StatsHelper.safeSqrt(target.mass) * 2.0F;

                    float rads = effects[target.index].heading;
                    // With both pets shown they sit 22.5° to either side of the heading, so they
                    // do not overlap.
                    if (numRings > 1)
                    {
                        if (index == 1)
                            rads += StatsHelper.degreesToRadians(22.5F);
                        else
                            rads -= StatsHelper.degreesToRadians(22.5F);
                    }
                    // The trail point sits two pet radii plus the cell radius from the cell
                    // centre. The x offset uses negative cosine of the heading.
                    final float dist = sat1.radius * 2.0F + target.radius;
                    sat1.trailX = -StatsHelper.cosineOf(rads) * dist + target.x;
                    final float trailY = sat1.trailY = ViewHelpers.polarY(rads, dist, target.y);
                    final float dx = sat1.trailX - sat1.posX;
                    final float dy = trailY - sat1.posY;
                    // dist2 is a squared distance but is compared with 4 * radius unsquared. With
                    // radius 20 the threshold is 80, so chasing starts once the pet is about 8.9
                    // units from its trail point.
                    final float dist2 = dy * dy + dx * dx;

                    //use a hybrid model of moving and popping around if too far away
                    final float wobble = sat1.wobble;
                    // wobble is a hop timer. Positive means mid-hop, 0 to -1/3 is a pause, and
                    // once it reaches -1/3 it stops decreasing and a new hop may start.
                    if (wobble > -0.33333334F)
                        sat1.wobble = wobble - delta;
                    // When too far away, chase straight at the trail point at twice the distance
                    // per unit of delta. Zeroing wobble ends any hop. spin follows the chase
                    // direction only when no hop was in progress.
                    if (dist2 > sat1.radius * 4.0F)
                    {
                        final float dist3 = StatsHelper.safeSqrt(dist2) * 2.0F;
                        final float angle = StatsHelper.atan2Angle(dy, dx);
                        sat1.posX = StatsHelper.cosineOf(angle) * dist3 * delta + sat1.posX;
                        sat1.posY = StatsHelper.sineOf(angle) * dist3 * delta + sat1.posY;
                        if (sat1.wobble <= 0.0F)
                            sat1.spin = angle;
                        sat1.wobble = 0.0F;
                    }
                    else
                    {
                        final float current = sat1.wobble;
                        if (current > 0.0F)
                        {
                            // During a hop the pet drifts along wobbleRate at one eighth of the
                            // cell's speed.
                            final float dist3 = target.speed() / 8.0F;
                            sat1.posX = StatsHelper.cosineOf(sat1.wobbleRate) * dist3 * delta + sat1.posX;
                            sat1.posY = StatsHelper.sineOf(sat1.wobbleRate) * dist3 * delta + sat1.posY;
                            sat1.spin = sat1.wobbleRate;
                        }
                        else if (current <= -0.33333334F)
                        {
                            // New hop: lasts between 0.5 and 1.0 units of delta, aimed within ±π/4
                            // of the direction to the trail point.
                            sat1.wobble = random.nextFloat() * 1.0F / 2.0F + 0.5F;
                            final float angle = StatsHelper.atan2Angle(dy, dx);
                            sat1.wobbleRate = (random.nextFloat() * 2.0F - 1.0F) * 3.1415927F / 4.0F + angle;
                        }
                    }

                    // Keep the previous frame's position in startX/startY for drawing between
                    // frames.
                    sat1.startX = sat1.prevX;
                    sat1.startY = sat1.prevY;
                    sat1.prevX = sat1.posX;
                    sat1.prevY = sat1.posY;
                    final float currentRadius = sat1.currentRadius;
                    // Eases a third of the way toward the target radius each call. From 12 toward
                    // 20 it goes to 14.67.
                    sat1.currentRadius = (sat1.radius - currentRadius) / 3.0F + currentRadius;

                    final byte id = sat1.moveMode.id;
                    final Transform specialTf = sat1.transform;
                    // moveMode id chooses the pet's transform animation. Each case writes every
                    // field it does not animate, so values from a previous mode do not linger.
                    switch (id)
                    {
                    case 32:
                    {
                        // Triangle wave over 480 frames, ramping 0→1 then 1→0, scaled to a spin
                        // rate of 0..-30 rad per unit delta. Frame 120 gives -15. The rotation
                        // accumulates in left.
                        final float step = -((frame % 480 < 240 ? frame % 240 / 240.0F : (240 - frame % 240) / 240.0F) * 30.0F);
                        specialTf.left = step * delta + specialTf.left;
                        specialTf.scaleX = 1.0F;
                        specialTf.top = 0.0F;
                        specialTf.scaleY = 1.0F;
                        specialTf.skewY = 1.0F;
                        break;
                    }
                    case 65:
                        specialTf.left = delta * 3.1415927F + specialTf.left;
                        specialTf.scaleX = 1.0F;
                        specialTf.top = 0.0F;
                        specialTf.scaleY = 1.0F;
                        specialTf.skewY = 1.0F;
                        break;
                    case 66:
                        // In the first 60 of every 120 frames the sprite jitters ±0.15 rad,
                        // switching every 3 frames. Subtracting π/2 aligns the sprite with spin.
                        if (frame % 120 < 60)
                            specialTf.left = sat1.spin - 1.5707964F + (frame % 6 < 3 ? -0.15F : 0.15F);
                        else
                            specialTf.left = sat1.spin - 1.5707964F;
                        specialTf.scaleX = 1.0F;
                        specialTf.top = 0.0F;
                        specialTf.scaleY = 1.0F;
                        specialTf.skewY = 1.0F;
                        break;
                    case 70:
                        specialTf.left = 0.0F;
                        specialTf.scaleX = 1.0F;
                        // The absolute value halves the period to 30 frames. top stays in [-0.25,
                        // 0.25], and frame 15 gives 0.25.
                        specialTf.top = Math.abs(StatsHelper.sineOf(frame % 60 / 60.0F * 3.1415927F * 2.0F)) * 0.5F + -0.25F;
                        specialTf.scaleY = 1.0F;
                        specialTf.skewY = 1.0F;
                        break;
                    case 71:
                    {
                        specialTf.left = 0.0F;
                        specialTf.scaleX = 1.0F;
                        final int step = frame % 30;
                        // Ramps up for 15 frames and down for 15. Step 0 gives -0.125, step 14
                        // about 0.108, step 15 0.125 and step 29 about -0.108.
                        if (step < 15)
                            specialTf.top = step * 0.5F / 30.0F + -0.125F;
                        else
                            specialTf.top = (0.5F - (frame - 15) % 30 / 30.0F) * 0.5F + -0.125F;
                        specialTf.scaleY = 1.0F;
                        specialTf.skewY = 1.0F;
                        break;
                    }
                    case 72:
                    {
                        final int num2 = frame % 60;
                        // Swings ±π/4 around spin - π/2 over 60 frames. num2 0 gives -π/4 and num2
                        // 30 gives +π/4.
                        specialTf.left = sat1.spin - (Math.abs(30 - num2) - 15) / 15.0F * 3.1415927F / 4.0F - 1.5707964F;
                        specialTf.scaleX = 1.0F;
                        specialTf.top = num2 < 30 ? 1.1754944e-38F : 0.0F;
                        specialTf.scaleY = 1.0F;
                        specialTf.skewY = 1.0F;
                        break;
                    }
                    case 78:
                    {
                        specialTf.left = 0.0F;
                        specialTf.scaleX = 1.0F;
                        specialTf.top = 0.0F;
                        // alpha is reused as a countdown. When it expires it restarts at a random
                        // value in [0, 2) and kicks skewY to 4. skewY then decays at 10 per unit
                        // delta back to 1, which takes 0.3 units of delta.
                        if ((specialTf.alpha -= delta) < 0.0F)
                        {
                            specialTf.alpha = random.nextFloat() * 2.0F;
                            specialTf.skewY = 4.0F;
                        }
                        final float skew = specialTf.skewY;
                        if (skew > 1.0F && (specialTf.skewY = skew - 10.0F * delta) < 1.0F)
                            specialTf.skewY = 1.0F;
                        specialTf.scaleY = 1.0F;
                        break;
                    }
                    case 0:
                    case 79:
                    {
                        if (id == 0)
                            specialTf.left = sat1.spin - 1.5707964F;
                        else
                            specialTf.left = 0.0F;
                        specialTf.scaleX = 1.0F;
                        specialTf.top = 0.0F;
                        //pulse the vertical scale between 0 and 1
                        final float scale = specialTf.skewX * delta + specialTf.scaleY;
                        specialTf.scaleY = scale;
                        if (scale > 1.0F)
                        {
                            specialTf.scaleY = 1.0F;
                            specialTf.skewX = -1.0F;
                        }
                        else if (scale < 0.0F)
                        {
                            specialTf.scaleY = 0.0F;
                            specialTf.skewX = 1.0F;
                        }
                        specialTf.skewY = 1.0F;
                        break;
                    }
                    default:
                        specialTf.left = sat1.spin - 1.5707964F;
                        specialTf.scaleX = 1.0F;
                        specialTf.top = 0.0F;
                        specialTf.scaleY = 1.0F;
                        specialTf.skewY = 1.0F;
                        break;
                    }
                }
            }
        }
        else
        {
            // Dropping the targets makes the position snap to the cell again when pets are
            // re-enabled.
            leftRig.target = null;
            activeSprites.target = null;
        }

        if (alwaysSpawn)
        {
            // Scatter kinds get a fresh random velocity and acceleration for every effect on each
            // call. Velocity magnitude comes from randomBetween(0.1, 0.25), and acceleration is
            // under 0.075.
            if (kind == Avatar.SCATTER_1 || kind == Avatar.SCATTER_2 || kind == Avatar.SCATTER_3 || kind == Avatar.SCATTER_4 || kind == Avatar.SCATTER_5 || kind == Avatar.SCATTER_6)
            {
                for (int index = 0; index < effects.length; index++)
                {
                    final SpriteEffect ip = effects[index];

                    final float newDegree = DialogHelper.randomScaled(random, 3.1415927F, 2.0F);
                    final float power = ViewHelpers.randomBetween(random, 0.1F, 0.25F);
                    ip.velX = StatsHelper.cosineOf(newDegree) * power;
                    ip.velY = StatsHelper.sineOf(newDegree) * power;

                    final float newDegree1 = DialogHelper.randomScaled(random, 3.1415927F, 2.0F);
                    final float power1 = random.nextFloat() * 0.075F;
                    ip.accelX = StatsHelper.cosineOf(newDegree1) * power1;
                    ip.accelY = StatsHelper.sineOf(newDegree1) * power1;
                }
            }
        }

        // Particle state is left as it is unless spawning was asked for, the kind always spawns,
        // or alwaysSpawn is set.
        if (!spawnParticles && !kind.alwaysParticles && !alwaysSpawn)
        {
            return;
        }
        // This side's flag is cleared and set again only if the category is shown or the kind
        // carries a particle effect. SCATTER_5 never qualifies through its effects.
        final byte side = unit.team;
        if (side == 0)
        {
            isRunning = false;
        }
        else
        {
            isReversed = false;
        }
        if (categoryShown)
        {
            if (side == 0)
                isRunning = true;
            else
                isReversed = true;
        }
        else if (kind != Avatar.SCATTER_5 && particlesEnabled
            && (kind.level >= 50 || kind.pelletEffect != -1 || kind.flameEffect != -1 || kind.speedEffect != -1 || kind.virusEffect != -1
                || kind.itemEffect != -1 || kind.chaosEffect != -1 || kind.gravityEffect != -1 || kind.magnetEffect != -1
                || kind.nucleusEffect != -1 || kind.ghostEffect != -1 || kind.iridescentEffect != -1 || kind.cloudEffect != -1
                || kind.alwaysParticles))
        {
            if (side == 0)
                isRunning = true;
            else
                isReversed = true;
        }
        // alwaysSpawn bypasses the side flag.
        if (!isSideActive(side) && !alwaysSpawn)
            return;

        int particleType;
        // Type 29 for kinds within the RANGED sort range, RANGED_EXTRA, or level above 999. Type 1
        // otherwise.
        if ((kind.sortIndex() < Avatar.RANGED_FIRST.sortIndex() || kind.sortIndex() > Avatar.RANGED_LAST.sortIndex()) && kind != Avatar.RANGED_EXTRA && kind.level <= 999)
            particleType = 1;
        else
            particleType = 29;

        final Avatar current = kind;
        final int avatarLevel = current.level;
        // A level of -1 means the kind has no level. Leveled kinds take their count from the unit
        // or avatar level, whichever is higher.
        if (avatarLevel != -1)
        {
            // Math.ceil runs before the multiply by 16, so this can only yield a multiple of 16.
            // The exponent is (max(level) - 50) / 30 * -0.5. Level 80 gives -0.5, so 1 - e^-0.5 ≈
            // 0.39, ceil 1, count 16. Level 50 gives 0 and count 0. Level 0 gives ≈ 1 - 2.30 =
            // -1.30, ceil -1, count -16, which the clamps below turn into 0 or 8.
            count = (int) (Math.ceil(1.0F - StatsHelper.safePow(2.7182817F, (Math.max(unit.level, avatarLevel) - 50.0F) / 30.0F * -0.5F)) * 16.0);

            if (kind == Avatar.PLAIN_LEVELED)
                particleType = 4;
            else if (kind == Avatar.LEVELED_SPECIAL)
                particleType = 43;
        }
        else if (current.cloudEffect != -1)
        {
            // The variant is drawn again on each call, so consecutive particles mix these types.
            switch (random.nextInt(3))
            {
            case 0:
                particleType = 26;
                break;
            case 1:
                particleType = 27;
                break;
            case 2:
                particleType = 28;
                break;
            }

            // count is a field and is not reset per call, so an ordinal missing from these tables
            // keeps whatever count the previous call left. The same holds for every table below
            // except the final one, whose default sets 0.
            switch (kind.category.ordinal())
            {
            case 454:
                count = 8;
                break;
            case 455:
                count = 16;
                break;
            case 456:
                count = 11;
                break;
            case 457:
                count = 5;
                break;
            case 458:
                count = 14;
                break;
            default:
                break;
            }
        }
        else
        {
            final AvatarCategory avatarCategory = current.category;
            if (current.iridescentEffect != -1)
            {
                switch (avatarCategory.ordinal())
                {
                case 414:
                    count = 5;
                    break;
                case 415:
                    count = 8;
                    break;
                case 416:
                    count = 11;
                    break;
                case 417:
                    count = 14;
                    break;
                case 418:
                    count = 16;
                    break;
                default:
                    break;
                }

                particleType = 25;
            }
            else if (current.ghostEffect != -1)
            {
                switch (avatarCategory.ordinal())
                {
                case 402:
                    count = 5;
                    break;
                case 403:
                    count = 8;
                    break;
                case 404:
                    count = 11;
                    break;
                case 405:
                    count = 14;
                    break;
                case 406:
                    count = 16;
                    break;
                default:
                    break;
                }

                particleType = 24;
            }
            else if (current.nucleusEffect != -1)
            {
                switch (avatarCategory.ordinal())
                {
                case 391:
                    count = 5;
                    break;
                case 392:
                    count = 11;
                    break;
                case 393:
                    count = 14;
                    break;
                case 394:
                    count = 16;
                    break;
                case 395:
                    count = 8;
                    break;
                default:
                    break;
                }

                particleType = 23;
            }
            else if (current == Avatar.STREAM_1 || current == Avatar.STREAM_2 || current == Avatar.STREAM_3 || current == Avatar.STREAM_4 || current == Avatar.STREAM_5)
            {
                switch (random.nextInt(3))
                {
                case 0:
                    particleType = 31;
                    break;
                case 1:
                    particleType = 32;
                    break;
                case 2:
                    particleType = 33;
                    break;
                }

                count = 10;
            }
            else if (current == Avatar.BURST_1 || current == Avatar.BURST_2 || current == Avatar.BURST_3 || current == Avatar.LAYERED_8 || current == Avatar.BURST_4 || current == Avatar.BURST_5)
            {
                switch (random.nextInt(3))
                {
                case 0:
                    particleType = 41;
                    break;
                case 1:
                    particleType = 40;
                    break;
                case 2:
                    particleType = 42;
                    break;
                }

                count = 10;
            }
            else if (current == Avatar.SHOWER_SIX)
            {
                switch (random.nextInt(6))
                {
                case 0:
                    particleType = 34;
                    break;
                case 1:
                    particleType = 35;
                    break;
                case 2:
                    particleType = 36;
                    break;
                case 3:
                    particleType = 37;
                    break;
                case 4:
                    particleType = 38;
                    break;
                case 5:
                    particleType = 39;
                    break;
                }

                count = 10;
            }
            else if (current == Avatar.SHOWER_FOUR_1 || current == Avatar.SHOWER_FOUR_2)
            {
                switch (random.nextInt(4))
                {
                case 0:
                    particleType = 36;
                    break;
                case 1:
                    particleType = 37;
                    break;
                case 2:
                    particleType = 38;
                    break;
                case 3:
                    particleType = 39;
                    break;
                }

                count = 10;
            }
            else if (current == Avatar.SHOWER_SINGLE)
            {
                count = 10;

                particleType = 35;
            }
            else if (current == Avatar.SHOWER_PAIR)
            {
                // SHOWER_PAIR alternates at random between 34 and 23.
                particleType = random.nextBoolean() ? 34 : 23;

                count = 10;
            }
            else if (current == Avatar.TRIO_1 || current == Avatar.TRIO_2 || current == Avatar.TRIO_3 || current == Avatar.TRIO_4)
            {
                switch (random.nextInt(3))
                {
                case 0:
                    particleType = 7;
                    break;
                case 1:
                    particleType = 8;
                    break;
                case 2:
                    particleType = 9;
                    break;
                }

                switch (kind.category.ordinal())
                {
                case 294:
                    count = 5;
                    break;
                case 705:
                    count = 15;
                    break;
                case 296:
                    count = 11;
                    break;
                case 297:
                    count = 16;
                    break;
                default:
                    break;
                }
            }
            else if (current == Avatar.SPLASH_1 || current == Avatar.SPLASH_2 || current == Avatar.SPLASH_3)
            {
                switch (random.nextInt(3))
                {
                case 0:
                    particleType = 10;
                    break;
                case 1:
                    particleType = 11;
                    break;
                case 2:
                    particleType = 12;
                    break;
                }
                switch (kind.category.ordinal())
                {
                case 293:
                    count = 8;
                    break;
                case 295:
                    count = 14;
                    break;
                case 298:
                    count = 16;
                    break;
                default:
                    break;
                }
            }
            else if (current.pelletEffect != -1)
            {
                switch (avatarCategory.ordinal())
                {
                case 669:
                case 671:
                case 673:
                    count = 16;
                    break;
                case 216:
                    count = 5;
                    break;
                case 217:
                    count = 8;
                    break;
                case 218:
                    count = 11;
                    break;
                case 219:
                    count = 14;
                    break;
                case 220:
                    count = 16;
                    break;
                default:
                    break;
                }

                particleType = 2;
            }
            else if (current.flameEffect != -1 || current == Avatar.FLAME_EXTRA)
            {
                switch (avatarCategory.ordinal())
                {
                case 679:
                case 680:
                    count = 16;
                    break;
                case 696:
                    count = 15;
                    break;
                case 239:
                    count = 5;
                    break;
                case 240:
                    count = 8;
                    break;
                case 241:
                    count = 11;
                    break;
                case 242:
                    count = 14;
                    break;
                case 243:
                    count = 16;
                    break;
                default:
                    break;
                }

                particleType = 3;
            }
            else if (current.virusEffect != -1)
            {
                switch (random.nextInt(3))
                {
                case 0:
                    particleType = 7;
                    break;
                case 1:
                    particleType = 8;
                    break;
                case 2:
                    particleType = 9;
                    break;
                }
                switch (kind.category.ordinal())
                {
                case 309:
                    count = 15;
                    break;
                case 310:
                    count = 5;
                    break;
                case 311:
                    count = 11;
                    break;
                case 312:
                    count = 7;
                    break;
                case 313:
                    count = 9;
                    break;
                case 314:
                    count = 16;
                    break;
                case 315:
                    count = 13;
                    break;
                default:
                    break;
                }
            }
            else if (current.itemEffect != -1)
            {
                switch (avatarCategory.ordinal())
                {
                case 343:
                    count = 5;
                    break;
                case 344:
                    count = 8;
                    break;
                case 345:
                    count = 11;
                    break;
                case 346:
                    count = 14;
                    break;
                case 347:
                    count = 16;
                    break;
                default:
                    break;
                }

                particleType = 14;
            }
            else if (current.chaosEffect != -1)
            {
                switch (random.nextInt(6))
                {
                case 0:
                    particleType = 15;
                    break;
                case 1:
                    particleType = 16;
                    break;
                case 2:
                    particleType = 17;
                    break;
                case 3:
                    particleType = 18;
                    break;
                case 4:
                    particleType = 19;
                    break;
                case 5:
                    particleType = 20;
                    break;
                }

                switch (kind.category.ordinal())
                {
                case 746:
                    count = 16;
                    break;
                case 348:
                    count = 5;
                    break;
                case 349:
                    count = 8;
                    break;
                case 350:
                    count = 11;
                    break;
                case 351:
                    count = 14;
                    break;
                case 352:
                    count = 16;
                    break;
                default:
                    break;
                }
            }
            else if (current.gravityEffect != -1)
            {
                switch (avatarCategory.ordinal())
                {
                case 353:
                    count = 5;
                    break;
                case 354:
                    count = 8;
                    break;
                case 355:
                    count = 11;
                    break;
                case 356:
                    count = 14;
                    break;
                case 357:
                    count = 16;
                    break;
                default:
                    break;
                }

                particleType = 21;
            }
            else if (current.magnetEffect != -1)
            {
                switch (avatarCategory.ordinal())
                {
                case 366:
                    count = 5;
                    break;
                case 367:
                    count = 8;
                    break;
                case 368:
                    count = 11;
                    break;
                case 369:
                    count = 14;
                    break;
                case 370:
                    count = 16;
                    break;
                default:
                    break;
                }

                particleType = 22;
            }
            else
            {
                // Unlisted ordinals set count 0, which ends the call below unless the category is
                // shown.
                switch (avatarCategory.ordinal())
                {
                case 260:
                    count = 10;
                    particleType = 5;
                    break;
                case 262:
                    count = 10;
                    particleType = 6;
                    break;
                case 292:
                    count = 8;
                    particleType = 13;
                    break;
                case 775:
                    count = 10;
                    particleType = 30;
                    break;
                case 876:
                    count = 10;
                    particleType = 1;
                    break;
                case 805:
                case 875:
                case 877:
                case 878:
                    count = 10;
                    particleType = 29;
                    break;
                case 879:
                case 1017:
                case 1048:
                    count = 15;
                    particleType = 29;
                    break;
                case 280:
                case 281:
                case 304:
                case 364:
                case 386:
                case 389:
                case 399:
                case 733:
                    count = 10;
                    break;
                case 376:
                    count = 12;
                    break;
                case 373:
                case 377:
                case 390:
                case 494:
                case 585:
                case 685:
                case 686:
                case 687:
                case 688:
                case 689:
                case 690:
                case 691:
                case 692:
                case 693:
                case 694:
                case 695:
                case 697:
                case 698:
                case 699:
                case 700:
                case 701:
                case 702:
                case 703:
                case 704:
                case 706:
                case 707:
                case 708:
                case 709:
                case 710:
                case 711:
                case 726:
                case 732:
                case 739:
                case 797:
                case 807:
                case 887:
                case 1050:
                case 1051:
                case 1052:
                case 1057:
                    count = 15;
                    break;
                case 721:
                case 722:
                    // Same stepped formula as the leveled branch, but it reads kind.level, so the
                    // result is still only 0, 16 or a negative multiple of 16 before clamping.
                    count = (int) (Math.ceil(1.0F - StatsHelper.safePow(2.7182817F, (Math.max(unit.level, kind.level) - 50.0F) / 30.0F * -0.5F)) * 16.0);
                    break;
                default:
                    count = 0;
                    break;
                }
            }
        }

        // The raise to 8 runs before the zero check, so a unit whose category is shown never takes
        // the early return below, even when its table gave 0 or a negative count.
        if (categoryShown && count <= 8)
            count = 8;
        // The cap of 16 matches the length of particles.
        if (count > 16)
            count = 16;
        // No particles: clear this side's active flag so isSideActive reports false next time,
        // then stop before any emission.
        if (count <= 0)
        {
            count = 0;

            if (unit.team == 0)
                isRunning = false;
            else
                isReversed = false;

            return;
        }

        if (unit.cellCount > 0)
        {
            // alphaScale counts down by delta at the top of the method, and emission waits until
            // it reaches zero. Flag 0x20 also blocks emission, the same bit that forces isDirty
            // above.
            if (alphaScale <= 0.0F && (unit.flags & 0x20) == 0)
            {
                float totalMass = 0.0F;
                float largest = 0.0F;
                for (int index = 0; index < unit.cells.length; index++)
                {
                    final Player cell = unit.cells[index];
                    if (!cell.isDisabled())
                    {
                        final float mass = cell.mass;
                        totalMass += mass;
                        if (mass > largest)
                            largest = mass;
                    }
                }
                // Below half of Player.baseMass nothing is emitted. This also keeps the weighted
                // pick below from running over a zero total.
                if (totalMass < Player.baseMass / 2.0F)
                    return;

                //pick a cell with a chance proportional to its mass
                final float pick = random.nextFloat() * totalMass;
                float sum = 0.0F;
                Player chosen = null;
                // This loop must skip exactly the cells the first loop skipped, or the running sum
                // will not line up with totalMass. With masses 30 and 10, pick lies in [0, 40),
                // and values under 30 choose the first cell, about 75% of the time.
                for (int index = 0; index < unit.cells.length; index++)
                {
                    final Player cell = unit.cells[index];
                    if (!cell.isDisabled())
                    {
                        sum += cell.mass;
                        if (pick < sum)
                        {
                            chosen = cell;
                            break;
                        }
                    }
                }
                // chosen stays null if float rounding lets pick reach the final sum. At most one
                // particle is emitted per call.
                if (chosen != null)
                    emit(particleType, unit, chosen, effects[chosen.index]);
                return;
            }
        }
    }

    /**
     * Team 0 reads isRunning and any other team reads isReversed, matching how the update sets
     * them.
     */
    public final boolean isSideActive(final byte side)
    {
        if (side == 0)
            return isRunning;
        return isReversed;
    }

    /**
     * Returns a launch angle in radians for a particle type. Unlisted types get 0.
     */
    public final float pickAngle(final Unit unit, final int angleType, final SpriteEffect effect)
    {
        float e;

        switch (angleType)
        {
        case 1:
        case 4:
            e = DialogHelper.randomScaled(random, 3.1415927F, 2.0F);
            break;
        case 2:
            // The -π/4 and +π/4 cancel, giving [0, π/2).
            e = random.nextFloat() * 3.1415927F / 2.0F - 0.7853982F + 0.7853982F;
            break;
        case 3:
            // π/8 minus π/16 gives [-π/16, π/16).
            e = random.nextFloat() * 3.1415927F / 8.0F - 0.19634955F;
            break;
        case 14:
            e = random.nextFloat() * 3.1415927F / 2.0F - 0.7853982F;
            break;
        case 23:
        case 24:
        case 25:
        case 29:
        case 31:
        case 32:
        case 33:
        case 34:
        case 35:
        case 36:
        case 37:
        case 38:
        case 39:
        case 40:
        case 41:
        case 42:
            e = DialogHelper.randomScaled(random, 3.1415927F, 2.0F);
            break;
        case 30:
        {
            // A π/4-wide arc centred on -heading - π/2.
            final float start = -effect.heading - 1.5707964F - 0.3926991F;
            e = random.nextFloat() * 3.1415927F / 4.0F + start;
            break;
        }

        default:
            e = 0.0F;
            break;
        }

        float angle = 0.0F;
        // level_ball avatars always launch at 0 unless the category override below applies.
        if (kind.category != AvatarCategory.level_ball)
            angle = e;

        // This override replaces any angle chosen above, including the level_ball zero.
        if (unit.category == Category.VALUES[15])
        {
            final float start = -effect.heading - 1.5707964F - 0.3926991F;
            angle = random.nextFloat() * 3.1415927F / 4.0F + start;
        }

        return angle;
    }
}
