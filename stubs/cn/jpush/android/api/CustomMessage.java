// Stand-in for JPush's CustomMessage (push servers): a custom (in-app) message; the app reads its extras.
package cn.jpush.android.api;

public class CustomMessage {
    public String extra;
}
