package app.render;

import android.content.res.Resources;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import app.bitmaps.ColorBitmapLoader;
import app.bitmaps.ItemIconLoader;
import app.bitmaps.Model;
import app.bitmaps.ResourceBitmapLoader;
import app.bitmaps.Texture;
import app.bitmaps.TextureCache;
import app.game.Army;
import app.game.Avatar;
import app.game.BattleEngine;
import app.game.Circle;
import app.game.GameWorld;
import app.game.Player;
import app.game.Team;
import helpers.DialogHelper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import mathutil.FastMath;
import settings.ViewHelpers;
import software.torrozo.nebulous.views.GameView;

public final class GameRenderer implements GLSurfaceView.Renderer {
    public float offsetY;
    public boolean animating;
    public boolean fastPath;
    public boolean detailed;
    public boolean frozen;
    public boolean debugMode;
    public int animFrame;
    public Army camera2;
    public boolean hasParticles;
    public float zoom;
    public float offsetX;
    public final Texture carBuffer;
    public final float[] baseColor;
    public final float[] colorFriendly;
    public final float[] colorBright;
    public final float[] accentColor;
    public final ColorBitmapLoader cloudTexture;
    public final ColorBitmapLoader detailProgram;
    public final ResourceBitmapLoader debrisTexture;
    public final ResourceBitmapLoader laserTexture;
    public final ResourceBitmapLoader freezeStatusSprite;
    public final ResourceBitmapLoader backgroundNovaSprite;
    public final ResourceBitmapLoader orbTexture;
    public final ResourceBitmapLoader cloneStatusSprite;
    public final ResourceBitmapLoader bombStatusSprite;
    public final ResourceBitmapLoader coinTexture;
    public final ResourceBitmapLoader burstTexture;
    public final ResourceBitmapLoader blinkEffect;
    public final ResourceBitmapLoader[] cornerPrograms;
    public final ResourceBitmapLoader beamTexture;
    public final ResourceBitmapLoader attractorAltSprite;
    public final ResourceBitmapLoader blindAltSprite;
    public final ResourceBitmapLoader[] abilityIcons;
    public final ResourceBitmapLoader[] iconSprites;
    public final ItemIconLoader[] dotArray;
    public final Texture[] cellSprites;
    public final Model[] layers;
    public final float[] colorBuffer;
    public final Random random;
    public BattleEngine gameState;
    public int[] textureIds;
    public int[] indexBufferIds;
    public float frameDelta;
    public DepthState animator2;
    public Resources resources;

