package app.overlay;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.graphics.Bitmap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.game.Hat;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BadgeRendererTest {

    @Test
    public void everyHatDecodesTheDrawableNamedAfterIt() {
        Application app = RuntimeEnvironment.getApplication();
        BadgeRenderer renderer = new BadgeRenderer(app.getResources(), app.getPackageName());
        for (Hat hat : Hat.all) {
            Bitmap badge = renderer.render(renderer.new BadgeState(hat));
            assertNotNull(hat.toString(), badge);
        }
    }
}
