// Stand-in for the WeChat OpenSDK's WXAPIFactory (billing; WeChat cannot run here): payments answer user-cancel (errCode -2) unless a test's own answerNextPaid call made the next one answer paid (errCode 0).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;

/**
 * The contract of this stand-in:
 * - sendReq(PayReq) keeps the request (getLastReqForTest) and returns true; other requests
 *   return false.
 * - On the main looper it then answers a PayResp (prepayId and extData of the request) to the
 *   IWXAPIEventHandler last passed to handleIntent by any IWXAPI, as WeChat would by starting
 *   the app's wxapi.WXPayEntryActivity.
 * - If no handler has been passed yet, the answer waits; the next handleIntent delivers it at
 *   once and returns true. handleIntent otherwise returns false (no WeChat answer in the intent).
 */
public class WXAPIFactory {
    private static IWXAPIEventHandler lastHandler;
    private static final List<BaseResp> waiting = new ArrayList<>();
    private static BaseReq lastReq;
    private static boolean nextPaid;

    public static IWXAPI createWXAPI(Context context, String appId) {
        // Context and appId are ignored, whereas the real factory builds an API bound to them.
        return new Api();
    }

    /**
     * Stand-in control: the next payment answers paid (errCode 0).
     */
    public static synchronized void answerNextPaid() {
        nextPaid = true;
    }

    public static synchronized BaseReq getLastReqForTest() {
        return lastReq;
    }

    private static void answer(BaseResp resp) {
        IWXAPIEventHandler handler;
        synchronized (WXAPIFactory.class) {
            handler = lastHandler;
            if (handler == null) {
                waiting.add(resp);
                return;
            }
        }
        handler.onResp(resp);
    }

    private static final class Api implements IWXAPI {
        @Override
        public boolean registerApp(String appId) {
            // Always true without contacting WeChat; the real registerApp registers appId with the
            // WeChat app and can return false.
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq)) {
                return false;
            }
            PayReq payReq = (PayReq) req;
            final PayResp resp = new PayResp();
            resp.prepayId = payReq.prepayId;
            resp.extData = payReq.extData;
            resp.transaction = payReq.transaction;
            synchronized (WXAPIFactory.class) {
                lastReq = req;
                resp.errCode = nextPaid ? 0 : -2;
                nextPaid = false;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    answer(resp);
                }
            });
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            List<BaseResp> answers;
            synchronized (WXAPIFactory.class) {
                lastHandler = handler;
                answers = new ArrayList<>(waiting);
                waiting.clear();
            }
            for (BaseResp resp : answers) {
                handler.onResp(resp);
            }
            return !answers.isEmpty();
        }
    }
}
