/*
 * Drives JsonRequestTask against the local backend that TestHost serves, both through the
 * ApiFactory wrappers and by building tasks directly, and checks what reaches a RecordingCallback.
 * Results depend on shared global state: the token saved through XZCommonManager, the bundle
 * update version in ParamsStore and the version that AppConfig caches. The After method therefore
 * clears both the version and its cache for the next test. A success yields a result plus a bundle
 * holding the code and the parsed envelope. A failure yields a bundle with code and msg plus a
 * FailureInfo, and never a result.
 */
package com.lantelor.xiaozaokjmain.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.DynamicFromObject;
import com.google.gson.internal.LinkedTreeMap;
import com.lantelor.backend.BackendServer;
import com.lantelor.xiaozaokjmain.TestHost;
import com.lantelor.xiaozaokjmain.download.ParamsStore;
import com.lantelor.xiaozaokjmain.json.JsonUtils;
import com.lantelor.xiaozaokjmain.net.util.CommonParams;
import com.lantelor.xiaozaokjmain.network.ApiFactory;
import com.lantelor.xiaozaokjmain.network.RecordingCallback;
import com.lantelor.xiaozaokjmain.rn.ji.XZCommonManager;
import com.lantelor.xiaozaokjmain.util.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsonRequestTaskTest {

    @Before
    public void start() {
        TestHost.startMain();
    }

    @After
    public void restoreVersion() {
        // AppConfig keeps its own cached copy of the version, so both the stored value and the
        // cache are reset. Otherwise a later test would still send 2.9.0 in its clientversion
        // header.
        ParamsStore.setBundleUpdateVersion(null);
        AppConfig.resetVersionCache();
    }

    @Test
    public void successHandsBackTheEnvelopeAndItsDataWithTheStoredToken() throws Exception {
        // The token saved here is the one the request must carry in its token header.
        signIn("token-user-1002");
        RecordingCallback answer = new RecordingCallback();
        ApiFactory.getScoreApi().requestScoreList(answer);
        answer.await();

        assertEquals("token-user-1002", TestHost.lastRequest("user/getzaoyiscore").headers.get("token"));
        // The success bundle keeps the whole envelope as a Gson LinkedTreeMap under "map".
        // result.getData gives only the data part, as JSON text that parseMap turns into a second
        // map.
        assertEquals(2000, answer.bundle.getInt("code"));
        assertEquals(Boolean.TRUE, ((LinkedTreeMap<?, ?>) answer.bundle.getSerializable("map")).get("success"));
        LinkedTreeMap<String, Object> data = JsonUtils.parseMap(answer.result.getData());
        // Gson reads every JSON number as a Double, so a whole score compares as 90.0 and not 90.
        assertEquals(90.0, data.get("zaoyiScoreTotal"));
        assertEquals(2, ((List<?>) data.get("list")).size());
    }

    @Test
    public void failuresKeepTheServersCodeAndMessage() throws Exception {
        // No token stored: none is sent, and the server refuses.
        RecordingCallback noToken = new RecordingCallback();
        ApiFactory.getScoreApi().requestScoreList(noToken);
        noToken.await();
        // With no saved token, the header is absent altogether rather than sent empty.
        assertFalse(TestHost.lastRequest("user/getzaoyiscore").headers.containsKey("token"));
        assertFailure(noToken, 3001, "操作失败，请先登录", "请先登录");

        // An unknown token is sent and refused with a different code, 3002, than a missing one,
        // 3001.
        signIn("token-nobody");
        RecordingCallback badToken = new RecordingCallback();
        ApiFactory.getScoreApi().requestScoreList(badToken);
        badToken.await();
        assertFailure(badToken, 3002, "操作失败，登录已失效，请重新登录", "登录已失效，请重新登录");

        // Pay result not known yet: a code below 3000 gets the plain text.
        signIn("token-user-1001");
        RecordingCallback unknown = new RecordingCallback();
        ApiFactory.getFileService().queryByTradeNo("no-such-trade", unknown);
        unknown.await();
        // 1012 is below 3000, so getFailMessage falls back to the generic text, while the bundle's
        // msg still holds the server's wording.
        assertFailure(unknown, 1012, "操作失败，暂未获取到支付结果", "请求失败");

        // A client below the server's minimum version.
        ParamsStore.setBundleUpdateVersion("2.9.0");
        AppConfig.resetVersionCache();
        RecordingCallback tooOld = new RecordingCallback();
        ApiFactory.getScoreApi().requestScoreList(tooOld);
        tooOld.await();
        // Once the cache is reset, the clientversion header carries the version taken from
        // ParamsStore.
        assertEquals("2.9.0", TestHost.lastRequest("user/getzaoyiscore").headers.get("clientversion"));
        assertEquals(1006, tooOld.bundle.getInt("code"));
        // Code 1006 always maps to the fixed upgrade text, whatever message the server sent.
        assertEquals("当前应用版本过低，必须升级后才能继续使用！", tooOld.failure.getFailMessage());

        // A body that is not JSON.
        String file = TestHost.backend().baseUrl().replace("/appapi2/v2_5/", "/files/upgrade.apk");
        RecordingCallback notJson = new RecordingCallback();
        // setupGet returns the task itself, so execute can be chained onto it.
        new JsonRequestTask(notJson).setupGet(file, CommonParams.buildCommonParams()).execute();
        notJson.await();
        // A body that does not parse as JSON ends in a failure with the data-error text.
        assertEquals("数据错误", notJson.failure.getFailMessage());

        // No params: the request can't be sent, and the caller hears so.
        RecordingCallback noParams = new RecordingCallback();
        new JsonRequestTask(noParams).setupGet(file, null).execute();
        // await returns the callback, so the failure can be read in the same expression.
        assertEquals("执行错误#1", noParams.await().failure.getFailMessage());

        // A 404 with a body gives its connection back.
        java.lang.reflect.Field client = HttpRequester.class.getDeclaredField("client");
        client.setAccessible(true);
        okhttp3.ConnectionPool pool = ((okhttp3.OkHttpClient) client.get(ApiFactory.API)).connectionPool();
        // Connections in use are the total minus the idle ones. An unreleased 404 body would hold
        // a connection and raise this count.
        int inUse = pool.connectionCount() - pool.idleConnectionCount();
        RecordingCallback missing = new RecordingCallback();
        // Swapping /files/ for /nobucket/ gives a path the backend answers with a 404 that has a
        // body.
        new JsonRequestTask(missing).setupGet(file.replace("/files/", "/nobucket/"), CommonParams.buildCommonParams()).execute();
        missing.await();
        assertEquals("服务异常", missing.failure.getFailMessage());
        // The count may fall in the meantime but must not rise above what it was before the
        // request.
        assertTrue(pool.connectionCount() - pool.idleConnectionCount() <= inUse);
    }

    @Test
    public void redirect2001IsFollowedAndKeepsTheTokenOnlyOnTheSameOrigin() throws Exception {
        signIn("token-user-1003");
        // The same endpoint under the v2_4 path. The test name shows the backend answers it with
        // code 2001, which the task follows to a new URL.
        String oldVersion = TestHost.backend().baseUrl().replace("/v2_5/", "/v2_4/") + "user/getzaoyiscore";

        RecordingCallback sameOrigin = new RecordingCallback();
        new JsonRequestTask(sameOrigin).setupGet(oldVersion, CommonParams.buildCommonParams()).execute();
        sameOrigin.await();
        assertNull(sameOrigin.failure);
        // The redirect stays on the same origin, so the followed request, which is the last one
        // received, still carries the token.
        assertEquals("token-user-1003", TestHost.lastRequest("user/getzaoyiscore").headers.get("token"));
        assertEquals(640.0, JsonUtils.parseMap(sameOrigin.result.getData()).get("zaoyiScoreTotal"));

        // The server redirects to 127.0.0.1, another host than localhost: the token stays behind.
        RecordingCallback otherOrigin = new RecordingCallback();
        // The first request goes to localhost while the redirect points at 127.0.0.1. The host
        // differs, so the origin differs.
        new JsonRequestTask(otherOrigin).setupGet(oldVersion.replace("127.0.0.1", "localhost"),
                CommonParams.buildCommonParams()).execute();
        otherOrigin.await();
        List<BackendServer.Received> received = TestHost.backend().getReceived();
        // getReceived lists requests in arrival order. The second-to-last entry is therefore the
        // first request at the v2_4 path, and the last one is the followed request.
        BackendServer.Received asked = received.get(received.size() - 2);
        assertTrue(asked.path, asked.path.endsWith("/v2_4/user/getzaoyiscore"));
        assertEquals("token-user-1003", asked.headers.get("token"));
        assertFalse(TestHost.lastRequest("user/getzaoyiscore").headers.containsKey("token"));
        // The followed request arrived without a token, so it fails as not logged in.
        assertFailure(otherOrigin, 3001, "操作失败，请先登录", "请先登录");
    }

    private static void signIn(String token) {
        // Saves the token through the React Native module, wrapped in a DynamicFromObject the way
        // a JS string argument arrives.
        TestHost.module(XZCommonManager.class).saveAccessToken(new DynamicFromObject(token));
    }

    /**
     * A failure must leave result null; the helper then compares the bundle's code and msg and the
     * FailureInfo's text.
     */
    private static void assertFailure(RecordingCallback answer, int code, String msg, String failMessage) {
        assertNull(answer.result);
        assertEquals(code, answer.bundle.getInt("code"));
        assertEquals(msg, answer.bundle.getString("msg"));
        assertEquals(failMessage, answer.failure.getFailMessage());
    }
}
