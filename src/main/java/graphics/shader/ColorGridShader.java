/*
 * Draws a square grid of colored cells with OpenGL ES 2.0 using two vertex buffers: one of cell
 * positions that buildGrid fills for a given grid size, and one of per-vertex RGBA bytes that
 * updateColors rewrites whole and updateCellColors patches cell by cell. buildGrid must run before
 * onBind, which points the aPos and aColor attributes at those buffers, and before draw.
 * setViewport stores the camera. applyTransform combines the camera with a grid position and size
 * into the single vec4 uniform that the vertex shader uses to scale, offset and aspect-correct the
 * grid.
 */
package graphics.shader;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.Collection;

import app.game.ColoredCell;
import app.game.GridCell;
import app.util.DisplayUtils;

public class ColorGridShader extends ShaderProgram {

    /**
     * Buffer ids: index 0 holds positions and index 1 holds colors. The array stays null until the
     * first buildGrid, so onBind and updateCellColors depend on that call.
     */
    private int[] buffers = null;
    /**
     * A six-int scratch array and its direct buffer, reused by updateCellColors and created on its
     * first non-empty call.
     */
    private int[] colorArray = null;
    private IntBuffer colorBuffer = null;

    /**
     * Camera state set by setViewport and read only in applyTransform.
     */
    private float aspect;
    private float scale;
    private float centerX;
    private float centerY;

    private final int posAttrib = GLES20.glGetAttribLocation(program, "aPos");
    private final int colorAttrib = GLES20.glGetAttribLocation(program, "aColor");
    private final int transformUniform = GLES20.glGetUniformLocation(program, "uTranslateScaleAspect");

    public ColorGridShader() {
        super(
            "precision mediump float;" +
                "attribute vec2 aPos;" +
                "attribute vec4 aColor;" +
                "uniform vec4 uTranslateScaleAspect;" +
                "varying vec4 vColor;" +

                "void main() {" +
                "float xScaled = aPos.x * uTranslateScaleAspect.z;" +
                "float yScaled = aPos.y * uTranslateScaleAspect.z;" +

                "gl_Position.x = (xScaled + uTranslateScaleAspect.x) * uTranslateScaleAspect.w;" +
                "gl_Position.y = yScaled + uTranslateScaleAspect.y;" +
                "gl_Position.z = 0.935;" +
                "gl_Position.w = 1.0;" +

                "vColor = aColor; " +
                "}",

            "precision mediump float;" +
                "varying vec4 vColor;" +

                "void main() {" +
                "gl_FragColor = vColor;" +
                "}");

        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTex"), 0);
    }

    /**
     * Maps an occupant's type to a packed color. With the usual little-endian native order the
     * lowest byte is uploaded first and read as red, so 0xff000080 becomes red 0x80 with alpha
     * 0xff. A null occupant or an unlisted type gives 0, which is fully transparent black.
     */
    private int colorFor(ColoredCell cellType) {
        if (cellType == null) return 0;
        switch (cellType.type) {
            case 0: return 0xff000080;
            case 1: return 0xff008000;
            case 2: return 0xff800000;
            case 3: return 0xff008080;
            default: return 0;
        }
    }

    @Override
    public void onUnbind() {
        super.onUnbind();
        GLES20.glDisableVertexAttribArray(posAttrib);
        GLES20.glDisableVertexAttribArray(colorAttrib);
    }

    @Override
    public void onBind() {
        super.onBind();
        GLES20.glEnableVertexAttribArray(posAttrib);
        GLES20.glEnableVertexAttribArray(colorAttrib);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);
        // Two floats per vertex, tightly packed, 8 bytes apart.
        GLES20.glVertexAttribPointer(posAttrib, 2, GLES20.GL_FLOAT, false, 4 * 2, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[1]);
        // Four unsigned bytes per vertex, normalized so that 0..255 reaches the shader as 0..1.
        GLES20.glVertexAttribPointer(colorAttrib, 4, GLES20.GL_UNSIGNED_BYTE, true, 4, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /**
     * gridSize must equal the value last passed to buildGrid. Each cell is two triangles, or 6
     * vertices, so gridSize 4 draws 96 vertices.
     */
    public void draw(int gridSize) {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, gridSize * gridSize * 6);
    }

