package app.render;

import android.content.res.Resources;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import app.bitmaps.ItemIconLoader;
import app.bitmaps.ResourceBitmapLoader;
import app.bitmaps.Texture;
import app.bitmaps.TextureCache;
import app.bitmaps.TierLoader;
import app.game.Army;
import app.game.BattleEngine;
import game.Match;
import app.game.Projectile;
import app.gl.EffectProgram;
import java.nio.FloatBuffer;
import software.torrozo.nebulous.views.GameView;
import util.MathUtils;

public final class GameRenderer implements GLSurfaceView.Renderer {

    public float offsetY;
    public int frameCounter;
    public boolean detailed;
    public boolean debugMode;
    public Match match;
    public Army camera2;
    public float zoom;
    public FloatBuffer texCoordBuffer;
    public float viewWidth;
    public float viewHeight;
    public float offsetX;
    public boolean isFlipped;
    public final Texture mainTexture;
    public final Texture overlayTexture;
    public final float[] baseColor;
    public final float[] highlightColor;
    public final ResourceBitmapLoader background;
    public final ResourceBitmapLoader backgroundOverlay;
    public final ResourceBitmapLoader backgroundNovaSprite;
    public final ResourceBitmapLoader backgroundSprite;
    public final ResourceBitmapLoader nodeBackground;
    public final ResourceBitmapLoader attractorSprite;
    public final ResourceBitmapLoader attractorAltSprite;
    public final ResourceBitmapLoader[] abilityIcons;
    public final ResourceBitmapLoader[] iconSprites;
    public final TierLoader[] layers;
    public final ItemIconLoader[] dotArray;
    public final TierLoader[] borderSprites;
    public final float[] colorBuffer;
    public final float[] tempColorAlt;
    public ParticleSpawner[] cellGroups;
    public ResourceBitmapLoader activeTexture;
    public BattleEngine gameState;
    public int[] textureIds;
    public int[] textureIds2;
    public int[] indexBufferIds;
    public int[] iconTextureIds;
    public EffectProgram batch;
    public int shiftAmount;
    public Effect[] effects;
    public Resources resources;

