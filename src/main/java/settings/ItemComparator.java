/*
 * Orders Avatar objects for sorted lists. The mode field picks the ordering, and activity supplies
 * the favorites set. Every mode builds an integer rank per avatar and returns the difference
 * between the two ranks, so lower ranks sort first. Large negative sentinels push special groups
 * ahead of any ordinal or counter. In modes 0 to 4, a favorite (-1073741825) beats a kind listed
 * in GameLoop.activeIds (-1073741824), and both beat everything else; mode 5 puts Avatar.DEFAULT
 * ahead even of favorites. Each call reads favoriteAvatars and GameLoop.activeIds afresh, so
 * changing either between sorts changes the order.
 */
package settings;

import java.util.Comparator;

import app.game.Avatar;
import app.game.GameLoop;
import software.torrozo.nebulous.application.MainActivity;

public final class ItemComparator implements Comparator {
    /**
     * Chooses the ordering in compare: 0 to 8 select a case, and any other value falls to the
     * default, which orders exactly like modes 6 to 8.
     */
    public final int mode;
    /**
     * Only its settings.favoriteAvatars is read, once per side on every comparison.
     */
    public final MainActivity activity;

    @Override
    public final int compare(Object o, Object o1) {
        MainActivity activity = this.activity;
        switch (this.mode) {
            case 0: {
                Avatar first = (Avatar) o;
                Avatar second = (Avatar) o1;
                // Kinds whose ordinal is in GameLoop.activeIds rank -1073741824, ahead of every
                // plain ordinal. AccountApi fills that set from "DailyFreeSkins".
                int firstRank = GameLoop.activeIds.contains(first.kind.ordinal()) ? -1073741824 : first.kind.ordinal();
                int secondRank = GameLoop.activeIds.contains(second.kind.ordinal()) ? -1073741824 : second.kind.ordinal();
                // Checked after the activeIds test, so a favorite that is also active still gets
                // the lower favorite rank.
                if (activity.settings.favoriteAvatars.contains(first)) {
                    firstRank = -1073741825;
                }
                if (activity.settings.favoriteAvatars.contains(second)) {
                    secondRank = -1073741825;
                }
                // Example: a favorite against a kind with ordinal 3 gives -1073741825 - 3 =
                // -1073741828, so the favorite sorts first; two favorites compare equal.
                return firstRank - secondRank;
            }
            case 1: {
                Avatar first = (Avatar) o;
                Avatar second = (Avatar) o1;
                // Avatars that are not active rank by misses instead of kind, so fewer misses sort
                // earlier.
                int firstRank = GameLoop.activeIds.contains(first.kind.ordinal()) ? -1073741824 : first.misses;
                int secondRank = GameLoop.activeIds.contains(second.kind.ordinal()) ? -1073741824 : second.misses;
                if (activity.settings.favoriteAvatars.contains(first)) {
                    firstRank = -1073741825;
                }
                if (activity.settings.favoriteAvatars.contains(second)) {
                    secondRank = -1073741825;
                }
                return firstRank - secondRank;
            }
            case 2: {
                Avatar first = (Avatar) o;
                Avatar second = (Avatar) o1;
                // Every avatar that is neither active nor a favorite gets rank 0, so the name
                // comparison below decides among them.
                int firstRank = GameLoop.activeIds.contains(first.kind.ordinal()) ? -1073741824 : 0;
                int secondRank = GameLoop.activeIds.contains(second.kind.ordinal()) ? -1073741824 : 0;
                if (activity.settings.favoriteAvatars.contains(first)) {
                    firstRank = -1073741825;
                }
                if (activity.settings.favoriteAvatars.contains(second)) {
                    secondRank = -1073741825;
                }
                // Equal ranks, including two favorites or two active kinds, fall back to toString
                // order, e.g. "Alpha" before "Beta".
                if (firstRank == secondRank) {
                    return first.toString().compareTo(second.toString());
                }
                return firstRank - secondRank;
            }
            case 3: {
                Avatar first = (Avatar) o;
                Avatar second = (Avatar) o1;
                // Among the rest, fewer stars sort first.
                int firstRank = GameLoop.activeIds.contains(first.kind.ordinal()) ? -1073741824 : first.stars;
                int secondRank = GameLoop.activeIds.contains(second.kind.ordinal()) ? -1073741824 : second.stars;
                if (activity.settings.favoriteAvatars.contains(first)) {
                    firstRank = -1073741825;
                }
                if (activity.settings.favoriteAvatars.contains(second)) {
                    secondRank = -1073741825;
                }
                return firstRank - secondRank;
            }
            case 4: {
                Avatar first = (Avatar) o;
                Avatar second = (Avatar) o1;
                int firstRank = GameLoop.activeIds.contains(first.kind.ordinal()) ? -1073741824 : 0;
                int secondRank = GameLoop.activeIds.contains(second.kind.ordinal()) ? -1073741824 : 0;
                if (activity.settings.favoriteAvatars.contains(first)) {
                    firstRank = -1073741825;
                }
                if (activity.settings.favoriteAvatars.contains(second)) {
                    secondRank = -1073741825;
                }
                // Group order wins first; only avatars in the same group reach the score chain
                // below, where -1 marks an absent score.
                if (firstRank != secondRank) {
                    return firstRank - secondRank;
                }
                int firstValue = first.scoreA;
                int secondValue = second.scoreA;
                // A field where both sides are -1 passes on to the next field; a field where at
                // least one side has a value is settled by the block at the end.
                if (firstValue == -1 && secondValue == -1) {
                    firstValue = first.scoreB;
                    secondValue = second.scoreB;
                    if (firstValue == -1 && secondValue == -1) {
                        // scoreC to scoreE decide only when both sides have a value; if either
                        // lacks one, that field is skipped instead of ranking the present side
                        // first.
                        if (first.scoreC != -1 && second.scoreC != -1) {
                            return first.scoreC - second.scoreC;
                        }
                        if (first.scoreD != -1 && second.scoreD != -1) {
                            return first.scoreD - second.scoreD;
                        }
                        if (first.scoreE != -1 && second.scoreE != -1) {
                            return first.scoreE - second.scoreE;
                        }
                        firstValue = first.scoreF;
                        secondValue = second.scoreF;
                        if (firstValue == -1 && secondValue == -1) {
                            if (first.scoreG != -1 && second.scoreG != -1) {
                                return first.scoreG - second.scoreG;
                            }
                            if (first.scoreH != -1 && second.scoreH != -1) {
                                return first.scoreH - second.scoreH;
                            }
                            if (first.scoreI != -1 && second.scoreI != -1) {
                                return first.scoreI - second.scoreI;
                            }
                            if (first.scoreJ != -1 && second.scoreJ != -1) {
                                return first.scoreJ - second.scoreJ;
                            }
                            if (first.scoreK != -1 && second.scoreK != -1) {
                                return first.scoreK - second.scoreK;
                            }
                            if (first.scoreL != -1 && second.scoreL != -1) {
                                return first.scoreL - second.scoreL;
                            }
                            // Reached only when scoreA, scoreB and scoreF are -1 on both sides and
                            // no pair from scoreG to scoreL is complete on both sides.
                            return first.totalScore() - second.totalScore();
                        }
                    }
                }
                // Items with a value sort before items without one
                if (firstValue != -1 && secondValue != -1) {
                    // Example: first.scoreA 2 and second.scoreA 7 return -5, so first sorts before
                    // second.
                    return firstValue - secondValue;
                }
                // Both values are never -1 here, because a shared -1 always descends into the next
                // field above, so the positive constant means only second has a value.
                if (firstValue != -1) {
                    return -1073741827;
                }
                return 1073741820;
            }
            case 5: {
                Avatar first = (Avatar) o;
                Avatar second = (Avatar) o1;
                int firstRank = activity.settings.favoriteAvatars.contains(first) ? -1073741825 : first.kind.ordinal();
                int secondRank = activity.settings.favoriteAvatars.contains(second) ? -1073741825 : second.kind.ordinal();
                // Applied after the favorite check, so DEFAULT ranks -1073741826 ahead of
                // favorites even when it is itself a favorite.
                if (first == Avatar.DEFAULT) {
                    firstRank = -1073741826;
                }
                if (second == Avatar.DEFAULT) {
                    secondRank = -1073741826;
                }
                return firstRank - secondRank;
            }
            // Modes 6, 7, 8 and the default share this body: favorites first, then kind ordinal,
            // with activeIds ignored.
            case 6: {
                Avatar first = (Avatar) o;
                Avatar second = (Avatar) o1;
                int firstRank = activity.settings.favoriteAvatars.contains(first) ? -1073741825 : first.kind.ordinal();
                int secondRank = activity.settings.favoriteAvatars.contains(second) ? -1073741825 : second.kind.ordinal();
                return firstRank - secondRank;
            }
            case 7: {
                Avatar first = (Avatar) o;
                Avatar second = (Avatar) o1;
                int firstRank = activity.settings.favoriteAvatars.contains(first) ? -1073741825 : first.kind.ordinal();
                int secondRank = activity.settings.favoriteAvatars.contains(second) ? -1073741825 : second.kind.ordinal();
                return firstRank - secondRank;
            }
            case 8: {
                Avatar first = (Avatar) o;
                Avatar second = (Avatar) o1;
                int firstRank = activity.settings.favoriteAvatars.contains(first) ? -1073741825 : first.kind.ordinal();
                int secondRank = activity.settings.favoriteAvatars.contains(second) ? -1073741825 : second.kind.ordinal();
                return firstRank - secondRank;
            }
            default: {
                Avatar first = (Avatar) o;
                Avatar second = (Avatar) o1;
                int firstRank = activity.settings.favoriteAvatars.contains(first) ? -1073741825 : first.kind.ordinal();
                int secondRank = activity.settings.favoriteAvatars.contains(second) ? -1073741825 : second.kind.ordinal();
                return firstRank - secondRank;
            }
        }
    }

    /**
     * mode is not range-checked here; values outside 0 to 8 reach the default case.
     */
    public ItemComparator(int mode, MainActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }
}
