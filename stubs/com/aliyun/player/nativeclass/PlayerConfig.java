// Stand-in for the Aliyun player SDK's PlayerConfig (renderer cannot run on this JVM): network and buffer settings; the stand-in player uses the timeout and referrer for URL sources.
package com.aliyun.player.nativeclass;

public class PlayerConfig {
    public int mNetworkTimeout = 15000;
    public int mNetworkRetryCount = 2;
    public String mReferrer;
    public int mMaxBufferDuration = 50000;
    public int mHighBufferDuration = 3000;
    public int mStartBufferDuration = 500;
}
