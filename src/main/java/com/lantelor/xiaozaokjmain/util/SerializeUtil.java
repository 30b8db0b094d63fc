/*
 * Converts a Serializable object to bytes with Java object serialization and back; I/O failures
 * and unknown classes are reported through XLog and turned into a null result instead of being
 * thrown.
 */
package com.lantelor.xiaozaokjmain.util;

import com.lantelor.xiaozaokjmain.base.common.debug.XLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 序列化工具类，可以用于本地保存一个java对象
 */
public class SerializeUtil {

    /**
     * 序列化对象
     *
     * @param ser 要序列化的对象
     * @return 返回该对象的字节数组
     */
    public static byte[] serialize(Serializable ser) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(ser);
            // The bytes come from the in-memory buffer, so they can be stored and later passed to
            // deserialize.
            return baos.toByteArray();
        } catch (IOException e) {
            XLog.reportException(e);
        }
        return null;
    }

    /**
     * 反序列化对象
     *
     * @param bytes 该对象的字节数组
     * @return 返回该对象的实例
     */
    public static Serializable deserialize(byte[] bytes) {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            // Only IOException and ClassNotFoundException are caught; a null array throws
            // NullPointerException out of the method, and a null object in the stream returns
            // null.
            return (Serializable) ois.readObject();
        } catch (IOException e) {
            XLog.reportException(e);
        } catch (ClassNotFoundException e) {
            XLog.reportException(e);
        }
        return null;
    }
}
