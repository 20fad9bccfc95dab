package app.render;

import app.game.Army;
import app.game.AvatarUtils;
import app.game.BattleEngine;
import app.game.GameMode;
import game.Player;
import game.RenderState;
import app.game.SpinningBody;
import app.game.Wall;
import bitmaps.GlState;
import app.bitmaps.ImageLoader;
import app.bitmaps.ItemIconLoader;
import app.bitmaps.ResourceBitmapLoader;
import app.bitmaps.TierLoader;
import app.bitmaps.Texture;
import app.dialog.StatsHelper;
import app.gl.EffectProgram;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import helpers.DialogHelper;
import java.util.HashSet;
import settings.ViewHelpers;

/**
 * An OpenGL surface renderer that turns the battle state into per-army cell groups, sprites and
 * outline deformation.
 */
public final class GameRenderer implements GLSurfaceView.Renderer {

	// === Fields ===
	public BattleEngine gameState;
	public ParticleSpawner[] cellGroups;
	public boolean isSurfaceReady, fastPath, detailed;

	// === Camera / view ===
	public Army camera2;
	public float viewWidth, viewHeight;
	public float offsetX, offsetY;
	public float zoom;

	// === Background & flags ===
	public Bitmap backgroundBitmap, bgBitmap2, bgBitmap3, bgBitmap4, bgBitmap5;
	public boolean isFlipped;
	public boolean debugMode;

	// === Textures (OpenGL) ===
	public final Texture backLayer, lineVbo, combatLayer, colorHandle, endLayer, shaderBufferL;
	public int[] textureIds, textureIds2, indexBufferIds;
	public final Texture[] cellSprites;
	public final float[] matrix, tintColor;
	public final GlState glState;

	// === Image loaders ===
	public ResourceBitmapLoader cloudTexture;
	public final ResourceBitmapLoader bulletTexture2, laserTexture;
	public final ResourceBitmapLoader achieveCwSprite, healPowerupSprite, minimapPowerupSprite, cloneStatusSprite;
	public final ResourceBitmapLoader attractorAltSprite, circleShader, labelTexture2, blackHole4Sprite;
	public final ResourceBitmapLoader background, paintSplatterSprite, effectR, ejectUltraSprite;
	public final ImageLoader[] lineArray;
	public final ItemIconLoader[] jointArray;
	public final TierLoader[] borderSprites;

	// === State flags ===
	public boolean showLabels, showGrid, showNames, animating;
	public boolean isAntialiased, isBloomEnabled, isMotionBlur, isDepthOfField, isSsaoEnabled;
	public boolean isCapturing, isPaintingOverlay, isFlipped2;
	public boolean hideFocused;
	public boolean initialized, isLogging;

	// === Timing / pacing ===
	public int frameIndex, frameCounter, fixedStepCount;
	public float frameDelta, frameTimeScale;

	// === Sets / collections ===
	public HashSet loadedTextureNames, hiddenSet, hiddenIds, activeEffects;

	// === Rendering pass ===
	public EffectProgram batch;
	public RenderState renderState;

	// === Misc ===
	public Resources resources;
	public Effect[] effects;

