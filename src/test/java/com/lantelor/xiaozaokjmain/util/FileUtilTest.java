/*
 * Exercises FileUtil against real files in a JUnit temporary folder. The tests cover writing from
 * a stream or from bytes, creating directories, summing sizes, deleting trees, moving files and
 * listing a tree to a depth. The write and read helpers set up content directly with java.nio, so
 * FileUtil's own behaviour is what the tests check. ClosingStream records whether FileUtil closed
 * the stream it was given.
 */
package com.lantelor.xiaozaokjmain.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The parent directories are created first, so the tests can place files at nested paths in a
     * single call.
     */
    private File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * close only records the call and releases nothing, so the flag shows whether FileUtil closed
     * the stream even when the write failed.
     */
    private static class ClosingStream extends ByteArrayInputStream {
        boolean closed;

        ClosingStream(String text) {
            super(text.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public void close() {
            closed = true;
        }
    }

    @Test
    public void writeStreamReplacesTheFileAndClosesTheInputEitherWay() throws Exception {
        // The old content is longer than "new", so reading back exactly "new" proves the file was
        // truncated and not overwritten in place.
        File file = write(new File(tmp.getRoot(), "f.txt"), "a much longer old content");
        ClosingStream in = new ClosingStream("new");
        assertTrue(FileUtil.writeStreamToFile(in, file));
        assertEquals("new", read(file));
        assertTrue(in.closed);

        ClosingStream failing = new ClosingStream("x");
        // The target is a directory, so the write fails and returns false, yet the input must
        // still be closed.
        assertFalse(FileUtil.writeStreamToFile(failing, tmp.newFolder("dir")));
        assertTrue(failing.closed);
    }

    @Test
    public void writeBytesMakesParentsButRefusesAnExistingFile() throws Exception {
        File file = new File(tmp.getRoot(), "a/b/c.bin");
        assertTrue(FileUtil.writeBytes(new byte[]{1, 2, 3}, file));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(file.toPath()));
        // Writing to an existing file throws, and the next assertion shows the original three
        // bytes survive.
        assertThrows(RuntimeException.class, () -> FileUtil.writeBytes(new byte[]{9}, file));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(file.toPath()));

        File blocker = write(new File(tmp.getRoot(), "plain"), "x");
        // The parent path is a plain file, so the parent directory cannot be made and the method
        // returns false instead of throwing.
        assertFalse(FileUtil.writeBytes(new byte[]{1}, new File(blocker, "child.bin")));
        // A bare name's parent is the working directory.
        assertTrue(FileUtil.ensureParentDir(new File("bare.bin")));
    }

    @Test
    public void ensureDirCreatesMissingDirectoriesButNotOverAFile() throws Exception {
        File dir = new File(tmp.getRoot(), "x/y/z");
        assertTrue(FileUtil.ensureDir(dir.getPath()));
        assertTrue(dir.isDirectory());
        // Calling ensureDir on a directory that already exists still returns true.
        assertTrue(FileUtil.ensureDir(dir.getPath()));
        // The path names an existing file, so it cannot become a directory and the call returns
        // false.
        assertFalse(FileUtil.ensureDir(write(new File(tmp.getRoot(), "file"), "x").getPath()));
    }

    @Test
    public void deletesTreesAndSumsTheirSizes() throws Exception {
        File root = new File(tmp.getRoot(), "root");
        write(new File(root, "a.txt"), "12345");
        write(new File(root, "sub/b.txt"), "123");
        write(new File(root, "sub/deeper/c.txt"), "12");

        // The total adds file sizes through every level: 5 + 3 + 2 = 10 bytes.
        assertEquals(10, FileUtil.sizeOf(root));
        assertEquals(0, FileUtil.sizeOf(null));
        // A null or missing path gives a size of 0 rather than an error.
        assertEquals(0, FileUtil.sizeOf(new File(tmp.getRoot(), "missing")));

        // A link to a directory elsewhere goes, but not what it points to.
        File kept = write(new File(tmp.getRoot(), "elsewhere/kept.txt"), "k");
        // The link inside the tree points to a directory outside it, which tests that deletion
        // removes the link without following it.
        Files.createSymbolicLink(new File(root, "sub/link").toPath(), kept.getParentFile().toPath());
        assertTrue(FileUtil.deleteRecursively(root.getPath()));
        assertFalse(root.exists());
        assertTrue(kept.exists());
        // The root is already gone here, and deleting a missing path or null still reports
        // success.
        assertTrue(FileUtil.deleteRecursively(root));
        assertTrue(FileUtil.deleteRecursively((File) null));
    }

    @Test
    public void moveNeverOverwritesAndNeedsASource() throws Exception {
        File source = write(new File(tmp.getRoot(), "s.txt"), "s");
        File taken = write(new File(tmp.getRoot(), "t.txt"), "t");
        // The target already exists, so the move is refused and both files keep their content.
        assertFalse(FileUtil.moveFile(source, taken));
        assertEquals("s", read(source));
        assertEquals("t", read(taken));

        File target = new File(tmp.getRoot(), "moved.txt");
        assertTrue(FileUtil.moveFile(source.getPath(), target.getPath()));
        assertFalse(source.exists());
        assertEquals("s", read(target));

        // The source was moved away, so a second move from the same path has nothing to move and
        // fails.
        assertFalse(FileUtil.moveFile(source.getPath(), new File(tmp.getRoot(), "again.txt")));
        assertFalse(FileUtil.moveFile(target, (String) null));
        assertFalse(FileUtil.moveFile((String) null, target));
        assertTrue(target.exists());
    }

    @Test
    public void listTreeGoesDownToTheGivenDepth() throws Exception {
        File root = new File(tmp.getRoot(), "r");
        File leaf = write(new File(root, "d/leaf.txt"), "x");
        // Every listed path is followed by a newline, so the expected strings are built from these
        // pieces.
        String r = root.getPath() + "\n";
        String d = new File(root, "d").getPath() + "\n";

        // Depth 1 lists only the root, depth 2 adds its child d, and the overload without a depth
        // reaches the leaf file.
        assertEquals(r, FileUtil.listTree(root, 1));
        assertEquals(r + d, FileUtil.listTree(root.getPath(), 2));
        assertEquals(r + d + leaf.getPath() + "\n", FileUtil.listTree(root));
        // A null path is written out as the text "null" rather than causing an exception.
        assertEquals("null", FileUtil.listTree((String) null));
        // Depth 0 lists nothing, not even the root.
        assertEquals("", FileUtil.listTree(root, 0));

        assertTrue(FileUtil.exists(leaf.getPath()));
        assertFalse(FileUtil.exists(null));
        assertFalse(FileUtil.exists(new File(root, "nope").getPath()));
    }
}
