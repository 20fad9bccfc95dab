package app.render;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import app.bitmaps.BitmapLoader;
import app.bitmaps.ColorBitmapLoader;
import app.bitmaps.DotLoader;
import app.bitmaps.ItemIconLoader;
import app.bitmaps.ResourceBitmapLoader;
import app.bitmaps.TierLoader;
import app.dialog.StatsHelper;
import app.game.Army;
import app.game.Avatar;
import app.game.BattleEngine;
import app.game.Effect;
import app.game.GameConfig;
import app.game.GameMode;
import app.game.GameObject;
import app.game.MathUtil;
import app.game.Player;
import app.game.Wanderer;
import app.game.Zone;
import app.gl.EffectProgram;
import app.gl.TintedTextureProgram;
import app.math.RandomUtil;
import app.util.GameUtils;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Random;
import java.util.logging.Level;

/**
 * Renders game entities, unit labels, wanderer particles and the selection ring with GLES20, so
 * every method here must run on the GL thread. Per-army state is looked up as spawners[army.slot]
 * in drawEntity and spawners[index] in drawUnitLabel, so the spawner array must be ordered like
 * engine.armies.
 */
public final class GameRenderer implements GLSurfaceView.Renderer {
    public float offsetY;
    public boolean showAllNames;
    public boolean showTeamNames;
    public boolean useVertexBuffers;
    public float layerMax;
    public float layerMin;
    public float layerOffset;
    public float layerScale;
    public boolean forceAllVisible;
    public DisplayMetrics displayMetrics;
    public Effect currentEffect;
    public byte selectionMode;
    public int drawCount;
    public boolean hideSpecialSkins;
    public boolean teamMode;
    public boolean optionEnabled;
    public Effect previousEffect;
    public boolean spectating;
    public FloatBuffer[] circleBuffers;
    public Army focusArmy;
    public float zoom;
    public FloatBuffer texCoordBuffer;
    public String pendingName;
    public float labelAlpha;
    public float screenWidth;
    public float labelScale;
    public float screenHeight;
    public boolean labelsEnabled;
    public float offsetX;
    public final ColorBitmapLoader colorLoader;
    public final float[] whiteColor;
    public final float[] highlightColor;
    public final float[] ringColorPrimary;
    public final float[] ringColorSecondary;
    public final float[] shadowColor;
    public final float[] outlineColor;
    public final float[] accentColor;
    public final LinkedList pendingQueue;
    public final LinkedList activeQueue;
    public final DotLoader dotTexture;
    public final ResourceBitmapLoader backgroundTexture;
    public final ResourceBitmapLoader borderTexture;
    public final ResourceBitmapLoader gridTexture;
    public final ResourceBitmapLoader shadowTexture;
    public final ResourceBitmapLoader glowTexture;
    public final ResourceBitmapLoader haloTexture;
    public final ResourceBitmapLoader markerTexture;
    public final ResourceBitmapLoader badgeTexture;
    public final ResourceBitmapLoader itemIcon3;
    public final ResourceBitmapLoader itemIcon2;
    public final ResourceBitmapLoader itemIcon21;
    public final ResourceBitmapLoader itemIcon0;
    public final ResourceBitmapLoader itemIcon1;
    public final ResourceBitmapLoader itemIcon18;
    public final ResourceBitmapLoader itemIcon7;
    public final ResourceBitmapLoader itemIcon4;
    public final ResourceBitmapLoader itemIcon5;
    public final ResourceBitmapLoader itemIcon19;
    public final ResourceBitmapLoader itemIcon20;
    public final ResourceBitmapLoader itemIcon6;
    public final ResourceBitmapLoader itemIcon15;
    public final ResourceBitmapLoader itemIcon13;
    public final ResourceBitmapLoader itemIcon14;
    public final ResourceBitmapLoader itemIcon12;
    public final ResourceBitmapLoader itemIcon8;
    public final ResourceBitmapLoader itemIcon9;
    public final ResourceBitmapLoader itemIcon10;
    public final ResourceBitmapLoader itemIcon22;
    public final ResourceBitmapLoader itemIcon23;
    public final ResourceBitmapLoader burstIcon3;
    public final ResourceBitmapLoader burstIcon2;
    public final ResourceBitmapLoader burstIcon21;
    public final ResourceBitmapLoader burstIcon0;
    public final ResourceBitmapLoader burstIcon1;
    public final ResourceBitmapLoader burstIcon18;
    public final ResourceBitmapLoader burstIcon7;
    public final ResourceBitmapLoader burstIcon8;
    public final ResourceBitmapLoader burstIcon9;
    public final ResourceBitmapLoader beamTexture;
    public final ResourceBitmapLoader burstIcon10;
    public final ResourceBitmapLoader burstIcon13;
    public final ResourceBitmapLoader burstIcon14;
    public final ResourceBitmapLoader[] frameTextures;
    public final ResourceBitmapLoader crownTexture;
    public final ResourceBitmapLoader[] iconTextures;
    public final ItemIconLoader[] itemIconLoaders;
    public final TierLoader[] tierLoaders;
    public final float[] colorScratch;
    public final Random random;
    public float[][] circleVertexData;
    public ParticleSpawner[] spawners;
    public ResourceBitmapLoader currentTexture;
    public BattleEngine engine;
    public int[] circleVertexCounts;
    public int[] frameBufferIds;
    public int[] circlePointCounts;
    public int[] quadBuffers;
    public int[] renderBufferIds;
    public int[] particleTextures;
    public TintedTextureProgram labelProgram;
    public EffectProgram ringProgram;
    public int labelCount;
    public RenderEntry[] entries;
    public boolean showNewTags;
    public boolean suspended;
    public HashSet seenPlayers;
    public boolean compactLabels;
    public Overlay overlay;

