/*
 * Routes raw sensor events into the shared state of an IndoorSensorHub. Gyroscope, orientation and
 * accelerometer samples can be handed to SensorRecorder. Orientation headings fill a ring buffer
 * and a smoothed heading, and accelerometer readings drive a two-state motion flag. All state
 * lives on the hub, so this listener only reads and writes hub fields and calls the hub's static
 * helpers.
 */
package com.baidu.location.indoor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.baidu.location.indoor.mapversion.SensorRecorder;

class IndoorSensorListener implements SensorEventListener {
  final IndoorSensorHub owner;

  IndoorSensorListener(IndoorSensorHub hub) {
    this.owner = hub;
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {

  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    // Each case clones event.values because the framework may reuse the event's array after the
    // callback returns.
    switch(event.sensor.getType()) {
      case Sensor.TYPE_GYROSCOPE:
        float[] gyro = event.values.clone();
        // A sample is recorded only when both the hub flag and the global recorder are on, tagged
        // 4 here, 5 for orientation and 1 for acceleration.
        if (owner.recording && SensorRecorder.isRecording()) {
          SensorRecorder.record(4, gyro, event.timestamp);
        }
        break;
      case Sensor.TYPE_ORIENTATION:
        float[] values = event.values.clone();
        if (owner.recording && SensorRecorder.isRecording()) {
          SensorRecorder.record(5, values, event.timestamp);
        }
        // Ring buffer of headings: with bufferSize 5 the index runs 0 to 4, then wraps back to 0
        // and overwrites the oldest value.
        owner.buffer[owner.bufferIndex] = values[0];
        ++owner.bufferIndex;
        if (owner.bufferIndex == owner.bufferSize) {
          owner.bufferIndex = 0;
        }
        ++owner.sampleCount;
        // sampleCount never resets here, so from the 20th sample on, every sample recomputes
        // active. When active turns false, the hub's listener is unregistered from its sensor.
        if (owner.sampleCount >= 20) {
          owner.active = owner.refreshActive();
          if (!owner.active) {
            owner.sensorManager.unregisterListener(owner.listener, owner.sensor);
          }
          // Only the heading goes through lowPass with factor 0.7; pitch and roll are copied
          // unsmoothed.
          owner.filtered[0] = IndoorSensorHub.lowPass(owner, owner.filtered[0], values[0], 0.7);
          owner.filtered[1] = values[1];
          owner.filtered[2] = values[2];
        }
        break;
      case Sensor.TYPE_ACCELEROMETER:
        float[] accel = event.values.clone();
        owner.lastAccel = accel.clone();
        if (owner.recording && SensorRecorder.isRecording()) {
          SensorRecorder.record(1, accel, event.timestamp);
        }
        float[] vals = IndoorSensorHub.removeGravity(owner, accel[0], accel[1], accel[2]);
        ++owner.accelCount;
        if (owner.accelCount >= 20) {
          // Squared magnitude of the gravity-free acceleration, so thresholds are squared too.
          // Moving starts above 4.0 (magnitude 2) and ends only below 0.01 (magnitude 0.1), so
          // readings in between keep the current state. Example: (1, 1, 1.5) gives 4.25, which
          // switches state 0 to 1.
          double magnitude = vals[0] * vals[0] + vals[1] * vals[1] + vals[2] * vals[2];
          if (owner.motionState == 0) {
            if (magnitude > 4.0) {
              owner.motionState = 1;
            }
          } else if (magnitude < 0.01F) {
            owner.motionState = 0;
          }
        }
    }
  }
}
