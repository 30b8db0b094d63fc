// Stand-in for the Aliyun player SDK's InfoCode (renderer cannot run on this JVM): the kinds of progress info a player reports.
package com.aliyun.player.bean;

/**
 * The SDK's InfoCode also has LoopingStart and others.
 */
public enum InfoCode {
    BufferedPosition,
    CurrentPosition
}
