/*
 * Declares the drawing operations callers issue: setting transform, color, depth and range state,
 * supplying or uploading vertices, binding textures, and issuing plain or indexed draws.
 */
package app.gl;

import java.nio.FloatBuffer;

/**
 * Commands for setting render state and drawing.
 * */
public interface RenderCommands
{
	public void enable();
	
	public void clear();
	public void setMode(int mode);
	public void setTransform(final float[] data);
	public void setTranslation(float x,float y);
	public void setScale(float width,float height);
	public void setDepth(float val);
	public void setColor(float[] rgba);
	public void setBufferIndex(int val);
	
	public void setOffset(final float x,final float y);
	public void setTranslateScale(float transX,float transY,float scaleX,float scaleY);
	public void setRange(int first, int count);
	public void setVertices(FloatBuffer buff);
	public void setAspect(float val);
	
	public void setRotation(final float angle,final float originX,final float originY);
	/**
	 * Takes the target buffer index and vertex count explicitly, unlike setVertices, which takes
	 * only the data.
	 */
	public void uploadVertices(FloatBuffer vertices,int bufferIndex,int vertexCount);
	
	public void draw();
	
	public void bindTexture(int index);

	public void bindInterleavedPointers();
	public void setColor(int color);
	public void drawIndexed(int count);
}
