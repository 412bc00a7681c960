package com.baidu.location.indoor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Holds the sensor state that IndoorSensorListener feeds: a ring of recent headings, the filtered
 * orientation, the last acceleration and the motion state (0 still, 1 moving).
 */
class IndoorSensorHub {
  boolean recording = true;
  final int bufferSize = 20;
  final float[] buffer = new float[bufferSize];
  int bufferIndex = 0;
  int sampleCount = 0;
  boolean active = true;
  final SensorManager sensorManager;
  final IndoorSensorListener listener;
  final Sensor sensor;
  final float[] filtered = new float[3];
  float[] lastAccel;
  private final float[] gravity = new float[3];
  int accelCount = 0;
  int motionState = 0;

  IndoorSensorHub(Context context) {
    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    listener = new IndoorSensorListener(this);
    sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_GAME);
    sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);
    sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
  }

  /**
   * The orientation sensor counts as live while the ring holds more than one heading; a sensor that
   * repeats one value for the whole ring has stopped.
   */
  boolean refreshActive() {
    for (int i = 1; i < bufferSize; i++) {
      if (buffer[i] != buffer[0]) {
        return true;
      }
    }
    return false;
  }

  /**
   * Low-pass step for a heading in degrees: factor is the weight of the previous heading. The step
   * goes the short way round the circle, so 350 and 10 average near 0, not 180.
   */
  static float lowPass(IndoorSensorHub hub, float previous, float value, double factor) {
    double delta = ((value - previous) % 360 + 540) % 360 - 180;
    double heading = previous + (1 - factor) * delta;
    return (float) ((heading % 360 + 360) % 360);
  }

  /**
   * Keeps a low-passed gravity estimate (weight 0.8 on the previous one) and returns the
   * acceleration less that gravity.
   */
  static float[] removeGravity(IndoorSensorHub hub, float x, float y, float z) {
    float[] values = {x, y, z};
    float[] linear = new float[3];
    for (int i = 0; i < 3; i++) {
      hub.gravity[i] = 0.8f * hub.gravity[i] + 0.2f * values[i];
      linear[i] = values[i] - hub.gravity[i];
    }
    return linear;
  }
}
