/*
 * Converts bytes to uppercase hexadecimal text and loosely converts numbers or numeric strings to
 * byte; each hex digit is picked by nibble from a 16-character digit string.
 */
package com.lantelor.xiaozaokjmain.util;

public class HexUtil {
    public static String toHex(byte b) {
        String hex = "0123456789ABCDEF";
        // Masking with 0xFF drops sign extension, so byte -1 becomes 255 and prints "FF" instead
        // of producing a negative index.
        int x = b&0xFF;
        int high = (x>>>4)&0x0F;
        int low = x&0x0F;
        return hex.substring(high, high+1) + hex.substring(low, low+1);
    }

    /**
     * 将byte数组转化为Hex字符串表示
     */
    public static String bytesToHex(byte[] bytes) {
        return bytesToHex(bytes, bytes.length);
    }

    /**
     * 将byte数组转化为Hex字符串表示
     * @param length 返回多长的长度
     */
    public static String bytesToHex(byte[] bytes, int length) {
        return bytesToHex(bytes, 0, length);
    }

    public static String bytesToHex(byte[] bytes, int offset, int count) {
        StringBuilder sb = new StringBuilder(bytes.length*2);
        String hexString="0123456789ABCDEF";
        int end = offset + count;
        // end is clamped to the array length, so a count past the end just shortens the output;
        // {0x1A, 0xF0} gives "1AF0".
        if(end > bytes.length) end = bytes.length;
        for(int i=offset; i<end; i++) {
            sb.append(hexString.charAt((bytes[i]&0xF0)>>>4));
            sb.append(hexString.charAt((bytes[i]&0x0F)));
        }
        return sb.toString();
    }

    public static int toByteOrDefault(Object o,byte defaultValue){
        Byte result = toByte(o);
        if(result==null) return defaultValue;
        return result;
    }

    /**
     * 将对象转化为byte, 失败则返回null
     */
    public static Byte toByte(Object o){
        if(o instanceof Number) return ((Number)o).byteValue();
        if(o instanceof String){
            try {
                // Parsing as double accepts decimals; the cast then narrows, so "12.7" gives 12
                // and "300" wraps to 44.
                double v = Double.parseDouble((String) o);
                return (byte)v;
            } catch (NumberFormatException e){
                return null;
            }
        }
        return null;
    }
}
