package com.lantelor.xiaozaokjmain.util;

import com.lantelor.xiaozaokjmain.base.common.debug.XLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.annotation.Nullable;

public class FileUtil {

    /**
     * Write data from an InputStream to a specified file on the file system.
     * @param inputStream The InputStream from where to read the data
     * @param file The File where the data will be written
     * @return True if the operation succeeded, false otherwise
     */
    public static boolean writeStreamToFile(InputStream inputStream, File file) {
        OutputStream output = null;
        try {
            // FileOutputStream truncates an existing file. After a failed copy, a partial file may
            // remain.
            output = new FileOutputStream(file);
            byte[] buffer = new byte[10 * 1024];
            int read;
            while ((read = inputStream.read(buffer)) != -1) output.write(buffer, 0, read);
            output.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed on every path, including the caller's inputStream.
            try {
                if (inputStream != null) inputStream.close();
                if (output != null) output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean deleteRecursively(String path) {
        return deleteRecursively(new File(path));
    }

    public static boolean deleteRecursively(File file) {
        // A missing file counts as already deleted.
        if(file==null||!file.exists()) return true;
        if (file.isDirectory() && !isSymbolicLink(file)) {
            // Children go first because File.delete fails on a non-empty directory. The walk stops
            // at the first failure, and the rest are left in place. A link to a directory is
            // deleted as a link, so what it points to is kept.
            File[] children = file.listFiles();
            if(children!=null)
            for (File f : children) {
                if (!deleteRecursively(f)) return false;
            }
        }
        return file.delete();
    }

    private static boolean isSymbolicLink(File file) {
        File parent = file.getAbsoluteFile().getParentFile();
        try {
            File inCanonicalParent = parent == null ? file : new File(parent.getCanonicalFile(), file.getName());
            return !inCanonicalParent.getCanonicalFile().equals(inCanonicalParent.getAbsoluteFile());
        } catch (IOException e) {
            return true;
        }
    }

    public static long sizeOf(@Nullable File dir) {
        long result = 0;
        // Any exception is reported, and the sum counted so far is returned. A nested directory
        // that fails contributes its own partial sum.
        try {
            if(dir==null) return 0;
            if(dir.exists()){
                File[] files = dir.listFiles();
                for(File file:files){
                    result = result + (file.isDirectory()?FileUtil.sizeOf(file):file.length());
                }
            }
        } catch (Exception e){
            XLog.reportException(e);
        }
        return result;
    }

    public static boolean exists(String path) {
        if (path==null) return false;
        return new File(path).exists();
    }

    public static String listTree(File file) {
        StringBuilder sb = new StringBuilder();
        // Integer.MAX_VALUE is used as the depth, so the listing has no practical depth limit.
        appendTree(file, sb, Integer.MAX_VALUE);
        return sb.toString();
    }

    public static String listTree(String fileOrPath) {
        if(fileOrPath==null) return "null";
        return listTree(new File(fileOrPath));
    }

    /**
     * 保存字节数组到指定文件路径中.成功返回true, 失败返回false.
     * 注意: 会先确保父目录存在; 如果该文件已经存在, 则抛出 RuntimeException.
     * @param bytes : 要保存的数据
     * @param file : 要保存到的文件路径
     * @return 是否保存成功
     */
    public static boolean writeBytes(byte[] bytes, File file){
        FileOutputStream stream = null;
        try {
            // The parent directory is created before the existence check.
            if (!ensureParentDir(file)) return false;
            if(file.exists())
                throw new RuntimeException("文件已经存在, 文件路径: "+file.getAbsolutePath());
            stream = new FileOutputStream(file);
            stream.write(bytes);
            stream.flush();
            return true;
        } catch (IOException e) {
            XLog.reportException(e);
            return false;
        } finally {
            if(stream != null) try { stream.close();} catch (Exception e) {}
        }
    }

    /**
     * 检测文件的父目录是否存在, 不存在就尝试创建. 创建失败, 方法返回false
     */
    public static boolean ensureParentDir(File file){
        File parentFile = file.getAbsoluteFile().getParentFile();
        // mkdirs also creates missing ancestors. If the parent path exists as a regular file, the
        // result is false.
        if(!parentFile.exists()) return parentFile.mkdirs();
        else return parentFile.isDirectory();
    }

    /**
     * 确保文件夹存在
     */
    public static boolean ensureDir(String dirPath){
        File dir = new File(dirPath);
        // Gives false when the path exists but is a regular file.
        if(!dir.exists()) return dir.mkdirs();
        return dir.isDirectory();
    }

    /**
     * 移动文件路径中, 如果原文件不存在，目标文件已存在，返回false,
     * @param sourcePath 原文件路径
     * @param targetPath 目标文件路径
     * @return 是否移动成功
     */
    public static boolean moveFile(String sourcePath,String targetPath){
        if(sourcePath==null||targetPath==null) return false;
        return moveFile(new File(sourcePath),new File(targetPath));
    }

    /**
     * 移动文件路径中, 如果原文件不存在，目标文件已存在，返回false,
     * @param sourcePath 原文件路径
     * @param target 目标文件路径
     * @return 是否移动成功
     */
    public static boolean moveFile(String sourcePath,File target){
        if(sourcePath==null) return false;
        return moveFile(new File(sourcePath),target);
    }

    /**
     * 移动文件路径中, 如果原文件不存在，目标文件已存在，返回false,
     * @param source 原文件路径
     * @param targetPath 目标文件路径
     * @return 是否移动成功
     */
    public static boolean moveFile(File source,String targetPath){
        if(targetPath==null) return false;
        return moveFile(source,new File(targetPath));
    }

    /**
     * 移动文件路径中, 如果原文件不存在，目标文件已存在，返回false,
     * @param source 原文件路径
     * @param target 目标文件路径
     * @return 是否移动成功
     */
    public static boolean moveFile(File source,File target){
        if(source==null||target==null) return false;
        if(!source.exists()) return false;
        // An existing target is never overwritten.
        if(target.exists()) return false;
        // renameTo does not copy data, so it can return false, for example across file systems.
        return source.renameTo(target);
    }

    /**
     * 列出文件的树，最多列出 depth 层
     */
    public static String listTree(String fileOrPath,int depth) {
        if(fileOrPath==null) return "null";
        return listTree(new File(fileOrPath),depth);
    }

    /**
     * 列出文件的树，最多列出 depth 层
     * @param depth : 递归深度,如果不限制,这里传入一个特别大的数即可, 如 Integer.MAX_VALUE
     */
    public static String listTree(File file,int depth) {
        StringBuilder sb = new StringBuilder();
        appendTree(file, sb, depth);
        return sb.toString();
    }

    private static void appendTree(File file, StringBuilder text, int depth) {
        // Depth counts levels including the root: 1 lists only the path itself, and 2 adds its
        // direct children.
        if(depth<=0) return;
        depth--;
        if(file == null) {
            text.append("null").append('\n');
            return;
        }
        // Output is one full path per line, with each parent before its children. Sibling order
        // follows listFiles.
        text.append(file.getPath()).append('\n');
        if(file.isDirectory()) {
            File[] children = file.listFiles();
            if(children != null) {
                for(File child: children) {
                    appendTree(child, text,depth);
                }
            }
        }
    }
}
