/*
 * Registers for the default accelerometer between onResume and onPause and turns each reading into
 * horizontal and vertical values for the screen. It swaps the axes when onSurfaceChanged reports a
 * landscape surface. The values keep the last reading until a new one arrives.
 */
package com.sytevel.input;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Keeps the latest accelerometer reading along the screen's horizontal and vertical axes. Readings
 * arrive on the sensor thread and are read on the GL thread.
 */
public class AccelerometerListener implements SensorEventListener {
    private SensorManager mSensorManager;
    /**
     * Volatile because onSurfaceChanged writes it and onSensorChanged reads it.
     */
    private volatile boolean mLandscape;
    private volatile float mHorizontal;
    private volatile float mVertical;

    public AccelerometerListener(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public float getDeviceHorizontalMagnitude() {
        return mHorizontal;
    }

    public float getDeviceVerticalMagnitude() {
        return mVertical;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onDestroy() {
        onPause();
        // onPause runs first because it skips a null manager; nulling the manager first would
        // leave the listener registered.
        mSensorManager = null;
    }

    public void onPause() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    /**
     * Does nothing on a device without an accelerometer.
     */
    public void onResume() {
        final Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * In landscape the device is turned a quarter left, so its y axis runs across the screen and
     * its x axis up it.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mLandscape) {
            // Example: the reading (6, -6, 6) in landscape gives horizontal 6 and vertical 6. The
            // orientation only affects readings that arrive after onSurfaceChanged has run.
            mHorizontal = -event.values[1];
            mVertical = event.values[0];
        } else {
            mHorizontal = event.values[0];
            mVertical = event.values[1];
        }
    }

    public void onSurfaceChanged(int width, int height) {
        mLandscape = width > height;
    }
}
