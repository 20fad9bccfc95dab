package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GameModeTest {

    /** The local game switches on modes and sends mode.id on the wire: both must agree. */
    @Test
    public void idsFollowTheDeclarationOrderAndDecodeBack() {
        for (GameMode mode : GameMode.values()) {
            assertEquals(mode.ordinal(), mode.id);
            assertSame(mode, GameMode.ALL_MODES[mode.id]);
            assertSame(mode, GameMode.fromId(mode.id));
            assertSame(mode, GameMode.fromName(mode.toString()));
        }
    }

    @Test
    public void unknownIdsFallBackToFfaAndUnknownNamesToNull() {
        assertSame(GameMode.FFA, GameMode.fromId((byte) GameMode.ALL_MODES.length));
        assertSame(GameMode.FFA, GameMode.fromId((byte) -1));
        assertNull(GameMode.fromName("ffa"));
    }

    @Test
    public void everyModeButBattleRoyaleIsInExactlyOneGroup() {
        for (GameMode mode : GameMode.values()) {
            int groups = 0;
            for (Object group : GameMode.modeGroups) {
                if (((ArrayList) group).contains(mode)) {
                    groups++;
                }
            }
            assertEquals(mode.toString(), mode == GameMode.BATTLE_ROYALE ? 0 : 1, groups);
        }
    }
}
