/*
 * Answer to a process template import that carries only the inherited status and message. Built
 * with the implicit constructor, it reports OK.
 */
package de.welvenor.enactment.message.configuration;

import de.welvenor.enactment.converter.util.JaxbSupport;
import de.welvenor.enactment.message.RestResponse;

import java.io.OutputStream;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/** Answer to a process template import. */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class RestConfigurationResponse extends RestResponse {

    /**
     * Marshals the response as UTF-8 XML, indented when formatted is true, through the shared JAXB
     * context.
     */
    public static void write(RestConfigurationResponse response, OutputStream out, boolean formatted)
            throws JAXBException {
        JaxbSupport.write(response, out, formatted);
    }
}
