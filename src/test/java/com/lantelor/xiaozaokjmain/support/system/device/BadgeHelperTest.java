/*
 * Checks that a badge number set from JS reaches the launcher as a broadcast with the package and
 * activity it belongs to.
 */
package com.lantelor.xiaozaokjmain.support.system.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.react.bridge.DynamicFromObject;
import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.TestHost;
import com.lantelor.xiaozaokjmain.rn.ji.JavaInterfaceForReactNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BadgeHelperTest {

    @Test
    public void jsSetsTheLauncherBadge() {
        TestHost.startMain();

        // The count is passed as the double 7.0, the way a JS number arrives, and it must come out
        // as the int extra 7.
        TestHost.module(JavaInterfaceForReactNative.class).setBadge(new DynamicFromObject(7.0));

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the most recent broadcast is checked, so any broadcast sent earlier while the app
        // starts does not affect the assertions.
        Intent badge = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        // The -1 default means a missing extra fails the assertion instead of passing by chance.
        assertEquals(7, badge.getIntExtra("badge_count", -1));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), badge.getStringExtra("badge_count_package_name"));
        assertEquals(MainActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
    }
}
