package com.tallavik.android.nabuutility.crypto;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/**
 * Applies the XXTEA block cipher with a 128-bits key.
 */
public final class Xxtea
{
    /**
     * Runs the XXTEA rounds over the whole data buffer (sum growing by delta, words walked in ascending order).
     *
     * @param data The data buffer.
     * @param key The quartet key buffer.
     * @return The transformed data
     */
    public static byte[] decrypt(final byte[] data, final byte[] key)
    {
        // The wrap keeps the caller's position, so only bytes from there to the limit are
        // transformed; the caller's array itself is never written.
        final ByteBuffer dataBuf = ByteBuffer.wrap(data);
        final ByteBuffer keyBuf = ByteBuffer.wrap(key);
		
		/* Copy the remaining bytes into a separate array */
        final byte[] cipherText = new byte[dataBuf.limit() - dataBuf.position()];
        dataBuf.get(cipherText);

        final ByteBuffer dataBlocs = ByteBuffer.wrap(cipherText);

        // Words are read big-endian, the ByteBuffer default; trailing bytes beyond a multiple of
        // four are left unchanged in the result.
        final IntBuffer dataWords = dataBlocs.asIntBuffer();
        final IntBuffer keyWords = keyBuf.asIntBuffer();

        // The key must be exactly 16 bytes; 15 or 17 bytes give 3 or 4 words and fail here.
        if (keyWords.limit() != 4)
        {
            throw new IllegalArgumentException("XXTEA needs a 128-bits key");
        }

        // With fewer than two words (under 8 bytes) the data comes back as an unchanged copy.
        if (dataWords.limit() >= 2)
        {
            final int dLen = dataWords.limit();
            final int constDelta = 0x9e3779b9;

            int z = dataWords.get(dLen - 1);
            int sum = 0;
            int y;
            int e;
            int p;
            // Round count shrinks with length: 2 words give 6 + 26 = 32 rounds, 14 words give 6 +
            // 3 = 9.
            int n = 6 + 52/dLen;

            do
            {
                sum += constDelta;
                e = (sum >>> 2) & 0x3;

                for(p = 0; p < dLen - 1; p++)
                {
                    y = dataWords.get(p+1);
                    // Arithmetic is on 32-bit ints and wraps on overflow; unsigned shifts keep the
                    // high bits from smearing signs.
                    z = dataWords.get(p) + (((z ^ keyWords.get(p&3 ^ e)) + (y ^ sum))
                            ^ (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))));
                    dataWords.put(p, z);
                }

                // The last word wraps around to the first one.
                y = dataWords.get(0);
                z = dataWords.get(p) + (((z ^ keyWords.get(p&3 ^ e)) + (y ^ sum))
                        ^ (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))));
                dataWords.put(p, z);

            } while (--n > 0);
        }

        return dataBlocs.array();
    }
}
