/*
 * Checks that Md5Util hashes streams, files and paths to upper-case hex, and that it closes a
 * stream it reads.
 */
package com.lantelor.xiaozaokjmain.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Md5UtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void hashesStreamsAndFilesAndClosesTheStream() throws Exception {
        final boolean[] closed = {false};
        // The anonymous subclass only flips a flag in close, which the test checks after hashing.
        ByteArrayInputStream in = new ByteArrayInputStream("abc".getBytes(StandardCharsets.UTF_8)) {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        // The expected value is the standard MD5 of "abc", written in upper-case hex.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Md5Util.md5(in));
        assertTrue(closed[0]);

        File file = tmp.newFile("a.bin");
        byte[] big = new byte[600 * 1024];
        for (int i = 0; i < big.length; i++) big[i] = (byte) i;
        Files.write(file.toPath(), big);
        // The expected file digest is computed separately with MessageDigest and formatted by
        // HexUtil, so both sides use the same hex style.
        String expected = HexUtil.bytesToHex(java.security.MessageDigest.getInstance("MD5").digest(big));
        assertEquals(expected, Md5Util.md5(file));
        assertEquals(expected, Md5Util.md5(file.getPath()));

        // An empty stream still produces a digest: the standard MD5 of empty input.
        assertEquals("D41D8CD98F00B204E9800998ECF8427E", Md5Util.md5(new ByteArrayInputStream(new byte[0])));
    }
}
