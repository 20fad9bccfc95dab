package app.render;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

import app.gl.StarShader;
import app.gl.TextureProgram2;
import app.gl.TexturedProgram;
import app.overlay.RenderTexture;
import app.util.GameUtils;
import graphics.shader.ShaderProgram;

/**
 * The layered drawing path. The world is drawn into an offscreen texture the size of the view
 * (target), which overlayProgram then lays over the window; the draw list is drawn once more with
 * depthProgram, whose shape calls this state passes on (it is the ShaderUniforms of those passes).
 * It holds its own GL buffers: circle fans for the depth program and a full-window quad.
 */
public final class DepthState implements ShaderUniforms {
    private static final int DETAILS = 10;

    /** The offscreen texture and its framebuffer, which drawing goes into between begin and end. */
    public static final class Target {
        public RenderTexture texture;

        Target(int width, int height) {
            texture = new RenderTexture(width, height);
        }

        public void begin() {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, texture.framebuffer[0]);
            GLES20.glViewport(0, 0, texture.width, texture.height);
        }

        public void end() {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, texture.width, texture.height);
        }

        public void bindTexture() {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.texture[0]);
        }

        public void resize(int width, int height) {
            if (width != texture.width || height != texture.height) {
                texture.release();
                texture = new RenderTexture(width, height);
            }
        }

        public void release() {
            texture.release();
        }
    }

    public final Target target;
    /** Circle fans of 8, 16, ... 80 segments, as the renderer's shape buffers: positions, texture coordinates. */
    public final int[] vertexBufferIds = new int[DETAILS];
    public final int[] texCoordBufferIds = new int[DETAILS];
    private final int[] vertexCounts = new int[DETAILS];
    /** One buffer: the full-window quad (x, y, z, u, v) the overlay programs draw. */
    public final int[] indexBufferIds = new int[1];
    public final int[] textureIds;
    /** Draws the draw list in the depth passes, over this state's quad. */
    public final TextureProgram2 depthProgram;
    /** Lays the offscreen texture over the window, and draws names, labels and badges (3D, lit). */
    public final TexturedProgram overlayProgram;
    /** The flat program the composited image is shown with when the overlay is not lit. */
    public final TexturedProgram compositeProgram;
    /** The program the renderer last made current for this state. */
    public ShaderProgram activeProgram;
    /** A program drawn on its own quad by setQuad and prepare (the bordered background's ring). */
    public StarShader program;
    private final float[] quadMatrix = new float[16];
    /**
     * The first-person camera that the renderer sets each frame (updateTarget): the view size and
     * shake it was made for, its projection and view, the view before the camera's turn, and
     * their product, which drawFullscreen lays the offscreen image with (identity until set).
     */
    public float viewWidth;
    public float viewHeight;
    public float shake;
    public final float[] projectionMatrix = new float[16];
    public final float[] viewMatrix = new float[16];
    public final float[] baseMatrix = new float[16];
    public final float[] mvpMatrix = new float[16];
    private final int width;
    private final int height;

    public DepthState(int width, int height) {
        this.width = width;
        this.height = height;
        target = new Target(width, height);
        textureIds = target.texture.texture;
        GLES20.glGenBuffers(DETAILS, vertexBufferIds, 0);
        GLES20.glGenBuffers(DETAILS, texCoordBufferIds, 0);
        for (int detail = 0; detail < DETAILS; detail++) {
            float[] vertices = GameRenderer.makeCircleVertices((detail + 1) * 8);
            FloatBuffer positions = GameUtils.toFloatBuffer(vertices);
            FloatBuffer uvs = GameUtils.toFloatBuffer(GameRenderer.toUvCoords(vertices));
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferIds[detail]);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, positions.capacity() * 4, positions, GLES20.GL_STATIC_DRAW);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, texCoordBufferIds[detail]);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, uvs.capacity() * 4, uvs, GLES20.GL_STATIC_DRAW);
            vertexCounts[detail] = vertices.length / 2;
        }
        // Two triangles covering the window: x, y, z, u, v per vertex.
        FloatBuffer quad = GameUtils.toFloatBuffer(new float[] {-1, -1, 0, 0, 0, 1, -1, 0, 1, 0, 1, 1, 0, 1, 1,
                -1, -1, 0, 0, 0, 1, 1, 0, 1, 1, -1, 1, 0, 0, 1});
        GLES20.glGenBuffers(1, indexBufferIds, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, indexBufferIds[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, quad.capacity() * 4, quad, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        depthProgram = new TextureProgram2(vertexBufferIds, texCoordBufferIds, vertexCounts);
        overlayProgram = new TexturedProgram(0);
        compositeProgram = new TexturedProgram(1);
        activeProgram = depthProgram;
        Matrix.setIdentityM(projectionMatrix, 0);
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.setIdentityM(baseMatrix, 0);
        Matrix.setIdentityM(mvpMatrix, 0);
    }

    /** Draws the bound texture over the whole window through the active overlay program, placed by mvpMatrix. */
    public void drawFullscreen(float aspect) {
        TexturedProgram overlay = activeProgram == compositeProgram ? compositeProgram : overlayProgram;
        overlay.setTransform(mvpMatrix);
        overlay.setRange(indexBufferIds[0], 6);
        overlay.draw();
        overlay.clear();
    }

    /** The depth pass's transform without rotation, as EffectProgram.setTransformUnrotated. */
    public void setTransformUnrotated(float x, float y, float width, float height, float depth) {
        depthProgram.setTransformUnrotated(x, y, width, height, depth);
    }

    /** Places program's quad centred at (x, y) on the screen with the given radius. */
    public void setQuad(float x, float y, float radius, float angle, float depth) {
        Matrix.orthoM(quadMatrix, 0, 0, width, height, 0, -1, 1);
        Matrix.translateM(quadMatrix, 0, x, y, depth);
        Matrix.rotateM(quadMatrix, 0, angle, 0, 0, 1);
        Matrix.scaleM(quadMatrix, 0, radius, radius, 1);
    }

    /** Makes program current with the quad set by setQuad, with or without the depth test. */
    public void prepare(boolean depthTest) {
        if (depthTest) {
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        } else {
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        }
        program.setPvmMatrix(quadMatrix);
    }

    @Override
    public void use() {
        depthProgram.use();
    }

    @Override
    public void setTexRotation(float rotation) {
        depthProgram.setTexRotation(rotation);
    }

    @Override
    public void setTexRevolution(float widthFactor, float angle) {
        depthProgram.setTexRevolution(widthFactor, angle);
    }

    @Override
    public void setTexZoom(float zoomX, float zoomY) {
        depthProgram.setTexZoom(zoomX, zoomY);
    }

    @Override
    public void setTexOffset(float offsetX, float offsetY) {
        depthProgram.setTexOffset(offsetX, offsetY);
    }

    @Override
    public void setRgbEnabled(float type) {
        depthProgram.setRgbEnabled(type);
    }

    @Override
    public void setColorSampler(float r, float g, float b) {
        depthProgram.setColorSampler(r, g, b);
    }

    @Override
    public void bindTexture(int buffer) {
        depthProgram.bindTexture(buffer);
    }

    @Override
    public void clear() {
        depthProgram.clear();
    }

    @Override
    public void setRange(int buffer, int count) {
        depthProgram.setRange(buffer, count);
    }

    @Override
    public void setColor(float[] color) {
        depthProgram.setColor(color);
    }

    @Override
    public void setColor(int color) {
        depthProgram.setColor(color);
    }

    @Override
    public void setUniformTransform(float x, float y, float size, float angle, float depth) {
        depthProgram.setUniformTransform(x, y, size, angle, depth);
    }

    @Override
    public void setFullTransform(float x, float y, float width, float height, float angle, float depth) {
        depthProgram.setFullTransform(x, y, width, height, angle, depth);
    }

    @Override
    public void setUniformScaleTransform(float x, float y, float size, float depth) {
        depthProgram.setUniformScaleTransform(x, y, size, depth);
    }

    @Override
    public void setRangeNoop() {
        depthProgram.setRangeNoop();
    }

    @Override
    public void redrawFan() {
        depthProgram.redrawFan();
    }

    @Override
    public void draw() {
        depthProgram.draw();
    }

    @Override
    public void setVertices(FloatBuffer texCoords) {
        depthProgram.setVertices(texCoords);
    }

    @Override
    public void setBufferIndex(int index) {
        depthProgram.setBufferIndex(index);
    }

    @Override
    public void bindBuffers(FloatBuffer positions, int texCoordBuffer, int count) {
        depthProgram.bindBuffers(positions, texCoordBuffer, count);
    }
}
