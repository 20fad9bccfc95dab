package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReviewStatusTest {

    @Test
    public void serverLabelsMapToStatusesWithTheirCodes() {
        for (int code = 0; code < ReviewStatus.VALUES.length; code++) {
            ReviewStatus status = ReviewStatus.VALUES[code];
            assertSame(status, ReviewStatus.fromLabel(status.label));
            assertEquals(code, status.code);
        }
        assertSame(ReviewStatus.APPROVED, ReviewStatus.fromLabel("APPROVED"));
        assertEquals("REJECTED", ReviewStatus.VALUES[3].toString());
    }

    @Test
    public void unknownOrDifferentlyCasedLabelGivesNull() {
        assertNull(ReviewStatus.fromLabel("approved"));
        assertNull(ReviewStatus.fromLabel("PENDING"));
        assertNull(ReviewStatus.fromLabel(null));
    }
}
