/*
 * Renders lit, textured 3D meshes. The vertex stage transforms positions by one
 * projection-view-model matrix and applies the same texture rotate, offset, revolution and zoom
 * chain as BasicShader2. The fragment stage shares that uRGBEnabled effect switch and darkens most
 * branches by a Lambert factor. Geometry is attached either from one interleaved buffer
 * (updateBuffer) or from a position FloatBuffer plus a texture-coordinate buffer (uploadBuffer);
 * both record vertexCount, which drawTriangles uses and clearBuffers resets to -1. The expected
 * cycle, going by these checks, is bind, attach, set uniforms, draw, clear, unbind; the 2D
 * placement setters do nothing here.
 */
package graphics.shader;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.logging.Level;

import logging.Logger;

public class SkinShader3D extends ShaderProgram implements ShaderApi {
	/**
	 * vNorm is the raw object-space position, so the fragment stage treats the direction from the
	 * model origin as the surface normal.
	 */
	private final static String VERTEX_SHADER = "precision mediump float;"

			+ "attribute vec3 aPos;"
			+ "attribute vec2 aTex;"
			+ "varying vec2 vTex;"
			+ "varying vec3 vNorm;"
			+ "uniform mat4 uPVM;"
			+ "uniform vec2 uTexRevolution;"
			+ "uniform float uTexRotation;"
			+ "uniform vec2 uTexZoom;"
			+ "uniform vec2 uTexOffset;"

			+ "void main() {"
			+ "   vTex = aTex;"
			+ "   gl_Position = uPVM * vec4(aPos, 1.0);"
			+ "   vTex.x = (aTex.x - 0.5 ) * cos(-uTexRotation) - (aTex.y - 0.5 ) * sin(-uTexRotation) + 0.5;"
			+ "   vTex.y = (aTex.y - 0.5 ) * cos(-uTexRotation) + (aTex.x - 0.5 ) * sin(-uTexRotation) + 0.5;"
			+ "   vTex += uTexOffset;"
			+ "   vTex.x += uTexRevolution.x * cos(uTexRevolution.y);"
			+ "   vTex.y += uTexRevolution.x * sin(uTexRevolution.y);"
			+ "   vTex.x = (vTex.x - 0.5 ) * uTexZoom.x + 0.5;"
			+ "   vTex.y = (vTex.y - 0.5 ) * uTexZoom.y + 0.5;"
			+ "   vNorm = aPos;"
			+ "}";

	/**
	 * lambertian is the z part of the normalized position: (0, 0, 2) gives 1, (1, 0, 1) gives
	 * about 0.707, and points with negative z give a negative factor. The swirl (>= 5) and radial
	 * ripple (>= 4) branches skip this factor and write unlit color. The ripple branch here uses a
	 * fixed 0.025 amplitude rather than uColorSampler.x.
	 */
	private final static String FRAGMENT_SHADER = "precision mediump float;"
			+ "const float M_PI = 3.141592653589793;"
			+ "uniform vec4 uColor;"
			+ "uniform vec3 uColorSampler;"
			+ "uniform float uRGBEnabled;"
			+ "uniform sampler2D uTex;"
			+ "varying lowp vec2 vTex;"
			+ "varying vec3 vNorm;"

			+ "void main() {"
			+ "   float lambertian = dot(vec3(0.0, 0.0, 1.0), normalize(vNorm));"
			+ "   if ( uRGBEnabled == -1.0)"

			// channel mixing by uColorSampler
			+ "   {"
			+ "       vec4 rgb = texture2D(uTex, vTex);"
			+ "       vec4 newRGB;"
			+ "       newRGB.r = rgb.r * uColorSampler.x + rgb.g * uColorSampler.y + rgb.b * uColorSampler.z;"
			+ "       newRGB.g = rgb.r * uColorSampler.z + rgb.g * uColorSampler.x + rgb.b * uColorSampler.y;"
			+ "       newRGB.b = rgb.r * uColorSampler.y + rgb.g * uColorSampler.z + rgb.b * uColorSampler.x;"
			+ "       newRGB.a = rgb.a;"
			+ "       vec4 color = newRGB * uColor;"
			+ "       gl_FragColor = vec4(lambertian * color.rgb, color.a);"
			+ "   }"

