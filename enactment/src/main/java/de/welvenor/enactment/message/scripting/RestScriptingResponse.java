/*
 * Answer to a scripting request that carries only the inherited status and message, written as
 * UTF-8 XML.
 */
package de.welvenor.enactment.message.scripting;

import de.welvenor.enactment.converter.util.JaxbSupport;
import de.welvenor.enactment.message.RestResponse;
import de.welvenor.enactment.message.Status;

import java.io.OutputStream;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/** Answer to a {@link RestScriptingRequest}. */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class RestScriptingResponse extends RestResponse {

    /**
     * Reports OK until the status is set.
     */
    public RestScriptingResponse() {
    }

    /**
     * For error answers, with both the status and its message given.
     */
    public RestScriptingResponse(Status status, String message) {
        super(status, message);
    }

    /**
     * Indented output when formatted is true.
     */
    public static void write(RestScriptingResponse response, OutputStream out, boolean formatted) throws JAXBException {
        JaxbSupport.write(response, out, formatted);
    }
}
