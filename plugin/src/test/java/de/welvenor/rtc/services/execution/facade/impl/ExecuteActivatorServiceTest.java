/*
 * Drives the activator-execution REST service end to end against a running host, with the sample
 * workflow published into "Sample Project" once for the class. Each test posts an activation
 * request, either through RunningHost.executeActivator or as a raw post, and checks the response
 * XML by substring, so element order and exact text matter. The cases cover a script result with
 * one partial result, a script returning null that gets the no-result summary, and the
 * ALM_UNEXPECTED answers for an unknown activator and for a body that is not XML.
 */
package de.welvenor.rtc.services.execution.facade.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.welvenor.rtc.test.RunningHost;
import de.welvenor.rtc.test.Workflows;

/** Execute an activator of the workflow published into the sample project area. */
class ExecuteActivatorServiceTest {

	/**
	 * Id of an activator in the sample workflow; every test targets it except the unknown-id case.
	 */
	private static final String ACTIVATOR = "9c6d24a9-4852-4bad-9277-0ff37f1bd2bc";

	/**
	 * A summary with status SUCCESS that carries a message key instead of a message, which is what
	 * comes back when the script's result is null.
	 */
	private static final String NO_RESULT = "<summary><status>SUCCESS</status>"
			+ "<messageKey>process.enactment.activator.execution.response.no_result</messageKey></summary>";

	/**
	 * Runs once for the class, so all tests share one published workflow; reset first starts the
	 * host if needed and reloads the seed, so state left by other test classes does not leak in.
	 */
	@BeforeAll
	static void publish() throws Exception {
		RunningHost.reset();
		Workflows.publishSample();
	}

	@Test
	void activatorScriptResultComesBackWithItsPartialResults() throws Exception {
		// For the activity: one work item for its Task output; the generic output artifact is left out.
		String response = RunningHost.executeActivator(ACTIVATOR, "5b6eaf93-5601-40b2-a283-5b1dc6160dab", "bob", "Sprint work");
		RunningHost.assertOk(response);
		// The substring pins the order activationStatus, then summary, then the first partial
		// result; the summary message is built from the title and username, and the text stops
		// after "Created work item " because the created item's number is not fixed.
		assertTrue(response.contains("<activationStatus>SUCCESS</activationStatus><summary><status>SUCCESS</status>"
				+ "<message>Sprint work started by bob</message></summary><partialResult><status>SUCCESS</status>"
				+ "<message>Created work item "), response);
		// Splitting on the tag gives one more piece than there are occurrences: one partialResult
		// yields 2 pieces, and 2 - 1 = 1.
		assertEquals(1, response.split("<partialResult>").length - 1, response);
	}

	@Test
	void scriptWithoutResultGetsTheNoResultSummary() throws Exception {
		// The Task element has no output artifacts: the script's result is null.
		String response = RunningHost.executeActivator(ACTIVATOR, "5c3405b3-939f-4b46-a0bb-3bf031fa5e8d", "bob", "Nothing");
		RunningHost.assertOk(response);
		assertTrue(response.contains(NO_RESULT), response);
	}

	@Test
	void unknownActivatorOrNoXmlAnswersUnexpected() throws Exception {
		// With a null element id, executeActivator leaves the elementId element out of the request
		// entirely.
		String unknown = RunningHost.executeActivator("00000000-0000-0000-0000-000000000001", null, "bob", "x");
		assertTrue(unknown.contains("<status>ALM_UNEXPECTED</status><message>Activator 00000000-0000-0000-0000-000000000001"
				+ " not found in the workflow.</message></restActivationResponse>"), unknown);

		// Posted directly rather than through executeActivator so that the body can be plain text
		// instead of XML; only the status is checked, not the message.
		String noXml = RunningHost.post("de.welvenor.rtc.common.execution.facade.IExecuteActivatorService",
				"project=Sample%20Project", "application/xml", "no xml".getBytes(StandardCharsets.UTF_8));
		assertTrue(noXml.contains("<status>ALM_UNEXPECTED</status>"), noXml);
	}
}