	/**
	 * Refreshes each army's cell group and sprites. Once the surface is ready, it also dents every
	 * cell outline against edges, walls, other cells and spinning bodies, then springs the outline
	 * back.
	 */
	public final void updateCells() {
		// Camera position (world-space) for this frame
		float camX = camera2.posX;
		float camY = camera2.posY;

		// 1) Per-army update of the cell group and its sprites
		int catalogIndex = 0;
		while (true) {
			BattleEngine battle = gameState;
			if (catalogIndex >= battle.armies.length) {
				break;
			}

			Army unit = battle.armies[catalogIndex];
			// Groups are indexed by the army's own index and sprites by each cell's slot, not by
			// loop position.
			ParticleSpawner spawner = cellGroups[unit.index];

			// Without detail mode only the primary skin is used
			if (!detailed) {
				// The reset is stored on the army itself, not just used for this frame's choice.
				unit.skinSlot = 0;
			}

			spawner.kind = unit.skinSlot == 0 ? unit.primarySkin : unit.secondarySkin;
			spawner.palette = unit.skinColors;
			// This is cleared every frame, so isEnabled is true only on the frame an army goes
			// from no cells to some.
			spawner.isEnabled = false;

			// The army has cells again: flag the group and reset its particle timers
			if (spawner.phase == 0 && unit.unitCount > 0) {
				spawner.isEnabled = true;
				// Both this reset and the countdown in step 3 assume particles holds at least 16
				// entries.
				for (int i = 0; i < 16; i++) spawner.particles[i].life = 0.0F;
			}
			if (spawner.hasTarget && spawner.phase == 0 && unit.unitCount > 0) {
				spawner.active = true;
			}

			// Remember the cell count for the next frame
			spawner.phase = unit.unitCount;

			// 2) Per-cell sprite update
			int itemIndex = 0;
			while (true) {
				Player[] players = unit.units;
				if (itemIndex >= players.length) {
					break;
				}

				Player particleItem = players[itemIndex];
				SpriteEffect particleSprite = spawner.particleSlots[particleItem.slot];

				// The slot stays in place; clearing active also keeps the sprite out of steps 4 to
				// 6.
				if (particleItem.removed) {
					// Removed cells are not drawn
					particleSprite.active = false;
				} else {
					// Screen position and size of the cell
					float screenX = offsetX + (particleItem.posX - camX) * zoom;
					// Screen y grows downward, so world y is subtracted. Example: offsetX 100,
					// camX 50, posX 60 and zoom 2 give screenX 120.
					float screenY = offsetY + (camY - particleItem.posY) * zoom;
					// The visibility test below allows this radius on each side, so cells partly
					// inside the view still count as on-screen.
					float screenSize = zoom * particleItem.radius;

					// Is the cell roughly on-screen?
					boolean onscreen =
							!(screenX + screenSize < 0.0F) &&
									!(screenX - screenSize > viewWidth) &&
									!(screenY + screenSize < 0.0F) &&
									!(screenY - screenSize > viewHeight);

					// Some skin kinds link their sprite to a nearby cell's sprite
					SpriteEffect sourceSprite = null;
					if (onscreen) {
						// The switch matches on enum ordinals, so inserting or reordering
						// constants in that enum changes which kinds link sprites.
						switch (spawner.kind.id.ordinal()) {
							case 860:
							case 861:
							case 862: {
								// only cells whose group has a linked kind qualify
								Player hit = findClosestHit(particleItem, unit, 5.0F);
								// Groups are refreshed in army order. For armies later in the
								// list, this reads the kind and sprite left from the previous
								// frame.
								if (hit != null && AvatarUtils.linkedKinds.contains(cellGroups[hit.armyIndex].kind)) {
									sourceSprite = cellGroups[hit.armyIndex].particleSlots[hit.slot];
								}
								break;
							}
							case 823:
							case 1021: {
								// any close cell qualifies
								Player hit2 = findClosestHit(particleItem, unit, 4.0F);
								if (hit2 != null) {
									sourceSprite = cellGroups[hit2.armyIndex].particleSlots[hit2.slot];
								}
								break;
							}
						}
					}

					int sizePx = roundToInt(screenSize);

					// Is this cell among the highlighted ones?
					boolean highlighted;
					BattleEngine battleState = this.gameState;
					// The set is read under the engine's monitor, which any code changing
					// highlightedCells must also hold.
					synchronized (battleState) {
						if (battleState.highlightedCells.size() == 0) {
							highlighted = false;
						} else {
							highlighted = battleState.highlightedCells.contains(particleItem);
						}
					}

					// Update the cell's sprite
					particleSprite.update(
							spawner,
							screenX, screenY, screenSize,
							onscreen,
							sizePx,
							unit.itemType,                    // active item type for this unit
							particleItem.posX, particleItem.posY, particleItem.radius,
							this.isSurfaceReady,
							(unit.index == camera2.index) && !hideFocused, // focus flag
							-camera2.heading,
							fixedStepCount,
							frameDelta,
							highlighted,
							sourceSprite,
							this.frameTimeScale,
							particleItem.age
					);
				}

				itemIndex++;
			}

			// Flags and resources handed to the cell group for drawing this army
			boolean useFastPath = fastPath && detailed && ((camera2.unitCount > 0) || gameState.respawnDelay > 0.0F) && gameState.activeCount > 0;
			boolean isUsingCamera = unit == camera2 && !hideFocused;
			boolean useDetailed = detailed;
			boolean useAntiAliasing = isAntialiased;
			boolean useBloomEffect = isBloomEnabled;
			boolean showDebugPhysics = this.debugMode;
			float deltaTimeMs = frameDelta;
			boolean useMotionBlur = isMotionBlur;
			boolean useDepthOfField = isDepthOfField;
			boolean isViewInitialized = initialized;
			boolean isUnitFocused = camera2.focusedArmy == unit;
			boolean showMinimap = gameState.minimapEnabled;
			boolean useCeilingDimensions = isSsaoEnabled;
			float animationScale = this.frameTimeScale;

			// Push visual state & tuning knobs into the cell group
			spawner.updateUnit(
					unit,
					useFastPath,
					isUsingCamera,
					fastPath,
					useDetailed,
					useAntiAliasing,
					useBloomEffect,
					backgroundBitmap,
					bgBitmap2,
					showLabels,
					showGrid,
					showNames,
					loadedTextureNames,
					hiddenIds,
					showDebugPhysics,
					deltaTimeMs,
					useMotionBlur,
					bgBitmap3,
					useDepthOfField,
					bgBitmap4,
					isViewInitialized,
					hiddenSet,
					isUnitFocused,
					showMinimap,
					bgBitmap5,
					useCeilingDimensions,
					isCapturing,
					resources,
					isPaintingOverlay,
					(this.gameState.mode == GameMode.TEAMS)
							? (int) unit.teamId
							: 0,
					gameState.mode,
					isFlipped,
					fixedStepCount,
					activeEffects,
					isLogging,
					animationScale
			);

			// 3) Let the group's particle timers run down
			float stepSize = frameDelta;
			int p = 0;
			while (true) {
				if (p >= 16) {
					break;
				}
				Particle particle = spawner.particles[p];
				float h = particle.life;
				if (h > 0.0F) {
					// Life runs down by frameDelta·decay/1.25 and is floored at 0. Example:
					// frameDelta 0.5 with decay 1 takes 0.4 off per frame.
					float newH = h - ((stepSize * particle.decay) / 1.25f);
					particle.life = newH;
					if (newH < 0.0F) {
						particle.life = 0.0F;
					}
				}
				p++;
			}

			catalogIndex++;
		}

		// 4) Soft-body deformation of the cell outlines (only once the surface is ready)
		if (isSurfaceReady) {
			int unitPassIndex = 0;

			// 4a) Pushes from the arena edge, walls, other cells and bodies
			while (true) {
				if (unitPassIndex >= gameState.armies.length) {
					break;
				}

				Army unit = gameState.armies[unitPassIndex];
				int particleIndex = 0;
				while (true) {
					Player[] players = unit.units;
					if (particleIndex >= players.length) {
						break;
					}

					Player particleRow = players[particleIndex];
					if (!particleRow.removed) {
						ParticleSpawner spawnerForUnit = cellGroups[unit.index];
						SpriteEffect renderedEffect = spawnerForUnit.particleSlots[particleRow.slot];

						if (renderedEffect.active) {

							// --- A) Arena boundaries (square or circle) ---
							float limitRight, limitBottom, limitTop, markerLeft;

							if (gameState.mode == GameMode.CIRCLE) {
								// circle arena: push against the nearest point of the rim
								limitRight = (gameState.mapSize / 2.0F);
								limitBottom = limitRight;

								// Here limitRight and limitBottom both hold the arena center, not
								// edges. The push line runs through the nearest rim point,
								// perpendicular to the vector from the cell to it.
								float angleFromCenter = StatsHelper.atan2Angle(particleRow.posY - limitRight, particleRow.posX - limitBottom);
								limitTop = DialogHelper.circleX(angleFromCenter, limitBottom, limitRight);
								markerLeft = ViewHelpers.circleY(angleFromCenter, limitBottom, limitRight);

								float deltaX = limitTop - particleRow.posX;
								float deltaY = markerLeft - particleRow.posY;

								limitPolygonPush(renderedEffect, particleRow, particleRow.radius * 0.5F, deltaX, deltaY, deltaX * deltaX + deltaY * deltaY);

							} else {
								// square arena: a centered inner square or the whole map
								if (gameState.mode == GameMode.CENTERED) {
									// Example: mapSize 1000 and innerSize 600 give bounds 200 to
									// 800. The same pair bounds both x and y, so the area is
									// square.
									limitRight = ((gameState.mapSize - gameState.innerSize) / 2.0F);
									limitBottom = limitRight + gameState.innerSize;
								} else {
									limitRight = 0.0F;
									limitBottom = limitRight + gameState.mapSize;
								}

								// x edges
								if (particleRow.posX - particleRow.radius < limitRight) {
									// Edges use the same line form q·n = value; with normal (-1,
									// 0) this is q.x = limitRight - posX, which is the left edge
									// itself.
									limitPolygonPush(renderedEffect, particleRow, particleRow.radius * 0.5F, -1.0F, 0.0F, particleRow.posX - limitRight);
								}
								if (particleRow.posX + particleRow.radius > limitBottom) {
									limitPolygonPush(renderedEffect, particleRow, particleRow.radius * 0.5F, 1.0F, 0.0F, limitBottom - particleRow.posX);
								}

								// y edges
								if (particleRow.posY - particleRow.radius < limitRight) {
									limitPolygonPush(renderedEffect, particleRow, particleRow.radius * 0.5F, 0.0F, -1.0F, particleRow.posY - limitRight);
								}
								if (particleRow.posY + particleRow.radius > limitBottom) {
									limitPolygonPush(renderedEffect, particleRow, particleRow.radius * 0.5F, 0.0F, 1.0F, limitBottom - particleRow.posY);
								}
							}

							// --- B) Walls: push against the nearest point of each touching wall segment ---
							int wallIndex = 0;
							while (true) {
								if (wallIndex >= gameState.walls.length) {
									break;
								}
								Wall tooling = gameState.walls[wallIndex];

								if (tooling.overlapsTarget(particleRow)) {
									float segDX = tooling.endX - tooling.startX;
									float segDY = tooling.endY - tooling.startY;
									float denom = segDX * segDX + segDY * segDY;

									float segTx;  // nearest point on the wall segment
									float segTy;  // nearest point on the wall segment

									// Projection parameter along the wall, clamped to the segment
									// below. Example: a wall from (0,0) to (10,0) and a cell at
									// (4,3) give t 0.4, nearest point (4,0), push (0,-3) and value
									// 9.
									float tParam = ((particleRow.posX - tooling.startX) * segDX + (particleRow.posY - tooling.startY) * segDY) / denom;
									if (tParam < 0.0F) {
										segTx = tooling.startX;
										segTy = tooling.startY;
									} else if (tParam > 1.0F) {
										segTx = tooling.endX;
										segTy = tooling.endY;
									} else {
										segTx = tooling.startX + segDX * tParam;
										segTy = tooling.startY + segDY * tParam;
									}

									// vector pointing from center to that nearest point
									float pushX = segTx - particleRow.posX;
									float pushY = segTy - particleRow.posY;

									// Same line form as the cell case: q·(pushX, pushY) = |push|²
									// is the line through the nearest wall point, perpendicular to
									// the push vector.
									limitPolygonPush(renderedEffect, particleRow, particleRow.radius * 0.5F, pushX, pushY, (pushX * pushX + pushY * pushY));
								}
								wallIndex++;
							}

							// --- C) Cells pressing against other cells ---
							int targetUnitIndex = 0;
							while (true) {
								if (targetUnitIndex >= gameState.armies.length) {
									break;
								}
								Army targetUnit = gameState.armies[targetUnitIndex];

								int targetParticleIndex = 0;
								while (true) {
									Player[] targetPlayers = targetUnit.units;
									if (targetParticleIndex >= targetPlayers.length) {
										break;
									}

									Player targetParticle = targetPlayers[targetParticleIndex];

									if (targetParticle.removed) {
										targetParticleIndex++;
										continue;
									}
									if ((targetParticle != particleRow) && particleRow.touches(targetParticle)) {

										float dx = particleRow.posX - targetParticle.posX;
										float dy = particleRow.posY - targetParticle.posY;
										float dist2 = dx * dx + dy * dy;

										// The pair is skipped when lastDistSq is below either
										// cell's squared radius.
										if (!(particleRow.lastDistSq < particleRow.radius * particleRow.radius)
												&& !(particleRow.lastDistSq < targetParticle.radius * targetParticle.radius)) {

											float r1 = particleRow.radius;
											float r2 = targetParticle.radius;

											Wall[] wallsFullList = gameState.walls;
											int frame = frameIndex;

											// cells on different sides of a wall don't press against each other
											boolean sharesSides = true;
											if (wallsFullList.length != 0) {
												// cache the side of every wall each cell lies on, once per frame
												byte[] mySides = particleRow.wallSides;
												// wallSides is refreshed at most once per frame,
												// keyed on frameIndex, and must hold at least
												// walls.length entries. A side of 0 never counts as
												// separating.
												if (particleRow.sideCacheFrame != frame) {
													for (int w = 0; w < wallsFullList.length; w++) {
														mySides[w] = wallsFullList[w].sideOfSecond(particleRow.posX, particleRow.posY);
													}
													particleRow.sideCacheFrame = frame;
												}

												byte[] targetSides = targetParticle.wallSides;
												if (targetParticle.sideCacheFrame != frame) {
													for (int w = 0; w < wallsFullList.length; w++) {
														targetSides[w] = wallsFullList[w].sideOfSecond(targetParticle.posX, targetParticle.posY);
													}
													targetParticle.sideCacheFrame = frame;
												}

												// check if any wall separates
												for (int w = 0; w < mySides.length; w++) {
													if (mySides[w] != 0 && targetSides[w] != 0 && mySides[w] != targetSides[w]) {
														sharesSides = false;
														break;
													}
												}
											}

											if (sharesSides) {

												// In cell-relative coordinates q, the line
												// q·(heightScale, depthScale) = intersectionDiameter
												// is the radical line of the two circles. Example:
												// r1 3, r2 2, distance 4 gives value 21 and normal
												// length 8, so the line sits 2.625 from this cell's
												// center, toward the other cell.
												float intersectionDiameter = r1 * r1 - r2 * r2 + dist2;

												boolean fullyCollapsed = false;

												// a bigger cell is not dented by a cell whose center lies well inside it
												if ((r1 > r2) && (StatsHelper.safeSqrt(dist2) - particleRow.radius < r2 * 0.5F)) {
													// This applies only when this cell is strictly
													// larger; with equal radii both cells are dented.
													fullyCollapsed = true;
												}

												if (!fullyCollapsed) {
													// Cells smaller than Player.baseSize are pushed as
													// if they had that radius.
													float effectiveRadius = particleRow.radius < Player.baseSize
															? Player.baseSize
															: particleRow.radius;

													float heightScale = 2.0F * (targetParticle.posX - particleRow.posX);
													float depthScale = 2.0F * (targetParticle.posY - particleRow.posY);

													limitPolygonPush(renderedEffect, particleRow, effectiveRadius * 0.5F, heightScale, depthScale, intersectionDiameter);
												}
											}
										}
									}

									targetParticleIndex++;
								}
								targetUnitIndex++;
							}

							// --- D) Nearby spinning bodies pull the outline points ---
							int bodyIndex = 0;
							while (true) {
								SpinningBody targetBody;
								if (bodyIndex < gameState.spinners.length) {
									targetBody = gameState.spinners[bodyIndex];
								} else {
									break;
								}
								if (!(targetBody.size <= 0.0F) && particleRow.isNear(targetBody, -15.65F)) {

									for (int pointIndex = 0; pointIndex < renderedEffect.pointCount; pointIndex++) {
										// Outline offsets are scaled by zoom so the points share
										// units with the body position.
										float worldX = particleRow.posX + renderedEffect.pointX[pointIndex] * zoom;
										float worldY = particleRow.posY + renderedEffect.pointY[pointIndex] * zoom;

										// falloff by the sum of the absolute cubed deltas
										float dxB = targetBody.posX - worldX;
										float dyB = targetBody.posY - worldY;
										// factor is min(0.05, 30/repel), so the pull stays at 0.05
										// for repel up to 600 and falls off between 600 and the
										// cutoff.
										float repel = Math.abs(dxB * dxB * dxB) + Math.abs(dyB * dyB * dyB);

										if (repel < 30664.295F) {
											if (repel < 1.0F) {
												repel = 1.0F;
											}
											float invRepel = 30.0F / repel;
											float factor = invRepel > 0.05F ? 0.05F : invRepel;
											renderedEffect.velX[pointIndex] += dxB * factor;
											renderedEffect.velY[pointIndex] += dyB * factor;
										}
									}
								}
								bodyIndex++;
							}
						}
					}
					particleIndex++;
				}
				unitPassIndex++;
			}

			// 5) Smooth each outline point against its neighbours (the outline wraps around)
			int cellIndex = 0;
			while (true) {
				ParticleSpawner[] spawners = cellGroups;
				if (cellIndex >= spawners.length) {
					break;
				}

				ParticleSpawner grp = spawners[cellIndex];
				int e = 0;
				while (true) {
					SpriteEffect[] spritesArr = grp.particleSlots;
					if (e >= spritesArr.length) {
						break;
					}
					SpriteEffect s = spritesArr[e];
					if (s.active && s.pointCount != 0) {
						int loopIndex = 1;
						while (true) {
							int max = s.pointCount;
							int limit = max - 1;
							// Only indices 1 to pointCount-2 form the ring, so its length is
							// pointCount-2. Index 0 is pinned at the center, and the last index
							// copies index 1 in step 6. With pointCount 10, point 1's second
							// neighbours wrap to 7 and 3, and point 8's wrap to 6 and 2.
							if (loopIndex >= limit) {
								break;
							}
							int count = loopIndex - 2;
							if (count <= 0) {
								count += max - 2;
							}

							// Second neighbours pull at half of stiffness 20 over the 0.02 step,
							// while direct neighbours go through springStep. Only this point's own
							// velocity changes here, so the order of points in the pass does not
							// matter.
							float ddx = s.velX[loopIndex] + ((s.pointX[count] - s.pointX[loopIndex]) * 20.0F / 2.0F) * 0.020000001F;
							s.velX[loopIndex] = ddx;
							float ddy = s.velY[loopIndex] + ((s.pointY[count] - s.pointY[loopIndex]) * 20.0F / 2.0F) * 0.020000001F;
							s.velY[loopIndex] = ddy;
							int mirrorOdd = loopIndex - 1;
							if (mirrorOdd <= 0) {
								mirrorOdd += s.pointCount - 2;
							}
							s.velX[loopIndex] = ViewHelpers.springStep(s.pointX[mirrorOdd], s.pointX[loopIndex], 20.0F, 0.020000001F, s.velX[loopIndex]);
							s.velY[loopIndex] = ViewHelpers.springStep(s.pointY[mirrorOdd], s.pointY[loopIndex], 20.0F, 0.020000001F, s.velY[loopIndex]);
							s.velX[loopIndex] = ViewHelpers.springStep(s.pointX[loopIndex + 1 >= limit ? loopIndex + 1 - (s.pointCount - 2) : loopIndex + 1], s.pointX[loopIndex], 20.0F, 0.020000001F, s.velX[loopIndex]);
							s.velY[loopIndex] = ViewHelpers.springStep(s.pointY[loopIndex + 1 >= limit ? loopIndex + 1 - (s.pointCount - 2) : loopIndex + 1], s.pointY[loopIndex], 20.0F, 0.020000001F, s.velY[loopIndex]);
							int succ = loopIndex + 2;
							if (succ >= limit) {
								succ -= s.pointCount - 2;
							}
							s.velX[loopIndex] = s.velX[loopIndex] + ((s.pointX[succ] - s.pointX[loopIndex]) * 20.0F / 2.0F) * 0.020000001F;
							s.velY[loopIndex] = s.velY[loopIndex] + ((s.pointY[succ] - s.pointY[loopIndex]) * 20.0F / 2.0F) * 0.020000001F;
							loopIndex = loopIndex + 1;
						}
					}
					e++;
				}
				cellIndex++;
			}

			// 6) Spring each point back toward its rest position and move it
			for (int gi = 0; gi < cellGroups.length; gi++) {
				ParticleSpawner spawner = cellGroups[gi];
				for (int item = 0; item < spawner.particleSlots.length; item++) {
					SpriteEffect renderedEffect = spawner.particleSlots[item];
					if (renderedEffect.active && renderedEffect.pointCount != 0) {
						for (int p = 0; p < renderedEffect.pointCount; p++) {
							// spring toward the rest position
							float v100 = ViewHelpers.springStep(renderedEffect.restX[p], renderedEffect.pointX[p], 100.0F, 0.020000001F, renderedEffect.velX[p]);
							float v101 = ViewHelpers.springStep(renderedEffect.restY[p], renderedEffect.pointY[p], 100.0F, 0.020000001F, renderedEffect.velY[p]);
							// damping
							v100 *= 0.875F;
							v101 *= 0.875F;

							// Damping of 0.875 is applied once per call and is not scaled by
							// frameDelta. The move below is v·frameDelta·1.2, so velocity 10 at
							// frameDelta 0.5 moves a point 6 before clamping. Each axis is then
							// clamped separately, allowing about 1.41 from rest diagonally.
							renderedEffect.velX[p] = v100;
							renderedEffect.velY[p] = v101;

							// integrate into position
							renderedEffect.pointX[p] += v100 * frameDelta * 1.2F;
							renderedEffect.pointY[p] += v101 * frameDelta * 1.2F;

							// keep each point within 1 of its rest position
							if (renderedEffect.pointX[p] - renderedEffect.restX[p] > 1.0F) {
								renderedEffect.pointX[p] = renderedEffect.restX[p] + 1.0F;
							}
							if (renderedEffect.pointX[p] - renderedEffect.restX[p] < -1.0F) {
								renderedEffect.pointX[p] = renderedEffect.restX[p] + -1.0F;
							}

							if (renderedEffect.pointY[p] - renderedEffect.restY[p] > 1.0F) {
								renderedEffect.pointY[p] = renderedEffect.restY[p] + 1.0F;
							}
							if (renderedEffect.pointY[p] - renderedEffect.restY[p] < -1.0F) {
								renderedEffect.pointY[p] = renderedEffect.restY[p] + -1.0F;
							}
						}

						// first point stays at the origin, the last one repeats the second
						renderedEffect.pointX[0] = 0.0F;
						renderedEffect.pointY[0] = 0.0F;
						// Step 5 never writes the last point and wraps onto index 1, so this
						// duplicate must be refreshed after every move.
						renderedEffect.pointX[renderedEffect.pointCount - 1] = renderedEffect.pointX[1];
						renderedEffect.pointY[renderedEffect.pointCount - 1] = renderedEffect.pointY[1];
					}
				}
			}
		}
	}

