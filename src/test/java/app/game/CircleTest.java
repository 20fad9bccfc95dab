package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CircleTest {

    /** A move covers its gap in one 50 ms interval (ticks advance in seconds) and may run on for 30% more, then stops. */
    @Test
    public void moveToReachesTargetInOneIntervalAndStopsAfterTheBudget() {
        Virus virus = new Virus(1, 0, 0.0F, 0.0F, 0.0F, 0.0F);
        virus.moveTo(100.0F, 0.0F);
        virus.advance(0.025F);
        assertEquals(50.0F, virus.x, 0.001F);
        virus.advance(0.025F);
        assertEquals(100.0F, virus.x, 0.001F);
        virus.advance(0.04F);
        assertEquals(130.0F, virus.x, 0.001F);
        virus.advance(0.04F);
        assertEquals(130.0F, virus.x, 0.001F);
    }

    @Test
    public void farFromTargetSnapsToIt() {
        Virus virus = new Virus(1, 0, 0.0F, 0.0F, 0.0F, 0.0F);
        virus.moveTo(100.0F, 0.0F);
        assertTrue(virus.advanceUntil(0.01F, 50.0F * 50.0F));
        assertEquals(100.0F, virus.x, 0.0F);
    }

    @Test
    public void touchingCirclesOverlapAndApartOnesDoNot() {
        Virus a = new Virus(1, 0, 0.0F, 0.0F, 0.0F, 0.0F);
        Virus b = new Virus(1, 0, 0.0F, 0.0F, 0.0F, 0.0F);
        float touching = a.targetRadius + b.targetRadius;
        b.reset(touching, 0.0F, b.targetRadius);
        assertTrue(a.overlaps(b));
        b.reset(touching + 0.01F, 0.0F, b.targetRadius);
        assertFalse(a.overlaps(b));
    }

    /** A PAINT grid's rows grow with the world: each size has more than the size below it. */
    @Test
    public void largerWorldsHaveLargerGrids() {
        for (int i = 1; i < WorldSize.VALUES.length; i++) {
            assertTrue(GridCell.gridSize(WorldSize.VALUES[i]) > GridCell.gridSize(WorldSize.VALUES[i - 1]));
            assertTrue(Cell.sizeFor((byte) i) > Cell.sizeFor((byte) (i - 1)));
        }
    }
}
