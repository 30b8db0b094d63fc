// Replaces Luban's OnCompressListener (Luban is not served; Luban.java here is a small working compressor): the answers of a launch, on the main looper.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
