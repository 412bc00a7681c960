/*
 * Robolectric tests that register shadow orientation, accelerometer and gyroscope sensors, build
 * an IndoorSensorHub, and feed it events through the shadow sensor manager. They check heading
 * filtering, the dropping of an orientation sensor stuck on one value, and the motion state.
 */
package com.baidu.location.indoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class IndoorSensorHubTest {
	private ShadowSensorManager sensors;
	private Sensor orientation;
	private Sensor accelerometer;
	private IndoorSensorHub hub;

	@Before
	public void registerSensors() {
		SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		sensors = shadowOf(manager);
		orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(orientation);
		sensors.addSensor(accelerometer);
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
		hub = new IndoorSensorHub(RuntimeEnvironment.getApplication());
	}

	private void send(Sensor sensor, float... values) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build(), sensor);
	}

	@Test
	public void headingIsFilteredFromThe20thSampleOnTheShortWayRound() {
		// Nineteen alternating headings fill the ring short of its 20 slots; filtering is expected
		// not to have started, so filtered[0] is still 0.
		for (int i = 1; i < 20; i++) {
			send(orientation, i % 2 == 0 ? 350 : 352, 1, 2);
		}
		assertEquals(0, hub.filtered[0], 0);
		send(orientation, 354, 3, 4);
		// from 0 the short way to 354 is 6 degrees back, so the heading lands just under 360
		assertEquals(360 - 0.3 * 6, hub.filtered[0], 1e-3);
		// The second value is expected to be taken as given, exactly 3.
		assertEquals(3, hub.filtered[1], 0);
		// Sixty headings at 10 and 12 are expected to pull the heading across 0 to near their mean
		// of 11, within 1.5; because the headings vary, the sensor stays live and registered.
		for (int i = 0; i < 60; i++) {
			send(orientation, i % 2 == 0 ? 10 : 12, 1, 2);
		}
		assertEquals(11, hub.filtered[0], 1.5);
		assertTrue(hub.active && sensors.hasListener(hub.listener, orientation));
	}

	@Test
	public void orientationSensorRepeatingOneHeadingIsDropped() {
		// Twenty equal headings leave every ring slot equal, so refreshActive finds no difference;
		// the hub is expected to go inactive and unregister its orientation listener.
		for (int i = 0; i < 20; i++) {
			send(orientation, 90, 0, 0);
		}
		assertFalse(hub.active);
		assertFalse(sensors.hasListener(hub.listener, orientation));
	}

	@Test
	public void motionStateFollowsAccelerationLessGravity() {
		// After forty constant readings the gravity estimate is within 9.81 × 0.8^40, about
		// 0.0013, of (0, 0, 9.81), so the linear part is near 0 and the state is still.
		for (int i = 0; i < 40; i++) {
			send(accelerometer, 0, 0, 9.81f);
		}
		assertEquals(0, hub.motionState);
		// With x gravity at 0.8 × 0 + 0.2 × 6 = 1.2, linear x is 6 − 1.2 = 4.8, which is expected
		// to mark the hub as moving.
		send(accelerometer, 6, 0, 9.81f);
		assertEquals(1, hub.motionState);
		// A single quiet reading is not expected to return the state to still.
		send(accelerometer, 0, 0, 9.81f);
		assertEquals(1, hub.motionState);
		// Forty more quiet readings are expected to bring it back to 0.
		for (int i = 0; i < 40; i++) {
			send(accelerometer, 0, 0, 9.81f);
		}
		assertEquals(0, hub.motionState);
	}
}
