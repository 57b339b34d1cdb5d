/*
 * The tests post to the plug-in's REST services through RunningHost and inspect the XML answer.
 * They cover one script that runs, one with a syntax error, a body that is not XML, and the info
 * service reading the plug-in's version and build date from the manifest.
 */
package de.welvenor.rtc.services;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import de.welvenor.rtc.test.RunningHost;

/** The start: the plug-in's REST services answer over HTTP through the host's routing. */
class StartTest {

	/**
	 * The fully qualified interface name, used by RunningHost.post to address the info service.
	 */
	private static final String INFO_SERVICE = "de.welvenor.rtc.common.info.facade.IInfoService";

	@Test
	void scriptRunsAndAnswersOk() throws Exception {
		// The script fails with 'no api' unless version 1 of the API offers WorkItems.
		RunningHost.assertOk(RunningHost.runScript("var api = ApiFactory.getApi(1); if (!api.WorkItems) throw 'no api';"));
	}

	@Test
	void scriptWithSyntaxErrorAnswersUnexpectedWithTheJobLog() throws Exception {
		// The syntax error does not raise an exception here. It comes back as the ALM_UNEXPECTED
		// status, with the engine's 'syntax error' text in the job log of the answer.
		String response = RunningHost.runScript("var x = ;");
		assertTrue(response.contains("<status>ALM_UNEXPECTED</status>"), response);
		assertTrue(response.contains("syntax error"), response);
	}

	@Test
	void bodyThatIsNoXmlAnswersUnexpected() throws Exception {
		// The body is sent straight to the script service. A body that does not parse as XML is
		// answered with the unexpected status.
		String response = RunningHost.post(RunningHost.SCRIPT_SERVICE, null, "application/xml",
				"no xml".getBytes(StandardCharsets.UTF_8));
		assertTrue(response.contains("<status>ALM_UNEXPECTED</status>"), response);
	}

	@Test
	void infoAnswersVersionAndBuildDateFromTheManifest() throws Exception {
		// An empty body is enough for the info service. The expected version and build date must
		// match the plug-in's manifest.
		String response = RunningHost.post(INFO_SERVICE, null, "application/xml", new byte[0]);
		RunningHost.assertOk(response);
		assertTrue(response.contains("<pluginVersion>1.0.0</pluginVersion>"), response);
		assertTrue(response.contains("<buildDate>2026-12-17T12:00:00Z</buildDate>"), response);
	}
}
