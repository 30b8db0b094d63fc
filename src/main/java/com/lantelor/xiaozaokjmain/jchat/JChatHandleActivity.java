/*
 * Extends JChatProHandleActivity unchanged; all behaviour comes from that base activity.
 */
package com.lantelor.xiaozaokjmain.jchat;

import cn.jiguang.share.jchatpro.JChatProHandleActivity;

public class JChatHandleActivity extends JChatProHandleActivity {
}
