/*
 * Drives a 2D textured GLSL program whose vertex shader scales each vertex by uTranslateScale.zw,
 * rotates it by uAngleDepth.x radians, adds uTranslateScale.xy, multiplies x by uAspect and writes
 * uAngleDepth.y as depth, while the fragment shader multiplies the texture by uColor. Callers bind
 * it (onBind enables both attributes), point the attributes at vertex data with bindBuffers,
 * setRange, setBufferIndex, bindTexture or setVertices, set a color and one transform, then draw
 * with draw, drawLines or drawFan. vertexCount is the state shared between the pointer setters and
 * the draw calls, and clear or setRangeNoop returns it to -1 before the next range. The
 * four-argument constructor swaps in a second shader pair that also animates texture coordinates
 * and colors through extra uniforms.
 */
package app.gl;

import android.opengl.GLES20;

import graphics.shader.ShaderProgram;

import app.render.ShapeRenderer;

import java.nio.FloatBuffer;
import java.util.logging.Level;

public class EffectProgram extends ShaderProgram implements ShapeRenderer {

    /**
     * Attribute and uniform handles are looked up once in either constructor; a uniform name the
     * linked program lacks yields -1, which GL silently ignores in glUniform calls.
     */
    public final int positionLocation;
    public final int texCoordLocation;
    public final int aspectLocation;
    public final int translateScaleLocation;
    public final int angleDepthLocation;
    public final int colorLocation;
    /**
     * Vertex count that the draw methods pass to glDrawArrays, with -1 meaning no range is set;
     * bindBuffers, setRange and setBufferIndex fill it, and clear and setRangeNoop empty it, so
     * the usual cycle is set, draw, clear.
     */
    public int vertexCount = -1;
    /**
     * offsetX, offsetY and scale map caller coordinates to clip space in every transform setter;
     * scale starts at the Java default 0, so until it is assigned every translation and size comes
     * out as 0.
     */
    public float offsetX;
    public float offsetY;
    /**
     * texCoordBuffers, positionBuffers and vertexCounts are parallel arrays read at the same index
     * by setBufferIndex; the constructors store the caller's arrays by reference.
     */
    public final int[] texCoordBuffers;
    public float scale;
    public final int[] positionBuffers;
    public final int[] vertexCounts;

    public EffectProgram(int[] positionBuffers, int[] texCoordBuffers, int[] vertexCounts) {
        // The vertex shader scales, then rotates, then translates, then applies aspect, so
        // rotation turns the shape about its own origin and aspect stretches only x after
        // rotation; the fragment output is texture times uColor clamped to 0..1.
        super("precision mediump float;attribute vec2 aPos;attribute vec2 aTex;varying vec2 vTex;uniform float uAspect;uniform vec4 uTranslateScale;uniform highp vec2 uAngleDepth;void main() {float xScaled = aPos.x * uTranslateScale.z;float yScaled = aPos.y * uTranslateScale.w;float xRot = xScaled * cos(uAngleDepth.x) - yScaled * sin(uAngleDepth.x);float yRot = yScaled * cos(uAngleDepth.x) + xScaled * sin(uAngleDepth.x);gl_Position.x = (xRot + uTranslateScale.x) * uAspect;gl_Position.y = yRot + uTranslateScale.y;gl_Position.z = uAngleDepth.y;gl_Position.w = 1.0;vTex = aTex;}", "precision mediump float;uniform vec4 uColor;varying lowp vec2 vTex;uniform sampler2D uTex;void main() {gl_FragColor = clamp(texture2D(uTex, vTex) * uColor, 0.0, 1.0);}");
        this.positionBuffers = positionBuffers;
        this.texCoordBuffers = texCoordBuffers;
        this.vertexCounts = vertexCounts;
        this.positionLocation = GLES20.glGetAttribLocation(program, "aPos");
        this.texCoordLocation = GLES20.glGetAttribLocation(program, "aTex");
        this.aspectLocation = GLES20.glGetUniformLocation(program, "uAspect");
        this.translateScaleLocation = GLES20.glGetUniformLocation(program, "uTranslateScale");
        this.angleDepthLocation = GLES20.glGetUniformLocation(program, "uAngleDepth");
        this.colorLocation = GLES20.glGetUniformLocation(program, "uColor");
        // Points the sampler uTex at texture unit 0, so the texture to draw must be bound on unit
        // 0.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTex"), 0);
    }

