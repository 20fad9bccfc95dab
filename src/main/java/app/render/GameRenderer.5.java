package app.render;

import android.content.res.Resources;
import android.opengl.GLSurfaceView;

import androidx.fragment.app.j1_2;
import app.bitmaps.ColorBitmapLoader;
import app.bitmaps.ResourceBitmapLoader;
import app.bitmaps.TextureCache;
import app.dialog.StatsHelper;
import app.game.Army;
import app.game.Avatar;
import app.game.BattleEngine;
import app.game.Body;
import app.game.GameState;
import app.game.Kind;
import app.game.Skin;
import app.gl.EffectProgram;
import software.torrozo.nebulous.views.GameView;

/**
 * Renders the game on a GLSurfaceView. drawScene draws every army's particle effects in screen
 * space from the camera's previous position, scale and offsets.
 */
public final class GameRenderer implements GLSurfaceView.Renderer
{
    public float offsetY;
    public boolean showNames;
    public int renderCount;
    public boolean surfaceCreated;
    public boolean texturesReady;
    public boolean debugMode;
    public GameState gameState;
    public boolean detailed;
    public int renderMode;
    /**
     * Also used as a Body, since drawScene reads its prevX and prevY. Its unitCount is one of the
     * conditions that let particles draw.
     */
    public Army camera;
    public float scale;
    public float viewWidth;
    public float viewHeight;
    public float offsetX;
    public final float[] viewMatrix;
    public final ColorBitmapLoader cloudTexture;
    public final ResourceBitmapLoader overlayTexture;
    public final ResourceBitmapLoader debrisTexture;
    public final ResourceBitmapLoader emitterLayer;
    public final ResourceBitmapLoader bubbleTexture;
    public final ResourceBitmapLoader cellTexture;
    public final ResourceBitmapLoader arrowWidget;
    public final ResourceBitmapLoader menuTitleTex;
    public final ResourceBitmapLoader aLabelTexture;
    public final ResourceBitmapLoader dustTexture;
    public final ResourceBitmapLoader boardTexture;
    public final ResourceBitmapLoader pointerTexture;
    public final ResourceBitmapLoader cursorTexture;
    public final ResourceBitmapLoader buttonTexture;
    public final ResourceBitmapLoader glowLayer;
    public final ResourceBitmapLoader arenaSprite;
    public final ResourceBitmapLoader markerLayer;
    public final ResourceBitmapLoader style32Sprite;
    public final ResourceBitmapLoader bannerTexture;
    public final ResourceBitmapLoader labelTexture;
    public final ResourceBitmapLoader particle34Sprite;
    public final ResourceBitmapLoader beadSprite;
    public final ResourceBitmapLoader ammoTexture;
    public final ResourceBitmapLoader egg2Sprite;
    public final ResourceBitmapLoader compassTexture;
    public final ResourceBitmapLoader egg4Sprite;
    public final ResourceBitmapLoader egg5Sprite;
    public final ResourceBitmapLoader debrisTrailLayer;
    public final ResourceBitmapLoader capsuleTexture;
    public final ResourceBitmapLoader candySprite;
    public final ResourceBitmapLoader barrelTexture;
    public final ResourceBitmapLoader cloudLayer;
    public final ResourceBitmapLoader dustLayer;
    public final ResourceBitmapLoader background;
    public final ResourceBitmapLoader beaconLayer;
    public final ResourceBitmapLoader style20Sprite;
    public final ResourceBitmapLoader stackTexture;
    public final ResourceBitmapLoader fuselageTexture;
    public final ResourceBitmapLoader present3Sprite;
    public final ResourceBitmapLoader hud;
    public final ResourceBitmapLoader coinParticleSprite;
    public final ResourceBitmapLoader menuIconSprite;
    public final ResourceBitmapLoader leaderboard;
    public final ResourceBitmapLoader outlineTexture;
    public final ResourceBitmapLoader[] styleTextures;
    public final ResourceBitmapLoader trailTexture;
    public final ResourceBitmapLoader flashTexture;
    public final ResourceBitmapLoader[] skinTextures;
    /**
     * Scratch RGBA buffer that is overwritten for every particle drawn. Nothing should keep a
     * reference to its contents between particles.
     */
    public final float[] color;
    /**
     * Parallel to engine.armies: spawners[i] belongs to engine.armies[i], so this array must never
     * be longer than engine.armies.
     */
    public ParticleSpawner[] spawners;
    public ResourceBitmapLoader currentTexture;
    public BattleEngine engine;
    public int[] textureHandles;
    public int[] particleTextures;
    public int[] bufferHandles;
    public int[] programHandles;
    public EffectProgram effectProgram;
    /**
     * Step applied by every motion branch in drawScene. Velocity damping, however, is applied once
     * per drawn frame and is not scaled by this value.
     */
    public float frameDelta;
    public int frameIndex;
    public Effect[] effects;
    public boolean showParticles;
    public Resources resources;