			// perspective-warped fade effect
			+ "   else if (uRGBEnabled == -2.0)"
			+ "   {"
			+ "       float y = vTex.y;"
			+ "       float x = (vTex.x - 0.5) * 4.0 / (4.0 - vTex.y) + 0.5;"
			+ "       float a = clamp(vTex.y, 0.0, 1.0) * 0.9;" // alpha grows with y
			+ "       vec4 color = texture2D(uTex, vec2(x,y)) *  vec4(uColor.rgb, uColor.a * a);"
			+ "       gl_FragColor = vec4(lambertian * color.rgb, color.a);"
			+ "   }"

			// swirl effect
			+ "   else if (uRGBEnabled >= 5.0)"
			+ "   {"
			+ "       vec2 tVec = vTex - vec2(0.5, 0.5);"
			+ "       float a = atan(tVec.y, tVec.x);" // angle
			+ "       float d = length(tVec);" // distance
			+ "       float sampleA = a + 5.0 / 12.0 * sin((d - uRGBEnabled) * M_PI * 2.0);"
			+ "       float sampleX = d * cos(sampleA) + 0.5; "
			+ "       float sampleY = d * sin(sampleA) + 0.5; "
			+ "       gl_FragColor = texture2D(uTex, vec2(sampleX, sampleY)) *  uColor;"
			+ "   }"

			// radial ripple effect
			+ "   else if (uRGBEnabled >= 4.0)"
			+ "   {"
			+ "       vec2 tVec = vTex - vec2(0.5, 0.5);"
			+ "       float a = atan(tVec.y, tVec.x);" // angle
			+ "       float d = length(tVec);" // distance
			+ "       float sampleD = clamp(d + 0.015 * sin((uRGBEnabled + 2.0 * sqrt(2.0) * d) * M_PI * 2.0 * 5.0), 0.0, 0.5);"
			+ "       float sampleX = sampleD * cos(a) + 0.5; "
			+ "       float sampleY = sampleD * sin(a) + 0.5; "
			+ "       gl_FragColor = texture2D(uTex, vec2(sampleX, sampleY)) *  uColor;"
			+ "   }"

			// ripple effect
			+ "   else if (uRGBEnabled >= 3.0)"
			+ "   {"
			+ "       float x = vTex.x;"
			+ "       float y = vTex.y + 0.025 * sin((vTex.x + uRGBEnabled) * M_PI * 2.0 * 6.0);"
			+ "       vec4 color = texture2D(uTex, vec2(x,y)) * uColor * vec4(uColor.rgb, 1.0);"
			+ "       gl_FragColor = vec4(lambertian * color.rgb, color.a);"
			+ "   }"

			// inside-out rainbow
			+ "   else if(uRGBEnabled >= 2.0)"
			+ "   {"
			+ "       float d = sqrt((vTex.x - 0.5) * (vTex.x - 0.5) + (vTex.y - 0.5) * (vTex.y - 0.5));" // distance to texture center
			+ "       float hue = (-d + uRGBEnabled - 2.0) * M_PI * 2.0;"

			+ "       float r = sin(hue + M_PI * 2.0 * 0.0 / 3.0) * 1.0 / 2.0 + 0.5;"
			+ "       float b = sin(hue + M_PI * 2.0 * 1.0 / 3.0) * 1.0 / 2.0 + 0.5;"
			+ "       float g = sin(hue + M_PI * 2.0 * 2.0 / 3.0) * 1.0 / 2.0 + 0.5;"

			+ "       vec4 color = texture2D(uTex, vTex) * uColor * vec4(r, g, b, 1.0);"
			+ "       gl_FragColor = vec4(lambertian * color.rgb, color.a);"
			+ "   }"

			// vertical white glow
			+ "   else if(uRGBEnabled >= 1.0)"
			+ "   {"
			+ "       float hue = (vTex.x + uRGBEnabled) * M_PI * 2.0;"
			+ "       float a = sin(hue) * 1.0 / 2.0 + 0.5;"
			+ "       vec4 color = texture2D(uTex, vTex) * uColor * vec4(1.0, 1.0, 1.0, a);"
			+ "       gl_FragColor = vec4(lambertian * color.rgb, color.a);"
			+ "   }"

