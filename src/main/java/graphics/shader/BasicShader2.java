/*
 * Draws textured 2D quads with one GLSL program. Its vertex stage scales, rotates, translates and
 * aspect-corrects positions, and separately rotates, shifts and zooms texture coordinates. Its
 * fragment stage picks one of several color or distortion effects from the single float
 * uRGBEnabled. The constructor looks up uniform locations, points the sampler at texture unit 0
 * and writes neutral defaults; the public setters then write straight to those uniforms, and draw
 * hands off to the inherited triangle-fan draw. glUniform calls target whichever program is
 * current, so the setters only take effect while this program is in use.
 */
package graphics.shader;

import android.opengl.GLES20;

import render.Shader2DApi;

public class BasicShader2 extends BasicShader implements Shader2DApi {
	/**
	 * Texture coordinates go through a fixed order: rotate about (0.5, 0.5) by -uTexRotation, add
	 * uTexOffset, add the polar shift uTexRevolution (distance, angle in radians), then zoom about
	 * the center. Because zoom comes last it also scales the earlier shifts: with zoom 2 and
	 * offset 0.1, the corner (0, 0) samples -0.3 instead of -0.5, a shift of 0.2. Aspect
	 * multiplies x after translation, so the x translation is aspect-scaled too.
	 */
	private final static String VERTEX_SHADER = "precision mediump float;"
			+ "attribute vec2 aPos;"
			+ "attribute vec2 aTex;"
			+ "varying vec2 vTex;"
			+ "uniform float uAspect;"
			+ "uniform vec4 uTranslateScale;" // x,y,xScale,yScale
			+ "uniform vec2 uAngleDepth;" // angle,depth
			+ "uniform vec2 uTexRevolution;"
			+ "uniform float uTexRotation;"
			+ "uniform vec2 uTexZoom;"
			+ "uniform vec2 uTexOffset;"
			+ "void main() {"
			// scale
			+ "float xScaled = aPos.x * uTranslateScale.z;"
			+ "float yScaled = aPos.y * uTranslateScale.w;"

			// rotate
			+ "float xRot = xScaled * cos(uAngleDepth.x) - yScaled * sin(uAngleDepth.x);"
			+ "float yRot = yScaled * cos(uAngleDepth.x) + xScaled * sin(uAngleDepth.x);"

			// add translation and fix aspect
			+ "gl_Position.x = (xRot + uTranslateScale.x) * uAspect;"
			+ "gl_Position.y = yRot + uTranslateScale.y;"

			+ "gl_Position.z = uAngleDepth.y;"
			+ "gl_Position.w = 1.0;"
			+ "vTex.x = (aTex.x - 0.5 ) * cos(-uTexRotation) - (aTex.y - 0.5 ) * sin(-uTexRotation) + 0.5;"
			+ "vTex.y = (aTex.y - 0.5 ) * cos(-uTexRotation) + (aTex.x - 0.5 ) * sin(-uTexRotation) + 0.5;"
			+ "vTex += uTexOffset;"
			+ "vTex.x += uTexRevolution.x * cos(uTexRevolution.y);"
			+ "vTex.y += uTexRevolution.x * sin(uTexRevolution.y);"
			+ "vTex.x = (vTex.x - 0.5 ) * uTexZoom.x + 0.5;"
			+ "vTex.y = (vTex.y - 0.5 ) * uTexZoom.y + 0.5;"
			+ "}";
	/**
	 * uRGBEnabled is tested for exactly -1 and -2 first, then in bands from the top down (>= 5, >=
	 * 4, and so on to >= 0), so 3.7 lands in the ripple branch. Within a band only the fractional
	 * part changes the look, since each effect's phase repeats every whole unit; moving from 2.0
	 * to 2.99 cycles the inside-out rainbow once. In the -1 branch uColorSampler gives rotating
	 * channel weights: (1, 0, 0) leaves colors unchanged, and (0, 1, 0) turns r, g, b into g, b,
	 * r.
	 */
	private final static String FRAGMENT_SHADER = "precision mediump float;"
			+ "const float M_PI = 3.141592653589793;"
			+ "uniform vec4 uColor;"
			+ "uniform vec3 uColorSampler;"
			+ "uniform float uRGBEnabled;"
			+ "varying lowp vec2 vTex;"
			+ "uniform sampler2D uTex;"

			+ "void main() {"
			+ "   if ( uRGBEnabled == -1.0)"

			// channel mixing by uColorSampler
			+ "   {"
			+ "       vec4 rgb = texture2D(uTex, vTex);"
			+ "       vec4 newRGB;"
			+ "       newRGB.r = rgb.r * uColorSampler.x + rgb.g * uColorSampler.y + rgb.b * uColorSampler.z;"
			+ "       newRGB.g = rgb.r * uColorSampler.z + rgb.g * uColorSampler.x + rgb.b * uColorSampler.y;"
			+ "       newRGB.b = rgb.r * uColorSampler.y + rgb.g * uColorSampler.z + rgb.b * uColorSampler.x;"
			+ "       newRGB.a = rgb.a;"
			+ "       gl_FragColor = newRGB *  uColor;"
			+ "   }"

			// perspective-warped fade effect
			+ "   else if (uRGBEnabled == -2.0)"
			+ "   {"
			+ "       float y = vTex.y;"
			+ "       float x = (vTex.x - 0.5) * 4.0 / (4.0 - vTex.y) + 0.5;"
			+ "       float a = clamp(vTex.y, 0.0, 1.0) * 0.9;" // alpha grows with y
			+ "       gl_FragColor = texture2D(uTex, vec2(x,y)) *  vec4(uColor.rgb, uColor.a * a);"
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
			+ "       float y = vTex.y + 0.025 * uColorSampler.x * sin((vTex.x + uRGBEnabled) * M_PI * 2.0 * 6.0);"
			+ "       gl_FragColor = texture2D(uTex, vec2(x,y)) *  uColor;"
			+ "   }"

