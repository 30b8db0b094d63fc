// Stand-in for Xiaomi push SDK's MiPushMessage (push servers): the Serializable message an opened Xiaomi notification carries.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
