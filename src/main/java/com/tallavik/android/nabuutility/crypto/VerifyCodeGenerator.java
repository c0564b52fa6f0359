/*
 * Folds the first 16 bytes of a key into a 2-byte check value: even-indexed bytes are XORed into
 * the first byte and odd-indexed bytes into the second. Bytes after 16 are ignored, and a null or
 * shorter key is caught and gives null.
 */
package com.tallavik.android.nabuutility.crypto;

public final class VerifyCodeGenerator {

    public static byte[] computeVerifyCode(byte[] encKey) {
        byte[] code = null;
        try {
            code = new byte[]{0x55, (byte) 0xaa}; // Start at 0x55AA
            for (int i = 0; i < 8; i++) {
                code[0] ^= encKey[i * 2];
                code[1] ^= encKey[(i * 2) + 1];
            }
            //size: 2 bytes
            Logger2.logLongError("Verify Code(2 bytes)", NabuUtility.bytesToHex(code));

        } catch (Exception e) {
            e.printStackTrace();
            code = null;
        }
        return code;
    }
}
