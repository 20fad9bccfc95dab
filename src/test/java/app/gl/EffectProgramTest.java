package app.gl;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {RecordingGLES20.Gles.class, RecordingGLES20.Utils.class})
public class EffectProgramTest {

    private EffectProgram program;

    @Before
    public void build() {
        RecordingGLES20.clear();
        program = new EffectProgram(new int[1], new int[1], new int[1]);
        program.offsetX = 10;
        program.offsetY = 20;
        program.scale = 0.1f;
    }

    @Test
    public void worldPointsMoveByTheCameraAndYIsMirrored() {
        program.setUniformTransform(15, 5, 4, 0, 0.5f);

        float[] translateScale = RecordingGLES20.uniforms4f.get(RecordingGLES20.uniforms4f.size() - 1);
        assertArrayEquals(new float[] {program.translateScaleLocation, 0.5f, 1.5f, 0.4f, 0.4f}, translateScale, 1e-6f);
    }

    @Test
    public void packedColoursHoldRedInTheLowestByte() {
        program.setColor(0x80FF0040);

        float[] color = RecordingGLES20.uniforms4f.get(RecordingGLES20.uniforms4f.size() - 1);
        assertArrayEquals(new float[] {program.colorLocation, 64 / 255f, 0f, 1f, 128 / 255f}, color, 1e-6f);
    }

    @Test
    public void aDrawRunsOverTheVerticesOfTheBoundRange() {
        program.setRange(7, 6);
        program.draw();

        assertArrayEquals(new int[] {4, 0, 6}, RecordingGLES20.drawnArrays.get(0));
    }
}
