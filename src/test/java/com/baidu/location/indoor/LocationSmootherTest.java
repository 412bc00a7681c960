/*
 * Robolectric test of LocationSmoother: it starts the smoother with a list as the consumer, feeds
 * it raw positions, lets time pass in ticks, and checks what was emitted.
 */
package com.baidu.location.indoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.location.BDLocation;
import com.dorvotra.powerapp.Shell;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationSmootherTest {
	private static BDLocation fix(double latitude, double longitude) {
		BDLocation location = new BDLocation();
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	/** Output is limited by the wall clock, so real time passes with the loop's ticks. */
	private static void ticks(int count) throws InterruptedException {
		for (int i = 0; i < count; i++) {
			// Each tick sleeps 460 ms of wall time, then runs 450 ms of queued main looper work.
			Thread.sleep(460);
			Shell.idle(450);
		}
	}

	@Test
	public void smoothedFixesMoveTowardTheRawFixUntilStopped() throws Exception {
		List<BDLocation> out = new ArrayList<>();
		LocationSmoother smoother = new LocationSmoother();
		smoother.start(out::add);
		smoother.update(fix(30.0, 114.0));
		ticks(1);
		// The first position is expected to be emitted as given.
		assertEquals(30.0, out.get(out.size() - 1).getLatitude(), 1e-9);

		smoother.update(fix(30.001, 114.002));
		ticks(1);
		int emitted = out.size();
		ticks(3);
		assertTrue(out.size() > emitted);
		double before = out.get(emitted - 1).getLongitude();
		double after = out.get(out.size() - 1).getLongitude();
		// Later output is expected to move from the old longitude toward 114.002 without passing
		// it by more than 1e-4.
		assertTrue(before > 114.0 && after > before && after < 114.002 + 1e-4);

		smoother.stop();
		int stopped = out.size();
		smoother.update(fix(30.002, 114.004));
		ticks(2);
		// After stop, a new position and two ticks are expected to add nothing.
		assertEquals(stopped, out.size());
	}
}
