/*
 * Checks Xxtea.decrypt's output and its handling of short data and wrong key lengths.
 */
package com.tallavik.android.nabuutility.crypto;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** The band's packet cipher: the XXTEA rounds over big-endian words. */
public class XxteaTest {

    @Test
    public void zeroKeyAndBlockGiveTheReferenceCipherText() {
        // The data comes first, then the key.
        byte[] out = Xxtea.decrypt(new byte[8], new byte[16]);
        assertArrayEquals(new byte[] {0x05, 0x37, 0x04, (byte) 0xab, 0x57, 0x5d, (byte) 0x8c, (byte) 0x80}, out);
    }

    @Test
    public void shortDataComesBackUnchangedAndTrailingBytesStay() {
        byte[] key = "0123456789abcdef".getBytes();
        // Five bytes hold only one whole 32-bit word, fewer than the cipher's minimum of two, so
        // nothing is changed.
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, Xxtea.decrypt(new byte[] {1, 2, 3, 4, 5}, key));
        byte[] out = Xxtea.decrypt(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9}, key);
        // Nine bytes: the first eight form two words, while the ninth byte, outside any whole
        // word, comes back as it was.
        assertArrayEquals(new byte[] {9}, new byte[] {out[8]});
    }

    @Test(expected = IllegalArgumentException.class)
    public void keyOtherThanSixteenBytesIsRefused() {
        Xxtea.decrypt(new byte[8], new byte[15]);
    }
}
