package com.obmemex.nowtvapp.testing;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of TabActivity, TabHost and ActivityGroup keep the tabs in a list and
 * never start a tab's activity. These shadows implement nothing, so the framework's real code
 * runs: the tab bar holds its indicators and each tab's stack is started in the
 * LocalActivityManager, as the app expects (registered in robolectric.properties).
 */
public final class RealTabShadows {

    private RealTabShadows() {
    }

    /**
     * Robolectric's ShadowActivity answers getParent() from a field only tests set, and its
     * finish() only marks the activity finished, so a page in a tab or a stack had no parent
     * (UIFunc.startActivityFromParent walks up to the stack) and Back did not pop it. This one
     * answers the parent the framework attached, and a child's finish() goes to its parent's
     * finishFromChild, as the framework's does.
     */
    @Implements(Activity.class)
    public static class RealParentActivity extends ShadowActivity {
        @org.robolectric.annotation.Implementation
        protected Activity getParent() {
            return org.robolectric.util.ReflectionHelpers.getField(realActivity, "mParent");
        }

        @org.robolectric.annotation.Implementation
        protected void finish() {
            Activity parent = getParent();
            if (parent != null) {
                parent.finishFromChild(realActivity);
            } else {
                super.finish();
            }
        }
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends RealParentActivity {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** A tab's activity is no SDK-sandbox activity; the real check needs a system context. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSandboxActivities {
        @org.robolectric.annotation.Implementation
        protected static boolean isSdkSandboxActivityIntent(android.content.Context context, android.content.Intent intent) {
            return false;
        }
    }
}
