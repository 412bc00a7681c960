/*
 * Smooths a stream of location fixes. update stores each fix as the raw target. A self-posting
 * LocationOutputTask on the handler moves smoothedPoint toward that target by PID-style steps from
 * applyFilter and emits results through LocationCallback. start and stop control that loop, and
 * stop wipes the filter state through reset. update also keeps smoothedLocation, which averages
 * each fix with the previous one when they are close.
 */
package com.baidu.location.indoor;

import android.location.Location;
import android.os.Handler;

import com.baidu.location.BDLocation;

public class LocationSmoother {
  /**
   * Minimum milliseconds between two callbacks, compared against the time since lastOutputTime.
   */
  long interval = 450L;
  private Vec2 rawPoint = null;
  LocationCallback callback;
  Vec2 smoothedPoint = null;
  /**
   * errorBefore and lastError hold the two previous errors and errorSum their running total; each
   * applyFilter call shifts them.
   */
  private Vec2 errorBefore = new Vec2();
  private Vec2 velocity = new Vec2();
  private Vec2 lastError = new Vec2();
  private Vec2 errorSum = new Vec2();
  BDLocation smoothedLocation = null;
  long lastOutputTime = -1L;
  BDLocation lastLocation;
  private boolean running = false;
  Handler handler = new Handler();
  private Runnable tickTask = new LocationOutputTask(this);
  Runnable outputTask = new LocationOutputTask(this);

  /**
   * Returns 0.2 × error + 0.01 × summed error − 0.02 × (lastError − errorBefore), where error is
   * raw minus target. The difference term uses the two previous errors, so it trails by one call.
   * Example: raw (1,0), target (0,0) on a fresh filter gives x = 0.2 + 0.01 − 0 = 0.21. Returns
   * null until update has set rawPoint. Every call advances the stored state.
   */
  Vec2 applyFilter(Vec2 target) {
    if (this.rawPoint != null && target != null) {
      Vec2 delta = this.rawPoint.subtract(target);
      this.errorSum = this.errorSum.add(delta);
      Vec2 change = this.lastError.subtract(this.errorBefore);
      this.errorBefore = new Vec2(this.lastError);
      this.lastError = new Vec2(delta);
      Vec2 proportional = delta.scale(0.2D);
      Vec2 integral = this.errorSum.scale(0.01D);
      Vec2 derivative = change.scale(-0.02D);
      return proportional.add(integral).add(derivative);
    } else {
      return null;
    }
  }

  /**
   * Starts the output loop: fixes given to update come back through callback as smoothed
   * locations until stop.
   */
  public void start(LocationCallback callback) {
    // Repeated starts are ignored while running, so the first callback is kept. The handler runs
    // the task on the looper of the thread that built this object.
    if (this.running) {
      return;
    } else {
      this.callback = callback;
      this.running = true;
      this.handler.post(this.outputTask);
    }
  }

  public void stop() {
    if (!this.running) {
      return;
    } else {
      this.running = false;
      // Pending ticks are removed and state is reset, so the next start seeds afresh from the next
      // fix.
      this.handler.removeCallbacks(this.outputTask);
      this.reset();
    }
  }

  public void setInterval(long interval) {
    this.interval = interval;
  }

  public synchronized void update(BDLocation location) {
    double lat = location.getLatitude();
    double lng = location.getLongitude();
    this.lastLocation = location;
    this.rawPoint = new Vec2(lat, lng);
    // The first fix seeds smoothedPoint at the raw point, so the filter starts with zero error.
    if (this.smoothedPoint == null) {
      this.smoothedPoint = new Vec2(lat, lng);
    }

    if (this.smoothedLocation == null) {
      this.smoothedLocation = new BDLocation(location);
    } else {
      double smoothedLat = this.smoothedLocation.getLatitude();
      double smoothedLng = this.smoothedLocation.getLongitude();
      float[] results = new float[2];
      Location.distanceBetween(smoothedLat, smoothedLng, lat, lng, results);
      // A fix more than 10 m away replaces smoothedLocation. A closer fix is averaged with it:
      // latitude 30.00000 and a fix at 30.00004 give 30.00002.
      if (results[0] > 10.0F) {
        this.smoothedLocation.setLatitude(lat);
        this.smoothedLocation.setLongitude(lng);
      } else {
        this.smoothedLocation.setLatitude((smoothedLat + lat) / 2.0D);
        this.smoothedLocation.setLongitude((smoothedLng + lng) / 2.0D);
      }
    }
  }

  /**
   * callback and lastLocation survive a reset; only filter and output state are cleared.
   */
  public void reset() {
    this.lastOutputTime = -1L;
    this.smoothedPoint = null;
    this.rawPoint = null;
    this.errorBefore = new Vec2();
    this.velocity = new Vec2();
    this.lastError = new Vec2();
    this.errorSum = new Vec2();
    this.smoothedLocation = null;
  }

  public boolean isRunning() {
    return this.running;
  }

  public interface LocationCallback {
    void onLocate(BDLocation loc);
  }

  class Vec2 {
    public double x;
    public double y;

    public Vec2() {
      this.x = 0.0D;
      this.y = 0.0D;
    }

    public Vec2(double x, double y) {
      this.x = x;
      this.y = y;
    }

    public Vec2(Vec2 other) {
      this.x = other.x;
      this.y = other.y;
    }

    public Vec2 scale(double factor) {
      return new Vec2(this.x * factor, this.y * factor);
    }

    public Vec2 subtract(Vec2 other) {
      return new Vec2(this.x - other.x, this.y - other.y);
    }

    public Vec2 add(Vec2 other) {
      return new Vec2(this.x + other.x, this.y + other.y);
    }

    /**
     * True only when both components are nonzero and below limit. For example (1e-6, 0) returns
     * false, so the output task treats it as a reportable step.
     */
    public boolean isWithin(double limit) {
      double x = Math.abs(this.x);
      double y = Math.abs(this.y);
      return x > 0.0 && x < limit && y > 0.0 && y < limit;
    }
  }
}
