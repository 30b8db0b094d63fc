/*
 * Boots MainActivity once under Robolectric and checks the React Native wiring that start
 * produces. It checks the application class, the root view attached to the shared instance manager
 * and the props it was given. It also checks that the current React context points back at the
 * activity and exposes every native module and the player view manager. The instance manager is
 * read from the application, not the activity, so the checks see what every other React screen of
 * the app would share.
 */
package com.lantelor.xiaozaokjmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.lantelor.xiaozaokjmain.main.MyApplication;
import com.lantelor.xiaozaokjmain.rn.ji.JavaInterfaceForReactNative;
import com.lantelor.xiaozaokjmain.rn.ji.XZCommonManager;
import com.lantelor.xiaozaokjmain.rn.ji.XZCompanyManager;
import com.lantelor.xiaozaokjmain.rn.ji.XZDownloadManager;
import com.lantelor.xiaozaokjmain.rn.ji.XZHomeLogicManager;
import com.lantelor.xiaozaokjmain.rn.ji.XZMineLogicManager;
import com.lantelor.xiaozaokjmain.rn.ji.XZTabAppearManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsMainActivityWithTheReactAppAndEveryModule() {
        // setup() runs create, start, resume and visible in order; the test relies on the root
        // view and the React context existing as soon as it returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        ReactInstanceManager manager = ((ReactApplication) RuntimeEnvironment.getApplication())
                .getReactNativeHost().getReactInstanceManager();
        // Index 0: after a single start, MainActivity's root view is expected to be the only one
        // attached.
        ReactRootView root = manager.getAttachedRootViews().get(0);
        assertEquals("rn", root.getJSModuleName());
        // viewName is read from the launch props the root view was started with, so it shows which
        // screen the JS app opens first.
        assertEquals("Home", root.getAppProperties().getString("viewName"));

        ReactContext context = manager.getCurrentReactContext();
        assertSame(activity, context.getCurrentActivity());
        // Each module is looked up by its class, and its simple name is the assertion message, so
        // a failure names the missing module.
        for (Class<?> module : new Class<?>[]{JavaInterfaceForReactNative.class, XZCommonManager.class,
                XZMineLogicManager.class, XZHomeLogicManager.class, XZTabAppearManager.class,
                XZCompanyManager.class, XZDownloadManager.class}) {
            assertNotNull(module.getSimpleName(), context.getNativeModule((Class) module));
        }
        // Looking a module up by its JS-side name must give the same name back.
        assertEquals("XZCommonManager", context.getNativeModule("XZCommonManager").getName());
        assertTrue(context.getViewManagers().stream().anyMatch(m -> "XZRNAliyunPlayer".equals(m.getName())));
    }
}
