package app.render;
import app.game.Army;
import game.Player;
import app.game.Circle;
import app.game.BattleEngine;
import app.game.Bullet;
import game.MathUtil;
import app.game.Orbiter;
import game.RenderState;
import game.Unit;
import app.game.TimedEffect;
import app.game.SpinningBody;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.text.Html;

import ui.DialogHelper;

import app.packet.TypedSlotPacket;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;
import java.util.logging.Level;
import javax.microedition.khronos.opengles.GL10;

import settings.AccountSettings;
import app.gl.EffectProgram;
import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.data.GenericFileProvider;
import software.torrozo.nebulous.views.GameView;
import states.ActionState;
import app.dialog.StatsHelper;
import app.bitmaps.ResourceBitmapLoader;
import app.bitmaps.DotLoader;
import app.bitmaps.TierLoader;
import app.bitmaps.Texture;

public final class GameRenderer implements GLSurfaceView.Renderer
{

    //========== Instance Fields ==========
    public float viewWidth;
    public float viewHeight;
    public float zoom;
    public float offsetX;
    public float offsetY;
    public boolean debugMode;
    public boolean showNames;
    public int frameCounter;
    public Army camera2;
    public boolean isInitialized;
    public ParticleSpawner[] cellGroups;
    public BattleEngine gameState;
    public ResourceBitmapLoader activeTexture;
    public final ResourceBitmapLoader[] abilityIcons;
    public RenderState renderState;
    public int[] textureIds;
    public int[] indexBufferIds;
    public HashSet activeEffects;
    public EffectProgram batch;
    public long lastEffectTime;
    public Effect[] effects;
    public float frameDelta;
    public float frameTimeScale;
    public boolean hasParticles;

    public final Random random;

    public final LinkedList bullets;
    public final LinkedList explosions;
    public final ArrayList drawQueue;
    public final float[] baseColor;
    public final ResourceBitmapLoader[] cornerPrograms;
    public final TierLoader[] beamEffects;
    public final Texture endLayer;
    public final Texture lineVbo;
    public final DotLoader lightingState;
    public final Texture projMatrixHandle;
    public final TierLoader[] layers;
    public final float[] colorTranslucentWhite;
    public final ResourceBitmapLoader ejectUltraSprite;
    public final ResourceBitmapLoader dpadSprite;
    public final ResourceBitmapLoader attractorAltSprite;
    public final ResourceBitmapLoader blindAltSprite;
    public final ResourceBitmapLoader beamTexture;
    public final ResourceBitmapLoader[] iconSprites;
    public final ResourceBitmapLoader background;
    public final ResourceBitmapLoader circleShader;
    public final ResourceBitmapLoader crashProgram;
    public final ResourceBitmapLoader bulletTexture;
    public final ResourceBitmapLoader barShader;
    public final ResourceBitmapLoader labelTexture2;
    public final ResourceBitmapLoader asteroidSprite;
    public final AccountSettings effectPool;
    public final int[] bufferIdsA;
    public final LinkedList deferredTasks;

