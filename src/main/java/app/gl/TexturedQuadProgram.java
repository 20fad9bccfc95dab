package app.gl;

import app.game.Missile;

import android.opengl.GLES20;

import static android.opengl.GLES20.*;

import graphics.shader.ShaderProgram;

import app.util.GameUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * Draws every bullet as a textured quad from three parallel buffers, six vertices per bullet:
 * positions in vbos[0], texture coordinates in vbos[1] and packed colors in vbos[2].
 */
public final class TexturedQuadProgram extends ShaderProgram
{
	/**
	 * Holds one quad (12 floats). It is created on the first updateVertices call and reused for
	 * every bullet.
	 */
	public FloatBuffer vertexBuffer=null;
	
	public int[] vbos=null;
	/**
	 * The uniform storing all of the translation, scaling, and aspect ratio values used for
	 * vertex position transformations. The uniform is laid out as follows:
	 * 
	 * Component 0 -> 'x' translation
	 * 
	 * Component 1 -> 'y' translation
	 * 
	 * Component 2 -> 'z' scale (using 'z' uniformly for x- and y- scaling)
	 * 
	 * Component 3 -> The aspect ratio for correcting the transformed 'x' position
	 * */
    public final int translateScaleAspectLocation;
    
    public float translateX;
    public float translateY;
    public float scale;
    public float aspect;
    
