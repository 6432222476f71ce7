package com.elnera.sdk.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer from its creation on and reports each shake of the device: an
 * acceleration above twice the earth's gravity, at most one report a second.
 */
public class ShakeListener implements SensorEventListener {
	/**
	 * About 19.6 m/s²: a phone at rest reads about 9.8, gravity included.
	 */
	private static final float SHAKE_ACCELERATION = 2 * SensorManager.GRAVITY_EARTH;
	private static final long SHAKE_INTERVAL_MS = 1000;
	private OnShakeListener onShakeListener;
	private long lastShakeTime;

	public ShakeListener(Context context) {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Listening starts here, as soon as the object is made.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		long now = System.currentTimeMillis();
		// Magnitude of the whole vector with gravity in it. lastShakeTime starts at 0, so the
		// first strong reading always passes the interval.
		if (Math.sqrt(x * x + y * y + z * z) > SHAKE_ACCELERATION && now - lastShakeTime > SHAKE_INTERVAL_MS) {
			// The time is taken even without a listener, so a shake before setOnShakeListener
			// still blocks reports for the next second.
			lastShakeTime = now;
			if (onShakeListener != null) {
				onShakeListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		void onShake();
	}
}