    //========== Open APIs ==========
    public final void shareScreenshot(MainActivity mainActivity, GL10 gl10)
    {
        try
        {
            int width = (int) viewWidth;
            int height = (int) viewHeight;
            // Four bytes per pixel. For example, 1080x1920 is 2,073,600 pixels, which needs
            // 8,294,400 bytes. The view size is truncated toward zero.
            int pixelCount = width * height;
            ByteBuffer buffer = ByteBuffer.allocateDirect(pixelCount * 4);
            // asIntBuffer reads each pixel's four bytes as one int in this byte order, and the
            // swap below depends on that layout.
            buffer.order(ByteOrder.nativeOrder());
            gl10.glReadPixels(0, 0, width, height, 6408, 5121, buffer);
            int[] pixels = new int[pixelCount];
            buffer.asIntBuffer().get(pixels);

            // Swap the red and blue bytes of each pixel, keeping alpha and green
            for (int i = 0; i < pixelCount; i++)
            {
                int pixel = pixels[i];
                // With native order on a little-endian device, bytes R,G,B,A read as 0xAABBGGRR.
                // Moving bits 0-7 to 16-23 and bits 16-23 to 0-7 gives 0xAARRGGBB, the layout
                // ARGB_8888 expects.
                pixels[i] = (0xFF00FF00 & pixel) | ((pixel & 255) << 16) | ((pixel >> 16) & 255);
            }

            // GL rows start at the bottom, so the bitmap is filled upside down
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The offset starts at the last row and the stride is negative, so GL's bottom row
            // becomes the bitmap's top row. For example, with width 4 and height 3 the offset is
            // 8, and the rows are copied from 8, 4 and then 0.
            bitmap.setPixels(pixels, pixelCount - width, -width, 0, 0, width, height);
            isInitialized = false;
            File screenshot = saveScreenshot(bitmap, mainActivity);
            Level level = Level.INFO;
            screenshot.getAbsolutePath();
            Uri contentUri = GenericFileProvider.getContentUri(mainActivity, screenshot, mainActivity.getApplicationContext().getPackageName() + ".my.package.name.provider");
            Intent share = new Intent();
            share.setAction("android.intent.action.SEND");
            share.putExtra("android.intent.extra.SUBJECT", "Nebulous!");

            String htmlString = "<a href=\"https://play.google.com/store/apps/details?id=com.example.game\">Nebulous!</a>";
            CharSequence textBody;
            // The two-argument Html.fromHtml exists from API 24; older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= 24)
            {
                textBody = Html.fromHtml(htmlString, 0);
            } else
            {
                textBody = Html.fromHtml(htmlString);
            }

            share.putExtra("android.intent.extra.TEXT", textBody);
            share.putExtra("android.intent.extra.STREAM", contentUri);
            share.setType("image/*");
            share.addFlags(1);
            // Set before the chooser opens so the activity knows a share is in progress.
            mainActivity.sharePending = true;
            mainActivity.startActivity(Intent.createChooser(share, "share via"));
        } catch (Exception e)
        {
            Level level = Level.SEVERE;
            e.getMessage();
        }

    }

    public final void drawSprites(ShapeRenderer shapeRenderer)
    {
        // Nothing is drawn until the sprite has loaded.
        if (!asteroidSprite.isReady())
        {
            return;
        }

        for (int i = 0; i < gameState.orbiters.length; i++)
        {
            Orbiter orbiter = gameState.orbiters[i];
            // This is written as a negated test, so a NaN timeLeft still counts as alive and gets
            // drawn.
            if (!(orbiter.timeLeft <= 0.0F))
            {
                float tx = orbiter.x - camera2.x;
                float screenX = tx * zoom + offsetX;
                float ty = orbiter.y - camera2.y;
                // Screen y grows downward, so the world offset is negated.
                float screenY = offsetY + (-ty) * zoom;
                float screenRadius = orbiter.radius * zoom;
                float radius = zoom * orbiter.radius;
                // Culls discs wholly outside the view, using the radius as a margin.
                if (screenX + radius < 0.0F || screenX - radius > viewWidth || screenY + radius < 0.0F || screenY - radius > viewHeight)
                {
                    continue;
                }

                if (orbiter.cooldown2 >= 1)
                {
                    shapeRenderer.setColor(colorTranslucentWhite);
                } else
                {
                    shapeRenderer.setColor(baseColor);
                }

                shapeRenderer.drawDisc(screenX, screenY, screenRadius, orbiter.angle, 0.0F);
                shapeRenderer.setLineWidth(roundToInt(screenRadius));
                shapeRenderer.fill();
                shapeRenderer.endShape();
            }
        }
    }

