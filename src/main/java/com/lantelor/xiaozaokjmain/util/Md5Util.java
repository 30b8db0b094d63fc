/*
 * Computes the MD5 of a file path, File or stream; the path and File overloads open a
 * FileInputStream and hand it to the stream overload, which reads it to the end and closes it.
 */
package com.lantelor.xiaozaokjmain.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;

public class Md5Util {
    /**
     * 计算一个文件的MD5.
     * @return 返回md5字符串.
     */
    public static String md5(String filePath) throws Exception {
        return md5(new FileInputStream(filePath));
    }

    /**
     * 计算一个文件的MD5.
     * @return 返回md5字符串.
     */
    public static String md5(File file) throws Exception {
        return md5(new FileInputStream(file));
    }

    /**
     * 计算输入流的MD5.
     * 本方法会关闭传入的文件流.
     * @return 返回md5字符串.
     */
    public static String md5(InputStream is) throws Exception {
        DigestInputStream dis = null;
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            dis = new DigestInputStream(is, digest);
            byte[] buffer = new byte[256 * 1024];
            while(dis.read(buffer) > 0);
            // The 16-byte digest becomes 32 uppercase hex characters.
            return HexUtil.bytesToHex(digest.digest());
        } finally {
            if(dis != null) try { dis.close();} catch (Exception e) {}
        }
    }
}
