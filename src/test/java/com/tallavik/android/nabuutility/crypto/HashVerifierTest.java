/*
 * Writes a known text to a temporary file and checks HashVerifier's MD5 comparison against it.
 */
package com.tallavik.android.nabuutility.crypto;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The MD5 check on uploaded data files and downloaded firmware. */
public class HashVerifierTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fileMatchesItsMd5AndNotAnother() throws Exception {
        File file = folder.newFile("file_fitness_1.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("The quick brown fox jumps over the lazy dog".getBytes("US-ASCII"));
        }
        // This digest is the MD5 of the written bytes, and verifyHash accepts it in lower case.
        assertTrue(HashVerifier.verifyHash("9e107d9d372bb6826bd81d3542a419d6", file));
        // verify accepts the same digest in upper case, so its comparison ignores case.
        assertTrue(HashVerifier.verify("9E107D9D372BB6826BD81D3542A419D6", file));
        assertFalse(HashVerifier.verifyHash("d41d8cd98f00b204e9800998ecf8427e", file));
        // A missing file yields false rather than an exception.
        assertFalse(HashVerifier.verify("9e107d9d372bb6826bd81d3542a419d6", new File(folder.getRoot(), "missing.bin")));
    }
}
