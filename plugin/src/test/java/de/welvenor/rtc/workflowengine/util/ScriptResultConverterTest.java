/*
 * Tests ScriptResultConverter on what an activator script returns. Each script runs through a
 * ScriptEngine built with null, with a StagesResponseApi bound as api, and the script's value is
 * converted into a RestActivationResponse. xml serialises the response so that assertions can
 * compare text. The first test shows how the statuses of the summary and the partial results are
 * mapped. The second shows that a null result gives a response holding only status OK, and that a
 * string, a bare detail or undefined makes run throw a ScriptExecutionException.
 */
package de.welvenor.rtc.workflowengine.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welvenor.enactment.message.activation.RestActivationResponse;
import de.welvenor.rtc.common.scriptengine.ScriptExecutionException;
import de.welvenor.rtc.scriptengine.ScriptEngine;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** An activator script's result as the activator path converts it: script engine, then converter. */
class ScriptResultConverterTest {

	private final ScriptResultConverter converter = new ScriptResultConverter();

	private RestActivationResponse run(String code) {
		// The api line is prepended to every script, so its code can use api; the value of the
		// script's last expression is what convert receives.
		return converter.convert(new ScriptEngine(null).evaluate(
				"var api = new Packages.de.welvenor.rtc.api.javascript.v1.StagesResponseApi();\n" + code, "activator", null));
	}

	private static String xml(RestActivationResponse response) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		RestActivationResponse.write(response, out, false);
		return out.toString(StandardCharsets.UTF_8);
	}

	@Test
	void theResultBecomesTheResponseWithItsStatusesMapped() throws Exception {
		String xml = xml(run("var summary = api.createActivationResultDetail(null);\n"
				+ "summary.setMessage('all done');\n"
				+ "var result = api.createActivationResult(summary);\n"
				+ "var failed = api.createActivationResultDetail('FAILURE'); failed.setUrl('http://host/1');\n"
				+ "var unknown = api.createActivationResultDetail('BOGUS'); unknown.setMessageKey('key.b');\n"
				+ "result.setPartialResults([failed, unknown, api.createActivationResultDetail('success')]);\n"
				+ "result;"));
		// The response carries its own OK status and a fixed message ahead of activationStatus,
		// and a summary created with a null status comes out as SUCCESS.
		assertTrue(xml.contains("<status>OK</status><message>Successful executed activator</message>"
				+ "<activationStatus>SUCCESS</activationStatus>"), xml);
		assertTrue(xml.contains("<summary><status>SUCCESS</status><message>all done</message></summary>"), xml);
		// Partial results keep their order, and url and messageKey carry over; 'FAILURE' stays
		// FAILURE, while the unknown 'BOGUS' and the lower-case 'success' also both come out as
		// FAILURE.
		assertTrue(xml.contains("<partialResult><status>FAILURE</status><url>http://host/1</url></partialResult>"
				+ "<partialResult><status>FAILURE</status><messageKey>key.b</messageKey></partialResult>"
				+ "<partialResult><status>FAILURE</status></partialResult>"), xml);
	}

	@Test
	void noResultGivesAnEmptyResponseAndAnyOtherResultFails() throws Exception {
		// The regex cuts everything up to the opening tag and the closing tag itself, leaving the
		// inner content; for a null result that is a single OK status.
		assertEquals("<status>OK</status>", xml(converter.convert(null)).replaceAll(".*<restActivationResponse>|</restActivationResponse>", ""));
		// A result that is created but not returned does not count: the script's value is null, so
		// the output matches convert(null).
		assertEquals(xml(converter.convert(null)), xml(run("api.createActivationResult(null); null;")));
		// A plain string, a single detail instead of a result, and undefined are each rejected;
		// undefined is not treated like null.
		for (String code : new String[] { "'done'", "api.createActivationResultDetail('SUCCESS')", "undefined" }) {
			ScriptExecutionException e = assertThrows(ScriptExecutionException.class, () -> run(code));
			assertTrue(e.getMessage().startsWith("The class returned by the script could not be converted"), e.getMessage());
		}
	}
}
