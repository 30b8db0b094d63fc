/*
 * Tests the push glue. JS calls through JavaInterfaceForReactNative set and clear the alias and
 * tags on JPushInterface, whose state the tests read back. Busy error codes make the service retry
 * after a wait. Opened notifications start MainActivity, are reported to JPush with their
 * platform, and reach JS as subscribeReceiveOpenNotification events. A notification opened before
 * React is ready is held until rnInitSuccess. JPushInterface keeps an error code for its next
 * call, so @After sets it back to success.
 */
package com.lantelor.xiaozaokjmain.framework.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReadableMap;
import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.TestHost;
import com.lantelor.xiaozaokjmain.rn.ji.JavaInterfaceForReactNative;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyJPushMessageServiceTest {

    @After
    public void answerSuccessAgain() {
        // A test that ends with a failure code set would otherwise fail the next test's first
        // call.
        JPushInterface.setNextErrorCode(0);
    }

    private static JavaInterfaceForReactNative bridge() {
        return TestHost.module(JavaInterfaceForReactNative.class);
    }

    private static MyJPushMessageService service() {
        // Builds and creates a new service each time it is called.
        return Robolectric.buildService(MyJPushMessageService.class).create().get();
    }

    private static void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS);
    }

    /**
     * Reads the extras map of the last event sent to JS under this name; earlier events with the
     * same name are ignored.
     */
    private static Map<String, Object> extrasOfLast(String event) {
        List<Object> sent = TestHost.events(event);
        return (Map<String, Object>) ((ReadableMap) sent.get(sent.size() - 1)).toHashMap().get("extras");
    }

    @Test
    public void jsSetsAndDeletesAliasAndSetsAndCleansTags() {
        TestHost.startMain();

        bridge().jPushSetAlias("user-7");
        // The 3.0 is dropped; only the strings become tags, as the asserted set shows.
        bridge().jPushSetTags(JavaOnlyArray.of("vip", 3.0, "grade2"));
        // One idle of the main looper lets the queued alias and tag work run.
        ShadowLooper.idleMainLooper();
        assertEquals("user-7", JPushInterface.getAliasForTest());
        assertEquals(new HashSet<>(Arrays.asList("vip", "grade2")), JPushInterface.getTagsForTest());

        bridge().jPushDeleteAlias();
        bridge().jPushCleanTags();
        ShadowLooper.idleMainLooper();
        assertNull(JPushInterface.getAliasForTest());
        assertEquals(Collections.emptySet(), JPushInterface.getTagsForTest());
    }

    @Test
    public void busyAliasAndTagsAreRetriedAfterTheirWait() throws InterruptedException {
        TestHost.startMain();
        bridge().jPushDeleteAlias();
        bridge().jPushCleanTags();
        // setNextErrorCode fails only the next call: 6002 fails the alias set and 6021 the tag
        // set.
        JPushInterface.setNextErrorCode(6002);
        bridge().jPushSetAlias("user-7");
        JPushInterface.setNextErrorCode(6021);
        bridge().jPushSetTags(JavaOnlyArray.of("vip"));
        ShadowLooper.idleMainLooper();
        // Success again, so the retries go through.
        JPushInterface.setNextErrorCode(0);
        // Straight after the failure no alias is set, because the retry is still waiting.
        assertNull(JPushInterface.getAliasForTest());

        // idleUntil lets real time pass while it idles, so the delayed retries can fire.
        TestHost.idleUntil(() -> "user-7".equals(JPushInterface.getAliasForTest())
                && JPushInterface.getTagsForTest().contains("vip"));
        assertEquals("user-7", JPushInterface.getAliasForTest());
        assertEquals(Collections.singleton("vip"), JPushInterface.getTagsForTest());
    }

    @Test
    public void aNewAliasDropsThePendingRetryAndTagsAreNotRetriedFor6022() throws InterruptedException {
        TestHost.startMain();
        bridge().jPushCleanTags();
        JPushInterface.setNextErrorCode(6002);
        // The failed alias "old" leaves a retry pending.
        bridge().jPushSetAlias("old");
        ShadowLooper.idleMainLooper();
        // 6022 is a retry code for aliases only.
        JPushInterface.setNextErrorCode(6022);
        bridge().jPushSetTags(JavaOnlyArray.of("grade2"));
        ShadowLooper.idleMainLooper();
        JPushInterface.setNextErrorCode(0);
        // Setting "new" has to drop the pending retry of "old", or "old" would overwrite it once
        // the wait is over.
        bridge().jPushSetAlias("new");

        // Past the 5 s wait of both, nothing comes back.
        long end = System.nanoTime() + 7_000_000_000L;
        // The loop ends early if the alias changes or a tag appears, so the asserts below catch a
        // late retry.
        while (System.nanoTime() < end && "new".equals(JPushInterface.getAliasForTest())
                && JPushInterface.getTagsForTest().isEmpty()) {
            // The retries wait in real time, so the loop sleeps before idling again.
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("new", JPushInterface.getAliasForTest());
        assertEquals(Collections.emptySet(), JPushInterface.getTagsForTest());
    }

    @Test
    public void openedNotificationStartsMainActivityReportsItAndTellsJs() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        NotificationMessage message = new NotificationMessage();
        message.msgId = "msg-1";
        // The platform is reported back with the open and is checked as a byte below.
        message.platform = 1;
        message.notificationTitle = "New lesson";
        message.notificationContent = "Lesson 3 is out";
        message.notificationExtras = "{\"msg\":\"lesson\",\"courseId\":\"c3\"}";

        // The open starts MainActivity with the message in the JMessageExtra extra, its id under
        // msg_id.
        service().onNotifyMessageOpened(app, message);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("JMessageExtra").contains("\"msg_id\":\"msg-1\""));
        // Handing the intent to the running activity is what reports the open and sends the event.
        main.newIntent(started);
        // The reports map each message id to its platform byte, 1 here.
        assertEquals(Byte.valueOf((byte) 1), JPushInterface.getOpenedReportsForTest().get("msg-1"));
        Map<String, Object> extras = extrasOfLast("subscribeReceiveOpenNotification");
        assertEquals("lesson", extras.get("msg"));
        assertEquals("c3", extras.get("courseId"));
    }

    @Test
    public void notificationOpenedBeforeReactIsReadyIsSentAfterRnInitSuccess() {
        ReactInstanceManager manager = ((ReactApplication) RuntimeEnvironment.getApplication())
                .getReactNativeHost().getReactInstanceManager();
        NotificationMessage message = new NotificationMessage();
        message.msgId = "msg-2";
        message.notificationExtras = "{\"msg\":\"cold start\"}";
        service().onNotifyMessageOpened(RuntimeEnvironment.getApplication(), message);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        // While the context is loading the activity cannot send the event, so the notification is
        // held.
        manager.setContextLoadingForTest(true);
        Robolectric.buildActivity(MainActivity.class, started).setup();
        manager.setContextLoadingForTest(false);
        // Two seconds pass with nothing sent: the held notification waits for rnInitSuccess, not
        // for a timer.
        idle(2);
        assertEquals(0, TestHost.events("subscribeReceiveOpenNotification").size());

        // rnInitSuccess releases the held notification within half a second.
        bridge().rnInitSuccess();
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("cold start", extrasOfLast("subscribeReceiveOpenNotification").get("msg"));
    }

    @Test
    public void miPushNotificationIsReportedAndSentToJs() {
        MiPushMessage message = new MiPushMessage();
        // The MiPush content carries the message id, the platform under rom_type and the extras
        // under m_content.n_extras.
        message.setContent("{\"_jmsgid_\":\"mi-1\",\"rom_type\":1,\"m_content\":{\"n_extras\":{\"msg\":\"from xiaomi\"}}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("key_message", message);

        // The key_message extra takes the same report-and-send path without going through the
        // JPush service.
        Robolectric.buildActivity(MainActivity.class, intent).setup();

        assertEquals(Byte.valueOf((byte) 1), JPushInterface.getOpenedReportsForTest().get("mi-1"));
        assertEquals("from xiaomi", extrasOfLast("subscribeReceiveOpenNotification").get("msg"));
    }

    @Test
    public void notificationWithoutMsgIsReportedButNotSentToJs() {
        NotificationMessage message = new NotificationMessage();
        message.msgId = "msg-3";
        message.platform = 2;
        // Extras with no msg key.
        message.notificationExtras = "{\"courseId\":\"c3\"}";
        service().onNotifyMessageOpened(RuntimeEnvironment.getApplication(), message);

        Robolectric.buildActivity(MainActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();

        // The open is still reported, with platform 2.
        assertEquals(Byte.valueOf((byte) 2), JPushInterface.getOpenedReportsForTest().get("msg-3"));
        assertEquals(0, TestHost.events("subscribeReceiveOpenNotification").size());
    }

    @Test
    public void customMessageIsSentToJs() {
        TestHost.startMain();
        CustomMessage message = new CustomMessage();
        message.extra = "{\"type\":\"refresh\"}";

        // Custom messages go to JS with the extras as the raw JSON string, not parsed into a map.
        service().onMessage(RuntimeEnvironment.getApplication(), message);

        List<Object> sent = TestHost.events("subscribeReceiveCustomMsg");
        assertEquals(1, sent.size());
        assertEquals("{\"type\":\"refresh\"}", ((ReadableMap) sent.get(0)).toHashMap().get("extras"));
    }
}