    public final int sortTextureLayers()
    {
        int index = 0;

        // Fills effects in army and unit order. It skips empty armies, hidden units and units past
        // the spawner's slot count. effects must have at least as many entries as visible units,
        // or the write overflows. The return value is the number of entries filled.
        for (int armyIndex = 0; armyIndex < gameState.armies.length; armyIndex++)
        {
            Army army = gameState.armies[armyIndex];
            if (army.unitCount != 0)
            {
                for (int unitIndex = 0; unitIndex < army.units.length; unitIndex++)
                {
                    Player unit = army.units[unitIndex];
                    if (!unit.hidden)
                    {
                        ParticleSpawner particleSpawner = cellGroups[armyIndex];
                        if (unitIndex < particleSpawner.particleSlots.length)
                        {
                            SpriteEffect sprite = particleSpawner.particleSlots[unitIndex];
                            Effect effect = effects[index];
                            effect.depth = unit.depth;
                            effect.sprite = sprite;
                            effect.army = army;
                            effect.player = unit;
                            index++;
                        }
                    }
                }
            }
        }

        for (int i = index; i < effects.length; i++)
        {
            effects[i].depth = Float.POSITIVE_INFINITY;
        }

        // Only the filled prefix is sorted, using Effect's own ordering. Entries past index keep
        // their infinite depth and are never read here.
        Arrays.sort(effects, 0, index);
        float baseStep = 0.00012019524F;

        // Each sprite gets four consecutive depth values, the farthest sprite the highest
        for (int offset = 0; offset < index; offset++)
        {
            Effect effect = effects[index - 1 - offset];
            // The step is 0.00012019524, so offset 0 gets 0.985, 0.98488, 0.98476 and 0.98464, and
            // offset 1 starts at 0.98452. The values stay positive only while 4*index-1 is under
            // about 8195, which is roughly 2048 sprites.
            effect.sprite.deltaX = 0.985F - (float) (offset * 4) * baseStep;
            effect.sprite.depthShift = 0.985F - (float) (offset * 4 + 1) * baseStep;
            effect.sprite.wobble = 0.985F - (float) (offset * 4 + 2) * baseStep;
            effect.sprite.deltaY = 0.985F - (float) (offset * 4 + 3) * baseStep;
        }

        return index;
    }

    public final void drawLabels()
    {
        // Nothing is drawn until the shader has loaded.
        if (!circleShader.isReady())
        {
            return;
        }

        batch.setColor(baseColor);

        for (int i = 0; i < gameState.spinners.length; i++)
        {
            SpinningBody spinningBody = gameState.spinners[i];
            if (spinningBody.timeLeft <= 0.0F)
            {
                continue;
            }

            // Bodies above 11.7375 are not drawn at all, so the shrinking branch only covers sizes
            // 7.825 to 11.7375.
            if (spinningBody.size > 11.737499F)
            {
                continue;
            }

            float tx = spinningBody.x - camera2.x;
            float screenX = tx * zoom + offsetX;
            float ty = spinningBody.y - camera2.y;
            float screenY = offsetY + (-ty) * zoom;
            // Grows up to half of 15.65, then shrinks again
            float screenRadius;
            // Both branches give 44.125 at size 7.825, so the radius is continuous there. Size 0
            // gives 5, and the cutoff size 11.7375 gives 24.5625, all before zoom.
            if (spinningBody.size < 7.825F)
            {
                screenRadius = (spinningBody.size + 1.0F) * 5.0F * zoom;
            } else
            {
                screenRadius = (15.65F - spinningBody.size + 1.0F) * 5.0F * zoom;
            }
            if (screenX + screenRadius < 0.0F || screenX - screenRadius > viewWidth || screenY + screenRadius < 0.0F || screenY - screenRadius > viewHeight)
            {
                continue;
            }

            batch.setTransform(screenX, screenY, screenRadius, spinningBody.angle * 100.0f, 0.0F);
            batch.setPointSize(roundToInt(screenRadius));
            batch.drawFan();
            batch.vertexCount = -1;
        }
    }