	public TexturedQuadProgram()
	{
		// The fragment color takes rgb from the vertex color and alpha only from the texture, so
		// each color's alpha byte is ignored and the texture's alpha shapes the quad. Every quad
		// sits at the fixed depth 0.993.
		super
		(
			 "precision highp float;"
			+"attribute vec2 aPos;"
			+"attribute vec2 aTex;"
			+"attribute vec4 aColor;"
			+"uniform vec4 uTranslateScaleAspect;"
			
			+"varying vec2 vTex;"
			+"varying vec4 vColor;"
			
			+"void main()"
			+"{"
				//scaling
				+"float xScaled=aPos.x*uTranslateScaleAspect.z;"
				+"float yScaled=aPos.y*uTranslateScaleAspect.z;"
				//translation
				+"gl_Position.x=(xScaled+uTranslateScaleAspect.x)*uTranslateScaleAspect.w;"
				+"gl_Position.y=yScaled+uTranslateScaleAspect.y;"
				//fixed depth
				+"gl_Position.z=0.993;"
				+"gl_Position.w=1.0;"
				
				//texture transfer
				+"vTex=aTex;"
				
				//color transfer
				+"vColor=aColor;"
			+"}"
		,
			 "precision mediump float;"
			
			+"uniform sampler2D uTex;"
			+"varying vec2 vTex;"
			//Component 'x' is red,'y' is green,'z' is blue,'w' is alpha
			+"varying vec4 vColor;"
			+"void main()"
			+"{"
				 +"gl_FragColor=vec4"
				+"("
					+"vColor.rgb,"
					+"texture2D(uTex,vTex).a"
				+");"
			+"}"
		);
		//1 texture assumed
		glUniform1i(glGetUniformLocation(program,"uTex"),0);
		//get variable locations
		posLocation=glGetAttribLocation(program,"aPos");
    	texLocation=glGetAttribLocation(program,"aTex");
    	colorLocation=glGetAttribLocation(program,"aColor");
		translateScaleAspectLocation=glGetUniformLocation(program,"uTranslateScaleAspect");
	}
	@Override
	public final void onBind()
	{
		super.onBind();
		//attributes use vertex buffer arrays
    	glEnableVertexAttribArray(posLocation);
    	glEnableVertexAttribArray(texLocation);
    	glEnableVertexAttribArray(colorLocation);
    	
    	// Each pointer records the buffer bound when glVertexAttribPointer is called, so each
    	// buffer is bound first and unbinding afterwards keeps the pointers. vbos must already
    	// hold data from buildBuffers.
    	glBindBuffer(GL_ARRAY_BUFFER,vbos[0]);
    	glVertexAttribPointer(posLocation,2,GL_FLOAT,false,8,0);
    	glBindBuffer(GL_ARRAY_BUFFER,vbos[1]);
    	glVertexAttribPointer(texLocation,2,GL_FLOAT,false,8,0);
    	glBindBuffer(GL_ARRAY_BUFFER,vbos[2]);
    	// Colors are four unsigned bytes normalised to 0..1, and stride 4 is one packed int per
    	// vertex.
    	glVertexAttribPointer(colorLocation,4,GL_UNSIGNED_BYTE,true,4,0);
    	
    	glBindBuffer(GL_ARRAY_BUFFER,0);
	}
	@Override
	public final void onUnbind()
	{
		glDisableVertexAttribArray(posLocation);
		glDisableVertexAttribArray(texLocation);
		glDisableVertexAttribArray(colorLocation);
	}
	/**
	 * Sets all of the vertex, texture and color data for this program in one pass.
	 * Each dot (Missile) is drawn as a quad of two triangles around its previous position.
	 * */
	public final void buildBuffers(Missile[] bArr,int[] colorArr,float width)
	{
		// Old buffers are deleted and regenerated, so calling this again with a different bullet
		// count resizes all three. colorArr needs at least bArr.length entries.
		if(vbos==null)
		{
			vbos=new int[3];
		}
		else
		{
			glDeleteBuffers(3,vbos,0);
		}
		glGenBuffers(3,vbos,0);
		
		float[] sides=new float[bArr.length*12];
		// Corner order for each bullet is (-,-),(+,-),(-,+), then (+,+),(-,+),(+,-). The texture
		// coordinates below must keep the same corner order.
		for(int i=0,s=0;i<bArr.length;i++)
    	{
    		Missile b=bArr[i];
			// Maps 0..width to -1..1. Example: width 100, x 25, HALF_SIZE 5 gives x from -0.6 to
			// -0.4. Both axes divide by width, so quads stay square until the aspect uniform is
			// applied.
			sides[s++]=((b.x-Missile.HALF_SIZE)*2f/width)-1f;
    		sides[s++]=((b.y-Missile.HALF_SIZE)*2f/width)-1f;
    		sides[s++]=((b.x+Missile.HALF_SIZE)*2f/width)-1f;
    		sides[s++]=((b.y-Missile.HALF_SIZE)*2f/width)-1f;
    		sides[s++]=((b.x-Missile.HALF_SIZE)*2f/width)-1f;
    		sides[s++]=((b.y+Missile.HALF_SIZE)*2f/width)-1f;
    		sides[s++]=((b.x+Missile.HALF_SIZE)*2f/width)-1f;
    		sides[s++]=((b.y+Missile.HALF_SIZE)*2f/width)-1f;
    		sides[s++]=((b.x-Missile.HALF_SIZE)*2f/width)-1f;
    		sides[s++]=((b.y+Missile.HALF_SIZE)*2f/width)-1f;
    		sides[s++]=((b.x+Missile.HALF_SIZE)*2f/width)-1f;
			sides[s++]=((b.y-Missile.HALF_SIZE)*2f/width)-1f;
    	}
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,vbos[0]);
		Buffer buff=GameUtils.toFloatBuffer(sides);
		// Positions use DYNAMIC_DRAW because updateVertices rewrites them in place. Texture and
		// color data use STATIC_DRAW.
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER,buff.capacity()*Float.BYTES,buff,GLES20.GL_DYNAMIC_DRAW);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,0);
		
		float[] texSides=new float[bArr.length*12];
		for(int i=0,s=0;i<bArr.length;i++)
    	{
			//Tri1,Vertex1
			texSides[s++]=0f;
			texSides[s++]=0f;
			//Tri1,Vertex2
			texSides[s++]=1f;
			texSides[s++]=0f;
			//Tri1,Vertex3
			texSides[s++]=0f;
			texSides[s++]=1f;
			
			//Tri2,Vertex1
			texSides[s++]=1f;
			texSides[s++]=1f;
			//Tri2,Vertex2
			texSides[s++]=0f;
			texSides[s++]=1f;
			//Tri2,Vertex3
			texSides[s++]=1f;
			texSides[s++]=0f;
    	}
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,vbos[1]);
		buff=GameUtils.toFloatBuffer(texSides);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER,buff.capacity()*Float.BYTES,buff,GLES20.GL_STATIC_DRAW);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,0);
		
		//set up a color array then buffer it, one color per vertex
		int[] colorBuff=new int[6];
		ByteBuffer bBuff=ByteBuffer.allocateDirect(bArr.length*24);
		bBuff.order(ByteOrder.nativeOrder());
		IntBuffer iBuff=bBuff.asIntBuffer();
		
		for(int i=0;i<bArr.length;i++)
		{
			// One int per bullet is repeated for all six vertices. GL reads its bytes in native
			// memory order as r,g,b,a, so on a little-endian device the lowest byte is red.
			Arrays.fill(colorBuff,colorArr[i]);
			iBuff.put(colorBuff);
		}
		// Rewinds so glBufferData reads from the start. The capacity is bArr.length*6 ints.
		iBuff.position(0);
		
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,vbos[2]);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER,iBuff.capacity()*Integer.BYTES,iBuff,GLES20.GL_STATIC_DRAW);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,0);
	}
	/**
	 * Rewrites only the position quads of the given dots, each in the slot chosen by its variant.
	 * buildBuffers must have run first, variant must be below the dot count passed there, and dim
	 * should equal that width.
	 */
	public final void updateVertices(LinkedList<Missile> sources,float dim)
	{
		//if the list is empty, there is nothing to update
		if(sources.size()==0)
		{
			return;
		}
		//if the buffer hasn't been created, then create it
		if(vertexBuffer==null)
		{
			ByteBuffer buff=ByteBuffer.allocateDirect(12*Float.BYTES);
			buff.order(ByteOrder.nativeOrder());
			vertexBuffer=buff.asFloatBuffer();
		}
		
		glBindBuffer(GL_ARRAY_BUFFER,vbos[0]);
		for(Missile a:sources)
    	{
    		vertexBuffer.position(0);
    		
	    	//Tri1,Vertex1
	    	vertexBuffer.put(((a.x-Missile.HALF_SIZE)*2f/dim)-1f);
	    	vertexBuffer.put(((a.y-Missile.HALF_SIZE)*2f/dim)-1f);
	    	//Tri1,Vertex 2
	    	vertexBuffer.put(((a.x+Missile.HALF_SIZE)*2f/dim)-1f);
	    	vertexBuffer.put(((a.y-Missile.HALF_SIZE)*2f/dim)-1f);
	    	//Tri1,Vertex 3
	    	vertexBuffer.put(((a.x-Missile.HALF_SIZE)*2f/dim)-1f);
	    	vertexBuffer.put(((a.y+Missile.HALF_SIZE)*2f/dim)-1f);
	
	    	//Tri2,Vertex 1
	    	vertexBuffer.put(((a.x+Missile.HALF_SIZE)*2f/dim)-1f);
	    	vertexBuffer.put(((a.y+Missile.HALF_SIZE)*2f/dim)-1f);
	    	//Tri2,Vertex 2
	    	vertexBuffer.put(((a.x-Missile.HALF_SIZE)*2f/dim)-1f);
	    	vertexBuffer.put(((a.y+Missile.HALF_SIZE)*2f/dim)-1f);
	    	//Tri2,Vertex 3
	    	vertexBuffer.put(((a.x+Missile.HALF_SIZE)*2f/dim)-1f);
	    	vertexBuffer.put(((a.y-Missile.HALF_SIZE)*2f/dim)-1f);
	    	
	    	// The puts left the position at 12, so it is rewound before the upload reads the
	    	// buffer.
	    	vertexBuffer.position(0);
	    	//48 bytes is the size of two triangles
	    	GLES20.glBufferSubData
			(
				GLES20.GL_ARRAY_BUFFER,
				48*a.variant,
				vertexBuffer.capacity()*Float.BYTES,
				vertexBuffer
			);
    	}
		glBindBuffer(GL_ARRAY_BUFFER,0);
	}
	
	public final int posLocation;
	public final int texLocation;
	public final int colorLocation;
}
