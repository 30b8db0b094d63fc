// Stand-in for the Aliyun player SDK's AliPlayerFactory (renderer and VOD server cannot run on this JVM): makes the stand-in AliPlayer.
package com.aliyun.player;

import android.content.Context;

public class AliPlayerFactory {

    public static AliPlayer createAliPlayer(Context context) {
        return new AliPlayer();
    }
}
