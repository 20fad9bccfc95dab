/*
 * Draws textured geometry with separate x and y scales, a depth taken from a uniform and an
 * optional rainbow tint. The constructor writes default uniforms; setTransform turns a screen
 * position into a translation using the offsetX, offsetY and zoom fields, and setColor sets the
 * tint color. onBind only enables aPos and aTex, so the caller sets the attribute pointers and
 * vertexCount before draw issues the triangles.
 */
package app.gl;

import static android.opengl.GLES20.*;

import graphics.shader.ShaderProgram;

import java.util.logging.Level;

public final class TintedTextureProgram extends ShaderProgram
{
    public TintedTextureProgram()
    {
        // The fragment shader picks its mode from uRGBEnabled: exactly -1 multiplies the texel by
        // uColor, 0 up to 1 cycles hue along the texture y coordinate, and 1 or more cycles it
        // along x. Each channel is a sine of the hue, shifted by thirds of a turn and mapped into
        // 0..1; with value 0.25 and coordinate 0 the hue is pi/2, so red is 1.
        super
        (
    		//VERTEX
             "precision mediump float;"

            +"attribute vec2 aPos;"
            +"attribute vec2 aTex;"

            +"varying vec2 vTex;"

            +"uniform float uAspect;"
            +"uniform vec4 uTranslateScale;"
            +"uniform highp float uDepth;"

            +"void main()"
            +"{"
            	//scaling
        		+"float xScaled=aPos.x*uTranslateScale.z;"
        		+"float yScaled=aPos.y*uTranslateScale.w;"
        		//translation
        		+"gl_Position.x=(xScaled+uTranslateScale.x)*uAspect;"
        		+"gl_Position.y=yScaled+uTranslateScale.y;"
                +"gl_Position.z=uDepth;"
                +"gl_Position.w=1.0;"
                
                +"vTex=aTex;"
            +"}"
        ,
    	 "precision mediump float;"
    	
    	+"const float M_PI=3.141592653589793;"
    	
    	+"uniform vec4 uColor;"
        +"uniform float uRGBEnabled;"
        
    	+"varying vec2 vTex;"
        
    	+"uniform sampler2D uTex;"
    	+"void main()"
    	+"{"
    		//uRGBEnabled thresholds:
    		//-1 : Untinted
    		//0 up to 1: Rainbow tint along 'y', offset by the value
    		//1 and above: Rainbow tint along 'x', offset by the value
    		+"if ( uRGBEnabled == -1.0)"
    		+"{"
    		+"    vec4 rgba = texture2D(uTex, vTex);"
    		+"    gl_FragColor = rgba *  uColor;"
    		+"}"
    		+"else if(uRGBEnabled >= 1.0)"
    		+"{"
    		+"    float hue = (vTex.x + uRGBEnabled) * M_PI * 2.0;"
    		+"    float r = sin(hue + M_PI * 2.0 * 0.0 / 3.0) * 1.0 / 2.0 + 0.5;"
    		+"    float b = sin(hue + M_PI * 2.0 * 1.0 / 3.0) * 1.0 / 2.0 + 0.5;"
    		+"    float g = sin(hue + M_PI * 2.0 * 2.0 / 3.0) * 1.0 / 2.0 + 0.5;"
    		+"    gl_FragColor = texture2D(uTex, vTex) * uColor * vec4(r, g, b, 1.0);"
    		+"}"
    		+"else if(uRGBEnabled >= 0.0)"
    		+"{"
    		+"    float hue = (vTex.y + uRGBEnabled) * M_PI * 2.0;"
    		+"    float r = sin(hue + M_PI * 2.0 * 0.0 / 3.0) * 1.0 / 2.0 + 0.5;"
    		+"    float b = sin(hue + M_PI * 2.0 * 1.0 / 3.0) * 1.0 / 2.0 + 0.5;"
    		+"    float g = sin(hue + M_PI * 2.0 * 2.0 / 3.0) * 1.0 / 2.0 + 0.5;"
    		+"    gl_FragColor = texture2D(uTex, vTex) * uColor * vec4(r, g, b, 1.0);"
    		+"}"
		+"}"
		);
		
		//1 texture assumed
		glUniform1i(glGetUniformLocation(program,"uTex"),0);
		//defaults
		glUniform4f(translateScaleLocation,0f,0f,1f,1f);
		// The location fields used here are already set, since field initializers run right after
		// the super call and before this body.
		glUniform1f(aspectLocation,1f);
		glUniform1f(depthLocation,0f);
        glUniform1f(rgbEnabledLocation,-1f);
        glUniform4f(colorLocation,1f,1f,1f,1f);
    }
    public int vertexCount = -1;
    public float offsetX;
    public float offsetY;
    /**
     * zoom starts at 0, which makes setTransform collapse translation and scale to zero until it
     * is assigned.
     */
    public float zoom;
    @Override
	public final void onBind()
	{
		super.onBind();
		glEnableVertexAttribArray(posLocation);
		glEnableVertexAttribArray(texLocation);
	}
	@Override
	public final void onUnbind()
	{
		glDisableVertexAttribArray(posLocation);
		glDisableVertexAttribArray(texLocation);
	}
    public final int	posLocation=glGetAttribLocation(program,"aPos"),
    					texLocation=glGetAttribLocation(program,"aTex"),
    		translateScaleLocation=glGetUniformLocation(program,"uTranslateScale"),
    				aspectLocation=glGetUniformLocation(program,"uAspect"),
    					depthLocation=glGetUniformLocation(program,"uDepth"),
                     rgbEnabledLocation=glGetUniformLocation(program,"uRGBEnabled"),
                     colorLocation=glGetUniformLocation(program,"uColor");
	
	public final void setTransform(float screenX,float screenY,float scaleX,float scaleY,float originZ)
	{
		float idealX=screenX-offsetX;
		float idealY=screenY-offsetY;
		float cameraX=idealX*zoom;
		// Example: screenX 15, offsetX 10 and zoom 0.5 give cameraX 2.5; the same y values give
		// cameraY -2.5 because y is negated.
		float cameraY=-idealY*zoom;
		//flips Y due to OpenGL being flipped
		glUniform4f(translateScaleLocation,cameraX,cameraY,scaleX*zoom,scaleY*zoom);
		glUniform1f(depthLocation,originZ);
	}
	
	public final void draw()
	{
		if(vertexCount<3)
		{
			Level level=Level.SEVERE;
		}
		// vertexCount starts at -1 and must be set to the number of vertices to draw, three per
		// triangle, before this call.
		glDrawArrays(GL_TRIANGLES,0,vertexCount);
	}
	
	public final void setColor(float[] rgba)
	{
		// rgba needs at least four elements; this color multiplies the texel in the untinted and
		// rainbow modes.
		glUniform4f(colorLocation,rgba[0],rgba[1],rgba[2],rgba[3]);
	}
}
