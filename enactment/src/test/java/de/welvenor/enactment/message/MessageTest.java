/*
 * Tests the XML reading and writing of activation and scripting messages. An activation request is
 * parsed from a UTF-8 stream, a response built in code is serialized and its markup checked, and a
 * scripting request is checked to keep script order and types and to unescape entities.
 */
package de.welvenor.enactment.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welvenor.enactment.message.activation.ActivationResultDetail;
import de.welvenor.enactment.message.activation.ActivationStatus;
import de.welvenor.enactment.message.activation.RestActivationRequest;
import de.welvenor.enactment.message.activation.RestActivationResponse;
import de.welvenor.enactment.message.scripting.RestScriptingRequest;
import de.welvenor.enactment.message.scripting.Script;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class MessageTest {

    /**
     * Each call wraps the text as UTF-8 bytes in a new stream, so every read starts at its
     * beginning.
     */
    private static ByteArrayInputStream in(String xml) {
        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void activationRequestAndResponseRoundTrip() throws Exception {
        UUID activator = UUID.randomUUID();
        // The activator ID is written as plain UUID text, while the element ID uses the underscore
        // form that the test expects to read as new UUID(0, 1).
        RestActivationRequest request = RestActivationRequest.read(in("<restActivationRequest><activatorId>" + activator
                + "</activatorId><elementId>_AAAAAAAAAAAAAAAAAAAAAQ</elementId><username>alice</username>"
                + "<title>Start</title></restActivationRequest>"));
        assertEquals(activator, request.activatorId);
        assertEquals(new UUID(0, 1), request.elementId);
        assertEquals("alice", request.username);

        RestActivationResponse response = new RestActivationResponse();
        ActivationResultDetail summary = new ActivationResultDetail();
        summary.setStatus(ActivationStatus.SUCCESS);
        summary.setMessageKey("key");
        response.setSummary(summary);
        response.setActivationStatus(ActivationStatus.SUCCESS);
        // The same detail object is used as the summary and twice as a partial result, so its
        // message key should appear three times in the output.
        response.setPartialResults(List.of(summary, summary));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        RestActivationResponse.write(response, out, false);
        String xml = out.toString(StandardCharsets.UTF_8);
        // The response writes a status of OK that the test never sets, and it puts
        // activationStatus before summary and summary before the first partialResult.
        assertTrue(xml.contains("<restActivationResponse><status>OK</status><activationStatus>SUCCESS</activationStatus>"
                + "<summary><status>SUCCESS</status><messageKey>key</messageKey></summary><partialResult>"), xml);
        // Three occurrences split the text into four parts, so the count is 4 - 1 = 3; the text
        // does not end with the marker, so split drops no trailing empty part.
        assertEquals(3, xml.split("<messageKey>key</messageKey>").length - 1);
    }

    @Test
    void scriptingRequestKeepsOrderAndTypes() throws Exception {
        List<Script> scripts = RestScriptingRequest.read(in("<restScriptingRequest>"
                + "<script><name>lib</name><type>LIBRARY</type><code>var a = 1;</code></script>"
                + "<script><name>main</name><type>SCRIPT</type><code>a &lt; 2</code></script></restScriptingRequest>"))
                .getScripts();
        // A script's string form is its type, a space and its name, and the scripts keep their
        // document order.
        assertEquals("LIBRARY lib, SCRIPT main", scripts.get(0) + ", " + scripts.get(1));
        // The escaped &lt; in the XML comes back as a plain < in the code.
        assertEquals("a < 2", scripts.get(1).getCode());
    }
}