			// horizontal rainbow
			+ "   else if(uRGBEnabled >= 0.0)"
			+ "   {"
			+ "       float hue = (vTex.y + uRGBEnabled) * M_PI * 2.0;"

			+ "       float r = sin(hue + M_PI * 2.0 * 0.0 / 3.0) * 1.0 / 2.0 + 0.5;"
			+ "       float b = sin(hue + M_PI * 2.0 * 1.0 / 3.0) * 1.0 / 2.0 + 0.5;"
			+ "       float g = sin(hue + M_PI * 2.0 * 2.0 / 3.0) * 1.0 / 2.0 + 0.5;"

			+ "       vec4 color = texture2D(uTex, vTex) * uColor * vec4(r, g, b, 1.0);"
			+ "       gl_FragColor = vec4(lambertian * color.rgb, color.a);"
			+ "   }"

			+ "}";

	/**
	 * -1 means no geometry is attached; updateBuffer and uploadBuffer set it, drawTriangles reads
	 * it, and clearBuffers puts -1 back. Attaching twice without clearing only logs, then
	 * overwrites the count.
	 */
	private int vertexCount = -1;
	private final int positionLocation, texCoordLocation, pvmLocation;
	private final int texRevolutionLocation, texRotationLocation, texZoomLocation, texOffsetLocation, colorLocation, rgbEnabledLocation,
			colorSamplerLocation;

	/**
	 * Looks up every attribute and uniform location once, binds the sampler to texture unit 0 and
	 * calls resetUniforms. Like every glUniform call here, these writes reach only the program
	 * current at that moment.
	 */
	public SkinShader3D() {
		super(VERTEX_SHADER, FRAGMENT_SHADER);

		positionLocation = GLES20.glGetAttribLocation(program, "aPos");
		texCoordLocation = GLES20.glGetAttribLocation(program, "aTex");
		pvmLocation = GLES20.glGetUniformLocation(program, "uPVM");
		texRevolutionLocation = GLES20.glGetUniformLocation(program, "uTexRevolution");
		texRotationLocation = GLES20.glGetUniformLocation(program, "uTexRotation");
		texZoomLocation = GLES20.glGetUniformLocation(program, "uTexZoom");
		texOffsetLocation = GLES20.glGetUniformLocation(program, "uTexOffset");
		colorLocation = GLES20.glGetUniformLocation(program, "uColor");
		rgbEnabledLocation = GLES20.glGetUniformLocation(program, "uRGBEnabled");
		colorSamplerLocation = GLES20.glGetUniformLocation(program, "uColorSampler");

		int tex = GLES20.glGetUniformLocation(program, "uTex");
		GLES20.glUniform1i(tex, 0);

		resetUniforms();
	}

	@Override
	public void setTransformArray(float[] modelViewProjection) {
		GLES20.glUniformMatrix4fv(pvmLocation, 1, false, modelViewProjection, 0);
	}