    /**
     * Positions come from client memory in the FloatBuffer as two floats per vertex (stride 8
     * bytes), texture coordinates come from the GL buffer texCoordBuffer, and count becomes
     * vertexCount.
     */
    public final void bindBuffers(FloatBuffer positions, int texCoordBuffer, int count) {
        if (this.vertexCount != -1) {
            Level level = Level.SEVERE;
        }
        this.vertexCount = count;
        // This must come before binding texCoordBuffer: the pointer setters here leave
        // GL_ARRAY_BUFFER at 0, so GL reads the FloatBuffer itself, whereas with a buffer bound
        // the argument would refer to that buffer instead.
        GLES20.glVertexAttribPointer(this.positionLocation, 2, 5126, false, 8, positions);
        GLES20.glBindBuffer(34962, texCoordBuffer);
        GLES20.glVertexAttribPointer(this.texCoordLocation, 2, 5126, false, 8, 0);
        // Unbinding restores the no-buffer state that client-memory calls such as setVertices
        // depend on.
        GLES20.glBindBuffer(34962, 0);
    }

    @Override
    public final void bindTexture(int buffer) {
        GLES20.glBindBuffer(34962, buffer);
        GLES20.glVertexAttribPointer(this.texCoordLocation, 2, 5126, false, 8, 0);
        GLES20.glBindBuffer(34962, 0);
    }

    @Override
    public final void clear() {
        if (this.vertexCount == -1) {
            Level level = Level.SEVERE;
        }
        this.vertexCount = -1;
    }

    @Override
    public final void setRange(int buffer, int count) {
        if (this.vertexCount != -1) {
            Level level = Level.SEVERE;
        }
        this.vertexCount = count;
        GLES20.glBindBuffer(34962, buffer);
        GLES20.glVertexAttribPointer(this.positionLocation, 2, 5126, false, 16, 0);
        GLES20.glVertexAttribPointer(this.texCoordLocation, 2, 5126, false, 16, 8);
        GLES20.glBindBuffer(34962, 0);
    }

    /**
     * GL_LINES draws vertices 0 and 1, 2 and 3, and so on as separate segments; an odd last vertex
     * is ignored by GL.
     */
    public final void drawLines() {
        if (this.vertexCount < 2) {
            Level level = Level.SEVERE;
        }
        GLES20.glDrawArrays(1, 0, this.vertexCount);
    }

    /**
     * GL_TRIANGLE_FAN shares vertex 0 with every triangle, so n vertices give n - 2 triangles,
     * e.g. 6 vertices give 4.
     */
    public final void drawFan() {
        if (this.vertexCount < 2) {
            Level level = Level.SEVERE;
        }
        GLES20.glDrawArrays(6, 0, this.vertexCount);
    }

    // position is shifted by the offset, y is flipped, and everything is scaled
    public final void setTransformUnrotated(float x, float y, float width, float height, float depth) {
        // Example: offsetX 10, offsetY 5, scale 0.5, x 14, y 9 gives translation (2, -2); a larger
        // y moves the shape down because y is negated.
        float dx = x - this.offsetX;
        float scaledX = this.scale * dx;
        float dy = -y + this.offsetY;
        float scaledY = this.scale * dy;
        float scaledWidth = this.scale * width;
        float scaledHeight = this.scale * height;
        GLES20.glUniform4f(this.translateScaleLocation, scaledX, scaledY, scaledWidth, scaledHeight);
        // Angle 0 makes cos 1 and sin 0 in the shader, so the scaled vertex is not rotated.
        GLES20.glUniform2f(this.angleDepthLocation, 0.0F, depth);
    }

    @Override
    public final void onUnbind() {
        // Turns off the two arrays enabled in onBind so they stay disabled while a program using
        // other attribute indices is current.
        GLES20.glDisableVertexAttribArray(this.positionLocation);
        GLES20.glDisableVertexAttribArray(this.texCoordLocation);
    }

    @Override
    public final void onBind() {
        // The superclass bind runs before the arrays are enabled; both arrays must be enabled
        // before any draw, since the pointers are not read otherwise.
        super.onBind();
        GLES20.glEnableVertexAttribArray(this.positionLocation);
        GLES20.glEnableVertexAttribArray(this.texCoordLocation);
    }

