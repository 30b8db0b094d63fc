package com.lantelor.xiaozaokjmain.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.react.bridge.ReadableMap;
import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.TestHost;
import com.lantelor.xiaozaokjmain.rn.ji.JavaInterfaceForReactNative;
import com.lantelor.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TransferActivityTest {

    /**
     * One MainActivity lives for the whole test, so several links can be delivered to the same
     * instance in turn.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static TransferActivity open(String link) {
        // A null link gives a VIEW intent with no data at all, one of the bad cases below.
        Intent intent = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
        return Robolectric.buildActivity(TransferActivity.class, intent).setup().get();
    }

    /** The page the link opened, handed to the running MainActivity as Android does (SINGLE_TOP). */
    private Intent deliver(TransferActivity transfer) {
        // getNextStartedActivity removes the recorded Intent, so each transfer can be delivered
        // only once.
        Intent started = shadowOf(transfer).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        main.newIntent(started);
        return started;
    }

    /** The data of the fromH5ToApp event the link made, or null when it made none. */
    private Map<String, Object> sent(String link) {
        // Events pile up within a test, so the count taken before the link is the index its event
        // would get. If the count has not grown, the link made no event and the method returns
        // null.
        int before = TestHost.events("fromH5ToApp").size();
        deliver(open(link));
        List<Object> events = TestHost.events("fromH5ToApp");
        return events.size() == before ? null : ((ReadableMap) events.get(before)).toHashMap();
    }

    /**
     * params alternate key and value. For example, event("course", "id", "5") gives {type=course,
     * params={id=5}}. Keys must be Strings, and an odd count runs off the array.
     */
    private static Map<String, Object> event(String type, Object... params) {
        Map<String, Object> inner = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            inner.put((String) params[i], params[i + 1]);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("type", type);
        data.put("params", inner);
        return data;
    }

    @Test
    public void linkSendsFromH5ToAppThroughMainActivity() {
        ActivityController<TransferActivity> transfer = Robolectric.buildActivity(TransferActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ddyk://open?target=OfflineClassDetail&id=12"))).setup();
        deliver(transfer.get());

        List<Object> events = TestHost.events("fromH5ToApp");
        assertEquals(1, events.size());
        assertEquals(event("OfflineClassDetail", "id", "12"), ((ReadableMap) events.get(0)).toHashMap());
        // The transfer page closes once the main page covers it.
        transfer.pause().stop();
        assertTrue(transfer.get().isFinishing());
    }

    @Test
    public void eachTargetSendsItsOwnParams() {
        assertEquals(event("h5", "url", "https://m.lessons.example/page/1"),
                sent("ddyk://open?target=h5&url=https%3A%2F%2Fm.lessons.example%2Fpage%2F1"));
        // Numbers come back from ReadableMap.toHashMap as doubles, so the document target's fixed
        // type appears as 6.0.
        assertEquals(event("document", "id", "7", "type", 6.0), sent("ddyk://open?target=document&id=7"));
        // playTime is dropped here and below. technicsVideo becomes "technics", with technicsId
        // renamed to id.
        assertEquals(event("course", "id", "5"), sent("ddyk://open?target=course&id=5&playTime=30"));
        assertEquals(event("technics", "id", "9"), sent("ddyk://open?target=technicsVideo&technicsId=9&playTime=3"));
        // The gotoPage params stay the decoded JSON text rather than a parsed map. navigateType is
        // always present, and is null when the link has none.
        assertEquals(event("gotoPage", "page", "Mine", "params", "{\"a\":1}", "navigateType", null),
                sent("ddyk://open?target=gotoPage&page=Mine&params=%7B%22a%22%3A1%7D"));
        // Plain starts of the main page: no event.
        assertNull(sent("ddyk://open?target=main"));
        // An h5 link on another host, or over plain http, sends nothing; only the https link on
        // the expected host produces an event.
        assertNull(sent("ddyk://open?target=h5&url=https%3A%2F%2Fother.example%2Fpage"));
        assertNull(sent("ddyk://open?target=h5&url=http%3A%2F%2Fm.lessons.example%2Fpage"));

        // A long, such as a time in ms, reaches JS whole.
        Bundle params = new Bundle();
        // 1700000000000 is far above Integer.MAX_VALUE, so any int conversion would corrupt it. As
        // a double it is exactly 1.7E12.
        params.putLong("at", 1700000000000L);
        // startWithTransfer skips TransferActivity and puts the Bundle straight into
        // MainActivity's intent. That is why "at" sits at the top of the event rather than under
        // params.
        MainActivity.startWithTransfer(main.get(), params);
        main.newIntent(shadowOf(main.get()).getNextStartedActivity());
        assertEquals(1.7E12, ((ReadableMap) last(TestHost.events("fromH5ToApp"))).toHashMap().get("at"));
    }

    @Test
    public void eventWaitsForRnInitSuccessWhileReactIsNotReady() throws Exception {
        // The stand-in has React ready at once; on a device the bundle still loads when a cold start
        // handles its link. MainActivity is put in that state.
        java.lang.reflect.Field reactReady = MainActivity.class.getDeclaredField("reactReady");
        reactReady.setAccessible(true);
        reactReady.setBoolean(main.get(), false);

        deliver(open("ddyk://open?target=course&id=5"));
        assertTrue(TestHost.events("fromH5ToApp").isEmpty());

        // The event goes out only after rnInitSuccess and a run of the main looper; asserting
        // before the idle would still see no events.
        TestHost.module(JavaInterfaceForReactNative.class).rnInitSuccess();
        shadowOf(Looper.getMainLooper()).idle();

        List<Object> events = TestHost.events("fromH5ToApp");
        assertEquals(1, events.size());
        assertEquals(event("course", "id", "5"), ((ReadableMap) events.get(0)).toHashMap());
    }

    @Test
    public void industryDynamicSendsTheItemFetchedFromTheBackend() throws Exception {
        final TransferActivity transfer = open("ddyk://open?target=industryDynamic&id=1");
        // industryDynamic must fetch the item first, so MainActivity starts only after the
        // response. peek waits for that start without consuming the Intent that deliver takes.
        TestHost.idleUntil(() -> shadowOf(transfer).peekNextStartedActivity() != null);
        deliver(transfer);

        // The newest backend request is this link's lookup, carrying the link's id.
        BackendServer.Received request = last(TestHost.backend().getReceived());
        assertTrue(request.path.endsWith("/find/getindustrynewsbyid"));
        assertEquals("1", request.param("id"));
        Map<String, Object> shareVo = new HashMap<>();
        shareVo.put("shareH5Url", "https://app.example/h5/industrynews/1");
        shareVo.put("shareTitle", "数控机床行业上半年产量同比增长");
        shareVo.put("shareCover", "https://app.example/static/news/1.jpg");
        shareVo.put("shareDesc", "据行业协会统计，上半年国内数控机床产量保持增长，高端五轴机床");
        List<Object> events = TestHost.events("fromH5ToApp");
        // The event joins the link id with fetched data: a numeric type 1.0, url taken from
        // shareH5Url, and the four share fields under shareVo.
        assertEquals(event("industryDynamic", "id", "1", "type", 1.0,
                        "url", "https://app.example/h5/industrynews/1", "shareVo", shareVo),
                ((ReadableMap) events.get(0)).toHashMap());

        // An item the backend doesn't have opens the main page without an event.
        final TransferActivity missing = open("ddyk://open?target=industryDynamic&id=99");
        TestHost.idleUntil(() -> shadowOf(missing).peekNextStartedActivity() != null);
        // Null extras means a plain start. The count staying at 1 confirms the missing item sent
        // no event.
        assertNull(deliver(missing).getExtras());
        assertEquals(1, TestHost.events("fromH5ToApp").size());
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    @Test
    public void unknownTargetToastsAndOpensTheMainPage() {
        Intent started = deliver(open("ddyk://open?target=liveRoom&id=3"));

        assertEquals("版本过低无法查看该内容，请升级后重试", ShadowToast.getTextOfLatestToast());
        assertNull(started.getExtras());
        assertTrue(TestHost.events("fromH5ToApp").isEmpty());
    }

    @Test
    public void badOrMissingIdOpensTheMainPage() {
        // The links are: non-numeric id, missing id, empty id, non-numeric technicsId, no target,
        // and no data at all.
        for (String link : new String[]{"ddyk://open?target=OfflineClassDetail&id=abc",
                "ddyk://open?target=document", "ddyk://open?target=course&id=",
                "ddyk://open?target=technicsVideo&technicsId=x", "ddyk://open", null}) {
            TransferActivity transfer = open(link);
            // No delivery here: null extras on the started Intent already mean no event can
            // follow. Passing link as the assertion message names the failing case.
            Intent started = shadowOf(transfer).getNextStartedActivity();
            assertNotNull(link, started);
            assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
            assertNull(link, started.getExtras());
        }
    }
}
