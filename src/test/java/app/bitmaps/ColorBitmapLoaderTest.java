package app.bitmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.gl.RecordingGLES20;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {RecordingGLES20.Gles.class, RecordingGLES20.Utils.class})
public class ColorBitmapLoaderTest {

    @Before
    public void clearCalls() {
        RecordingGLES20.clear();
    }

    @Test
    public void bindUploadsTheColourOnceAndAgainAfterTheContextIsLost() {
        ColorBitmapLoader loader = new ColorBitmapLoader(0xff336699);

        assertTrue(loader.bind());
        assertEquals(1, RecordingGLES20.uploads.size());
        assertEquals(0xff336699, RecordingGLES20.uploads.get(0).getPixel(0, 0));
        int texture = RecordingGLES20.boundTextures.get(0);

        // Later frames only bind the texture already on the GPU.
        assertTrue(loader.bind());
        assertEquals(1, RecordingGLES20.uploads.size());
        assertEquals(texture, (int) RecordingGLES20.boundTextures.get(1));

        loader.release();
        assertEquals(texture, (int) RecordingGLES20.deletedTextures.get(0));
        assertTrue(loader.bind());
        assertEquals(2, RecordingGLES20.uploads.size());
    }

    @Test
    public void aLoaderWhoseKeyChangedDrawsNothingUntilTheNewBitmapArrives() {
        ColorBitmapLoader loader = new ColorBitmapLoader(0xffffffff);
        assertTrue(loader.bind());

        loader.invalidate(false);
        assertFalse(loader.bind());

        loader.update(null, false);
        assertTrue(loader.bind());
        assertEquals(2, RecordingGLES20.uploads.size());
    }
}
