/*
 * Watches the first accelerometer and calls a listener when the summed absolute axis values jump
 * by more than 20 between two readings. Construct it with a Context, set the listener, then call
 * startDetector; stopDetector unregisters it, and passing true also drops the Context. After a
 * detected shake, readings within the next 1000 ms are not evaluated, so one shake fires once.
 */
package com.obmemex.nowtvapp.gui.components;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {

    public interface OnShakeDetectedListener {
        public void onShakeDetected(); // shake 被检测到返回
    }

    private OnShakeDetectedListener listener;
    private final float THRESHOLD = 20f; // 过滤幅度
    private final long SHAKE_BOUNCING_INTERVAL = 1000; // 1000ms内不会认为第二次shake
    private long lastUpdateTime;
    private float[] lastXYZ = new float[3];
    private boolean isShakeDetected = false;
    private Context ctxt = null;
    private boolean hasStarted = false;

    /**
     * Private so that a detector cannot be built without the Context it needs to reach the sensor
     * service.
     */
    @SuppressWarnings("unused")
    private ShakeDetector() {
    }

    public ShakeDetector(Context context) {
        hasStarted = false;
        ctxt = context;
    }

    public void setOnShakeDetectedListener(OnShakeDetectedListener l) {
        listener = l;
    }

    public void startDetector() {
        if (hasStarted) return;
        SensorManager sensorManager = (SensorManager) ctxt
                .getSystemService(Context.SENSOR_SERVICE);
        // Takes the first accelerometer listed; if the device lists none, get(0) throws
        // IndexOutOfBoundsException.
        Sensor sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER)
                .get(0);
        sensorManager.registerListener(this, sensor,
                SensorManager.SENSOR_DELAY_NORMAL);
        hasStarted = true;
    }

    /**
     * hasStarted makes repeated stop calls harmless; once the Context is cleared, startDetector on
     * this instance would reach a null ctxt, so a new detector is needed to restart.
     */
    public void stopDetector(boolean clearContext) {
        if (hasStarted) {
            SensorManager sensorManager = (SensorManager) ctxt
                    .getSystemService(Context.SENSOR_SERVICE);
            sensorManager.unregisterListener(this);
            hasStarted = false;
        }
        if (clearContext) ctxt = null;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // When the last evaluated reading was not a shake, every reading is evaluated; after a
            // shake, readings are skipped until more than 1000 ms have passed since that shake.
            long currentUpdateTime = System.currentTimeMillis();
            // 为了防止在时间差内第二次摇晃不被遗漏，要让两次摇晃之间的间隔超过一定数值才能被接受
            if (!isShakeDetected
                    || ((currentUpdateTime - lastUpdateTime) > SHAKE_BOUNCING_INTERVAL)) {

                // 获得x,y,z坐标
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];

                float lastX = lastXYZ[0];
                float lastY = lastXYZ[1];
                float lastZ = lastXYZ[2];

                // 获得向量差
                float deltaX = Math.abs(lastX) + Math.abs(lastY)
                        + Math.abs(lastZ) - (Math.abs(x) + Math.abs(y)
                        + Math.abs(z));

                // Because only magnitudes are summed, a pure direction flip such as (10,0,0) to
                // (-10,0,0) gives 0 and is ignored; going from (0,0,9.8) to (15,10,9.8) gives |9.8
                // - 34.8| = 25, which exceeds 20 and fires.
                if (Math.abs(deltaX) > THRESHOLD) {
                    // 摇晃检测到了
                    isShakeDetected = true;

                    if (listener != null) {
                        listener.onShakeDetected();
                    }
                } else {
                    // 摇晃还没检测到
                    isShakeDetected = false;
                }
                // Updated only for readings that were evaluated, so the 1000 ms window is measured
                // from the last evaluated reading.
                lastUpdateTime = currentUpdateTime;
            }
        }
        // Stored for every event, skipped ones included, so the first reading after the window is
        // compared with the reading just before it; the very first reading is compared with zeros.
        lastXYZ[0] = event.values[0];
        lastXYZ[1] = event.values[1];
        lastXYZ[2] = event.values[2];
    }

}
