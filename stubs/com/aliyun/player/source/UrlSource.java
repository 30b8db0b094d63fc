// Stand-in for the Aliyun player SDK's UrlSource (renderer and VOD server cannot run on this JVM): a local path or URL to play.
package com.aliyun.player.source;

public class UrlSource {

    private String uri;

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
