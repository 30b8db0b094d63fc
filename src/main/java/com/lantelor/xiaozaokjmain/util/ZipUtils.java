/*
 * Extracts ZIP archives into a target directory, either entry by entry with java.util.zip or, for
 * password-protected archives, through a single zip4j call. The plain path resolves each entry
 * against the target and rejects any entry whose canonical path escapes it. It then creates any
 * needed directories and streams file contents through a 4 KB buffer. Failures in unzip come back
 * as false, and files written before a failure stay on disk.
 */
package com.lantelor.xiaozaokjmain.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.lantelor.xiaozaokjmain.base.common.debug.XLog;

/**
 * Description : 压缩文件
 */
public class ZipUtils {

    private static final String TAG = "zu";

    /**
     * 解压缩文件
     */
    public static boolean unzip(String zipFilePath, String newPath) {
        return unzip(new File(zipFilePath), newPath);
    }

    /**
     * 解压缩文件
     */
    public static boolean unzip(File zipFile, String newPath) {
        XLog.logVerbose(TAG, "unZip(...)");
        long startTime = System.currentTimeMillis();
        // A missing archive returns false before any directory is created.
        if (!zipFile.exists()) {
            return false;
        }
        try (ZipFile archive = new ZipFile(zipFile)) {
            // This directory, resolved canonically inside isInside, is the boundary that every
            // entry must stay within.
            File baseDir = new File(newPath + File.separator);
            Enumeration<?> enumeration = archive.entries();
            ZipEntry zipEntry;
            File outFile;
            while (enumeration.hasMoreElements()) {
                zipEntry = (ZipEntry) enumeration.nextElement();
                XLog.logVerbose(TAG, "解压" + zipEntry.getName());
                if (zipEntry.isDirectory()) {
                    String zipEntryName = zipEntry.getName();
                    String path = newPath + File.separator + zipEntryName;
                    File file = new File(path);
                    // An entry name such as ../x resolves outside the target and aborts the whole
                    // extraction with false.
                    if (!isInside(baseDir, file)) {
                        return false;
                    }
                    // An existing directory is accepted; otherwise mkdirs must succeed.
                    if (!file.isDirectory() && !file.mkdirs()) {
                        return false;
                    }
                    continue;
                } else {
                    outFile = new File(newPath + File.separator + zipEntry.getName());
                    if (!isInside(baseDir, outFile)) {
                        return false;
                    }
                    // Parent directories are created here because file entries may appear without
                    // a preceding directory entry.
                    File parent = outFile.getParentFile();
                    if (!parent.exists()) {
                        if (!parent.mkdirs()) {
                            return false;
                        }
                    }
                    // createNewFile returns false when the file already exists, so extracting over
                    // an earlier extraction stops at the first existing file.
                    if (!outFile.createNewFile()) {
                        return false;
                    }
                    try (InputStream input = archive.getInputStream(zipEntry);
                         FileOutputStream fos = new FileOutputStream(outFile)) {
                        byte[] buffer = new byte[1024 * 4];
                        int length;
                        while ((length = input.read(buffer)) != -1) {
                            fos.write(buffer, 0, length);
                        }
                        fos.flush();
                    } catch (Exception e) {
                        // A read or write error on one entry reports the exception and stops the
                        // extraction.
                        XLog.reportException(e);
                        return false;
                    }
                }
            }
            XLog.logVerbose(TAG, "解压完成，耗时：" + (System.currentTimeMillis() - startTime) + " ms");
            return true;
        } catch (Exception ex) {
            // Errors opening the archive or resolving canonical paths in isInside end up here, and
            // the method returns false.
            XLog.reportException(ex);
        }
        return false;
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved before the prefix
     * test.
     */
    private static boolean isInside(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // Appending the separator stops a sibling such as /data/out2 from matching a base of
        // /data/out.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        // The second test accepts the base directory itself, whose canonical path lacks the
        // trailing separator.
        return targetPath.startsWith(basePath) || (targetPath + File.separator).equals(basePath);
    }

    /**
     * 解压缩文件
     */
    public static boolean unzipWithPassword(String zipFilePath, String newPath, String password) {
        return unzipWithPassword(new File(zipFilePath), newPath, password);
    }

    /**
     * 解压缩文件
     */
    public static boolean unzipWithPassword(File zipFile, String newPath, String password) {
        XLog.logVerbose(TAG, "unZip(...)");
        long startTime = System.currentTimeMillis();
        try {
            // zip4j performs the entire extraction without the per-entry checks above. Only
            // ZipException is caught, so a null password throws NullPointerException from
            // toCharArray out of this method.
            net.lingala.zip4j.ZipFile archive = new net.lingala.zip4j.ZipFile(zipFile, password.toCharArray());
            archive.extractAll(newPath);
            XLog.logVerbose(TAG, "解压完成，耗时：" + (System.currentTimeMillis() - startTime) + " ms");
            return true;
        } catch (net.lingala.zip4j.exception.ZipException e) {
            e.printStackTrace();
        }
        return false;
    }
}
