/*
 * Answer to publishing a workflow into a project area, carrying only the inherited status and
 * message as UTF-8 XML.
 */
package de.welvenor.enactment.message.workflow;

import de.welvenor.enactment.converter.util.JaxbSupport;
import de.welvenor.enactment.message.RestResponse;
import de.welvenor.enactment.message.Status;

import java.io.OutputStream;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/** Answer to the publication of a workflow into a project area. */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class RestExportResponse extends RestResponse {

    /**
     * Reports OK until setStatus changes it.
     */
    public RestExportResponse() {
    }

    /**
     * For failures: the status names where the error arose, and the message describes it.
     */
    public RestExportResponse(Status status, String message) {
        super(status, message);
    }

    /**
     * Indented output when formatted is true.
     */
    public static void write(RestExportResponse response, OutputStream out, boolean formatted) throws JAXBException {
        JaxbSupport.write(response, out, formatted);
    }
}
