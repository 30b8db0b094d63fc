/*
 * Drives the background-playback notification from a JS module call through
 * NotificationBroadcastAndSend.PlayService and checks the notification it shows. Hiding it, or
 * coming back to MainActivity, must ask for the service to stop and leave nothing showing.
 * Robolectric only records service starts and stops, so the helpers take each recorded intent,
 * check its class and run the service's lifecycle themselves.
 */
package com.lantelor.xiaozaokjmain.widget.broadcast.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.JavaOnlyMap;
import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.TestHost;
import com.lantelor.xiaozaokjmain.rn.ji.XZCommonManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationBroadcastAndSendTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Forgets the stops asked for so far (MainActivity asks for one on every resume). */
    private void forgetStoppedServices() {
        // The loop body is empty because getNextStoppedService removes each intent it returns;
        // otherwise the loop would never end.
        while (shadowOf(app).getNextStoppedService() != null) {
        }
    }

    /** Android runs the service the app started. */
    private ServiceController<NotificationBroadcastAndSend.PlayService> runStartedService() {
        Intent started = shadowOf(app).getNextStartedService();
        // Fails at once if some other service was started first, instead of running the wrong
        // class.
        assertEquals(NotificationBroadcastAndSend.PlayService.class.getName(), started.getComponent().getClassName());
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, as Android would for
        // the recorded start.
        return Robolectric.buildService(NotificationBroadcastAndSend.PlayService.class, started).create().startCommand(0, 1);
    }

    /** Android stops the service the app asked to stop. */
    private void stopStoppedService(ServiceController<NotificationBroadcastAndSend.PlayService> service) {
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(NotificationBroadcastAndSend.PlayService.class.getName(), stopped.getComponent().getClassName());
        // destroy() runs onDestroy, as Android would once it acts on the stop request checked
        // above.
        service.destroy();
    }

    @Test
    public void jsShowsThePlayingContentAndHidesIt() {
        TestHost.startMain();
        XZCommonManager common = TestHost.module(XZCommonManager.class);

        common.showVideoPlayBackgroundNotification(JavaOnlyMap.of("contentName", "Lesson 3: Fractions",
                "contentSource", "Maths for grade 2", "contentCover", "https://img.example/c3.png"));
        ServiceController<NotificationBroadcastAndSend.PlayService> service = runStartedService();

        List<Notification> shown = notifications().getAllNotifications();
        // Exactly one notification means the service posted once and nothing else was left
        // showing.
        assertEquals(1, shown.size());
        assertEquals("Lesson 3: Fractions", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Maths for grade 2", shown.get(0).extras.getString(Notification.EXTRA_TEXT));

        // Draining here, after the show step, keeps earlier stop requests, such as one from
        // MainActivity's resume, from being taken for the one that hiding asks for.
        forgetStoppedServices();
        common.hideVideoPlayBackgroundNotification();
        stopStoppedService(service);
        assertEquals(0, notifications().size());
    }

    @Test
    public void comingBackToTheAppRemovesTheNotification() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // setup() runs through resume; clearing the recorded starts lets runStartedService find
        // the one the notification call makes.
        shadowOf(app).clearStartedServices();
        TestHost.module(XZCommonManager.class).showVideoPlayBackgroundNotification(
                JavaOnlyMap.of("contentName", "Live: Q&A", "contentSource", "Teacher Wang", "isLiveMode", true));
        ServiceController<NotificationBroadcastAndSend.PlayService> service = runStartedService();
        // Leaving the app, then draining the stop requests the lifecycle has made so far.
        main.pause().stop();
        forgetStoppedServices();

        // Bringing MainActivity back must ask to stop PlayService, which stopStoppedService
        // confirms by class name.
        main.restart().resume();
        stopStoppedService(service);
        assertEquals(0, notifications().size());
    }
}
