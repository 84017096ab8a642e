/*
 * Keeps the latest x, y and z accelerometer values from sensor events so callers can poll them at
 * any time, without handling events themselves. The constructor looks up the default accelerometer
 * and registers this object at once, and onPause and onResume switch the registration off and on.
 */
package com.solritor.parameters;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Keeps the latest accelerometer reading. Listens from construction, stops in onPause and
 * listens again in onResume.
 */
public class Sensors implements SensorEventListener {
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    /**
     * All three axes stay at 0 until the first event arrives, and they keep the last reading while
     * the listener is unregistered.
     */
    private float mX;
    private float mY;
    private float mZ;

    public Sensors(Context iContext) {
        mSensorManager = (SensorManager) iContext.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        onResume();
    }

    public void onSensorChanged(SensorEvent iEvent) {
        // For an accelerometer event, indexes 0, 1 and 2 hold the x, y and z acceleration in m/s²,
        // gravity included.
        mX = iEvent.values[0];
        mY = iEvent.values[1];
        mZ = iEvent.values[2];
    }

    public void onAccuracyChanged(Sensor iSensor, int iAccuracy) {
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public float getZ() {
        return mZ;
    }

    public void onPause() {
        mSensorManager.unregisterListener(this);
    }

    public void onResume() {
        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }
}
