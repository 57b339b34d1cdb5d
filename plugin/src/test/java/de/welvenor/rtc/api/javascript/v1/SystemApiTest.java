package de.welvenor.rtc.api.javascript.v1;

import static de.welvenor.rtc.test.ScriptChecks.check;

import org.junit.jupiter.api.Test;

/** A script reads the plug-in and host versions and logs through the loggers it gets. */
class SystemApiTest {

	@Test
	void answersVersionsAndLoggers() throws Exception {
		String previous = System.getProperty("host.version");
		System.setProperty("host.version", "7.0.3");
		try {
			// outside a jar (the build's class folder) the plug-in version is the POM's fixed one
			check("eq(api.System.getPluginVersion(), '1.0', 'plug-in version');\n"
					+ "eq(api.System.getRtcServerVersion(), '7.0.3', 'host version');\n"
					+ "api.System.getDefaultLog().info('default log');\n"
					+ "eq(api.System.getLog(java.lang.String).getLogger().getName(), 'java.lang.String', 'logger name');");
		} finally {
			if (previous == null) {
				System.clearProperty("host.version");
			} else {
				System.setProperty("host.version", previous);
			}
		}
	}
}
