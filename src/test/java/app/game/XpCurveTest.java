package app.game;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XpCurveTest {

    /** Levels and the XP they need are inverse on both curves, and XP below zero is level 1. */
    @Test
    public void levelAndXpAreInverse() {
        for (int level = 1; level <= 50; level++) {
            assertEquals(level, XpCurve.levelFor(XpCurve.xpForLevel(level)));
            assertEquals(level, XpCurve.levelForSlow(XpCurve.xpForLevelSlow(level)));
        }
        assertEquals(2, XpCurve.levelFor(XpCurve.xpForLevel(3) - 1));
        assertEquals(1, XpCurve.levelFor(-5L));
        assertEquals(0L, XpCurve.xpForLevel(0));
    }
}