    public final void updateEffects()
    {
        for (Player drop : (LinkedList<Player>) gameState.damageQueue)
        {
            ParticleSpawner spawner = cellGroups[drop.cellIndex];
            SpriteEffect sprite = spawner.particleSlots[drop.slot];
            // Slot 0 of a spawner with a target is left as it is.
            if (spawner.hasTarget && drop.slot == 0)
            {
                continue;
            }

            sprite.needsReset = true;
        }

        Iterator drop = gameState.effectQueue.iterator();

        while (drop.hasNext())
        {
            Bullet bullet = (Bullet) drop.next();
            // power indexes bufferIdsA, so out-of-range values are skipped instead of throwing.
            if (bullet.power < 0 || bullet.power >= bufferIdsA.length)
            {
                continue;
            }

            Circle closest = findClosestHitAt(bullet);
            if (closest == null)
            {
                continue;
            }

            float dx = closest.x - bullet.targetX;
            float dy = closest.y - bullet.targetY;
            float distance = DialogHelper.lengthOf(dy, dy, dx * dx);
            // The 0.1 floor keeps the division finite when the hit sits on the target. Velocity is
            // the direction scaled by 20/distance, so dx 3, dy 4 at distance 5 gives 12, 16.
            float requiredDistance = distance < 0.1F ? 0.1F : distance;
            float velX = dx * 20.0F / requiredDistance;
            float velY = dy * 20.0F / requiredDistance;
            bullets.add(new TrailParticle(bufferIdsA[bullet.power], gameState.simMillis, bullet.targetX, bullet.targetY, velX, velY));
        }

        drop = gameState.projectileQueue.iterator();

        while (drop.hasNext())
        {
            TimedEffect effect = (TimedEffect) drop.next();
            Circle closest = findClosestHitAt(effect);
            if (closest != null)
            {
                float dx = closest.x - effect.targetX;
                float dy = closest.y - effect.targetY;
                float distance = DialogHelper.lengthOf(dy, dy, dx * dx);
                float requiredDistance = distance < 0.1F ? 0.1F : distance;
                float velX = dx * 20.0F / requiredDistance;
                float velY = dy * 20.0F / requiredDistance;
                explosions.add(new EffectParticle(effect.mode, effect.counter, effect.targetId, effect.targetX, effect.targetY, velX, velY, gameState.simMillis));
            }

            // Cleared for every queued projectile, whether or not a hit was found.
            effect.intensity = 0.0F;
        }

        long nowMs = gameState.simMillis;
        float frameTime = frameDelta;
        AccountSettings pool = effectPool;

        // Streaks live for 500 ms and fade out during the last 200 ms
        for (int i = 0; i < 100; i++)
        {
            for (int streakIndex = 0; streakIndex < 5; streakIndex++)
            {
                Streak streak = ((Streak[][]) pool.streaks)[i][streakIndex];
                long remaining = 500L - (nowMs - streak.lastTime);
                if (remaining > 0L)
                {
                    streak.angle -= streak.spinSpeed * frameTime;
                    if (remaining < 200L)
                    {
                        streak.color[3] = (float) remaining / 200.0F;
                    }
                }
            }
        }

        for (Unit hit : (LinkedList<Unit>) gameState.hitQueue)
        {
            if (hit.phase == ActionState.ACTIVE && hit.mode2 != 0)
            {
                float dx = hit.targetX - hit.x;
                float dy = hit.targetY - hit.y;
                // A hit that moved no more than 1 on both axes spawns no tracer.
                if (!(Math.abs(dx) > 1.0F) && !(Math.abs(dy) > 1.0F))
                {
                    continue;
                }

                long nowMs2 = gameState.simMillis;
                int slot = hit.targetSlot;
                // Each slot fires at most one tracer per 100 ms and reuses the first of its five
                // streaks idle for over 500 ms. Five streaks at 100 ms spacing cover the 500 ms
                // life. If all are busy, nothing is spawned. The slot must be below 100 to match
                // the streak table scanned above.
                if (slot >= 0 && slot < 100 && nowMs2 - ((long[]) pool.lastFireTimes)[slot] >= 100L)
                {
                    for (int i = 0; i < 5; i++)
                    {
                        Streak tracer = ((Streak[][]) pool.streaks)[hit.targetSlot][i];
                        if (nowMs2 - tracer.lastTime > 500L)
                        {
                            tracer.lastTime = nowMs2;
                            tracer.owner = hit;
                            // The spin speed falls between 4π and 8π radians per unit of frame
                            // time.
                            tracer.spinSpeed = (((Random) pool.random).nextFloat() + 1.0F) * 12.566371f;
                            GameView.toGlColor(tracer.color, hit.counterY);
                            tracer.width = hit.radius * 2.0F;
                            tracer.angle = ((Random) pool.random).nextFloat() * 6.2831855f;
                            ((long[]) pool.lastFireTimes)[hit.targetSlot] = nowMs2;
                            break;
                        }
                    }
                }
            }
        }

        Iterator dropIter = deferredTasks.iterator();

        while (dropIter.hasNext())
        {
            SlotAnimation spinner = (SlotAnimation) dropIter.next();
            if (gameState.simMillis > spinner.endTime)
            {
                // Expired animations are detached from the sprite history and from both spawner
                // references before the iterator removes them. Otherwise the spawner would keep
                // pointing at a dead animation.
                spinner.sprite.history.remove(spinner);
                ParticleSpawner spawner = spinner.cellGroup;
                if (spawner.currentStyle == spinner)
                {
                    spawner.currentStyle = null;
                }

                if (spawner.pendingStyle == spinner)
                {
                    spawner.pendingStyle = null;
                }

                dropIter.remove();
            } else
            {
                // This is the fraction of the lifetime elapsed, so 875 ms into 1750 ms gives 0.5.
                // Removal only happens once simMillis is past endTime, so the last frame can see
                // exactly 1.0.
                float groupStartTime = (float) (gameState.simMillis - spinner.startTime) / (float) (spinner.endTime - spinner.startTime);
                switch (spinner.effectType)
                {
                    case 3:
                        spinner.kind = 0.0F;
                        if (groupStartTime < 0.33333334F)
                        {
                            float floatVal = groupStartTime * 3.0F;
                            // One full turn while fading and scaling in over the first third. It
                            // holds until 0.75, then fades out over the last quarter; at 0.875 the
                            // alpha is 0.5.
                            spinner.phase = 3.1415927F * floatVal * 2.0F;
                            spinner.alpha = floatVal;
                            spinner.scale = floatVal;
                        } else if (groupStartTime < 0.75F)
                        {
                            spinner.phase = 0.0F;
                            spinner.alpha = 1.0F;
                            spinner.scale = 1.0F;
                        } else
                        {
                            spinner.phase = 0.0F;
                            spinner.alpha = 1.0F - (groupStartTime - 0.75F) / 0.25F;
                            spinner.scale = 1.0F;
                        }
                        break;
                    case 8:
                        spinner.phase = 0.0F;
                        spinner.kind = 0.0F;
                        spinner.alpha = 1.0F;
                        // Three pulses of scale between 0 and 1. At progress 1/6 the cosine is -1,
                        // so the scale is 1.
                        spinner.scale = (1.0F - StatsHelper.cosineOf(groupStartTime * 3.1415927F * 2.0F * 3.0F)) / 2.0F;
                        break;
                    case 12:
                        spinner.phase = MathUtil.lerp(groupStartTime, 0.0F, -0.3926991F);
                        spinner.kind = 0.0F;
                        spinner.advance(groupStartTime);
                        break;
                    case 16:
                        spinner.phase = 0.0F;
                        // This is a sawtooth from 0.05 down to just above -0.05 that repeats every
                        // tenth of the lifetime.
                        spinner.kind = 0.05F - groupStartTime % 0.1F;
                        spinner.advance(groupStartTime);
                        break;
                    case 17:
                        spinner.phase = 0.0F;
                        spinner.alpha = 1.0F;
                        spinner.scale = 1.0F;
                        if (groupStartTime < 0.5F)
                        {
                            spinner.kind = MathUtil.lerp(groupStartTime * 2.0F, 0.6F, 0.0F);
                        } else
                        {
                            spinner.kind = 0.0F;
                        }
                        break;
                    case 22:
                        spinner.phase = 0.0F;
                        spinner.kind = 0.0F;
                        if (groupStartTime < 0.16666667F)
                        {
                            float floatVal = groupStartTime * 6.0F;
                            spinner.scale = MathUtil.lerp(floatVal, 1.3F, 0.9F);
                            spinner.alpha = MathUtil.lerp(floatVal, 0.0F, 1.0F);
                        } else
                        {
                            spinner.scale = 0.9F;
                            spinner.alpha = 1.0F;
                        }
                        break;
                    case 24:
                        spinner.phase = 0.0F;
                        spinner.kind = 0.0F;
                        spinner.alpha = MathUtil.lerp(groupStartTime, 1.0F, 0.0F);
                        spinner.scale = MathUtil.lerp(groupStartTime, 1.0F, 0.0F);
                        break;
                    case 28:
                        spinner.phase = 0.0F;
                        spinner.alpha = 1.0F;
                        spinner.scale = 1.0F;
                        if (groupStartTime < 0.16666667F)
                        {
                            spinner.kind = MathUtil.lerp(groupStartTime * 6.0F, -0.9F, 0.0F);
                        } else
                        {
                            spinner.kind = 0.0F;
                        }
                        break;
                    case 30:
                        spinner.phase = 0.0F;
                        spinner.kind = 0.0F;
                        if (groupStartTime < 0.25F)
                        {
                            spinner.alpha = groupStartTime * 2.0F;
                            // Scale reaches 1.25 at progress 0.25 and eases back to 1 at 0.5.
                            // Alpha rises as 2t, reaching 1 at 0.5.
                            spinner.scale = groupStartTime * 5.0F;
                        } else if (groupStartTime < 0.5F)
                        {
                            spinner.alpha = groupStartTime * 2.0F;
                            spinner.scale = MathUtil.lerp((groupStartTime - 0.25F) * 4.0F, 1.25F, 1.0F);
                        } else if (groupStartTime < 0.75F)
                        {
                            spinner.alpha = 1.0F;
                            spinner.scale = 1.0F;
                        } else
                        {
                            spinner.alpha = 1.0F - (groupStartTime - 0.75F) / 0.25F;
                            spinner.scale = 1.0F;
                        }
                        break;
                    case 69:
                        spinner.phase = 0.0F;
                        spinner.kind = 0.0F;
                        // Toggles 20 times over the lifetime, giving 10 on/off cycles. At 1750 ms
                        // each state lasts 87.5 ms.
                        spinner.alpha = (int) (groupStartTime * 20.0F) % 2 == 0 ? 1.0F : 0.0F;
                        spinner.scale = 1.0F;
                        break;
                    case 76:
                        spinner.phase = 0.0F;
                        spinner.kind = 0.0F;
                        spinner.alpha = MathUtil.lerp(groupStartTime, 0.0F, 1.0F);
                        spinner.scale = 1.0F;
                        break;
                    case 78:
                        spinner.phase = 0.0F;
                        spinner.kind = MathUtil.lerp(groupStartTime, 0.0F, -0.5F);
                        spinner.advance(groupStartTime);
                        break;
                    case 89:
                        Army army = spinner.army;
                        Player unit = spinner.unit;
                        Circle target = findClosestHit(unit, army, 5.0F);
                        if (target != null)
                        {
                            float dx = target.posX - unit.posX;
                            float dy = target.posY - unit.posY;
                            // Aims at the nearest hit within 5, offset by a quarter turn. If none
                            // is found, phase keeps its previous value.
                            spinner.phase = StatsHelper.atan2Angle(dy, dx) - 1.5707964F;
                        }

                        spinner.kind = 0.0F;
                        spinner.advance(groupStartTime);
                        break;
                    default:
                        spinner.phase = 0.0F;
                        spinner.kind = 0.0F;
                        spinner.advance(groupStartTime);
                }
            }
        }

        if (hasParticles)
        {
            for (TypedSlotPacket typedeffect : (LinkedList<TypedSlotPacket>) gameState.healQueue)
            {
                // Only an upper bound is checked here, so a group of 0 passes.
                if ((typedeffect.group - 1) >= abilityIcons.length)
                {
                    continue;
                }

                long startMs = gameState.simMillis;
                Army army = gameState.armies[typedeffect.kind];
                if (activeEffects.contains((army.key)))
                {
                    continue;
                }

                ParticleSpawner spawner = cellGroups[typedeffect.kind];
                SpriteEffect sprite = spawner.particleSlots[typedeffect.slot];
                // Animations from the heal queue last 1750 ms, so endTime never equals startTime
                // here.
                SlotAnimation spinner = new SlotAnimation(army, spawner, army.units[typedeffect.slot], sprite, startMs, startMs + 1750L, typedeffect.group);
                deferredTasks.add(spinner);
                sprite.history.add(spinner);
                // Both values are always drawn, so each reference is set independently at 50%, and
                // both or neither can happen.
                boolean setCurrent = random.nextBoolean();
                boolean setPending = random.nextBoolean();
                if (setCurrent)
                {
                    spawner.currentStyle = spinner;
                }

                if (setPending)
                {
                    spawner.pendingStyle = spinner;
                }

                int value = typedeffect.id;
                // An id of 0 applies nothing, and only groups 80 and 88 use the value.
                if (value != 0 && showNames)
                {
                    if (typedeffect.group == 80)
                    {
                        spawner.rotation.apply(value);
                    }

                    if (typedeffect.group == 88)
                    {
                        spawner.alphaPulse.apply(value);
                    }
                }
            }
        }

        Iterator bulletIter = bullets.iterator();
        while (bulletIter.hasNext())
        {
            TrailParticle particle4 = (TrailParticle) bulletIter.next();
            // Position is recomputed from the start point each frame instead of accumulated, so
            // frame rate does not change the path. The particle lives 75 ms; at speed 20 it
            // travels 1.5.
            float elapsed = (float) (gameState.simMillis - particle4.startTime) / 1000.0F;
            if (elapsed < 0.075F)
            {
                particle4.x = particle4.velX * elapsed + particle4.startX;
                particle4.y = particle4.velY * elapsed + particle4.startY;
            } else
            {
                bulletIter.remove();
            }
        }

        Iterator explosionIter = explosions.iterator();
        while (explosionIter.hasNext())
        {
            EffectParticle particle5 = (EffectParticle) explosionIter.next();
            float elapsed = (float) (gameState.simMillis - particle5.startTime) / 1000.0F;
            if (elapsed < 0.075F)
            {
                particle5.x = particle5.velX * elapsed + particle5.startX;
                particle5.y = particle5.velY * elapsed + particle5.startY;
            } else
            {
                explosionIter.remove();
            }
        }

        if (drawQueue.size() > 0)
        {
            // Once 2500 ms pass since lastEffectTime, the whole queue is dropped before the update
            // loop runs.
            if ((float) (gameState.simMillis - lastEffectTime) > 2500.0F)
            {
                drawQueue.clear();
            }

            for (Object obj : drawQueue)
            {
                Bot particle6 = (Bot) obj;
                float deltaX = frameDelta;
                // Unlike the trails, these accumulate by frameDelta each frame.
                particle6.x += particle6.velX * deltaX;
                particle6.y += particle6.velY * deltaX;
                particle6.angle += particle6.angularVelocity * deltaX;
            }
        }

        Army[] armies = gameState.armies;
        int armiesLen = armies.length;
        for (int i = 0; i < armiesLen; ++i)
        {
            Army aArmy = armies[i];

            if (aArmy.spinRateA > 0.0f)
            {
                // The spawner is chosen by the army's groupIndex, not by its position in the
                // array.
                ParticleSpawner spawner = cellGroups[aArmy.groupIndex];
                spawner.velocityX += StatsHelper.clampMaxOne(aArmy.spinRateA, 0.0f) * frameDelta * 3.1415927f * 2.0f * 2.0f;
                // A single subtraction keeps the phase below 2π only when one step adds less than
                // 2π.
                if (spawner.velocityX >= 6.2831855f)
                {
                    spawner.velocityX -= 6.2831855f;
                }
            }

            if (aArmy.spinRateB > 0.0f)
            {
                ParticleSpawner spawner = cellGroups[aArmy.groupIndex];
                spawner.velocityY += StatsHelper.clampMaxOne(aArmy.spinRateB, 0.0f) * frameDelta * 3.1415927f * 2.0f * 2.0f;
                if (spawner.velocityY >= 6.2831855f)
                {
                    spawner.velocityY -= 6.2831855f;
                }
            }
        }
    }
}
