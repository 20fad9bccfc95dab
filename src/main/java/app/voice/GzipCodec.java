/*
 * Compresses and decompresses byte arrays with GZIP and reports failures as a null return rather
 * than an exception. Decompression refuses any output larger than 8611 bytes.
 */
package app.voice;

import logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.logging.Level;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipCodec
{
	/**
	 * Upper bound on decompressed output: exactly this many bytes is accepted, and one byte more
	 * returns null.
	 */
	private static final int MAX_UNPACKED_SIZE = 8611;
	
	public byte[] unpack(byte[] bytes)
	{
		return this.unzip(bytes);
	}
	
	public byte[] pack(byte[] bytes)
	{
		return pack(bytes, bytes.length);
	}
	
	/**
	 * Compresses only the first length bytes and returns null if writing fails.
	 */
	public byte[] pack(byte[] bytes, int length)
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream(8611);
			
			GZIPOutputStream gzip = new GZIPOutputStream(bos);
			gzip.write(bytes, 0, length);
			// Closing the GZIP stream writes its trailer, so the byte array is read only after
			// this point to get complete output.
			gzip.close();
			bos.close();
			
			return bos.toByteArray();
		}
		catch(Exception ex)
		{
			return null;
		}
	}
	
	public byte[] unzip(byte[] bytes)
	{
		ByteArrayInputStream zipBytes = new ByteArrayInputStream(bytes);
		try
		{
			GZIPInputStream gzip = new GZIPInputStream(zipBytes, 8611);
			ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream(8611);
			
			byte[] buf = new byte[8611];
			int len;
			int total = 0;
			while((len = gzip.read(buf)) != -1)
			{
				// The running total is checked before copying. For example, reads of 8000 and then
				// 700 bytes give 8700, which logs an error and returns null without keeping
				// partial data.
				total += len;
				if(total > MAX_UNPACKED_SIZE)
				{
					gzip.close();
					zipBytes.close();
					Logger.log(Level.SEVERE, "Unpacked data exceeds " + MAX_UNPACKED_SIZE + " bytes", null);
					return null;
				}
				
				byteOutputStream.write(buf, 0, len);
			}

			gzip.close();
			zipBytes.close();
			bytes = byteOutputStream.toByteArray();
			byteOutputStream.close();			
		}
		catch(Exception ex)
		{
			Logger.log(Level.SEVERE, ex.getMessage(), ex);
			return null;
		}
		
		return bytes;
	}
}
