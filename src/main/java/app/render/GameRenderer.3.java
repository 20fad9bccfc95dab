package app.render;

import app.game.Avatar;
import app.game.AvatarCategory;
import app.game.GameWorld;
import app.game.Player;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import app.dialog.StatsHelper;
import java.util.ArrayList;
import app.bitmaps.ItemIconLoader;
import app.bitmaps.ResourceBitmapLoader;
import app.bitmaps.TierLoader;
import app.bitmaps.Texture;

/**
 * Renderer for the game surface. GLSurfaceView invokes Renderer callbacks on its own GL thread,
 * and GLES20 calls made from this class need that thread and its current context.
 */
public final class GameRenderer implements GLSurfaceView.Renderer {
    public int state;
    public final Texture texture;
    public final ResourceBitmapLoader firstBitmapLoader;
    public final ResourceBitmapLoader secondBitmapLoader;
    public final ResourceBitmapLoader thirdBitmapLoader;
    public final ResourceBitmapLoader fourthBitmapLoader;
    public final ResourceBitmapLoader fifthBitmapLoader;
    public final TierLoader[] tierLoaders;
    public final ItemIconLoader[] itemIconLoaders;
    public final ArrayList entries;
    public ResourceBitmapLoader currentBitmapLoader;
    public int[] handles;
    public Effect[] effects;

