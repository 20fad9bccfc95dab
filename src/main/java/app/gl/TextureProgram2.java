/*
 * Wraps an EffectProgram built from the given source and attribute arrays, looking up six
 * texture-transform and colour-effect uniforms by name and exposing one setter for each. The
 * constructor writes starting values to those uniforms, and use binds the program through onBind.
 */
package app.gl;

import android.opengl.GLES20;

import app.render.ShaderUniforms;

/* Program with texture transform and colour effect uniforms. */
public final class TextureProgram2 extends EffectProgram implements ShaderUniforms {
    public final int texRevolutionLocation = GLES20.glGetUniformLocation(program, "uTexRevolution");

    public final int texRotationLocation = GLES20.glGetUniformLocation(program, "uTexRotation");

    public final int texZoomLocation = GLES20.glGetUniformLocation(program, "uTexZoom");

    public final int texOffsetLocation = GLES20.glGetUniformLocation(program, "uTexOffset");

    public final int rgbEnabledLocation = GLES20.glGetUniformLocation(program, "uRGBEnabled");

    public final int colorSamplerLocation = GLES20.glGetUniformLocation(program, "uColorSampler");

    /**
     * Starting values match TextureEffectShader: sampler on unit 0, no rotation, revolution or
     * offset, zoom 1, uRGBEnabled -1 and colour sampler (1, 0, 0); no colour uniform is set here.
     */
    public TextureProgram2(final int[] vsSource, final int[] fsSource, final int[] attributeNames) {
        super(vsSource, fsSource, attributeNames, 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTex"), 0);
        GLES20.glUniform2f(texRevolutionLocation, 0, 0);
        GLES20.glUniform1f(texRotationLocation, 0);
        GLES20.glUniform2f(texZoomLocation, 1, 1);
        GLES20.glUniform2f(texOffsetLocation, 0, 0);
        GLES20.glUniform1f(rgbEnabledLocation, -1);
        GLES20.glUniform3f(colorSamplerLocation, 1, 0, 0);
    }

    @Override
    public final void use() {
        // Routes through onBind, so whatever EffectProgram does on binding also runs on use.
        onBind();
    }

    @Override
    public final void setTexRotation(final float rotation) {
        GLES20.glUniform1f(texRotationLocation, rotation);
    }

    @Override
    public final void setTexRevolution(final float widthFactor, final float angle) {
        GLES20.glUniform2f(texRevolutionLocation, widthFactor, angle);
    }

    @Override
    public final void setTexZoom(final float zoomX, final float zoomY) {
        GLES20.glUniform2f(texZoomLocation, zoomX, zoomY);
    }

    @Override
    public final void setTexOffset(final float offsetX, final float offsetY) {
        GLES20.glUniform2f(texOffsetLocation, offsetX, offsetY);
    }

    @Override
    public final void setRgbEnabled(final float type) {
        GLES20.glUniform1f(rgbEnabledLocation, type);
    }

    @Override
    public final void setColorSampler(final float r, final float g, final float b) {
        GLES20.glUniform3f(colorSamplerLocation, r, g, b);
    }
}
