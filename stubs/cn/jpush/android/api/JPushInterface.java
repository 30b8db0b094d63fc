// Stand-in for JPush's JPushInterface (push servers): keeps alias, tags, stopped state and opened reports in static state a test can read, and answers alias/tag operations on the main looper through the app's JPushMessageService.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.service.JPushMessageService;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Alias and tag answers go to every service the app's manifest declares for the action
 * cn.jpush.android.intent.SERVICE_MESSAGE; each is built with its no-argument constructor.
 * setNextErrorCode (stand-in control) makes the following operations fail with that code, and
 * leave alias and tags as they were, until it is set back to 0.
 */
public class JPushInterface {
    private static final String SERVICE_MESSAGE = "cn.jpush.android.intent.SERVICE_MESSAGE";

    private static String alias;
    private static Set<String> tags = new LinkedHashSet<>();
    private static boolean pushStopped;
    private static String registrationId;
    private static int nextErrorCode;
    private static final Map<String, Byte> openedReports = new LinkedHashMap<>();

    /**
     * JPush turns its debug logging on or off with this flag; this stub ignores it.
     */
    public static void setDebugMode(boolean debug) {
    }

    public static void setSmartPushEnable(Context context, boolean enable) {
    }

    public static synchronized void resumePush(Context context) {
        pushStopped = false;
    }

    public static synchronized void stopPush(Context context) {
        pushStopped = true;
    }

    public static synchronized boolean isPushStopped(Context context) {
        return pushStopped;
    }

    /**
     * Made on first use, as JPush's server would assign one on first registration.
     */
    public static synchronized String getRegistrationID(Context context) {
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
        }
        return registrationId;
    }

    /**
     * Here and in the three methods below, sequence is ignored, so the answer carries none, unlike
     * JPush, whose JPushMessage hands the caller's sequence back through getSequence.
     */
    public static synchronized void setAlias(Context context, int sequence, String newAlias) {
        if (nextErrorCode == 0) {
            alias = newAlias;
        }
        answer(context, true, new JPushMessage(newAlias, null, nextErrorCode));
    }

    public static synchronized void deleteAlias(Context context, int sequence) {
        if (nextErrorCode == 0) {
            alias = null;
        }
        answer(context, true, new JPushMessage(null, null, nextErrorCode));
    }

    public static synchronized void setTags(Context context, int sequence, Set<String> newTags) {
        Set<String> given = new LinkedHashSet<>(newTags);
        if (nextErrorCode == 0) {
            tags = new LinkedHashSet<>(given);
        }
        answer(context, false, new JPushMessage(null, given, nextErrorCode));
    }

    public static synchronized void cleanTags(Context context, int sequence) {
        if (nextErrorCode == 0) {
            tags = new LinkedHashSet<>();
        }
        answer(context, false, new JPushMessage(null, null, nextErrorCode));
    }

    /**
     * JPush sends this report to its servers; this stub only records it, and a repeat for the same
     * message id replaces the ROM type but keeps its first place in the order.
     */
    public static synchronized void reportNotificationOpened(Context context, String msgId, byte romType) {
        openedReports.put(msgId, romType);
    }

    /**
     * Stand-in control: the following alias/tag operations answer this error code (0 = success).
     */
    public static synchronized void setNextErrorCode(int errorCode) {
        nextErrorCode = errorCode;
    }

    public static synchronized String getAliasForTest() {
        return alias;
    }

    public static synchronized Set<String> getTagsForTest() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(tags));
    }

    /**
     * Message id to ROM type of every reportNotificationOpened call.
     */
    public static synchronized Map<String, Byte> getOpenedReportsForTest() {
        return new LinkedHashMap<>(openedReports);
    }

    private static void answer(Context context, final boolean aliasOperation, final JPushMessage message) {
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SERVICE_MESSAGE).setPackage(app.getPackageName());
                List<ResolveInfo> services = app.getPackageManager().queryIntentServices(intent, 0);
                for (ResolveInfo info : services) {
                    JPushMessageService service;
                    try {
                        service = (JPushMessageService) Class.forName(info.serviceInfo.name, true, app.getClassLoader())
                                .getDeclaredConstructor().newInstance();
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("cannot create " + info.serviceInfo.name, e);
                    }
                    if (aliasOperation) {
                        service.onAliasOperatorResult(app, message);
                    } else {
                        service.onTagOperatorResult(app, message);
                    }
                }
            }
        });
    }
}