    /**
     * Applies the texture transform for one item's category before it is drawn. Texture wrap modes
     * set here stay on the bound GL_TEXTURE_2D object after return. Branches that set none draw
     * with whatever wrap mode that texture already had. The GLES20 calls need the GL thread with a
     * current context and the target texture bound.
     */
    public static void applyEffect(CellGroup cGroup, Canvas2 canvas, Player player, Item item) {
        // Dispatch is on the enum ordinal, so every case label below is tied to the declaration
        // position of an AvatarCategory constant. Inserting, removing or reordering constants in
        // that enum moves categories into other branches without any compile error. Only
        // plasma_bee, level_skull, xmas16 and the SCALED_VARIANT avatar are compared by name.
        int id = cGroup.avatar.category.ordinal();
        if (id != 183) {
            // Leaving this block by break playerScroll lands on the player-position scroll after
            // it. So does an id of 184, 190, 191 or 206 failing the test below.
            playerScroll: {
                // 184, 190, 191 and 206 fail this test and drop to the player scroll after the
                // labelled block.
                if (id != 184 && id != 190 && id != 191 && id != 206) {
                    // Leaving this block by break rotateOnly, or with id 207, lands on the plain
                    // rotate at the end of the enclosing if.
                    rotateOnly: {
                        if (id != 207) {
                            // 263 skips the rotate-only path and goes to the player-position
                            // scroll.
                            if (id == 263) {
                                break playerScroll;
                            }
                            // 264 skips the switch and goes to the rotation-driven vertical scroll
                            // at the end of this block.
                            if (id != 264) {
                                // Starts at 0 because the middle band of the colour cycle never
                                // assigns red. In that band red is 0.
                                float red = 0.0f;
                                switch (id) {
                                    // 68 and 70 leave this switch and get the 0.1 polar offset
                                    // after it.
                                    case 68:
                                    case 70:
                                        break;
                                    case 69:
                                        break rotateOnly;
                                    default:
                                        switch (id) {
                                            case 86:
                                                break;
                                            case 87:
                                                break rotateOnly;
                                            case 88:
                                                break playerScroll;
                                            default:
                                                {
                                                    // Reading item.coords here needs a non-null item for
                                                    // every id that reaches this block. The array itself
                                                    // is indexed only by the 670 group (needs at least
                                                    // three values) and by 880 (needs four).
                                                    float[] coords = item.coords;
                                                    switch (id) {
                                                        case 179:
                                                        case 186:
                                                        case 188:
                                                        case 214:
                                                        case 222:
                                                        case 251:
                                                        case 253:
                                                        case 254:
                                                        case 301:
                                                        case 307:
                                                        case 318:
                                                        case 336:
                                                        case 339:
                                                        case 356:
                                                        case 357:
                                                        case 358:
                                                        case 361:
                                                        case 363:
                                                        case 368:
                                                        case 370:
                                                        case 371:
                                                        case 372:
                                                        case 373:
                                                        case 376:
                                                        case 382:
                                                        case 383:
                                                        case 386:
                                                        case 388:
                                                        case 389:
                                                        case 390:
                                                        case 394:
                                                        case 396:
                                                        case 399:
                                                        case 406:
                                                        case 408:
                                                        case 413:
                                                        case 420:
                                                        case 421:
                                                        case 452:
                                                        case 454:
                                                        case 455:
                                                        case 456:
                                                        case 467:
                                                        case 470:
                                                        case 491:
                                                        case 493:
                                                        case 494:
                                                        case 495:
                                                        case 496:
                                                        case 510:
                                                        case 511:
                                                        case 512:
                                                        case 516:
                                                        case 518:
                                                        case 530:
                                                        case 532:
                                                        case 534:
                                                        case 542:
                                                        case 543:
                                                        case 544:
                                                        case 545:
                                                        case 552:
                                                        case 554:
                                                        case 555:
                                                        case 557:
                                                        case 558:
                                                        case 559:
                                                        case 560:
                                                        case 561:
                                                        case 562:
                                                        case 563:
                                                        case 572:
                                                        case 573:
                                                        case 574:
                                                        case 578:
                                                        case 579:
                                                        case 580:
                                                        case 581:
                                                        case 582:
                                                        case 584:
                                                        case 588:
                                                        case 589:
                                                        case 593:
                                                        case 595:
                                                        case 596:
                                                        case 597:
                                                        case 598:
                                                        case 599:
                                                        case 605:
                                                        case 607:
                                                        case 610:
                                                        case 614:
                                                        case 615:
                                                        case 616:
                                                        case 618:
                                                        case 626:
                                                        case 629:
                                                        case 631:
                                                        case 633:
                                                        case 635:
                                                        case 636:
                                                        case 637:
                                                        case 639:
                                                        case 644:
                                                        case 646:
                                                        case 647:
                                                        case 650:
                                                        case 651:
                                                        case 655:
                                                        case 656:
                                                        case 659:
                                                        case 660:
                                                        case 661:
                                                        case 662:
                                                        case 664:
                                                        case 665:
                                                        case 666:
                                                        case 667:
                                                        case 674:
                                                        case 679:
                                                        case 682:
                                                        case 686:
                                                        case 688:
                                                        case 689:
                                                        case 690:
                                                        case 691:
                                                        case 694:
                                                        case 696:
                                                        case 702:
                                                        case 704:
                                                        case 707:
                                                        case 711:
                                                        case 718:
                                                        case 719:
                                                        case 720:
                                                        case 721:
                                                        case 726:
                                                        case 727:
                                                        case 731:
                                                        case 735:
                                                        case 736:
                                                        case 738:
                                                        case 741:
                                                        case 742:
                                                        case 752:
                                                        case 756:
                                                        case 758:
                                                        case 763:
                                                        case 767:
                                                        case 773:
                                                        case 777:
                                                        case 788:
                                                        case 789:
                                                        case 813:
                                                        case 818:
                                                        case 823:
                                                        case 824:
                                                        case 829:
                                                        case 830:
                                                        case 834:
                                                        case 843:
                                                        case 845:
                                                        case 854:
                                                        case 861:
                                                        case 864:
                                                        case 866:
                                                        case 868:
                                                        case 870:
                                                        case 872:
                                                        case 881:
                                                        case 883:
                                                        case 884:
                                                        case 886:
                                                        case 889:
                                                        case 891:
                                                        case 922:
                                                        case 923:
                                                        case 924:
                                                        case 927:
                                                        case 956:
                                                        case 961:
                                                        case 962:
                                                        case 963:
                                                        case 966:
                                                        case 974:
                                                        case 977:
                                                        case 978:
                                                        case 984:
                                                        case 997:
                                                        case 1000:
                                                        case 1006:
                                                        case 1007:
                                                        case 1011:
                                                        case 1016:
                                                        case 1019:
                                                        case 1020:
                                                        case 1021:
                                                        case 1022:
                                                        case 1023:
                                                        case 1032:
                                                        case 1042:
                                                        case 1052:
                                                        case 1054:
                                                            // Every id listed from 179 onward here gets only the
                                                            // plain rotation.
                                                            break rotateOnly;
                                                        case 235:
                                                        case 252:
                                                        case 255:
                                                        case 256:
                                                        case 297:
                                                        case 298:
                                                        case 299:
                                                        case 304:
                                                        case 305:
                                                        case 306:
                                                        case 308:
                                                        case 309:
                                                        case 314:
                                                        case 341:
                                                        case 342:
                                                        case 346:
                                                        case 351:
                                                        case 352:
                                                        case 353:
                                                        case 355:
                                                        case 359:
                                                        case 360:
                                                        case 362:
                                                        case 369:
                                                        case 379:
                                                        case 393:
                                                        case 398:
                                                        case 410:
                                                        case 411:
                                                        case 412:
                                                        case 419:
                                                        case 453:
                                                        case 471:
                                                        case 513:
                                                        case 535:
                                                        case 603:
                                                        case 608:
                                                        case 611:
                                                        case 625:
                                                        case 672:
                                                        case 680:
                                                        case 706:
                                                        case 745:
                                                        case 795:
                                                        case 1001:
                                                        case 1013:
                                                            // Every id listed from 235 onward here gets only the
                                                            // player-position scroll.
                                                            break playerScroll;
                                                        case 257:
                                                        case 645:
                                                            // 3553, 10242, 10243 and 10497 are GL_TEXTURE_2D,
                                                            // GL_TEXTURE_WRAP_S, GL_TEXTURE_WRAP_T and
                                                            // GL_REPEAT. Repeat wrapping lets the offset run
                                                            // past 1 without clamping at the texture edge.
                                                            GLES20.glTexParameteri(3553, 10242, 10497);
                                                            GLES20.glTexParameteri(3553, 10243, 10497);
                                                            // One full turn of rotation (2π) scrolls exactly one
                                                            // texture height, so with repeat wrapping the motion
                                                            // loops without a seam. Rotation π gives an offset
                                                            // of -0.5.
                                                            canvas.translate(0.0f, -item.rotation / 6.2831855f);
                                                            return;
                                                        case 291:
                                                        case 749:
                                                        case 778:
                                                        case 800:
                                                        case 1031:
                                                            // Polar offset of 0.1 along phase, then rotation,
                                                            // then a uniform 0.83 scale.
                                                            canvas.translatePolar(0.1f, item.phase);
                                                            canvas.rotate(item.rotation);
                                                            canvas.scale(0.83f, 0.83f);
                                                            return;
                                                        case 292:
                                                        case 600:
                                                        case 1024:
                                                            {
                                                                float angle = item.rotation;
                                                                // X is scaled by the reciprocal of
                                                                // StatsHelper.cos(turns * 2π + rotation). A result
                                                                // of 0 makes the scale infinite, and a negative
                                                                // result mirrors X.
                                                                canvas.scale(1.0f / StatsHelper.cos(item.turns * 3.1415927f * 2.0f + angle),
                                                                        1.0f);
                                                                return;
                                                            }
                                                        case 300:
                                                        case 364:
                                                        case 375:
                                                        case 380:
                                                        case 556:
                                                        case 609:
                                                        case 620:
                                                        case 622:
                                                        case 627:
                                                        case 649:
                                                        case 796:
                                                            {
                                                                float angle = item.rotation;
                                                                canvas.rotate(item.turns * 3.1415927f * 2.0f + angle);
                                                                float size = item.phase;
                                                                canvas.scale(size, size);
                                                                return;
                                                            }
                                                        case 316:
                                                        case 533:
                                                        case 652:
                                                        case 743:
                                                        case 775:
                                                        case 995:
                                                            {
                                                                float angle = item.rotation;
                                                                // Mirrors only when rotation is strictly inside (0,
                                                                // π), the reverse of the test in 381 and 526. The
                                                                // angle is not reduced first, so 2π + 1 counts as
                                                                // outside and stays unmirrored.
                                                                canvas.scale(!(angle > 0.0f) || !(angle < 3.1415927f) ? 1.0f : -1.0f,
                                                                        1.0f);
                                                                return;
                                                            }
                                                        case 317:
                                                        case 461:
                                                        case 472:
                                                        case 474:
                                                        case 590:
                                                        case 621:
                                                            {
                                                                canvas.translate(item.offsetX, item.offsetY);
                                                                AvatarCategory avatarCategory = cGroup.avatar.category;
                                                                // plasma_bee and level_skull get the offset but keep
                                                                // size 1. Every other category here is enlarged by
                                                                // 15%.
                                                                if (avatarCategory != AvatarCategory.plasma_bee && avatarCategory != AvatarCategory.level_skull) {
                                                                    canvas.scale(1.15f, 1.15f);
                                                                }
                                                                return;
                                                            }
                                                        case 377:
                                                        case 733:
                                                            canvas.translatePolar(0.1f, item.phase);
                                                            return;
                                                        case 381:
                                                        case 492:
                                                        case 519:
                                                        case 1050:
                                                            {
                                                                canvas.rotate(item.rotation);
                                                                float angle = item.rotation;
                                                                // Unmirrored only for rotation strictly inside (0,
                                                                // π). Exactly 0, exactly π, values past 2π and NaN
                                                                // all mirror.
                                                                canvas.scale(angle > 0.0f && angle < 3.1415927f ? 1.0f : -1.0f, 1.0f);
                                                                return;
                                                            }
                                                        case 397:
                                                        case 514:
                                                        case 577:
                                                        case 594:
                                                        case 617:
                                                        case 628:
                                                        case 630:
                                                        case 684:
                                                        case 811:
                                                        case 1009:
                                                        case 1015:
                                                        case 1029:
                                                            // A plain break, so these ids get only the shared
                                                            // offset and rotation after the switch.
                                                            break;
                                                        case 409:
                                                            GLES20.glTexParameteri(3553, 10242, 10497);
                                                            GLES20.glTexParameteri(3553, 10243, 10497);
                                                            // X sways by a quarter of StatsHelper.sin(phase). Y
                                                            // scrolls one texture height per full turn, as in
                                                            // 257.
                                                            canvas.translate(StatsHelper.sin(item.phase) / 4.0f, -item.rotation / 6.2831855f);
                                                            return;
                                                        case 418:
                                                        case 458:
                                                            GLES20.glTexParameteri(3553, 10242, 10497);
                                                            GLES20.glTexParameteri(3553, 10243, 10497);
                                                            // Horizontal parallax only, matching the X term of
                                                            // the shared scroll. The vertical offset stays 0.
                                                            canvas.translate(player.posX * 0.15f / player.zoom, 0.0f);
                                                            return;
                                                        case 425:
                                                            {
                                                                GLES20.glTexParameteri(3553, 10242, 10497);
                                                                GLES20.glTexParameteri(3553, 10243, 10497);
                                                                // Walks the offset around a square, one side per quarter of the remaining progress.
                                                                float remaining = 2.0f - (item.progress + 1.0f);
                                                                // remaining equals 1 - progress, so it exceeds 1
                                                                // only for negative progress. For example, progress
                                                                // 0.6 gives remaining 0.4 and the offset (0.25,
                                                                // 0.15).
                                                                if (remaining <= 0.25f) {
                                                                    canvas.translate(remaining, 0.0f);
                                                                    return;
                                                                }
                                                                if (remaining <= 0.5f) {
                                                                    canvas.translate(0.25f, remaining - 0.25f);
                                                                    return;
                                                                }
                                                                if (remaining <= 0.75f) {
                                                                    canvas.translate(0.25f - (remaining - 0.5f), 0.25f);
                                                                    return;
                                                                }
                                                                if (remaining <= 1.0f) {
                                                                    canvas.translate(0.0f, remaining - 0.5f);
                                                                    return;
                                                                }
                                                                if (remaining <= 1.25f) {
                                                                    canvas.translate(remaining - 1.0f, 0.0f);
                                                                    return;
                                                                }
                                                                if (remaining <= 1.5f) {
                                                                    canvas.translate(0.25f, remaining - 0.75f);
                                                                    return;
                                                                }
                                                                if (remaining <= 1.75f) {
                                                                    canvas.translate(0.25f - (remaining - 1.5f), 0.25f);
                                                                    return;
                                                                }
                                                                canvas.translate(0.0f, remaining - 1.0f);
                                                                return;
                                                            }
                                                        case 468:
                                                            // rotation 1 makes the Y scale infinite. 0.5 and 1.5
                                                            // both double it.
                                                            canvas.scale(1.0f, 1.0f / Math.abs(item.rotation - 1.0f));
                                                            return;
                                                        case 469:
                                                        case 551:
                                                        case 564:
                                                        case 606:
                                                        case 701:
                                                        case 703:
                                                        case 705:
                                                            {
                                                                // 33648 is GL_MIRRORED_REPEAT, so the scrolled
                                                                // texture tiles with every other copy mirrored.
                                                                GLES20.glTexParameteri(3553, 10242, 33648);
                                                                GLES20.glTexParameteri(3553, 10243, 33648);
                                                                // Parallax offset of 0.15 times the player position,
                                                                // divided by zoom: posX 100 at zoom 2 gives 7.5. A
                                                                // positive posY gives a negative vertical offset. A
                                                                // zoom of 0 makes both offsets infinite.
                                                                float scaledX = player.posX * 0.15f;
                                                                float zoom = player.zoom;
                                                                canvas.translate(scaledX / zoom, -player.posY * 0.15f / zoom);
                                                                return;
                                                            }
                                                        case 473:
                                                        case 797:
                                                            {
                                                                canvas.rotate(item.rotation);
                                                                float progress = item.progress;
                                                                // The 1/progress test separates +0.0 from -0.0. -0.0
                                                                // gives -Infinity and is mirrored, and NaN is
                                                                // mirrored as well because every comparison with it
                                                                // is false.
                                                                canvas.scale(1.0f,
                                                                        progress >= 0.0f && (progress != 0.0f || 1.0f / progress >= 0.0f)
                                                                        ? 1.0f : -1.0f);
                                                                return;
                                                            }
                                                        case 517:
                                                            // Polar offset of 0.25 and a doubled size. The wrap
                                                            // calls come after the canvas calls.
                                                            canvas.translatePolar(0.25f, item.phase);
                                                            canvas.rotate(item.rotation);
                                                            canvas.scale(2.0f, 2.0f);
                                                            GLES20.glTexParameteri(3553, 10242, 10497);
                                                            GLES20.glTexParameteri(3553, 10243, 10497);
                                                            return;
                                                        case 526:
                                                        case 553:
                                                        case 807:
                                                            {
                                                                float angle = item.rotation;
                                                                canvas.scale(angle > 0.0f && angle < 3.1415927f ? 1.0f : -1.0f, 1.0f);
                                                                return;
                                                            }
                                                        case 529:
                                                        case 683:
                                                        case 728:
                                                            {
                                                                GLES20.glTexParameteri(3553, 10242, 10497);
                                                                GLES20.glTexParameteri(3553, 10243, 10497);
                                                                // X parallax as in the shared scroll. Y combines the
                                                                // parallax with one texture height per turn: with
                                                                // posY 0, rotation π gives -0.5.
                                                                float scaledX = player.posX * 0.15f;
                                                                float zoom = player.zoom;
                                                                float scrollY = -player.posY * 0.15f / zoom;
                                                                canvas.translate(scaledX / zoom, -item.rotation / 6.2831855f + scrollY);
                                                                return;
                                                            }
                                                        case 531:
                                                        case 648:
                                                        case 663:
                                                        case 668:
                                                        case 697:
                                                        case 744:
                                                        case 747:
                                                        case 860:
                                                            {
                                                                float size = item.phase;
                                                                canvas.scale(size, size);
                                                                return;
                                                            }
                                                        case 570:
                                                        case 642:
                                                        case 1057:
                                                            {
                                                                canvas.rotate(item.rotation);
                                                                float progress = item.progress;
                                                                // Same zero-sign rule as 473: +0.0 keeps X, while
                                                                // -0.0, negative values and NaN mirror X.
                                                                canvas.scale(progress >= 0.0f && (progress != 0.0f || 1.0f / progress >= 0.0f)
                                                                        ? 1.0f : -1.0f, 1.0f);
                                                                return;
                                                            }
                                                        case 585:
                                                        case 601:
                                                        case 602:
                                                        case 643:
                                                        case 885:
                                                            GLES20.glTexParameteri(3553, 10242, 10497);
                                                            GLES20.glTexParameteri(3553, 10243, 10497);
                                                            // The offset moves left as progress grows. Repeat
                                                            // wrap keeps the edge from clamping.
                                                            canvas.translate(-item.progress, 0.0f);
                                                            return;
                                                        case 586:
                                                        case 669:
                                                            canvas.translate(0.0f, item.progress);
                                                            return;
                                                        case 591:
                                                        case 856:
                                                            canvas.translate(item.phase, item.progress);
                                                            canvas.rotate(item.rotation);
                                                            return;
                                                        case 592:
                                                        case 878:
                                                        case 887:
                                                            canvas.rotate(item.rotation);
                                                            // The offset has length progress, with
                                                            // StatsHelper.sin(phase) on X and
                                                            // StatsHelper.cos(phase) on Y. It is applied after
                                                            // the rotation.
                                                            canvas.translate(StatsHelper.sin(item.phase) * item.progress, StatsHelper.cos(item.phase) * item.progress);
                                                            return;
                                                        case 623:
                                                            {
                                                                GLES20.glTexParameteri(3553, 10242, 10497);
                                                                GLES20.glTexParameteri(3553, 10243, 10497);
                                                                canvas.translate(0.0f, item.progress);
                                                                canvas.rotate(item.rotation);
                                                                float size = item.phase;
                                                                canvas.scale(size, size);
                                                                return;
                                                            }
                                                        case 632:
                                                        case 770:
                                                        case 890:
                                                            {
                                                                float size = item.phase;
                                                                canvas.scale(size, size);
                                                                canvas.rotate(item.rotation);
                                                                return;
                                                            }
                                                        case 638:
                                                            {
                                                                float angle = item.rotation;
                                                                canvas.scale(1.0f,
                                                                        1.0f / StatsHelper.cos(item.turns * 3.1415927f / 2.0f + angle));
                                                                return;
                                                            }
                                                        case 653:
                                                            canvas.translate(item.phase, 0.0f);
                                                            canvas.scale(0.83f, 0.83f);
                                                            return;
                                                        case 654:
                                                            // Unlike 653, rotation supplies a vertical offset
                                                            // here, not an angle.
                                                            canvas.translate(item.phase, item.rotation);
                                                            canvas.scale(0.83f, 0.83f);
                                                            return;
                                                        case 657:
                                                        case 675:
                                                        case 676:
                                                        case 820:
                                                        case 928:
                                                        case 985:
                                                            {
                                                                canvas.rotate(item.rotation);
                                                                float size = item.progress;
                                                                canvas.scale(size, size);
                                                                return;
                                                            }
                                                        case 1033:
                                                            GLES20.glTexParameteri(3553, 10242, 10497);
                                                            GLES20.glTexParameteri(3553, 10243, 10497);
                                                        // Case 1033 falls into this block after setting
                                                        // repeat wrap. The other four ids draw with the wrap
                                                        // mode the texture already has.
                                                        case 670:
                                                        case 740:
                                                        case 760:
                                                        case 803:
                                                            {
                                                                canvas.rotate(item.rotation);
                                                                // coords[2] divided by 3 is the offset distance, so
                                                                // coords must hold at least three values.
                                                                canvas.translatePolar(coords[2] / 3.0f, item.phase);
                                                                // progress 0 gives size 0.5 and progress 1 gives
                                                                // 2.0, growing linearly between.
                                                                float size = item.progress * 1.5f + 0.5f;
                                                                canvas.scale(size, size);
                                                                return;
                                                            }
                                                        case 671:
                                                            canvas.translatePolar(0.2f, item.phase);
                                                            canvas.scale(0.83f, 0.83f);
                                                            return;
                                                        case 673:
                                                            canvas.translate(0.0f, -item.progress);
                                                            canvas.rotate(item.rotation);
                                                            return;
                                                        case 685:
                                                            {
                                                                float progress = item.progress;
                                                                // progress -0.25 and 0.25 both give an X offset of
                                                                // -0.5. Only the non-negative side is mirrored
                                                                // horizontally, and scale(1, 1) leaves the size
                                                                // unchanged.
                                                                if (progress < 0.0f) {
                                                                    canvas.translate(-progress * 2.0f - 1.0f, 0.0f);
                                                                    canvas.scale(1.0f, 1.0f);
                                                                    return;
                                                                }
                                                                canvas.translate(progress * 2.0f - 1.0f, 0.0f);
                                                                canvas.scale(-1.0f, 1.0f);
                                                                return;
                                                            }
                                                        case 687:
                                                            {
                                                                // S wraps mirrored, T repeats.
                                                                GLES20.glTexParameteri(3553, 10242, 33648);
                                                                GLES20.glTexParameteri(3553, 10243, 10497);
                                                                // The exponent is floor(progress * 6): progress 0.5
                                                                // gives 3, just under 1 gives 5, and 1 gives 6.
                                                                // Negative progress gives a negative exponent.
                                                                float factor = StatsHelper.pow(2.0f,
                                                                        (float) Math.floor(item.progress * 6.0f));
                                                                canvas.scale(factor, factor);
                                                                return;
                                                            }
                                                        case 692:
                                                            {
                                                                GLES20.glTexParameteri(3553, 10242, 10497);
                                                                GLES20.glTexParameteri(3553, 10243, 10497);
                                                                float posX = player.posX;
                                                                float baseSize = GameWorld.BASE_SIZE;
                                                                // Ten texture units per BASE_SIZE of travel,
                                                                // independent of zoom: posX equal to BASE_SIZE gives
                                                                // 10. Y is negated.
                                                                canvas.translate(posX / baseSize * 10.0f, -player.posY / baseSize * 10.0f);
                                                                return;
                                                            }
                                                        case 693:
                                                            // flipped true leaves Y unmirrored, and false
                                                            // mirrors it.
                                                            canvas.scale(1.0f, item.flipped ? 1.0f : -1.0f);
                                                            return;
                                                        case 698:
                                                            // Doubles the size, then applies the same polar
                                                            // offset of length progress as 592.
                                                            canvas.scale(2.0f, 2.0f);
                                                            canvas.translate(StatsHelper.sin(item.phase) * item.progress, StatsHelper.cos(item.phase) * item.progress);
                                                            return;
                                                        case 699:
                                                        case 739:
                                                            // Both axes take the same StatsHelper.cos result, so
                                                            // the sprite stays square. A result of 0 collapses
                                                            // it, and a negative result flips both axes.
                                                            canvas.scale(StatsHelper.cos(item.progress * 3.1415927f * 2.0f),
                                                                    StatsHelper.cos(item.progress * 3.1415927f * 2.0f));
                                                            return;
                                                        // Falls through: after the rotation, 757 and 857
                                                        // also get the mirrored-wrap zoom of 700.
                                                        case 757:
                                                        case 857:
                                                            canvas.rotate(item.rotation);
                                                        case 700:
                                                        case 750:
                                                        case 799:
                                                            {
                                                                GLES20.glTexParameteri(3553, 10242, 33648);
                                                                GLES20.glTexParameteri(3553, 10243, 33648);
                                                                // For xmas16 the exponent steps in whole units:
                                                                // progress 0.5 gives exponent 3. Other categories
                                                                // get a smooth exponent of |1 - progress| * 6, which
                                                                // runs from 6 at progress 0 down to 0 at progress 1
                                                                // and rises again past it.
                                                                float factor = StatsHelper.pow(2.0f,
                                                                        cGroup.avatar.category == AvatarCategory.xmas16
                                                                        ? (float) Math.floor(item.progress * 6.0f)
                                                                        : Math.abs(1.0f - item.progress) * 6.0f);
                                                                canvas.scale(factor, factor);
                                                                return;
                                                            }
                                                        case 708:
                                                            GLES20.glTexParameteri(3553, 10242, 10497);
                                                            GLES20.glTexParameteri(3553, 10243, 10497);
                                                            // Horizontal parallax from the player, with the
                                                            // vertical scroll driven by rotation, one texture
                                                            // height per turn.
                                                            canvas.translate(player.posX * 0.15f / player.zoom, -item.rotation / 6.2831855f);
                                                            return;
                                                        case 709:
                                                        case 790:
                                                        case 867:
                                                            canvas.setFrame(item.progress);
                                                            return;
                                                        case 716:
                                                        case 782:
                                                        case 858:
                                                        case 925:
                                                            canvas.rotate(item.rotation);
                                                            // flipped true leaves X unmirrored after the
                                                            // rotation. False mirrors it.
                                                            canvas.scale(item.flipped ? 1.0f : -1.0f, 1.0f);
                                                            return;
                                                        case 717:
                                                        case 730:
                                                        case 791:
                                                        case 808:
                                                        case 859:
                                                            // rotation and phase are used directly as the X and
                                                            // Y scale factors, not as angles.
                                                            canvas.scale(item.rotation, item.phase);
                                                            return;
                                                        // No return at the end: 737 continues into the
                                                        // colour cycle below, so it is both scrolled and
                                                        // tinted.
                                                        case 737:
                                                            GLES20.glTexParameteri(3553, 10242, 10497);
                                                            GLES20.glTexParameteri(3553, 10243, 10497);
                                                            canvas.translate(player.posX * 0.15f / player.zoom, item.progress);
                                                        case 734:
                                                        case 768:
                                                        case 836:
                                                        case 862:
                                                            {
                                                                // Cycles the tint from red to green to blue as progress goes from 0 to 3.
                                                                float green = item.progress;
                                                                float blue;
                                                                // progress 0.25 gives (0.75, 0.25, 0), 1.5 gives (0,
                                                                // 0.5, 0.5) and 2.25 gives (0.25, 0, 0.75). The
                                                                // channels sum to 1 inside [0, 3). Outside that
                                                                // range they leave [0, 1]: 3.5 gives red 1.5 and
                                                                // blue -0.5, and -0.5 gives red 1.5 and green -0.5.
                                                                if (green < 1.0f) {
                                                                    red = 1.0f - green;
                                                                    blue = 0.0f;
                                                                } else if (green < 2.0f) {
                                                                    blue = green - 1.0f;
                                                                    green = 1.0f - blue;
                                                                } else {
                                                                    red = green - 2.0f;
                                                                    blue = 1.0f - red;
                                                                    green = 0.0f;
                                                                }
                                                                canvas.setTint(red, green, blue);
                                                                return;
                                                            }
                                                        case 746:
                                                        case 753:
                                                        case 754:
                                                        case 769:
                                                        case 774:
                                                        case 776:
                                                        case 781:
                                                        case 793:
                                                        case 926:
                                                        case 1041:
                                                            {
                                                                // Same colour cycle as the block for 734, followed
                                                                // by a rotation.
                                                                float green = item.progress;
                                                                float blue;
                                                                if (green < 1.0f) {
                                                                    red = 1.0f - green;
                                                                    blue = 0.0f;
                                                                } else if (green < 2.0f) {
                                                                    blue = green - 1.0f;
                                                                    green = 1.0f - blue;
                                                                } else {
                                                                    red = green - 2.0f;
                                                                    blue = 1.0f - red;
                                                                    green = 0.0f;
                                                                }
                                                                canvas.setTint(red, green, blue);
                                                                canvas.rotate(item.rotation);
                                                                // Compared by reference to one Avatar instance, not
                                                                // by category. Only that avatar is stretched
                                                                // horizontally by extent.
                                                                if (cGroup.avatar == Avatar.SCALED_VARIANT) {
                                                                    canvas.scale(item.extent, 1.0f);
                                                                }
                                                                return;
                                                            }
                                                        case 748:
                                                            canvas.rotate(item.rotation);
                                                            // The same three calls as 517 with the rotation
                                                            // first. Translation and rotation do not commute, so
                                                            // the two cases differ whenever both are nonzero.
                                                            canvas.translatePolar(0.25f, item.phase);
                                                            canvas.scale(2.0f, 2.0f);
                                                            return;
                                                        case 751:
                                                            {
                                                                float angle = item.rotation;
                                                                // Same X stretch as 292, followed by a vertical
                                                                // offset of progress.
                                                                canvas.scale(1.0f / StatsHelper.cos(item.turns * 3.1415927f * 2.0f + angle),
                                                                        1.0f);
                                                                canvas.translate(0.0f, item.progress);
                                                                return;
                                                            }
                                                        case 759:
                                                            canvas.translate(0.0f, -item.progress);
                                                            return;
                                                        case 764:
                                                            // Only the S wrap mode is set here. T keeps whatever
                                                            // mode the bound texture already has.
                                                            GLES20.glTexParameteri(3553, 10242, 10497);
                                                            canvas.translate(-item.progress, item.altProgress);
                                                            return;
                                                        case 765:
                                                            // progress 0 makes the X scale infinite, 0.5 doubles
                                                            // it, and a negative value mirrors it.
                                                            canvas.scale(1.0f / item.progress, 1.0f);
                                                            return;
                                                        case 779:
                                                        case 1008:
                                                            // rotation and phase are halved and used as the X
                                                            // and Y scale factors.
                                                            canvas.scale(item.rotation / 2.0f, item.phase / 2.0f);
                                                            return;
                                                        case 780:
                                                            // progress and extent, each divided by 8, give the X
                                                            // and Y offsets.
                                                            canvas.translate(item.progress / 8.0f, item.extent / 8.0f);
                                                            canvas.rotate(item.rotation);
                                                            return;
                                                        case 801:
                                                            // The offset direction is fixed at -π/2 with length
                                                            // 0.2, independent of the item. Only the rotation
                                                            // varies.
                                                            canvas.translatePolar(0.2f, -1.5707964f);
                                                            canvas.rotate(item.rotation);
                                                            return;
                                                        case 810:
                                                        case 814:
                                                        case 822:
                                                        case 869:
                                                        case 882:
                                                        case 964:
                                                        case 975:
                                                        case 1002:
                                                        case 1043:
                                                            {
                                                                GLES20.glTexParameteri(3553, 10242, 33648);
                                                                GLES20.glTexParameteri(3553, 10243, 33648);
                                                                // Ten texture units per HALF_SIZE of travel,
                                                                // independent of zoom, with Y negated and mirrored
                                                                // wrap. posX equal to HALF_SIZE gives an offset of
                                                                // 10.
                                                                float scaledX = player.posX * 10.0f;
                                                                float halfSize = GameWorld.HALF_SIZE;
                                                                canvas.translate(scaledX / halfSize, player.posY * -10.0f / halfSize);
                                                                return;
                                                            }
                                                        case 812:
                                                            {
                                                                GLES20.glTexParameteri(3553, 10242, 10497);
                                                                GLES20.glTexParameteri(3553, 10243, 10497);
                                                                float factor = StatsHelper.pow(2.0f,
                                                                        (float) Math.floor(item.progress * 6.0f));
                                                                // Even steps are mirrored horizontally: progress 0.4
                                                                // gives step 2 and an X factor of minus the Y
                                                                // factor, while 0.5 gives step 3 and no mirror.
                                                                // Java's % keeps the sign of the dividend, so step
                                                                // -1 gives -1 and is not mirrored, while step -2
                                                                // gives 0 and is.
                                                                canvas.scale((int) Math.floor(item.progress * 6.0f) % 2 == 0 ? -factor : factor, factor);
                                                                return;
                                                            }
                                                        case 815:
                                                            {
                                                                // A fixed upward shift of -0.325 in Y before scaling
                                                                // by progress.
                                                                canvas.translate(0.0f, -0.325f);
                                                                float size = item.progress;
                                                                canvas.scale(size, size);
                                                                return;
                                                            }
                                                        case 816:
                                                            canvas.scale(item.progress, 1.0f);
                                                            return;
                                                        case 817:
                                                        case 1051:
                                                        case 1056:
                                                            {
                                                                float angle = item.rotation;
                                                                canvas.scale(angle > 0.0f && angle < 3.1415927f ? 1.0f : -1.0f, 1.0f);
                                                                canvas.setFrame(item.progress + 1.0f);
                                                                return;
                                                            }
                                                        case 819:
                                                            canvas.setFrame(item.progress);
                                                            // Here flipped true mirrors X, the opposite sense to
                                                            // 716 and 693, where true leaves the image
                                                            // unmirrored.
                                                            canvas.scale(item.flipped ? -1.0f : 1.0f, 1.0f);
                                                            return;
                                                        // 986 sets its frame 3 past progress, then falls
                                                        // into the repeat-wrap world scroll below.
                                                        case 986:
                                                            canvas.setFrame(item.progress + 3.0f);
                                                        case 827:
                                                        case 841:
                                                        case 871:
                                                        case 953:
                                                        case 965:
                                                        case 968:
                                                        case 969:
                                                        case 970:
                                                        case 972:
                                                        case 998:
                                                        case 999:
                                                        case 1053:
                                                            {
                                                                GLES20.glTexParameteri(3553, 10242, 10497);
                                                                GLES20.glTexParameteri(3553, 10243, 10497);
                                                                // Same HALF_SIZE scroll as 810 but with repeat wrap,
                                                                // so the tiles are not mirrored.
                                                                float scaledX = player.posX * 10.0f;
                                                                float halfSize = GameWorld.HALF_SIZE;
                                                                canvas.translate(scaledX / halfSize, player.posY * -10.0f / halfSize);
                                                                return;
                                                            }
                                                        case 828:
                                                            {
                                                                // rotation and phase serve both as scale factors and
                                                                // as angle inputs. rotation also feeds the turn
                                                                // angle, and phase sets the polar direction.
                                                                canvas.scale(item.rotation, item.phase);
                                                                float angle = item.rotation;
                                                                canvas.rotate(item.turns * 6.2831855f + angle);
                                                                canvas.translatePolar(0.1f, item.phase);
                                                                return;
                                                            }
                                                        case 833:
                                                            {
                                                                // progress 0 keeps size 1, progress 1 halves it, and
                                                                // progress -1 divides by zero.
                                                                float size = 1.0f / (item.progress + 1.0f);
                                                                canvas.scale(size, size);
                                                                canvas.rotate(item.rotation);
                                                                return;
                                                            }
                                                        // 875 sets a frame of a quarter of progress, then
                                                        // falls into 838. 838 only sets repeat wrap and
                                                        // applies no transform.
                                                        case 875:
                                                            canvas.setFrame(item.progress / 4.0f);
                                                        case 838:
                                                            GLES20.glTexParameteri(3553, 10242, 10497);
                                                            GLES20.glTexParameteri(3553, 10243, 10497);
                                                            return;
                                                        case 839:
                                                            {
                                                                // Eight full periods of StatsHelper.sin as progress
                                                                // goes from 0 to 1. The 0.2 amplitude is divided by
                                                                // (progress + 1) squared, so at progress 1 it is a
                                                                // quarter: 0.05. progress -1 divides by zero.
                                                                float wave = StatsHelper.sin(item.progress * 8.0f * 3.1415927f * 2.0f)
                                                                        * 0.2f;
                                                                float damping = item.progress + 1.0f;
                                                                float distance = wave / (damping * damping);
                                                                canvas.translate(StatsHelper.sin(item.phase) * distance, StatsHelper.cos(item.phase) * distance);
                                                                float angle = item.rotation;
                                                                canvas.scale(angle > 0.0f && angle < 3.1415927f ? 1.0f : -1.0f, 1.0f);
                                                                return;
                                                            }
                                                        // 877 scales by extent, then falls into 840 for its
                                                        // frame and rotation.
                                                        case 877:
                                                            {
                                                                float size = item.extent;
                                                                canvas.scale(size, size);
                                                            }
                                                        case 840:
                                                            canvas.setFrame(item.progress + 2.0f);
                                                            canvas.rotate(item.rotation);
                                                            return;
                                                        case 844:
                                                            canvas.translatePolar(item.progress, item.phase);
                                                            canvas.rotate(item.rotation);
                                                            canvas.scale(0.83f, 0.83f);
                                                            return;
                                                        case 876:
                                                            {
                                                                // Frame one past progress, then the mirrored-wrap
                                                                // HALF_SIZE scroll as in 810, then a rotation.
                                                                canvas.setFrame(item.progress + 1.0f);
                                                                GLES20.glTexParameteri(3553, 10242, 33648);
                                                                GLES20.glTexParameteri(3553, 10243, 33648);
                                                                float scaledX = player.posX * 10.0f;
                                                                float halfSize = GameWorld.HALF_SIZE;
                                                                canvas.translate(scaledX / halfSize, player.posY * -10.0f / halfSize);
                                                                canvas.rotate(item.rotation);
                                                                return;
                                                            }
                                                        case 879:
                                                            canvas.setFrame(item.progress + 4.0f);
                                                            return;
                                                        case 880:
                                                            {
                                                                // Interpolates between the offsets held in the coordinate array.
                                                                float t = item.progress;
                                                                // t 0 gives (coords[2], coords[3]) and t 1 gives
                                                                // (coords[0], coords[1]). coords [4, 8, 0, 0] at t
                                                                // 0.25 gives (1, 2). The array needs four values.
                                                                float endX = coords[0] * t;
                                                                float inverse = 1.0f - t;
                                                                float offsetX = coords[2] * inverse + endX;
                                                                float endY = coords[1] * t;
                                                                canvas.translate(offsetX, inverse * coords[3] + endY);
                                                                return;
                                                            }
                                                        case 929:
                                                            {
                                                                // The exponent is (progress - 0.5) * 5: progress 0
                                                                // gives -2.5, 0.5 gives 0 and 1 gives 2.5.
                                                                float factor = StatsHelper.pow(2.0f, (item.progress - 0.5f) * 5.0f);
                                                                canvas.scale(factor, factor);
                                                                float scaledX = player.posX * 10.0f;
                                                                float halfSize = GameWorld.HALF_SIZE;
                                                                canvas.translate(scaledX / halfSize, player.posY * -10.0f / halfSize);
                                                                GLES20.glTexParameteri(3553, 10242, 10497);
                                                                GLES20.glTexParameteri(3553, 10243, 10497);
                                                                return;
                                                            }
                                                        case 954:
                                                            // phase and rotation are both multiplied by four, so
                                                            // this category turns four times as fast as 291.
                                                            canvas.translatePolar(0.1f, item.phase * 4.0f);
                                                            canvas.rotate(item.rotation * 4.0f);
                                                            canvas.scale(0.83f, 0.83f);
                                                            return;
                                                        case 955:
                                                            canvas.setFrame(item.progress + 3.0f);
                                                            return;
                                                        case 959:
                                                            canvas.setFrame(3.0f);
                                                            // Fixed frame 3 with a red tint equal to progress.
                                                            // Green and blue are set to 0.
                                                            canvas.setTint(item.progress, 0.0f, 0.0f);
                                                            return;
                                                        case 973:
                                                            GLES20.glTexParameteri(3553, 10242, 33648);
                                                            GLES20.glTexParameteri(3553, 10243, 33648);
                                                            // X uses the HALF_SIZE scroll, and Y comes from
                                                            // progress * 2 with posY ignored.
                                                            canvas.translate(player.posX * 10.0f / GameWorld.HALF_SIZE, item.progress * 2.0f);
                                                            return;
                                                        case 979:
                                                        case 1014:
                                                            {
                                                                float angle = item.rotation;
                                                                canvas.scale(angle > 0.0f && angle < 3.1415927f ? 1.0f : -1.0f, 1.0f);
                                                                // This break leaves the switch instead of returning.
                                                                // These two ids therefore also get the vertical
                                                                // offset and rotation after the switch, on top of
                                                                // the mirror.
                                                                break;
                                                            }
                                                        case 983:
                                                            // A vertical offset of a quarter of extent, with no
                                                            // rotation.
                                                            canvas.translate(0.0f, item.extent / 4.0f);
                                                            return;
                                                        case 1010:
                                                            canvas.rotate(item.rotation);
                                                            canvas.setFrame(item.progress + 4.0f);
                                                            return;
                                                        case 1017:
                                                        case 1018:
                                                            canvas.setFrame(item.progress + 5.0f);
                                                            return;
                                                        case 1026:
                                                            {
                                                                GLES20.glTexParameteri(3553, 10242, 10497);
                                                                GLES20.glTexParameteri(3553, 10243, 10497);
                                                                float scaledX = player.posX * 10.0f;
                                                                float halfSize = GameWorld.HALF_SIZE;
                                                                // Repeat-wrap HALF_SIZE scroll, then the frame is
                                                                // set from progress.
                                                                canvas.translate(scaledX / halfSize, player.posY * -10.0f / halfSize);
                                                                canvas.setFrame(item.progress);
                                                                return;
                                                            }
                                                        case 1028:
                                                            {
                                                                float size = item.progress;
                                                                canvas.scale(size, size);
                                                                return;
                                                            }
                                                        case 1048:
                                                            canvas.setFrame(item.progress + 3.0f);
                                                            canvas.rotate(item.rotation);
                                                            return;
                                                        default:
                                                            // Ids not in the large switch fall to this chain of
                                                            // small switches. Anything they miss returns
                                                            // untouched.
                                                            switch (id) {
                                                                case 198:
                                                                    {
                                                                        // Same uniform scale by phase as id 183.
                                                                        float size = item.phase;
                                                                        canvas.scale(size, size);
                                                                        return;
                                                                    }
                                                                case 199:
                                                                case 200:
                                                                    break rotateOnly;
                                                                default:
                                                                    switch (id) {
                                                                        case 274:
                                                                        case 275:
                                                                            break playerScroll;
                                                                        case 276:
                                                                            break rotateOnly;
                                                                        default:
                                                                            switch (id) {
                                                                                case 278:
                                                                                case 281:
                                                                                    break rotateOnly;
                                                                                case 279:
                                                                                case 280:
                                                                                    break playerScroll;
                                                                                default:
                                                                                    // Ids matched nowhere get no transform and no wrap
                                                                                    // change.
                                                                                    return;
                                                                            }
                                                                    }
                                                            }
                                                    }
                                                    // Shared tail for every plain break out of the
                                                    // switch on the ids below: 397, 514, 577 and the
                                                    // rest of that group, plus 979 and 1014 after their
                                                    // mirror. The tail offsets vertically by progress,
                                                    // then rotates.
                                                    canvas.translate(0.0f, item.progress);
                                                    canvas.rotate(item.rotation);
                                                    return;
                                                }
                                        }
                                        // Reached by the plain breaks for 68, 70 and 86. It
                                        // offsets 0.1 in the direction given by phase.
                                        canvas.translatePolar(0.1f, item.phase);
                                        return;
                                }
                                // Reached only by id 264. It sets repeat wrap and scrolls
                                // vertically by one texture height per full turn, without the
                                // player-position scroll.
                                GLES20.glTexParameteri(3553, 10242, 10497);
                                GLES20.glTexParameteri(3553, 10243, 10497);
                                canvas.translate(0.0f, -item.rotation / 6.2831855f);
                                return;
                            }
                        }
                    }
                    // Plain rotation for 69, 87, 207 and every break rotateOnly.
                    canvas.rotate(item.rotation);
                    return;
                }
            }
            // Scrolls the texture with the player's position.
            GLES20.glTexParameteri(3553, 10242, 10497);
            GLES20.glTexParameteri(3553, 10243, 10497);
            // Same parallax as the mirrored-wrap cases: posX 100 at zoom 2 gives 7.5, and Y is
            // negated. Reached by every break playerScroll and by 184, 190, 191 and 206.
            float scaledX = player.posX * 0.15f;
            float zoom = player.zoom;
            canvas.translate(scaledX / zoom, -player.posY * 0.15f / zoom);
            return;
        }
        // Only id 183 reaches here. Phase is used as a uniform scale, so phase 0 collapses the
        // sprite and a negative phase mirrors both axes.
        float size = item.phase;
        canvas.scale(size, size);
    }
}
