/*
 * Checks Config.Parse: spaces around = are trimmed, the first = splits, a later duplicate key
 * wins. Lines without =, keys under a broken header and unknown sections give null.
 */
package com.evmeren.rxjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Job 13: INI text parsed into sections and keys. */
public class ConfigTest {
	@Test
	public void parsesSectionsAndKeys() {
		Config config = new Config();
		config.Parse("[server]\nip = 127.0.0.1\nurl=a=b\nnoequals\n[ bad\nlost=1\n[client]\nver=3\nver=4");
		assertEquals("127.0.0.1", config.GetValue("server", "ip"));
		assertEquals("a=b", config.GetValue("server", "url"));
		assertEquals("4", config.GetValue("client", "ver"));
		assertNull(config.GetValue("server", "lost"));
		assertNull(config.GetValue("none", "ip"));
	}
}
