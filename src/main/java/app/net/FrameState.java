/*
 * Progress of one stream's readFrame call: declared size, body buffer and position.
 */
package app.net;

public class FrameState
{
    public short size = 0;
    public byte[] buffer = null;
    public int position = 0;
}
