/*
 * Answer to a script patching request, written as XML. It holds how many scripts were replaced,
 * next to the inherited status and message.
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

/** Answer to a {@link RestScriptPatchingRequest}; count is the number of replaced scripts. */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class RestScriptPatchingResponse extends RestResponse {

    /**
     * Defaults to zero, so an error answer built from a status alone reports no replaced scripts.
     */
    private int count;

    public RestScriptPatchingResponse() {
    }

    /**
     * Status only; the message stays null and the count stays zero.
     */
    public RestScriptPatchingResponse(Status status) {
        super(status);
    }

    public RestScriptPatchingResponse(Status status, String message) {
        super(status, message);
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Marshals as UTF-8 XML through the context cached for this class.
     */
    public static void write(RestScriptPatchingResponse response, OutputStream out, boolean formatted)
            throws JAXBException {
        JaxbSupport.write(response, out, formatted);
    }
}
