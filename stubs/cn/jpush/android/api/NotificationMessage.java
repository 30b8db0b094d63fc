// Stand-in for JPush's NotificationMessage (push servers): the notification fields the app reads.
package cn.jpush.android.api;

public class NotificationMessage {
    public String msgId;
    public byte platform;
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;
}
