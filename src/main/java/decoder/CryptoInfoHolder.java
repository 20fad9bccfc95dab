/*
 * Wraps one reusable MediaCodec.CryptoInfo and fills it for each encrypted sample through set,
 * while keeping public references to the clear and encrypted byte counts and the IV. On API 24 and
 * later, a nested holder also applies the encryption block pattern, reusing a single Pattern
 * object.
 */
package decoder;

import android.annotation.TargetApi;
import android.media.MediaCodec.CryptoInfo;

import util.BuildInfo;

public final class CryptoInfoHolder
{
	private final CryptoInfo cryptoInfo;
	private final CryptoPatternHolder patternHolder;
	public int[] clearBytes;
	public int[] encryptedBytes;
	public byte[] iv;

	public CryptoInfoHolder()
	{
		cryptoInfo = new CryptoInfo();
		// Null below API 24; set checks the same SDK level before using it.
		patternHolder = BuildInfo.SDK_INT >= 24 ? new CryptoPatternHolder(cryptoInfo) : null;
	}

	public CryptoInfo getCryptoInfo()
	{
		return cryptoInfo;
	}

	/**
	 * Arrays are stored by reference, so later caller changes show through in both this holder and
	 * the CryptoInfo.
	 */
	public void set(int subSamples, int[] clearBytes,
		int[] encryptedBytes, byte[] key, byte[] iv, int mode, int blocksToEncrypt, int blocksToSkip)
	{
		this.clearBytes = clearBytes;
		this.encryptedBytes = encryptedBytes;
		this.iv = iv;
		cryptoInfo.numSubSamples = subSamples;
		cryptoInfo.numBytesOfClearData = clearBytes;
		cryptoInfo.numBytesOfEncryptedData = encryptedBytes;
		cryptoInfo.key = key;
		cryptoInfo.iv = iv;
		cryptoInfo.mode = mode;

		if (BuildInfo.SDK_INT >= 24)
		{
			patternHolder.applyPattern(blocksToEncrypt, blocksToSkip);
		}
	}

	@TargetApi(24)
	private static final class CryptoPatternHolder
	{
		private final CryptoInfo cryptoInfo;
		private final CryptoInfo.Pattern pattern;

		private void applyPattern(int blocks, int skipBlocks)
		{
			pattern.set(blocks, skipBlocks);
			cryptoInfo.setPattern(pattern);
		}

		private CryptoPatternHolder(CryptoInfo cryptoInfo)
		{
			this.cryptoInfo = cryptoInfo;
			pattern = new CryptoInfo.Pattern(0, 0);
		}
	}
}
