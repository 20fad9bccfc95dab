/*
 * Draws small textured sprites in 2D. The vertex stage scales positions uniformly, rotates and
 * translates them, then multiplies x by an aspect factor; the fragment stage adds a constant RGBA
 * to each texel and clamps the sum to [0, 1]. Geometry comes from one interleaved buffer attached
 * by updateBuffer, drawn by drawTriangles and released by clearBuffers, with loadedVertexCount
 * tracking which state it is in.
 */
package graphics.shader;

import android.opengl.GLES20;

import java.util.logging.Level;

import logging.Logger;

public class SnowFlakeShader extends ShaderProgram {
	/**
	 * Scale comes before rotation and translation after, so translate values are not scaled; x is
	 * multiplied by uAspect after translation, though.
	 */
	private final static String VERTEX_SHADER = "precision lowp float;" +

			"attribute vec2 aPos;" +
			"attribute vec2 aTex;" +

			"uniform float uAspect;" +
			"uniform lowp vec4 uAngleScaleTranslate;" + // angle, scale, translate x, translate y

			"varying vec2 vTex;" +

			"void main() {" +
			"   float xScaled = aPos.x * uAngleScaleTranslate.y;" +
			"   float yScaled = aPos.y * uAngleScaleTranslate.y;" +

			"   float xRot = xScaled * cos(uAngleScaleTranslate.x) - yScaled * sin(uAngleScaleTranslate.x);" +
			"   float yRot = yScaled * cos(uAngleScaleTranslate.x) + xScaled * sin(uAngleScaleTranslate.x);" +

			"   gl_Position.x = (xRot + uAngleScaleTranslate.z) * uAspect;" +
			"   gl_Position.y = yRot + uAngleScaleTranslate.w;" +
			"   gl_Position.z = 0.0;" +
			"   gl_Position.w = 1.0;" +
			"   vTex = aTex;" +
			"}";

	/**
	 * Example: texel (0.2, 0.4, 0.6, 1.0) plus uRGBAdd (0.9, 0, 0, 0) gives (1.0, 0.4, 0.6, 1.0)
	 * after clamping; negative add values darken.
	 */
	private final static String FRAGMENT_SHADER = "precision lowp float;" +
			"varying lowp vec2 vTex;" +
			"uniform sampler2D uTex;" +
			"uniform lowp vec4 uRGBAdd;" +
			"void main() {" +
			"   gl_FragColor = clamp(texture2D(uTex, vTex) + uRGBAdd, 0.0, 1.0);" +
			"}";

	private int loadedVertexCount = -1;
	private final int positionLocation, texCoordLocation, aspectLocation, angleScaleTranslateLocation, rgbAddLocation;

	/**
	 * Only the sampler is set here. uAspect and uAngleScaleTranslate keep GL's link-time value of
	 * 0 until written, and a scale or aspect of 0 collapses vertices, so setAngleScaleTranslate
	 * and setAspect must be called before drawing.
	 */
	public SnowFlakeShader() {
		super(VERTEX_SHADER, FRAGMENT_SHADER);

		positionLocation = GLES20.glGetAttribLocation(program, "aPos");
		texCoordLocation = GLES20.glGetAttribLocation(program, "aTex");

		aspectLocation = GLES20.glGetUniformLocation(program, "uAspect");
		angleScaleTranslateLocation = GLES20.glGetUniformLocation(program, "uAngleScaleTranslate");
		rgbAddLocation = GLES20.glGetUniformLocation(program, "uRGBAdd");

		int tex = GLES20.glGetUniformLocation(program, "uTex");
		GLES20.glUniform1i(tex, 0);
	}

	public void setAngleScaleTranslate(float angle, float scale, float translateX, float translateY) {
		GLES20.glUniform4f(angleScaleTranslateLocation, angle, scale, translateX, translateY);
	}

	public void setAspect(float aspect) {
		GLES20.glUniform1f(aspectLocation, aspect);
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

	public void setRgbAdd(float r, float g, float b, float a) {
		GLES20.glUniform4f(rgbAddLocation, r, g, b, a);
	}

	public void clearBuffers() {
		if (loadedVertexCount == -1) {
			Logger.log(Level.SEVERE, "SnowFlakeShader.ClearBuffers called with no loaded buffers!");
		}

		loadedVertexCount = -1;
	}

	/**
	 * Layout is 4 floats per vertex (x, y, u, v), giving a 16-byte stride with texture data at
	 * byte 8. Both pointers keep referring to buffer after the unbind.
	 */
	public void updateBuffer(int buffer, int vertexCount) {
		if (loadedVertexCount != -1) {
			Logger.log(Level.SEVERE, "SnowflakeShader.UpdateBuffer called with loaded buffers!");
		}

		loadedVertexCount = vertexCount;

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffer);
		GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 16, 0);
		GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 16, 8);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}

	/**
	 * Draws loadedVertexCount vertices as separate triangles; the check only logs.
	 */
	public void drawTriangles() {
		if (loadedVertexCount < 3) {
			Logger.log(Level.SEVERE, "SnowFlakeShader.DrawTriangles called with < 3 vertices!");
		}

		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, loadedVertexCount);
	}

}
