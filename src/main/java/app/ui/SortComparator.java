/*
 * Orders list entries for three adapters, with kind choosing the rule: emote ids for an
 * EmoteAdapter, friend Records for a FriendListAdapter, and Integer keys resolved through a
 * WatcheeAdapter's itemCache. Each branch casts the adapter and both entries to the types it
 * expects, so kind must match the adapter and the element type being sorted. A negative result
 * puts the first entry earlier. Every branch reads live state at compare time, such as favorite
 * emotes, chat entries or cached records, so that state has to stay fixed during a sort for the
 * order to be consistent.
 */
package app.ui;

import app.enums.LevelFormatter;
import app.game.Record;

import android.widget.BaseAdapter;

import androidx.fragment.app.j1_2;

import java.util.Comparator;

import settings.MenuItem;

import software.torrozo.nebulous.application.MainActivity;

/**
 * A generic {@link Comparator} implementation used to sort items in various list adapters.
 * <p>
 * Supports sorting for {@link EmoteAdapter} (favorites first, then the custom emotes 80 and 88), <br>
 * {@link FriendListAdapter}, <br>
 * and {@link WatcheeAdapter} (based on the adapter's view mode).
 */
public final class SortComparator implements Comparator
{
    /** Discriminator indicating the type of sorting behavior to apply (0=emote, 1=friend, other=watchee). */
    @SuppressWarnings("FieldCanBeLocal")
    public final int kind;

    /** The {@link BaseAdapter} instance that provides context for the sorting operation. */
    @SuppressWarnings("FieldCanBeLocal")
    public final BaseAdapter adapter;

    /**
     * Constructs a {@code SortComparator} for the given adapter and sorting kind.
     *
     * @param adapter the {@link BaseAdapter} whose data is to be sorted (must match the given {@code sorting} kind)
     * @param sorting the sorting kind
     */
    public SortComparator(BaseAdapter adapter, int sorting)
    {
        this.kind = sorting;
        this.adapter = adapter;
    }

