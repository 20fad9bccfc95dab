package app.render;
import app.game.Army;
import app.game.BattleEngine;
import app.game.Cell;
import app.game.RenderState;
import app.bitmaps.ResourceBitmapLoader;
import app.bitmaps.Texture;
import app.gl.GridMesh;
import app.util.GameUtils;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;

public final class GameRenderer implements GLSurfaceView.Renderer {
    public float cameraShake;
    public final ArrayList listArrayA;
    public float offsetY;
    public final ResourceBitmapLoader arrowSprite2;
    public float zoom;
    public RenderState renderState;
    public Resources resources;
    public boolean debugMode;
    public Effect[] effects;
    public int[] indexBufferIds;
    public ResourceBitmapLoader[] iconSprites;

    public GridMesh gridMesh;
    public float offsetX;
    public float aspectRatio;
    public final float[] colorTranslucentWhite;
    public BattleEngine gameState;
    public final Texture[] cellSprites;
    public final ResourceBitmapLoader bulletTexture2;
    public final ResourceBitmapLoader bubbleTexture;
    public final ResourceBitmapLoader attractorAltSprite;
    public final ResourceBitmapLoader beamTexture;
    public Army camera2;
    public int[] textureIds;
    public final ResourceBitmapLoader dustTexture;


    public final void updateMesh(boolean updateAll) {
        // A non-positive grid size drops the mesh, so the next positive size builds a fresh one.
        if (this.gameState.gridSize <= 0) {
            GridMesh gridMesh = this.gridMesh;
            if (gridMesh != null) {
                gridMesh.z();
                this.gridMesh = null;
            }
            return;
        }
        if (gridMesh == null) {
            GridMesh mesh = new GridMesh();
            this.gridMesh = mesh;
            // The view values are copied only when the mesh is created.
            mesh.aspectRatio = aspectRatio;
            mesh.offsetX = offsetX;
            mesh.offsetY = offsetY;
            mesh.cameraShake = cameraShake;
        }
        if (updateAll) {
            GridMesh mesh = this.gridMesh;
            Cell[][] cells = gameState.cellGrid;
            int[] bufferIds = mesh.bufferIds;
            if (bufferIds == null) {
                mesh.bufferIds = new int[2];
            } else {
                // Old buffer ids are deleted before new ones are generated, so a full rebuild does
                // not leave GL buffers behind.
                GLES20.glDeleteBuffers(2, bufferIds, 0);
            }
            GLES20.glGenBuffers(2, mesh.bufferIds, 0);
            int size = gameState.gridSize;
            int points = size + 1;
            float[][] xs = new float[points][points];
            float[][] ys = new float[points][points];
            for (int j = 0; j < points; j++) {
                for (int i = 0; i < points; i++) {
                    // Maps grid index 0..size onto clip range -1..1; with size 4, index 0 gives
                    // -1, 2 gives 0 and 4 gives 1.
                    xs[i][j] = i * 2 / (float) size - 1.0F;
                    ys[i][j] = j * 2 / (float) size - 1.0F;
                }
            }
            // two triangles (six x/y pairs) per grid square
            float[] vertices = new float[size * 12 * size];
            int n = 0;
            for (int j = 0; j < size; j++) {
                for (int i = 0; i < size; i++) {
                    float[] x0 = xs[i];
                    float[] y0 = ys[i];
                    float[] x1 = xs[i + 1];
                    float[] y1 = ys[i + 1];
                    // Triangles (i,j),(i+1,j),(i,j+1) and (i+1,j+1),(i,j+1),(i+1,j) share the
                    // diagonal and cover one square.
                    vertices[n++] = x0[j];
                    vertices[n++] = y0[j];
                    vertices[n++] = x1[j];
                    vertices[n++] = y1[j];
                    vertices[n++] = x0[j + 1];
                    vertices[n++] = y0[j + 1];
                    vertices[n++] = x1[j + 1];
                    vertices[n++] = y1[j + 1];
                    vertices[n++] = x0[j + 1];
                    vertices[n++] = y0[j + 1];
                    vertices[n++] = x1[j];
                    vertices[n++] = y1[j];
                }
            }
            Buffer buffer = GameUtils.toFloatBuffer(vertices);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mesh.bufferIds[0]);
            // Size is in bytes at 4 per float, so 12 * size * size floats take 48 * size * size
            // bytes.
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, buffer.capacity() * 4, buffer, GLES20.GL_STATIC_DRAW);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            mesh.uploadColors(cells, size);
        } else {
            BattleEngine engine = this.gameState;
            boolean gridChanged = engine.gridChanged;
            int size = engine.gridSize;
            // A grid-wide change re-uploads every colour. Otherwise only the cells in the pending
            // list are patched, and an empty list leaves the buffer unchanged.
            if (gridChanged) {
                gridMesh.uploadColors(engine.cellGrid, size);
            } else {
                GridMesh mesh = this.gridMesh;
                ArrayList list = engine.pendingAttackList;
                if (list.size() != 0) {
                    // The scratch buffer is made once and reused. It holds one cell's six vertex
                    // colours in native byte order, as GL requires.
                    if (mesh.colorBuffer == null) {
                        mesh.colorData = new int[6];
                        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(24);
                        byteBuffer.order(ByteOrder.nativeOrder());
                        mesh.colorBuffer = byteBuffer.asIntBuffer();
                    }
                    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mesh.bufferIds[1]);
                    // rewrite only the colour data of the cells that changed
                    for (Cell cell : (ArrayList<Cell>) list) {
                        Arrays.fill(mesh.colorData, GridMesh.colorFor(cell.owner));
                        ((Buffer) mesh.colorBuffer).clear();
                        mesh.colorBuffer.put(mesh.colorData);
                        ((Buffer) mesh.colorBuffer).position(0);
                        // Each cell owns six vertices of one int colour, 24 bytes. With size 10,
                        // row 2 and col 3 start at byte (2 * 10 + 3) * 24 = 552.
                        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, (cell.row * size + cell.col) * 24, mesh.colorBuffer.capacity() * 4, mesh.colorBuffer);
                    }
                    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
                }
            }
        }

        this.bindProgram(this.gridMesh);
        float mapCenter = gameState.mapSize / 2f;
        float originX = -this.camera2.prevX + mapCenter;
        float originY = this.camera2.prevY - mapCenter;
        float baseX = originX * this.zoom + this.offsetX;
        float baseY = originY * this.zoom + this.offsetY;
        float centerX = baseX - this.gridMesh.offsetX;
        float centerY = -baseY + this.gridMesh.offsetY;
        GLES20.glUniform4f(
                this.gridMesh.transformUniform,
                centerX * this.gridMesh.cameraShake,
                centerY * this.gridMesh.cameraShake,
                mapCenter * this.zoom * this.gridMesh.cameraShake,
                this.gridMesh.aspectRatio
        );
        int size = gameState.gridSize;
        // The count of six vertices per cell must match the 12 floats per cell written when the
        // vertex buffer was built.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, size * 6 * size);
    }
    public static float[] toUvCoords(float[] normalizedVertices) {
        float[] uvs = new float[normalizedVertices.length / 2 * 2];
        int vo = 0;
        int po = 0;

        while (vo < normalizedVertices.length) {
            // Maps -1..1 onto 0..1 and flips y for texture space, so (-1,-1) becomes (0,1) and
            // (1,1) becomes (1,0).
            uvs[po++] = (normalizedVertices[vo++] + 1.0f) / 2.0f;
            uvs[po++] = 1.0f - (normalizedVertices[vo++] + 1.0f) / 2.0f;
        }

        return uvs;
    }

    /**
     * from is the last index and is included. With from 3, elements 0 and 3 swap, then 1 and 2.
     */
    public static void reverseArray(int from, Object[] arr) {
        for (int i = 0, j = from; i < j; ++i, --j) {
            Object temp = arr[i];
            arr[i] = arr[j];
            arr[j] = temp;
        }
    }

    public static File saveScreenshot(Bitmap bitmap, Context context) {
        String path = context.getFilesDir() + "/Screenshots";
        File directory = new File(path);

        if (!directory.exists()) directory.mkdirs();

        // The name is fixed, so each call overwrites the previous screenshot.
        File file = new File(directory, "nebulous_screenshot.png");
        try {
            FileOutputStream out = new FileOutputStream(file);

            // PNG is lossless, so the quality value 90 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            Level level = Level.SEVERE;
            e.getMessage();
        }

        return file;
    }
}
