/*
 * Lets a WebView host show a file picker through either callback shape, a single Uri or an array
 * of Uris.
 */
package com.lantelor.xiaozaokjmain.filechooser;

import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * A host that lets a web page pick files. The callback must be answered once, with null when
 * nothing was picked.
 */
public interface FileChooserCallback {

    /**
     * The older single-file form.
     */
    void openFileChooser(ValueCallback<Uri> filePathCallback);

    /**
     * Multi-file form: answer with the array of picked Uris.
     */
    void showFileChooser(ValueCallback<Uri[]> filePathCallback);
}