    public void buildGrid(GridCell[][] cells, int gridSize) {
        // When rebuilding, the previous pair of buffers is deleted before new ids are generated.
        if (buffers == null) buffers = new int[2];//Grid Square, Grid Color
        else GLES20.glDeleteBuffers(2, buffers, 0);
        GLES20.glGenBuffers(2, buffers, 0);

        // Corner coordinates spanning -1..1. With gridSize 4, x = 1 gives 2/4 - 1 = -0.5.
        float[][] gridX = new float[gridSize + 1][gridSize + 1];
        float[][] gridY = new float[gridSize + 1][gridSize + 1];
        for (int y = 0; y < gridSize + 1; y++) {
            for (int x = 0; x < gridSize + 1; x++) {
                gridX[x][y] = (float)(x * 2) / (float)gridSize - 1f;
                gridY[x][y] = (float)(y * 2) / (float)gridSize - 1f;
            }
        }

        float[] buffer = new float[gridSize * gridSize * 6 * 2];

        int bufferIndex = 0;
        for (int y = 0; y < gridSize; y++) {
            for (int x = 0; x < gridSize; x++) {
                // Each cell emits the triangles (x,y),(x+1,y),(x,y+1) and
                // (x+1,y+1),(x,y+1),(x+1,y), which is 12 floats per cell.
                buffer[bufferIndex++] = gridX[x][y];
                buffer[bufferIndex++] = gridY[x][y];
                buffer[bufferIndex++] = gridX[x + 1][y];
                buffer[bufferIndex++] = gridY[x + 1][y];
                buffer[bufferIndex++] = gridX[x][y + 1];
                buffer[bufferIndex++] = gridY[x][y + 1];
                buffer[bufferIndex++] = gridX[x + 1][y + 1];
                buffer[bufferIndex++] = gridY[x + 1][y + 1];
                buffer[bufferIndex++] = gridX[x][y + 1];
                buffer[bufferIndex++] = gridY[x][y + 1];
                buffer[bufferIndex++] = gridX[x + 1][y];
                buffer[bufferIndex++] = gridY[x + 1][y];
            }
        }

        FloatBuffer f = DisplayUtils.toFloatBuffer(buffer);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, f.capacity() * 4, f, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        // Fills the color buffer so its size matches the freshly built position buffer.
        updateColors(cells, gridSize);
    }

    public void updateColors(GridCell[][] cells, int gridSize) {
        // Holds six copies of the cell color, one per vertex, so each cell is a single flat color.
        int[] colors = new int[6];
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(colors.length * gridSize * gridSize * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        IntBuffer buffer = byteBuffer.asIntBuffer();

        for (int y = 0; y < gridSize; y++) {
            for (int x = 0; x < gridSize; x++) {
                // Cells are read as cells[x][y] in the same y-outer, x-inner order as the position
                // loop, so color slot y * gridSize + x lines up with its square. A null occupant
                // gives transparent black.
                Arrays.fill(colors, colorFor(cells[x][y].occupant));
                buffer.put(colors);
            }
        }

        buffer.position(0);//Reset the buffer to the beginning...

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[1]);
        // Uploaded with the dynamic usage hint; updateCellColors later overwrites parts of this
        // buffer in place.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, buffer.capacity() * 4, buffer, GLES20.GL_DYNAMIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    public void setViewport(float aspect, float centerX, float centerY, float scale) {
        this.aspect = aspect;
        this.centerX = centerX;
        this.centerY = centerY;
        this.scale = scale;
    }

    /**
     * Overwrites only the given cells' colors in the existing buffer, so buildGrid must have run
     * with the same gridSize. An empty collection returns before any allocation or binding.
     */
    public void updateCellColors(Collection<GridCell> gridCellCollection, int gridSize) {
        if (gridCellCollection.size() == 0) return;

        if (colorBuffer == null) {
            colorArray = new int[6];
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(colorArray.length * 4);
            byteBuffer.order(ByteOrder.nativeOrder());
            colorBuffer = byteBuffer.asIntBuffer();
        }

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[1]);
        for (GridCell cell : gridCellCollection) {
            Arrays.fill(colorArray, colorFor(cell.occupant));

            colorBuffer.clear();//Reset the buffer to the beginning...
            colorBuffer.put(colorArray);

            colorBuffer.position(0);//Reset the buffer to the beginning...

            // The byte offset is the cell's slot times 24 (six vertices of 4 bytes). In a 10-wide
            // grid, cell (3,2) starts at (2*10+3)*24 = 552.
            GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, (cell.gridY * gridSize + cell.gridX) * 24, colorBuffer.capacity() * 4, colorBuffer);
        }
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /**
     * Builds the shader's vec4 as follows: offset from the stored center times scale, with y
     * negated so that larger world y moves lower on screen; size times scale; and aspect as the x
     * factor. For example, centerX 5, scale 0.1 and x 7 give 0.2. glUniform4f writes to the
     * program currently in use, so this shader must be current.
     */
    public void applyTransform(float x, float y, float size) {
        GLES20.glUniform4f(transformUniform, (x - centerX) * scale, (-y + centerY) * scale, size * scale, aspect);
    }
}
