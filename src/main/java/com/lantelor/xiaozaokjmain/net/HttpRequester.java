/*
 * Sends asynchronous HTTP GET, form POST and JSON POST requests through OkHttp and reports each
 * outcome to a RequestTask. Each request method builds its URL, headers and body with buildUrl,
 * then derives a client from one shared base client with per-call timeouts and the IPv4-first
 * resolver, and enqueues the call. The callback from newCallback sorts failures into timeout,
 * unknown host, no network or generic cases. It passes the response body as a string only for
 * status 200; every other status or exception goes to onFailure.
 */
package com.lantelor.xiaozaokjmain.net;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.system.ErrnoException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lantelor.xiaozaokjmain.network.callback.HttpApi;
import com.lantelor.xiaozaokjmain.network.callback.NameValueParam;
import com.lantelor.xiaozaokjmain.network.callback.RequestTask;
import com.lantelor.xiaozaokjmain.network.callback.FailureInfo;
import com.lantelor.xiaozaokjmain.network.callback.result.ExceptionFailure;
import com.lantelor.xiaozaokjmain.network.callback.result.StatusCodeFailure;
import com.lantelor.xiaozaokjmain.network.callback.result.TimeoutFailure;
import com.lantelor.xiaozaokjmain.network.callback.result.ListParam;
import com.lantelor.xiaozaokjmain.network.callback.result.PlainParam;
import com.lantelor.xiaozaokjmain.network.callback.result.ObjectParam;
import com.lantelor.xiaozaokjmain.network.callback.result.StringParam;
import com.lantelor.xiaozaokjmain.base.common.debug.XLog;
import com.lantelor.xiaozaokjmain.util.ListUtil;
import com.lantelor.xiaozaokjmain.util.NumberUtil;
import com.lantelor.xiaozaokjmain.util.ValueUtils;
import com.lantelor.xiaozaokjmain.util.config.AppConfig;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dns;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpRequester implements HttpApi {
    private static final String TAG = "wmoi";

    /**
     * Used by the overloads without a timeout, and whenever a caller passes a null timeout.
     */
    private static final int DEFAULT_TIMEOUT_SECONDS = 30;

    /**
     * Base client; each request derives a client from it with newBuilder, so the derived clients
     * share its connection pool and dispatcher while having their own timeouts and resolver.
     */
    private final OkHttpClient client;
    {
        client = new OkHttpClient();
    }

    // IPv4 地址排在前面
    private Dns dns = new Dns() {
        // Resolver that moves IPv4 addresses ahead of IPv6 ones. Each IPv4 address is inserted at
        // index 0, so IPv4 entries end up in reverse order: resolving [v6a, v4a, v4b] gives [v4a,
        // v6a] after two steps and then [v4b, v4a, v6a].
        @NonNull
        @Override
        public List<InetAddress> lookup(@Nullable String host) throws UnknownHostException {
            // OkHttp expects lookup failures as UnknownHostException, so a null host is reported
            // that way too.
            if (host == null) throw new UnknownHostException("hostname == null");
            try {
                List<InetAddress> list = new ArrayList<>();
                for (InetAddress address : InetAddress.getAllByName(host)) {
                    if (address instanceof Inet4Address) {
                        list.add(0, address);
                    } else {
                        list.add(address);
                    }
                }
                return list;
            } catch (NullPointerException e) {
                UnknownHostException unknownHostException =
                        new UnknownHostException(
                                "Broken system behaviour for dns lookup of " + host);
                unknownHostException.initCause(e);
                throw unknownHostException;
            }
        }
    };

    /**
     * Delegates with the default timeout; the params list is passed on to buildUrl, which appends
     * to it.
     */
    @Override
    public void get(String url, List<NameValueParam> params, RequestTask requestTask) {
        get(url, DEFAULT_TIMEOUT_SECONDS, params, requestTask);
    }

    @Override
    public void post(String url, RequestTask requestTask) {
        post(url, DEFAULT_TIMEOUT_SECONDS, requestTask);
    }

    @Override
    public void post(String url, List<NameValueParam> params, RequestTask requestTask) {
        post(url, DEFAULT_TIMEOUT_SECONDS, params, requestTask);
    }

    @Override
    public void get(String url, Integer timeoutSeconds, List<NameValueParam> params, final RequestTask requestTask) {
        // A null timeout falls back to the default; the same value is then used for the write,
        // read, connect and whole-call limits.
        if (timeoutSeconds == null) {
            timeoutSeconds = DEFAULT_TIMEOUT_SECONDS;
        }
        // 网络请求过程
        Request.Builder builder = new Request.Builder();

        // No form builder is passed, so StringParam and ListParam entries are skipped with a
        // warning; only headers and query parameters reach a GET.
        String realUrl = buildUrl(builder, params, url, null);
        // 1. 构建请求体
        Request request = builder
                .url(realUrl)
                .get()
                .build();

        // 2. 构建请求客户端、构建请求任务
        Call call = client.newBuilder()
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .callTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .dns(dns)
                .build()
                .newCall(request);

        // 3. 执行网络请求
        call.enqueue(newCallback("get", realUrl, requestTask));
    }

    @Override
    public void get(String url, RequestTask task) {
        get(url, DEFAULT_TIMEOUT_SECONDS, task);
    }

    @Override
    public void get(String url, Integer timeoutSeconds, RequestTask task) {
        throw new RuntimeException("Method not implemented");
    }

    @Override
    public void post(String url, Integer timeoutSeconds, List<NameValueParam> params, final RequestTask requestTask) {
        if (timeoutSeconds == null) {
            timeoutSeconds = DEFAULT_TIMEOUT_SECONDS;
        }
        // 网络请求过程
        FormBody.Builder formBuilder = new FormBody.Builder();
        Request.Builder requestBuilder = new Request.Builder();
        // One pass over params fills the request headers, the query string and the form fields;
        // the returned URL carries the query parameters.
        String realUrl = buildUrl(requestBuilder, params, url, formBuilder);
        // Built after buildUrl so that the fields it added are included; with no body params this
        // is an empty form.
        FormBody formBody = formBuilder.build();
        // 1. 构建请求体
        Request request = requestBuilder
                .url(realUrl)
                .post(formBody)
                .build();

        // 2. 构建请求客户端
        OkHttpClient client = this.client.newBuilder()
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .callTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .dns(dns)
                .build();
        Call call = client.newCall(request);

        // 3. 执行网络请求
        call.enqueue(newCallback("post", realUrl, requestTask));
    }

    @Override
    public void post(String url, Integer timeoutSeconds, RequestTask task) {
        throw new RuntimeException("Method not implemented");
    }

    @Override
    public void postUpload(String url, Integer timeoutSeconds, List<NameValueParam> params, final String jsonData, final UploadRequestTask requestTask) {
        if (timeoutSeconds == null) {
            timeoutSeconds = DEFAULT_TIMEOUT_SECONDS;
        }
        // 网络请求过程
        FormBody.Builder formBuilder = new FormBody.Builder();
        final Request.Builder requestBuilder = new Request.Builder();
        String realUrl = buildUrl(requestBuilder, params, url, formBuilder);
        String json = ValueUtils.toStringOrDefault(jsonData, "");
        // The body is the JSON text sent with a UTF-8 JSON media type. The form builder passed to
        // buildUrl is used only to collect fields and is not attached to this request.
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                json);
        // 1. 构建请求体
        Request request = requestBuilder
                .url(realUrl)
                .post(requestBody)
                .build();

        // 2. 构建请求客户端
        OkHttpClient client = this.client.newBuilder()
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .callTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .dns(dns)
                .build();
        Call call = client.newCall(request);

        // 3. 执行网络请求
        call.enqueue(newCallback("post", realUrl, requestTask));
    }

    /**
     * Routes each param by its type: PlainParam becomes a header, ObjectParam a query parameter,
     * and StringParam or ListParam a form field. It returns the base URL with the query parameters
     * appended. With null params the base URL is returned unchanged and no version headers are
     * added.
     */
    private String buildUrl(Request.Builder requestBuilder, List<NameValueParam> params, String baseUrl,
                            FormBody.Builder formBuilder) {
        Uri.Builder uriBuilder = Uri.parse(baseUrl).buildUpon();
        if (params != null) {
            // The version Cookie and ver entries are appended to the caller's list before the
            // loop, so they are sent as headers like any PlainParam. The list must accept add, and
            // it keeps these two entries after the call.
            params.add(new PlainParam("Cookie",
                    "ver=" + AppConfig.getVersionName()));
            params.add(new PlainParam("ver", AppConfig.getVersionName()));

            for (NameValueParam param : params) {
                if (param == null) {
                    continue;
                }
                // Each list element becomes a separate field under the same name. A null or empty
                // list still sends that name once with an empty value.
                if (param instanceof ListParam) {
                    final List list = ((ListParam) param).getList();
                    if (formBuilder == null) {
                        XLog.warn(TAG, "Body param not support in this http method, name = "
                                + param.getName());
                        continue;
                    }
                    if (ListUtil.isNullOrEmpty(list)) {
                        formBuilder.add(param.getName(), "");
                        continue;
                    }
                    for (int i = 0; i < list.size(); i++) {
                        Object object = list.get(i);
                        if (object instanceof Number) {
                            // 整数值按 long 提交
                            if (NumberUtil.isWholeNumber((Number) object)) {
                                object = ((Number) object).longValue();
                            }
                        }
                        String value = object.toString();
                        formBuilder.add(param.getName(), value);
                    }
                    continue;
                }
                // Any non-list param with a null value is dropped, whatever its type.
                String value = param.getValue();
                if (value == null) {
                    continue;
                }
                // A param of any type other than these three is ignored without a warning.
                if (param instanceof PlainParam) {
                    requestBuilder.addHeader(param.getName(), value);
                } else if (param instanceof ObjectParam) {
                    uriBuilder.appendQueryParameter(param.getName(), value);
                } else if (param instanceof StringParam) {
                    if (formBuilder == null) {
                        XLog.warn(TAG, "Body param not support in this http method, name = "
                                + param.getName());
                        continue;
                    }
                    formBuilder.add(param.getName(), value);
                }
            }
        }
        return uriBuilder.toString();
    }

    /**
     * Wraps a RequestTask in an OkHttp callback. The instance initializer logs as soon as the
     * callback is created, which is just before enqueue. The methods run on OkHttp's background
     * threads, not the main thread.
     */
    @NonNull
    private Callback newCallback(final String httpMethod, final String url, final RequestTask requestTask) {
        return new Callback() {

            {
                XLog.logVerbose(TAG, url + " " + httpMethod + " request");
            }

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                FailureInfo failureInfo = null;
                // SocketTimeoutException and OkHttp's whole-call timeout both extend
                // InterruptedIOException, so every timeout maps to TimeoutFailure.
                if (e instanceof InterruptedIOException) {
                    failureInfo = new TimeoutFailure(e);
                    XLog.logVerbose(TAG, url + " onFailure 超时");
                } else if (e instanceof UnknownHostException) { // 网络异常
                    failureInfo = new ExceptionFailure(e, "网络异常，请稍后重试");
                    XLog.logVerbose(TAG, url + " onFailure 网络异常，请稍后重试");
                } else if (e instanceof ConnectException) { // 无网络访问权限/网络不可用
                    String msg = e.getMessage(); // 可以获取具体的错误信息
                    // 无网络访问权限/网络不可用
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                            && e.getCause() instanceof ConnectException) {
                        Throwable cause = e.getCause().getCause();
                        if (cause instanceof ErrnoException) {
                            failureInfo = new ExceptionFailure(e, "无网络访问权限/网络不可用");
                        }
                    }
                }
                // Only failures left unclassified above are reported as exceptions; timeouts,
                // unknown hosts and the no-network case are only logged.
                if (failureInfo == null) {
                    failureInfo = new ExceptionFailure(e);
                    XLog.logVerbose(TAG, url + " onFailure");
                    XLog.reportException(e);
                }
                // Only transport failures carry the exception and message in the extras; the
                // failures raised in onResponse send an empty Bundle.
                Bundle extra = new Bundle();
                extra.putSerializable("exception", e);
                extra.putString("msg", "网络错误");
                notifyFailure(requestTask, extra, failureInfo);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    int code = response.code();
                    // Only 200 counts as success, so 204 or a redirect that was not followed
                    // becomes a StatusCodeFailure. The response is closed to release its
                    // connection.
                    if (code != 200) {
                        XLog.logVerbose(TAG, url + " onResponse code = " + code);
                        response.close();
                        notifyFailure(requestTask, new Bundle(),
                                new StatusCodeFailure(code));
                        return;
                    }
                    // string() reads the whole body into memory and closes it.
                    String responseBody = response.body().string();
                    XLog.logVerbose(TAG, url + " onResponse " + " responseBody = " + responseBody);

                    notifySuccess(requestTask, responseBody);
                } catch (Exception e) {
                    XLog.reportException(e);
                    notifyFailure(requestTask, new Bundle(), new ExceptionFailure(e));
                }
            }

        };
    }

    private void notifySuccess(RequestTask requestTask, String responseBody) {
        requestTask.onSuccess(responseBody);
    }

    private void notifyFailure(RequestTask requestTask, Bundle extra, FailureInfo failureInfo) {
        requestTask.onFailure(extra, failureInfo);
    }

}
