/*
 * Parses envelopes with ApiResponse.getInstance and checks which text getFailMessage picks for
 * each kind of code, and that an envelope with no data still keeps its code and message.
 */
package com.lantelor.xiaozaokjmain.net.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiResponseTest {

    @Test
    public void failMessageForEachKindOfCode() {
        // With no code at all, the result is the numbered error text rather than any success or
        // failure text.
        assertEquals("请求出错#2", failMessage("{\"message\":\"x\",\"success\":false}"));
        assertEquals("请求成功", failMessage("{\"code\":2000,\"message\":\"x\",\"success\":true}"));
        assertEquals("当前应用版本过低，必须升级后才能继续使用！", failMessage("{\"code\":1006,\"message\":\"x\"}"));
        assertEquals("请求失败#3", failMessage("{\"code\":-1,\"message\":\"x\"}"));
        // From 3000 up, the server's own message is used. An empty message instead falls back to a
        // numbered generic text, and 2999 gets the generic text without a number.
        assertEquals("余额不足", failMessage("{\"code\":3005,\"message\":\"余额不足\"}"));
        assertEquals("请求失败#2", failMessage("{\"code\":3005,\"message\":\"\"}"));
        assertEquals("请求失败", failMessage("{\"code\":2999,\"message\":\"x\"}"));
    }

    @Test
    public void answerWithoutDataKeepsItsCodeAndMessage() {
        // No data key, so getData is null, while code and message are still parsed.
        ApiResponse response = ApiResponse.getInstance("{\"code\":1006,\"message\":\"请升级\",\"success\":false}");

        assertNull(response.getData());
        assertEquals(Integer.valueOf(1006), response.getCode());
        assertEquals("请升级", response.getMessage());
    }

    private static String failMessage(String json) {
        return ApiResponse.getInstance(json).getFailMessage();
    }
}
