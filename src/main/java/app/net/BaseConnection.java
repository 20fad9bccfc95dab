/*
 * Length-prefixed framing shared by the Bluetooth client and server: each frame is a two-byte
 * little-endian length followed by that many bytes. readFrame blocks on a stream and fills a
 * caller-owned FrameState. writeFrame sends one frame unless shutDown is set; it starts true, so
 * subclasses must clear it before anything can be sent.
 */
package app.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;

import logging.Logger;

public abstract class BaseConnection
{
    // set while the connection is shut down; writeFrame refuses to send then
    protected boolean shutDown = true;

    /**
     * Reads byte by byte: positions 0 and 1 build the size, then each later byte goes to
     * buffer[position - 2]. It stops when position - 2 equals size. For example, bytes 03 00 AA BB
     * CC return {AA, BB, CC}.
     */
    protected byte[] readFrame(InputStream inputStream, FrameState frameState) throws IOException
    {
        frameState.position = 0;
        while (true)
        {
            int read = inputStream.read();
            if (read == -1)
                throw new IOException("End of stream while reading frame");

            if (frameState.position == 0)
            {
                frameState.size = (short) (read & 0x00FF);
            }
            else if (frameState.position == 1)
            {
                // The high byte is shifted into bits 8 to 15. A high byte of 0x80 or more makes
                // the short negative, so the size check below rejects it.
                read <<= 8;
                read &= 0xFF00;
                frameState.size += (short) read;

                // Only sizes from 1 to 8192 get a buffer; a zero size would break the end test
                // below.
                if (frameState.size <= 0 || frameState.size > 8192)
                    throw new RuntimeException("Invalid message size " + frameState.size);

                frameState.buffer = new byte[frameState.size];
            }
            else
                frameState.buffer[frameState.position - 2] = (byte) read;

            if (++frameState.position - 2 == frameState.size)
                break;
        }

        frameState.position = 0;

        return frameState.buffer;
    }

    /**
     * Synchronized, so frames from different threads are not interleaved. Returns false when shut
     * down or on an IOException, which is logged.
     */
    protected synchronized boolean writeFrame(byte[] buffer, OutputStream outputstream, boolean flush)
    {
        if (shutDown)
            return false;

        try
        {
            // The low byte goes first, matching readFrame. For example, length 300 is written as
            // 0x2C then 0x01.
            int len1 = buffer.length >>> 0 & 0xFF;
            int len2 = buffer.length >>> 8 & 0xFF;

            outputstream.write(len1);
            outputstream.write(len2);

            outputstream.write(buffer, 0, buffer.length);

            if (flush)
                outputstream.flush();

            return true;
        }
        catch (IOException e)
        {
            Logger.logException(Level.SEVERE, e.getMessage(), e);
        }

        return false;
    }
}
