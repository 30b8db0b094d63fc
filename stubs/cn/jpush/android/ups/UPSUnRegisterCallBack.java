// Stand-in for JPush UPS's UPSUnRegisterCallBack (push servers): answer to JPushUPSManager.unRegisterToken.
package cn.jpush.android.ups;

public interface UPSUnRegisterCallBack {
    void onResult(TokenResult result);
}