    /**
     * Advances and draws the particles of all running spawners, one textured quad per particle.
     * Motion is integrated here too, so each call moves particles even when some of them end up
     * culled or undrawn.
     */
    public final void drawScene() {
        // Nothing is bound or drawn unless all of these hold: the surface and textures are ready,
        // particles are enabled, the camera has units or the engine still has active time, and
        // something is visible. bind and end are paired only inside this block.
        if (surfaceCreated && texturesReady && showParticles && (this.camera.unitCount > 0 || engine.activeTime > 0.0f) && engine.visibleCount > 0) {
            effectProgram.bind(particleTextures[0], 6);
            for (int i = 0; i < spawners.length; ++i) {
                final ParticleSpawner particleSpawner = spawners[i];
                // Only running or reversed spawners are walked. Their army is looked up by the
                // same index i.
                if (particleSpawner.isRunning || particleSpawner.isReversed) {
                    final Army army = engine.armies[i];
                    final int teamState = army.teamState;
                    // An army counts as highlighted when its teamState is non-zero and either
                    // names are shown or teamState is -1.
                    final boolean highlighted = teamState != 0 && (showNames || teamState == -1);
                    // Skinned armies try their own texture first. A highlighted army is treated as
                    // skinned even when its skin is NONE.
                    final boolean skinned = army.skin != Skin.NONE || highlighted;
                    for (int j = 0; j < particleSpawner.count; ++j) {
                        // particles live in a ring buffer of 16 slots, oldest first
                        final int slotIndex = (particleSpawner.tick - particleSpawner.count + j + 16) % 16;
                        // Worked example: with tick 3 and count 5, j runs over slots 14, 15, 0, 1,
                        // 2, so the newest particle sits at tick-1. The +16 keeps the dividend
                        // non-negative, because Java's % keeps the sign of a negative left side.
                        // That only holds while count - j does not exceed tick + 16.
                        final Particle particle = particleSpawner.particles[slotIndex];
                        // Particles with no size are skipped before the motion step, so they are
                        // neither moved nor drawn.
                        if (particle.size <= 0.0f) {
                            continue;
                        }
                        // particle.slot must be a valid index into particleSlots. For cases 248
                        // and 249 this entry supplies the centre and radius.
                        final SpriteEffect spriteEffect = particleSpawner.particleSlots[particle.slot];
                        final Body cameraBody = this.camera;
                        // World to screen: subtract the camera's previous position and multiply by
                        // scale, with Y flipped. For example, x 110, prevX 100, scale 2 and
                        // offsetX 400 give 420. This runs before the motion step, so branches that
                        // move the particle without recomputing screenX and screenY draw last
                        // frame's position.
                        float screenX = (particle.x - cameraBody.prevX) * this.scale + offsetX;
                        float screenY = (cameraBody.prevY - particle.y) * this.scale + offsetY;
                        // The cases match ordinals of kind.type. Reordering or inserting constants
                        // in that enum silently moves kinds into different branches.
                        final int type = particleSpawner.kind.type.ordinal();
                        switch (type) {
                            case 248: {
                                // orbits the owning cell
                                if (!spriteEffect.alive || spriteEffect.removed) {
                                    continue;
                                }
                                // Here particle.x holds an orbit angle, not a world position, and
                                // grows by frameDelta each frame.
                                particle.x += frameDelta;
                                // The orbit radius is spriteEffect.scale times size/initialSize.
                                // The result is placed around centerX and centerY directly,
                                // without the camera transform.
                                screenX = StatsHelper.cosineOf(particle.x) * spriteEffect.scale * particle.size / particle.initialSize + spriteEffect.centerX;
                                screenY = StatsHelper.sineOf(particle.x) * spriteEffect.scale * particle.size / particle.initialSize + spriteEffect.centerY;
                                break;
                            }
                            case 249: {
                                // sits on the owning cell's rim
                                if (!spriteEffect.alive || spriteEffect.removed) {
                                    continue;
                                }
                                // Unlike 248, the angle is not advanced and is negated. The radius
                                // is cut to 7/8 of the scaled size, so the particle stays just
                                // inside the rim.
                                screenX = StatsHelper.cosineOf(-particle.angle) * spriteEffect.scale * particle.size / particle.initialSize * 7.0f / 8.0f + spriteEffect.centerX;
                                screenY = StatsHelper.sineOf(-particle.angle) * spriteEffect.scale * particle.size / particle.initialSize * 7.0f / 8.0f + spriteEffect.centerY;
                                break;
                            }
                            case 87:
                            case 348:
                            case 349:
                            case 350:
                            case 351:
                            case 352:
                            case 746: {
                                // spin only
                                particle.angle = particle.spin * frameDelta + particle.angle;
                                break;
                            }
                            case 207:
                            case 281:
                            case 318:
                            case 371:
                            case 372:
                            case 373:
                            case 375:
                            case 376:
                            case 382:
                            case 386:
                            case 389:
                            case 394:
                            case 467:
                            case 470:
                            case 473:
                            case 491:
                            case 494:
                            case 516:
                            case 526:
                            case 530:
                            case 555:
                            case 584:
                            case 589:
                            case 595:
                            case 607:
                            case 609:
                            case 610:
                            case 616:
                            case 650:
                            case 655:
                            case 656:
                            case 665:
                            case 686:
                            case 694:
                            case 716:
                            case 717:
                            case 720:
                            case 721:
                            case 731:
                            case 732:
                            case 733:
                            case 741:
                            case 742:
                            case 754:
                            case 757:
                            case 762:
                            case 769:
                            case 770:
                            case 774:
                            case 779:
                            case 781:
                            case 791:
                            case 797:
                            case 807:
                            case 808:
                            case 820:
                            case 879:
                            case 881:
                            case 883:
                            case 884:
                            case 887:
                            case 890:
                            case 1016:
                            case 1033:
                            case 1052: {
                                // drift with strong damping
                                final float vx = particle.vx *= 0.95f;
                                final float vy = particle.vy *= 0.95f;
                                particle.x = vx * frameDelta + particle.x;
                                particle.y = vy * frameDelta + particle.y;
                                break;
                            }
                            case 343:
                            case 344:
                            case 345:
                            case 346:
                            case 347:
                            case 454:
                            case 455:
                            case 456:
                            case 457:
                            case 458:
                            case 529:
                            case 586:
                            case 658:
                            case 708:
                            case 728:
                            case 759:
                            case 806:
                            case 838:
                            case 875:
                            case 880:
                            case 973: {
                                // vertical movement only
                                particle.y = particle.vy * frameDelta + particle.y;
                                break;
                            }
                            case 397:
                            case 557:
                            case 577:
                            case 591:
                            case 628:
                            case 630:
                            case 780:
                            case 812:
                            case 856:
                            case 891:
                            case 1009:
                            case 1015:
                            case 1018:
                            case 1029: {
                                // drift with light damping
                                final float vx = particle.vx *= 0.97f;
                                final float vy = particle.vy *= 0.97f;
                                particle.x = vx * frameDelta + particle.x;
                                particle.y = vy * frameDelta + particle.y;
                                break;
                            }
                            case 402:
                            case 403:
                            case 404:
                            case 405:
                            case 406:
                            case 414:
                            case 415:
                            case 416:
                            case 417:
                            case 418:
                            case 578:
                            case 592:
                            case 615:
                            case 736:
                            case 811:
                            case 839:
                            case 840:
                            case 878:
                            case 886: {
                                // Moves and spins at constant velocity, with no damping.
                                particle.x = particle.vx * frameDelta + particle.x;
                                particle.y = particle.vy * frameDelta + particle.y;
                                particle.angle = particle.spin * frameDelta + particle.angle;
                                break;
                            }
                            case 816: {
                                // Only vx is damped and only x moves. Any vy is ignored.
                                particle.vx *= 0.95f;
                                particle.x = particle.vx * frameDelta + particle.x;
                                break;
                            }
                            case 585:
                            case 601:
                            case 602:
                            case 643:
                            case 885: {
                                // horizontal movement only
                                particle.x = particle.vx * frameDelta + particle.x;
                                break;
                            }
                            case 645:
                            case 751:
                            case 764: {
                                // Here the position step uses the undamped vy and the damping
                                // comes after it, the reverse of the order in the damped drift
                                // cases.
                                final float vy = particle.vy;
                                particle.y = frameDelta * vy + particle.y;
                                particle.vy = vy * 0.95f;
                                break;
                            }
                            case 737: {
                                // falls under gravity
                                particle.vy = particle.vy - 20.0f * frameDelta;
                                particle.y = particle.vy * frameDelta + particle.y;
                                break;
                            }
                            case 815:
                            case 1028: {
                                // Half the fall rate of case 737.
                                particle.vy = particle.vy - 10.0f * frameDelta;
                                particle.y = particle.vy * frameDelta + particle.y;
                                break;
                            }
                            case 216:
                            case 217:
                            case 218:
                            case 219:
                            case 220:
                            case 669:
                            case 671:
                            case 673: {
                                // moves, then the screen position follows the new place
                                particle.x = particle.vx * frameDelta + particle.x;
                                particle.y = particle.vy * frameDelta + particle.y;
                                screenX = (particle.x - cameraBody.prevX) * this.scale + offsetX;
                                screenY = (cameraBody.prevY - particle.y) * this.scale + offsetY;
                                break;
                            }
                            case 239:
                            case 240:
                            case 241:
                            case 242:
                            case 243:
                            case 353:
                            case 354:
                            case 355:
                            case 356:
                            case 357:
                            case 679:
                            case 680:
                            case 696: {
                                // moves and wobbles sideways
                                particle.x = particle.vx * frameDelta + particle.x;
                                particle.y = particle.vy * frameDelta + particle.y;
                                particle.angle = particle.spin * frameDelta + particle.angle;
                                // phase drives the wobble below and only ever grows.
                                particle.phase += frameDelta;
                                // The wobble is 2 world units wide at three times the phase rate.
                                // It changes only the drawn position, never particle.x.
                                final float wobbleX = StatsHelper.cosineOf(particle.phase * 3.0f + particle.angle + particle.spin) * 2.0f + particle.x;
                                screenX = offsetX + (wobbleX - cameraBody.prevX) * this.scale;
                                screenY = offsetY + (cameraBody.prevY - particle.y) * this.scale;
                                break;
                            }
                            case 293:
                            case 294:
                            case 295:
                            case 296:
                            case 297:
                            case 298:
                            case 309:
                            case 310:
                            case 311:
                            case 312:
                            case 313:
                            case 314:
                            case 315:
                            case 391:
                            case 392:
                            case 393:
                            case 395:
                            case 705: {
                                // Rises or falls and spins. The drawn position is the one computed
                                // before this step.
                                particle.y = particle.vy * frameDelta + particle.y;
                                particle.angle = particle.spin * frameDelta + particle.angle;
                                break;
                            }
                            case 955:
                            case 959: {
                                // stays in place and bobs vertically
                                particle.angle = particle.spin * frameDelta + particle.angle;
                                particle.phase += frameDelta;
                                screenX = (particle.x - cameraBody.prevX) * this.scale + offsetX;
                                // The bob amplitude of 2 world units is added before scaling, so
                                // on screen it is 2 * scale pixels.
                                screenY = (StatsHelper.cosineOf(particle.phase * 3.0f + particle.angle + particle.spin) * 2.0f
                                        + (cameraBody.prevY - particle.y)) * this.scale + offsetY;
                                break;
                            }
                            default: {
                                // Unlisted kinds do not move and are drawn at their current
                                // position.
                                break;
                            }
                        }
                        float halfWidth;
                        float halfHeight;
                        // Cell-sized particles take their width from the owner's scale and a fixed
                        // height from that scale alone. With scale 80 and size/initialSize 0.5,
                        // halfWidth is 5 and halfHeight is 0.8.
                        if (particleSpawner.kind == Avatar.CELL_SIZED) {
                            halfWidth = particle.size / particle.initialSize * spriteEffect.scale / 8.0f;
                            halfHeight = spriteEffect.scale / 100.0f;
                        }
                        else {
                            // Other particles are square: their world size is converted to pixels
                            // with the view scale.
                            halfWidth = particle.size * this.scale;
                            halfHeight = halfWidth;
                        }
                        // && binds tighter than ||. The size doubles for style 2 on unskinned
                        // armies, or for skin 25 on armies that are not highlighted.
                        if (particle.style == 2 && !skinned || !highlighted && army.skin.id == 25) {
                            halfWidth *= 2.0f;
                            halfHeight *= 2.0f;
                        }
                        // Quads lying wholly outside the view are skipped before any texture
                        // upload. Their motion has already been applied.
                        if (screenX + halfWidth < 0.0f || screenX - halfWidth > viewWidth || screenY + halfHeight < 0.0f || screenY - halfHeight > viewHeight) {
                            continue;
                        }
                        final byte skinId = army.skin.id;
                        TextureCache textureCache;
                        if (skinId == 30) {
                            // this skin cycles through four textures by slot
                            final int frame = slotIndex % 4;
                            if (frame == 0) {
                                textureCache = pointerTexture;
                            }
                            else if (frame == 1) {
                                textureCache = cursorTexture;
                            }
                            else if (frame == 2) {
                                textureCache = buttonTexture;
                            }
                            else if (frame == 3) {
                                textureCache = glowLayer;
                            }
                            else {
                                textureCache = particleSpawner.arrowFader;
                            }
                        }
                        else {
                            textureCache = particleSpawner.arrowFader;
                        }
                        boolean loaded;
                        // A skinned army uses its skin texture when the upload succeeds.
                        // Otherwise, or when the army is unskinned, the particle falls back to a
                        // texture chosen by its style.
                        if (skinned && textureCache.uploadTexture()) {
                            loaded = true;
                        }
                        else {
                            // The style is mapped through j1_2.f. Results 3 and 42 share
                            // cloudTexture, and any result not listed here uses debrisTexture.
                            switch (j1_2.f(particle.style)) {
                                case 1: {
                                    loaded = bubbleTexture.uploadTexture();
                                    break;
                                }
                                case 2: {
                                    loaded = cellTexture.uploadTexture();
                                    break;
                                }
                                case 3:
                                case 42: {
                                    loaded = cloudTexture.uploadTexture();
                                    break;
                                }
                                case 4: {
                                    loaded = arrowWidget.uploadTexture();
                                    break;
                                }
                                case 5: {
                                    loaded = menuTitleTex.uploadTexture();
                                    break;
                                }
                                case 6: {
                                    loaded = aLabelTexture.uploadTexture();
                                    break;
                                }
                                case 7: {
                                    loaded = dustTexture.uploadTexture();
                                    break;
                                }
                                case 8: {
                                    loaded = boardTexture.uploadTexture();
                                    break;
                                }
                                case 9: {
                                    loaded = stackTexture.uploadTexture();
                                    break;
                                }
                                case 10: {
                                    loaded = fuselageTexture.uploadTexture();
                                    break;
                                }
                                case 11: {
                                    loaded = present3Sprite.uploadTexture();
                                    break;
                                }
                                case 12: {
                                    loaded = coinParticleSprite.uploadTexture();
                                    break;
                                }
                                case 13: {
                                    loaded = beadSprite.uploadTexture();
                                    break;
                                }
                                case 14: {
                                    loaded = ammoTexture.uploadTexture();
                                    break;
                                }
                                case 15: {
                                    loaded = egg2Sprite.uploadTexture();
                                    break;
                                }
                                case 16: {
                                    loaded = compassTexture.uploadTexture();
                                    break;
                                }
                                case 17: {
                                    loaded = egg4Sprite.uploadTexture();
                                    break;
                                }
                                case 18: {
                                    loaded = egg5Sprite.uploadTexture();
                                    break;
                                }
                                case 19: {
                                    loaded = debrisTrailLayer.uploadTexture();
                                    break;
                                }
                                case 20: {
                                    loaded = style20Sprite.uploadTexture();
                                    break;
                                }
                                case 21: {
                                    loaded = capsuleTexture.uploadTexture();
                                    break;
                                }
                                case 22: {
                                    loaded = candySprite.uploadTexture();
                                    break;
                                }
                                case 23: {
                                    loaded = barrelTexture.uploadTexture();
                                    break;
                                }
                                case 24: {
                                    loaded = cloudLayer.uploadTexture();
                                    break;
                                }
                                case 25: {
                                    loaded = dustLayer.uploadTexture();
                                    break;
                                }
                                case 26: {
                                    loaded = this.background.uploadTexture();
                                    break;
                                }
                                case 27: {
                                    loaded = beaconLayer.uploadTexture();
                                    break;
                                }
                                case 28: {
                                    loaded = emitterLayer.uploadTexture();
                                    break;
                                }
                                case 29: {
                                    loaded = menuIconSprite.uploadTexture();
                                    break;
                                }
                                case 30: {
                                    loaded = arenaSprite.uploadTexture();
                                    break;
                                }
                                case 31: {
                                    loaded = markerLayer.uploadTexture();
                                    break;
                                }
                                case 32: {
                                    loaded = style32Sprite.uploadTexture();
                                    break;
                                }
                                case 33: {
                                    loaded = leaderboard.uploadTexture();
                                    break;
                                }
                                case 34: {
                                    loaded = hud.uploadTexture();
                                    break;
                                }
                                case 35: {
                                    loaded = pointerTexture.uploadTexture();
                                    break;
                                }
                                case 36: {
                                    loaded = cursorTexture.uploadTexture();
                                    break;
                                }
                                case 37: {
                                    loaded = buttonTexture.uploadTexture();
                                    break;
                                }
                                case 38: {
                                    loaded = glowLayer.uploadTexture();
                                    break;
                                }
                                case 39: {
                                    loaded = bannerTexture.uploadTexture();
                                    break;
                                }
                                case 40: {
                                    loaded = labelTexture.uploadTexture();
                                    break;
                                }
                                case 41: {
                                    loaded = particle34Sprite.uploadTexture();
                                    break;
                                }
                                default: {
                                    loaded = debrisTexture.uploadTexture();
                                    break;
                                }
                            }
                        }
                        // If no texture uploads, the particle is not drawn this frame but stays in
                        // the buffer and is tried again next frame.
                        if (loaded) {
                            final float[] rgba = color;
                            // The particle's own colour, including alpha, is used unless FADE mode
                            // overrides the alpha below.
                            GameView.toGlColor(rgba, particle.color);
                            // In FADE mode only armies with flag bit 0x2 take alpha from the
                            // effect's fade, and only while that fade is positive. Every other
                            // case is drawn fully opaque.
                            if (engine.mode == Kind.FADE) {
                                if ((army.flags & 0x2) != 0) {
                                    final float fade = spriteEffect.fade;
                                    if (fade > 0.0f) {
                                        rgba[3] = fadeToAlpha(fade);
                                    }
                                    else {
                                        rgba[3] = 1.0f;
                                    }
                                }
                                else {
                                    rgba[3] = 1.0f;
                                }
                            }
                            effectProgram.setColor(rgba);
                            effectProgram.drawQuad(screenX, screenY, halfWidth, halfHeight, particle.angle, 0.997f);
                            // Flushing after each quad pairs every draw with the colour and
                            // texture chosen just above it.
                            effectProgram.flush();
                        }
                    }
                }
            }
            // Runs only when bind ran above, keeping the two calls paired.
            effectProgram.end();
        }
    }
}
