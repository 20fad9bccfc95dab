/*
 * Draws textured geometry tinted by a color uniform at depth 0. The vertex shader scales
 * positions, rotates them by uTranslateAngle.z radians, translates them and multiplies x by the
 * aspect ratio; the fragment shader multiplies the sampled texel by uColor. onBind only enables
 * aPos and aTex, so the caller must set their attribute pointers and the uniforms while the
 * program is bound.
 */
package app.gl;

import static android.opengl.GLES20.*;

import graphics.shader.ShaderProgram;

public final class TextureProgram extends ShaderProgram
{
	//texture handle, -1 when unset
	public int textureHandle=-1;
	
	public TextureProgram()
	{
		// Rotation happens after scaling and before translation: with angle pi/2, scale 1 and zero
		// translation, a vertex at (1,0) lands at (0,1).
		super
		(
			//Vertex
			 "precision mediump float;"
			+"attribute vec2 aPos;"
			+"attribute vec2 aTex;"
			+"uniform float uAspect;"
			+"uniform float uScale;"
			+"uniform vec3 uTranslateAngle;"
			+"varying vec2 vTex;"
			+"void main()"
			+"{"
				+"float xScaled=aPos.x*uScale;"
				+"float yScaled=aPos.y*uScale;"
				+"float xRot=xScaled*cos(uTranslateAngle.z)-yScaled*sin(uTranslateAngle.z);"
				+"float yRot=yScaled*cos(uTranslateAngle.z)+xScaled*sin(uTranslateAngle.z);"
				+"gl_Position.x=(xRot+uTranslateAngle.x)*uAspect;"
				+"gl_Position.y=yRot+uTranslateAngle.y;"
				+"gl_Position.z=0.0;"
				+"gl_Position.w=1.0;"
				+"vTex=aTex;"
			+"}"
		,
			//Fragment
			 "precision mediump float;"
			+"varying vec2 vTex;"
			+"uniform sampler2D uTex;"
			+"uniform vec4 uColor;"
			+"void main()"
			+"{"
				 +"gl_FragColor=texture2D(uTex,vTex)*uColor;"
			+"}"
		);
		//1 texture assumed
		glUniform1i(glGetUniformLocation(program,"uTex"),0);
		posLocation=glGetAttribLocation(program,"aPos");
    	texLocation=glGetAttribLocation(program,"aTex");
		aspectLocation=glGetUniformLocation(program,"uAspect");
		scaleLocation=glGetUniformLocation(program,"uScale");
		translateAngleLocation=glGetUniformLocation(program,"uTranslateAngle");
		colorLocation=glGetUniformLocation(program,"uColor");
	}
	public final int posLocation;
	public final int texLocation;
	public final int aspectLocation;
	public final int scaleLocation;
	public final int translateAngleLocation;
	public final int colorLocation;
	@Override
	public final void onBind()
	{
		super.onBind();
		//attributes use vertex buffer arrays
    	glEnableVertexAttribArray(posLocation);
    	glEnableVertexAttribArray(texLocation);
	}
	@Override
	public final void onUnbind()
	{
		glDisableVertexAttribArray(posLocation);
		glDisableVertexAttribArray(texLocation);
	}
}
