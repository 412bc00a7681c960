/*
 * Tests that PowerStorage items are kept outside the instance that wrote them.
 */
package com.dorvotra.powerapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PowerStorageTest {
	@Test
	public void itemsOutlastTheStorageThatWroteThem() {
		PowerStorage writer = new PowerStorage();
		// A boolean that was never set reads as true.
		assertTrue(writer.getBoolItem(2, "is_first_open"));
		writer.setItem(2, "user", "张三");
		writer.setBoolItem(2, "is_first_open", false);

		PowerStorage reader = new PowerStorage();
		// The reader is a fresh instance and passes 5 where the writer passed 2, yet it sees the
		// same values.
		assertEquals("张三", reader.getItem(5, "user"));
		assertFalse(reader.getBoolItem(5, "is_first_open"));
		// A key that was never set reads as an empty string.
		assertEquals("", reader.getItem(5, "missing"));
	}
}
