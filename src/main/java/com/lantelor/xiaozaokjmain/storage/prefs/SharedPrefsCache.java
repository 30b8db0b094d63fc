/*
 * Wraps one SharedPreferences file, named by namespace, with an in-memory map so repeated reads
 * skip the preferences lookup. Each put updates the memory cache at once but only stages the disk
 * change on a lazily created editor. That change reaches storage when commit or apply is called.
 * Reads check memory first, fall back to the file, and then cache what they found. init must run
 * with a Context before any instance is constructed.
 */
package com.lantelor.xiaozaokjmain.storage.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.lantelor.xiaozaokjmain.util.Base64Util;
import com.lantelor.xiaozaokjmain.util.SerializeUtil;
import com.lantelor.xiaozaokjmain.base.common.debug.XLog;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

@SuppressLint("CommitPrefEdits")
public class SharedPrefsCache {
    private static final String TAG = "sph";
    private SharedPreferences prefs;
    /**
     * Keys are namespace + "_" + key; for example, namespace "user" and key "token" give
     * "user_token". Values are a String, Integer, Long, Boolean or a Serializable object.
     */
    private final ConcurrentHashMap<String, Object> memoryCache = new ConcurrentHashMap<>();
    private SharedPreferences.Editor editor;
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    private final String namespace;

