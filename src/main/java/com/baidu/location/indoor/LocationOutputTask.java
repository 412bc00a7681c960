/*
 * Repeating tick of LocationSmoother. Each run asks applyFilter for a step toward the latest fix
 * and adds it to smoothedPoint. When the step is large enough and the interval has passed, it
 * reports the point through the callback. It then reposts itself 450 ms later.
 */
package com.baidu.location.indoor;

import com.baidu.location.BDLocation;

class LocationOutputTask implements Runnable {
  final LocationSmoother owner;

  LocationOutputTask(LocationSmoother smoother) {
    this.owner = smoother;
  }

  @Override
  public void run() {
    LocationSmoother.Vec2 correction = this.owner.applyFilter(this.owner.smoothedPoint);
    // With no fix yet or no callback, the task only reschedules, so polling continues until stop
    // removes it.
    if (correction == null) {
      this.owner.handler.postDelayed(this.owner.outputTask, 450L);
    } else if (this.owner.callback == null) {
      this.owner.handler.postDelayed(this.owner.outputTask, 450L);
    } else {
      this.owner.smoothedPoint = this.owner.smoothedPoint.add(correction);
      long currentTime = System.currentTimeMillis();
      // Tiny steps under isWithin are not reported. lastOutputTime starts at -1, so the first
      // qualifying step always passes the interval check.
      if (!correction.isWithin(2.0E-6)) {
        long elapsed = currentTime - this.owner.lastOutputTime;
        if (elapsed > this.owner.interval) {
          // Copies lastLocation so its other fields carry over. x holds latitude and y holds
          // longitude.
          BDLocation location = new BDLocation(this.owner.lastLocation);
          location.setLatitude(this.owner.smoothedPoint.x);
          location.setLongitude(this.owner.smoothedPoint.y);
          this.owner.callback.onLocate(location);
          this.owner.lastOutputTime = currentTime;
        }
      }

      this.owner.handler.postDelayed(this.owner.outputTask, 450L);
    }
  }
}