    public final void drawObjects() {
        // Nothing is drawn unless debug mode is on, the camera army has units or time is pending,
        // and units exist.
        if (!debugMode || !(camera2.unitCount > 0 || gameState.pendingTime > 0.0f) || gameState.numUnits <= 0)
            return;

        batch.bindVertices(textureIds2[0], 6);
        for (int k = 0; k < cellGroups.length; k++) {
            ParticleSpawner group = cellGroups[k];
            // Pass 1 uses the left or primary set of fields, and pass 2 uses the second set.
            for (int i = 1; i <= 2; i++) {
                boolean use = i == 1 ? group.isAnimating : group.isLocked;
                Projectile rig = i == 1 ? group.leftRig : group.activeSprites;
                if (use && rig.target != null) {
                    // The vertical offset is the transform's top scaled by the rig's size.
                    float objY = rig.y + rig.transform.top * rig.size;
                    float distX = (rig.x - camera2.x) * zoom + offsetX;
                    // Screen Y is flipped relative to world Y.
                    float distY = (camera2.y - objY) * zoom + offsetY;
                    float size = rig.size * zoom;
                    // size acts as a half-extent, so sprites are culled only when they are
                    // completely off screen.
                    if (distX + size < 0 || distX - size > viewWidth)
                        continue;
                    if (distY + size < 0 || distY - size > viewHeight)
                        continue;

                    // gameState.units is indexed in parallel with cellGroups by the same k.
                    Army worm = gameState.units[k];
                    SpriteEffect particle = group.particleSlots[rig.target.mode];
                    float scaleY2 = 1.0f;
                    // The fade is applied only when flag bit 2 is set and a fade is in progress.
                    if ((worm.flags & 2) != 0 && particle.fade > 0)
                        scaleY2 *= inverseAlpha(particle.fade);

                    if ((worm.flags & 0x20) != 0 || worm.fadeLevel > 0)
                        scaleY2 *= getFadeFactor(worm);

                    Decal ability = i == 1 ? group.currentStyle : group.pendingStyle;
                    TextureCache abilityCooldown = i == 1 ? group.leftRingFader : group.rightRingFader;
                    TextureCache radialBorderTexture = i == 1 ? group.primaryTexture : group.secondaryTexture;
                    TextureCache lineTexture = i == 1 ? group.anchorY : group.rightPulse;

                    // The glow is drawn at 1.25 times the size, tinted with the owner's colour,
                    // only in detailed mode and once the count reaches 100.
                    if (rig.moveMode.getCount() >= 100 && detailed && backgroundNovaSprite.isReady()) {
                        GameView.toGlColor(colorBuffer, worm.colorIndex);
                        colorBuffer[3] = scaleY2;
                        batch.setColor(colorBuffer);
                        batch.setAlphaColor(distX, distY, size * 1.25f, 0.992f);
                        batch.draw();
                    }

                    // Only RGB comes from baseColor. The alpha combines the fade factor with the
                    // transform's scaleY.
                    System.arraycopy(baseColor, 0, colorBuffer, 0, 3);
                    colorBuffer[3] = scaleY2 * rig.transform.scaleY;
                    batch.setColor(colorBuffer);

                    // line from the projectile to its target, drawn with a repeating texture
                    if (rig.moveMode.getTargetId() != -1 && lineTexture.isReady()) {
                        // blLength is half the distance from the projectile to its target, because
                        // the line sprite is centred on their midpoint. Example: rig at (0,0) and
                        // target at (6,8) give a distance of 10, so blLength is 5 and headSize is
                        // about 5.88.
                        float blLength = MathUtils.safeSqrt((objY - rig.target.y) * (objY - rig.target.y) + (rig.x - rig.target.x) * (rig.x - rig.target.x)) / 2;
                        float headSize = blLength / 0.85f;
                        float blX = ((rig.x + rig.target.x) / 2 - camera2.x) * zoom + offsetX;
                        float blY = ((camera2.y - (objY + rig.target.y) / 2)) * zoom + offsetY;

                        float blScale = zoom * 0.85f;
                        float blHeight = blLength * zoom;
                        // The quarter turn lines the sprite's long axis up with the
                        // projectile-to-target direction.
                        float blAngle = MathUtils.atan2Angle(objY - rig.target.y, rig.x - rig.target.x) + (float) (Math.PI / 2);

                        // V runs from 1 down to -headSize/4, so the number of texture repeats
                        // grows with the line's length.
                        float[] lineData = {0, 1, 1, 1,
                                1, -headSize / 4, 0, 1,
                                1, -headSize / 4, 0, -headSize / 4};

                        texCoordBuffer.clear();
                        texCoordBuffer.put(lineData);
                        texCoordBuffer.position(0);

                        batch.setTexCoords(texCoordBuffer);
                        batch.drawSprite(blX, blY, blScale, blHeight, blAngle, .992f);
                        // REPEAT is set only for this draw so the negative V range tiles the line
                        // texture. It is put back to CLAMP_TO_EDGE so later sprites do not wrap,
                        // and the icon texture is rebound for the draws that follow.
                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
                        batch.draw();
                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                        batch.bindTexture(iconTextureIds[0]);
                    }

                    // horizontal facing depends on the movement kind
                    byte charType = rig.moveMode.kind;
                    int facing;
                    if (charType == 32 || charType == 66) {
                        facing = 1;
                    } else if (charType == 72) {
                        facing = rig.transform.top == 0 ? 1 : -1;
                    } else if (charType == 78) {
                        facing = 1;
                    } else {
                        facing = rig.x > rig.lastX ? 1 : (rig.x < rig.lastX ? -1 : rig.facing);
                    }
                    // The facing is stored so the next frame can keep it when x does not change.
                    rig.facing = facing;

                    if (radialBorderTexture.isReady()) {
                        if (rig.moveMode.kind == 78) {
                            // The RGB is saved before it is scaled by brightness and restored
                            // after the draw, so later sprites use the unscaled colour.
                            System.arraycopy(colorBuffer, 0, tempColorAlt, 0, 3);
                            for (int j = 0; j < 3; j++)
                                colorBuffer[j] *= rig.transform.brightness;
                            batch.setColor(colorBuffer);
                        }

                        // A negative width (facing -1) mirrors the sprite horizontally.
                        batch.drawSprite(distX, distY, facing * size * rig.transform.scaleX, size * rig.transform.scaleX, rig.transform.left, 0.992f);
                        batch.draw();

                        if (rig.moveMode.kind == 78) {
                            System.arraycopy(tempColorAlt, 0, colorBuffer, 0, 3);
                            batch.setColor(colorBuffer);
                        }
                    }

                    if (abilityCooldown.isReady()) {
                        batch.drawSprite(distX, distY, size * 2 * 0.75f, size / 2 * 0.75f, 0, 0.9917596f);
                        batch.draw();
                    }

                    if (ability != null && detailed) {
                        // This copies the whole colour, alpha included, so baseColor must be at
                        // least as long as colorBuffer.
                        System.arraycopy(baseColor, 0, colorBuffer, 0, colorBuffer.length);
                        byte charType2 = ability.kind;

                        TextureCache texture;
                        if (charType2 == 80) {
                            texture = group.rotation;
                        } else if (charType2 == 88) {
                            texture = group.alphaPulse;
                        } else {
                            // Any kind other than 80 or 88 must lie between 1 and
                            // abilityIcons.length, because it is used as a one-based index.
                            texture = abilityIcons[charType2 - 1];
                        }

                        if (texture.isReady()) {
                            // these kinds are never mirrored
                            switch (charType2) {
                                case 8:
                                case 12:
                                case 22:
                                case 43:
                                case 44:
                                case 58:
                                case 59:
                                case 60:
                                case 69:
                                case 72:
                                case 73:
                                case 74:
                                case 75:
                                case 77:
                                case 80:
                                case 81:
                                case 83:
                                case 90:
                                    // This override changes only the local facing for the ability
                                    // icon. The stored rig.facing keeps the movement-based value.
                                    facing = 1;
                                    break;
                                default:
                                    break;
                            }

                            colorBuffer[3] = scaleY2 * ability.alpha;
                            batch.setColor(colorBuffer);
                            batch.drawSprite(distX, distY, facing * size * ability.scale, size * ability.scale, ability.angle, 0.99187976f);
                            batch.endFan();
                        }
                    }
                }
            }
        }

        // The batch is closed even when no group drew anything.
        batch.endBatch();
    }
}