    public SharedPrefsCache(String namespace) {
        this.namespace = namespace;
        prefs = appContext.getSharedPreferences(namespace, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        appContext = context;
    }

    /**
     * One editor collects all puts until commit or apply clears it, so several puts are written
     * together.
     */
    private SharedPreferences.Editor getEditor() {
        if (this.editor == null) {
            this.editor = this.prefs.edit();
        }
        return this.editor;
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = getEditor();
        String memoryKey = namespace + "_" + key;
        // A null value removes the key from both memory and the staged edits, and every put method
        // does the same.
        if (value == null) {
            memoryCache.remove(memoryKey);
            editor.remove(key);
        } else {
            memoryCache.put(memoryKey, value);
            editor.putString(key, value);
        }
    }

    public void commit() {
        if (this.editor != null) {
            // Writes synchronously, then drops the editor so the next put starts a fresh one.
            this.editor.commit();
            this.editor = null;
        }
    }

    public void clear() {
        // Commits at once, unlike the put methods, and empties the memory cache too.
        getEditor().clear().commit();
        memoryCache.clear();
    }

    public String getString(String key, String defaultValue) {
        String memoryKey = namespace + "_" + key;
        String value = null;
        Object memoryValue = memoryCache.get(memoryKey);
        // A cached value of another type, left by a different put for the same key, is evicted,
        // and the file is consulted instead.
        if (memoryValue instanceof String) {
            value = (String) memoryValue;
        } else if (memoryValue != null) {
            // 数据类型被改变
            memoryCache.remove(memoryKey);
        }
        if (value == null) {
            try {
                // getString throws ClassCastException if the stored value is not a String; the
                // exception is reported and defaultValue is returned.
                value = this.prefs.getString(key, null);
                if (value != null) {
                    memoryCache.put(memoryKey, value);
                }
            } catch (ClassCastException e) {
                XLog.reportException(e);
            }
        }
        return value != null ? value : defaultValue;
    }

    public void putInt(String key, Integer value) {
        String memoryKey = namespace + "_" + key;
        SharedPreferences.Editor editor = getEditor();
        if (value == null) {
            memoryCache.remove(memoryKey);
            editor.remove(key);
        } else {
            memoryCache.put(memoryKey, value);
            editor.putInt(key, value);
        }
    }

    public Integer getInt(String key, Integer defaultValue) {
        String memoryKey = namespace + "_" + key;
        Integer value = null;
        Object memoryValue = memoryCache.get(memoryKey);
        if (memoryValue instanceof Integer) {
            value = (Integer) memoryValue;
        } else if (memoryValue != null) {
            memoryCache.remove(memoryKey);
        }
        if (value == null) {
            // The contains check stops an absent key from caching the fallback, so the fallback
            // passed to getInt is never actually returned. 0 replaces a null defaultValue only
            // because getInt takes a primitive.
            if (this.prefs.contains(key)) {
                try {
                    value = this.prefs.getInt(key, defaultValue != null ? defaultValue : 0);
                    memoryCache.put(memoryKey, value);
                } catch (ClassCastException e) {
                    XLog.reportException(e);
                }
            }
        }
        return value != null ? value : defaultValue;
    }

    public void putLong(String key, Long value) {
        String memoryKey = namespace + "_" + key;
        SharedPreferences.Editor editor = getEditor();
        if (value == null) {
            memoryCache.remove(memoryKey);
            editor.remove(key);
        } else {
            memoryCache.put(memoryKey, value);
            editor.putLong(key, value);
        }
    }

    public void putBoolean(String key, Boolean value) {
        String memoryKey = namespace + "_" + key;
        SharedPreferences.Editor editor = getEditor();
        if (value == null) {
            memoryCache.remove(memoryKey);
            editor.remove(key);
        } else {
            memoryCache.put(memoryKey, value);
            editor.putBoolean(key, value);
        }
    }

    public Long getLong(String key, Long defaultValue) {
        String memoryKey = namespace + "_" + key;
        Long value = null;
        Object memoryValue = memoryCache.get(memoryKey);
        if (memoryValue instanceof Long) {
            value = (Long) memoryValue;
        } else if (memoryValue != null) {
            // 类型变化了
            memoryCache.remove(memoryKey);
        }
        if (value == null) {
            if (this.prefs.contains(key)) {
                try {
                    // Same lookup as getInt, with 0L used when defaultValue is null.
                    value = this.prefs.getLong(key, defaultValue != null ? defaultValue : 0L);
                    memoryCache.put(memoryKey, value);
                } catch (ClassCastException e) {
                    XLog.reportException(e);
                }
            }
        }
        return value != null ? value : defaultValue;
    }

    public Boolean getBoolean(String key, Boolean defaultValue) {
        String memoryKey = namespace + "_" + key;
        Boolean value = null;
        Object memoryValue = memoryCache.get(memoryKey);
        if (memoryValue instanceof Boolean) {
            value = (Boolean) memoryValue;
        } else if (memoryValue != null) {
            // 类型变化了
            memoryCache.remove(memoryKey);
        }
        if (value == null) {
            if (this.prefs.contains(key)) {
                try {
                    // Same pattern, with Boolean.FALSE used when defaultValue is null.
                    value = this.prefs.getBoolean(key, defaultValue != null ? defaultValue : Boolean.FALSE);
                    memoryCache.put(memoryKey, value);
                } catch (ClassCastException e) {
                    XLog.reportException(e);
                }
            }
        }
        return value != null ? value : defaultValue;
    }

    public void putSerializable(String key, Serializable value) {
        SharedPreferences.Editor editor = getEditor();
        String memoryKey = namespace + "_" + key;
        if (value == null) {
            editor.remove(key);
            memoryCache.remove(memoryKey);
        } else {
            // The object is stored as a Base64 string of its serialized bytes. If serialization
            // yields null, the key is removed rather than keeping an older value.
            byte[] data = SerializeUtil.serialize(value);
            if (data == null) {
                XLog.warn(TAG, "serializable to bytes equals null");
                editor.remove(key);
                memoryCache.remove(memoryKey);
            } else {
                editor.putString(key, Base64Util.encode(data));
                // Memory keeps the object itself, so getSerializable returns this same instance
                // until the cache is cleared.
                memoryCache.put(memoryKey, value);
            }
        }
    }

    public Serializable getSerializable(String key) {
        String memoryKey = namespace + "_" + key;
        Serializable value = (Serializable) memoryCache.get(memoryKey);
        if (value == null) {
            String data = this.prefs.getString(key, null);
            if (data != null) {
                // A null result from deserialize is not cached, so the next call reads the file
                // again.
                value = SerializeUtil.deserialize(Base64Util.decode(data));
                if (value != null) {
                    memoryCache.put(memoryKey, value);
                }
            }
        }
        return value;
    }

    public void clearMemoryCache() {
        // After this, reads go to the file, so puts not yet committed or applied are no longer
        // visible to the getters.
        memoryCache.clear();
    }

    public void apply() {
        if (this.editor != null) {
            // Queues the write asynchronously instead of blocking like commit, then drops the
            // editor.
            this.editor.apply();
            this.editor = null;
        }
    }
}
