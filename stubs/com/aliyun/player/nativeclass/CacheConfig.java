// Stand-in for the Aliyun player SDK's CacheConfig (renderer cannot run on this JVM): the play cache settings a player is given.
package com.aliyun.player.nativeclass;

public class CacheConfig {
    public boolean mEnable = false;
    public long mMaxDurationS;
    public String mDir;
    public int mMaxSizeMB;
}
