/*
 * Checks ZipUtils' extraction against plain archives written with java.util.zip, entries whose
 * paths would land outside the target directory, and an AES-encrypted archive built with zip4j.
 * The zip helper writes each archive from name/content pairs, and read turns a file back into
 * UTF-8 text for comparison.
 */
package com.lantelor.xiaozaokjmain.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Entries as name/content pairs; a name ending in "/" is a directory and its content is ignored. */
    private File zip(String name, String... entries) throws Exception {
        File file = new File(tmp.getRoot(), name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // Steps by two because entries holds name, content, name, content; the arguments must
            // come in pairs.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                if (!entries[i].endsWith("/")) out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void unzipsFilesAndDirectoriesEvenWhenADirectoryCameEarlierAsAParent() throws Exception {
        // a/b.txt comes before the a/ entry, so unzip must create a file's parent itself and then
        // accept a directory entry for a folder that already exists; c/ is an empty directory.
        File archive = zip("a.zip", "a/b.txt", "hello", "a/", "", "c/", "", "top.txt", "x");
        File out = new File(tmp.getRoot(), "out");

        assertTrue(ZipUtils.unzip(archive.getPath(), out.getPath()));
        assertEquals("hello", read(new File(out, "a/b.txt")));
        assertEquals("x", read(new File(out, "top.txt")));
        assertTrue(new File(out, "c").isDirectory());

        // The File overload is used here; a missing archive gives false rather than an exception.
        assertFalse(ZipUtils.unzip(new File(tmp.getRoot(), "missing.zip"), out.getPath()));
    }

    @Test
    public void refusesEntriesThatLeaveTheTargetDirectory() throws Exception {
        File out = new File(tmp.getRoot(), "out");
        // Each entry climbs out of out with .., as a file, as a file in a sibling folder or as a
        // directory; unzip must give false and nothing may appear beside out.
        assertFalse(ZipUtils.unzip(zip("up.zip", "../evil.txt", "x"), out.getPath()));
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
        assertFalse(ZipUtils.unzip(zip("sibling.zip", "../outside/x.txt", "x"), out.getPath()));
        assertFalse(new File(tmp.getRoot(), "outside/x.txt").exists());
        assertFalse(ZipUtils.unzip(zip("dir.zip", "../d/", ""), out.getPath()));
        assertFalse(new File(tmp.getRoot(), "d").exists());
    }

    @Test
    public void unzipsAnEncryptedArchiveOnlyWithItsPassword() throws Exception {
        File source = tmp.newFile("bundle.js");
        Files.write(source.toPath(), "code".getBytes(StandardCharsets.UTF_8));
        File archive = new File(tmp.getRoot(), "secret.zip");
        ZipParameters params = new ZipParameters();
        params.setEncryptFiles(true);
        params.setEncryptionMethod(EncryptionMethod.AES);
        try (net.lingala.zip4j.ZipFile zipFile = new net.lingala.zip4j.ZipFile(archive, "pw".toCharArray())) {
            zipFile.addFile(source, params);
        }

        File wrong = new File(tmp.getRoot(), "wrong");
        // A wrong password gives false; the File overload is used here and the String overload
        // below, so both are covered.
        assertFalse(ZipUtils.unzipWithPassword(archive, wrong.getPath(), "nope"));

        File out = new File(tmp.getRoot(), "out");
        assertTrue(ZipUtils.unzipWithPassword(archive.getPath(), out.getPath(), "pw"));
        // zip4j stored the file under its bare name, so it lands directly in out.
        assertEquals("code", read(new File(out, "bundle.js")));
    }
}