    /**
     * Draws one entity only when its player is visible, its spawner's dirty flag matches layerFlag
     * and its sprite is active. Alpha, culling, highlight and layer depth are computed first and
     * passed on.
     */
    public final void drawEntity(RenderEntry entry, boolean layerFlag, ShaderUniforms shader, boolean forceObject, boolean cellPass, boolean depthWrite) {
        Player player = entry.player;
        Army army = entry.army;
        ParticleSpawner spawner = spawners[army.slot];
        SpriteEffect sprite = spawner.particleSlots[player.skinIndex];
        if (!player.hidden && layerFlag == spawner.isDirty && sprite.active) {
            byte flags = army.flags;
            float alpha;
            // Bit 1 dims the whole entity to 0.45. Bits 2 and 0x20 below multiply further
            // reductions onto that.
            if ((flags & 1) != 0) {
                alpha = 0.45F;
            } else {
                alpha = 1.0F;
            }
            if ((flags & 2) != 0) {
                float fade = sprite.fade;
                if (fade > 0.0F) {
                    alpha *= inverseAlpha(fade);
                }
            }
            if ((army.flags & 0x20) != 0 || army.fadeAmount > 0.0F) {
                alpha = getFadeFactor(army) * alpha;
            }
            // wideCull is false only when all of these hold: forceAllVisible is off, level is at
            // least 50, the skin is a special kind, there is no countdown, pause or replay,
            // hideSpecialSkins and teamMode are set, and the mode is not STANDARD.
            boolean wideCull;
            if (!forceAllVisible && army.level >= 50) {
                Avatar kind = spawner.kind;
                if (kind.id >= 999 || kind == Avatar.MASKED || kind == Avatar.VEILED || kind == Avatar.CLOAKED
                        || kind == Avatar.SHROUDED || kind == Avatar.HOODED) {
                    BattleEngine engine = this.engine;
                    if (engine.countdown == 0 && !engine.paused && !engine.replaying && hideSpecialSkins && teamMode) {
                        GameMode standard = GameMode.STANDARD;
                        if (engine.mode != standard) {
                            wideCull = false;
                        } else {
                            wideCull = true;
                        }
                    } else {
                        wideCull = true;
                    }
                } else {
                    wideCull = true;
                }
            } else {
                wideCull = true;
            }
            // highlight needs level 50 and team mode. Special skins also need a non-zero score in
            // the active set, or one of the six listed kinds.
            boolean highlight;
            if (army.level >= 50 && teamMode) {
                Avatar kind = spawner.kind;
                if (kind.id < 999 && kind != Avatar.MASKED && kind != Avatar.VEILED && kind != Avatar.CLOAKED
                        && kind != Avatar.SHROUDED && kind != Avatar.HOODED
                        || (army.activeSet == 0 ? army.primaryScore : army.secondaryScore) != 0
                        || kind == Avatar.CROWNED || kind == Avatar.STARRED || kind == Avatar.HALOED
                        || kind == Avatar.WINGED || kind == Avatar.HORNED || kind == Avatar.FLAMED) {
                    highlight = true;
                } else {
                    highlight = false;
                }
            } else {
                highlight = false;
            }
            float originX = sprite.originX;
            float originY = sprite.originY;
            float scale = sprite.scale;
            // layer depth derived from the sprite scale, clamped to [layerMin, layerMax]
            float layer = layerScale * scale + layerOffset;
            float min = layerMin;
            if (layer < min) {
                layer = min;
            }
            // upper ends as the clamped layer. For example, layerScale 0.5, scale 10 and
            // layerOffset 1 give 6, which is then held to [layerMin, layerMax].
            float upper = layerMax;
            if (!(layer > upper)) {
                upper = layer;
            }
            if (useVertexBuffers) {
                // Built lazily on first use, with ten levels; sprite.level must lie in 0..9. Level
                // i gets makeCircleVertices((i + 1) * 8), so level 0 passes 8 and level 9 passes
                // 80.
                if (circleVertexData == null) {
                    circleVertexData = new float[10][];
                    this.circleBuffers = new FloatBuffer[10];
                    for (int i = 0; i < 10; i++) {
                        circleVertexData[i] = new float[circlePointCounts[i] * 2];
                        float[] vertices = makeCircleVertices((i + 1) * 8);
                        this.circleBuffers[i] = GameUtils.toFloatBuffer(vertices);
                    }
                }
                // Copies sprite.vertexCount points into the array as interleaved x,y pairs, so
                // vertexCount must not exceed circlePointCounts[sprite.level], or the write
                // overruns the array.
                for (int i = 0; i < sprite.vertexCount; i++) {
                    float[] data = circleVertexData[sprite.level];
                    int offset = i * 2;
                    data[offset] = sprite.x[i];
                    data[offset + 1] = sprite.y[i];
                }
                // The scratch array is refilled in place each frame. clear() moves the write
                // position back to 0 so put() overwrites from the start, and position(0) rewinds
                // it so GL reads from the first vertex. Calling through Buffer binds to the method
                // signatures every runtime has.
                FloatBuffer buffer = this.circleBuffers[sprite.level];
                ((Buffer) buffer).clear();
                buffer.put(circleVertexData[sprite.level]);
                ((Buffer) buffer).position(0);
                FloatBuffer[] circleBuffers = this.circleBuffers;
                int level = sprite.level;
                shader.bindVertices(circleBuffers[level], circleVertexCounts[level], sprite.vertexCount);
            } else {
                // Drops the cached arrays while vertex buffers are off, so switching them back on
                // rebuilds them.
                circleVertexData = null;
                this.circleBuffers = null;
                shader.bindLevel(sprite.level);
            }
            // Only the cell path sets the depth mask here and leaves it as set. drawObject
            // receives cellPass and depthWrite itself.
            if (!forceObject && cellPass) {
                GLES20.glDepthMask(depthWrite);
                drawCellLayers(shader, entry.army, entry.player, spawner.particleSlots[player.skinIndex], spawner, alpha,
                        wideCull, highlight, originX, originY, scale, upper, false, layerFlag);
            } else {
                drawObject(entry.army, entry.player, spawner, sprite, layerFlag, shader, alpha, wideCull, highlight,
                        originX, originY, scale, upper, cellPass, depthWrite);
            }
            // Unbinds through the same path that bound, so useVertexBuffers must not change while
            // an entity is being drawn.
            if (useVertexBuffers) {
                shader.unbindVertices();
            } else {
                shader.unbindLevel();
            }
        }
    }

