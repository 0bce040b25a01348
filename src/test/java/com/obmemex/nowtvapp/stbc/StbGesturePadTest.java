package com.obmemex.nowtvapp.stbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.gui.AppLanding;
import com.obmemex.nowtvapp.gui.StbcGestureControl;
import com.obmemex.nowtvapp.gui.StbcKeypad;
import com.obmemex.nowtvapp.gui.StbcTab;
import com.obmemex.nowtvapp.testing.AppTestCase;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Job: the remote's gesture pad. A swipe sends the key code of its row in the gesture table (up:
 * 516); the keypad icon and a shake of the phone turn to the keypad.
 */
@RunWith(RobolectricTestRunner.class)
public class StbGesturePadTest extends AppTestCase {

    @Test
    public void aSwipeSendsItsKeyCodeAndTheIconOrAShakeOpensTheKeypad() {
        AppLanding landing = AppTestSupport.bootPhone();
        final StbcTab remote = AppTestSupport.pair(landing, StbSteps.BOX);
        remote.findViewById(R.id.stbc_tab2).performClick();
        StbcGestureControl pad = (StbcGestureControl) remote.getCurrentActivity();

        View surface = pad.findViewById(R.id.gestureBackground);
        long t = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.boxReceived(StbSteps.BOX, "SendInput", "keyCode", "516"),
                StbSteps.TIMEOUT));
        assertEquals(pad.getString(R.string.stbc_key_up), ShadowToast.getTextOfLatestToast());

        // the keypad icon turns to the keypad page; back on the gesture pad, so does a shake
        pad.findViewById(R.id.keypadLauncher).performClick();
        assertTrue(remote.getCurrentActivity() instanceof StbcKeypad);
        remote.findViewById(R.id.stbc_tab2).performClick();
        assertTrue(remote.getCurrentActivity() instanceof StbcGestureControl);

        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        final ShadowSensorManager sensors = Shadows.shadowOf(sm);
        final Sensor accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // the phone is shaken until the remote reacts (it ignores shakes just after it opened)
        assertTrue(AppTestSupport.waitFor(() -> {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] { 0f, 0f, 9.8f }).build());
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] { 30f, 30f, 30f }).build());
            return remote.getCurrentActivity() instanceof StbcKeypad;
        }, StbSteps.TIMEOUT));
    }
}