    /**
     * Draws one cell: the body, optional parallax passes, the trail, the layered-skin reset,
     * decals and status overlays. It writes into the shared colorBuffer and advances per-cell
     * state held in effect (frame index and time, pulse, spin, scroll). On return the depth mask
     * is depthWrite, or false when drawLayers is false. Blending is switched off unless blended
     * was true.
     */
    public final void drawObject(Army army, Player player, CellGroup cell, SpriteEffect effect, boolean blended, Canvas2 canvas,
            float alpha, boolean flipped, boolean hidden, float x, float y, float radius, float border, boolean drawLayers,
            boolean depthWrite) {
        GLES20.glDepthMask(depthWrite);
        // Per-frame sprite animation; some skins switch to an alternative texture while the effect is active.
        TextureCache spriteFrame = cell.texture;
        boolean uploaded = cell.textured;
        if (uploaded) {
            Avatar avatar = cell.avatar;
            int frameCount = avatar.frameCount;
            if (frameCount > 0) {
                List frames = cell.frames;
                int frame;
                if (this.animating) {
                    long now = this.gameState.currentTime;
                    // At most one frame is advanced per call. lastFrameTime is set to now rather
                    // than advanced by the duration, so a low frame rate slows the animation
                    // instead of skipping frames.
                    if (now >= effect.lastFrameTime + avatar.frameDuration) {
                        effect.frameIndex++;
                        effect.lastFrameTime = now;
                    }
                    // This also catches an index left larger by an earlier skin with more frames,
                    // so frames.get never sees an index past frameCount - 1.
                    if (effect.frameIndex >= frameCount) {
                        effect.frameIndex = 0;
                    }
                    frame = effect.frameIndex;
                } else {
                    // Without animation frame 0 is shown, and effect.frameIndex is left as it was.
                    frame = 0;
                }
                spriteFrame = (TextureCache) frames.get(frame);
            } else if (avatar != Avatar.ACTIVE_SWAP_SKIN_1 && avatar != Avatar.ACTIVE_SWAP_SKIN_2
                    && avatar != Avatar.ACTIVE_SWAP_SKIN_3 && avatar != Avatar.ACTIVE_SWAP_SKIN_4
                    && avatar != Avatar.ACTIVE_SWAP_SKIN_5 && avatar != Avatar.ACTIVE_SWAP_SKIN_6
                    && avatar != Avatar.ACTIVE_SWAP_SKIN_7 || !effect.active) {
                if (avatar == Avatar.CHARGE_SWAP_SKIN && effect.progress > 0.0F) {
                    spriteFrame = cell.activeTexture;
                }
            } else {
                spriteFrame = cell.activeTexture;
            }
            // From here on, uploaded reflects the chosen frame. A failed upload falls through to
            // the untextured path below, including the flat army or team colour.
            uploaded = spriteFrame.uploadTexture();
        }

        if (!uploaded) {//if uploading texture failed
            // The detail fallback is used only when the skin asks for it and both fastPath and
            // detailed are on; otherwise the cloud texture is used.
            if (cell.avatar.usesDetailProgram && this.fastPath && this.detailed) {
                this.detailProgram.uploadTexture();
            } else {
                this.cloudTexture.uploadTexture();
            }
        }

        float[] base = this.baseColor;
        float[] colors = this.colorBuffer;
        float alphaScale;
        if (!uploaded) {
            int color;
            Team team;
            // The team colour applies only in team modes and when the army has a team; otherwise
            // the army's own colour is used.
            if (this.gameState.teamMode != 0 && (team = army.team) != null) {
                color = team.fillColor;
            } else {
                color = army.color;
            }

            GameView.toGlColor(colors, color);
            alphaScale = 1.0f;
        } else {
            // Textured cells start from the base RGBA, so each skin case below only overrides what
            // it needs.
            System.arraycopy(base, 0, colors, 0, 4);

            // Bit 1 in army.flags, or detailed being off, skips all skin tinting and leaves
            // alphaScale at 1.
            if ((army.flags & 1) == 0 && this.detailed) {
                int ordinal = cell.avatar.type.ordinal();
                float[] skinColor = effect.color;
                float wave;
                switch (ordinal) {
                    case 64:
                        alphaScale = 0.5f;
                        break;
                    case 65: case 230: case 340: case 360: case 387: case 401: case 515: case 527: case 546:
                    case 571: case 583: case 658: case 952:
                        wave = FastMath.sin(effect.phase);
                        // Maps sin from [-1, 1] to [0, 1]: phase 0 gives 0.5, π/2 gives 1 and 3π/2
                        // gives 0.
                        alphaScale = (wave + 1.0f) / 2.0f;
                        break;
                    case 66: case 604: case 667: case 671: case 729: case 1051:
                        if (effect.active) {
                            if (ordinal == 667) {
                                colors[0] = 1.0f;
                                colors[1] = 0.75f;
                                colors[2] = 0.75f;
                                alphaScale = 1.0f;
                            } else if (ordinal == 671) {
                                colors[0] = 1.0f;
                                colors[1] = 1.0f;
                                colors[2] = 0.85f;
                                alphaScale = 0.75f;
                            } else if (ordinal == 729) {
                                colors[0] = skinColor[0];
                                colors[1] = skinColor[1];
                                colors[2] = skinColor[2];
                                alphaScale = 1.0f;
                            } else {
                                colors[0] = 1.0f;
                                colors[1] = 1.0f;
                                colors[2] = 0.75f;
                                alphaScale = 1.0f;
                            }
                        } else {
                            // This fills alpha too, but colors[3] is always replaced by
                            // alpha_combi before the first draw, so only RGB matters. The same
                            // holds for the other fills and for the skinColor copies.
                            Arrays.fill(colors, 0.5f);
                            alphaScale = 1.0f;
                        }
                        break;
                    case 67: case 200: case 204: case 214: case 215: case 235: case 317: case 347: case 357:
                    case 359: case 362: case 364: case 365: case 371: case 374: case 381: case 388: case 399:
                    case 420: case 461: case 472: case 473: case 492: case 513: case 514: case 529: case 542:
                    case 543: case 560: case 570: case 574: case 579: case 580: case 585: case 586: case 588:
                    case 593: case 594: case 603: case 619: case 621: case 626: case 642: case 643: case 644:
                    case 655: case 660: case 662: case 668: case 675: case 676: case 682: case 683: case 689:
                    case 698: case 702: case 710: case 711: case 732: case 738: case 740: case 741: case 747:
                    case 749: case 797: case 800: case 830: case 878: case 887: case 930: case 984: case 999:
                    case 1000: case 1013: case 1017: case 1018: case 1057:
                        // easy version, just the colour from the pixels
                        System.arraycopy(skinColor, 0, colors, 0, 4);
                        alphaScale = 1.0f;
                        break;
                    case 86: case 87: case 206: case 733:
                        alphaScale = 0.75f;
                        break;
                    case 375: case 697:
                        // The skin colour's alpha reaches the draw only through alphaScale, as
                        // here; colors[3] itself is always overwritten.
                        alphaScale = skinColor[3];
                        break;
                    case 555: case 661:
                        wave = FastMath.sin(effect.secondaryPhase);
                        alphaScale = (wave + 1.0f) / 2.0f;
                        break;
                    case 557:
                        wave = FastMath.sin(effect.phase * 3.0f);
                        alphaScale = (wave + 1.0f) / 2.0f;
                        break;
                    case 656: case 674:
                        alphaScale = effect.progress;
                        break;
                    case 688: case 693:
                        System.arraycopy(skinColor, 0, colors, 0, 4);
                        // Peaks mid-cycle: progress 0 gives cos(π) = -1 and alpha 0, while
                        // progress 0.5 gives cos(2π) = 1 and alpha 1.
                        wave = FastMath.cos((effect.progress + 0.5f) * 3.1415927f * 2.0f);
                        alphaScale = (wave + 1.0f) / 2.0f;
                        break;
                    case 694:
                        // Progress 0 gives 0.5, 0.25 gives 1 and 0.75 gives 0.
                        wave = FastMath.sin(effect.progress * 3.1415927f * 2.0f);
                        alphaScale = (wave + 1.0f) / 2.0f;
                        break;
                    case 695:
                        if (effect.active) {
                            alphaScale = 1.0f;
                        } else {
                            alphaScale = 0.0f;
                        }
                        break;
                    case 762:
                        if (effect.active) {
                            colors[0] = skinColor[0];
                            colors[1] = skinColor[1];
                            colors[2] = skinColor[2];
                        } else {
                            Arrays.fill(colors, 0.25f);
                        }
                        alphaScale = 1.0f;
                        break;
                    case 805:
                        colors[0] = (FastMath.sin(effect.phase) + 1.0f) / 2.0f;
                        colors[1] = (FastMath.sin(effect.phase) + 1.0f) / 2.0f;
                        colors[2] = (FastMath.sin(effect.phase) + 1.0f) / 2.0f;
                        alphaScale = 1.0f;
                        break;
                    case 821: case 960: case 983:
                        if (effect.active) {
                            Arrays.fill(colors, 1.0f);
                        } else {
                            Arrays.fill(colors, 0.0f);
                        }
                        alphaScale = 1.0f;
                        break;
                    case 837:
                        Arrays.fill(colors, 1.0f);
                        if (effect.active) {
                            alphaScale = 1.0f;
                        } else {
                            alphaScale = 0.75f;
                        }
                        break;
                    case 926:
                        alphaScale = effect.level;
                        break;
                    default:
                        alphaScale = 1.0f;
                        break;
                }
            } else {
                alphaScale = 1.0f;
            }
        }

        short statusFlags = player.statusFlags;
        // The shifts are applied before clamping, so they can push channels out of range. From
        // white, bit 2 gives (0.5, 0.5, 1.5), which ends as (0.5, 0.5, 1). With both bits set, red
        // drops by 1 while green and blue are unchanged.
        if ((statusFlags & 2) != 0) {
            colors[0] -= 0.5f;
            colors[1] -= 0.5f;
            colors[2] += 0.5f;//blue
        }
        if ((statusFlags & 4) != 0) {
            colors[0] -= 0.5f;//red
            colors[1] += 0.5f;
            colors[2] -= 0.5f;
        }

        // Clamps all four channels to [0, 1]. This is needed because the status shifts and skin
        // colours above can overshoot.
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] < 0) {
                colors[i] = 0;
            }
            if (colors[i] > 1) {
                colors[i] = 1;
            }

        }

        // Kept so the trail below fades relative to the body's final alpha.
        final float alpha_combi = alphaScale * alpha;

        colors[3] = alpha_combi;
        canvas.setColor(colors);
        float ownRadius;
        if (flipped) {
            ownRadius = radius - border;
        } else {
            ownRadius = radius + border;
        }
        // The 1.08 and 1.12 enlargements apply only to textured, non-flipped, visible cells, after
        // the border has been added or removed.
        if ((uploaded) && (!flipped) && (!hidden)) {
            switch (cell.avatar.type.ordinal()) {
                case 372:
                case 609:
                case 610:
                case 655:
                case 879:
                case 1018: {
                    ownRadius = ownRadius * 1.08f;
                    break;
                }

                case 592:
                case 878:
                case 887: {
                    ownRadius = ownRadius * 1.12f;
                    break;
                }
            }

        }

        canvas.transform(x, y, ownRadius, effect.rotation);
        boolean layered = this.fastPath && this.detailed && uploaded;

        if (layered) {
            applyEffect(cell, canvas, player, effect);
        }

        // Three stacked layers that scroll with the player's size.
        if ((cell.avatar == Avatar.PARALLAX_SKIN) || (cell.avatar == Avatar.PARALLAX_SKIN_ALT)) {
            // The pass offsets grow as 2.5, 5 and 10 times radius over HALF_SIZE, with scroll
            // progress/4, progress/2 and full progress, and scales 4, 2 and 1. With radius equal
            // to HALF_SIZE/10 the x offsets are 0.25, 0.5 and 1.0. The third pass ends at the
            // restore after this block.
            canvas.translate((2.5f * player.radius) / GameWorld.HALF_SIZE, effect.progress / 4.0f);
            canvas.scale(4.0f, 4.0f);
            canvas.restore();
            canvas.translate((5.0f * player.radius) / GameWorld.HALF_SIZE, effect.progress / 2.0f);
            canvas.scale(2.0f, 2.0f);
            canvas.restore();
            canvas.translate((10.0f * player.radius) / GameWorld.HALF_SIZE, effect.progress);
            canvas.scale(1.0f, 1.0f);
        }

        canvas.restore();
        // Trail of earlier positions drawn behind the cell.
        if ((player.statusFlags & 0x20) != 0) {
            // 3042 is GL_BLEND. It is turned on for the trail and off afterwards only when the
            // caller has not already enabled it.
            if (!blended) {
                GLES20.glEnable(3042);
            }

            // The trail uses four slots, 0 to 3, wrapping after 3. Starting one after trailIndex
            // visits the three slots other than trailIndex; e.g. trailIndex 2 draws slots 3, 0 and
            // 1. xs, ys and alphas need at least four entries.
            int trail = effect.trailIndex + 1;
            for (int step = 0; step < 3; step++) {
                if (trail > 3) {
                    trail = 0;
                }

                // The alphas per step are 2/3, then 1 and 4/3, both capped to 0.75, each times
                // alpha_combi. For example, alpha_combi 0.8 gives about 0.53, 0.6 and 0.6.
                colors[3] = (step + 2) / 3.0f;
                if (colors[3] > 0.75f) {
                    colors[3] = 0.75f;
                }
                colors[3] = colors[3] * alpha_combi;
                canvas.setColor(colors);
                Circle camera = this.camera2;
                float xr = (effect.xs[trail] - camera.centerX) * this.zoom + this.offsetX;
                float yr = (camera.centerY - effect.ys[trail]) * this.zoom + this.offsetY;
                float radiusr = effect.alphas[trail] * this.zoom;
                canvas.transform(xr, yr, radiusr, effect.trailRotation + 0.00012019524f);
                canvas.restore();
                ++trail;
            }

            if (!blended) {
                GLES20.glDisable(3042);
            }
        }

        if (layered) {
            // Reset the texture transform left by the layered skin.
            switch (cell.avatar.type.ordinal()) {
                case 183: case 198: case 292: case 316: case 468: case 526: case 531: case 533: case 553:
                case 600: case 638: case 648: case 652: case 663: case 668: case 693: case 697: case 699:
                case 717: case 730: case 739: case 743: case 744: case 747: case 765: case 775: case 779:
                case 791: case 807: case 808: case 816: case 859: case 860: case 995: case 1008: case 1024:
                case 1028:
                    canvas.scale(1.0f, 1.0f);
                    break;

                // No break: these mirror and then also get the clamp and translate reset of the
                // next group.
                case 875: case 986:
                    canvas.mirror(-1.0f);
                case 68: case 70: case 88: case 184: case 190: case 191: case 206: case 263: case 274:
                case 275: case 279: case 280: case 235: case 252: case 255: case 256: case 257: case 297:
                case 298: case 299: case 304: case 305: case 306: case 308: case 309: case 314: case 341:
                case 342: case 346: case 351: case 352: case 353: case 355: case 359: case 360: case 362:
                case 369: case 379: case 393: case 398: case 410: case 411: case 412: case 419: case 425:
                case 453: case 469: case 471: case 513: case 529: case 535: case 551: case 564: case 603:
                case 606: case 608: case 611: case 625: case 645: case 672: case 680: case 683: case 692:
                case 701: case 703: case 705: case 706: case 708: case 728: case 745: case 795: case 810:
                case 814: case 822: case 827: case 841: case 869: case 871: case 882: case 953: case 964:
                case 965: case 968: case 969: case 970: case 972: case 973: case 975: case 998: case 999:
                case 1001: case 1002: case 1013: case 1043: case 1053:
                    // 3553, 10242, 10243 and 33071 are GL_TEXTURE_2D, GL_TEXTURE_WRAP_S,
                    // GL_TEXTURE_WRAP_T and GL_CLAMP_TO_EDGE. This puts both wrap axes of the
                    // bound texture back to clamp.
                    GLES20.glTexParameteri(3553, 10242, 33071);
                    GLES20.glTexParameteri(3553, 10243, 33071);
                    canvas.translate(0.0f, 0.0f);
                    break;

                case 69: case 87: case 199: case 200: case 207: case 264: case 276: case 278: case 281:
                case 179: case 186: case 188: case 214: case 222: case 251: case 253: case 254: case 301:
                case 307: case 318: case 336: case 339: case 356: case 357: case 358: case 361: case 363:
                case 368: case 370: case 371: case 372: case 373: case 376: case 382: case 383: case 386:
                case 388: case 389: case 390: case 394: case 396: case 399: case 406: case 408: case 413:
                case 420: case 421: case 452: case 454: case 455: case 456: case 467: case 470: case 491:
                case 493: case 494: case 495: case 496: case 510: case 511: case 512: case 516: case 518:
                case 530: case 532: case 534: case 542: case 543: case 544: case 545: case 552: case 554:
                case 555: case 557: case 558: case 559: case 560: case 561: case 562: case 563: case 572:
                case 573: case 574: case 578: case 579: case 580: case 581: case 582: case 584: case 588:
                case 589: case 593: case 595: case 596: case 597: case 598: case 599: case 605: case 607:
                case 610: case 614: case 615: case 616: case 618: case 626: case 629: case 631: case 633:
                case 635: case 636: case 637: case 639: case 644: case 646: case 647: case 650: case 651:
                case 655: case 656: case 659: case 660: case 661: case 662: case 664: case 665: case 666:
                case 667: case 674: case 679: case 682: case 686: case 688: case 689: case 690: case 691:
                case 694: case 696: case 702: case 704: case 707: case 711: case 718: case 719: case 720:
                case 721: case 726: case 727: case 731: case 735: case 736: case 738: case 741: case 742:
                case 752: case 756: case 758: case 763: case 767: case 773: case 777: case 788: case 789:
                case 813: case 818: case 823: case 824: case 829: case 830: case 834: case 843: case 845:
                case 854: case 861: case 864: case 866: case 868: case 870: case 872: case 881: case 883:
                case 884: case 886: case 889: case 891: case 922: case 923: case 924: case 927: case 956:
                case 961: case 962: case 963: case 966: case 974: case 977: case 978: case 984: case 997:
                case 1000: case 1006: case 1007: case 1011: case 1016: case 1019: case 1020: case 1021:
                case 1022: case 1023: case 1032: case 1042: case 1052: case 1054:
                    canvas.rotate(0.0f);
                    break;

                case 86: case 377: case 733:
                    canvas.setOrigin(0.0f, 0.0f);
                    break;

                // Falls through: sets the clamp wrap, then also runs the origin, rotate and scale
                // reset below.
                case 1033:
                    GLES20.glTexParameteri(3553, 10242, 33071);
                    GLES20.glTexParameteri(3553, 10243, 33071);
                case 291: case 670: case 740: case 748: case 749: case 760: case 778: case 800: case 803:
                case 844: case 954: case 1031:
                    canvas.setOrigin(0.0f, 0.0f);
                    canvas.rotate(0.0f);
                    canvas.scale(1.0f, 1.0f);
                    break;

                case 300: case 364: case 375: case 380: case 381: case 473: case 492: case 519: case 556:
                case 570: case 609: case 620: case 622: case 627: case 642: case 649: case 657: case 675:
                case 676: case 716: case 757: case 782: case 796: case 797: case 820: case 833: case 857:
                case 858: case 925: case 928: case 985: case 1050: case 1057:
                    canvas.rotate(0.0f);
                    canvas.scale(1.0f, 1.0f);
                    break;

                case 317: case 461: case 472: case 474: case 590: case 621: case 698: case 751: case 815:
                    canvas.scale(1.0f, 1.0f);
                    canvas.translate(0.0f, 0.0f);
                    break;

                // Falls through: the extra scale reset runs before the translate and rotate reset
                // below.
                case 979: case 1014:
                    canvas.scale(1.0f, 1.0f);
                case 397: case 514: case 577: case 591: case 592: case 594: case 617: case 628: case 630:
                case 673: case 684: case 780: case 811: case 856: case 878: case 887: case 1009: case 1015:
                case 1029:
                    canvas.translate(0.0f, 0.0f);
                    canvas.rotate(0.0f);
                    break;

                // Falls through: clamps T here, then shares the translate and the S clamp with
                // case 764.
                case 409: case 418: case 458: case 585: case 601: case 602: case 643: case 885:
                    GLES20.glTexParameteri(3553, 10243, 33071);
                case 764:
                    canvas.translate(0.0f, 0.0f);
                    GLES20.glTexParameteri(3553, 10242, 33071);
                    break;

                case 517:
                    canvas.setOrigin(0.0f, 0.0f);
                    canvas.rotate(0.0f);
                    canvas.scale(1.0f, 1.0f);
                    GLES20.glTexParameteri(3553, 10242, 33071);
                    GLES20.glTexParameteri(3553, 10243, 33071);
                    break;

                case 586: case 669: case 759: case 838: case 880: case 983:
                    canvas.translate(0.0f, 0.0f);
                    break;

                case 623:
                    canvas.translate(0.0f, 0.0f);
                    canvas.rotate(0.0f);
                    canvas.scale(1.0f, 1.0f);
                    GLES20.glTexParameteri(3553, 10242, 33071);
                    GLES20.glTexParameteri(3553, 10243, 33071);
                    break;

                case 632: case 770: case 890:
                    canvas.scale(1.0f, 1.0f);
                    canvas.rotate(0.0f);
                    break;

                case 653: case 654: case 685: case 839: case 929:
                    canvas.translate(0.0f, 0.0f);
                    canvas.scale(1.0f, 1.0f);
                    break;

                case 671:
                    canvas.setOrigin(0.0f, 0.0f);
                    canvas.scale(1.0f, 1.0f);
                    break;

                case 687: case 700: case 750: case 799: case 812:
                    GLES20.glTexParameteri(3553, 10242, 33071);
                    GLES20.glTexParameteri(3553, 10243, 33071);
                    canvas.scale(1.0f, 1.0f);
                    break;

                case 709: case 790: case 867: case 879: case 955: case 1017: case 1018:
                    canvas.mirror(-1.0f);
                    break;

                // Falls through to the axis rotation reset below.
                case 737:
                    canvas.translate(0.0f, 0.0f);
                case 734: case 768: case 836: case 862:
                    canvas.rotateAxis(1.0f, 0.0f, 0.0f);
                    break;

                case 746: case 753: case 754: case 769: case 774: case 776: case 781: case 793: case 926:
                case 1041:
                    canvas.rotate(0.0f);
                    canvas.rotateAxis(1.0f, 0.0f, 0.0f);
                    // Within this group, only this avatar also needs its scale reset.
                    if (cell.avatar == Avatar.SPIN_SCALED_SKIN) {
                        canvas.scale(1.0f, 1.0f);
                    }
                    break;

                case 801:
                    canvas.setOrigin(0.0f, 0.0f);
                    canvas.rotate(0.0f);
                    break;

                case 817: case 819: case 1051: case 1056:
                    canvas.scale(1.0f, 1.0f);
                    canvas.mirror(-1.0f);
                    break;

                case 828:
                    canvas.rotate(0.0f);
                    canvas.scale(1.0f, 1.0f);
                    canvas.setOrigin(0.0f, 0.0f);
                    break;

                // Falls through: the scale reset runs before the mirror and rotate reset below.
                case 877:
                    canvas.scale(1.0f, 1.0f);
                case 840: case 1048:
                    canvas.mirror(-1.0f);
                    canvas.rotate(0.0f);
                    break;

                case 876:
                    canvas.mirror(-1.0f);
                    GLES20.glTexParameteri(3553, 10242, 33071);
                    GLES20.glTexParameteri(3553, 10243, 33071);
                    canvas.translate(0.0f, 0.0f);
                    canvas.rotate(0.0f);
                    break;

                case 959:
                    canvas.mirror(-1.0f);
                    canvas.rotateAxis(1.0f, 0.0f, 0.0f);
                    break;

                case 1010:
                    canvas.rotate(0.0f);
                    canvas.mirror(-1.0f);
                    break;

                case 1026:
                    GLES20.glTexParameteri(3553, 10242, 33071);
                    GLES20.glTexParameteri(3553, 10243, 33071);
                    canvas.translate(0.0f, 0.0f);
                    canvas.mirror(-1.0f);
                    break;

                default:
                    break;
            }
        }

        if (drawLayers) {
            this.drawCellLayers(canvas, army, player, effect, cell, alpha, flipped, hidden, x, y, radius, border, blended, false);
        } else {
            // Without the layer pass, overlays are drawn blended and without depth writes. The
            // depth mask is not restored in this method.
            if (!blended) {
                GLES20.glEnable(3042);
            }

            GLES20.glDepthMask(false);
        }

        // 2929 is GL_DEPTH_TEST. It is off during decals and overlays while animator2 is set, and
        // is re-enabled at the end under the same test, so the two checks must stay paired.
        if (this.animator2 != null) {
            GLES20.glDisable(2929);
        }

        ArrayList decals = effect.decals;
        if ((decals.size() > 0) && (this.hasParticles)) {
            // Decals take the base colour, not the team or tint colour computed for the body.
            System.arraycopy(base, 0, colors, 0, colors.length);
            for (Decal decal : (ArrayList<Decal>) decals) {
                int type = decal.type;
                TextureCache texture;
                // Types 80 and 88 use the cell's badges. Any other type indexes abilityIcons at
                // type - 1, so it must lie between 1 and abilityIcons.length.
                if (type == 80) {
                    texture = cell.primaryBadge;
                } else if (type == 88) {
                    texture = cell.secondaryBadge;
                } else {
                    // Only the local copy is decremented; the flip switch below reads decal.type
                    // unchanged.
                    type--;
                    texture = this.abilityIcons[type];
                }

                // A decal whose texture fails to upload is skipped without touching the canvas.
                if (!texture.uploadTexture()) {
                    continue;
                }

                // Some decals are mirrored while the cell heads left; these never are.
                float flip;
                switch (decal.type) {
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
                        flip = 1.0F;
                        break;
                    default:
                        float angleRad = effect.heading;
                        // Mirrors only for headings strictly between π/2 and 3π/2. For example, π
                        // gives -1, while 0 and 2π give 1.
                        flip = angleRad > 1.5707964f && angleRad < 4.712389f ? -1.0F : 1.0F;
                        break;
                }

                colors[3] = decal.alpha * alpha;
                canvas.setColor(colors);
                float offset = decal.offset;
                if (offset != 0.0f) {
                    canvas.translate(0.0f, offset);
                }

                if (flip < 0.0F) {
                    canvas.scale(flip, 1.0F);
                }

                float size = radius * decal.scale;
                canvas.transformSized(x, y, size, size, decal.rotation, effect.overlayRotation);
                canvas.restore();
                // Undoes the mirror here and the offset below, so the next decal starts from the
                // identity.
                if (flip < 0.0F) {
                    canvas.scale(1.0F, 1.0F);
                }

                if (decal.offset != 0.0f) {
                    canvas.translate(0.0f, 0.0f);
                }
            }
        }

        // Every overlay below needs a status bit, so resetting to the base colour with the
        // caller's alpha is needed only then. It also drops the decal alpha and the tint shifts.
        if (player.statusFlags != 0) {
            System.arraycopy(base, 0, colors, 0, colors.length);
            colors[3] = alpha;
            canvas.setColor(colors);
        }

        if ((player.statusFlags & 1) != 0 && this.cloneStatusSprite.uploadTexture()) {
            canvas.transform(x, y, (radius + border) * 1.25f, effect.overlayRotation);
            canvas.restore();
        }
        if ((player.statusFlags & 0x40) != 0 && this.burstTexture.uploadTexture()) {
            // Several overlays share effect.pulse. Burst grows it and wraps to 0.9 above 1; blink
            // shrinks it and resets to 1 below 0.9; beam shrinks it and resets to 1 below 0.5;
            // bomb eases it toward pulseTarget. With several of these bits set, they all move the
            // same value. At 0.5 per unit of frameDelta, burst goes from 0.9 to 1 in 0.2 units.
            effect.pulse += 0.5f * this.frameDelta;
            if (effect.pulse > 1.0f) {
                effect.pulse = 0.9f;
            }

            canvas.transform(x, y, (radius + border) * 1.25f * effect.pulse, effect.overlayRotation);
            canvas.restore();
        }

        Random random = this.random;
        if ((player.statusFlags & 0x2000) != 0 && this.blinkEffect.uploadTexture()) {
            effect.pulse -= 0.5f * this.frameDelta;
            if (effect.pulse < 0.9f) {
                effect.pulse = 1.0f;
            }

            canvas.transformRadial(x, y, (radius + border) * 1.25f * effect.pulse, DialogHelper.randomFloat(random, 3.1415927f, 2.0f), effect.overlayRotation);
            canvas.restore();
        }

        if ((player.statusFlags & 0x1000) != 0 && this.debrisTexture.uploadTexture()) {
            canvas.transform(x, y, (radius + border) * 1.25f * effect.pulse, effect.overlayRotation);
            // Debris uses colorBright RGB for this draw; base is then restored for the overlays
            // after it.
            System.arraycopy(this.colorBright, 0, colors, 0, 3);
            colors[3] = alpha;
            canvas.setColor(colors);
            canvas.rotate(random.nextFloat() * 3.1415927f * 2.0f);
            canvas.restore();
            System.arraycopy(base, 0, colors, 0, colors.length);
            colors[3] = alpha;
            canvas.setColor(colors);
            canvas.rotate(0.0f);
        }

        if ((player.statusFlags & 0x80) != 0 && this.beamTexture.uploadTexture()) {
            effect.pulse -= this.frameDelta * 0.5f;
            if (effect.pulse < 0.5f) {
                effect.pulse = 1.0f;
            }

            canvas.transform(x, y, (radius + border) * 1.0f * effect.pulse, effect.overlayRotation);
            canvas.restore();
        }


        if ((player.statusFlags & 0x10) != 0 && this.orbTexture.uploadTexture()) {
            float diff_radian_rand = DialogHelper.randomFloat(random, 3.1415927f, 2.0f);
            canvas.transform(x, y, radius, effect.overlayRotation);
            canvas.rotate(diff_radian_rand);
            canvas.restore();
            canvas.rotate(0.0f);
        }

        if ((player.statusFlags & 4) != 0 && this.coinTexture.uploadTexture()) {
            // Scroll stays in [0, 1); e.g. 0.9 plus 0.3 becomes 0.2.
            effect.scroll += this.frameDelta;
            if (effect.scroll >= 1.0f) {
                effect.scroll -= 1.0f;
            }

            canvas.transform(x, y, radius, effect.overlayRotation);
            // 10497 is GL_REPEAT. The wrap is switched to repeat so the scrolled texture
            // coordinates tile, then set back to clamp.
            GLES20.glTexParameteri(3553, 10242, 10497);
            GLES20.glTexParameteri(3553, 10243, 10497);
            canvas.translate(0.0f, effect.scroll);
            canvas.restore();
            GLES20.glTexParameteri(3553, 10242, 33071);
            GLES20.glTexParameteri(3553, 10243, 33071);
            canvas.translate(0.0f, 0.0f);
        }

        if ((player.statusFlags & 8) != 0 && this.bombStatusSprite.uploadTexture()) {
            // Eases by a fraction frameDelta * 6 of the remaining gap. For example, pulse 0.5,
            // target 0.9 and frameDelta 0.1 give 0.5 + 0.4 * 0.6 = 0.74. A new target is picked
            // once pulse is within 0.05.
            effect.pulse += (effect.pulseTarget - effect.pulse) * this.frameDelta * 6.0f;
            if (Math.abs(effect.pulse - effect.pulseTarget) < 0.05f) {
                effect.pulseTarget = ViewHelpers.randomRange(random, 0.75f, 0.25f);
            }

            // effect.spin is shared with the attractor overlay below, which advances it linearly
            // instead.
            effect.spin += (effect.spinTarget - effect.spin) * this.frameDelta * 12.0f;
            if (Math.abs(effect.spin - effect.spinTarget) < 0.05f) {
                effect.spinTarget = DialogHelper.randomFloat(random, 3.1415927f, 2.0f);
            }

            canvas.transform(x, y, effect.pulse * radius, effect.overlayRotation);
            canvas.rotate(effect.spin);
            canvas.restore();
            canvas.rotate(0.0f);
        }

        if ((player.statusFlags & 0x400) != 0 && this.blindAltSprite.uploadTexture()) {
            float diff_radian_rand = DialogHelper.randomFloat(random, 3.1415927f, 2.0f);
            canvas.transform(x, y, radius, effect.overlayRotation);
            canvas.rotate(diff_radian_rand);
            canvas.restore();
            canvas.rotate(0.0f);
        }

        if ((player.statusFlags & 0x100) != 0 && this.attractorAltSprite.uploadTexture()) {
            colors[3] = 0.45f * alpha;
            canvas.setColor(colors);
            effect.spin += this.frameDelta * 10.0f;
            // Wrapping by 2π keeps spin from growing without bound while giving the same rotation.
            if (effect.spin > 6.2831855f) {
                effect.spin -= 6.2831855f;
            }

            canvas.transform(x, y, effect.pulse * radius, effect.overlayRotation);
            canvas.rotate(effect.spin);
            canvas.restore();
            canvas.rotate(0.0f);
        }

        if (this.animator2 != null) {
            GLES20.glEnable(2929);
        }

        // Blending is left on for the caller when blended was true; otherwise it is switched off
        // here, covering the enable above.
        if (!blended) {
            GLES20.glDisable(3042);
        }
    }
}
