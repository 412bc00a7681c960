/*
 * Static in-memory store of sensor samples: a volatile flag switches recording on and off, and
 * record appends a Sample holding the sensor type, value array and timestamp to one shared list.
 */
package com.baidu.location.indoor.mapversion;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps sensor samples in memory while recording is switched on.
 */
public class SensorRecorder {
  private static volatile boolean recording = false;
  private static final List<Sample> samples = new ArrayList<Sample>();

  public static void setRecording(boolean on) {
    recording = on;
  }

  public static boolean isRecording() {
    return recording;
  }

  /**
   * Does not check the flag itself, so callers test isRecording first; synchronized so appends
   * from several threads do not interleave.
   */
  public static synchronized void record(int type, float[] values, long timestamp) {
    samples.add(new Sample(type, values, timestamp));
  }

  static class Sample {
    final int type;
    final float[] values;
    final long timestamp;

    Sample(int type, float[] values, long timestamp) {
      this.type = type;
      this.values = values;
      this.timestamp = timestamp;
    }
  }
}