    @Override
    public final void setColor(float[] color) {
        float red = color[0];
        float green = color[1];
        float blue = color[2];
        float alpha = color[3];
        GLES20.glUniform4f(this.colorLocation, red, green, blue, alpha);
    }

    @Override
    public final void setUniformTransform(float x, float y, float size, float angle, float depth) {
        float dx = x - this.offsetX;
        float scaledX = this.scale * dx;
        float dy = -y + this.offsetY;
        float scaledY = this.scale * dy;
        float scaledWidth = this.scale * size;
        float scaledHeight = this.scale * size;
        GLES20.glUniform4f(this.translateScaleLocation, scaledX, scaledY, scaledWidth, scaledHeight);
        GLES20.glUniform2f(this.angleDepthLocation, angle, depth);
    }

    @Override
    public final void setFullTransform(float x, float y, float width, float height, float angle, float depth) {
        float dx = x - this.offsetX;
        float scaledX = this.scale * dx;
        float dy = -y + this.offsetY;
        float scaledY = this.scale * dy;
        float scaledWidth = this.scale * width;
        float scaledHeight = this.scale * height;
        GLES20.glUniform4f(this.translateScaleLocation, scaledX, scaledY, scaledWidth, scaledHeight);
        GLES20.glUniform2f(this.angleDepthLocation, angle, depth);
    }

    @Override
    public final void setRangeNoop() {
        this.vertexCount = -1;
    }

    @Override
    public final void redrawFan() {
        this.drawFan();
    }

    // packed color with red in the lowest byte and alpha in the highest
    @Override
    public final void setColor(int color) {
        // Each channel is masked to one byte after shifting, so the sign extension of >> on a
        // negative value does not leak in; e.g. 0x80FF0000 gives red 0, green 0, blue 1 and alpha
        // 128/255, about 0.5.
        float red = (float)(color & 255) / 255.0F;
        float green = (float)(color >> 8 & 255) / 255.0F;
        float blue = (float)(color >> 16 & 255) / 255.0F;
        float alpha = (float)(color >> 24 & 255) / 255.0F;
        GLES20.glUniform4f(this.colorLocation, red, green, blue, alpha);
    }

    /**
     * RGB comes from the first three entries of rgb and alpha from its own argument, so index 3 of
     * the array is never read.
     */
    public final void setColorAlpha(float[] rgb, float alpha) {
        float red = rgb[0];
        float green = rgb[1];
        float blue = rgb[2];
        GLES20.glUniform4f(this.colorLocation, red, green, blue, alpha);
    }

    /**
     * Same unpacking as setColor(int) with alpha multiplied by fade; e.g. alpha byte 255 and fade
     * 0.25 give alpha 0.25 while RGB is unchanged.
     */
    public final void setColorFaded(int color, float fade) {
        float red = (float)(color & 255) / 255.0F;
        float green = (float)(color >> 8 & 255) / 255.0F;
        float blue = (float)(color >> 16 & 255) / 255.0F;
        float alpha = (float)(color >> 24 & 255) / 255.0F * fade;
        GLES20.glUniform4f(this.colorLocation, red, green, blue, alpha);
    }

    public final void setTranslateScale(float x, float y, float width, float alpha) {
        GLES20.glUniform4f(this.colorLocation, 0.0F, 0.0F, 0.0F, alpha);
    }

    /**
     * Only alpha is scaled, so fade 0 makes the result fully transparent while RGB is kept.
     */
    public final void setColorFaded(float[] color, float fade) {
        float red = color[0];
        float green = color[1];
        float blue = color[2];
        float alpha = color[3] * fade;
        GLES20.glUniform4f(this.colorLocation, red, green, blue, alpha);
    }

    @Override
    public final void draw() {
        if (this.vertexCount < 3) {
            Level level = Level.SEVERE;
        }
        GLES20.glDrawArrays(4, 0, this.vertexCount);
    }


    @Override
    public final void setUniformScaleTransform(float x, float y, float size, float depth) {
        float dx = x - this.offsetX;
        float scaledX = this.scale * dx;
        float dy = -y + this.offsetY;
        float scaledY = this.scale * dy;
        float scaledWidth = this.scale * size;
        float scaledHeight = this.scale * size;
        GLES20.glUniform4f(this.translateScaleLocation, scaledX, scaledY, scaledWidth, scaledHeight);
        GLES20.glUniform2f(this.angleDepthLocation, 0.0F, depth);
    }


