package app.achievements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.game.ShopItem;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AchievementStringsTest {

    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void everyAchievementHasItsOwnTitleAndADescription() {
        Set<String> titles = new HashSet<>();
        for (ShopItem item : ShopItem.allItems) {
            String title = AchievementStrings.getTitle(item, res);
            assertFalse("no title for " + item.code, title.isEmpty());
            assertFalse("no description for " + item.code, AchievementStrings.getDescription(item, res).isEmpty());
            assertTrue("title used twice: " + title, titles.add(title));
        }
        assertEquals(ShopItem.allItems.size(), titles.size());
    }

    @Test
    public void tieredTextsMatchTheItemsTargets() {
        // the last dot tier is the 10,000,000-dot item, added after the others
        assertEquals("Absorb 10,000,000 dots", AchievementStrings.getDescription(ShopItem.item105, res));
        assertEquals("Dot Deity", AchievementStrings.getTitle(ShopItem.item105, res));
        // veteran and pet tiers format their target into the text
        assertEquals("Play Nebulous For 6 Years", AchievementStrings.getDescription(ShopItem.item122, res));
        assertEquals("Get A Pet To Level 25", AchievementStrings.getDescription(ShopItem.item118, res));
        assertEquals("Master Tamer", AchievementStrings.getTitle(ShopItem.item121, res));
    }
}
