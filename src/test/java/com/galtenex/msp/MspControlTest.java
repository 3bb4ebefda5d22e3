/*
 * Unit-tests two static helpers without any server. MspControl.unregister must drop only the named
 * service classes and keep the other registration fields. EServiceType.getFromMimeType must match
 * the DASH and HLS types regardless of case, and return null for any other value or for null.
 */
package com.galtenex.msp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.URL;

import org.junit.Test;

public class MspControlTest {

	@Test
	public void unregisterKeepsTheOtherClassesAndFields() throws Exception {
		URL asp = new URL("http://asp.example/");
		MspRegistrationParameters p = new MspRegistrationParameters("bob", "pkg", "hash", asp, "a", "b", "c");
		// "unknown" is not among the classes, so it is ignored rather than rejected.
		MspRegistrationParameters left = MspControl.unregister(p, "b", "unknown");
		assertArrayEquals(new String[] { "a", "c" }, left.getServiceClassTypes());
		assertEquals(new MspRegistrationParameters("bob", "pkg", "hash", asp, "a", "c"), left);
		// Parameters built with a null class array come back with an empty array, not null.
		assertArrayEquals(new String[0], MspControl.unregister(new MspRegistrationParameters("bob", "pkg", (String[]) null), "a").getServiceClassTypes());
	}

	@Test
	public void serviceTypeFromMimeType() {
		// The mixed-case spelling checks that the match ignores case.
		assertEquals(EServiceType.DASH, EServiceType.getFromMimeType("Application/DASH+xml"));
		assertEquals(EServiceType.HLS, EServiceType.getFromMimeType("application/vnd.apple.mpegurl"));
		assertNull(EServiceType.getFromMimeType("video/mp4"));
		assertNull(EServiceType.getFromMimeType(null));
	}
}