	/**
	 * The overlay is drawn only in ZONES mode; every other mode returns before anything is bound.
	 */
	public final void drawZoneOutlines() {
		if (gameState.mode != GameMode.ZONES) {
			return;
		}

		// 1) Bind the overlay program and texture, set the outline color
		bindProgram(batch);

		glState.prepare();
		batch.bindTexture(this.textureIds2[0], 6);

		batch.setColor(this.tintColor, 0.5F);

		// 2) Four rectangles around the inner area: two full-width strips, then the two side pieces
		float s0 = gameState.mapSize / 2.0F;

		// strip from innerTop to the map edge
		float l0 = (gameState.mapSize + gameState.innerTop) / 2.0F;
		float h0 = gameState.mapSize - gameState.innerTop;
		// drawOutline takes center x, center y, width and height. Example: mapSize 1000 and
		// innerTop 700 give a strip centered at y 850 that is 300 high.
		drawOutline(s0, l0, gameState.mapSize, h0);

		// strip from 0 to innerBottom
		float l1 = gameState.innerBottom / 2.0F;
		float h1 = gameState.innerBottom;
		drawOutline(s0, l1, gameState.mapSize, h1);

		// piece left of innerLeft
		float l2 = (gameState.innerTop + gameState.innerBottom) / 2.0F;
		// The side pieces span only innerBottom to innerTop, so at 0.5 alpha they never blend
		// twice over the strips. This assumes innerTop exceeds innerBottom and innerLeft is below
		// innerRight.
		float h2 = gameState.innerTop - gameState.innerBottom;
		float w2 = gameState.innerLeft;
		drawOutline(w2 / 2.0F, l2, w2, h2);

		// piece right of innerRight
		float l3 = (gameState.innerTop + gameState.innerBottom) / 2.0F;
		float h3 = gameState.innerTop - gameState.innerBottom;
		float w3 = gameState.mapSize - gameState.innerRight;
		drawOutline((gameState.mapSize + gameState.innerRight) / 2.0F, l3, w3, h3);

		// 3) Cleanup
		this.batch.finish();
	}

}
