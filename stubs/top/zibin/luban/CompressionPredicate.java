// Replaces Luban's CompressionPredicate (Luban is not served; Luban.java here is a small working compressor): says whether a file may be compressed.
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