    @Override
    public final int compare(Object firstRawEntry, Object secondRawEntry)
    {
        final BaseAdapter baseAdapter = adapter;
        final int sort = kind;
        int i = Integer.MAX_VALUE / 2;
        //noinspection IfCanBeSwitch
        if (sort == 0)
        {
            // Emotes sort by ascending id, shifted by weight bands: favorites subtract 1073741823,
            // emote 80 subtracts 536870911 and emote 88 subtracts 268435455. This gives favorites
            // first, then 80, then 88, then the rest, for example compare(5, 80) = -75 + 536870911
            // > 0, so 80 sorts first. Because of the else-if, a favorite 80 gets only the favorite
            // band. The largest magnitude is about 1073741912, so there is no int overflow.
            EmoteAdapter emoteAdapter = (EmoteAdapter) baseAdapter;
            Integer arg0 = (Integer) firstRawEntry;
            Integer arg1 = (Integer) secondRawEntry;
            i = arg0 - arg1;
            MainActivity activity = emoteAdapter.activity;
            if (activity.gameState.favoriteEmotes.contains(arg0))
                i -= 1073741823;
            else if (arg0 == 80)
                i -= 536870911;
            else if (arg0 == 88)
                i -= 268435455;
            if (activity.gameState.favoriteEmotes.contains(arg1))
                i += 1073741823;
            else if (arg1 == 80)
                i += 536870911;
            else if (arg1 == 88)
                i += 268435455;
        }
        else
        {
            //noinspection IfCanBeSwitch
            if (sort == 1)
            {
                // Friend precedence: visible chat entry first, then online, then mapped account
                // status ascending, then higher level, then the more recent lastSeen, then
                // ascending count.
                FriendListAdapter friendListAdapter = (FriendListAdapter) baseAdapter;
                Record lhs = (Record) firstRawEntry;
                Record rhs = (Record) secondRawEntry;
                MainActivity activity = friendListAdapter.activity;
                MenuItem leftM = activity.chatManager.find(lhs.count);
                MenuItem rightM = activity.chatManager.find(rhs.count);
                // If either record has no chat entry, find returns null here and this rule is
                // skipped.
                if (leftM != null && rightM != null && leftM.visible != rightM.visible)
                {
                    if (rightM.visible)
                        return Integer.MAX_VALUE;
                    return Integer.MIN_VALUE;
                }

                if (lhs.online != rhs.online)
                    return rhs.online ? Integer.MAX_VALUE / 2 : Integer.MIN_VALUE / 2;

                byte leftAccountStatus = lhs.accountStatus.code;
                // Status codes map as 1→1, 3→2, 2→3, and any other code→0, so other codes come
                // first and code 2 comes last.
                int left = switch (leftAccountStatus)
                {
                    case 1 -> 1;
                    case 2 -> 3;
                    case 3 -> 2;
                    default -> 0;
                };
                byte rightAccountStatus = rhs.accountStatus.code;
                int right = switch (rightAccountStatus)
                {
                    case 1 -> 1;
                    case 2 -> 3;
                    case 3 -> 2;
                    default -> 0;
                };
                i = left - right;
                if (i == 0)
                {
                    i = LevelFormatter.levelOf(rhs.xp) - LevelFormatter.levelOf(lhs.xp);
                    if (i == 0)
                    {
                        long lhsTime = lhs.lastSeen == null ? 0 : lhs.lastSeen.getTime();
                        long rhsTime = rhs.lastSeen == null ? 0 : rhs.lastSeen.getTime();
                        // A null lastSeen counts as 0, so it sorts last. Times are compared in
                        // whole seconds, so two records seen within the same second tie and fall
                        // through to count.
                        i = (int) ((rhsTime - lhsTime) / 1000);
                        if (i == 0)
                        {
                            // Negating rhs.count - lhs.count gives ascending count: counts 10 and
                            // 25 give -15, so 10 comes first.
                            i = rhs.count - lhs.count;
                            i = -i;
                        }
                    }
                }
            }
            else
            {
                // If either key is missing from itemCache, keys sort in descending order: keys 3
                // and 7 give 4, so 7 comes first. Mode 0 sorts by higher level and then descending
                // key. Mode 1 sorts by level and then higher rankOrder. Mode 2 puts the most
                // recent lastSeen first and records with a lastSeen before those without. Any
                // other mode falls back to descending key.
                WatcheeAdapter watcheeAdapter = (WatcheeAdapter) baseAdapter;
                Integer arg0 = (Integer) firstRawEntry;
                Integer arg1 = (Integer) secondRawEntry;
                Record lhs = (Record) watcheeAdapter.itemCache.get(arg0);
                Record rhs = (Record) watcheeAdapter.itemCache.get(arg1);
                if (lhs == null || rhs == null)
                    return arg1 - arg0;
                int viewMode = j1_2.f(watcheeAdapter.viewMode);
                if (viewMode == 0)
                {
                    if (LevelFormatter.levelOf(rhs.xp) != LevelFormatter.levelOf(lhs.xp))
                        return LevelFormatter.levelOf(rhs.xp) - LevelFormatter.levelOf(lhs.xp);
                    return arg1 - arg0;
                }
                if (viewMode == 1)
                {
                    if (LevelFormatter.levelOf(rhs.xp) != LevelFormatter.levelOf(lhs.xp))
                        return LevelFormatter.levelOf(rhs.xp) - LevelFormatter.levelOf(lhs.xp);
                    return LevelFormatter.rankOrder(rhs.rank) - LevelFormatter.rankOrder(lhs.rank);
                }
                if (viewMode == 2)
                {
                    if (lhs.lastSeen != null && rhs.lastSeen != null)
                        i = (int) ((rhs.lastSeen.getTime() - lhs.lastSeen.getTime()) / 1000);
                    else if (lhs.lastSeen != null)
                        return -(Integer.MAX_VALUE / 2);
                    else
                    {
                        //noinspection UseCompareMethod
                        if (rhs.lastSeen != null)
                            return Integer.MAX_VALUE / 2;
                        return 0;
                    }
                }
                else
                    return arg1 - arg0;
            }
        }
        // Reached only from the emote branch, from the friend tiebreak chain, and from mode 2 when
        // both records have a lastSeen.
        return i;
    }
}
