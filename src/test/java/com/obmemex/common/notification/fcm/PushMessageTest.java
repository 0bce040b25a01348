/*
 * Drives the app's push handling under Robolectric. deliver builds the app's own
 * FirebaseMessagingService from an intent shaped like a messaging event and runs its start
 * command; the tests then read the shadow NotificationManager and the application's queue of
 * started activities. The first test follows one message from the notification to the alert dialog
 * and on to AppStart, then sends a new token and polls StubServer's user setting for it. The
 * second turns the push switch off through the Setting page before delivering, and expects neither
 * a notification nor a started activity.
 */
package com.obmemex.common.notification.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.obmemex.common.notification.NotificationAlertActivity;
import com.obmemex.common.notification.NotificationServiceSetting;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.gui.AppLanding;
import com.obmemex.nowtvapp.gui.AppStart;
import com.obmemex.nowtvapp.gui.Setting;
import com.obmemex.nowtvapp.testing.AppTestCase;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import stubs.server.StubServer;

/**
 * Push messages: a message handed to the messaging service posts a notification and opens
 * the alert, whose View opens the app; a new token reaches the user-setting server. With the push
 * switch off in Setting, a message shows nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest extends AppTestCase {

    @After
    @Override
    public void closeApp() {
        super.closeApp();
        // the app keeps the switch in a static, which outlives a test; the next test starts as
        // a fresh install does, with push alerts on
        UserSettings.setEnablePushAlert(true);
    }

    private static void deliver(String action, String key, String value) {
        // The google.message_id extra gives the intent a message id; key and value are the payload
        // the service turns into the notification text.
        Intent intent = new Intent(action).putExtra(key, value).putExtra("google.message_id", "m1");
        // create then startCommand(0, 1) runs onCreate and onStartCommand with flags 0 and start
        // id 1, so each call handles exactly one intent.
        Robolectric.buildService(FirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void messageIsNotifiedAndAlertViewOpensTheAppAndNewTokenIsSent() {
        app = AppTestSupport.bootApp();
        Application context = RuntimeEnvironment.getApplication();
        // The action constant is qualified with the library class, because the simple name
        // FirebaseMessagingService in this package means the app's own service.
        deliver(com.google.firebase.messaging.FirebaseMessagingService.ACTION_MESSAGING_EVENT, "content",
                "Cup final live tonight on 162");

        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        assertEquals("Cup final live tonight on 162", shadowOf(notifications().getActiveNotifications()[0]
                .getNotification()).getContentText().toString());
        // getNextStartedActivity takes the intent off the queue, so the read after the button tap
        // sees only what that tap started.
        Intent alert = shadowOf(context).getNextStartedActivity();
        assertEquals(NotificationAlertActivity.class.getName(), alert.getComponent().getClassName());

        Robolectric.buildActivity(NotificationAlertActivity.class, alert).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cup final live tonight on 162", shadowOf(dialog).getMessage().toString());
        // The positive button is the alert's View button.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition never holds, so this just waits out the full 200 ms for the click's work
        // to start AppStart.
        AppTestSupport.waitFor(() -> false, 200);
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(AppStart.class.getName(), opened.getComponent().getClassName());
        assertEquals("Cup final live tonight on 162", opened.getStringExtra("content"));

        deliver(com.google.firebase.messaging.FirebaseMessagingService.ACTION_NEW_TOKEN, "token", "fresh-token-1");
        final String device = NotificationServiceSetting.getDeviceInfo().getDeviceId();
        // The token reaches the server over the network, so this polls for up to 20 seconds until
        // both registrationId and appId are stored for this device.
        assertTrue(AppTestSupport.waitFor(() -> {
            Map<String, String> kept = StubServer.userSetting(device);
            return kept != null && "fresh-token-1".equals(kept.get("registrationId")) && "3".equals(kept.get("appId"));
        }, 20000));
    }

    @Test
    public void withThePushSwitchOffAMessageShowsNothing() {
        app = AppTestSupport.bootApp();
        final AppLanding landing = app.get();
        // Setting is reached from the More tab's first icon
        landing.getTabHost().getTabWidget().getChildTabViewAt(4).performClick();
        AppTestSupport.waitFor(() -> false, 500);
        ActivityController<Setting> setting = openSetting(landing);
        setting.get().findViewById(R.id.pushAlertCheck).performClick();
        // pushAlertOn defaults to true when absent, so only a stored false ends this wait.
        assertTrue(AppTestSupport.waitFor(() -> !landing.getSharedPreferences(landing.getPackageName(), 0)
                .getBoolean("pushAlertOn", true), 20000));

        deliver(com.google.firebase.messaging.FirebaseMessagingService.ACTION_MESSAGING_EVENT, "content", "Not wanted");
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
        // Null means the message started no alert activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The test opened Setting itself, so it tears it down here.
        setting.pause().stop().destroy();
    }

    private static ActivityController<Setting> openSetting(AppLanding landing) {
        // The More tab's current activity is a BaseActivityStack; its topmost child is the page
        // that holds more_icon.
        android.app.Activity more = ((com.obmemex.nowtvapp.gui.components.BaseActivityStack) landing
                .getLocalActivityManager().getCurrentActivity()).getTopmostChildActivity();
        more.findViewById(R.id.more_icon).performClick();
        return AppTestSupport.launchNextController(landing, Setting.class);
    }
}
