/*
 * Detects shakes from the accelerometer and calls an OnShakeListener. The enabled flag and the
 * threshold are static, so all instances share them. initAccelerometer loads them from
 * MyPreferenceStore and gets the SensorManager, so it must run before onResume and onPause, which
 * register and unregister the listener; saveSettings writes the shared values back.
 */
package com.renrelin.voicewikilib.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.renrelin.voicewikilib.utils.MyPreferenceStore;

public class MyShakeDetector implements SensorEventListener {
    private static final float MIN_THRESHOLD = 17.65197f;
    private static final float MAX_THRESHOLD = 56.878574f;
    private static float THRESHOLD = 0;
    private static int THRESHOLD_N = 0;    // 0-100, percent of the way from MIN_THRESHOLD to MAX_THRESHOLD
    private static boolean ENABLED = false;
    
    public interface OnShakeListener {
        void onShake();
    }
    private OnShakeListener mListener = null;
    
    private SensorManager mSensorManager = null;
    private Sensor mAccelerometer = null;
    private Context mContext = null;
    
    public MyShakeDetector(Context context) {
        mContext = context;
    }
    
    public static int getThreshold() {
        return THRESHOLD_N;
    }
    public static boolean getEnabled() {
        return ENABLED;
    }
    public static void setEnabledAndThreshold(boolean enabled, int threshold) {
        ENABLED = enabled;
        THRESHOLD_N = threshold;
        // Maps the 0–100 percentage linearly between the two constants: 50 gives 17.65197 +
        // 39.226604 × 0.5 ≈ 37.265. The float product is divided, so nothing is truncated, and
        // values outside 0–100 are not clamped.
        THRESHOLD = MIN_THRESHOLD + (MAX_THRESHOLD - MIN_THRESHOLD) * threshold / 100;
    }
    
    public static void saveSettings(MyPreferenceStore pref) {
        pref.putShakeEnabled(ENABLED);
        pref.putShakeThreshold(THRESHOLD_N);
    }
    
    public boolean initAccelerometer(OnShakeListener listener) {
        MyPreferenceStore pref = new MyPreferenceStore(mContext);
        int threshold = pref.getShakeThreshold();
        boolean enabled = pref.getShakeEnabled();
        setEnabledAndThreshold(enabled, threshold);
        setListener(listener);
        
        mSensorManager = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
        if (ENABLED) {
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }        
        // False when shaking is disabled or the device has no accelerometer.
        return (mAccelerometer != null);
    }
    
    public void setListener(OnShakeListener listener) {
        mListener = listener;
    }
    
    public void onResume() {
        // Looks the sensor up again if onSensorChanged dropped it, or if it was skipped while
        // disabled and shaking is now enabled.
        if (mAccelerometer == null && ENABLED) {
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (mAccelerometer != null) {
            mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }
    
    public void onPause() {
        if (mAccelerometer != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!ENABLED) {
            // Turning shaking off takes effect at the next sensor event, when the listener
            // unregisters itself.
            mSensorManager.unregisterListener(this);
            mAccelerometer = null;  // This will force chance for next onResume to re-register again
        } else {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                float x = event.values[0]; 
                float y = event.values[1];
                float z = event.values[2];
                // The summed absolute axis values are compared against THRESHOLD, and each sample
                // above it calls onShake.
                float val = Math.abs(x) + Math.abs(y) + Math.abs(z);
                if (val > THRESHOLD) {
                    mListener.onShake();
                }
            }
        }
    }
}
