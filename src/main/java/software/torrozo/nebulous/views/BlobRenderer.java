/*
 * Renders with OpenGL ES 2.0. It precomputes ten spherical-cap meshes and one full-screen quad in
 * GPU buffers. It then turns pixel-space position, size and rotation into a model-view-projection
 * matrix for activeRenderer. Most Shader2DApi and Canvas2 methods pass straight through to
 * activeRenderer, while the position and size setters only store state that updateModelMatrix
 * reads when a draw method runs. setProjection must run before drawing, because
 * viewProjectionMatrix starts all zeros. loadBlobBuffers and unloadBlobBuffers bracket the sphere
 * draw calls. Every method issues GL calls, so a current GL context is required.
 */
package software.torrozo.nebulous.views;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import app.overlay.RenderTexture;

import app.game.MathUtil;

import app.util.DisplayUtils;

import logging.Logger;

import graphics.shader.BasicShader3D;
import graphics.shader.ShaderApi;
import graphics.shader.SkinShader3D;

import render.Canvas2;
import render.Shader2DApi;

public class BlobRenderer implements Shader2DApi, Canvas2
{
    /**
     * Latitude band counts of the precomputed cap meshes. Array index i, whose mesh has i + 2
     * bands, is the bandIndex passed to loadBlobBuffers, and it also indexes sphereVertexBuffers,
     * sphereIndexBuffers and indexCounts.
     */
    private static final int[] segmentCounts = new int[]{2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
    BasicShader3D primaryRenderer = new BasicShader3D();
    SkinShader3D secondaryRenderer = new SkinShader3D();
    ShaderApi activeRenderer = primaryRenderer;
    private float[] projectionMatrix = new float[16];
    private float[] viewMatrix = new float[16];
    private float[] viewProjectionMatrix = new float[16];
    private float[] mvpMatrix = new float[16];
    private float[] modelMatrix = new float[16];
    /**
     * Number of int indices in each cap mesh, filled by buildSphereBuffers and handed to
     * setPrimitive by the sphere draw methods.
     */
    private final int[] indexCounts = new int[segmentCounts.length];
    private float pixelScale = 1f;
    private float viewWidth = 1f;
    private float viewHeight = 1f;
    private float offsetX = 1f;
    private float offsetY = 1f;
    private float sizeX = 1f;
    private float sizeY = 1f;
    /**
     * Mean of sizeX and sizeY, used as the Z scale so that depth grows with on-screen size.
     */
    private float averageSize = 1f;
    private float rotationDegrees = 0f;
    /**
     * Radius of the cap's outer ring, cos(-π/6) ≈ 0.866 for every mesh; updateModelMatrix divides
     * by it so that this ring spans the requested size.
     */
    private float capRadius = 1f;
    /**
     * Holds -1 while no cap mesh is bound, otherwise the bandIndex from loadBlobBuffers; the
     * sphere draw methods index indexCounts with it, so calling them at -1 throws.
     */
    private int loadedIndex = -1;
    final RenderTexture backgroundLayer;
    public final int[] quadBuffer;
    private final int[] sphereVertexBuffers;
    private final int[] sphereIndexBuffers;
    private float[] tempMatrix;
    BlobRenderer(int width, int height)
    {
        backgroundLayer = new RenderTexture(width, height);
        // The -Y up vector turns the view half a turn, which flips both screen axes; the X mirror
        // that follows undoes the horizontal flip, so only Y ends up inverted.
        Matrix.setLookAtM(viewMatrix, 0, 0.0f, 0.0f, 2.79f, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f, 0.0f);
        Matrix.scaleM(viewMatrix, 0, -1f, 1f, 1f);
        // Two triangles covering -1..1 in X and Y, with five floats per vertex (x, y, z, u, v),
        // the same layout as the cap meshes; v is 1 at y = -1, so texture rows run opposite to Y.
        FloatBuffer quad = DisplayUtils.toFloatBuffer(new float[]{
                -1f, -1f, 0f, 0f, 1f,
                1f, -1f, 0f, 1f, 1f,
                1f, 1f, 0f, 1f, 0f,
                -1f, -1f, 0f, 0f, 1f,
                1f, 1f, 0f, 1f, 0f,
                -1f, 1f, 0f, 0f, 0f});
        quadBuffer = new int[1];
        GLES20.glGenBuffers(1, quadBuffer, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, quadBuffer[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, quad.capacity() * Float.BYTES, quad, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        sphereVertexBuffers = new int[segmentCounts.length];
        sphereIndexBuffers = new int[segmentCounts.length];
        // Building the meshes also sets capRadius, which updateModelMatrix needs before any sphere
        // draw.
        for (int i = 0; i < segmentCounts.length; i++)
            buildSphereBuffers(i, segmentCounts[i]);
        tempMatrix = new float[16];
    }
    /**
     * Callers pass radians, but Matrix.rotateM expects degrees, so the value is stored converted;
     * for example π/2 becomes 90.
     */
    private void setRotationDegrees(float radians)
    {
        rotationDegrees = (float) Math.toDegrees(radians);
    }
    /**
     * Builds model = translate(offset) · [180° about X only when skipPerspective is false] ·
     * rotate about Z · scale, then uploads viewProjection · model. In the true branch the scale is
     * divided by capRadius and Z is shifted by -sin(π/6) = -0.5 before scaling, so the rim ring
     * (depth 0.5, radius 0.866) lands on z = 0 with half-extents sizeX and sizeY.
     */
    private void updateModelMatrix(boolean skipPerspective)
    {
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, offsetX, offsetY, 0.0f);
        if (!skipPerspective)
            Matrix.rotateM(modelMatrix, 0, 180f, 1f, 0f, 0f);
        if (rotationDegrees != 0f)
            Matrix.rotateM(modelMatrix, 0, rotationDegrees, 0f, 0f, 1f);

        float scale;
        if (skipPerspective)
            scale = 1f / capRadius;
        else
            scale = 1f;
        Matrix.scaleM(modelMatrix, 0, sizeX * scale, sizeY * scale, averageSize * scale);
        if (skipPerspective)
            Matrix.translateM(modelMatrix, 0, 0f, 0f, -MathUtil.sine(0.5235988f));
        Matrix.multiplyMM(mvpMatrix, 0, viewProjectionMatrix, 0, modelMatrix, 0);
        activeRenderer.setTransformArray(mvpMatrix);
    }
    /**
     * Converts pixel sizes into view units; for example width 10, height 20 at pixelScale 0.1
     * gives sizeX 1, sizeY 2 and averageSize 1.5.
     */
    private void setSize(float width, float height)
    {
        this.sizeX = width * pixelScale;
        this.sizeY = height * pixelScale;
        this.averageSize = (this.sizeX + this.sizeY) / 2f;
    }
    /**
     * Measures the centre from the middle of the view; for example viewWidth 1000, centerX 600 and
     * pixelScale 0.002 give offsetX 0.2, and a centre at the view middle gives 0.
     */
    private void setPosition(float centerX, float centerY)
    {
        this.offsetX = pixelScale * (centerX - (viewWidth / 2f));
        this.offsetY = pixelScale * (centerY - (viewHeight / 2f));
    }
    /**
     * Builds a spherical cap from latitude -π/6 to the pole at -π/2, using `segments` bands and 4
     * × segments slices. Depth rises from 0.5 at the rim to 1 at the pole, and the radius shrinks
     * from 0.866 to 0. Each ring repeats its seam vertex so the texture can close, so segments = 2
     * gives 3 rings of 9 vertices.
     */
    private void buildSphereBuffers(int index, int segments)
    {
        int longitudeSegments = 4 * segments;
        float longitudeStep = 6.2831855f / longitudeSegments;
        float latitudeStep = 1.0471976f / segments;
        List<Float> vertexData = new ArrayList<>();
        for (int lat = 0; lat <= segments; lat++)
        {
            float latAngle = -0.5235988f - (lat * latitudeStep);
            float radius = 1.f * MathUtil.cosine(latAngle);
            float depth = -1.f * MathUtil.sine(latAngle);
            if (lat == 0)
                capRadius = radius;
            for (int lon = 0; lon <= longitudeSegments; lon++)
            {
                float longitude = lon * longitudeStep;
                float x = radius * MathUtil.cosine(longitude);
                float y = radius * MathUtil.sine(longitude);
                vertexData.add(x);
                vertexData.add(y);
                vertexData.add(depth);

                // Maps the cap onto a disk in texture space: intensity falls from 1 at the rim to
                // 0 at the pole, so the rim traces the circle inscribed in the texture and the
                // pole lands at (0.5, 0.5).
                float intensity = ((float) (segments - lat)) / segments;
                float u = MathUtil.clamp((1 + intensity * MathUtil.cosine(longitude)) / 2, 0, 1);
                float v = MathUtil.clamp((1 + intensity * MathUtil.sine(longitude)) / 2, 0, 1);

                vertexData.add(u);
                vertexData.add(v);
            }
        }
        float[] vertices = new float[vertexData.size()];
        for (int i = 0; i < vertices.length; i++)
            vertices[i] = vertexData.get(i);
        FloatBuffer vertexBuffer = DisplayUtils.toFloatBuffer(vertices);
        List<Integer> indices = new ArrayList<>();
        int vertOffset = 0;
        // Each slice adds the triangle (current, below, next current) and, except in the last
        // band, also (next current, below, next below). The last band's lower ring is the pole,
        // which collapses to one point, so that second triangle would have no area. The total is
        // 4s(6s - 3) indices, for example 72 when s = 2.
        for (int lat = 0; lat < segments; lat++)
        {
            int current = vertOffset;
            vertOffset += longitudeSegments + 1;
            int below = vertOffset;
            for (int j = 0; j < longitudeSegments; j++)
            {
                indices.add(current++);
                indices.add(below++);
                indices.add(current);
                if (lat != segments - 1)
                {
                    indices.add(current);
                    indices.add(below - 1);
                    indices.add(below);
                }
            }
        }
        int[] indexValues = new int[indices.size()];
        for (int i = 0; i < indexValues.length; i++)
            indexValues[i] = indices.get(i);
        IntBuffer indexBuffer = DisplayUtils.toIntBuffer(indexValues);
        indexCounts[index] = indexValues.length;
        GLES20.glGenBuffers(1, sphereVertexBuffers, index);
        GLES20.glGenBuffers(1, sphereIndexBuffers, index);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, sphereVertexBuffers[index]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexBuffer.capacity() * Float.BYTES, vertexBuffer, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, sphereIndexBuffers[index]);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer.capacity() * Integer.BYTES, indexBuffer, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }
    /**
     * Stores the view size and pixel scale for setPosition, then sets viewProjection = perspective
     * (36° field of view, aspect width/height) × view rotated by perspectiveAngle × depthRange
     * degrees about the axis (sin yaw, cos yaw, 0). With depthRange clamped to 0..1,
     * perspectiveAngle 40 at 0.5 tilts by 20°, 0 gives no tilt, and yaw 0 tilts about Y.
     */
    void setProjection(float width, float height, float pixelScale, float cameraYaw, float depthRange, float perspectiveAngle)
    {
        depthRange = MathUtil.clamp(depthRange, 0, 1);
        this.viewWidth = width;
        this.viewHeight = height;
        this.pixelScale = pixelScale;
        float aspect = height / width;
        Matrix.perspectiveM(projectionMatrix, 0, 36f, 1f / aspect, -1f, 1f);
        Matrix.rotateM(tempMatrix, 0, viewMatrix, 0, perspectiveAngle * depthRange, MathUtil.sine(cameraYaw), MathUtil.cosine(cameraYaw), 0.0f);
        Matrix.multiplyMM(viewProjectionMatrix, 0, projectionMatrix, 0, tempMatrix, 0);
    }
    @Override
    public void setColorArray(float[] values)
    {
        activeRenderer.setColorArray(values);
    }
    @Override
    public void clearBuffers()
    {
        activeRenderer.clearBuffers();
    }
    @Override
    public void bindTexture(int textureId)
    {
        activeRenderer.bindTexture(textureId);
    }
    @Override
    public void setScale(float scaleX, float scaleY)
    {
        activeRenderer.setScale(scaleX, scaleY);
    }
    /**
     * Binds the vertex buffer only while activeRenderer.reset() runs, but leaves the index buffer
     * bound until unloadBlobBuffers. A second load without an unload is only logged and still
     * proceeds; bandIndex must lie in 0..segmentCounts.length - 1.
     */
    @Override
    public void loadBlobBuffers(int bandIndex)
    {
        if (loadedIndex != -1)
            Logger.log(Level.SEVERE, "ViewData3D.LoadBlobBuffers called with loaded buffers!");
        loadedIndex = bandIndex;
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, sphereVertexBuffers[bandIndex]);
        activeRenderer.reset();
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, sphereIndexBuffers[loadedIndex]);
    }
    @Override
    public void setOffset(float offsetX, float offsetY)
    {
        activeRenderer.setOffset(offsetX, offsetY);
    }
    @Override
    public void setPositionSize(float centerX, float centerY, float width, float unused)
    {
        setPosition(centerX, centerY);
        setSize(width, width);
    }
    @Override
    public void setColor(float red, float green, float blue, float alpha)
    {
        activeRenderer.setColor(red, green, blue, alpha);
    }
    @Override
    public void setPositionSizeRotation(float centerX, float centerY, float width, float rotation, float unused)
    {
        setPosition(centerX, centerY);
        setSize(width, width);
        setRotationDegrees(rotation);
    }
    @Override
    public void setTranslate(float translateX, float translateY)
    {
        activeRenderer.setTranslate(translateX, translateY);
    }
    @Override
    public void setRectangle(float centerX, float centerY, float width, float height, float rotation, float unused)
    {
        setPosition(centerX, centerY);
        setSize(width, height);
        setRotationDegrees(rotation);
    }
    @Override
    public void setTranslateScale(float translateX, float translateY, float scale)
    {
        activeRenderer.setTranslateScale(translateX, translateY, scale);
    }
    @Override
    public void setAspect(float aspect)
    {
        activeRenderer.setAspect(aspect);
    }
    @Override
    public void updateBuffer(int bufferId, int vertexCount)
    {
        activeRenderer.updateBuffer(bufferId, vertexCount);
    }
    @Override
    public void uploadBuffer(FloatBuffer buffer, int bufferId, int vertexCount)
    {
        activeRenderer.uploadBuffer(buffer, bufferId, vertexCount);
    }
    @Override
    public void unloadBlobBuffers()
    {
        if (loadedIndex == -1)
            Logger.log(Level.SEVERE, "ViewData3D.UnloadBlobBuffers called with no loaded buffers!");
        loadedIndex = -1;
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }
    @Override
    public void setRgbEnabled(float value)
    {
        activeRenderer.setRgbEnabled(value);
    }
    @Override
    public void drawTriangles()
    {
        updateModelMatrix(false);
        activeRenderer.drawTriangles();
    }
    @Override
    public void uploadVertices(FloatBuffer buffer)
    {
        activeRenderer.uploadVertices(buffer);
    }
    @Override
    public void bindBuffer(int bufferId)
    {
        activeRenderer.bindBuffer(bufferId);
    }
    @Override
    public void drawSphere()
    {
        updateModelMatrix(true);
        activeRenderer.setPrimitive(indexCounts[loadedIndex]);
    }
    @Override
    public void drawSphereAlt()
    {
        updateModelMatrix(true);
        activeRenderer.setPrimitive(indexCounts[loadedIndex]);
    }
    /**
     * Frees the render texture, both renderers and all GL buffers, using the GL context the
     * constructor ran in.
     */
    void release()
    {
        backgroundLayer.release();
        primaryRenderer.delete();
        secondaryRenderer.delete();
        if (sphereVertexBuffers != null)
        {
            GLES20.glDeleteBuffers(sphereVertexBuffers.length, sphereVertexBuffers, 0);
            GLES20.glDeleteBuffers(sphereIndexBuffers.length, sphereIndexBuffers, 0);
            GLES20.glDeleteBuffers(quadBuffer.length, quadBuffer, 0);
        }
    }
    void drawFlipped()
    {
        updateModelMatrix(false);
        activeRenderer.drawTriangles();
    }
    /**
     * Draws the quad at the origin through the current viewProjection, shrinking X and Z by scale
     * while Y keeps full height; for example scale 2 gives a quad half as wide.
     */
    void drawScaled(float scale)
    {
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.scaleM(modelMatrix, 0, 1f / scale, 1f, 1f / scale);
        Matrix.multiplyMM(mvpMatrix, 0, viewProjectionMatrix, 0, modelMatrix, 0);
        activeRenderer.setTransformArray(mvpMatrix);
        activeRenderer.updateBuffer(quadBuffer[0], 6);
        activeRenderer.drawTriangles();
        activeRenderer.clearBuffers();
    }
}