			// inside-out rainbow
			+ "   else if(uRGBEnabled >= 2.0)"
			+ "   {"
			+ "       float d = sqrt((vTex.x - 0.5) * (vTex.x - 0.5) + (vTex.y - 0.5) * (vTex.y - 0.5));" // distance to texture center
			+ "       float hue = (-d + uRGBEnabled - 2.0) * M_PI * 2.0;"

			+ "       float r = sin(hue + M_PI * 2.0 * 0.0 / 3.0) * 1.0 / 2.0 + 0.5;"
			+ "       float b = sin(hue + M_PI * 2.0 * 1.0 / 3.0) * 1.0 / 2.0 + 0.5;"
			+ "       float g = sin(hue + M_PI * 2.0 * 2.0 / 3.0) * 1.0 / 2.0 + 0.5;"

			+ "       gl_FragColor = texture2D(uTex, vTex) * uColor * vec4(r, g, b, 1.0);"
			+ "   }"

			// vertical white glow
			+ "   else if(uRGBEnabled >= 1.0)"
			+ "   {"
			+ "       float hue = (vTex.x + uRGBEnabled) * M_PI * 2.0;"
			+ "       float a = sin(hue) * 1.0 / 2.0 + 0.5;"
			+ "       gl_FragColor = texture2D(uTex, vTex) * uColor * vec4(1.0, 1.0, 1.0, a);"
			+ "   }"

			// horizontal rainbow
			+ "   else if(uRGBEnabled >= 0.0)"
			+ "   {"
			+ "       float hue = (vTex.y + uRGBEnabled) * M_PI * 2.0;"

			+ "       float r = sin(hue + M_PI * 2.0 * 0.0 / 3.0) * 1.0 / 2.0 + 0.5;"
			+ "       float b = sin(hue + M_PI * 2.0 * 1.0 / 3.0) * 1.0 / 2.0 + 0.5;"
			+ "       float g = sin(hue + M_PI * 2.0 * 2.0 / 3.0) * 1.0 / 2.0 + 0.5;"

			+ "       gl_FragColor = texture2D(uTex, vTex) * uColor * vec4(r, g, b, 1.0);"
			+ "   }"

			+ "}";

	/**
	 * Locations are looked up once after linking. A location of -1, meaning the name is absent
	 * from the linked program, makes the matching glUniform call a silent no-op.
	 */
	private final int texRevolutionLocation, angleTranslateLocation, texZoomLocation, texOffsetLocation;
	private final int rgbEnabledLocation, colorSamplerLocation;

	/**
	 * Sets uTex to 0 so the sampler reads texture unit 0, then writes defaults rather than relying
	 * on GL's zero initial values. A zero uTexZoom, for example, would collapse every texture
	 * coordinate to (0.5, 0.5).
	 */
	public BasicShader2(int[] positionBytes, int[] textureCoordinateBytes, int[] indexBytes) {
		super(VERTEX_SHADER, FRAGMENT_SHADER, positionBytes, textureCoordinateBytes, indexBytes);

		texRevolutionLocation = GLES20.glGetUniformLocation(program, "uTexRevolution");
		angleTranslateLocation = GLES20.glGetUniformLocation(program, "uTexRotation");
		texZoomLocation = GLES20.glGetUniformLocation(program, "uTexZoom");
		texOffsetLocation = GLES20.glGetUniformLocation(program, "uTexOffset");
		rgbEnabledLocation = GLES20.glGetUniformLocation(program, "uRGBEnabled");
		colorSamplerLocation = GLES20.glGetUniformLocation(program, "uColorSampler");

		int tex = GLES20.glGetUniformLocation(program, "uTex");
		GLES20.glUniform1i(tex, 0);

		setDefaultUniforms();
	}

	@Override
	public void setTexOffset(float x, float y) {
		GLES20.glUniform2f(texOffsetLocation, x, y);
	}

	@Override
	public void setTexRevolution(float distance, float angle) {
		// The two values form a polar shift of the sampled coordinates applied before zoom: (0.1,
		// π/2) adds (0, 0.1).
		GLES20.glUniform2f(texRevolutionLocation, distance, angle);
	}

	@Override
	public void setTexZoom(float x, float y) {
		GLES20.glUniform2f(texZoomLocation, x, y);
	}

	@Override
	public void setColorSampler(float shirtIndex, float brightness, float shadowLevel) {
		GLES20.glUniform3f(colorSamplerLocation, shirtIndex, brightness, shadowLevel);
	}

	@Override
	public void setTexRotation(float angle) {
		// The shader negates this angle, in radians, and rotates texture coordinates about (0.5,
		// 0.5).
		GLES20.glUniform1f(angleTranslateLocation, angle);
	}

	@Override
	public void setRgbEnabled(float enabled) {
		GLES20.glUniform1f(rgbEnabledLocation, enabled);
	}

	/**
	 * Neutral state: no revolution, rotation or offset, zoom 1, and mode -1 with weights (1, 0,
	 * 0). The texture is therefore sampled as-is and tinted only by uColor.
	 */
	private void setDefaultUniforms() {
		GLES20.glUniform2f(texRevolutionLocation, 0, 0);

		GLES20.glUniform1f(angleTranslateLocation, 0);

		GLES20.glUniform2f(texZoomLocation, 1, 1);

		GLES20.glUniform2f(texOffsetLocation, 0, 0);

		GLES20.glUniform1f(rgbEnabledLocation, -1.0f);

		GLES20.glUniform3f(colorSamplerLocation, 1, 0, 0);
	}

	@Override
	public void draw() {
		drawTriangleFan();
	}
}