    @Override
    public final void setVertices(FloatBuffer texCoords) {
        GLES20.glVertexAttribPointer(this.texCoordLocation, 2, 5126, false, 8, texCoords);
    }

    @Override
    public final void setBufferIndex(int index) {
        this.vertexCount = this.vertexCounts[index];
        GLES20.glBindBuffer(34962, this.positionBuffers[index]);
        GLES20.glVertexAttribPointer(this.positionLocation, 2, 5126, false, 8, 0);
        GLES20.glBindBuffer(34962, this.texCoordBuffers[index]);
        GLES20.glVertexAttribPointer(this.texCoordLocation, 2, 5126, false, 8, 0);
        GLES20.glBindBuffer(34962, 0);
    }


    // selects the effect shader; the extra argument is not used
    public EffectProgram(int[] positionBuffers, int[] texCoordBuffers, int[] vertexCounts, int dummy) {
        // Texture coordinates are rotated by -uTexRotation about (0.5, 0.5), shifted by uTexOffset
        // and by radius uTexRevolution.x at angle uTexRevolution.y, then zoomed about the centre
        // by uTexZoom. uRGBEnabled picks the fragment effect: exactly -1 mixes channels cyclically
        // by uColorSampler, exactly -2 scales x by 4/(4 - y) with alpha times 0.9y, then
        // thresholds are tested from 5 down to 0 (swirl, ripple, wave, radial rainbow, alpha wave,
        // vertical rainbow). Because of this order 4.3 takes the ripple branch, where the fraction
        // 0.3 acts as the phase.
        super(
                "precision mediump float;attribute vec2 aPos;attribute vec2 aTex;varying vec2 vTex;uniform float uAspect;uniform vec4 uTranslateScale;uniform highp vec2 uAngleDepth;uniform vec2 uTexRevolution;uniform float uTexRotation;uniform vec2 uTexZoom;uniform vec2 uTexOffset;void main() {float xScaled = aPos.x * uTranslateScale.z;float yScaled = aPos.y * uTranslateScale.w;float xRot = xScaled * cos(uAngleDepth.x) - yScaled * sin(uAngleDepth.x);float yRot = yScaled * cos(uAngleDepth.x) + xScaled * sin(uAngleDepth.x);gl_Position.x = (xRot + uTranslateScale.x) * uAspect;gl_Position.y = yRot + uTranslateScale.y;gl_Position.z = uAngleDepth.y;gl_Position.w = 1.0;vTex.x = (aTex.x - 0.5 ) * cos(-uTexRotation) - (aTex.y - 0.5 ) * sin(-uTexRotation) + 0.5;vTex.y = (aTex.y - 0.5 ) * cos(-uTexRotation) + (aTex.x - 0.5 ) * sin(-uTexRotation) + 0.5;vTex += uTexOffset;vTex.x += uTexRevolution.x * cos(uTexRevolution.y);vTex.y += uTexRevolution.x * sin(uTexRevolution.y);vTex.x = (vTex.x - 0.5 ) * uTexZoom.x + 0.5;vTex.y = (vTex.y - 0.5 ) * uTexZoom.y + 0.5;}",
                "precision mediump float;const float M_PI = 3.141592653589793;uniform vec4 uColor;uniform vec3 uColorSampler;uniform float uRGBEnabled;varying lowp vec2 vTex;uniform sampler2D uTex;void main() {   if ( uRGBEnabled == -1.0)   {       vec4 rgb = texture2D(uTex, vTex);       vec4 newRGB;       newRGB.r = rgb.r * uColorSampler.x + rgb.g * uColorSampler.y + rgb.b * uColorSampler.z;       newRGB.g = rgb.r * uColorSampler.z + rgb.g * uColorSampler.x + rgb.b * uColorSampler.y;       newRGB.b = rgb.r * uColorSampler.y + rgb.g * uColorSampler.z + rgb.b * uColorSampler.x;       newRGB.a = rgb.a;       gl_FragColor = newRGB *  uColor;   }   else if (uRGBEnabled == -2.0)   {       float y = vTex.y;       float x = (vTex.x - 0.5) * 4.0 / (4.0 - vTex.y) + 0.5;       float a = clamp(vTex.y, 0.0, 1.0) * 0.9;       gl_FragColor = texture2D(uTex, vec2(x,y)) *  vec4(uColor.rgb, uColor.a * a);   }   else if (uRGBEnabled >= 5.0)   {       vec2 tVec = vTex - vec2(0.5, 0.5);       float a = atan(tVec.y, tVec.x);       float d = length(tVec);       float sampleA = a + 5.0 / 12.0 * sin((d - uRGBEnabled) * M_PI * 2.0);       float sampleX = d * cos(sampleA) + 0.5;        float sampleY = d * sin(sampleA) + 0.5;        gl_FragColor = texture2D(uTex, vec2(sampleX, sampleY)) *  uColor;   }   else if (uRGBEnabled >= 4.0)   {       vec2 tVec = vTex - vec2(0.5, 0.5);       float a = atan(tVec.y, tVec.x);       float d = length(tVec);       float sampleD = clamp(d + 0.015 * sin((uRGBEnabled + 2.0 * sqrt(2.0) * d) * M_PI * 2.0 * 5.0), 0.0, 0.5);       float sampleX = sampleD * cos(a) + 0.5;        float sampleY = sampleD * sin(a) + 0.5;        gl_FragColor = texture2D(uTex, vec2(sampleX, sampleY)) *  uColor;   }   else if (uRGBEnabled >= 3.0)   {       float x = vTex.x;       float y = vTex.y + 0.025 * uColorSampler.x * sin((vTex.x + uRGBEnabled) * M_PI * 2.0 * 6.0);       gl_FragColor = texture2D(uTex, vec2(x,y)) *  uColor;   }   else if(uRGBEnabled >= 2.0)   {       float d = sqrt((vTex.x - 0.5) * (vTex.x - 0.5) + (vTex.y - 0.5) * (vTex.y - 0.5));       float hue = (-d + uRGBEnabled - 2.0) * M_PI * 2.0;       float r = sin(hue + M_PI * 2.0 * 0.0 / 3.0) * 1.0 / 2.0 + 0.5;       float b = sin(hue + M_PI * 2.0 * 1.0 / 3.0) * 1.0 / 2.0 + 0.5;       float g = sin(hue + M_PI * 2.0 * 2.0 / 3.0) * 1.0 / 2.0 + 0.5;       gl_FragColor = texture2D(uTex, vTex) * uColor * vec4(r, g, b, 1.0);   }   else if(uRGBEnabled >= 1.0)   {       float hue = (vTex.x + uRGBEnabled) * M_PI * 2.0;       float a = sin(hue) * 1.0 / 2.0 + 0.5;       gl_FragColor = texture2D(uTex, vTex) * uColor * vec4(1.0, 1.0, 1.0, a);   }   else if(uRGBEnabled >= 0.0)   {       float hue = (vTex.y + uRGBEnabled) * M_PI * 2.0;       float r = sin(hue + M_PI * 2.0 * 0.0 / 3.0) * 1.0 / 2.0 + 0.5;       float b = sin(hue + M_PI * 2.0 * 1.0 / 3.0) * 1.0 / 2.0 + 0.5;       float g = sin(hue + M_PI * 2.0 * 2.0 / 3.0) * 1.0 / 2.0 + 0.5;       gl_FragColor = texture2D(uTex, vTex) * uColor * vec4(r, g, b, 1.0);   }}"
        );
        this.positionBuffers = positionBuffers;
        this.texCoordBuffers = texCoordBuffers;
        this.vertexCounts = vertexCounts;
        // Locations are looked up as in the other constructor; none of the extra uniforms of this
        // shader pair get a handle here.
        this.positionLocation = GLES20.glGetAttribLocation(program, "aPos");
        this.texCoordLocation = GLES20.glGetAttribLocation(program, "aTex");
        this.aspectLocation = GLES20.glGetUniformLocation(program, "uAspect");
        this.translateScaleLocation = GLES20.glGetUniformLocation(program, "uTranslateScale");
        this.angleDepthLocation = GLES20.glGetUniformLocation(program, "uAngleDepth");
        this.colorLocation = GLES20.glGetUniformLocation(program, "uColor");
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTex"), 0);
    }

}
