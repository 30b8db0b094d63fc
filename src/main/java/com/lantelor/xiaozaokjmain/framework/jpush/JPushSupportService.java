/*
 * Extends JPush's JCommonService unchanged, so all behaviour comes from the SDK base class.
 */
package com.lantelor.xiaozaokjmain.framework.jpush;

import cn.jpush.android.service.JCommonService;

public class JPushSupportService extends JCommonService {
}
