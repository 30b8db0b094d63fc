/*
 * Entry point for VIEW intents that carry a URI. It reads the "target" query parameter and checks
 * that target's own parameters. It then opens the main activity with a Bundle holding a "type"
 * string and a nested "params" Bundle. Missing or malformed input, a failed lookup or a thrown
 * exception falls back to opening the main page with no parameters. For industryDynamic the Bundle
 * is built only after a server lookup by id succeeds. The activity finishes itself once stopped.
 */
package com.lantelor.xiaozaokjmain.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.hzqszx.ddyk.R;
import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.api.course.dto.PushMessage;
import com.lantelor.xiaozaokjmain.json.JsonUtils;
import com.lantelor.xiaozaokjmain.net.response.ApiResponse;
import com.lantelor.xiaozaokjmain.network.ApiFactory;
import com.lantelor.xiaozaokjmain.network.callback.FailureInfo;
import com.lantelor.xiaozaokjmain.network.callback.ResultCallback;
import com.lantelor.xiaozaokjmain.reactbridge.ReactBridgeUtils;
import com.lantelor.xiaozaokjmain.base.common.debug.XLog;
import com.lantelor.xiaozaokjmain.util.ValueUtils;
import com.lantelor.xiaozaokjmain.util2.ToastUtils;

public class TransferActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String LOG_TAG = "ta";

    private static void openMainPage(Activity activity) {
        MainActivity.start(activity);
    }

    /**
     * The error and default fallbacks both end in the same plain main-page launch, so the two
     * paths behave identically and differ only in where they are called.
     */
    private static void openMainPageOnError(Activity activity) {
        openMainPage(activity);
    }

    private static void openMainPageDefault(Activity activity) {
        openMainPage(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);
        Intent intent = getIntent();
        String action = intent.getAction();
        try {
            // Intents with any other action open nothing; the activity stays on its layout until
            // it is stopped.
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    // A URI without a target parameter is not treated as an error; it opens the
                    // main page the default way.
                    String target = uri.getQueryParameter("target");
                    if (target == null) {
                        openMainPageDefault(this);
                    } else {
                        handleTarget(this, target, uri);
                    }
                } else {
                    openMainPageDefault(this);
                }
            }
        } catch (Exception e) {
            // Exceptions thrown while a target is being handled are reported and routed to the
            // main page, for example Uri.parse receiving a null url when the h5 link has no url
            // parameter.
            XLog.reportException(e);
            openMainPageOnError(this);
        }

    }

    /**
     * Finishing in onStop ends this activity once MainActivity covers it, so returning later does
     * not land back here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }

    private static void openMainPageWithParams(Activity activity, Bundle params) {
        MainActivity.startWithTransfer(activity, params);
    }

    private static void handleTarget(Activity activity, String target, Uri uri) {
        Bundle params;
        Bundle extendedParams;
        switch (target) {
            case "h5":
                String url = uri.getQueryParameter("url");
                Uri web = Uri.parse(url);

                // Only allow pages with the API scheme whose last two host labels match the API host
                Uri allowedUri = Uri.parse("https://app.lessons.example/appapi2/v2_5/");
                String webScheme = web.getScheme();
                // A URI with no host becomes an empty string here, which later splits into a
                // single label and fails the length check.
                String webHost = ValueUtils.toStringOrDefault(web.getHost(), "");
                String[] webHostArr = webHost.split("\\.");
                String[] allowedHostArr = ValueUtils.toStringOrDefault(allowedUri.getHost(), "").split("\\.");
                // The scheme is compared case-insensitively, and only the last two dot-separated
                // host labels must match the allowed host. With allowed labels a.b.c, the host
                // x.b.c or b.c passes, q.c fails, and a single-label or empty host is rejected
                // because it has fewer than two parts.
                if (webScheme == null || !webScheme.equalsIgnoreCase(allowedUri.getScheme()) || webHostArr.length < 2 || allowedHostArr.length < 2 || !ValueUtils.isEqual(webHostArr[webHostArr.length - 1], allowedHostArr[allowedHostArr.length - 1]) || !ValueUtils.isEqual(webHostArr[webHostArr.length - 2], allowedHostArr[allowedHostArr.length - 2])) {
                    openMainPageDefault(activity);
                    return;
                }

                // The nested Bundle is the per-type payload; for h5 it carries the original url
                // string unchanged.
                params = new Bundle();
                extendedParams = new Bundle();
                params.putString("type", "h5");
                params.putBundle("params", extendedParams);
                extendedParams.putString("url", url);
                openMainPageWithParams(activity, params);
                break;
            case "main":
                openMainPage(activity);
                break;
            case "OfflineClassDetail":
                String courseId = uri.getQueryParameter("id");
                XLog.logVerbose(LOG_TAG, "target = " + target + ", courseId = " + courseId);
                if (courseId == null) {
                    openMainPageOnError(activity);
                    return;
                }
                try {
                    // Parsing and then re-stringifying normalises the id, so "0042" or "+42"
                    // becomes "42". Non-numeric text, or a value outside the long range, throws
                    // NumberFormatException and goes to the error page.
                    long courseIdL = Long.parseLong(courseId);
                    params = new Bundle();
                    extendedParams = new Bundle();
                    params.putString("type", "OfflineClassDetail");
                    params.putBundle("params", extendedParams);
                    extendedParams.putString("id", String.valueOf(courseIdL));
                    openMainPageWithParams(activity, params);
                } catch (NumberFormatException ex) {
                    openMainPageOnError(activity);
                }
                break;
            case "industryDynamic":
                String industryDynamicId = uri.getQueryParameter("id");
                XLog.logVerbose(LOG_TAG, "target = " + target + ", id = " + industryDynamicId);
                if (industryDynamicId == null) {
                    openMainPageOnError(activity);
                    return;
                }
                try {
                    final long id = Long.parseLong(industryDynamicId);
                    // The main page is opened only from inside the callback, once the item with
                    // this id has been fetched. id is final so that the callback can capture it.
                    ApiFactory.getFileService().queryIndustryNewsById(id, new ResultCallback() {
                        @Override
                        public void onSuccess(Bundle callerParams, ApiResponse model) {
                            // If the response data yields no PushMessage, the error page opens
                            // instead of a half-filled payload.
                            PushMessage pushMessage = JsonUtils.fromJson(model.getData(), PushMessage.class);
                            if (pushMessage == null) {
                                openMainPageOnError(activity);
                                return;
                            }
                            Bundle params = new Bundle();
                            Bundle extendedParams = new Bundle();
                            params.putString("type", "industryDynamic");
                            params.putBundle("params", extendedParams);
                            extendedParams.putString("id", String.valueOf(id));
                            // The type, page url and share data all come from the fetched item.
                            // shareVo is turned into a map and then into a Bundle so that it can
                            // travel in the extras.
                            extendedParams.putInt("type", pushMessage.getType());
                            extendedParams.putString("url", pushMessage.getH5Url());
                            extendedParams.putBundle("shareVo", ReactBridgeUtils.mapToBundle(JsonUtils.toMapFromObject(pushMessage.getShareVo())));
                            openMainPageWithParams(activity, params);
                        }

                        @Override
                        public void onFailure(Bundle callerParams, FailureInfo failureInfo) {
                            openMainPageOnError(activity);
                        }
                    });
                } catch (NumberFormatException ex) {
                    openMainPageOnError(activity);
                }
                break;
            case "document":
                String documentId = uri.getQueryParameter("id");
                XLog.logVerbose(LOG_TAG, "target = " + target + ", id = " + documentId);
                if (documentId == null) {
                    openMainPageOnError(activity);
                    return;
                }
                try {
                    long documentIdL = Long.parseLong(documentId);
                    params = new Bundle();
                    extendedParams = new Bundle();
                    params.putString("type", "document");
                    params.putBundle("params", extendedParams);
                    extendedParams.putString("id", String.valueOf(documentIdL));
                    // Unlike the other id-based targets, document also sends a fixed int type of 6
                    // in its payload.
                    extendedParams.putInt("type", 6);
                    openMainPageWithParams(activity, params);
                } catch (NumberFormatException ex) {
                    openMainPageOnError(activity);
                }
                break;
            case "course":
                String id = uri.getQueryParameter("id");
                String playTime = uri.getQueryParameter("playTime");
                XLog.logVerbose(LOG_TAG, "target = " + target + ", id = " + id + ", playTimeStr = " + playTime);
                if (id == null) {
                    openMainPageOnError(activity);
                    return;
                }
                try {
                    long idL = Long.parseLong(id);
                    params = new Bundle();
                    extendedParams = new Bundle();
                    // Same shape as OfflineClassDetail: the normalised string id is sent under the
                    // type "course".
                    params.putString("type", "course");
                    params.putBundle("params", extendedParams);
                    extendedParams.putString("id", String.valueOf(idL));
                    openMainPageWithParams(activity, params);
                } catch (NumberFormatException ex) {
                    openMainPageOnError(activity);
                }
                break;
            case "technicsVideo":
                String technicsIdStr = uri.getQueryParameter("technicsId");
                String playTimeStr = uri.getQueryParameter("playTime");
                XLog.logVerbose(LOG_TAG, "target = " + target + ", technicsIdStr = " + technicsIdStr + ", playTimeStr = " + playTimeStr);
                if (technicsIdStr == null) {
                    openMainPageOnError(activity);
                    return;
                }
                try {
                    long technicsId = Long.parseLong(technicsIdStr);
                    params = new Bundle();
                    extendedParams = new Bundle();
                    // The outgoing type is "technics" rather than the incoming target name, and
                    // technicsId is sent under the key "id".
                    params.putString("type", "technics");
                    params.putBundle("params", extendedParams);
                    extendedParams.putString("id", String.valueOf(technicsId));
                    openMainPageWithParams(activity, params);
                } catch (NumberFormatException ex) {
                    openMainPageOnError(activity);
                }
                break;
            case "gotoPage":
                // These values are not validated: page, params and navigateType are forwarded as
                // raw strings, and any of them is null if the URI lacks it.
                String page = uri.getQueryParameter("page");
                String pageParams = uri.getQueryParameter("params");
                String navigateType = uri.getQueryParameter("navigateType");

                params = new Bundle();
                extendedParams = new Bundle();

                params.putString("type", "gotoPage");
                params.putBundle("params", extendedParams);
                extendedParams.putString("page", page);
                extendedParams.putString("params", pageParams);
                extendedParams.putString("navigateType", navigateType);

                openMainPageWithParams(activity, params);
                break;
            default:
                // Unknown targets show a long toast and then fall back to the plain main page.
                ToastUtils.showLong("版本过低无法查看该内容，请升级后重试");
                openMainPageDefault(activity);
                break;
        }
    }

    @Override
    public void onClick(View view) {
    }
}
