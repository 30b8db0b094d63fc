// Stand-in for JPush UPS's UPSRegisterCallBack (push servers): answer to JPushUPSManager.registerToken.
package cn.jpush.android.ups;

public interface UPSRegisterCallBack {
    void onResult(TokenResult result);
}
