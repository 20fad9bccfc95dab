package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Typeface;
import java.util.Locale;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.game.Region;
import app.game.Theme;
import software.torrozo.nebulous.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DisplayUtilsTest {

    @Test
    public void regionNamesAreLocalizedExceptDebugAndUnlisted() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals(res.getString(R.string.US_East), DisplayUtils.getRegionName(Region.US_EAST, res));
        assertEquals(res.getString(R.string.South_Korea), DisplayUtils.getRegionName(Region.EAST_ASIA, res));
        // DEBUG has no named constant; it is found by its name.
        assertEquals("DEBUG", DisplayUtils.getRegionName(Region.VALUES[11], res));
        assertEquals("", DisplayUtils.getRegionName(Region.INDIA, res));
    }

    @Test
    public void aSouthAfricanDeviceGetsTheSouthAfricanRegion() {
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        try {
            Locale.setDefault(new Locale("en", "ZA"));
            TimeZone.setDefault(TimeZone.getTimeZone("Africa/Johannesburg"));
            assertEquals(Region.SOUTH_AFRICA, DisplayUtils.detectRegion(RuntimeEnvironment.getApplication()));
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aThemeLoadsTheFontNamedAfterIt() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(Typeface.DEFAULT, DisplayUtils.getTypeface(Theme.DEFAULT, app));
        assertNotEquals(Typeface.DEFAULT, DisplayUtils.getTypeface(Theme.dephun2, app));
    }
}
