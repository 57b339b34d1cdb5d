package de.welvenor.rtc.workflowengine.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

import de.welvenor.enactment.message.activation.RestActivationResponse;
import de.welvenor.rtc.api.javascript.model.StagesActivationResult;
import de.welvenor.rtc.api.javascript.model.StagesActivationResultDetail;
import de.welvenor.rtc.common.scriptengine.ScriptExecutionException;

/** J30: what an activator script returns becomes the REST activation response. */
class ScriptResultConverterTest {

	private static String xml(RestActivationResponse response) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		RestActivationResponse.write(response, out, false);
		String text = out.toString(StandardCharsets.UTF_8);
		return text.substring(text.indexOf("<restActivationResponse>"));
	}

	@Test
	void statusNamesMapAndOtherResultsAreRejected() throws Exception {
		StagesActivationResult result = new StagesActivationResult(new StagesActivationResultDetail(null));
		StagesActivationResultDetail bogus = new StagesActivationResultDetail("BOGUS");
		bogus.setMessageKey("key");
		bogus.setUrl("http://x");
		result.setPartialResults(new StagesActivationResultDetail[] { bogus, new StagesActivationResultDetail("FAILURE") });
		Context context = Context.enter();
		try {
			Scriptable scope = context.initStandardObjects();
			ScriptResultConverter converter = new ScriptResultConverter();

			// A missing status is success, an unknown one failure.
			assertEquals("<restActivationResponse><status>OK</status><message>Successful executed activator</message>"
					+ "<activationStatus>SUCCESS</activationStatus><summary><status>SUCCESS</status></summary>"
					+ "<partialResult><status>FAILURE</status><messageKey>key</messageKey><url>http://x</url></partialResult>"
					+ "<partialResult><status>FAILURE</status></partialResult></restActivationResponse>",
					xml(converter.convert(Context.javaToJS(result, scope))));
			assertEquals("<restActivationResponse><status>OK</status></restActivationResponse>", xml(converter.convert(null)));
			assertThrows(ScriptExecutionException.class, () -> converter.convert("text"));
			assertThrows(ScriptExecutionException.class, () -> converter.convert(Context.javaToJS(bogus, scope)));
		} finally {
			Context.exit();
		}
	}
}
