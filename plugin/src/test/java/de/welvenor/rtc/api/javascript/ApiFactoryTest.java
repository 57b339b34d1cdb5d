/*
 * Checks from a script how ApiFactory.getApi answers version requests: major 1 with minor 0 to 5
 * yields an API object, and other versions fail with a message.
 */
package de.welvenor.rtc.api.javascript;

import static de.welvenor.rtc.test.ScriptChecks.check;

import org.junit.jupiter.api.Test;

/** A script asks the factory for API versions. */
class ApiFactoryTest {

	@Test
	void servesVersionOneUpToItsMinorAndRefusesOthers() throws Exception {
		// Minor 6 is refused with a message naming 1.5 as the highest supported version; majors 2
		// and 0 are refused outright.
		check("for (var minor = 0; minor <= 5; minor++) { if (!ApiFactory.getApi(1, minor).WorkItems) throw 'no API 1.' + minor; }\n"
				+ "fails(function() { ApiFactory.getApi(1, 6); }, 'Unsupported API version 1.6! This plugin only supports version 1.5!');\n"
				+ "fails(function() { ApiFactory.getApi(2); }, 'API version 2 is not supported!');\n"
				+ "fails(function() { ApiFactory.getApi(0, 5); }, 'API version 0 is not supported!');");
	}
}
