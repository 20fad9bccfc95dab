/*
 * Draws a gray grid of evenly spaced vertical and horizontal lines spanning -1 to 1, at depth
 * 0.999 so nearer geometry covers it. buildGrid writes the line endpoints into one static vertex
 * buffer, and onBind points aPos at that buffer, so buildGrid must run before the first bind. The
 * vertex shader applies one uniform scale, adds the translation, then multiplies x by the aspect
 * ratio.
 */
package app.gl;

import static android.opengl.GLES20.*;

import graphics.shader.ShaderProgram;

import app.util.GameUtils;

import java.nio.Buffer;

public final class OutlineProgram extends ShaderProgram
{
    public OutlineProgram()
    {
    	super
    	(
        	//VERTEX
	         "precision highp float;"
	        +"attribute vec2 aPos;"
	        	+"uniform vec3 uTranslateScale;"  
	        	+"uniform float uAspect;"
	        	+"void main()"
	        	+"{"
				+"float xScaled=aPos.x*uTranslateScale.z;"
				+"float yScaled=aPos.y*uTranslateScale.z;"
				+"gl_Position.x=(xScaled+uTranslateScale.x)*uAspect;"
				+"gl_Position.y=yScaled+uTranslateScale.y;"
				+"gl_Position.z=0.999;"
				+"gl_Position.w=1.0;"
	    	+"}"
    	,
    	//FRAGMENT
    	 "precision mediump float;"
    	+"void main()"
    	+"{"
				+"gl_FragColor=vec4(0.5,0.5,0.5,1.0);"
		+"}"
		);
    	
		posLocation=glGetAttribLocation(program,"aPos");
		translateScaleLocation=glGetUniformLocation(program,"uTranslateScale");
		aspectLocation=glGetUniformLocation(program,"uAspect");
    }

	public int[] vbo=null;
	/**
	 * The default of 21 stays in effect if buildGrid gets a mode outside 0 to 3, because the
	 * switch has no default branch and then leaves the count unchanged.
	 */
	public int segmentCount=21;
	
    public final int posLocation;
    /**
	 * The uniform storing all of the translation and scaling values used for
	 * vertex position transformations. The uniform is laid out as follows:
	 * 
	 * Component 0 -> 'x' translation
	 * 
	 * Component 1 -> 'y' translation
	 * 
	 * Component 2 -> scale, used for both 'x' and 'y'
	 * */
    public final int translateScaleLocation;
    public final int aspectLocation;
    public float translateX;
    public float translateY;
    public float scale;
    public final void buildGrid(byte gridMode)
    {
    	switch(gridMode)
    	{
	    	case(0):
	    	{
	    		segmentCount=10;
	    		break;
	    	}
	    	case(1):
	    	{
	    		segmentCount=14;
	    		break;
	    	}
	    	case(2):
	    	{
	    		segmentCount=21;
	    		break;
	    	}
	    	case(3):
	    	{
	    		segmentCount=29;
	    		break;
	    	}
    	}
    	// Eight floats per index: two endpoints for one vertical line and two for one horizontal
    	// line, so 4*segmentCount vertices in total, with the horizontal lines stored after all
    	// vertical ones.
    	float[] grid=new float[2*(segmentCount*4)];
        //x vertical lines
        for(int i=0;i<segmentCount;i++)
        {
        	// Spreads the lines evenly from -1 to 1: with 21 segments, i=0 gives -1, i=10 gives 0
        	// and i=20 gives 1.
        	grid[4*i]=2*i/(float)(segmentCount-1)-1f/*x1*/;
        	grid[(4*i)+1]=-1f/*y1*/;
        	grid[(4*i)+2]=2*i/(float)(segmentCount-1)-1f/*x2*/;
        	grid[(4*i)+3]=1f/*y2*/;
        }
        //y horizontal lines
        for(int i=0;i<segmentCount;i++)
        {
        	grid[4*(i+segmentCount)]=-1f/*x1*/;
        	grid[(4*(i+segmentCount))+1]=2*i/(float)(segmentCount-1)-1f/*y1*/;
        	grid[(4*(i+segmentCount))+2]=1f/*x2*/;
        	grid[(4*(i+segmentCount))+3]=2*i/(float)(segmentCount-1)-1f/*y2*/;
        }
        Buffer gridBuff=GameUtils.toFloatBuffer(grid);
        if(vbo==null)
    	{
    		vbo=new int[1];
    	}
    	else
    	{
    		// Rebuilding frees the old buffer before generating a new one, so repeated calls keep
    		// only one grid buffer.
    		glDeleteBuffers(1,vbo,0);
    	}
    	glGenBuffers(1,vbo,0);
        glBindBuffer(GL_ARRAY_BUFFER,vbo[0]);
        glBufferData(GL_ARRAY_BUFFER,gridBuff.capacity()*Float.BYTES,gridBuff,GL_STATIC_DRAW);
    	glBindBuffer(GL_ARRAY_BUFFER,0);
    }
    @Override
	public final void onBind()
	{
		super.onBind();
		glEnableVertexAttribArray(posLocation);
		glBindBuffer(GL_ARRAY_BUFFER,vbo[0]);
    	// A stride of 8 bytes is two floats per vertex; unbinding afterwards is fine because the
    	// pointer keeps the buffer that was bound when it was set.
    	glVertexAttribPointer(posLocation,2,GL_FLOAT,false,8,0);
    	glBindBuffer(GL_ARRAY_BUFFER,0);
	}
	@Override
	public final void onUnbind(){glDisableVertexAttribArray(posLocation);}
}