    /**
     * Draws the leader label of each army: an optional new-player tag, score gradient, name and
     * team label, all with the shared label program.
     */
    public final void drawUnitLabel() {
        if (labelsEnabled) {
            // labels are raised above the leader when an overlay is shown or compact labels are on
            boolean raised;
            if (overlay == null && !compactLabels) {
                raised = false;
            } else {
                raised = true;
            }
            TintedTextureProgram program = labelProgram;
            int quadBuffer = quadBuffers[0];
            if (program.boundLayout != -1) {
                Level level = Level.SEVERE;
            }
            // Layout 6 is claimed for the whole label pass and released to -1 at the end.
            program.boundLayout = 6;
            GLES20.glBindBuffer(34962, quadBuffer);
            // Each quad vertex is 16 bytes: two floats of position, then two floats of texture
            // coordinate at byte offset 8.
            GLES20.glVertexAttribPointer(program.positionAttribute, 2, 5126, false, 16, 0);
            GLES20.glVertexAttribPointer(program.texCoordAttribute, 2, 5126, false, 16, 8);
            // Attribute pointers keep the buffer they were set with, so the array buffer can be
            // unbound right away.
            GLES20.glBindBuffer(34962, 0);
            int index = 0;
            while (true) {
                Army[] armies = engine.armies;
                if (index >= armies.length) {
                    break;
                }
                Army army = armies[index];
                ParticleSpawner spawner = spawners[index];
                Player leader = army.findLeader();
                if (leader != null) {
                    float[] white = whiteColor;
                    float[] color = colorScratch;
                    // Resets RGB to white for every army, because team colors for teams 1 and 2
                    // overwrite colorScratch.
                    System.arraycopy(white, 0, color, 0, 3);
                    SpriteEffect sprite = spawners[index].particleSlots[leader.skinIndex];
                    float radius = leader.radius;
                    float height = 5.0F;
                    float max = Math.max(radius, 5.0F);
                    float zoom = this.zoom;
                    // The height is max(radius, 5) * zoom / 7, scaled by 0.5 when raised and 0.75
                    // otherwise, with a floor of 5. For example, radius 20 at zoom 1 gives about
                    // 2.14, which rises to 5.
                    float scaled = max * zoom * 0.14285715F * (raised ? 0.5F : 0.75F);
                    if (!(scaled < 5.0F)) {
                        height = scaled;
                    }
                    // Keeps labels at least 2.5 dp tall. At 480 dpi the floor is 7.5 px, so a
                    // height of 5 becomes 7.5.
                    float minHeight = displayMetrics.densityDpi / 160.0F * 2.5F;
                    if (height < minHeight) {
                        height = minHeight;
                    }
                    // With labelScale 1, a height of 7.5 gives labelHeight 18.75 and labelWidth
                    // 150.
                    float labelHeight = height * labelScale * 2.5F;
                    float labelWidth = 8.0F * labelHeight;
                    float worldY = leader.y;
                    if (raised) {
                        worldY -= leader.radius;
                    }
                    float worldX = leader.x;
                    GameObject focus = this.focusArmy;
                    float dx = (worldX - focus.x) * zoom;
                    float screenX = offsetX + dx;
                    float screenY = (focus.y - worldY) * zoom + offsetY;
                    if (raised) {
                        screenY += labelHeight;
                    }
                    if (!(screenX + labelWidth < 0.0F) && !(screenX - labelWidth > screenWidth)
                            && !(screenY + labelHeight < 0.0F) && !(screenY - labelHeight > screenHeight)) {
                        // The name is hidden for the focused army while selecting (no pending
                        // name, not spectating), and for every army when both name toggles are
                        // off.
                        boolean showName;
                        if (army == focus && pendingName == null && selectionMode != 0 && !spectating
                                || !showAllNames && !showTeamNames) {
                            showName = false;
                        } else {
                            showName = true;
                        }
                        float alpha = this.labelAlpha;
                        if ((army.flags & 2) != 0) {
                            float fade = sprite.fade;
                            if (fade > 0.0F) {
                                alpha *= inverseAlpha(fade);
                            }
                        }
                        if ((army.flags & 0x20) != 0 || army.fadeAmount > 0.0F) {
                            alpha *= getFadeFactor(army);
                        }
                        float visibility;
                        // The label fades by the strongest history intensity. With an empty
                        // history it stays fully visible.
                        if (sprite.history.size() != 0) {
                            int i = 0;
                            float strongest = 0.0F;
                            while (true) {
                                ArrayList history = sprite.history;
                                if (i >= history.size()) {
                                    break;
                                }
                                float intensity = ((HistoryEntry) history.get(i)).intensity;
                                if (intensity > strongest) {
                                    strongest = intensity;
                                }
                                i++;
                            }
                            visibility = 1.0F - strongest;
                        } else {
                            visibility = 1.0F;
                        }
                        float labelOpacity = alpha * visibility;
                        // Without focus units, a spectate timer or spectating, no label is drawn
                        // for any army.
                        if (this.focusArmy.unitCount > 0 || engine.spectateTimer > 0.0F || spectating) {
                            // tag shown for two seconds after a player joins, fading out over the last half second
                            if (showNewTags && (engine.currentTime - army.joinTime < 2000L
                                    && !seenPlayers.contains(army.key) && spawner.nameTag.bind())) {
                                // Full opacity until 1.5 s have passed, then a linear fade. At
                                // 1700 ms elapsed, (2000 - 1700) / 500 = 0.6, times 0.9 *
                                // labelOpacity.
                                color[3] = Math.min(1.0F, (2000L - (engine.currentTime - army.joinTime)) / 500.0F)
                                        * (0.9F * labelOpacity);
                                labelProgram.setColor(color);
                                // Undoes the raise so the tag is anchored to the leader's own y
                                // whether or not labels are raised.
                                if (raised) {
                                    worldY += leader.radius;
                                }
                                float tagY = (this.focusArmy.y - worldY) * this.zoom + offsetY;
                                TintedTextureProgram tagProgram = labelProgram;
                                float tagBase = tagY - sprite.scale;
                                float tagHeight = labelHeight * 1.25F;
                                tagProgram.setTransform(screenX, tagBase - tagHeight, labelWidth / 2.0F * 1.25F, tagHeight,
                                        sprite.deltaY);
                                labelProgram.draw();
                            }
                            color[3] = labelOpacity;
                            labelProgram.setColor(color);
                            if (engine.mode == GameMode.SCORED && army.score > 0.0F && spawners[army.slot].gradient.bind()) {
                                labelProgram.setTransform(labelWidth / 4.0F + screenX, 3.1F * labelHeight + screenY,
                                        labelWidth / 2.0F, labelHeight, sprite.deltaY);
                                labelProgram.draw();
                            }
                            if (showName && spawner.renderTarget.bind()) {
                                labelProgram.setTransform(screenX, 1.55F * labelHeight + screenY, labelWidth / 2.0F,
                                        labelHeight, sprite.deltaY);
                                labelProgram.draw();
                            }
                            if (spawner.labels.bind()) {
                                if (teamMode) {
                                    // Teams 1 and 2 tint through the color. Teams 3 to 6 use the
                                    // tint uniform, offset by 1 for teams 3 and 4. Other teams
                                    // draw untinted.
                                    switch (army.team) {
                                        case 1:
                                        case 2:
                                            System.arraycopy(spawner.currentColor, 0, color, 0, 3);
                                            color[3] = labelOpacity;
                                            labelProgram.setColor(color);
                                            break;
                                        case 3:
                                        case 4:
                                            {
                                                TintedTextureProgram teamProgram = labelProgram;
                                                float tint = spawner.gravity + 1.0F;
                                                GLES20.glUniform1f(teamProgram.tintUniform, tint);
                                                break;
                                            }
                                        case 5:
                                        case 6:
                                            {
                                                TintedTextureProgram teamProgram = labelProgram;
                                                float tint = spawner.gravity;
                                                GLES20.glUniform1f(teamProgram.tintUniform, tint);
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                }
                                labelProgram.setTransform(screenX, screenY, labelWidth, labelHeight, sprite.deltaY);
                                labelProgram.draw();
                                if (teamMode) {
                                    byte team = army.team;
                                    if (team == 3 || team == 4 || team == 5 || team == 6) {
                                        // Teams 3 to 6 changed the tint uniform, so it is put back
                                        // to -1 before the next draw uses it.
                                        GLES20.glUniform1f(labelProgram.tintUniform, -1.0F);
                                    }
                                }
                            }
                        }
                    }
                }
                index++;
            }
            TintedTextureProgram finished = labelProgram;
            if (finished.boundLayout == -1) {
                Level level = Level.SEVERE;
            }
            finished.boundLayout = -1;
        }
    }

    /**
     * Draws every live wanderer: a beam to its target when linked, then its icon. Wanderers in
     * state NONE or with life at or below zero are skipped.
     */
    public final void drawParticles(ShapeRenderer renderer, int texture) {
        renderer.begin(texture, 6);
        renderer.setColor(whiteColor);
        dotTexture.bind();
        int index = 0;
        while (true) {
            Wanderer[] wanderers = engine.wanderers;
            if (index >= wanderers.length) {
                break;
            }
            Wanderer wanderer = wanderers[index];
            Effect state = wanderer.state;
            // A missing target skips only the beam. The icon is still drawn.
            if (state != Effect.NONE && !(wanderer.life <= 0.0F)) {
                if (wanderer.zone == Zone.LINKED && state == Effect.ACTIVE && wanderer.target != null && beamTexture.bind()) {
                    float startX = wanderer.x;
                    GameObject target = wanderer.target;
                    float targetX = target.x;
                    float dx = startX - targetX;
                    float startY = wanderer.y;
                    float targetY = target.y;
                    float dy = startY - targetY;
                    float halfLength = StatsHelper.safeSqrt(dy * dy + dx * dx) / 2.0F;
                    float repeat = halfLength / 1.0F;
                    GameObject focus = this.focusArmy;
                    float midX = (startX + targetX) / 2.0F - focus.x;
                    float zoom = this.zoom;
                    float screenX = offsetX + midX * zoom;
                    float midY = (focus.y - (startY + targetY) / 2.0F) * zoom;
                    float screenY = offsetY + midY;
                    float beamWidth = zoom * 1.0F;
                    float beamLength = zoom * halfLength;
                    // The quarter turn turns the quad's length axis to run along the
                    // wanderer-to-target line.
                    float angle = StatsHelper.atan2Angle(dy, dx) + 1.5707964F;
                    // Six vertices form two triangles. V runs from 1 down to -halfLength / 2, so
                    // the texture tiles along the beam. For a distance of 20, halfLength is 10 and
                    // V spans 1 to -5, which is six tiles.
                    float[] texCoords = new float[12];
                    texCoords[0] = 0.0F;
                    texCoords[1] = 1.0F;
                    texCoords[2] = 1.0F;
                    texCoords[3] = 1.0F;
                    texCoords[4] = 1.0F;
                    float edge = -repeat / 2.0F;
                    texCoords[5] = edge;
                    texCoords[6] = 0.0F;
                    texCoords[7] = 1.0F;
                    texCoords[8] = 1.0F;
                    texCoords[9] = edge;
                    texCoords[10] = 0.0F;
                    texCoords[11] = edge;
                    ((Buffer) texCoordBuffer).clear();
                    texCoordBuffer.put(texCoords);
                    ((Buffer) texCoordBuffer).position(0);
                    renderer.setTexCoords(texCoordBuffer);
                    renderer.setTransform(screenX, screenY, beamWidth, beamLength, angle, 0.0F);
                    // repeat the beam texture along its length, then restore edge clamping
                    GLES20.glTexParameteri(3553, 10243, 10497);
                    renderer.draw();
                    GLES20.glTexParameteri(3553, 10243, 33071);
                    // The beam bind replaced the current texture, so particleTextures[0] is bound
                    // again before the icon pass continues.
                    renderer.bindTexture(particleTextures[0]);
                }
                GameObject focus = this.focusArmy;
                float relativeX = wanderer.x - focus.x;
                float zoom = this.zoom;
                float screenX = relativeX * zoom + offsetX;
                float screenY = (focus.y - wanderer.y) * zoom + offsetY;
                float size = wanderer.radius * zoom;
                // Culling uses the unscaled size, before the spawn growth or the 1.75 burst
                // factor.
                if (!(screenX + size < 0.0F) && !(screenX - size > screenWidth) && !(screenY + size < 0.0F)
                        && !(screenY - size > screenHeight)) {
                    byte stateCode = wanderer.state.code;
                    BitmapLoader sharedIcon = itemIcon23;
                    boolean ready;
                    float angle;
                    // Only state codes 1 and 2 draw an icon. Any other code skips the draw.
                    if (stateCode != 1) {
                        if (stateCode == 2) {
                            switch (wanderer.zone.code) {
                                case 0:
                                    ready = burstIcon0.bind();
                                    break;
                                case 1:
                                    ready = burstIcon1.bind();
                                    break;
                                case 2:
                                    ready = burstIcon2.bind();
                                    break;
                                case 3:
                                    ready = burstIcon3.bind();
                                    break;
                                case 7:
                                    ready = burstIcon7.bind();
                                    break;
                                case 8:
                                    ready = burstIcon8.bind();
                                    break;
                                case 9:
                                    ready = burstIcon9.bind();
                                    break;
                                case 10:
                                    ready = burstIcon10.bind();
                                    break;
                                case 13:
                                    ready = burstIcon13.bind();
                                    break;
                                case 14:
                                    ready = burstIcon14.bind();
                                    break;
                                case 18:
                                    ready = burstIcon18.bind();
                                    break;
                                case 21:
                                    ready = burstIcon21.bind();
                                    break;
                                case 23:
                                    // Zone 23 shares itemIcon23 between the spawning and burst
                                    // states.
                                    ready = sharedIcon.bind();
                                    break;
                                default:
                                    ready = false;
                                    break;
                            }
                            // A new random angle is drawn on every frame for each bursting
                            // wanderer.
                            angle = RandomUtil.range(random, 3.1415927F, 2.0F);
                            size *= 1.75F;
                        } else {
                            ready = false;
                            angle = 0.0F;
                        }
                    } else {
                        // grow in two steps while the wanderer spawns
                        float progress = wanderer.progress;
                        if (progress < 0.6F) {
                            if (progress < 0.3F) {
                                // Up to progress 0.3 the size interpolates from 0 toward twice
                                // zoom * UNIT_SIZE, and from 0.3 to 0.6 from that back to zoom *
                                // UNIT_SIZE. From 0.6 on it keeps radius * zoom. At progress 0.45
                                // the step value is 0.5.
                                size = MathUtil.lerp(progress / 0.3F, 0.0F, zoom * GameConfig.UNIT_SIZE * 6.0F / 3.0F);
                            } else {
                                float unitSize = GameConfig.UNIT_SIZE;
                                size = MathUtil.lerp((progress - 0.3F) / 0.3F, zoom * unitSize * 6.0F / 3.0F, zoom * unitSize);
                            }
                        }
                        // Zones with no case draw nothing in this state, because ready stays
                        // false.
                        switch (wanderer.zone.code) {
                            case 0:
                                ready = itemIcon0.bind();
                                break;
                            case 1:
                                ready = itemIcon1.bind();
                                break;
                            case 2:
                                ready = itemIcon2.bind();
                                break;
                            case 3:
                                ready = itemIcon3.bind();
                                break;
                            case 4:
                                ready = itemIcon4.bind();
                                break;
                            case 5:
                                ready = itemIcon5.bind();
                                break;
                            case 6:
                                ready = itemIcon6.bind();
                                break;
                            case 7:
                                ready = itemIcon7.bind();
                                break;
                            case 8:
                                ready = itemIcon8.bind();
                                break;
                            case 9:
                                ready = itemIcon9.bind();
                                break;
                            case 10:
                                ready = itemIcon10.bind();
                                break;
                            case 12:
                                ready = itemIcon12.bind();
                                break;
                            case 13:
                                ready = itemIcon13.bind();
                                break;
                            case 14:
                                ready = itemIcon14.bind();
                                break;
                            case 15:
                                ready = this.itemIcon15.bind();
                                break;
                            case 18:
                                ready = itemIcon18.bind();
                                break;
                            case 19:
                                ready = itemIcon19.bind();
                                break;
                            case 20:
                                ready = itemIcon20.bind();
                                break;
                            case 21:
                                ready = itemIcon21.bind();
                                break;
                            case 22:
                                ready = itemIcon22.bind();
                                break;
                            case 23:
                                ready = sharedIcon.bind();
                                break;
                            default:
                                ready = false;
                                break;
                        }
                        angle = 0.0F;
                    }
                    if (ready) {
                        renderer.setTransform(screenX, screenY, size, size, angle, 0.0F);
                        renderer.draw();
                    }
                }
            }
            index++;
        }
        renderer.end();
    }

    /**
     * In SELECTION mode, or STAGED at stage 5, a tinted quad covers the whole screen whenever a
     * selection is set. Selection 1 uses the primary ring color and any other non-zero value the
     * secondary.
     */
    public final void drawSelectionRing() {
        BattleEngine engine = this.engine;
        GameMode mode = engine.mode;
        if ((mode == GameMode.SELECTION || mode == GameMode.STAGED && engine.stage == 5) && engine.selection != 0
                && dotTexture.bind()) {
            bindProgram(ringProgram);
            ringProgram.begin(quadBuffers[0], 6);
            ringProgram.setTint(this.engine.selection == 1 ? ringColorPrimary : ringColorSecondary, 0.25F);
            EffectProgram program = ringProgram;
            float width = this.screenWidth;
            float height = this.screenHeight;
            // The transform takes the center and half extents, so half the screen size in each
            // argument covers the full screen.
            program.setTransform(width / 2.0F, height / 2.0F, width / 2.0F, height / 2.0F, 0.0F);
            ringProgram.draw();
            ringProgram.end();
        }
    }
}