	@Override
	public void setPrimitive(int size) {
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, size, GLES20.GL_UNSIGNED_INT, 0);
	}

	@Override
	public void reset() {
		GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 20, 0);
		GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 20, 12);
	}

	/**
	 * Example: 0x80FF0000 unpacks to r 0, g 0, b 1 and a about 0.502. The & 0xff mask drops the
	 * sign bits that >> copies in for negative ints, so alpha above 127 still decodes.
	 */
	@Override
	public void bindBuffer(int color) {
		// packed color with red in the lowest byte and alpha in the highest
		GLES20.glUniform4f(colorLocation, ((color >> 0) & 0xff) / 255f, ((color >> 8) & 0xff) / 255f, ((color >> 16) & 0xff) / 255f,
				((color >> 24) & 0xff) / 255f);
	}

	@Override
	public void uploadVertices(FloatBuffer buffer) {
		GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, buffer);
	}

	@Override
	public void drawTriangles() {
		if (vertexCount < 3) {
			Logger.log(Level.SEVERE, "SkinShader3D.DrawTriangles called with < 3 vertices!");
		}

		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
	}

	@Override
	public void setColorArray(float[] rgba) {
		// Reads rgba[0] to rgba[3]; a shorter array throws ArrayIndexOutOfBoundsException before
		// any uniform is written.
		GLES20.glUniform4f(colorLocation, rgba[0], rgba[1], rgba[2], rgba[3]);
	}

	@Override
	public void onBind() {
		super.onBind();

		GLES20.glEnableVertexAttribArray(positionLocation);
		GLES20.glEnableVertexAttribArray(texCoordLocation);
	}

	@Override
	public void onUnbind() {
		super.onUnbind();

		GLES20.glDisableVertexAttribArray(positionLocation);
		GLES20.glDisableVertexAttribArray(texCoordLocation);
	}

	@Override
	public void updateBuffer(int buffer, int vertexCount) {
		if (this.vertexCount != -1) {
			Logger.log(Level.SEVERE, "SkinShader3D.UpdateBuffer called with loaded buffers!");
		}

		this.vertexCount = vertexCount;

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffer);
		// XXX 20 is magic number
		GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 20, 0);
		GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 20, 12);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}

	@Override
	public void uploadBuffer(FloatBuffer buffer, int dynamicBuffer, int vertexCount) {
		if (this.vertexCount != -1) {
			Logger.log(Level.SEVERE, "BasicShader.UpdateBuffers called with loaded buffers!");
		}

		this.vertexCount = vertexCount;
		GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 12, buffer);

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, dynamicBuffer);
		GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, 0);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}

	@Override
	public void clearBuffers() {
		if (this.vertexCount == -1) {
			Logger.log(Level.SEVERE, "SkinShader3D.ClearBuffers called with no loaded buffers!");
		}

		vertexCount = -1;
	}

	/**
	 * The angle is in radians; the vertex shader negates it and rotates texture coordinates about
	 * (0.5, 0.5).
	 */
	public void setTexRotation(float angle) {
		GLES20.glUniform1f(texRotationLocation, angle);
	}

	public void setColorSampler(float shirtIndex, float brightness, float shadowLevel) {
		GLES20.glUniform3f(colorSamplerLocation, shirtIndex, brightness, shadowLevel);
	}

	public void setTexZoom(float x, float y) {
		GLES20.glUniform2f(texZoomLocation, x, y);
	}

	@Override
	public void setColor(float r, float g, float b, float a) {
		GLES20.glUniform4f(colorLocation, r, g, b, a);
	}

	/**
	 * x is the shift distance and y its angle in radians: (0.2, 0) moves sampling by 0.2 along u
	 * before zoom.
	 */
	public void setTexRevolution(float x, float y) {
		GLES20.glUniform2f(texRevolutionLocation, x, y);
	}

	public void setTexOffset(float x, float y) {
		GLES20.glUniform2f(texOffsetLocation, x, y);
	}

	@Override
	public void bindTexture(int texture) {
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, texture);
		GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, 0);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}

	@Override
	public void setRgbEnabled(float floatRgbEnabled) {
		GLES20.glUniform1f(rgbEnabledLocation, floatRgbEnabled);
	}

	/**
	 * No-ops, as in BasicShader3D: placement comes only from setTransformArray.
	 */
	@Override
	public void setTranslateScale(float x, float y, float scale) {}

	@Override
	public void setTranslate(float x, float y) {}

	@Override
	public void setOffset(float x, float y) {}

	@Override
	public void setScale(float x, float y) {}

	@Override
	public void setAspect(float aspect) {}

	/**
	 * Being public, it can be called between draws to return to neutral state: no texture
	 * transform, mode -1 with identity weights (1, 0, 0), and white uColor. That leaves only the
	 * texture and the Lambert factor shaping the output.
	 */
	public void resetUniforms() {
		GLES20.glUniform2f(texRevolutionLocation, 0, 0);
		GLES20.glUniform1f(texRotationLocation, 0);
		GLES20.glUniform2f(texZoomLocation, 1, 1);
		GLES20.glUniform2f(texOffsetLocation, 0, 0);
		GLES20.glUniform1f(rgbEnabledLocation, -1.0f);
		GLES20.glUniform3f(colorSamplerLocation, 1, 0, 0);
		setColor(1f, 1f, 1f, 1f);
	}
}
